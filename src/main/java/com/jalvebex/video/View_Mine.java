/*
 * Builds the personal page fragment: a pull-to-refresh list with two header views and a list of
 * followed videos read from the profile database. The first header shows the user's profile, and
 * the second is an eight-slot menu grid with count badges. fetchFollowList starts requests through
 * SNSManager, and handleMessage2 takes the resulting IMsg messages. It toggles isRefreshing,
 * reloads videoNodes from DBManager_UserProfile and resizes the inner EfficientAdapter. The
 * adapter draws either the videoNodes rows or one placeholder row in a loading or retry state, and
 * onItemClick uses that state to choose between retrying and opening a node. Messages given before
 * the view exists are queued with setPendingMsgs and replayed once onCreateView has built the
 * views.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_Favorite;
import com.jalvebex.video.ui.Activity_Friend;
import com.jalvebex.video.ui.Activity_FriendDynamic;
import com.jalvebex.video.ui.Activity_History;
import com.jalvebex.video.ui.Activity_InBox;
import com.jalvebex.video.ui.Activity_LocalVideo;
import com.jalvebex.video.ui.Activity_Message;
import com.jalvebex.video.ui.Activity_SubcribeChannel;
import com.jalvebex.video.ui.Activity_MyInfo;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.UserPropertyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the list's item clicks and pull-to-refresh callbacks itself. context, isRefreshing,
 * isPaused, isLoading and listContainer are not declared in this class and are inherited.
 */
public class View_Mine extends View_Base implements AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener{
	private static final String TAG = "View_Mine";

	/**
	 * Hosts both headers and the adapter. Its refreshComplete is called on every fetch outcome so
	 * the pull indicator stops.
	 */
	private PullToRefreshListView pullListView = null;
	/**
	 * Menu grid header holding the ll_header_0 to ll_header_7 slots and the channel ViewStub.
	 * updateChannelHeader and the TYPE_NOTIFY branch look up channel widgets inside it.
	 */
	private View headerView = null;
	/**
	 * Profile header with avatar, name, signature, rank and login button. updateUserHeader returns
	 * early while this is still null, before initHeaders has run.
	 */
	private View parallaxHeaderView= null;
	private EfficientAdapter mineAdapter = null;
	/**
	 * Rows loaded from DBManager_UserProfile on a successful TYPE_GETFAVUPDATED_COMPLETE. It stays
	 * null until then, and the offline and empty-state branches test for that null.
	 */
	private List<VideoNode> videoNodes=null;
	private KasProgressDialog progressDialog=null;

	/**
	 * Badge TextViews indexed by menu slot 0 to 7, in the same order as the ll_header_N ids.
	 * setCountBadge ignores indexes outside this list.
	 */
	private List<TextView>menuCountViews = null;
	/**
	 * Messages handed in before onCreateView. flushPendingMsgs replays them once and then drops
	 * them.
	 */
	private List<IMsg> pendingMsgs = null;
	/**
	 * Set when badge slot 7 gets a positive count, and passed as the refresh extra when the
	 * friend-dynamic screen opens. Nothing in this class sets it back to false.
	 */
	private boolean needRefresh=false;
	/**
	 * Null until the vs_channel ViewStub is first inflated, then holds the inflated view. Its
	 * visibility also gates the channel count update in TYPE_NOTIFY.
	 */
	private View channelView=null;
	
	public View_Mine() {		
	}
	public static View_Mine newInstance(){
		return new View_Mine();
	}
	
	/**
	 * Keeps the caller's list itself, not a copy. flushPendingMsgs clears it after replay, so the
	 * caller's list ends up empty too.
	 */
	public void setPendingMsgs(List<IMsg> msgs) {
		pendingMsgs = msgs;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because init2, the adapter and every listener read context.
		context=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View viewMine=	inflater.inflate(R.layout.home_dynamic_page, null);
		// Order matters: init2 creates the adapter and headers that reloadData and the replayed
		// messages write into.
		init2(viewMine);
		// Requests with cached set to false; pull-to-refresh passes true instead.
		reloadData(false);
		// Replayed last, so queued login or notify messages find the badges and header already
		// built.
		flushPendingMsgs();
		return viewMine;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		KasLog.debug(TAG, "View_Mine onStart");
	}
	
	/**
	 * Each queued message goes through handleMessage2 in queue order, like a live message. The
	 * list is then cleared and the field nulled, so a second call does nothing.
	 */
	private void flushPendingMsgs() {
		if(pendingMsgs != null) {
			for(IMsg msg : pendingMsgs) {
				handleMessage2(msg);
			}
			pendingMsgs.clear();
			pendingMsgs = null;
		}		
	}
	
	//刷新
	@Override
	public void onRefresh() {
	   // Returns at once if a fetch is already marked as running.
	   fetchFollowList(true);
	}
	
	@Override
	public void init2(View contentView) {
		KasLog.debug(TAG, "init() <-----");
		listContainer = contentView;	
		isLoading=false;
		pullListView = (PullToRefreshListView)contentView.findViewById(R.id.dynamic_list);
		pullListView.setRefreshListener(this);
		pullListView.setOnItemClickListener(this);
		initHeaders();

		mineAdapter = new EfficientAdapter(context);
		pullListView.setRefreshAdapter(mineAdapter);
		KasLog.debug(TAG, "init() ----->");
	}
	
	/**
	 * Starts the follow-list fetch and redraws the profile header from the current login state.
	 * The list itself changes later, when handleMessage2 sees the completion message.
	 */
	public void reloadData(boolean cached){
		fetchFollowList(cached);
		updateUserHeader();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		release3();
	}
	
