/*
 * Drives a personal home page: a header showing the user's avatar, name, signature, gender and age
 * badge and fan count, above a grid of menu tiles laid out three per list row. init binds the
 * widgets and click handlers and fills the header, and loadHomeData then builds the tiles once per
 * init, guarded by dataLoaded. Tile counts come from the local video, download and history
 * databases for negative keys, and from the stored UserProfile for the other keys. onMessage
 * refreshes the header and the counts when user-info, profile-edit and profile-complete messages
 * arrive. handleActivityResult chains camera or gallery, then crop, then save and upload of a new
 * avatar. homeItems is shared by the tile builder, the adapter and the tile click listener.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.database.DBManager_LocalVideo;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.UserProfile;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_CaptureVideo;
import com.jalvebex.video.ui.Activity_Friend;
import com.jalvebex.video.ui.Activity_History;
import com.jalvebex.video.ui.Activity_InBox;
import com.jalvebex.video.ui.Activity_LocalVideo;
import com.jalvebex.video.ui.Activity_Message;
import com.jalvebex.video.ui.Activity_MyInfo;
import com.jalvebex.video.ui.Activity_ProfileList;
import com.jalvebex.video.uimanager.ProfileListManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HeadIconSelectionDialog;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.PersonalScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @ClassName: View_MyKas
 * @Description: MyKas进入的首页
 */

public class View_MyKas extends View_Base
{
	
	/**
	 * Columns are title, type key, icon drawable and background colour. Negative keys are local
	 * counters filled from the databases. The other keys are matched against
	 * userProfile.profileKeys by updateItemValue. The titles are read from KasConfigManager.application
	 * when the class loads, so that field must already be set by then.
	 */
	private static final Object[][] menuItems = {
		{KasConfigManager.application.getString(R.string.str_menu_local),"-4",R.drawable.mykas_icon1,R.color.videoitembg1},
		{KasConfigManager.application.getString(R.string.str_menu_download),"-5",R.drawable.mykas_icon2,R.color.videoitembg2},
		{KasConfigManager.application.getString(R.string.str_menu_history),"-6",R.drawable.mykas_icon3,R.color.videoitembg3},
		{KasConfigManager.application.getString(R.string.str_menu_favorite),"1",R.drawable.mykas_icon4,R.color.videoitembg3},
		{KasConfigManager.application.getString(R.string.str_menu_comment),"2",R.drawable.mykas_icon5,R.color.videoitembg1},
    	{KasConfigManager.application.getString(R.string.str_menu_capturevideo),"4",R.drawable.mykas_icon7,R.color.videoitembg2},
    	{KasConfigManager.application.getString(R.string.str_menu_share),"3",R.drawable.mykas_icon6,R.color.videoitembg2},
    	};
	private MyKasAdapter adapter = null;
    private HttpThumbnailView headIcon = null;
    private TextView nameText = null;
    private TextView detailText = null;
	private TextView genderAgeText = null;
	private TextView friendText = null;
	/**
	 * Loaded from DBManager_UserProfile for the saved user id, by loadHomeData or by a successful
	 * profile-complete message. It stays null until then. Tiles with non-negative keys take their
	 * counts from its profileItems, and the favourite badge in getView reads it too.
	 */
	private UserProfile userProfile = null;
	private Button loginButton = null;
	private RelativeLayout editInfoLayout = null;
	/**
	 * Tiles in menuItems order; the adapter maps row r to entries 3r, 3r+1 and 3r+2. initItemList
	 * only appends, so the list must be cleared before it runs again. release sets it to null,
	 * which is why the readers check it for null first.
	 */
	private ArrayList<KasHomeItem> homeItems = new ArrayList<KasHomeItem>();
	/**
	 * Created lazily by showHeadIconDialog and kept so that handleActivityResult can ask it to
	 * crop the chosen or captured image.
	 */
	private HeadIconSelectionDialog headIconDialog = null;
	/**
	 * Shown while an avatar upload runs; the TYPE_RECONFIG case of onMessage dismisses it.
	 */
	private KasProgressDialog progressDialog = null;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public View_MyKas(Context context)
	{
		super(context);
	}
	
