/*
 * Builds a side-panel menu as a list, then acts on taps and on asynchronous messages about the
 * user profile. The menu rows come from KasGlobalDef.panelMenuItems; a MenuAdapter draws them from
 * the shared contentList. Rows can show a "new" badge, based on counts in KasConfigManager's
 * valueMap. Tapping a row either opens an activity, starts a login, or shares. The head-icon flow
 * runs in order: capture or pick an image (3002/3004), crop it (3003), save and upload it through
 * LoginManager.reConfig, then handle the TYPE_RECONFIG reply in onMessage, which closes the
 * progress dialog and, on success, saves the profile to shared preferences.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserRank;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_Friend;
import com.jalvebex.video.ui.Activity_H5;
import com.jalvebex.video.ui.Activity_History;
import com.jalvebex.video.ui.Activity_InBox;
import com.jalvebex.video.ui.Activity_LocalVideo;
import com.jalvebex.video.ui.Activity_Message;
import com.jalvebex.video.ui.Activity_Setting;
import com.jalvebex.video.ui.capture.ActivityAlbum;
import com.jalvebex.video.ui.showgirl.Activity_ShowGirl;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HeadIconSelectionDialog;
import com.jalvebex.video.widget.KasProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Fragment that shows the panel menu and receives IMsg callbacks; its lifecycle order matters,
 * because the adapter is created in onActivityCreated and the menu is first filled in onResume.
 */
public class View_Panel extends Fragment implements IMsgCallback {
	/**
	 * Set to the hosting activity in onCreate and cleared in release; the click listener checks it
	 * for null before doing anything.
	 */
	private Context context = null;
	private MenuAdapter menuAdapter = null;
	/**
	 * Never set to true in this class, so the toasts shown below (each guarded by !silentMode)
	 * always appear.
	 */
	private boolean silentMode = false;

	private View rootView = null;
	/**
	 * Holds one entry per menu row; MenuAdapter.getView reads it by position, so it must stay in
	 * step with the adapter's count.
	 */
	private ArrayList<ContentData> contentList = null;

	private HeadIconSelectionDialog headIconDialog = null;
	private KasProgressDialog progressDialog = null;

	/**
	 * Set in onCreate so the menu is built only on the first onResume after creation, not on every
	 * resume.
	 */
	private boolean pendingRefresh = false;

