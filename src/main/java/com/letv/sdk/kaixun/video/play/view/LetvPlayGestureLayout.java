package com.letv.sdk.kaixun.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The player's touch layer: a drag along the width seeks, a drag up or down the right half sets
 * the volume and the left half the brightness, a tap shows or hides the controls. Extents are
 * fractions of the layer's size, from where the drag started.
 */
public class LetvPlayGestureLayout extends FrameLayout {

	public interface LetvPlayGestureCallBack {
		void onGestureStart();

		void onGestureEnd();

		void onSingleTap();

		void onLongPressGesture();

		void onSwipeUp();

		void onSwipeDown();

		/** A drag along the width: the fraction of the width, right positive. */
		void onHorizontalScroll(float extent);

		void onHorizontalScrollEnd(float extent);

		/** A drag up the left or right half: the fraction of the height, up positive. */
		void onLeftEdgeScroll(float extent);

		void onRightEdgeScroll(float extent);
	}

	private static final int NONE = 0, HORIZONTAL = 1, LEFT = 2, RIGHT = 3;

	private LetvPlayGestureCallBack callBack;
	private final GestureDetector detector;
	private int mode = NONE;
	private float lastExtent;
	/** The volume and brightness (0..1) a drag on the right or left half starts from. */
	private float rightOffset, leftOffset;

	public LetvPlayGestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mode = NONE;
				lastExtent = 0;
				if (callBack != null) {
					callBack.onGestureStart();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (callBack != null) {
					callBack.onSingleTap();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (callBack != null) {
					callBack.onLongPressGesture();
				}
			}

			@Override
			public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
				if (callBack == null || down == null || getWidth() == 0 || getHeight() == 0) {
					return false;
				}
				float moveX = e.getX() - down.getX();
				float moveY = down.getY() - e.getY();
				if (mode == NONE) {
					mode = Math.abs(moveX) > Math.abs(moveY) ? HORIZONTAL : (down.getX() < getWidth() / 2f ? LEFT : RIGHT);
				}
				if (mode == HORIZONTAL) {
					lastExtent = moveX / getWidth();
					callBack.onHorizontalScroll(lastExtent);
				} else if (mode == LEFT) {
					lastExtent = clamp(moveY / getHeight(), leftOffset);
					callBack.onLeftEdgeScroll(lastExtent);
				} else {
					lastExtent = clamp(moveY / getHeight(), rightOffset);
					callBack.onRightEdgeScroll(lastExtent);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent down, MotionEvent e, float vx, float vy) {
				if (callBack != null && mode == NONE && Math.abs(vy) > Math.abs(vx)) {
					if (vy < 0) {
						callBack.onSwipeUp();
					} else {
						callBack.onSwipeDown();
					}
				}
				return false;
			}
		});
	}

	/** Keeps offset + extent within 0..1. */
	private static float clamp(float extent, float offset) {
		return Math.max(-offset, Math.min(1 - offset, extent));
	}

	public void setCallBack(LetvPlayGestureCallBack callBack) {
		this.callBack = callBack;
	}

	public void setEdgeOffsets(float right, float left) {
		this.rightOffset = right;
		this.leftOffset = left;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = detector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && callBack != null) {
			if (mode == HORIZONTAL) {
				callBack.onHorizontalScrollEnd(lastExtent);
			} else if (mode == LEFT) {
				leftOffset += lastExtent;
			} else if (mode == RIGHT) {
				rightOffset += lastExtent;
			}
			mode = NONE;
			callBack.onGestureEnd();
		}
		return handled || super.onTouchEvent(event);
	}
}
