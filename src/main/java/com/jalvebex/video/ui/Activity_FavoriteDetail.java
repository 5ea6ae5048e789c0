/*
 * Shows one favorites folder (user id plus tag id from the intent) as a list page with a header
 * holding the cover image, description and two tabs: the folder's items and its comment timeline.
 * Loading is asynchronous: checkLoginAndLoad, refreshList2 and the scroll listener ask the
 * singleton ProfileListManager or CommentManager for data, and the results come back as IMsg
 * messages in onMsg2. onMsg2 updates counter or commentCount, the adapter's row count and the
 * empty-state text. EfficientAdapter then pulls each row's ItemInfo from ProfileListManager, or
 * from the profile DB while a pull-to-refresh runs. Owners also get multi-select delete, moving
 * items between folders, editing the description and replacing the cover through
 * HeadIconSelectionDialog and onActivityResult. onPause records the managers' current DB tables
 * and onResume switches back to them, because other pages share those singletons.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNS_UserCategory;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.ProfileListManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HeadIconSelectionDialog;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Page for a single favorites folder, built on Activity_AlbumBase fields such as counter,
 * pageSize, hasMoreData, batchReached, albumAdapter and currentTab. The list's item clicks arrive
 * here through the OnItemClickListener it implements, and server results arrive through onMsg2.
 */
