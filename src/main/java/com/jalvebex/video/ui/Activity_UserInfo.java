/*
 * Shows one user's profile page: header, name, gender and age, last-login time, friend and fan
 * controls, and a list of that user's content groups. onCreate reads the target user id from the
 * intent, checks network and login, and asks ProfileListManager to load the profile. The result
 * arrives later as messages through onMessage, which fills the views from the profile stored in
 * DBManager_UserProfile. The callback is registered in onResume and unregistered in onPause, so
 * replies arriving while the activity is paused are not received. Friend, blacklist and message
 * actions go through SNSManager and are confirmed by completion messages that update the shared
 * isFriend, fansCount and userProfile fields.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.UserProfile;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.ProfileListManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasListView;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasReportDialog;
import com.jalvebex.video.widget.PersonalScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity that receives app messages through IMsgCallback and, as a thumbnail display callback,
 * gets finished thumbnails that it posts back through its Handler.
 */
public class Activity_UserInfo extends Activity implements IMsgCallback, HttpThumbnailViewDispRunnable.IDispThumbnail {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the application has not finished initializing, the page closes at once, before any
		// view or field is set up.
		if(!VideoBoxApp.mbInited)
		{
			finish();			
			return ;
		}
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.useinfo_page);
		// init values
		initViews();
		// The caller must pass the target user id under this extra key; with no extras at all, the
		// getString call below throws.
		Bundle bundle = getIntent().getExtras();
		userId = bundle.getString("com.jalvebex.video.userid");
		
		// With no network the page shows the no-network empty state and loads nothing; the empty
		// icon in that state is made not clickable.
		if(KasUtil.isNetworkAvailable())
		{
			//check if user has logined
			LoginManager lm = LoginManager.getInstance();
			if(lm != null)
			{
				if(!lm.isLoggedIn())
				{
					this.showEmptyState(true, getString(R.string.str_inbox_login_notify));
				}
				else
				{
					// isSelf decides which action rows are shown, whether last-login time is
					// shown, and which profile messages are accepted in onMessage.
					isSelf = userId.equals(SharedPreference_Manager.getInstance().getUserId());

					// Starts the asynchronous load; progress and results come back as
					// TYPE_GETUSERPROFILE_START and TYPE_GETUSERPROFILE_COMPLETE messages.
					ProfileListManager.getInstance().loadUserProfile(userId);
					updateActionsForViewer(isSelf);
				}
			}
		}
		else
		{
			this.showEmptyState(true, getString(R.string.s_no_available_network));
		}
	}
	/**
	 * init views
	 */
	private void initViews()
	{
		// select title
		View v2 = findViewById(R.id.rl_myreview);
		// Finds and configures the title bar, header image, empty-state views, action rows and the
		// content list; must run after setContentView because every lookup depends on that layout.
		v2.setVisibility(View.VISIBLE);
		View v3 = findViewById(R.id.iv_title_arrow);
		v3.setVisibility(View.GONE);
		// hide search btn
		Button btnSearch = (Button)findViewById(R.id.btn_search);
		btnSearch.setVisibility(View.INVISIBLE);
		//back button
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
		// user info
		headIcon = (HttpThumbnailView)findViewById(R.id.iv_head_icon_user);
		headIcon.setVisibility(View.VISIBLE);
		//set head icon pos
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_titlebg);
		// A height of 0 means no title background height is set, and the layout's own sizes are
		// kept.
		if (VideoBox.getTitleBgHeight() != 0)
		{
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(0, 0);
			param.height = VideoBox.getTitleBgHeight();
			param.width = VideoBox.getScreenWidth();
			rl.setLayoutParams(param);
			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(0, 0);
			param2.height = VideoBox.getScreenWidth();
			param2.width = VideoBox.getScreenWidth();
			// The header image is a square as wide as the screen, moved up by half of headerOffset
			// so part of it sits above the title area.
			param2.setMargins(0, -(VideoBox.headerOffset/2), 0, 0);
			headIcon.setLayoutParams(param2);
		}

		PersonalScrollView ps = (PersonalScrollView)findViewById(R.id.mykas_sv);
		ps.setHeadView(headIcon);
		
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.str_useinfo));
		emptyLayout = (RelativeLayout)findViewById(R.id.rl_emptyex);
		contentLayout = (RelativeLayout)findViewById(R.id.useinfo_view);
		emptyIcon = (ImageView)findViewById(R.id.iv_emptyex);
		// Retry while offline only shows a toast if the page is in the foreground; showEmptyState
		// later replaces this listener with one that matches the message it shows.
		emptyIcon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(KasUtil.isNetworkAvailable())
				{
					ProfileListManager.getInstance().loadUserProfile(userId);
				}
				else if(!isPaused)
					Toast.makeText(Activity_UserInfo.this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
			
		});
		emptyText = (TextView)findViewById(R.id.tv_emptyex);
		loadingBar = (ProgressBar)findViewById(R.id.pv_loadingex);

		initPlaceholder();
		// action buttons
		initActionViews();
		// my kas
		KasListView kasList = (KasListView)findViewById(R.id.mykas_list);
		// The adapter starts with zero rows until a profile load reports how many groups to show.
		kasAdapter = new MyKasAdapter(this);
		kasList.setAdapter(kasAdapter);
	}
	
	private void initPlaceholder()
	{
	}
	private void initActionViews()
	{
		addFriendButton = (TextView)findViewById(R.id.btn_addfriend);
		View item = findViewById(R.id.rl_addfriend);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isAddingFriend blocks repeat taps until the add or delete completion message
				// clears it, so only one request is in flight.
				if(!isAddingFriend)
				{
					isAddingFriend = true;
					showProgress(getString(R.string.STR_HOLD_ON));
					// The same row toggles: it removes the friend when isFriend is set and adds
					// one otherwise, with userProfile required to be loaded.
					if(isFriend)
					{
						SNSManager.getInstance().delFriend(userProfile.userId);
					}
					else
					{
						SNSManager.getInstance().addFriend(userProfile.userId);
					}
				}
			}
		});
		// say hello
		item = findViewById(R.id.rl_sayhello);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSayHelloDialog();
			}
		});
		// my friend
		item = findViewById(R.id.rl_friend);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_UserInfo.this, Activity_Friend.class);
				// This row is visible only on one's own page, so it opens the friend list for the
				// stored own user id.
				intent.putExtra("com.jalvebex.video.userid", SharedPreference_Manager.getInstance().getUserId());
				startActivity(intent);
			}
		});
		// my msg
		item = findViewById(R.id.rl_msg);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_UserInfo.this, Activity_Message.class);
				startActivity(intent);
			}
		});
		nameView = (TextView)findViewById(R.id.tv_my_name);
		detailView = (TextView)findViewById(R.id.tv_my_detail);
		// Descriptions can span several lines.
		detailView.setSingleLine(false);
		genderAgeView = (TextView)findViewById(R.id.tv_gender_age);
		loginTimeView = (TextView)findViewById(R.id.tv_logintime);
	}
	
	/**
	 * Copies profile fields into the views and sets the friend state. A null profile leaves the
	 * views unchanged.
	 */
	private void showProfile(UserProfile userProfile)
	{
		if(userProfile == null)
			return;
		String name = userProfile.nickName;
		String detail = userProfile.description;
		String gender = userProfile.gender;
		String age = userProfile.age;
		String iconUrl = userProfile.iconUrl;
		String logintime = userProfile.lastLoginTime;
		// fanCount arrives as a string; the parsed value is what later add and remove messages
		// increase or decrease.
		fansCount = KasUtil.parseInt(userProfile.fanCount);
		// fall back to the user name when no nickname is set
		if(name == null || name.length() == 0){
			name = userProfile.userName;
		}
		
		nameView.setText(name);
		if(detail == null || detail.length() == 0)
			detailView.setVisibility(View.GONE);
		else
			detailView.setText(detail);
		
		// Any gender other than f or m, including null, keeps 0, which clears the background of
		// the gender and age badge.
		int drawableId = 0;
		if(gender!=null && gender.equalsIgnoreCase("f"))
				drawableId = R.drawable.myinfo_gender_f_bg;
		else if(gender!=null &&gender.equalsIgnoreCase("m"))
				drawableId = R.drawable.myinfo_gender_m_bg;
		if(genderAgeView != null)
		{
			genderAgeView.setBackgroundResource(drawableId);	
			if(age!=null && age.length()>0)
				genderAgeView.setText(String.format(getString(R.string.str_age),age));
			else
				genderAgeView.setText("");
		}
		// Last-login time is shown only when viewing another user; on one's own page the view
		// keeps its layout default.
		if(loginTimeView != null && !isSelf)
		{
			if(logintime != null && logintime.length() > 0)
			{
				loginTimeView.setVisibility(View.VISIBLE);
				// The stored time is parsed as epoch milliseconds and turned into relative text by
				// formatTimeAgo.
				String string = formatTimeAgo(KasUtil.parseLong(logintime));
				loginTimeView.setText(string);
			}
			else
				loginTimeView.setVisibility(View.GONE);
		}
		
		if(headIcon != null)
		{
			//load head icon
			String url = isSelf?KasUtil.getMyHeadIconPath(iconUrl):KasUtil.getUserHeadIconPath(iconUrl);
			// The header is drawn first from headerUrl with the album header drawable as default;
			// no display callback is passed for this load.
			headIcon.loadView(userProfile.headerUrl, null, userProfile.headerPath, null, null, R.drawable.album_header_bg);
			// When headerUrl differs from iconUrl, the icon is loaded as well, into the own or
			// other-user local path computed above, with this activity as display callback; a null
			// headerUrl skips it.
			if(userProfile.headerUrl != null && !userProfile.headerUrl.equals(iconUrl))
				headIcon.loadView(iconUrl, this, url, null, null, 0);
		}

		// Relations 1 and 3 count as friends; every other value, including an unparsable string,
		// counts as not a friend.
		int relation = KasUtil.parseInt(this.userProfile.friendStatus);
		isFriend = (relation == 1 || relation == 3)?true:false;
		updateFriendButton(isFriend);
	}
	
	/**
	 * Rebuilds the friend button label and icon from the isFriend field and fansCount; the
	 * parameter is not read.
	 */
	private void updateFriendButton(boolean isFriend)
	{
		// update friend button
		if(fansCount<0)
			fansCount = 0;
		// Builds HTML such as "  (<font color=...>5</font>fans)" and appends it to the add or
		// cancel text, so the fan count is drawn in the user-name color.
		String fansCountStr = "  (<font color="+getResources().getColor(R.color.username)+">"+
				fansCount+"</font>"+getString(R.string.STR_FANS)+")";
		
		// Friends see the cancel-friend text and icon; others see the add-friend text and icon.
		if(this.isFriend)
		{
			addFriendButton.setText(Html.fromHtml(getString(R.string.str_useinfo_cancelfriend)+fansCountStr));
			addFriendButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_cancel_friend, 0, 0, 0);
		}
		else
		{
			addFriendButton.setText(Html.fromHtml(getString(R.string.str_useinfo_addfriend)+fansCountStr));
			addFriendButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_add_friend, 0, 0, 0);
		}
	}
	

	/**
	 * Unregisters the message callback and marks the page paused; replies arriving after this are
	 * not handled by this page.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// unregister msg callback
		MsgManager.getInstance().unregisterCallback(msgCallbackId);	
		isPaused = true;
		kasAnalyse.stopTimedEvent("UserInfo");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// register msg callback
		msgCallbackId = MsgManager.getInstance().registerCallback(this);
		isPaused = false;		
		HttpThumbnailView.resumeThread();
		kasAnalyse.startTimedEvent("UserInfo");
	}
	
	@Override
	protected void onDestroy()
	{
		KasLog.info(TAG, "ondestroy");
		super.onDestroy();
		
		// Clearing the handler makes display() drop any thumbnail that finishes after the activity
		// is destroyed.
		if(handler != null)
		{
			handler = null;
		}
		if(sayHelloDialog != null)
		{
			sayHelloDialog.release();
			sayHelloDialog = null;
		}
		if(reportDialog != null)
		{
			reportDialog.release();
			reportDialog = null;
		}
		if(progressDialog != null)
		{
			progressDialog.destroy();
			progressDialog = null;
		}
		if(popupWindow != null)
			popupWindow.dismiss();
		popupWindow = null;
		popupAdapter = null;
		genderAgeView = null;
	}	
	
	/**
	 * Turns an epoch-millisecond time into relative text, using the string resources from
	 * KasConfigManager.app, so it needs no activity instance.
	 */
	public static String formatTimeAgo(long ms)
	{
		// Worked values: sub 90000 ms gives 1 minute; 18000000 ms gives 5 hours; 259200000 ms
		// gives 3 days; a future time makes sub negative and falls into the first branch.
		long sub = System.currentTimeMillis() - ms;
		// Anything up to one minute, including negative differences, is reported as 1 minute.
		if(sub <= 60000)//一分钟内
			return String.format(KasConfigManager.app.getString(R.string.str_userinfo_min_ago), 1);
		else if(sub <= 60*60000)//一小时内
			return String.format(KasConfigManager.app.getString(R.string.str_userinfo_min_ago), (int)(sub/60000));
		else if(sub <= 1000*3600*24)//一天内
			return String.format(KasConfigManager.app.getString(R.string.str_userinfo_hour_ago), (int)(sub/(1000*3600)));
		else if(sub <= 30L*1000*3600*24)//一个月内
			return String.format(KasConfigManager.app.getString(R.string.str_userinfo_day_ago), (int)(sub/(1000*3600*24)));
		
		// Beyond 30 days, the absolute date is shown in year-month-day form in the default time
		// zone; the 30L literal keeps the limit of 2592000000 from overflowing int.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(ms);
		return sdf.format(date);
	}
	/**
	 * update page according paras
	 */
	private void showEmptyState(boolean showEmpty, String toast)
	{
		// Switches between the page-level empty panel and the content; the icon's image and click
		// action follow from which message text is passed.
		if(showEmpty)
		{
			emptyLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			if(null != toast)
			{
				emptyText.setText(toast);
				emptyText.setVisibility(View.VISIBLE);
				emptyIcon.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				// Message text is matched case-insensitively against string resources: the login
				// text makes the icon start login with request code 120, which onMessage checks.
				if(toast.compareToIgnoreCase(getString(R.string.str_inbox_login_notify))==0)
				{
					emptyIcon.setClickable(true);
					emptyIcon.setImageResource(R.drawable.ic_gallery_empty_login);
					emptyIcon.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							LoginManager lm = LoginManager.getInstance();
							if(lm != null && !lm.isLoggedIn())
							{
								lm.login(false, 120, Activity_UserInfo.this);
							}
						}
					});
				}
				else if(toast.compareToIgnoreCase(getString(R.string.s_no_wifi))==0
						|| toast.compareToIgnoreCase(getString(R.string.s_no_available_network))==0)
				{
					// Offline states make the icon not clickable, since retrying cannot succeed.
					emptyIcon.setClickable(false);
					emptyIcon.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				}
				else
				{
					// Any other message, such as network busy, makes the icon reload the profile
					// when tapped.
					emptyIcon.setImageResource(R.drawable.ic_gallery_empty);
					emptyIcon.setClickable(true);
					emptyIcon.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							ProfileListManager.getInstance().loadUserProfile(userId);
						}
					});
				}
			}
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * update page loading status
	 */
	private void showLoading(boolean loading)
	{
		// Loading state hides the content and the empty icon and shows the spinner with loading
		// text; null checks let it run before the views are found.
		if(loading)
		{
			if(contentLayout != null)
				contentLayout.setVisibility(View.GONE);
			if(emptyLayout != null)
				emptyLayout.setVisibility(View.VISIBLE);
			if(emptyIcon != null)
				emptyIcon.setVisibility(View.GONE);
			if(loadingBar != null)
				loadingBar.setVisibility(View.VISIBLE);
			if(emptyText != null)
			{
				emptyText.setText(getString(R.string.str_dialog_loading_content));
				emptyText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(contentLayout != null)
				contentLayout.setVisibility(View.VISIBLE);
			if(emptyLayout != null)
				emptyLayout.setVisibility(View.GONE);
			if(emptyIcon != null)
				emptyIcon.setVisibility(View.GONE);
			if(loadingBar != null)
				loadingBar.setVisibility(View.GONE);
			if(emptyText != null)
				emptyText.setVisibility(View.GONE);
		}
	}
	/**
	 * update pages'detail empty state according paras
	 */
	private void showDetailEmptyState(boolean showEmpty, String toast)
	{
		// Works on the inner empty panel inside the content layout, not the page-level one, so the
		// profile header stays visible while only the content area shows its empty message.
		RelativeLayout emptyLayout = (RelativeLayout)contentLayout.findViewById(R.id.rl_empty);
		TextView emptyText = (TextView)contentLayout.findViewById(R.id.tv_empty);
		ImageView emptyIcon = (ImageView)contentLayout.findViewById(R.id.iv_empty);
		ProgressBar loadingBar = (ProgressBar)contentLayout.findViewById(R.id.pv_loading);
		if(showEmpty)
		{
			emptyLayout.setVisibility(View.VISIBLE);
			if(null != toast)
			{
				emptyText.setText(toast);
				emptyText.setVisibility(View.VISIBLE);
				emptyIcon.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				// The inner icon is never clickable; only its image changes with the message text.
				emptyIcon.setClickable(false);
				if(toast.compareToIgnoreCase(getString(R.string.str_inbox_login_notify))==0)
				{
					emptyIcon.setImageResource(R.drawable.ic_gallery_empty_login);
				}
				else if(toast.compareToIgnoreCase(getString(R.string.s_no_wifi))==0
						|| toast.compareToIgnoreCase(getString(R.string.s_no_available_network))==0)
				{
					emptyIcon.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				}
				else
				{
					emptyIcon.setImageResource(R.drawable.ic_gallery_empty);
				}
			}
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Handles every app message the page cares about; arg2 is treated as the result code, with 0
	 * meaning success.
	 */
	@Override
	public void onMessage(IMsg msg)
	{
		switch (msg.getType())
		{
		// For login, arg1 0 is success; any other value only logs an error.
		case TYPE_USERMANAGER_LOGIN:
			if(msg.getArg1()==0)
			{
                switch (msg.getArg2()) 
                {
                    // 120 is the request code passed to lm.login in showEmptyState, so only logins
                    // started from this page reload the profile.
                    case 120:
                    {
                    	LoginManager lm = LoginManager.getInstance();
    					long userId = lm.getUserInfo().getUserId();
    					// After login the stored own user id is updated, and isSelf is worked out
    					// again against the logged-in id.
    					isSelf = this.userId.equals(String.valueOf(userId));
    					SharedPreference_Manager.getInstance().setUserId(String.valueOf(userId));
    					
    					ProfileListManager.getInstance().loadUserProfile(this.userId);
    					updateActionsForViewer(isSelf);
                    }
                    	break;
                }
			}
			else
			{
				KasLog.error(TAG, "login failed");
			}
			break;
		case TYPE_GETUSERPROFILE_START:
		{
			Object obj = msg.getData();
			// The message data says whether the load was for one's own profile; a null counts as
			// not own, and a mismatch with this page's isSelf is ignored.
			boolean isSelf = obj!=null?(Boolean)obj:false; 
			if(isSelf == this.isSelf)
			{
				showLoading(true);
			}
		}
			break;
		case TYPE_GETUSERPROFILE_COMPLETE:
		{
			Object obj = msg.getData();
			boolean isSelf = obj!=null?(Boolean)obj:false; 
			if(isSelf == this.isSelf)
			{
				showLoading(false);
				// On success the profile is read back from the local database rather than from the
				// message.
				if(msg.getArg2() == 0)
				{
					showEmptyState(false, null);
					// The profile is looked up by this page's userId in the database.
					userProfile = ((DBManager_UserProfile)DBManager_UserProfile.getInstance()).getUserProfile(userId);
					if(userProfile == null)
					{
						KasLog.error(TAG, "get mUserProfile is null!");
						showEmptyState(true, getString(R.string.s_network_busy));
						setListCount(0);
						break;
					}
					// arg1 is the number of content groups; it becomes the row count of the
					// content list.
					int kasCount = msg.getArg1();
					showProfile(userProfile);
					// Zero groups shows the inner "no profile" empty panel and an empty list while
					// the header stays filled.
					if(msg.getArg1() > 0)
					{					
						showDetailEmptyState(false, null);
						setListCount(kasCount);
					}
					else
					{
						showDetailEmptyState(true, getString(R.string.STR_NO_USER_PROFILE));
						setListCount(0);
					}
				}
				else
				{
					showEmptyState(true, getString(R.string.s_network_busy));
					setListCount(0);
				}	
			}
		}
			break;
		case TYPE_ADDFRIEND_COMPLETE:
		case TYPE_DELFRIEND_COMPLETE:
		{
			// Add and delete share one path: the in-flight flag is cleared and only the hold-on
			// progress dialog is dismissed.
			isAddingFriend = false;
			dismissProgress( getString(R.string.STR_HOLD_ON) );
			if(msg.getArg2() == 0)
			{
				// On success the relation flips and the fan count follows, e.g. 5 fans becomes 6
				// after add and 4 after delete.
				isFriend = !isFriend;
				if(isFriend)
					fansCount ++;
				else
					fansCount --;
				updateFriendButton(isFriend);
				
				// Resetting friendStatus to 0 makes the popup row show the add-to-blacklist label
				// again.
				if(isFriend)
					userProfile.friendStatus = String.valueOf(0);
				// popupAdapter is set in showPopupMenu, which runs only when viewing another user.
				popupAdapter.notifyDataSetChanged();
			}
		}
			break;
		case TYPE_ADDTOBLACKLIST_COMPLETE:
			if(msg.getArg2() == 0)
			{
				//update view
				userProfile.friendStatus = String.valueOf(4);
				((DBManager_UserProfile)DBManager_UserProfile.getInstance()).saveUserProfile(userProfile);

				// Status 4 is the blacklisted state; a friend who is blacklisted stops being a
				// friend, so one fan is taken off.
				if(isFriend)
					fansCount --;
				isFriend = false;
				updateFriendButton(isFriend);
				popupAdapter.notifyDataSetChanged();
			}
			else
				KasLog.error(TAG, "TYPE_ADDTOBLACKLIST_COMPLETE error, rc = "+msg.getArg2());
			break;
		case TYPE_DELFROMBLACKLIST_COMPLETE:
			if(msg.getArg2() == 0)
			{
				// Removal from the blacklist resets the status to 0 in memory and in the database,
				// and the user is left as not a friend.
				userProfile.friendStatus = String.valueOf(0);
				((DBManager_UserProfile)DBManager_UserProfile.getInstance()).saveUserProfile(userProfile);

				isFriend = false;
				updateFriendButton(isFriend);
				popupAdapter.notifyDataSetChanged();
			}
			else
				KasLog.error(TAG, "TYPE_DELFROMBLACKLIST_COMPLETE error, rc = "+msg.getArg2());
			break;
		case TYPE_SENDMESSAGE_START:
			// Send start and complete share the STR_ADDING text, so dismissProgress closes only
			// this dialog.
			showProgress( getString(R.string.STR_ADDING) );
			break;
		case TYPE_SENDMESSAGE_COMPLETE:
			dismissProgress( getString(R.string.STR_ADDING) );
			if(msg.getArg2() == 0)
			{
				// The say-hello dialog closes only on success; on failure it stays open with the
				// typed text.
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

	/**
	 * Called when a thumbnail has finished loading; the view update is posted onto the handler.
	 */
	@Override
	public void display(HttpThumbnailView v) {
		//update dispaly
		Handler h = this.handler;
		// A null handler means the activity is destroyed, and the update is dropped.
		if(h != null){
			HttpThumbnailViewDispRunnable run = new HttpThumbnailViewDispRunnable(v);
			h.post(run);
		}
	}
	/**
	 * Sets how many group rows the content list shows and redraws it; ignored before the adapter
	 * exists.
	 */
	public void setListCount(int count)
	{
		if(kasAdapter != null)
		{
			kasAdapter.setCount(count);
			kasAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * open item
	 * @param groupPos
	 * @param rowPos the row position
	 */
	private void openItem(int groupPos, int rowPos)
	{
		// Opens the item at rowPos in group groupPos; thumbnails keep tag -1 when they are empty,
		// and the negative check makes taps on them do nothing.
		if(groupPos<0||rowPos<0)
			return;
		
		// The group key selects the ProfileItem; a rowPos beyond its items throws in the list get.
		String type = userProfile.profileKeys.get(groupPos);					
		ItemInfo it = userProfile.profileItems.get(type).items.get(rowPos);				
		
		if(it != null)
		{
			// For group types 1, 2 and 3, ProfileListManager is told the user and type before
			// opening, then item type 1 opens a channel and item type 0 plays a video.
			if(type.equals("2")
					|| type.equals("1")
					|| type.equals("3"))
			{
				ProfileListManager.getInstance().setUserAndType(this.userProfile.userId, type);
				if(it.type.equals("1"))
					KasUtil.openChannel(this, it.id, it.type);
				else if(it.type.equals("0"))
				{
					String url = null;
					// The first source url is passed if present; otherwise null is passed to
					// playVideo.
					if(it.sources!=null && it.sources.size()>0)
					{
						url = it.sources.get(0).url;
					}
					KasUtil.playVideo(this,it.id,it.type,url,0,0);
				}
				return;
			}
			else if(type.equals("4"))
			{
				// Type 4 items open the detail page with the item id and group type.
				Intent intent = new Intent(Activity_UserInfo.this, Activity_DynamicDetail.class);
				intent.putExtra("com.jalvebex.video.itemid", it.id);
				intent.putExtra("com.jalvebex.video.itemtype", type);
				startActivity(intent);
				return;
			}
			// Any other group type only shows a toast.
			Toast.makeText(this, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows message and friend rows on one's own page, and add-friend, say-hello and the title
	 * menu on another user's page.
	 */
	private void updateActionsForViewer(boolean isSelf)
	{
		if(!isSelf)
		{
			findViewById(R.id.rl_msg).setVisibility(View.GONE);
			findViewById(R.id.rl_friend).setVisibility(View.GONE);
			findViewById(R.id.rl_addfriend).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_sayhello).setVisibility(View.VISIBLE);
			
			Button btnMore = (Button)findViewById(R.id.btn_titlemenu);
			btnMore.setVisibility(View.VISIBLE);
			// The menu button only opens the popup once a profile has loaded, since the popup rows
			// read userProfile.
			btnMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(userProfile != null)
					{
						showPopupAt(findViewById(R.id.btn_titlemenu), 0, 0);
					}	
				}
			});
			
			// popupItems holds a label and action code per row; labels are read once from
			// KasConfigManager.app when the class is initialized.
			ArrayList<String> pop = new ArrayList<String>();
			int count = popupItems.length;
			for(int i = 0; i<count; i++)
				pop.add((String)popupItems[i][0]);
			
			// Builds the popup once per call; the listener maps a row position to its action code
			// through popupItems.
			showPopupMenu(pop, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	            	if(popupWindow != null)
	            		popupWindow.dismiss();

	    			// Positions beyond the table are ignored.
	    			if(position >= popupItems.length)
	    				return;
	    			int action = (Integer) popupItems[position][1];
	            	switch (action) {
	            	case 0://add to blacklist or cancel from blacklist
	            	{
            			// Action 0 toggles: status 4 removes from the blacklist, any other status
            			// adds; the result arrives as a blacklist completion message.
            			int relation = KasUtil.parseInt(userProfile.friendStatus);
            			if(relation == 4)
            				SNSManager.getInstance().delFromBlacklist(userId);
            			else
            				SNSManager.getInstance().addToBlacklist(userId);
	            	}
						break;
					case 1://report
						showReportDialog();
						break;
	            	default:
	            		break;
	        		}	
				}
			});
		}
		else
		{
			findViewById(R.id.rl_msg).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_addfriend).setVisibility(View.GONE);
			findViewById(R.id.rl_sayhello).setVisibility(View.GONE);
		}
	}

	// add to blacklist, report.
	private final static Object[][] popupItems = {
		{KasConfigManager.app.getString(R.string.STR_ADD2BLACKLIST),0},
		{KasConfigManager.app.getString(R.string.str_report),1},
	};
	
    /**
     * show send say hello dialog
     */
    private void showSayHelloDialog()
    {
    	// The dialog is built once and reused, so text typed earlier can still be there when it
    	// reopens.
    	if(null == sayHelloDialog)
    	{
    		sayHelloDialog = new KasEditorDialog(this);
    		sayHelloDialog.enableCancelButton();
    		// Cancel does nothing extra here.
    		sayHelloDialog.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener(){
				@Override
				public void onCancelClick(View v) {						
				}
    		});
    		sayHelloDialog.enableOkButton();
    		sayHelloDialog.showInput(); // the one box that OK reads (getText)
    		sayHelloDialog.setTitle(getString(R.string.str_useinfo_sayhello));
    		sayHelloDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener(){
				@Override
				public void onOkClick(View v) {
					// Text is trimmed; empty or blank input only shows a toast and sends nothing.
					String text = sayHelloDialog.getText();
					if(text != null)
						text = text.trim();
					if(text != null && text.length()>0)
					{
						SNSManager.getInstance().sendMessage(userId, text);
					}
					else
						Toast.makeText(Activity_UserInfo.this, Activity_UserInfo.this.getString(R.string.review_submit_empty), Toast.LENGTH_SHORT).show();
				}
    		});
    	}

    	// Sending starts asynchronously; the dialog closes in onMessage when the send succeeds.
    	sayHelloDialog.show();
    }	
	
	/**
	 * Toggles the popup below the anchor: shows it when hidden and dismisses it when showing; does
	 * nothing before showPopupMenu has built it.
	 */
	private void showPopupAt(View anchor, int xOffset, int yOffset)
	{
		if(popupWindow != null)
        {
         	if(!popupWindow.isShowing())
         	{
         		popupWindow.showAsDropDown(anchor, xOffset, yOffset);
         	}
         	else
         	{
         		popupWindow.dismiss();
         	}
        }
	}

	// show popup list
	private void showPopupMenu(ArrayList<String> popupItems, AdapterView.OnItemClickListener itemClickListener) {
		// Inflates the popup list, binds a PopupListAdapter sized to the given labels, and stores
		// both in fields that blacklist messages later refresh.
		View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.friend_popup, null);
        ListView listView = (ListView)popupView.findViewById(R.id.popup_list);      
        popupAdapter = new PopupListAdapter(this,popupItems);
        listView.setAdapter(popupAdapter);
        
        if(itemClickListener != null)
        	listView.setOnItemClickListener(itemClickListener);
        
        popupAdapter.setCount(popupItems.size());
        // 200 px wide; -2 is WRAP_CONTENT for the height.
        popupWindow = new PopupWindow(popupView, 200, -2);
        popupWindow.setFocusable(true);
        // Focusable and outside-touchable with a background set, so a tap outside or back closes
        // the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.friend_popup_bg));
        popupWindow.update();
	}

	/**
	 * The report dialog is created on first use and reused; each show is for the current userId.
	 */
	private void showReportDialog()
	{
		if(reportDialog == null)
			reportDialog = new KasReportDialog(this);

		reportDialog.show(userId);
	}
	
    /**
     * show progress dialog
     */
    private void showProgress(String tips)
    {
    	//destroy old progress
    	if(null != progressDialog)
    	{
    		// Only one progress dialog exists at a time; showing a new one destroys the old.
    		progressDialog.destroy();
    		progressDialog = null;
    	}
    	//create a progress
    	progressDialog = new KasProgressDialog(this, new KasProgressDialog.OnKasProgressCancelListener() {
			@Override
			public void onCancel2(DialogInterface dialog) {
			}
    	});
    	progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
    	progressDialog.setMessage(tips);
    	progressDialog.show();
    }    	
    /**
     * dimiss progress dialog
     */
    private void dismissProgress(String tips)
    {
    	// Dismisses only when the showing dialog's message equals tips, so a hold-on completion
    	// cannot close a sending dialog.
    	if(null != progressDialog && progressDialog.isShowing() )
    	{  
    		if(tips.equals(progressDialog.getMessage()))
    			progressDialog.dismiss();
    	}
    }	
    
	/**
	 * kas adapter class for list
	 */
	private final class MyKasAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		/**
		 * Row count comes from setCount, not from the profile, so a stale count can exceed
		 * profileKeys; getView checks that bound.
		 */
		private int count = 0;
		//构造方法
		public MyKasAdapter(Context context)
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
			return position;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		/**
		 * Each row is one content group: a title with its count and up to three thumbnails, whose
		 * click listeners are attached once when the row view is first created.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			//
			if(null == convertView)
			{
				convertView = inflater.inflate(R.layout.mykas_list_item, null);
				holder = new ViewHolder();
				
				/** listener every group row to open the full list of this group*/
				holder.groupRow = (RelativeLayout)convertView.findViewById(R.id.rl_group);
				holder.groupRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The group row tag is the row position, set on every bind.
						int pos = (Integer)(v.getTag());
						if(userProfile != null)
						{
							String type = userProfile.profileKeys.get(pos);
							if(type.equals("2")
									|| type.equals("1")
									|| type.equals("3")) {
								Intent intent = new Intent();
								intent.setClass(Activity_UserInfo.this, Activity_ProfileList.class);
								Bundle bundle = new Bundle();
								bundle.putString("com.jalvebex.video.profiletype", type);
								bundle.putString("com.jalvebex.video.userid",userProfile.userId);
								bundle.putString("com.jalvebex.video.videotitle", userProfile.profileItems.get(type).title);
								intent.putExtras(bundle);
								startActivity(intent);
							}
							else if(type.equals("4"))
							{
								Intent intent = new Intent(Activity_UserInfo.this,Activity_CaptureVideo.class);
								Bundle bundle = new Bundle();
								bundle.putString("com.jalvebex.video.videotitle", userProfile.profileItems.get(type).title);
								bundle.putString("com.jalvebex.video.userid",userProfile.userId);
								intent.putExtras(bundle);
								startActivity(intent);
							}
							else
								Toast.makeText(Activity_UserInfo.this, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
						}
					}
				});
				holder.groupTitle = (TextView)convertView.findViewById(R.id.tv_group_title);
				holder.bigRow = (RelativeLayout)convertView.findViewById(R.id.rl_big);
				holder.bigImage = (HttpThumbnailView)convertView.findViewById(R.id.iv_big);
				holder.bigImage.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						int groupPos = (Integer) v.getTag();//group Pos						
						openItem(groupPos, 0);
					}
				});	
				
				holder.smallTopRow = (RelativeLayout)convertView.findViewById(R.id.rl_small_top);
				holder.smallTopImage = (HttpThumbnailView)convertView.findViewById(R.id.iv_small_top);
				holder.smallTopImage.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						int groupPos = (Integer) v.getTag();//group Pos
						openItem(groupPos, 1);
					}
				});
				
				holder.smallBottomRow = (RelativeLayout)convertView.findViewById(R.id.rl_small_bottom);
				holder.smallBottomImage = (HttpThumbnailView)convertView.findViewById(R.id.iv_small_bottom);
				holder.smallBottomImage.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						int groupPos = (Integer) v.getTag();//group Pos
						openItem(groupPos, 2);
					}
				});

				// set thumbnail width & height
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 0);
	      		param.width = VideoBox.thumbnailWidth;
				param.height = VideoBox.thumbnailHeight;
				holder.bigRow.setLayoutParams(param);
				holder.smallBottomRow.setLayoutParams(param);
				holder.smallTopRow.setLayoutParams(param);
				// set thumbnail size
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(param.width, param.height);
				holder.bigImage.setLayoutParams(param2);
				holder.smallBottomImage.setLayoutParams(param2);
				holder.smallTopImage.setLayoutParams(param2);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Tags are reset on every bind so a recycled row does not keep the previous group
			// position on thumbnails it no longer fills.
			holder.groupRow.setTag(position);
			holder.bigImage.setTag(-1);
			holder.smallBottomImage.setTag(-1);
			holder.smallTopImage.setTag(-1);
			
			// A row past the profile's key list keeps whatever the recycled view showed, apart
			// from its tags and the bottom padding, which is shown only on the last row.
			if(userProfile != null && userProfile.profileKeys != null && position < userProfile.profileKeys.size())
			{
				String type = userProfile.profileKeys.get(position);
				ProfileItem item = userProfile.profileItems.get(type);
				if(item != null)
				{
					// A missing or empty count is shown as 0, e.g. "Videos (0)".
					String counts = (item.count==null||item.count.length()<=0)?"0":item.count;
					holder.groupTitle.setText(item.title+" ("+counts+")");
					if(item.items!=null && item.items.size()>0)
					{
						holder.groupRow.setClickable(true);
						/** those items set view*/
						int count = item.items.size();
						// Thumbnails appear by item count: 2 items show big and small-top and hide
						// small-bottom, whose tag stays -1.
						holder.bigRow.setVisibility(count>=1?View.VISIBLE:View.GONE);
						holder.smallTopRow.setVisibility(count>=2?View.VISIBLE:View.GONE);
						holder.smallBottomRow.setVisibility(count>=3?View.VISIBLE:View.GONE);
						for(int loop = 0; loop < count; loop++)
						{
							ItemInfo info = item.items.get(loop);
							if(loop==0)
							{
								holder.bigImage.loadView(info.thumbnailUrl, Activity_UserInfo.this, info.thumbnailPath, null, null, 
										R.drawable.default_thumbnail);
								holder.bigImage.setTag(position);
							}
							else if(1==loop)
							{
								holder.smallTopImage.loadView(info.thumbnailUrl, Activity_UserInfo.this, info.thumbnailPath, null, null, 
										R.drawable.default_thumbnail);
								holder.smallTopImage.setTag(position);
							}
							else if(2==loop)
							{
								holder.smallBottomImage.loadView(info.thumbnailUrl, Activity_UserInfo.this, info.thumbnailPath, null, null, 
										R.drawable.default_thumbnail);
								holder.smallBottomImage.setTag(position);
							}
						}					
					}
					else
					{
						holder.groupRow.setClickable(false);
						holder.bigRow.setVisibility(View.GONE);
						holder.smallTopRow.setVisibility(View.GONE);
						holder.smallBottomRow.setVisibility(View.GONE);
					}
				}
			}
			//show bottom padding
			if(position == this.getCount()-1)
				convertView.findViewById(R.id.iv_bottom_padding).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.iv_bottom_padding).setVisibility(View.GONE);
			return convertView;
		}
		
	    /**
	     * Caches the row's subviews so recycled rows skip repeated lookups.
	     */
	    private class ViewHolder
	    {
	    	RelativeLayout groupRow;
	        TextView groupTitle;
	        RelativeLayout bigRow;
	        HttpThumbnailView bigImage;
	        RelativeLayout smallTopRow;
	        HttpThumbnailView smallTopImage;
	        RelativeLayout smallBottomRow;
	        HttpThumbnailView smallBottomImage;	
	    }	
	}
	
	/**
	 * popup list view adapter
	 */
	private final class PopupListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		/**
		 * Labels from popupItems, in the same order as the action table.
		 */
		private ArrayList<String> items = null;
		private int count = 0;
		//构造方法
		public PopupListAdapter(Context context, ArrayList<String> array)
		{
			inflater = LayoutInflater.from(context);
			items = array;
		}
		/**
		 * Must be set to the label count before the list is shown.
		 */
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

		/**
		 * Row position indexes popupItems directly, so positions must stay below its length.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			if(null == convertView)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The blacklist row's label follows the current relation: status 4 shows
			// remove-from-blacklist, others show add.
			if(userProfile != null && ((Integer) popupItems[position][1]) == 0)
			{
				int relation = KasUtil.parseInt(userProfile.friendStatus);
				if(relation == 4)
					holder.nameView.setText(getString(R.string.STR_DELFROMBLACKLIST));
				else
					holder.nameView.setText(getString(R.string.STR_ADD2BLACKLIST));
			}
			else
				holder.nameView.setText(items.get(position));
			return convertView;
		}			

	    private class ViewHolder
	    {
	    	/** item name */
            TextView nameView;
	    }			
	}		
	
	/**
	 * Page-level empty panel shown instead of the content on error, login or loading.
	 */
	private RelativeLayout emptyLayout = null;
	private RelativeLayout contentLayout = null;
	private ImageView emptyIcon = null;
	private TextView emptyText = null;
	private ProgressBar loadingBar = null;
	/**
	 * Set while the activity is paused, so offline retries do not show a toast in the background.
	 */
	private boolean isPaused = false;
	/**
	 * Id from registering with MsgManager; set in onResume, used in onPause.
	 */
	private String msgCallbackId = null;
	private HttpThumbnailView headIcon = null;
	/**
	 * Created with the activity, on the thread that creates it, and used by display() to post
	 * thumbnail updates; cleared in onDestroy.
	 */
	private Handler handler = new Handler();

	private TextView nameView = null;
	private TextView genderAgeView = null;
	private TextView detailView = null;
	private TextView loginTimeView = null;
	/**
	 * Fan count shown on the friend button; add, delete and blacklist messages adjust it locally.
	 */
	private int fansCount = 0;
	private boolean isFriend = false;
	
	private MyKasAdapter kasAdapter = null;
	/**
	 * Last profile read from the database; null until a load succeeds, which the menu and row
	 * clicks check.
	 */
	private UserProfile userProfile = null;
	private String userId = null;	
	/**
	 * True when the viewed user is the logged-in user; also filters profile load messages.
	 */
	private boolean isSelf = false;
	/**
	 * Set while an add or delete friend request is pending.
	 */
	private boolean isAddingFriend = false;
	private TextView addFriendButton = null;
	private KasEditorDialog sayHelloDialog = null;
	private PopupWindow popupWindow = null;
	private PopupListAdapter popupAdapter = null;
	private KasReportDialog reportDialog = null;
	/**
	 * Progress dialog whose message text identifies the operation it belongs to.
	 */
	private KasProgressDialog progressDialog = null;
	
	private final static String TAG = "Activity_UserInfo";
	/**
	 * Attaches this activity to the analytics session on start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		kasAnalyse.attach(this);
	}

	/**
	 * Restarts the analytics session when the page is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		kasAnalyse.restartSession(this);
	}
}
