/*
 * Base fragment for the channel screens; subclasses override its empty hooks (createPageView,
 * onPageChanged, onFilterChanged, onMsg2, onKeyDown). Between onResume and onPause it is
 * registered with MsgManager, and list rows come either from videoManager or from the online or
 * search database tables. Downloads run playVideo, then confirmDownload, then
 * videoManager.download, after login, SD card, network and free-space checks. Paid videos run
 * payVideo, then a pay auth request, and then one of the two OK listeners that read payAuthInfo
 * and payDialog. The filter grid writes filterValues, filterNames and selectedPositions, which
 * build the property string and the filter label. updateLoadCount sets hasMore, and the list
 * adapter uses it to decide whether its last row is a load-more row.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.kasbanner.kasBannerMgr;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.PayAuthInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasGridView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.JalvebexMenu;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * 频道功能Fragment基类,包含一些基本的方法.
 * 比如：onPause，onResume....
 * */
public class Fragment_CategoryBase extends Fragment implements RecognizerDialogListener, IMsgCallback {

    private static final String TAG = KasLog.makeTag("Fragment_CategoryBase");
	/**
	 * Rows per server page. A loaded count that is an exact multiple of it means more rows may
	 * follow, and getView uses it to find the load-more row.
	 */
	protected static final int PAGE_SIZE = KasUtil.toInt("50");
	protected int currentState = 0;

	protected Handler handler = new Handler();

	protected View rootView;
	/**
	 * Set in onResume from MsgManager.addCallback and used in onPause to unregister. It stays null
	 * until the first resume, so onPause skips removal in that case.
	 */
	protected String msgCallbackId = null;           //消息回调id
	protected boolean notifyError = false;

	protected Context mContext = null;       //上下文
	protected ImageView emptyIcon = null;     //空白时显示的提示图标
	protected TextView emptyText = null;      //空白操作时显示的提示文字
	protected ProgressBar loadingProgress = null; //进度条：转小圈圈
	protected boolean allDataLoaded = false;
	/**
	 * 条目的模式，为7时列表最后一项的“加载更多”判断不同
	 */
	protected static int itemMode = 0;

	protected Button button1 = null;
	protected Button button2 = null;
	protected Button button3 = null;
	protected TextView headerText = null;

	protected ArrayList<SubCategory> subCategories = null;
	protected GalleryAdapter galleryAdapter = null;
	protected KasAndroidGallery gallery = null;
	protected int categoryId = -1;

	/**
	 * Its row count is set from outside with setCount and is not derived from the data. The
	 * download dialogs reset it to loadedCount and redraw.
	 */
	protected EfficientAdapter listAdapter = null;
	/**
	 * 已加载的条目数
	 */
	protected int loadedCount = 0;

	/**
	 * Passed as an extra to the search screen, together with tagFlag, by searchClickListener.
	 */
	protected String cid = null;   //存的是cid
	protected String tagFlag = null;

	protected View.OnTouchListener listTouchListener = null;
	/**
	 * The adapter attaches this to a row's play icon only when it inflates a new row. It must
	 * therefore be assigned before rows are first created, or early rows keep a null listener.
	 */
	protected View.OnTouchListener playTouchListener = null;
	protected View.OnTouchListener thumbTouchListener = null;

	/**
	 * Supplies rows when the online view is not in database mode. onResume re-queries it while a
	 * load-more row is pending, and confirmDownload downloads through it.
	 */
	protected BaseVideoManager videoManager = null;
	/**
	 * 因为中间插入了登陆动作，这里要保存登陆之前用户的选择位置
	 */
	protected int payPosition = -1;
	/**
	 * 未登录时点击缓存视频保存位置
	 */
	protected int pendingPlayPosition = 0;

	/**
	 * 因为中间插入了登陆动作，这里要保存登陆之前用户的选择实例
	 */
	protected BaseVideoManager pendingVideoManager = null;
	protected int loadDirection = 0; 

	/**
	 * 指示现在是否正在惯性滚动
	 */
	protected boolean isFlinging = false;
	/**
	 * 指示现在列表的最后一个item是否在显示,是否需要加载数据。显示Loading...
	 */
	protected boolean loadingMore = false;

	protected boolean isExiting = false;

	/**
	 *进度条dialog
	 */
	protected KasProgressDialog progressDialog = null;

	/**
	 * 付费视频id
	 */
	protected int payVideoId = 0;
	
	/**
	 * 付费返回信息
	 */
	protected PayAuthInfo payAuthInfo = null;

	/**
	 * Set in the folder dialog's OK handler to the chosen Category's image field, then sent with
	 * addFavorite.
	 */
	protected String selectedFolderId = null;

	/**
	 * One entry per filter group. The expandable list shows one group per entry, and each entry's
	 * properties fill that group's grid.
	 */
	protected ArrayList<TagInfo> filterGroups = null;  //筛选分组
	/**
	 * Built by the grid click handler as "{" plus the comma-joined chosen property ids plus "}".
	 * It becomes null when every group is set to All.
	 */
	protected String property = null; //child 用来加载数据用的

	/**
	 * Keyed by group position. Each value is the chosen property id, or "" when the group is set
	 * to All.
	 */
	protected SparseArray<String> filterValues = new SparseArray<String>();//child id
	/**
	 * Titles of the chosen properties, keyed by group position. getFilterText joins them into the
	 * filter label.
	 */
	protected HashMap<Integer, String> filterNames = new HashMap<Integer, String>();//child name

	protected SparseArray<View_AbsBase> pageViews = new SparseArray<View_AbsBase>();
	/**
	 * Set only by updateLoadCount. getView needs it to be true before it draws the last row as a
	 * load-more row.
	 */
	protected boolean hasMore = false;

	/**
	 * Set in onPause and cleared in onResume. onAddCategoryResult shows no toasts while it is
	 * true.
	 */
	protected boolean isPaused = false;
	//text search
	protected ListView searchListView = null;
	protected EditText searchEdit = null;
	protected RecognizerDialog recognizerDialog = null;

	protected KasViewPager viewPager = null;

	//friend popup

	protected PopupWindow popupWindow = null;
	protected PopupListAdapter popupAdapter = null;

