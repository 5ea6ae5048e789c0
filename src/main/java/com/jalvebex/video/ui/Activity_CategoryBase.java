/*
 * Base activity for the category, list and search screens. It registers for app messages and
 * banner refresh while visible, shows loading and status views, and runs the download, pay,
 * favourite-folder, reply, share and speech-search flows through dialogs. Subclasses set the
 * shared fields (context, status views, videoManager, onlineView) before the adapters draw. The
 * nested EfficientAdapter picks one of four row layouts per position and fills it from a video
 * manager or an online database. GridAdapter and ExpandableListAdapter turn filter taps into
 * currentTag and the search box text. Row state such as counter, batchReached, isLoadingMore and
 * the static lastPageIndex is shared between the activity and its adapters, and dialogs are built
 * lazily, kept in fields and released in onDestroy.
 */
package com.jalvebex.video.ui;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView;
import android.widget.Adapter;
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
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SonSubCategory;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.datastruct.WatchingNotify;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.kasbanner.kasBannerMgr;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.sns.PayAuthInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.uimanager.OnlineVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.usermanager.WeiboManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.JalvebexMenu;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasGridView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared base for category screens; it also receives speech recognizer results, message callbacks
 * and thumbnail display events through the interfaces it implements.
 * 视频分类列表; 节目 -- 分类 (Activity Base Class)
 */