	/**
	 * A positive size switches the adapter from its placeholder row back to real rows. With size 0
	 * the empty state is kept but the count becomes 0, so no row is drawn. The one call here
	 * passes videoNodes.size() only when it is above 0.
	 */
	public  void updateAdapterCount(int size){
		if(size > 0) {
			mineAdapter.resetEmptyState();
		}
		mineAdapter.setCount(size);
		mineAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Has three paths. Online and logged in, it sends the favourite-update, admin-items and notify
	 * requests. Online but logged out, it falls back to a saved user id. Offline, it tries the
	 * saved id only when nothing is loaded yet. The logged-in path leaves refreshComplete to the
	 * TYPE_GETFAVUPDATED_COMPLETE branch.
	 */
	private void fetchFollowList(boolean cached){
		// isRefreshing is set on TYPE_GETFAVUPDATED_START and cleared on
		// TYPE_GETFAVUPDATED_COMPLETE, so overlapping fetches are skipped.
		if(isRefreshing)
			return;
		if(KasUtil.isNetworkAvailable()) {
			LoginManager loginMgr = LoginManager.getInstance();
			if (loginMgr != null) {
				if (!loginMgr.isLoggedIn()) {
					// A saved user id still lets the list load while logged out. Only without one
					// does the retry row show the not-logged-in text.
					boolean ret = fetchSavedUserData();
					if(!ret) {
						mineAdapter.showEmpty(EfficientAdapter.EMPTY_BTN_RETRY, context.getString(R.string.my_follow_no_login));
						pullListView.refreshComplete();
					}
				} else {
					// All three use the stored user id. The list outcome comes back through
					// TYPE_GETFAVUPDATED_START and COMPLETE, and the channel through
					// TYPE_ADMINITEMS_COMPLETE.
					SNSManager.getInstance().getFavUpdatedList2(SharedPreference_Manager.getInstance().getUserId(),cached);
					SNSManager.getInstance().getAdminItems(SharedPreference_Manager.getInstance().getUserId());
					SNSManager.getInstance().checkNotify2();
				}
			}
		}else{
			// Offline with rows already shown, the current list is kept as it is. Only a list that
			// was never loaded tries the saved id or shows the no-network retry row.
			if(videoNodes == null) {
				boolean ret = fetchSavedUserData();
				if(!ret)
					mineAdapter.showEmpty(EfficientAdapter.EMPTY_BTN_RETRY, context.getString(R.string.s_no_available_network));
			}
			// Stops the pull indicator in every offline case, even when fetchSavedUserData has
			// just sent a request.
			pullListView.refreshComplete();
		}
	}
	
	/**
	 * Returns true when a non-empty user id is stored and a non-cached request was sent for it.
	 * For a null or empty id it sends nothing and returns false, and callers then show a retry
	 * row.
	 */
	private boolean fetchSavedUserData() {
		boolean ret=false;
		String key=SharedPreference_Manager.getInstance().getUserId();
		if(key !=null && key.length() >0){
			SNSManager.getInstance().getFavUpdatedList2(key,false);
			ret=true;
		}
		return ret;
	}
	
	/**
	 * Shows the count as the badge text, visible only when the count is above 0; the text is set
	 * even when hidden. For example, 3 on slot 5 shows "3" and 0 hides it. Slots out of range, or
	 * calls before initMenuItems, are ignored.
	 */
	private void setCountBadge(int count, int menuID){
		if(menuCountViews == null || menuID < 0 || menuID >= menuCountViews.size())
			return;
		TextView tv = menuCountViews.get(menuID);
		if(count > 0){
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
		tv.setText("" + count);
		// Slot 7 is the friend-dynamic entry (case 7 below), so a positive count makes that screen
		// open with refresh set. A later zero count does not clear the flag.
		if(menuID == 7 && count>0)
			needRefresh = true;
	}
	
	
	/**
	 * Inflates both headers and fills the menu grid before they join the list. The parallax header
	 * is added first, through the tracked variant. The login button and avatar listeners are
	 * attached after that.
	 */
	private void initHeaders(){
		LayoutInflater mInflater = LayoutInflater.from(context);
		headerView = mInflater.inflate(R.layout.home_mine_header, null);
		parallaxHeaderView = mInflater.inflate(R.layout.home_mine_parallax_header, null);	
		initMenuItems();
		pullListView.addHeaderViewTracked(parallaxHeaderView,null, false);
		pullListView.addHeaderView(headerView,null, false);
		
	    Button btn=(Button)parallaxHeaderView.findViewById(R.id.btn_login);
	    btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login is only tried when online. Offline, a toast appears unless the fragment is
				// paused.
				if (KasUtil.isNetworkAvailable()) {
					LoginManager loginMgr = LoginManager.getInstance();
					if (loginMgr != null) {
						loginMgr.login(false, 0,context);
					}
				}else {
					if (!isPaused){
						Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	    HttpThumbnailView userThumbnail=(HttpThumbnailView)parallaxHeaderView.findViewById(R.id.thumbnail);
		userThumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (KasUtil.isNetworkAvailable()) {
					LoginManager loginMgr = LoginManager.getInstance();
					if (loginMgr != null) {
						if(!loginMgr.isLoggedIn()) {
							// A logged-out tap starts login with 105 as the second argument, where
							// the login button passes 0. A logged-in tap opens the profile editor
							// for a result with request code 137, which goes to the hosting
							// activity.
							loginMgr.login(false, 105,context);	
						}else {
							Intent _intent = new Intent(context, Activity_MyInfo.class);
							((Activity) context).startActivityForResult(_intent, 137);
						}
					}
				}else {
					if (!isPaused){
						Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	
	/**
	 * Fills the profile header from the logged-in UserManager. When there is none, it uses one
	 * built from stored nickname, signature, birthday and gender. Login state sets the login
	 * button and default icon first, and a non-blank avatar URL then hides both.
	 */
	private void updateUserHeader(){
		if(parallaxHeaderView == null)
			return;
		UserManager userMgr = LoginManager.getInstance().getUserManager();
		final TextView nickName = (TextView)parallaxHeaderView.findViewById(R.id.tv_name);
		HttpThumbnailView userThumbnail=(HttpThumbnailView)parallaxHeaderView.findViewById(R.id.thumbnail);
		TextView description=(TextView)parallaxHeaderView.findViewById(R.id.tv_detail);
		UserPropertyLayout propertyLayout = (UserPropertyLayout)parallaxHeaderView.findViewById(R.id.ll_icon);
		Button btn=(Button)parallaxHeaderView.findViewById(R.id.btn_login);
		ImageView shadowView=(ImageView)parallaxHeaderView.findViewById(R.id.iv_shadow);
		ImageView defaultIcon=(ImageView)parallaxHeaderView.findViewById(R.id.iv_user_default);

		ViewGroup.LayoutParams layoutParams = userThumbnail.getLayoutParams();
		// The avatar area is screen-wide at a 4:3 ratio; a 1080-pixel screen gives 1080 x 810.
		layoutParams.width = VideoBox.getScreenWidth();
		layoutParams.height = layoutParams.width * 3 / 4;
		userThumbnail.setLayoutParams(layoutParams);		
		
		if(userMgr == null){
			userMgr = new UserManager();
			userMgr.setNickname(SharedPreference_Manager.getInstance().getNickName());
			userMgr.setSignName(SharedPreference_Manager.getInstance().getSignature());
			userMgr.setBirthday(SharedPreference_Manager.getInstance().getBirthday());
			userMgr.setGender(SharedPreference_Manager.getInstance().getGender());
		}
		boolean isLogin=LoginManager.getInstance().isLoggedIn();
		if(userMgr.getNickname() !=null && userMgr.getNickname().length() >0){
			// A logged-out user still sees the stored nickname, followed by the not-logged-in
			// string.
			if(!isLogin){
				nickName.setText(userMgr.getNickname()+getResources().getString(R.string.STR_NOT_LOGIN));
			}else{
				nickName.setText(userMgr.getNickname());
			}
			nickName.setVisibility(View.VISIBLE);
		}else{
			// An empty name clears the text but leaves visibility as the layout or an earlier call
			// set it.
			nickName.setText("");
		}
		
		if(userMgr.getSignName()!=null && userMgr.getSignName().length() >0){
			description.setText(userMgr.getSignName());
			description.setVisibility(View.VISIBLE);
		}else{
			description.setText("");
		}

		if(userMgr.getUserRank() != null) {
			propertyLayout.setVisibility(View.VISIBLE);
			// Width left for the rank row is the screen width minus five item paddings and the
			// default icon width. With a 1080 screen, padding 10 and a 120 icon, that is 910. The
			// call below then subtracts the gender and level icon widths, so 40-pixel icons leave
			// 830.
			int maxWidth = VideoBox.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.channel_item_padding) * 5
					- context.getResources().getDrawable(R.drawable.myinfo_default_icon).getIntrinsicWidth();
			// Bitmaps are decoded only to read their pixel sizes and are recycled at once. The
			// medal size is passed on as it is, while the gender and level widths are taken out of
			// maxWidth.
			Bitmap tmpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_medal);
			int medalWidth = tmpBitmap.getWidth();
			int medalHeight = tmpBitmap.getHeight();
			tmpBitmap.recycle();	
			tmpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gender_m);
			int genderIconWidth = tmpBitmap.getWidth();
			tmpBitmap.recycle();
			// The width of lv_1 is used as the level icon width whatever the user's level.
			int levelIconId = context.getResources().getIdentifier("lv_1", "drawable", context.getPackageName());
			tmpBitmap = BitmapFactory.decodeResource(context.getResources(), levelIconId);
			int levelIconWidth = tmpBitmap.getWidth();
			tmpBitmap.recycle();
				
			propertyLayout.setUserProperty(nickName, userMgr.getGender(), userMgr.getUserRank(), maxWidth - (genderIconWidth + levelIconWidth), medalWidth, medalHeight);
		}else {
			propertyLayout.setVisibility(View.GONE);
		}
		
		if(isLogin){
			btn.setVisibility(View.GONE);
			defaultIcon.setVisibility(View.GONE);
		}else{
			btn.setVisibility(View.VISIBLE);
			defaultIcon.setVisibility(View.VISIBLE);
		}

		String url=userMgr.getAvatarUrl();
		// A non-blank URL loads into the thumbnail, with the default drawable until then, and
		// casts context to IDispThumbnail. It also overrides the login-state visibility set just
		// above.
		if(url != null && url.trim().length() >0){
			userThumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail)context,KasUtil.getUserThumbnailPath(url),null,null,R.drawable.mine_thumbnail_default);
			shadowView.setVisibility(View.VISIBLE);
			defaultIcon.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
		}else{
			shadowView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds eight menu cells from the string and icon arrays. Each cell is a quarter of the
	 * screen wide and as tall as it is wide, so a 1080-pixel screen gives 270 x 270. Both arrays
	 * and the ll_header_0 to ll_header_7 ids must have at least eight entries.
	 */
	private void initMenuItems()
	{
		// init layout
		String[] menu = context.getResources().getStringArray(R.array.mine_table_items);
		TypedArray menu_icon = context.getResources().obtainTypedArray(R.array.mine_icon_items);

		// Filled in slot order, so index i matches ll_header_i and the tag set on that cell.
		menuCountViews = new ArrayList<TextView>(8);
		int i = 0;
		while(i < 8){
			// Resolved by name at runtime; getIdentifier returns 0 when no such id exists.
			int resourceId=context.getResources().getIdentifier("ll_header_"+i, "id", context.getPackageName());
			View layout=headerView.findViewById(resourceId);

			// The android.R.id.icon child is a TextView that serves as the count badge.
			TextView tv = (TextView) layout.findViewById(android.R.id.icon);
			menuCountViews.add(tv);
			
			TextView textView = (TextView) layout.findViewById(android.R.id.text1);
			
			/**
			 * Set Menu Text
			 */
			textView.setText(menu[i]);
			
			/**
			 * Set Menu Icon
			 */
			textView.setCompoundDrawablesWithIntrinsicBounds(0, menu_icon.getResourceId(i, 0), 0, 0);
			
			/**
			 * Set Menu Length
			 */
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			params.width = VideoBox.getScreenWidth()/4;
			params.height = params.width;
			layout.setLayoutParams(params);
			
			/**
			 * Set Menu Listener
			 */
			layout.setTag(Integer.valueOf(i));
			// The slot is read from the view's tag set just above, so one listener shape serves
			// all eight cells.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					switch(index) {
					case 0:// favorite
						openFavorite();
						// The favourites badge is cleared right after the tap, whether or not
						// network and login let the screen open.
						setCountBadge(0, index);
						break;
						
					case 1:// download video
						openInBox();
						break;
						
					case 2:// local video history
						openHistory();
						break;
						
					case 3:// local video
						openLocalVideo();
						break;
						
					case 4:// open message center
						openMessage();
						break;
						
					case 5:// open friend list
						openFriend();
						break;
					case 6: //channel
						openSubscribeChannel();
						break;
					case 7:// 好友动态
						openFriendDynamic();
						break;
					}
				}
				
				// Sends needRefresh as the refresh extra. Logged-out users go to login with 0
				// instead.
				private void openFriendDynamic() {
					if (KasUtil.isNetworkAvailable()) {
						LoginManager loginMgr = LoginManager.getInstance();
						if (loginMgr != null) {
							if (!loginMgr.isLoggedIn()) {
								loginMgr.login(false, 0, context);
							} else {
								Intent i=new Intent();
								i.setClass(context, Activity_FriendDynamic.class);
								i.putExtra("com.jalvebex.video.refresh", needRefresh);
								context.startActivity(i);
							}
						}
					} else {
						if (!isPaused) {
							Toast.makeText(context,
									context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

				// Opens with no network or login check and passes the menu title as the videotitle
				// extra.
				private void openLocalVideo() {
					Intent intent = new Intent(context, Activity_LocalVideo.class);
					Bundle extras = new Bundle();
					String videoTitle = context.getString(R.string.str_menu_local);
					extras.putString("com.jalvebex.video.videotitle", videoTitle);
					intent.putExtras(extras);
					context.startActivity(intent);
				}
				
				// The refresh extra is true when the value under key "10" in the shared valueMap
				// is above 0, the same value shown on badge slot 6. The user id is the
				// UserManager's numeric id turned into a string.
				private void openSubscribeChannel() {
					if(KasUtil.isNetworkAvailable()){
						LoginManager loginMgr = LoginManager.getInstance();
						if(loginMgr!=null){
							if (!loginMgr.isLoggedIn()) {
								loginMgr.login(false, 0,context);
							} else {
								UserManager userManager = loginMgr.getUserManager();
								if(userManager == null){
									KasLog.error(TAG, "UserManager is null!");
									return;
								}
								String userID = String.valueOf(userManager.getUserId());
								Intent i=new Intent();
								i.setClass(context, Activity_SubcribeChannel.class);
								Bundle bundle=new Bundle();
								int newCount=0;
								if(KasConfigManager.getInstance().valueMap!=null){
									newCount=KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("10"));
								}
								bundle.putBoolean("com.jalvebex.video.refresh", newCount >0?true:false);
								bundle.putString("com.jalvebex.video.userid", userID);
								i.putExtras(bundle);
								context.startActivity(i);
							}
						}
					}else{
						if(!isPaused){
							Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
						}
					}
				}

				// Logged-out users go to login with 105 as the second argument, as openFriend
				// does.
				private void openMessage() {
					if (KasUtil.isNetworkAvailable()) {
						LoginManager loginMgr = LoginManager.getInstance();
						if (loginMgr != null) {
							if (!loginMgr.isLoggedIn()) {
								loginMgr.login(false, 105,context);
							} else {
								Intent intentFav = new Intent(context, Activity_Message.class);
								context.startActivity(intentFav);
							}
						}
					} else {
						if (!isPaused) {
							Toast.makeText(context,
									context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

				
				// Passes the stored preferences user id rather than the UserManager id that
				// openFavorite and openSubscribeChannel use.
				private void openFriend() {
					if (KasUtil.isNetworkAvailable()) {
						LoginManager loginMgr = LoginManager.getInstance();
						if (loginMgr != null) {
							if (!loginMgr.isLoggedIn()) {
								loginMgr.login(false, 105,context);
							} else {
								Intent intent = new Intent(context, Activity_Friend.class);
								intent.putExtra("com.jalvebex.video.userid",SharedPreference_Manager.getInstance().getUserId());
								context.startActivity(intent);
							}
						}
					} else {
						if (!isPaused) {
							Toast.makeText(context,
									context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

				// Like openLocalVideo, it opens with no network or login check and passes the menu
				// title.
				private void openHistory() {
					Bundle extras=new Bundle();
					Intent intent=new Intent(context, Activity_History.class);
					String videoTitle =context.getString(R.string.str_menu_history);
					extras.putString("com.jalvebex.video.videotitle", videoTitle);
					intent.putExtras(extras);
					context.startActivity(intent);
				}

				// Opens with no network or login check and passes the download menu title as the
				// videotitle extra.
				private void openInBox() {
					Bundle extras=new Bundle();
					Intent intent=new Intent(context, Activity_InBox.class);
					String videoTitle =context.getString(R.string.str_menu_download);
					extras.putString("com.jalvebex.video.videotitle", videoTitle);
					intent.putExtras(extras);
					context.startActivity(intent);
				}

				/**
				 * 打开收藏夹
				 */
				private void openFavorite(){
					// Needs network and login. With a UserManager present, it opens favourites
					// with the user id and the favourites title as extras.
					if(KasUtil.isNetworkAvailable()){
						LoginManager loginMgr = LoginManager.getInstance();
						if(loginMgr!=null){
							if (!loginMgr.isLoggedIn()) {
								loginMgr.login(false, 0,context);
							} else {
								UserManager userManager = loginMgr.getUserManager();
								if(userManager == null){
									KasLog.error(TAG, "UserManager is null!");
									return;
								}
								String userID = String.valueOf(userManager.getUserId());
								Intent _intent = null;
								Bundle bundle=new Bundle();
								if(userID!=null && userID.length() >0){
									_intent = new Intent();
									_intent.setClass(context, Activity_Favorite.class);
									bundle.putString("com.jalvebex.video.userid", userID);
									String videoTitle =context.getString(R.string.fav_title);
									bundle.putString("com.jalvebex.video.videotitle", videoTitle);
								}
								if(_intent != null){
									_intent.putExtras(bundle);
									context.startActivity(_intent);
								}	
							}
						}
					}else {
						if (!isPaused){
							Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			i++;
		}
		// The icon ids were all read inside the loop, so the TypedArray can be given back here.
		menu_icon.recycle();
	}
	
	/**
	 * Same steps as reloadData(false). It runs on login so the list and header match the new user.
	 */
	public void refreshAll() {
		fetchFollowList(false);
		updateUserHeader();
	}
	
	@Override
	public void handleMessage2(IMsg msg) {
		KasLog.debug(TAG, "msg type = " + msg.getType());
		switch(msg.getType()){
		// Only the profile header is redrawn; the list is untouched.
		case TYPE_RECONFIG:
			updateUserHeader();
			break;
		case TYPE_USERMANAGER_LOGIN:
			refreshAll();
			break;
		case TYPE_NOTIFY:
			// Creates the shared map on demand so the lookups below never run on a null map.
			if(KasConfigManager.getInstance().valueMap==null){
				KasConfigManager.getInstance().valueMap=new HashMap<String,String>();
			}
			String news = KasConfigManager.getInstance().valueMap.get("8");
			String comment = KasConfigManager.getInstance().valueMap.get("1");
			String friendchat = KasConfigManager.getInstance().valueMap.get("4");
			// Slot 4 shows the sum of the values under keys "8", "1" and "4", so 2, 0 and 3 show
			// 5. Key "7" feeds slot 5, "6" feeds slot 7 and "10" feeds slot 6.
			int chatnumber = KasUtil.toInt(news) + KasUtil.toInt(comment) + KasUtil.toInt(friendchat);
			String friendRequestNum= KasConfigManager.getInstance().valueMap.get("7");
			int requestNum = KasUtil.toInt(friendRequestNum);
			
			setCountBadge(chatnumber, 4);	
			setCountBadge(requestNum, 5);
			
			String updateDynamic = KasConfigManager.getInstance().valueMap.get("6");
			setCountBadge(KasUtil.toInt(updateDynamic), 7);
			setCountBadge(KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("10")), 6);
			//channel
			if(channelView!=null && channelView.getVisibility()==View.VISIBLE){
				// The key "11" count is written here only when the channel block exists and is
				// visible. Otherwise updateChannelHeader applies it when the channel is shown.
				int total=KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("11"));
				TextView tvCount=(TextView)headerView.findViewById(R.id.tv_count);
				ImageView arrowView=(ImageView)headerView.findViewById(R.id.iv_channel_arrow);
				if(total >0){
					tvCount.setVisibility(View.VISIBLE);
					tvCount.setText(total+"");
					arrowView.setVisibility(View.GONE);
				}else{
					tvCount.setVisibility(View.GONE);
					arrowView.setVisibility(View.VISIBLE);
				}
			}
			
			break;
		case TYPE_SOCIALNOTIFYCOUNT:
			// The message code becomes the favourites badge on slot 0.
			setCountBadge(msg.getCode(), 0);
			break;
		case TYPE_GETFAVUPDATED_START:
			// Blocks further fetchFollowList calls until completion. The loading row replaces the
			// list only when nothing is loaded, so existing rows stay visible during a refresh.
			isRefreshing=true;
			if(videoNodes ==null || videoNodes.size() <=0){
				mineAdapter.showEmpty(EfficientAdapter.EMPTY_BTN_LOADING, null);
			}
			break;
		case TYPE_GETFAVUPDATED_COMPLETE:
			isRefreshing=false;
			// Extra 0 means success: rows are read again from the database for the stored user id
			// rather than taken from the message. Any other extra is handled as an error code.
			if(msg.getExtra() == 0){
				DBManager_UserProfile mDBM = (DBManager_UserProfile)DBManager_UserProfile.getInstance();
				videoNodes = mDBM.getVideoNodes(SharedPreference_Manager.getInstance().getUserId());
				if( videoNodes !=null && videoNodes.size() >0){		
					updateAdapterCount(videoNodes.size());
				}else{
					// An empty result shows the retry row with the empty-follow text.
					mineAdapter.showEmpty(EfficientAdapter.EMPTY_BTN_RETRY,context.getResources().getString(R.string.my_follow_tv_empty));
				}
			}else {
				showLoadError(msg);
			}
			// Ends the pull indicator on both success and error.
			pullListView.refreshComplete();
			break;
		case TYPE_ADMINITEMS_COMPLETE: {
			// A ChannelItem payload sets the session id and the channel header. Anything else,
			// null included, clears both.
			Object obj = msg.getData();
			if(obj!=null && obj instanceof ChannelItem) {
				KasConfigManager.getInstance().sessionId=((ChannelItem)obj).channelId;
				updateChannelHeader((ChannelItem)obj);
			}else{
				KasConfigManager.getInstance().sessionId=null;
				updateChannelHeader(null);
			}
		}break;
		default:
			break;
		}
		super.handleMessage2(msg);
	}
	
	private void showLoadError(IMsg msg)
	{
		// Only replaces the list with an error row when nothing is loaded. With rows already
		// shown, the list stays and a short busy toast appears unless paused.
		if(videoNodes == null || videoNodes.size() <= 0) {
			int nError = msg.getExtra();
			// Codes 501 to 504 choose the no-Wi-Fi text when both stored connectivity flags are
			// false, and the busy text otherwise. Any other code shows the no-dynamic text.
			if(nError == 504 || nError == 503 || nError == 501 || nError == 502){
				if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected) {
					mineAdapter.showEmpty(EfficientAdapter.EMPTY_BTN_RETRY,context.getString(R.string.s_no_wifi));
				}else{
					mineAdapter.showEmpty(EfficientAdapter.EMPTY_BTN_RETRY,context.getString(R.string.s_network_busy));
				}						
			}else {
				mineAdapter.showEmpty(EfficientAdapter.EMPTY_BTN_RETRY,context.getString(R.string.s_no_friend_dynamic));
			}
		}else {
			if (!isPaused){
				Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// While a placeholder row is shown, a tap acts only in the retry state. Online, it retries
		// the fetch or starts login; a tap during loading is ignored.
		if(mineAdapter.getEmptyState() != EfficientAdapter.EMPTY_VIEW_NONE) {
			if(mineAdapter.getEmptyState() ==  EfficientAdapter.EMPTY_BTN_RETRY){
				if (KasUtil.isNetworkAvailable()){
					LoginManager loginMgr = LoginManager.getInstance();
					if(loginMgr != null){
						if (!loginMgr.isLoggedIn()) {
							loginMgr.login(false, 0,context);
						} else {
							fetchFollowList(false);
						}
					}
				}else {
					if (!isPaused){
						Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			// list positions are offset by the header rows
			int position2 = position-3;
			// For example, position 3 is videoNodes index 0 and position 5 is index 2. Taps on the
			// header rows give negative values and fail this range check.
			if(position2 >= 0 && position2 < videoNodes.size()) {
				VideoNode vNode =videoNodes.get(position2);
				if(vNode == null){
					KasLog.debug(TAG, "Activity online------node is null--");						
				}else if(vNode.type.equalsIgnoreCase("1")){
					KasUtil.openAlbum(context, String.valueOf(vNode.albumId), vNode.type);
				}else if(vNode.type.equals("0")){
					KasUtil.openVideo(context, String.valueOf(vNode.mVideoID), vNode.type);
				}else if(vNode.type.equalsIgnoreCase("5")){
					KasUtil.openAlbumSeries(context, String.valueOf(vNode.mVideoID), vNode.type);
				}else{	
					Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Shows the channel block for a channel with a non-empty id and hides it otherwise. A hide
	 * before the stub was ever inflated does nothing.
	 */
	public void updateChannelHeader(final ChannelItem channel){
		boolean isShow=true;
		if(channel == null || channel.channelId == null || channel.channelId.length() <=0){
			isShow=false;
		}
		if(isShow){
			// The ViewStub is inflated once and channelView then holds the inflated view; the
			// click listener is attached on every call and opens the channel passed on that call.
			if(channelView == null){
				channelView = headerView.findViewById(R.id.vs_channel);
				channelView = ((ViewStub) channelView).inflate();
			}
			{
				View rlOwner=headerView.findViewById(R.id.rl_owner);
				rlOwner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						KasUtil.openChannel(context, channel.channelId, null);							
					}
				});
			}
			channelView.setVisibility(View.VISIBLE);
			HttpThumbnailView thumbnail=(HttpThumbnailView)headerView.findViewById(R.id.channel_head_icon);
			TextView title=(TextView)headerView.findViewById(R.id.tv_channeltitle);
			TextView detail=(TextView)headerView.findViewById(R.id.tv_channelinfo);
			String iconURL=channel.logo;
			// The logo loads with no IDispThumbnail callback, unlike the avatar and the list
			// thumbnails.
			thumbnail.loadView(iconURL, null, KasUtil.getChannelIconPath(iconURL), null,null, R.drawable.default_channel_icon);	
			title.setText(channel.title);
			// Share and play counts are appended, in that order, only when above 0. With neither,
			// the generic channel description is used.
			StringBuilder sbDesc=new StringBuilder();
			if(KasUtil.toInt(channel.shareCount) >0){
				String str=String.format(context.getString(R.string.dymanic_subscribe_share_n), KasUtil.formatCount(channel.shareCount));
				sbDesc.append(str);
			}
			if(KasUtil.toInt(channel.playCount) >0){
				String str=String.format(context.getString(R.string.dymanic_subscribe_play_n), KasUtil.formatCount(channel.playCount));
				sbDesc.append(str);
			}
			if(sbDesc.length() <=0){
				sbDesc.append(context.getString(R.string.str_channel_desc_detail));
			}
			detail.setText(sbDesc);
			// valueMap is null until a TYPE_NOTIFY has come
			int total=KasConfigManager.getInstance().valueMap==null ? 0 : KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("11"));
			TextView tvCount=(TextView)headerView.findViewById(R.id.tv_count);
			ImageView arrowView=(ImageView)headerView.findViewById(R.id.iv_channel_arrow);
			if(total >0){
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(total+"");
				arrowView.setVisibility(View.GONE);
			}else{
				tvCount.setVisibility(View.GONE);
				arrowView.setVisibility(View.VISIBLE);
			}
		}else{
			if(channelView!=null){
				channelView.setVisibility(View.GONE);
			}		
		}

	}
	
	/**
	 * Draws either video rows or one placeholder row. The count is set from outside through
	 * setCount or showEmpty rather than derived from videoNodes. getItem and getItemId return
	 * nothing useful, so onItemClick resolves taps against videoNodes instead.
	 */
	private class EfficientAdapter extends BaseAdapter
	{
		/**
		 * EMPTY_VIEW_NONE draws videoNodes rows. EMPTY_BTN_LOADING and EMPTY_BTN_RETRY each draw a
		 * single placeholder row, one with a spinner and one with the stored text.
		 */
		static final int EMPTY_VIEW_NONE = 0;
		static final int EMPTY_BTN_LOADING = 1;
		static final int EMPTY_BTN_RETRY = 2;

		private LayoutInflater inflater = null;
		/**
		 * Hides the fragment's field of the same name; both hold the activity passed in from
		 * init2.
		 */
		private Context context = null;
		private int emptyState = EMPTY_VIEW_NONE;
		/**
		 * Kept between showEmpty calls. A null text leaves whatever text the recycled row showed
		 * before.
		 */
		private String emptyText = null;
		private int count = 0;
		
		public EfficientAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
		}

		public void setCount(int c) {
			count = c;
		}
		
		public void resetEmptyState() {
			emptyState = EMPTY_VIEW_NONE;
		}
		
		/**
		 * Switches to one placeholder row and redraws at once, leaving the loaded videoNodes
		 * untouched.
		 */
		public void showEmpty(int state, String text) {
			emptyState = state;
			emptyText = text;
			count = 1;
			notifyDataSetChanged();
		}
		
		public int getEmptyState() {
			return emptyState;
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderVideo holder;
			if(convertView == null){
				holder = new ViewHolderVideo();
				convertView = inflater.inflate(R.layout.mine_list_item, null);
				View rl_convertview = (View) convertView.findViewById(R.id.rl_convertview);
				int padding=(int)context.getResources().getDimension(R.dimen.channel_item_padding);
				rl_convertview.setPadding(padding, 1, padding, 0);
				bindViews(convertView, holder);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolderVideo) convertView.getTag();
			}
			bindItem(position, convertView, holder);
			return convertView;
		}
		
		/**
		 * Caches the child views of mine_list_item. It also holds two LayoutParams that bindItem
		 * switches between for video and album thumbnails.
		 */
		private class ViewHolderVideo
		{
			public ProgressBar loadingBar;
			public TextView ctrlText;
			public HttpThumbnailView thumbnail;
			public TextView nameText;
			public TextView durationText;
			public TextView descText;
			public TextView siteText;
			public ImageView playButton;
			public ImageView payIcon;
			public LinearLayout scoreLayout;
			public ImageView scoreBig;
			public ImageView scoreSmall;
			public ImageView newFlag;
			public TextView rewordText;
			public ImageView updateIcon;
			public TextView detailText;
			public RelativeLayout.LayoutParams videoIconParams;
			public RelativeLayout.LayoutParams albumIconParams;
			public RelativeLayout textLayout;
			public RelativeLayout emptyLayout;
			public ProgressBar emptyLoading;
			public TextView emptyTextView;
			public ImageView emptyImage;
			public LinearLayout emptyContainer;
		}
		
		/**
		 * Looks up each child once per inflated row. The play button gets the shared touchListener
		 * here, and bindItem later sets its position tag.
		 */
		private void bindViews(View convertView, ViewHolderVideo holder)
		{
			holder.emptyLayout = (RelativeLayout)convertView.findViewById(R.id.rl_item_empty);
			holder.emptyLoading = (ProgressBar)convertView.findViewById(R.id.item_loading);
			holder.emptyTextView = (TextView)convertView.findViewById(R.id.tv_item_empty);
			holder.emptyImage=(ImageView)convertView.findViewById(R.id.iv_item_empty);
			holder.emptyContainer = (LinearLayout)convertView.findViewById(R.id.ll_empty);
			holder.loadingBar = (ProgressBar)convertView.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView)convertView.findViewById(R.id.tv_ctrl);
			holder.thumbnail = (HttpThumbnailView)convertView.findViewById(R.id.icon);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.durationText = (TextView)convertView.findViewById(R.id.tv_duration);
			holder.playButton = (ImageView)convertView.findViewById(R.id.iv_play);
			holder.playButton.setOnTouchListener(touchListener);
			holder.descText = (TextView)convertView.findViewById(R.id.tv_desc);
			holder.siteText = (TextView)convertView.findViewById(R.id.tv_site);
			holder.payIcon = (ImageView)convertView.findViewById(R.id.iv_pay_icon);
			holder.scoreLayout = (LinearLayout)convertView.findViewById(R.id.lin_score);
			holder.scoreBig = (ImageView)convertView.findViewById(R.id.iv_score_big);
			holder.scoreSmall = (ImageView)convertView.findViewById(R.id.iv_score_small);
			holder.detailText=(TextView)convertView.findViewById(R.id.tv_detail);
			// Both params use the same icon width and differ only in height, one for videos and
			// one for albums.
			holder.videoIconParams =new RelativeLayout.LayoutParams(
					(int)context.getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
					(int)context.getResources().getDimension(R.dimen.inbox_page_list_item_icon_video_height));
			holder.albumIconParams = new RelativeLayout.LayoutParams(
					(int)context.getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
					(int)context.getResources().getDimension(R.dimen.inbox_page_list_item_icon_album_height));
			holder.newFlag=(ImageView)convertView.findViewById(R.id.iv_newflag);
			holder.rewordText = (TextView)convertView.findViewById(R.id.tv_reword);
			holder.textLayout = (RelativeLayout)convertView.findViewById(R.id.rl_textView);
			holder.updateIcon = (ImageView)convertView.findViewById(R.id.iv_update);
		}
		
		/**
		 * First hides the loading bar, control text and text block, then lets emptyState choose
		 * between the placeholder and a real row. Only EMPTY_VIEW_NONE goes on to fill the row
		 * from videoNodes at the same position.
		 */
		private void bindItem(final int position,View convertView, final ViewHolderVideo holder)
		{
			holder.loadingBar.setVisibility(View.GONE);
			holder.ctrlText.setVisibility(View.GONE);
			holder.textLayout.setVisibility(View.GONE);
			boolean showItem = false;
			switch(emptyState){
			case EMPTY_VIEW_NONE:
				showItem = true;
				holder.emptyLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.VISIBLE);
				break;
			case EMPTY_BTN_LOADING:
				holder.emptyLayout.setVisibility(View.VISIBLE);
				holder.emptyLoading.setVisibility(View.VISIBLE);
				holder.emptyTextView.setVisibility(View.VISIBLE);				
				holder.emptyImage.setVisibility(View.GONE);			
				// The loading row always shows the loading text and ignores emptyText.
				holder.emptyTextView.setText(context.getResources().getString(R.string.loading_more));	
				RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams) holder.emptyContainer.getLayoutParams();
				lp.height=(lp.height=(int)context.getResources().getDimension(R.dimen.mine_empty_height));
				holder.emptyContainer.setLayoutParams(lp);
				break;
			case EMPTY_BTN_RETRY:
				holder.emptyLayout.setVisibility(View.VISIBLE);
				holder.emptyLoading.setVisibility(View.GONE);
				holder.emptyTextView.setVisibility(View.VISIBLE);
				holder.emptyImage.setVisibility(View.VISIBLE);
				if(emptyText!=null){
					holder.emptyTextView.setText(emptyText);
				}
				holder.emptyImage.setVisibility(View.GONE);
				lp =(RelativeLayout.LayoutParams) holder.emptyContainer.getLayoutParams();
				lp.height=(int)context.getResources().getDimension(R.dimen.mine_empty_height);
				holder.emptyContainer.setLayoutParams(lp);				
				break;
			}
			if(showItem) {
				VideoNode node = null;
				boolean isAlbum=false;
				if(videoNodes !=null){
					// The adapter position is used directly as the videoNodes index, so videoNodes
					// must hold at least count entries.
					node = videoNodes.get(position);
				}
				if(node != null){
					isAlbum=KasUtil.isAlbum(node);
					// Thumbnail height follows albumId, where a value above 0 picks the album
					// params. The default image below follows KasUtil.isAlbum instead.
					if(node.albumId <=0)
						holder.thumbnail.setLayoutParams(holder.videoIconParams);
					else
						holder.thumbnail.setLayoutParams(holder.albumIconParams);
				}else{
					holder.thumbnail.setLayoutParams(holder.videoIconParams);
				}			
				if(node!=null) {
					int defalutImgID=R.drawable.default_thumbnail;
					if(isAlbum){
						defalutImgID=R.drawable.summary_thumb_bg;
					}
					holder.thumbnail.loadView(node.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context,node.thumbnailPath,null,null,defalutImgID);
					holder.nameText.setText(node.mstrTitle);
					holder.nameText.setMaxLines(2);
					holder.payIcon.setVisibility(node.payType == 0 ? View.GONE : View.VISIBLE);
					// A title on more than one line leaves one line for the description; otherwise
					// it gets two.
					if(holder.nameText.getLineCount() >1)
						holder.descText.setMaxLines(1);
					else
						holder.descText.setMaxLines(2);
					if(node.newFlag!=null){
						if(node.newFlag.equalsIgnoreCase("1")){
							holder.newFlag.setVisibility(View.VISIBLE);
						}else{
							holder.newFlag.setVisibility(View.GONE);
						}
					}else{
						holder.newFlag.setVisibility(View.GONE);
					}
					if(node.rewordText != null && node.rewordText.length() >0){
						holder.rewordText.setText(node.rewordText);
						holder.rewordText.setVisibility(View.VISIBLE);
					}else{
						holder.rewordText.setVisibility(View.GONE);
					}
					if(node.score != null && node.score.length() >0){
						holder.scoreLayout.setVisibility(View.VISIBLE);
						// A score such as "8.5" is split at the dot into "8" and "5". Each part
						// goes to KasUtil.getDrawableId with the big or small prefix. A 0 result
						// for either part, or a score with no dot such as "8", hides the whole
						// score block.
						String[] temp=node.score.split("\\.");
						if(temp.length >1){
							if(temp[0] != null && temp[0].length() >0){
								int drawX=KasUtil.getDrawableId(context, temp[0], "iv_score_big_");
								if(drawX !=0){
									holder.scoreBig.setBackgroundResource(drawX);
								}else{
									holder.scoreLayout.setVisibility(View.GONE);
								}
							}
							if(temp[1] != null && temp[1].length() >0){
								int draw=KasUtil.getDrawableId(context, temp[1], "iv_score_small_");
								if(draw !=0){
									holder.scoreSmall.setBackgroundResource(draw);
								}else{
									holder.scoreLayout.setVisibility(View.GONE);
								}
							}
						}else{
							holder.scoreLayout.setVisibility(View.GONE);
						}
					}else{
						holder.scoreLayout.setVisibility(View.GONE);
					}
					holder.detailText.setVisibility(View.GONE);
					// Albums show the play button, the description or a not-available text, and
					// the detail line. Types "3" and "2" show no play button and only a non-empty
					// description. Every other node shows the play button and a duration when it
					// is above 0.
					if(isAlbum){
						holder.playButton.setVisibility(View.VISIBLE);
						holder.durationText.setVisibility(View.GONE);
						if(node.description !=null && node.description.trim().length() >0){
							holder.descText.setText(node.description);
						}else{
							holder.descText.setText(R.string.str_video_duration_not_available);
						}
						holder.descText.setMaxLines(1);
						holder.descText.setVisibility(View.VISIBLE);
						holder.nameText.setMaxLines(1);
						if(node!=null){
							holder.detailText.setText(node.detail);
						}
						holder.detailText.setVisibility(View.VISIBLE);
					}else if(node.type !=null && (node.type.equalsIgnoreCase("3")||node.type.equalsIgnoreCase("2"))){
						holder.playButton.setVisibility(View.GONE);
						holder.durationText.setVisibility(View.GONE);
						if(node.description !=null && node.description.length() >0){
							holder.descText.setText(node.description);
							holder.descText.setVisibility(View.VISIBLE);
						}else{
							holder.descText.setVisibility(View.GONE);
						}
					}else{
						holder.playButton.setVisibility(View.VISIBLE);
						if(node.duration <= 0){
							holder.durationText.setText(R.string.str_video_duration_not_available);
							holder.durationText.setVisibility(View.GONE);
						}else{
							// The duration is cast to int before formatting.
							holder.durationText.setText(KasUtil.formatDuration((int)node.duration));
							holder.durationText.setVisibility(View.VISIBLE);
						}
						holder.descText.setVisibility(View.GONE);						
					}

					// Site text is built from the sources, with the last argument true for
					// non-albums. Null or empty sources clear it.
					if(node.sources != null){
						if(node.sources.size() >0){	
							SpannableStringBuilder biggerText = KasUtil.buildSiteText(context, node.sources, !isAlbum);
							holder.siteText.setText(biggerText);
						}else{
							holder.siteText.setText("");
						}
					}else{
						holder.siteText.setText("");
					}
					// touchListener reads this tag to find the node, so it is set again on every
					// bind of a recycled row.
					holder.playButton.setTag(Integer.valueOf(position));	

					// A numeric updateCount of 1 or more shows the update icon.
					int num = KasUtil.toInt(node.updateCount);
					if (num >= 1) {
						holder.updateIcon.setVisibility(View.VISIBLE);
					}else{
						holder.updateIcon.setVisibility(View.GONE);
					}
				}
			}		
		}
		
		/**
		 * Swaps the play icon between its pressed and normal images and starts playback on
		 * ACTION_UP. Returning true only for ACTION_DOWN keeps the later events of the same
		 * gesture coming to this listener.
		 */
		View.OnTouchListener touchListener=new  View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int position = (Integer)v.getTag();
				ImageView iv = (ImageView)v;
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						iv.setImageResource(R.drawable.btn_play_dir_pressed);
						break;
					case MotionEvent.ACTION_UP:
						iv.setImageResource(R.drawable.btn_play_dir_normal);
						VideoNode node = videoNodes.get(position);
						if(node != null) {
							// Playback needs playState 0 and at least one source; otherwise a
							// cannot-play toast appears. Type "1" plays the album by albumId, and
							// any other type plays the node itself from 0.
							if(node.playState == 0 && node.sources != null && node.sources.size() > 0) {
								if(node.type.equals("1")) {
									KasUtil.playAlbum(context, String.valueOf(node.albumId), node.type);
								}else {
									KasUtil.playVideo(context, node, 0);
								}
							}else
								Toast.makeText(context, context.getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();						
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						iv.setImageResource(R.drawable.btn_play_dir_normal);
						break;
				}
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		};	
	}
}
