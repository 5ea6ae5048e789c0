/*
 * Shows a two-page pager: the first page lists the user's followed content and the second lists
 * friends' activity, each in a pull-to-refresh list whose adapter reads rows by position from a
 * database manager. Loads begin in initView, in tab clicks, in page swipes and in pull-to-refresh.
 * They call ProfileListManager or DynamicManager, or loadFromCache when offline or logged out.
 * Results arrive as IMsg messages in handleMsg, which sets the shared itemCount and loading flags
 * and passes the row count into the current Page_Update's adapter. Tab badges come from
 * KasConfigManager.valueMap under the keys in tabConfig's third column, and a positive count makes
 * a tab refresh instead of reading its cache. Touching up on an activity row opens a popup gallery
 * whose buttons lead to replyToItem, voteItem and shareItem.
 */
package com.jalvebex.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.database.DBManager_Base;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.ui.View_AbsBase;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.uimanager.ProfileListManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.DynamicAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class View_Update extends View_Base implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{
	//消息界面只有两个入口：关注版块、好友动态
	private final static Object[][] tabConfig =
	{
		{ KasConfigManager.application.getString(R.string.my_subscribe_update_title), 0, "12" },
		{ KasConfigManager.application.getString(R.string.my_friend_dynamic_title), 1, "6" }
	};
	
	private KasViewPager viewPager = null;
	private TextView updateTab = null;
	private TextView updateReplyText = null;
	private TextView dynamicTab = null;
	private TextView dynamicReplyText = null;
	
	/**
	 * Index of the selected tab, -1 until initView sets it to 0; loads, message handlers and
	 * scroll rules all branch on it, so it must be set before any request goes out.
	 */
	private int currentTab = -1;
	/**
	 * Page of currentTab, set when the pager creates that page or when loadTab looks it up in
	 * pages; it is null before then, which is why each use checks it.
	 */
	private Page_Update currentPage = null;
	private View rootView = null;
	/** The pages of the pager by index, kept across the pager's create and destroy. */
	private SparseArray<Page_Update> pages = new SparseArray<Page_Update>();
	/**
	 * False after initView until a DB_READY handler or setPageLoaded sets it; while false,
	 * refreshTabs and createPageView ask for a first load.
	 */
	private boolean dataLoaded = false;
	/** Rows of the current tab, with the loading footer row when one more page may follow. */
	private int itemCount = 0;
	/**
	 * Used by the followed-content tab only: once set, no footer row is added and reaching the end
	 * of the list no longer asks for another page.
	 */
	private boolean isLastPage = false;
	/**
	 * Written by the adapters' bind methods for the row they bound last, so it describes only the
	 * most recently bound row.
	 */
	private boolean isFooterItem = false;
	/**
	 * The activity tab reads a row count of n * pageSize + 1 as n full pages plus one loading
	 * footer; see bindHolder and onScroll.
	 */
	private static final int pageSize = DEFAULT_PAGE_SIZE;
	private KasAdapterView.OnItemClickListener popupItemClickListener = new KasAdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(KasAdapterView<?> parent, View view, int position, long id)
		{
			onPopupItemClick(parent, view, position, id);
		}
	};
	
	protected PopupWindow popupWindow = null;
	protected PopupGalleryAdapter popupAdapter = null;

	/**
	 * Message 1 starts a load (obj true calls refresh, false or null calls loadData) and message 2
	 * moves the pager to arg1 without animation; posting them runs the work after the current
	 * call, such as initView, has returned.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				boolean flag = false;
				// A message with no obj counts as false, so a bare message 1 runs loadData.
				if (msg.obj != null)
					flag = ((Boolean) msg.obj).booleanValue();
				if (flag)
					refresh();
				else
					loadData();
				break;
			case 2:
				int index = msg.arg1;
				// A negative index leaves the pager where it is.
				if (index >= 0)
					viewPager.setCurrentItem(index, false);
				break;
			}
		}
	};

	/**
	 * 动态条目的触摸反馈，抬起时弹出操作菜单
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			switch (event.getAction())
			{
			// Returning true claims the gesture so the later UP and CANCEL events reach this
			// listener; every other event returns false.
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.drawable.all_bg_shape_p);
				return true;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(R.drawable.all_bg_shape_n);
				// The row position was put in the tag by DynamicAdapter.bindHolder; selectedItem
				// keeps the row so the popup's actions act on it.
				int position = (Integer) view.getTag();
				selectedItem = DynamicManager.getInstance().getItem(position);
				int x = (int) event.getX();
				int y = (int) event.getY();
				ArrayList<String> labels = new ArrayList<String>();
				ArrayList<Integer> imageIds = new ArrayList<Integer>();
				// Menu item 1 also needs the row to be one of these four types; a null type hides
				// it.
				boolean isPostType = selectedItem.type != null && (selectedItem.type.equals("2")
						|| selectedItem.type.equals("4") || selectedItem.type.equals("102")
						|| selectedItem.type.equals("202"));
				boolean isOtherUser = selectedItem.author.userId != null && selectedItem.author.userId.length() > 0
						&& !selectedItem.author.userId.equals(SharedPreference_Manager.getInstance().getUserId());
				boolean hasSource = selectedItem.sourceId != null && selectedItem.sourceId.length() > 0;
				// 菜单项1只对他人的动态显示，菜单项4只在有来源时显示
				for (Object menuItem[] : KasGlobalDef.popupMenuItems)
				{
					// Each popupMenuItems row holds label, action id and icon id; the two lists
					// are filled in step, so index n of each describes the same button.
					if ((isPostType && isOtherUser || !menuItem[1].equals(1)) && (hasSource || !menuItem[1].equals(4)))
					{
						labels.add((String) menuItem[0]);
						imageIds.add((Integer) menuItem[2]);
					}
				}
				int galleryHeight = context.getResources().getDimensionPixelSize(R.dimen.popup_window_gallery_h);
				showPopupWindow(view, x, y, labels, imageIds);
				// If the row starts above the list top and its bottom is less than half a gallery
				// height into view (bottom 50 with a 120-pixel gallery gives 50 - 60 < 0), the
				// list scrolls to the row.
				if (view.getTop() < 0 && view.getBottom() - galleryHeight / 2 < 0)
					listView.setSelection(position);
				break;
			case MotionEvent.ACTION_CANCEL:
				view.setBackgroundResource(R.drawable.all_bg_shape_n);
				break;
			}
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initView runs at once on the new view; it needs the context stored in onCreate.
		View v = inflater.inflate(R.layout.home_update_page, null);
		initView(v);
		return v;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The adapters, the popup and the page views all inflate through this context.
		this.context = getActivity();
	}

	public static View_Update create()
	{
		return new View_Update();
	}

	public void initView(View rootView)
	{
		this.rootView = rootView;
		// The pager and its adapter are set up once per inflated view. The tab state below is reset
		// on every call.
		if (viewPager == null || viewPager != rootView.findViewById(R.id.ViewFlipper_Update))
		{
			viewPager = (KasViewPager) rootView.findViewById(R.id.ViewFlipper_Update);
			KasPageAdapter pageAdapter = new KasPageAdapter(this.context, tabConfig);
			viewPager.setAdapter(pageAdapter);
			viewPager.setOnPageChangeListener(pageAdapter);
			viewPager.setVisibility(View.VISIBLE);
			viewPager.setScrollEnabled(true);
		}
		// currentTab is set before the pager moves, so if the pager then reports page 0 as
		// selected, selectTab ignores it and refreshTabs alone decides the first load.
		currentTab = 0;
		viewPager.setCurrentItem(0, false);
		initTabBar(rootView);
		initPopupWindow();
		// Cleared so this view counts as not yet loaded and refreshTabs or createPageView asks for
		// a first load.
		dataLoaded = false;
		refreshTabs(false);
	}

	protected void initPopupWindow()
	{
		LayoutInflater lf = LayoutInflater.from(context);
		View v = lf.inflate(R.layout.comment_popup, null);
		KasAndroidGallery gallery = (KasAndroidGallery) v.findViewById(R.id.popup_gallery);
		popupAdapter = new PopupGalleryAdapter(context);
		gallery.setAdapter(popupAdapter);
		if (popupItemClickListener != null)
			gallery.setOnItemClickListener(popupItemClickListener);
		// Width and height start as wrap-content; showPopupWindow sets exact sizes before each
		// showing.
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_menu_bg));
		popupWindow.update();
	}

	/**
	 * Holds the popup menu's labels and icon ids for one showing; getView indexes both lists by
	 * position, so count must not exceed either list's size.
	 */
	protected final class PopupGalleryAdapter extends BaseAdapter
	{
		private int count = 0;
		private ArrayList<String> labels = null;
		private ArrayList<Integer> imageIds = null;
		private LayoutInflater inflater;

		public PopupGalleryAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public void setImageIds(ArrayList<Integer> ids)
		{
			imageIds = ids;
		}

		public void setLabels(ArrayList<String> strings)
		{
			labels = strings;
		}

		/**
		 * onPopupItemClick turns a clicked position back into its menu entry through these labels.
		 */
		public ArrayList<String> getLabels()
		{
			return labels;
		}

		public void setCount(int count)
		{
			this.count = count;
		}

		@Override
		public int getCount()
		{
			return this.count;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.comment_pop_gallery_item, null);
				holder.label = (TextView) convertView.findViewById(R.id.tv_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_name);
				// Sizes scale from a 480-pixel-wide base: on a 720-pixel screen the icon is 720 *
				// 32 / 480 = 48 px and each item 720 * 70 / 480 = 105 px wide, the same item width
				// showPopupWindow uses.
				int dim = VideoBox.getScreenWidth() * 32 / 480;
				holder.icon.setLayoutParams(new LinearLayout.LayoutParams(dim, dim));
				dim = VideoBox.getScreenWidth() * 70 / 480;
				convertView.setLayoutParams(new KasAndroidGallery.LayoutParams(dim, ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			// Both views are hidden first so a recycled item shows only what the current lists
			// provide.
			holder.label.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			if (imageIds != null)
			{
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(imageIds.get(position));
			}
			if (labels != null)
			{
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText(labels.get(position));
			}
			return convertView;
		}

		private class ViewHolder
		{
			TextView label;
			ImageView icon;
		}
	}

	protected void onPopupItemClick(KasAdapterView<?> parent, View convertView, int position, long id)
	{
		// The popup closes before anything else, so it closes even when no row is selected.
		popupWindow.dismiss();
		if (selectedItem == null)
			return;
		// 先找出点击了哪个菜单
		ArrayList<String> array = ((PopupGalleryAdapter) parent.getAdapter()).getLabels();
		String str = array.get(position);
		Object data[][] = KasGlobalDef.popupMenuItems;
		// Each menu entry whose label equals the clicked one runs the action named by its second
		// column: 1 opens the author, 2 replies, 3 and 5 vote with false and true, 4 shares.
		for (Object aData[] : data)
		{
			if (aData[0].equals(str))
			{
				int t = ((Integer) aData[1]).intValue();
				switch (t)
				{
				case 1:
					KasUtil.openUser(context, selectedItem.author.userId);
					break;
				case 2:
					replyToItem(selectedItem);
					break;
				case 3:
					voteItem(selectedItem, false);
					break;
				case 4:
					shareItem(selectedItem);
					break;
				case 5:
					voteItem(selectedItem, true);
				}
			}
		}
	}

	/********page data process******************/
	public void refreshTabs(boolean isWeek)
	{
		// Badges are set first: the value under key "12" goes to the first tab's badge and the one
		// under "6" to the second, matching tabConfig's third column.
		if (KasConfigManager.getInstance().valueMap != null)
		{
			Iterator it = KasConfigManager.getInstance().valueMap.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry pairs = (Map.Entry) it.next();
				String value = (String) pairs.getValue();
				if (((String) pairs.getKey()).equals("12"))
				{
					setTabCountText(updateReplyText, value);
				}
				else if (((String) pairs.getKey()).equals("6"))
					setTabCountText(dynamicReplyText, value);

			}
		}
		// showCachedTab(0) posts its own load when tab 0 has a positive count, and the && then
		// skips tab 1; only when neither tab has a count does this method post a load of its own.
		if (!showCachedTab(0) && ! showCachedTab(1))
		{
			// Without counts, a load is posted on the first call after initView or whenever isWeek
			// asks for one; isWeek true makes message 1 call refresh instead of loadData.
			if (!dataLoaded || isWeek)
			{
				if (!dataLoaded)
					updateTabSelection(currentTab);
				Message msg = handler.obtainMessage(1);
				msg.obj = isWeek;
				handler.sendMessage(msg);
			}
		}
	}
	
	public void setPageLoaded(boolean flag)
	{
		dataLoaded = flag;
	}
	
	/**
	 * Pushes the log path id of the selected tab; any other tab value pushes nothing.
	 */
	public void logCurrentTab()
	{
		if(currentTab==0)
			LogPath.pushPath(113,false);
		else if(currentTab==1)
			LogPath.pushPath(101,false);
	}
	
	/**
	 * Called by KasPageAdapter.instantiateItem for each pager position. A Page_Update kept in
	 * pages from an earlier creation is re-initialised on the new view rather than replaced, so
	 * pages holds one object per index. An index beyond the config returns null.
	 */
	protected View createPageView(int index, Object pageConfig[][])
	{
		KasLog.debug("View_Update", "initItemView position is "+index);
		if(index >= pageConfig.length)
			return null;
		View v = LayoutInflater.from(this.context).inflate(R.layout.message_view, null);
		Page_Update page = pages.get(index, null);
		if (page == null)
			page = new Page_Update();
		// init rebuilds the page's adapter and list bindings from the tab's page type and marks
		// the page loaded.
		page.init(this.context, this, v,((Integer)tabConfig[index][1]).intValue());
		if(index==currentTab)
		{
			currentPage = page;
			// The first load is asked before the pager makes its pages: the current page loads it.
			if (!dataLoaded)
				handler.sendEmptyMessage(1);
		}
		// The tag lets KasPageAdapter.destroyItem find the page to release.
		v.setTag(page);
		pages.put(index, page);
		return v;
	}
	
	/**
	 * Reached from onPageSelected; picking the current tab again does nothing here, since the tab
	 * bar's click handlers use showCachedTab for that case.
	 */
	protected void selectTab(int index)
	{
		if(index != this.currentTab)
		{
			this.currentTab = index;
			loadTab(index);
		}
	}
	
	private void loadTab(int index)
	{
		currentPage = pages.get(index);
		// Flags left by the previous tab are cleared so the isLoading guard in loadData and the
		// scroll checks do not block the new tab.
		isLoading = false;
		isLoadingMore = false;
		updateTabSelection(index);
		// A page that has been through Page_Update.init carries loaded and is refreshed from the
		// server; refresh then clears the mark.
		if(currentPage != null && currentPage.loaded==true)
			refresh();
		else
		{
			String key = null;
			if(KasConfigManager.getInstance().valueMap!= null)
				key = KasConfigManager.getInstance().valueMap.get(tabConfig[index][2]);
			// Otherwise a positive badge count under the tab's key also forces a refresh; with no
			// count, cached rows are shown when the table has any, and loadData runs only when it
			// has none.
			if(KasUtil.parseInt(key) > 0)
				refresh();
			else if (!loadFromCache())
				loadData();
		}
	}
	
	/** Shows the rows of the current tab that the database has mapped. */
	private void loadTab2()
	{
		if (currentPage != null)
			currentPage.notifyDataChanged();
	}
	
	/**
	 * Marks the label of index as selected and the other as not; the tab bar's click handlers read
	 * this state. Any other index changes nothing.
	 */
	private void updateTabSelection(int index)
	{
		switch (index)
		{
			case 0:
				if(updateTab!=null) updateTab.setSelected(true);
				if(dynamicTab!=null) dynamicTab.setSelected(false);
				break;
			case 1:
				if(updateTab!=null) updateTab.setSelected(false);
				if(dynamicTab!=null) dynamicTab.setSelected(true);
				break;
		}
	}
	
	private void loadData()
	{
		// One load at a time: the START handlers set isLoading, and the COMPLETE, DB_READY and
		// error paths in handleMsg clear it.
		if(isLoading == true)
			return;
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager manager = LoginManager.getInstance();
			if(manager!=null)
			{
				// A logged-out user sees the cached rows of the stored user ID if any; otherwise
				// the no-login message, whose icon starts login in Page_Update.showMessage.
				if(!manager.isLoggedIn())
				{
					if (!loadFromCache())
					{
						setPageCount(0);
						showPageMessage(true, this.context.getString(R.string.my_follow_no_login));
						if(currentPage!=null &&currentPage.isLoading() == true)
							currentPage.onRefreshComplete();
					}
				}
				else
				{
					// Tab 0 asks for the user's followed list and tab 1 for the first activity
					// page; false marks this as a normal load, where refresh passes true.
					switch (currentTab)
					{
					case 0:
						ProfileListManager.getInstance().getSelfFavList2(SharedPreference_Manager.getInstance().getUserId());
						break;
					case 1:
						DynamicManager.getInstance().getDynamicList(SharedPreference_Manager.getInstance().getUserId(), null, false);
						break;
					}
				}
			}
		}
		else if (!loadFromCache())
		{
			showPageMessage(true, this.context.getString(R.string.s_no_available_network));
			if(currentPage!=null && currentPage.isLoading() ==true)
				currentPage.onRefreshComplete();
		}
	}
	
	/**
	 * Replays cached rows as if they had just arrived. When the tab's table for the stored user ID
	 * has data, it is queried and the tab's COMPLETE message is sent with the row count as high
	 * and 0 as low, the values handleMsg's success branch expects. With no user ID or no cached
	 * data nothing is sent and false comes back.
	 */
	private boolean loadFromCache()
	{
		boolean flag = false;
		String userID = SharedPreference_Manager.getInstance().getUserId();
		if (userID != null && userID.length() != 0)
		{
			String tableName;
			DBManager_Base dbManager;
			IMsg.TYPE type = IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE;
			// Tab 1 reads the activity table; any other tab reads the favourite timeline table and
			// sends the favourite-list message instead.
			if (currentTab == 1)
			{
				tableName = DBManager_Dynamic.getDynamicTable(userID);
				dbManager = DBManager_Dynamic.getInstance();
				type = IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE;
			}
			else
			{
				tableName = DBManager_UserProfile.getFavTimelineTableName(userID);
				dbManager = DBManager_UserProfile.getInstance();
				type = IMsg.TYPE.TYPE_GETSELFFAVLIST_COMPLETE;
			}
			if (dbManager.hasData(tableName))
			{
				dbManager.query(tableName);
				int count = dbManager.getCount();
				MsgManager.getInstance().send(new Msg(type, count, 0, null));
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Only the followed-content tab reacts here; activity rows act through touchListener and
		// their own button handlers.
		switch (currentTab)
		{
			case 0:
			{
				TimeLineItem data = new TimeLineItem();
				// The ItemInfo is the tag that bindAlbumView or bindChannelView put on
				// rl_textView; a row without one ends the click.
				data.itemInfo = (ItemInfo) v.findViewById(R.id.rl_textView).getTag();
				if (data.itemInfo == null)
					break;
				// Types "100" and "200" open the channel with its latest topic in focus; any other
				// type opens the detail page for a TimeLineItem wrapping the info.
				if(data.itemInfo.type.equals("100") || data.itemInfo.type.equals("200"))
				{
					String channelID = data.itemInfo.channel.id;
					String focus = data.itemInfo.channel.latestTopic.id;
					KasUtil.openChannelTopic(this.context, channelID, focus, null);
				}
				else
					KasUtil.openDetail(this.context, data);
			}
				break;
		}
	}

	protected void showPopupWindow(View anchor, int x, int y, ArrayList<String> labels, ArrayList<Integer> imageIds)
	{
		// Places the popup with its bottom edge at the touch point, centred on it and kept 10 px
		// inside the anchor. Example: item width 105, padding 10 and three buttons give a 335 x
		// 115 popup; a touch at x 50 would start at 50 - 167 < 0, so it starts at 10.
		int itemWidth = VideoBox.getScreenWidth() * 70 / 480;
		int padding = (int) getResources().getDimension(R.dimen.popup_window_gallery_padding);
		int popupHeight = itemWidth + padding;
		int popupWidth = padding * 2 + itemWidth * labels.size();
		int offsetX = x - popupWidth / 2;
		if (x - popupWidth / 2 < 0)
			offsetX = 10;
		else if (popupWidth / 2 + x > anchor.getWidth())
			offsetX = anchor.getWidth() - popupWidth - 10;
		int titleHeight = (int) context.getResources().getDimension(R.dimen.category_title_height);
		// If the popup would reach above the title bar, the touch y moves down to popupHeight -
		// titleHeight; with popupHeight 115 and titleHeight 50, a touch at y 40 becomes 65.
		int touchY = y - popupHeight + titleHeight < 0 ? popupHeight - titleHeight : y;
		// showAsDropDown measures from the anchor's bottom, so subtracting the anchor's height
		// starts from its top. With an anchor 200 tall, touchY 150 and popupHeight 115, the offset
		// is -200 + 150 - 115 = -165: the top sits 35 px below the anchor's top and the bottom at
		// the touch.
		int offsetY = anchor.getTop() - anchor.getBottom() + touchY - popupHeight;
		if (popupWindow != null)
		{
			// The adapter's lists and count are replaced before showing so the gallery matches the
			// filtered menu; a touch while the popup is showing only dismisses it.
			if (!popupWindow.isShowing())
			{
				popupWindow.setWidth(popupWidth);
				popupWindow.setHeight(popupHeight);
				popupAdapter.setLabels(labels);
				popupAdapter.setImageIds(imageIds);
				popupAdapter.setCount(labels.size());
				popupAdapter.notifyDataSetChanged();
				popupWindow.showAsDropDown(anchor, offsetX, offsetY);
			}
			else
				popupWindow.dismiss();
		}
	}
	
	/***********for base****************/
	@Override
	public void onRefresh()
	{
		// Marking the page as loading makes the START handlers skip their own spinner and the
		// completion handlers call onRefreshComplete.
		if(currentPage != null)
			currentPage.setLoading(true);
		//下拉刷新
		refresh();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		release();
	}

	/**
	 * 下拉刷新
	 * 
	 */
	public void refresh()
	{
		// Unlike loadData there is no isLoading guard, and true asks DynamicManager for a refresh
		// of the first page.
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager manager = LoginManager.getInstance();
			if(manager!=null&&manager.isLoggedIn())
			{
				if(currentTab==0)
					ProfileListManager.getInstance().refreshSelfFavList2(SharedPreference_Manager.getInstance().getUserId());
				else if(currentTab==1)
					DynamicManager.getInstance().getDynamicList(SharedPreference_Manager.getInstance().getUserId(), null, true);
				// Clearing loaded sends a later loadTab for this page through the badge and cache
				// checks instead of a second refresh.
				if(currentPage!=null && currentPage.loaded==true)
					currentPage.loaded = false;
			}
			else if (!loadFromCache())
			{
				setPageCount(0);
				showPageMessage(true, this.context.getString(R.string.my_follow_no_login));
				if(currentPage!=null && currentPage.isLoading() ==true)
					currentPage.onRefreshComplete();
			}
		}
		else if (!loadFromCache())
		{
			showPageMessage(true, this.context.getString(R.string.s_no_available_network));
			// Offline with no cache, the page stops counting as loading and its pull-to-refresh is
			// ended.
			if(currentPage != null)
			{
				currentPage.setLoading(false);
				currentPage.onRefreshComplete();
			}
		}
	}
	
	public void release()
	{
		super.release3();
	}
	
	/**
	 * Used by the followed-content tab only. True when the list has at least 20 rows, the last row
	 * is visible, more pages may follow and no next-page load is running; 21 rows with position 20
	 * visible qualify.
	 */
	protected boolean isScrolledToEnd(AbsListView absListView)
	{
		int count = absListView.getCount();
		int lastVisibleItem = absListView.getLastVisiblePosition();
		if (count >= KasUtil.parseInt("20") && lastVisibleItem > 0 && isLastPage == false && lastVisibleItem == count - 1 && isLoadingMore == false)
			return true;
		return false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		switch (currentTab)
		{
		case 0: 
			//update
			if (isScrolledToEnd(view))
			{
				// isLoadingMore is set before the request so later scroll callbacks do not ask for
				// the same page again; the message handlers clear it.
				isLoadingMore = true;
				KasLog.debug("View_Update", "=====next page node count:" + itemCount);
				loadNextPage();
			}
			break;
		case 1:
			// The activity tab asks for more only when the footer row is reached: itemCount must
			// be n * pageSize + 1 (nLastIndex a multiple of pageSize) and above 1, hasMore must be
			// set, and the visible range must reach the last row.
			int nLastIndex = itemCount - 1;
			if (firstVisibleItem + visibleItemCount > itemCount - 1 && itemCount > 1 && itemCount < Integer.MAX_VALUE && hasMore && nLastIndex % pageSize == 0)
			{
				if(isLoadingMore == false)
				{
					isLoadingMore = true;
					loadNextPage();
				}
			}
			break;
		}
	}
	
	/**
	 *获取下一页数据
	 */
	private void loadNextPage()
	{

		if (KasUtil.isNetworkAvailable())
		{
			// Tab 0 continues the paging kept by ProfileListManager; tab 1 pages by the ID of its
			// last activity row.
			if (currentTab == 0)
				ProfileListManager.getInstance().nextSelfFavPage2();
			else if(currentTab == 1)
			{
				// get last dynamic id
				TimeLineItem v = DynamicManager.getInstance().getItem(itemCount - 2);
				if (v != null)
				{
					String lastID = v.dynamicId;
					String userID = SharedPreference_Manager.getInstance().getUserId();
					DynamicManager.getInstance().getNextDynamicPage(userID, lastID);
				}
			}
		}
		else
		{
			// Offline, the footer row counted by a running next-page load is dropped, the list
			// shrinks to its real rows and the flag is cleared; with no rows at all the offline
			// message shows.
			if (itemCount > 0)
			{
				if (isLoadingMore)
					itemCount--;
				setPageCount(itemCount);
			}
			else
			{
				setPageCount(0);
				showPageMessage(true, getString(R.string.s_no_available_network));
			}
			isLoadingMore = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * Builds one page view per tabConfig row through createPageView and passes page selection on
	 * to selectTab; nothing is saved, so recreated positions reuse the Page_Update kept in pages.
	 */
	protected class KasPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		private Object[][] pageConfig = null;

		public KasPageAdapter(Context context, Object[][] pageConfig)
		{
			this.pageConfig = pageConfig;
		}

		/**
		 * Releasing drops the page's views but keeps the Page_Update in pages, so createPageView
		 * can re-initialise the same object when the position comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((Page_Update) ((View) object).getTag()).release();
			((KasViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			return pageConfig != null ? pageConfig.length : 0;
		}

		/**
		 * The view itself is the page key, which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{
			View v = View_Update.this.createPageView(position, pageConfig);
			((KasViewPager) container).addView(v, 0);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		/**
		 * Swipes and setCurrentItem calls both end here, which is how message 2 and the tab bar
		 * switch tabs and start loads.
		 */
		@Override
		public void onPageSelected(int position)
		{
			View_Update.this.selectTab(position);
		}
	}
	
	/**
	 * Rows of the activity tab: each non-footer row is read from DynamicManager by position, and
	 * the last row becomes a loading footer when full pages have loaded. count comes only from
	 * setCount, called through Page_Update.setItemCount.
	 */
	public final class DynamicAdapter extends BaseAdapter
	{
		private int count = 0;
		private LayoutInflater inflater;
		private DynamicAdapterTool adapterTool = null;

		public DynamicAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			adapterTool = new DynamicAdapterTool(context);
		}

		@Override
		public int getCount()
		{
			return this.count;
		}

		public void setCount(int count)
		{
			this.count = count;
			// Notifies at once so the list redraws with the new row count.
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			DynamicAdapterTool.ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new DynamicAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.dynamic_page_newlist_item, null);
				adapterTool.bindViews(holder, convertView);
				// The empty image retries with a full refresh.
				holder.emptyImage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						View_Update.this.refresh();
					}
				});
				// Listeners are attached once per inflated row and read the position from their
				// view's tag at click time, so a recycled row acts on the row it shows now.
				holder.goodView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = (Integer) v.getTag();
						View_Update.this.selectedItem = DynamicManager.getInstance().getItem(position);
						View_Update.this.voteItem(View_Update.this.selectedItem, true);
					}
				});
				holder.forwardLayout.findViewById(R.id.tv_forward).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = (Integer) v.getTag();
						TimeLineItem ti = DynamicManager.getInstance().getItem(position);
						if(ti==null || ti.sourceAuthor==null || ti.sourceAuthor.userId==null)
							return;
						KasUtil.openUserProfile(View_Update.this.context, ti.sourceAuthor.userId, null);
					}
				});
				holder.moreView.setVisibility(View.GONE);
				// Row touches go to the outer touchListener, which opens the action popup.
				holder.dynamicLayout.setOnTouchListener(touchListener);
			}
			else
				holder = (DynamicAdapterTool.ViewHolder) convertView.getTag();
			bindHolder(holder, position);
			return convertView;
		}
		
		protected void bindHolder(DynamicAdapterTool.ViewHolder holder, int position)
		{
			// Position 0 is never a footer. With hasMore set and getCount() = 2 * pageSize + 1,
			// the last position 2 * pageSize shows the loading bar instead of content; any other
			// count binds the last row as an item.
			boolean isFooter = (position > 0 && position == getCount() - 1 && position < Integer.MAX_VALUE && View_Update.this.hasMore && (getCount() - 1)%View_Update.pageSize==0);
			View_Update.this.isFooterItem = isFooter;
			if (isFooter)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlView.setVisibility(View.VISIBLE);
				holder.dynamicLayout.setVisibility(View.GONE);
				
				View rootLayout = holder.itemLayout;
				rootLayout.setPadding(0, 0, 0, 0);
				rootLayout.findViewById(R.id.top_diliver).setVisibility(View.GONE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlView.setVisibility(View.GONE);
				holder.emptyLayout.setVisibility(View.GONE);
				TimeLineItem data = DynamicManager.getInstance().getItem(position);
				// The tag carries the position that touchListener uses to pick selectedItem.
				holder.dynamicLayout.setTag(Integer.valueOf(position));
				View rootLayout = holder.itemLayout;
				View diliver = rootLayout.findViewById(R.id.top_diliver);
				diliver.setVisibility(View.VISIBLE);
				adapterTool.bindDynamic(holder, position, data);
				// Only the first row gets top and side padding here; the footer branch sets it to
				// zero.
				if (position == 0)
				{
					int horizalenPadding = View_Update.this.context.getResources().getDimensionPixelSize(R.dimen.dynamic_spaceing_horizal);
					int verticalPadding = View_Update.this.context.getResources().getDimensionPixelSize(R.dimen.summery_spacing_vertical) - 1;
					rootLayout.setPadding(horizalenPadding, verticalPadding, horizalenPadding, 0);
				}
			}
		}
		
	}

	/**********************alb*****************************************/
	private final class MyAdapter extends BaseAdapter
	{
		/**
		 * Row count of the followed-content list, counting the footer row while another page may
		 * follow; rows are read by position from DBManager_UserProfile.
		 */
		int count = 0;
		private LayoutInflater inflater;

		public MyAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return this.count;
		}

		public void setCount(int count)
		{
			this.count = count;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position)
		{
			return getItemInfo(position);
		}

		/**
		 * 根据position位置获取数据
		 * 
		 * @param position
		 * @return
		 */
		public ItemInfo getItemInfo(int position)
		{
			// Reads whatever the user profile database last loaded at that position.
			return ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getItemInfoAt(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			ItemInfo info = getItemInfo(position);
			if (info != null && info.type.equalsIgnoreCase("100"))
			{
				return 2;
			}
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolderAlbum holderAlbum = null;
			ViewHolderChannel holderChannel = null;
			int t = getItemViewType(position);
			if (convertView == null)
			{
				switch (t)
				{
				case 0:
					holderAlbum = new ViewHolderAlbum();
					convertView = inflater.inflate(R.layout.mine_list_item, null);
					initAlbumViews(holderAlbum, convertView);
					convertView.setTag(holderAlbum);
					break;
				case 2:
					holderChannel = new ViewHolderChannel();
					convertView = inflater.inflate(R.layout.update_list_item_channel, null);
					initChannelViews(holderChannel, convertView);
					convertView.setTag(holderChannel);
					break;
				}
			}
			else
			{
				// A recycled view whose tag holds the other holder class gets a new holder that
				// looks up the views inside it.
				Object o = convertView.getTag();
				switch (t)
				{
				case 0:
					if (!(o instanceof ViewHolderAlbum))
					{
						holderAlbum = new ViewHolderAlbum();
						initAlbumViews(holderAlbum, convertView);
					}
					else
						holderAlbum = (ViewHolderAlbum) o;
					break;
				case 2:
					if (!(o instanceof ViewHolderChannel))
					{
						holderChannel = new ViewHolderChannel();
						initChannelViews(holderChannel, convertView);
					}
					else
						holderChannel = (ViewHolderChannel) o;
				}
			}
			switch (t)
			{
			case 0:
				bindAlbumView(holderAlbum, position, convertView);
				break;
			case 2:
				bindChannelView(holderChannel, position, convertView);
				break;
			}
			return convertView;
		}

		/**
		 * Description:解决触摸反馈
		 * 
		 */
		private View.OnTouchListener touchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// The play icon's tag holds the row position set by bindAlbumView.
				Integer position = (Integer) view.getTag();
				ImageView imageView = (ImageView) view;
				int action = event.getAction();
				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
					imageView.setImageResource(R.drawable.btn_play_dir_pressed);
					break;
				case MotionEvent.ACTION_UP:
					imageView.setImageResource(R.drawable.btn_play_dir_normal);
					ItemInfo info = getItemInfo(position);
					if (info != null)
					{
						// Only items whose status parses to 0 and that list at least one site are
						// played: type "1" plays by ID, any other type as a VideoNode built from
						// the first site.
						if (KasUtil.parseInt(info.status) == 0 && info.sites != null && info.sites.size() > 0)
						{
							if (info.type.equals("1"))
								KasUtil.playItem(View_Update.this.context, String.valueOf(info.id), info.type);
							else
							{
								VideoNode vt = toVideoNode(info);
								KasUtil.playVideo(View_Update.this.context, vt, 0);
							}
						}
						else
						{
							Toast toast = Toast.makeText(View_Update.this.context, View_Update.this.context.getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT);
							toast.show();
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					imageView.setImageResource(R.drawable.btn_play_dir_normal);
					break;
				}
				// Only DOWN is consumed, which keeps the icon receiving events through UP.
				return action == MotionEvent.ACTION_DOWN;
			}
		};

		/**
		 * Views of an album or video row; iconParams and albumIconParams are built once per holder
		 * and put on the thumbnail depending on whether the item is an album.
		 */
		private class ViewHolderAlbum
		{
			ProgressBar loadingBar;
			TextView ctrlText;
			HttpThumbnailView thumbnail;
			TextView nameText;
			TextView durationText;
			TextView descText;
			ImageView playIcon;
			TextView siteText;
			ImageView payIcon;
			//评分控件
			LinearLayout scoreLayout;
			ImageView scoreBigIcon,scoreSmallIcon;
			TextView detailText;
			
			RelativeLayout.LayoutParams iconParams, albumIconParams;
			RelativeLayout rootLayout;
		}

		/**
		 * convert ItemInfo to VideoNode
		 * 
		 * @param item
		 * @return
		 */
		private VideoNode toVideoNode(ItemInfo item)
		{
			if (item == null)
				return null;
			VideoNode itemData = new VideoNode();
			// mVideoID is set for type "1" only; itemId is set for every type.
			if (item.type.equalsIgnoreCase("1"))
				itemData.mVideoID = KasUtil.parseInt(item.id);
			itemData.type = item.type;
			itemData.mstrTitle = item.title;
			itemData.itemId = KasUtil.parseInt(item.id);
			// The first site gives the default name, URL and ID; the full list goes into a new
			// ArrayList.
			if (item.sites != null && item.sites.size() > 0)
			{
				itemData.siteName = item.sites.get(0).name;
				itemData.playUrl = item.sites.get(0).url;
				itemData.siteId = item.sites.get(0).id;
				itemData.sites = new ArrayList<>(item.sites);
			}
			itemData.thumbnailUrl = item.thumbnailUrl;
			itemData.imageUrl = item.imageUrl;
			itemData.status = KasUtil.parseInt(item.status);
			itemData.subStatus = KasUtil.parseInt(item.subStatus);
			itemData.categoryName = item.categoryName;
			itemData.categoryId = item.categoryId;
			itemData.description = item.description;
			itemData.detail = item.detail;
			itemData.updateTime =item.updateTime;
			itemData.note = item.note;
			itemData.score = item.score;
			itemData.remark = item.remark;
			return itemData;
		}

		/**
		 * Views of a channel row: the owner block with the channel's name, description and icon,
		 * and the block for its latest topic.
		 */
		private class ViewHolderChannel
		{
			ProgressBar loadingBar;
			TextView ctrlText;
			//频道基本信息
			TextView channelName;
			TextView channelDesc;
			HttpThumbnailView headIcon;
			View ownerLayout;
			//最新专辑
			TextView titleText;
			TextView descText;
			TextView updateTimeText;
			HttpThumbnailView thumbnail;
			View rootLayout;
		}

		/**
		 * The play icon's touch listener is attached here once per holder, and both thumbnail
		 * sizes come from dimension resources.
		 */
		private void initAlbumViews(ViewHolderAlbum holder, View view)
		{
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.icon);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.durationText = (TextView) view.findViewById(R.id.tv_duration);
			holder.playIcon = (ImageView) view.findViewById(R.id.iv_play);
			holder.playIcon.setOnTouchListener(touchListener);
			holder.descText = (TextView) view.findViewById(R.id.tv_desc);
			holder.siteText = (TextView) view.findViewById(R.id.tv_site);
			holder.payIcon = (ImageView) view.findViewById(R.id.iv_pay_icon);
			holder.scoreLayout = (LinearLayout) view.findViewById(R.id.lin_score);
			holder.scoreBigIcon = (ImageView) view.findViewById(R.id.iv_score_big);
			holder.scoreSmallIcon = (ImageView) view.findViewById(R.id.iv_score_small);
			holder.detailText = (TextView) view.findViewById(R.id.tv_detail);
			
			holder.iconParams = new RelativeLayout.LayoutParams((int) View_Update.this.context.getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
					(int) View_Update.this.context.getResources().getDimension(R.dimen.inbox_page_list_item_icon_video_height));
			holder.albumIconParams=new RelativeLayout.LayoutParams((int) View_Update.this.context.getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
					(int) View_Update.this.context.getResources().getDimension(R.dimen.inbox_page_list_item_icon_album_height));
			holder.rootLayout=(RelativeLayout)view.findViewById(R.id.rl_textView);
		}

		private void initChannelViews(ViewHolderChannel holder, View view)
		{
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			
			int minimumSpace = (int) View_Update.this.context.getResources().getDimension(R.dimen.summery_spacing_vertical);
			holder.ownerLayout = view.findViewById(R.id.rl_owner);
			// Owner clicks go to clickListener, which opens the ItemInfo that bindChannelView
			// stores in the block's tag.
			holder.ownerLayout.setOnClickListener(clickListener);
			holder.channelName = (TextView) holder.ownerLayout.findViewById(R.id.tv_channel);
			holder.channelDesc = (TextView) holder.ownerLayout.findViewById(R.id.tv_des);
			holder.headIcon = (HttpThumbnailView) holder.ownerLayout.findViewById(R.id.head_icon);
			
			View thumbnailLayout = view.findViewById(R.id.ll_text);
			thumbnailLayout.setPadding(0, minimumSpace, 0, minimumSpace);
			holder.titleText = (TextView) thumbnailLayout.findViewById(R.id.tv_name);
			holder.descText = (TextView) thumbnailLayout.findViewById(R.id.tv_desc);
			holder.updateTimeText = (TextView) thumbnailLayout.findViewById(R.id.tv_update_time);

			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.thumbnailView);
			LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
			// The cover fills the screen width less both margins at a 2:1 ratio: a 720 px screen
			// with 16 px spacing gives 688 x 344.
			p.width = VideoBox.getScreenWidth() - minimumSpace * 2;
			p.height = p.width * 1 / 2;
			holder.thumbnail.setLayoutParams(p);
			
			holder.rootLayout = view.findViewById(R.id.rl_textView);
			holder.rootLayout.setPadding(minimumSpace, minimumSpace, minimumSpace, 0);
		}

		/**
		 * 数据绑定
		 * 
		 * @param holder
		 * @param position
		 */
		private void bindAlbumView(ViewHolderAlbum holder, int position, View convertView)
		{
			// The last row is the loading footer unless the last page is known, and never when it
			// is the only row: 21 rows with isLastPage false make position 20 the footer.
			if (isLastPage)
			{
				View_Update.this.isFooterItem = false;
			}
			else
			{
				View_Update.this.isFooterItem = (position > 0 && position == getCount() - 1 && position < Integer.MAX_VALUE);
			}
			if (View_Update.this.isFooterItem)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				if (holder.rootLayout != null)
					holder.rootLayout.setVisibility(View.GONE);
				convertView.findViewById(R.id.rl_top).setVisibility(View.GONE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				if (holder.rootLayout != null)
					holder.rootLayout.setVisibility(View.VISIBLE);
				View diliver = convertView.findViewById(R.id.rl_top);
				diliver.setVisibility(View.VISIBLE);
				diliver = convertView.findViewById(R.id.diliver);
				// The divider is hidden on the first row only.
				diliver.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				ItemInfo info = getItemInfo(position);
				VideoNode itemData = toVideoNode(info);
				boolean bIsAlbum = false;
				// This tag is what onItemClick reads.
				holder.rootLayout.setTag(info);
				if (itemData != null)
				{
					bIsAlbum = KasUtil.isAlbum(itemData);
					if (bIsAlbum)
					{
						holder.thumbnail.setLayoutParams(holder.albumIconParams);
					}
					else
					{
						holder.thumbnail.setLayoutParams(holder.iconParams);
					}
				}
				else
					holder.thumbnail.setLayoutParams(holder.iconParams);
				//封面
				if (itemData != null)
				{
					// Albums fall back to a different placeholder image than single videos.
					int failedID = bIsAlbum ? R.drawable.summary_thumb_bg : R.drawable.default_thumbnail;
					String url = itemData.thumbnailUrl;
					String file = KasUtil.getThumbnailFile(url);
					// context is cast to HttpThumbnailViewDispRunnable.IDispThumbnail, so the
					// hosting activity must implement it.
					holder.thumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, file, null, null, failedID);
					//视频/专辑名称
					holder.nameText.setText(itemData.mstrTitle);
					holder.nameText.setMaxLines(2);
					//付费图标
					holder.payIcon.setVisibility(itemData.payType == 0 ? View.GONE : View.VISIBLE);
					// The description gets two lines only when the name fits on one.
					if (holder.nameText.getLineCount() > 1)
						holder.descText.setMaxLines(1);
					else
						holder.descText.setMaxLines(2);
					//评分显示
					if (itemData.score != null && itemData.score.length() > 0)
					{
						holder.scoreLayout.setVisibility(View.VISIBLE);
						// A score such as "8.5" splits into "8" and "5", which are passed with
						// their prefixes to KasUtil.getDrawableId for the big and small icons; a
						// score without a dot, or a part with no drawable, hides the score.
						String strScore[] = itemData.score.split("\\.");
						if(strScore.length>1)
						{
							if (strScore[0] != null && strScore[0].length() > 0)
							{
								int bigPointIcon = KasUtil.getDrawableId(context, strScore[0], "iv_score_big_");
								if (bigPointIcon != 0)
									holder.scoreBigIcon.setBackgroundResource(bigPointIcon);
								else
									holder.scoreLayout.setVisibility(View.GONE);
							}
							if (strScore[1] != null && strScore[1].length() > 0)
							{
								int smallBigPointIcon = KasUtil.getDrawableId(context, strScore[1], "iv_score_small_");
								if(smallBigPointIcon!=0)
									holder.scoreSmallIcon.setBackgroundResource(smallBigPointIcon);
								else
									holder.scoreLayout.setVisibility(View.GONE);
							}
						}
						else
							holder.scoreLayout.setVisibility(View.GONE);
					}
					else
						holder.scoreLayout.setVisibility(View.GONE);
					holder.detailText.setVisibility(View.GONE);
					// Albums show the date and the description on one line, plus the detail text
					// when there is one.
					if (bIsAlbum)
					{
						holder.playIcon.setVisibility(View.VISIBLE);
						holder.durationText.setVisibility(View.GONE);
						StringBuilder desc = new StringBuilder("");
						if (info.updateTime != null && info.updateTime.length() > 0)
							desc.append(KasUtil.formatTime(KasUtil.parseTime(itemData.updateTime)));
						if (itemData.description != null && itemData.description.trim().length() > 0)
						{
							if (desc.length() > 0)
								desc.append(" ");
							desc.append(itemData.description);
						}
						holder.descText.setText(desc.toString());
						holder.descText.setMaxLines(1);
						holder.descText.setVisibility(View.VISIBLE);
						//名称
						holder.nameText.setMaxLines(1);
						String detail = itemData.detail;
						if (detail != null && detail.length() > 0)
						{
							holder.detailText.setText(detail);
							holder.detailText.setVisibility(View.VISIBLE);
						}
						else
							holder.detailText.setVisibility(View.GONE);
					}
					else if (itemData.type != null && (itemData.type.equalsIgnoreCase("3")||itemData.type.equalsIgnoreCase("2")))
					{
						// Types "3" and "2" show no play icon or duration, and hide the
						// description line when both date and description are empty.
						holder.playIcon.setVisibility(View.GONE);
						//视频时长
						holder.durationText.setVisibility(View.GONE);
						//描述显示，日期
						StringBuilder desc = new StringBuilder("");
						if (info.updateTime != null && info.updateTime.length() > 0)
							desc.append(KasUtil.formatTime(KasUtil.parseTime(itemData.updateTime)));
						if (itemData.description != null && itemData.description.trim().length() > 0)
						{
							if (desc.length() > 0)
								desc.append(" ");
							desc.append(itemData.description);
						}
						if(desc!=null && desc.length()>0)
						{
							holder.descText.setText(desc.toString());
							holder.descText.setVisibility(View.VISIBLE);
						}
						else
							holder.descText.setVisibility(View.GONE);
					}
					else
					{
						// Other items show the play icon, a duration only when it is positive, and
						// only the date as description.
						holder.playIcon.setVisibility(View.VISIBLE);
						if (itemData.duration <= 0)
						{
							holder.durationText.setText(R.string.str_video_duration_not_available);
							holder.durationText.setVisibility(View.GONE);
						}
						else
						{
							holder.durationText.setText(KasUtil.formatDuration((int) itemData.duration));
							holder.durationText.setVisibility(View.VISIBLE);
						}
						if (info.updateTime != null && info.updateTime.length() > 0)
						{
							
							holder.descText.setText(KasUtil.formatTime(KasUtil.parseTime(itemData.updateTime)));
							holder.descText.setVisibility(View.VISIBLE);
						}
						else
							holder.descText.setVisibility(View.GONE);
					}
					//显示视频来源
					if (itemData.sites != null)
					{
						if (itemData.sites.size() > 0)
						{
							SpannableStringBuilder ssb=KasUtil.getSiteText(context, itemData.sites, !bIsAlbum);
							holder.siteText.setText(ssb);
						}
						else
						{
							holder.siteText.setText("");
						}
					}
					else
					{
						holder.siteText.setText("");
					}
					// The tag gives the play icon's touch listener the row position.
					holder.playIcon.setTag(Integer.valueOf(position));
				}
			}
		}

		private void bindChannelView(ViewHolderChannel holder, int position, View convertView)
		{
			if (isLastPage)
			{
				View_Update.this.isFooterItem = false;
			}
			else
			{
				// Same footer rule as bindAlbumView.
				View_Update.this.isFooterItem = (position > 0 && position == getCount() - 1 && position < Integer.MAX_VALUE);
			}
			if (View_Update.this.isFooterItem)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				if (holder.rootLayout != null)
					holder.rootLayout.setVisibility(View.GONE);
				convertView.findViewById(R.id.rl_top).setVisibility(View.GONE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				if (holder.rootLayout != null)
					holder.rootLayout.setVisibility(View.VISIBLE);
				View diliver = convertView.findViewById(R.id.rl_top);
				diliver.setVisibility(View.VISIBLE);
				diliver = convertView.findViewById(R.id.diliver);
				diliver.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				ItemInfo item = getItemInfo(position);
				if (item != null)
				{
					holder.rootLayout.setTag(item);
					//最新专辑更新时间
					if(item.updateTime!=null && item.updateTime.length()>0)
					{
						if (holder.updateTimeText != null)
						{
							holder.updateTimeText.setVisibility(View.VISIBLE);
							holder.updateTimeText.setText(KasUtil.formatTime(KasUtil.parseTime(item.updateTime)));
						}
					}
					else
					{
						if (holder.updateTimeText != null)
							holder.updateTimeText.setVisibility(View.GONE);
					}
					//频道基本信息
					ChannelItem channelItem = item.channel;
					// A channel without an ID hides the owner block and its divider, leaving the
					// update time.
					if (channelItem.id != null && channelItem.id.length() > 0)
					{
						String iconUrl = channelItem.iconUrl;
						String iconFile = KasUtil.getIconFile(iconUrl);
						//频道icon
						holder.headIcon.loadView(iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, iconFile, null, null,R.drawable.default_channel_icon);
						if (holder.channelDesc != null)
						{
							if(channelItem.description!=null && channelItem.description.length()>0)
							{
								holder.channelDesc.setVisibility(View.VISIBLE);
								holder.channelDesc.setText(channelItem.description);
							}
							else
								holder.channelDesc.setVisibility(View.GONE);
						}
						//频道名称
						holder.channelName.setText(channelItem.name);
						//最新专辑
						TopicItem topicItem = channelItem.latestTopic;
						// Topic title, description and cover are set only when the latest topic
						// has an ID.
						if (topicItem.id != null && topicItem.id.length() > 0)
						{
							//专辑名称
							holder.titleText.setText(topicItem.name);
							//专辑简介
							if(topicItem.description!=null && topicItem.description.length()>0)
							{
								if (holder.descText != null)
								{
									holder.descText.setVisibility(View.VISIBLE);
									holder.descText.setText(topicItem.description);
								}
							}
							else
							{
								if (holder.descText != null)
									holder.descText.setVisibility(View.GONE);
							}
							//封面
							String url = topicItem.thumbnailUrl;
							String file = KasUtil.getThumbnailFile(url);
							if(holder.thumbnail!=null)
								holder.thumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, file, null, null,R.drawable.default_thumbnail);
						}
						//设置频道目录是否可见
						if (holder.ownerLayout != null)
						{
							holder.ownerLayout.setVisibility(View.VISIBLE);
							// The item in this tag is what clickListener opens.
							holder.ownerLayout.setTag(item);
						}
						//分割线
						convertView.findViewById(R.id.owner_diliver).setVisibility(View.VISIBLE);
					}
					else
					{
						//隐藏频道目录
						if (holder.ownerLayout != null)
							holder.ownerLayout.setVisibility(View.GONE);
						//隐藏分割线
						convertView.findViewById(R.id.owner_diliver).setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * Description:打开频道
		 * 
		 */
		private final View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ItemInfo item = (ItemInfo) view.getTag();
				if (item == null)
					return;
				// Only type "100" items open the channel; others ignore the click.
				if (item.type.equalsIgnoreCase("100"))
				{
					KasUtil.openChannel(View_Update.this.context, item.channel.id, null);
				}
			}
		};
	}


	/**
	 * Receives list, vote, notify and login messages. List messages count only when they belong to
	 * the selected tab, and anything not handled here goes to the superclass.
	 */
	@Override
	public void handleMsg(IMsg msg)
	{
		String subTitle = " H = "+msg.getHigh() +" L = "+msg.getLow();
		KasLog.info("View_Update", "msg type = "+msg.getType() +subTitle);
		switch (msg.getType())
		{
		case TYPE_VOTETIMELINE_START:
			isVoting = true;
			break;
		case TYPE_VOTETIMELINE_COMPLETE:
			// High holds the error code; data holds the new good and bad counts as a two-string
			// array.
			int iErrorCode = msg.getHigh();
			String result[] = null;
			if (msg.getData() != null)
				result = (String[]) msg.getData();
			isVoting = false;
			if (iErrorCode == 0)
			{
				if(result!=null && selectedItem!=null)
				{
					// Counts equal to the stored ones mean nothing is written and the method
					// returns at once.
					if(selectedItem.goodCount.equals(result[0])&&selectedItem.badCount.equals(result[1]))
					{
						KasLog.warn("View_Update","same value");
						return;
					}
					KasLog.info("View_Update","good="+result[0]+"  bad="+result[1]);
					selectedItem.goodCount = result[0];
					selectedItem.badCount = result[1];
					//转发赞操作直接修改数据库
					String tableName = DBManager_Dynamic.getInstance().getCurrentTable();
					((DBManager_Dynamic)DBManager_Dynamic.getInstance()).updateTimeLine(selectedItem, tableName);
					// The voted-map key joins target ID and type with an underscore, for example
					// "123_2".
					KasConfigManager.getInstance().votedMap.put(selectedItem.targetId+"_"+selectedItem.type, true);
					// The activity list is reloaded from the updated table and only the activity
					// page is redrawn.
					DynamicManager.getInstance().loadFromDb();
					if(currentPage != null &&currentTab==1)
						currentPage.notifyDataChanged();
				}
			}
			else if(iErrorCode == 4120 && selectedItem != null)
			{
				// Error code 4120 also records the item in the voted map and shows
				// R.string.STR_VOTED.
				KasConfigManager.getInstance().votedMap.put(selectedItem.targetId+"_"+selectedItem.type, true);
				// Toasts are skipped while the fragment is paused.
				if (isPaused != true)
					Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (isPaused != true)
					Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_REPLYCOMMENT_START:
		case TYPE_REPLYCOMMENT_COMPLETE:
			super.handleMsg(msg);
			break;
		case TYPE_UPDATESNSACCESSINFO:
		case TYPE_BONDWEIBO:
		case TYPE_SNSSHARE_COMPLETE:
			super.handleMsg(msg);
			break;
		case TYPE_USERMANAGER_LOGIN:
			// A login reloads the selected tab through refresh.
			refresh();
			break;
		case TYPE_NOTIFY:
			int ll = msg.getLow();
			// Low 0 means success: badges are read again from valueMap, so a key set to "0" by a
			// COMPLETE handler hides its badge here.
			if (ll == 0)
			{
				if (KasConfigManager.getInstance().valueMap != null)
				{
					Iterator it = KasConfigManager.getInstance().valueMap.entrySet().iterator();
					while (it.hasNext())
					{
						Map.Entry pairs = (Map.Entry) it.next();
						String value = (String) pairs.getValue();
						if (((String) pairs.getKey()).equals("12"))
						{
							setTabCountText(updateReplyText, value);
						}
						else if (((String) pairs.getKey()).equals("6"))
							setTabCountText(dynamicReplyText, value);
					}
				}
			}
			else
				KasLog.warn("View_Update", "TYPE_NOTIFY error, rc = "+ll);
			break;
		case TYPE_GETDYNAMICLIST_START:
			// High becomes itemCount; zero empties the list and shows the loading state, while a
			// positive count redraws the known rows at once. A page in pull-to-refresh is left
			// alone.
			if (currentTab==1 && currentPage != null&&currentPage.isLoading() == false)
			{
				isLoading = true;
				itemCount = msg.getHigh();
				if (itemCount == 0)
				{
					setPageCount(0);
					setPageLoading(true);
				}
				else
				{
					loadTab2();
					setPageCount(itemCount);
				}
			}
			break;
		case TYPE_GETDYNAMICLIST_DB_READY:
			if (currentTab == 1)
			{
				// A non-zero low is a failure: known rows stay, an empty list gets the no-activity
				// message, and every loading flag is cleared.
				if (msg.getLow() != 0)
				{
					if (itemCount > 0)
						setPageCount(itemCount);
					else
						showPageMessage(true, getString(R.string.s_no_friend_dynamic));
					if (currentPage != null && currentPage.isLoading() == true)
					{
						currentPage.onRefreshComplete();
						currentPage.setLoading(false);
					}
					isLoading = false;
					isLoadingMore = false;
					setPageLoading(false);
				}
				else
				{
					dataLoaded = true;
					int count = msg.getHigh();
					// A next-page load counted the footer row in itemCount, so it is dropped
					// first: 21 becomes 20.
					if (itemCount > 0 && isLoadingMore == true)
						itemCount--;
					// With new rows the list is reloaded from the database and the loading flags
					// stay set; with none the page is settled here.
					if (count > 0)
					{
						//load data from DB
						DynamicManager.getInstance().loadFromDb();
					}
					else
					{
						if (itemCount > 0)
							setPageCount(itemCount);
						else
							showPageMessage(true, getString(R.string.s_no_friend_dynamic));
						if (currentPage != null && currentPage.isLoading() == true)
						{
							currentPage.onRefreshComplete();
							currentPage.setLoading(false);
						}
						isLoading = false;
						isLoadingMore = false;
					}
				}
			}
			break;
		case TYPE_GETDYNAMICLIST_COMPLETE:
			if (currentTab == 1)
			{
				// Success shows high as the row count, sets the tab's key "6" to "0" and
				// broadcasts TYPE_NOTIFY with low 0, which hides that badge through the
				// TYPE_NOTIFY case.
				int iErrorcode = msg.getLow();
				setPageLoading(false);
				isLoadingMore = false;
				if (iErrorcode == 0)
				{
					itemCount = msg.getHigh();
					if (itemCount <= 0)
					{
						KasLog.info("View_Update", "=====no video");
						showPageMessage(true, getString(R.string.s_no_friend_dynamic));
					}
					else
					{
						showPageMessage(false, null);
						KasLog.info("View_Update", "=====count:" + itemCount);
						loadTab2();
					}
					if (KasConfigManager.getInstance().valueMap != null && KasConfigManager.getInstance().valueMap.containsKey("6"))
						KasConfigManager.getInstance().valueMap.put("6", "0");
					MsgManager.getInstance().send(new Msg(IMsg.TYPE.TYPE_NOTIFY, 0, 0, null));
					KasLog.debug("View_Update", "check search, end search");
					setPageCount(itemCount);
					if (currentPage != null && currentPage.isLoading() == true)
					{
						currentPage.onRefreshComplete();
						currentPage.setLoading(false);
					}
					isLoading = false;
				}
				else
				{
					// Failure keeps rows already shown; see handleListError.
					handleListError(msg);
					isLoading = false;
					if (currentPage != null && currentPage.isLoading() == true)
					{
						currentPage.onRefreshComplete();
						currentPage.setLoading(false);
					}
				}
			}
			break;
		case TYPE_FORWARD_START:
		case TYPE_FORWARD_COMPLETE:
			super.handleMsg(msg);
			break;
		case TYPE_GETSELFFAVLIST_START:
			if (currentTab==0)
			{
				// High is stored as itemCount even during pull-to-refresh; only the page update is
				// skipped then.
				itemCount = msg.getHigh();
				if(currentPage == null ||  currentPage.isLoading() == false)
				{
					isLoading = true;
					if (itemCount > 0)
						setPageCount(itemCount);
					else
					{
						setPageCount(0);
						setPageLoading(true);
					}
				}
			}
			break;
		case TYPE_GETSELFFAVLIST_DB_READY:
			if (currentTab==0)
			{
				int iDBerrorcode = msg.getLow();
				// A database failure is reported through handleListError and still sets
				// dataLoaded, so refreshTabs stops asking for a first load.
				if (iDBerrorcode != 0)
				{
					handleListError(msg);
					isLoading = false;
					isLoadingMore = false;
					dataLoaded = true;
					if (currentPage != null && currentPage.isLoading() == true)
					{
						currentPage.onRefreshComplete();
						currentPage.setLoading(false);
					}
					break;
				}
				int count = msg.getHigh();
				dataLoaded = true;
				// isLastPage is reset on each successful DB_READY; the COMPLETE handler decides it
				// again.
				isLastPage = false;
				if (count > 0)
				{
					// Drops the footer row counted for the previous page before the query.
					if (itemCount > 0 && isLoadingMore == true)
						itemCount--;
					ProfileListManager.getInstance().queryByUser();
				}
				else
				{
					// Nothing new while rows are shown sets isLastPage, so the last row binds as
					// an item and scrolling stops asking for pages.
					if (itemCount > 0)
					{
						isLastPage = true;
						setPageCount(itemCount);
					}
					else
					{
						showPageMessage(true, getString(R.string.my_follow_tv_empty));
					}
					if (currentPage != null && currentPage.isLoading() == true)
					{
						currentPage.onRefreshComplete();
						currentPage.setLoading(false);
					}
					isLoading = false;
					isLoadingMore = false;
					setPageLoading(false);
				}
			}
			break;
		case TYPE_GETSELFFAVLIST_COMPLETE:
			if (currentTab == 0)
			{
				isLoadingMore = false;
				setPageLoading(false);
				if (msg.getLow() == 0)
				{
					itemCount = msg.getHigh();
					if (itemCount <= 0)
					{
						KasLog.info("View_Update", "=====no video");
						showPageMessage(true, getString(R.string.my_follow_tv_empty));
					}
					else
					{
						showPageMessage(false, null);
						KasLog.info("View_Update", "=====count:" + itemCount);
						// While more pages may follow, 20 or more rows get one extra footer row
						// and fewer mark the last page: 40 rows become 41 with position 40 the
						// footer, while 15 rows stay 15 with isLastPage set.
						if (isLastPage == false)
						{
							if (itemCount >= KasUtil.parseInt("20"))
								itemCount++;
							else
								isLastPage = true;
						}
						setPageCount(itemCount);
					}
					// Setting key "12" to "0" and broadcasting TYPE_NOTIFY hides the first tab's
					// badge.
					if (KasConfigManager.getInstance().valueMap != null && KasConfigManager.getInstance().valueMap.containsKey("12"))
						KasConfigManager.getInstance().valueMap.put("12", "0");
					MsgManager.getInstance().send(new Msg(IMsg.TYPE.TYPE_NOTIFY, 0, 0, null));
				}
				else
				{
					handleListError(msg);
				}
				// Success and failure both end the loading state here.
				isLoading = false;
				if (currentPage != null && currentPage.isLoading() == true)
				{
					currentPage.onRefreshComplete();
					currentPage.setLoading(false);
				}
			}
			break;
		default:
			super.handleMsg(msg);
			break;
		}
	}

	private void handleListError(IMsg msg)
	{
		// With rows on screen, the error shows as a toast and the list moves up one row, away from
		// the footer: first visible 30 becomes 29.
		if (itemCount > 0)
		{
			KasLog.debug("View_Update", "next page time out");
			if (isPaused != true)
				Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			if(currentPage!=null)
			{
				ListView lvTemp = currentPage.getListView();
				lvTemp.setSelection(lvTemp.getFirstVisiblePosition()-1);
			}
		}
		else
		{
			// With an empty list, high 501 to 504 shows network-busy when wifi or mobile is
			// available and the no-wifi text otherwise; any other code shows the tab's empty-list
			// text.
			if (msg.getHigh() == 504 || msg.getHigh() == 503||msg.getHigh() == 501||msg.getHigh() == 502)
			{
				if (KasConfigManager.getInstance().wifiAvailable||KasConfigManager.getInstance().mobileAvailable)
					showPageMessage(true,getString(R.string.s_network_busy));
				else
					showPageMessage(true,getString(R.string.s_no_wifi));
			}
			else
			{
				if(currentTab==0)
					showPageMessage(true,getString(R.string.my_follow_tv_empty));
				else if (currentTab == 1)
					showPageMessage(true, getString(R.string.s_no_friend_dynamic));
				else
					showPageMessage(true,getString(R.string.s_no_video));
			}
		}
	}

	/**
	 * Null, empty and "0" hide the badge; any other string, numeric or not, is shown as it is.
	 */
	private void setTabCountText(TextView tv, String count)
	{
		if(count==null || count.length()==0)
			tv.setVisibility(View.GONE);
		else if(count.equals("0"))
			tv.setVisibility(View.GONE);
		else
		{
			tv.setVisibility(View.VISIBLE);
			tv.setText(count);
		}
	}
	
	/**
	 * Only true has an effect, since Page_Update.showLoading ignores false; showMessage hides the
	 * spinner again.
	 */
	private void setPageLoading(boolean flag)
	{
		if(currentPage!=null)
		{
			currentPage.showLoading(flag);

		}
	}
	
	/**
	 * Showing a message also sets the page's count to zero so the list is empty while the message
	 * shows; hiding it leaves the count alone.
	 */
	private void showPageMessage(boolean bShow, String label)
	{
		if(bShow == true)
		{
			if(currentPage!=null)
			{
				currentPage.setItemCount(0);
				currentPage.showMessage(bShow, label);
			}
		}
		else
		{
			if(currentPage!=null)
			{
				currentPage.showMessage(bShow, label);
			}
		}
	}
	
	private void setPageCount(int count)
	{
		if(currentPage!=null)
		{
			currentPage.setItemCount(count);

		}
	}
	
	/**
	 * Returns true when the tab's badge count under its tabConfig key is positive. It then posts a
	 * refresh for the current tab, or a pager switch that loads the tab through onPageSelected and
	 * loadTab. An index beyond tabConfig or a count of zero or less returns false and posts
	 * nothing.
	 */
	private boolean showCachedTab(int index)
	{
		boolean flag = true;
		if(index >= tabConfig.length)
			flag = false;
		else
		{
			String key = null;
			if(KasConfigManager.getInstance().valueMap!= null)
				key = KasConfigManager.getInstance().valueMap.get(tabConfig[index][2]);
			if(KasUtil.parseInt(key) > 0)
			{
				flag = true;
				if(index ==currentTab)
				{
					//第一次进入
					if(dataLoaded == false)
						updateTabSelection(index);
					Message msg = handler.obtainMessage(1);
					msg.obj = true;
					handler.sendMessage(msg);
				}
				else
				{
					Message msg = handler.obtainMessage(2);
					msg.arg1 = index;
					handler.sendMessage(msg);
				}
			}
			else
				flag = false;
		}
		return flag;
	}

	/**
	 * Tapping the selected tab checks its badge again through showCachedTab and refreshes only
	 * when the count is positive; tapping the other tab switches the pager, and the page change
	 * starts its load.
	 */
	public void initTabBar(View view)
	{
		updateTab = (TextView) view.findViewById(R.id.btn_update);
		view.findViewById(R.id.rl_update).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (updateTab.isSelected())
					showCachedTab(0);
				else
					viewPager.setCurrentItem(0, false);
			}
		});
		updateReplyText = (TextView) view.findViewById(R.id.tv_update_reply);
		dynamicTab = (TextView) view.findViewById(R.id.btn_dynamic);
		view.findViewById(R.id.rl_dynamic).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (dynamicTab.isSelected())
					showCachedTab(1);
				else
					viewPager.setCurrentItem(1, false);
			}
		});
		dynamicReplyText = (TextView) view.findViewById(R.id.tv_dynamic_reply);
	}
	
	/**
	 * 页面Page相关操作的封装
	 *
	 */
	private class Page_Update extends View_AbsBase
	{
		private PullToRefreshListView listView = null;
		private BaseAdapter adapter = null;
		private Context context = null;
		private View_Update owner = null;
		private ImageView emptyIcon = null;
		private TextView emptyText = null;
		private ProgressBar loadingBar = null;
		/**
		 * Same value as tabConfig's second column; it picks the adapter and the cast in
		 * setItemCount.
		 */
		private int pageType = 0;
		/**
		 * Set by init and cleared by refresh; loadTab refreshes a page while this is still set.
		 */
		private boolean loaded = false;
		/**
		 * The layout's first empty icon, put back before each message because some messages swap
		 * in another image.
		 */
		private Drawable defaultEmptyIcon = null;

		
		/**
		 * Does nothing if any argument is null. Binds the page to a newly inflated message_view
		 * with a new adapter whose count stays 0 until setItemCount, and routes item clicks,
		 * scrolls and pull-to-refresh to the owner.
		 */
		protected void init(Context c, View_Update uc, View view, int pageType)
		{
			if (c == null || uc == null || view == null)
				return;
			this.context = c;
			this.owner = uc;
			this.pageType = pageType;
			this.loaded = true;
			this.listView = (PullToRefreshListView) view.findViewById(android.R.id.list);
			this.emptyIcon = (ImageView) view.findViewById(R.id.iv_empty);
			this.defaultEmptyIcon = this.emptyIcon.getDrawable();
			this.emptyText = (TextView) view.findViewById(R.id.tv_empty);
			this.loadingBar = (ProgressBar) view.findViewById(R.id.pv_loading);
			
			// Type 1 gets the activity adapter; 0 and any other type the followed-content adapter.
			if (pageType == 0)
				this.adapter = owner.new MyAdapter(this.context);
			else if (pageType == 1)
				this.adapter = owner.new DynamicAdapter(this.context);
			else
				this.adapter = owner.new MyAdapter(this.context);
			this.listView.setListAdapter(this.adapter);
			this.listView.setEmptyView(view.findViewById(R.id.rl_empty));
			this.listView.setOnItemClickListener(this.owner);
			this.listView.setOnScrollListener(this.owner);
			this.listView.setOnRefreshListener(this.owner);
		}
		
		/**
		 * Drops the view references when the pager destroys the page; the object itself stays in
		 * the owner's pages map.
		 */
		@Override
		protected void release()
		{
			adapter = null;
			listView = null;
			context = null;
			owner = null;
			emptyIcon = null;
			emptyText = null;
			loadingBar = null;
		}
		
		@Override
		protected void showLoading(boolean bShow)
		{
			if (loadingBar != null && bShow == true)
			{
				emptyIcon.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				emptyText.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content));
				emptyText.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Labels are matched by their resource text: the no-login text makes the icon start login,
		 * the two empty-list texts make it refresh, the no-comment text hides it, and any other
		 * label shows the default icon with no click. The loading bar is hidden at the end in both
		 * branches.
		 */
		@Override
		protected void showMessage(boolean bShowMsg, String strLable)
		{
			if (bShowMsg == true)
			{
				emptyIcon.setVisibility(View.VISIBLE);
				if (strLable != null)
				{
					emptyIcon.setOnClickListener(null);
					emptyIcon.setClickable(false);
					emptyIcon.setImageDrawable(defaultEmptyIcon);
					if (strLable.equalsIgnoreCase(View_Update.this.getString(R.string.STR_NO_COMMENT_FOUND)))
					{
						emptyIcon.setVisibility(View.GONE);
					}
					else if (strLable.equalsIgnoreCase(View_Update.this.getString(R.string.my_follow_no_login)))
					{
						emptyIcon.setClickable(true);
						emptyIcon.setImageResource(R.drawable.no_login_icon);
						emptyIcon.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								LoginManager manager = LoginManager.getInstance();
								if (manager != null)
								{
									manager.login(false, 105, context);
								}
							}
						});
					}
					//关注
					else if (strLable.equalsIgnoreCase(View_Update.this.getString(R.string.my_follow_tv_empty)))
					{
						emptyIcon.setClickable(true);
						emptyIcon.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								//下拉刷新
								owner.refresh();
							}
						});
					}
					else if (strLable.equalsIgnoreCase(View_Update.this.getString(R.string.s_no_friend_dynamic)))
					{
						//点击刷新
						emptyIcon.setClickable(true);
						emptyIcon.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								//下拉刷新
								owner.refresh();
							}
						});
					}
				}
				else
				{
					emptyIcon.setClickable(false);
					emptyIcon.setOnClickListener(null);
				}
				emptyText.setText(strLable);
				emptyText.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyIcon.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			}
			loadingBar.setVisibility(View.GONE);
		}

		/**
		 * Any other page type changes nothing.
		 */
		public void setItemCount(int t)
		{
			if (adapter != null)
			{
				if (pageType == 0)
					((MyAdapter) adapter).setCount(t);
				else if (pageType == 1)
					((DynamicAdapter) adapter).setCount(t);
			}
		}

		/**
		 * 数据更新 刷新界面
		 */
		public void notifyDataChanged()
		{
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		public void onRefreshComplete()
		{
			if (listView != null)
				listView.onRefreshComplete();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		updateScrollState(view, scrollState);
	}
}
