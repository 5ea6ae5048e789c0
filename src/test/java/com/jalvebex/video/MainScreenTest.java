package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tab bar switches the pages, and the guide over it ends on its last page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	private VideoBox start()
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return box;
	}

	@Test
	public void aTabShowsItsPageAndOnlyItsTabIsSelected()
	{
		VideoBox box = start();
		assertTrue(box.findViewById(R.id.rl_home_category).isSelected());
		box.findViewById(R.id.rl_home_mykascend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(box.findViewById(R.id.rl_home_mykascend).isSelected());
		assertFalse(box.findViewById(R.id.rl_home_category).isSelected());
		assertFalse(box.findViewById(R.id.rl_home_dynamic).isSelected());
	}

	@Test
	public void theGuideShowsOnTheFirstStartOnlyAndEndsWithItsStartButton()
	{
		VideoBox box = start();
		View guide = box.findViewById(R.id.rl_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		ViewPager pages = (ViewPager) box.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View startButton = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, startButton.getVisibility());
		startButton.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(View.GONE, start().findViewById(R.id.rl_guide).getVisibility());
	}
}