	protected View_Online onlineView = null;//online_page_view
	protected boolean searchDbMode = false;//true时查询搜索数据,false时查询在线数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		KasLog.debug(TAG, "onCreate <----");
		super.onCreate(savedInstanceState);
		KasLog.debug(TAG, "onCreate ---->");
	}

	@Override
	public void onPause() {
		KasLog.debug(TAG, "onPause <----");
		// Unregisters so no messages reach this fragment while it is paused. onResume registers
		// again and stores a new id.
		if (this.msgCallbackId != null)
		{
			MsgManager.getInstance().removeCallback(this.msgCallbackId);
		}
		super.onPause();
		isPaused = true;
		KasLog.debug(TAG, "onPause ---->");
	}

	@Override
	public void onResume() {
		KasLog.debug(TAG, "onResume <----");
		super.onResume();
		isPaused = false;
		//注册消息回调
		this.msgCallbackId = MsgManager.getInstance().addCallback(this);
		//如果还需要加载新数据
		if (loadingMore && null != videoManager)
		{
			// getView leaves loadingMore true when the load-more row was the last one bound.
			// Querying again on resume makes the next page arrive even after the fragment was
			// away.
			videoManager.query();
		}
		KasLog.debug(TAG, "onResume ---->");
	}

	@Override
	public void onDestroy() {
		KasLog.debug(TAG, "onDestroy <----");	
		// Releases dialogs and the menu and drops collections and references. Most steps are
		// null-guarded, so a fragment that never built a dialog is torn down without errors.
		if (null != selectedPositions)
		{
			selectedPositions.clear();
			selectedPositions = null;
		}
		if (null != menu)
		{
			menu.release();
			menu = null;
		}
	
		if (null != handler){
			handler = null;
		}
		if (null != progressDialog){
			progressDialog.release();
			progressDialog = null;
		}
		if (null != payDialog){
			payDialog.release();
			payDialog = null;
		}
		if (null != folderDialog){
			folderDialog.release();
			folderDialog = null;
		}
		if (null != createFolderDialog){
			createFolderDialog.release();
			createFolderDialog = null;
		}
		if (null != reviewDialog){
			reviewDialog.release();
			reviewDialog = null;
		}
		if (null != filterValues){
			filterValues.clear();
			filterValues = null;
		}
		if (null != filterNames){
			filterNames = null;
			filterNames = null;
		}
		if (null != popupWindow){
			popupWindow = null;
		}
		if (null != popupAdapter){
			popupAdapter = null;
		}
			recognizerDialog = null;
		if (null != share){
			share.dismissDialogs();
			share = null;
		}
	
		// 移除可能存在的banner
		kasBannerMgr.getInstance().destroyViews(mContext);
		// Cleared only after destroyViews, which still needs the context to remove banners.
		mContext = null;
		super.onDestroy();
		KasLog.debug(TAG, "onDestroy ---->");
	}
	//-------------------------------------------------------
	//意义：显示读取数据的进度条，显示标示语
	//入参：boolean isShow //是否显示进度条
	protected void showLoadingView(boolean isShow)
	{
		// Does nothing when isShow is false; callers hide the spinner through showEmptyView.
		// emptyIcon and emptyText must be bound whenever loadingProgress is.
		if (null != loadingProgress && isShow)
		{
			emptyIcon.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.VISIBLE);
		}
	}
	//-------------------------------------------------------
	//意义：显示空白操作的时候的框，并显示相关文字
	//入参：boolean isShow //是否显示空白提示
	protected void showEmptyView(boolean isShow, String strPrompts)
	{
		// Needs emptyIcon, emptyText and loadingProgress bound. The spinner is hidden in both
		// branches, so this also ends a loading state.
		if(isShow)
		{
			emptyIcon.setVisibility(View.VISIBLE);
			if (null != strPrompts)
			{
				emptyText.setText(strPrompts);
				// The prompt is compared case-insensitively with the two network strings. Either
				// match shows the network icon and makes it non-clickable; any other text shows
				// the no-video icon and is clickable. A null prompt keeps the previous text and
				// image.
				if(strPrompts.compareToIgnoreCase(getString(R.string.s_no_wifi)) == 0)
				{	
					emptyIcon.setClickable(false);
					emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if(strPrompts.compareToIgnoreCase(getString(R.string.s_no_available_network)) == 0)
				{
					emptyIcon.setClickable(false);
					emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else
				{
					emptyIcon.setImageResource(R.drawable.no_video_icon);
					emptyIcon.setClickable(true);
				}
			}
			emptyText.setVisibility(View.VISIBLE);					
		}
		else
		{		
			emptyIcon.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
		loadingProgress.setVisibility(View.GONE);
	}
	
	protected void bindSearchButtons(View _view)
	{
		// Each of the three buttons gets its own listener instance from onRefresh, and all of them
		// switch on the clicked view's id.
		Button btn1 = (Button)_view.findViewById(R.id.search_video);
		Button btn2 = (Button)_view.findViewById(R.id.search_channel);
		Button btn3 = (Button)_view.findViewById(R.id.search_friend);
		
		btn1.setOnClickListener(onRefresh());
		btn2.setOnClickListener(onRefresh());
		btn3.setOnClickListener(onRefresh());
	}
	
	/**
	 * The listener casts mContext to Activity_NewSearch, so these buttons only work when that
	 * activity hosts the fragment. Ids map to fragment indexes 0, 1 and 2.
	 */
	private View.OnClickListener onRefresh()
	{
		return new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				int key = v.getId();
				switch (key)
				{
				case R.id.search_video:
					((Activity_NewSearch) mContext).switchFragment(0); // 显示 视频
					break;
				case R.id.search_channel:
					((Activity_NewSearch) mContext).switchFragment(1); // 显示 频道
					break;
				case R.id.search_friend:
					((Activity_NewSearch) mContext).switchFragment(2); // 显示 好友
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Always returns false, so the host handles every key unless a subclass overrides this.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	//========================================
	//自定义内部类,adapter
	public final class EfficientAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private int count = 0;

		public EfficientAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public void setCount(int count)
		{
			this.count = count;
		}

		public int getCount()
		{
			return this.count;
		}

		public Object getItem(int position)
		{
			return Integer.valueOf(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			VideoNode videoNode = null;
			ViewHolder holder = null;
			// New rows get their holder and both thumbnail size params once; recycled rows reuse
			// them through the view tag.
			if (null == convertView)
			{
				convertView = inflater.inflate(R.layout.online_page_list_item, null);
				holder = new ViewHolder();
				//加载圈
				holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				//正在加载....
				holder.controlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				//缩略图
				holder.thumb = (HttpThumbnailView) convertView.findViewById(R.id.icon);
				//名称
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				//00:00:00
				holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
				//播放按钮
				holder.playIcon = ((ImageView) convertView.findViewById(R.id.iv_play));
				holder.playIcon.setOnTouchListener(playTouchListener);
				
				//详细介绍
				holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);				
				//来源网站
				holder.siteText = (TextView) convertView.findViewById(R.id.tv_site);				
				//收费
				holder.payIcon = ((ImageView) convertView.findViewById(R.id.iv_pay_icon));				
				//评分板块
				holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.lin_score);				
				holder.scoreBigIcon = (ImageView) convertView.findViewById(R.id.iv_score_big);
				holder.scoreSmallIcon = (ImageView) convertView.findViewById(R.id.iv_score_small);
				holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
				holder.videoThumbParams = new RelativeLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
						(int) getResources().getDimension(R.dimen.inbox_page_list_item_icon_video_height));
				holder.albumThumbParams = new RelativeLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
						(int) getResources().getDimension(R.dimen.inbox_page_list_item_icon_album_height));

				convertView.setTag(holder);
			} else
				holder = ((ViewHolder) convertView.getTag());
			// Bind the data efficiently with the holder.
			//加载更多
			loadingMore = (position > 0) && (position == this.count - 1) 
					&& (position < Integer.MAX_VALUE) && ((this.count - 1) % PAGE_SIZE == 0)
					&& hasMore;
			// A load-more row fetches no data, so videoNode stays null and only the spinner and
			// text are shown.
			if (!loadingMore)//不需要加载新数据
			{
				//获得条目信息.
				if (onlineView != null && onlineView.isDbMode()) {
					if (searchDbMode) {
						videoNode = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position);
					} else {
						videoNode = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position);
					}
				} else {
					videoNode = videoManager.getVideo(position);
				}
			}
	
			// 该项是否是专辑
			boolean isAlbum = false;
			// icon时的图像宽高
			if (null != videoNode) {
				isAlbum = KasUtil.isAlbum(videoNode);
				// A node with albumId of zero or less, and a null node, use the video thumbnail
				// size; a positive albumId uses the taller album size.
				if (videoNode.albumId <= 0) {
					holder.thumb.setLayoutParams(holder.videoThumbParams);
				} else {
					holder.thumb.setLayoutParams(holder.albumThumbParams);
				}
			} else {	
				holder.thumb.setLayoutParams(holder.videoThumbParams);
			}
			
			// For mode 7 the flag is computed again with the page-boundary test, after the row's
			// data lookup above has already used the first result.
			if (itemMode == 7)
			{
				loadingMore = (position > 0) && (position == this.count - 1) 
						&&((this.count - 1) % PAGE_SIZE == 0 && hasMore);
			}
			//如果是 加载更多
			if (loadingMore) 
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.controlText.setVisibility(View.VISIBLE);			
				// Both branches set these views because recycled rows may have come from the other
				// kind of row.
				convertView.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			} else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.controlText.setVisibility(View.GONE);			
				convertView.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
			}
			if (null != videoNode)
			{
				// Placeholder while the thumbnail loads; album rows use summary_thumb_bg instead
				// of default_thumbnail.
				int resId = R.drawable.default_thumbnail;
				if (isAlbum) 
				{
					resId = R.drawable.summary_thumb_bg;
				}
				// The cast requires the hosting context to implement IDispThumbnail.
				holder.thumb.loadView(videoNode.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) mContext,
						videoNode.thumbnailPath, null, null, resId);
				////名字
				holder.nameText.setText(videoNode.name);
				holder.nameText.setMaxLines(2);
				
				//需要显示收费
				holder.payIcon.setVisibility(videoNode.payType == 0? View.GONE : View.VISIBLE);
				
				//如果名字已经显示两行，介绍只显示一行.
				if (holder.nameText.getLineCount() > 1) {
					holder.descText.setMaxLines(1);
				} else {
					holder.descText.setMaxLines(2);
				}
				
				//分数
				if(videoNode.score != null && videoNode.score.length() > 0)
				{
					holder.scoreLayout.setVisibility(View.VISIBLE);
					//分数分成整数和小数部分
					String myArray[] = videoNode.score.split("\\.");  
					if(myArray.length > 1)
					{
						if (myArray[0] != null && myArray[0].length() > 0) {
							int id = KasUtil.getResourceId(mContext, myArray[0], "iv_score_big_");
							if (id != 0) {
								holder.scoreBigIcon.setBackgroundResource(id);
							} else {
								holder.scoreLayout.setVisibility(View.GONE);
							}				
						}
						if (myArray[1] != null && myArray[1].length() > 0) {
							int id = KasUtil.getResourceId(mContext, myArray[1], "iv_score_small_");
							if (id != 0) {
								holder.scoreSmallIcon.setBackgroundResource(id);
							} else {
								holder.scoreLayout.setVisibility(View.GONE);
							}
						}
					}
					else {
						holder.scoreLayout.setVisibility(View.GONE);
					}
				}
				else {
					holder.scoreLayout.setVisibility(View.GONE);
				}
				// The detail line is hidden by default and shown only for album rows below.
				holder.detailText.setVisibility(View.GONE);
				
				// Album rows show the play icon, hide the duration badge, fall back to the
				// not-available string when the description is blank, and show the detail text.
				if(isAlbum)
				{	
					holder.playIcon.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.GONE);
					if (videoNode.description != null && videoNode.description.trim().length() > 0) {
						holder.descText.setText(videoNode.description);
					} else {
						holder.descText.setText(R.string.str_video_duration_not_available);
					}
					holder.descText.setMaxLines(1);
					holder.descText.setVisibility(View.VISIBLE);
					holder.nameText.setMaxLines(1);
					
					if (videoNode != null){
						holder.detailText.setText(videoNode.detail);
					}
					holder.detailText.setVisibility(View.VISIBLE);
				}
				else 
				{
					// Types "3" and "2" get no play icon and no duration badge. Their description
					// is shown only when non-empty.
					if(videoNode.type != null
							&&(videoNode.type.equalsIgnoreCase("3") ||videoNode.type.equalsIgnoreCase("2")))
					{
						holder.playIcon.setVisibility(View.GONE);
						convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.GONE);
						if (videoNode.description != null && videoNode.description.length() > 0) {
							holder.descText.setText(videoNode.description);
							holder.descText.setVisibility(View.VISIBLE);
						} else {
							holder.descText.setVisibility(View.GONE);
						}
					}
					else //单片
					{				
						holder.playIcon.setVisibility(View.VISIBLE);
					
						
						//显示video时长
						if(videoNode.duration <= 0)
						{
							holder.durationText.setText(R.string.str_video_duration_not_available);
							convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.GONE);
						}
						else
						{
							holder.durationText.setText(KasUtil.formatDuration((int) videoNode.duration));
							convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.VISIBLE);
						}
						holder.descText.setVisibility(View.GONE);
					}
				}
				
				// Album rows pass false and other rows pass true to buildSourceText. Null or empty
				// sources clear the text so a recycled row does not keep an old site.
				if (videoNode.sources != null)
				{
					if (videoNode.sources.size() > 0) {
						SpannableStringBuilder builder = null;
						if (isAlbum) {
							builder = KasUtil.buildSourceText(mContext, videoNode.sources, false);
						} else {
							builder = KasUtil.buildSourceText(mContext, videoNode.sources, true);
						}
						holder.siteText.setText(builder);
					} else {
						holder.siteText.setText("");
					}
				} else {
					holder.siteText.setText("");
				}
				//播放按钮
				holder.playIcon.setTag(Integer.valueOf(position));
			}
			return convertView;
		}

		class ViewHolder
		{
			ProgressBar loadingBar;
			HttpThumbnailView thumb;
			TextView nameText;
			//时间长度
			TextView durationText;
			//简短描述
			TextView descText;
			//来源网站
			TextView siteText;
			//中间播放按钮
			ImageView playIcon;
			//正在加载
			TextView controlText;
			//收费图标
			ImageView payIcon;
			//评分
			LinearLayout scoreLayout;
			ImageView scoreBigIcon; //分数整数部分
			ImageView scoreSmallIcon; //分数小数部分
			TextView detailText;		
			//视频
			RelativeLayout.LayoutParams videoThumbParams;
			//专辑
			RelativeLayout.LayoutParams albumThumbParams;
			
		}
	}

	/**
	 * These three forward to KasUtil dialogs using the fragment's context.
	 */
	protected void showMessage(String strTitle, String strMsg)
	{
		KasUtil.showMessageDialog(mContext, strTitle, strMsg);
	}

	protected void showWarning(String strTitle, String strMsg)
	{
		KasUtil.showWarningDialog(mContext, strTitle, strMsg);
	}
	
	protected void showError(String strTitle, String strMsg)
	{
		KasUtil.showErrorDialog(mContext, strTitle, strMsg);
	}
    //-------------------------------------------------------
    //意义：播放
    protected int playVideo(int pos, final BaseVideoManager video)
    {	
    	// Returns -1 only when login was started; every other path returns 0, including the toast
    	// and the refusal dialogs. The success path ends in confirmDownload, a download
    	// confirmation, not playback.
    	int iRet = 0;
    	LoginManager loginManager = LoginManager.getInstance();
		// A null LoginManager falls through to the download path as if the user were logged in.
		if(null != loginManager && !loginManager.isLoggedIn())
		{
			// The row and manager are kept so the action can be repeated once login (request code
			// 102) finishes.
			pendingPlayPosition = pos;
			pendingVideoManager = video;
			loginManager.startLogin(false, 102, mContext);
			iRet = -1;
		}
		else
		{
	    	VideoNode videoItem = video.getVideo(pos);
	    	// A missing node, or one with no sources, gets only a toast.
	    	if (null == videoItem || null == videoItem.sources || videoItem.sources.size() <= 0)
	    	{
	    		Toast.makeText(mContext, R.string.STR_VIDEO_DISABLE, Toast.LENGTH_SHORT).show();
	    	}
	    	else
	    	{	
	    		// URL types 2 and 3 each get a one-button dialog with their own message and
	    		// nothing is downloaded; every other type continues.
	    		int iSrcType = KasUtil.getUrlType(videoItem.mstrRemotePlayUri);
				if(iSrcType == 2)
	        	{
	        		AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.str_not_support_p2p))
					.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
					dialog.show();
	        	}
	    		else if(iSrcType == 3)
	        	{
	        		AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.str_not_support_p2p_sys))
					.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
					dialog.show();
	        	}
	    		else
	    		{
	    			//保存所属专辑信息
					VideoNode videoNode =new VideoNode(videoItem);
					videoNode.useFirstSourceForDownload(); // and its album as mAlbumID below
					if(videoNode.albumId > 0)
					{					
						///取出专辑信息
						AlbumInfo albumInfo = AlbumManager.getInstance().getAlbumInfo(videoNode.albumId);
						if (null != albumInfo)
						{
							videoNode.albumTitle = albumInfo.title;
							// Position inside the album from page number and index. Example:
							// pageNo 3 and pageIndex 7 give 2 * 50 + 7 = 107; pageNo 0 or 1 gives
							// just pageIndex.
							int count = Math.max(0, videoNode.pageNo - 1); 
							videoNode.albumIndex = count * KasUtil.toInt("50") + videoNode.pageIndex;
							videoNode.albumThumbnail = albumInfo.thumbnail;
						}
						else {
							// Without album info the node is keyed by its negated video id, so
							// video 123 gets album id -123 with index 0. The non-album branch
							// below does the same.
							videoNode.albumId = 0 - videoNode.mVideoID; //无专辑时设置为负的id
							videoNode.albumIndex = 0;
							videoNode.albumTitle = null;
							videoNode.albumThumbnail = null;
						}
					}
					else {
						videoNode.albumId = 0 - videoNode.mVideoID; //无专辑时设置为负的id
						videoNode.albumIndex = 0;
						videoNode.albumTitle = null;
						videoNode.albumThumbnail = null;
					}
					// Both album id fields carry the same value from here on.
					videoNode.mAlbumID = videoNode.albumId;
	    			confirmDownload(videoNode);
	    		}
	    	}
		}
    	return iRet;
	}
    
    protected int downloadVideo(final int pos, final BaseVideoManager video)
    {
    	// Returns 0 only when playVideo is called directly. Every dialog path returns -1, even if
    	// the user later confirms. Checks run in order: SD card, any network, mobile-only prompt,
    	// free space.
    	int iRet = -1;
    	KasLog.info(TAG, "download pos="+pos);
    	if(!KasConfigManager.getInstance().hasSdCard)//没有sd卡
		{
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.str_dialog_warning_title)
			.setMessage(R.string.str_insert_sdcard)
			.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Resets the row count to loadedCount and redraws, which drops a load-more row
					// whose count had been bumped past loadedCount.
					if (null != listAdapter){
						listAdapter.setCount(loadedCount);
						listAdapter.notifyDataSetChanged();
					}
				}
			}).show();
		}
		else if(!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
		{
			AlertDialog dialog = new AlertDialog.Builder(mContext)
			.setTitle(mContext.getText(R.string.str_dialog_warning_title))
			.setMessage(mContext.getText(R.string.r_e_code_undefined))
			.setPositiveButton(R.string.str_ok,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if (null != listAdapter){
						listAdapter.setCount(loadedCount);
						listAdapter.notifyDataSetChanged();
					}
				}
			}).create();
			dialog.show();
		}
    	else if (KasUtil.isMobilePromptNeeded() && !KasConfigManager.getInstance().wifiConnected
    			&& KasConfigManager.getInstance().mobileConnected)
        {
        	AlertDialog dialog = new AlertDialog.Builder(mContext)
			.setCancelable(false)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.str_open_3G_connection))
			.setPositiveButton(R.string.str_ok,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					KasConfigManager.getInstance().promptMobileNetwork = false;
					playVideo(pos, video);
				}
			})
			.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					
					if (null != listAdapter){
						listAdapter.setCount(loadedCount);
						listAdapter.notifyDataSetChanged();
					}
				}
			}).create();
			dialog.show();
        }	
		else
		{
			//缓存提示dialog
			long usedmemory = KasUtil.getAvailableSpace(SharedPreference_Manager.getInstance().getDownloadFolder(), 10000000L);
			if(usedmemory <= 0)
			{
				KasLog.error(TAG, "Error: Memory full!");
				String message = String.format(getString(R.string.STR_STORAGE_NOTIFY), Integer.valueOf(10));
				AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						playVideo(pos, video);
					}
				})
				.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				dialog.show();
			}
			else
			{
				playVideo(pos, video); 
				iRet = 0;
			}
		}
    	return iRet;
	}
    /**
     * 意义：点击下载之后和下载之前的确认
     * 入参：videoNode,要下载的视频信息
     */
    private void confirmDownload(final VideoNode videoNode)
    {
		// 是否已经下载此视频
        if (InBoxVideoManager.getInstance().getDownloadIndex(Integer.valueOf(videoNode.mVideoID).toString()) > 0)
        {
			//已经下载, 提示用户
			Toast.makeText(mContext, videoNode.name + " " + getString(R.string.str_double_download_check),
					Toast.LENGTH_SHORT).show();
        }
		else
		{
			// Reached when getDownloadIndex gives 0 or less. The name is formatted into the
			// question, and the origin URL is appended on a new line when it is non-empty.
			String msg = String.format(getString(R.string.str_download_check), videoNode.name);
			if (videoNode.originUrl != null && !videoNode.originUrl.equals(""))
			{
				msg += "\n" + getText(R.string.str_url_from) + videoNode.originUrl;
	        }
			//下载(弹出确认框)
			new AlertDialog.Builder(mContext)
			.setTitle(getText(R.string.str_dialog_warning_title))
			.setMessage(msg)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Downloads through the fragment's videoManager field, not the manager that
					// was passed to playVideo.
					videoManager.download(videoNode);
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				}
			}).show();
		}
    }
  //-------------------------------------------------------
    //意义：记录列表是否处于惯性滚动，并通知缩略图加载状态
    //int 滚动状态
    protected void updateScrollState(final AbsListView view, int scrollState)
    {
    	// Only FLING sets the flag; idle, touch scroll and any other state clear it. The value
    	// goes to a static on HttpThumbnailView, so every thumbnail sees it.
    	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
    		|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        {        	
        	isFlinging = false;
        } 
    	else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {//手指松开并且惯性滑动时        	
    		isFlinging = true; 		
    	}
    	else
        {
        	isFlinging = false;
        }
    	HttpThumbnailView.SetHttpThumbnailStatus(isFlinging);
    }
    //-------------------------------------------------------

	protected void payVideo(int videoID, int pos)
    {
    	// Position and id are saved before the login check so they survive the login screen
    	// (request code 121). With a null LoginManager nothing else happens.
    	payPosition = pos;
    	payVideoId = videoID;
    	LoginManager loginManager = LoginManager.getInstance();
		if(null != loginManager)
		{		
			if(!loginManager.isLoggedIn())
			{
				loginManager.startLogin(false, 121, mContext);
			}
			else
			{
				// Shows the entering-pay progress text; dismissProgressDialog closes it only if
				// called with this same string.
				showProgressDialog(getResources().getString(R.string.STR_PAY_ENTERING));
				SNSManager.getInstance().requestPayAuth(String.valueOf(videoID));
			}
		}
    }
	protected void showProgressDialog(String str) {
		// Only one progress dialog exists at a time; the old one is released before the new one is
		// built. Its cancel callback does nothing.
		if (null != progressDialog) {
			progressDialog.release();
			progressDialog = null;
		}

		progressDialog = new KasProgressDialog(mContext,
				new KasProgressDialog.OnKasProgressCancelListener() {

					@Override
					public void onCancel2(DialogInterface dialog) {

					}
				});
		progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
		progressDialog.setMessage(str);

		progressDialog.show();
	}
	
	//dismiss 进度条
	protected void dismissProgressDialog(String str) {
		// Dismisses only when the shown message equals str, so closing one step's dialog leaves
		// another step's dialog open. str must be non-null.
		if (null != progressDialog && progressDialog.isShowing() && str.equals(progressDialog.getMessage())) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Static entry used by the pay dialog listener to reach the private openPayPage.
	 */
	static void startPayPage(Fragment_CategoryBase base, String url)
	{
		base.openPayPage(url);
	}
	
    private void openPayPage(String url)
    {
    	// A null URL is only logged. Otherwise the web view screen is started with the URL under
    	// the webviewurl extra.
    	if(url==null)
    	{
    		KasLog.error(TAG, "pay URL is null!");
    	}
    	else
    	{
    		// The pay page is a web page: the web view screen shows it.
    		Intent intent = new Intent(mContext, Activity_WebView.class);
            intent.putExtra("com.jalvebex.video.webviewurl", url);
    		startActivity(intent);
    	}
    }
	
    /**
     * Static, so the choice is shared by all instances and kept between dialog openings. -1 means
     * no folder is chosen.
     */
    protected static int selectedFolderIndex = 0;
    protected KasListViewDialog folderDialog = null;
    
    /* 显示收藏夹选择dialog */
    protected void showFolderDialog(
			final Context context, final int programId,
			final String programName, final ArrayList<Category> folderList,
			String title) {
		
		// The selection, create and cancel listeners are attached only when the dialog is first
		// built; the OK listener below is replaced on every call.
		if (null == folderDialog) {//创建dialog框
			folderDialog = new KasListViewDialog(context);
			//点击check按钮时候的监听
			folderDialog.setOnCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener() {

				@Override
				public void onCheckBoxClick(DialogInterface dialog1, View v,
						int which, boolean isChecked) {
					// Tapping the chosen folder again clears the choice to -1; tapping another
					// folder moves the choice there.
					if (selectedFolderIndex == which) {
						selectedFolderIndex = -1;
					} else {
						selectedFolderIndex = which;
					}
					folderDialog.setSelection(selectedFolderIndex);
				}
			});
			//点击某一个item的时候，进行选中并选中这一个目录
			folderDialog.setOnItemClickListener(new KasListViewDialog.OnKasItemClickListener() {

				@Override
				public void onItemClick3(DialogInterface dialog1, View view,
						int which) {
					if (selectedFolderIndex == which) {
						selectedFolderIndex = -1;
					} else {
						selectedFolderIndex = which;
					}
					folderDialog.setSelection(selectedFolderIndex);
				}
			});
			//创建新的目录
			folderDialog.setOnCreateFolderListener(new KasListViewDialog.OnCreateFolderListener() {

				@Override
				public void onCreateFolder(View v) {
					showCollectionDialog(context, folderList);
				}
			});
			
			//弹出dialog的时候单击了取消键
			folderDialog.setOnCancelButtonClickListener(new KasListViewDialog.OnCancelButtonClickListener() {

				@Override
				public void onClick2(View v) {
					folderDialog.dismiss();
				}
			});
		}
		//提交收藏
		folderDialog.setOnOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener() {

		@Override
			public void onClick4(View v) {
				// A null name or an empty list only dismisses. An index past the end becomes 0.
				// With -1 a warning toast is shown and the dialog stays open.
				if (programName != null && null != folderList && folderList.size() > 0) {
					if (selectedFolderIndex >= folderList.size()) {
						selectedFolderIndex = 0;
					}
					if (selectedFolderIndex >= 0) {
						selectedFolderId = folderList.get(selectedFolderIndex).image;
						//收藏到服务器
						SNSManager.getInstance().addFavorite(programId, programName, selectedFolderId);
					} else {
						Toast.makeText(Fragment_CategoryBase.this.mContext,
								getString(R.string.STR_FAVTAG_WARNING),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					folderDialog.dismiss();
				}
			}
		});
		folderDialog.setTitle(title);
		//展示所有的收藏目录
		folderDialog.setData(folderList, 0);
		// The saved index is clamped before display. Example: 3 folders and index 5 becomes 0; -1
		// is left as is.
		if (null != folderList && folderList.size() > 0
				&& selectedFolderIndex >= folderList.size()) {
			selectedFolderIndex = 0;//默认为0
		}
		folderDialog.setSelection(selectedFolderIndex);
		//展示这个dialog
		folderDialog.show();
	}
    
	protected void hideFolderDialog() {
		if (null != folderDialog && folderDialog.isShowing()) {
			folderDialog.dismiss();
		}
	}
	
    private KasEditorDialog createFolderDialog = null;
    /**
	 * 意义：显示创造一个“收藏夹”的dialog
	 * 入参：context--上下文
	 */
    protected void showCollectionDialog(final Context context,
			final ArrayList<Category> folderList) {
		// Built once and reused. The OK listener is set only here, so it keeps the context of the
		// first call.
		if (null == createFolderDialog) {
			createFolderDialog = new KasEditorDialog(context);
			createFolderDialog.setTitle(getString(R.string.create_collection_folder));
			createFolderDialog.setInputHint(getString(R.string.new_collection_folder_name));
			createFolderDialog.showInput();
			createFolderDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {

				@Override
				public void onOkClick(View v) {
					String name = createFolderDialog.getInputText();
					// Empty and whitespace-only names get a toast. A valid name is sent and the
					// dialog stays open until onAddCategoryResult hides it on success.
					if (name != null && name.length() != 0 && name.trim().length() != 0) {
						//在后台服务器创建一个新的文件夹
						SNSManager.getInstance().createFolder(name, null);
					} else {
						Toast.makeText(context,
								R.string.empty_new_collection_folder_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		// The input is cleared each time the dialog is shown.
		createFolderDialog.setContentText(null);
		createFolderDialog.show();
	}

	protected void hideCollectionDialog() {
		if (null != createFolderDialog && createFolderDialog.isShowing()) {
			createFolderDialog.dismiss();
		}
	}
	
	/**
	 * 意义：创建收藏夹之后，根据是否成功分别进行显示和操作
	 * 入参：IMsg response, 服务器响应
	 * 　　　int programID, 收藏的节目id
	 * 　　　String programName, 收藏的节目名字
	 */
    protected void onAddCategoryResult(IMsg response, final int programID,
			final String programName)
	{
		//移除对话框
		dismissProgressDialog(getString(R.string.STR_ADDING));
		//响应码和文件夹
		int resultCode = response.getResultCode();
		// On success the create dialog is hidden, the returned Category is saved under the current
		// user with "1", the list is reloaded, and the folder dialog reopens. The selection is
		// size minus 2, so 5 folders select index 3.
		if (0 == resultCode) {
			//展示文件夹的dialog隐藏掉
			hideCollectionDialog();
			if (!isPaused) {
				Toast.makeText(mContext, R.string.STR_ADD_USERCATEGORY_SUCCESS,
						Toast.LENGTH_SHORT).show();
			}
			Category tag = (Category) response.getData();
			DBManager_UserProfile db_user = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
			if (null != tag) {
				db_user.saveTag(SharedPreference_Manager.getInstance().getUserId(), "1", tag);
			}
			//重新获取收藏夹列表并再次显示
			ArrayList<Category> folderList = getUserCategories(null);
			selectedFolderIndex = folderList.size()-2;
			showFolderDialog(mContext, programID, programName, folderList,
					getString(R.string.str_add_favorite));
		} else if (4332 == resultCode) {
			if (!isPaused) {
				Toast.makeText(mContext,
						R.string.STR_DUPLICATE_CATEGORY,
						Toast.LENGTH_SHORT).show();
			}
		} else if (4330 == resultCode) {
			if (!isPaused) {
				Toast.makeText(mContext,
						R.string.STR_INVALID_CATEGORY, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (!isPaused) {
				Toast.makeText(mContext,
						R.string.STR_ADD_USERCATEGORY_ERROR,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A null uid means the current user. Tags are read with type "0".
	 */
	protected ArrayList<Category> getUserCategories(String uid) {
		DBManager_UserProfile db_user = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
		if (null == uid) {
			uid = SharedPreference_Manager.getInstance().getUserId();
		}
		ArrayList<Category> tagList = db_user.getTags(uid, "0");
		return tagList;
	}

	
	//筛选条件的显示文字
    protected String getFilterText()
    {
    	// Joins the non-empty names with single spaces in the map's iteration order, not group
    	// order. If none are set it falls back to the search_expand string.
    	String txt = "";
		Iterator<Map.Entry<Integer, String>> iter = filterNames.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, String> entry = iter.next();
			String value = entry.getValue();
			if (value != null && value.length() > 0)
			{
				if (txt.length()>0)
					txt += " "+value;
				else
					txt += value;
			}
		}
		if (txt.equalsIgnoreCase(""))
			txt = getString(R.string.search_expand);
		return txt;
    }
	/**
	 * Hook called with the new filter label after each grid choice.
	 */
	protected void onFilterChanged(String title)
	{

	}
	//for share
	protected KasShare share = null;  //分享view
	//分享的结果回调
	protected void onShareResult(IMsg msg, int servie, int event, String token, String userid) {
		// These three forward to share only when a share view exists.
		if (null != share) {
			share.onShareResult(msg, servie, event, token, userid);
		}
	}
	protected void onShareClass(IMsg msg, Class<?> servicename) {
		if (null != share) {
			share.onShareClass(msg, servicename);
		}
	}
	//错误回调
	protected void onShareError(IMsg msg, int servie, int event, String token, String userid) {
		if (null != share) {
			share.onShareError(msg, servie, event, token, userid);
		}
	}
	/**
	 * Base version ignores messages; subclasses handle what MsgManager delivers while registered.
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		
	}
	//已加载条目数为整页时，计数加一并标记还有更多数据
	protected void updateLoadCount()
	{
		// After a full page the count is bumped by one for the load-more row. 50 becomes 51 with
		// hasMore true; 49, 0 and 51 leave the count and set hasMore false. Calling it twice for
		// one page therefore clears hasMore.
		if ( (loadedCount < Integer.MAX_VALUE) && (loadedCount % PAGE_SIZE == 0) && loadedCount > 0)
		{
			loadedCount ++;
			KasLog.debug(TAG, "+++++count:"+loadedCount);
			hasMore = true;
		}
		else
			hasMore = false;
	}

	//--------------------------------------------------
	//说话
	protected void showVoiceRecognizer() {
		// The recognizer dialog is built once with this fragment as listener, the "sms" engine and
		// a 16 kHz rate, and reused later.
		if (null == recognizerDialog) {
			// 创建RecognizerDialog对象
			recognizerDialog = new RecognizerDialog(mContext, "appid="
					+ "YOUR_IFLYTEK_APP_ID");
			// 设置监听
			recognizerDialog.setListener(this);
			// 设置引擎类型
			recognizerDialog.setEngine("sms", null, null);
			// 设置采样率
			recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		}

		// 显示对话框
		recognizerDialog.show();
	}
	
	// RecognizerDialog回调函数
	@Override
	public void onEnd(SpeechError error) {
	}

	// RecognizerDialog回调函数
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the text of every result in the callback and appends it to searchEdit, so each
		// callback adds to what is already typed. searchEdit must be bound.
		StringBuilder sb = new StringBuilder();
		for (RecognizerResult r : results) {
			sb.append(r.text);
		}
			searchEdit.append(sb);

		// 设置光标位置
		searchEdit.setSelection(searchEdit.length());
	}
	
	//==================================
	//friend popup

			
	protected void showPopupList(AdapterView.OnItemClickListener popListener)
	{
		// 获取弹出窗口的内容View
		LayoutInflater inflater = LayoutInflater.from(mContext.getApplicationContext());
		// Each call builds a new adapter and popup, replacing earlier ones; the layout is inflated
		// with the application context.
		View popupContentView = inflater.inflate(R.layout.friend_popup, null);
		ListView popupListView;
		popupListView = (ListView) popupContentView.findViewById(R.id.popup_list);
		// adapter
		popupAdapter = new PopupListAdapter(mContext);
		popupListView.setAdapter(popupAdapter);
			
		if (null != popListener)
		{
			popupListView.setOnItemClickListener(popListener);
		}
		int w = mContext.getResources().getDimensionPixelSize(R.dimen.popup_window_w);

		popupWindow = new PopupWindow(popupContentView, w, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置点击范围外可消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.friend_popup_bg));
		// 更新
		popupWindow.update();
	}
	
	protected void togglePopup(View anchor, int xoff,int yoff, ArrayList<String> names) {
		// Does nothing until showPopupList has run. A hidden popup is refilled with names and
		// shown below the anchor; a showing one is dismissed.
		if (null != popupWindow) {
			if (!popupWindow.isShowing()) {
				popupAdapter.setItems(names);
				popupAdapter.setCount(names.size());
				popupAdapter.notifyDataSetChanged();
				popupWindow.showAsDropDown(anchor, xoff, yoff);
			} else {
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * The row count is set separately from the items and must not exceed the items' size, or get()
	 * fails on the extra rows.
	 */
	protected final class PopupListAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private int count = 0;
		private ArrayList<String> items = null;
		private ArrayList<Integer> icons = null;
		private boolean isIconMode = false;

		public PopupListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public void setItems(ArrayList<String> item)
		{
			items = item;
			isIconMode = false;
		}

		public void setCount(int count)
		{
			this.count = count;
		}

		public int getCount()
		{
			return count;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			// Icon mode shows only icons and text mode only names; setItems always switches to
			// text mode.
			if (isIconMode)
			{
				holder.titleText.setVisibility(View.GONE);
				holder.iconView.setVisibility(View.VISIBLE);
				if (null != icons)
				{
					holder.iconView.setImageResource(icons.get(position));
				}
			}
			else
			{
				holder.titleText.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.GONE);
				if (null != items)
				{
					holder.titleText.setText(items.get(position));
				}
			}
			return convertView;
		}

		private class ViewHolder
		{

			TextView titleText;
			ImageView iconView;
		}
	}
	
	protected void putConfigFlag(String tag, boolean val)
	{
		// The shared map on the config singleton is created on first use. A repeated tag
		// overwrites the earlier value.
		if (null == KasConfigManager.getInstance().refreshFlags) {
			KasConfigManager.getInstance().refreshFlags = new HashMap<String, Boolean>();
		}
		KasConfigManager.getInstance().refreshFlags.put(tag, Boolean.valueOf(val));
	}
	
	//审核
    private KasEditorDialog reviewDialog = null;
    //关闭
    protected void closeReviewDialog()
    {
    	// The cast needs mContext to be an Activity. The keyboard is hidden even when no dialog
    	// exists.
    	KasUtil.hideSoftInput((Activity)this.mContext);//隐藏键盘
    	if (null != reviewDialog)
		{
    		reviewDialog.dismiss();
		}
    }
	//审核
	protected void showReviewDialog(final String userId)
	{
		// Built once; the OK listener is replaced on every call so it sends to the userId of this
		// call.
		if (null == reviewDialog)
		{
			reviewDialog = new KasEditorDialog(mContext);

			reviewDialog.showContent();
			reviewDialog.hideBriefDescription(); // the one box that OK reads (getContentText)
			reviewDialog.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
			{

				@Override
				public void onCancelClick(View v)
				{
					
				}

			});
			reviewDialog.showCancelButton();
			reviewDialog.setTitle(getString(R.string.str_useinfo_sayhello));
		}
		reviewDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{

			@Override
			public void onOkClick(View v)
			{
				// Trimmed text is sent; blank or null text gets a toast and the dialog stays open.
				String review =reviewDialog.getContentText();
				if (null != review)
					review = review.trim();
				if ((null != review) && (review.length() > 0))
				{
					SNSManager.getInstance().sendGreeting(userId, review);
				}
				else
				{
					Toast.makeText(mContext, getString(R.string.review_submit_empty), Toast.LENGTH_SHORT).show();
				}
			}

		});
		reviewDialog.show();
	}
	//==========================
	//The child list
	protected HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();
	protected boolean filterShown = false;
	protected boolean refreshing = false;
	protected boolean firstLoad = false;
	protected boolean dataLoaded = false;
	protected int lastPosition = -1;
	protected String currentTag = null;

	/**
	 * Package-visible so the pay OK listeners can dismiss it.
	 */
	KasEditorDialog payDialog = null;
	
	private JalvebexMenu menu = null;
	
	/**
	 * Every group has exactly one child: a grid holding an All cell at 0 followed by the group's
	 * properties.
	 */
	public final class ExpandableListAdapter extends BaseExpandableListAdapter
	{

		private LayoutInflater inflater;
		private int groupCount = 0;
		/**
		 * Holds the holder of the child row bound most recently; the grid click handler reads this
		 * field when a click happens.
		 */
		private ChildViewHolder childHolder = null;
		
		public ExpandableListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount()
		{
			return groupCount;
		}
		public void SetGroupCount(int count)
		{
			groupCount = count;
		}
		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.search_groupview, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
		
			KasLog.info(TAG, "Get GroupVIew:groupPosition = " + groupPosition);
			// Positions beyond filterGroups keep the title of the recycled row.
			if (groupPosition < filterGroups.size())
			{
				holder.titleText.setText(filterGroups.get(groupPosition).name);
			}
			
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.search_childview, null);
				childHolder = new ChildViewHolder();
				childHolder.gridView = (KasGridView) convertView.findViewById(R.id.search_grid);
				childHolder.gridAdapter = new GridAdapter(mContext);
				childHolder.gridView.setAdapter(childHolder.gridAdapter);
				// While a finger is down in the grid the pager is locked so drags stay in the
				// grid. Returning false lets the grid still handle the touch.
				childHolder.gridView.setOnTouchListener(new View.OnTouchListener() {		
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (viewPager != null)
						{	
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								viewPager.setTouchLocked(true);				
							}
							else if (MotionEvent.ACTION_UP == event.getAction()) {
								viewPager.setTouchLocked(false);
							}
							else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
								viewPager.setTouchLocked(false);
							}
						}
						return false;
					}
				});
				convertView.setTag(childHolder);
			} else
				childHolder = (ChildViewHolder) convertView.getTag();
			
			// The grid adapter reads this group's properties, and its count adds one for the All
			// cell.
			childHolder.gridAdapter.setSelectedIndex(groupPosition);
			childHolder.gridAdapter.setCount(filterGroups.get(groupPosition).properties.size() + 1);
			childHolder.gridAdapter.notifyDataSetChanged();
			if (selectedPositions.containsKey((Integer) groupPosition))
			{
				int index = selectedPositions.get((Integer) groupPosition).intValue();
				// Cell indexes are shifted by one for the All cell, so a stored -1 selects cell 0.
				childHolder.gridView.setSelection(index + 1);
			}
			else
			{
				childHolder.gridView.setSelection(0);
			}
			
			childHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Stores position minus one, so All is stored as -1.
					selectedPositions.put(groupPosition, position - 1);
					String itemName = "";
					String itemTag = "";
					if (position == 0)
					{
				
						itemName = "";	
						itemTag = "";
					}
					else
					{
						// The id goes into the property string and the title into the label.
						itemName = filterGroups.get(groupPosition).properties.get(position - 1).id;
						itemTag = filterGroups.get(groupPosition).properties.get(position - 1).title;					
					}
					filterValues.put((Integer) groupPosition, itemName);
					String str = "";//实现搜索时候显示文字.
					// Joins the non-null values in group order with commas, with no comma before
					// an empty value. Example: "12", "", "30" gives "12,30", so property becomes
					// "{12,30}"; all empty gives null.
					for (int i = 0; i < filterGroups.size(); i++)
					{
						if (filterValues.get((Integer) i) != null)
						{
							if (str.length() > 0)
							{
								if (filterValues.get((Integer) i).equalsIgnoreCase(""))
									str = str + filterValues.get((Integer) i);
								else
									str = str + "," + filterValues.get((Integer) i);
								}
							else
								str = filterValues.get((Integer) i);
						}
					}
					if (str.equalsIgnoreCase(""))
					{
						property = null;
					}
					else
					{
						property = "{" + str + "}";
					}
					KasLog.info(TAG, "String:mProperty =" + property);
					filterNames.put((Integer) groupPosition, itemTag);
					onFilterChanged(getFilterText());
					childHolder.gridAdapter.notifyDataSetChanged();
					// Both adapters are redrawn so the highlighted cell and the group views follow
					// the new choice.
					ExpandableListAdapter.this.notifyDataSetChanged();
				}
			});	
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
		
		private class ChildViewHolder
		{
			GridAdapter gridAdapter;
			KasGridView gridView;
		}
		
		class ViewHolder
		{
			TextView titleText;
		}
	}
	
	protected class GridAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private int count = 0;
		private int selectedIndex = 0;

		public GridAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return count;
		}
		public void setSelectedIndex(int index)
		{
			selectedIndex = index;
		}
		public void setCount(int count)
		{
			this.count = count;
		}
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.search_gallery_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			if (position == 0)
			{			
				holder.nameText.setText(getResources().getString(R.string.str_all));
			}
			else
			{
				// Cells after the first show the titles of the selected group's properties.
				if (filterGroups.get(selectedIndex).properties.size() > 0)
				{
					String itemName = filterGroups.get(selectedIndex).properties.get(position-1).title;
					holder.nameText.setText(itemName);
				}
			}
			// The stored choice is highlighted; with no stored choice cell 0 (All) is highlighted.
			if (selectedPositions.containsKey(selectedIndex))
			{
				int index = selectedPositions.get(selectedIndex);
				if (position == index + 1)
				{
					holder.nameText.setBackgroundResource(R.drawable.btn_search_item_p);
					holder.nameText.setTextColor(Color.WHITE);
				}
				else
				{
					holder.nameText.setBackgroundResource(R.drawable.btn_search_item_n);
					holder.nameText.setTextColor(getResources().getColor(R.color.search_filter_item_text_n));
				}
			}
			else {
				if (position == 0)
				{
					holder.nameText.setBackgroundResource(R.drawable.btn_search_item_p);
					holder.nameText.setTextColor(Color.WHITE);
				}
				else
				{
					holder.nameText.setBackgroundResource(R.drawable.btn_search_item_n);
					holder.nameText.setTextColor(getResources().getColor(R.color.search_filter_item_text_n));
				}
			}
			
			holder.nameText.setPadding(0, (int) getResources().getDimension(R.dimen.search_filter_item_padding_top), 
					0, (int) getResources().getDimension(R.dimen.search_filter_item_padding_top));
			
			return convertView;
		}

		private class ViewHolder
		{
			TextView nameText;
		}
	}
	
    //-------------------------------------------------------
	protected class KasPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		/**
		 * getCount reports 0 while this is null.
		 */
		private Object[][] pages;

		/**
		 * The view's tag must be a View_AbsBase; it is released before the view leaves the pager.
		 */
		public void destroyItem(View container, int position, Object arg2)
		{
			((View_AbsBase) ((View) arg2).getTag()).release();
			((KasViewPager) container).removeView((View) arg2);
		}
		
		public void finishUpdate(View arg0)
		{
			
		}
		
		//获得当前的View的数量
		public int getCount()
		{
			return pages != null ? pages.length: 0;
		}
		
		public Object instantiateItem(View container, int position)
		{
			// Delegates to createPageView, which returns null in this class, so a subclass must
			// override it before pages exist.
			View view = createPageView(position, pages);
			((KasViewPager)container).addView(view,0);
			return view;
		}
		
		public boolean isViewFromObject(View v, Object o)
		{
			// Identity works because instantiateItem returns the page view itself.
			return v == o;
		}
		
		public void restoreState(Parcelable state, ClassLoader loader)
		{
			
		}
		
		public Parcelable saveState()
		{
			return null;
		}
		
		public void startUpdate(View v)
		{
			
		}
		public void onPageScrollStateChanged(int arg0)
		{
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			
		}

		public void onPageSelected(int arg0)
		{		 
			// Forwards the newly selected page to the onPageChanged hook.
			onPageChanged(arg0);
		}
	}
	
	protected View createPageView(int position, Object[][] pages)
	{
		return null;
	}
	protected void onPageChanged(int position)
	{
		
	}
	//========================================
	//推荐 分页，tab名称
	protected class GalleryAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int count;
		
		public GalleryAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
	

		public int getCount()
		{
			// The count follows subCategories, so a null list shows no tabs.
			return null != subCategories ? subCategories.size() : 0;
		}
		
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.online_page_gallery_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			if (null != subCategories && position < subCategories.size())
				holder.nameText.setText(subCategories.get(position).name);
			return convertView;
		}

		private class ViewHolder
		{	
			TextView nameText;
		}
	}
	
	//=========================================
	public static void setItemMode(int mode)
	{
		// Static, so it changes the load-more test for all instances.
		Fragment_CategoryBase.itemMode = mode;
	}
	
    /**
     * 下载状态
     */
    protected enum DownloadStatus{
		DOWNLOAD_STATUS_IDLE,
        DOWNLOAD_STATUS_WAITING,
        DOWNLOAD_STATUS_DOWNLOADING
	}
    
	@Override
	public void onStart() {		
		super.onStart();
		// Attaches analytics on start and restarts the session on stop; mContext must be set
		// before onStart.
		kasAnalyse.attach(mContext);	
	}
	@Override
	public void onStop() {
		super.onStop();	
		kasAnalyse.restartSession(mContext);
	}
  	/**
  	 * Default does nothing; subclasses can replace it.
  	 */
  	protected View.OnClickListener emptyClickListener = new View.OnClickListener()
  	{

  		public void onClick(View v)
  		{		
  		}
  	};
  	protected View.OnClickListener searchClickListener = new View.OnClickListener()
  	{    		
  		@Override
  		public void onClick(View v)
  		{
  			// Opens search with cid and tagFlag as extras; null values are passed as they are.
  			Intent intent = new Intent(mContext, Activity_NewSearch.class);
  			Bundle bundle = new Bundle();
  			bundle.putString("com.jalvebex.video.cid", cid);
  			bundle.putString("com.jalvebex.video.tagflag", tagFlag);
  			intent.putExtras(bundle);
  			startActivity(intent);
  		}
  	};
}
