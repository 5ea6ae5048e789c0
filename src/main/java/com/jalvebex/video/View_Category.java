/*
 * Shows a pull-to-refresh list of video categories, each row a title bar above a grid of
 * thumbnails, and opens the matching screen when a title or grid cell is tapped. On start, cached
 * rows are read from DBManager_Home and drawn after a short delay, then a network refresh is
 * requested through SNSManager. The TYPE_NEWCATEGORY_START and TYPE_NEWCATEGORY_COMPLETE messages
 * arrive in handleMessage2 and drive the spinner, the empty state and a re-read of the database.
 * The flags isLoading, categoryLoading and isListEmpty coordinate start, retry and pull refresh.
 * Each row's itemType picks one of three grid layouts, and the row height is computed from the
 * grid's row count.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.datastruct.Passlist;
import com.jalvebex.video.datastruct.PasslistItem;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.kasbanner.KasAdNode;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.post.kasAdView;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_NewOnline;
import com.jalvebex.video.ui.Activity_Online;
import com.jalvebex.video.ui.Activity_WebView;
import com.jalvebex.video.ui.showgirl.Activity_ShowGirl;
import com.jalvebex.video.ui.showgirl.ShowGirlUtil;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasGridView;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Implements OnRefreshListener so that pulling the list down calls onRefresh, which reuses the
 * onRetry request path.
 */
public class View_Category extends View_Base implements PullToRefreshListView.OnRefreshListener
{
	/**
	 * Holds only a row count; each row reads its data from passlists by position, so refreshGrid
	 * must run whenever passlists changes.
	 */
	private CategoryAdapter categoryAdapter = null;
	
	/**
	 * Category rows as read from DBManager_Home; the list index equals the adapter position. The
	 * list is replaced on every load and set to null in release3.
	 */
	private ArrayList<Passlist> passlists = null;
	//是否正在触发数据更新请求
	private boolean		categoryLoading = false;
	/**
	 * Set to the host activity in onCreate. It is later cast to VideoBox and to
	 * HttpThumbnailViewDispRunnable.IDispThumbnail, so the host must implement both.
	 */
	private Context		context2 = null;
	
	/**
	 * Pixel sizes computed once in init2 from screen width and dimension resources;
	 * createSubHolder and bindRow size cells and rows with them.
	 */
	private int			itemWidth3 = 0;
	private int			itemWidth2 = 0;
	private int			itemHeight2 = 0;
	private int			itemHeight3 = 0;
	private int			appItemSize = 0;
	private int 		gridSpacingX = 0;
	private int			gridSpacingY = 0;
	private int			appSpacingX = 0;
	
	private PullToRefreshListView pullListView = null;
	/**
	 * Time of the last accepted title click, used by clickListener to ignore repeat clicks within
	 * one second.
	 */
	private long lastClickTime = 0;
	/**
	 * Runs on the main looper; message 1 calls refreshGrid, which lets loadCategories defer the
	 * redraw of cached data.
	 */
	private Handler handler = null;
	/**
	 * Set by loadAdView and released and cleared by release3.
	 */
	private kasAdView adView = null;

