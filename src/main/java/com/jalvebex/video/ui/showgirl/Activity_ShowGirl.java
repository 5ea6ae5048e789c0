/*
 * Shows show-girl categories as a tabbed pager with one fragment per source read from the
 * database, and drives list loading for the selected tab through ShowGirlManager. onResume and tab
 * changes call formatInfoText, which either asks the manager to load or shows a network message.
 * The manager's replies arrive in onMsg2, which builds the pager the first time the database
 * reports ready and updates the inherited counter. That counter sets the current fragment's item
 * count and whether it has more data. currentPosition, currentFragment and counter are shared
 * state, and all three change when another tab is selected.
 */
package com.jalvebex.video.ui.showgirl;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_ShowGirl;
import com.jalvebex.video.datastruct.SGSource;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.ui.Activity_CategoryBase;
import com.jalvebex.video.uimanager.ShowGirlManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and sources are parallel lists: index i of each describes the same tab, and
 * currentPosition indexes both.
 */
public class Activity_ShowGirl extends Activity_CategoryBase implements ViewPager.OnPageChangeListener
{
	private List<Fragment_ShowGirl> fragments = null;
	private Fragment_ShowGirl currentFragment = null;
	private int currentPosition = 0;
	private List<SGSource> sources = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// context is set before the init check because later helpers such as setupPager and the
		// toasts read it.
		context=this;
		setContentView(R.layout.activity_show_girl_layout);
		if (!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		initTitleBar();
		bindEmptyViews();
	}