	public static View_Panel newInstance() {
		return new View_Panel();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Uses the view saved by onCreateView, which runs before onActivityCreated, so rootView is
		// non-null here.
		initView(rootView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pendingRefresh = true;

		context = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		release();
	}

	@Override
	public void onResume() {
		// The flag is cleared before refreshMenu runs, so later resumes skip the rebuild unless
		// onCreate sets the flag again.
		if (pendingRefresh) {
			pendingRefresh = false;
			refreshMenu();
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so layout params from the XML root are not applied;
		// initView sets the panel's params itself.
		rootView = inflater.inflate(R.layout.home_list_menu_view, null);

		return rootView;
	}

	public void initView(View rootView) {

		KasLog.debug("View_Panel", "init() <-----");

		final View panelView = rootView.findViewById(R.id.ll_panel);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
		// -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height, so the panel fills
		// its FrameLayout.
		params.width = -1;
		params.height = -1;
		panelView.setLayoutParams(params);

		final ListView listView = (ListView) rootView.findViewById(R.id.list_menu);
		// Created here, so it exists before refreshMenu first calls setCount on it from onResume.
		menuAdapter = new MenuAdapter(context);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(menuAdapter);

		KasLog.debug("View_Panel", "init() ----->");
	}

	/**
	 * Rebuilds contentList in place, so the adapter keeps the same list object, then syncs the
	 * adapter's count and redraws.
	 */
	private void refreshMenu() {
		if (contentList == null) {
			contentList = new ArrayList<View_Panel.ContentData>();
		}
		else {
			contentList.clear();
		}

		// Each entry is read as an Object array of three Integers in the order type, icon
		// resource, title resource; any other shape fails the cast with a ClassCastException.
		for (Object[] item : KasGlobalDef.panelMenuItems) {
			ContentData data = new ContentData();
			data.type = ((Integer) item[0]).intValue();
			data.iconRes = ((Integer) item[1]).intValue();
			data.titleRes = ((Integer) item[2]).intValue();
			contentList.add(data);
		}

		// The adapter keeps its own count instead of asking contentList, so this call is what
		// makes new rows visible; without it getCount stays 0.
		menuAdapter.setCount(contentList.size());
		menuAdapter.notifyDataSetChanged();

		onMenuUpdated();
	}

	private void release() {
		KasLog.debug("View_Panel", "release() <-----");

		// After this the click listener returns early, which guards against taps that arrive after
		// destruction.
		context = null;

		KasLog.debug("View_Panel", "release() ----->");
	}

	private class ContentData {
		public int type;
		public int iconRes;
		public int titleRes;
	}

	/**
	 * Adapter whose items are just positions; row data comes from the outer contentList, so it
	 * must not be used before refreshMenu fills that list.
	 */
	private final class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count = 0;
		private Context context = null;

		public MenuAdapter(Context c) {
			inflater = LayoutInflater.from(c);
			context = c;
		}

		@Override
		public int getCount() {
			return count;
		}

		public void setCount(int c) {
			count = c;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates and caches the row's views only when no recycled view is supplied; a
			// recycled view reuses the ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.panel_listview_item, null);
				vh = new ViewHolder();
				vh.icon = (ImageView) convertView.findViewById(R.id.iv_online_icon);
				vh.icon.setVisibility(View.VISIBLE);
				vh.title = (TextView) convertView.findViewById(R.id.tv_home_name);
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}

			ContentData data = contentList.get(position);
			vh.icon.setImageResource(data.iconRes);
			vh.title.setText(context.getString(data.titleRes));

			// Only row types 0, 1 and 12 can show the "new" badge; every other type, and any row
			// while valueMap is null, hides it. This matters because recycled views may still have
			// it visible.
			if (data.type == 0) {
				if (KasConfigManager.getInstance().valueMap == null) {
					convertView.findViewById(R.id.iv_new).setVisibility(View.GONE);
				}
				else {
					// Type 0 adds the counts under keys "8", "1" and "4"; for example 2 + 0 + 1 =
					// 3, which is greater than 0, so the badge shows.
					int msgNum = KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("8"));
					int inboxNum = KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("1"));
					int myMsgNum = msgNum + inboxNum;
					int sitemsgNum = KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("4"));
					int totalNum = myMsgNum + sitemsgNum;
					convertView.findViewById(R.id.iv_new).setVisibility(totalNum > 0 ? View.VISIBLE : View.GONE);
				}
			}
			else if (data.type == 1) {
				if (KasConfigManager.getInstance().valueMap == null) {
					convertView.findViewById(R.id.iv_new).setVisibility(View.GONE);
				}
				else {
					int myFriendNum = KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("7"));
					convertView.findViewById(R.id.iv_new).setVisibility(myFriendNum > 0 ? View.VISIBLE : View.GONE);
				}
			}

			else if (data.type == 12) {
				if (KasConfigManager.getInstance().valueMap == null) {
					convertView.findViewById(R.id.iv_new).setVisibility(View.GONE);
				}
				else {
					int applyNum = KasUtil.toInt(KasConfigManager.getInstance().valueMap.get("9"));
					convertView.findViewById(R.id.iv_new).setVisibility(applyNum > 0 ? View.VISIBLE : View.GONE);
				}
			}
			else {
				convertView.findViewById(R.id.iv_new).setVisibility(View.GONE);
			}

			return convertView;
		}

		final class ViewHolder {
			ImageView icon;
			TextView title;
		}

	}

	private void onMenuUpdated() {
	}

	/**
	 * Handles three message types; each branch checks LoginManager and UserManager for null before
	 * using them.
	 */
	public void onMessage(IMsg msg) {
		switch (msg.getType()) {
		case TYPE_GETUSERINFO:
			if (msg.getCode() == 0) {
				LoginManager loginManager = LoginManager.getInstance();
				UserManager um = null;
				if (loginManager != null) {
					um = loginManager.getUserManager();
					if (um != null) {
						// When the extra is 124, the profile is saved only if the nickname has
						// text other than whitespace; otherwise it is saved unconditionally.
						if (msg.getExtra() == 124) {
							String nickName = um.getNickname();
							if (nickName != null && nickName.trim().length() != 0) {
								saveUserInfo(um);
							}

						}
						else {
							saveUserInfo(um);
						}
					}
				}
			}
			break;
		case TYPE_RECONFIG:
			// The dialog opened by uploadHeadIcon's showProgress is closed here when the reconfig
			// result arrives, whatever the result code.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			int ret = msg.getCode();
			// Code 0 saves the updated profile; 1113 and 1108 map to specific nickname toasts; any
			// other code shows the generic edit-failure toast.
			if (ret == 0) {
				LoginManager loginManager = LoginManager.getInstance();
				if (loginManager != null) {
					saveUserInfo(loginManager.getUserManager());
				}
			}
			else if (ret == 1113) {
				if (!silentMode) {
					Toast.makeText(context, context.getString(R.string.STR_DUPLICATE_NICKNAME), 0).show();
				}

			}
			else if (ret == 1108) {
				if (!silentMode) {
					Toast.makeText(context, context.getString(R.string.STR_UNAVAILABLE_NICKNAME), 0).show();
				}
			}
			else {
				if (!silentMode) {
					Toast.makeText(context, context.getString(R.string.STR_MYINFO_EDITFAIL), 0).show();
				}
			}

			break;
		case TYPE_NOTIFY:
			// Only redraws the existing rows, so badge counts in valueMap are re-read without
			// rebuilding contentList.
			if (menuAdapter != null) {
				menuAdapter.notifyDataSetChanged();
			}
		}
	}

	public void saveUserInfo(UserManager um) {
		if (um != null) {
			setLoading(true);
			String username = um.getUsername();
			String nickname = um.getNickname();
			String selfDesc = um.getSignName();
			String birthday = um.getBirthday();
			String headicon = um.getHeadUrl();
			String hometown = um.getHometown();
			String city = um.getCity();
			UserRank rank = um.getUserRank();
			// All the setters below write into this one editor, and nothing is stored until the
			// single commit at the end.
			SharedPreferences.Editor editor = SharedPreference_Manager.getInstance().getEditor();
			SharedPreference_Manager.getInstance().setNickName(nickname, editor);
			SharedPreference_Manager.getInstance().setSignature(selfDesc, editor);

			String gender = um.getGender();
			if (gender != null && gender.equalsIgnoreCase("f")) {
			}
			else if (gender != null && gender.equalsIgnoreCase("m")) {
			}
			else {
			}
			SharedPreference_Manager.getInstance().setHometown(hometown, editor);
			SharedPreference_Manager.getInstance().setGender(gender, editor);
			SharedPreference_Manager.getInstance().setBirthday(birthday, editor);
			SharedPreference_Manager.getInstance().setHeadIconUrl(headicon, editor);
			SharedPreference_Manager.getInstance().commit(editor);
		}
	}

	/**
	 * Dispatches on the row's type, not on its position, so reordering panelMenuItems does not
	 * change what each row opens.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (context == null || contentList == null) {
				return;
			}
			// Positions at or beyond the list size are ignored, which covers taps that arrive
			// while the list is being rebuilt.
			if (position < contentList.size()) {
				Bundle b = new Bundle();
				ContentData cd = contentList.get(position);
				Intent intent = null;

				switch (cd.type) {
				case 5:
					intent = new Intent(context, Activity_History.class);
					break;

				case 2:
					intent = new Intent(context, Activity_LocalVideo.class);
					break;

				// Types 0 and 1 need a network connection and a logged-in user; when not logged in
				// they start login with 105 instead of opening the screen.
				case 0:
					if (KasUtil.isNetworkAvailable()) {
						LoginManager loginManager = LoginManager.getInstance();
						if (loginManager != null) {
							if (!loginManager.isLoggedIn()) {
								loginManager.login(false, 105, context);
							}
							else {
								intent = new Intent(context, Activity_Message.class);
								context.startActivity(intent);
							}
						}
					}
					else {
						if (!silentMode) {
							String str = context.getString(R.string.s_no_available_network);
							Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
						}
					}
					// The return skips the shared launch block at the end, so these screens are
					// started without the title extra.
					return;

				case 1:
					if (KasUtil.isNetworkAvailable()) {
						LoginManager loginManager = LoginManager.getInstance();
						if (loginManager != null) {
							if (!loginManager.isLoggedIn()) {
								loginManager.login(false, 105, context);
							}
							else {
								intent = new Intent(context, Activity_Friend.class);
								intent.putExtra("com.jalvebex.video.userid", SharedPreference_Manager.getInstance().getUserId());
								context.startActivity(intent);
							}
						}
					}
					else {
						if (!silentMode) {
							String str = context.getString(R.string.s_no_available_network);
							Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
						}
					}
					return;

				case 8:
					// Type 8 uses KasConfigManager's connection flags instead of
					// KasUtil.isNetworkAvailable; when connected it only calls loginForResult(122)
					// and leaves intent null, so nothing else is launched.
					if (!KasConfigManager.getInstance().mobileConnected && !KasConfigManager.getInstance().wifiConnected) {
						if (!silentMode) {
							Toast.makeText(context, R.string.r_e_code_undefined, Toast.LENGTH_SHORT).show();
						}
						return;
					}
					else {
						LoginManager loginManager = LoginManager.getInstance();
						if (loginManager != null) {
							loginManager.loginForResult(122, context);
						}
					}

					break;

				// Setting rows pass their type as a string extra and are started for result 141 on
				// the host activity, which is cast to VideoBox and so must be a VideoBox.
				case 6:
				case 7:
					intent = new Intent(context, Activity_Setting.class);
					b.putString("com.jalvebex.video.userctid", String.valueOf(cd.type));
					b.putString("com.jalvebex.video.videotitle", context.getString(cd.titleRes));
					intent.putExtras(b);
					((VideoBox) context).startActivityForResult(intent, 141);
					return;

				case 10:
					intent = new Intent(context, Activity_ShowGirl.class);
					break;
				case 4:
					intent = new Intent(context, Activity_InBox.class);
					break;
				case 9:
					intent = new Intent(context, ActivityAlbum.class);
					b.putString("picture_folder_path", ShotManager.captureDir);
					break;
				// Sharing is handled by the host activity; intent stays null, so the launch block
				// below is skipped.
				case 11:
					((VideoBox) context).share();
					break;
				case 12:
					intent = new Intent(context, Activity_H5.class);
					break;
				}
				// Shared launch path: every intent that reaches here gets the row's title as an
				// extra, added to any extras already set in b, such as the album's folder path.
				if (intent != null) {
					b.putString("com.jalvebex.video.videotitle", context.getString(cd.titleRes));
					intent.putExtras(b);
					context.startActivity(intent);
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// Any result other than RESULT_OK is ignored, so a cancelled capture, pick or crop leaves
		// the current head icon as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The image was captured to HeadIconSelectionDialog.captureUri, so cropping starts
			// from that fixed URI instead of from the returned intent.
			case 3002:
				if (headIconDialog != null) {
					headIconDialog.startCrop(context, HeadIconSelectionDialog.captureUri);
				}
				break;
			case 3003:
				if (imageReturnIntent != null) {
					Uri uri = (Uri) imageReturnIntent.getParcelableExtra("crop_image_uri");
					// Saves the cropped bitmap to headIconPath, then uploads; the upload runs even
					// if no bitmap was produced, using whatever file is already at that path.
					Bitmap imageBitmap = headIconDialog.getCroppedBitmap(context, uri);
					if (imageBitmap != null) {
						KasUtil.saveBitmap(imageBitmap, KasGlobalDef.headIconPath);
					}
					uploadHeadIcon();
				}
				break;
			case 3004:
				if (headIconDialog != null && imageReturnIntent != null) {
					Uri imageUri = imageReturnIntent.getData();
					if (imageUri != null) {
						headIconDialog.startCrop(context, imageUri);
					}
				}
				break;
			}
		}
	}

	/**
	 * Sends the current profile again along with the head icon; its reply comes back to onMessage
	 * as TYPE_RECONFIG.
	 */
	private void uploadHeadIcon() {
		LoginManager loginManager = LoginManager.getInstance();
		UserManager um = loginManager.getUserManager();
		if (um != null) {
			UserManager.UserInfo data = um.new UserInfo();
			data.nickname = um.getNickname();

			data.signName = um.getSignName();
			data.constellation = um.getConstellation();
			// Uses "m" when the profile has no gender.
			if (um.getGender() != null) {
				data.gender = um.getGender();
			}
			else {
				data.gender = "m";
			}

			data.headIconName = "headicon.jpg";

			data.headIconPath = KasGlobalDef.headIconPath;
			File file = new File(KasGlobalDef.headIconPath);
			// The stream is attached only if the file exists; if opening it fails, headIconStream
			// stays null and reConfig is still called.
			if (file != null && file.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				data.headIconStream = fis;
			}
			loginManager.reConfig(data, SNSManager.getInstance().getToken(), 0);
			// Shown after the request is sent; onMessage dismisses it when the reconfig result
			// arrives.
			showProgress(context.getString(R.string.str_adding_headicon));
		}
	}

	private void showProgress(String progress) {
		// Releases any earlier dialog first, so at most one progress dialog is kept open by this
		// fragment.
		if (progressDialog != null) {
			progressDialog.release();
			progressDialog = null;
		}
		progressDialog = new KasProgressDialog(context, null);
		String str = context.getString(R.string.str_dialog_waiting_title);
		progressDialog.setTitle(str);
		progressDialog.setProgressText(progress);
		progressDialog.show();
	}

	private void setLoading(boolean bLoading) {
	}
}
