package com.jalvebex.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: it sizes the screen for the pages, keeps the counts and the recent queries
 * that they share, and hosts them.
 */
public class VideoBox extends FragmentActivity
{
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int displayWidth = 0;
	private static int displayHeight = 0;
	private static int headHeight = 0;
	private static int titleBgHeight = 0;

	public static int downloadCount = 0;
	public static int localVideoCount = 0;
	public static int historyCount = 0;

	public static int thumbnailWidth = 0;
	public static int thumbnailHeight = 0;
	public static int itemWidth = 0;
	public static int itemHeight = 0;
	public static int headerOffset = 0;
	public static int headIconMargin = 0;

	/** The recent search queries, at most 6, oldest first. */
	private static final List<String> searchHistory = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		measureScreen();
		setContentView(R.layout.main);
		VideoBoxApp.mbInited = true;
	}

	private void measureScreen()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
		displayWidth = screenHeight;
		displayHeight = screenWidth;
		headHeight = (int) (48 * dm.density);
		titleBgHeight = screenWidth / 2;
		headerOffset = (int) (40 * dm.density);
		headIconMargin = (int) (64 * dm.density);
		thumbnailWidth = (screenWidth - (int) (24 * dm.density)) / 2;
		thumbnailHeight = thumbnailWidth * 9 / 16;
		itemWidth = (screenWidth - (int) (32 * dm.density)) / 3;
		itemHeight = itemWidth;
	}

	/** Width of the screen held upright. */
	public static int getScreenWidth()
	{
		return screenWidth;
	}

	/** Height of the screen held upright. */
	public static int getScreenHeight()
	{
		return screenHeight;
	}

	public static int h()
	{
		return screenHeight;
	}

	/** Width of the screen held sideways, as the player shows video. */
	public static int getDisplayWidth()
	{
		return displayWidth;
	}

	public static int getDisplayHeight()
	{
		return displayHeight;
	}

	public static int getHeadHeight()
	{
		return headHeight;
	}

	public static int getTitleBgHeight()
	{
		return titleBgHeight;
	}

	public static List<String> getSearchHistory()
	{
		return searchHistory;
	}

	public static List<String> getRecentQueries()
	{
		return searchHistory;
	}

	/** Puts a page's ad view in the ad slot of the main screen. */
	public void attachAdView(View adView)
	{
		if (adView == null)
		{
			return;
		}
		ViewGroup slot = (ViewGroup) findViewById(R.id.main_ad);
		if (slot != null && adView.getParent() == null)
		{
			slot.addView(adView);
		}
	}

	/** The last guide page's button: the guide gives way to the main pages. */
	public void onGuideFinished()
	{
		View guide = findViewById(R.id.guide);
		if (guide != null)
		{
			guide.setVisibility(View.GONE);
		}
	}

	/** Shares the app with a friend through the system's share sheet. */
	public void share()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}
}
