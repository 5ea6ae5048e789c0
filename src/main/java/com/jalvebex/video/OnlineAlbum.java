/*
 * Hosts a two-tab album view. Tab 0 shows AlbumSummary with every extra from the launching intent,
 * and tab 1 shows AlbumComment with no extras. The tabs have empty indicators, so two custom
 * buttons switch tabs by tag. updateTabButtons then swaps their pressed and normal backgrounds to
 * match the current tab.
 */
package com.jalvebex.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.Alog;

public class OnlineAlbum extends ExtendActivitys.Tab implements IMsgCallback
{
	public final static String logTag = Alog.makeTag("OnlineAlbum");
	private TabHost tabHost = null;
	private Button movieTabButton = null;
	private Button reviewTabButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Alog.i(logTag,"onCreate");
		setContentView(R.layout.online_album);
		initTabs();
	}
	//初始化tabs
	private void initTabs()
	{
		tabHost = getTabHost();
		Bundle bundle = this.getIntent().getExtras();
		// getInt yields 0 when the key is absent; the value is only logged here, while the whole
		// bundle is forwarded to the summary tab.
		int pos = bundle.getInt("videoposition");
		Alog.i(logTag,"OnlineAlbum pos = "+pos);
		Intent intentInfo = new Intent(this, AlbumSummary.class);
		intentInfo.putExtras(bundle);
		tabHost.addTab(tabHost.newTabSpec("tab_summary")
				.setIndicator("")
				.setContent(intentInfo));
		
		movieTabButton = (Button)findViewById(R.id.online_tab_movie);
		movieTabButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tabHost.setCurrentTabByTag("tab_summary");
			}
		});
		
		// Tabs are indexed in the order added, so "tab_summary" is 0 and "tab_comment" is 1,
		// matching the indexes the change listener passes to updateTabButtons.
		tabHost.addTab(tabHost.newTabSpec("tab_comment")
				.setIndicator("")
				.setContent(new Intent(this, AlbumComment.class)));
		
		reviewTabButton = (Button)findViewById(R.id.online_tab_review);
		reviewTabButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tabHost.setCurrentTabByTag("tab_comment");
			}
		});
		
		// The change listener is attached only after both tabs exist, so the first tab's selection
		// never reaches it; this call sets the initial button backgrounds instead.
		updateTabButtons(tabHost.getCurrentTab());
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				if (tabId.compareTo("tab_summary") == 0)
				{
					updateTabButtons(0);
				}
				else if (tabId.compareTo("tab_comment") == 0)
				{
					updateTabButtons(1);
				}
			}
		});
	}
	//更新按钮状态
	private void updateTabButtons(int selectId)
	{
		// Indexes other than 0 and 1 leave both backgrounds unchanged.
		if (selectId == 0)
		{
			movieTabButton.setBackgroundResource(R.drawable.online_tableft_pressed);
			reviewTabButton.setBackgroundResource(R.drawable.online_tabright_normal);
		}
		else if (selectId == 1)
		{
			movieTabButton.setBackgroundResource(R.drawable.online_tableft_normal);
			reviewTabButton.setBackgroundResource(R.drawable.online_tabright_pressed);
		}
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

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	/**
	 * Messages are accepted but ignored.
	 */
	@Override
	public void onMessage(IMsg msg)
	{

	}

}
