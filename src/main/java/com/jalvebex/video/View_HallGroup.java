/*
 * Shows the public timeline in a pull-to-refresh list, loading it from the network through
 * DynamicManager or, when offline, from the cached public_dynamic table. DynamicManager reports
 * progress back through onMessage, which keeps scrollState as the row count, pushes it to the
 * adapter through reply, and toggles the empty view, the loading bar and the pull spinner. When a
 * load returns a multiple of pageSize rows, updatePageCount adds one extra row and sets hasMore.
 * Scrolling to that row calls loadNextPage, which asks for the next page with the last real item's
 * nextKey. hide and show2 save and restore the shared DBManager_Dynamic key so this view's query
 * comes back after another view changes it.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.ui.Activity_DynamicDetail;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.HashMap;

public class View_HallGroup extends View_Base
{
	/**
	 * Key read from the shared DBManager_Dynamic in hide; show2 acts only if it is non-empty.
	 */
	private String savedDynamicKey = null;
	private PullToRefreshListView dynamicList = null;
	
	public View_HallGroup(Context context)
	{
		super(context);
	}
	
	@Override
	public void hide()
	{
		savedDynamicKey = ((DBManager_Dynamic) DBManager_Dynamic.getInstance()).getDynamicKey();
	}
	
	@Override
	public void show2()
	{
		// Nothing was saved (show2 runs before any hide), so there is no key to restore.
		if (savedDynamicKey == null || savedDynamicKey.length() <= 0)
		{
			return;
		}
		
		String curDynamicKey = ((DBManager_Dynamic) DBManager_Dynamic.getInstance()).getDynamicKey();
		// Restores the key and re-queries only when another view has switched it; a null current
		// key leaves things as they are.
		if (curDynamicKey != null && !curDynamicKey.equals(savedDynamicKey))
		{
			((DBManager_Dynamic) DBManager_Dynamic.getInstance()).setDynamicKey(savedDynamicKey);
			DynamicManager.getInstance().query();
		}
	}
	
	@Override
	public void init2(View view)
	{
		KasLog.debug("View_HallGroup", "init() <-----");
		// Also kept in footerView, the inherited field.
		footerView = view;
		initViews(view);
		KasLog.debug("View_HallGroup", "init() ----->");
	}
	
	private void initViews(View view)
	{
		emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
		loadingText = (TextView) view.findViewById(R.id.tv_empty);
		loadingBar = (ProgressBar) view.findViewById(R.id.pv_loading);
		
		dynamicList = (PullToRefreshListView) view.findViewById(R.id.dynamic_list);
		dynamicList.setAdapter(dynamicAdapter = new DynamicAdapter(context));
		dynamicList.setEmptyView(view.findViewById(R.id.rl_empty));
		dynamicList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// errorShown marks a pending pull spinner, which the message handlers close with
				// onRefreshComplete; it also stops TYPE_GETPUBLICDYNAMICLIST_START from showing
				// the full loading view.
				errorShown = true;
				refreshList();
			}
		});
		dynamicList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				onScrollStateChanged2(view, scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// request the next page once the last node of a full page comes into view
				int offset = 1;
				int i = scrollState - offset;
				// Example with pageSize 10: a load of 10 rows becomes scrollState 11, so i is 10
				// and 10 % 10 is 0, and the request fires once the eleventh row is visible.
				// resumed is set at once so later scroll events do not request the same page
				// again.
				if (firstVisibleItem + visibleItemCount > scrollState - offset && scrollState > 1
						&& scrollState < Integer.MAX_VALUE && hasMore && (i) % pageSize == 0 && !resumed){
					resumed = true;
					KasLog.info("View_HallGroup", "=====next page node count:" + scrollState);
					loadNextPage();
				}
			}
		});
		dynamicList.setOnItemClickListener(itemClickListener);
		showPopup(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				popupWindow.dismiss();
				// selectedPosition is an inherited field; only the report option is acted on.
				TimeLineItem item = DynamicManager.getInstance().getTimeLine(selectedPosition);
				if (item == null)
					return;
				PopupListAdapter adapter = (PopupListAdapter) parent.getAdapter();
				String option = (String) adapter.getItems().get(position);
				if (option.equals(context.getString(R.string.str_report)))
				{
					showReport(item.detail.reportId);
				}
			}
		});
		
		// The map on the shared config singleton is created only when it is absent, so entries
		// already put there are kept.
		if (KasConfigManager.getInstance().albumFlags == null)
			KasConfigManager.getInstance().albumFlags = new HashMap<>();
	}
	
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Row 0 is the list's pull-to-refresh header, so timeline indexes are position - 1.
			if (position == 0)
			{
				KasLog.d("View_HallGroup", "onItemClick PullToRefreshListView headView");
				return;
			}
			TimeLineItem item = DynamicManager.getInstance().getTimeLine(position - 1);
			if (item == null)
				return;
			// Only item types 1 to 4 open the detail screen; any other type shows a toast instead.
			if (item.itemType.equalsIgnoreCase("1") 
					|| item.itemType.equalsIgnoreCase("3")
					|| item.itemType.equalsIgnoreCase("4")
					|| item.itemType.equalsIgnoreCase("2"))
			{
				Intent intent = new Intent(context, Activity_DynamicDetail.class);
				intent.putExtra("com.jalvebex.video.itemid", item.itemId);
				intent.putExtra("com.jalvebex.video.itemtype", item.itemType);
				intent.putExtra("com.jalvebex.video.ispublic", true);
				context.startActivity(intent);
			}
			else
			{
				Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void onPageShown()
	{
		loadData();
		kasAnalyse.logSimpleEvent("VIEW_HallGroup");
	}
	
	private void loadData()
	{
		// When offline, falls back to the cached table, and only if no table exists does it show
		// the no-network view with an empty list.
		if (KasUtil.isNetworkAvailable())
		{
			DynamicManager.getInstance().loadPublicList(null);
		}
		else if (!loadCachedData())
		{
			showEmptyView(true, context.getString(R.string.s_no_available_network));
			scrollState = 0;
			reply(scrollState);
		}
	}
	
	private boolean loadCachedData()
	{
		boolean hasCache = false;
		// A cache counts as present when the table exists; whether it holds rows is not checked
		// here.
		if (((DBManager_Dynamic) DBManager_Dynamic.getInstance()).hasDynamicTable("public_dynamic"))
		{
			hasCache = true;
			DynamicManager.getInstance().query();
		}
		
		return hasCache;
	}
	
	@Override
	public void release3()
	{
		KasLog.debug("View_HallGroup", "release() <-----");
		KasLog.debug("View_HallGroup", "release() ----->");
	}
	
	public void reply(int tmpCount)
	{
		if (dynamicAdapter != null)
		{
			// The adapter shows exactly tmpCount rows, the extra load-more row included.
			dynamicAdapter.setCount(tmpCount);
			dynamicAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onMessage(IMsg msg)
	{
		KasLog.info("View_HallGroup", "onMsg type" + msg.getType());
		switch (msg.getType())
		{
			// Reply and comment messages go to the base class unchanged.
			case TYPE_REPLY_START:
			case TYPE_REPLY_COMPLETE:
			case TYPE_REPLYCOMMENT_START:
			case TYPE_REPLYCOMMENT_COMPLETE:
			{
				super.onMessage(msg);
				break;
			}
			case TYPE_GETPUBLICDYNAMICLIST_START:
			{
				// Skipped during a pull refresh so the header spinner is the only indicator;
				// initialized then blocks refreshList until a result arrives.
				if (!errorShown)
				{
					initialized = true;
					showLoading(true);
					scrollState = msg.getId();
					updatePageCount();
					reply(scrollState);
				}
				
				break;
			}
			case TYPE_GETPUBLICDYNAMICLIST_DB_READY:
			{
				// An arg of 0 takes the branch that reads a row count from the message id; any
				// other arg ends the load with the rows already shown.
				if (msg.getArg() == 0)
				{
					int count = msg.getId();
					// A next-page load that ends here drops the extra load-more row that
					// updatePageCount added.
					if (scrollState > 0 && resumed)
					{
						scrollState--;
					}
					if (count > 0)
					{
						// New rows were stored, so the list is re-read from the database.
						DynamicManager.getInstance().query();
					}
					else
					{
						if (scrollState > 0)
							reply(scrollState);
						else
							showEmptyView(true, context.getString(R.string.s_no_friend_dynamic));
						if (errorShown)
						{
							dynamicList.onRefreshComplete();
							errorShown = false;
						}
						initialized = false;
					}
				}
				else
				{
					if (errorShown)
					{
						dynamicList.onRefreshComplete();
						errorShown = false;
					}
					if (scrollState > 0)
						reply(scrollState);
					else
						showEmptyView(true, context.getString(R.string.s_no_friend_dynamic));
					initialized = false;
				}
				
				// Every path through this message clears both load flags and the loading bar, so
				// scrolling can request a page again.
				resumed = false;
				this.refreshFlag = false;
				showLoading(this.refreshFlag | resumed);
				break;
			}
			case TYPE_GETPUBLICDYNAMICLIST_COMPLETE:
			{
				resumed = false;
				refreshFlag = false;
				showLoading(refreshFlag | resumed);
				// The message id is the number of rows now available; updatePageCount may then add
				// one for the load-more row.
				scrollState = msg.getId();
				KasLog.info("View_HallGroup", "" + msg.getType() + " " + scrollState);
				if (scrollState <= 0)
				{
					KasLog.debug("View_HallGroup", "=====no video");
					showEmptyView(true, context.getString(R.string.s_no_friend_dynamic));
				}
				else
				{
					showEmptyView(false, null);
					KasLog.debug("View_HallGroup", "=====count:" + scrollState);
					updatePageCount();
				}
				KasLog.info("View_HallGroup", "check search, end search");
				// Sent in both branches, so a zero count also empties the adapter.
				reply(scrollState);
				if (errorShown)
				{
					dynamicList.onRefreshComplete();
					errorShown = false;
				}
				initialized = false;
				break;
			}
			default:
				break;
		}
	}
	
	public void showEmptyView(boolean show, String info)
	{
		if (show)
		{
			emptyImage.setVisibility(View.VISIBLE);
			// A null info keeps the previous text and image and changes only visibility.
			if (info != null)
			{
				loadingText.setText(info);
				// The info string is matched case-insensitively against known resources to choose
				// the image and what a tap does: network messages are not clickable, the login
				// notice starts a login, and anything else reloads.
				if (info.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0)
				{
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				}
				else if (info.compareToIgnoreCase(context.getString(R.string.s_no_available_network)) == 0)
				{
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				}
				else if (info.compareToIgnoreCase(context.getString(R.string.str_inbox_login_notify)) == 0)
				{
					emptyImage.setClickable(true);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_login);
					emptyImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							LoginManager lm = LoginManager.getInstance();
							if(lm != null && !lm.isLoggedIn())
							{
								lm.login(false, 132, context);
							}
						}
					});
				}
				else
				{
					emptyImage.setImageResource(R.drawable.ic_gallery_empty);
					emptyImage.setClickable(true);
					emptyImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							loadData();
						}
					});
				}
			}
			loadingText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyImage.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
		}
		// The loading bar is hidden in every case, because the empty view and the loading bar are
		// not shown together.
		loadingBar.setVisibility(View.GONE);
	}
	
	public void refreshList()
	{
		// No new refresh starts while a list load that set initialized is still running.
		if (!initialized)
		{
			if (KasUtil.isNetworkAvailable())
			{
				DynamicManager.getInstance().refreshPublic2();
			}
			else
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				// Closes the pull spinner, because no message will arrive to close it.
				if (errorShown)
				{
					dynamicList.onRefreshComplete();
					errorShown = false;
				}
			}
		}
	}
	
	public void loadNextPage()
	{
		if (KasUtil.isNetworkAvailable())
		{
			// With scrollState 11 (ten rows plus the load-more row), index 9 is the last real
			// item, and its nextKey names the next page.
			TimeLineItem item = DynamicManager.getInstance().getTimeLine(scrollState - 2);
			if (item == null)
			{
				KasLog.d("View_HallGroup", "getTimeLineItem is null! miCount -1 = " + (scrollState - 1));
				return;
			}
			String key = item.nextKey;
			DynamicManager.getInstance().nextPublicPage2(key);
		}
		else
		{
			if (scrollState > 0)
			{
				// Offline: the load-more row is removed only if this call came from scrolling, and
				// resumed is reset so a later scroll can retry.
				if (resumed)
				{
					scrollState--;
				}
				reply(scrollState);
			}
			else
			{
				showEmptyView(true, context.getString(R.string.s_no_available_network));
			}
			resumed = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	// a full page gets one extra node for loading more
	private void updatePageCount()
	{
		// Only a count that is a positive multiple of pageSize suggests more pages; for example,
		// with pageSize 10, 20 becomes 21 with hasMore true, while 15 stays 15 with hasMore false.
		if (scrollState < Integer.MAX_VALUE && scrollState % pageSize == 0 && scrollState > 0)
		{
			scrollState++;
			KasLog.debug("View_HallGroup", "+++++count:" + scrollState);
			hasMore = true;
		}
		else
		{
			hasMore = false;
		}
	}
}
