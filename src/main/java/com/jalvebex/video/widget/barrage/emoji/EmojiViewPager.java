/*
 * Pages through emoji categories and slides vertically in and out of view. setupFragments asks
 * EmojiManager for the category keys, makes one EmojiFragment per key with the shared click
 * listener, and installs them through a state pager adapter. slideIn and slideOut animate
 * translationY by translationHeight, which must be set first, over 350 ms. They also switch the
 * pager and its children between VISIBLE and GONE.
 */
package com.jalvebex.video.widget.barrage.emoji;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalvebex.video.widget.barrage.emoji.EmojiFragment.OnEmojiconClickedListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class EmojiViewPager extends ViewPager
{
	private int translationHeight = 0;


	public EmojiViewPager(Context context)
	{
		super(context);
	}

	public EmojiViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setupFragments(FragmentManager fm, OnEmojiconClickedListener listener)
	{
		List<Integer> emojiCategories = EmojiManager.getInstance().getCategoryKeys();

		List<EmojiFragment> fragments = null;
		if (null != emojiCategories && emojiCategories.size() > 0) {
			fragments = new ArrayList<EmojiFragment>();

			for (Integer key : emojiCategories) {
				// Key 1 gets the standard icon type; every other key gets the larger type.
				if (key == 1) {
					addFragment(listener, fragments, EmojiAdapter.ICON_TYPE.STANDARD.getValue(), key);
				}
				else {
					addFragment(listener, fragments, EmojiAdapter.ICON_TYPE.EMBARRASS.getValue(), key);
				}
			}
		}

		// With no categories the list stays null and the adapter reports zero pages.
		EmojiPagerAdapter adapter = new EmojiPagerAdapter(fm, fragments);
		setAdapter(adapter);
	}

	private void addFragment(OnEmojiconClickedListener listener, List<EmojiFragment> fragments, int iconType, int key)
	{
		EmojiFragment fragment = EmojiFragment.newInstance(iconType, key);
		fragment.setOnEmojiconClickedListener(listener);
		fragments.add(fragment);
	}

	public void setTranslationHeight(int translationHeight)
	{
		this.translationHeight = translationHeight;
	}

	public int getTranslationHeight()
	{
		return translationHeight;
	}

	/**
	 * Starts translationHeight below the resting place and rises to 0, e.g. 300 animates from 300
	 * to 0.
	 */
	public void slideIn()
	{
		animateTranslation(translationHeight);
	}

	public void slideOut()
	{
		// The negated height makes animateTranslation run from 0 to translationHeight and hide the
		// pager at the end.
		animateTranslation(-translationHeight);
	}

	private void animateTranslation(final int distance)
	{
		ObjectAnimator animator;
		// A positive distance runs from distance to 0, and anything else runs from 0 to -distance,
		// so a height of 0 moves nothing and leaves the pager visible.
		if (distance > 0) {
			animator = ObjectAnimator.ofFloat(this, "translationY", distance, 0);
		} else {
			animator = ObjectAnimator.ofFloat(this, "translationY", 0, -distance);
		}
		animator.setDuration(350);
		animator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
				setVisibility(View.VISIBLE);
				// Children are made visible along with the pager so their content shows while it
				// moves.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Only a negative distance, which comes from slideOut, ends hidden, and GONE is
				// applied to every child as well.
				if (distance < 0) {
					setVisibility(View.GONE);
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						child.setVisibility(View.GONE);
					}
				}
				else {
					setVisibility(View.VISIBLE);
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						child.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
		animator.start();
	}

	private static class EmojiPagerAdapter extends FragmentStatePagerAdapter
	{
		// Model
		private List<EmojiFragment> fragments;

		public EmojiPagerAdapter(FragmentManager fragmentManager, List<EmojiFragment> fragments)
		{
			super(fragmentManager);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns the fragment built in setupFragments for that page rather than creating a
			// new one.
			return (Fragment) fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return (fragments != null ? fragments.size() : 0);
		}
	}
}
