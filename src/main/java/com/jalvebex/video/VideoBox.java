package com.jalvebex.video;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.slidingmenu.SlidingMenu;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: it sizes the screen for the pages, keeps the counts and the recent queries
 * that they share, and hosts them: the menu panel (View_Panel) behind a SlidingMenu, the pages
 * above it, one a tab of the tab bar, and the guide over both.
 */
public class VideoBox extends FragmentActivity implements HttpThumbnailViewDispRunnable.IDispThumbnail, IMsgCallback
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

	private static final String TAG = "VideoBox";

	private static final String PANEL = "com.jalvebex.video.View_Panel";

	private static final String NOTIFICATION = "com.jalvebex.video.intent.notification";

	/**
	 * The pages in the order of the tab bar: the tab and the page's class. A page is made from its
	 * name when its tab is first chosen, so the main screen starts while a page is not built.
	 */
	private static final Object[][] PAGES =
	{
		{ R.id.rl_home_category, "com.jalvebex.video.View_CategoryParent" },
		{ R.id.rl_home_videobar, "com.jalvebex.video.View_Classify" },
		{ R.id.rl_home_dynamic, "com.jalvebex.video.View_Update" },
		{ R.id.rl_home_mykascend, "com.jalvebex.video.View_Mine" }
	};

	private final Handler handler = new Handler();
	private SlidingMenu slidingMenu = null;
	private View_Guide guide = null;
	private int currentPage = -1;
	private String msgHandle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		measureScreen();
		setContentView(R.layout.main);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		addPage(R.id.panel_frame, PANEL, PANEL);
		for (int i = 0; i < PAGES.length; i++)
		{
			final int index = i;
			findViewById((Integer) PAGES[i][0]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showPage(index);
				}
			});
		}
		msgHandle = MsgManager.getInstance().addCallback(this);
		// Storage and network state while the main screen runs: the players start these only for themselves.
		KasConfigManager.getInstance().eventManager.startEvent(this, 2);
		KasConfigManager.getInstance().eventManager.startEvent(this, 5);
		// The version check of the settings screen runs through this manager.
		UpdateManager.createInstance(this);
		showPage(0);
		// The guide shows on the first start and after each update of the app or of Android.
		if (SharedPreference_Manager.getInstance().isAndroidVersionChanged(Build.VERSION.SDK_INT, KasUtil.getVersionName(this)))
		{
			showGuide();
		}
		VideoBoxApp.mbInited = true;
		if (savedInstanceState == null)
		{
			openNotifiedItem(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		openNotifiedItem(intent);
	}

	/**
	 * A notification of an item (a push, a message or a match reminder) starts the main screen with
	 * its action, the item and its page number: the item's type's page (KasUtil.itemPage, as the app
	 * opens that type elsewhere) opens over it, with the action and the extras, which the page reads.
	 */
	private void openNotifiedItem(Intent intent)
	{
		if (intent == null || !NOTIFICATION.equals(intent.getAction()))
		{
			return;
		}
		String type = intent.getStringExtra("com.jalvebex.video.itemtype");
		startActivity(new Intent(intent).setClass(this, KasUtil.itemPage(type)));
	}

	@Override
	protected void onDestroy()
	{
		if (msgHandle != null)
		{
			MsgManager.getInstance().removeCallback(msgHandle);
			msgHandle = null;
		}
		KasConfigManager.getInstance().eventManager.stopEvent(this, 2);
		KasConfigManager.getInstance().eventManager.stopEvent(this, 5);
		UpdateManager.release();
		super.onDestroy();
	}

	/** Hands each message of the app to the menu panel and to the pages that are made. */
	@Override
	public void onMsg2(IMsg msg)
	{
		FragmentManager fm = getSupportFragmentManager();
		List<String> tags = new ArrayList<String>();
		tags.add(PANEL);
		for (Object[] page : PAGES)
		{
			tags.add((String) page[1]);
		}
		for (String tag : tags)
		{
			Fragment page = fm.findFragmentByTag(tag);
			if (page instanceof IMsgCallback && page.getView() != null)
			{
				((IMsgCallback) page).onMsg2(msg);
			}
		}
	}

	/** Adds the fragment of the class named into the container, unless it is there or can't be made. */
	private void addPage(int containerId, String className, String tag)
	{
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentByTag(tag) != null)
		{
			return;
		}
		try
		{
			fm.beginTransaction().add(containerId, Fragment.instantiate(this, className), tag).commit();
		}
		catch (Fragment.InstantiationException e)
		{
			Log.w(TAG, "page not available: " + className, e);
		}
	}

	/** Shows the page of the tab at index (made the first time) and hides the others. */
	private void showPage(int index)
	{
		if (index < 0 || index >= PAGES.length || index == currentPage)
		{
			return;
		}
		currentPage = index;
		FragmentManager fm = getSupportFragmentManager();
		addPage(R.id.fl_home, (String) PAGES[index][1], (String) PAGES[index][1]);
		fm.executePendingTransactions();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < PAGES.length; i++)
		{
			findViewById((Integer) PAGES[i][0]).setSelected(i == index);
			Fragment page = fm.findFragmentByTag((String) PAGES[i][1]);
			if (page != null)
			{
				if (i == index)
				{
					ft.show(page);
				}
				else
				{
					ft.hide(page);
				}
			}
		}
		ft.commit();
	}

	/** Shows the guide over the main pages; its last page ends in onGuideFinished. */
	private void showGuide()
	{
		if (guide == null)
		{
			guide = new View_Guide(this, findViewById(android.R.id.content));
		}
		guide.show();
		slidingMenu.setSlidingEnabled(false);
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

	/** A page's thumbnail has loaded: it is shown on the main thread. */
	@Override
	public void display(HttpThumbnailView view)
	{
		handler.post(new HttpThumbnailViewDispRunnable(view));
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
		findViewById(R.id.rl_guide).setVisibility(View.GONE);
		SharedPreference_Manager.getInstance().setAndroidVersionInfo(Build.VERSION.SDK_INT, KasUtil.getVersionName(this));
		slidingMenu.setSlidingEnabled(true);
		if (guide != null)
		{
			guide.release();
			guide = null;
		}
	}

	/** The side menu's last row, Exit, calls this: the main screen, the root of the app's pages, closes, and with it the app. */
	public void share()
	{
		finish();
	}
}
