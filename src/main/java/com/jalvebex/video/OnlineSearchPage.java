/*
 * Search results screen built on OnlineListView with search session 4, where categoryId holds the
 * search keyword. A custom title shows the keyword in leftText, sized to half the display width
 * and resized on configuration changes. onMessage updates that title and the empty state as search
 * messages arrive. New search intents rerun the search and keep at most six queries in VideoBox's
 * history, mirrored into SearchRecentSuggestions. Creating the screen sets OnlinePage's refresh
 * flag, so the main list reloads when it resumes.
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
import com.jalvebex.video.engine.OnlineVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.Alog;

import java.util.List;

public class OnlineSearchPage extends OnlineListView implements HttpThumbnailViewDispRunnable.IDispThumbnail,IMsgCallback
{
	public final static String logTag = Alog.makeTag("OnlineSearchPage");
	private TextView leftText = null;// 搜索关键词
	private TextView rightText2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 设置窗口属性
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 取得搜索查询字符串
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			categoryId = bundle.getString("strSearchKey");
		}
		// A missing extra or bundle becomes an empty keyword rather than null.
		if (categoryId == null)
			categoryId = "";
		super.onCreate(savedInstanceState);
		// 设置自定义窗口标题
		super.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		rightText2 = (TextView) findViewById(R.id.right_text);
		leftText = (TextView) findViewById(R.id.left_text);
		//设置关键字控件宽度占屏幕的一半
		Display display = getWindowManager().getDefaultDisplay(); 
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) leftText.getLayoutParams();
		// Example: a display 480 pixels wide gives the keyword view a width of 240 pixels.
		p.width=display.getWidth()/2;
		leftText.setLayoutParams(p);
		updateText(rightText2);

		OnlinePage.setNeedRefresh(true);// 跳转出去后需要刷新
		super.searchSession = 4;
		super.setSearchSession(4);
		
		LinearLayout lin_online = (LinearLayout)findViewById(R.id.lin_online);
		lin_online.setBackgroundColor(getResources().getColor(R.color.background));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Alog.i(logTag,"onConfigurationChanged");
		//设置关键字控件宽度占屏幕的一半
		Display display = getWindowManager().getDefaultDisplay(); 
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftText.getLayoutParams();
		// Recomputed because the display width changes with rotation; turning to an 800-pixel-wide
		// display makes the width 400.
		layoutParams.width = display.getWidth()/2;
		leftText.setLayoutParams(layoutParams);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public void onMessage(IMsg msg)
	{
		super.onMessage(msg);
		if (msg.getType() == IMsg.TYPE.TYPE_SEARCH_ONLINE)
		{
		}
		else if (msg.getType() == IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY)
		{
			// Only a successful result with no items shows the no-video message, and the title
			// still names the keyword.
			if (msg.getResult() == 0 && itemCount == 0)// 成功但结果列表为空
			{
				leftText.setText(this.getText(R.string.results_for) + " \""
						+ categoryId + "\"");
				setEmptyState(true, getString(R.string.s_no_video));
			}
		}
		else if (msg.getType() == IMsg.TYPE.TYPE_SEARCH_ONLINE_ALREADY_GET_RESULT)
		{
			leftText.setText(this.getText(R.string.results_for) + " \""
					+ categoryId + "\"");
		}
		else if (msg.getType() == IMsg.TYPE.TYPE_START_SEARCH_ONLINE)
		{
			Alog.v(logTag, "start search online");
			if (itemCount > 0) {
				
			} else {
				// The title is cleared only when no items are shown yet, so an existing list keeps
				// its heading during a new load.
				leftText.setText("");// 搜索关键词
			}
			super.loadingCategory = true;
			super.setLoading(super.loadingCategory);
		}
		else if (msg.getType() == IMsg.TYPE.TYPE_SEARCH_ONLINE_COMPLETED)
		{
			AndroidUtil.setTextOrDefault(rightText2, null);
			leftText.setText(this.getText(R.string.results_for) + " \""
					+ categoryId + "\"");
		}
		else if(msg.getType() == IMsg.TYPE.EVENT_NETWORK_NOTAVALIABLE)
		{
			// Losing the network closes the search screen.
			this.finish();
		}
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String query = intent.getStringExtra("query");
		Alog.d(logTag, "mstrSearchKey:" + query);
		// The "all videos" entry becomes a null query: the search runs without a keyword and the
		// history is left untouched.
		if (query.equals(getString(R.string.str_search_allvideo)))
		{
			query = null;
		}

		OnlineVideoManager.getInstance().search(query, 0, 0);
		categoryId = query;
		// 保存搜索记录在VideoBox中，同时使用SearchRecentSuggestions保存到SearchManager
		List<String> oldData = VideoBox.getSearchHistory();
		if (oldData != null && query != null)
		{
			int curSize = oldData.size();
			// Under six entries, the query is saved to suggestions, any case-insensitive duplicate
			// is removed, and the query is appended as the newest.
			if (curSize < 6)
			{
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
														"com.jalvebex.video.SuggestionProvider", 1);
				suggestions.saveRecentQuery(query, null);
				for (int i = 0; i < curSize; i++)
				{
					if (oldData.get(i).compareToIgnoreCase(query) == 0)
					{
						oldData.remove(i);
						break;
					}
				}
				oldData.add(query);
			}
			else
			{
				// At six or more, a duplicate is removed, or else the oldest entry at index 0, so
				// the size is unchanged after appending; [a,b,c,d,e,f] with new query g becomes
				// [b,c,d,e,f,g].
				boolean boolFind = false;
				for (int i = 0; i < curSize; i++)
				{
					if (oldData.get(i).compareToIgnoreCase(query) == 0)
					{
						oldData.remove(i);
						boolFind = true;
						break;
					}
				}
				if (!boolFind)
					oldData.remove(0);
				oldData.add(query);
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
															"com.jalvebex.video.SuggestionProvider",
															1);
				// Suggestions are rebuilt from the list so they match its order, and only the
				// first six entries are saved.
				suggestions.clearHistory();
				for (int i = 0; i < 6; i++)
				{
					suggestions.saveRecentQuery(oldData.get(i), null);
				}
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public boolean onSearchRequested()
	{
		// Opens the search UI with no initial query, no app data and no global search.
		this.startSearch(null, false, null, false);
		return super.onSearchRequested();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.onlinevideosearch, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.myvideosearchpage_search:
			this.onSearchRequested();
			break;
		case R.id.myvideosearchpage_back:
			this.finish();
			break;
		case R.id.refresh:
			// Refresh is passed 1 as it stands.
			OnlineVideoManager.getInstance().refresh(1);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean boolRet = true;
		// The search key opens search and is reported as handled; every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			this.onSearchRequested();
		}
		else
		{
			boolRet = super.onKeyDown(keyCode, event);
		}
		return boolRet;
	}

}
