/*
 * Draws one dot per page of a ViewPager and marks the selected page by growing its dot while the
 * old dot shrinks. setViewPager builds the dots from the adapter's count and makes this view the
 * pager's page listener. Page events are passed on to an optional listener set through
 * setOnPageChangeListener, and onPageSelected moves the highlight. Both highlight animations are
 * inflated from the same animator resource: one runs forward and one runs backward through
 * ReverseInterpolator. currentPosition is the state shared between building the dots and selecting
 * a page, and showIndicator and hideIndicator fade the whole strip.
 */
package com.jalvebex.video.widget.barrage.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.jalvebex.video.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class CircleIndicator extends LinearLayout implements OnPageChangeListener
{
	// 属性
	private int indicatorWidth;
	private int indicatorHeight;
	private int indicatorMargin;
	private int indicatorBackground;

	/**
	 * Animator resource used for both the grow and the shrink animation; XML attributes can
	 * replace it.
	 */
	private int animatorResId;
	private AnimatorSet scaleInAnimator;
	private AnimatorSet scaleOutAnimator;

	private ViewPager viewPager;
	/**
	 * Index of the enlarged dot; it starts at 0 and changes only in onPageSelected.
	 */
	private int currentPosition;
	private OnPageChangeListener pageListener;

	public CircleIndicator(Context context)
	{
		super(context);
		init(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		currentPosition = 0;
		animatorResId = R.animator.scale_with_alpha;
		indicatorBackground = R.drawable.white_radius;

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		// Attributes must be read before the animators are inflated below, because they may change
		// animatorResId.
		loadAttributes(context, attrs);

		scaleInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, animatorResId);
		scaleInAnimator.setInterpolator(new LinearInterpolator());

		scaleOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, animatorResId);
		// The same animation is played backward, so it shrinks what the in-animator grows.
		scaleOutAnimator.setInterpolator(new ReverseInterpolator());
	}

	private void loadAttributes(Context context, AttributeSet attrs)
	{
		if (null != attrs) {
			// Values are read by position 0 to 4, as width, height, margin, animator and
			// background, so they follow the order of the CircleIndicator styleable.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
			indicatorWidth = typedArray.getDimensionPixelSize(0, -1);
			indicatorHeight = typedArray.getDimensionPixelSize(1, -1);
			indicatorMargin = typedArray.getDimensionPixelSize(2, -1);
			animatorResId = typedArray.getResourceId(3, R.animator.scale_with_alpha);
			indicatorBackground = typedArray.getResourceId(4, R.drawable.white_radius);
			typedArray.recycle();
		}

		// -1 marks a size that was not given, either with no attributes at all or with the
		// attribute absent, and it falls back to 5dp.
		indicatorWidth = (indicatorWidth == -1) ? dpToPx(5) : indicatorWidth;
				indicatorHeight = (indicatorHeight == -1) ? dpToPx(5) : indicatorHeight;
				indicatorMargin = (indicatorMargin == -1) ? dpToPx(5) : indicatorMargin;
	}

	public void setViewPager(ViewPager viewPager)
	{
		this.viewPager = viewPager;
		buildIndicators(this.viewPager);
		// The pager now reports to this view, and the callbacks below forward each event to
		// pageListener when one is set.
		this.viewPager.setOnPageChangeListener(this);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		pageListener = listener;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position)
	{
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
		// The two animator sets are reused by retargeting, so each selection restarts them on the
		// old and the new dot.
		scaleOutAnimator.setTarget(getChildAt(currentPosition));
		scaleOutAnimator.start();

		scaleInAnimator.setTarget(getChildAt(position));
		scaleInAnimator.start();

		currentPosition = position;
	}

	public void onPageScrollStateChanged(int state)
	{
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * Rebuilds the dots from the adapter's current count. With no pager or no adapter it returns
	 * before removing anything, so old dots stay, while a count of zero clears them.
	 */
	private void buildIndicators(ViewPager viewPager)
	{
		if (viewPager == null || viewPager.getAdapter() == null)
		{
			return;
		}
		removeAllViews();

		int count = viewPager.getAdapter().getCount();

		if (count <= 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			View indicator = new View(getContext());
			indicator.setBackgroundResource(indicatorBackground);
			addView(indicator, indicatorWidth, indicatorHeight);
			LayoutParams params = (LayoutParams) indicator.getLayoutParams();
			params.leftMargin = indicatorMargin;
			params.rightMargin = indicatorMargin;
			indicator.setLayoutParams(params);

			// Every dot starts shrunk; only the dot at currentPosition is grown afterwards.
			scaleOutAnimator.setTarget(indicator);
			scaleOutAnimator.start();
		}

		scaleInAnimator.setTarget(getChildAt(currentPosition));
		scaleInAnimator.start();
	}

	public int dpToPx(final float dp)
	{
		// Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ReverseInterpolator implements Interpolator
	{
		public float getInterpolation(float value)
		{
			// Maps progress 0..1 onto 1..0, e.g. 0.25 becomes 0.75, so the animation plays in
			// reverse.
			return Math.abs(1.0f - value);
		}
	}

	public void showIndicator()
	{
		animateVisibility(1);
	}

	public void hideIndicator()
	{
		animateVisibility(0);
	}

	/**
	 * A positive argument fades alpha from 0 to 1 and anything else fades from 1 to 0, over 350
	 * ms. The view is made visible at the start so a fade-in can be seen, and a fade-out ends with
	 * GONE so the strip stops taking layout space.
	 */
	private void animateVisibility(final int visibility)
	{
		ObjectAnimator animator;
		if (visibility > 0) {
			animator = ObjectAnimator.ofFloat(this, "alpha", 0f, visibility);
		} else {
			animator = ObjectAnimator.ofFloat(this, "alpha", 1f, visibility);
		}
		animator.setDuration(350);

		animator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (visibility <= 0) {
					setVisibility(View.GONE);
				} else {
					setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
		animator.start();
	}
}