public class Activity_FavoriteDetail extends Activity_AlbumBase implements AdapterView.OnItemClickListener
{	
	/**
	 * Local file that holds the cropped cover image before it is uploaded. It is read back when an
	 * edit-category completion reports a cover change, which is the case where the message data is
	 * Boolean true.
	 */
	public static final String favBgPath = KasGlobalDef.thumbCacheDir + "favbg.jpg";
	private HeadIconSelectionDialog headIconDialog = null;
	private EfficientAdapter listAdapter = null;
	/**
	 * Name of the profile DB's current table, captured in onPause while the page is not finishing.
	 * onResume compares it with the live table and switches back if another page changed it.
	 */
	private String orgProfileTable = null;
	private String userId = null;
	String tagId = null;
	/**
	 * True from a pull-to-refresh until the matching DB_READY or COMPLETE message. While it is
	 * set, START messages leave the counters alone and rows are read straight from the profile DB.
	 */
	private boolean refreshing = false;
	/**
	 * True when the folder's user id equals the stored user id. It gates the multi-select button,
	 * cover and description editing, and which popup menu rows are offered.
	 */
	boolean isOwner = false;
	/**
	 * Adapter row index copied from the tapped more button's tag. The popup handler uses it to
	 * look up the node or item the menu applies to.
	 */
	int popupPosition = 0;
	private KasEditorDialog tipDialog = null;
	private ArrayList<Category> categories = null;
	/**
	 * Node whose folder is being changed. It is kept so that, after a new folder is created, the
	 * folder picker can reopen for the same item.
	 */
	VideoNode currentNode = null;
	//重点评论部分
	private RelativeLayout reviewLayout2 = null;
	private HttpThumbnailView headThumbnail = null;
	private TextView headDescText = null;
	private Button multipleButton = null;
	private Button multipleBackButton = null;
	private TextView selectAllText = null;
	private KasEditorDialog descDialog = null;
	private boolean multipleMode = false; // 是否处于多选模式
	/**
	 * Holds one Boolean per adapter row and is rebuilt on every vote call. Its index is the
	 * adapter position, which is also the node index passed to ProfileListManager.getNode when
	 * deleting.
	 */
	private ArrayList<Boolean> checkedList = null;
	private boolean allSelected = false; // 是："全不选"模式；否："全选"模式（选择的个数与历史列表个数一致）
	/**
	 * Each row is a label and a code. buildPopupItems reads only the label column, and popup
	 * results are matched by string resource id, so the codes are not consulted here.
	 */
	static final Object[][] ownerPopupItems =
	{ 
		{ KasConfigManager.application.getString(R.string.popmenu_play), 1 }, 
		{ KasConfigManager.application.getString(R.string.STR_EDIT_USERCATEGORY_TITLE), 2 }, 
		{ KasConfigManager.application.getString(R.string.popmenu_delete), 3 } 
	};
	/**
	 * Non-owners get only the first action.
	 */
	static final Object[][] guestPopupItems = 
	{ 
		{ KasConfigManager.application.getString(R.string.popmenu_play), 1 } 
	};
	/**
	 * Description sent to the server, held until TYPE_EDITUSERCATEGORY_COMPLETE succeeds, when
	 * saveDesc stores it and shows it in the header.
	 */
	private String pendingDesc = null;
	/**
	 * Row count for the comment tab. It is raised by one when a whole page arrives, so that a
	 * trailing load-more row is counted.
	 */
	private int commentCount = 0;
	/**
	 * Reads the folder identity from the intent, builds the views and starts the first load. Data
	 * shows up later through onMsg2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		activity = this;
		context = this;
		super.onCreate(savedInstanceState);
		// When the application has not finished initializing, the page closes before any view is
		// built.
		if (!VideoBoxApp.mbInited){
			finish();
			return;
		}
		videoManager = ProfileListManager.getInstance();
		setContentView(R.layout.favorite_detail_page);
		Bundle extras = getIntent().getExtras();
        String title = getString(R.string.str_capture_video);
        if (extras != null)
        {
        	title = extras.getString("com.jalvebex.video.videotitle");
        	userId = extras.getString("com.jalvebex.video.userid");
        	tagId = extras.getString("com.jalvebex.video.tagID");
        	// albumId 0 marks the default folder. Later checks use it to hide the comment tab and
        	// to block description and cover editing.
        	albumId = KasUtil.toInt(tagId);
        	albumFlag2 = "8";
        }
        // Both ids are required. With no extras, or with either one missing, the page finishes.
        if ((userId == null) || (tagId == null))
        {
        	finish();
    		return;
        }
        // isOwner must be set before openPayPage, which reads it to decide whether the
        // multi-select button is shown.
        isOwner = userId.equals(SharedPreference_Manager.getInstance().getUserId());
		// onMsg2 drops every message unless lastPageIndex equals selectedIndex, and onResume calls
		// setPageType with the same 42.
		selectedIndex = 42;
		headerImage = (ImageView) this.findViewById(R.id.iv_empty);
        // Tapping the empty-state image retries through refreshList2.
        headerImage.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View view)
        	{
        		refreshList2();
        	}
        });
        statusText = (TextView) this.findViewById(R.id.tv_empty);
        loadingProgress = (ProgressBar) this.findViewById(R.id.pv_loading);
        openPayPage(title);
        // The list and listAdapter must exist before checkLoginAndLoad, because its offline branch
        // calls getPageRange on listAdapter.
        setupListView();
        setupSelectAllButtons();
        checkLoginAndLoad();
   	 	showLoading(true);
   	 	
	}
	/**
	 * When online and logged in, asks ProfileListManager for this folder's list; the result
	 * arrives as TYPE_GETPROFILELIST_* messages. When online but logged out it only shows a login
	 * prompt. When offline it shows the no-network status and resets the row count to zero.
	 */
	private void checkLoginAndLoad()
	{
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager lm = LoginManager.getInstance();
			if (lm != null)
			{
				if (!lm.isLogin())
				{
					showStatus(true,getString(R.string.str_inbox_login_notify));
					headerImage.setTag(R.string.str_inbox_login_notify);
				}
				else
					ProfileListManager.getInstance().getProfileList3(userId,"1",tagId,false);
			}
		}
		else
		{
			showStatus(true,getString(R.string.s_no_available_network));
			counter = 0;
			getPageRange(counter);
		}
	}
	private void setupListView()
	{
		// Despite the name, this inflated view becomes the list header: cover, description and
		// tabs. Because of it, list positions in onItemClick are one higher than adapter rows.
		emptyView = (LayoutInflater.from(this)).inflate(R.layout.fav_detail_header, null);
		listView2 = (PullToRefreshListView) findViewById(R.id.list);
        listView2.setVisibility(View.VISIBLE);
        // The real empty view is rl_empty, which holds headerImage, statusText and the progress
        // bar.
        listView2.setEmptyView(findViewById(R.id.rl_empty));
        showStatus(false,null);
        listView2.setNextFocusUpId(android.R.id.list);
        //初始化list
		counter = 0;
		listAdapter = null;
		listView2.setOnItemClickListener(null);
		listView2.setOnScrollListener(null);
		// There are two adapters. listAdapter serves the items tab and albumAdapter serves the
		// comment tab, and switchTab swaps which one the list uses.
		listAdapter = new EfficientAdapter(activity);
		albumAdapter = new AlbumAdapter(this);
		albumAdapter.setStyle(Activity_CategoryBase.ADAPTER_STYLE.STYLE_SUBJECT);	        
        listView2.addHeaderView(emptyView);
        listView2.setRefreshAdapter(listAdapter);
        listView2.setOnItemClickListener(this);
        listView2.setOnScrollListener(new AbsListView.OnScrollListener()
        {
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		setScrollState(view, scrollState);
    		}
        	// Pages on scroll. For comments, if pageSize were 20 and a full page of 20 arrived,
        	// commentCount becomes 21 and count is 20. Since 20 % 20 == 0, the next page is
        	// requested once the last visible position passes 20. Newly added comments
        	// (albumCount) are added into count.
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        	{
        		if (currentTab == KAS_TAB.DYNAMIC)
        		{
        			int count = commentCount-1;
        			if (albumCount > 0)
        				count = commentCount + albumCount;
        			if (((firstVisibleItem + visibleItemCount) > (commentCount-1)) && (commentCount > 1) 
        				&& (commentCount < Integer.MAX_VALUE) && hasMore && (count%pageSize == 0) && (!hasMoreData))
        			{
	    				// Set before the request so that later scroll events do not send a second
	    				// one. DB_READY or COMPLETE clears it.
	    				hasMoreData = true;
	    				KasLog.debug("Activity_FavoriteDetail","=====next page node count:"+commentCount);
	    				CommentManager.getInstance().loadNextPage(Integer.valueOf(albumId).toString(), albumCount);
        			}
        		}
        		else if (currentTab == KAS_TAB.VIDEO_LIST)
        		{        			
    				// The items tab uses the same test on counter, which incrementCounter may
    				// already have raised past the loaded count. It also needs batchReached from
    				// the base class.
    				int count = counter-1;
    				if (((firstVisibleItem + visibleItemCount) > (counter-1)) && (counter > 1) && (counter < Integer.MAX_VALUE) 
    						&& batchReached && (count % pageSize == 0) && (!hasMoreData)) {
    					hasMoreData = true;
    					KasLog.debug("Activity_FavoriteDetail","=====next page node count:"+counter);
    					loadNextVideoPage();
    				}
        		}
        	}
        });
        // 弹出菜单的处理
        showPopupMenu(new PopupMenuResultProcessor()
        {		
        	public void onPopupResult(View v, int resid, PopupWindowType type)
        	{
				// Popup choices are matched by the string resource id of the label picked.
				if (resid == R.string.popmenu_play)
				{
					ItemInfo info = ProfileListManager.getInstance().getItemInfo(popupPosition);
					if (info != null)
					{
						// isNotOpen is false only for status "1", so items with status "1" get the
						// disabled tip. Any other status, including null, goes on to shareToQq
						// when the type is "1" and to shareToSms otherwise.
						if (!isNotOpen(info.status))
							showDisabledVideoTip();
						else
						{
							if (info.type.equals("1"))
								shareToQq(info.itemId,info.type);
							else
								shareToSms(info.itemId,info.type);
						}
					}
				}
				else if (resid == R.string.STR_EDIT_USERCATEGORY_TITLE)
				{
					// The folder list is loaded once and reused. The picker needs it to show the
					// user's folders.
					if (categories == null)
						categories = loadUserCategories(userId);
					currentNode = ProfileListManager.getInstance().getNode(popupPosition);
					if ((currentNode != null) && (currentNode.type != null))
					{
						// Type "1" entries are moved by albumId and all others by video id.
						int id = currentNode.mVideoID;
						if (currentNode.type.equals("1"))
							id = currentNode.albumId;
						showFolderPicker(activity, id, currentNode.type, categories, getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
					}					
				}
				else if (resid == R.string.popmenu_delete)
				{
					VideoNode node = ProfileListManager.getInstance().getNode(popupPosition);
					if (node != null)
					{
						// The id is wrapped in braces as a one-element set, using the same format
						// as multi-delete, for example "{123}". The result arrives as
						// TYPE_DEL_FAVORITE_* messages.
						String id = String.valueOf(node.mVideoID);
						if (KasUtil.isAlbum(node))
							id = String.valueOf(node.albumId);
						SNSManager.getInstance().delFavorite("{" + id + "}", null, tagId);
					}
				}
        	}
        });
        //添加上拉，下拉刷新
        listView2.setRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh()
            {
            	// Set before refreshList2 so the START message skips resetting counters, and so
            	// DB_READY or COMPLETE later calls refreshComplete on the list.
            	refreshing = true;
            	refreshList2();
            }
        });
        // The comment input bar is visible only on the comment tab; switchTab toggles it.
        reviewLayout2 = (RelativeLayout) findViewById(R.id.rl_album_review);
        reviewLayout2.setVisibility(View.GONE);
        initReviewInput();
        setupHeader();        
	}
	/**
	 * Wires the header: the cover thumbnail, the description text, the tabs and the owner-only
	 * edit handlers.
	 */
	private void setupHeader()
	{
		headThumbnail = (HttpThumbnailView) emptyView.findViewById(R.id.thumbnial_image);
		headDescText = (TextView) emptyView.findViewById(R.id.tv_desc);
		setupTabs();
		RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) headThumbnail.getLayoutParams();
		paras.width = VideoBox.getScreenWidth();
		// The header is sized to a 20:7 ratio of the screen width, multiplying before dividing.
		// For example, a 720 px screen gives 720 * 7 / 20 = 252 px.
		paras.height = VideoBox.getScreenWidth() * 7 / 20;
		headThumbnail.setLayoutParams(paras);
		headDescText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (!isOwner)//不是自己的收藏，不能编辑
					return;
				if (albumId == 0)//默认收藏夹不能编辑
					return;
				// When albumInfo has not loaded yet, an empty string is passed.
				// relaunchWithRecommend returns only on null, so the editor still opens.
				String desc = "";
				if (albumInfo != null)
					desc = albumInfo.description;		
				relaunchWithRecommend(tagId,desc);
			}
		});
		headThumbnail.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				if (!isOwner)
					return;
				if (albumId == 0)
					return;
				showHeadIconDialog();
			}
		});
	}
	/**
	 * The dialog is created once and reused. Its 480 by 168 size keeps the same 20:7 ratio as the
	 * header, since 480 * 7 / 20 = 168.
	 */
	private void showHeadIconDialog()
	{	
		if (headIconDialog == null)
		{
			headIconDialog = new HeadIconSelectionDialog();
			headIconDialog.setup(480, 168, favBgPath);
		}
		headIconDialog.show(activity);
	}
	//收藏明细页面
	private void openPayPage(String title)
    {
		// Sets the title bar. Only owners see the multi-select button.
		initTitleBar(title);
		countText = (TextView) findViewById(R.id.tv_title);
		leftButton.setVisibility(View.INVISIBLE);
    	multipleButton = (Button) findViewById(R.id.btn_mutiple);
    	if (isOwner)
			multipleButton.setVisibility(View.VISIBLE);
		else
			multipleButton.setVisibility(View.GONE);
    	multipleButton.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View view) 
			{
				// Multi-select starts only when the list has rows and viewState is 0, meaning data
				// is shown rather than the loading or message row.
				if ((listAdapter.getCount() > 0) && (listAdapter.getViewState() == 0))
					vote(true);
			}
		});
        multipleBackButton = (Button) findViewById(R.id.btn_mul_back);
        multipleBackButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View view) 
			{
				vote(false);
			}
		});
        
    }
	private void setupSelectAllButtons()
	{
		selectAllText = (TextView) findViewById(R.id.tv_mul_select_all);
        selectAllText.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View view) 
			{			
				toggleSelectAll();
			}
		});
        TextView deleteText = (TextView) findViewById(R.id.tv_mul_delete);
        deleteText.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View view) 
			{			
				deleteSelected();
			}
		});
	}
	/**
	 * Turns multi-select on (true) or off (false). checkedList is cleared each time, so selections
	 * never carry over. On entry it gets one false per adapter row, and the adapter is redrawn so
	 * rows show or hide their check boxes.
	 */
	private void vote(boolean flag)
	{
		multipleMode = flag;
		if (checkedList == null)
			checkedList = new ArrayList<Boolean>();
		checkedList.clear();
		if (multipleMode)
		{
			multipleButton.setVisibility(View.GONE);
			multipleBackButton.setVisibility(View.VISIBLE);
			countText.setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_multiple).setVisibility(View.VISIBLE);
			// 添加checked数据
			if (listAdapter.getCount() >= 0)
			{
				for (int index = 0; index < listAdapter.getCount(); index++) 
					checkedList.add(index, false);
			}
		}
		else 
		{			
			countText.setVisibility(View.VISIBLE);
			multipleBackButton.setVisibility(View.GONE);
			multipleButton.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_multiple).setVisibility(View.GONE);
		}
		if (listAdapter != null) 
			listAdapter.notifyDataSetChanged();
	}
	/**
	 * Flips allSelected, updates the label and icon, and writes the new value into every entry. It
	 * does nothing outside multi-select, where checkedList is empty.
	 */
	private void toggleSelectAll()
	{
		if ((checkedList == null) || (checkedList.size() <= 0))
			return;
		int size = checkedList.size();
		// 反选
		allSelected = !allSelected;
		if (allSelected)
		{
			selectAllText.setText(getString(R.string.str_multiple_deselect_all));
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_deselect_all, 0, 0);
		}
		else
		{
			selectAllText.setText(getString(R.string.str_multiple_select_all));
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_select_all, 0, 0);
		}
		for (int index = 0; index < size; index++)
			checkedList.set(index, allSelected);
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * Counts the checked rows. With none checked it shows a toast; otherwise it asks for
	 * confirmation, passing that count.
	 */
	private void deleteSelected()
	{
		if ((checkedList == null) || (checkedList.size() <= 0))
			return;
		int size = checkedList.size();
		int count = 0;
		boolean selected = false;
		for (int index = 0; index < size; index++)
		{
			if (checkedList.get(index))
			{
				count++;
				selected = true;
			}
		}
		if (!selected)
		{
			Toast.makeText(activity, getString(R.string.str_multiple_select_none), Toast.LENGTH_SHORT).show();
			return;
		}
		// 弹出对话框让用户确认删除
		showDeleteConfirmDialog(this, count);
	}
	/**
	 * The message includes the number of rows about to be deleted. The delete request is sent only
	 * from the OK handler.
	 */
	private void showDeleteConfirmDialog(Context context, int count)
	{
		final KasEditorDialog dialog = new KasEditorDialog(context);
		String message = String.format(getString(R.string.str_dialog_delete_history), count);
		dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{
			public void onOkClick(View v){
				dialog.dismiss();
				if ((checkedList == null) || (checkedList.size() <= 0))
					return;
				// Builds the id set from the checked rows. For example, rows 0 and 2 checked with
				// ids 11 and 35 give "{11,35,", and the trailing comma is then removed to give
				// "{11,35}".
				StringBuilder sb = new StringBuilder();
				sb.append("{");
				for (int i = 0; i < checkedList.size(); i++)
				{
					if (checkedList.get(i))
					{
						VideoNode node = ProfileListManager.getInstance().getNode(i);
						if (node != null)
						{
							String id = String.valueOf(node.mVideoID);
							if (KasUtil.isAlbum(node))
								id = String.valueOf(node.albumId);
							sb.append(id).append(",");
						}
					}
				}
				sb.deleteCharAt(sb.length()-1);
				sb.append("}");
				KasLog.info("Activity_FavoriteDetail","SBSBSSB = "+sb.toString());
				SNSManager.getInstance().delFavorite(sb.toString(), null, tagId);
			}
		});
		dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
		{
			public void onCancelClick(View v){}
		});
		dialog.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
		dialog.showMessage(message);
		dialog.show2();
	}
	/**
	 * Starts on the items tab. Each radio button clears the group and then checks itself before
	 * switchTab runs.
	 */
	private void setupTabs()
	{
		currentTab = KAS_TAB.VIDEO_LIST;
		final RadioButton rbtVideo = (RadioButton) emptyView.findViewById(R.id.rb_video);
		final RadioButton rbtComment = (RadioButton) emptyView.findViewById(R.id.rb_comment);
		final RadioGroup tabRadio = (RadioGroup) emptyView.findViewById(R.id.rg_tab);
		rbtVideo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				tabRadio.clearCheck();
				tabRadio.check(R.id.rb_video);
				switchTab(KAS_TAB.VIDEO_LIST);
			}
		});

		rbtComment.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				tabRadio.clearCheck();
				tabRadio.check(R.id.rb_comment);
				switchTab(KAS_TAB.DYNAMIC);
			}
		});
		// The default folder (albumId 0) has no comment tab, so the comment button and its divider
		// are hidden.
		if (albumId == 0)//收藏夹默认状态没有评论功能
		{
			rbtComment.setVisibility(View.GONE);
			emptyView.findViewById(R.id.iv_divider).setVisibility(View.GONE);
		}
	}
	//视频列表、动态列表之间的切换
	private void switchTab(KAS_TAB tab)
	{
		// Reselecting the current tab does nothing. currentTab is updated only after the new
		// adapter is attached.
		if (tab == currentTab)
			return;		
		String headIcon = null;
		String cache = null;
		if (albumInfo != null)
		{
			headIcon = albumInfo.headIcon;
			cache = KasUtil.getCachePath(headIcon);
		}
		switch (tab){		
			case DYNAMIC:{
				// The comment tab leaves multi-select and hides its button. It loads the timeline
				// with albumFlag2 "8" and shows albumAdapter's loading state until messages
				// arrive.
				if (multipleMode)
					vote(false);
				multipleButton.setVisibility(View.GONE);
				CommentManager cm = CommentManager.getInstance();
				cm.loadTimeLine(String.valueOf(albumId),albumFlag2,false);
				albumAdapter.showStatus(1, null);
				listView2.setRefreshAdapter(albumAdapter);
				reviewLayout2.setVisibility(View.VISIBLE);
				// A verifyState of "-2" shows a fixed local cover. Any other state loads headIcon
				// through its cache path.
				if ((albumInfo != null) && (albumInfo.verifyState != null) && albumInfo.verifyState.equals("-2")){
					headThumbnail.setImageResource(R.drawable.channel_head_bg_verify);
				}
				else{
					headThumbnail.loadView(headIcon, this, cache, null,null, R.drawable.channel_head_bg);
				}
			}
			break;
			
			case VIDEO_LIST:{
				if (isOwner)
					multipleButton.setVisibility(View.VISIBLE);
				// Returning to the items tab reloads through checkLoginAndLoad. showState(1) makes
				// the adapter draw a single loading row meanwhile.
				checkLoginAndLoad();
				listAdapter.showState(1, null);
				listView2.setRefreshAdapter(listAdapter);
				reviewLayout2.setVisibility(View.GONE);
				if ((albumInfo != null) && (albumInfo.verifyState != null) && albumInfo.verifyState.equals("-2")){
					headThumbnail.setImageResource(R.drawable.channel_head_bg_verify);
				}
				else{
					headThumbnail.loadView(headIcon, this, cache, null,null, R.drawable.channel_head_bg);
				}
			}
			break;
			default:
				break;
		}
		currentTab = tab;
	}
	/**
	 * Returns the position of the Category whose image field equals the given value, or -1 when
	 * the value or the list is null or nothing matches.
	 */
	private int indexOfCategory(String category)
    {
    	if ((category == null) || (categories == null))
    		return -1;
    	for (int i = 0; i < categories.size(); ++i)
    	{
    		Category tag = categories.get(i);
    		if (category.equals(tag.image))
    			return i;
    	}
    	return -1;
    }
    /**
     * Sets the adapter's row count. A positive count also switches viewState to 0 so rows bind
     * data; zero keeps the current state, such as a message row.
     */
    private void getPageRange(int pageCount)
    {
    	if (listAdapter != null)
    	{
    		if (pageCount > 0)
    			listAdapter.setViewState(0);
    		listAdapter.setItemCount(pageCount);
    		listAdapter.notifyDataSetChanged();
    	}
    }
    /**
     * The dialog is built once and shown again on later calls.
     */
    final void showDisabledVideoTip()
	{
		if (tipDialog == null)
		{
			tipDialog = new KasEditorDialog(this);
			tipDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener(){
				public void onOkClick(View v){
					tipDialog.dismiss();
				}
			});
			tipDialog.setTitle(getResources().getString(R.string.str_dialog_tip_title));
			tipDialog.showMessage(getString(R.string.STR_VIDEO_DISABLE));
		}
		tipDialog.show2();
	}
    /**
     * True for null and for every status except "1".
     */
    final boolean isNotOpen(String status)
	{
		 return ((status == null) || (!status.equals("1")));
	}
    private void loadNextVideoPage()
    {
    	ProfileListManager manager = ProfileListManager.getInstance();
    	manager.nextPage6();
    }
    /**
     * Does nothing while isPaused is true, which onMsg2 sets during a profile-list load. It leaves
     * multi-select first. When logged out, it starts a login with request 131 and stops; the login
     * result comes back as TYPE_USERMANAGER_LOGIN. Otherwise it refreshes both managers.
     */
    private void refreshList2()
	{
		if (!isPaused){
			if (multipleMode)
				vote(false);
			if (KasUtil.isNetworkAvailable())
			{
				LoginManager lm = LoginManager.getInstance();
				if ((lm != null) && (!lm.isLogin()))
				{
					lm.login(false, 131, this);
					return;
				}
				ProfileListManager.getInstance().refresh2(1);
				CommentManager.getInstance().refresh2(1);
			}
			else{
				if(!inBackground)
					Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}			
		}
	}
    /**
     * The listener is set again on each call, so the desc it compares against is always the value
     * passed this time.
     */
    private void relaunchWithRecommend(final String category, final String desc)
	{
        if ((desc == null) || (category == null)) 
        	return;
        if (descDialog == null)
			descDialog = new KasEditorDialog(this);
		descDialog.setTitle(getString(R.string.fav_add_desc));
		descDialog.hideBriefDescription();
		descDialog.setBriefDescription(desc);
		descDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener(){
			public void onOkClick(View v){
				String newDesc = descDialog.getBriefDescription();
				// Blank or all-space text is rejected with a toast and the dialog stays open.
				if ((newDesc == null) || (newDesc.length() == 0) || (newDesc.trim().length() == 0))
				{
					if(!inBackground)
						Toast.makeText(Activity_FavoriteDetail.this,R.string.fav_add_desc_null, Toast.LENGTH_SHORT).show();
				}
				else //有改变
				{
					if (!newDesc.equals(desc))
					{
						// On a change the dialog stays open. The TYPE_EDITUSERCATEGORY_COMPLETE
						// handler dismisses it on success and then saves pendingDesc.
						pendingDesc = newDesc;
						SNSManager.getInstance().addComment(category, null, newDesc);
					}
					else//没改变
						descDialog.dismiss();
				}
			}
		});
		descDialog.show2();
        
	}
	/**
	 * When the page is only being covered, records the current tables of both shared managers. The
	 * comment table name goes into albumCover so onResume can restore it.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		if (!isFinishing())
		{
			ProfileListManager profileListManager = ProfileListManager.getInstance();
			orgProfileTable = profileListManager.getDBManager().getCurTable();
			CommentManager cm = CommentManager.getInstance();
			albumCover = cm.getDBManager().getCurTable();
		}
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
 		setPageType(42);	
 		boolean needRefresh = false;
 		// For owners, a true optionMap entry "1" forces a full reload. The entry is cleared first,
 		// then the cached profile tables are dropped before the list is requested again.
 		if (isOwner && (KasConfigManager.getInstance().optionMap != null)
 				&& KasConfigManager.getInstance().optionMap.containsKey("1"))
 		{
 			needRefresh = KasConfigManager.getInstance().optionMap.get("1");
 			if (needRefresh)
 			{
 				KasConfigManager.getInstance().optionMap.put("1", false);
 	 			DBManager_UserProfile db_up = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
 	 			db_up.deleteProfileTables(userId, "1", null);
				ProfileListManager manager = ProfileListManager.getInstance();
				manager.getProfileList3(userId, "1",tagId, true);
 			}
 		}
 		// Without a forced reload, a table changed by another page is switched back and queried.
 		// If it is unchanged, the list is re-queried only after a pull-to-refresh.
 		if (!needRefresh)
 		{
 			if (orgProfileTable != null)
 	 		{		
 	 			ProfileListManager manager = ProfileListManager.getInstance();
 	 			DBManager_UserProfile db_up = (DBManager_UserProfile) manager.getDBManager();
 	 			String curTable = db_up.getCurTable();
 	 			KasLog.debug("Activity_FavoriteDetail","mOrgDBTable = "+orgProfileTable+"  curTable = "+curTable);
 	 			if (!orgProfileTable.equals(curTable))
 	 			{
 	 				db_up.setCurTable(orgProfileTable);
 	 				manager.queryProfileList(userId, "1", tagId);
 	 			}
 	 			else if (refreshing)
 	 				manager.query();
 	 		}
 		}
 		// The comment manager's table is restored the same way.
 		if (albumCover != null)
		{
 			CommentManager cm = CommentManager.getInstance();
 			DBManager_Comment db_dc = (DBManager_Comment) cm.getDBManager();
			String curTable = db_dc.getCurTable();
			KasLog.debug("Activity_FavoriteDetail","mOrgCommentDBTable = "+albumCover+"  curTable = "+curTable);
			if (!albumCover.equals(curTable))
			{
				db_dc.setCurTable(albumCover);
				cm.query();
			}
		}
 		kasAnalyse.logSimpleEvent("VIEW_FavoriteDetail");	
	}
	@Override
    protected void onDestroy()
    {			
		KasLog.info("Activity_FavoriteDetail", "onDestroy() <-----");
    	releaseResources();
		super.onDestroy();
		KasLog.info("Activity_FavoriteDetail", "onDestroy() ----->");
    }
	/**
	 * The back key leaves multi-select first. Only a back press outside multi-select reaches the
	 * base handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		boolean bProcessed = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				if (multipleMode)
				{
					vote(false);
					bProcessed = true;
					break;
				}
				bProcessed = super.onKeyDown(keyCode, msg);
				break;
			}
			default:
				bProcessed = super.onKeyDown(keyCode, msg);
				break;
		}
		return bProcessed;
	}
	/**
	 * Runs only while isPaused is true. The DB_READY and COMPLETE handlers call it before they
	 * clear that flag. It reloads albumInfo from the profile DB and fills the header with it.
	 */
	private void updateHeaderInfo()
	{
		if (!isPaused)
			return;
		if (isOwner)
		{
			Drawable drawable = activity.getResources().getDrawable(R.drawable.fav_edit_desc_icon);
	  		drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	  		// In the default folder the owner gets no edit icon and no description background.
	  		if (albumId == 0)
	  		{
	  			findViewById(R.id.iv_descbg).setVisibility(View.GONE);
				headDescText.setCompoundDrawables(null,null,null,null);
				headDescText.setText("");			
	  		}
	  		else
	  			headDescText.setCompoundDrawables(drawable,null,null,null);
		}
		else
		{
			headDescText.setCompoundDrawables(null,null,null,null);
			headDescText.setText("");
		}
		DBManager_UserProfile db_up = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
		albumInfo = db_up.getAlbumInfo(String.valueOf(albumId));
		if (albumInfo != null)
		{
			if ((albumInfo.verifyState != null) && (albumInfo.verifyState.equals("-2"))){
				headThumbnail.setImageResource(R.drawable.channel_head_bg_verify);
			}
			else{
				headThumbnail.loadView(albumInfo.headIcon, this, KasUtil.getCachePath(albumInfo.headIcon), null,null, R.drawable.channel_head_bg);
			}
			RadioButton rbtVideo = (RadioButton) emptyView.findViewById(R.id.rb_comment);
			// The comment tab label shows the folder's comment count formatted by
			// KasUtil.formatCount.
			rbtVideo.setText(String.format(getResources().getString(R.string.subject_tab_comment), KasUtil.formatCount(albumInfo.commentNum)));
			// A blank stored description leaves the current header text as it is.
			if ((albumInfo.description != null) && (albumInfo.description.trim().length() > 0))
				headDescText.setText(albumInfo.description);
		}
	}
    /**
     * Drops view and listener references and detaches the adapter from the list. It also releases
     * the cover dialog and empties checkedList.
     */
    private void releaseResources()
	{
		headerImage = null;
		statusText = null;
		loadingProgress = null;
		backClickListener = null;
		leftButton = null;
		searchClickListener = null;
		listTouchListener = null;
		galleryTouchListener = null;
		listAdapter = null;
		orgProfileTable = null;
		userId = null;
		if (listView2 != null)
		{
			listView2.setRefreshAdapter((BaseAdapter)null);
			listView2 = null;
		}
		refreshing = false;
		if (headIconDialog != null)
		{
			headIconDialog.release();
			headIconDialog = null;
		}
		if (checkedList != null){
			checkedList.clear();
			checkedList = null;
		}
	}
    /**
     * Central handler for asynchronous results. Cases that return stop here. ADD_COMMENT_COMPLETE
     * and REPLYCOMMENT_COMPLETE break out instead, so they reach super.onMsg2 and then clear
     * isDataDirty. Unlisted types return through default and never reach the base handler.
     */
    @Override
    public void onMsg2(IMsg msg)
	{
    	KasLog.debug("Activity_FavoriteDetail", "onMsg type: " + msg.getType());
        if (lastPageIndex != selectedIndex)
        	return;
        IMsg.TYPE type = msg.getType();
        switch (type){
        	case TYPE_USERMANAGER_LOGIN:{
        		// A nonzero arg1 means the login failed, and the message is ignored.
        		if (msg.getArg1() != 0){
        			return;
        		}
        		UserManager um = LoginManager.getInstance().getUserManager();
        		if (um != null)
				{
					// After login the page adopts the logged-in user's id and loads again.
					userId = String.valueOf(um.getUserId());
					checkLoginAndLoad();
					showLoading(true);
				}
        		return;
        	}
        	case TYPE_ADD_FAVORITE_START:{
        		showProgress(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
        		return;
        	}
        	case TYPE_ADD_FAVORITE_COMPLETE:{
        		dismissProgressFor(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
        		if (msg.getArg1() != 0)
				{
        			if(!inBackground)
        				Toast.makeText(this, getString(R.string.STR_EDIT_USERCATEGORY_ERROR), Toast.LENGTH_SHORT).show();
				}
				else 
				{
					// On success the picker closes and optionMap flag "1" is set through
					// putConfigFlag so onResume reloads. The list is refreshed right away as well.
					dismissFolderPicker();
					if(!inBackground)
						Toast.makeText(this, getString(R.string.STR_EDIT_USERCATEGORY_SUCCESS), Toast.LENGTH_SHORT).show();
					putConfigFlag("1", true);
					refreshList2();
				}
        		return;
        	}
        	case TYPE_DEL_FAVORITE_START: {
				showProgress(getString(R.string.STR_DELETING));
				return;
			}
        	case TYPE_DEL_FAVORITE_COMPLETE:{
        		dismissProgressFor(getString(R.string.STR_DELETING));
        		if (msg.getArg1() != 0)
        		{
        			if(!inBackground)
        				Toast.makeText(this, getString(R.string.str_del_favorite_fail), Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			// After a successful delete the page sets the same reload flag and refreshes.
        			putConfigFlag("1", true);
        			refreshList2();
        		}
        		return;
        	}
        	case TYPE_ITEMTIMELINE_START:{
        		hasComments = false;
				// arg1 is a provisional count. When not refreshing, a whole page gets one extra
				// slot: with a pageSize of 20, 40 becomes 41.
				commentCount = msg.getArg1();
				if (!refreshing)
				{
					if ((commentCount < Integer.MAX_VALUE) && (commentCount%pageSize == 0) && (commentCount > 0))
					{
						commentCount++;
						KasLog.info("Activity_FavoriteDetail","staRT SEARCH+++++count:"+commentCount);
					}
					if (counter > 0)
						refreshAdapter(commentCount);
				}
				return;
			}
			// A nonzero arg2 is an error and is handed to handleError.
			case TYPE_ITEMTIMELINE_DB_READY:{
				if (msg.getArg2() != 0)
				{
					handleError(msg,false);
					hasComments = true;
					return;
				}
				int count = msg.getArg1();

				// If a next page was pending, the extra load-more slot counted earlier is removed.
				if ((commentCount > 0) && (hasMoreData))
					commentCount--;
				// With rows in the DB the manager is queried. Otherwise the page shows the count
				// it has, or the no-comment message when the count is zero.
				if (count > 0)
				{
					//数据库可用，可显示数据
					CommentManager.getInstance().query();
				}
				else
				{
					hasComments = true;
					//查询数据库失败，用getCount来显示数据
					if (commentCount > 0)
						refreshAdapter(commentCount);
					else
					{
						albumAdapter.showStatus(2,getString(R.string.STR_NO_COMMENT_FOUND));
						if (multiAdapter != null)
							multiAdapter.notifyDataSetChanged();
					}
				}
				hasMoreData = false;
				return;
			}
			// arg2 0 means success and arg1 is the final count.
			case TYPE_ITEMTIMELINE_COMPLETE:{
				if (msg.getArg2() == 0)
				{
					hasMoreData = false;
					commentCount = msg.getArg1();
					if (commentCount <= 0)
					{
						KasLog.info("Activity_FavoriteDetail", "=====no comment");
						if (!isPaused)
							albumAdapter.showStatus(2,getString(R.string.STR_NO_COMMENT_FOUND));
						if (multiAdapter != null)
							multiAdapter.notifyDataSetChanged();
					}
					else
					{
						KasLog.info("Activity_FavoriteDetail", "=====count:" + commentCount);
						hasMore = true;
						// Comments newer than albumInfo.commentNum are counted from the DB total.
						// For example, commentNum 30 and a total of 34 give albumCount 4, which
						// onScroll adds to its page test.
						int oldCount = 0;
						if (albumInfo != null)
							oldCount = KasUtil.toInt(albumInfo.commentNum);
						int newCount = ((DBManager_Comment) DBManager_Comment.getInstance()).getTotalCount(String.valueOf(albumId),albumFlag2);
						if (newCount > oldCount){
							albumCount = newCount - oldCount;
							KasLog.debug("Activity_FavoriteDetail","mNewAddedComment = "+albumCount);
						}
						else
							albumCount = 0;
						// A count equal to the stored nonzero total means nothing more to page, so
						// hasMore stays false. Otherwise a whole page adds the load-more slot.
						if ((commentCount == oldCount) && (oldCount != 0))
							hasMore = false;
						else if ((commentCount < Integer.MAX_VALUE) && (commentCount%pageSize == 0) && (commentCount > 0))
						{
							commentCount++;
							KasLog.info("Activity_FavoriteDetail","+++++count:"+commentCount);
						}
						KasLog.debug("Activity_FavoriteDetail", "check search, end search");
						refreshAdapter(commentCount);
					}
				}
				else
				{
					handleError(msg,false);
					hasComments = true;
				}
				hasComments = true;
				return;
			}
        	// Both share flows pass the URL of the folder's first item and are skipped when
        	// albumInfo has no items.
        	case TYPE_UPDATESNSACCESSINFO: 
        		if ((albumInfo != null) && (albumInfo.items != null) && (albumInfo.items.size() > 0))
				{
					forwardToShareWithFlag(msg,0,0,null,albumInfo.items.get(0).url);
				}
        		return;
        	case TYPE_BONDWEIBO: 
        		if ((albumInfo != null) && (albumInfo.items != null) && (albumInfo.items.size() > 0))
        		{
        			forwardToShare(msg, 0, 0, null, albumInfo.items.get(0).url);
        		}
        		return;
        	case TYPE_ADDUSERCATEGORY_START: 
        		showProgress(getString(R.string.STR_ADDING));
        		return;
        	// arg2 is the error code. Errors 4332 and 4330 get their own toasts and any other
        	// nonzero value gets a generic one.
        	case TYPE_ADDUSERCATEGORY_COMPLETE: {
        		int error = msg.getArg2();
        		dismissProgressFor(getString(R.string.STR_ADDING));
                if (error == 0){
                	dismissCreateFolderDialog();
                	if(!inBackground)
                		Toast.makeText(this, R.string.STR_ADD_USERCATEGORY_SUCCESS, Toast.LENGTH_SHORT).show();
                	// The new Category from the message is saved and the folder list reloaded.
                	// selectedIndex2 is set to two below its size; for example, 5 folders give 3.
                	// The picker then reopens for currentNode.
                	Category cData = (Category)msg.getData();
                	//保存业务返回的新category，刷新页面
                	DBManager_UserProfile db = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
                	db.saveTag(userId,"1", cData);
                	categories = db.getTags(userId, "1");
            		selectedIndex2 = categories.size()-2;
            		String category = currentNode.type;
					if (category != null)
					{
						int id = currentNode.mVideoID;
						if (category.equals("1"))
							id = currentNode.albumId;
						showFolderPicker(activity, id, category, categories, getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
					}
                }
                else if (4332 == error){
                	if(!inBackground)
                		Toast.makeText(this, R.string.STR_DUPLICATE_CATEGORY, Toast.LENGTH_SHORT).show();
                }
                else if(4330 == error){
                	if(!inBackground)
                		Toast.makeText(this, R.string.STR_INVALID_CATEGORY, Toast.LENGTH_SHORT).show();
                }
                else{
                	if(!inBackground)
                		Toast.makeText(this, R.string.STR_ADD_USERCATEGORY_ERROR, Toast.LENGTH_SHORT).show();
                }
                return;
        	}
        	case TYPE_EDITUSERCATEGORY_START:{
        		showProgress(getString(R.string.fav_add_desc));
        		return;
        	}
        	case TYPE_EDITUSERCATEGORY_COMPLETE:{
        		int error = msg.getArg2();
        		Object data = msg.getData();
        		// Message data must be a Boolean. Anything else, including null, is reported as a
        		// failed description edit.
        		if ((data == null) || !(data instanceof Boolean))
        		{
        			if(!inBackground)
        				Toast.makeText(this, R.string.fav_add_desc_fail, Toast.LENGTH_SHORT).show();
        			return;
        		}
        		// Boolean true is a cover-change result. On success the new image is decoded from
        		// favBgPath. This branch returns without dismissing the progress shown for
        		// description edits.
        		if ((Boolean) data)
        		{
        			// 更换封面图片的结果
        			if (error == 0)
        			{
        				if (new File(favBgPath).exists())
        				{
        					Bitmap bmp = BitmapFactory.decodeFile(favBgPath);
        					headThumbnail.setImageBitmap(bmp);
        				}
        			}
        			else if(!inBackground)
        				Toast.makeText(this, R.string.STR_MYINFO_EDITFAIL, Toast.LENGTH_SHORT).show();
        			return;
        		}
        		// Boolean false is a description-edit result. Success closes the editor and stores
        		// pendingDesc, error 4330 gets its own toast, and any other error gets the failure
        		// toast.
        		dismissProgressFor(getString(R.string.fav_add_desc));
        		if (error == 0)
        		{
        			if ((descDialog != null) && descDialog.isShowing())
        				descDialog.dismiss();
        			if(!inBackground)
        				Toast.makeText(this, R.string.fav_add_desc_success, Toast.LENGTH_SHORT).show();
        			saveDesc();
        		}
        		else if (4330 == error)
        		{
        			if(!inBackground)
        				Toast.makeText(this, R.string.fav_add_desc_illegality, Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			if(!inBackground)
        				Toast.makeText(this, R.string.fav_add_desc_fail, Toast.LENGTH_SHORT).show();
        		}
        		return;
        	}
        	case TYPE_ADD_COMMENT_START:{
        		isDataDirty = true;
        		showProgress(getString(R.string.STR_ADDING));
				return;
			}
        	case TYPE_ADD_COMMENT_COMPLETE:{
        		dismissProgressFor(getString(R.string.STR_ADDING));
        		break;
        	}
        	case TYPE_VOTETIMELINE_START:{
				isNetworkReady = true;
				return;
			}
			// arg1 0 means success, and the data holds the new good and bad counts as strings.
			case TYPE_VOTETIMELINE_COMPLETE:{
				int bSuccess = msg.getArg1();
				String[] newCounts = null;
				if (msg.getData() != null)
					newCounts = (String[])msg.getData();
				isNetworkReady = false;
				if (bSuccess == 0)
				{
					if ((newCounts != null) && (currentTimeLineItem != null))
					{
						// Counts equal to the current ones change nothing.
						if ((currentTimeLineItem.goodCount.equals(newCounts[0])) && (currentTimeLineItem.badCount.equals(newCounts[1])))
							KasLog.error("Activity_FavoriteDetail", "same value");
						else {
							KasLog.info("Activity_FavoriteDetail", "good="+newCounts[0]+"  bad="+newCounts[1]);
							currentTimeLineItem.goodCount = newCounts[0];
							currentTimeLineItem.badCount = newCounts[1];
							// Items without hotTag are updated in the current comment table and
							// re-queried. Items with a hotTag are written to the hot-line table
							// for this folder.
							if (currentTimeLineItem.hotTag == null){
								DBManager_Comment db = (DBManager_Comment) DBManager_Comment.getInstance();
								String curTable = db.getCurTable();
								db.updateLine(currentTimeLineItem,curTable);
								CommentManager manager = CommentManager.getInstance();
								manager.query();
								albumAdapter.notifyDataSetChanged();
							}
							else {
								String curTable = DBManager_Comment.getHotLineTableName(String.valueOf(albumId),albumFlag2,false);
								DBManager_Comment db = (DBManager_Comment) DBManager_Comment.getInstance();
								db.updateLine(currentTimeLineItem,curTable);
							}
							// The switchMap key "ownerId_itemId" records that this comment was
							// voted on. Error 4120 records the same key and shows the
							// already-voted toast.
							KasConfigManager.getInstance().switchMap.put(currentTimeLineItem.ownerId+"_"+currentTimeLineItem.itemId, true);
						}
					}
				}
				else if (bSuccess == 4120)
				{
					KasConfigManager.getInstance().switchMap.put(currentTimeLineItem.ownerId+"_"+currentTimeLineItem.itemId, true);
					if(!inBackground)
						Toast.makeText(activity, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
				}
				else{
					if(!inBackground)
						Toast.makeText(activity, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case TYPE_VOTEITEM_START: {
				loading = true;
				return;
			}
			// The folder vote result stores the two returned counts into albumType and badCount.
			// switchMap is keyed by the folder's id.
			case TYPE_VOTEITEM_COMPLETE: {
				int bSuccess = msg.getArg1();
				String[] newCounts = null;
				if (msg.getData() != null)
					newCounts = (String[])msg.getData();
				loading = false;
				if (bSuccess == 0)
				{
					if (newCounts != null)
					{
						albumType  = KasUtil.toInt(newCounts[0]);
						badCount = KasUtil.toInt(newCounts[1]);
					}
					KasConfigManager.getInstance().switchMap.put(String.valueOf(albumId), true);
				}
				else if (bSuccess == 4120)
				{
					KasConfigManager.getInstance().switchMap.put(String.valueOf(albumId), true);
          			if(!inBackground)
          				Toast.makeText(activity, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
          		}
          		else
          		{
          			if(!inBackground)
          				Toast.makeText(activity, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
          		}
				return;
			}
			case TYPE_REPLYCOMMENT_COMPLETE:{
				break;
			}
			case TYPE_SNSSHARE_COMPLETE:{
				forwardToShareClass(msg, activityClass);
				return;
			}
			case TYPE_GETPROFILELIST_START:{
				// isPaused stays true until DB_READY or COMPLETE. During that time refreshList2 is
				// blocked and updateHeaderInfo is allowed to run.
				isPaused = true;
				// A pull-to-refresh keeps the rows already shown. Other loads adopt arg1 as the
				// row count and show a spinner when it is zero.
				if (!refreshing)
				{
					isLoadingInProgress = true;
					counter = msg.getArg1();
					incrementCounter();
					getPageRange(counter);
					if (counter == 0)
						showLoading(true);
				}
				return;
			}
			case TYPE_GETPROFILELIST_DB_READY:{
				// arg2 0 means success and arg1 is the number of rows in the DB.
				if (msg.getArg2() == 0)
				{
					int count = msg.getArg1();
					if ((counter > 0) && (hasMoreData))
						counter--;
					// Rows in the DB trigger a query. With none, the page finishes the load here:
					// header, refresh end, and a no-video status when nothing is counted.
					if (count > 0)
					{
						ProfileListManager manager = ProfileListManager.getInstance();
						manager.query();
					}
					else
					{
						updateHeaderInfo();
						if (refreshing)
						{
							listView2.refreshComplete();
							refreshing = false;
						}
						if (counter <= 0)
						{
							showStatus(true,activity.getString(R.string.s_no_video));
							counter = 0;
						}
						getPageRange(counter);
						isPaused = false;
					}	
				}
				else
				{
					// Error 4331 closes the page.
					if (msg.getArg2() == 4331){
						finish();
						return;
					}
					if (refreshing)
					{
						listView2.refreshComplete();
						refreshing = false;
					}
					String netmsg = activity.getString(R.string.s_no_video);
					// Errors 501 to 504 and 1001 show the no-wifi text when neither connection
					// flag is set, and the busy text otherwise.
					if ((msg.getArg2() == 504) || (msg.getArg2() == 503) || (msg.getArg2() == 501)
                			|| (msg.getArg2() == 502) || (msg.getArg2() == 1001))
                	{
                		if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
                			netmsg = activity.getString(R.string.s_no_wifi);
                		else
                			netmsg = activity.getString(R.string.s_network_busy);
                	}
					showStatus(true,netmsg);
					counter = 0;
					getPageRange(counter);
					isPaused = false;
				}
				hasMoreData = false;
				isLoadingInProgress = false;
				// Both flags are false at this point, so the loading indicator is hidden.
				showLoading(isLoadingInProgress|hasMoreData);
				return;
			}
			case TYPE_GETPROFILELIST_COMPLETE:{
				isLoadingInProgress = false;
				showLoading(isLoadingInProgress);
				if (msg.getArg2() == 0)
				{
					// arg1 is the final row count. A positive count updates the header, adds the
					// load-more slot through incrementCounter and loads the folder list for the
					// category labels.
					counter = msg.getArg1();
					if (counter <= 0)
					{
						KasLog.info("Activity_FavoriteDetail", "=====no video");
						showStatus(true,getString(R.string.s_no_video));
					}
 					else
 					{
 						updateHeaderInfo();
 						showStatus(false,null);
						KasLog.info("Activity_FavoriteDetail", "=====count:" + counter);
						incrementCounter();
						if (categories == null)
							categories = loadUserCategories(userId);
					}
					KasLog.debug("Activity_FavoriteDetail", "check search, end search");
					getPageRange(counter);
				}
				else{
					KasLog.error("Activity_FavoriteDetail", "getShotList error "+msg.getArg2());
					showStatus(true,getString(R.string.s_network_busy));
				}
				if (refreshing){
					listView2.refreshComplete();
					refreshing = false;
				}
				isPaused = false;
				return;
			}
			default:
				return;
		}
        super.onMsg2(msg);
        isDataDirty = false;
    }
	/**
	 * Creates an AlbumInfo when none is loaded. It writes pendingDesc into both description and
	 * desc, saves the record to the profile DB and shows the text in the header.
	 */
	private void saveDesc()
	{
		if (albumInfo == null)
		{
			albumInfo = new AlbumInfo();
			albumInfo.id = String.valueOf(albumId);
			albumInfo.description = pendingDesc;
		}
		else {
			albumInfo.description = pendingDesc;
		}
		albumInfo.itemId = String.valueOf(albumId); // under the names the store keeps
		albumInfo.desc = pendingDesc;
		DBManager_UserProfile db = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
		db.saveAlbumInfo(albumInfo);
		headDescText.setText(pendingDesc);
	}
	/**
	 * The list header takes position 0, so one is subtracted before the tab-specific handler runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (currentTab == KAS_TAB.VIDEO_LIST)
		{
			onVideoClicked(position-1);
		}
		else if (currentTab == KAS_TAB.DYNAMIC)
		{
			reverseIndex(position-1);
		}	
	}
	private void reverseIndex(int pos)
	{
		if(pos >= 1 && albumAdapter.getState() == 0)
		{
			DBManager_Comment db = (DBManager_Comment) DBManager_Comment.getInstance();
			TimeLineItem item = db.getLine(pos-1);
			KasUtil.openTimeLine(activity, item);
		}
	}
	/**
	 * Clicks are ignored in multi-select, outside data state, during a refresh and for pos 0.
	 * Otherwise row pos reads item pos - 1 and follows the same status and type rules as the popup
	 * play action.
	 */
	private void onVideoClicked(int pos)
	{
		if (multipleMode)
			return;
		if ((pos >= 1) && (listAdapter.getViewState() == 0) && (!refreshing))
		{
    		ProfileListManager manager = ProfileListManager.getInstance();
    		ItemInfo info = manager.getItemInfo(pos-1);
    		if(info != null)
    		{
    			if(!isNotOpen(info.status))
    				showDisabledVideoTip();
    			else
				{
					if(info.type.equals("1"))
						shareToQq(info.itemId,info.type);
					else
						shareToSms(info.itemId,info.type);
				}
    		}
		}
	}
	
	/**
	 * Returns the labels for the owner or guest menu. It returns null when tagId is null, and the
	 * more-button handler then shows no popup.
	 */
	private ArrayList <String> buildPopupItems()
    {
		if (tagId != null)
		{
			Object [] [] items;
			if (isOwner)
				items = ownerPopupItems;
			else
				items = guestPopupItems;
	        ArrayList <String> list = new ArrayList <String> ();
	        for (int i = 0; i < items.length; ++i) {
	            String name = (String)items [i] [0];
	            list.add(name);
	        }
	        return list;
		}
		return null;
    }
    /**
     * Returns the title of the Category whose image field equals the item's tag, or null when
     * either value is missing or none matches. Rows use it to label items when tagId is "0".
     */
    private String categoryNameOf (String category)
    {
    	if ((category == null) || (categories == null))
    		return null;
    	for (int i = 0; i < categories.size(); ++i)
    	{
    		Category tag = categories.get(i);
    		if (category.equals(tag.image))
    			return tag.title;
    	}
    	return null;
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent result)
	{
    	// 3002 crops the image at the dialog's camera URI. 3004 crops the image picked from the
    	// returned data URI. 3003 takes the cropped result.
    	switch (requestCode)
    	{
    	case 3002:
    		if(resultCode == RESULT_OK){
    			if (headIconDialog != null)
    				headIconDialog.startCrop(activity, headIconDialog.getCameraUri());
    		}
    		break;
    	case 3003:
        	if(resultCode == RESULT_OK){
        		if (headIconDialog != null)
        		{
    				if (result != null)
    				{
    					Uri uri = (Uri)result.getParcelableExtra("crop_image_uri");
						Bitmap bmp = headIconDialog.getCroppedBitmap(activity, uri);
						if(bmp!=null)
						{
							// The cropped bitmap is saved to favBgPath, then uploaded for this
							// folder on a new thread so the network call stays off the UI thread.
							KasUtil.saveBitmap(bmp, favBgPath);
							Runnable updateHeadIconTask = new Runnable()
							{
								public void run() {
									SNS_UserCategory.uploadCategoryImage(tagId, favBgPath);
								} 
							};
							new Thread(updateHeadIconTask).start();
						}	
    				}
    			}
        	}
        	break;
    	case 3004:
    		if(resultCode == RESULT_OK){
    			if (headIconDialog != null && result != null )
        		{
					Uri uri = result.getData();
					if(uri!=null){
						// 启动剪切图片Activity
		    			headIconDialog.startCrop(activity, uri);
					}
        		}
        	}
    		break;
    	default:
    		break;
    	}
	}
	//包装元素
	static class ViewHolder
	{
		/**
		 * Caches each row's subviews so a recycled row skips its findViewById lookups. It also
		 * holds the two thumbnail size rules for albums and for videos.
		 */
		ProgressBar loadingBar;
		TextView ctrlText;
		RelativeLayout itemLayout;
	    HttpThumbnailView thumbnail;
	    TextView nameText;
	    TextView descText;
	    TextView sourceText;
	    TextView tagText;
	    ImageView newBadge;
	    ImageView moreButton;
	    LinearLayout scoreLayout;
		ImageView scoreBigImage;
		ImageView scoreSmallImage;
		TextView durationText;
		RelativeLayout.LayoutParams bigIconParams;
		RelativeLayout.LayoutParams albumIconParams;
		TextView detailText;
		TextView tagText2;
		TextView tagHeadText2;
		TextView tagHeadText;
		RelativeLayout favorLayout;
		RelativeLayout emptyLayout;
		ProgressBar itemLoadingBar;
		TextView emptyText;
		ImageView emptyImage;
		private  CheckBox checkBox;
	};

	//自定义Adapter
	private final class EfficientAdapter extends BaseAdapter
	{
		/**
		 * EfficientAdapter's row count is set from outside by getPageRange and showState; it does
		 * not come from the data. viewState 0 binds data, 1 draws a loading row and 2 draws a
		 * message row.
		 */
		private LayoutInflater inflater;
		private int itemCount = 0;
		private int viewState = 0;
		private String stateMessage = null;
		public EfficientAdapter(Context context) 
		{
			inflater = LayoutInflater.from(context);
		}
		public void setViewState(int state)
		{
			viewState = state;
		}
		public int getViewState()
		{
			return viewState;
		}
		public void showState(int state,String message)
		{
			viewState = state;
			stateMessage = message;
			// Forces exactly one row so the loading or message row is drawn.
			itemCount = 1;
			notifyDataSetChanged();
		}
		public void setItemCount(int count)
		{
			itemCount = count;
		}
		@Override
		public int getCount() 
		{
			return itemCount;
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
	
		/**
		 * Builds the holder once per new view and attaches listeners there. Those listeners read
		 * the row index from tags that bindItemView sets on every bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.favorite_detail_page_list_item, null);
				holder = new ViewHolder();
				holder.loadingBar = (ProgressBar)convertView.findViewById(R.id.pb_loading);
				holder.ctrlText = (TextView)convertView.findViewById(R.id.tv_ctrl);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rl_view);
				holder.thumbnail = (HttpThumbnailView)convertView.findViewById(R.id.icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_favor_name);
				holder.descText = (TextView) convertView.findViewById(R.id.tv_favor_dec);
				holder.sourceText = (TextView) convertView.findViewById(R.id.tv_favor_source);
				holder.tagText = (TextView) convertView.findViewById(R.id.tv_favor_tag);
				holder.newBadge  = (ImageView)convertView.findViewById(R.id.iv_new);
	    		holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_favor_more);
	    		holder.moreButton.setOnClickListener(new View.OnClickListener()
	    		{
					public void onClick(View view)
					{
						ArrayList<String> items = buildPopupItems();
						if (items != null)
						{
							popupType = PopupWindowType.MORE;
				    		// The tag was set to the row index in bindItemView.
				    		popupPosition = (Integer)view.getTag();
				    		togglePopup(view,0,0,items);
						}
					}
				});
	    		//评分、时间等设置
				holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.lin_score);
				holder.scoreBigImage = (ImageView) convertView.findViewById(R.id.iv_score_big);
				holder.scoreSmallImage = (ImageView) convertView.findViewById(R.id.iv_score_small);
				holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
				
				holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
				holder.tagText2 = (TextView) convertView.findViewById(R.id.tv_favor_tag_2);
				holder.tagHeadText2 = (TextView) convertView.findViewById(R.id.tv_favor_tag_head_2);
				holder.tagHeadText = (TextView) convertView.findViewById(R.id.tv_favor_tag_head);
				holder.bigIconParams = new RelativeLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
						(int) getResources().getDimension(R.dimen.inbox_page_list_item_icon_video_height));
				holder.bigIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.albumIconParams = new RelativeLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
						(int) getResources().getDimension(R.dimen.inbox_page_list_item_icon_album_height));
				holder.albumIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    		
				holder.favorLayout = (RelativeLayout)convertView.findViewById(R.id.rl_favor);
				holder.emptyLayout = (RelativeLayout)convertView.findViewById(R.id.rl_item_empty);
				holder.itemLoadingBar = (ProgressBar)convertView.findViewById(R.id.item_loading);
				holder.emptyText = (TextView)convertView.findViewById(R.id.tv_item_empty);
				holder.emptyImage =  (ImageView)convertView.findViewById(R.id.iv_item_empty);
				
				// The message row's height is the gap between the header's bottom and the list's
				// bottom, measured when the row is first created. For example, header bottom 400
				// and list bottom 1200 give 800 px.
				int emptyTop = emptyView.getBottom();
				int emptyBottom = listView2.getBottom();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.emptyLayout.getLayoutParams();
				lp.height = emptyBottom-emptyTop;
				holder.emptyLayout.setLayoutParams(lp);
				
				//可点击的选中状态
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.iv_multiple_choice);
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{ 
					@Override 
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{ 
						
						// The index comes from the tag set in bindItemView. Outside multi-select
						// checkedList is empty and the change is ignored.
						int index = (Integer) buttonView.getTag();
						if ((checkedList == null) || (checkedList.size() <= 0))
							return;
						checkedList.set(index, isChecked);
						
						int count = checkedList.size();
						// The loop stops at the first unchecked entry, so allSelected ends true
						// only when every row is checked.
						boolean allSelect = true;
						for (int i = 0; i < count; i++) 
						{
							allSelect = checkedList.get(i);
							if (!allSelect)
								break;
						}
						allSelected = allSelect;
						if (allSelected){
							selectAllText.setText(getString(R.string.str_multiple_deselect_all));
							selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_deselect_all, 0, 0);
						}
						else 
						{
							selectAllText.setText(getString(R.string.str_multiple_select_all));
							selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_select_all, 0, 0);
						}
					} 
				});
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			bindItemView(position,convertView,holder);
			return convertView;
		}
		/**
		 * Binds one row after applyStateVisibility allows it. While refreshing, the ItemInfo is
		 * read straight from the profile DB; otherwise it comes from ProfileListManager.
		 */
		private void bindItemView(int p,View v,ViewHolder holder)
		{
			if(!applyStateVisibility(holder))
				return;
			// The last row becomes a load-more spinner when the rows before it fill whole pages.
			// For example, pageSize 20 and itemCount 21 make row 20 the spinner, provided
			// batchReached is set.
			isLoadingMore = ((p > 0) && (p == itemCount-1) && (p < Integer.MAX_VALUE) && ((itemCount-1)%pageSize==0) && (batchReached));
			ItemInfo item = null;
			if (!isLoadingMore)
			{
				if(refreshing)
				{
					DBManager_UserProfile db_up = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
					item = db_up.getItemInfoAt(p);
				}
				else
					item = ProfileListManager.getInstance().getItemInfo(p);	
			}
			if (isLoadingMore)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				holder.favorLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				holder.favorLayout.setVisibility(View.VISIBLE);
				int padding = activity.getResources().getDimensionPixelSize(R.dimen.channel_item_padding);
				if (p == 0)//第一项没有top padding
					holder.itemLayout.setPadding(padding, 0, padding, 0);
				else
					holder.itemLayout.setPadding(padding, padding, padding, 0);
			}
			if (item != null)
			{
				// Type "1", compared without case, is laid out as an album: short thumbnail,
				// detail line and tag row. Other items get the tall thumbnail, a duration badge
				// and the second tag row.
				boolean isAlbum = item.type.equalsIgnoreCase("1");
				//基本信息设置
				holder.thumbnail.loadView(item.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)activity, item.thumbCache, null,null, R.drawable.default_thumbnail);	
				if ((item.title != null) && (item.title.length() > 0))
					holder.nameText.setText(item.title);
				else
					holder.nameText.setText("");
				//关键设置
				if (isAlbum)
				{
					v.findViewById(R.id.rl_cover_duration).setVisibility(View.GONE);	
					holder.thumbnail.setLayoutParams(holder.albumIconParams);
					holder.detailText.setVisibility(View.VISIBLE);
					holder.detailText.setText(item.detail);
					
					holder.tagText2.setVisibility(View.GONE);
					holder.tagHeadText2.setVisibility(View.GONE);
					holder.tagText.setVisibility(View.VISIBLE);
					holder.tagHeadText.setVisibility(View.VISIBLE);
					
					if (item.detail.trim().length() <= 0)
						holder.detailText.setVisibility(View.GONE);
				}
				else
				{
					holder.detailText.setVisibility(View.GONE);
					holder.thumbnail.setLayoutParams(holder.bigIconParams);
					holder.tagText2.setVisibility(View.VISIBLE);
					holder.tagHeadText2.setVisibility(View.VISIBLE);
					holder.tagText.setVisibility(View.GONE);
					holder.tagHeadText.setVisibility(View.GONE);
					
					if ((item.duration != null) && (item.duration.length() > 0))
					{
						holder.durationText.setText(KasUtil.formatDuration(KasUtil.toInt(item.duration)));
						v.findViewById(R.id.rl_cover_duration).setVisibility(View.VISIBLE);
					}
					else
						v.findViewById(R.id.rl_cover_duration).setVisibility(View.GONE);
				}
				//描述设置
				if ((item.description != null) && (item.description.length() > 0) && isAlbum)
				{
					holder.descText.setText(item.description);
					holder.descText.setVisibility(View.VISIBLE);
				}
				else
					holder.descText.setVisibility(View.GONE);
				if ((item.sources != null) && (item.sources.size() > 0))
    			{
					SpannableStringBuilder sb = KasUtil.buildSourceText(activity, item.sources, !isAlbum);	
    				holder.sourceText.setText(sb);
    				holder.sourceText.setVisibility(View.VISIBLE);
    			}
				else
				{
					holder.sourceText.setText("");
					holder.sourceText.setVisibility(View.GONE);
				}				
				//tag_id为0时显示分类
				KasLog.info("Activity_FavoriteDetail", "mTagID = "+tagId);
				// Folder "0" shows each item's category title and limits names to one line, hiding
				// the tag rows when no title is found. Other folders hide tags and allow two
				// lines.
				if (tagId.equals("0"))
				{
					String title = categoryNameOf(item.tag);
					holder.nameText.setMaxLines(1);
					if (title != null)
					{
						holder.tagText.setText(title);
						holder.tagText2.setText(title);
					}
					else
					{
						holder.tagText.setVisibility(View.GONE);
						v.findViewById(R.id.tv_favor_tag_head).setVisibility(View.GONE);
						holder.tagText2.setVisibility(View.GONE);
						holder.tagHeadText2.setVisibility(View.GONE);
					}
				}
				else
				{
					holder.nameText.setMaxLines(2);
					holder.tagText.setVisibility(View.GONE);
					v.findViewById(R.id.tv_favor_tag_head).setVisibility(View.GONE);
					holder.tagText2.setVisibility(View.GONE);
					holder.tagHeadText2.setVisibility(View.GONE);
				}
				holder.moreButton.setTag(p);
				//new标记	
				if (isOwner)
				{
					if (KasUtil.toInt(item.newCount) > 0)
						holder.newBadge.setVisibility(View.VISIBLE);
					else
						holder.newBadge.setVisibility(View.GONE);
				}
				else
					holder.newBadge.setVisibility(View.GONE);
				//评分，时间
				if ((item.score != null) && (item.score.length() > 0))
				{
					holder.scoreLayout.setVisibility(View.VISIBLE);
					// A score such as "8.5" splits into "8" and "5". These select drawables named
					// with the iv_score_big_ and iv_score_small_ prefixes. A score without a dot,
					// or a missing drawable, hides the whole score area.
					String[] sscore = item.score.split("\\.");
					if (sscore.length > 1)
					{
						if(sscore[0] != null && sscore[0].length() > 0)
						{
							int id = KasUtil.getDrawableId(activity,sscore[0],"iv_score_big_");
							if (id != 0)
								holder.scoreBigImage.setBackgroundResource(id);
							else
								holder.scoreLayout.setVisibility(View.GONE);
						}
						if(sscore[1] != null && sscore[1].length() > 0)
						{
							int id = KasUtil.getDrawableId(activity,sscore[1],"iv_score_small_");
							if (id != 0)
								holder.scoreSmallImage.setBackgroundResource(id);
							else
								holder.scoreLayout.setVisibility(View.GONE);
						}
					}
					else
						holder.scoreLayout.setVisibility(View.GONE);
				}
				else
					holder.scoreLayout.setVisibility(View.GONE);
				// 应用于多选功能
				holder.checkBox.setTag(p);
				if (multipleMode)
				{
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.moreButton.setVisibility(View.INVISIBLE);
					// The check box tag is set just before setChecked, so the listener that
					// setChecked triggers writes to this row's index.
					holder.checkBox.setChecked(checkedList.get(p));
				}
				else
				{
					holder.checkBox.setVisibility(View.GONE);
					holder.moreButton.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/**
		 * Returns false for states 1 and 2 after showing the loading or message row, which stops
		 * bindItemView. State 0 shows the data layout; other values change nothing and return
		 * true.
		 */
		private boolean applyStateVisibility(ViewHolder holder)
		{
			boolean readyToPopulate = true;
			switch(viewState)
			{
	    		case 0:
	    			holder.emptyLayout.setVisibility(View.GONE);
	    			holder.favorLayout.setVisibility(View.VISIBLE);
	    			break;
	    		case 1:
	    			holder.emptyLayout.setVisibility(View.VISIBLE);
	    			holder.itemLoadingBar.setVisibility(View.VISIBLE);
	    			holder.emptyText.setVisibility(View.VISIBLE);
	    			holder.emptyImage.setVisibility(View.GONE);
	    			holder.emptyText.setText(getResources().getString(R.string.loading_more));
	    			holder.favorLayout.setVisibility(View.GONE);
	    			holder.loadingBar.setVisibility(View.GONE);
	    			holder.ctrlText.setVisibility(View.GONE);
	    			readyToPopulate = false;
	    			break;
	    		case 2:
	    			holder.emptyLayout.setVisibility(View.VISIBLE);
	    			holder.itemLoadingBar.setVisibility(View.GONE);
	    			holder.emptyText.setVisibility(View.VISIBLE);
	    			holder.emptyImage.setVisibility(View.VISIBLE);
	    			holder.favorLayout.setVisibility(View.GONE);
	    			holder.loadingBar.setVisibility(View.GONE);
	    			holder.ctrlText.setVisibility(View.GONE);
	    			if (stateMessage != null)
	    				holder.emptyText.setText(stateMessage);
	    			readyToPopulate = false;
	    			break;
	    		default:
	    			break;
			}
			return readyToPopulate;
		}
	}
	
}
