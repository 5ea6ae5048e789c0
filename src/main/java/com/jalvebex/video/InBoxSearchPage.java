/*
 * Shows inbox search results for a key and filter type taken from the launching intent's extras.
 * The user can switch the filter from the options menu or start a new text search. New queries
 * arrive through onNewIntent, which searches with type 4 and keeps a case-insensitive history of
 * at most six queries in step with the recent-suggestions provider. A TYPE_SEARCH_INBOX_COMPLETED
 * message rebuilds the custom title from search_type and searchKey before the superclass handles
 * it.
 */
package com.jalvebex.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.Alog;

import java.util.List;

public class InBoxSearchPage extends InBoxListView implements HttpThumbnailViewDispRunnable.IDispThumbnail,IMsgCallback
{
	public static final String TAG6 = Alog.makeTag("InBoxSearchPage");
	private TextView titleView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The custom title feature is requested before super.onCreate and is filled with
		// R.layout.title below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		Intent switchIntent = this.getIntent();
		Bundle bSearch = switchIntent.getExtras();
		if (bSearch != null)
		{
			searchKey=bSearch.getString("strSearchKey");
			search_type=bSearch.getInt("strFilter");
		}
		// A missing extra or key leaves searchKey as the empty string, which onMessage treats like
		// no key, so the title shows the all-videos label for type 4.
		if(searchKey==null)
		{
			searchKey="";
		}
		Alog.log(TAG6,"MsgCallbackKey="+content);
		pageIndex=6;
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		titleView = (TextView) findViewById(R.id.left_text);
		Display display = getWindowManager().getDefaultDisplay();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		// The left title takes half the display width, for example 240 px on a 480 px wide screen.
		lp.width = display.getWidth()/2;
		titleView.setLayoutParams(lp);

		TextView rightView = (TextView) findViewById(R.id.right_text);
		AndroidUtil.setTextOrDefault(rightView,null);   

