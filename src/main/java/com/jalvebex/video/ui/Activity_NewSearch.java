/*
 * Search screen that hosts three tabs (video, channel and friend search) in one container.
 * switchFragment creates each tab the first time it is needed and then only hides and shows tabs.
 * It carries the typed search text between the video and channel tabs. Key presses go to the
 * visible tab first, and a new intent resumes that tab's pending share. A timed "search" analytics
 * event runs from resume to pause.
 */
package com.jalvebex.video.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;

public class Activity_NewSearch extends Activity_CategoryBase
{
	private int currentIndex;
	private Fragment_CategoryBase[] fragments = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If the app is not yet initialised, the activity closes at once and skips layout and tab
		// setup.
		if (!VideoBoxApp.mbInited)
		{
			finish();
			return; 
		}
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		context = this;
		setContentView(R.layout.new_search_page);
		initFragments();
	}

	private void initFragments() {
		// The starting tab comes from this intent extra and defaults to 1, the channel tab; any
		// value outside 0 to 2 would index past the array.
		currentIndex = getIntent().getIntExtra("Activity_NewSearch", 1);
		this.fragments = new Fragment_CategoryBase[3];
		switchFragment(this.currentIndex);
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public void switchFragment(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Each tab is added to the container only once, on its first use.
		if (fragments[index] == null) {
			switch (index) {
			case 0:
				Fragment_VideoSearch videoSearch = new Fragment_VideoSearch();
				fragments[0] = videoSearch;
				break;
			case 1:
				Fragment_ChannelSearch channelSearch = new Fragment_ChannelSearch();
				fragments[1] = channelSearch;
				break;
			case 2:
				Fragment_FriendSearch friendSearch = new Fragment_FriendSearch();
				fragments[2] = friendSearch;
				break;
			}
			transaction.add(R.id.fr_content, fragments[index]);
		}
		// For example, going from tab 0 to tab 1 reads the video tab's text and puts it into the
		// channel tab. Going to tab 2, or starting from tab 2, leaves the text null.
		String currentText = null;
		if (index != 2) {
			if (currentIndex == 0)
				currentText = ((Fragment_VideoSearch)fragments[0]).getSearchText();
			else if (currentIndex == 1)
				currentText = ((Fragment_ChannelSearch)fragments[1]).getSearchText();
		}
		transaction.hide(fragments[currentIndex]).show(fragments[index]).commitAllowingStateLoss();
		// Here currentIndex still holds the tab being left, so the channel tab is refreshed when
		// it is switched away from or reselected.
		if (currentIndex == 1) {
			Fragment_ChannelSearch channelSearch = (Fragment_ChannelSearch)fragments[1];
			channelSearch.onRefresh();
		}
		if (index == 0) {
			Fragment_VideoSearch videoSearch = (Fragment_VideoSearch)fragments[0];
			videoSearch.setSearchText(currentText);
		} else if (index == 1) {
			Fragment_ChannelSearch channelSearch = (Fragment_ChannelSearch)fragments[1];
			channelSearch.setSearchText(currentText);
		}
		// This update comes last because every step above needs the previous tab's index.
		currentIndex = index;
	}
	/** A Weibo grant asked from a tab's share (KasShare was given this class): that tab's share goes on. */
	@Override
	protected void onNewIntent(Intent i)
	{
		super.onNewIntent(i);
		// The checks cover the early finish in onCreate, which leaves fragments null, and tabs
		// without a share.
		if (fragments != null && fragments[currentIndex] != null && fragments[currentIndex].share != null)
			fragments[currentIndex].share.doPendingAction();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 屏蔽菜单键
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		else if (fragments[currentIndex] != null) {
			// A tab that returns true has consumed the key; otherwise the default handling, such
			// as back, applies.
			if (fragments[currentIndex].onKeyDown(keyCode, event))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		kasAnalyse.startTimedEvent("search");
		LogPath.pushPath(104, false);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		kasAnalyse.stopTimedEvent("search");
		super.onPause();
	}

}
