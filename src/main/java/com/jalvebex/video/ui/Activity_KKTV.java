/*
 * Shows a category's rooms as a pull-to-refresh list whose rows each hold three room cells, and
 * opens a tapped room in an external app. onCreate sizes the cells, builds the views and calls
 * loadList, which asks SNSManager for the list; the result comes back later through onMsg2. onMsg2
 * keeps the result in profile and passes the room count to the adapter, which turns it into rows
 * and reads profile.rooms when binding cells. The refreshing flag links onRefresh, loadList and
 * onMsg2, so a pull-to-refresh keeps the current rows and only closes the refresh header when a
 * result arrives. A cell tap checks the network, then login, then whether the external app is
 * installed, before it launches the room or offers a download.
 */
package com.jalvebex.video.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.webdownload.MarketDownloadMgr;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.PullToRefreshListView;

public class Activity_KKTV extends Activity_CategoryBase implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
					, IMsgCallback, PullToRefreshListView.OnRefreshListener
{
	private static final String logTag = KasLog.makeTag("Activity_KKTV");
	private PullToRefreshListView listView8 = null;
	private MyAdapter			adapter				= null;

	private ImageView			emptyImage3			= null;
	private TextView			emptyText4			= null;
	private ProgressBar			loadingBar4			= null;
	/**
	 * Last list result whose id matched categoryId; both the adapter and the cell click listener
	 * read its rooms, and it is released in onDestroy.
	 */
	private ProfileItem			profile				= null;
	
	/**
	 * Thumbnail size in pixels, set by initSizes; while either value is 0 the row layout keeps its
	 * own sizes.
	 */
	private int					itemWidth			= 0;
	private int					itemHeight			= 0;
	private String				videoTitle			= null;
	/**
	 * True while a pull-to-refresh request is pending: loadList then skips the spinner and list
	 * reset, and onMsg2 closes the refresh header.
	 */
	private boolean				refreshing			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kktv_page);
		// If the app is not initialized the activity finishes at once and none of the view fields
		// are set.
		if(!VideoBoxApp.mbInited)
		{
			finish();
		}
		else
		{
			context = this;
			Bundle bundle = getIntent().getExtras();
			// The intent extras are expected to carry the page title and the category id that
			// onMsg2 matches results against.
			videoTitle = bundle.getString("com.jalvebex.video.videotitle");
			categoryId = bundle.getString("com.jalvebex.video.cid");
			// The same page value is passed to setPageType in onResume; onMsg2 drops messages
			// whenever selectedIndex differs from lastPageIndex.
			selectedIndex = 26;
			
			// Sizes must exist before the adapter builds its first row, because getView applies
			// them only when both are positive.
			initSizes();
			initViews();
			if (KasUtil.isNetworkAvailable())
			{
				loadList();
			}
			else
			{
				// Offline at start: the empty state shows the no-network text and, since that text
				// is not the login notice, its image becomes a retry button; the list is emptied.
				showEmptyState(true, getString(R.string.s_no_available_network));
				counter = 0;
				setItemCount(counter);
			}
		}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null)
			adapter = null;
		listView8 = null;
		emptyImage3 = null;
		emptyText4 = null;
		loadingBar4 = null;
		if (profile != null)
		{
			// Releases the held result before the reference is dropped.
			profile.release();
			profile = null;
		}
		videoTitle = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reasserts this page's type on every resume, so messages for this page pass the guard in
		// onMsg2.
		setPageType(26);
		kasAnalyse.logSimpleEvent("VIEW_KKTV");
	}
	private void initViews()
	{
		// Uses the resource title unless the intent supplied one.
		String title = getResources().getString(R.string.str_videobar);
		if (videoTitle != null)
			title = videoTitle;
		initTitleBar(title);
		leftButton.setVisibility(View.INVISIBLE);
		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		View v = findViewById(R.id.iv_title_line);
		v.setVisibility(View.VISIBLE);
		// The refresh button reloads with the full spinner when online; offline it only shows a
		// toast.
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (KasUtil.isNetworkAvailable())
				{
					loadList();
				}else {
					Toast.makeText(getApplicationContext(),getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_refresh.setVisibility(View.VISIBLE);
		listView8	=	(PullToRefreshListView) findViewById(R.id.list);
		emptyImage3	=	(ImageView) findViewById(R.id.iv_empty);		
		emptyText4	=	(TextView) findViewById(R.id.tv_empty);
		loadingBar4	=	(ProgressBar) findViewById(R.id.pv_loading);

		adapter 	= 	new MyAdapter(context);
		listView8.setListAdapter(adapter);
		// The list shows rl_empty whenever the adapter reports zero rows, which setItemCount(0)
		// produces.
		listView8.setEmptyView(findViewById(R.id.rl_empty));
		listView8.setOnItemClickListener(this);
		listView8.setOnScrollListener(this);
		listView8.setOnRefreshListener(this);
	}
	private void initSizes()
	{
		// Seven dp of spacing, with four gaps across three columns. Example: on a 1080 px screen
		// at density 3, the offset is 21 px, so the width is (1080 - 84) / 3 = 332 and the height
		// is 332 * 3 / 4 = 249.
		float offset = KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, this);
		itemWidth = (VideoBox.getScreenWidth() - (int)(4*offset))/3;
		itemHeight = itemWidth*3/4;
	}
	@Override
	public void onMsg2(IMsg msg) {
		if (selectedIndex != lastPageIndex)
		{
			return; //不是当前类别返回
		}		
		switch (msg.getType()) {
		case TYPE_GETKKTVLIST_COMPLETE:
				// An arg of 0 means success; any other arg is treated like an empty result.
				if (msg.getArg() == 0)
				{
					Object obj = msg.getData();
					if (obj != null)
					{
						ProfileItem item = (ProfileItem) obj;
						// A result for another category leaves the switch here, so the refresh
						// header stays open until a matching result arrives.
						if (!item.id.equals(categoryId))
							break;
						profile = item;
						if (profile.rooms.size() > 0)
						{
							showEmptyState(false, null);
							// Passes the room count; the adapter turns it into a row count.
							setItemCount(profile.rooms.size());
						}
						else
						{
							showEmptyState(true, context.getString(R.string.STR_NO_DATA));
							setItemCount(0);
						}
					}
					else{
						showEmptyState(true, context.getString(R.string.STR_NO_DATA));
						setItemCount(0);
					}
				}
				else
				{//failed
					showEmptyState(true, context.getString(R.string.STR_NO_DATA));
					setItemCount(0);
				}	
				// Closes the refresh header after a success, an empty result or a failure alike.
				if (refreshing)
				{
					refreshing = false;
					listView8.onRefreshComplete();
				}
			break;
		default:
			break;
		}
	}

	/**
	 * No action here; taps are handled by the per-cell listener in the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	protected void showLoading(boolean showLoading)
	{
		// Acts only when asked to show; hiding happens in showEmptyState, which always hides the
		// spinner.
		if (loadingBar4 != null && showLoading)
		{
			emptyImage3.setVisibility(View.GONE);
			loadingBar4.setVisibility(View.VISIBLE);
			emptyText4.setText(KasConfigManager.app.getString(R.string.str_dialog_loading_content));
			emptyText4.setVisibility(View.VISIBLE);
		}
	}
	protected void showEmptyState(boolean show,String info)
	{
		if (show)
		{
			emptyImage3.setVisibility(View.VISIBLE);
			// A null info keeps the previous text, image and tap action and only makes the empty
			// views visible.
			if (info != null)
			{
				emptyText4.setText(info);
				// The image and its tap action depend on the text. The login notice (compared
				// ignoring case) makes a tap start login when the user is logged out; any other
				// text makes a tap reload the list.
				if (info.compareToIgnoreCase(getString(R.string.str_inbox_login_notify)) == 0)
				{
					emptyImage3.setClickable(true);
					emptyImage3.setImageResource(R.drawable.ic_gallery_empty_login);
					emptyImage3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							LoginManager l = LoginManager.getInstance();
							if (l != null)
							{
								if (!l.isLoggedIn())
								{
									l.startLogin(false, 133,Activity_KKTV.this);
								}
							}
						}
					});
				}
				else
				{
					emptyImage3.setClickable(true);
					emptyImage3.setImageResource(R.drawable.ic_gallery_empty);
					emptyImage3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (KasUtil.isNetworkAvailable())
							{
								loadList();
							}else {
								Toast.makeText(getApplicationContext(),getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
			emptyText4.setVisibility(View.VISIBLE);
		}
		else{
			emptyImage3.setVisibility(View.GONE);
			emptyText4.setVisibility(View.GONE);
		}
		loadingBar4.setVisibility(View.GONE);
	}
	/**
	 * c is a number of rooms, not rows.
	 */
	public void setItemCount(int c) {
		if (adapter != null)
		{
			adapter.setCount(c);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll-state changes go to the base class handler.
		onListScrollState(view,scrollState);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key is consumed with no action; every other key gets the default handling.
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	private void loadList()
	{
		KasLog.log(logTag, "getList() <-----");
		
		// A normal load clears the list and shows the spinner. During a pull-to-refresh the header
		// already shows progress, so the current rows stay visible.
		if (!refreshing)
		{
			showEmptyState(false, null);
			showLoading(true);	
			setItemCount(0);			
		}
		// The request is asynchronous; its result reaches onMsg2.
		SNSManager.getInstance().getKKTVList2();
		KasLog.log(logTag, "getList() ----->");
	}
	@Override
	public void onRefresh()
	{
		if (KasUtil.isNetworkAvailable())
		{
			refreshing = true;
			loadList();
		}else {
			// Offline, the refresh is ended at once, so the header does not spin forever.
			refreshing = false;
			listView8.onRefreshComplete();
			Toast.makeText(getApplicationContext(),getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}
    /**
     * Returns true only when the external package is installed with a version code of at least 28;
     * a missing package gives false, and a null context throws at once.
     */
    public static boolean isMeshowInstalled(Context context) {  
        if(context == null) {  
            throw new NullPointerException();
        }  
        PackageManager pm = context.getPackageManager();  
        try {  
            PackageInfo packageInfo =   
                pm.getPackageInfo("com.melot.meshow", 0);  
            return packageInfo.versionCode >= 28;  
        } catch (PackageManager.NameNotFoundException e) {  
            return false;  
        }  
    }  
    /**
     * Fixed download address used by the download dialog in the cell click listener.
     */
    public static String getDownloadUrl()
    {
    	return "https://www.live.example/Share/download/partner/app.apk";
    }
	
	/**
	 * Each adapter row holds up to three rooms, so its count is the room count divided by three,
	 * rounded up.
	 */
	private final class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Number of rooms, as set through setCount.
		 */
		private int itemCount = 0;
		
		public MyAdapter(Context c){
			inflater = LayoutInflater.from(c);
		}
		public void setCount(int c)
		{
			itemCount = c;
		}
		@Override
		public int getCount() {
			// Ceiling division. Example: 7 rooms gives 7 / 3 = 2 with remainder 1, so 3 rows; 0 or
			// a negative count gives 0 rows.
			int num = 0;
			if (itemCount > 0)
			{
				num = itemCount/3;
				if (itemCount%3 > 0)
				{
					num++;
				}
			}
			return num;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A fresh row inflates the layout, caches the views of all three cells in a holder and
			// attaches the shared click listener once per cell; recycled rows reuse the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.kktv_page_list_item, null);
				holder.cell1 = (RelativeLayout) convertView.findViewById(R.id.rl_view1);
				holder.cell1.setOnClickListener(itemClickListener);
				holder.thumb1 = (HttpThumbnailView) convertView.findViewById(R.id.iv_icon1);
				holder.name1 = (TextView) convertView.findViewById(R.id.tv_name1);
				holder.count1 = (TextView) convertView.findViewById(R.id.tv_count1);
				holder.level1 = (TextView) convertView.findViewById(R.id.tv_lvl1);
				holder.rookieIcon1 = (ImageView) convertView.findViewById(R.id.iv_rookie1);
				convertView.findViewById(R.id.rl_content1).setBackgroundColor(getResources().getColor(R.color.white));

				holder.cell2 = (RelativeLayout) convertView.findViewById(R.id.rl_view2);
				holder.cell2.setOnClickListener(itemClickListener);
				holder.thumb2 = (HttpThumbnailView) convertView.findViewById(R.id.iv_icon2);
				holder.name2 = (TextView) convertView.findViewById(R.id.tv_name2);
				holder.count2 = (TextView) convertView.findViewById(R.id.tv_count2);
				holder.level2 = (TextView) convertView.findViewById(R.id.tv_lvl2);
				holder.rookieIcon2 = (ImageView) convertView.findViewById(R.id.iv_rookie2);
				convertView.findViewById(R.id.rl_content2).setBackgroundColor(getResources().getColor(R.color.white));

				holder.cell3 = (RelativeLayout) convertView.findViewById(R.id.rl_view3);
				holder.cell3.setOnClickListener(itemClickListener);
				holder.thumb3 = (HttpThumbnailView) convertView.findViewById(R.id.iv_icon3);
				holder.name3 = (TextView) convertView.findViewById(R.id.tv_name3);
				holder.count3 = (TextView) convertView.findViewById(R.id.tv_count3);
				holder.level3 = (TextView) convertView.findViewById(R.id.tv_lvl3);
				holder.rookieIcon3 = (ImageView) convertView.findViewById(R.id.iv_rookie3);
				convertView.findViewById(R.id.rl_content3).setBackgroundColor(getResources().getColor(R.color.white));

				// One LayoutParams instance is shared by the three thumbnails and another by the
				// three cells; this is skipped when initSizes gave no positive size.
				if (itemWidth > 0 && itemHeight > 0)
				{
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0,0);
					lp.width = itemWidth;
					lp.height = itemHeight;
					holder.thumb1.setLayoutParams(lp);
					holder.thumb2.setLayoutParams(lp);
					holder.thumb3.setLayoutParams(lp);
					
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,0);
					llp.width = itemWidth;
					llp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					holder.cell1.setLayoutParams(llp);
					holder.cell2.setLayoutParams(llp);
					holder.cell3.setLayoutParams(llp);
				}
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The name color is put into a font tag, and Html.fromHtml renders the member count in
			// that color, followed by the suffix string.
			int m_namecolor = getResources().getColor(R.color.username);
			RoomInfo m;
			if (null != profile)
			{
				// Row position p covers rooms 3p to 3p+2. Example: with 7 rooms, row 2 covers 6, 7
				// and 8, so cell 1 shows room 6 and cells 2 and 3 are hidden.
				for (int i = 0; i < 3; i++) {
					int pos = position*3+i;
					// Slots past the last room are set to GONE. Filled slots are set back to
					// VISIBLE below, since a recycled row may have hidden them.
					if(pos > profile.rooms.size() - 1) {
						switch (i) {
						case 0:
							holder.cell1.setVisibility(View.GONE);
							break;
						case 1:
							holder.cell2.setVisibility(View.GONE);
							break;
						case 2:
							holder.cell3.setVisibility(View.GONE);
							break;
						default:
							break;
						}// end switch
					} else {
						m = profile.rooms.get(pos);
						if (m != null) 
						{
							String imageUrl = KasUtil.getImageUrl(m.thumbUrl);
							String tmp = "<font color="+m_namecolor+">"+m.memberCount+"</font>"+getResources().getString(R.string.str_member_kktv);

							switch (i) {
							case 0:
								holder.cell1.setVisibility(View.VISIBLE);
								// The room index in the tag is how itemClickListener finds the
								// tapped room.
								holder.cell1.setTag(pos);
								holder.name1.setText(m.name);
								holder.thumb1.loadView(m.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)(context),imageUrl, null, null,R.drawable.default_thumbnail);
								holder.count1.setText(Html.fromHtml(tmp));
								
								setLevelBadge(holder.level1, m.level);
								

								//先隐藏图标
								holder.rookieIcon1.setVisibility(View.GONE);
								//新手标记
								if (m.rookie)
								{
									// Only one badge shows, checked in order: rookie, then starW,
									// then starM.
									holder.rookieIcon1.setBackgroundResource(R.drawable.rookie_icon);
									holder.rookieIcon1.setVisibility(View.VISIBLE);
								}else if (m.starW)
								{
									holder.rookieIcon1.setBackgroundResource(R.drawable.star_w);
									holder.rookieIcon1.setVisibility(View.VISIBLE);
								}else if(m.starM){
									holder.rookieIcon1.setBackgroundResource(R.drawable.star_m);
									holder.rookieIcon1.setVisibility(View.VISIBLE);
								}
								break;
							case 1:
								holder.cell2.setVisibility(View.VISIBLE);
								holder.cell2.setTag(pos);
								holder.name2.setText(m.name);
								holder.thumb2.loadView(m.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)(context), imageUrl, null, null,R.drawable.default_thumbnail);
								holder.count2.setText(Html.fromHtml(tmp));

								setLevelBadge(holder.level2, m.level);

								//先隐藏图标
								holder.rookieIcon2.setVisibility(View.GONE);
								//新手标记
								if (m.rookie)
								{
									holder.rookieIcon2.setBackgroundResource(R.drawable.rookie_icon);
									holder.rookieIcon2.setVisibility(View.VISIBLE);
								}else if (m.starW)
								{
									holder.rookieIcon2.setBackgroundResource(R.drawable.star_w);
									holder.rookieIcon2.setVisibility(View.VISIBLE);
								}else if(m.starM){
									holder.rookieIcon2.setBackgroundResource(R.drawable.star_m);
									holder.rookieIcon2.setVisibility(View.VISIBLE);
								}
								break;
							case 2:
								holder.cell3.setVisibility(View.VISIBLE);
								holder.cell3.setTag(pos);
								holder.name3.setText(m.name);
								holder.thumb3.loadView(m.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)(context), imageUrl, null, null,R.drawable.default_thumbnail);
								holder.count3.setText(Html.fromHtml(tmp));

								setLevelBadge(holder.level3, m.level);

								//先隐藏图标
								holder.rookieIcon3.setVisibility(View.GONE);
								//新手标记
								if (m.rookie)
								{
									holder.rookieIcon3.setBackgroundResource(R.drawable.rookie_icon);
									holder.rookieIcon3.setVisibility(View.VISIBLE);
								}else if (m.starW)
								{
									holder.rookieIcon3.setBackgroundResource(R.drawable.star_w);
									holder.rookieIcon3.setVisibility(View.VISIBLE);
								}else if(m.starM){
									holder.rookieIcon3.setBackgroundResource(R.drawable.star_m);
									holder.rookieIcon3.setVisibility(View.VISIBLE);
								}
								break;
							}// end switch
						}
					}
				}// end for
			}
			return convertView;
		}
		/**
		 * Levels fall into three tiers, each with its own icon. Levels 1 to 6 show level - 1 with
		 * icon1, 7 to 11 show level - 6 with icon2, and 12 and above show level - 11 with icon3.
		 * Example: level 9 shows "3" with icon2. A level of 0 or less clears the text and icon.
		 */
		private void setLevelBadge(TextView level, int realLevel)
		{
			if (level != null && realLevel > 0)
			{
				if (realLevel < 7) {
					level.setText(String.valueOf(realLevel - 1));
					level.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lvl_icon1, 0);
				} else if (realLevel < 12) {
					level.setText(String.valueOf(realLevel - 6));
					level.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lvl_icon2, 0);
				} else if (realLevel >= 12) {
					level.setText(String.valueOf(realLevel - 11));
					level.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lvl_icon3, 0);
				}
			}
			else if (level != null)
			{
				level.setText("");
				level.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		/**
		 * Reads the room index from the cell tag. When offline the tap does nothing. A logged-out
		 * user is sent to login. A logged-in user without the external app gets a download dialog;
		 * otherwise the room opens in that app.
		 */
		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				if (index >=0)
				{
					if (KasUtil.isNetworkAvailable())
					{
						LoginManager l = LoginManager.getInstance();
						if (l != null)
						{
							if (!l.isLoggedIn())
							{
								l.startLogin(false, 0,context);
							}
							else
							{
								// The OK button closes the dialog and starts the APK download; the
								// cancel handler adds no action of its own.
								if (!isMeshowInstalled(context)) {
									final KasEditorDialog dialog = new KasEditorDialog(context);
									dialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {		
										@Override
										public void onOkClick(View source) {
											dialog.dismissDialog();
											MarketDownloadMgr.getInstance(KasConfigManager.app.getApplicationContext()).downloadApk(getDownloadUrl());
										}
									});
									dialog.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
										@Override
										public void onCancelClick(View source) {
										}
									});
									dialog.setTitleText(getResources().getString(R.string.str_dialog_tip_title));
									dialog.setMessageText(getString(R.string.STR_KKTV_NOTINSTALLED));
									dialog.showDialog();
									return;
								}
								
								// The tag is only set while profile is non-null, so profile holds
								// the list this index came from.
								RoomInfo	room = profile.rooms.get(index);
										
								// An explicit component with the launcher action and category
								// starts the external app's room screen directly.
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setComponent(new ComponentName("com.melot.meshow", "com.melot.meshow.room.RoomLauncher"));
								// Passes the parsed room id, an app id and the stored user id as
								// extras.
								intent.putExtra("roomId", KasUtil.parseId(room.roomId));
								intent.putExtra("appId", "YOUR_APP_ID");
								intent.putExtra("uid", SharedPreference_Manager.getInstance().getUserId());
								startActivity(intent);
							}
						}
					}	
				}
			}					
		};
		
		/**
		 * Caches the views of a row's three cells, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			RelativeLayout cell1;
			HttpThumbnailView thumb1;
			TextView name1;
			TextView count1;
			TextView level1;
			ImageView rookieIcon1;
			
			RelativeLayout cell2;
			HttpThumbnailView thumb2;
			TextView name2;
			TextView count2;
			TextView level2;
			ImageView rookieIcon2;
			
			RelativeLayout cell3;
			HttpThumbnailView thumb3;
			TextView name3;
			TextView count3;
			TextView level3;
			ImageView rookieIcon3;
		}
	}// end adapteer	
}
