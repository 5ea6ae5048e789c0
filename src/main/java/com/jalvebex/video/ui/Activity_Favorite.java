/*
 * Shows a user's favorite categories as a pull-to-refresh list, and on the logged-in user's own
 * page lets them rename, delete and create favorite folders. onCreate reads the user id from the
 * intent, and loadFavorites asks SNSManager for the categories. The results come back as messages
 * to onMsg2, which reads the rows from DBManager_UserProfile into the shared categories list and
 * sets the adapter count. EfficientAdapter holds only a count and reads each row from that list,
 * so the list and the count must change together. Edit and delete go through dialogs that call
 * SNSManager, and their completion messages update the local database through updateCategory.
 * selectedPosition and selectedCategory carry the chosen row from the menus to those completion
 * handlers.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSConstants;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Activity_Favorite extends Activity_CategoryBase implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{
	// Defines a tag for identifying log entries
	private static final String TAG = "Activity_Favorite";
	/**
	 * Holds only a row count; the row data is read from categories inside bindView.
	 */
	private EfficientAdapter adapter = null;
	private String userId = null;//需要显示的用户的ID
	/**
	 * True when the intent's user id equals the stored user id. It gates the title edit button,
	 * the row popup menus, the header "add" link and the LogPath push.
	 */
	private boolean isSelf = false;//是否是登录用户本人
	private ArrayList<Category> categories = null;
	private ArrayList<VideoNode> videoNodes = null;
	private KasListViewDialog listDialog = null;
	private KasEditorDialog newFolderDialog = null;
	private KasEditorDialog deleteFolderDialog = null;
	/**
	 * A copy of the category being renamed. The rename dialog sets its new title, and a successful
	 * TYPE_EDITUSERCATEGORY_COMPLETE saves it through updateCategory.
	 */
	private Category selectedCategory = null;
	private PullToRefreshListView listView = null;
	/**
	 * Set by onRefresh. While true, TYPE_GETFAVCATEGORY_START leaves the list and loading view
	 * alone, and the pull header is closed later by the complete message or onResume.
	 */
	private boolean refreshing = false;
	/**
	 * An index into categories, not a list view position. It can be -1 when the category dialog
	 * cannot find its item in the full list, which the delete completion handler checks for.
	 */
	private int selectedPosition = 0;//选择的项目索引
	/**
	 * Action codes kept in step with the popup menu strings from buildMenuItems: menu item n runs
	 * menuActions.get(n), where 2 opens the rename dialog and 3 opens the delete dialog.
	 */
	private List<Integer> menuActions = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		context = Activity_Favorite.this;
		super.onCreate(savedInstanceState);
		// When the app has not finished initialising, the activity closes before any layout is
		// set.
		if (!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		setContentView(R.layout.favorite_page);
		Bundle extra = getIntent().getExtras();
		// This default title is used only when the intent has no extras; if extras exist, the
		// title comes from them even when that key is absent.
		String title = getString(R.string.str_capture_video);
		if (extra != null)
		{
			title = extra.getString("com.jalvebex.video.videotitle");
			userId = extra.getString("com.jalvebex.video.userid");
		}

		// A missing or empty user id closes the activity, because every load and database call
		// below is keyed on it.
		if ((userId != null) && (userId.length() != 0))
		{
			isSelf = userId.equals(SharedPreference_Manager.getInstance().getUserId());//是否是登录用户本人
			// The same value is passed to setPageType in onResume; onMsg2 drops every message
			// unless lastPageIndex matches it.
			selectedIndex = 41;

			headerImage = (ImageView) findViewById(R.id.iv_empty);
			headerImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Tapping the empty-state image retries the load, or starts a login when no
					// user is logged in.
					retryLoad();
				}
			});
			statusText = (TextView) findViewById(R.id.tv_empty);
			loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
			// Sets up the title bar; on the user's own page it also prepares the edit button.
			openPayPage(title);
			initListView();
			loadFavorites();
		}
		else
		{
			KasLog.debug(TAG, "user id is null!");
			finish();
		}
	}

	private void initListView()
	{
		listView = (PullToRefreshListView) findViewById(android.R.id.list);
		listView.setVisibility(View.VISIBLE);

		if(isSelf)
		{
			initOwnerView();
		}
		
		listView.setEmptyView(findViewById(R.id.empty_view));
		showStatus(false,null);

		listView.setNextFocusUpId(android.R.id.list);

		// The counter, the old adapter and the listeners are cleared before the new adapter is
		// installed, so no callback reaches a half-built list.
		counter = 0;
		adapter = null;
		listView.setRefreshAdapter((BaseAdapter) null);
		listView.setOnItemClickListener(null);
		listView.setOnScrollListener(null);
		adapter = new EfficientAdapter(context);
		listView.setRefreshAdapter((BaseAdapter) adapter);
		listView.setOnItemClickListener(Activity_Favorite.this);
		listView.setRefreshListener(Activity_Favorite.this);

		//init popup menu
		showPopupMenu(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The popup closes first, and an action runs only when the tapped menu index and
				// selectedPosition are both inside their lists.
				popupWindow.dismiss();
				if (null != menuActions && menuActions.size() > arg2
						&& categories != null && categories.size() > selectedPosition)
				{
					switch (menuActions.get(arg2))
					{
						case 2:
						{
							// The fields are copied into a new object, so the displayed category
							// keeps its old title until a successful edit saves the copy and the
							// list is read again from the database.
							Category selected = categories.get(selectedPosition);
							selectedCategory = new Category();
							selectedCategory.image = selected.image;
							selectedCategory.title = selected.title;
							selectedCategory.tagId = selected.tagId;
							selectedCategory.ctType = selected.ctType;
							selectedCategory.totalCount = selected.totalCount;
							showEditFolderDialog(selected.image, selected.title);
							break;
						}
						case 3:
						{
							Category selected = categories.get(selectedPosition);
							// The category's count field is passed on unchanged as the second
							// argument of delUserCategory.
							showDeleteFolderDialog(selected.title, selected.image, selected.count);
							break;
						}
						default:
							break;
					}
				}
			}
		});
	}

	private void initOwnerView()
	{
	}
	
	private void checkEmptyState(int size){
		if(isSelf){
			if(gallery == null) return;
			if(size == 0){
			}
		}
	}

	private void openPayPage(String strKey)
	{
		initTitleBar(strKey);
		// The left title button is hidden on this page.
		leftButton.setVisibility(View.INVISIBLE);
		if (isSelf)
		{
			Button btnRight = (Button) findViewById(R.id.btn_title_right);
			btnRight.setBackgroundResource(R.drawable.btn_edit);
			// The edit button is configured but starts hidden; when shown, a click opens the
			// folder dialog for the current categories.
			btnRight.setVisibility(View.GONE);
			btnRight.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showCategoryDialog(context, categories);
				}
			});
		}
	}

	private void showCategoryDialog(final Context context, final ArrayList<Category> categories)
	{
		// Rows whose image equals "0" are left out of the dialog. These are the same rows that
		// bindView shows with a plain arrow and no popup menu.
		if ((categories == null) || (context == null))
			return;
		final ArrayList<Category> filtered = new ArrayList<Category>();
		for (int i = 0; i < categories.size(); i++)
		{
			Category category = categories.get(i);
			String tagID = category.image;
			if (!tagID.equals("0"))
				filtered.add(category);
		}

		// The dialog is built once and reused. The OK and create-folder listeners are set only on
		// that first build.
		if (listDialog == null)
		{
			listDialog = new KasListViewDialog(context);
			listDialog.setTitle(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
			listDialog.setOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listDialog.dismiss();
				}
			});

			listDialog.setCreateFolderListener(new KasListViewDialog.OnCreateFolderListener()
			{
				@Override
				public void onCreateFolder(View v)
				{
					showCreateFolderDialog(context, filtered);
				}
			});
		}

		// The item and edit-icon listeners are registered on every call, so their positions index
		// the filtered list built by this call.
		listDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener()
		{
			@Override
			public void onItemClick(DialogInterface dialog, View v, int position)
			{
				Category category = filtered.get(position);
				String oldImageId = category.image;
				String oldName = category.title;
				selectedCategory = null;
				selectedCategory = new Category();
				selectedCategory.image = oldImageId;
				selectedCategory.title = oldName;
				showEditFolderDialog(oldImageId, oldName);
			}
		});

		listDialog.setEditIconClickListener(new KasListViewDialog.OnKasEditIconClickListener()
		{
			@Override
			public void onEditIconClick(DialogInterface dialog, View v, int position)
			{
				Category category = filtered.get(position);
				String title = category.title;
				String imageId = category.image;
				String count = category.count;
				// Maps the filtered position back to its index in the full list. If the item is
				// not found the index is -1, which the delete completion handler rejects.
				selectedPosition = (Activity_Favorite.this.categories != null) ? Activity_Favorite.this.categories.indexOf(category) : -1;
				showDeleteFolderDialog(title, imageId, count);
			}
		});

		listDialog.setCategories(filtered, 0);
		listDialog.show();
	}

	private void showEditFolderDialog(String imageId, String name)
	{
		// Returns without showing anything when either value is null.
		if ((name == null) || (imageId == null))
			return;
		if (newFolderDialog == null)
		{
			newFolderDialog = new KasEditorDialog(this);
		}
		newFolderDialog.setTitle(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
		newFolderDialog.setNewFolderNameLabel(getString(R.string.new_collection_folder_name));
		newFolderDialog.setNewFolderName(name);
		newFolderDialog.showNewFolderName();
		final String oldImageId = imageId;
		final String oldName = name;
		newFolderDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{
			@Override
			public void onOkClick(View v)
			{
				String folderName = newFolderDialog.getNewFolderName();
				// A null, empty or whitespace-only name only shows a toast and leaves the dialog
				// open.
				if ((folderName == null) || (folderName.length() == 0) || (folderName.trim().length() == 0))
				{
					if (!inBackground)
						Toast.makeText(Activity_Favorite.this, R.string.empty_new_collection_folder_error, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// An unchanged name just closes the dialog. A changed name is written into
					// selectedCategory and sent to the server, and the dialog stays open until
					// TYPE_EDITUSERCATEGORY_COMPLETE succeeds. Both callers set selectedCategory
					// before opening this dialog.
					if (!folderName.equals(oldName))
					{
						selectedCategory.setTitle(folderName);
						SNSManager.getInstance().editUserCategory(oldImageId, folderName, null);
					}
					else
					{
						newFolderDialog.dismiss();
					}
				}
			}
		});

		newFolderDialog.show2();
	}

	private void showDeleteFolderDialog(String title, String imageId, String count)
	{
		// The delete dialog is built once; its cancel listener does nothing extra.
		if (deleteFolderDialog == null)
		{
			deleteFolderDialog = new KasEditorDialog(this);
			deleteFolderDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
			{
				@Override
				public void onCancelClick(View v)
				{
				}
			});
		}
		deleteFolderDialog.setTitle(getResources().getString(R.string.str_dialog_tip_title));
		// The folder title is inserted into the warning format string.
		String message = String.format(getString(R.string.STR_DEL_TAG_WARNING), title);
		deleteFolderDialog.showMessage(message);
		final String oldImageId = imageId;
		final String oldCount = count;
		// OK sends the delete request and closes the dialog at once; the outcome arrives later as
		// TYPE_DELUSERCATEGORY_COMPLETE.
		deleteFolderDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{
			@Override
			public void onOkClick(View v)
			{
				KasLog.verbose(TAG, "the userCtId" + oldImageId);
				SNSManager.getInstance().delUserCategory(oldImageId, oldCount);
				deleteFolderDialog.dismiss();
			}
		});
		deleteFolderDialog.show2();
	}

	/**
	 * The count decides how many rows getView is asked for. bindView reads
	 * categories.get(position), so the count should not exceed the list size.
	 */
	private void setAdapterCount(int count)
	{
		if (adapter != null)
		{
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadFavorites()
	{
		// Without a network, the list is emptied and a status message is shown instead of a
		// request being sent.
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager login = LoginManager.getInstance();
			if (login != null)
			{
				if (!login.isLoggedIn())
				{
					setAdapterCount(0);
					//显示尚未登录的提示信息
					showStatus(true,getString(R.string.str_inbox_login_notify));
					// The header image is tagged with the string id of the login notice it is
					// showing.
					headerImage.setTag(R.string.str_inbox_login_notify);
				}
				else
				{
					boolean refresh = false;
					// On the user's own page, a pending refresh flag is consumed. It is reset to
					// false, and the cached tags and profile tables for this user are deleted, so
					// the next fetch does not return stale rows.
					if(KasConfigManager.getInstance().refreshFlags != null && isSelf && KasConfigManager.getInstance().refreshFlags.containsKey("1")){
						refresh = KasConfigManager.getInstance().refreshFlags.get("1");
						KasConfigManager.getInstance().refreshFlags.put("1", false);
						// consume the pending refresh flag and clear the cached data
						DBManager_UserProfile dbManager_UserProfile = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
						dbManager_UserProfile.deleteTags(userId, null, null);
						dbManager_UserProfile.deleteProfileTables(userId, "1", null);
					}
					// The refresh value is passed to getFavCategory2 and is false unless the flag
					// above was set to true.
					SNSManager.getInstance().getFavCategory2(userId, refresh);
				}
			}
		}
		else
		{
			setAdapterCount(0);
			//显示网络错误的提示
			showStatus(true,getString(R.string.s_no_available_network));
			counter = 0;
			setAdapterCount(counter);
		}
	}

	private void retryLoad()
	{
		// A load is ignored while isPaused is true; TYPE_GETFAVCATEGORY_START sets it and the
		// complete message clears it.
		if (isPaused)
			return;
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager login = LoginManager.getInstance();
			// When no user is logged in, a login starts, and a successful TYPE_USERMANAGER_LOGIN
			// reloads the list. A null LoginManager falls through to a forced fetch.
			if ((login != null) && (!login.isLoggedIn()))
			{
				login.login(false, 0, this);
			}
			else
			{
				SNSManager.getInstance().getFavCategory2(userId, true);
			}
		}
		else
		{
			//网络不可用
			if (!inBackground)
				Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Matches selectedIndex, so onMsg2 accepts messages again once this page is shown.
		setPageType(41);
		// Reloads only when the refresh flag is present and true. loadFavorites then resets the
		// flag, so the next resume does not reload again.
		if(isSelf && KasConfigManager.getInstance().refreshFlags != null && KasConfigManager.getInstance().refreshFlags.containsKey("1")){
			//reload data
			if(KasConfigManager.getInstance().refreshFlags.get("1")){
				loadFavorites();
			}
		}
		// Closes a pull-refresh header that was left open.
		if (refreshing)
		{
			refreshing = false;
			listView.refreshComplete();
		}
		kasAnalyse.logSimpleEvent("VIEW_Favorite");
		//Public Favorite view hasn't to do LogPath.
		if(isSelf)
			LogPath.pushPath(113, false);
	}

	@Override
	protected void onDestroy()
	{
		KasLog.info(TAG, "onDestroy() <-----");
		// View references and userId are dropped before the lists are cleared and the base class
		// is torn down.
		releaseViews();
		if (categories != null)
		{
			categories.clear();
			categories = null;
		}
		if (videoNodes != null)
		{
			videoNodes.clear();
			videoNodes = null;
		}
		super.onDestroy();
		KasLog.info(TAG, "onDestroy() ----->");
	}

	private void releaseViews()
	{
		headerImage = null;
		statusText = null;
		loadingProgress = null;
		backClickListener = null;
		leftButton = null;
		searchClickListener = null;
		listTouchListener = null;
		galleryTouchListener = null;
		adapter = null;
		userId = null;
		if (listView != null)
		{
			listView.setRefreshAdapter((BaseAdapter) null);
			listView = null;
		}
	}

	@Override
	public void onMsg2(IMsg msg)
	{
		KasLog.verbose(TAG, "onMsg type: " + msg.getType());
		// Messages meant for another page are ignored.
		if (lastPageIndex != selectedIndex)
			return;
		switch (msg.getType())
		{
			case TYPE_USERMANAGER_LOGIN:
				// Code 0 marks a successful login. The page then switches to the logged-in user's
				// id and loads again.
				if (msg.getCode() == 0)
				{
					UserManager user = LoginManager.getInstance().getUserManager();
					if (user != null)
					{
						userId = String.valueOf(user.getUserId());
						loadFavorites();
					}
				}
				break;
			case TYPE_ADDUSERCATEGORY_COMPLETE:
				// On result 0 the create dialog closes and updateCategory reloads from the server.
				// Results 4332 and 4330 get their own toasts. On any failure the create dialog is
				// left open.
				int ret2 = msg.getResult();
				dismissProgressFor(getString(R.string.STR_ADDING));
				if (ret2 == 0)
				{
					dismissCreateFolderDialog();
					if (!inBackground)
						Toast.makeText(this, R.string.STR_ADD_USERCATEGORY_SUCCESS, Toast.LENGTH_SHORT).show();
					Category tag = (Category) msg.getData();
					updateCategory(tag, SNSConstants.OPT_TYPE.ADDUSERCATEGORY);
				}
				else if (4332 == ret2)
				{
					if (!inBackground)
						Toast.makeText(this, R.string.STR_DUPLICATE_CATEGORY, Toast.LENGTH_SHORT).show();
				}
				else if (4330 == ret2)
				{
					if (!inBackground)
						Toast.makeText(this, R.string.STR_INVALID_CATEGORY, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (!inBackground)
						Toast.makeText(this, R.string.STR_ADD_USERCATEGORY_ERROR, Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_EDITUSERCATEGORY_START:
				// The progress is keyed by this string, and the complete message dismisses it with
				// the same string, so the two must match.
				showProgress(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
				break;
			case TYPE_EDITUSERCATEGORY_COMPLETE:
				dismissProgressFor(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
				int ret = msg.getResult();
				if (ret == 0)
				{
					if ((newFolderDialog != null) && (newFolderDialog.isShowing()))
						newFolderDialog.dismiss();
					if (!inBackground)
						Toast.makeText(this, R.string.STR_EDIT_USERCATEGORY_SUCCESS, Toast.LENGTH_SHORT).show();
					//刷新本地数据
					updateCategory(selectedCategory, SNSConstants.OPT_TYPE.EDITUSERCATEGORY);
				}
				else if (4332 == ret)
				{
					if (!inBackground)
						Toast.makeText(this, R.string.STR_DUPLICATE_CATEGORY, Toast.LENGTH_SHORT).show();
				}
				else if (4330 == ret)
				{
					if (!inBackground)
						Toast.makeText(this, R.string.STR_INVALID_CATEGORY, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (!inBackground)
						Toast.makeText(this, R.string.STR_EDIT_USERCATEGORY_ERROR, Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_DELUSERCATEGORY_START:
				showProgress(getString(R.string.STR_DELETING));
				break;
			case TYPE_DELUSERCATEGORY_COMPLETE:
				int ret1 = msg.getResult();
				// The progress is dismissed with the same string that TYPE_DELUSERCATEGORY_START
				// used.
				dismissProgressFor(getString(R.string.STR_DELETING));
				if (ret1 == 0)
				{
					if (!inBackground)
						Toast.makeText(this, R.string.STR_DEL_USERCATEGORY_SUCCESS, Toast.LENGTH_SHORT).show();
					// selectedPosition can be -1 or stale after the list changed, so the row is
					// looked up only when it is still in range.
					if (selectedPosition >= 0 && categories != null && categories.size() > selectedPosition)
					{
						updateCategory(categories.get(selectedPosition), SNSConstants.OPT_TYPE.DELUSERCATEGORY);
					}
				}
				else
				{
					if (!inBackground)
						Toast.makeText(this, R.string.STR_DEL_USERCATEGORY_ERROR, Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_GETFAVCATEGORY_START:
				// On a plain load, not a pull-refresh, further retries are blocked, the list is
				// sized to the announced count and the loading view is shown.
				if(!refreshing){
					isPaused = true;
					counter = msg.getArg();
					setAdapterCount(counter);
					showLoading(true);
				}
				break;
			case TYPE_GETFAVCATEGORY_COMPLETE:
				// The loading view is hidden and retries are allowed again, whatever the result.
				hasMoreData = false;
				//ok,now get the data!
				showLoading(false);
				isPaused = false;
				if (msg.getResult() == 0)
				{
					counter = msg.getArg1();
					if (counter <= 0)
					{
						KasLog.info(TAG, "=====no video");
						setAdapterCount(counter);
						showStatus(true,getString(R.string.s_no_video_found));
					}
					else
					{
						showStatus(false,null);
						KasLog.info(TAG, "=====count:" + counter);
						DBManager_UserProfile dbManager_UserProfile = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
						// The adapter count comes from the number of rows read from the database,
						// not from the count in the message.
						categories = dbManager_UserProfile.getTags(userId, "1");
						if (categories != null)
							setAdapterCount(categories.size());
						if(isSelf){
							videoNodes = dbManager_UserProfile.getVideoNodes(userId);
							if(videoNodes != null){
								checkEmptyState(videoNodes.size());
							}else{
								checkEmptyState(0);
							}
						}
					}
				}
				else
				{
					String strNot = context.getString(R.string.s_no_video_found);
					// Results 501 to 504 and 1001 choose between a no-connection and a
					// network-busy message from the connection flags; any other failure shows the
					// no-video message.
					if (msg.getResult() == 504 || msg.getResult() == 503 || msg.getResult() == 501 || msg.getResult() == 502 || msg.getResult() == 1001)
					{
						if ((KasConfigManager.getInstance().wifiConnected == false) && (KasConfigManager.getInstance().mobileConnected == false))
						{
							strNot = context.getString(R.string.s_no_wifi);
						}
						else
						{
							strNot = context.getString(R.string.s_network_busy);
						}
					}
					
					setAdapterCount(0);
					showStatus(true,strNot);
				}
				// A pull-refresh is closed on both success and failure.
				if (refreshing)
				{
					refreshing = false;
					listView.refreshComplete();
				}
				break;
			default:
				super.onMsg2(msg);
				break;
		}
	}

	private void updateCategory(Category tag, SNSConstants.OPT_TYPE type)
	{
		// A null category is ignored.
		if (tag != null)
		{
			DBManager_UserProfile dbManager_UserProfile = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
			switch (type)
			{
				// An added folder is not written locally. The list is emptied and fetched again,
				// and the method returns before reading the database.
				case ADDUSERCATEGORY:
					setAdapterCount(0);
					retryLoad();
					return;
				case EDITUSERCATEGORY:
					dbManager_UserProfile.saveTag(userId, "1", tag);
					break;
				case DELUSERCATEGORY:
					// A deleted folder is removed by its image and count, and the profile tables
					// are cleared, so the reload that follows fetches fresh data.
					dbManager_UserProfile.deleteTags(userId, tag.image, tag.count);
					dbManager_UserProfile.deleteProfileTables(userId, "1", null);
					break;
				default:
					return;
			}
			// The list is read again from the database. An open folder dialog is rebuilt from it,
			// and the adapter count is resized to match.
			categories = dbManager_UserProfile.getTags(userId, "1");
			if ((listDialog != null) && (listDialog.isShowing()))
			{
				showCategoryDialog(this, categories);
			}
			setAdapterCount(categories.size());

			// a deleted category reloads the favorite list
			if (type == SNSConstants.OPT_TYPE.DELUSERCATEGORY)
				loadFavorites();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// Position 0 is the pull-to-refresh header, so rows are shifted by one. For example,
		// tapping position 3 opens categories.get(2).
		if (arg2 == 0)
		{
			KasLog.debug(TAG, "onItemClick PullToRefreshListView headView");
			return;
		}
		if ((categories == null) || (categories.size() <= (arg2 - 1)))
			return;
		if (categories.get(arg2 - 1) == null)
			return;
		Category category = categories.get(arg2 - 1);
		String categoryType = category.count;//这个字段表示类型：5和8可显示，其他：提示更新版本
		// A type "5" row opens by its image id unless its icon is "0". A type "8" row opens the
		// detail page, and any other type only shows a toast.
		if (categoryType.equals("5"))
		{
			// special topic entry is disabled if icon is set as 0
			if (category.icon != null && category.icon.equals("0"))
				Toast.makeText(context, R.string.STR_SUBJECT_DISABLE, Toast.LENGTH_SHORT).show();
			else
			{
				String tagId = categories.get(arg2 - 1).image;
				KasUtil.openCategory(context, tagId, categoryType);
			}
		}
		else if (categoryType.equals("8"))
		{
			openFavoriteDetail(arg2);
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.str_toast_getnewversion), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes a list view position, not a categories index, and subtracts one for the header. It
	 * passes the user id, title and image id to the detail page.
	 */
	private void openFavoriteDetail(int position)
	{

		String title = categories.get(position - 1).title;
		String tagId = categories.get(position - 1).image;

		Intent intent = new Intent();
		intent.setClass(context, Activity_FavoriteDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("com.jalvebex.video.userid", userId);
		bundle.putString("com.jalvebex.video.videotitle", title);
		bundle.putString("com.jalvebex.video.tagID", tagId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 10 triggers a retry; the result code and data are ignored.
		if (requestCode == 10)
			retryLoad();
	}

	@Override
	public void onRefresh()
	{
		// Marks the load as a pull-refresh so the start message does not reset the list, and the
		// complete message closes the header.
		refreshing = true;
		retryLoad();
	}
	
	/**
	 * Shows one row per category. getItem and getItemId both return the position itself, and every
	 * row is read from the activity's categories list.
	 */
	protected final class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int count = 0;

		public EfficientAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return count;
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards, as setAdapterCount does.
		 */
		public void setCount(int i)
		{
			count = i;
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A row view and its listeners are created once and then reused. The listeners read
			// the row from view tags, so a recycled view always acts on the row it currently
			// shows.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.favorite_page_listview_item, null);

				holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
				holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_favor_more);
				//头部提示View
				holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.addNoticeText = (TextView) convertView.findViewById(R.id.tv_add_notice);

				holder.moreButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The tag holds the adapter position that bindView used, which is already
						// a categories index. Unlike onItemClick, no header offset is subtracted
						// here.
						int pos = (Integer) v.getTag();
						Category category = categories.get(pos);
						String categoryType = category.count;
						ArrayList<String> listItems = buildMenuItems(categoryType);
						// On other users' pages no menu is built and the popup does not open. The
						// position is stored so the chosen action knows which row to act on.
						if (listItems != null)
						{
							selectedPosition = pos;
							togglePopup(v, 0, 0 , listItems);
						}
					}
				});

				holder.addNoticeText.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// The header's "add" link opens the create-folder dialog without a
							// category list.
							showCreateFolderDialog(context, null);
						}
					});

				// Swaps the pressed and normal backgrounds. It returns false so the click listener
				// still receives the tap.
				holder.addNoticeText.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							switch (event.getAction())
							{
								case  MotionEvent.ACTION_DOWN:
									{
										v.setBackgroundResource(R.drawable.all_bg_shape_p);
										break;
									}
								case MotionEvent.ACTION_UP:
									{
										v.setBackgroundResource(R.drawable.all_bg_shape_n);
										break;
									}
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_OUTSIDE:
									{
										v.setBackgroundResource(R.drawable.all_bg_shape_n);
										break;
									}
								default:
									break;
							}
							return false;
						}
					});

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			bindView(holder, position);

			return convertView;
		}

		/**
		 * menuActions is cleared and refilled in step with the strings. Type "8" gets rename and
		 * delete, type "5" gets delete only, and other types get an empty menu. Other users' pages
		 * get null.
		 */
		private ArrayList<String> buildMenuItems(String categoryType)
		{
			ArrayList<String> listItems = null;
			if (isSelf)
			{
				if(menuActions == null){
					menuActions = new ArrayList<Integer>();
				}
				menuActions.clear();
				listItems = new ArrayList<String>();

				if(categoryType.equals("8"))
				{
					listItems.add(getResources().getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
					listItems.add(getResources().getString(R.string.popmenu_delete));
					menuActions.add(2);
					menuActions.add(3);
				}
				else if (categoryType.equals("5"))
				{
					listItems.add(getResources().getString(R.string.popmenu_delete));
					menuActions.add(3);
				}
			}
			return listItems;
		}

		private void bindView(ViewHolder holder, int position)
		{
			if ((categories != null) && (categories.get(position) != null))
			{
				// The last row gets a bottom padding from the margin dimension so its background
				// shows; other rows keep a 1-pixel bottom gap.
				if(position == categories.size() -1)
				//重新设置padding值，显示背景图片
					holder.background.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_page_margin));
				else
					holder.background.setPadding(0 ,0, 0, 1);
				String name = categories.get(position).title;
				String count = categories.get(position).subtitle;
				final String url = categories.get(position).link;
				String tempUrl = KasUtil.getThumbnailCachePath(url);
				holder.nameText.setText(name);
				// The context is cast to IDispThumbnail, so this activity must implement that
				// interface or the cast fails.
				holder.thumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, tempUrl, null, null, R.drawable.fav_default);
				// A null or empty subtitle shows as a count of "0".
				if ((count != null) && (count.length() > 0))
				{
					holder.countText.setText(String.format(getString(R.string.str_favor_category_count), count));
				}
				else
				{
					holder.countText.setText(String.format(getString(R.string.str_favor_category_count), "0"));
				}

				// Row 0 shows the first section title and, on the user's own page, the "add" link.
				if (position == 0)
				{
					holder.titleLayout.setVisibility(View.VISIBLE);
					holder.titleText.setVisibility(View.VISIBLE);

					if (isSelf)
						holder.addNoticeText.setVisibility(View.VISIBLE);
					else
						holder.addNoticeText.setVisibility(View.GONE);
					holder.titleText.setText(getResources().getString(R.string.fav_subject_title));
					holder.addNoticeText.setText(getResources().getString(R.string.fav_subject_new));
				}
				else if(categories.get(position - 1).count.equals("8") && categories.get(position).count.equals("5"))
				{
					holder.titleLayout.setVisibility(View.VISIBLE);
					holder.titleText.setVisibility(View.VISIBLE);
					holder.addNoticeText.setVisibility(View.GONE);
					holder.titleText.setText(getResources().getString(R.string.fav_subject_collect));
				}
				else
				{
					holder.titleLayout.setVisibility(View.GONE);
				}

				if (isSelf)
				{
					// Rows whose image is "0" get a plain arrow and a non-clickable more button.
					// These are the rows the folder dialog leaves out.
					if (categories.get(position).image.equals("0"))
					{
						holder.moreButton.setClickable(false);
						holder.moreButton.setImageResource(R.drawable.fav_arrow_right);
					}
					else
					{
						holder.moreButton.setClickable(true);
						holder.moreButton.setImageResource(R.drawable.btn_popup_select);
					}
				}
				else
				{
					holder.moreButton.setClickable(false);
					holder.moreButton.setImageResource(R.drawable.fav_arrow_right);
				}
				// The tag is rewritten on every bind so that a recycled view's menu acts on its
				// current row.
				holder.moreButton.setTag(position);
			}
		}

		/**
		 * Caches the row's sub-views so they are looked up once per inflated view instead of on
		 * every bind.
		 */
		private class ViewHolder
		{
			HttpThumbnailView thumbnail;
			TextView nameText;
			TextView countText;
			RelativeLayout background;
			LinearLayout titleLayout;
			TextView titleText;
			TextView addNoticeText;
			ImageView moreButton;
		}
	}
}
