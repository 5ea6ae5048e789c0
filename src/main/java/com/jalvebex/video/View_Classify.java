/*
 * Shows a grid of categories as the header of a pull-to-refresh list of billboards, where each
 * billboard row has sub-category tabs and a nested list of channels. Categories are read from
 * DBManager_Home tables, and the grid pads its cell count to a multiple of 3. Billboards are read
 * from DBManager_Channel into a shared list, and their count is posted through a main-looper
 * Handler that switches BillbordAdapter between rows and a single message row. Network work goes
 * through SNSManager and MsgManager, and results return as IMsg values in handleMessage2. There,
 * selectedType and selectedCid decide whether a completed load refills the whole list or only one
 * row's tab.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.datastruct.Billboard;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.MainBillboardFlow;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_Billboard;
import com.jalvebex.video.ui.Activity_NewOnline;
import com.jalvebex.video.ui.Activity_Online;
import com.jalvebex.video.ui.showgirl.Activity_ShowGirl;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasGridView;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面
 * 
 */
public class View_Classify extends View_Base implements
		PullToRefreshListView.OnRefreshListener {
	/**
	 * The outer list. The category grid is added as its header, and BillbordAdapter supplies one
	 * row per billboard or a single loading or error row.
	 */
	private PullToRefreshListView pullListView = null;
	/**
	 * Created in initHandler on the main looper. what 1 carries a billboard count in arg1, and
	 * what 2 redraws the category grid.
	 */
	private Handler handler = null;

	private View headerView = null;
	private KasGridView gridView = null;
	private MyClassifyApdater classifyAdapter = null;

	/**
	 * Grid data shared with MyClassifyApdater. It is replaced wholesale by loadCategoryList and by
	 * the category-list completion message, never edited in place.
	 */
	private ArrayList<Category> categories = null;

	/**
	 * Cell size for the grid, computed in loadCategoryList. It is applied only when a cell view is
	 * first inflated, so recycled cells keep the size they were created with.
	 */
	private int itemHeight = 0;
	private int itemWidth = 0;
	/**
	 * Set on a billboard START message outside a pull refresh and cleared on COMPLETE. While it is
	 * set, onRetry starts no new request.
	 */
	private boolean billboardLoading = false;
	private long lastRefreshTime = 0L;
	private BillbordAdapter billboardAdapter = null;
	/**
	 * Rows shown by BillbordAdapter. getBillboard indexes into it, bounded by the adapter's
	 * billboardCount rather than by this list's size.
	 */
	private ArrayList<Billboard> billboards = null;
	/**
	 * Type and cid of a pending single-tab load. When both are null, the next COMPLETE message is
	 * treated as a whole-list result; onRetry and any non-loading updateChannelState clear them.
	 */
	private String selectedType = null;
	private String selectedCid = null;
	/**
	 * Messages held for handleMessage2. drainPendingMessages runs them once the views exist.
	 */
	private List<IMsg> pendingMessages = null;
	public static View_Classify newInstance() {
		return new View_Classify();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before onCreateView, because init2, the adapters and loadCategoryList all use
		// context.
		context = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_classify_page, null);
		// init2 must run first, since it creates the handler and BillbordAdapter that loadChannels
		// posts to and sets state on. Draining last lets queued messages find the views already
		// built.
		init2(view);
		loadChannels(false);
		drainPendingMessages();
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		KasLog.debug("View_Classify", "View_Mine onStart");
	}
	/**
	 * 处理并清空排队的消息
	 * 
	 */
	private void drainPendingMessages() {
		// Handles the queued messages in order, then drops the list, so a second call does nothing
		// until a new list is set.
		if (pendingMessages != null) {
			for (IMsg msg : pendingMessages) {
				handleMessage2(msg);
			}

			pendingMessages.clear();
			pendingMessages = null;
		}
	}

	/**
	 * 下拉刷新接口
	 */
	@Override
	public void onRefresh() {
		// isListEmpty marks a pull refresh in progress. START then skips its loading state, and
		// whichever path finishes calls refreshComplete once and clears the flag.
		isListEmpty = true;

		onRetry();
	}

	@Override
	public void onRetry() {
		// A billboard request is already in flight, so no second one starts. Only the pull header
		// is closed if this call came from a pull.
		if (billboardLoading == true) {
			if (isListEmpty == true) {
				pullListView.refreshComplete();
				isListEmpty = false;
			}

			return;
		}

		if (KasUtil.isNetworkAvailable() == true) {
			// Clearing the selection makes the coming COMPLETE take the whole-list branch, not the
			// single-tab branch.
			requestSnsSync(true);
			selectedCid = null;
			selectedType = null;

			// The false data flag tells START that no cached rows are shown, so outside a pull
			// refresh it may switch the list to its loading row.
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_MAINBILLBOARD_START, 0, 1, false));
			SNSManager.getInstance().mainBillboard2(null, null, true, true);
		} else {
			Toast.makeText(context, R.string.s_no_available_network,
					Toast.LENGTH_SHORT).show();
			// When offline, cached rows are shown again if there are any; otherwise the single row
			// shows the no-network text. This relies on loadBillboards having already created the
			// list.
			int count = billboards.size();
			if (count > 0) {
				postBillboardCount(count);
			} else {
				billboardAdapter.setState(
						BillbordAdapter.NETWORK_CHANGED,
						context.getString(R.string.s_no_available_network));
			}

			if (isListEmpty == true) {
				pullListView.refreshComplete();
				isListEmpty = false;
			}
		}
	}

	/**
	 * Runs on the main thread from handler message 1. For example, a count of 5 resets the per-row
	 * channel adapters, and DATA_LOADED then sets getCount to 5. A count of 0 or less shows one
	 * row with the empty text.
	 */
	private void updateBillboardCount(int count) {
		if (count > 0) {
			if (billboardAdapter != null) {
				billboardAdapter.setBillboardCount(count);
			}

			billboardAdapter.setState(BillbordAdapter.DATA_LOADED, null);
		} else {
			billboardAdapter.setState(
					BillbordAdapter.NETWORK_CHANGED,
					context.getString(R.string.my_follow_tv_empty));
		}
	}

	/**
	 * Records the tab being loaded. billboard.subtitle holds the selected sub-category name, which
	 * tabs compare with getId(). Dropping channelItems makes getChannels return null until new
	 * data is loaded.
	 */
	private void selectCategory(int position, String type, String cid) {
		selectedType = type;
		selectedCid = cid;
		// findBillboardIndex returns -1 when nothing matches. The selection is still recorded in
		// that case, but no row is touched.
		if ((billboards != null) && (position >= 0)
				&& (position < billboards.size())) {
			billboards.get(position).subtitle = cid;
			billboards.get(position).channelItems = null;
		}
	}

	private void initHandler() {
		// Bound to the main looper, so counts posted from handleMessage2 or loadBillboards update
		// views on the UI thread. Unknown what values are ignored.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					updateBillboardCount(msg.arg1);
					break;
				case 2:
					updateCategoryGrid();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void init2(View view) {
		KasLog.debug("View_Classify", "init() <-----");

		listContainer = view;
		isLoading = false;

		initHandler();
		// The full-page empty image acts as a retry button.
		imageView = (ImageView) view.findViewById(R.id.iv_empty);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRetry();
				
			}
		});
		loadingText = (TextView) view.findViewById(R.id.tv_empty);
		progressBar = (ProgressBar) view.findViewById(R.id.pv_loading);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.lv_category);
		pullListView.setRefreshListener(this);
		// initHeader adds the grid header to pullListView before BillbordAdapter is attached on
		// the next lines.
		initHeader();
		billboardAdapter = new BillbordAdapter(context);
		pullListView.setRefreshAdapter(billboardAdapter);

		KasLog.debug("View_Classify", "init() ----->");
	}

	public void loadChannels(boolean isRefresh) {
		// isLoading is cleared in init2, so the first call after the view is built loads. Later
		// calls while the flag stays set do nothing.
		if (isLoading == false) {
			isLoading = true;

			requestSnsSync(true);
			loadBillboards();
		}
	}

	private void requestSnsSync(boolean force) {
		// Nothing is requested while offline.
		if (KasUtil.isNetworkAvailable() == true) {
			SNSManager.getInstance().searchCategory2(13, force);
		}
	}

	private void loadBillboards() {
		// The list is rebuilt from the DBManager_Channel cache with null type and cid, so cached
		// rows can appear before the network answers.
		if (billboards != null) {
			billboards.clear();
			billboards = null;
		}

		billboards = new ArrayList<Billboard>();
		((DBManager_Channel) DBManager_Channel.getInstance()).loadBillboards(
				billboards, null, null, true);

		int count = 0;
		boolean hasData = false;
		count = billboards.size();

		// The count goes through the handler rather than straight to the adapter. Repeated posts
		// therefore collapse into the latest one.
		if (count > 0) {
			postBillboardCount(count);
			hasData = true;
		}

		// hasData rides in the START message, so START leaves cached rows visible instead of
		// replacing them with the loading row.
		if (KasUtil.isNetworkAvailable() == true) {
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_MAINBILLBOARD_START, 0, 1, hasData));
			SNSManager.getInstance().mainBillboard2(null, null, true, true);
		} else {
			// With no cached rows, the single row shows the no-network text. With cached rows,
			// only a toast appears, and only while the fragment is not paused.
			if (hasData == false) {
				billboardAdapter.setState(BillbordAdapter.NETWORK_CHANGED,
						getString(R.string.s_no_available_network));
			} else {
				if (isPaused == false) {
					Toast.makeText(context,
							getString(R.string.s_no_available_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void postBillboardCount(int count) {
		// Earlier count messages still queued are removed before sending. For example, posts of 4
		// and then 6 made before the looper runs apply only 6.
		Message msg = handler.obtainMessage(1);
		msg.arg1 = count;
		handler.removeMessages(msg.what);
		handler.sendMessage(msg);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();

		// Reloads the grid after a pause, once it has been loaded at least once, so category table
		// changes made meanwhile are shown.
		if (categories != null) {
			loadCategoryList();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release3();
	}

	private void initHeader() {
		// The header holds the category grid. It is added with isSelectable false, so the outer
		// list never treats it as a selectable row.
		headerView = LayoutInflater.from(context).inflate(
				R.layout.home_classify_header, null);

		gridView = (KasGridView) headerView.findViewById(R.id.gridview_classify);
		pullListView.addHeaderView(headerView, null, false);
		classifyAdapter = new MyClassifyApdater(context);
		gridView.setAdapter(classifyAdapter);

		// The grid is filled before the click listener is attached. The listener reads categories
		// through classifyAdapter.getCategory.
		loadCategoryList();
		gridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 刷新GridView
	 * 
	 */
	private void loadCategoryList() {
		DBManager_Home dm = (DBManager_Home) DBManager_Home.getInstance();
		String tables = "cttable";

		// When the table is missing, the defaults are written to it so that later queries find it.
		// The lock keeps the read from meeting a table that SNS_CategoryList is still rewriting.
		synchronized (KasGlobalDef.dbLock) {
		if (dm.tableExists("cttable")) {
			categories = dm.queryCategory2(tables, false);
		} else {
			categories = dm.getDefaultCategories();
			dm.dropTable(tables);
			dm.updateCategory(categories, tables);
		}
		}

		// This is (width - 2) / 3 in integer arithmetic, giving three cells per row. For example,
		// a 1080 px width gives 1078 / 3 = 359.
		itemWidth = (KasUtil.getScreenSize(context).x - 3 + 1) / 3;
		itemHeight = (int) context.getResources().getDimension(
				R.dimen.classify_view_table_item_height);
		updateCategoryGrid();
	}

	private void updateCategoryGrid() {
		// A null list leaves the grid as it was. Otherwise the adapter count is reset, padded to
		// full rows, and the grid is redrawn.
		if (categories != null) {
			int count = categories.size();

			classifyAdapter.setCount(count);
			classifyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleMessage2(IMsg msg) {
		switch (msg.getType()) {
		case TYPE_GETCATEGORYLIST_COMPLETE_HOME:// 刷新分类首页
			// The grid is reloaded only when extra is 0 and code is positive. Any other completion
			// keeps the current categories.
			if ((msg.getExtra() == 0) && (msg.getCode() > 0)) {
				DBManager_Home dm = (DBManager_Home) DBManager_Home
						.getInstance();
				String tables = "cttable";
				// The cttableex table is preferred whenever it exists; otherwise cttable is used.
				if (dm.tableExists("cttableex")) {
					tables = "cttableex";
				}
				categories = dm.queryCategory2(tables, false);			
				// The count changes with the list, so no layout pass reads past a shorter one.
				classifyAdapter.setCount(categories.size());
				
				// Removing pending what 2 messages first means several completions in a row cause
				// only one grid redraw.
				if (handler != null) {
					handler.removeMessages(2); 
					handler.sendEmptyMessage(2);
				}
			}
			break;
		case TYPE_MAINBILLBOARD_START:
			// During a pull refresh (isListEmpty true) START is ignored entirely, so
			// billboardLoading stays false and the pull header remains the only indicator.
			if (isListEmpty == false) {
				billboardLoading = true;
				Object object = msg.getData();
				// The whole list switches to its loading row only when extra is non-zero and the
				// data is Boolean false. Tab clicks send a Category as data, so they never trigger
				// this.
				if ((msg.getExtra() != 0)
						&& ((object instanceof Boolean) && ((Boolean) object == false))) {
					billboardAdapter.setState(BillbordAdapter.DATA_LOADING,
							null);
				}
			}
			break;
		case TYPE_MAINBILLBOARD_COMPLETE:
			// Cleared first, so onRetry can start a new request whatever the outcome below.
			billboardLoading = false;
			Object object = msg.getData();
			String type = null;
			String cid = null;
			int index = 0;
			if (selectedCid == null) {
				// Whole-list result. On success the cached billboards are read again into the
				// existing list, and the new count is posted.
				if (msg.getExtra() == 0) {
					((DBManager_Channel) DBManager_Channel.getInstance()).loadBillboards(billboards,
							null, null, true);
					postBillboardCount(billboards.size());
				} else {
					showBillboardError(msg);
				}
			} else {
				// Single-tab result. The first MainBillboardFlow carries the type in image and the
				// cid in url; copyFlows uses the same field mapping.
				MainBillboardFlow flow = ((ArrayList<MainBillboardFlow>) object)
						.get(0);
				type = flow.image;
				cid = flow.url;
				// A response for an older tab of the same billboard is dropped. For example,
				// clicking tab A and then tab B leaves selectedCid at B, so A's response is
				// skipped. This path also skips refreshComplete and super.handleMessage2.
				if (((type.equals(selectedType) == true) && (cid
						.equals(selectedCid) == false))) {
					return;
				}
				// The row is matched by image and subtitle. subtitle was set to this cid by
				// selectCategory when the tab was clicked.
				index = findBillboardIndex(type, cid);
				if (msg.getExtra() == 0) {
					// A positive code refreshes the cache for that type and cid and marks the row
					// loaded. Otherwise the row shows the no-data text. Either state clears the
					// selection in updateChannelState.
					if (msg.getCode() > 0) {
						((DBManager_Channel) DBManager_Channel.getInstance()).loadBillboards(
								billboards, type, cid, false);
						billboardAdapter.updateChannelState(index, type, cid,
								BillbordAdapter.DATA_LOADED,
								context.getString(R.string.STR_NO_DATA));
					} else {
						billboardAdapter.updateChannelState(index, type, cid,
								BillbordAdapter.NETWORK_CHANGED,
								context.getString(R.string.STR_NO_DATA));
					}
				} else {
					showFlowError(msg, index, type, cid);
				}
			}

			// Closes the pull header after any COMPLETE, whether the whole list or a single tab
			// finished.
			if (isListEmpty ==  true) {
				pullListView.refreshComplete();
				isListEmpty = false;
			}
			break;
		default:
			break;
		}
		// Every message type reaches the base class, except a dropped stale tab response, which
		// returns early.
		super.handleMessage2(msg);
	}

	private int findBillboardIndex(String type, String cid) {
		int index = -1;
		// A null or blank type or cid gives -1 without scanning. Otherwise the first row whose
		// image and subtitle both match is returned.
		if ((type != null) && (type.trim().length() > 0) && (cid != null)
				&& (cid.trim().length() > 0)) {
			if (billboards != null) {
				int i = 0;

				do {
					if ((billboards.get(i).image.equals(type))
							&& (billboards.get(i).subtitle.equals(cid))) {
						index = i;
						break;
					}

					++i;
				} while (i < billboards.size());
			}
		}

		return index;
	}

	private void showBillboardError(IMsg msg) {
		Object object = msg.getData();
		// With no rows to show, or no data in the message, the error replaces the list as its
		// single row. Otherwise the rows stay and only a toast appears.
		if ((billboards == null) || (billboards.size() == 0) || (object == null)) {
			int code = msg.getExtra();

			// For codes 501 to 504, the text depends on the KasConfigManager connection flags:
			// no-wifi when both are false, network-busy otherwise. Any other code shows the
			// no-network text.
			if (((code == 504) || (code == 503) || (code == 501) || (code == 502))) {
				if ((KasConfigManager.getInstance().wifiConnected == false)
						&& (KasConfigManager.getInstance().mobileConnected == false)) {
					if (billboardAdapter != null) {
						billboardAdapter.setState(
								BillbordAdapter.NETWORK_CHANGED,
								context.getString(R.string.s_no_wifi));
					}
				} else {
					billboardAdapter.setState(BillbordAdapter.NETWORK_CHANGED,
							context.getString(R.string.s_network_busy));
				}
			} else {
				billboardAdapter.setState(BillbordAdapter.NETWORK_CHANGED,
						context.getString(R.string.s_no_available_network));
			}
		} else {
			if (isPaused == false) {
				Toast.makeText(context, R.string.s_network_busy,
						Toast.LENGTH_SHORT).show();
			}

			// Moves the list one position back from the first visible one.
			int position = pullListView.getFirstVisiblePosition();
			pullListView.setSelection(position - 1);
		}
	}

	/**
	 * Uses the same code-to-text mapping as showBillboardError, but the text goes into one row's
	 * channel state instead of the whole list.
	 */
	private void showFlowError(IMsg msg, int index, String type, String cid) {
		int code = msg.getExtra();

		if (((code == 504) || (code == 503) || (code == 501) || (code == 502))) {
			if ((KasConfigManager.getInstance().wifiConnected == false)
					&& (KasConfigManager.getInstance().mobileConnected == false)) {
				billboardAdapter.updateChannelState(index, type, cid,
						BillbordAdapter.NETWORK_CHANGED,
						context.getString(R.string.s_no_wifi));
			} else {
				billboardAdapter.updateChannelState(index, type, cid,
						BillbordAdapter.NETWORK_CHANGED,
						context.getString(R.string.s_network_busy));
			}
		} else {
			billboardAdapter.updateChannelState(index, type, cid,
					BillbordAdapter.NETWORK_CHANGED,
					context.getString(R.string.s_no_available_network));
		}
	}

	/**
	 * Backs the category grid. count is the number of real categories, and total is count rounded
	 * up to a multiple of 3 so the last grid row is full.
	 */
	private final class MyClassifyApdater extends BaseAdapter {

		private int count = 0;
		private int total = 0;
		private Context context = null;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getCategory(position);
		}

		public MyClassifyApdater(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return total;
		}

		/**
		 * For example, 7 categories give mod 1 and a total of 9, while 6 stay at 6.
		 */
		public void setCount(int count) {
			this.count = count;
			int mod = this.count % 3;
			if (mod > 0) {
				total = count + 3 - mod;
			} else {
				total = count;
			}
		}

		public Category getCategory(int position) {
			// Padding cells, such as positions 7 and 8 of a total of 9, return null. The click
			// listener then ignores them.
			if (categories == null || position < 0 || position >= count) {
				return null;
			} else {
				return categories.get(position);

			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Size is fixed from itemWidth and itemHeight only at inflation. The holder caches the
			// icon and label so recycled cells skip findViewById.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.classify_table_layout, null);

				holder = new ViewHolder();

				holder.icon = (HttpThumbnailView) convertView
						.findViewById(R.id.icon1);
				holder.icon.setVisibility(View.VISIBLE);
				holder.label = (TextView) convertView.findViewById(R.id.text1);

				convertView.setLayoutParams(new AbsListView.LayoutParams(
						itemWidth, itemHeight));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Padding positions are blanked, because a recycled cell may still show an earlier
			// category.
			if (position < count) {
				if (categories != null) {
					Category c = categories.get(position);

					String category = c.getName();
					// A valid name is looked up through KasUtil.getResourceId with the classify_
					// prefix. A non-zero id uses the bundled drawable; otherwise the image loads
					// through bindCategory.
					if (KasUtil.isValidKey(category) == true) {
						int icon = KasUtil.getResourceId(context, category, "classify_");
						if (icon != 0) {
							holder.icon.setImageResource(icon);
						} else {
							bindCategory(holder, c);
						}
					} else {
						bindCategory(holder, c);
					}

					holder.label.setText(c.getTitle());
				}
			} else {
				holder.label.setText("");
				holder.icon.setImageDrawable(null);
			}
			return convertView;
		}

		private void bindCategory(ViewHolder holder, Category c) {
			// The category's color field is passed to HttpThumbnailView as the image source, with
			// a cache path from KasUtil. classify_default is the fallback drawable.
			String path = c.color;
			String cahcePath = KasUtil.getThumbnailCachePath(path);
			holder.icon.loadView(path, null, cahcePath, null, null,
					R.drawable.classify_default);
		}

		class ViewHolder {
			HttpThumbnailView icon;
			TextView label;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (classifyAdapter != null) {
				Category category = classifyAdapter.getCategory(position);
				if (category != null) {
					// Categories are routed three ways. The name "23" opens Activity_ShowGirl, tag
					// "1" opens Activity_NewOnline with the tag as interfaceflag, and any other
					// category opens Activity_Online with getThumb as tagflag. All three pass the
					// name as cid and the title.
					if (category.getName().equals("23")) {// 秀场
						Intent intent = new Intent(context,
								Activity_ShowGirl.class);
						Bundle bundle = new Bundle();
						bundle.putString("com.jalvebex.video.videotitle",
								category.getTitle());
						bundle.putString("com.jalvebex.video.cid", category.getName());
						intent.putExtras(bundle);
						context.startActivity(intent);

					} else if (category.tag != null
							&& category.tag.equals("1")) {// 新接口
						Intent intent = new Intent();
						intent.setClass(context, Activity_NewOnline.class);

						Bundle bundle = new Bundle();
						bundle.putString("com.jalvebex.video.cid", category.getName());
						bundle.putString("com.jalvebex.video.interfaceflag", category.tag);
						bundle.putString("com.jalvebex.video.videotitle",
								category.getTitle());
						intent.putExtras(bundle);
						context.startActivity(intent);

					} else {
						Intent intent = new Intent();
						intent.setClass(context, Activity_Online.class);
						Bundle bundle = new Bundle();
						bundle.putString("com.jalvebex.video.cid", category.getName());
						bundle.putString("com.jalvebex.video.tagflag", category.getThumb());
						bundle.putString("com.jalvebex.video.videotitle",
								category.getTitle());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * Adapter for the billboard rows. In DATA_LOADED it shows billboardCount rows; in the other
	 * states it shows one row carrying footerText. channelAdapters holds one ChannelItemAdapter
	 * per row, keeping each row's tab load state.
	 */
	private final class BillbordAdapter extends BaseAdapter {

		public static final int DATA_LOADING = 1;
		public static final int DATA_LOADED = 0;
		public static final int NETWORK_CHANGED = 2;

		private int state = DATA_LOADED;
		private String footerText = null;
		private LayoutInflater inflater;
		private int billboardCount = 0;
		private int itemCount = 0;
		/**
		 * Created lazily per row by getChannelAdapter and reset by setBillboardCount. Tab clicks
		 * accept only rows whose adapter already exists here.
		 */
		ArrayList<ChannelItemAdapter> channelAdapters = null;

		@Override
		public Object getItem(int position) {
			return getBillboard(position);
		}

		public BillbordAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Any state other than DATA_LOADED collapses the list to one message row. DATA_LOADED
		 * restores billboardCount rows; setBillboardCount must run first for the right count.
		 */
		public void setState(int state, String footerText) {
			this.state = state;
			if (this.state != DATA_LOADED) {
				this.footerText = footerText;
				itemCount = 1;
			} else {
				itemCount = billboardCount;
			}

			notifyDataSetChanged();
		}

		/**
		 * position is a billboard row index, and -1 finds no adapter, so the call does nothing.
		 * The row's state and message are set before any redraw.
		 */
		public void updateChannelState(int position, String type, String cid,
				int state, String message) {
			ChannelItemAdapter adapter = getChannelAdapter(position);
			if (adapter != null) {
				adapter.state = state;
				adapter.message = message;
				if (state == ChannelItemAdapter.DATA_LOADING) {
					// A new load on a billboard type that is already selected only records the new
					// selection and returns without redrawing. A load on another type also scrolls
					// and redraws the row below.
					if (type.equals(selectedType)) {
						selectCategory(position, type, cid);
						return;
					}
					selectCategory(position, type, cid);
				} else {
					// Any finished state ends the single-tab selection, so a later COMPLETE is
					// taken as a whole-list result.
					selectedType = null;
					selectedCid = null;
				}

				// Row index to outer list position, shifted by two. For example, row 0 is list
				// position 2; the tab click handler subtracts the same two.
				int itemPosition = position + 1 + 1;

				int firstVisiblePosition = pullListView
						.getFirstVisiblePosition();
				int lastVisiblePosition = pullListView.getLastVisiblePosition();
				// Only a visible row is scrolled to and rebound in place. Rows off screen pick up
				// the new state when getView binds them next.
				if ((itemPosition >= firstVisiblePosition)
						&& (itemPosition <= lastVisiblePosition)) {
					pullListView.setSelection(itemPosition);
					View itemContent = pullListView
							.getChildAt(itemPosition - firstVisiblePosition)
							.findViewById(R.id.ll_item_content);

					if (itemContent != null) {
						bindChannels((ViewHolder) itemContent.getTag(),
								position);
					}
				}
			}
		}

		/**
		 * Drops every per-row ChannelItemAdapter, so tab load states restart from DATA_LOADED.
		 * itemCount follows the new count at once.
		 */
		public void setBillboardCount(int count) {
			if (channelAdapters != null) {
				channelAdapters.clear();
				channelAdapters = null;
			}

			channelAdapters = new ArrayList<ChannelItemAdapter>(count);
			billboardCount = count;
			itemCount = count;
		}

		@Override
		public int getCount() {
			return itemCount;
		}

		public Billboard getBillboard(int position) {
			// Returns null outside 0 to billboardCount - 1, even if billboards holds more entries.
			return ((position < billboardCount) && (position >= 0)) ? billboards
					.get(position) : null;
		}

		private ChannelItemAdapter getChannelAdapter(int position) {
			ChannelItemAdapter adapter = null;

			// A missing adapter is created and inserted at its index. Negative positions,
			// positions at or past billboardCount, and a null list all give null.
			if ((channelAdapters != null) && (position >= 0)
					&& (position < billboardCount)) {
				if (position < channelAdapters.size()) {
					adapter = channelAdapters.get(position);
				} else {
					adapter = new ChannelItemAdapter();

					channelAdapters.add(position, adapter);
				}
			}

			return adapter;
		}

		/**
		 * Returns a copy, so setItems can clear a row's previous list without touching
		 * billboard.channelItems. null signals that no channels have been loaded yet.
		 */
		public ArrayList<ChannelItem> getChannels(Billboard billboard) {
			return (billboard != null) && (billboard.channelItems != null) ? new ArrayList<ChannelItem>(
					billboard.channelItems) : null;
		}

		/**
		 * A copy of the sub-categories, or null for a null billboard. It is used for both building
		 * the tabs and handling tab clicks.
		 */
		public ArrayList<Category> getCategories(Billboard billboard) {
			return (billboard != null) ? new ArrayList<Category>(
					billboard.subCategories) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.classify_subject_list_item, null);
				initHolderViews(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindHolder(holder, position, convertView);
			return convertView;
		}

		/**
		 * Views are looked up only when ll_item_content exists. The head layout is inflated
		 * separately and added as a non-selectable header of the nested list; it holds the first
		 * three channels.
		 */
		private void initHolderViews(ViewHolder holder, View convertView) {
			holder.itemContent = (LinearLayout) convertView
					.findViewById(R.id.ll_item_content);
			if (holder.itemContent != null) {
				holder.titleLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_title_layout);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tabsLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_tv_tabs);
				holder.moreView = (TextView) convertView
						.findViewById(R.id.tv_more);
				holder.emptyLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_empty);
				if (holder.emptyLayout != null) {
					holder.emptyLogo = (RelativeLayout) holder.emptyLayout
							.findViewById(R.id.rl_logo_empty);
					holder.loadingView = (ProgressBar) holder.emptyLayout
							.findViewById(R.id.item_loading);
					holder.emptyIcon = (ImageView) holder.emptyLayout
							.findViewById(R.id.iv_item_empty);
					holder.emptyText = (TextView) holder.emptyLayout
							.findViewById(R.id.tv_item_empty);
				}

				holder.headLayout = (RelativeLayout) inflater.inflate(
						R.layout.classify_subject_list_child_heads, null);
				holder.headLayout.setTag("tag_ll_list_head");
				holder.listView = (ListView) convertView
						.findViewById(R.id.list_item);
				holder.listView.addHeaderView(holder.headLayout, null, false);

				holder.listView.setOnItemClickListener(headClickListener);

				// The same horizontal padding is used for the title bar, the empty area and the
				// nested list, so they line up.
				int padding = (int) getResources().getDimension(
						R.dimen.classify_view_list_padding);
				holder.titleLayout.setPadding(padding, 0, padding, 0);
				holder.emptyLayout.setPadding(padding, 0, padding, 0);
				holder.listView.setPadding(padding, 0, padding, 0);
				
			}
		}

		private void bindHolder(ViewHolder holder, int position, View convertView) {
			// Every part is hidden first, so a recycled row shows nothing from its previous state
			// until the state switch below turns parts back on.
			if (holder.titleLayout != null) {
				holder.titleLayout.setVisibility(View.GONE);
			}

			if (holder.listView != null) {
				holder.listView.setVisibility(View.GONE);
			}

			if (holder.emptyLayout != null) {
				holder.emptyLayout.setVisibility(View.GONE);
			}

			// updateChannelState and the tab click handler find this holder through the tag on
			// ll_item_content.
			if (holder.itemContent != null) {
				holder.itemContent.setTag(holder);
			}

			View topPadding = convertView.findViewById(R.id.rl_padding_top);
			if (topPadding != null) {
				topPadding.setVisibility(View.VISIBLE);
			}

			View bottomPadding = convertView
					.findViewById(R.id.rl_padding_down);
			if (bottomPadding != null) {
				bottomPadding.setVisibility(View.VISIBLE);
			}
			switch (state) {
			case DATA_LOADED:
				// The divider above the title shows only on the first billboard row.
				View title = convertView.findViewById(R.id.head_diliver);
				if (title != null) {
					title.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				}

				if (holder.titleLayout != null) {
					holder.titleLayout.setVisibility(View.VISIBLE);
				}

				Billboard billboard = getBillboard(position);
				if (holder.titleView != null) {
					holder.titleView.setText(billboard.title);
				}

				// Tab views are rebuilt when the number of sub-categories changes. Otherwise binds
				// reuse them and update only the tag, text and color.
				if ((holder.tabViews != null)
						&& (holder.tabViews.size() != getCategories(billboard).size())) {
					for (TextView oldTab : holder.tabViews) {
						holder.tabsLayout.removeView(oldTab);
					}
					holder.tabViews = null;
				}
				// Each new tab's id is its index among the sub-categories, and its tag is the row
				// position. The click handler reads both back.
				if (holder.tabViews == null) {
					ArrayList<Category> categories = getCategories(billboard);
					int count = categories.size();
					if (count > 0) {
						holder.tabViews = new ArrayList<TextView>(count);
						for (int i = 0; i < count; ++i) {
							Category category = categories.get(i);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.MATCH_PARENT);

							TextView tabView = new TextView(context);
							tabView.setLayoutParams(lp);
							int padding = (int) getResources().getDimension(
									R.dimen.classify_view_list_tab_margin);
							tabView.setPadding(padding, 0, 0, 0);
							tabView.setGravity(Gravity.CENTER_VERTICAL);
							tabView.setId(i);
							tabView.setText(category.title);
							tabView.setTag(position);
							tabView.setTextSize(12.0f);

							// The tab whose category id equals billboard.subtitle is drawn in the
							// selected color; the others use the title color.
							tabView.setTextColor(getResources()
									.getColor(
											category.getId().equals(
													billboard.subtitle) ? R.color.classify_item_select
													: R.color.classify_item_title));

							tabView.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.classify_tab_diliver, 0);
							tabView.setCompoundDrawablePadding(padding);

							tabView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The row comes from the tag, not from the captured loop
									// variable, because the reuse branch below retags tabs when
									// the view is recycled for another row.
									int position = (Integer) v.getTag();
									if ((position >= 0)
											&& (position < channelAdapters
													.size())) {
										Billboard billboard = billboardAdapter
												.getBillboard(position);
										ArrayList<Category> categories = billboardAdapter
												.getCategories(billboard);
										int tabIndex = v.getId();
										if ((tabIndex >= 0)
												&& (tabIndex < categories
														.size())) {
											Category category = categories
													.get(tabIndex);

											// Clicking the tab that is already selected does
											// nothing. Offline, only a toast is shown.
											if (category.getId().equals(
													billboard.subtitle) == false) {
												if (KasUtil.isNetworkAvailable() == true) {
													// Converts the row index to its outer list position,
													// as in updateChannelState. It is converted back by
													// subtracting two before each call below.
													position += 1 + 1;
													int firstVisiblePosition = pullListView
															.getFirstVisiblePosition();
													int lastVisiblePosition = pullListView
															.getLastVisiblePosition();
													if ((position >= firstVisiblePosition)
															&& (position <= lastVisiblePosition)) {
														View itemContent = pullListView
																.getChildAt(
																		position
																				- firstVisiblePosition)
																.findViewById(
																		R.id.ll_item_content);

														if (itemContent != null) {
															// Recolors the tabs at once when the row is on
															// screen, before any data arrives.
															highlightTab(
																	position
																			- 1
																			- 1,
																	tabIndex,
																	(ViewHolder) itemContent.getTag());
														}
													}

													// The selection must be recorded before the request
													// is sent; otherwise COMPLETE would take the
													// whole-list branch. category.count is passed as the
													// type and getId() as the cid.
													billboardAdapter
															.updateChannelState(
																	position
																			- 1
																			- 1,
																	category.count,
																	category.getId(),
																	ChannelItemAdapter.DATA_LOADING,
																	null);
													// The Category is sent as data, so the START handler
													// does not switch the whole list to its loading row.
													MsgManager
															.getInstance()
															.sendMessage(
																	new Msg(
																			IMsg.TYPE.TYPE_MAINBILLBOARD_START,
																			position
																					- 1
																					- 1,
																			0,
																			category));
													SNSManager
															.getInstance()
															.mainBillboard2(
																	category.count,
																	category.getId(),
																	false, false);
												} else {
													Toast.makeText(
															context,
															R.string.s_no_available_network,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									}
								}
							});

							holder.tabViews.add(tabView);
							holder.tabsLayout.addView(tabView);
						}
					}
				} else {
					// Tab views are reused. Only the row tag, selection color and title are
					// updated for the current billboard.
					for (int i = 0; i < holder.tabViews.size(); ++i) {
						TextView view = holder.tabViews.get(i);
						ArrayList<Category> categories = getCategories(billboard);

						if (view != null) {
							view.setTag(position);
							if ((categories != null)
									&& (i < categories.size())) {
								Category category = categories.get(i);
								if (category != null) {
									view.setTextColor(getResources()
											.getColor(
													category.getId().equals(
															billboard.subtitle) ? R.color.classify_item_select
															: R.color.classify_item_title));
								}

								view.setText(category.title);
							}
						}
					}					
				}
				// The More click handler reads the row position from this tag.
				if (holder.moreView != null) {
					holder.moreView.setTag(position);
				}
				bindChannels(holder, position);
				break;
			// Whole-list loading. The nested list is hidden, the empty area shows a spinner and
			// loading text on a transparent background, and the top and bottom padding views are
			// removed.
			case DATA_LOADING:
				if (holder.listView != null) {
					holder.listView.setVisibility(View.GONE);
				}

				if (holder.emptyLayout != null) {
					holder.emptyLayout.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = holder.emptyLayout
							.getLayoutParams();
				
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					holder.emptyLayout.setLayoutParams(lp);

					int padding = (int) getResources().getDimension(
							R.dimen.classify_view_list_padding);
					holder.emptyLayout.setPadding(0, padding, 0, padding);
					
					holder.emptyLayout.setBackgroundColor(0);
					if (holder.emptyLogo != null) {
						holder.emptyLogo.setVisibility(View.VISIBLE);
					}

					if (holder.emptyIcon != null) {
						holder.emptyIcon.setVisibility(View.GONE);
					}

					if (holder.loadingView != null) {
						holder.loadingView.setVisibility(View.VISIBLE);
					}

					if (holder.emptyText != null) {
						holder.emptyText.setVisibility(View.VISIBLE);
						holder.emptyText.setText(context
								.getString(R.string.str_dialog_loading_content));
					}

					if (topPadding != null) {
						topPadding.setVisibility(View.GONE);
					}

					if (bottomPadding != null) {
						bottomPadding.setVisibility(View.GONE);
					}
				}
				break;
			// Whole-list error. footerText appears on a white background, and the icon retries
			// through onRetry.
			case NETWORK_CHANGED:
				if (holder.listView != null) {
					holder.listView.setVisibility(View.GONE);
				}

				if (holder.emptyLayout != null) {
					holder.emptyLayout.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = holder.emptyLayout
							.getLayoutParams();

					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					holder.emptyLayout.setLayoutParams(lp);

					int padding = (int) getResources().getDimension(
							R.dimen.classify_view_list_padding);
					holder.emptyLayout.setPadding(0, padding, 0, padding);
					holder.emptyLayout.setBackgroundColor(Color.WHITE);

					if (holder.emptyLogo != null) {
						holder.emptyLogo.setVisibility(View.VISIBLE);
					}

					if (holder.emptyIcon != null) {
						holder.emptyIcon.setVisibility(View.VISIBLE);
						holder.emptyIcon
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										onRetry();
									}
								});
					}

					if (holder.loadingView != null) {
						holder.loadingView.setVisibility(View.GONE);
					}

					if (holder.emptyText != null) {
						holder.emptyText.setVisibility(View.VISIBLE);
						holder.emptyText.setText(footerText);
					}
				}
				break;
			}
			// Set on every bind, whatever the state. It opens Activity_Billboard with this row's
			// title, its image as type, the position as a string, and flows for all billboards.
			holder.moreView
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = (Integer) view.getTag();
			
					Billboard billboard = getBillboard(position);

					Intent intent = new Intent(context,
							Activity_Billboard.class);
					Bundle bundle = new Bundle();
					bundle.putString("com.jalvebex.video.videotitle", billboard.title);
					bundle.putString("com.jalvebex.video.type", billboard.image);
					bundle.putString("com.jalvebex.video.position",
							String.valueOf(position));
					ArrayList<MainBillboardFlow> items = new ArrayList<MainBillboardFlow>();
					copyFlows(items, billboards);
					bundle.putParcelableArrayList("com.jalvebex.video.billboardlist", items);

					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}

		/**
		 * Each billboard becomes a flow with its subtitle in url. This is the same image-to-type
		 * and url-to-cid mapping the COMPLETE handler reads.
		 */
		private void copyFlows(ArrayList<MainBillboardFlow> target,
				ArrayList<Billboard> src) {
			if ((target == null) || (src == null)) {
				return;
			}

			target.clear();
			for (Billboard flow : src) {
				MainBillboardFlow item = new MainBillboardFlow();
				item.url = flow.subtitle;
				item.title = flow.title;
				item.image = flow.image;
				target.add(item);
			}
		}
		/**
		 * Recolors the tabs only. The row's data and subtitle are left to updateChannelState.
		 */
		private void highlightTab(int itemPosition, int tabPosition,
				ViewHolder holder) {
			Billboard billboard = getBillboard(itemPosition);

			ArrayList<Category> categories = getCategories(billboard);
			if ((holder == null) || (billboard == null) || (categories == null)
					|| (categories.size() <= 0)) {
				return;
			}

			Category category = null;
			if ((tabPosition >= 0) && (tabPosition < categories.size())) {
				category = categories.get(tabPosition);
			}
	
			if (category == null) {
				return;
			}

			// Returns when the clicked tab is already the selected one, so nothing is recolored.
			if ((billboard.subtitle != null)
					&& (billboard.subtitle.trim().length() > 0)
					&& (billboard.subtitle.equals(category.getId()) == true)) {
				return;
			}

			for (int i = 0; i < holder.tabViews.size(); ++i) {
				TextView view = holder.tabViews.get(i);

				if (view != null) {
					view.setTextColor(getResources()
							.getColor(i == tabPosition ? R.color.classify_item_select
									: R.color.classify_item_title));
				}
			}

			if (holder.titleLayout != null) {
				holder.titleLayout.setVisibility(View.VISIBLE);
			}
		}
		
		private class ViewHolder {
			LinearLayout itemContent;
			RelativeLayout titleLayout;
			LinearLayout tabsLayout;
			TextView moreView;
			TextView titleView;
			RelativeLayout headLayout;
			ListView listView;
			RelativeLayout emptyLayout;
			ProgressBar loadingView;
			RelativeLayout emptyLogo;
			ImageView emptyIcon;
			TextView emptyText;
			/**
			 * Stays null until a DATA_LOADED bind finds at least one sub-category. It is rebuilt
			 * when that count changes.
			 */
			ArrayList<TextView> tabViews = null;
		}

		/**
		 * Shows the row's channel state in its nested list. A null adapter is set on the list, and
		 * then nothing else is changed.
		 */
		private void bindChannels(ViewHolder holder, int position) {
			ChannelItemAdapter adapter = getChannelAdapter(position);
			if (holder.listView != null) {
				holder.listView.setAdapter(adapter);
			}
			if (adapter != null) {
				if (holder.emptyLayout != null) {
					holder.emptyLayout.setBackgroundColor(Color.WHITE);
				}

				switch (adapter.state) {
				case ChannelItemAdapter.DATA_LOADED:
					if (holder.listView != null) {
						holder.listView.setVisibility(View.VISIBLE);
					}

					if (holder.emptyLayout != null) {
						holder.emptyLayout.setVisibility(View.GONE);
					}
					break;
				// The list height is read before the spinner replaces it, so the row keeps its
				// height while loading. A zero height, for a list not yet laid out, keeps the
				// existing layout height.
				case ChannelItemAdapter.DATA_LOADING:
					int height = 0;
					if (holder.listView != null) {
						holder.listView.setVisibility(View.GONE);
						height = holder.listView.getHeight();
					}
					if (holder.emptyLayout != null) {
						holder.emptyLayout.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams lp = holder.emptyLayout
								.getLayoutParams();
						if (height > 0) {
							lp.height = height;
						}

						holder.emptyLayout.setLayoutParams(lp);
						int padding = (int) getResources().getDimension(
								R.dimen.classify_view_list_owner_margin);
						holder.emptyLayout.setPadding(0, padding, 0, padding);

						if (holder.emptyLogo != null) {
							holder.emptyLogo.setVisibility(View.VISIBLE);
						}

						if (holder.emptyIcon != null) {
							holder.emptyIcon.setVisibility(View.GONE);
						}

						if (holder.loadingView != null) {
							holder.loadingView.setVisibility(View.VISIBLE);
						}

						if (holder.emptyText != null) {
							holder.emptyText.setVisibility(View.VISIBLE);
							holder.emptyText.setText(context
									.getString(R.string.str_dialog_loading_content));
						}
					}
					break;
				// Row error. The logo area is hidden and the adapter's message is shown.
				case ChannelItemAdapter.NETWORK_CHANGED:
					if (holder.listView != null) {
						holder.listView.setVisibility(View.GONE);
					}

					if (holder.emptyLayout != null) {
						holder.emptyLayout.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams lp = holder.emptyLayout
								.getLayoutParams();
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						holder.emptyLayout.setLayoutParams(lp);
						int padding = (int) getResources().getDimension(
								R.dimen.classify_view_list_owner_margin);
						holder.emptyLayout.setPadding(0, padding, 0, padding);

						if (holder.emptyLogo != null) {
							holder.emptyLogo.setVisibility(View.GONE);
						}

						if (holder.emptyText != null) {
							holder.emptyText.setVisibility(View.VISIBLE);
							holder.emptyText.setText(adapter.message);
						}
					}
					break;
				default:
					break;
				}

				if (adapter.state == ChannelItemAdapter.DATA_LOADED) {
					ArrayList<ChannelItem> items = getChannels(getBillboard(position));
					// No channels yet, so the row is switched to no-data and bound again. The
					// second pass is not DATA_LOADED, so it ends there.
					if (items == null) {
						adapter.state = ChannelItemAdapter.NETWORK_CHANGED;
						adapter.message = context
								.getString(R.string.STR_NO_DATA);
						bindChannels(holder, position);
					} else {
						int count = items.size();
						ViewGroup headLayout = holder.headLayout;
						if (headLayout != null) {
							headLayout.setVisibility(View.VISIBLE);
							RelativeLayout itemHead = (RelativeLayout) headLayout
									.findViewById(R.id.ll_item_head);
							LinearLayout item_1 = (LinearLayout) headLayout
									.findViewById(R.id.list_item_1);
							LinearLayout item_2 = (LinearLayout) headLayout
									.findViewById(R.id.list_item_2);

							if (item_1 != null) {
								item_1.setVisibility(View.GONE);
							}

							if (item_2 != null) {
								item_2.setVisibility(View.GONE);
							}

							// The nested list gets an explicit height because it sits inside a row
							// of the outer list and shows all its rows without scrolling.
							double height = 0.0;
							if (count > 0) {
								double width = VideoBox.getScreenWidth()
										- getResources()
												.getDimension(
														R.dimen.channel_item_padding)
										* 2;
								// The first channel gets a full-width thumbnail at a 5:2 ratio.
								// For example, a 1080 px screen and 20 px padding give 1040 by
								// 416.
								height = width * 2 / 5;
								if (itemHead != null) {
									itemHead.setVisibility(View.VISIBLE);
									HttpThumbnailView thumbnailView = (HttpThumbnailView) itemHead
											.findViewById(R.id.ht_thumbnail);
									if (thumbnailView != null) {
										ViewGroup.LayoutParams lp = thumbnailView
												.getLayoutParams();
										lp.height = (int) height;
										lp.width = (int) width;
										thumbnailView.setLayoutParams(lp);
									}
								}

								int margin = (int) getResources().getDimension(
										R.dimen.classify_view_list_heads_margin);

								if (count > 1) {
									// The second and third channels share a row of two thumbnails.
									// For example, 1080 - 40 - 10 margin gives (1030) / 2 = 515
									// wide and 206 high; this row's height is added to the total.
									width = (VideoBox.getScreenWidth()
											- getResources()
													.getDimension(
															R.dimen.channel_item_padding)
											* 2 - margin) / 2f;
									double thumbHeight = width * 2 / 5;
									height += getResources()
													.getDimension(
															R.dimen.classify_view_list_item_height)
											+ thumbHeight
											+ margin;

									if (item_1 != null) {
										item_1.setVisibility(View.VISIBLE);
										HttpThumbnailView thumbnailView = (HttpThumbnailView) item_1
												.findViewById(R.id.ht_thumbnail);
										if (thumbnailView != null) {
											ViewGroup.LayoutParams lp = thumbnailView
													.getLayoutParams();
											lp.height = (int) thumbHeight;
											lp.width = (int) width;
											thumbnailView.setLayoutParams(lp);
										}
									}

									if ((count > 2) && (item_2 != null)) {
										item_2.setVisibility(View.VISIBLE);
										HttpThumbnailView thumbnailView = (HttpThumbnailView) item_2
												.findViewById(R.id.ht_thumbnail);
										if (thumbnailView != null) {
											ViewGroup.LayoutParams lp = thumbnailView
													.getLayoutParams();
											lp.height = (int) thumbHeight;
											lp.width = (int) width;
											thumbnailView.setLayoutParams(lp);
										}

										ImageView itemIndex = (ImageView) item_2
												.findViewById(R.id.iv_index);
										if (itemIndex != null) {
											itemIndex
													.setImageResource(R.drawable.classify_item_index_3);
										}
									}

									// Each channel after the third adds one item height. With
									// three or fewer, one margin is added instead.
									if (count > 3) {
										height += getResources().getDimension(
												R.dimen.classify_view_list_item_height)
												* (count - 3);
									} else {
										height += margin;
									}
								}

								ViewGroup.LayoutParams lp = holder.listView
										.getLayoutParams();
								lp.height = (int) height;
								holder.listView.setLayoutParams(lp);
							}

							// Channels 0, 1 and 2 are bound to the head slots, and the nested
							// adapter then shows items from index 3 onward.
							if (count > 0) {
								bindChannelItem(items.get(0), itemHead);

								if (count > 1) {
									bindChannelItem(items.get(1), item_1);

									if (count > 2) {
										bindChannelItem(items.get(2), item_2);
									}
								}
							}

							adapter.setItems(items);
						}
					}
				}
			}
		}

		private void bindChannelItem(ChannelItem item, ViewGroup layout) {
			if (item != null) {
				// The item is stored both on the slot and on its iv_more view.
				// channelClickListener reads the first, and headClickListener reads the second.
				layout.setTag(item);
				layout.setOnClickListener(channelClickListener);
				HttpThumbnailView thumb = (HttpThumbnailView) layout
						.findViewById(R.id.ht_thumbnail);
				if (thumb != null) {
					// context is cast to HttpThumbnailViewDispRunnable.IDispThumbnail, so the
					// hosting activity must implement it or the cast throws ClassCastException.
					thumb.loadView(
							item.background,
							(HttpThumbnailViewDispRunnable.IDispThumbnail) context,
							KasUtil.getThumbnailCachePath(item.background),
							null,
							null,
							R.drawable.default_thumbnail);
				}

				HttpThumbnailView headIcon = (HttpThumbnailView) layout
						.findViewById(R.id.head_icon);
				if (headIcon != null) {
					headIcon.loadView(item.logo,
							(HttpThumbnailViewDispRunnable.IDispThumbnail) context,
							KasUtil.getIconCachePath(item.logo), null,
							null, R.drawable.default_channel_icon);
				}

				TextView channel = (TextView) layout
						.findViewById(R.id.tv_channel);
				if (channel != null) {
					channel.setText(item.title);
				}

				TextView des = (TextView) layout.findViewById(R.id.tv_des);

				if (des != null) {
					if (item.desc != null && item.desc.trim().length() > 0) {
						des.setText(item.desc);
						des.setVisibility(View.VISIBLE);
					} else {
						des.setVisibility(View.GONE);
					}
				}

				layout.findViewById(R.id.iv_more).setTag(item);
			}
		}

		/**
		 * Handles clicks on the nested list rows. It reads the ChannelItem stored on the row's
		 * iv_more view and opens it through KasUtil.openChannel.
		 */
		private final AdapterView.OnItemClickListener headClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				View moreView = view.findViewById(R.id.iv_more);
				if (moreView != null) {
					Object object = moreView.getTag();
					if ((object != null) && (object instanceof ChannelItem)) {
						ChannelItem item = (ChannelItem) object;
						KasUtil.openChannel(context, item.id, null);
					}
				}
			}
		};

		/**
		 * Handles clicks on the three head slots, using the ChannelItem tagged on the slot.
		 */
		private final View.OnClickListener channelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object object = v.getTag();
				if ((object != null) && (object instanceof ChannelItem)) {
					ChannelItem item = (ChannelItem) object;
					KasUtil.openChannel(context, item.id, null);
				}					
			}
		};
		/**
		 * Lists the channels after the first three. state and message hold one billboard row's tab
		 * load status, and bindChannels reads them.
		 */
		private final class ChannelItemAdapter extends BaseAdapter {

			public int state = ChannelItemAdapter.DATA_LOADED;
			public String message = null;
			private ArrayList<ChannelItem> items = null;

			public static final int DATA_LOADED = 0;
			public static final int DATA_LOADING = 1;
			public static final int NETWORK_CHANGED = 2;

			@Override
			public Object getItem(int position) {
				return getItemAt(position);
			}

			/**
			 * For example, 5 items give 2 rows, and 3 or fewer give 0 because the head slots
			 * already show them.
			 */
			@Override
			public int getCount() {
				int count = 0;

				if (items != null) {
					count = items.size();
					if (count > 3) {
						count -= 3;
					} else {
						count = 0;
					}
				}

				return count;
			}

			public void setItems(ArrayList<ChannelItem> items) {
				if (this.items != null) {
					this.items.clear();
				}

				this.items = items;
				notifyDataSetChanged();
			}

			/**
			 * Position 0 maps to item 3. A null list gives null, while a position past the end
			 * throws from ArrayList.get.
			 */
			public ChannelItem getItemAt(int position) {
				return (items != null) ? items.get(position + 3) : null;
			}

			@Override
			public long getItemId(int position) {
				return position + 3;
			}

			private void initSubViews(SubViewHolder holder, View convertView) {
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								(int) getResources()
										.getDimension(
												R.dimen.classify_view_list_item_height)));
				holder.indexView = (TextView) convertView
						.findViewById(R.id.tv_item_index);
				holder.iconView = (HttpThumbnailView) convertView
						.findViewById(R.id.head_icon);
				holder.channelView = (TextView) convertView
						.findViewById(R.id.tv_channel);
				holder.descView = (TextView) convertView
						.findViewById(R.id.tv_des);
				holder.moreView = convertView.findViewById(R.id.iv_more);
			}

			private void bindSubItem(SubViewHolder holder, int position,
					View convertView) {
				ChannelItem item = getItemAt(position);

				if (item != null) {
					if (holder.indexView != null) {
						// Shows the overall rank. For example, position 0 has id 3 and is labeled
						// "4", following the three head slots.
						holder.indexView.setText(String
								.valueOf(getItemId(position) + 1));
					}

					if (holder.iconView != null) {
						holder.iconView.loadView(item.logo,
								(HttpThumbnailViewDispRunnable.IDispThumbnail) context,
								KasUtil.getIconCachePath(item.logo), null,
								null, R.drawable.default_channel_icon);
					}

					if (holder.channelView != null) {
						holder.channelView.setText(item.title);
					}

					if (holder.descView != null) {
						holder.descView.setText(item.desc);
					}

					if (holder.moreView != null) {
						holder.moreView.setTag(item);
					}
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				SubViewHolder holder;

				if (convertView == null) {
					holder = new SubViewHolder();
					convertView = inflater.inflate(
							R.layout.classify_subject_list_child_item, null);
					initSubViews(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (SubViewHolder) convertView.getTag();
				}

				bindSubItem(holder, position, convertView);
				return convertView;
			}

			private class SubViewHolder {
				TextView indexView;
				HttpThumbnailView iconView;
				TextView channelView;
				TextView descView;
				View moreView;
			}
		}
	}
}