	// 分类标题的点击处理，1秒内只响应一次
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			long now = System.currentTimeMillis();
			// Only accepted clicks update lastClickTime. With clicks at 0 ms, 600 ms and 1000 ms,
			// the second is ignored and the third opens the item.
			if (now - lastClickTime >= 1000)
			{
				lastClickTime = now;
				Object tag = v.getTag();
				// bindRow stores the row's PasslistItem as the title bar tag. Rows with itemType
				// "0" do not open, matching bindRow hiding their "more" text.
				if (tag != null && tag instanceof PasslistItem)
				{
					PasslistItem item = (PasslistItem) tag;
					if (!item.itemType.equals("0"))
					{
						openItem(item);
					}
				}
			}
		}
	};

	public static View_Category newInstance() {
		return new View_Category();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills both the base class field and context2 with the same activity.
		context = context2 = getActivity();
	}

	// 当View被创建的时候被调用
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_classify_page, null);

		// Must run before loadCategories, because it creates the handler, views and sizes; Android
		// calls onCreateView before onStart.
		init2(v);
		return v;
	}
	
	/**
	 * 载入布局文件，初始化UI
	 */
	@Override
	public void init2(View listView) {
		KasLog.debug("View_Category", "init() <-----");
		// Starts with an empty list so the adapter can read it safely before loadCategories
		// replaces it.
		passlists = new ArrayList<Passlist>();
			
		handler = new Handler(context2.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						refreshGrid();
						break;
					default:
						break;
				}
			}
		};
		// Clears the guard used by loadCategories, so a newly built view loads again.
		isLoading = false;
		listContainer = listView;
		this.imageView = (ImageView) listView.findViewById(R.id.iv_empty);
		this.imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (KasUtil.isNetworkAvailable())
				{
					// Passes false as the cache flag so that handleMessage2 shows the spinner,
					// unless a pull refresh is running.
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_NEWCATEGORY_START, 0, 0, Boolean.valueOf(false)));
					onRetry();
				}
			}
		});
		this.loadingText = (TextView) listView.findViewById(R.id.tv_empty);
		this.progressBar = (ProgressBar) listView.findViewById(R.id.pv_loading);
		
		this.gridSpacingX = context2.getResources().getDimensionPixelSize(R.dimen.category_interval_x);
		this.gridSpacingY = context2.getResources().getDimensionPixelSize(R.dimen.category_interval_y);
		this.appSpacingX = context2.getResources().getDimensionPixelSize(R.dimen.category_appinterval_x);
		int padding = context2.getResources().getDimensionPixelSize(R.dimen.category_margin);
		
		// Three columns need two gaps and two margins. For example, with a width of 1080, a
		// spacing of 20 and padding of 30, (1080 - 100) / 3 = 326. With a 225:128 ratio,
		// itemWidth2 = (1080 - 20 - 60) / 2 = 500 and itemHeight2 = 500 * 128 / 225 = 284.
		// itemHeight3 = 326 * 206 / 144 = 466. Integer division drops fractions.
		this.itemWidth3 = (VideoBox.getScreenWidth() - (gridSpacingX + padding) * 2) / 3;
		this.itemWidth2 = (VideoBox.getScreenWidth() - gridSpacingX - padding * 2) / 2;
		this.itemHeight2 = itemWidth2 * 128 / 225;
		this.itemHeight3 = itemWidth3 * 206 / 144;  
		// Four app cells share three gaps and two margins; the cells are square, since
		// createSubHolder uses this value for both width and height.
		this.appItemSize = (VideoBox.getScreenWidth() - 3 * this.appSpacingX- 2 * padding) / 4;
			
		pullListView = (PullToRefreshListView) listView.findViewById(R.id.lv_category);
		pullListView.setRefreshAdapter(categoryAdapter = new CategoryAdapter(context2));
		// The list shows rl_empty when the adapter count is zero; showEmptyState fills in that
		// view's icon and text.
		pullListView.setEmptyView(listView.findViewById(R.id.rl_empty));
		pullListView.setRefreshListener(this);
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state is forwarded to updateScrollState in the base class; scroll
				// positions are not used.
				updateScrollState(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		// adview
		((VideoBox)context2).attachAdView((View)listView.findViewById(R.id.kasad));
		KasLog.debug("View_Category", "init() ----->");
	}
	
	/**
	 * 读取缓存分类列表。若有缓存分类列表，延迟刷新列表显示缓存；有网络时从网络获取分类列表
	 */
	private void loadCategories()
	{
		// Repeat onStart calls on the same view skip the cache read and request while isLoading is
		// set; init2 clears it when the view is rebuilt.
		if (!isLoading)
		{
			isLoading = true;
			DBManager_Home dbm = (DBManager_Home) DBManager_Home.getInstance();
			this.passlists = dbm.getNewCategoryList();
			boolean cacheExist = false;
			if(this.passlists != null && this.passlists.size() > 0)
			{
				cacheExist = true;
				// Defers the redraw of cached rows by 20 ms through the handler instead of calling
				// refreshGrid directly.
				handler.sendEmptyMessageDelayed(1, 20);
			}
			if (KasUtil.isNetworkAvailable())
			{
				// Tells handleMessage2 whether a cache exists, so the spinner only appears when
				// there is nothing to show yet.
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_NEWCATEGORY_START, 0, 0, Boolean.valueOf(cacheExist)));
				SNSManager.getInstance().getNewCategory2(true);
			}
			else if (!cacheExist)
			{
				// Offline with no cache shows the no-network empty state; offline with a cache
				// just shows the cache.
				showEmptyState(true, context2.getString(R.string.s_no_available_network));
			}
			kasAnalyse.logSimpleEvent("VIEW_MainCategory");
		}
	}
	
	/**
	 * 释放资源
	 */
	@Override
	public void release3()
	{
		KasLog.debug("View_Category", "release() <-----");
		if (passlists != null)
		{
			passlists.clear();
			passlists = null;
		}
		
		if(adView != null)
		{
			adView.setVisibility(View.GONE);
			adView.release();
			adView = null;
		}
		KasLog.debug("View_Category", "release() ----->");
	}

	/**
	 * 处理activity发送过来的消息
	 */
	@Override
	public void handleMessage2(IMsg msg)
	{
		switch (msg.getType())
		{
		case EVENT_NETWORK_AVALIABLE:
			// Network recovery retries; onRetry does nothing if a request is already marked as
			// running.
			onRetry();

			break;
		case TYPE_NEWCATEGORY_START:
			// During a pull refresh (isListEmpty set), neither the flag nor the spinner is set,
			// because the pull header shows progress.
			if(!isListEmpty)
			{
				categoryLoading = true; 
				// Defaults to true, so a missing or non-Boolean payload counts as cached and shows
				// no spinner.
				boolean cacheExist = true;
				Object data = msg.getData();
				if(data != null && data instanceof Boolean)
					cacheExist = ((Boolean)data).booleanValue();
				if(!cacheExist)
					showLoading(true);
			}
			break;
		case TYPE_NEWCATEGORY_COMPLETE:
			categoryLoading = false;
			KasLog.debug("View_Category", "TYPE_NEWCATEGORY_COMPLETE rc:" + msg.getExtra());

			// An extra of 0 means success. The code field carries the count of categories, stored
			// in pageIndex; zero or less shows the no-data state.
			if (msg.getExtra() == 0)//从网络获取成功
			{
				isLoadingMore = false;
				showLoading(isLoadingMore);
				//提取分类数据
				this.pageIndex = msg.getCode();
				if (pageIndex <= 0)
				{
					KasLog.debug("View_Category", "=====no video");
					showEmptyState(true, context2.getString(R.string.STR_NO_DATA));
				}
				else
				{
					showEmptyState(false, null);
					KasLog.debug("View_Category", "=====count:" + pageIndex);
				}
				
				DBManager_Home dbm = (DBManager_Home) DBManager_Home.getInstance();
				// Empties the old list before the database re-read replaces it.
				if(this.passlists != null)
					this.passlists.clear();
				this.passlists = dbm.getNewCategoryList();
				
				loadAdView();
				KasLog.info("View_Category", "check search, end search");

				// Updates the adapter count to the new list size before the list draws again.
				refreshGrid();
				if(isListEmpty)
				{
					pullListView.refreshComplete();
					isListEmpty = false;
				}
			}
			else
			{
				handleLoadError(msg);
			}

			break;
		default:
			break;
		}
	}
	//分类条目的点击处理
	private void openItem(PasslistItem item)
	{
		// A null item or actionType is ignored without any message.
		if(item != null && item.actionType != null)
		{
			if (item.actionType.equals("21"))
			{
				if(item.cid.equals("23"))
				{
					Intent intent = new Intent(context2,Activity_ShowGirl.class);
					Bundle bundle = new Bundle();
					bundle.putString("com.jalvebex.video.videotitle", item.videoTitle);
					bundle.putString("com.jalvebex.video.cid", item.cid);	
					intent.putExtras(bundle);
					context2.startActivity(intent);
				}
				else if(item.interfaceFlag != null && item.interfaceFlag.equals("1"))
				{
					Intent intent = new Intent();
					intent.setClass(context2, Activity_NewOnline.class);
					Bundle bundle = new Bundle();
					bundle.putString("com.jalvebex.video.cid", item.cid);
					bundle.putString("com.jalvebex.video.subcid", item.subcid);
					bundle.putString("com.jalvebex.video.interfaceflag", item.interfaceFlag);
					bundle.putString("com.jalvebex.video.videotitle", item.videoTitle);
					intent.putExtras(bundle);
					context2.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(context2, Activity_Online.class);
					Bundle bundle = new Bundle();
					bundle.putString("com.jalvebex.video.cid", item.cid);
					bundle.putString("com.jalvebex.video.subcid", item.subcid);
					bundle.putString("com.jalvebex.video.tagflag", item.tagFlag);
					bundle.putString("com.jalvebex.video.videotitle", item.videoTitle);
					intent.putExtras(bundle);
					context2.startActivity(intent);
				}
			}
			else if(item.actionType.equals("20"))
			{
				// With actionType "20", a cid of "23" takes no action.
				if(!item.cid.equals("23"))
				{
					if(item.interfaceFlag != null && item.interfaceFlag.equals("1"))
					{
						Intent intent = new Intent();
						intent.setClass(context2, Activity_NewOnline.class);
						Bundle bundle = new Bundle();
						bundle.putString("com.jalvebex.video.cid", item.cid);
						bundle.putString("com.jalvebex.video.subcid", item.subcid);
						bundle.putString("com.jalvebex.video.interfaceflag", item.interfaceFlag);
						bundle.putString("com.jalvebex.video.videotitle", item.videoTitle);
						intent.putExtras(bundle);
						context2.startActivity(intent);
					}
					else
					{
						Intent intent = new Intent();
						intent.setClass(context2, Activity_Online.class);
						Bundle bundle = new Bundle();
						bundle.putString("com.jalvebex.video.cid", item.cid);
						bundle.putString("com.jalvebex.video.subcid", item.subcid);
						bundle.putString("com.jalvebex.video.tagflag", item.tagFlag);
						bundle.putString("com.jalvebex.video.videotitle", item.videoTitle);
						intent.putExtras(bundle);
						context2.startActivity(intent);
					}
				}
			}
			else if (item.actionType.equals("1"))
			{
				// Codes "0", "1", "2", "3" and "5" are passed, with extra and the code itself, to
				// KasUtil helpers.
				KasUtil.openTypeOne(context2, item.extra, item.actionType);
			}
			else if (item.actionType.equals("0"))
			{
				KasUtil.openTypeZero(context2, item.extra, item.actionType);
			}
			else if (item.actionType.equals("3") || item.actionType.equals("2"))
			{
				KasUtil.openTypeThree(context2,item.extra, item.actionType);
			}
			else if (item.actionType.equals("31"))
			{
				//应用市场
				String url = KasUtil.getAppCenterUrl();
				KasLog.debug("View_Category", "jump to webapp market url:" + url);
				String title = context2.getString(R.string.app_center);
				Intent	intent = new Intent(context2, Activity_WebView.class);  
				Bundle bundle = new Bundle();
				bundle.putString("com.jalvebex.video.webviewurl", url);
				bundle.putString("com.jalvebex.video.videotitle", title);
				intent.putExtras(bundle);
				context2.startActivity(intent);
			}
			else if(item.actionType.equals("32"))
			{
				//应用广告
				KasAdNode node = new KasAdNode();
				node.adName = item.adName;
				node.adUrl = item.adUrl;
				node.adId = item.adId;
				node.adType = item.adType;
				KasUtil.openAd(context2, node);
			}
			else if (item.actionType.equals("5"))
			{
				KasUtil.openTypeFive(context2,item.extra, item.actionType);
			}
			else if (item.actionType.equals("41"))
			{
				Intent intent = new Intent(context2,Activity_ShowGirl.class);				
				intent.putExtra("com.jalvebex.video.itemtype", KasUtil.getItemType(item.extra));
				startActivity(intent);
			}
			else if (item.actionType.equals("42"))
			{
				//打开房间
				RoomInfo roomInfo = new RoomInfo();
				roomInfo.roomId = item.roomId;
				roomInfo.extra = item.extra;
				ShowGirlUtil.openShowGirl(context2, roomInfo);
			}
			else if (item.actionType.equals("40"))
			{
				startActivity(new Intent(context2, Activity_ShowGirl.class));
			}
			else if (item.actionType.equals("100"))
			{
				KasUtil.openUrl(context2, item.linkUrl, null);
			}
			else if (item.actionType.equals("200"))
			{
				KasUtil.openUrlWithType(context2, item.linkUrl, item.extra, null);
			}
			else
			{
				// Any action code not matched above shows this toast.
				Toast.makeText(context2, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * 刷新grid列表
	 */
	private void refreshGrid()
	{
		int length = 0;
		if (passlists != null)
		{
			length = passlists.size();
		}
		if(categoryAdapter != null)
		{
			categoryAdapter.setCount(length);
			categoryAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 没有数据时显示
	 * @param isEmpty 是否没有数据
	 * @param text 无数据时显示的文字
	 */
	public void showEmptyState(boolean isEmpty, String text)
	{
		// Starts with the no-video icon and switches to the login icon or the network icon when
		// text equals one of those string resources. A null text leaves the previous text in
		// place. The progress bar is hidden in every case.
		if (isEmpty)
		{
			this.imageView.setVisibility(View.VISIBLE);
			this.imageView.setImageResource(R.drawable.no_video_icon);
			if (text != null)
			{
				if(text.equals(context2.getString(R.string.str_inbox_login_notify)))
					this.imageView.setImageResource(R.drawable.no_login_icon);//未登录提示
				else if (text.equals(context2.getString(R.string.s_no_wifi)) || text.equals(context2.getString(R.string.s_no_available_network)) || text.equals(context2.getString(R.string.s_network_busy)))
					this.imageView.setImageResource(R.drawable.no_wifi_busy_icon);
				this.loadingText.setText(text);
			}
			this.loadingText.setVisibility(View.VISIBLE);

		}
		else
		{
			this.imageView.setVisibility(View.GONE);
			this.loadingText.setVisibility(View.GONE);
		}
		this.progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 处理页面加载错误情况
	 * @param msg 携带加载的情况数据
	 */
	private void handleLoadError(IMsg msg)
	{
		// With no rows shown, the empty state is filled. A String payload is shown as is. Codes
		// 501–504 and 1001 show "busy" when Wi-Fi or mobile is connected and "no wifi" otherwise.
		// Anything else shows no data. With rows shown, the current list stays.
		if (passlists == null || passlists.size() == 0)
		{
			Object data = msg.getData();
			if(data != null && data instanceof String)
			{
				String str = (String)data;
				showEmptyState(true, str);
			}
			else if(msg.getExtra() == 504
					|| msg.getExtra() == 503
					|| msg.getExtra() == 501
					|| msg.getExtra() == 502
					|| msg.getExtra() == 1001)
			{
				if(KasConfigManager.getInstance().wifiConnected || KasConfigManager.getInstance().mobileConnected)
					showEmptyState(true, context2.getString(R.string.s_network_busy));
				else
					showEmptyState(true, context2.getString(R.string.s_no_wifi));
			}
			else
				showEmptyState(true, context2.getString(R.string.STR_NO_DATA));
		}
		else
		{
			KasLog.info("View_Category", "next page time out");
			//显示超时提示
			if(!this.isPaused)
			{
				Toast.makeText(context2, context2.getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			}
			// Moves the selection one row above the first visible row.
			int position = pullListView.getFirstVisiblePosition();
			pullListView.setSelection(position-1);
			//恢复成滚动前的状态
			isLoadingMore = false;
		}
		// Ends any pending pull refresh on both error paths.
		if(isListEmpty)
		{
			pullListView.refreshComplete();
			isListEmpty = false;
		}
	}
	
	/**
	 * 加载广告栏
	 */
	private void loadAdView()
	{
		// Looks up the ad view on each success; an ad that is still loading is left untouched.
		adView = (kasAdView)listContainer.findViewById(R.id.kasad);
		if(adView != null && !adView.isLoading())
		{
			adView.setVisibility(View.VISIBLE);
			adView.setAdSource("0", null, new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the touch continue to the ad view's other handlers.
					return false;
				}
			});
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases data and the ad after the base class has finished destroying.
		release3();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Loads categories each time the fragment starts, subject to the isLoading guard.
		loadCategories();
	}
	
	@Override
	public void onRefresh()
	{
		// Marks a pull refresh as pending, so the success, error and offline paths each call
		// refreshComplete.
		isListEmpty = true;
		onRetry();
	}
	
	@Override
	public void onRetry()
	{
		// categoryLoading is set by the start message and cleared by the complete message, so no
		// second request is sent while one runs.
		if(categoryLoading)
			return;
		if (KasUtil.isNetworkAvailable())
		{			
			SNSManager.getInstance().getNewCategory2(true);
		}
		else
		{
			Toast.makeText(context2, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			// Offline, a redraw keeps cached rows on screen, and the empty state is shown only
			// when there are none.
			if(passlists != null && passlists.size() > 0)
				refreshGrid();
			else
				showEmptyState(true, context2.getString(R.string.s_no_available_network));
			if(isListEmpty)
			{
				pullListView.refreshComplete();
				isListEmpty = false;
			}
		}
	}
	
	/**加载分类内容的适配器 */	
	private final class CategoryAdapter extends BaseAdapter
	{			
		private LayoutInflater inflater;
		private int count = 0;
		
		public CategoryAdapter(Context context)
		{			
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return count;
		}
		
		public void setCount(int count)
		{
			this.count = count;
		}
		
		@Override
		public Object getItem(int position)
		{
			// Items are identified only by position.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public int getViewTypeCount()
		{
			// Must equal the number of distinct values getItemViewType returns (0, 1 and 2), so
			// that ListView recycles rows only into rows of the same layout.
			return 3;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			// Assumes that position is less than passlists.size(), which holds while the count set
			// by refreshGrid matches the list. itemType "2" gives three columns, "3" four app
			// columns, and any other value two columns.
			if(passlists != null && passlists.size() > 0)
			{
				Passlist passlist = passlists.get(position);
				PasslistItem item = passlist.item;
				if(item.itemType.equals("2"))
				{
					return 1;
				}
				else if(item.itemType.equals("3"))
				{
					return 2;
				}
				else
				{
					return 0;
				}
			}
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The type is computed before reuse; a recycled convertView has the same type, so the
			// grid settings made in initHolder still apply.
			int type = getItemViewType(position);
			View v = convertView;
			ViewHolder holder;			
			if(v == null)
			{
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.category_list_item, null);
				// Grid columns, spacing and adapter are set up only when a row view is first
				// inflated; recycled rows keep them.
				initHolder(holder, v, type);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}
			bindRow(holder, position, v, type);
			
			return v;
		}
		
		private void initHolder(ViewHolder holder, View convertView, int type)
		{
			holder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
			holder.moreText = (TextView)convertView.findViewById(R.id.tv_more);
			holder.titleLayout = (RelativeLayout)convertView.findViewById(R.id.rl_title);
			holder.titleLayout.setOnClickListener(clickListener);
			holder.gridAdapter = new GridAdapter(context2, type);
			holder.gridView = (KasGridView)convertView.findViewById(R.id.gv_grid);
			holder.gridView.setAdapter(holder.gridAdapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ArrayList<PasslistItem> array = ((GridAdapter)parent.getAdapter()).getItems();
					// Reads the items from the grid's own adapter, so a recycled row opens the
					// items it currently shows.
					if (array != null && position < array.size())
					{
						PasslistItem item = array.get(position);
						openItem(item);
					}
				}
			});
			
			if(type == 2)
			{
				holder.gridView.setHorizontalSpacing(appSpacingX);
				holder.gridView.setNumColumns(4);
			}
			else if(type == 0)
			{
				holder.gridView.setHorizontalSpacing(gridSpacingX);
				holder.gridView.setNumColumns(2);
			}
			else
			{
				holder.gridView.setHorizontalSpacing(gridSpacingX);
				holder.gridView.setNumColumns(3);
			}
			convertView.setTag(holder);
		}
		
		/**
		 * Sizes the thumbnail by type: square for app cells, and itemWidth2 by itemHeight2 or
		 * itemWidth3 by itemHeight3 otherwise. The description views are looked up only for
		 * non-app cells, so they stay null for type 2, and bindSubItem does not touch them in that
		 * case.
		 */
		private SubViewHolder createSubHolder(View convertView, int type)
		{
			SubViewHolder holder = new SubViewHolder();
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.thumb = (HttpThumbnailView) convertView.findViewById(R.id.iv_thumb);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumb.getLayoutParams();
			if(type == 2)
			{
				params.width = appItemSize;
				params.height = appItemSize;
				holder.thumb.setLayoutParams(params);
			}
			else
			{
				if(type == 0)
				{
					params.height = itemHeight2;
					params.width = itemWidth2;
				}
				else
				{
					params.height = itemHeight3;
					params.width = itemWidth3;
				}
				holder.thumb.setLayoutParams(params);
				holder.textContainer = (RelativeLayout) convertView.findViewById(R.id.rl_text);
				holder.descText = (TextView)convertView.findViewById(R.id.tv_desc);
				holder.scoreText = (TextView)convertView.findViewById(R.id.tv_score);
			}

			// The cell height is the thumbnail height plus the description text height.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, params.height + context2.getResources().getDimensionPixelSize(R.dimen.category_desctext_height));
			convertView.setLayoutParams(lp);
			
			return holder;
		}

		/**
		 * Sets the title, with totalCount placed between the two bracket strings unless it is
		 * empty or "0". It shows the grid when the row has items, then sets the row height from
		 * the title part plus the grid.
		 */
		protected void bindRow(ViewHolder holder, int position, View convertView, int type)
		{
			int len = 0;
			if(passlists != null && passlists.size() > position)
			{
				Passlist passlist = passlists.get(position);
				PasslistItem item = passlist.item;
				if (item != null)
				{
					holder.titleLayout.setTag(item);
					String key = item.ctTitle;
					String title = key;
					if(item.totalCount != null && item.totalCount.length() > 0 && !item.totalCount.equalsIgnoreCase("0"))
					{						
						title = new StringBuilder(String.valueOf(key)).append(context2.getResources().getString(R.string.str_brackets_left))
								.append(item.totalCount).append(context2.getResources().getString(R.string.str_brackets_right)).toString();
					}
					holder.titleText.setText(title);
					// itemType "0" rows hide "more", and clickListener ignores their title clicks.
					if(item.itemType.equals("0"))
					{
						holder.moreText.setVisibility(View.GONE);
					}
					else
					{
						holder.moreText.setVisibility(View.VISIBLE);
					}
					
					if (passlist.items != null && passlist.items.size() > 0)
					{			
						len = passlist.items.size();
						holder.gridView.setVisibility(View.VISIBLE);
						holder.gridAdapter.setItems(passlist.items);
						holder.gridAdapter.notifyDataSetChanged();
					}
					else
					{
						holder.gridView.setVisibility(View.GONE);					
					}
				}
				
				//设置高度
				int itemHeight = context2.getResources().getDimensionPixelSize(R.dimen.category_title_space) + context2.getResources().getDimensionPixelSize(R.dimen.category_title_height) + context2.getResources().getDimensionPixelSize(R.dimen.category_padding);
				// For example, type 0 with 5 items: columns = 2, rowsNum = 2, and 5 % 2 = 1 gives
				// 3 rows. spacingY = ((5 + 1) / 2 - 1) * gridSpacingY = 2 gaps, so the height
				// grows by 3 * gridItemHeight + 2 * gridSpacingY.
				if(len > 0)
				{
					// These defaults are always replaced by one of the three branches below.
					int columns = 3;
					int gridItemHeight = itemHeight3 + context2.getResources().getDimensionPixelSize(R.dimen.category_desctext_height);
					if(type == 1)
					{
						columns = 3;
						gridItemHeight = itemHeight3 + context2.getResources().getDimensionPixelSize(R.dimen.category_desctext_height);
					}
					else if(type == 2)
					{
						columns = 4;
						gridItemHeight = appItemSize + context2.getResources().getDimensionPixelSize(R.dimen.category_desctext_height);
					}
					else
					{
						columns = 2;
						gridItemHeight = itemHeight2 + context2.getResources().getDimensionPixelSize(R.dimen.category_desctext_height);
					}
					int rowsNum = len / columns;
					final int spacingY = ((len + columns - 1) / columns - 1) * gridSpacingY; 
					itemHeight += ((len % columns == 0) ? rowsNum : (rowsNum + 1)) * gridItemHeight + spacingY;
				}
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, itemHeight);
				convertView.setLayoutParams(lp);
			}
		}
		
		/**
		 * Type 2 sets only the thumbnail and name. Type 0 hides the text block. Type 1 shows the
		 * trimmed description and the score over the summary background.
		 */
		private void bindSubItem(SubViewHolder holder, PasslistItem item, int type)
		{
			if (item != null)
			{
				int bgRes = R.drawable.default_thumbnail;

				if(type == 2)
				{
					// App cells keep the default thumbnail background.
					;
				}
				else if(type == 0)
				{
					holder.textContainer.setVisibility(View.GONE);
				}
				else
				{
					holder.textContainer.setVisibility(View.VISIBLE);
					holder.descText.setText(item.desc.trim());
					holder.scoreText.setText(item.score);
					bgRes = R.drawable.summary_thumb_bg;
				}
				String thumbUrl = item.thumb;
				String key = KasUtil.getThumbKey(thumbUrl);
				// Casts the host context to IDispThumbnail; the key comes from KasUtil.getThumbKey
				// for the same URL.
				holder.thumb.loadView(thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context2, key, null, null, bgRes);
				if(holder.nameText != null)
					holder.nameText.setText(item.title);
			}
		}

		private class ViewHolder
		{
			TextView titleText;
			TextView moreText;
			RelativeLayout titleLayout;
			GridAdapter gridAdapter;
			KasGridView gridView;
		}
		
		private class SubViewHolder
		{
			TextView nameText;
			HttpThumbnailView thumb;
			RelativeLayout textContainer;
			TextView descText;
			TextView scoreText;
		}
		
		/**
		 * columnType picks the cell layout and sizes; items are the row's items, set by bindRow.
		 */
		private class GridAdapter extends BaseAdapter
		{
			
			private LayoutInflater inflater;
			private int count = 0;
			private int columnType = 0;
			private ArrayList<PasslistItem> items = null;
			
			public GridAdapter(Context context, int type)
			{
				inflater = LayoutInflater.from(context);
				columnType = type;
			}

			@Override
			public int getCount()
			{
				return count;
			}

			public void setItems(ArrayList<PasslistItem> items)
			{
				this.items = items;
				// A null list keeps the previous count.
				if (items != null)
				{
					count = items.size();
				}
			}
			
			public ArrayList<PasslistItem> getItems()
			{
				return items;
			}

			@Override
			public Object getItem(int position)
			{
				return Integer.valueOf(position);
			}

			@Override
			public long getItemId(int position)
			{
				return Integer.valueOf(position).longValue();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				SubViewHolder holder = null;
				View vw = convertView;
				// 只在position等于当前子视图数时绑定数据
				boolean bind = position == parent.getChildCount();
				if (vw == null)
				{
					// App rows use the app cell layout, and other types use the content cell
					// layout.
					if(columnType == 2)
					{
						vw = inflater.inflate(R.layout.category_item_appcontent, null);
					}
					else
					{
						vw = inflater.inflate(R.layout.category_item_content, null);
					}
					holder = createSubHolder(vw, columnType);
					vw.setTag(holder);
				}
				else
				{
					holder = (SubViewHolder) vw.getTag();
				}
				if (bind)
				{
					if (items != null && position < items.size())
					{
						PasslistItem item = items.get(position);
						if (item != null)
						{
							bindSubItem(holder, item, columnType);
						}
					}
				}

				return vw;
			}
		}
	}
}