	private void initTitleBar()
	{
		TextView topbar_title = (TextView) findViewById(R.id.tv_title);
		// The title comes from the intent extra, and falls back to the string resource when there
		// are no extras or the key is absent.
		Bundle extras = getIntent().getExtras();
		String sTitle = null;
		if (extras != null)
			sTitle = extras.getString("com.jalvebex.video.videotitle");
		if (sTitle == null)
			sTitle = getString(R.string.show_girl_title);
		topbar_title.setText(sTitle);
		topbar_title.setOnClickListener(backClickListener);
		Button btnWatchAll = (Button) findViewById(R.id.ab_align_right);
		btnWatchAll.setVisibility(View.VISIBLE);
		btnWatchAll.setText(getString(R.string.show_girl_watch));
		btnWatchAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_show_girl_start),
				null, null, null);
		// Not logged in starts a login; logged in opens the follow screen; if
		// LoginManager.getInstance returns null the click does nothing.
		btnWatchAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				LoginManager loginMgr = LoginManager.getInstance();
				if(loginMgr!=null){
					if(!loginMgr.isLoggedIn()){
						loginMgr.login(false, 0, context);
					}else{
						Intent intent=new Intent(Activity_ShowGirl.this,Activity_SG_Follow.class);
						startActivity(intent);
					}
				}
			}
		});
		findViewById(R.id.ab_divider).setVisibility(View.VISIBLE);

	}
	/**
	 * Selects the first source whose type equals the itemtype extra, which defaults to 0; e.g.
	 * types [3,5,7] with extra 5 give position 1. If none matches, currentPosition is left as it
	 * was.
	 */
	private void selectStartPosition(List<SGSource> sources, ViewPager viewPager){
		if(sources == null || viewPager == null) return;
		Intent intent = getIntent();
		if(intent != null){
			int itemType = intent.getIntExtra("com.jalvebex.video.itemtype", 0);
			int index = 0;
			for(SGSource sgs : sources){
				if(sgs.getType() == itemType){
					currentPosition = index;
					viewPager.setCurrentItem(currentPosition);
					break;
				}
				index ++;
			}
		}
	}

	/**
	 * Runs only from the DB_READY message while sources is still null, so the pager is built once
	 * per activity.
	 */
	private void setupPager(){
		if (context == null)
			return;
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setVisibility(View.VISIBLE);
		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tab);

		sources = ((DBManager_ShowGirl) DBManager_ShowGirl.getInstance()).getSources();
		if (sources != null && sources.size() > 0) {
			showStatus(false, null);
			findViewById(R.id.rl_empty).setVisibility(View.GONE);
			fragments = new ArrayList<Fragment_ShowGirl>(sources.size());
			for (int i = 0; i < sources.size(); i++) {
				fragments.add(Fragment_ShowGirl.newInstance(sources.get(i).getType()));
			}
			TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, sources);
			viewPager.setAdapter(adapter);
			// Keeping size-1 pages offscreen keeps every tab's fragment alive, so each keeps its
			// list when the user switches tabs.
			viewPager.setOffscreenPageLimit(sources.size() - 1);
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);
			tabStrip.setIndicatorColor(Color.WHITE);

			selectStartPosition(sources, viewPager);
			// Must follow selectStartPosition, which may move currentPosition away from 0.
			currentFragment = fragments.get(currentPosition);
			formatInfoText(String.valueOf(sources.get(currentPosition).getType()),false);
		} else {
			// no sources available
			showStatus(true, getString(R.string.STR_NO_DATA));
		}
	}

	/**
	 * Tab titles come from each source's getUrl value, in the same order as the fragments.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment_ShowGirl> fragments = null;
		private List<SGSource> sources = null;

		public TabPagerAdapter(FragmentManager fm, List<Fragment_ShowGirl> fragments, List<SGSource> sources) {  
			super(fm);
			this.fragments = fragments;
			this.sources = sources;
		}  

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments != null ? fragments.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return sources != null ? sources.get(position).getUrl() : "";
		}
	}

	private void bindEmptyViews()
	{
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
	}

	/**
	 * When offline, the message depends on state: with no pager yet the full status view is shown;
	 * if the current tab has no items its empty view is shown; otherwise only a toast appears.
	 */
	private void formatInfoText(String sType, boolean bShowLoading)
	{
		if (KasUtil.isNetworkAvailable())
		{
			ShowGirlManager.getInstance().loadSgList(sType, bShowLoading);
		}
		else
		{
			if(sources == null){
				showStatus(true, getString(R.string.s_network_busy));
			}else if(currentFragment != null && currentFragment.getItemCount() <= 0){
				currentFragment.showEmptyView(true, getString(R.string.s_network_busy));
			}else{
				Toast.makeText(context, R.string.s_no_available_network,
					Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onMsg2(IMsg msg)
	{
		switch (msg.getType())
		{
			// A null sources means the pager does not exist yet, so only then is the page-level
			// loading shown.
			case TYPE_GETSGLIST_START:
				if (sources == null)
					showLoading(true);
				if(currentFragment != null){
					currentFragment.setHasMoreData(false);
				}
				break;
			// Extra 0 is treated as success; a positive code starts a query, otherwise counter is
			// reduced by one while the fragment is loading, taking back the extra item that
			// TYPE_GETSGLIST_COMPLETE added.
			case TYPE_GETSGLIST_DB_READY:
				if (msg.getExtra() == 0)
				{
					if (msg.getCode() > 0)
						ShowGirlManager.getInstance().query();
					else
					{
						if(counter > 0 && currentFragment != null && currentFragment.isLoading()){
							counter -- ;
						}
						KasLog.debug("Activity_ShowGirl", "TYPE_GETSGLIST_DB_READY miCount = " + counter);
						updatePageCount();
					}
					if (sources == null)
					{
						setupPager();
					}
				}
				else
				{
					// A failure with counter at or below zero means nothing is shown yet, so a
					// status or empty view is used instead of a toast.
					if (counter <= 0 )
					{
						if(sources == null){
							showStatus(true, getString(R.string.s_network_busy));
						}else{
							if(currentFragment != null){
								if(currentFragment.getItemCount() <= 0){
									currentFragment.showEmptyView(true, getString(R.string.s_network_busy));
								}
							}
						}
					}
					else
						Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
				}
				// Whatever the result, the current fragment's loading and pull-to-refresh states
				// are ended here.
				if(currentFragment != null){
					currentFragment.resetLoading();
					if(currentFragment.isRefreshing()){
						currentFragment.finishRefresh();
					}
				}
				break;
			case TYPE_GETSGLIST_COMPLETE:
				if (msg.getExtra() == 0)
				{
					// A count that is a positive multiple of pageSize is taken to mean another
					// page may exist, so counter gets one extra item; e.g. with pageSize 20, code
					// 40 gives 41 and more data, while 35 stays 35 with no more. The MAX_VALUE
					// check stops the increment from overflowing.
					counter = msg.getCode();
					KasLog.debug("Activity_ShowGirl", "TYPE_GETSGLIST_COMPLETE miCount = " + counter);
					if(counter < Integer.MAX_VALUE && counter%pageSize == 0 && counter > 0){
						counter ++ ;
						if(currentFragment != null){
							currentFragment.setHasMoreData(true);
						}
					}else{
						if(currentFragment != null){
							currentFragment.setHasMoreData(false);
						}
					}
					updatePageCount();
				}
				else
				{
					if (counter <= 0)
					{
						if(sources == null){
							showStatus(true, getString(R.string.s_network_busy));
						}else{
							if(currentFragment != null){
								if(currentFragment.getItemCount() <= 0){
									currentFragment.showEmptyView(true, getString(R.string.s_network_busy));
								}
							}
						}
					}
					else
						Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
		// The base class handles every message after the cases above.
		super.onMsg2(msg);
	}

	private void updatePageCount(){
		if(currentFragment != null){
			// The item count is counter halved and rounded up: 41 gives 20+1=21, and 40 gives 20.
			currentFragment.setItemCount(counter/2 + counter % 2);
			currentFragment.refreshView();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Before the pager exists an empty type is passed with loading shown; afterwards the
		// current tab's type is reloaded without it.
		String sTag = sources == null ? "" : String.valueOf(sources.get(currentPosition).getType());
		formatInfoText(sTag,sources == null);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		//do nothing
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		//do nothing
	}

	@Override
	public void onPageSelected(int position) {
		if(fragments == null || sources == null) return;
		currentPosition = position;
		currentFragment = fragments.get(currentPosition);
		// counter is cleared so the new tab's count starts from zero until its own load result
		// arrives.
		counter = 0;
		formatInfoText(String.valueOf(sources.get(currentPosition).getType()), false);
	}  
}