		LinearLayout lay=(LinearLayout)findViewById(R.id.download_root);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Alog.log(TAG6,"onConfigurationChanged");
		//重新布局标题，切换螢幕方向会影响title的布局
		Display display = getWindowManager().getDefaultDisplay();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		lp.width = display.getWidth()/2;
		titleView.setLayoutParams(lp);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause()
	{
		Alog.d(TAG6, "onPause");
		// Removes the callback registered in onResume, using the key held in content.
		AppEngine.msgPump.unregisterCallback(content);
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		Alog.d(TAG6, "onResume");
		// Unlike the inbox page, the key and filter are kept across resumes; only page index 6 is
		// set.
		if (AppEngine.msgPump == null)
		{
			Alog.d(TAG6, "AppEngine.mMsgPump is null");
			AppEngine.msgPump = MsgPump.getInstance("Android");
		}
		content=AppEngine.msgPump.registerCallback(this);
		setCurrentPage(6);
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onMessage(IMsg pMsg)
	{  
		if (IMsg.TYPE.TYPE_SEARCH_INBOX_COMPLETED == pMsg.getType())
		{
			// The count and title are updated before super.onMsg handles the same message. A
			// search_type outside 1 to 5 leaves an empty quoted title.
			if(pMsg.getLParam()==searchId)
				itemCount=pMsg.getCount();

			// Example: search_type 2 yields results_for, a space, a quote, the downloading label
			// and a closing quote; type 4 with the key cat yields cat between the quotes.
			String title=getText(R.string.results_for) + " " + "\"";
			if(search_type==4)
			{
				if(searchKey==null || searchKey.length()<=0)
				{
					title+=getText(R.string.menu_op_filter_all);	
				}
				else
				{
					title+=searchKey;
				}	
			}
			else if(search_type==2)
			{
				title+=getText(R.string.menu_op_filter_downloading);
			}
			else if(search_type==1)
			{
				title+=getText(R.string.menu_op_filter_downloaded);
			}
			else if(search_type==3)
			{
				title+=getText(R.string.menu_op_filter_failed);
			}
			else if(search_type==5)
			{
				title+=getText(R.string.menu_op_filter_notdownload);
			}
			titleView.setText(title + "\"");
		}
		super.onMessage(pMsg);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflator=getMenuInflater();
		inflator.inflate(R.menu.inboxsearch, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Each filter item clears the key, records its type (5 not downloaded, 2 downloading, 1
		// downloaded, 3 failed, 4 all) and searches with a null key; every item, handled or not,
		// still reaches the superclass.
		switch (item.getItemId())
		{
			case R.id.inboxsearchpage_search:
				onSearchRequested();
				break;
			case R.id.inboxsearchpage_back:
			{
				finish();
			}
			break;
			case R.id.inboxsearch_filter_notdownload:
			{
				//全部但没下载
				searchKey = null;
				search_type = 5;
				searchVideos(null, search_type);
			}
			break;
			case R.id.inboxsearch_filter_downloading:
			{
				//下载中的视频
				searchKey = null;
				search_type = 2;
				searchVideos(null, search_type);
			}
			break;
			case R.id.inboxsearch_filter_downloaded:
			{
				//已下载的视频
				searchKey = null;
				search_type = 1;
				searchVideos(null, search_type);
			}
			break;
			case R.id.inboxsearch_filter_failed:
			{
				//下载失败的视频
				searchKey = null;
				search_type = 3;
				searchVideos(null, search_type);
			}
			break;
			case R.id.inboxsearch_filter_all:
			{
				//所有视频
				searchKey = null;
				search_type = 4;
				searchVideos(null, search_type);
			}
			break;
			default:
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	public boolean onSearchRequested()
	{
		// Opens the search UI with no initial query, no app data and global search off.
		startSearch(null, false, null, false);
		return true;
	}
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String query = intent.getStringExtra("query");
		Alog.d(TAG6, query);
		// The localized all-videos string becomes a null key, so the search covers everything and
		// the query stays out of the history.
		if (query.equals(getString(R.string.str_search_allvideo)))
		{
			query = null;
		}
		searchKey = query;
		// 1 for download done ; 2 for downloading ; 3 for download failed; 4 for all video; 5 for not downloaded
		search_type = 4;
		searchVideos(query, 4);
		List<String> list = VideoBox.getSearchHistory();
		if (list != null && query != null)
		{
			// Below six entries, the query is saved to the suggestions provider, any
			// case-insensitive duplicate is removed and the query appended, so the newest query is
			// last.
			if (list.size() < 6)
			{
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.jalvebex.video.SuggestionProvider", 1);
				suggestions.saveRecentQuery(query, null);
				for (int i = 0; i < list.size(); i++)
				{
					if (list.get(i).compareToIgnoreCase(query) == 0)
					{
						list.remove(i);
						break;
					}
				}
				list.add(query);
			}
			else
			{
				// At six or more entries, a duplicate is removed if there is one, otherwise the
				// oldest entry at index 0 is; after appending, the suggestions are cleared and the
				// first six entries re-saved. Example: a to f plus g becomes b to g.
				boolean sameKey = false;
				for (int i = 0; i < list.size(); i++)
				{
					if (list.get(i).compareToIgnoreCase(query) == 0)
					{
						sameKey = true;
						list.remove(i);
						break;
					}
				}
				if (!sameKey)
				{
					list.remove(0);
				}
				list.add(query);
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.jalvebex.video.SuggestionProvider", 1);
				suggestions.clearHistory();
				for(int h=0;h<6;h++)
				{
					suggestions.saveRecentQuery(list.get(h), null);
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		boolean rtn=false;
		switch (keyCode)
		{
		// The search key opens the search UI and is consumed; all other keys go to the superclass.
		case KeyEvent.KEYCODE_SEARCH:
			onSearchRequested();
			rtn = true;
			break;
		default:
			rtn = super.onKeyDown(keyCode, msg);
			break;
		}
		return rtn;
	}
}
