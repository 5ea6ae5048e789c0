package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.server.VideoServer;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.sns.SNSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tab bar switches the pages, the guide over it ends on its last page, and its
 * home page shows the category blocks the server answers (replacement server of stubs/).
 */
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

	@Test
	@Config(qualifiers = "h640dp") // a screen tall enough for the three blocks
	public void theHomePageShowsTheCategoryBlocksOfTheServer() throws Exception
	{
		VideoServer server = new VideoServer(new File("stubs/server-seed.xml"));
		server.start(VideoServer.VIDEO_PORT, VideoServer.USER_PORT);
		System.setProperty(Global.SERVER_SETTING, "http://127.0.0.1");
		SNSManager.release();
		try
		{
			VideoBox box = start();
			List<String> titles = new ArrayList<String>();
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && titles.size() < 3;)
			{
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				titles.clear();
				collectTitles(box.findViewById(R.id.lv_category), R.id.tv_title, titles);
			}
			assertEquals(Arrays.asList("Movies(2)", "Series(2)", "Cartoons(1)"), titles);
			List<String> names = new ArrayList<String>();
			collectTitles(box.findViewById(R.id.lv_category), R.id.tv_name, names);
			assertTrue(names.toString(), names.contains("Harbour Lights"));
		}
		finally
		{
			SNSManager.release();
			System.clearProperty(Global.SERVER_SETTING);
			server.stop();
		}
	}

	private static void collectTitles(View view, int id, List<String> titles)
	{
		if (view.getId() == id && ((TextView) view).getText().length() > 0)
		{
			titles.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collectTitles(((ViewGroup) view).getChildAt(i), id, titles);
			}
		}
	}
}
