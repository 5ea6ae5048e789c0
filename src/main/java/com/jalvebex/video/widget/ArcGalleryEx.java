/*
 * Turns a gallery view into a seek bar by drawing a thumb over its children and moving it with
 * horizontal touches. A touch x is clamped to the padded width, kept in mThumbOffset and mapped to
 * a progress from 0 to mMax that goes to the listener; setProgress maps the other way. The pressed
 * flag set by the touch handler picks which of the two thumb images dispatchDraw uses.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.arcsoft.scenenavigator.ArcGallery;
import com.jalvebex.video.R;

public class ArcGalleryEx extends ArcGallery {
	/**
	 * Track width between the paddings, cached once the view has a width; zero means it is not
	 * known yet.
	 */
	private int mGalleryWidth = 0;
	private int mMax = 0;
	private int mProgress = 0;
	private int mTempGalleryWidth = 0;
	private int mThumbWidth = 0;
	/**
	 * X of the thumb's center, in view pixels.
	 */
	private int mThumbOffset = 0;
	private BitmapDrawable mThumbDrawable = null;
	private BitmapDrawable mPressedThumbDrawable = null;
	private boolean mEnabled = true;
	private boolean mbPressed = false;
	public interface OnThumbChangeListener{
		public void onThumbPressed(ArcGalleryEx seekBar);
		public void onProgressChanged(ArcGalleryEx seekBar, int progress);
		public void onThumbReleased(ArcGalleryEx seekBar);
	}
	
	private OnThumbChangeListener mOnThumbChangeListener = null;
	private final String TAG = "ArcGalleryEx";

	public void setTempGalleryWidth(int w){
		mTempGalleryWidth = w;
		return;
	}
	public void setOnThumbChangeListener(OnThumbChangeListener otcl){
		mOnThumbChangeListener = otcl;
	}
	
	public void setMax(int max) {
		mMax = max;
		return;
	}
	
	/**
	 * With max 100, track width 500 and left padding 10, progress 30 puts the thumb at 10 + 30 *
	 * 500 / 100 = 160, and the long cast keeps the product from overflowing int. With mMax at zero
	 * or below the call does nothing, and progress is not stored either.
	 */
	public void setProgress(int progress) {
		if(mMax > 0) {
			mProgress = progress;			
			mThumbOffset = getPaddingLeft() + (int) ((long)progress * getGalleryWidth() / mMax);
			invalidate();
		}
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	/**
	 * Down, move, up and cancel are handled here and never passed to the superclass. When the view
	 * is disabled, every event is reported as handled and then ignored.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean bDispatched = true;
		if(mEnabled) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mbPressed = true;
				if(mOnThumbChangeListener != null)mOnThumbChangeListener.onThumbPressed(this);
				trackTouchEvent((int) event.getX());
				break;
			case MotionEvent.ACTION_UP:
				mbPressed = false;
				trackTouchEvent((int) event.getX());
				if(mOnThumbChangeListener != null)mOnThumbChangeListener.onThumbReleased(this);
				break;
			case MotionEvent.ACTION_CANCEL:
				mbPressed = false;
				if(mOnThumbChangeListener != null)mOnThumbChangeListener.onThumbReleased(this);
				break;
			case MotionEvent.ACTION_MOVE:
				mbPressed = true;
				trackTouchEvent((int) event.getX());
				attemptClaimDrag();
				break;
			default:
				bDispatched = super.dispatchTouchEvent(event);
				break;
			}
		}
		return bDispatched;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		super.setEnabled(enabled);
		return;
	}
	
	public ArcGalleryEx(Context context) {
		this(context, null);
	}
	
	public ArcGalleryEx(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}
	
	public ArcGalleryEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mThumbDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.timeline);
		mPressedThumbDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.timeline_push);
		mThumbDrawable.setBounds(0, 0, mThumbDrawable.getIntrinsicWidth(), mThumbDrawable.getIntrinsicHeight());
		mPressedThumbDrawable.setBounds(0, 0, mPressedThumbDrawable.getIntrinsicWidth(), mPressedThumbDrawable.getIntrinsicHeight());
		mThumbWidth = mThumbDrawable.getIntrinsicWidth();
		mThumbOffset = getPaddingLeft();
	}

	/**
	 * Drawn after super so the thumb sits above the children, and shifted left by half its width
	 * so it is centered on mThumbOffset.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(mbPressed){
			if (mPressedThumbDrawable != null) {
				canvas.save();
				canvas.translate(mThumbOffset - mThumbWidth / 2, getPaddingTop());
				mPressedThumbDrawable.draw(canvas);
				canvas.restore();
			}
		}else{
			if (mThumbDrawable != null) {
				canvas.save();
				canvas.translate(mThumbOffset - mThumbWidth / 2, getPaddingTop());
				mThumbDrawable.draw(canvas);
				canvas.restore();
			}			
		}
	}

	/**
	 * Keeps the parent from intercepting the rest of the drag.
	 */
	private void attemptClaimDrag() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Clamps the offset to the range from paddingLeft to width - paddingRight.
	 */
	private int getValidThumbOffset(int offset) {
		if (offset < getPaddingLeft()) {
			offset = getPaddingLeft();
		} else if (offset > getWidth() - getPaddingRight()) {
			offset = getWidth() - getPaddingRight();
		}
		return offset;
	}

	/**
	 * With the numbers from setProgress, a touch at x 260 gives (260 - 10) * 100 / 500 = 50.
	 * Clamping first keeps the result within 0 to mMax.
	 */
	private void trackTouchEvent(int offset) {
		mThumbOffset = getValidThumbOffset(offset);
		invalidate();

		mProgress = (int) ((long) mMax * (mThumbOffset - getPaddingLeft()) / getGalleryWidth());
		if(mOnThumbChangeListener != null){
			mOnThumbChangeListener.onProgressChanged(this, mProgress);
		}
	}

	/**
	 * Before layout, the temporary width is returned and not cached. Once it is computed from the
	 * real width, the value is kept even if the view is later resized.
	 */
	private int getGalleryWidth(){
		if(mGalleryWidth <= 0){
			if(getWidth() <= 0){
				return mTempGalleryWidth;
			}else{
				mGalleryWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			}
		}
		return mGalleryWidth;
	}
}