public class Activity_CategoryBase extends FragmentActivity implements RecognizerDialogListener, IMsgCallback, 
HttpThumbnailViewDispRunnable.IDispThumbnail 
{
    /**
     * Tag for every KasLog call in this class and in its nested adapters, so their log lines can
     * be filtered together.
     */
    private static final String logTag = KasLog.makeTag("Activity_CategoryBase");
    /**
     * Batch size 50 used by incrementCounter and by the adapters' load-more test. The last row
     * counts as the load-more row only when (count - 1) is a multiple of it: a count of 51 gives
     * 50 % 50 == 0, while a count of 37 gives 36 % 50 != 0, so row 36 draws as a normal item.
     */
    protected final static int pageSize = KasUtil.toInt("50");
    /**************** pageType *******************/
    // 当前页面类型
    protected static int lastPageIndex = 0;
    protected String categoryId = null;
    /** The id MsgManager gave this screen's callback; categoryId stays the category the screen shows. */
    private String msgHandle = null;
    protected boolean isLoadingInProgress = false;
    /** 收藏夹对话框中选中的分类位置 */
    protected static int selectedIndex2 = 0;
    /**
     * Used for every dialog, toast, intent and thumbnail load here. It is cast to Activity,
     * IMsgCallback and IDispThumbnail, so it must refer to an instance of this class. onDestroy
     * sets it to null, and any later callback that reads it would fail.
     */
    protected Context context = null;
    /** The screen itself, for the calls that want an Activity; the list screens set it in onCreate. */
    protected Activity activity = null;
    /**
     * showStatus and showLoading touch headerImage and statusText only after checking
     * loadingProgress, so a subclass sets all three of these views or none of them.
     */
    protected ImageView headerImage = null;
    protected TextView statusText = null;
    protected ProgressBar loadingProgress = null;
    protected boolean hasMoreData = false;
    protected int selectedIndex = 0;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity.
     */
    // H A N D L E R,线程消息处理
    protected Handler handler = new Handler();
    /**
     * initTitleBar points this at the title bar's right button, gives it the search background and
     * makes it open the search screen.
     */
    protected Button leftButton = null;
    protected Button rightButton = null;
    protected Button bottomButton = null;
    protected TextView countText = null;
    protected ArrayList<SubCategory> subCategories = null;
    protected GalleryAdapter galleryAdapter = null;
    protected KasAndroidGallery gallery = null;
    /** 当前显示的第二级分类**/
    protected int currentSubCategoryIndex = -1;
    // A D A P T E R
    protected EfficientAdapter adapter = null;
    /**
     * Row count shared with the adapters. The download dialogs reset the list to it, and
     * incrementCounter adds one extra row when it sits on a positive multiple of pageSize.
     */
    protected int counter = 0;
    /**
     * searchCid and searchTagFlag are read when the search button is tapped and passed as the cid
     * and tagflag extras, so a change takes effect on the next tap.
     */
    protected String searchCid = null;
    protected String searchTagFlag = null; 
    /**
     * When it equals "1" and the adapter has no manager of its own, getItemViewType gives type 3,
     * the channel row layout, for every position.
     */
    protected String keyword = null;
    protected View.OnTouchListener galleryTouchListener = null;
    protected View.OnTouchListener listTouchListener = null;
    protected View.OnTouchListener pageTouchListener = null;
    /** Press feedback of the play and download buttons of the list screens. */
    protected View.OnTouchListener playTouchListener = null;
    protected View.OnTouchListener downloadTouchListener = null;
    /** A list screen's search or first load is running. */
    protected boolean isSearching = false;
    /** The "load more" row a list screen adds under its list. */
    protected View footerView = null;
    // [data]: 管理器
    protected BaseVideoManager videoManager = null;
    /** 所选中要显示详细信息的节点 */
    protected int pendingPosition = -1;
    // 当前操作的数据项
    protected int currentSubIndex=0;
    // [logic]: 当前操作的管理器
    protected BaseVideoManager pendingManager = null;
    protected int retryCount = 0;
    /**
     * True only while a list is flung (see setScrollState). display() drops thumbnail posts while
     * it is set, so a fling does no image work on the UI thread.
     */
    protected boolean isPlaying = false;
    // 标记是否正在加载更多
    protected boolean isLoadingMore = false;
    protected boolean isPaused = false;
    /** 用来表示正在处理 */
    protected KasProgressDialog progressDialog = null;
    /**
     * 0 asks for a play URL and 4328 for a pay page. startPayment stores the value and sends it to
     * getPayUrl as a string.
     */
    protected int payStatus = 0;
    protected PayAuthInfo payAuthInfo = null;
    /**
     * Set to the chosen folder's image field just before addFavorite sends it along with the
     * favourite type and video id.
     */
    protected String payToken = null;
    /**
     * Filter groups of the search page. Each TagInfo's name titles a group, and its properties
     * fill that group's grid. ExpandableListAdapter and GridAdapter read it without a null check,
     * so it must be loaded before they draw.
     */
    protected ArrayList<TagInfo> tagInfos = null;
    /**
     * The chosen filters as "{id1,id2}", or null when every group is set to All. The grid click
     * handler in ExpandableListAdapter rebuilds it after each tap.
     */
    protected String currentTag = null;
    // [data]: key to string mapping
    /** 各个标签对应的ID**/
    protected SparseArray<String> idToNameMap = new SparseArray<String>();
    /** 搜索关键字 */
    protected HashMap<Integer, String> intToStringMap = new HashMap<Integer, String>();
    protected SparseArray<View_AbsBase> viewCache = new SparseArray<View_AbsBase>();
    /** 是否一个reach一个批次. */
    protected boolean batchReached = false;
    // [logic]: 是否在后台
    protected boolean inBackground = false;
    protected ListView listView = null;
    /** 搜索字符串 */
    protected EditText searchEditText = null;
    // 语音识别界面
    protected RecognizerDialog recognizerDialog = null;
    /**
     * The filter grid's touch listener switches this pager's intercepting off while a finger is
     * down on the grid, and back on at up or cancel.
     */
    protected KasViewPager viewPager = null;
    // 弹出操作界面
    /** 好友列表弹出窗口 */
    protected PopupWindow popupWindow = null;
    /** 弹出菜单 */
    protected PopupListAdapter popupAdapter = null;
    /**
     * When set, the loading row is stretched to this view's list height. While it is loading or
     * online, the adapters read rows from the search or online-video database instead of the
     * activity's videoManager.
     */
    protected View_Online onlineView = null;
    // 查找状态
    protected boolean searchMode = false;
    // 弹出编辑界面
    private KasEditorDialog editorDialog = null;
    // 弹出列表界面
    /** 选择要保存到收藏夹一个分类的对话框 */
    protected KasListViewDialog listDialog = null;
    // 弹出编辑界面
    /** 创建新文件夹输入框 */
    private KasEditorDialog editDialog = null;
    // 弹出菜单
    private JalvebexMenu optionsMenu = null;
    // 弹出输入框
    private KasEditorDialog inputDialog = null;
    // 各个标签选中项的位置
    protected HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
    protected boolean isSubmitting = false;
    // 分享管理器
    protected KasShare shareHelper = null;
    protected boolean isNetworkReady = false;
    protected boolean isDataDirty = false;
    /**
     * When true, bindChannel never marks a row as the load-more row, and isAtListEnd returns
     * false.
     */
    protected boolean isDestroyed = false;
    protected int selectedItemIndex = -1;
    /**
     * When true, reportWatching sends nothing and shows no message.
     */
    protected boolean isLocked = false;
    
    private static int[] dimensionIds;
    
    /**
     * In STYLE_RECOMMEND, STYLE_SUBJECT and STYLE_NOTICE, bindVideoItem sizes the empty row to
     * listView2's bottom minus emptyView's bottom. Both views must be set and laid out before a
     * loading or failed state is drawn in those styles.
     */
    protected View emptyView = null;
	protected PullToRefreshListView listView2 = null;
	/**
     * the click listener of list
     */
    public KasAdapterView.OnItemClickListener itemClickListener  =new KasAdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(KasAdapterView<?> parent, View view, int position,
                long id) {
            // Forwards every list click to the activity's onItemClick2 (a bare call would reach the listener's own, empty one).
            Activity_CategoryBase.this.onItemClick2( parent, view, position, id);   
        }
    };
    
    /**
     * the click listener of back button
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        // initTitleBar puts this on the title text, so tapping the title closes the screen.
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * the click listener of search button
     */
    protected View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the search screen with page flag 0. searchCid and searchTagFlag are read here
            // at click time, and either may be null.
            Intent intent = new Intent(context, Activity_NewSearch.class);
            Bundle bundle = new Bundle();
            bundle.putInt("Activity_NewSearch", 0);
            bundle.putString("com.jalvebex.video.cid", searchCid);
            bundle.putString("com.jalvebex.video.tagflag", searchTagFlag);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
	
	/**
	 * Empty hook. itemClickListener forwards every list click here, and subclasses override it to
	 * act on taps.
	 */
	protected void onItemClick2(KasAdapterView<?> a, View v, int position, long id){};
	
	/**
	 * Shows or hides the status area. With show true and a text, the text picks the icon: either
	 * no-network message gets the no-wifi icon and a header that cannot be tapped, and any other
	 * text gets the no-video icon and a tappable header. A null text keeps the previous text and
	 * icon. The progress bar is hidden in every case, and the method does nothing when
	 * loadingProgress is null.
	 */
	protected void showStatus(boolean show, String strStatus)
	{
		if(loadingProgress != null)
		{
			if(show)
			{
				if(strStatus != null)
				{
					statusText.setText(strStatus);
					// The text is compared, ignoring case, with the resource strings, so a caller
					// must pass exactly one of those strings to get the no-wifi icon.
					if(strStatus.compareToIgnoreCase(getString(R.string.s_no_wifi)) == 0)
					{
						headerImage.setClickable(false);
						headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
					}
					else if(strStatus.compareToIgnoreCase(getString(R.string.s_no_available_network)) == 0)
					{
						headerImage.setClickable(false);
						headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
					}
					else
					{
						headerImage.setImageResource(R.drawable.no_video_icon);
						headerImage.setClickable(true);
					}
				}
				statusText.setVisibility(View.VISIBLE);
				headerImage.setVisibility(View.VISIBLE);
			}
			else
			{
				headerImage.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
			}
			loadingProgress.setVisibility(View.GONE);
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KasLog.debug(logTag, "onCreate <----");
		// The no-title feature is requested before super.onCreate, because the platform accepts
		// window features only before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		KasLog.debug(logTag, "onCreate ---->");
	}
	
	@Override
	protected void onPause()
	{
		KasLog.debug(logTag, "onPause <----");
		// The message callback is removed first, so messages sent while this screen is paused do
		// not reach it. The banner refresh is paused after super.onPause.
		MsgManager.getInstance().removeCallback(msgHandle);
		super.onPause();
		inBackground = true;
		// banner 广告
		kasBannerMgr.getInstance().pauseRefresh(this);
		KasLog.debug(logTag, "onPause ---->");
	}
	
	@Override
	protected void onResume()
	{
		KasLog.debug(logTag, "onResume <----");
		super.onResume();
		inBackground = false;
		// Registers this screen for messages again and keeps the new handle for onPause. The cast
		// means context must be this activity.
		msgHandle = MsgManager.getInstance().addCallback((IMsgCallback) context);
		// isLoadingMore is left true when the last row bound was the load-more row. A load cut off
		// by pausing is then sent again through query(). Thumbnail loading and banner refresh
		// resume after this.
		if(isLoadingMore && videoManager != null)
		{
			videoManager.query();
		}
		// 重新加载缩略图
		HttpThumbnailView.resumeThread();
		kasBannerMgr.getInstance().resumeRefresh(this);
		KasLog.debug(logTag, "onResume ---->");
	}
	
	@Override
	protected void onDestroy()
	{
		KasLog.debug(logTag, "onDestroy <----");
		// Releases each dialog, dismisses the menu, drops the maps and the popup, and clears
		// context. The banner views are destroyed before super.onDestroy, so later callbacks find
		// null fields.
		if(indexMap != null)
		{
			indexMap.clear();
			indexMap = null;
		}
		if(optionsMenu != null)
		{
			optionsMenu.dismiss();
			optionsMenu = null;
		}
		// Clearing the handler makes later display() calls do nothing, because display() reads it
		// into a local and skips the post when it is null.
		if(handler != null)
		{
			handler = null;
		}

		// 关闭进度对话框
		if(progressDialog != null)
		{
			progressDialog.release();
			progressDialog = null;
		}
		if(editorDialog != null)
		{
			editorDialog.release();
			editorDialog = null;
		}
		if(listDialog != null)
		{
			listDialog.release();
			listDialog = null;
		}
		if(editDialog != null) 
		{
			editDialog.release();
			editDialog = null;
		}
		if(inputDialog != null) 
		{
			inputDialog.release();
			inputDialog = null;
		}
		if(idToNameMap != null)
		{
			idToNameMap.clear();
			idToNameMap = null;
		}
		if(intToStringMap != null)
		{
			intToStringMap = null;
			intToStringMap = null;
		}
		if(popupWindow != null)
		{
			popupWindow = null;
		}
		if(popupAdapter != null)
		{
			popupAdapter = null;
		}
		recognizerDialog = null;
		if(shareHelper != null)
		{
			shareHelper.release();
			shareHelper = null;
		}
		context = null;
		// banner 广告
		kasBannerMgr.getInstance().destroyViews(this);
		super.onDestroy();
		KasLog.debug(logTag, "onDestroy ---->");
	}
	
	/**
	 * 初始化菜单
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) 
	{
		boolean ret = true;
		LoginManager lm = LoginManager.getInstance();
		if(lm == null)
		{
			return ret;
		}
		// 部分页面类型不显示菜单
		if(lm.isLoggedIn() == false)
		{	
			// Signed out: page types 3, 4 and 9 get no menu. Page 8 anchors the sign-in menu to
			// the album layout, and every other page anchors it to the online layout.
			if(lastPageIndex != 3
				&& lastPageIndex != 4
				&& lastPageIndex != 9)
			{
				if(lastPageIndex == 8)
				{
					showMenu(R.menu.onlinenosignin, R.id.ll_album);
				}
				else
				{
					showMenu(R.menu.onlinenosignin, R.id.lin_online);
				}
			}
		}
		else
		{
			// Signed in: page 34 also gets no menu. The full menu uses the same anchors as above.
			if(lastPageIndex != 3 
		   		&& lastPageIndex != 4
		   		&& lastPageIndex != 9
				&& lastPageIndex != 34)
			{
				if(lastPageIndex == 8)
				{
					showMenu(R.menu.online, R.id.ll_album);
				}
				else
				{
					showMenu(R.menu.online, R.id.lin_online);
				}
			}
		}
		// When LoginManager exists, this always returns false. The menu is then shown through
		// JalvebexMenu instead of the system menu. When LoginManager is missing, the method returns
		// true earlier.
		return false;
	}
	
	/**
	 * 显示菜单
	 * @param idRida 菜单资源id
	 * @param id 菜单依附的view id
	 */
	private void showMenu(int idRida, int id)
	{
		// A menu built from another resource is dismissed and rebuilt. One built from the same
		// resource is reused, so its click listener is set only once, when the menu is created.
		if(optionsMenu != null && optionsMenu.getMenuResId() != idRida)
		{
			optionsMenu.dismiss();
			optionsMenu = null;
		}
		if(optionsMenu == null)
		{
			optionsMenu = new JalvebexMenu(context,idRida);
			optionsMenu.setOnMenuItemClickListener(new JalvebexMenu.OnMenuItemClickListener()
			{
				@Override
				public void onItemClick(View v, int itemid)
				{
					handleMenuAction(v,itemid);
				}
				
			});
		}
		// The anchor is looked up by id in the current layout each time the menu is shown.
		optionsMenu.show(findViewById(id));
	}
	
	/**
	 * 按钮处理消息
	 * @param v
	 * @param itemid 菜单子项的id
	 */
	protected void handleMenuAction(View v, int itemid) 
	{
		// Settings opens Activity_Setting. Sign-in runs login with request code 105 only when a
		// mobile or wifi link is up, and otherwise shows the undefined-error toast. Refresh
		// reloads page 1. Other ids do nothing here, and subclasses can override this method to
		// handle more items.
		switch (itemid) 
		{			
			case R.id.setting:	// 进入设置界面
			{	
				Intent i = new Intent( context,Activity_Setting.class);
				startActivity(i);
			}
			break;
			
			case R.id.signin:	// 登陆
			{
				KasLog.debug(logTag,"sign in");
				// Reads the link flags from KasConfigManager, not a live network query. A missing
				// LoginManager skips the login silently.
				if(KasConfigManager.getInstance().mobileConnected || KasConfigManager.getInstance().wifiConnected)
				{
					LoginManager lm = LoginManager.getInstance();
					if(lm != null)
					{
						lm.login(false, 105, context);
					}
				}
				else
				{
					Toast.makeText(context, R.string.r_e_code_undefined, Toast.LENGTH_SHORT).show();
				}
			}
			break;		
			case R.id.refresh:
			{
				KasLog.info(logTag,"refresh is showing in categroyBase");
				// Page types 1 and 8 ignore refresh here, so no toast is shown on them either.
				if(lastPageIndex == 1
					|| lastPageIndex == 8)
				{
					// 这些页面类型不在此处刷新
				}
				else
				{
					// Needs both a network and a videoManager. Either one missing shows the
					// no-network toast.
					if(KasUtil.isNetworkAvailable() && videoManager != null)
					{
						videoManager.refresh2(1);
					}
					else
					{
						Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// One item makes the options menu non-empty, which the platform needs before it calls
		// onMenuOpened. onMenuOpened then shows the custom menu and returns false.
		menu.add( "menu");
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		// Handle context menu item events here if required, by v.getId();
		return super.onContextItemSelected(menuItem);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public void display(HttpThumbnailView v)
	{
		// 通过Handler在ui线程更新缩略图显示
		Handler h = handler;
		// Skipped while a list is flung or after onDestroy has cleared the handler. The thumbnail
		// view is then left as it is in this pass.
		if(h != null && !isPlaying)
		{
			HttpThumbnailViewDispRunnable dispRunnable = new HttpThumbnailViewDispRunnable(v);
			h.post(dispRunnable);
		}
	}
	
	/**
	 * Called when an activity you launched exits, giving you the requestCode you started it with, 
	 * the resultCode it returned, and any additional data from it. The resultCode will be 
	 * RESULT_CANCELED if the activity explicitly returned that, didn't return any result, or crashed 
	 * during its operation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to WeiboManager after the platform's own handling, whatever the
		// request code.
		WeiboManager.dispatchActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * 显示进度条
	 * @param isInitialLoad
	 */
	protected void showLoading(boolean isInitialLoad)
	{
		// Only the initial load shows the spinner and the loading text. A later page load (false)
		// changes nothing here. It needs headerImage and statusText as well as loadingProgress.
		if(isInitialLoad)
		{
			if(loadingProgress != null)
			{
				headerImage.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
				statusText.setText(getString(R.string.str_dialog_loading_content));
				statusText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 接受消息
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		// Handles the comment, forward and favourite-folder messages shared by every screen. All
		// other message types are ignored here.
		int wParam = 0;
		Msg msgT = null;
		switch(msg.getType())
		{
		case TYPE_ADD_COMMENT_START:
			// Marks a comment as pending and hides the keyboard. The cast needs context to be an
			// Activity.
			isDataDirty = true;
			KasUtil.hideSoftInput((Activity) context);
			break;
		case TYPE_ADD_COMMENT_COMPLETE:
			// The comment is pending from TYPE_ADD_COMMENT_START until this callback. The flag is
			// cleared whatever the result.
			isDataDirty = false;
			// arg1 carries the result code. 0 shows nothing. 1363, 4336 or 4341, 1364 and 4337
			// each map to their own message, and any other code maps to network-busy. These toasts
			// are skipped while inBackground is set by onPause.
			wParam = msg.getArg1();
			if(wParam != 0)
			{
				if(wParam == 1363)
				{
					if(!inBackground)
					{
						Toast.makeText(context, R.string.STR_SAME_COMMENT, Toast.LENGTH_SHORT).show();
					}							
				}
				else if(wParam == 4336 || wParam == 4341)
				{
					if(!inBackground)
					{
						Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID), Toast.LENGTH_SHORT).show();
					}
				}
				else if(wParam == 1364)
				{
					if(!inBackground)
					{
						Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT), Toast.LENGTH_SHORT).show();
					}
				}
				else if(wParam == 4337)
				{
					if(!inBackground)
					{
						Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					if(!inBackground)
					{
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
					}		
				}
			}
			break;
		case TYPE_FORWARD_START:
			Toast.makeText(context, R.string.str_forward_start, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_FORWARD_COMPLETE:
			// Forward results read arg2, not arg1. 0 shows the success toast and any other value
			// the failure toast, and these toasts show even in background.
			wParam = msg.getArg2();
			if(wParam == 0)	// success
			{
				Toast.makeText(context, R.string.str_forward_success, Toast.LENGTH_SHORT).show();								
			}
			else			
			{
				Toast.makeText(context, R.string.str_forward_fail, Toast.LENGTH_SHORT).show();					
			}
			break;
		case TYPE_GETFAVCATEGORY_START:	// 获取用户分组列表
			showProgress(context.getString(R.string.STR_GET_USERCATEGORY));
			break;
		case TYPE_GETFAVCATEGORY_COMPLETE:	// 获取用户分组列表回调
			// This uses the same text that TYPE_GETFAVCATEGORY_START passed to showProgress.
			dismissProgressFor(context.getString(R.string.STR_GET_USERCATEGORY));
			// On 0 the add-favourite dialog is requested by sending TYPE_SHOW_ADDFAV_DLG through
			// MsgManager instead of being opened here, so it opens wherever that message type is
			// handled.
			wParam = msg.getArg2();
			if(wParam == 0)		// success
			{
				// 显示输入对话框，输入分组名
				msgT = new Msg(IMsg.TYPE.TYPE_SHOW_ADDFAV_DLG, 0, 0, null);
				MsgManager.getInstance().sendMessage(msgT);
			}
			else
			{
				Toast.makeText(context, R.string.STR_GET_USERCATEGORY_ERROR, Toast.LENGTH_SHORT).show();
			}
			break;			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 设置页面
	 * @param pageType
	 */
	public static void setPageType(int pageType) 
	{
		// Writes the static lastPageIndex, which every screen of this class reads until the next
		// call. onMenuOpened, handleMenuAction and bindVideoItem branch on it.
		lastPageIndex = pageType;
	}
	
	/**
	 * 格式化时长 
	 * @param Seconds 时长，单位毫秒，格式化为 mm:ss
	 */
	protected String formatDuration(int Seconds)
	{
		// The argument is in milliseconds: 754000 gives 754 s, m 12 and s 34, formatted "12:34"
		// into str_play_to. Under one minute (m == 0) the seconds are dropped and str_play_to_ex
		// is returned. Past 99 minutes the minutes take three digits, for example "100:00".
		int time = Seconds / 1000;
		int s = time % 60;
		int m = time / 60;
		String strTime = "";
		if(m == 0)
		{
			strTime = getString(R.string.str_play_to_ex);
		}
		else
		{
			String mm = m < 10 ? "0" + m : "" + m;
			String ss = s < 10 ? "0" + s : "" + s;
			strTime = mm + ":" + ss;
			strTime = String.format(getString(R.string.str_play_to), strTime);
		}
		return strTime;
	}
	
	/**
	 * [method]: shareToWeibo  微博分享
	 * @param title 标题
	 * @param imgPath 图片路径
	 */
	protected void shareToWeibo(String title, String imgPath) 
	{
		KasUtil.shareToWeibo(context, title, imgPath);
	}
	
	/**
	 * [method]: shareToQq   qq分享
	 * @param title 标题
	 * @param imgPath 图片路径
	 */
	protected void shareToQq(String title, String imgPath) 
	{
		KasUtil.shareToQq(context, title, imgPath);
	}	
	
	/**
	 * [method]: shareToSms  短信分享
	 * @param title 标题
	 * @param imgPath 图片路径
	 */
	protected void shareToSms(String title, String imgPath) 
	{
		KasUtil.shareToSms(context, title, imgPath);
	}
	
	/**
	 * @param index 数据项位置
	 * @param mgr 操作的管理器
	 */
	protected int playVideoAt(final int index, BaseVideoManager mgr)
	{
		// Leads to a download confirmation, not to playback. It checks login, the node's sources
		// and the play URL's scheme, fills album fields on a new VideoNode built from the node,
		// and calls confirmDownload. It returns -1 only when login was started, and 0 on every
		// other path.
		int nRet = 0;
		// 判断是否登录
		LoginManager lm = LoginManager.getInstance();
		// Not signed in: the index and manager are kept in currentSubIndex and pendingManager, and
		// login runs with request code 102. When there is no LoginManager, the login check is
		// skipped.
		if(lm != null && !lm.isLoggedIn())
		{
			currentSubIndex = index;
			pendingManager = mgr;
			lm.login(false, 102, context);
			nRet = -1;
			return nRet;
		}
		
		//[data]: 当前数据项
		VideoNode node = mgr.getNode(index);
		// A missing node, or one with no sources, shows the disabled toast and returns 0, the same
		// value as the confirm path.
		if(node == null || node.sources == null || node.sources.size()<=0)
		{
			Toast.makeText(context, R.string.STR_VIDEO_DISABLE, Toast.LENGTH_SHORT).show();
			return nRet;
		}
		// Schemes 2 and 3 each show an information dialog whose OK does nothing. Any other scheme
		// goes on to the album fields.
		final int scheme = KasUtil.getSourceType(node.mstrRemotePlayUri);
		// 判断是否为P2P
		if(scheme == 2)
		{				
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_not_support_p2p))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create().show();
		}
		else if(scheme == 3)
		{				
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_not_support_p2p_sys))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create().show();
		}
		else			
		{
			//[data]: 深度拷贝
			VideoNode nodenew = new VideoNode(node);
			nodenew.albumId = nodenew.albumId != 0 ? nodenew.albumId : nodenew.mAlbumID; // an album page's node holds it as mAlbumID
			// With an album id and album info cached in AlbumManager, the title, cover and
			// position come from there. Otherwise albumId becomes the negated video id (video 345
			// gives -345), which cannot match the positive album ids tested here.
			if(nodenew.albumId>0)
			{
				AlbumInfo info = AlbumManager.getInstance().getAlbumInfo(nodenew.albumId);
				if(info != null)
				{
					nodenew.mstrAlbumTitle = nodenew.albumTitle = info.title; // the download table writes mstrAlbumTitle
					// albumIndex = (pageIndex - 1) * step + indexInPage, with pageIndex below 1
					// treated as 1. If the step is 50, page 3 with index 7 gives 2 * 50 + 7 = 107,
					// and page 0 with index 7 gives 7.
					nodenew.albumIndex = (Math.max(0,nodenew.pageIndex-1)) * KasUtil.getStepSize("50") + nodenew.indexInPage;
					nodenew.mAlbumThumb = info.coverUrl;
				}
				else
				{
					nodenew.albumId = 0 - nodenew.mVideoID;
					nodenew.albumIndex = 0;
					nodenew.albumTitle = null;
					nodenew.mAlbumThumb = null;
				}
			}
			else
			{
				nodenew.albumId = 0 - nodenew.mVideoID;
				nodenew.albumIndex = 0;
				nodenew.albumTitle = null;
				nodenew.mAlbumThumb = null;
			}
			confirmDownload(nodenew);
		}
		return nRet;
	}
	
	/**
	 * @param srcNode 要操作的数据源
	 */
	protected int playVideo(VideoNode srcNode)
	{
		// Runs the same flow as playVideoAt on a node passed in directly, with login request code
		// 0. A null node returns 0 without a message, and unlike playVideoAt a node without
		// sources is not rejected.
		int nRet =0;
		// 判断是否登录
		LoginManager lm = LoginManager.getInstance();
		if(lm != null && !lm.isLoggedIn())
		{
			lm.login(false, 0, context);
			nRet = -1;
			return nRet;
		}
		// The null check comes after the login check, so a signed-out user is sent to login even
		// when there is no node.
		if (srcNode == null) {
			return nRet;
		}
		final VideoNode node = srcNode;
		final int scheme = KasUtil.getSourceType(srcNode.mstrRemotePlayUri);
		// 判断是否为P2P
		if(scheme == 2)
		{							
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_not_support_p2p))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create().show();
		}
		else if(scheme == 3)
		{							
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_not_support_p2p_sys))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create().show();
		}
		else			
		{
			//[data]: 深度拷贝
			VideoNode nodenew = new VideoNode(node);
			if(nodenew.albumId>0)
			{
				// Albums of type "200" keep the album fields they came with. Other types take
				// title, cover and index from AlbumManager, or the negated video id when no info
				// is cached.
				if(nodenew.albumType == null || !nodenew.albumType.equals("200"))
				{
					AlbumInfo info = AlbumManager.getInstance().getAlbumInfo(nodenew.albumId);
					if(info != null)
					{
						nodenew.albumTitle = info.title;
						nodenew.albumIndex = (Math.max(0,nodenew.pageIndex-1)) * KasUtil.getStepSize("50") + nodenew.indexInPage;
						nodenew.mAlbumThumb = info.coverUrl;
					}
					else
					{
						nodenew.albumId = 0 - nodenew.mVideoID;
						nodenew.albumIndex = 0;
						nodenew.albumTitle = null;
						nodenew.mAlbumThumb = null;
					}
				}
			}
			else
			{
				nodenew.albumId = 0 - nodenew.mVideoID;
				nodenew.albumIndex = 0;
				nodenew.albumTitle = null;
				nodenew.mAlbumThumb = null;
			}								
			nodenew.mAlbumID = nodenew.mAlbumID != 0 ? nodenew.mAlbumID : nodenew.albumId; // the download table groups by mAlbumID
			confirmDownload(nodenew);
		}
		return nRet;
	}
	/**
	 * @param index  当前点击的位置
	 * @param mgr     操作的管理器
	 */
	protected int downloadVideo(final int index, final BaseVideoManager mgr)
	{
		// Checks run in order: storage enabled, any network, the mobile-data warning, then
		// 10000000 bytes free at the storage path. Each failing check shows a dialog, and the
		// warning and low-space dialogs let the user go on to playVideoAt. The method returns 0
		// only when every check passes at once. It returns -1 whenever a dialog is shown, even if
		// that dialog's OK later goes on.
		KasLog.info(logTag,"download pos="+index);
		if(KasConfigManager.getInstance().cacheEnabled == false)
		{
			new AlertDialog.Builder(context).setTitle(R.string.str_dialog_warning_title)
				.setMessage(R.string.str_insert_sdcard)
				.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The cancel-type buttons reset the adapter to counter rows and redraw it.
						// The adapter is read when the button is tapped, so a null adapter at that
						// moment skips the redraw.
						if(adapter != null)
						{
							// 恢复列表项状态
							adapter.setItemCount(counter);
							adapter.notifyDataSetChanged();
						}
					}
				}).show();
		}
		else if(KasConfigManager.getInstance().wifiConnected == false && KasConfigManager.getInstance().mobileConnected == false)
		{
			new AlertDialog.Builder(context).setTitle( context.getText(R.string.str_dialog_warning_title))
				.setMessage(context.getText(R.string.r_e_code_undefined))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{	
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 恢复列表项状态
						if(adapter != null)
						{
							adapter.setItemCount(counter);
							adapter.notifyDataSetChanged();
						}
					}
				}).create().show();
		}
		else if(KasUtil.isMobileNetwork() && KasConfigManager.getInstance().wifiConnected == false
			&& KasConfigManager.getInstance().mobileConnected == true)
		{
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_open_3G_connection))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Accepting mobile data sets KasConfigManager's enabled flag to false
						// before going on with the same index and manager.
						KasConfigManager.getInstance().enabled = false;
						playVideoAt(index, mgr);
					}
				}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 恢复列表项状态
						if(adapter != null)
						{
							adapter.setItemCount(counter);
							adapter.notifyDataSetChanged();
						}
					}
				}).create().show();
		}
		else
		{
			// 查看剩余空间
			long deltaFreeSpace = KasUtil.compareFreeSpace(SharedPreference_Manager.getInstance().getStoragePath(), 10000000L);
			// compareFreeSpace is given 10000000 bytes. A result of zero or below counts as full
			// and shows the storage notice, whose OK still goes on.
			if (deltaFreeSpace <= 0)
			{
				KasLog.error(logTag, "Error: Memory full!");
				String strNotify  = String.format(getString(R.string.STR_STORAGE_NOTIFY), 10);			
				
				new AlertDialog.Builder(context).setCancelable(false)
													.setIcon(R.drawable.alert_dialog_icon)
													.setTitle(getString(R.string.app_name))
													.setMessage(strNotify)
													.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
												{
															@Override
															public void onClick(DialogInterface dialog, int which)
															{
																playVideoAt(index, mgr);
															}
												}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
												{
															@Override
															public void onClick(DialogInterface dialog, int which)
															{
																
															}
												}).create().show();
					return -1;	
			}	
			else
			{
				playVideoAt(index, mgr);
				return 0;
			}
		}
		return -1;
	}
	private static int[] valueTable;
	/**
	 * Set by initTitleBar. Tapping it finishes the screen.
	 */
	protected TextView title=null; 
	/** 尝试下载, 通过各种条件检查. 
	 * 如果检查通过, 则下载, 返回0. 
	 * 如果检查不通过, 则不下载, 返回-1. */
	protected int tryDownload(final VideoNode childNode)
    {
		// Unlike downloadVideo, this works on a node, warns about mobile data only when
		// isMobileWarningEnabled is on, checks space with getFreeSpace, and goes on through
		// playVideo.
		int ret = -1;
		boolean sdcardReady = KasConfigManager.getInstance().cacheEnabled;
        if (!sdcardReady){//没有ＳＤ卡
    		new AlertDialog.Builder(context)
    		.setTitle(R.string.str_dialog_warning_title)
    		.setMessage(R.string.str_insert_sdcard)
    		.setPositiveButton(R.string.alert_dialog_ok,
    		new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int whichButton)
    			{
    		        if (adapter != null)
    		        {
    		    		adapter.setItemCount(counter);
    		    		adapter.notifyDataSetChanged();
    		        }
    			}
    		}).show();
        }else if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
        {//没有网络
        	new AlertDialog.Builder(context)
    		.setTitle(context.getText(R.string.str_dialog_warning_title))
    		.setMessage(context.getText(R.string.r_e_code_undefined))
    		.setPositiveButton(R.string.str_ok,
    		new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int whichButton)
    			{
    				if (adapter != null)
    		        {
    		    		adapter.setItemCount(counter);
    		    		adapter.notifyDataSetChanged();
    		        }
    			}
    		}).create().show();
        }
        else if (KasUtil.isMobileWarningEnabled() && !KasConfigManager.getInstance().wifiConnected 
        		&& KasConfigManager.getInstance().mobileConnected)
        {//当前网络状态为3G/2G
        	new AlertDialog.Builder(context).setCancelable(false)
        	.setIcon(R.drawable.alert_dialog_icon)
    		.setTitle(getString(R.string.app_name))
    		.setMessage(getString(R.string.str_open_3G_connection))
    		.setPositiveButton(R.string.str_ok, 
    			new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					KasConfigManager.getInstance().enabled=false;
    					playVideo(childNode);
    				}
    			})
    		.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
    			{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						if (adapter!=null)
						{
							adapter.setItemCount(counter);
							adapter.notifyDataSetChanged();
						}
					}
    			})
    		.create().show();
        }
        else if (KasUtil.getFreeSpace(SharedPreference_Manager.getInstance().getStoragePath(),(long)(10000000)) <= 0)
        {
        	KasLog.error(logTag,"Error: Memory full!");
			String strAlert = String.format(getString(R.string.STR_STORAGE_NOTIFY),10);
        	new AlertDialog.Builder(context).setCancelable(false)
        	.setIcon(R.drawable.alert_dialog_icon)
    		.setTitle(getString(R.string.app_name))
    		.setMessage(strAlert)
    		.setPositiveButton(R.string.str_ok, 
    			new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					playVideo(childNode);
    				}
    			})
    		.setNegativeButton(R.string.str_cancel, 
    			new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which) 
    				{
    				}
    			})
    		.create().show();
        }
        else
        {
        	playVideo(childNode);
        	ret = 0;
        }
        return ret;
    }
	private void confirmDownload(final VideoNode childNode)
	{
   		// A download index above 0 counts as already downloaded and only shows a toast. An index
   		// of 0 or below shows the confirm dialog.
   		int idx=InBoxVideoManager.getInstance().getDownloadIndex(Integer.valueOf(childNode.mVideoID).toString());
   		if (idx>0)
   		{//该视频已经下载缓存
   			Toast.makeText(context, childNode.mstrTitle+" "+getString(R.string.str_double_download_check), Toast.LENGTH_SHORT).show();
   		}
   		else 
   		{
			String strNotify=String.format(getString(R.string.str_download_check),childNode.mstrTitle);
           	// The source page URL is added on a new line when it is non-empty.
           	if ((childNode.mstrWebUri != null) && (!childNode.mstrWebUri.equals("")))
           	{
           		strNotify+="\n"+getText(R.string.str_url_from)+childNode.mstrWebUri;
           	}
       		new AlertDialog.Builder(context).setTitle(getText(R.string.str_dialog_warning_title))
               	  .setMessage(strNotify)
               	  .setPositiveButton(R.string.alert_dialog_ok,
               		new DialogInterface.OnClickListener()
               		{
                   		public void onClick(DialogInterface dialog, int whichButton)
                   		{
                   			// Confirm downloads through the activity's videoManager, whichever
                   			// manager the node was read from, so that field must be set when the
                   			// dialog is answered.
                   			videoManager.download(childNode);
                   		}
               		}).setNegativeButton(R.string.alert_dialog_cancel,
               			new DialogInterface.OnClickListener()
               			{
			                    public void onClick(DialogInterface dialog, int whichButton)
			                    {
			                    }
               			}).show();
          }
	}
	/**
	 * Only a fling counts as playing; idle, touch scrolling and unknown states clear the flag. The
	 * result goes to HttpThumbnailView and also gates display().
	 */
	protected void setScrollState(AbsListView view, int scrollState)
	{
		switch(scrollState)
		{
			case OnScrollListener.SCROLL_STATE_FLING://惯性滚动
				isPlaying = true;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE://静止状态
				isPlaying = false;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触屏滚动
				isPlaying = false;
				break;
			default:
				isPlaying = false;
				break;
		}
		HttpThumbnailView.SetHttpThumbnailStatus(isPlaying);
	}
	/** 开始支付鉴权, 未登录时先登录 */
	protected void startPayment(int status,int pendingPosition)
	{
		// The row and pay status are stored first, because the reply comes back later through
		// onPayAuthResult. Signed out, only login (request code 121) runs. Signed in, the progress
		// dialog shows and the pay URL is requested.
		this.pendingPosition = pendingPosition;//记下当前选择的节点
		this.payStatus=status;
		LoginManager lglobalm = LoginManager.getInstance();
		if (lglobalm != null)
		{
			if(!lglobalm.isLoggedIn())
			{//用户没有登录
				lglobalm.login(false, 121, context);
			}
			else
			{		
				// for for a Pay-auth call
				showProgress(getResources().getString(R.string.STR_PAY_ENTERING));
				SNSManager.getInstance().getPayUrl(String.valueOf(payStatus));
        	}
		}
	}
	protected void showProgress(String text)
	{
		// Any earlier dialog is released first, so this method leaves one progress dialog at a
		// time. Its cancel listener does nothing, so cancelling only closes it.
		if (progressDialog != null)
		{//先把消息框去掉
			progressDialog.release();
			progressDialog = null;
		}
		progressDialog = new KasProgressDialog(context, new KasProgressDialog.OnKasProgressCancelListener()
		{
			@Override
			public void onCancel2(DialogInterface dialog)
			{
			}
		});
		progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
		progressDialog.setProgressText(text);
		progressDialog.show();
	}
	protected void dismissProgressFor(String s)
	{
    	// Closes the dialog only while it shows exactly this text, so a reply for one task does
    	// not close a newer task's dialog that has other text. A null s throws once a dialog is
    	// showing.
    	if ((progressDialog != null) && (progressDialog.isShowing()) && (s.equals(progressDialog.getProgressText())))
    	{
    		progressDialog.dismiss();
    	}
	}
	/** 返回鉴权结果 @param payStatus:0-播放 4328-支付 @param payAuthInfo 链接信息*/
	protected void onPayAuthResult(int payStatus,PayAuthInfo payAuthInfo)
	{
		// Statuses other than 0 and 4328, and a null info, show network-busy. With needConfirm,
		// the editor dialog shows the info's title and message, and its OK plays (status 0) or
		// opens the pay page (status 4328). Without needConfirm, that action runs at once. The
		// info is kept in this.payAuthInfo, which the OK handlers read when tapped.
		if (payStatus==0 || payStatus==KasUtil.toInt("4328"))
		{
			if (payAuthInfo!=null)
			{
				this.payAuthInfo=payAuthInfo;
				if (this.payAuthInfo.needConfirm)
				{
					// The editor dialog is reused, and each call replaces its OK listener and
					// button text.
					if (editorDialog == null)
					{
						editorDialog = new KasEditorDialog(context);
					}
					if (payStatus==0)
					{
						editorDialog.setOkButton(new KasEditorDialog.OnKasEditorOkClickListener()
						{
							@Override
							public void onOkClick(View V)
							{
								KasUtil.playUri(context,videoManager,pendingPosition,
										Activity_CategoryBase.this.payAuthInfo.playUri);
								editorDialog.dismiss();
							}
						}, getResources().getText(R.string.popmenu_play).toString());
					}
					else if (payStatus==KasUtil.toInt("4328"))
					{
						editorDialog.setOkButton(new KasEditorDialog.OnKasEditorOkClickListener()
						{
							@Override
							public void onOkClick(View V)
							{
								openPayPage(Activity_CategoryBase.this.payAuthInfo.payUrl);
								editorDialog.dismiss();
							}
						}, getResources().getText(R.string.str_buy).toString());
					}
					else
					{
						Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
						return;
					}
					editorDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
					{
						@Override
						public void onCancelClick(View V)
						{
						}
					});
					editorDialog.setTitle(this.payAuthInfo.title);
					editorDialog.showMessage(this.payAuthInfo.message);
					editorDialog.show2();
				}
				else
				{
					if (payStatus==0)
					{
						KasLog.debug(logTag,"play uri="+payAuthInfo.playUri);
						KasUtil.playUri(context,videoManager,pendingPosition,payAuthInfo.playUri);
					}
					else if (payStatus==KasUtil.toInt("4328"))
					{
						KasLog.debug(logTag,"pay uri="+payAuthInfo.payUrl);
						openPayPage(payAuthInfo.payUrl);
					}
					else
					{
						Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
		}
	}
	/** 打开支付页面 */
	private void openPayPage(String payUrl)
	{
		// A null URL is only logged, and no screen opens.
		if (payUrl==null)
		{
			KasLog.error(logTag,"pay URL is null!");
		}
		else
		{
			// The pay page is a web page: the web view screen shows it.
			Intent intentPay = new Intent(context, Activity_WebView.class);
			intentPay.putExtra("com.jalvebex.video.webviewurl", payUrl);
			startActivity(intentPay);
		}
	}
	/** 显示选择对话框 */
	protected void showFolderPicker(Context context,final int favType,final String videoId,
			final ArrayList<Category> categoryList,String title)
	{
		// The dialog and its selection, create-folder and cancel listeners are built once. Later
		// calls keep the first call's context and categoryList in those listeners, while the OK
		// listener is replaced on each call with this call's values.
		if (listDialog == null)
		{
			listDialog = new KasListViewDialog(context);
			/** 添加复选框点击支持 */
			listDialog.setOnCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener()
			{
				@Override
				public void onCheckBoxClick(DialogInterface dialog,View V, int currentPos, boolean isChecked)
				{
					// Tapping the selected row again clears the choice (-1), and tapping another
					// row selects it. The static selectedIndex2 keeps the choice across screens.
					if (selectedIndex2==currentPos)
					{//反向操作
						selectedIndex2 = -1;
					}
					else
					{
						selectedIndex2 = currentPos;
					}
					listDialog.setSelection(selectedIndex2);
				}
			});
			/** 添加点击任一项支持 */
			listDialog.setOnItemClickListener(new KasListViewDialog.OnKasItemClickListener()
			{
				@Override
				public void onItemClick3(DialogInterface dialog, View V, int currentPos)
				{
					if (selectedIndex2==currentPos)
					{//反向操作
						selectedIndex2 = -1;
					}
					else
					{
						selectedIndex2 = currentPos;
					}
					listDialog.setSelection(selectedIndex2);
				}
			});
			/** 添加创建新文件夹支持 */
			listDialog.setOnCreateFolderListener(new KasListViewDialog.OnCreateFolderListener()
			{
				@Override
				public void onCreateFolder(View V)
				{
					showCreateFolderDialog(context,categoryList);
				}
			});
			/** 添加取消按钮支持 */
			listDialog.setOnCancelButtonClickListener(new KasListViewDialog.OnCancelButtonClickListener()
			{
				@Override
				public void onClick2(View v)
				{
					listDialog.dismiss();
				}
			});
		}
		/** 添加确定按钮支持 */
		listDialog.setOnOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener()
		{
			@Override
			public void onClick4(View v)
			{
				// An index past the end falls back to row 0. A chosen row sends addFavorite with
				// that folder's image field as the token, and no chosen row shows a warning while
				// keeping the dialog open. A null video id or an empty list only closes the
				// dialog.
				if ((videoId!=null) && (categoryList!=null) && (categoryList.size()>0))
				{
					if (selectedIndex2>=categoryList.size())
					{
						selectedIndex2=0;
					}
					if (selectedIndex2>=0)
					{
						payToken=categoryList.get(selectedIndex2).image;
                        SNSManager.getInstance().addFavorite(favType,videoId,payToken);
					}
					else
					{
						Toast.makeText(Activity_CategoryBase.this.context, getString(R.string.STR_FAVTAG_WARNING), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					listDialog.dismiss();
				}
			}
		});
		listDialog.setTitle(title);
		// The list is set with 0, and the saved selectedIndex2 is applied afterwards. It is reset
		// to 0 first if the list is now shorter.
		listDialog.setList(categoryList,0);
		//确保选中前一次保存的位置
		if ((categoryList!=null)&&(categoryList.size()>0)&&(selectedIndex2>=categoryList.size()))
		{
			selectedIndex2=0;
		}
		listDialog.setSelection(selectedIndex2);
		listDialog.show();
	}
	protected void dismissFolderPicker()
	{
		if ((listDialog!=null) && (listDialog.isShowing()))
		{
			listDialog.dismiss();
		}
	}
	protected void showCreateFolderDialog(final Context context,final ArrayList<Category> categoryList)
	{
		// Built once, so the OK listener keeps the first call's context. Empty or whitespace-only
		// names show an error and keep the dialog open, and other names go to addUserCategory for
		// the stored user. The name field is cleared on every show.
		if(editDialog == null)
		{
			editDialog = new KasEditorDialog(context);
			editDialog.setTitle(getString(R.string.create_collection_folder));
			editDialog.setNewFolderNameLabel(getString(R.string.new_collection_folder_name));
			editDialog.showNewFolderName();
			editDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
			{
				@Override
				public void onOkClick(View V)
				{
					String textString = editDialog.getNewFolderName();
					if ((textString==null)||(textString.length()==0)||(textString.trim().length()==0))
					{
						Toast.makeText(context,R.string.empty_new_collection_folder_error, Toast.LENGTH_SHORT).show();
						return;
					}
                    SNSManager.getInstance().addUserCategory(SharedPreference_Manager.getInstance().getUserId(), textString);
				}
			});
		}
		editDialog.setNewFolderName(null);
		editDialog.show2();
	}
	protected void dismissCreateFolderDialog()
	{
		if((editDialog!=null)&&(editDialog.isShowing()))
		{
			editDialog.dismiss();
		}
	}
	/** 响应创建收藏夹文件夹的结果 */
	protected void onAddCategoryResult(IMsg msg,int favType,final String videoId)
	{
		// The progress dialog closes only if it still shows the adding text.
		dismissProgressFor(getString(R.string.STR_ADDING));
	    // Handle Error Code
		int resultcode =msg.getResult();
	    // Result 0 closes the create dialog, saves the new folder to the profile database and
	    // reloads the type "1" folders. It then reopens the picker on size - 2: with 5 folders,
	    // row 3 is chosen. Codes 4332, 4330 and any other code show their messages unless the
	    // screen is in background.
	    if(resultcode == 0) 
	    {
			dismissCreateFolderDialog();
			// Launch Fav Tag Chooser	
			if (!inBackground)
			{
				Toast.makeText(context, R.string.STR_ADD_USERCATEGORY_SUCCESS, Toast.LENGTH_SHORT).show();
			}
			Category obCategory=(Category)msg.getData();
			DBManager_UserProfile dBManager_UserProfile =(DBManager_UserProfile)DBManager_UserProfile.getInstance();
			//插入数据库
			if (obCategory!=null)
			{
				dBManager_UserProfile.saveTag(SharedPreference_Manager.getInstance().getUserId(),
						"1",obCategory);
			}
			ArrayList<Category> categoryList=loadUserCategories(null, "1");
			//把刚创建的文件夹设为选中状态
			selectedIndex2 = categoryList.size()-2;
			showFolderPicker(context,favType,videoId, categoryList, getString(R.string.str_add_favorite));
	    }
	    else if (resultcode==4332)
	    {
			if (!inBackground)
			{
				//收藏夹下已有重复分类
				Toast.makeText(context,R.string.STR_DUPLICATE_CATEGORY, Toast.LENGTH_SHORT).show();
			}
	    }
	    else if (resultcode==4330)
	    {
			if (!inBackground)
			{
				Toast.makeText(context,R.string.STR_INVALID_CATEGORY, Toast.LENGTH_SHORT).show();
			}
	    }
	    else
	    {
			if (!inBackground)
			{
				Toast.makeText(context,R.string.STR_ADD_USERCATEGORY_ERROR, Toast.LENGTH_SHORT).show();
			}
	    }
	}
	/** 加载收藏夹分类 */
	protected ArrayList<Category> loadUserCategories(String token)
	{
		// Type "0" folders. A null token falls back to the stored user id.
		DBManager_UserProfile dBManager_UserProfile =(DBManager_UserProfile)DBManager_UserProfile.getInstance();
		return dBManager_UserProfile.getTags((token!=null)?token:SharedPreference_Manager.getInstance().getUserId(),
				"0");
	}
	/** The user's favourite folders of one profile type. */
	protected ArrayList<Category> loadUserCategories(String token, String type)
	{
		DBManager_UserProfile dBManager_UserProfile =(DBManager_UserProfile)DBManager_UserProfile.getInstance();
		return dBManager_UserProfile.getTags((token!=null)?token:SharedPreference_Manager.getInstance().getUserId(),
				type);
	}
	/** The folders were fetched again: the folder picker opens on the fresh list. */
	protected void onGetCategoryComplete(IMsg msg, int favType, String videoId)
	{
		// Only result 0 opens the picker, and only while the screen is in the foreground, with the
		// type "1" folders read fresh from the database.
		if (msg.getResult() == 0 && !inBackground)
			showFolderPicker(context, favType, videoId, loadUserCategories(null, "1"), getString(R.string.str_add_favorite));
	}
	/** Plays an album ("1") or a single item of another type from its first video. */
	protected void playAlbum(String albumId, String type)
	{
		KasUtil.playAlbum(context, albumId, type);
	}
	/** Plays an item of a list at its index; resume is the start position in ms. */
	protected void playItem(String id, String type, String sourceId, int index, String resume)
	{
		// Only id, type and resume are passed on: null and 0 go in place of sourceId and index.
		// resume is parsed into the start position.
		KasUtil.playVideo(context, id, type, (String) null, 0, KasUtil.parseInt(resume));
	}
	/** Opens an album's detail page. */
	protected void openAlbumDetail(String albumId, String type)
	{
		KasUtil.openAlbum(context, albumId, type);
	}
	protected void showAlbumInfo(String albumId, String type)
	{
		openAlbumDetail(albumId, type);
	}
	/** Opens a video's detail page: series ("2"/"3") on the album page, others on the video page. */
	protected void showVideoInfo(String videoId, String type, String sdi, int index, String albumId)
	{
		// Types "2" and "3" go to openVid, and every other type, null included, goes to openVideo.
		// sdi, index and albumId are not passed on.
		if ("2".equals(type) || "3".equals(type))
			KasUtil.openVid(context, videoId, type);
		else
			KasUtil.openVideo(context, videoId, type);
	}
	/** The episode list of a video that has episodes. */
	protected void showEpisodes(int videoId, int index)
	{
		// index is not used. The video id is opened as a type "1" album series.
		KasUtil.openAlbumSeries(context, String.valueOf(videoId), "1");
	}
	// Intercept KeyEvent.KEYCODE_MENU
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Repeats of a held menu key are consumed, so holding it does not keep reopening the menu.
		// The first press passes through to the platform.
		if (event.getRepeatCount() > 0 
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			return true;
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Hook called with the joined filter names after each filter tap. It is empty here.
	 */
	protected void onSearchText(String content)
	{
	}
	/** 获取显示在搜索框的字符串 */
	protected String getSearchKeywords()
	{
		// Joins the non-empty titles in intToStringMap with single spaces. Groups set to All hold
		// "" and are skipped. If no title is left, the search_expand text is returned. The order
		// follows the HashMap's iteration.
		String searchString ="";//用来显示在搜索框中的默认字串
		Set<Map.Entry<Integer,String>> tset = intToStringMap.entrySet();
		Iterator<Map.Entry<Integer,String>>  iterator = tset.iterator();
		while((iterator!=null) && (iterator.hasNext()))
		{
			Map.Entry<Integer,String> i = iterator.next();
			String s = i.getValue();
			if((s!=null) && (s.length()>0))
			{
				if(searchString.length()>0)
				{
					searchString += (" "+s);
				}
				else
				{
					searchString = s;
				}
			}
		}
		if(searchString.equalsIgnoreCase(""))
		{
			searchString = getString(R.string.search_expand);
		}
		return searchString;
	}
	/** 转交分享模块处理消息: a weibo binding finished (TYPE_BONDWEIBO); the pending share goes on. */
	protected void forwardToShare(IMsg msg,int arg1,int arg2,String text1,String text2)
	{
		// These three forwarders do nothing until shareTimeLineItem has created shareHelper.
		if (shareHelper != null)
		{
			shareHelper.bondComplete(msg, arg1, arg2, text1, text2);
		}
	}
	/** A share finished (TYPE_SNSSHARE_COMPLETE); target is the screen to come back to. */
	protected void forwardToShareClass(IMsg msg,Class<?> target)
	{
		if (shareHelper != null)
		{
			shareHelper.shareComplete(msg, target);
		}
	}
	/** The sns access info was updated (TYPE_UPDATESNSACCESSINFO); the pending share goes on. */
	protected void forwardToShareWithFlag(IMsg msg,int arg1,int arg2,String text1,String text2)
	{
		if (shareHelper != null)
		{
			shareHelper.updateAccessInfoComplete(msg, arg1, arg2, text1, text2);
		}
	}
	
	/** 检查计数是否到达一个批次 */
	protected void incrementCounter() 
	{
		// Counts nothing in general. Only when counter is a positive multiple of pageSize does it
		// add one and set batchReached, so 50 becomes 51 and 100 becomes 101. Any other value, 0
		// included, stays and clears batchReached, as does Integer.MAX_VALUE.
		if (this.counter<Integer.MAX_VALUE)
		{
			if ((this.counter%pageSize)==0 && this.counter>0) 
			{  
				this.counter+=1;
				KasLog.debug(logTag,"+++++count:"+this.counter);	
				this.batchReached = true;
			}
			else
			{
				this.batchReached = false;
			}
		}
		else
		{
			this.batchReached = false;
		}
	}
	@Override
	protected void onNewIntent(Intent i) 
	{
		super.onNewIntent(i);
		KasLog.info(logTag,"onNewIntent() <-----");
		//分享
		if (shareHelper != null)
		{
			// A new intent delivered to this screen runs the share action that shareHelper was
			// holding.
			shareHelper.doPendingAction();
		}
		KasLog.info(logTag,"onNewIntent() ----->");
	}
    protected void shareContent(String userThumbnail,String userName,String socialMessage,String socialPlace,String socialCommentNumber)
    {
    	KasUtil.share(context, userThumbnail, userName, socialMessage,socialPlace,socialCommentNumber);
    }
    /** 启动语音搜索 */
	protected void startVoiceSearch()
	{
		// The recognizer dialog is built once, with this screen as listener, the sms engine and
		// the 16k sample rate, and is shown on each call.
		if(recognizerDialog==null)
		{
			recognizerDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
			recognizerDialog.setListener(this);
			recognizerDialog.setEngine("sms", null, null);
			recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		}
		recognizerDialog.show();
	}
	/**
	 * Errors and the end of a session are ignored; only results change the search box.
	 */
	@Override
	public void onEnd(SpeechError error)
	{
	}
	/** 语音识别结果填入搜索框 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
	{
		// Every result chunk is appended to the search box, not just the last, and the cursor
		// moves to the end. searchEditText must be set before a voice search starts.
		StringBuilder builder = new StringBuilder();
		for(RecognizerResult recognizerResult : results)
		{
			builder.append(recognizerResult.text);
		}
		searchEditText.append(builder);
		searchEditText.setSelection(searchEditText.length());
	}
	/** 增加点击查看详细信息，包括片名、主演、导演、播音、地区、集数和分类等信息的对话框 */
	protected void showVideoInfo(String intro,String description,String title)
	{
		// A new dialog is built on each call, themed as an alert and filled by fillVideoInfo.
		Dialog videoInfoDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.album_video_info_dialog,null);
		fillVideoInfo(view, intro, description, videoInfoDialog, title);
		videoInfoDialog.show();
	}
	/** 填充视频详细信息 */
	private void fillVideoInfo(View view, String intro, String description, final Dialog videoInfoDialog, String title)
	{
		// intro gets the alternating title and content styling. A description that, trimmed,
		// equals the introduction placeholder text, or a null description, hides the description
		// view.
		videoInfoDialog.setContentView(view);
		/*片名、主演、导演、集数、地区、分类*/
		TextView tvIntro=(TextView)view.findViewById(R.id.tv_video_info);
		/*简介*/
		TextView tvDescription=(android.widget.TextView)view.findViewById(R.id.tv_plot_introudction);
		/*标题*/
		TextView tvTitle=(TextView)view.findViewById(R.id.tv_dlg_title);
		/*显示*/
		if (title!=null)
		{
			tvTitle.setText(title);
		}
		if (intro!=null)
		{
			tvIntro.setLineSpacing(5f, 1f);
			tvIntro.setText(formatInfoText(intro,false),TextView.BufferType.SPANNABLE);
		}
		if (description!=null)
		{
			if (description.trim().equalsIgnoreCase(getResources().getString(R.string.str_about_introduction)))
			{
				tvDescription.setVisibility(View.GONE);//EMPTY简介
			}
			else 
			{
				tvDescription.setLineSpacing(5f, 1f);
				tvDescription.setText(formatInfoText(description,true),TextView.BufferType.SPANNABLE);
			}
		}
		else 
		{
			tvDescription.setVisibility(View.GONE);//EMPTY简介
		}
		/*关闭*/
		Button btnClose=(Button)view.findViewById(R.id.btn_right);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				videoInfoDialog.dismiss();
			}
		});
	}
	/** 格式化Textview展示片名、主演、导演、集数、地区、分类*/
	private SpannableString formatInfoText(String info,boolean description)
	{
		// Alternates two styles. Text from a line start to ':' is title style, and text from the
		// ':' to the line end is content style, the ':' included. "Area:East\nYear:2001" gives
		// "Area" title, ":East" content, "\nYear" title and ":2001" content. In description mode
		// newlines do not switch back, so everything after the first ':' stays content. Null gives
		// null.
		if (info!=null)
		{
			char[] chars=info.toCharArray();
			SpannableString span= new SpannableString(info);
			int nStyleId=R.style.style_album_info_title;
			int nStart=0;
			int nEnd=0;
			for (int i=0;i<chars.length;i++)
			{
				if (chars[i]==':')
				{
					nEnd=i;
				    span.setSpan(new TextAppearanceSpan(context, nStyleId), nStart, nEnd,
				    		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					nStart=nEnd;
					nStyleId = R.style.style_album_info_content;
				}
				else if (chars[i]=='\n' && !description)
				{
					nEnd=i;
				    span.setSpan(new TextAppearanceSpan(context, nStyleId), nStart, nEnd,
				    		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					nStart=nEnd;
					nStyleId = R.style.style_album_info_title;
				}
			}
			// 最后一段到文本末尾
			nEnd=chars.length;
			if (nStart<nEnd)
			{
			    span.setSpan(new TextAppearanceSpan(context, nStyleId), nStart, nEnd,
			    		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			return span;
		}
		return null;
	}
	/** 设置标题栏搜索按钮和图标 */
	protected void initTitleBar(String strTitle)
	{
		//设置标题
		title = (TextView)findViewById(R.id.tv_title);
		// Needs tv_title and btn_title_right in the current layout. The title shows strTitle, or
		// the back text when strTitle is null.
		title.setOnClickListener(backClickListener);
		if (strTitle != null)
		{
			title.setText(strTitle);
		}
		else
		{
			title.setText(R.string.back);
		}
		//显示搜索按钮
		leftButton = (Button)findViewById(R.id.btn_title_right);
		leftButton.setBackgroundResource(R.drawable.btn_search);
		leftButton.setOnClickListener(searchClickListener);
		leftButton.setVisibility(View.VISIBLE);
	}
	/** 初始化好友列表弹出菜单; @param categorys 弹出菜单显示列表项 @param itemlis点击某项后的消息响应者 */
	protected void showPopupList(ArrayList<String> categorys,AdapterView.OnItemClickListener itemlis)
	{
		// Builds a new adapter and popup window on each call and stores them in the fields. The
		// window is focusable, closes on an outside touch, is popup_window_w wide and wraps its
		// height. It is not shown here; the toggle methods show it.
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.friend_popup, null);
		ListView popuplist=(ListView)v.findViewById(R.id.popup_list);
		popupAdapter=new PopupListAdapter(this, categorys);
		popuplist.setAdapter(popupAdapter);
		if (itemlis != null)
		{
			popuplist.setOnItemClickListener(itemlis);
		}
		// The count is the whole list, so every name shows.
		popupAdapter.setCount(categorys.size());
		
		// 设置弹出窗口大小
		int popup_window_w=context.getResources().getDimensionPixelSize(R.dimen.popup_window_w);
		popupWindow=new PopupWindow(v,popup_window_w,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 可以获得焦点
		popupWindow.setFocusable(true);
		// 点击非弹出窗口其他地方，弹出窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.friend_popup_bg));
		popupWindow.update();
	}
	/** 初始化好友列表弹出菜单; @param itemlis点击某项后的消息响应者 */
	protected void showPopupMenu(AdapterView.OnItemClickListener itemlis)
	{
		// The same window as showPopupList but with an empty adapter. togglePopup or
		// togglePopupWithIds then loads names or icons and the count before showing.
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.friend_popup, null);
		ListView popuplist=(ListView)v.findViewById(R.id.popup_list);
		popupAdapter=new PopupListAdapter(this);
		popuplist.setAdapter(popupAdapter);
		if (itemlis != null)
		{
			popuplist.setOnItemClickListener(itemlis);
		}
		
		// 设置弹出窗口大小
		int popup_window_w=context.getResources().getDimensionPixelSize(R.dimen.popup_window_w);
		popupWindow=new PopupWindow(v,popup_window_w,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 可以获得焦点
		popupWindow.setFocusable(true);
		// 点击非弹出窗口其他地方，弹出窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.friend_popup_bg));
		popupWindow.update();
	}
	/** 切换弹出窗口状态 @param view 弹出时依赖的对象 @param xoff x偏移，正数向右，负数向左 @param yoff y偏移, 负数向上*/
	protected void togglePopup(View view,int xoff,int yoff,ArrayList<String> categoryStrings)
	{
		// Loads the names and count and shows the popup below view at the offsets, or dismisses it
		// if it is already showing. It does nothing before a popup is built, and categoryStrings
		// must not be null.
		if(popupWindow!=null)
		{
			if(!popupWindow.isShowing())
			{//不显示的时候点
				popupAdapter.setNames(categoryStrings);
				popupAdapter.setCount(categoryStrings.size());
				popupAdapter.notifyDataSetChanged();
				popupWindow.showAsDropDown(view,xoff,yoff); 
			}
			else
			{
				popupWindow.dismiss(); 
			}
		}
	}
	private static int[]						indexTable;

	protected static enum DownloadStatus
	{
		DOWNLOAD_STATUS_IDLE, DOWNLOAD_STATUS_WAITING, DOWNLOAD_STATUS_DOWNLOADING
	};

	/**
	 * Sets row padding and how the empty or loading row is sized in EfficientAdapter. STYLE_NOTICE
	 * also shows rank icons on the first ten rows.
	 */
	public static enum ADAPTER_STYLE
	{
		STYLE_NONE, STYLE_RECOMMEND, STYLE_SUBJECT, STYLE_NOTICE
	};

	/**
	 * 弹出popupWindow，传进来项目的Icon.
	 *
	 */
	protected void togglePopupWithIds(View view, int x, int y, ArrayList<Integer> arrValue)
	{
		// Same toggle as togglePopup, but the adapter switches to icon rows.
		if (popupWindow != null)
		{
			if (!popupWindow.isShowing())
			{
				popupAdapter.setIcons(arrValue);
				popupAdapter.setCount(arrValue.size());
				popupAdapter.notifyDataSetChanged();
				popupWindow.showAsDropDown(view, x, y);
			}
			else
			{
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * 弹出popupWindow,传进来项目的文字.
	 *
	 * @param view
	 *            定位参照的View
	 * @param x
	 * @param y
	 * @param arrValue
	 *            展示的条目
	 * @param gravity
	 *            显示的位置
	 * @param parent
	 *            popupWindow所依附的View
	 */
	protected void togglePopupWithNames(View view, int x, int y, ArrayList<String> arrValue, int gravity, View parent)
	{
		if (popupWindow != null)
		{
			if (!popupWindow.isShowing())
			{
				popupAdapter.setNames(arrValue);
				popupAdapter.setCount(arrValue.size());
				popupAdapter.notifyDataSetChanged();
				// Estimates the popup height as 45 dp per row plus 36. If 45 dp is 90 px, 4 rows
				// give 4 * 90 + 36 = 396 px. calcPopupY then places the popup, and y is added to
				// that place.
				int count = arrValue.size();
				int popupWindowBottomPadding = (int) KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
						getApplicationContext());
				int popupWindowTop = 36;
				int popupHeight = count * popupWindowBottomPadding + popupWindowTop;
				int offsetY = calcPopupY(view, popupHeight);
				KasLog.info(logTag, "offsetY = " + offsetY);
				popupWindow.showAtLocation(parent, gravity, x, offsetY + y);
			}
			else
			{
				popupWindow.dismiss();
			}
		}
	}

	private int calcPopupY(View view, int popupHeight)
	{
		// Starts at the view's top on screen. If the popup plus the view would pass the screen
		// height, the popup goes popupHeight above the top, and otherwise just below the view.
		// With top 1500, popup 396, view 100 and screen 1920, the sum 1996 > 1920, giving 1104.
		Rect viewRect = new Rect();
		view.getGlobalVisibleRect(viewRect);
		int popupY = viewRect.top;
		int screenHeight = VideoBox.getScreenHeight();
		KasLog.d(logTag, "viewRect top = " + viewRect.top);
		KasLog.d(logTag, "screenHeight/2 = " + screenHeight / 2);
		KasLog.d(logTag, "");
		if (popupY + popupHeight + view.getHeight() > screenHeight)
		{
			popupY -= popupHeight;
		}
		else
		{
			popupY += view.getHeight();
		}
		return popupY;
	}

	/**
	 * 在指定位置弹出popupWindow
	 */
	protected void togglePopupAt(View parent, int gravity, int x, int y)
	{
		// Shows the popup at a fixed place in parent, or dismisses it if it is already showing; it
		// does nothing before a popup is built.
		if (popupWindow != null)
		{
			if (!popupWindow.isShowing())
			{
				popupWindow.showAtLocation(parent, gravity, x, y);
			}
			else
			{
				popupWindow.dismiss();
			}
		}
	}

	protected void putConfigFlag(String key, boolean value)
	{
		// Creates the shared refreshFlags map on first use, then stores the flag. A later put with
		// the same key replaces the earlier value.
		if (KasConfigManager.getInstance().refreshFlags == null)
		{
			KasConfigManager.getInstance().refreshFlags = new HashMap<>();
		}
		KasConfigManager.getInstance().refreshFlags.put(key, value);
	}

	/**
	 * 关闭keyboard, 关闭Review编辑对话框.
	 *
	 */
	protected void hideKeyboardAndEditor()
	{
		// The cast needs context to be an Activity. The reply dialog is only dismissed, not
		// released.
		KasUtil.hideSoftKeyboard((Activity) context);
		if (inputDialog != null)
			inputDialog.dismiss();
	}

	/**
	 * 显示发送消息对话框.
	 */
	protected void showReplyDialog(final String strID)
	{
		// The dialog is built once, but its OK listener is set on every call, so it sends to the
		// latest strID. Text that is empty after trimming shows a warning; other text goes to
		// sendMessage.
		if (inputDialog == null)
		{
			inputDialog = new KasEditorDialog(context);
			inputDialog.hideBriefDescription();
			inputDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			inputDialog.hideIcon();
			inputDialog.setTitle(getString(R.string.str_useinfo_sayhello));
		}
		inputDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strContent = inputDialog.getBriefDescription();
				if (strContent != null)
					strContent = strContent.trim();
				if (strContent != null && strContent.length() > 0)
				{
					SNSManager.getInstance().sendMessage(strID, strContent);
				}
				else
				{
					Toast.makeText(context, getString(R.string.review_submit_empty), Toast.LENGTH_SHORT).show();
				}
			}
		});
		inputDialog.show2();
	}

	/**
	 * Editor for a reply to the line id of the given type (a comment, a dynamic; type "4" is a
	 * shot), starting with preText; with a commentId it answers that comment of userId in the line.
	 */
	protected void addComment(final String id, final String type, final String commentId, final String userId, String preText)
	{
		KasUtil.share(context, id, type, commentId, userId, preText);
	}

	/** addComment with no starting text, for a comment on a dynamic item or a reply in it. */
	protected void showDynamicCommentDialog(String id, String type, String commentId, String userId)
	{
		addComment(id, type, commentId, userId, null);
	}

	/**
	 * Returns null here. KasPageAdapter adds whatever this returns to the pager and later reads a
	 * View_AbsBase from its tag, so screens that use the pager override it.
	 */
	protected View createItemView(int position, Object[][] data)
	{
		return null;
	}

	/**
	 * Hook called by KasPageAdapter.onPageSelected with the new page index. It is empty here.
	 */
	protected void onPageChanged(int pos)
	{
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each visible period of the screen opens an analytics session here, and onStop closes it.
		kasAnalyse.startSession();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		kasAnalyse.endSession();
	}

	/**
	 * 分享时间线条目,未登录时先登录.
	 *
	 * @return 是否需要登录
	 */
	protected boolean shareTimeLineItem(TimeLineItem item, Class<?> shareActivityClass)
	{
		// Needs a network. Signed out, it starts login and returns true, the only path that
		// returns true. Signed in, shareHelper is created once with the first class given, then
		// the item is handed over: types 2, 102 and 202 use the video thumbnail, type 4 uses the
		// picture or the first shot, and other types share without an image. isMine compares the
		// item's user with the stored user id.
		boolean needLogin = false;
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager mgr = LoginManager.getInstance();
			if (mgr != null)
			{
				if (!mgr.isLoggedIn()) {
					mgr.login(false, 0, context);
					needLogin = true;
				}else {
					if (item != null && item.webUrl != null && item.webUrl.length() > 0)
					{
						String thumbURL = null;
						String cacheName = null;
						if (shareHelper == null)
						{// 第一次启动,初始化分享对话框.
							shareHelper = new KasShare(this, shareActivityClass);
						}
						String str = item.type;
						if (str != null && (str.equals("2") || str.equals("4") || str.equals("102") || str.equals("202")))
						{
							if (str.equals("2") || str.equals("102") || str.equals("202"))
							{
								if (item.video != null)
								{
									cacheName = item.video.thumbCache;
									thumbURL = item.video.thumbUrl;
								}
							}
							else
							{
								// Type 4 items whose permission is "-2" are refused with a toast
								// before anything is shared.
								if (item.permission != null && item.permission.equals("-2"))
								{
									Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
									return needLogin;
								}
								if (item.picture != null && item.picture.url != null && item.picture.url.length() > 0)
								{
									cacheName = KasUtil.getPictureCacheName(item.picture.url);
									thumbURL = item.picture.url;
								}
								else if (item.shots != null && item.shots.size() > 0)
								{
									ShotInfo shot = item.shots.get(0);
									if (shot != null)
									{
										cacheName = KasUtil.getShotCacheName(shot.url);
										thumbURL = shot.url;
									}
								}
							}
						}
						boolean isMine = false;
						if (item.user != null && item.user.userId != null)
						{
							isMine = item.user.userId.equals(SharedPreference_Manager.getInstance().getUserId());
						}
						shareHelper.setShareContent(item.lineId, item.lineType, item.webUrl, item.title, null, cacheName, isMine, true, thumbURL);
					}
					else
					{
						Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else if (!inBackground)
		{
			String strFormat = context.getString(R.string.s_no_available_network);
			Toast.makeText(context, strFormat, Toast.LENGTH_SHORT).show();
		}
		return needLogin;
	}

	/**
	 * For the list screens' onScrollStateChanged: thumbnails stop loading while a list is flung
	 * and load again once it comes to rest.
	 */
	protected void onListScrollState(AbsListView view, int scrollState)
	{
		// Touch scrolling leaves the thumbnail loader as it is, so it stays in whatever state the
		// last idle or fling set.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			HttpThumbnailView.resumeThread();
		}
		else if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			HttpThumbnailView.pauseThread();
		}
	}

	/**
	 * 判断List是否滚动到底部.
	 */
	protected boolean isAtListEnd(AbsListView absListView)
	{
		// True only with at least 20 rows, the last row visible, the screen not destroyed and
		// hasMoreData false. So it reports the end of the data, not a point to load more: 30 rows
		// with row 29 visible give true only when no more data is expected.
		int count = absListView.getCount();
		int lastVisiblePosition = absListView.getLastVisiblePosition();
		int iCount = KasUtil.toInt("20");
		if (count >= iCount && lastVisiblePosition > 0 && !isDestroyed)
		{
			if (lastVisiblePosition == count - 1)
			{// 翻到底部了
				if (!hasMoreData)
				{
					return true;
				}
			}
		}
		return false;
	}

	private void reportWatching(WatchingNotify notify)
	{
		// Skipped when locked. Without a network it only shows a toast, and otherwise it
		// subscribes the notify for the stored user.
		if (!isLocked)
		{
			if (KasUtil.isNetworkAvailable())
			{
				String userId = SharedPreference_Manager.getInstance().getUserId();
				SNSManager.getInstance().subscribeMatch(notify, userId);
			}
			else
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void reportVideoWatching(VideoNode node)
	{
		if (node != null)
		{
			// Type "1" nodes report their album id, and other types their video id. The first
			// source's id becomes sdi. node.type must not be null.
			WatchingNotify notify = new WatchingNotify();
			notify.itemType = node.type;
			if (node.type.equals("1"))
			{
				notify.itemId = String.valueOf(node.albumId);
			}
			else
			{
				notify.itemId = String.valueOf(node.mVideoID);
			}
			if (node.sources != null && node.sources.size() > 0)
			{
				notify.sdi = node.sources.get(0).id;
			}
			notify.categoryId = String.valueOf(node.categoryId);
			if (node.match != null)
				notify.matchId = node.match.matchId;
			notify.name = node.mstrTitle;
			notify.subtitle = node.subtitle;
			notify.thumbnail = node.thumbnail;
			reportWatching(notify);
		}
	}

	protected void reportAlbumWatching(AlbumInfo info)
	{
		if (info != null)
		{
			WatchingNotify notify = new WatchingNotify();
			notify.itemType = info.type;
			notify.itemId = info.itemId;
			if (info.sources != null && info.sources.size() > 0)
			{
				notify.sdi = info.sources.get(0).id;
			}
			notify.categoryId = info.categoryId;
			// the server subscribes by the match id, and refuses a notify without one; the reminder shows at its start
			if (info.matchInfo != null)
			{
				notify.matchId = info.matchInfo.matchId;
				notify.startTime = info.matchInfo.startTime;
			}
			notify.name = info.title;
			notify.subtitle = info.subtitle;
			notify.thumbnail = info.thumbnail;
			reportWatching(notify);
		}
	}

	protected boolean isSourceOk(SourceInfo info)
	{
		// True only when the hidden flag is exactly "0". A null info or a null flag gives false.
		return info != null && info.hidden != null ? info.hidden.equals("0") : false;
	}

	/**
	 * Row count comes from count, which is set from outside the adapter, not from the data.
	 * getItem and getItemId both return the position.
	 */
	/**
	 * 列表数据适配器
	 */
	/**
	 * CategoryList
	 * <p>说明：列表种类适配器
	 */
	public final class EfficientAdapter extends BaseAdapter implements PullToRefreshListView.PullPinnedSectionListAdapter
	{
		/**
		 * Views of a channel row, filled by initChannelViews and drawn by bindChannel.
		 */
		private class ViewHolderChaneel
		{
			ProgressBar						loadingBar;
			TextView						ctrlText;
			HttpThumbnailView				thumbnail;
			TextView						titleText;
			TextView						commentCountText;
			RelativeLayout					container;
			ProgressBar						itemLoading;
			TextView						emptyText;
			ImageView						emptyIcon;
		}

		private class ViewHolderLive
		{
			ProgressBar						loadingBar;
			TextView						ctrlText;
			HttpThumbnailView				thumbnail;
			TextView						titleText;
			TextView						countText;
			TextView						dateText;
			ImageView						liveBadge;
			TextView						alarmText;
			RelativeLayout					container;
			ProgressBar						itemLoading;
			TextView						emptyText;
			ImageView						emptyIcon;
        	ImageView badge;
    		TextView liveTitleText;
    		TextView count;
		}

		private class ViewHolderSubject
		{
			ProgressBar						loadingBar;
			TextView						ctrlText;
			HttpThumbnailView				thumbnail;
			TextView						titleText;
			ImageView						iconImage;
			TextView						countText;
			RelativeLayout					container;
			ProgressBar						itemLoading;
			TextView						emptyText;
			ImageView						emptyIcon;
			ImageView typeIcon;
			RelativeLayout bottomLayout;
			ImageView arrowIcon;
        	ImageView badge;
		}

		/**
		 * Many fields are aliases. initVideoViews points the names bindVideoItem reads (titleText,
		 * date, coverImage and others) at the same views as the layout names, so a pair of names
		 * refers to one view.
		 */
		private class ViewHolderVideo
		{
			ProgressBar						loadingBar;
			TextView						ctrlText;
			HttpThumbnailView				thumbnail;
			TextView						titleText;
			TextView						durationText;
			TextView						infoText;
			TextView						authorText;
			ImageView						badgeImage;
			ImageView						coverImage;
			LinearLayout					infoLayout;
			ImageView						arrowIcon;
			ImageView						scoreIcon;
			ImageView						favIcon;
			ImageView						markIcon;
			TextView						dateText;
			TextView						countText;
			RelativeLayout.LayoutParams		coverParams;
			RelativeLayout.LayoutParams		badgeParams;
			TextView						tagText;
			RelativeLayout					bottomLayout;
			RelativeLayout					container;
			ProgressBar						itemLoading;
			TextView						emptyText;
			ImageView						emptyIcon;
			LinearLayout					emptyLayout;
			TextView date;
			TextView durationText2;
			ImageView bigScoreIcon;
			ImageView icon5;
			ImageView icon6;
			RelativeLayout.LayoutParams normalThumbParams;
			RelativeLayout.LayoutParams altThumbParams;
			TextView bottomText;
			RelativeLayout layoutA;
			LinearLayout emptyLinearLayout;
    		TextView nameText;
    		TextView descText;
    		TextView siteText;
    		ImageView playButton;
    		ImageView payIcon;
    		LinearLayout scoreLayout;
    		ImageView scoreBig;
    		ImageView scoreSmall;
    		RelativeLayout.LayoutParams videoIconParams;
    		RelativeLayout.LayoutParams albumIconParams;

    		ImageView rankingIcon;
    		ImageView newFlag;
    		TextView rewordText;
            TextView detailText;
            TextView selectDateText;
            RelativeLayout pinnedLayout;
			LinearLayout iconLayout;
			ImageView playIcon;
			TextView secondDurationText;
			LinearLayout bottomIconLayout;
		}

		private LayoutInflater inflater;
		/**
		 * setLoading forces this to 1, so a single status row is drawn while loading or after a
		 * failure.
		 */
		private int	count	=0;
		/**
		 * Four view types, matching the values 0 to 3 that getItemViewType returns.
		 */
		private int rowCount = 4;
		/**
		 * The adapter's own manager, checked first for rows. When it is null, rows come from the
		 * online databases or from the activity's videoManager.
		 */
		private BaseVideoManager videoManager = null;
		private ADAPTER_STYLE style = ADAPTER_STYLE.STYLE_NONE;
		// 0: 正常显示, 1: 加载中, 2: 加载失败
		private int loadState = 0;
		/**
		 * Shown on the failed row of video items only. null keeps the text the layout already has.
		 */
		private String loadMessage = null;
		public EfficientAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		public void setVideoManager(BaseVideoManager videoManager)
		{
			this.videoManager = videoManager;
		}

		/** Loads the given page of the list again through its manager. */
		public void refresh2(int page)
		{
			if (videoManager != null)
			{
				videoManager.refresh2(page);
			}
		}
		
		public void setStyle(ADAPTER_STYLE style)
		{
			this.style = style;
		}
		public void setLoadState(int state)
		{
			this.loadState = state;
		}
		
		public int getLoadState()
		{
			return loadState;
		}
		
		/**
		 * Switches to one status row, loading (1) or failed (2), with an optional message, and
		 * redraws.
		 */
		public void setLoading(int loadState, String title)
		{
			this.loadState = loadState;
			this.loadMessage = title;
			count = 1;
			this.notifyDataSetChanged();
		}

		/**
		 * Does not redraw; callers follow it with notifyDataSetChanged, as the download dialogs
		 * do.
		 */
		public void setItemCount(int iCount)
		{
			count = iCount;
		}
		
		@Override
		public int getCount()
		{
			return count;
		}

		@Override
		public Object getItem(int pos)
		{
			return pos;
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup)
		{
			ViewHolderVideo viewHolderVideo = null;
			ViewHolderLive viewHolderLive = null;
			ViewHolderSubject viewHolderSubject = null;
			ViewHolderChaneel viewHolderChanel = null;
			// The type chooses both the holder and the binder. getItemViewType may read the node
			// to decide, and the binder reads it again.
			int type = getItemViewType(pos);
			// The first switch finds or builds the holder for the row's view type, and the second
			// switch binds data to it. A recycled view whose tag holds a different holder class
			// is replaced by a newly inflated one.
			switch(type)
			{
				case 0:
					if (convertView == null || !(convertView.getTag() instanceof ViewHolderVideo))
					{
						convertView = inflater.inflate(R.layout.online_page_list_item, null);
						// The recommend style pads the row's sides and adds one pixel at the
						// bottom.
						if(style == ADAPTER_STYLE.STYLE_RECOMMEND)
						{
							View llBackgound = convertView.findViewById(R.id.rl_convertview);
							int margin = (int)getResources().getDimension(R.dimen.channel_item_padding);
							llBackgound.setPadding(margin, 0, margin, 1);
						}
						viewHolderVideo = new ViewHolderVideo();
						initVideoViews(convertView,viewHolderVideo);
						// 结果放入缓存，以便后面使用
						convertView.setTag(viewHolderVideo);
					}
					else
					{// 取出缓存
						if (convertView.getTag()instanceof ViewHolderVideo){
							viewHolderVideo = (ViewHolderVideo) convertView.getTag();
						}
						else
						{
							viewHolderVideo = createVideoHolder(convertView);
						}
					}
					break;
				case 1:{
					if (convertView == null || !(convertView.getTag() instanceof ViewHolderLive))
					{
						convertView = inflater.inflate(R.layout.online_physical_item_direct_style, null);
						
						if(style == ADAPTER_STYLE.STYLE_RECOMMEND)
						{
							RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.rl_image);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layout.getLayoutParams();
							lp.setMargins((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
							layout.setLayoutParams(lp);
							
							
							RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.rl_bottom);
							RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)rl.getLayoutParams();
							rllp.setMargins((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
							rl.setLayoutParams(rllp);
						}
						
						
						viewHolderLive = new ViewHolderLive();
						initLiveViews(convertView,viewHolderLive);

						// 结果放入缓存，以便后面使用
						convertView.setTag(viewHolderLive);
					}
					else
					{// 取出缓存
						if (convertView.getTag()instanceof ViewHolderLive){
							viewHolderLive = (ViewHolderLive) convertView.getTag();
						}
						else
						{
							viewHolderLive = createLiveHolder(convertView);
						}
					}
				}
				break;
				case 2:{
					if (convertView == null || !(convertView.getTag() instanceof ViewHolderSubject))
					{
						convertView = inflater.inflate(R.layout.online_subject_item, null);
						viewHolderSubject = new ViewHolderSubject();
						initSubjectViews(convertView,viewHolderSubject);
						// 结果放入缓存，以便后面使用
						convertView.setTag(viewHolderSubject);
					}
					else
					{// 取出缓存
						if (convertView.getTag()instanceof ViewHolderSubject){
							viewHolderSubject = (ViewHolderSubject) convertView.getTag();
						}
						else
						{
							viewHolderSubject = createSubjectHolder(convertView);
						}
					}
				}
				break;
				case 3:
					if (convertView == null || !(convertView.getTag() instanceof ViewHolderChaneel))
					{
						convertView = inflater.inflate(R.layout.online_chaneel_item, null);
						viewHolderChanel = new ViewHolderChaneel();
						initChannelViews(convertView,viewHolderChanel);
						// 结果放入缓存，以便后面使用
						convertView.setTag(viewHolderChanel);
					}
					else
					{
						// 取出缓存
						if (convertView.getTag()instanceof ViewHolderChaneel){
							viewHolderChanel = (ViewHolderChaneel) convertView.getTag();
						}
						else
						{
							viewHolderChanel = createChannelHolder(convertView);
						}
					}
					break;
			    default:
				break;
			}
			switch(type)
			{
				case 0:
					bindVideoItem(pos, convertView, viewHolderVideo);
					break;
				case 1:
					bindLive(pos, convertView, viewHolderLive);
					break;
				case 2:
					bindSubjectItem(pos, convertView, viewHolderSubject);
					break;
				case 3:
					bindChannel(pos, convertView, viewHolderChanel);
					break;
				default:
					break;
			}
			return convertView;
		}
		private void bindChannel(int pos, View convertView, ViewHolderChaneel viewHolderChanel) {
			// State 0 hides the empty container and draws the topic. State 1 stretches the
			// container to the list height and shows loading text. State 2 shows the empty text
			// and icon, and any other state draws nothing more.
			boolean bShowItem = false;
			viewHolderChanel.loadingBar.setVisibility(View.GONE);
			viewHolderChanel.ctrlText.setVisibility(View.GONE);
			convertView.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			switch(loadState)
			{
				case 0:
					viewHolderChanel.container.setVisibility(View.GONE);
					bShowItem = true;
				break;
				case 1:
					viewHolderChanel.container.setVisibility(View.VISIBLE);
					viewHolderChanel.itemLoading.setVisibility(View.VISIBLE);
					viewHolderChanel.emptyText.setVisibility(View.VISIBLE);
					viewHolderChanel.emptyIcon.setVisibility(View.GONE);
					viewHolderChanel.emptyText.setText(getResources().getString(R.string.loading_more));
					if(onlineView != null)
					{
						ListView listView = onlineView.getListView();
						int top = listView.getTop();
						int bottom = listView.getBottom();
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolderChanel.container.getLayoutParams();
						lp.height = bottom - top;
						viewHolderChanel.container.setLayoutParams(lp);
					}
				break;
				case 2:
					viewHolderChanel.container.setVisibility(View.VISIBLE);
					viewHolderChanel.itemLoading.setVisibility(View.GONE);
					viewHolderChanel.emptyText.setVisibility(View.VISIBLE);
					viewHolderChanel.emptyIcon.setVisibility(View.VISIBLE);
				break;
			}
			// 只有在正常状态下才显示条目内容
			if(bShowItem)
			{
				// Here the last row (pos == count - 1, pos > 0) is the load-more row without the
				// pageSize and batchReached test the other binders use. Other rows clear
				// isLoadingMore.
				if(isDestroyed)
					isLoadingMore = false;
				else
					isLoadingMore = (pos > 0) && (pos == count - 1)&&(pos < Integer.MAX_VALUE);
				ChannelItem item = null;
				TopicItem topic = null;
				if(!isLoadingMore)
				{
					// Channel items are read by position from the online video database, not from
					// any manager.
					item = ((DBManager_OnlineVideo)OnlineVideoManager.getInstance().getDatabase()).getChannelItem(pos);
				}
				if(item != null)
				{
					topic = item.topic;
				}
				if(isLoadingMore)
				{
					viewHolderChanel.loadingBar.setVisibility(View.VISIBLE);
					viewHolderChanel.ctrlText.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.rl_textView).setVisibility(View.GONE);
				}
				else
				{
					viewHolderChanel.loadingBar.setVisibility(View.GONE);
					viewHolderChanel.ctrlText.setVisibility(View.GONE);
					convertView.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
				}
				if(topic != null)
				{
					String strURL = topic.cover;
					// Rows after the first use the play item image at the same position when the
					// topic has one; row 0 and positions past the list keep the cover.
					if(topic.playItems != null&&pos>0 && pos < topic.playItems.size())
					{
						strURL = topic.playItems.get(pos).image;
					}
					String thumbNail = KasUtil.getThumbnailCacheName(strURL);
					viewHolderChanel.thumbnail.loadView(strURL, (HttpThumbnailViewDispRunnable.IDispThumbnail) Activity_CategoryBase.this.context, thumbNail,null,null,R.drawable.default_thumbnail);
					viewHolderChanel.titleText.setText(topic.title);

					StringBuilder str = new StringBuilder();
					// The play, up and comment counts are each added only when above 0. Play 1200
					// with comments 0 gives just the play text, and all three at 0 give the detail
					// text.
					if (KasUtil.toInt(topic.playCount) > 0)
					{
						str.append(String.format(Activity_CategoryBase.this.context.getString(R.string.str_channel_play_count), KasUtil.formatCount(topic.playCount)));
					}
					if (KasUtil.toInt(topic.upCount) > 0)
					{
						str.append(String.format(Activity_CategoryBase.this.context.getString(R.string.str_channel_up_count), KasUtil.formatCount(topic.upCount)));
					}
					if (KasUtil.toInt(topic.commentCount) > 0)
					{
						str.append(String.format(Activity_CategoryBase.this.context.getString(R.string.str_channel_comment_count), KasUtil.formatCount(topic.commentCount)));
					}
					if (str.length() <= 0)
					{
						str.append(Activity_CategoryBase.this.context.getString(R.string.str_channel_desc_detail));
					}
					viewHolderChanel.commentCountText.setText(str);
				}
			}
		}

		/**
		 * 专题列表项显示
		 */
		private void bindSubjectItem(int position, View view, ViewHolderSubject holder)
		{
			// Same three states as bindChannel. In subject rows the bottom layout and arrow icon
			// are the empty container and icon (see initSubjectViews).
			holder.loadingBar.setVisibility(View.GONE);
			holder.ctrlText.setVisibility(View.GONE);
			view.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			boolean showItem;
			switch (loadState)
			{
				case 0:
					holder.bottomLayout.setVisibility(View.GONE);
					showItem = true;
					break;
				case 1:
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.VISIBLE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.arrowIcon.setVisibility(View.GONE);
					holder.emptyText.setText(getResources().getString(R.string.loading_more));
					if (onlineView != null)
					{
						ListView listView = onlineView.getListView();
						int top = listView.getTop();
						int bottom = listView.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
						lparam.height = bottom - top;
						holder.bottomLayout.setLayoutParams(lparam);
					}
					showItem = false;
					break;
				case 2:
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.arrowIcon.setVisibility(View.VISIBLE);
					showItem = false;
					break;
				default:
					showItem = false;
					break;
			}
			if (showItem)
			{
				// A row is the load-more row only when it is the last (position == count - 1,
				// position > 0), count - 1 is a multiple of pageSize, and incrementCounter has set
				// batchReached. After counter went from 50 to 51, position 50 qualifies because 50
				// % 50 == 0.
				isLoadingMore = position > 0 && position == count - 1 && position < Integer.MAX_VALUE
						&& (count - 1) % pageSize == 0 && batchReached;

				// 获取列表项的视频
				VideoNode node;
				// 如果处于加载更多，则不处理节点数据
				if (!isLoadingMore)
				{
					// Nodes come from videoManager first, then from the search or video database
					// singleton while onlineView is loading, and otherwise from videoManager. That
					// last source must be non-null when neither of the others applies.
					if (videoManager != null) node = videoManager.getNode(position);
					else if (onlineView != null && onlineView.isLoading())
					{
						if (searchMode)
							node = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position);
						else
							node = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position);
					}
					else node = Activity_CategoryBase.this.videoManager.getNode(position);
				}
				else
				{
					node = null;
				}

				// 如果正在加载更多,隐藏正常显示，显示加载更多的UI
				if (isLoadingMore)
				{
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.ctrlText.setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl_textView).setVisibility(View.GONE);
				}
				else
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					view.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
				}

				if (node != null)
				{
					// Draws only when a node was found. A null node leaves the recycled row's
					// thumbnail, title and count as they were. subjectType "7" and "6" pick their
					// two icons, and any other value hides it.
					holder.thumbnail.loadView(node.thumbUrl,
							(HttpThumbnailViewDispRunnable.IDispThumbnail) context, node.thumbPath, null, null,
							R.drawable.default_thumbnail);
					holder.titleText.setText(node.mstrTitle);
					holder.countText.setText(String.format(getResources().getString(R.string.subject_ctualNum),
							Integer.valueOf(node.actualNum)));
					// 专题和预告的图标
					if (node.subjectType != null && node.subjectType.equalsIgnoreCase("7"))
					{
						holder.typeIcon.setVisibility(View.VISIBLE);
						holder.typeIcon.setImageResource(R.drawable.subject_item_sj_icon);
					}
					else if (node.subjectType != null && node.subjectType.equalsIgnoreCase("6"))
					{
						holder.typeIcon.setVisibility(View.VISIBLE);
						holder.typeIcon.setImageResource(R.drawable.subject_item_notice_icon);
					}
					else
					{
						holder.typeIcon.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * 视频列表项显示
		 */
		private void bindVideoItem(int position, View view, ViewHolderVideo holder)
		{
			// Starts by hiding the loading bar, text area and group header, then draws by
			// loadState like the other binders. In states 1 and 2 the recommend, subject and
			// notice styles stretch the empty layout over the list below emptyView.
			boolean showItem = false;
			holder.loadingBar.setVisibility(View.GONE);
			holder.ctrlText.setVisibility(View.GONE);
			holder.layoutA.setVisibility(View.GONE);
			view.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			switch (loadState)
			{
				case 0:
					showItem = true;
					holder.bottomLayout.setVisibility(View.GONE);
					break;
				case 1:
				{
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.VISIBLE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.arrowIcon.setVisibility(View.GONE);
					holder.emptyText.setText(getResources().getString(R.string.loading_more));
					if (onlineView != null)
					{
						ListView listView = onlineView.getListView();
						int top = listView.getTop();
						int bottom = listView.getBottom();
						int thumbHeight = getResources().getDimensionPixelOffset(R.dimen.sub_gallery_item_height);
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
						// While loading, the container fills the list height minus one sub-gallery
						// item height.
						lparam.height = (bottom - top) - thumbHeight;
						holder.bottomLayout.setLayoutParams(lparam);
					}
					if (style == ADAPTER_STYLE.STYLE_RECOMMEND)
					{
						// 填满列表剩余的高度
						int emptyheight = emptyView.getBottom();
						int listheight = listView2.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.emptyLinearLayout.getLayoutParams();
						lparam.height = listheight - emptyheight;
						holder.emptyLinearLayout.setLayoutParams(lparam);
						holder.emptyLinearLayout.setBackgroundColor(Color.WHITE);
					}
					else if (style == ADAPTER_STYLE.STYLE_SUBJECT || style == ADAPTER_STYLE.STYLE_NOTICE)
					{
						int emptyheight = emptyView.getBottom();
						int listheight = listView2.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.emptyLinearLayout.getLayoutParams();
						lparam.height = listheight - emptyheight;
						holder.emptyLinearLayout.setLayoutParams(lparam);
					}
					break;
				}
				case 2:
				{
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.arrowIcon.setVisibility(View.VISIBLE);
					if (loadMessage != null) holder.emptyText.setText(loadMessage);
					
					if (style == ADAPTER_STYLE.STYLE_RECOMMEND)
					{
						holder.arrowIcon.setVisibility(View.GONE);
						// 填满列表剩余的高度
						int emptyheight = emptyView.getBottom();
						int listheight = listView2.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.emptyLinearLayout.getLayoutParams();
						lparam.height = listheight - emptyheight;
						holder.emptyLinearLayout.setLayoutParams(lparam);
						holder.emptyLinearLayout.setBackgroundColor(Color.WHITE);
					}
					else if (style == ADAPTER_STYLE.STYLE_SUBJECT || style == ADAPTER_STYLE.STYLE_NOTICE)
					{
						int emptyheight = emptyView.getBottom();
						int listheight = listView2.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.emptyLinearLayout.getLayoutParams();
						lparam.height = listheight - emptyheight;
						holder.emptyLinearLayout.setLayoutParams(lparam);
					}
					break;
				}
				default:
					break;
			}
			if (showItem)
			{
				isLoadingMore = position > 0 && position == count - 1 && position < Integer.MAX_VALUE
						&& (count - 1) % pageSize == 0 && batchReached;

				// 获取列表项的视频
				VideoNode node;
				// 如果处于加载更多，则不处理节点数据
				if (!isLoadingMore)
				{
					if (videoManager != null) node = videoManager.getNode(position);
					else if (onlineView != null && onlineView.isLoading())
					{
						if (searchMode)
							node = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position);
						else
							node = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position);
					}
					else node = Activity_CategoryBase.this.videoManager.getNode(position);
				}
				else
				{
					node = null;
				}

				boolean isSummary;
				if (node != null)
				{
					isSummary = KasUtil.isSummaryNode(node);
					// A thumbType above 0 uses the album-height icon params, and 0 or below uses
					// the params the layout gave the thumbnail.
					if (node.thumbType <= 0)
						holder.thumbnail.setLayoutParams(holder.normalThumbParams);
					else
						holder.thumbnail.setLayoutParams(holder.altThumbParams);
				}
				else
				{
					holder.thumbnail.setLayoutParams(holder.normalThumbParams);
					isSummary = false;
				}

				if (lastPageIndex == 7)
				{
					isLoadingMore = position > 0 && position == count - 1
							&& (count - 1) % pageSize == 0 && batchReached;
				}

				// 如果正在加载更多,隐藏正常显示，显示加载更多的UI
				if (isLoadingMore)
				{
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.ctrlText.setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl_textView).setVisibility(View.GONE);
				}
				else
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					view.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
				}

				if (node != null)
				{
					if (style == ADAPTER_STYLE.STYLE_SUBJECT || style == ADAPTER_STYLE.STYLE_NOTICE)
					{
						// Subject and notice styles pad the sides of every row, and every row but
						// the first also gets top padding, so the first row sits flush at the top.
						if (position == 0)
						{
							view.findViewById(R.id.rl_convertview).setPadding(
									(int) getResources().getDimension(
											R.dimen.channel_item_padding), 0,
									(int) getResources().getDimension(
											R.dimen.channel_item_padding), 0);
						} else
						{
							view.findViewById(R.id.rl_convertview)
									.setPadding(
											(int) getResources()
													.getDimension(
															R.dimen.channel_item_padding),
											(int) getResources().getDimension(
													R.dimen.channel_item_padding),
											(int) getResources().getDimension(
													R.dimen.channel_item_padding),
											0);
						}
					}
					
					int defaultThumb = isSummary ? R.drawable.summary_thumb_bg : R.drawable.default_thumbnail;
					holder.thumbnail.loadView(node.thumbUrl,
							(HttpThumbnailViewDispRunnable.IDispThumbnail) context, node.thumbPath, null, null,
							defaultThumb);
					holder.titleText.setText(node.mstrTitle);
					// One date line when the title wraps and two when it fits; getLineCount comes
					// from the title view's current layout.
					holder.titleText.setMaxLines(2);
					holder.badgeImage.setVisibility(node.verifyFlag == 0 ? View.GONE : View.VISIBLE);
					if(holder.titleText.getLineCount() > 1) holder.date.setMaxLines(1);
					else  holder.date.setMaxLines(2);

					// 分组标题，与上一项相同时隐藏
					if(node.groupKey != null && node.groupKey.length() > 0)
					{
						// Group header: shown on row 0, and on later rows when the formatted group
						// key differs from the previous row's; hidden when they are equal,
						// ignoring case.
						holder.layoutA.setVisibility(View.VISIBLE);
						String name = KasUtil.formatGroup(node.groupKey);
						if(position == 0)
						{
							holder.bottomText.setText(name);
							holder.bottomText.setVisibility(View.VISIBLE);
						}
						else
						{
							VideoNode NodePre;
							if(videoManager != null) NodePre = videoManager.getNode(position-1);
							else if (onlineView != null && onlineView.isLoading())
							{
								if (searchMode)
									NodePre = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position-1);
								else
									NodePre = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position-1);
							}
							else NodePre = Activity_CategoryBase.this.videoManager.getNode(position-1);

							if(NodePre != null && NodePre.groupKey != null && NodePre.groupKey.length() > 0)
							{
								if(KasUtil.formatGroup(NodePre.groupKey).equalsIgnoreCase(name))
								{
									holder.bottomText.setVisibility(View.GONE);
									holder.layoutA.setVisibility(View.GONE);
								}
								else
								{
									holder.bottomText.setText(name);
									holder.bottomText.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					else
					{
						holder.bottomText.setVisibility(View.GONE);
						holder.layoutA.setVisibility(View.GONE);
					}
					
					// 显示自制icon6
					if (node.selfMade != null)
					{
						if (node.selfMade.equalsIgnoreCase("1"))
							holder.icon6.setVisibility(View.VISIBLE);
						else
							holder.icon6.setVisibility(View.GONE);
					}
					else
						holder.icon6.setVisibility(View.GONE);
					
					// 是否有info信息
					if(node.info != null && node.info.length() > 0)
					{
						holder.infoText.setText(node.info);
						holder.infoText.setVisibility(View.VISIBLE);
					}
					else
						holder.infoText.setVisibility(View.GONE);
					
					// 视频等级
					if (node.score != null && node.score.length() > 0)
					{
						holder.infoLayout.setVisibility(View.VISIBLE);
						// A score such as "4.5" splits into "4" for the big icon and "5" for the
						// small icon. A score without a dot, or an icon id of 0, hides the whole
						// score layout.
						String videoStar[] = node.score.split("\\.");
						if (videoStar.length > 1)
						{
							if(videoStar[0] != null && videoStar[0].length() > 0)
							{
								int iconId = KasUtil.getScoreIconId(context, videoStar[0], "iv_score_big_");
								if (iconId != 0)
									holder.bigScoreIcon.setBackgroundResource(iconId);
								else
									holder.infoLayout.setVisibility(View.GONE);
							}
							if(videoStar[1] != null && videoStar[1].length() > 0)
							{
								int iconId = KasUtil.getScoreIconId(context, videoStar[1], "iv_score_small_");
								if (iconId != 0)
									holder.favIcon.setBackgroundResource(iconId);
								else
									holder.infoLayout.setVisibility(View.GONE);
							}
						}
						else
							holder.infoLayout.setVisibility(View.GONE);
					}
					else
						holder.infoLayout.setVisibility(View.GONE);
					
					// Besides the summary case, source types "3" and "2" hide the play cover and
					// the duration overlay and show the date only when present. Other nodes show
					// the cover and a duration, or a not-available text with the overlay hidden
					// when duration is 0 or less.
					holder.authorText.setVisibility(View.GONE);
					// Summary nodes show a single-line title, the date (or a not-available text),
					// and the detail (author holds the stores' item type), and they hide the duration overlay.
					if(isSummary)
					{
						holder.coverImage.setVisibility(View.VISIBLE);
						View videoInfoBottom = view.findViewById(R.id.rl_cover_duration);
						if (videoInfoBottom != null)
							videoInfoBottom.setVisibility(View.GONE);
						if(node.dateText != null && node.dateText.trim().length() > 0)
						{
							holder.date.setText(node.dateText);
						}
						else
						{
							holder.date.setText(R.string.str_video_duration_not_available);
						}
						holder.date.setMaxLines(1);
						holder.date.setVisibility(View.VISIBLE);
						holder.titleText.setMaxLines(1);
						if (node != null)
							holder.authorText.setText(node.detail);
						holder.authorText.setVisibility(View.VISIBLE);
					}
					else if(node.sourceType != null
							&& (node.sourceType.equalsIgnoreCase("3") || node.sourceType.equalsIgnoreCase("2")))
					{
						holder.coverImage.setVisibility(View.GONE);
						View videoInfoBottom = view.findViewById(R.id.rl_cover_duration);
						if (videoInfoBottom != null)
							videoInfoBottom.setVisibility(View.GONE);
						if(node.dateText != null && node.dateText.length() > 0)
						{
							holder.date.setText(node.dateText);
							holder.date.setVisibility(View.VISIBLE);
						}
						else holder.date.setVisibility(View.GONE);
					}
					else
					{
						holder.coverImage.setVisibility(View.VISIBLE);
						if(node.duration <= 0L)
						{
							holder.durationText.setText(R.string.str_video_duration_not_available);
							View videoInfoBottom = view.findViewById(R.id.rl_cover_duration);
							if (videoInfoBottom != null)
								videoInfoBottom.setVisibility(View.GONE);
						}
						else
						{
							holder.durationText.setText(KasUtil.formatDuration((int)node.duration));
							View videoInfoBottom = view.findViewById(R.id.rl_cover_duration);
							if (videoInfoBottom != null)
								videoInfoBottom.setVisibility(View.VISIBLE);
						}
						holder.date.setVisibility(View.GONE);
					}

					// 显示标签
					if (node.tags != null)
					{
						if (node.tags.length() > 0)
						{
							// Comma-separated tags become one styled text. The last argument is
							// false for summary nodes.
							SpannableStringBuilder tags = KasUtil.buildTagText(context, java.util.Arrays.asList(node.tags.split(",")), !isSummary);
							holder.durationText2.setText(tags);
						}
						else
						{
							holder.durationText2.setText("");
						}
					}
					else
					{
						holder.durationText2.setText("");
					}

					// 把下标的值保存到tag里
					holder.coverImage.setTag(Integer.valueOf(position));
					if (style == ADAPTER_STYLE.STYLE_NOTICE)
					{
						// The notice style ranks the first ten rows with drawables looked up by
						// name, ranking_1 to ranking_10. A name that is not found gives resource
						// id 0.
						if (position < 10)
						{
							int resId = getResources().getIdentifier("ranking_" + (position + 1), "drawable",
									getPackageName());
							holder.icon5.setVisibility(View.VISIBLE);
							holder.icon5.setImageResource(resId);
						}
						else
						{
							holder.icon5.setVisibility(View.GONE);
						}
					}
					else
					{
						holder.icon5.setVisibility(View.GONE);
					}
				}
			}
		}
        
        @Override
        public int getViewTypeCount() {
        	return rowCount;
        }
        
        @Override
        public int getItemViewType(int position) {
        	// Picks the row layout. 1 is for live nodes (liveFlag "1"); 2 is for subject nodes
        	// (nodeType "5"), which wins over live; 3 is for channel lists (keyword "1" with no
        	// adapter manager); everything else is 0. A missing node or a negative position gives
        	// 0.
        	int feedType = 0;
        	//异常处理
        	if(position < 0)
        	{
            	return feedType;
        	}
        	VideoNode vn = null;
        	if(videoManager != null)
        	{
        		vn = videoManager.getNode(position);
        	}
        	else if(keyword != null && keyword.equals("1"))
        	{
            	return 3;
        	}
        	else if(onlineView != null && onlineView.isOnline())//在线
        	{
        		if(searchMode)
        			vn = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position);
        		else
        			vn = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position); 	
        	}
        	else
        	{
        		// The last fallback is the activity's videoManager, which must be non-null when
        		// neither the adapter's manager nor an online view applies.
        		vn = Activity_CategoryBase.this.videoManager.getNode(position);
        	}
        	if(vn != null)
        	{
        		if(vn.liveFlag != null && vn.liveFlag.equals("1"))
        		{
        			feedType = 1;
        		}
        		if(vn.nodeType != null && vn.nodeType.equals("5"))//专题
        		{
        			feedType = 2;
        		}
        	}
        	return feedType;
        }
        
		/**
		 * Builds a holder on a newly inflated live layout with the recommend-style margins, and
		 * tags that layout with it.
		 */
		private ViewHolderLive createLiveHolder(View convertView)
		{
			convertView = inflater.inflate(R.layout.online_physical_item_direct_style, null);
        	if(style == ADAPTER_STYLE.STYLE_RECOMMEND)
        	{
				RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.rl_image); 
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
				params.setMargins((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
				container.setLayoutParams(params);
				
				container = (RelativeLayout) convertView.findViewById(R.id.rl_bottom); 
				params = (RelativeLayout.LayoutParams) container.getLayoutParams();
				params.setMargins((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
				container.setLayoutParams(params);
        	}
			ViewHolderLive holder = new ViewHolderLive();
			initLiveViews(convertView, holder);
			convertView.setTag( holder );
			return holder;
		}

		private ViewHolderSubject createSubjectHolder(View convertView)
		{
			convertView = inflater.inflate(R.layout.online_subject_item, null);
			ViewHolderSubject holder = new ViewHolderSubject();
			initSubjectViews(convertView, holder);
			convertView.setTag( holder );
			return holder;
		}
		
		private ViewHolderChaneel createChannelHolder(View convertView)
		{
			convertView = inflater.inflate(R.layout.online_chaneel_item, null);
			ViewHolderChaneel holder = new ViewHolderChaneel();
			initChannelViews(convertView, holder);
			convertView.setTag( holder );
			return holder;
		}
		
		private ViewHolderVideo createVideoHolder(View convertView)
		{
			convertView = inflater.inflate(R.layout.online_page_list_item, null);
        	if(style == ADAPTER_STYLE.STYLE_RECOMMEND)
        	{
				View container = convertView.findViewById(R.id.rl_convertview); 
				container.setPadding((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 1);
        	}
			ViewHolderVideo holder = new ViewHolderVideo();
			initVideoViews(convertView, holder);
			convertView.setTag( holder );
			return holder;
		}

		private void initChannelViews(View view, ViewHolderChaneel holder)
		{
			holder.container = (RelativeLayout) view.findViewById(R.id.rl_item_empty);
			holder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
			holder.emptyIcon = (ImageView) view.findViewById(R.id.iv_item_empty);
			
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.thumbnail_image);
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			holder.commentCountText = (TextView) view.findViewById(R.id.tv_comment_count);

            // The thumbnail spans the screen width less two dynamic margins, with half that as
            // height. 1080 px with 20 px margins gives 1040 x 520.
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            imgParam.width = (int)(VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.dynamic_margin) * 2);
            imgParam.height = (int) ((VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.dynamic_margin) * 2) * 1F) / 2;
            holder.thumbnail.setLayoutParams(imgParam);
		}
		
		/**
		 * 专题
		 * @param view
		 * @param holder
		 */
		private void initSubjectViews(View view, ViewHolderSubject holder)
		{
			holder.container = (RelativeLayout) view.findViewById(R.id.rl_item_empty);
			holder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
			holder.badge = (ImageView) view.findViewById(R.id.iv_item_empty);
			
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.thumbnail_image);
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			holder.countText = (TextView) view.findViewById(R.id.tv_count);
			holder.iconImage = (ImageView) view.findViewById(R.id.iv_flag);
			// Subject rows reuse the empty container, empty icon and flag views under the names
			// bindSubjectItem reads.
			holder.bottomLayout = holder.container;
			holder.arrowIcon = holder.badge;
			holder.typeIcon = holder.iconImage;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            // The same 2:1 sizing as channel rows, with channel_item_padding as the margin.
            imgParam.width = (int)(VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.channel_item_padding) * 2);
            imgParam.height = (int) ((VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.channel_item_padding) * 2) * 1F) / 2;
            holder.thumbnail.setLayoutParams(imgParam);
		}
		
		/**
		 * 为保持convertView的一致性，需要对所有的元素进行初始化
		 * 
		 * @param view
		 * @param holder
		 */
		private void initVideoViews(View view, ViewHolderVideo holder)
		{
			holder.container = (RelativeLayout) view.findViewById(R.id.rl_item_empty);
			holder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
			holder.emptyIcon = (ImageView) view.findViewById(R.id.iv_item_empty);
			holder.emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
			
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.icon);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.durationText = (TextView) view.findViewById(R.id.tv_duration);
			holder.playButton = (ImageView) view.findViewById(R.id.iv_play);
			// The play button gets listTouchListener as it is when the row is built. A listener
			// assigned to the field later does not reach rows that already exist.
			holder.playButton.setOnTouchListener(listTouchListener);
			holder.descText = (TextView) view.findViewById(R.id.tv_desc);
			holder.siteText = (TextView) view.findViewById(R.id.tv_site);
			// 付费图标
			holder.payIcon = (ImageView) view.findViewById(R.id.iv_pay_icon);
			holder.scoreLayout = (LinearLayout) view.findViewById(R.id.lin_score);
			holder.scoreBig = (ImageView) view.findViewById(R.id.iv_score_big);
			holder.scoreSmall = (ImageView) view.findViewById(R.id.iv_score_small);
			holder.detailText = (TextView) view.findViewById(R.id.tv_detail);
			// Two fixed icon sizes share one width. bindVideoItem switches to the album-height
			// params for nodes whose thumbType is above 0.
			holder.videoIconParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
					(int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_video_height));
			holder.albumIconParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
					(int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_album_height));
			holder.rankingIcon = (ImageView) view.findViewById(R.id.iv_ranking);
			holder.newFlag = (ImageView) view.findViewById(R.id.iv_newflag);
			holder.rewordText = (TextView) view.findViewById(R.id.tv_reword);
			holder.selectDateText = (TextView) view.findViewById(R.id.tv_select_date);
			holder.pinnedLayout = (RelativeLayout) view.findViewById(R.id.rl_pinned);
			// bindVideoItem reads the same views under these names
			holder.titleText = holder.nameText;
			holder.date = holder.detailText;
			holder.infoText = holder.descText;
			holder.authorText = holder.siteText;
			holder.durationText2 = holder.rewordText;
			holder.coverImage = holder.playButton;
			holder.infoLayout = holder.scoreLayout;
			holder.bigScoreIcon = holder.scoreBig;
			holder.favIcon = holder.scoreSmall;
			holder.icon5 = holder.rankingIcon;
			holder.icon6 = holder.payIcon;
			holder.badgeImage = holder.newFlag;
			holder.layoutA = holder.pinnedLayout;
			holder.bottomText = holder.selectDateText;
			holder.bottomLayout = holder.container;
			holder.arrowIcon = holder.emptyIcon;
			holder.emptyLinearLayout = holder.emptyLayout;
			// These are the thumbnail's own params from the layout, so switching back to them
			// restores its size from the layout.
			holder.normalThumbParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
			holder.altThumbParams = holder.albumIconParams;
		}
		
		/**
		 * 物理直播
		 * @param view
		 * @param holder
		 */
		private void initLiveViews(View view, ViewHolderLive holder)
		{
			holder.container = (RelativeLayout) view.findViewById(R.id.rl_item_empty);
			holder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
			holder.badge = (ImageView) view.findViewById(R.id.iv_item_empty);
			
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			holder.liveTitleText = (TextView) view.findViewById(R.id.tv_live_title);
			holder.count = (TextView) view.findViewById(R.id.tv_live_count);
			holder.alarmText = (TextView) view.findViewById(R.id.tv_live_alarm);
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.hv_live_img);
			holder.liveBadge = (ImageView) view.findViewById(R.id.iv_live_flag);
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            // The live thumbnail height is 7/20 of the screen width less four main-page margins.
            // 1080 px with 15 px margins gives (1080 - 60) * 7 / 20 = 357.
            imgParam.height = (int) ((VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.main_page_margin) * 4) * 7F) / 20;
            holder.thumbnail.setLayoutParams(imgParam);
            
            holder.dateText = (TextView) view.findViewById(R.id.tv_date);
		}
		
		private void bindLive(final int position, View view, final ViewHolderLive holder)
		{
            // State 0 draws the node. State 1 fills the list height with loading text, state 2
            // shows the empty text and icon, and any other state only hides the live view.
            holder.loadingBar.setVisibility(View.GONE);
    		holder.ctrlText.setVisibility(View.GONE);
    		final VideoNode vn;
    		view.findViewById(R.id.rl_live_view).setVisibility(View.GONE);
            boolean bNeedBindDetail = false;
            switch(loadState)
            {
            case 1:
            	holder.container.setVisibility(View.VISIBLE);
            	holder.itemLoading.setVisibility(View.VISIBLE);
            	holder.emptyText.setVisibility(View.VISIBLE);
            	holder.badge.setVisibility(View.GONE);
            	holder.emptyText.setText(getResources().getString(R.string.loading_more));
            	if(onlineView != null)
            	{
            		ListView listView = onlineView.getListView();
            		//占满剩余空间
					int top = listView.getTop();
					int bottom = listView.getBottom();
					RelativeLayout.LayoutParams args = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
					args.height = bottom - top;
					holder.container.setLayoutParams(args);
            	}
            	break;
            default:
            	break;
            case 2:
            	holder.container.setVisibility(View.VISIBLE);
            	holder.itemLoading.setVisibility(View.GONE);
            	holder.emptyText.setVisibility(View.VISIBLE);
            	holder.badge.setVisibility(View.VISIBLE);
            	break;
            case 0:
            	bNeedBindDetail = true;
            	holder.container.setVisibility(View.GONE);
            	break;
            }
            if(!bNeedBindDetail)
            	return;
            // Same load-more test as the other video binders: the last row, count - 1 a multiple
            // of pageSize, and batchReached set.
            isLoadingMore = position > 0 && position == count - 1 && position < Integer.MAX_VALUE && (count-1) % pageSize == 0 && batchReached;
            vn = (isLoadingMore) ? null
            		: (videoManager != null) ? videoManager.getNode(position) 
    				: (onlineView != null && onlineView.isOnline()) ?
    						((searchMode) ? ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position) : ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position))
    								: Activity_CategoryBase.this.videoManager.getNode(position);  
            if(isLoadingMore)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
	            holder.ctrlText.setVisibility(View.VISIBLE);
	            view.findViewById(R.id.rl_live_view).setVisibility(View.GONE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
	            holder.ctrlText.setVisibility(View.GONE);
	            view.findViewById(R.id.rl_live_view).setVisibility(View.VISIBLE);
			}
			if(vn == null)
				return;
			
            //显示缩略图
            holder.thumbnail.loadView(vn.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, vn.thumbnailPath, null, null, R.drawable.default_thumbnail);
            // Live nodes must carry liveInfo with a status. "-1" shows the start time and a
            // tappable alarm text that reports the node for a reminder. "1" and "0" show the live
            // or over badge and the count.
            if(vn.liveInfo.status.equals("-1")){
            	holder.liveBadge.setVisibility(View.GONE);
            	holder.liveBadge.setImageResource(R.drawable.physical_live_wait);
            	holder.count.setVisibility(View.GONE);
            	holder.alarmText.setVisibility(View.VISIBLE);
            	holder.alarmText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format), KasUtil.parseDate(vn.liveInfo.startTime)));
            	// The node is stored as the alarm text's tag, so a tap reports whichever node the
            	// recycled row shows at that moment.
            	holder.alarmText.setTag(vn);
            	holder.alarmText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						reportVideoWatching((VideoNode)holder.alarmText.getTag());
					}
				});
            }else if(vn.liveInfo.status.equals("1")){
            	holder.liveBadge.setVisibility(View.VISIBLE);
            	holder.liveBadge.setImageResource(R.drawable.physical_live_ing);
            	holder.count.setVisibility(View.VISIBLE);
            	holder.alarmText.setVisibility(View.GONE);
            }else if(vn.liveInfo.status.equals("0")){
            	holder.liveBadge.setVisibility(View.VISIBLE);
            	holder.liveBadge.setImageResource(R.drawable.physical_live_over);
            	holder.alarmText.setVisibility(View.GONE);
            	holder.count.setVisibility(View.VISIBLE);
            }
            holder.liveTitleText.setText( vn.mstrTitle );
            
            // 日期分组标题：与上一条日期不同时显示
            String weekDay = KasUtil.getWeekDay(KasUtil.parseDate(vn.liveInfo.startTime));
            // Date header: shown on row 0, after a missing or non-live row, and when the formatted
            // day differs from the previous live row's. It is hidden when both start on the same
            // day.
            if(position == 0)
            {
            	holder.dateText.setVisibility(View.VISIBLE);
        		holder.dateText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))+" "+weekDay);
            }
            else
            {              
				VideoNode vnPrevious = (videoManager != null) ? videoManager.getNode(position - 1) 
						:(onlineView != null && onlineView.isOnline()) ? 
							((searchMode) ? ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position - 1) : ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position - 1))
							:Activity_CategoryBase.this.videoManager.getNode(position - 1);
				if (vnPrevious == null || vnPrevious.liveFlag == null || vnPrevious.liveFlag.equals("0"))
				{
					holder.dateText.setVisibility(View.VISIBLE);
            		holder.dateText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))+" "+weekDay);
				}
				else if (vnPrevious != null && vnPrevious.liveInfo != null&& vnPrevious.liveInfo.startTime != null) 
	            {
					if(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vnPrevious.liveInfo.startTime)).
							equals(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))))
					{
						holder.dateText.setVisibility(View.GONE);
					}
					else
					{
						holder.dateText.setVisibility(View.VISIBLE);
	            		holder.dateText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))+" "+weekDay);
					}
	            }
            	else
            	{
            		holder.dateText.setVisibility(View.VISIBLE);
            		holder.dateText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))+" "+weekDay);
            	}
            }
		}
		// 是否需要在该项上方显示分组标题
		@Override
		public boolean isPinnedItem(int position) {
			// Asks about the row above the given position (position - 1), which must not be a type
			// 3 row. sourceFormat "1" nodes pin on the first row, after a "0" row, after a row
			// without a match time, or when the match day changes. Other nodes with an owner pin
			// on the first row or when the owner name changes; a missing previous row gives false.
			// Nodes without a sourceFormat do not pin.
			position -= 1;
			if(position< 0)
				return false;
			if (getItemViewType(position) == 3)
				return false;
			// Rows come from the search or online-video database while onlineView is loading, and
			// otherwise from the adapter's own videoManager, which must then be set.
			VideoNode videoNode = null;
			// While onlineView is loading, nodes come from the search or online-video database,
			// chosen by searchMode. Otherwise they come from videoManager. The previous
			// node is looked up the same way below.
			if(onlineView != null && onlineView.isLoading())
			{
				if(searchMode)
					videoNode = ((DBManager_OnlineSearch)DBManager_OnlineSearch.getInstance()).getNode(position);
				else
					videoNode = ((DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance()).getVideoNode(position);
			}else
				videoNode = videoManager.getNode(position);
			if (videoNode == null)
				return false;
			if (videoNode.sourceFormat != null) {
				if (videoNode.sourceFormat.equals("1")) {
					if (position == 0) {
						return true;
					}
					VideoNode nodePrev = null;
					if(onlineView != null && onlineView.isLoading())
					{
						if(searchMode)
							nodePrev = ((DBManager_OnlineSearch)DBManager_OnlineSearch.getInstance()).getNode(position - 1);
						else
							nodePrev = ((DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance()).getVideoNode(position - 1);
					}
					else
					{
						nodePrev = videoManager.getNode(position - 1);
					}
					if (nodePrev != null && nodePrev.sourceFormat.equals("0")) {
						return true;
					}
					if (nodePrev == null || nodePrev.match == null || nodePrev.match.startTime == null) {
						return true;
					}
					String datePrev = KasUtil.formatDate(getResources().getString(R.string.str_date_format_2),KasUtil.parseDate(nodePrev.match.startTime));
					String date = KasUtil.formatDate(getResources().getString(R.string.str_date_format_2),KasUtil.parseDate(videoNode.match.startTime));
					if (datePrev.equals(date)) {
						return false;
					} else {
						return true;
					}
				} else {
					if (videoNode.ownerId != null&& videoNode.ownerId.length() > 0) {
						String ownerId = KasUtil.getOwnerName(videoNode.ownerId);
						if (position == 0) {
							return true;
						}
						VideoNode nodePrev = null;
						if(onlineView != null && onlineView.isLoading())
						{
							if(searchMode)
								nodePrev = ((DBManager_OnlineSearch)DBManager_OnlineSearch.getInstance()).getNode(position - 1);
							else
								nodePrev = ((DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance()).getVideoNode(position - 1);
						}
						else
							nodePrev = videoManager.getNode(position - 1);
						if (nodePrev != null && nodePrev.ownerId.length() > 0) {
							if (KasUtil.getOwnerName(nodePrev.ownerId).equalsIgnoreCase(ownerId)) {
								return false;
							} else {
								return true;
							}
						} else {
							return false;
						}
					}
				}
			}
			return false;
		}
		// 分组标题：日期或所属名称
		@Override
		public View getPinnedItemView(int position)
		{
			// Builds a new header view on each call, with no recycling. It shows the match day and
			// weekday for sourceFormat "1" nodes, or else the owner name. It returns null for
			// negative positions and outside state 0. A found node must have a sourceFormat, since
			// it is compared directly.
			if (position < 0)
				return null;
			if (loadState != 0)
				return null;
			View convertView = inflater.inflate(R.layout.online_pinned_item, null);
			TextView date = (TextView) convertView.findViewById(R.id.tv_select_date);
			if (date != null) {
				VideoNode videoNode = null;
				if(onlineView != null && onlineView.isLoading())
				{
					if(searchMode)
						videoNode = ((DBManager_OnlineSearch)DBManager_OnlineSearch.getInstance()).getNode(position);
					else
						videoNode = ((DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance()).getVideoNode(position);
				}else
					videoNode = videoManager.getNode(position);
				if (videoNode != null) {
					if (videoNode.sourceFormat.equals("1")){
						String strDay = KasUtil.getWeekDay(KasUtil.parseDate(videoNode.match.startTime));
						date.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(videoNode.match.startTime)) + " " + strDay);
					} else {
						if (videoNode.ownerId != null&& videoNode.ownerId.length() > 0) {
							String ownerId = KasUtil.getOwnerName(videoNode.ownerId);
							date.setText(ownerId);
						}
					}
				}
			}
			return convertView;
		}
	}
	
    /**
     * Filter cells of one tag group. Cell 0 is All, and cell i shows property i - 1 of the group
     * at mGroupIndex in tagInfos. setGroupIndex and setCount must be called before drawing, and
     * the highlight follows indexMap.
     */
    protected class GridAdapter extends BaseAdapter
	{
		private LayoutInflater m_oInflater = null;
		private int mGroupIndex = 0;
		private int mCount = 0;
		public GridAdapter(Context context)
		{
			m_oInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return mCount;
		}
		
		public void setGroupIndex(int iIndex)
		{
			mGroupIndex = iIndex;
		}
		
		public void setCount(int iCount)
		{
			mCount = iCount;
		}

		@Override
		public Object getItem(int arg0)
		{
			 return arg0;
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}
		
		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = m_oInflater.inflate(R.layout.search_gallery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Cell 0 always shows the All text. The other cells take their title from the group's
			// properties.
			if (index == 0){
				viewHolder.title.setText(getResources().getString(R.string.str_all));
			  }
			else {
					if(tagInfos.get(mGroupIndex).properties.size() > 0 )
					{
						String strName = tagInfos.get(mGroupIndex).properties.get(index - 1).title;
						viewHolder.title.setText(strName);	
					}
			}
			//编辑筛选条件对应的背景
			if(indexMap.containsKey(mGroupIndex))
			{
				// The highlighted cell is indexMap's value + 1, so -1 (All) highlights cell 0. A
				// group with no entry also highlights cell 0.
				if(index == indexMap.get(mGroupIndex) + 1)
				{
					viewHolder.title.setBackgroundResource(R.drawable.btn_search_item_p);
					viewHolder.title.setTextColor(Color.WHITE);
				}else{
					viewHolder.title.setBackgroundResource(R.drawable.btn_search_item_n);
					viewHolder.title.setTextColor(getResources().getColor(R.color.search_filter_item_text_n));
				}
			}else
			{
				if(index == 0)
				{
					viewHolder.title.setBackgroundResource(R.drawable.btn_search_item_p);
					viewHolder.title.setTextColor(Color.WHITE);
				}else{
					viewHolder.title.setBackgroundResource(R.drawable.btn_search_item_n);
					viewHolder.title.setTextColor(getResources().getColor(R.color.search_filter_item_text_n));
				}
			}
			viewHolder.title.setPadding(0, (int) getResources().getDimension(R.dimen.search_filter_item_padding_top), 0, (int) getResources().getDimension(R.dimen.search_filter_item_padding_top));
			return convertView;
		}
		private class ViewHolder {
			TextView title;
		}
	}
    /**
     * 分组列表适配器
     */
    public final class ExpandableListAdapter extends BaseExpandableListAdapter {
    	private LayoutInflater inflater = null;
		/**
		 * The group count is set from outside. Each group has exactly one child, a grid of that
		 * group's tag properties.
		 */
		private int groupCount = 0;
		private ChildViewHolder childHolder = null;
		public ExpandableListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		public void setGroupCount(int group){
			groupCount = group;
		}
		
		@Override
		public int getGroupCount() {
			return groupCount;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
				return 1;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
		    	return null;
		}
		@Override
		public long getGroupId(int groupPosition) {
		    return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
		    return childPosition;
		}
		@Override
		public boolean hasStableIds() {
		    return false;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder;

			/**
			 * 当View为空时
			 */
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_groupview, null); 
				holder = new ViewHolder();
				//分类名
				holder.title = ((TextView) convertView.findViewById(R.id.tv_name));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();	   	
			}
			KasLog.info(logTag, "Get GroupVIew:groupPosition = " + groupPosition);
			// Groups beyond tagInfos keep whatever title the recycled view had.
			if(groupPosition < tagInfos.size()){
				holder.title.setText(tagInfos.get(groupPosition).name);
			}
			return convertView;
		}
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_childview, null);
				childHolder = new ChildViewHolder();
				childHolder.grid = ((KasGridView) convertView.findViewById(R.id.search_grid));
				childHolder.gridAdapter = new GridAdapter(context); 
			    childHolder.grid.setAdapter(childHolder.gridAdapter);
			    childHolder.grid.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (viewPager == null) {
							return false;
						}
						// While a finger is down on the grid, pager intercepting is off; up or
						// cancel turns it back on. Returning false lets the grid handle the touch
						// as usual.
						if(MotionEvent.ACTION_DOWN == event.getAction())
						{
							viewPager.setInterceptDisabled(true);
						}else if(MotionEvent.ACTION_UP == event.getAction())
						{
							viewPager.setInterceptDisabled(false);
						}else if(MotionEvent.ACTION_CANCEL ==event.getAction())
						{
							viewPager.setInterceptDisabled(false);
						}
						return false;
					}
				});
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildViewHolder) convertView.getTag();	   	
			}
			//设置Grid标题
			childHolder.gridAdapter.setGroupIndex(groupPosition);
			// One cell per property plus the All cell, so a group with 4 properties gets 5 cells.
			childHolder.gridAdapter.setCount(tagInfos.get(groupPosition).properties.size() + 1);
			childHolder.gridAdapter.notifyDataSetChanged();
			
			if(indexMap.containsKey(groupPosition))
			{
				childHolder.grid.setSelection(indexMap.get(groupPosition) + 1);
			}else{
				childHolder.grid.setSelection(0);
			}
			//搜索条件筛选
			childHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Cell 0 stores -1 in indexMap and "" as both id and title, which means All
					// for this group.
					indexMap.put(groupPosition, arg2 - 1);
					String strML = null;
					String strID = null;
					if(arg2 == 0)
					{
						strML = "";
						strID = "";
					}
					else{
						strML = tagInfos.get(groupPosition).properties.get(arg2 - 1).id;
						strID = tagInfos.get(groupPosition).properties.get(arg2 - 1).title;
					}
					idToNameMap.put(groupPosition, strML);
					String strProperty = "";
					// Joins the stored ids of groups 0 to tagInfos.size() - 1 with commas,
					// skipping groups never tapped and the comma before an empty id. Ids "12", ""
					// and "30" give "12" + "" + ",30" = "12,30", which is then wrapped as
					// "{12,30}".
					for(int i = 0; i < tagInfos.size(); i++){
						if(idToNameMap.get(i) != null){
							if(strProperty.length() > 0){
								if(idToNameMap.get(i).equalsIgnoreCase("")){
									strProperty += idToNameMap.get(i);
								}else {
									strProperty += ",";
									strProperty += idToNameMap.get(i);
								}
							}else {
								strProperty += idToNameMap.get(i);
							}
						}
					}
					if(strProperty.equalsIgnoreCase("")){
						currentTag = null;
					}else {
						strProperty =  "{"+ strProperty +"}";
						currentTag = strProperty;
					}
					
					KasLog.info(logTag, "String:mProperty =" + currentTag);

					// Keeps the chosen display name per group, or "" for "All", next to the value
					// stored in idToNameMap.
					intToStringMap.put(groupPosition, strID);
					// The search text is refreshed, then the grid and the group list both redraw
					// to move the highlight.
					onSearchText(getSearchKeywords());
					childHolder.gridAdapter.notifyDataSetChanged();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
		    return true;
		}	
		class ViewHolder {
			TextView title;
		}
		private class ChildViewHolder {
			GridAdapter gridAdapter = null;
			KasGridView grid = null;
		}
		
    }
    /**
     * Rows show either names or icon resources, whichever was set last. The count is set
     * separately and must not exceed the size of the list in use.
     */
    protected final class PopupListAdapter extends BaseAdapter
	{
		private int count = 0;
		private ArrayList<String> names = null;
		private ArrayList<Integer> icons = null;
		private boolean showIcons = false;
		private LayoutInflater inflater;

		public PopupListAdapter(Context c)
		{
			inflater = LayoutInflater.from(c);
		}

		public PopupListAdapter(Context c, ArrayList<String> names)
		{
			inflater = LayoutInflater.from(c);
			this.names = names;
			showIcons = false;
		}

		public void setIcons(ArrayList<Integer> icons)
		{
			this.icons = icons;
			showIcons = true;
		}

		public void setNames(ArrayList<String> names)
		{
			this.names = names;
			showIcons = false;
		}
		
		public ArrayList<String> getNames()
		{
			return this.names;
		}
		

		public void setCount(int count)
		{
			this.count = count;
		}

		@Override
		public int getCount()
		{
			return count;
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

			ViewHolder holderView;
			if (convertView == null)
			{
				holderView = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
				holderView.title = (TextView) convertView.findViewById(R.id.tv_name);
				holderView.icon = (ImageView) convertView.findViewById(R.id.iv_name);
				convertView.setTag(holderView);
			}
			else
			{
				holderView = (ViewHolder) convertView.getTag();
			}

			if (showIcons)
			{
				holderView.title.setVisibility(View.GONE);
				holderView.icon.setVisibility(View.VISIBLE);
				if (icons != null)
				{
					holderView.icon.setImageResource(icons.get(position));
				}
			}
			else
			{
				holderView.title.setVisibility(View.VISIBLE);
				holderView.icon.setVisibility(View.GONE);
				if (names != null)
				{
					holderView.title.setText(names.get(position));
				}
			}
			return convertView;
		}

		private class ViewHolder
		{
			TextView title;
			ImageView icon;
		}
	}

    /**
	 * <p>说明：类型（列表）显示
	 */
    protected class GalleryAdapter extends BaseAdapter {
    	private LayoutInflater inflater = null;
		/**
		 * The count is set from outside. Titles come from subCategories by position, and positions
		 * past that list keep the recycled text.
		 */
		private int count = 0;
		
		public GalleryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return count;
		}
		public void setCount(int count){
			this.count = count;
		}
		@Override
		public Object getItem(int index) {
			return index;
		}
		
		@Override
		public long getItemId(int index) {
		    return index;
		}
		
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.online_page_gallery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Positions beyond subCategories leave the recycled view's text unchanged.
			if(subCategories == null || index >= subCategories.size()) {
				return convertView;
			}
			viewHolder.title.setText(subCategories.get(index).title);
			return convertView;
		}
		
		private class ViewHolder {
			TextView title;
		}
		
    }
    /**
   	 * <p>说明：当前分类的子分类显示
   	 */
       protected class SubGalleryAdapter extends BaseAdapter 
       {
       	private LayoutInflater inflater = null;
   		/**
   		 * Shows the children of the sub category at currentSubCategoryIndex. Positions past the
   		 * children list keep the recycled text.
   		 */
   		private int count = 0;
   		
   		public SubGalleryAdapter(Context context) {
   			inflater = LayoutInflater.from(context);
   		}
   		
   		@Override
   		public int getCount() {
   			return count;
   		}
   		public void setCount(int count){
   			this.count = count;
   		}
   		@Override
   		public Object getItem(int index) {
   			return index;
   		}
   		
   		@Override
   		public long getItemId(int index) {
   		    return index;
   		}
   		
   		@Override
   		public View getView(int index, View convertView, ViewGroup parent) {
   			ViewHolder viewHolder = null;
   			if (convertView == null) {
   				convertView = inflater.inflate(R.layout.topic_gallery_item, null);
   				viewHolder = new ViewHolder();
   				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
   				convertView.setTag(viewHolder);
   			} else {
   				viewHolder = (ViewHolder) convertView.getTag();
   			}
   			// Shows the children of the sub category at currentSubCategoryIndex, so that index
   			// must point into subCategories.
   			if(subCategories == null || subCategories.get(currentSubCategoryIndex) == null)
   				return convertView;
   			SubCategory subCategory = subCategories.get(currentSubCategoryIndex);
   			if(subCategory == null || subCategory.children == null || subCategory.children.size() <=index)
   				return convertView;
   			SonSubCategory sonSubCategory = subCategory.children.get(index);
   			if(sonSubCategory != null)
   			{
   				viewHolder.title.setText(sonSubCategory.title);
   			}
   			return convertView;
   		}
   		
   		private class ViewHolder {
   			TextView title;
   		}
       }
	/**
	 * Pager over arrIds. Each page view comes from createItemView and must carry a View_AbsBase
	 * tag, which destroyItem releases before removing the view. Page changes go to onPageChanged,
	 * and no state is saved or restored.
	 */
	protected class KasPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		private Object[][] arrIds = null;

		public KasPageAdapter(Context objContext, Object[][] objData)
		{
			arrIds = objData;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			View_AbsBase view = (View_AbsBase) ((View)object).getTag();
			view.release();
			((KasViewPager) container).removeView((View) object);
		}
		@Override
		public void finishUpdate(View arg0) {}
		
		@Override
		public int getCount()
		{
			return arrIds != null ? arrIds.length : 0;
		}
		
		@Override
		public Object instantiateItem(View container, int position)
		{
			// The view is added at index 0 and returned as its own page key, which
			// isViewFromObject compares by identity.
			View view = createItemView(position, arrIds); 
			((KasViewPager) container).addView(view, 0);
			return view;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable data, ClassLoader arg1) {}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int iIndex)
		{
			onPageChanged(iIndex);
		}
	}
	/**
	 * 多个适配器组合，只显示当前选中的适配器内容
	 */
	protected final class MultiAdapter extends BaseAdapter
	{
		/**
		 * Only the adapter at current is shown: the count and views come from it, and its view
		 * types are shifted past those of the adapters added before it.
		 */
		private List<BaseAdapter> adapters = null;
		private int current = 0;

		public MultiAdapter()
		{
			adapters = new ArrayList<BaseAdapter>();
		}

		public void addAdapter(BaseAdapter adapter)
		{
			adapters.add(adapter);
		}

		public void setCurrent(int current)
		{
			this.current = current;
		}

		@Override
		public int getCount()
		{
			// A current index out of range gives 0 rows.
			return current >= 0 && current < adapters.size() ? adapters.get(current).getCount() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return current < adapters.size() ? adapters.get(current).getView(position, convertView, parent) : null;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Gives each sub-adapter its own range of view types. With adapters of 2 and 3 types
			// and current 1, type t of the second adapter becomes t + 2. A position past the
			// current adapter's count gives -1.
			int index = 0;
			int typeOffset = 0;
			for (Adapter adapter : adapters)
			{
				int count = adapter.getCount();
				if (position < count && current == index)
				{
					return adapter.getItemViewType(position) + typeOffset;
				}
				typeOffset += adapter.getViewTypeCount();
				index++;
			}
			return -1;
		}

		@Override
		public int getViewTypeCount()
		{
			int typeCount = 0;
			for (Adapter adapter : adapters)
			{
				typeCount = adapter.getViewTypeCount() + typeCount;
			}
			return typeCount;
		}
	}
}