	/**
	 * Binds every widget and listener from the inflated layout, so it must run before
	 * loadHomeData, refreshLoginState and the other methods that touch the view fields. It ends by
	 * filling the header for the current login state.
	 */
	@Override
	public void init(View view)
	{
		KasLog.debug("View_MyKas","init() <-----");
		// Kept so that loadHomeData can later find rl_myreview through it.
		footerView = view;
		// Resetting the flag lets the next loadHomeData rebuild the tiles for this freshly bound
		// layout.
		dataLoaded = false;
		if(homeItems != null)
		{
			// initItemList appends, so without this a second init and load would show every tile
			// twice (7 menu rows would give 14 tiles).
			homeItems.clear();
		}
		
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.rl_titlebg);
		headIcon = (HttpThumbnailView)view.findViewById(R.id.iv_head_icon_user);
		// Sizing happens only once titleBarHeight is known (non-zero). The header image becomes a
		// screen-width square and is pulled up by half of VideoBox.headIconMargin.
		if(titleBarHeight != 0)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,0);
			layoutParams.height = titleBarHeight;
			layoutParams.width = VideoBox.getScreenWidth();
			rl.setLayoutParams(layoutParams);
			
			layoutParams = new RelativeLayout.LayoutParams(0,0);
			layoutParams.height = VideoBox.getScreenWidth();
			layoutParams.width = VideoBox.getScreenWidth();
			layoutParams.setMargins(0, -(VideoBox.headIconMargin/2), 0, 0);
			headIcon.setLayoutParams(layoutParams);
		}
		
		PersonalScrollView scrollView = (PersonalScrollView)view.findViewById(R.id.mykas_sv);
		scrollView.setHeaderView(headIcon);
		
		emptyImage = (ImageView)view.findViewById(R.id.iv_empty);
    	loadingText = (TextView)view.findViewById(R.id.tv_empty);
		loadingBar = (ProgressBar)view.findViewById(R.id.pv_loading);
		
		//init list view
		listView = (ListView)view.findViewById(R.id.mykas_list);
		// The adapter reports zero rows until refreshItemCount gives it the tile count.
		adapter = new MyKasAdapter(context);
		listView.setAdapter(adapter);
		
		View friendRL = view.findViewById(R.id.rl_friend);
		friendRL.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v)
			{
				// The same gate recurs in the other handlers. Without a network it only toasts,
				// and only while the page is not hidden. Without a login it starts a login and
				// returns, so the target opens only on a later tap.
				if(KasUtil.isNetworkAvailable())
				{
					LoginManager loginmgr=LoginManager.getInstance();
		    		if(loginmgr==null)
		    		{
		    			return;
		    		}

		    		if(!loginmgr.isLoggedIn())
		        	{
		    			// A saved login type of 0 falls back to the login overload without a type;
		    			// any other value is passed through. Request code 105 is passed on
		    			// unchanged to LoginManager.
		    			int logintype=SharedPreference_Manager.getInstance().getLoginType();
		    			if(logintype!=0)
		    			{
		    				loginmgr.login(false, 105, context,logintype);
		    			}
		    			else
		    			{
		    				loginmgr.login(false, 105, context);
		    			}
		        		return;
		        	}
		    		Intent intent = new Intent(context,Activity_Friend.class);
		        	// The friend list receives the user id cached in preferences, not the one held
		        	// by UserManager.
		        	intent.putExtra("com.jalvebex.video.userid", SharedPreference_Manager.getInstance().getUserId());
		        	context.startActivity(intent);
				}
				else
				{
					if(!hidden)
					{
						Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		 //消息
		 view.findViewById(R.id.rl_msg).setOnClickListener( new View.OnClickListener() 
       		{
            	public void onClick(View v)
            	{
            		// Same network and login gate as the friend row, and then the message page
            		// opens with no extras.
            		if(KasUtil.isNetworkAvailable())
            		{
	            		LoginManager loginmgr = LoginManager.getInstance();
	            		if(loginmgr == null)
	        			{
	        				return;
	        			}
	        			if(!loginmgr.isLoggedIn())
	            		{
	            			int logintype=SharedPreference_Manager.getInstance().getLoginType();
			    			if(logintype!=0)
			    			{
			    				loginmgr.login(false, 105, context,logintype);
			    			}
			    			else
			    			{
			    				loginmgr.login(false, 105, context);
			    			}
	            			return;
	            		}
	            		Intent intent = new Intent(context,Activity_Message.class);
	            		context.startActivity(intent);
	            	}
        		else
        		{
        			if(!hidden)
					{
        				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
        		}
            	}
        	});
		 
		((RelativeLayout)view.findViewById(R.id.rl_myreview)).setOnClickListener( new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				if(KasUtil.isNetworkAvailable())
        		{
            		LoginManager loginmgr = LoginManager.getInstance();
            		if(loginmgr == null)
        			{
        				return;
        			}
        			if(!loginmgr.isLoggedIn())
            		{
            			int logintype=SharedPreference_Manager.getInstance().getLoginType();
		    			if(logintype!=0)
		    			{
		    				loginmgr.login(false, 105, context,logintype);
		    			}
		    			else
		    			{
		    				loginmgr.login(false, 105, context);
		    			}
            			return;
            		}
            		// A logged-in user with no cached avatar URL gets the avatar picker instead of
            		// the profile page. That is how an avatar is first set.
            		String headiconpath = SharedPreference_Manager.getInstance().getHeadIconUrl();
            		if(headiconpath != null && headiconpath.length() > 0)
					{
						Intent intent = new Intent(context,Activity_MyInfo.class);
		        		context.startActivity(intent);
					}
					else
					{
						showHeadIconDialog(context);
					}
            	}
        		else
        		{
        			if(!hidden)
					{
        				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
        		}
			}
		});
		
		editInfoLayout = (RelativeLayout)view.findViewById(R.id.rl_edit_info);
		editInfoLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Goes through openMyInfo, so the same network and login gate applies here.
				openMyInfo();
			}	
		});
		
		loginButton = (Button)view.findViewById(R.id.btn_home_login);
		loginButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Only starts a login, and only when none is active; nothing is opened after it
				// succeeds.
				if(KasUtil.isNetworkAvailable())
				{
					LoginManager loginmgr = LoginManager.getInstance();
					if(loginmgr != null && !loginmgr.isLoggedIn())
					{
						int logintype=SharedPreference_Manager.getInstance().getLoginType();
		    			if(logintype!=0)
		    			{
		    				loginmgr.login(false, 105, context,logintype);
		    			}
		    			else
		    			{
		    				loginmgr.login(false, 105, context);
		    			}
			    		
					}
				}
				else
				{
					if(!hidden)
					{
						Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        nameText = (TextView)view.findViewById(R.id.tv_my_name);
        detailText = (TextView)view.findViewById(R.id.tv_my_detail);
        genderAgeText = (TextView)view.findViewById(R.id.tv_gender_age);
        friendText = (TextView)view.findViewById(R.id.btn_friend);
        
        // Must run last, because it writes to the text views and buttons looked up just above.
        refreshLoginState();
        KasLog.debug("View_MyKas","init() ----->");
	}
	
	/**
	 * When logged in, the header is filled live from UserManager through applyUserInfo. Otherwise
	 * it is rebuilt from the values applyUserInfo cached in preferences, with a not-logged-in
	 * suffix on the name. The edit row replaces the login button only when a cached nickname or
	 * username exists. With neither cached, the login button stays visible.
	 */
	public void refreshLoginState()
	{
		LoginManager loginmgr = LoginManager.getInstance();
		if(loginmgr != null && loginmgr.isLoggedIn())
		{
			UserManager um = loginmgr.getUserManager();
			if(nameText != null && um != null)
			{
				applyUserInfo(um);
			}
		}
		else
		{
			loginButton.setVisibility(View.VISIBLE);
			editInfoLayout.setVisibility(View.GONE);
			String nickname = SharedPreference_Manager.getInstance().getNickName();
        	String signature = SharedPreference_Manager.getInstance().getSignature();
        	String gender = SharedPreference_Manager.getInstance().getGender();
        	String age = SharedPreference_Manager.getInstance().getAge();
        	String fansnum = SharedPreference_Manager.getInstance().getFansCount();
        	String headiconurl = SharedPreference_Manager.getInstance().getHeadIconUrl();
        	// A nickname of a single space is treated as missing here, although applyUserInfo
        	// trims any whitespace-only value.
        	if(nickname == null || nickname.length() == 0 || nickname.equalsIgnoreCase(" "))
        	{
        		String username = SharedPreference_Manager.getInstance().getUserName();
        		if(username != null && username.length() != 0)
        		{
        			nickname = username;
        			nameText.setText(nickname + context.getString(R.string.STR_NOT_LOGIN));
        			loginButton.setVisibility(View.GONE);
        			editInfoLayout.setVisibility(View.VISIBLE);
        		}
        	}
        	else
        	{
    			nameText.setText(nickname + context.getString(R.string.STR_NOT_LOGIN));
    			loginButton.setVisibility(View.GONE);
    			editInfoLayout.setVisibility(View.VISIBLE);
        	}
        	
        	// An empty cached signature leaves whatever detailText already shows.
        	if(signature == null || signature.length() == 0)
        	{
        	}
        	else
        	{
        		detailText.setText(signature);
        	}
        	// An id of 0 matches neither gender, so setBackgroundResource(0) clears the badge
        	// background. For example, gender "M" matches "m" because the comparison ignores case.
        	int gendericonid = 0;
        	if(gender != null && gender.equalsIgnoreCase("f"))
        	{
        		gendericonid = R.drawable.myinfo_gender_f_bg;
        	}
        	else if(gender != null && gender.equalsIgnoreCase("m"))
        	{
        		gendericonid = R.drawable.myinfo_gender_m_bg;
        	}
        	if(genderAgeText != null)
        	{
        		genderAgeText.setBackgroundResource(gendericonid);
        		if(age != null && age.length() > 0)
        		{
        			genderAgeText.setText(String.format(context.getString(R.string.str_age), age));
        		}
        		else
        		{
        			genderAgeText.setText("");
        		}
        	}
        	if(friendText != null)
        	{
        		if(fansnum != null && fansnum.length() > 0)
        		{
        			// The colour resource int is turned into its decimal string and placed in a
        			// font tag. Html.fromHtml then styles the fan count inside "(... fans)".
        			String color = context.getResources().getColor(R.color.username) + "";
        				fansnum = "  (<font color=" + color + ">" + fansnum + "</font>" +  context.getString(R.string.STR_FANS) + ")";
        			friendText.setText(Html.fromHtml(context.getString(R.string.str_menu_myfriend) + fansnum));
        		}
        		else
        		{
        			friendText.setText(context.getString(R.string.str_menu_myfriend));
        		}
        	}
			// A hash is computed only for a non-empty URL. The context must implement
			// IDispThumbnail, or the cast throws ClassCastException.
			String strHash = null;
        	if(headiconurl != null && headiconurl.length() != 0)
        	{
        		strHash = KasUtil.getHash(headiconurl);
        	}
        	if(headIcon != null)
        	{
        		headIcon.loadView(headiconurl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, strHash,null, null,R.drawable.album_header_bg);
        	}
		}
	}
	
	/**
	 * Creates one tile per menuItems row. Keys -4, -5 and -6 read their counts from the local
	 * databases and also store them in the matching VideoBox static counters. A local-video count
	 * of 0 or less shows the "not scanned" string instead of a number. Every other tile starts at
	 * "0" until updateOnlineItems overlays the profile counts.
	 */
	private void initItemList()
	{
		KasLog.debug("View_MyKas","initItemList() <-----");
		final int length = menuItems.length;
		for(int i = 0; i < length; i++)
		{
			KasHomeItem item = new KasHomeItem();
			item.title = (String)menuItems[i][0];
			item.type = (String)menuItems[i][1];
			if(item.type.equals("-4"))
			{
				VideoBox.localVideoCount = ((DBManager_LocalVideo)DBManager_LocalVideo.getInstance()).getCount("table_videos");
				if(VideoBox.localVideoCount > 0)
				{
					item.count = String.valueOf(VideoBox.localVideoCount);
				}
				else
				{
					item.count = context.getString(R.string.str_donot_scan);
				}
			}
			else if(item.type.equals("-5"))
			{
				VideoBox.downloadCount = ((DBManager_Download)DBManager_Download.getInstance()).getCount();
				item.count = String.valueOf(VideoBox.downloadCount);
			}
			else if(item.type.equals("-6"))
			{
				VideoBox.historyCount = ((DBManager_History)DBManager_History.getInstance()).getCount("video");
				item.count = String.valueOf(VideoBox.historyCount);
			}
			else
			{
				item.count = "0";
			}
			// Columns 2 and 3 hold boxed resource ids, so going through toString and parseInt just
			// unboxes them.
			item.icon = Integer.parseInt(menuItems[i][2].toString());
			item.background = Integer.parseInt(menuItems[i][3].toString());
			homeItems.add(item);
		}
		
		updateOnlineItems();
		KasLog.debug("View_MyKas","initItemList() ----->");
	}
	
	/**
	 * First resets every tile whose key is not -4, -5 or -6 to "0", so counts from an older
	 * profile do not linger. Then it copies each profile key's count onto the tile with the same
	 * type. For example, keys ["1","3"] with counts "5" and "2" give the favourite tile 5 and the
	 * share tile 2, while comment and capture stay at 0. Profile keys that have no tile are
	 * ignored.
	 */
	private void updateOnlineItems()
	{
		KasLog.debug("View_MyKas","updateOnlineProfileItemList() <-----");
		if(homeItems != null)
		{
			Iterator<KasHomeItem> it = homeItems.iterator();
			while(it.hasNext())
			{
				KasHomeItem item = it.next();
				if(!item.type.equals("-4") && !item.type.equals("-6") && !item.type.equals("-5"))
				{
					item.count = "0";
				}
			}
		}
		else
		{
			return;
		}
		
		// With no profile the tiles keep the zeros just written and an error is logged.
		if(userProfile == null || userProfile.profileKeys == null || userProfile.profileKeys.size() == 0)
		{
			KasLog.error("View_MyKas","can not get mUserProfile");
			return;
		}
		Iterator<String> it = userProfile.profileKeys.iterator();
		while(it.hasNext())
		{
			String key = it.next();
			if(userProfile.profileItems != null)
			{
				ProfileItem profileitem = userProfile.profileItems.get(key);
				if(profileitem != null)
				{
					updateItemValue(key,profileitem.count);
				}
			}
		}			
		KasLog.debug("View_MyKas","updateOnlineProfileItemList() ----->");
	}
	
	/**
	 * Finds the first tile whose type equals key exactly (case-sensitive) and replaces its count
	 * string. A null key, a null count or no match changes nothing. It does not redraw the list,
	 * so callers follow it with refreshItemCount.
	 */
	public void updateItemValue(String key,String count)
	{
		if(key != null && count != null)
		{
			if(homeItems != null)
			{
				Iterator<KasHomeItem> it = homeItems.iterator();
				while(it.hasNext())
				{
					KasHomeItem item = it.next();
					if(key.equals(item.type))
					{
						item.count = count;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Runs at most once per init because of dataLoaded. The profile has to be read before
	 * initItemList, which uses it for the online counts. refreshItemCount must come after, so the
	 * adapter gets the new tile count and redraws.
	 */
	public void loadHomeData()
	{
		if(dataLoaded)
		{
			return;
		}
		footerView.findViewById(R.id.rl_myreview).setVisibility(View.VISIBLE);
		headIcon.setVisibility(View.VISIBLE);
		dataLoaded = true;
		String userid = SharedPreference_Manager.getInstance().getUserId();
		if(userid != null && userid.length() > 0)
		{
			// With no saved user id the previous userProfile, possibly null, is kept.
			userProfile = ((DBManager_UserProfile)DBManager_UserProfile.getInstance()).getUserProfile(userid);
		}
		initItemList();
		refreshItemCount();
		kasAnalyse.onPageView("VIEW_MyKas");
	}

	/**
	 * Drops the view references, the tile list and both dialogs, then the profile. Because
	 * homeItems is already null when clearProfileData runs, its zeroing through updateItemValue
	 * does nothing here; only the profile release has an effect.
	 */
	@Override
	public void release()
	{
		KasLog.debug("View_MyKas","release() <-----");
		headIcon = null;
		nameText = null; 
		genderAgeText = null; 
		friendText = null; 
		detailText = null;
		loginButton = null;
		editInfoLayout = null;
		if(homeItems != null)
		{
			homeItems.clear();
			homeItems = null;
		}
		if(headIconDialog != null)
		{
			headIconDialog.release();
			headIconDialog = null;
		}
		if(progressDialog != null)
		{
			progressDialog.release();
			progressDialog = null;
		}
		clearProfileData();
		KasLog.debug("View_MyKas","release() ----->");
	}
	
	/**
	 * Zeroes each tile that has an entry in profileItems, then releases the profile and clears the
	 * field. The adapter is not redrawn.
	 */
	public void clearProfileData()
	{
		if(userProfile != null && userProfile.profileKeys != null)
		{
			Iterator<String> it = userProfile.profileKeys.iterator();
			while(it.hasNext())
			{
				String key = it.next(); 
				if(userProfile != null && userProfile.profileItems != null)
				{
					ProfileItem item = (ProfileItem) userProfile.profileItems.get(key);
					if(item != null)
					{
						updateItemValue(key, "0");
					}
				}
			}
			userProfile.release();
			userProfile = null;
		}
		
	}
	
	
	/**
	 * Opens the profile page only when the network is up and a user is logged in. Otherwise it
	 * starts a login, or toasts the network error while the page is visible.
	 */
	public void openMyInfo()
	{
		if(KasUtil.isNetworkAvailable())
		{
    		LoginManager loginmgr=LoginManager.getInstance();
    		if(loginmgr==null)
    		{
    			return;
    		}
    		if(!loginmgr.isLoggedIn())
        	{
    			int logintype=SharedPreference_Manager.getInstance().getLoginType();
    			if(logintype!=0)
    			{
    				loginmgr.login(false, 105, context,logintype);
    			}
    			else
    			{
    				loginmgr.login(false, 105, context);
    			}
        		return;
        	}
			Intent intent = new Intent(context,Activity_MyInfo.class);
    		context.startActivity(intent);
		}
		else
		{
			if(!hidden)
			{
				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Prefers the avatar file saved at KasGlobalDef.headIconPath, which the crop result writes. If
	 * that file is absent or cannot be decoded, it loads the UserManager URL instead. With no URL
	 * it shows the default avatar drawable as the placeholder, otherwise the album header
	 * drawable.
	 */
	public void loadHeadIcon()
	{
		Drawable drawable = null;
		File file=new File(KasGlobalDef.headIconPath);
		if(file!=null && file.exists())
		{
			drawable=Drawable.createFromPath(KasGlobalDef.headIconPath);
		}
		if(drawable != null)
		{
			headIcon.setImageDrawable(drawable);
		}
		else
		{
			String imgurl = LoginManager.getInstance().getUserManager().getHeadIconUrl();
			String strHash = null;
			int resid = R.drawable.home_headicon_default;
			if(imgurl != null && imgurl.length() != 0)
			{
				resid = R.drawable.album_header_bg;
				strHash = KasUtil.getHash(imgurl);
			}
			if(headIcon != null)
			{
				headIcon.loadView(imgurl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, strHash,null, null,resid);
			}
		}
	}
	
	/**
	 * Shows the edit row and writes the header from the logged-in UserManager. It also caches
	 * nickname, signature, fans, age, gender, avatar URL and account extra in preferences, which
	 * refreshLoginState reads while logged out. The nickname is cached before the username
	 * fallback is applied, so a blank nickname is stored as blank.
	 */
	public void applyUserInfo(UserManager um)
	{
		if(um != null)
		{
			loginButton.setVisibility(View.GONE);
			editInfoLayout.setVisibility(View.VISIBLE);
			String username = um.getUserName();
			String nickname = um.getNickName();
			String signature = um.getSignature();
			String headiconurl = um.getHeadIconUrl();
			String age = um.getAge();
        	// Defaults to the male badge, so an unknown gender still shows an icon here, unlike
        	// the logged-out path, which clears it.
        	int gendericonid = R.drawable.myinfo_gender_m_bg;
			String gender = um.getGender();
        	String fansnum = um.getFansCount();
        	SharedPreference_Manager.getInstance().setNickName(nickname);
        	if(nameText != null)
        	{
        		if(nickname == null || nickname.length() == 0 || nickname.trim().length() == 0)
            	{
            		if(username != null && username.length() != 0)
            		{
            			nickname = username;
            			nameText.setText(nickname);
            		}
            	}
            	else
            	{
        			nameText.setText(nickname);
            	}
        	}
    		SharedPreference_Manager.getInstance().setSignature(signature);
        	if(detailText != null)
        	{
        		if(signature == null || signature.length() == 0 || signature.trim().length() == 0)
            	{
            		// A blank or whitespace-only signature shows the default signature text
            		// instead.
            		detailText.setText(R.string.tv_default_user_singnature);
            	}
            	else
            	{
            		detailText.setText(signature);
            	}
        	}
        	if(gender != null && gender.equalsIgnoreCase("f"))
        	{
        		gendericonid = R.drawable.myinfo_gender_f_bg;
        	}
        	else if(gender != null && gender.equalsIgnoreCase("m"))
        	{
        		gendericonid = R.drawable.myinfo_gender_m_bg;
        	}
        	if(genderAgeText != null)
        	{
        		genderAgeText.setBackgroundResource(gendericonid);
        		if(age != null && age.length() > 0)
        		{
        			genderAgeText.setText(String.format(context.getString(R.string.str_age), age));
        		}
        		else
        		{
        			genderAgeText.setText("");
        		}
        	}
        	if(friendText != null)
        	{
        		if(fansnum != null && fansnum.length() > 0)
        		{
        			String color = context.getResources().getColor(R.color.username) + "";
    				String fansText = "  (<font color=" + color + ">" + fansnum + "</font>" +  context.getString(R.string.STR_FANS) + ")";
        			friendText.setText(Html.fromHtml(context.getString(R.string.str_menu_myfriend) + fansText));
        		}
        		else
        		{
        			friendText.setText(context.getString(R.string.str_menu_myfriend));
        		}
        	}
        	SharedPreference_Manager.getInstance().setFansCount(fansnum);
        	SharedPreference_Manager.getInstance().setAge(age);
    		SharedPreference_Manager.getInstance().setGender(gender);
    		SharedPreference_Manager.getInstance().setHeadIconUrl(headiconurl);
        	SharedPreference_Manager.getInstance().setAccountExtra(um.getAccountExtra());
        	int resid = R.drawable.home_headicon_default;
        	String strHash = null;
        	if(headiconurl != null && headiconurl.length() != 0)
        	{
        		resid = R.drawable.album_header_bg;
        		strHash = KasUtil.getHash(headiconurl);
        	}
        	if(headIcon != null)
        	{
        		headIcon.loadView(headiconurl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, strHash,null, null,resid);
        	}
		}
	}
	
	/**
	 * Reacts to three message types and ignores all others.
	 */
	@Override
	public void onMessage(IMsg msg)
	{
		switch(msg.getType())
		{
		case TYPE_GETUSERINFO:
			if(msg.getArg1() == 0)//获取用户信息成功
    		{
				LoginManager loginmgr = LoginManager.getInstance();
				if(loginmgr != null)
				{
					UserManager um = loginmgr.getUserManager();
					// When arg2 is 124 and the nickname is blank, the profile page opens and the
					// break skips applyUserInfo.
					if(msg.getArg2() == 124)//如果昵称为空，转到个人信息页面
					{
						String nickname = um.getNickName();
						if(nickname == null || nickname.trim().length() == 0)
	        			{
	        				Intent intent = new Intent(context,Activity_MyInfo.class);
	                		context.startActivity(intent);
	            			break;
	        			}
					}
					applyUserInfo(um);
				}
    		}
			break;
		case TYPE_RECONFIG://修改用户资料
    	{
    		// The progress dialog is dismissed before the status is read, so it closes on success
    		// and on failure alike. Codes 1113 and 1108 get their own nickname messages; any other
    		// non-zero code gets the generic failure toast.
    		if(progressDialog != null && progressDialog.isShowing())
        	{
        		progressDialog.dismiss();
        	}
    		int statecode = msg.getArg1();
    		if(statecode == 0) // 修改用户资料成功
    		{
        		LoginManager loginManager = LoginManager.getInstance();
        		if(loginManager != null)
        		{
	        		applyUserInfo(loginManager.getUserManager());
        		}
    		}
    		else if(statecode == 1113)
    		{
    			if(!hidden)
    			{
    				Toast.makeText(context, context.getString(R.string.STR_DUPLICATE_NICKNAME), Toast.LENGTH_SHORT).show();
    			}
    		}
    		else if(statecode == 1108)
    		{
    			if(!hidden)
    			{
    				Toast.makeText(context, context.getString(R.string.STR_UNAVAILABLE_NICKNAME), Toast.LENGTH_SHORT).show();
    			}
    		}
    		else
    		{
    			if(!hidden)
    			{
    				Toast.makeText(context, context.getString(R.string.STR_MYINFO_EDITFAIL), Toast.LENGTH_SHORT).show();
    			}
    		}
    		break;
    	}
		case TYPE_GETUSERPROFILE_COMPLETE:
		{
			// The profile is reloaded only when arg2 is 0 and arg1 is positive. The tile counts
			// are re-applied even when it is not, using whatever profile is already held.
			if(msg.getArg2() == 0 && msg.getArg1() > 0)
			{
				String userid = SharedPreference_Manager.getInstance().getUserId();
				if(userid != null && userid.length() > 0)
				{
					userProfile = ((DBManager_UserProfile)DBManager_UserProfile.getInstance()).getUserProfile(userid);
				}
			}
			updateOnlineItems();
			showEmptyState(false,null);
			// Re-reads the download count into VideoBox and onto tile -5, since it may have
			// changed while the profile was loading.
			updateItemValue("-5",String.valueOf(VideoBox.downloadCount = ((DBManager_Download)DBManager_Download.getInstance()).getCount()));
			
			refreshItemCount();
			// The flag is cleared before forwarding, so only one update is sent per time it is
			// set. The same message object is reused with its type changed.
			if(KasConfigManager.getInstance().isPlayerReady)
			{
				KasConfigManager.getInstance().isPlayerReady = false;
				msg.setType(IMsg.TYPE.TYPE_USERCATEGORY_UPDATED);
		        MsgManager.getInstance().send(msg);
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void updateAdapterCount(int count)
	{
		if(adapter != null)
		{
			adapter.setItemCount(count);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * With 7 tiles this sets the adapter to 3 rows and redraws. With a null or empty list the
	 * adapter keeps its old row count.
	 */
	public void refreshItemCount()
	{
		if(homeItems != null && homeItems.size() > 0)
		{
			updateAdapterCount(homeItems.size());
		}
	}
	
	/**
	 * @ClassName: KasHomeItem
	 * @Description: 每个item的数据结构
	 */
	public class KasHomeItem
	{
		/**
		 * Tile data. count is the display string, either a number or the "not scanned" text. type
		 * is the key from menuItems column 1, matched against profile keys and by
		 * itemClickListener.
		 */
		String title;                      //名称
    	String count;                              //个数
    	String type;            //类
    	int icon;                                           //图标
    	int background;  //背景色
        
        public KasHomeItem()
        {
        	
        }
	}

	/**
	 * Lays the tiles out three per row. Each row is a reused mykas_list_item2 view with three
	 * fixed-size slots, and unused slots are hidden.
	 */
	private final class MyKasAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int rowCount = 0;
		public MyKasAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return rowCount;
		}
		
		/**
		 * Row count is the ceiling of count/3. For example, 7 gives 7/3 = 2 plus 1 for the
		 * remainder, so 3 rows; 6 gives exactly 2; 0 or any negative gives 0.
		 */
		public void setItemCount(int count)
		{
			if(count > 0)
			{
				rowCount = (count/3);
				if(count%3 > 0)
				{
					rowCount += 1;
				}
			}
			else
			{
				rowCount = 0;
			}
		}

		@Override
		public Object getItem(int index)
		{
			// Items are addressed by position only; getView reads homeItems directly.
			return index;
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		/**
		 * Row index r shows tiles 3r, 3r+1 and 3r+2. With 7 tiles, row 2 shows tile 6 in slot 0
		 * and hides slots 1 and 2. Each shown slot stores its tile as its tag, and
		 * itemClickListener reads it from there.
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.mykas_list_item2, null);
				holder = new ViewHolder();
				holder.layout1 = (LinearLayout)convertView.findViewById(R.id.rl_item1);
				holder.layout1.setOnClickListener(itemClickListener);
				holder.count1 = (TextView)convertView.findViewById(R.id.tv_count1);
				holder.name1 = (TextView)convertView.findViewById(R.id.tv_name1);
				holder.layout2 = (LinearLayout)convertView.findViewById(R.id.rl_item2);
				holder.layout2.setOnClickListener(itemClickListener);
				holder.count2 = (TextView)convertView.findViewById(R.id.tv_count2);
				holder.name2 = (TextView)convertView.findViewById(R.id.tv_name2);
				holder.layout3 = (LinearLayout)convertView.findViewById(R.id.rl_item3);
				holder.layout3.setOnClickListener(itemClickListener);
				holder.count3 = (TextView)convertView.findViewById(R.id.tv_count3);
				holder.name3 = (TextView)convertView.findViewById(R.id.tv_name3);
				
				// One LayoutParams object is shared by all three slots, so they get the same
				// VideoBox item size.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
				layoutParams.width = VideoBox.itemWidth;
				layoutParams.height = VideoBox.itemHeight;
				holder.layout1.setLayoutParams(layoutParams);
				holder.layout2.setLayoutParams(layoutParams);
				holder.layout3.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			KasHomeItem item = null;
			if(homeItems == null)
			{
			}
			else
			{
				for(int i = 0; i < 3; i++)
				{
					if(homeItems.size() > (index*3 + i))
					{
						item = homeItems.get(index*3 + i);
					}
					else
					{
						item = null;
					}
					if(item == null)
					{
						switch(i)
						{
						case 0:
							holder.layout1.setVisibility(View.GONE);
							break;
						case 1:
							holder.layout2.setVisibility(View.GONE);
							break;
						case 2:
							holder.layout3.setVisibility(View.GONE);
							break;
						}
					}
					else
					{
						switch(i)
						{
						case 0:
							holder.layout1.setVisibility(View.VISIBLE);
							holder.layout1.setTag(item);
							holder.count1.setText(item.count);
							holder.name1.setText(item.title);
							holder.name1.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.icon, 0);
							holder.layout1.setBackgroundResource(item.background);
							// Only slot 0 manages the row's iv_new badge. The favourite key "1" is
							// menuItems entry 3, which lands at row 1, slot 0. Moving it to slot 1
							// or 2 would leave its badge unmanaged. The badge shows when any
							// favourite entry has a parsed newCount above zero.
							if(item.type != null && item.type.equalsIgnoreCase("1"))
							{
								boolean isNew = false;
								if(userProfile != null)
								{
									ProfileItem favorite = userProfile.profileItems.get(item.type);
									if(favorite != null)
									{
										int length = favorite.items.size();
										for(int j = 0; j < length; j++)
										{
											ItemInfo info = favorite.items.get(j);
											if(info != null)
											{
												long count = KasUtil.parseNumber(info.newCount);
												if(count > 0)
												{
													isNew = true;
													break;
												}
											}
										}
									}
									
								}
								if(isNew)
								{
									View v = convertView.findViewById(R.id.iv_new);
									v.setVisibility(View.VISIBLE);
								}
								else
								{
									View v = convertView.findViewById(R.id.iv_new);
									v.setVisibility(View.GONE);
								}
									
							}
							else
							{
								View v = convertView.findViewById(R.id.iv_new);
								v.setVisibility(View.GONE);
							}
							break;
						case 1:
							holder.layout2.setVisibility(View.VISIBLE);
							holder.layout2.setTag(item);
							holder.count2.setText(item.count);
							holder.name2.setText(item.title);
							holder.name2.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.icon, 0);
							holder.layout2.setBackgroundResource(item.background);
							break;
						case 2:
							holder.layout3.setVisibility(View.VISIBLE);
							holder.layout3.setTag(item);
							holder.count3.setText(item.count);
							holder.name3.setText(item.title);
							holder.name3.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.icon, 0);
							holder.layout3.setBackgroundResource(item.background);
							break;
						}
					}
				}
			}
			// The divider is shown only on the last row, and hidden on recycled rows elsewhere.
			if(index == (getCount() - 1))
			{
				convertView.findViewById(R.id.iv_divider).setVisibility(View.VISIBLE);
			}
			else
			{
				convertView.findViewById(R.id.iv_divider).setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Caches the nine slot views so that recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder
		{
			LinearLayout layout1 = null;
			TextView count1 = null;
			TextView name1 = null;
			LinearLayout layout2 = null;
			TextView count2 = null;
			TextView name2 = null;
			LinearLayout layout3 = null;
			TextView count3 = null;
			TextView name3 = null;
		}
	}
	
	/**
	 * Opens the page for a tapped tile. Keys -4, -5 and -6 open their local pages with no network
	 * or login check, and -4 also passes page number 2. Keys 1 to 3 go through openHomeItem and
	 * its gate. Key 4 opens capture even offline or logged out. Any other key builds no intent and
	 * does nothing.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			KasHomeItem homeItem = (KasHomeItem)v.getTag();
			if(homeItem != null)
			{
	    		String key = homeItem.type;
	    		String title = homeItem.title;
	    		Bundle bundle = new Bundle();
	    		Intent intent = null;
	    		if(key.equalsIgnoreCase("-4"))
	    		{
	    			intent = new Intent(View_MyKas.this.context,Activity_LocalVideo.class);
	    			bundle.putInt("com.jalvebex.video.pagenumber", 2);
	    			bundle.putString("com.jalvebex.video.videotitle", title);
	    		}
	    		else if(key.equalsIgnoreCase("-5"))
	    		{
	    			intent = new Intent(View_MyKas.this.context,Activity_InBox.class);
	    			bundle.putString("com.jalvebex.video.videotitle", title);
	    		}
	    		else if(key.equalsIgnoreCase("-6"))
	    		{
	    			intent = new Intent(View_MyKas.this.context,Activity_History.class);
	    			bundle.putString("com.jalvebex.video.videotitle", title);
	    		}
	    		else if(key.equalsIgnoreCase("1") || key.equalsIgnoreCase("2") ||key.equalsIgnoreCase("3"))
	    		{
	    			openHomeItem(homeItem);
	    			return;
	    		}
	    		else if(key.equalsIgnoreCase("4"))//录制视频
	    		{
	    			// Starts from the cached user id and switches to the UserManager id only when
	    			// the network is up and a user is logged in. The extra is added only if the id
	    			// is not null.
	    			String userid = SharedPreference_Manager.getInstance().getUserId();
	        		if(KasUtil.isNetworkAvailable())
	        		{
		        		LoginManager loginmgr=LoginManager.getInstance();
		        		if(loginmgr!=null)
		        		{
		        			if(loginmgr.isLoggedIn())
		        			{
		        				UserManager um = loginmgr.getUserManager();
		        				if(um != null)
		        				{
		        					userid = String.valueOf(um.getUserId());
		        				}
		        			}
		        		}
	        		}
					intent = new Intent(View_MyKas.this.context,Activity_CaptureVideo.class);
	    			bundle.putString("com.jalvebex.video.videotitle", homeItem.title);
	    			if(userid != null)
	    			{
	    				bundle.putString("com.jalvebex.video.userid", userid);
	    			}
	    		}
	    		
	    		if(intent != null)
	    		{
		    		intent.putExtras(bundle);
		    		View_MyKas.this.context.startActivity(intent);
	    		}
			}
		}
		
	};
	
	/**
	 * Applies the network and login gate, then opens the profile list for the tile's type with the
	 * logged-in user id and the tile title. String.valueOf never returns null, so the length check
	 * only guards against an empty id.
	 */
	private void openHomeItem(KasHomeItem homeItem)
	{
		if(homeItem != null)
		{
			if(KasUtil.isNetworkAvailable())
			{
	    		LoginManager loginmgr=LoginManager.getInstance();
	    		if(loginmgr==null)
	    		{
	    			return;
	    		}
	    		if(!loginmgr.isLoggedIn())
	        	{
	    			int logintype=SharedPreference_Manager.getInstance().getLoginType();
	    			if(logintype!=0)
	    			{
	    				loginmgr.login(false, 105, context,logintype);
	    			}
	    			else
	    			{
	    				loginmgr.login(false, 105, context);
	    			}
	        		return;
	        	}
	    		UserManager um = loginmgr.getUserManager();
	    		if(um == null)
	    		{
	    			KasLog.error("View_MyKas","UserManager is null!");
	    			return;
	    		}
	        	String userid = String.valueOf(um.getUserId());
	    		Intent intent = null;
	    		Bundle bundle = new Bundle();
	    		if(homeItem.type.equalsIgnoreCase("4"))//录制视频
				{
					intent = new Intent(context,Activity_CaptureVideo.class);
	    			bundle.putString("com.jalvebex.video.videotitle", homeItem.title);
	    			bundle.putString("com.jalvebex.video.userid", userid);
				}
				else
				{
					if(userid != null && userid.length() > 0)
					{
			    		intent = new Intent();
			    		intent.setClass(context, Activity_ProfileList.class);
			            bundle.putString("com.jalvebex.video.profiletype", homeItem.type);
			            bundle.putString("com.jalvebex.video.userid", userid);
			            bundle.putString("com.jalvebex.video.videotitle", homeItem.title);
					}
				}
	    		if(intent != null)
	    		{
		    		intent.putExtras(bundle);
		    		context.startActivity(intent);
	    		}
			}
			else
			{
				if(!hidden)
				{
					Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * With show false it hides the image and the text. The loading bar is hidden in every case. A
	 * non-null text is compared, ignoring case, with four known strings to pick the image and the
	 * tap behaviour. A null text keeps the previous text and image. Branches that set no listener
	 * leave any earlier listener attached.
	 */
	public void showEmptyState(boolean show,String text)
	{
		if(show)
		{
			emptyImage.setVisibility(View.VISIBLE);
			if(text != null)
			{
				loadingText.setText(text);
				if(text.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0)
				{
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				}
				else if(text.compareToIgnoreCase(context.getString(R.string.s_no_available_network)) == 0)
				{
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				}
				else if(text.compareToIgnoreCase(context.getString(R.string.str_inbox_login_notify)) == 0)
				{
					emptyImage.setClickable(true);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_login);
					emptyImage.setOnClickListener(new View.OnClickListener()
					{

						public void onClick(View arg0)
						{
				    		LoginManager loginmgr=LoginManager.getInstance();
				    		if(loginmgr != null && !loginmgr.isLoggedIn())//如果没有登录，先进行登录操作
				        	{
				    			// Tapping the login prompt starts a login with request code 115,
				    			// and only when no user is logged in.
				    			loginmgr.login(false, 115,context);
				        	}
						}
					});
				}
				else if(text.compareToIgnoreCase(context.getString(R.string.s_network_busy)) == 0)
				{
					emptyImage.setClickable(true);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty);
					emptyImage.setOnClickListener(new View.OnClickListener()
					{

						public void onClick(View arg0)
						{
				    		LoginManager loginmgr=LoginManager.getInstance();
				    		if(loginmgr != null && loginmgr.isLoggedIn())
				    		{
				    			UserManager um = loginmgr.getUserManager();
				    			// Tapping the busy notice re-requests the profile list for the
				    			// logged-in user.
				    			ProfileListManager.getInstance().requestProfileList(String.valueOf(um.getUserId()));
				    		}
						}
					});
				}
				else
				{
					emptyImage.setImageResource(R.drawable.ic_gallery_empty);
					emptyImage.setClickable(true);
				}
			}
			loadingText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyImage.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
		}
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Reuses a single dialog so that handleActivityResult can reach it for cropping.
	 */
	private void showHeadIconDialog(Context context)
	{
		if(headIconDialog == null)
		{
			headIconDialog = new HeadIconSelectionDialog();
		}
		headIconDialog.show(this.context);
	}
	
	/**
	 * Only RESULT_OK results are handled. A camera result (3002) or a gallery result (3004) is
	 * sent to cropping through headIconDialog. A crop result (3003) is decoded, saved to
	 * KasGlobalDef.headIconPath and uploaded.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
            case 3002: // 拍照返回，裁剪图片
        		if(headIconDialog != null)
        		{
        			headIconDialog.startCrop(context,HeadIconSelectionDialog.mImageUri);
        		}
            	break;
            case 3003: // 裁剪完成，保存并上传头像
            	if (intent != null) 
            	{
                    Uri uri = (Uri)intent.getParcelableExtra("crop_image_uri");
                    Bitmap bitmap = decodeHeadIcon(uri);
                    if(bitmap != null)
                    {
                    	KasUtil.saveBitmap(bitmap, KasGlobalDef.headIconPath);
                    }
                    // The upload runs even when decoding fails; it then sends whatever file
                    // already exists at the avatar path.
                    uploadHeadIcon();
            	}
                break;
            case 3004: // 选择图片返回，裁剪图片
            	if (headIconDialog != null && intent != null)
            	{
            		Uri uri = intent.getData();
					if(uri != null)
					{
						headIconDialog.startCrop(context,uri);
					}
            	}
                break;
            }
        }
    }
	
	 /**
	  * Returns null when the stream cannot be opened, because BitmapFactory.decodeStream returns
	  * null for a null stream. Errors while closing the stream are ignored.
	  */
	 private Bitmap decodeHeadIcon(Uri uri)
    {
    	Bitmap bitmap = null;
    	InputStream is = null; 
    	try
    	{ 
    		is = openInputStream(uri);
    		bitmap = BitmapFactory.decodeStream(is); 
    	}
        catch(IOException e) 
        { 
       		e.printStackTrace();
        }
        finally
        {
        	if(is != null)
        	{
        		try
                {
        			is.close();
                }
                catch (IOException e)
                {
                }
        	}
        }
    	return bitmap;
    }
	
	/**
	 * file: URIs are read straight from their path; all other schemes go through the
	 * ContentResolver. A missing file gives null instead of an exception.
	 */
	private InputStream openInputStream(Uri uri)throws IOException
	{
		InputStream is = null;
		try
		{
			if(uri.getScheme().equals("file"))
			{
				is = new FileInputStream(uri.getPath());
			}
			else
			{
				is = context.getContentResolver().openInputStream(uri);
			}
		}
		catch(FileNotFoundException e)
		{
		}
		return is;
	}
	
	/**
	 * Re-sends the current nickname, signature and extra data so that only the avatar changes. A
	 * null gender is sent as "m". The file stream is attached only when the saved avatar exists
	 * and opens. The progress dialog is shown after the request is issued.
	 */
	private void uploadHeadIcon()
	{
		//上传头像
		LoginManager lm= LoginManager.getInstance();
		UserManager um = lm.getUserManager();
		if(um != null)
		{
			UserManager.UserInfo info = um.new UserInfo();
			info.nickName = um.getNickName();
	        info.signature = um.getSignature();
	        info.userExtra = um.getUserExtra();
	        String gender = um.getGender();
	        if(gender != null)
	        {
	        	info.gender = gender;
	        }
	        else
	        {
	        	info.gender = "m";
	        }
	        info.fileName = "headicon.jpg";
	        info.filePath = KasGlobalDef.headIconPath;
	    	File file=new File(info.filePath);
	    	if(file!=null && file.exists())
			{
	    		FileInputStream stream;
				try
				{
					stream = new FileInputStream(file);
				}
				catch (FileNotFoundException e)
				{
					stream = null;
					e.printStackTrace();
				} 
    			info.fileStream = stream;
			}
	    	lm.updateUserInfo(info, SNSManager.getInstance().getHandler(), 0); //上传图像
	    	showProgressDialog(context.getString(R.string.str_adding_headicon));
		}
	}
	
	/**
	 * Any earlier dialog is released first, so only one progress dialog exists at a time.
	 */
	private void showProgressDialog(String message)
    {
    	if(progressDialog != null)
    	{
    		progressDialog.release();
    		progressDialog = null;
    	}
		progressDialog = new KasProgressDialog(context,null);
		progressDialog.setTitle(context.getString(R.string.str_dialog_waiting_title));
		progressDialog.setMessage(message);
		progressDialog.show();
    }

}
