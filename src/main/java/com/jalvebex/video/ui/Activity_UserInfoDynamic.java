/*
 * Shows one user's profile header and a paged list of that user's timeline posts, with friend,
 * blacklist, report, greeting, vote, reply and share actions. onCreate reads the user id from the
 * intent and asks DynamicManager for the profile. The results come back as messages to onMsg2,
 * which binds the header from the stored user record and sets the list size through counter. The
 * adapter reads each row by position from DynamicManager's filtered timeline. When a page of 20
 * posts fills, one extra row shows a loading bar, and scrolling to it calls loadNextPage with the
 * last post's id. Friend, blacklist, message and vote requests go out through SNSManager or
 * KasUtil, and their results also arrive in onMsg2, which resets friendRequestPending and
 * isNetworkReady.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserMedal;
import com.jalvebex.usermanager.UserRank;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.UserItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.DynamicAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 功能： 用户信息界面，显示用户资料及其动态
 */
public class Activity_UserInfoDynamic extends Activity_CategoryBase implements AdapterView.OnItemClickListener
{
	/**
	 * Page size of the profile list. A row count that is a positive multiple of it marks a full
	 * page, which adds the extra loading row and allows the next-page fetch.
	 */
	private static final int pageSize3 = KasUtil.parseInt("20");
	/**
	 * Title-bar menu entries as {label, action id}: id 0 toggles the blacklist and id 1 reports
	 * the user. Labels are read once when the class loads, and the id-0 label is replaced at
	 * display time by the add or remove wording.
	 */
	private final static Object[][] userMenuItems =
	{
		{KasConfigManager.application.getString(R.string.STR_ADD2BLACKLIST),0},
		{KasConfigManager.application.getString(R.string.str_report),1}
	};
	private String 			userId = null;
	private ListView 		listView14 = null;
	private boolean			isSelf	= false;
	/**
	 * Set when an add or delete friend request is sent and cleared when either completion message
	 * arrives, so repeated taps in between send no second request.
	 */
	private boolean			friendRequestPending = false;
	private EfficientAdapter adapter14 = null;
	private TextView		nameText = null;
	private TextView		genderAgeText = null;
	private TextView		detailText = null;
	private TextView		loginTimeText = null;
	private LinearLayout	levelLayout = null;
	private View			headView = null;
	private HttpThumbnailView headIcon = null;
	private TextView		addFriendButton = null;	
	private boolean			isFriend = false;
	/**
	 * True while the title-bar menu is the open popup, so the shared popup click handler treats
	 * the tapped index as a userMenuItems entry rather than a timeline action.
	 */
	private boolean			isBlackListMenu = false;
	private int				fansCount = 0;
	private KasEditorDialog	sayHelloDialog = null;
	private UserItem		userItem = null;
	/**
	 * DynamicManager's table name saved in onPause, used by onResume to switch back if the shared
	 * table was changed while this screen was hidden.
	 */
	private String 			orgDbTable = null;
	private PopupWindow 	headIconPopup = null;
	private TextView		favoriteCountText = null;
	private View			subscribeView = null;
	private TextView 		subscribeCountText = null;
	private TextView 		subscribeTitleText = null;
	private HttpThumbnailView subscribeHeadIcon = null;
	/**
	 * Set by a row's vote button and more button; the vote result in onMsg2 and the post popup
	 * menu both act on this item.
	 */
	private TimeLineItem selectedItem = null;//选择处理那条动态
	/**
	 * 置入所有资源
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// Without app initialisation the screen closes at once and skips all view setup.
		if (VideoBoxApp.mbInited == false)
		{
			finish();
			return;
		}
		videoManager = DynamicManager.getInstance();
		// Page index 38 is set again through setPageType in onResume.
		selectedIndex = 38;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo_page);
		initViews();
		//获取用户ID
		Bundle bundle = getIntent().getExtras();
		// Callers must start this screen with extras holding the user id under this key, as the
		// forward link in the adapter does.
		userId = bundle.getString("com.jalvebex.video.userid");
		// Only sends the request; the header and the list are bound later, when onMsg2 receives
		// the profile-list messages.
		checkUserInfo();
	}
	private void initViews()
	{
		imgEmptyInit();
	}
	private void checkUserInfo()
	{
		// A missing or negative id shows the null-user status and sends no request.
		if(userId == null || KasUtil.parseInt(userId) < 0)
		{
			String strInfo = getString(R.string.str_user_null);
			showStatus(true, strInfo);
			return;
		}
		// isSelf later hides the login time and friend buttons and picks the own-thumbnail path
		// for the big icon.
		isSelf = userId.equals(SharedPreference_Manager.getInstance().getUserId());
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager um = LoginManager.getInstance();
			if(um != null)
			{
				if(!um.isLoggedIn())
				{
					// A logged-out viewer only gets a status; tapping the empty-state image then
					// runs retryLoad, which opens login with request code 120.
					String strInfo = getString(R.string.str_inbox_login_notify);
					showStatus(true, strInfo);
					return;
				}
				else
				{
					DynamicManager.getInstance().getUserProfileDynamic2(userId);
				}
			}
		}
		else
		{
			showStatus(true, getString(R.string.s_no_available_network));
		}
		LogPath.pushPath(201, true);
	}
	//图片未加载、失败状态初始化
	private void imgEmptyInit()
	{
		// 没有加载成功时，点击重新加载
		headerImage = (ImageView)findViewById(R.id.iv_empty);
		// Tapping the empty-state image retries the load; retryLoad ignores the tap while a list
		// request is running.
		headerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				retryLoad();
			}
		});
		statusText = (TextView)findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
		initHeadView();
		TextView tv = (TextView)findViewById(R.id.tv_title);
		tv.setText(getString(R.string.str_useinfo));
		tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		//动态列表
		listView14 = (ListView)findViewById(R.id.list);
		// The header is added before setAdapter and is not selectable. It shifts ListView
		// positions by one, which onItemClick undoes.
		listView14.addHeaderView(headView, null, false);
		adapter14 = new EfficientAdapter(this);
		listView14.setAdapter(adapter14);
		listView14.setOnItemClickListener(this);
		listView14.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// counter includes the extra loading row when a page is full. Example: 20 posts
				// give counter 21 and totalCount 20. Once the visible range passes row 20, 20 % 20
				// == 0 and batchReached is true, so the next page loads. hasMoreData is set first
				// so further scroll events send no second request, and isPaused blocks paging
				// while a list request is running.
				int totalCount = counter - 1;
				if ((firstVisibleItem + visibleItemCount) > counter - 1
					&& counter > 1
					&& counter < Integer.MAX_VALUE
					&& batchReached
					&& totalCount % pageSize3 == 0
					&& !isPaused
					&& !hasMoreData)
				{
					hasMoreData = true;
					KasLog.i("Activity_UserInfoDynamic", "=====next page node count:" + counter);
					loadNextPage();
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				setScrollState(view, scrollState);
			}
		});
		listView14.setEmptyView(findViewById(R.id.rl_empty));
		showStatus(false, null);
		// No rows until the first profile-list message sets counter.
		counter = 0;
		//弹出菜单的点击处理
		showPopupMenu(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				popupWindow.dismiss();
				if(isBlackListMenu)
				{
					if(arg2 < userMenuItems.length)
					{
						switch((Integer)userMenuItems[arg2][1])
						{
						case 0://加入或移出黑名单
							// friendStatus 4 means the user is blacklisted, so the same entry
							// removes instead of adds; the outcome arrives as a blacklist
							// completion message in onMsg2.
							int rel = KasUtil.parseInt(userItem.friendStatus);
							if(rel == 4)
							{
								SNSManager.getInstance().delFromBlacklist(userId);
							}
							else
							{
								SNSManager.getInstance().addToBlacklist(userId);
							}
							break;
						case 1://举报
							KasUtil.reportUser(Activity_UserInfoDynamic.this, userId);
							break;
						}
						isBlackListMenu = false;					
					}
				}
				else if(selectedItem != null)
				{
					TimeLineItem item = selectedItem;
					// The post menu may hide entries, so the tapped label is matched against
					// commentActions by text rather than by index. Action 1 reports the poster, 2
					// replies, 3 votes with bVoteGood false and 4 shares the post.
					String key = ((PopupListAdapter)arg0.getAdapter()).getNames().get(arg2);
					for(Object[] obj : KasGlobalDef.commentActions)
					{
						if(obj[0].equals(key))
						{
							switch((Integer)obj[1])
							{
							case 1:
								KasUtil.reportUser(context, item.user.userId);
								break;
							case 2://回复
								replyToItem(item);
								break;
							case 3:
								voteItem(item, false);
								break;
							case 4://分享
								shareTimeLineItem(item,Activity_UserInfoDynamic.class);
								break;
							}
						}
					}
				}
			}
		});
	}
	/**
	 * Requests the page after the last loaded post. When offline or logged out, it drops the
	 * loading row (counter-- while hasMoreData is set). It then re-shows the remaining rows, or a
	 * status when none are left, clears hasMoreData so scrolling can try again, and shows a toast.
	 */
	private void loadNextPage()
	{
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager um = LoginManager.getInstance();
			if(um != null)
			{
				if(!um.isLoggedIn())
				{
					if(counter > 0)
					{
						if(hasMoreData)
							counter--;
						showDynamicItems(counter);
					}
					else
					{
						String strInfo = context.getString(R.string.str_inbox_login_notify);
						showStatus(true, strInfo);
					}
					hasMoreData = false;
					Toast.makeText(context, R.string.STR_LOGIN_NOTIFY, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// counter - 2 is the last real post: with 21 rows (20 posts plus the loading
					// row) it reads index 19.
					TimeLineItem item = DynamicManager.getInstance().getFilteredTimeLineItem(counter - 2);
					if (item == null)
						KasLog.e("Activity_UserInfoDynamic", "getTimeLineItem is null! counter -1 = " + (counter - 1));
					else
					{
						String lastItemId = item.timeLineId;
						DynamicManager.getInstance().nextPageNewProfile2(userId,lastItemId);
					}
				}
			}
		}
		else
		{	
			if(counter > 0)
			{
				if(hasMoreData)
					counter--;
				showDynamicItems(counter);
			}
			else
			{
				String strInfo = context.getString(R.string.s_no_available_network);
				showStatus(true, strInfo);
			}
			hasMoreData = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Logged-out users get the login screen with request code 120, and onMsg2 refetches the
	 * profile after a successful login. Logged-in users refetch directly. When offline, a toast
	 * appears only while the screen is in the foreground.
	 */
	private void retryLoad()
	{
		if(isPaused)
			return;
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager um = LoginManager.getInstance();
			if(um != null && !um.isLoggedIn())		// 弹出登录页面
			{
				um.login(false, 120, this);
			}
			else
			{
				DynamicManager.getInstance().getUserProfileDynamic2(userId);
			}
		}
		else
		{
			//当无网络时，如果程序在后台，就不再提示（用户已明确知道）
			if(!inBackground)
				Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 初始化head view
	 */
	private void initHeadView()
	{
		// The header is inflated without a parent and handed to the ListView in imgEmptyInit.
		headView = LayoutInflater.from(context).inflate(R.layout.userinfo_headview, null);
		headIcon = (HttpThumbnailView)headView.findViewById(R.id.user_head_icon);
		//修改title背景尺寸
		RelativeLayout rl = (RelativeLayout)headView.findViewById(R.id.rl_titlebg);
		// When VideoBox reports a header height, the title background and the head icon both take
		// that height and the full screen width; a zero height keeps the sizes from the layout.
		if(VideoBox.getHeadHeight() != 0)
		{
			RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(0, 0);
			lParam.height = VideoBox.getHeadHeight();
			lParam.width = VideoBox.getScreenWidth();
			lParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl.setLayoutParams(lParam);
			//调整头像显示尺寸
			lParam = new RelativeLayout.LayoutParams(0, 0);
			lParam.height = VideoBox.getHeadHeight();
			lParam.width = VideoBox.getScreenWidth();
			lParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			headIcon.setLayoutParams(lParam);				
		}
		rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				showHeadIconPopup();
			}			
		});
		//加为好友
		addFriendButton = (TextView)headView.findViewById(R.id.btn_addfriend);
		headView.findViewById(R.id.btn_addfriend).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// isFriend chooses delete versus add, and the request uses the id from the bound
				// userItem. The progress text STR_HOLD_ON is dismissed with the same text in
				// onMsg2.
				if(!friendRequestPending)
				{
					friendRequestPending = true;
					showProgress(getString(R.string.STR_HOLD_ON));
					if(isFriend)
					{
						SNSManager.getInstance().delFriend(userItem.userId);
					}
					else
					{
						SNSManager.getInstance().addFriend(userItem.userId);
					}
				}
			}
		});
		//打招呼
		headView.findViewById(R.id.btn_sayhello).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				showSayHelloDialog();
			}
		});
		nameText = (TextView)headView.findViewById(R.id.tv_my_name);
		detailText = (TextView)headView.findViewById(R.id.tv_my_detail);
		detailText.setSingleLine(false);
		genderAgeText = (TextView)headView.findViewById(R.id.tv_gender_age);
		loginTimeText = (TextView)headView.findViewById(R.id.tv_logintime);
		levelLayout = (LinearLayout)headView.findViewById(R.id.ll_icon);
		// Child views are looked up only while still null, so a repeated call keeps the existing
		// references. The subscribed-channel panel starts hidden until bindSubscribeView finds a
		// channel.
		if(subscribeView==null){
			subscribeView = headView.findViewById(R.id.view_subscribe_profile);
		}
		if(subscribeView != null){
			if(subscribeHeadIcon == null){
				subscribeHeadIcon = (HttpThumbnailView)subscribeView.findViewById(R.id.subscribe_head_icon);
			}
			if(subscribeTitleText == null){
				subscribeTitleText = (TextView) subscribeView.findViewById(R.id.tv_subscribe_title);
			}
			if(subscribeCountText == null){
				subscribeCountText = (TextView) subscribeView.findViewById(R.id.tv_subscribe_count);
			}
			subscribeView.setVisibility(View.GONE);
		}
		headView.findViewById(R.id.ll_favorite_profile).setOnClickListener(profileClickListener);
		if(favoriteCountText == null){
			favoriteCountText = (TextView) headView.findViewById(R.id.tv_favorite_count);
		}
		// Shows 0 favourites until bindUserInfo passes the stored count.
		openPayPage("0");
	}
	/**
	 * 频道Profile点击事件监听器
	 */
	private final View.OnClickListener profileClickListener = new View.OnClickListener(){
		// Shared by the channel panel and the favourites row and dispatched on view id. The
		// channel panel carries its ChannelItem in its tag, which bindSubscribeView sets.
		@Override
		public void onClick(View v){
			ChannelItem item;
			switch(v.getId()){
				case R.id.view_subscribe_profile:{
					if(v.getTag() != null){
						item = (ChannelItem)v.getTag();
						openChannel(item);
					}
				}break;
				case R.id.ll_favorite_profile:{
					openFavoriteDetail();
				}break;
			}
		}
	};
	/**
	 * @Description 打开节目频道
	 * @param item
	 */
	private void openChannel(ChannelItem item){
		if(item != null){
			// If this screen was opened with justfinish set in its extradata bundle, it only
			// finishes. Otherwise the channel opens with justfinish set in the bundle passed
			// along.
			Bundle mRequestAppBundle = getIntent().getBundleExtra("com.jalvebex.video.extradata");
			if (mRequestAppBundle != null && mRequestAppBundle.getBoolean("com.jalvebex.video.justfinish", false))
			{
				finish();
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("com.jalvebex.video.justfinish", true);
				KasUtil.openChannel(context, item.channelId, bundle);
			}
		}
	}
	/**
	 * 打开用户的收藏页面
	 */
	private void openFavoriteDetail()
	{
		String title = getResources().getString(R.string.dymanic_profile_favorite_title);
		Intent intent = new Intent();
		// Opens the favourites list of the viewed user with tag "0" and the profile favourites
		// title.
		intent.setClass(context, Activity_FavoriteDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("com.jalvebex.video.userid", userId);
		bundle.putString("com.jalvebex.video.videotitle", title);
		bundle.putString("com.jalvebex.video.tagID", "0");//默认标签0
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * 显示用户资料
	 */
	private void bindUserInfo()
	{
		//直接使用数据库中存储信息
		userItem = ((DBManager_Dynamic)DBManager_Dynamic.getInstance()).loadUser(userId);
		//使用当前信息进行显示
		if(userItem != null)
		{
			//昵称(姓名)
			String name = userItem.nickName;
			//签名--个人简介
			String holderString1 = userItem.signature;
			//性别
			String gender = userItem.gender;
			//年龄
			String age = userItem.age;
			//大图
			String bigIconUrl = userItem.bigIconUrl;
			//最近登录时间
			String lastLoginTime = userItem.lastLoginTime;
			//等级
			UserRank objectLvl = userItem.rank;
			//粉丝数
			fansCount = KasUtil.parseInt(userItem.fanCount);
			// The fields above come from the user record stored in DBManager_Dynamic, not from the
			// message data. A blank nickname falls back to userName.
			if(name == null || name.length() == 0)
			{
				name = userItem.userName;
			}
			nameText.setText(name);
			if(holderString1 == null || holderString1.length() == 0)
			{
				// An empty signature hides the detail line.
				detailText.setVisibility(View.GONE);
			}
			else
			{
				detailText.setText(holderString1);
			}
			// Gender f or m in any case picks a background drawable; any other value keeps 0,
			// which clears the background.
			int nID = 0;
			if(gender != null && gender.equalsIgnoreCase("f"))
			{
				nID = R.drawable.myinfo_gender_f_bg;
			}
			else if(gender != null && gender.equalsIgnoreCase("m"))
			{
				nID = R.drawable.myinfo_gender_m_bg;
			}
			if(genderAgeText != null)
			{
				genderAgeText.setBackgroundResource(nID);
				if(age != null && age.length() > 0)
				{
					// The age is inserted into the str_age format. An empty age clears the text
					// but keeps the gender background.
					holderString1 = String.format(getString(R.string.str_age), age);
					genderAgeText.setText(holderString1);
				}
				else
				{
					genderAgeText.setText("");
				}
			}
			//等级显示
			if(levelLayout != null && objectLvl != null)
			{
				levelLayout.setVisibility(View.VISIBLE);
				ImageView iv = (ImageView)levelLayout.findViewById(R.id.iv_level);
				// The level image is looked up by name, so level 3 resolves the drawable lv_3. An
				// unknown name yields id 0.
				iv.setImageResource(context.getResources().getIdentifier("lv_"+objectLvl.level, "drawable", context.getPackageName()));
				//勋章等级
				LinearLayout ll_medal = (LinearLayout)levelLayout.findViewById(R.id.ll_medal);
				ll_medal.setVisibility(View.GONE);
				if (objectLvl.medals != null && objectLvl.medals.size() > 0) {
					//勋章尺寸
					Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_medal);
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					bmp.recycle();
					//添加所有勋章
					ll_medal.removeAllViews();
					ll_medal.setVisibility(View.VISIBLE);
					int count = objectLvl.medals.size();
					for (int i = 0; i < count; i++)
					{
						UserMedal medal = objectLvl.medals.get(i);							
						HttpThumbnailView view = new HttpThumbnailView(context);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
						view.setLayoutParams(param);
						String strThumb = KasUtil.getThumbnailPath(medal.medalName);
						view.loadView(medal.medalName, null, strThumb, null, null, R.drawable.default_medal);							
						ll_medal.addView(view);
					}
				}
			}
			//自己的不显示登录时间
			if(loginTimeText != null && !isSelf)				
			{
				// The last login is a timestamp string treated as milliseconds and formatted
				// relative to now; a missing value hides the line.
				if(lastLoginTime != null && lastLoginTime.length() > 0)
				{
					loginTimeText.setVisibility(View.VISIBLE);
					lastLoginTime = formatTimeAgo(KasUtil.parseLong(lastLoginTime));
					loginTimeText.setText(lastLoginTime);
				}
				else
				{
					loginTimeText.setVisibility(View.GONE);
				}
			}		
			if(headIcon != null)
			{
				String strThumb;
				//应对自己查看的额外处理
				if(isSelf)
				{
					strThumb = KasUtil.getSelfThumbnailPath(bigIconUrl);
				}
				else
				{
					strThumb = KasUtil.getThumbnailPath(bigIconUrl);
				}
				// The small icon loads first with the header placeholder. A different, non-empty
				// big icon URL then loads over it with no placeholder.
				headIcon.loadView(userItem.iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, userItem.iconPath, null, null, R.drawable.album_header_bg);
				if(userItem.iconUrl != null && bigIconUrl != null && bigIconUrl.length() > 0 && !userItem.iconUrl.equals(bigIconUrl))
				{
					headIcon.loadView(bigIconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, strThumb, null, null, 0);
				}
			}
			openPayPage(userItem.favoriteCount);
			bindSubscribeView(userItem.channel);
			//加为好友
			int iRelation = KasUtil.parseInt(userItem.friendStatus);
			// friendStatus 1 or 3 counts as a friend. The menu code reads 4 as blacklisted.
			isFriend = iRelation == 1 || iRelation == 3;
			updateFriendButton(isFriend);
			setupHeaderActions(isSelf);
		}
		else
		{
			// No stored record for this id: the busy status shows instead of the header.
			showStatus(true, getString(R.string.s_network_busy));
		}
	}
	/**
	 * 设置关注频道信息
	 */
	private void bindSubscribeView(ChannelItem item){
		// The panel shows only for a channel with a non-blank id; otherwise it stays hidden.
		if(item != null && item.channelId != null && item.channelId.trim().length() > 0){
			if(subscribeTitleText != null){
				subscribeTitleText.setText(item.title);
			}
			String countText = "";
			// A null, blank or non-positive count shows 0, and other values go through
			// KasUtil.formatCount. The play and share texts are appended into one string.
			if(item.playCount == null || item.playCount.trim().equals("") || KasUtil.parseInt(item.playCount) <= 0){
				//播放数：0
				countText = countText.concat(context.getString(R.string.dymanic_subscribe_play_n,"0"));
			}else{
				//播放数：***
				countText = countText.concat(context.getString(R.string.dymanic_subscribe_play_n,KasUtil.formatCount(item.playCount)));
			}
			if(item.shareCount == null || item.shareCount.trim().equals("") || KasUtil.parseInt(item.shareCount) <= 0){
				//分享数：0
				countText = countText.concat(context.getString(R.string.dymanic_subscribe_share_n,"0"));
			}else{
				//分享数：***
				countText = countText.concat(context.getString(R.string.dymanic_subscribe_share_n,KasUtil.formatCount(item.shareCount)));
			}
			if(subscribeCountText != null){
				subscribeCountText.setText(countText);
			}
			//频道icon
			if(subscribeHeadIcon != null){
				String iconUrl = item.iconUrl;
				String iconUrl225 = KasUtil.getChannelIconPath(iconUrl);
				subscribeHeadIcon.loadView(iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, iconUrl225, null, null, R.drawable.default_channel_icon);
			}
			if(subscribeView != null){
				subscribeView.setVisibility(View.VISIBLE);
				subscribeView.setOnClickListener(profileClickListener);
				// The tag carries the channel to profileClickListener.
				subscribeView.setTag(item);
			}
		}else{
			if(subscribeView != null){
				subscribeView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets the favourites label. Null or blank input leaves it unchanged, and zero or less shows
	 * 0.
	 */
	private void openPayPage(String t){
		if(t == null || t.trim().equals("")){
			return;
		}else{
			 // The positive branch reads userItem.favoriteCount rather than t. So a positive value
			 // may only be passed once userItem is set; the "0" passed from initHeadView never
			 // reaches it.
			 if(KasUtil.parseInt(t) > 0){
				if(favoriteCountText != null){
					favoriteCountText.setText(getString(R.string.dymanic_favorite_count,userItem.favoriteCount));
				}
			}else{
				if(favoriteCountText != null){
					favoriteCountText.setText(getString(R.string.dymanic_favorite_count,"0"));
				}
			}
		}
	}
	/**
	 * 控制头像popupwindow显示
	 */
	private void showHeadIconPopup()
	{
		// Does nothing before the profile is bound. Each tap builds a new square popup, one screen
		// width on each side, which reloads the same small-then-big icons as the header. Tapping
		// the image closes it.
		if(userItem != null)
		{
			View popupView = LayoutInflater.from(context).inflate(R.layout.userheadicon_dialog, null);
			HttpThumbnailView bigIcon = (HttpThumbnailView)popupView.findViewById(R.id.iv_capture_big);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bigIcon.getLayoutParams();
			lp.height = VideoBox.getScreenWidth();
			lp.width = VideoBox.getScreenWidth();
			bigIcon.setLayoutParams(lp);
			String bigIconUrl = userItem.bigIconUrl;
			String strThumb;
			//应对自己查看的额外处理
			if(isSelf)
			{
				strThumb = KasUtil.getSelfThumbnailPath(bigIconUrl);
			}
			else
			{
				strThumb = KasUtil.getThumbnailPath(bigIconUrl);
			}
			bigIcon.loadView(userItem.iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, userItem.iconPath, null, null, R.drawable.album_header_bg);
			if(userItem.iconUrl != null && bigIconUrl != null && bigIconUrl.length() > 0 && !userItem.iconUrl.equals(bigIconUrl))
			{
				bigIcon.loadView(bigIconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, strThumb, null, null, 0);
			}
			bigIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					headIconPopup.dismiss();
				}
			});
			int size = VideoBox.getScreenWidth();
			headIconPopup = new PopupWindow(popupView, size, size);
			headIconPopup.setAnimationStyle(R.style.dialog_window_anim);
			headIconPopup.setFocusable(true);
			headIconPopup.setOutsideTouchable(true);
			headIconPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.gv_empty_bk));
			headIconPopup.update();
			if(!headIconPopup.isShowing())
			{
				headIconPopup.showAtLocation((View) findViewById(R.id.ll_userinfo), Gravity.CENTER, 0, 0);
			}
		}
	}
	
	private void animateDismiss(View dialog, View mask)
	{
		// Scales the dialog out and fades the mask over 400 ms, both held at their end state. When
		// the fade ends, dismissal of the head-icon popup is posted to a Handler instead of
		// running inside the animation callback.
		Animation animSet = AnimationUtils.loadAnimation(this, R.anim.scale_dialog_out);
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		dialog.startAnimation(animSet);
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(400);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		mask.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{				
			}			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							if (headIconPopup != null && (headIconPopup.isShowing()))
								headIconPopup.dismiss();
						}
					});
			}
		});
	}	
	/**
	 * 控制加为好友文本及状态
	 */
	private void updateFriendButton(boolean bFriend)
	{
		// Negative fan counts show as 0. The count is wrapped in a font tag with the username
		// colour and appended to the add or cancel label, and Html.fromHtml renders the whole
		// string.
		if(fansCount < 0)
			fansCount = 0;
		String str = "  (<font color="+getResources().getColor(R.color.username)+">"+fansCount +"</font>" + getString(R.string.STR_FANS) + ")";
		if(isFriend)
		{
			addFriendButton.setText(Html.fromHtml(getString(R.string.str_useinfo_cancelfriend)+str));
			addFriendButton.setBackgroundResource(R.drawable.user_cancel_friend_select);
		}
		else
		{
			addFriendButton.setText(Html.fromHtml(getString(R.string.str_useinfo_addfriend)+str));
			addFriendButton.setBackgroundResource(R.drawable.user_add_friend_select);
		}
	}
	/**
	 * 保存当前使用的数据表
	 */
	@Override
    protected void onPause()
    {
    	super.onPause();
    	//如果本界面不被关闭，就保存当前缓存数据
    	if (!this.isFinishing())
    	{
			DynamicManager vm = DynamicManager.getInstance();
			orgDbTable = vm.getDbManager().getTableName();
    	}
    	kasAnalyse.stopTimedEvent("UserInfo");
    }
	/**
	 * 还原数据表并刷新标题
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		//使用当前page编号
		setPageType(38);
		//是否还原数据库值
		if (orgDbTable != null)
		{
			DynamicManager vm = DynamicManager.getInstance();
			DBManager_Dynamic db = (DBManager_Dynamic)vm.getDbManager();
			String curTable = db.getTableName();
			KasLog.i("Activity_UserInfoDynamic", "mOrgDBTable = " + orgDbTable + "  curTable = " + curTable);
			// Restores the table and requeries only when the name differs, so an unchanged table
			// is not reloaded.
			if (!orgDbTable.equals(curTable))
			{
				db.setTableName(orgDbTable);
				vm.query();
			}
		}
		//修改界面显示
		if(isSelf)
		{
			TextView tv = (TextView)findViewById(R.id.tv_title);
			tv.setText(getString(R.string.str_capture_video));
		}
		kasAnalyse.startTimedEvent("UserInfo");
	}
	@Override
	protected void onDestroy()
	{
        KasLog.d("Activity_UserInfoDynamic", "ondestroy");
		super.onDestroy();
		// The popups, dialogs, adapter, list and held items are released, and view references are
		// cleared. Path 201 pushed in checkUserInfo is popped here.
		if(headIconPopup != null && headIconPopup.isShowing())
		{
			headIconPopup.dismiss();
		}
		headIconPopup = null;
		if(sayHelloDialog != null)
		{
			sayHelloDialog.destroy();
			sayHelloDialog = null;
		}
		if(progressDialog != null)
		{
			progressDialog.release();
			progressDialog = null;
		}
		adapter14 = null;
		if(listView14 != null)
		{
			listView14.setAdapter(null);
			listView14 = null;
		}
		if(selectedItem != null)
		{
			selectedItem.release();
			selectedItem = null;
		}
		if(userItem != null)
		{
			userItem.release();
			userItem = null;
		}
		orgDbTable = null;
		headView = null;
		isBlackListMenu = false;
		nameText = null;
		genderAgeText = null;
		detailText = null;
		loginTimeText = null;
		LogPath.popPath(201);
	}
	//将时间格式化为方便阅读的格式
	public static String formatTimeAgo(long lTime)
	{
		// Buckets the elapsed milliseconds: up to 1 minute, up to 60 minutes, up to 24 hours and
		// up to 30 days, else the date as yyyy-MM-dd in the default time zone. Integer division
		// rounds down, so 150000 ms gives 2 minutes and 3 h 10 min gives 3 hours.
		long elapsed = System.currentTimeMillis() - lTime;
		String minuteFormat = KasConfigManager.application.getString(R.string.str_userinfo_min_ago);
		String timeText = KasConfigManager.application.getString(R.string.str_userinfo_hour_ago);
		String dayFormat = KasConfigManager.application.getString(R.string.str_userinfo_day_ago);
		int count = 0;
		// Any gap of up to one minute, including a time slightly in the future (negative elapsed),
		// shows as "1 minute ago".
		if(elapsed <= 1000L * 60)
		{
			count = 1;
			timeText = String.format(minuteFormat, count);
		}
		else if (elapsed <= 1000L * 60 *60)//60分钟内
		{
			// Exactly 60 minutes still falls in this branch and shows 60 minutes.
			count = (int)(elapsed/(1000L*60));
			timeText = String.format(minuteFormat, count);
		}
		else if (elapsed <= 1000L * 60 *60 * 24) //24小时内
		{
			count = (int)(elapsed/(1000L*60*60));
			timeText = String.format(timeText, count);
		}
		else if (elapsed <= 1000L * 60 *60 * 24 * 30)//30天内
		{
			// Whole days only: 29.9 days shows 29.
			count = (int)(elapsed/(1000L*60*60*24));
			timeText = String.format(dayFormat, count);
		}
		else
		{
			//具体日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			timeText = sdf.format(new Date(lTime));
		}
		return timeText;
	}
	@Override
	public void onMsg2(IMsg msg)
	{	
		// Handles the asynchronous results. For the profile list, START and COMPLETE carry a row
		// count in getCode(). Each sets counter, adds the loading row through incrementCounter
		// when a page is full and refreshes the adapter, while DB_READY reports the database step.
		String[] postArr = null;
		switch(msg.getType())
		{
		case TYPE_USERMANAGER_LOGIN:
			if (msg.getCode() == 0)
			{
				switch(msg.getExtra())
				{
				// 120 is the request code retryLoad passes to login. After login, isSelf is
				// recomputed from the new account and the profile is fetched again.
				case 120:
					long lMyId = LoginManager.getInstance().getCurrentUser().getUserId();
					isSelf = userId.equals(String.valueOf(lMyId));
					//根据返回结果，更新相应信息
					SharedPreference_Manager.getInstance().saveUserInfo(String.valueOf(lMyId), null);
					//获取该用户最新的动态
					DynamicManager.getInstance().getUserProfileDynamic2(userId);
					break;
				default:
					break;
				}
			}
			else
				KasLog.e("Activity_UserInfoDynamic", "login failed");
			break;
		//=======================vote start===========================
		case TYPE_VOTETIMELINE_START:
			// isNetworkReady marks a vote in flight; voteItem refuses new votes until the
			// completion message clears it.
			isNetworkReady = true;
			break;
		case TYPE_VOTETIMELINE_COMPLETE:
			int rc = msg.getCode();
			if (msg.getData() != null)
				postArr = (String[])msg.getData();
			isNetworkReady = false;
			if (rc == 0)
			{
				if (postArr != null && selectedItem != null)
				{
					// postArr holds the [good, bad] counts. Unchanged counts skip the database
					// write and the refresh.
					if (selectedItem.goodCount.equals(postArr[0]) && selectedItem.badCount.equals(postArr[1]))
					{
						KasLog.e("Activity_UserInfoDynamic", "same value");
						break;
					}
					KasLog.d("Activity_UserInfoDynamic", "good=" + postArr[0] + "  bad=" + postArr[1]);
					selectedItem.goodCount = postArr[0];
					selectedItem.badCount = postArr[1];
					//保存到数据库,重新显示页面
					String tableName = DBManager_Dynamic.getInstance().getTableName();
					((DBManager_Dynamic)DBManager_Dynamic.getInstance()).updateTimeLine(selectedItem, tableName);
					// The switch map key is lineId + "_" + lineType. It is also set for code 4120
					// below, together with the STR_VOTED notice in place of a refresh.
					KasConfigManager.getInstance().switchMap.put(selectedItem.lineId + "_" + selectedItem.lineType, true);
					//更新页面显示
					DynamicManager.getInstance().query();
					adapter14.notifyDataSetChanged();
				}
			}
			else if (rc == 4120)
			{
				KasConfigManager.getInstance().switchMap.put(selectedItem.lineId + "_"
						+ selectedItem.lineType, true);
				if (!inBackground)
					Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (!inBackground)
					Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
			}
			break;
		//=======================reply start ===========================
		case TYPE_REPLYCOMMENT_COMPLETE:
			super.onMsg2(msg);
			if(msg.getCode() == 0)
			{
				//如果成功，做成功提示
				Toast.makeText(context, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_GETPROFILEDYNAMICLIST_START:
			// isPaused stops scroll paging and retryLoad while the request runs.
			isPaused = true;
			isLoadingMore = true;
			showLoading(isLoadingMore);
			counter = msg.getCode();
			incrementCounter();
			showDynamicItems(counter);
			break;
		case TYPE_GETPROFILEDYNAMICLIST_DB_READY:
			if (msg.getExtra() == 0)
			{
				rc = msg.getCode();
				// The loading row added for a next-page request is removed before the result is
				// used.
				if(counter > 0 && hasMoreData)
				{
					counter--;
				}
				// A positive code requeries DynamicManager and leaves isPaused set. Zero or less
				// binds the header from the stored user, shows the rows or the placeholder and
				// unpauses.
				if (rc > 0)// 表示有数据
				{
					DynamicManager.getInstance().query();
				}
				else
				{
					showStatus(false, null);
					bindUserInfo();
					if(counter <= 0)
					{
						showNoDynamic();
					}
					else
					{
						showDynamicItems(counter);
					}
					isPaused = false;
				}
			}
			else
			{
				// 无好友或者关注的内容
				showStatus(true, context.getString(R.string.s_no_friend_dynamic));
				counter = 0;
				showDynamicItems(counter);
				isPaused = false;
			}
			// Both flags are cleared so scrolling may request a page again.
			hasMoreData = false;
			isLoadingMore = false;
			showLoading(isLoadingMore | hasMoreData);
			break;
		case TYPE_GETPROFILEDYNAMICLIST_COMPLETE:
			isLoadingMore = false;
			showLoading(isLoadingMore);
			if(msg.getExtra() == 0)
			{
				// Example: code 40 sets counter 40, and incrementCounter makes it 41 with
				// batchReached true, so row 40 shows the loading bar and scrolling to it fetches
				// the next page. Code 35 stays 35 and paging stops.
				counter = msg.getCode();
				showStatus(false, null);
				bindUserInfo();
				incrementCounter();
				if(counter <= 0)
				{
					showNoDynamic();
				}
				else
				{
					showDynamicItems(counter);
				}
				KasLog.i("Activity_UserInfoDynamic", "check search, end search");
			}
			else
			{
				KasLog.e("Activity_UserInfoDynamic", "getShotList error " + msg.getExtra());
				showStatus(true, getString(R.string.s_network_busy));
			}
			isPaused = false;
			break;
		/** add friend */
		case TYPE_ADDFRIEND_COMPLETE:
		/** del friend */
		case TYPE_DELFRIEND_COMPLETE:
			// Cleared on success and on failure, so the button works again either way.
			friendRequestPending = false;
			dismissProgressFor(getString(R.string.STR_HOLD_ON));
			if(msg.getExtra() == 0)
			{
				// On success the friend state flips and the fan count follows: adding a friend
				// when there are 5 fans shows 6.
				isFriend = !isFriend;
				if(isFriend)
				{
					fansCount += 1;
				}
				else
				{
					fansCount -= 1;
				}
				updateFriendButton(isFriend);
				if(isFriend)
				{
					userItem.friendStatus = String.valueOf(0);
				}
				popupAdapter.notifyDataSetChanged();
			}
			break;
		case TYPE_ADDTOBLACKLIST_COMPLETE:
			if(msg.getExtra() == 0)
			{
				// Status 4 is saved to the database, so the title menu later offers removal. A
				// friend who is blacklisted also takes one fan off the count and loses the friend
				// state.
				userItem.friendStatus = String.valueOf(4);
				//修改数据库存储
				((DBManager_Dynamic)DBManager_Dynamic.getInstance()).saveUser(userItem);
				if(isFriend)
				{
					fansCount -= 1;
				}
				isFriend = false;
				updateFriendButton(isFriend);
				Toast.makeText(context, R.string.STR_ADD2BLACKLIST, Toast.LENGTH_SHORT).show();
			}
			else
			{
				KasLog.e("Activity_UserInfoDynamic", "TYPE_ADDTOBLACKLIST_COMPLETE error, rc = " + msg.getExtra());
			}
			break;
		/** 移出黑名单 */
		case TYPE_DELFROMBLACKLIST_COMPLETE:
			if(msg.getExtra() == 0)
			{
				// Removal from the blacklist stores status 0 and saves it.
				userItem.friendStatus = String.valueOf(0);
				//修改数据库存储
				((DBManager_Dynamic)DBManager_Dynamic.getInstance()).saveUser(userItem);
				isFriend = false;
				updateFriendButton(isFriend);
				Toast.makeText(context, R.string.STR_DELFROMBLACKLIST, Toast.LENGTH_SHORT).show();
			}
			else
			{
				KasLog.e("Activity_UserInfoDynamic", "TYPE_DELFROMBLACKLIST_COMPLETE error, rc = " + msg.getExtra());
			}
			break;
		/** send messge */
		case TYPE_SENDMESSAGE_START:
			// The progress dialog is dismissed in COMPLETE with the same STR_ADDING text it was
			// shown with.
			showProgress(getString(R.string.STR_ADDING));
			break;
		case TYPE_SENDMESSAGE_COMPLETE:
			dismissProgressFor(getString(R.string.STR_ADDING));
			if(msg.getExtra() == 0)
			{
				// Success closes the greeting dialog; failure keeps it open and shows a toast.
				sayHelloDialog.dismiss();
				Toast.makeText(this, getString(R.string.STR_SEND_MESSAGE_SUCCESS), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, getString(R.string.STR_SEND_MESSAGE_FAILED), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	//----------------adapter---------------	
	private void showDynamicItems(int count)
	{
		if (adapter14 != null)
		{
			// List mode with count rows; count includes the loading row when one was added.
			adapter14.setMode(EfficientAdapter.mode_list);
			adapter14.setItemCount(count);
			adapter14.notifyDataSetChanged();
		}
	}
	private void showNoDynamic()
	{
		if (adapter14 != null)
		{
			// Placeholder mode gives the adapter one row, which shows the empty-dynamic layout.
			adapter14.setMode(EfficientAdapter.mode_nodynamic);
			adapter14.notifyDataSetChanged();
		}
	}	
	private void setupHeaderActions(boolean isSelf)
	{
		// The viewer's own profile hides the friend and greeting buttons and pads evenly. Other
		// users get no bottom padding and a title-bar menu button.
		if (isSelf)
		{
			headView.findViewById(R.id.ll_btn).setVisibility(View.GONE);
			RelativeLayout rl = (RelativeLayout)headView.findViewById(R.id.rl_edit_info);
			int iMargin = getResources().getDimensionPixelSize(R.dimen.main_page_margin);
			rl.setPadding(iMargin, iMargin, iMargin, iMargin);
		}
		else
		{
			headView.findViewById(R.id.ll_btn).setVisibility(View.VISIBLE);
			int iMargin = getResources().getDimensionPixelSize(R.dimen.main_page_margin);
			headView.findViewById(R.id.rl_edit_info).setPadding(iMargin, iMargin, iMargin, 0);
			Button btnShare = (Button)findViewById(R.id.btn_title_right);	
			btnShare.setBackgroundResource(R.drawable.btn_menu);
			btnShare.setVisibility(View.VISIBLE);
			btnShare.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					ArrayList<String> names = new ArrayList<String>();
					int size = userMenuItems.length;
					for(int i = 0 ; i < size ; i++)
					{
						// The blacklist entry reads the current friendStatus each time the menu
						// opens, so its label shows either add or remove.
						if((Integer)userMenuItems[i][1] == 0)
						{
							int rel = KasUtil.parseInt(userItem.friendStatus);
							if(rel == 4)
							{
								names.add(getString(R.string.STR_DELFROMBLACKLIST));
							}
							else
							{
								names.add(getString(R.string.STR_ADD2BLACKLIST));
							}
						}
						else
						{
							names.add((String)userMenuItems[i][0]);
						}
					}
					isBlackListMenu = true;
					togglePopup(findViewById(R.id.btn_title_right), 0, 0, names);
				}
			});
		}
	}
	private void showSayHelloDialog()
	{
		// The dialog is created once and reused. The OK handler sends the trimmed text; empty text
		// shows a toast, and the dialog closes only when SENDMESSAGE_COMPLETE reports success.
		if(sayHelloDialog == null)
		{
			sayHelloDialog = new KasEditorDialog(this);
			sayHelloDialog.hideBriefDescription();
			sayHelloDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
			{
				@Override
				public void onClick(View v)
				{					
				}
			});
			sayHelloDialog.hideIcon();
			sayHelloDialog.setTitle(getString(R.string.str_useinfo_sayhello));
			sayHelloDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String content = sayHelloDialog.getBriefDescription(); 
					if(content != null)
					{
						content = content.trim();
					}
					if(content != null && content.length()>0)
					{
						SNSManager.getInstance().sendMessage(userId, content);
					}
					else
					{
						Toast.makeText(Activity_UserInfoDynamic.this,
								Activity_UserInfoDynamic.this.getString(R.string.review_submit_empty),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		sayHelloDialog.show2();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		kasAnalyse.attach(this);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		kasAnalyse.restartSession(this);
	}
	/**
	 * 投某条动态
	 * @param item
	 */
	private void voteItem(TimeLineItem item,final boolean bVoteGood)
	{
		// Only one vote at a time: while isNetworkReady is set the tap is logged and dropped.
		if (isNetworkReady)
			KasLog.e("Activity_UserInfoDynamic", "waiting vote");
		else
		{
			KasUtil.vote(this, bVoteGood, item.lineId, item.lineType);
		}
	}
	private void replyToItem(TimeLineItem item)
	{
		// isDataDirty blocks replies. Logged-out users get login with request code 128. Otherwise
		// the reply opens prefixed with STR_REPLY, the poster's nickname and a colon.
		if (isDataDirty)
			return;
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager lm = LoginManager.getInstance();
			if(lm != null)
			{
				if(!lm.isLoggedIn())
				{
					lm.login(false, 128, context);
				}
				else if(item != null)
				{
					String sText = getString(R.string.STR_REPLY) + item.user.nickName + ":";
					shareContent(item.lineId, item.lineType, null, null, sText);
				}
			}
		}
		else
		{
			if(!inBackground)
				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		//head view进行处理
		if(arg2 == 0)
		{
			KasLog.e("Activity_UserInfoDynamic", "onItemClick headView");
		}
		else if (adapter14 != null && adapter14.getMode() != EfficientAdapter.mode_nodynamic)
		{
			TimeLineItem item = DynamicManager.getInstance().getFilteredTimeLineItem(arg2-1);
			KasUtil.openTimeLineDetail(context, item);
		}
	}
	//----------------adapter----------------
	@Override
	protected void incrementCounter()
	{
		// Adds one loading row when counter is a positive multiple of pageSize3, and records this
		// in batchReached. Examples: 20 becomes 21 with batchReached true; 0 and 15 stay unchanged
		// with batchReached false.
		if(counter < Integer.MAX_VALUE && counter%pageSize3 == 0 && counter > 0)
		{
			counter++;
			KasLog.d("Activity_UserInfoDynamic", "+++++count:" + counter);
			batchReached = true;
		}
		else
		{
			batchReached = false;
		}
	}
	/**
	 * The row count is set from outside through setItemCount or setMode. Rows come by position
	 * from DynamicManager's filtered timeline, not from data held by the adapter.
	 */
	protected final class EfficientAdapter extends BaseAdapter
	{
		private int itemCount = 0;
		public static final int mode_list = 101;
		public static final int mode_nodynamic = 102;
		private LayoutInflater inflater = null;
		private DynamicAdapterTool adapterTool=null;
		private int mode = mode_list;//默认为列表模式
		
		public EfficientAdapter(Context context)
		{
			super();
			inflater = LayoutInflater.from(context);
			adapterTool = new DynamicAdapterTool(context);
		}
		//设置模式
		public void setMode(int n)
		{
			mode = n;
			// Placeholder mode shows exactly one row; going back to list mode needs setItemCount
			// as well.
			if (mode == mode_nodynamic)
				itemCount = 1;
		}		
		//获取模式
		public int getMode()
		{
			return mode;
		}		
		@Override
		public int getCount()
		{
			return itemCount;
		}		
		public void setItemCount(int n)
		{
			itemCount = n;
		}
		@Override
		public Object getItem(int position)
		{
			// Items are identified only by position; the data is fetched in bindItem.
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
			DynamicAdapterTool.ViewHolder holder;
			// New rows bind their views and attach their click handlers once, and reused rows take
			// the holder from the view tag. The handlers read the row position from the tapped
			// view's tag, so a recycled row acts on its current post.
			if (convertView == null)
			{
				holder = new DynamicAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.user_dynamic_list_item, null);
				adapterTool.bindViews(holder, convertView);
				holder.emptyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_empty_dynamic);
				holder.goodView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						int position = (Integer)view.getTag();
						// Storing selectedItem lets the vote result in onMsg2 update this post.
						selectedItem = DynamicManager.getInstance().getFilteredTimeLineItem(position);
						voteItem(selectedItem,true);
					}
				});
				holder.forwardLayout.findViewById(R.id.tv_forward).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						int position = (Integer)view.getTag();
						TimeLineItem item = DynamicManager.getInstance().getFilteredTimeLineItem(position);
						// to 该用户的动态界面
						if (item != null)
						{
							// Only a post with a source user responds, by opening another profile
							// screen for that user.
							if (item.sourceUser != null && item.sourceUser.userId != null)
							{
								Intent intent = new Intent();
								intent.setClass(context, Activity_UserInfoDynamic.class);
								intent.putExtra("com.jalvebex.video.userid", item.sourceUser.userId);
								context.startActivity(intent);
							}
						}
					}
				});
				holder.moreView.setOnClickListener(moreClickListener);
				holder.thumbnail.setOnClickListener(thumbnailClickListener);
			}
			else
			{
				holder = (DynamicAdapterTool.ViewHolder)convertView.getTag();
			}
			bindItem(holder, position);
			return convertView;
		}
		protected void bindItem(DynamicAdapterTool.ViewHolder holder, int position)
		{
			KasLog.i("Activity_UserInfoDynamic", "getView position = " + position);
			// Also writes isLoadingMore. The last row is the loading row only after a full page:
			// count 21 at position 20 qualifies because 20 % 20 == 0 and batchReached is set.
			isLoadingMore = (position > 0
					&& position == getCount() - 1
					&& position < Integer.MAX_VALUE
					&& batchReached && (getCount() - 1) % pageSize3 == 0) ? true : false;
			KasLog.i("Activity_UserInfoDynamic", "getView mbShowLoading = " + isLoadingMore);
			if (isLoadingMore)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlView.setVisibility(View.VISIBLE);
				holder.dynamicLayout.setVisibility(View.GONE);
				holder.emptyLayout.setVisibility(View.GONE);
				holder.itemLayout.setPadding(0, 0, 0, 0);
			}
			else if (mode == mode_list)
			{
				holder.emptyLayout.setVisibility(View.GONE);
				
				// Positions match indexes in DynamicManager's filtered timeline, since the header
				// is not counted here.
				TimeLineItem item = DynamicManager.getInstance().getFilteredTimeLineItem(position);				
				adapterTool.bindBigDynamic(holder, position, item);
			}
			else if (mode == mode_nodynamic)
			{
				holder.emptyLayout.setVisibility(View.VISIBLE);
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlView.setVisibility(View.GONE);
				holder.dynamicLayout.setVisibility(View.GONE);
				int iMargin = context.getResources().getDimensionPixelSize(R.dimen.dynamic_margin);
				holder.itemLayout.setPadding(iMargin, iMargin, iMargin, iMargin);
			}
		}
		private View.OnClickListener moreClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int pos = (Integer)view.getTag();
				selectedItem = DynamicManager.getInstance().getFilteredTimeLineItem(pos);				
				// Types 2, 4, 102 and 202 hide action 4 (share). Posts whose author id is empty or
				// equals the stored own id hide action 1 (report).
				boolean bFromTask = selectedItem.type != null && 
						(selectedItem.type.equals("2")||
						selectedItem.type.equals("4")||
						selectedItem.type.equals("102")||
						selectedItem.type.equals("202"));
				boolean bHasReplyedUser = selectedItem.user.userId != null && selectedItem.user.userId.length() > 0 && !selectedItem.user.userId.equals(SharedPreference_Manager.getInstance().getUserId());
				ArrayList<String> names = new ArrayList<String>();
				int iSize = KasGlobalDef.commentActions.length;
				for(int i=0;i<iSize;i++)
				{
					//按动态类型和发布者过滤菜单项
					if((bFromTask && KasGlobalDef.commentActions[i][1].equals(4)) || (!bHasReplyedUser && KasGlobalDef.commentActions[i][1].equals(1)))
					{
						//不显示该项
					}
					else
					{
						names.add((String)KasGlobalDef.commentActions[i][0]);
					}
				}
				// Marks the popup as the post menu for the shared click handler.
				isBlackListMenu = false;
				togglePopup(view, 0, 0, names);
			}
		};
		private View.OnClickListener thumbnailClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int pos = (Integer)view.getTag();
				// The thumbnail opens the post's media for the row position stored in its tag.
				TimeLineItem item = DynamicManager.getInstance().getFilteredTimeLineItem(pos);
				KasUtil.openTimeLineMedia(context, item);
			}
		};
	}	
}
