/*
 * Shows one user's profile list as pages of pull-to-refresh lists: favourites, comments or shares,
 * chosen by the profile type extra. Favourites get one page per folder, with a gallery of folder
 * tabs above. onCreate queues a load, and loadProfileList asks ProfileListManager to fetch. The
 * START, DB_READY and COMPLETE messages arriving in onMsg2 then drive the loading views and the
 * shared row count, and on the first complete load they build the folders, tabs and pager. Each
 * page is a View_Profile whose adapter reads rows by position, from ProfileListManager or, during
 * a pull refresh, from the current table of DBManager_UserProfile, a table also switched by other
 * screens and so saved in onPause and restored in onResume. Folder edits, moves, deletions, votes
 * and replies are sent to managers and finished in onMsg2 when their COMPLETE message arrives.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.UserProfile;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSConstants;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.uimanager.FavoriteVideoManager;
import com.jalvebex.video.uimanager.ProfileListManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListViewWithAd;
import com.jalvebex.video.widget.UserHeadIcon;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity listens for item clicks, scrolling and pull refresh on every page's list and
 * receives all async messages in onMsg2. The counter, pageSize, batchReached, isLoadingMore,
 * viewCache, gallery and viewPager fields it uses are not declared here and come from
 * Activity_CategoryBase.
 */
public class Activity_ProfileList extends Activity_CategoryBase implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshListViewWithAd.OnRefreshListener
{
	private View footerView = null;
	private View headerView = null;
	/**
	 * Written by each adapter while binding a row, to record whether that row is the load-more
	 * placeholder. It only describes the row just bound.
	 */
	private boolean isLoadMoreRow = false;
	/**
	 * Compared with lastPageIndex at the top of onMsg2; every message is dropped while the two
	 * differ.
	 */
	private int stateCode = 0;
	/**
	 * Each row is {label, action}. The popup index picks a row and the second column picks the
	 * action in initViews: 1 plays, 2 moves the item to another folder, 3 deletes it from the
	 * current folder. Labels are read once from the app's resources when the class loads.
	 */
	private static final Object[][]		fullMenuItems			= new Object[][] {
			{ KasConfigManager.app.getString(R.string.popmenu_play), 1 },
			{ KasConfigManager.app.getString(R.string.STR_EDIT_USERCATEGORY_TITLE), 2 },
			{ KasConfigManager.app.getString(R.string.popmenu_delete), 3 } };
	/**
	 * Visitors to another user's favourites get only the play row, and its action column still
	 * holds 1.
	 */
	private static final Object[][]		guestMenuItems			= new Object[][] {
			{ KasConfigManager.app.getString(R.string.popmenu_play), 1 } };
	
	/**
	 * The "video disabled" tip, created on first use by showDisableTip and reused afterwards.
	 */
	private KasEditorDialog				editorDialog			= null;
	/**
	 * Owner of the shown lists, taken from the intent. It is compared with the logged-in id for
	 * isOwnProfile and is part of every fetch and every cached table name.
	 */
	private String						userId					= null;
	/**
	 * Which list is shown: "1" favourites (folder pages, MyAdapter), "2" comments and "3" shares
	 * (both DynamicAdapter). It is also part of cached table names and of the voted-marker keys.
	 */
	private String						profileType				= null;
	/**
	 * Page that receives counts, loading and empty states. It is set to page 0 when that page is
	 * first built and replaced by selectView. It stays null until a page exists, which several
	 * helpers check.
	 */
	private View_Profile				currentView				= null;
	/**
	 * Folders in DB order, one page and one gallery tab each. Null until a complete load reads the
	 * tags for this list.
	 */
	private ArrayList<Category>			categories				= null;
	private GalleryAdapter				galleryAdapter			= null;
	/**
	 * Index of the selected page; selectView ignores a tap on this same index.
	 */
	private int							currentPosition			= 0;
	private UserProfile					userProfile				= null;
	/**
	 * Row position of the favourite whose "more" button opened the popup; the popup actions read
	 * the node and the item at this position.
	 */
	private int							menuPosition			= 0;
	/**
	 * True when the lists belong to the logged-in user. It gates folder editing, the full popup
	 * menu, the context menu, the new badge and the dirty-flag reload.
	 */
	private boolean						isOwnProfile			= false;
	
	// for category dialog
	private KasListViewDialog			categoryListDialog		= null;
	/**
	 * Rename dialog, created on first use and reused.
	 */
	private KasEditorDialog				folderEditorDialog		= null;
	/**
	 * Delete-folder confirmation, created on first use and reused.
	 */
	private KasEditorDialog				deleteEditorDialog		= null;
	/**
	 * Copy of the folder being renamed. The new name is stored in it before the request is sent,
	 * and TYPE_EDITUSERCATEGORY_COMPLETE then saves it to the DB.
	 */
	private Category					editingCategory			= null;
	
	private ProfilePageAdapter			pageAdapter				= null;
	/**
	 * True until the first TYPE_GETPROFILELIST_COMPLETE. While it is true, START shows the
	 * screen-level loading view, page 0 becomes currentView when built, and onResume skips its
	 * dirty check.
	 */
	private boolean						firstLoad				= true;
	private VideoNode					selectedNode			= null;	//the node which is being moved to another folder
	/**
	 * Current DB table remembered in onPause and put back in onResume if another screen changed it
	 * in between.
	 */
	private String						savedTable				= null;
	
	private String						commentId				= null;	// the comment being deleted
	
	private int							arrowPosition			= -1;	// position of the clicked arrow button
	/**
	 * Set from a reply or vote START until its COMPLETE message; vote() returns early while it is
	 * set.
	 */
	private boolean						isVoting				= false;
	/**
	 * Set from TYPE_REPLYCOMMENT_START until its COMPLETE; showReply does nothing while it is set.
	 */
	private boolean						isReplying				= false;
	private ItemInfo					selectedItem			= null;	// the selected item for voting/reply
	
	/**
	 * Message 1 runs loadProfileList from the main thread's message queue, so onCreate can post
	 * the first load and return before it runs. Other codes are ignored.
	 */
	private Handler						messageHandler			= new Handler()
																{
																	
																	@Override
																	public void handleMessage(Message msg)
																	{
																		switch (msg.what)
																		{
																			case 1:	// load the profile list
																				loadProfileList();
																				break;
																			default:
																				break;
																		}
																	}
																};
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		context = this;
		super.onCreate(savedInstanceState);
		// Until the app has finished its setup, the screen closes at once, before any layout or
		// manager is touched.
		if(!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		setContentView(R.layout.online_page);
		// The shared online page layout is reused; its search and delete buttons have no role on
		// this screen and are hidden.
		findViewById(R.id.btn_search).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_delete).setVisibility(View.GONE);
		// Both extras are required: userId is dereferenced just below, and profileType is compared
		// on many paths with no null check.
		Bundle bundle = getIntent().getExtras();
		profileType = bundle.getString("com.jalvebex.video.profiletype");
		userId = bundle.getString("com.jalvebex.video.userid");
		isOwnProfile = userId.equals(SharedPreference_Manager.getInstance().getUserId());
		// onMsg2 only handles messages while stateCode equals lastPageIndex. onResume sets
		// the active code to 15, so this screen reacts only while it is in front.
		stateCode = 15;
		// videoManager belongs to the base class and is released in releaseViews.
		videoManager = ProfileListManager.getInstance();
		// vote() and onMsg2 read and write voted markers in albumFlags, so the map must exist
		// before any row can be tapped.
		if(KasConfigManager.getInstance().albumFlags == null)
		{
			KasConfigManager.getInstance().albumFlags = new HashMap<String, Boolean>();
		}
		if(initViews())
		{
			// The first fetch is queued rather than run here; see messageHandler.
			messageHandler.sendEmptyMessage(1);
		}else
		{
			finish();
		}
	}
	
	/**
	 * Binds the screen-level empty views, the title, the buttons and, for favourites, the popup
	 * menu. It always returns true.
	 */
	private boolean initViews()
	{
		// save ui references for findViewById
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		// title
		String title = getIntent().getExtras().getString("com.jalvebex.video.videotitle");
		initTitleBar(title);
		leftButton.setVisibility(View.INVISIBLE);
		Button btn = (Button) findViewById(R.id.btn_refresh);
		// Folder editing is offered only on the user's own favourites. There the edit button takes
		// the refresh button's place; on every other list only refresh is shown.
		boolean isEditEnable = (isOwnProfile && profileType.equals("1")) ? true : false;
		btn.setVisibility(isEditEnable ? View.GONE : View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				refreshList();
			}
		});
		
		btn = (Button) findViewById(R.id.btn_edit);
		btn.setVisibility(isEditEnable ? View.VISIBLE : View.GONE);
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Folders are read for the logged-in user, who equals userId whenever this button
				// is visible.
				ArrayList<Category> folders = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getTags(SharedPreference_Manager.getInstance().getUserId(), "1");
				showCategoryDialog(context, folders);
			}
		});
		// the empty view.
		showStatus(false, null);
		// The list starts with no rows until the first START message sets counter.
		counter = 0;
		if(profileType.equals("1"))	// only the favourite list has the popup menu
		{
			// The popup labels are built by getMenuTexts from the same owner or visitor table, so
			// the tapped index arg2 lines up with a row of that table.
			showPopupMenu(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					popupWindow.dismiss();
					// Without a current page or folder tag there is nothing to act on, so the tap
					// ends once the popup has closed.
					if(currentView == null || currentView.getTagId() == null)
						return;
					Object[][] menuItems = isOwnProfile ? fullMenuItems : guestMenuItems;
					if(arg2 < menuItems.length)
					{
						// menuPosition was stored by the row's "more" button. If no node exists at
						// that position, the tap is ignored.
						VideoNode videoNode = ProfileListManager.getInstance().getVideoNode(menuPosition);
						if(videoNode == null)
							return;
						int menuAction = (Integer) menuItems[arg2][1];
						switch (menuAction)
						{
							case 1:
								// openPayUrl returns false only for an openPay value of "1"; such
								// items show the disabled tip instead of playing.
								if (!openPayUrl(videoNode.openPay))
								{
									showDisableTip();
								} else {
									// Type "1" marks an album, which is played by its albumId. Any
									// other type plays the single video by mVideoID and source.
									if(videoNode != null && videoNode.type != null && videoNode.type.equals("1"))
									{
										playAlbum(String.valueOf(videoNode.albumId), videoNode.type);
									}
									else
									{
										KasUtil.playVideo(context, String.valueOf(videoNode.mVideoID), videoNode.type, videoNode.source);
									}
								}
								break;
							case 2:
								if(!openPayUrl(videoNode.openPay))
								{
									showDisableTip();
									return;
								}
								// The picker lists all of the logged-in user's folders. The item's
								// current folder index goes into selectedIndex, or -1 when its tag
								// is not among the loaded categories.
								ArrayList<Category> folders = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getTags(SharedPreference_Manager.getInstance().getUserId(), "1");
								selectedNode = videoNode;
								ItemInfo itemInfo = ProfileListManager.getInstance().getItemInfo(menuPosition);
								selectedIndex = findCategoryIndex(itemInfo.tagId);
								// A node without a type opens no picker. Albums are moved by
								// albumId and videos by mVideoID. onMsg2's
								// TYPE_ADD_FAVORITE_COMPLETE closes this picker on success.
								String vType = videoNode.type;
								if (vType != null)
								{
									int id = videoNode.mVideoID;
									if (vType.equals("1"))
									{
										id = videoNode.albumId;
									}
									showFolderPicker(context, id, vType, folders, getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
								}
								
								break;
							case 3:
								// Delete tells an album from a video with KasUtil.isAlbumNode
								// rather than the type string, then removes the entry from the
								// current page's folder. TYPE_DEL_FAVORITE_COMPLETE then refreshes
								// the list.
								int id = videoNode.mVideoID;
								String vType1 = "0";
								if(KasUtil.isAlbumNode(videoNode))
								{
									vType1 = "1";
									id = videoNode.albumId;
								}
								FavoriteVideoManager.getInstance().delFavorite(id, vType1, currentView.getTagId());
								break;
							default:
								break;
						}
					}
				}
			});
		}else
		{
			// Comment and share rows draw the owner's name, gender icon and avatar from this
			// profile, so it must be loaded before their adapters bind any row.
			userProfile = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getUserProfile(userId);
		}
		return true;
	}
	
	/**
	 * Switches to a page after a gallery tap: the pager follows, the cached page view becomes
	 * currentView, and its rows come from the cached table when that table has rows, otherwise
	 * from a new fetch. Tapping the current index does nothing.
	 */
	private void selectView(int position)
	{
		if (currentPosition != position)
		{
			currentPosition = position;
			viewPager.setCurrentItem(position);
			if (viewCache != null && viewCache.get(position) != null)
			{
				// Pages not yet built are missing from viewCache; currentView then keeps the
				// previous page.
				currentView = (View_Profile) viewCache.get(position);
			}
			KasLog.debug("Activity_ProfileList", "performOnItemClick mCurView getTagID = " + currentView.getTagId());
			if (!deleteCurrentTag())
			{
				loadProfileList();
			}
		}
	}
	
	// when changing position, query the cached table of the tag if it has data.
	private boolean deleteCurrentTag()
	{
		// Returns true when the page's rows were served from a cached table. The table name is
		// built from userId, profileType and the page's tag. When that table exists it becomes the
		// DB's current table even if it is empty, but only a non-zero count triggers
		// queryProfiles.
		DBManager_UserProfile dbManager = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
		String tableName = DBManager_UserProfile.getProfileTableName(userId, profileType, currentView.getTagId());
		if (dbManager.tableExists(tableName))
		{
			dbManager.setCurrentTable(tableName);
			if (dbManager.getCount() > 0)
			{
				ProfileListManager.getInstance().queryProfiles(userId, profileType, currentView.getTagId());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Shows one tip dialog saying the item cannot be played; the dialog and its OK handler are
	 * built on the first call and reused.
	 */
	private void showDisableTip()
	{
		if(editorDialog == null)
		{
			 editorDialog = new KasEditorDialog(this);
			 editorDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
			 {
				 @Override
				 public void onClick(View view)
				 {
					 editorDialog.dismiss();
				 }
			});
			editorDialog.setTitle(getResources().getString(R.string.str_dialog_tip_title));
			editorDialog.setMessage(getString(R.string.STR_VIDEO_DISABLE));
		}
		editorDialog.show();
	}
	
	/***
	 * release memory
	 */
	private void releaseViews()
	{
		// Runs once from onDestroy. It releases each dialog, the list manager and every cached
		// page, then clears the references and the pending vote and reply state.
		headerImage = null;
		statusText = null;
		loadingProgress = null;
		headerView = null;
		if (editorDialog != null)
		{
			editorDialog.release();
			editorDialog = null;
		}
		if (deleteEditorDialog != null) 
		{
			deleteEditorDialog.release();
			deleteEditorDialog = null;
		}
		if (folderEditorDialog != null)
		{
			folderEditorDialog.release();
			folderEditorDialog = null;
		}
		if(categoryListDialog != null)
		{
			categoryListDialog.release();
			categoryListDialog = null;
		}
		if(videoManager != null)
		{
			videoManager.release();
			videoManager = null;
		}
		footerView = null;
		leftButton = null;
		if (gallery != null)
		{
			gallery.setAdapter(null);
			gallery = null;
		}
		if(viewPager != null)
		{
			if(categories != null)
			{
				// Pages are looked up by index for as many indexes as there are folders; positions
				// that were never built are skipped by the null check.
				for(int nPos=0;nPos<categories.size();nPos++)
				{
					
					View_Profile vp = (View_Profile) viewCache
							.get(nPos);
					if(vp != null)
					{
						vp.release();
					}
				}
			}
			viewPager = null;
		}
		galleryAdapter = null;

		pageAdapter = null;
		// The cache is cleared only after its pages were released above, because that loop reads
		// from it.
		if (viewCache != null)
		{
			viewCache.clear();
			viewCache = null;
		}
		if (categories != null)
		{
			categories.clear();
			categories = null;
		}
		if(selectedItem != null)
		{
			selectedItem.clear();
			selectedItem = null;
		}
		// Pending vote, reply and arrow state is reset along with the views.
		isVoting = false;
		isReplying = false;
		arrowPosition = -1;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Only a pause that does not end the activity saves the table; a finishing screen has
		// nothing to restore.
		if(!isFinishing())
		{
			savedTable = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getCurrentTable();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		setPageType(15);
		// The first load is already queued from onCreate, so only later resumes of the user's own
		// lists check the dirty flag. For example, with menuFlags {"2": true} and profileType "2"
		// the list reloads, and loadProfileList resets the flag, drops the cached tables and
		// fetches with refresh set.
		if (!firstLoad && isOwnProfile)
		{
			boolean isDirty = false;
			if (KasConfigManager.getInstance().menuFlags != null && KasConfigManager.getInstance().menuFlags.containsKey(profileType))
			{
				isDirty = KasConfigManager.getInstance().menuFlags.get(profileType);
			}
			if (isDirty)
			{
				loadProfileList();
			}
		}
		// If another screen made a different table current while this one was hidden, the saved
		// table is put back and the current page is queried again so its rows match that table.
		if (savedTable != null)
		{
			DBManager_UserProfile dbManager = (DBManager_UserProfile) ProfileListManager.getInstance().getDbManager();
			String curTable = dbManager.getCurrentTable();
			KasLog.verbose("Activity_ProfileList", "mOrgDBTable = " + savedTable + "  curTable = " + curTable);
			if (!savedTable.equals(curTable))
			{
				dbManager.setCurrentTable(savedTable);
				ProfileListManager.getInstance().queryProfiles(userId, profileType, currentView.getTagId());
			}
		}
		kasAnalyse.logSimpleEvent("VIEW_ProfileList");
	}
	
	@Override
	protected void onDestroy()
	{
		KasLog.info("Activity_ProfileList", "ondestroy");
		// Views and dialogs are released before the base class tears down.
		releaseViews();
		if (adapter != null)
		{
			adapter = null;
		}
		if(userProfile != null)
		{
			userProfile.clear();
			userProfile = null;
		}
		super.onDestroy();
	}
	
	/**
	 * show the "empty" block and the icon
	 * 
	 * @param status
	 *            :yes/no
	 * @param msg
	 */
	@Override
	protected void showStatus(boolean status, String msg)
	{
		// Drives the screen-level empty block, which is what shows before any page exists. With
		// status true, the message picks the icon and the tap action by a case-insensitive match
		// against string resources: the login notice logs in, the no-wifi notice does nothing, any
		// other text refreshes. A null message leaves the icon and listener as they were.
		if (status)
		{
			headerImage.setVisibility(View.VISIBLE);
			if (msg != null)
			{
				statusText.setText(msg);
				if (msg.compareToIgnoreCase(getString(R.string.str_inbox_login_notify)) == 0)
				{
					headerImage.setClickable(true);
					headerImage.setImageResource(R.drawable.ic_gallery_empty_login);
					headerImage.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// login.
							LoginManager lmLoginManager = LoginManager.getInstance();
							if(lmLoginManager != null)
							{
								if (!lmLoginManager.isLoggedIn())
								{
									// 131 comes back as arg2 of TYPE_USERMANAGER_LOGIN, and
									// onMsg2 then refetches the list.
									lmLoginManager.login(false, 131, Activity_ProfileList.this.context);
								}
							}
						}
					});
				}else if(msg.compareToIgnoreCase(getString(R.string.s_no_wifi))==0)
				{//show "no wifi"
					headerImage.setClickable(true);
					headerImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
					headerImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							//do nothing
						}
					});
				}
				else
				{
					headerImage.setImageResource(R.drawable.ic_gallery_empty);
					headerImage.setClickable(true);
					headerImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							// A tap on the generic empty icon asks the manager to refresh the
							// list.
							ProfileListManager.getInstance().refresh(1);
						}
					});
				}
			}
			statusText.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		} else
		{
			headerImage.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// When request 114 comes back cancelled, the base adapter gets the current counter again
		// and is redrawn. Every request is then passed on to the base class.
		switch (requestCode)
		{
			case 114:
				if (resultCode == Activity.RESULT_CANCELED)
				{
					KasLog.info("Activity_ProfileList", "install cancelled......................");
					if (adapter != null)
					{
						adapter.setItemCount(counter);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * all async msgs. go here
	 * 
	 * @param m
	 */
	@Override
	public void onMsg2(IMsg m)
	{
		// Messages reach every screen; all of them are ignored unless this screen is the active
		// page.
		if (stateCode == lastPageIndex)
		{
			switch (m.getType())
			{
				case EVENT_NETWORK_AVALIABLE:
					// Before the first page exists, the tag of the first load is used.
					ProfileListManager.getInstance().getProfileList(userId, profileType,getCurrentTagId(), true);
					break;
				case TYPE_USERMANAGER_LOGIN:
					// arg1 0 means the login succeeded, and arg2 carries the code given to
					// login(), which picks what to resume. 102 plays the row in pendingPosition;
					// 105 and 131 fetch the list again.
					if (m.getArg1() == 0)
					{
						switch (m.getArg2())
						{
							case 102:
								playVideoAt(pendingPosition, videoManager);
								break;
							case 105:
							case 131:
								ProfileListManager.getInstance().getProfileList(userId, profileType, getCurrentTagId(), true);
								break;
							default:
								break;
						}
					}else
					{
						KasLog.info("Activity_ProfileList", "login failed");
					}
					break;
				case TYPE_ADD_FAVORITE_START:
				{
					// Each START shows progress with a text, and the matching COMPLETE dismisses
					// it with the same text.
					showProgress(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
					break;
				}
				case TYPE_ADD_FAVORITE_COMPLETE:
				{
					dismissProgressFor(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
					// A non-zero arg1 is a failure: a toast is shown (only while not paused) and
					// the picker stays open for another try.
					if(m.getArg1() != 0)
					{
						if(!isPaused)
						{
							Toast.makeText(this, getString(R.string.STR_EDIT_USERCATEGORY_ERROR),Toast.LENGTH_SHORT).show();
						}
						break;
					}
					// On success the picker closes and every cached favourites table of this user
					// is dropped (a null tag means all folders), because the moved item now
					// belongs to another folder; the refresh then fetches again.
					dismissFolderPicker();
					if(!isPaused)
					{
						Toast.makeText(this, getString(R.string.STR_EDIT_USERCATEGORY_SUCCESS), Toast.LENGTH_SHORT).show();
					}
					((DBManager_UserProfile) DBManager_UserProfile.getInstance()).deleteProfileTables(userId,"1", null);
					refreshList();
					break;
				}
				case TYPE_DEL_FAVORITE_START:
				case TYPE_DEL_COMMENT_START:
				case TYPE_DELSHARE_START:
					showProgress(getString(R.string.STR_DELETING));
					break;
				case TYPE_DEL_FAVORITE_COMPLETE:
				{
					dismissProgressFor(getString(R.string.STR_DELETING));
					// Same failure rule as for moves: a non-zero arg1 only shows a toast while the
					// screen is not paused.
					if(m.getArg1() != 0)
					{
						if(!isPaused)
						{
							Toast.makeText(this, getString(R.string.str_del_favorite_fail), Toast.LENGTH_SHORT).show();
						}
					}else
					{
						// The default page "0" lists rows from every folder, as MyAdapter shows
						// each row's folder name there. Its cached table therefore still holds the
						// deleted entry and is dropped. When the current page is "0" itself, no
						// extra table is dropped.
						if(currentView != null && !currentView.getTagId().equals("0"))
						{
							((DBManager_UserProfile) DBManager_UserProfile.getInstance()).deleteProfileTables(userId, "1","0");
						}
						refreshList();
						KasConfigManager.getInstance().isShareEnabled = true;
					}
					break;
				}
				case TYPE_DEL_COMMENT_COMPLETE:
				case TYPE_DELSHARE_COMPLETE:
				{
					dismissProgressFor(getString(R.string.STR_DELETING));
					if(m.getArg1() != 0)
					{
						if(!isPaused)
						{
							Toast.makeText(this, getString(R.string.str_opt_fail), Toast.LENGTH_SHORT).show();
						}
					}else
					{
						// Deleting a comment also removes its stored replies, found through the
						// commentId saved when the delete was confirmed. Share deletions only
						// refresh.
						if(m.getType() == IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE)
						{
							((DBManager_Comment) DBManager_Comment.getInstance()).deleteSubComments(commentId);
						}
						refreshList();
						KasConfigManager.getInstance().isShareEnabled = true;
					}
					break;
				}
				case TYPE_REPLY_START:
				case TYPE_VOTETIMELINE_START: // DynamicManager.vote starts and ends under the timeline vote's names
					// A reply start sets isVoting too, so no vote can be sent until the matching
					// COMPLETE arrives.
					isVoting = true;
					break;
				case TYPE_REPLY_COMPLETE:
				case TYPE_VOTETIMELINE_COMPLETE:
				{
					// arg1 is the result code. obj, when present, holds the new counts: element 0
					// is the good count and element 1 the bad count, as copied into selectedItem
					// below.
					int nCode = m.getArg1();
					String strArray[] = null;
					if(m.getObj() != null)
					{
						strArray = (String[]) m.getObj();
					}
					isVoting = false;
					// A success that carries no counts, or arrives with no selected row, is
					// reported as a busy network.
					if(nCode == 0)
					{
						if(strArray == null || selectedItem == null)
						{
							if(!isPaused)
							{
								Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
							}
							break;
						}
						// When the counts did not change, nothing is stored or redrawn and the
						// item is not marked as voted.
						if(selectedItem.comment.goodCount.equals(strArray[0]) && selectedItem.comment.badCount.equals(strArray[1]))
						{
							KasLog.info("Activity_ProfileList", "same value");
						}else
						{
							KasLog.debug("Activity_ProfileList", "good=" + strArray[0] + "  bad=" + strArray[1]);
							selectedItem.comment.goodCount = strArray[0];
							selectedItem.comment.badCount = strArray[1];
							// update DB.
							String strTable = DBManager_UserProfile.getInstance().getCurrentTable();
							((DBManager_UserProfile) DBManager_UserProfile.getInstance()).saveItemInfo(selectedItem, strTable,
									profileType);
							// update the dic in the memory
							KasConfigManager.getInstance().albumFlags.put(selectedItem.comment.commentId + "_" + profileType, true);
							// update the list view.
							ProfileListManager.getInstance().query();
							// Marks the item as voted under the key
							// "<comment.commentId>_<profileType>", e.g. "57_2". vote() later shows
							// the "voted" toast instead of sending again. The re-query and count
							// reset redraw the row.
							setTotalCount(counter);
						}
					}else if(nCode == 4120)
					{
						// Code 4120 means the vote was already cast. The item is marked so vote()
						// answers locally next time, and the voted toast is shown.
						if(selectedItem != null && profileType != null)
						{
							KasConfigManager.getInstance().albumFlags
							.put(selectedItem.comment.commentId + "_" + profileType, true);
						}
						if(!isPaused)
						{
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
						}
					}else
					{
						if(!isPaused)
						{
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
						}
					}
				}
					break;
				case TYPE_REPLYCOMMENT_START:
					isReplying = true;
					// The soft keyboard is hidden as soon as a reply starts.
					KasUtil.hideSoftInput((Activity) context);
					break;
				case TYPE_REPLYCOMMENT_COMPLETE:
					isReplying = false;
					// Result codes map to toasts: 0 success, 1363 same comment, 4336 or 4341 the
					// blocked-user text, 1364 too short, 4337 invalid content, anything else busy
					// network. The success toast is shown even while paused; the others are not.
					if(m.getArg1() == 0)
					{
						Toast.makeText(context, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
					}else if(m.getArg1() == 1363)
					{
						if(!isPaused)
						{
							Toast.makeText(context, R.string.STR_SAME_COMMENT, Toast.LENGTH_SHORT).show();
						}
					}else if(m.getArg1() == 4336 || m.getArg1() == 4341)
					{
						if(!isPaused)
						{
							Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID),Toast.LENGTH_SHORT).show();
						}
					}else if(m.getArg1() == 1364)
					{
						if(!isPaused)
						{
							Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT),Toast.LENGTH_SHORT).show();
						}
					}else if(m.getArg1() == 4337)
					{
						if(!isPaused)
						{
							Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID),Toast.LENGTH_SHORT).show();
						}
					}else
					{
						if(!isPaused)
						{
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case TYPE_ADDUSERCATEGORY_START:
					showProgress(getString(R.string.STR_ADDING));
					break;
				case TYPE_ADDUSERCATEGORY_COMPLETE:
				{
					// Folder results arrive in arg2, not in arg1 as for the other messages. 0 adds
					// the Category carried in obj, 4332 reports a duplicate name and 4330 an
					// invalid one.
					int nCode = m.getArg2();
					dismissProgressFor(getString(R.string.STR_ADDING));
					if(nCode == 0)
					{
						dismissCreateFolderDialog();
						if (!isPaused)
						{
							Toast.makeText(this, R.string.STR_ADD_USERCATEGORY_SUCCESS,Toast.LENGTH_SHORT).show();
						}
						Category folder = (Category) m.getObj();
						updateCategories(folder, SNSConstants.OPT_TYPE.ADDUSERCATEGORY);
					}else if(4332 == nCode)
					{
						if (!isPaused)
						{
							Toast.makeText(this,R.string.STR_DUPLICATE_CATEGORY,Toast.LENGTH_SHORT).show();
						}
					}else if(4330 == nCode)
					{
						if (!isPaused)
						{
							Toast.makeText(this,R.string.STR_INVALID_CATEGORY,Toast.LENGTH_SHORT).show();
						}
					}else
					{
						if (!isPaused)
						{
							Toast.makeText(this, R.string.STR_ADD_USERCATEGORY_ERROR,Toast.LENGTH_SHORT).show();
						}
					}
				}
					break;
				case TYPE_EDITUSERCATEGORY_START:
					showProgress(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
					break;
				case TYPE_EDITUSERCATEGORY_COMPLETE:
				{
					dismissProgressFor(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
					// Same codes as for folder creation. On success editingCategory already
					// carries the new name set in the rename dialog.
					int nCode = m.getArg2();
					if(nCode == 0)
					{
						// Only the rename dialog closes; the folder manager stays open and
						// updateCategories refreshes its rows.
						if(folderEditorDialog != null && folderEditorDialog.isShowing())
						{
							folderEditorDialog.dismiss();
						}
						if(!isPaused)
						{
							Toast.makeText(this, R.string.STR_EDIT_USERCATEGORY_SUCCESS,Toast.LENGTH_SHORT).show();
						}
						updateCategories(editingCategory, SNSConstants.OPT_TYPE.EDITUSERCATEGORY);
					}else if(4332 == nCode)
					{
						if (!isPaused)
						{
							Toast.makeText(this,R.string.STR_DUPLICATE_CATEGORY,Toast.LENGTH_SHORT).show();
						}
					}else if(4330 == nCode)
					{
						if (!isPaused)
						{
							Toast.makeText(this,R.string.STR_INVALID_CATEGORY,Toast.LENGTH_SHORT).show();
						}
					}else
					{
						if (!isPaused)
						{
							Toast.makeText(this, R.string.STR_EDIT_USERCATEGORY_ERROR,Toast.LENGTH_SHORT).show();
						}
					}
				}
					break;
				case TYPE_DELUSERCATEGORY_START:
					showProgress(getString(R.string.STR_DELETING));
					break;
				case TYPE_DELUSERCATEGORY_COMPLETE:
				{
					int nCode = m.getArg2();
					dismissProgressFor(getString(R.string.STR_DELETING));
					if (nCode == 0)
					{
						if (!isPaused)
						{
							Toast.makeText(this, R.string.STR_DEL_USERCATEGORY_SUCCESS,Toast.LENGTH_SHORT).show();
						}
						// obj is the deleted folder's id. A Category holding only that id is
						// enough for updateCategories, which deletes by id.
						String ctId = (String) m.getObj();
						Category folder = new Category();
						folder.setId(ctId);
						updateCategories(folder, SNSConstants.OPT_TYPE.DELUSERCATEGORY);
					} else
					{
						if (!isPaused)
						{
							Toast.makeText(this, R.string.STR_DEL_USERCATEGORY_ERROR,Toast.LENGTH_SHORT).show();
						}
					}
				}
					break;
				case TYPE_GETFAVCATEGORY_COMPLETE:
					// Acts only on the case left pending by TYPE_GETPROFILELIST_COMPLETE: a
					// favourites list with rows whose folders were not yet stored here. If the
					// folders are still missing after the fetch, the screen closes.
					if(categories == null && profileType.equals("1") && counter > 0)
					{
						categories = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getTags(userId, profileType);
						if(categories == null)
						{
							finish();
							return;
						}
						initGallery();
						// the folders' fetch moved the shared store to their table: the list is read again
						loadProfileList();
					}
					break;
				case TYPE_GETPROFILELIST_START:
					// A pull refresh keeps its own header, so START is ignored while the page is
					// refreshing.
					if(currentView != null)
					{
						if(currentView.isRefreshing())
						{
							break;//if in pull fresh status, return.
						}
					}
					// isNetworkReady marks a fetch in flight and makes refreshList do nothing.
					// searchMode and isLoadingMore together drive the loading views.
					isNetworkReady = true;
					searchMode = true;
					if (firstLoad)
					{
						KasLog.debug("Activity_ProfileList", "dispSearching true");
						showLoading(searchMode | isLoadingMore);
					}
					setViewLoading(true);
					// counter takes the row count from arg1 and goes through incrementCounter
					// before the page is resized to it.
					counter = m.getArg1();
					incrementCounter();
					setTotalCount(counter);
					break;
				case TYPE_GETPROFILELIST_DB_READY:
				{
					// arg2 0 means the DB stage worked, and arg1 is how many rows the table now
					// holds. 4331 closes the screen; any other code shows the empty text.
					if (m.getArg2() == 0)
					{
						int count = m.getArg1();
						// A next-page load takes one off counter here; COMPLETE sets the final
						// count later.
						if (counter > 0 && isLoadingMore)
						{
							counter--;
						}
						// Stored rows are read into memory with query(). With none, the old total
						// stays if there is one; otherwise the empty text shows.
						if(count > 0)
						{
							ProfileListManager.getInstance().query();
						} else
						{
							// show totalcount first,then show empty msg.
							if (counter > 0)
							{
								setTotalCount(counter);
							} else
							{
								showEmptyMessage(true, getString(R.string.s_no_video_found));
							}
							isNetworkReady = false;
						}
					} else if (m.getArg2() == 4331)
					{
						finish();
					} else
					{
						showEmptyMessage(true, getString(R.string.s_no_video_found));
						isNetworkReady = false;
					}
					// Whatever the result, the loading flags end here, so the page spinner stops
					// and onScroll can request again.
					isLoadingMore = false;
					searchMode = false;
					setViewLoading(searchMode | isLoadingMore);
				}
					break;
				case TYPE_GETPROFILELIST_COMPLETE:
				{
					isLoadingMore = false;
					searchMode = false;
					showLoading(searchMode | isLoadingMore);
					setViewLoading(searchMode | isLoadingMore);
					// arg1 is the final row count. Zero or less shows the empty text on the page,
					// or on the screen block when no page exists yet.
					counter = m.getArg1();
					if (counter <= 0)
					{
						KasLog.debug("Activity_ProfileList", "=====no video");
						showEmptyMessage(true, getString(R.string.s_no_video_found));
					}
					else
					{
						showEmptyMessage(false, null);
						// the screen's loading view too: a first load's START shows it also when
						// the pages were built before it (another user's favourites)
						showStatus(false, null);
						KasLog.debug("Activity_ProfileList", "=====count:" + counter);
						incrementCounter();
						// Folders, tabs and pages are built only once, on the first complete load
						// that finds categories still null.
						if(categories == null)
						{
							categories = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getTags(userId, profileType);
							// The favourites list's pages are its folders: when they are not
							// stored here (another user's), they are fetched, and the pages are
							// built once they are in (TYPE_GETFAVCATEGORY_COMPLETE).
							if(profileType.equals("1") && categories == null)
							{
								SNSManager.getInstance().getFavCategory2(userId, false);
								return;
							}
							initGallery();
						}
					}
					KasLog.verbose("Activity_ProfileList", "check search, end search");
					// The final count resizes the page's adapter. isNetworkReady and firstLoad are
					// cleared so refreshList works again and later STARTs skip the screen-level
					// loading view.
					setTotalCount(counter);
					isNetworkReady = false;
					firstLoad = false;
					// A finished pull refresh closes its header, and from then on the adapters
					// read rows from the manager's memory again.
					if(currentView != null)
					{
						if(currentView.isRefreshing())
						{
							currentView.onRefreshComplete();
							currentView.setRefreshing(false);
						}
					}
				}
					break;
				default:
					break;
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		KasLog.info("Activity_ProfileList", "onKeyDown");
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * show the progress icon
	 * 
	 * @param bIsLoading
	 */
	private void setViewLoading(boolean bIsLoading)
	{
		if(currentView != null)
		{
			currentView.setLoading(bIsLoading);
		}
	}
	
	/**
	 * set the empty message.
	 * 
	 * @param bShow
	 * @param msg
	 */
	private void showEmptyMessage(boolean bShow, String msg)
	{
		// Messages go to the current page when there is one, otherwise to the screen-level block
		// that shows before the first page is built.
		if (currentView != null)
		{
			currentView.showMessage(bShow, msg);
		} else
		{
			showStatus(bShow, msg);
		}
	}
	
	/**
	 * save total count;
	 * 
	 * @param count
	 */
	private void setTotalCount(int count)
	{
		// The count goes to whichever adapter the page owns; with no page yet it is not kept
		// anywhere.
		if (currentView != null)
		{
			currentView.setCount(count);
		}
	}
	
	/**
	 * Tag of the current page, or the first-load tag used by loadProfileList when no page exists.
	 */
	private String getCurrentTagId()
	{
		if (currentView != null)
		{
			return currentView.getTagId();
		}
		// Example: before any page exists, favourites fetch with tag "0" and the other lists with
		// a null tag.
		return profileType.equals("1") ? "0" : null;
	}
	
	/**
	 * load the profile list of the current tag;
	 */
	private void loadProfileList()
	{
		// Offline, the no-network text shows on both the screen block and the page, and the count
		// drops to zero. A logged-out user sees the login notice, whose icon tap logs in. When
		// there is no LoginManager instance, nothing happens.
		if(KasUtil.isNetworkAvailable()) 
		{
			LoginManager lm = LoginManager.getInstance();
			if(lm != null)
			{
				if(lm.isLoggedIn())
				{
					// On the user's own lists, a true dirty flag in menuFlags forces a full
					// reload. The flag is reset to false, every cached table of this type is
					// dropped, and the fetch is sent with refresh set. Another user's lists never
					// read the flag.
					boolean refresh = false;
					//if  share/profile page dirty, refresh.
					if(KasConfigManager.getInstance().menuFlags != null && isOwnProfile)
					{
						if(KasConfigManager.getInstance().menuFlags.containsKey(profileType))
						{
							refresh = KasConfigManager.getInstance().menuFlags.get(profileType);
							KasConfigManager.getInstance().menuFlags.put(profileType, false);
						}					
					}
					if(refresh)
					{
						((DBManager_UserProfile) DBManager_UserProfile.getInstance()).deleteProfileTables(userId, profileType,null);
					}
					// The tag is the current page's; before pages exist, favourites use "0" and
					// other types null, the same rule as getCurrentTagId.
					String ctId = null;
					if(profileType.equals("1"))
					{
						ctId =  "0";
					}
					if(currentView != null)
					{
						ctId = currentView.getTagId();
					}
					KasLog.debug("Activity_ProfileList", "getProfileList tag = " + ctId);
					ProfileListManager.getInstance().getProfileList(userId,profileType,ctId,refresh);						 
				}else
				{
					showStatus(true, getString(R.string.str_inbox_login_notify));
					headerImage.setTag(Integer.valueOf(R.string.str_inbox_login_notify));
				}
			}
		}else
		{
			showStatus(true, getString(R.string.s_no_available_network));
			showEmptyMessage(true, getString(R.string.s_no_available_network));
			counter = 0;
			setTotalCount(counter);
		}
	}
	
	/**
	 * the onItemClick listener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//header and footer is also a view.
		int offset = position - 1;
		// List position 1 is row 0. A null item ignores the tap, and so does any tap during a pull
		// refresh.
		ItemInfo item = ProfileListManager.getInstance().getItemInfo(offset);
		if(item != null && currentView !=null)
		{
			if(!currentView.isRefreshing())
			{
				// Items whose openPay is "1" show the disabled tip instead of opening.
				if(!openPayUrl(item.openPay))
				{
					showDisableTip();
				}
				else
				{
					if (profileType.equals("1"))
					{
						// Favourites: albums (type "1") open their detail page by item id. Other
						// items play with the first listed source, or with a null source id when
						// the list of sources is empty.
						if(item.type.equals("1"))
						{
							String itemId = item.id;
							openAlbumDetail(itemId, item.type);
						}else
						{
							String sourceId = null;
							if(item !=null && item.sources !=null)
							{
								if(item.sources.size()>0)
								{
									sourceId = item.sources.get(0).id;//for play.
								}
							}
							playItem(item.id, item.type, sourceId, offset,"0");
						}
					} else if(profileType.equals("3"))
					{
						// Shares and comments open the same detail screen, keyed by the share id
						// or the comment id plus the list type. Any other type asks the user to
						// update.
						String itemId = item.shareId;
						Intent intent = new Intent(context, Activity_DynamicDetail.class);
						intent.putExtra("com.jalvebex.video.itemid", itemId);
						intent.putExtra("com.jalvebex.video.itemtype", profileType);
						startActivity(intent);
					}else if(profileType.equals("2"))
					{
						String itemId = item.comment.commentId;
						Intent intent = new Intent(context, Activity_DynamicDetail.class);
						intent.putExtra("com.jalvebex.video.itemid", itemId);
						intent.putExtra("com.jalvebex.video.itemtype", profileType);
						startActivity(intent);
					}else
					{
						Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * refresh the list;
	 */
	private void refreshList()
	{
		// Ignored while a fetch is in flight (isReady). A logged-out user is sent to login with
		// code 131, and success then refetches through onMsg2.
		if (!isNetworkReady)
		{
			if(KasUtil.isNetworkAvailable()) 
			{
				LoginManager lm = LoginManager.getInstance();
				if(lm != null && !lm.isLoggedIn())
				{
					lm.login(false, 131, this);
				}else
				{
					ProfileListManager.getInstance().refresh(1);
				}
			}else
			{
				if(!isPaused)
				{
					Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * load the next page
	 */
	private void loadNextPage()
	{
		// The next page is fetched by the manager, and its START, DB_READY and COMPLETE messages
		// reach onMsg2 just like a first load.
		ProfileListManager.getInstance().nextPage();
	}
	
	private boolean openPayUrl(String strOpenPay)
	{
		// Returns false only when strOpenPay is "1". Null and every other value return true; for
		// example "0" gives true.
		boolean bOpenPayUrl = true;
		if (strOpenPay != null)
		{
			if (strOpenPay.equals("1"))
			{
				bOpenPayUrl = false;
			}
		}
		return bOpenPayUrl;
	}
	
	/**
	 * set the gallery for tag if it's the favourite
	 */
	private void initGallery()
	{
		// Builds the folder tabs and the pager. Tabs show only when there are folders, and a tab
		// tap calls selectView. The pager and its adapter are made once, with one page per folder,
		// and the pager is moved to currentPosition on every call.
		gallery = (KasAndroidGallery) findViewById(R.id.gallery);
		if (categories != null && categories.size() > 0)
		{
			galleryAdapter = new GalleryAdapter(this);
			gallery.setAdapter(galleryAdapter);
			gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(KasAdapterView<?> av, View view, int position, long id) {
					selectView(position);
				}
			});
			// After a folder delete, updateCategories scrolls the tabs left while the folder
			// manager is open; when that scroll ends, page 0 is selected.
			gallery.setOnScrollEndListener(new KasAdapterView.OnScrollendListener()
			{
				@Override
				public void onScrollEnd()
				{
					if(categoryListDialog != null)
					{
						if(categoryListDialog.isShowing())
						{
							selectView(0);
						}
					}
				}
			});
			
			gallery.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_online_gallery).setVisibility(View.VISIBLE);
			galleryAdapter.setItemCount(categories.size());
			galleryAdapter.notifyDataSetChanged();
		}else
		{
			gallery.setVisibility(View.GONE);
			findViewById(R.id.rl_online_gallery).setVisibility(View.GONE);
		}
		
		if(viewPager == null)
		{
			viewPager = (KasViewPager) findViewById(R.id.ViewFlipper_online);
			pageAdapter = new ProfilePageAdapter(context);
			viewPager.setAdapter((PagerAdapter) pageAdapter);
			viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) pageAdapter);
			if (categories != null && categories.size() > 0)
			{
				pageAdapter.setPageCount(categories.size());
			} else
			{
				// Without folders the pager holds a single page, whose View_Profile has no tag.
				pageAdapter.setPageCount(1);
			}
			viewPager.setVisibility(View.VISIBLE);
		}
		viewPager.setCurrentItem(currentPosition);
	}
	
	/**
	 * Builds the page at position: inflates the list layout, hides its category bar, and attaches
	 * a new View_Profile for the folder at that index, with no tag when categories is null. The
	 * page is stored in viewCache for selectView and releaseViews. Page 0 becomes currentView only
	 * during the first load, so later rebuilds do not move the current page.
	 */
	private View createPageView(final int position)
	{
		KasLog.verbose("Activity_ProfileList", "initialing Item view and the position is " + position);
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.online_view, null);
		convertView.findViewById(R.id.rl_classify_top).setVisibility(View.GONE);
		View_Profile curView = null;
		curView = new View_Profile();
		if(categories != null)
		{
			curView.setTagId(categories.get(position).getId());
		}
		curView.init(context, this, convertView);
		convertView.setTag(curView);
		if(position == 0)
		{
			if (firstLoad)
			{
				currentView = curView;
			}
		}
		viewCache.put(position, curView);
		return convertView;
	}
	
	/**
	 * get the menu text
	 * 
	 * @return
	 */
	private ArrayList<String> getMenuTexts()
	{
		// Returns null when there is no current page or tag, and the "more" button then shows
		// nothing. Otherwise it returns the labels of the owner or visitor menu in table order.
		if(currentView == null || currentView.getTagId() == null)
		{
			return null;
		}
		Object[][] menuItems = isOwnProfile ? fullMenuItems : guestMenuItems;
		ArrayList<String> menuTexts = new ArrayList<String>();
		for (int i = 0; i < menuItems.length; i++)
		{
			String itemText = (String) menuItems[i][0];
			menuTexts.add(itemText);
		}
		return menuTexts;
	}
		
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Requests the next page once the last visible row reaches the final row, batchReached is
		// set and the count has the shape of a full batch plus one. With pageSize 20, counter 21
		// gives (21 - 1) % 20 == 0, so scrolling until first + visible > 20 loads once. Counter 15
		// gives 14 % 20 != 0 and never loads. isLoadingMore blocks repeats until DB_READY or
		// COMPLETE clears it.
		if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE
				&& (counter - 1) % pageSize == 0 && batchReached)
		{
			if (!isLoadingMore)
			{
				isLoadingMore = true;
				KasLog.verbose("Activity_ProfileList", "=====next page node count:" + counter);
				loadNextPage();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		onListScrollState(view, scrollState);
	}
	
	/**
	 * Opens the folder manager with every folder except the default "0", which cannot be edited.
	 * The dialog and its OK and create-folder handlers are made once. The row handlers are set on
	 * every call so their indexes refer to this call's filtered list.
	 */
	private void showCategoryDialog(final Context context, ArrayList<Category> categories)
	{
		final ArrayList<Category> userCategories = new ArrayList<Category>();
		for(int i=0;i<categories.size();i++)
		{
			 Category folder = categories.get(i);
			 if (!folder.getId().equals("0"))	//can not edit the default tag
			 {
				 userCategories.add(folder);
			 }
		}
		if(categoryListDialog == null)
		{
			categoryListDialog = new KasListViewDialog(context);
			categoryListDialog.setTitle(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
			categoryListDialog.setOnOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					categoryListDialog.dismiss();
				}
			});
			categoryListDialog.setOnCreateFolderListener(new KasListViewDialog.OnCreateFolderListener()
			{
				
				@Override
				public void onCreateFolder(View view)
				{
					showCreateFolderDialog(context,userCategories);
				}
			});
		}
		
		categoryListDialog.setOnItemClickListener(new KasListViewDialog.OnKasItemClickListener()
		{	
			@Override
			public void onItemClick(DialogInterface dlg, View view, int index)
			{
				// A row tap starts a rename. editingCategory is a fresh copy, so the listed folder
				// keeps its name until the rename succeeds.
				Category folder = userCategories.get(index);
				String categoryId = folder.getId();
				String categoryName = folder.getName();
				editingCategory = null;
				editingCategory = new Category();
				editingCategory.setId(categoryId);
				editingCategory.setName(categoryName);
				showEditCategoryDialog(categoryId, categoryName);
			}
		});
		categoryListDialog.setOnEditIconClickListener(new KasListViewDialog.OnKasEditIconClickListener()
		{	
			@Override
			public void onEditIconClick(DialogInterface dlg, View view, int index)
			{
				// The edit icon on a row starts the delete of that folder, after a confirmation.
				Category folder = userCategories.get(index);
				showDeleteCategoryDialog(folder.getName(), folder.getId());
			}
		});
		categoryListDialog.setItems(userCategories,0);
		categoryListDialog.show();
	}
	
	/**
	 * Mirrors a successful folder add, rename or delete into the DB and reloads categories from
	 * it. It then refreshes any open folder dialog, the tabs and, when the number of folders
	 * changed, the pages. categories must already be loaded; a null category or any other
	 * operation type changes nothing.
	 */
	private void updateCategories(Category category,SNSConstants.OPT_TYPE type)
	{
		if(category != null)
		{
			int originSize  = categories.size();
			DBManager_UserProfile dbManager = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
			switch(type)
			{
				case ADDUSERCATEGORY:
				case EDITUSERCATEGORY:
					dbManager.saveTag(userId, "1", category);
					break;
				case DELUSERCATEGORY:
					dbManager.deleteTags(userId, category.getId(), "1");
					// A folder delete also drops every cached favourites table, since the default
					// page lists that folder's items as well.
					dbManager.deleteProfileTables(userId, "1", null);	//remove the cached favourite tables
					break;
				default:
					return;
			}
			categories = dbManager.getTags(userId, "1");
			if(categoryListDialog != null && categoryListDialog.isShowing())
			{
				showCategoryDialog(this, categories);
			}else if(listDialog != null && listDialog.isShowing())
			{
				// When the move picker is open instead, it is reopened with the new folder list
				// for the node being moved, so a folder just created can be picked.
				String vType = selectedNode.type;
				if (vType != null)
				{
					int id = selectedNode.mVideoID;
					if (vType.equals("1"))
					{
						id = selectedNode.albumId;
					}
					showFolderPicker(context, id, vType, categories, getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
				}
			}
			galleryAdapter.setItemCount(categories.size());
			galleryAdapter.notifyDataSetChanged();
			// Renames keep the same number of folders and leave the pages alone; adds and deletes
			// resize the pager.
			if(originSize != categories.size())
			{
				pageAdapter.setPageCount(categories.size());
				pageAdapter.notifyDataSetChanged();
			}
			// After a delete, a non-default current page scrolls the tabs left, and the gallery's
			// scroll-end handler then selects page 0. On the default page the list simply loads
			// again.
			if(type == SNSConstants.OPT_TYPE.DELUSERCATEGORY && currentView != null)
			{
				if(!currentView.getTagId().equals("0"))
				{
					gallery.scrollToGalleryLeft();
				}else
				{
					loadProfileList();
				}
			}
		}
	}
	
	private void showEditCategoryDialog(final String userCtId,final String categoryName)
	{
		// Without a name or an id there is nothing to edit, and no dialog opens.
		if(categoryName == null || userCtId == null)
		{
			return;
		}
		if(folderEditorDialog == null)
		{
			folderEditorDialog = new KasEditorDialog(this);
		}
		folderEditorDialog.setTitle(getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
		folderEditorDialog.setHint(getString(R.string.new_collection_folder_name));
		folderEditorDialog.setInputText(categoryName);
		folderEditorDialog.enableInput();
		folderEditorDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String userCategoryName = folderEditorDialog.getInputText();
				// An empty or whitespace-only name is refused with a toast and the dialog stays
				// open. An unchanged name just closes it. A new name is sent, and the dialog stays
				// open until TYPE_EDITUSERCATEGORY_COMPLETE.
				if ((userCategoryName == null) || (userCategoryName.length() == 0)
						|| (userCategoryName.trim().length() == 0))
				{
					if(!isPaused)
					{
						Toast.makeText(Activity_ProfileList.this, R.string.empty_new_collection_folder_error, Toast.LENGTH_SHORT).show();
					}
				}
				else if(!userCategoryName.equals(categoryName))
				{
					editingCategory.setName(userCategoryName);
					SNSManager.getInstance().editUserCategory(userCtId, userCategoryName,null);
				}else
				{
					//name not changed, just dismiss the dialog
					folderEditorDialog.dismiss();
				}
			}
		});
		folderEditorDialog.show();
	}
	
	private void showDeleteCategoryDialog(final String categoryName,final String userCtId)
	{
		if(deleteEditorDialog == null)
		{
			deleteEditorDialog = new KasEditorDialog(this);
			deleteEditorDialog.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		deleteEditorDialog.setTitle(getResources().getString(R.string.str_dialog_tip_title));
		// The folder name is put into the warning string through String.format.
		String msg = String.format(getString(R.string.STR_DEL_TAG_WARNING), categoryName);
		deleteEditorDialog.setMessage(msg);
		// The OK handler is replaced on every call, so it always deletes the folder chosen last.
		// The result arrives as TYPE_DELUSERCATEGORY messages.
		deleteEditorDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{		
			@Override
			public void onClick(View view)
			{
				KasLog.verbose("Activity_ProfileList", "the userCtId" + userCtId);
				SNSManager.getInstance().delUserCategory(userCtId);
				deleteEditorDialog.dismiss();
			}
		});
		deleteEditorDialog.show();
	}
	
	private String getCategoryName(String categoryId)
	{
		// Linear search of categories for the id. Returns null when the id, the list or a match is
		// missing. MyAdapter uses it to show folder names on the default page.
		if(categoryId != null && categories != null)
		{
			for(int i=0;i<categories.size();i++)
			{
				Category folder = categories.get(i);
				if(categoryId.equals(folder.getId()))
				{
					return folder.getName();
				}
			}
		}
		return null;
	}
	
	/**
	 * get the index from categories according to the tag_id
	 * this function is only for gallery
	 * @param categoryId
	 * @return
	 */
	private int findCategoryIndex(String categoryId)
	{
		// Same search, returning the index or -1; used to set selectedIndex when moving an item.
		if(categoryId != null && categories != null)
		{
			for(int i=0;i<categories.size();i++)
			{
				Category folder = categories.get(i);
				if(categoryId.equals(folder.getId()))
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Only the owner gets a context menu, and lists register for it only on comment and share
		// pages. The delete entry (id 5) is added only when a row exists at that position.
		if(isOwnProfile)
		{
			super.onCreateContextMenu(menu, view, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int index = info.position - 1;//the first item is header...
			ItemInfo item = ProfileListManager.getInstance().getItemInfo(index);
			if(item != null)
			{
				menu.setHeaderTitle(R.string.str_dialog_options);
				menu.add(0, 5, 0, R.string.popmenu_delete);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem)
    {
        // Id 5 confirms and deletes the row under the menu; any other id goes to the base class.
        boolean b = false;
        int id = aItem.getItemId();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        int index = info.position - 1;//the first item is header...
		final ItemInfo item = ProfileListManager.getInstance().getItemInfo(index);
        switch (id)
        {
            case 5:	// delete
                showDeleteItemDialog(context, item);
				b = true;
				break;
			default:
				b = super.onContextItemSelected(aItem);
				break;
		}
		return b;
	}
	
	/**
	 * show the dialog to ensure the items. 
	 * @param context
	 */
	private void showDeleteItemDialog(Context context,final ItemInfo item)
	{
		// Builds a new confirmation each time. OK deletes by list type: a comment stores its id in
		// commentId for the completion handler, then asks CommentManager. A share posts
		// TYPE_DELSHARE_START itself, so the progress shows at once, then asks SNSManager. Other
		// types just close the dialog.
		final KasEditorDialog dlg = new KasEditorDialog(context);
		dlg.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(profileType != null)
				{
					if (profileType.equals("2"))
					{
						commentId = item.comment.commentId;
						CommentManager.getInstance().deleteComment(commentId);
					}else if(profileType.equals("3"))
					{
						MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_DELSHARE_START, 0, 0, null));
						SNSManager.getInstance().delShare(item.shareId);
					}
				}
				dlg.dismiss();
			}
		});
		dlg.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		dlg.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
		dlg.setMessage(context.getResources().getString(R.string.str_dialog_delete_item));
		dlg.show();
	}
	
	/* (non-Javadoc)
	 * @see com.jalvebex.video.widget.PullToRefreshListViewWithAd.OnRefreshListener#onRefresh()
	 */
	@Override
	public void onRefresh()
	{
		// The page is marked as refreshing before the refresh starts, so the adapters read rows
		// from the DB table and START leaves the pull header alone. COMPLETE clears the mark.
		currentView.setRefreshing(true);
		refreshList();
	}
	
	/**
	 * Row adapter for comment and share pages. Its size changes only through setItemCount, called
	 * from View_Profile.setCount. getItem and getItemId return the position, and each row's data
	 * is fetched by position when it is bound.
	 */
	private final class DynamicAdapter extends BaseAdapter
	{
		private LayoutInflater layoutInflater = null;
		private int itemCount = 0;
		private class ViewHolder
		{
			TextView		 nameText;
			TextView		 descriptionText;
			TextView		 timeText;
			ProgressBar		 loadingBar;
			TextView		 loadingCtrlText;			//controller of loading
			RelativeLayout	 mainLayout;		//main view
			UserHeadIcon	 avatar;
			HttpThumbnailView thumbnail;
			RelativeLayout   videoLayout;		//video area
			RelativeLayout   shotLayout;		//shot area
			TextView         videoNameText;
			RelativeLayout   replyLayout;		//comment
			TextView         replyText;
			RelativeLayout   goodLayout;
			TextView         goodText;
			RelativeLayout   badLayout;
			TextView         badText;
			HttpThumbnailView captureIcon;
			TextView		 captureDescriptionText;
			ImageView        maskImage;
			Button           arrowButton;
		}
		
		public DynamicAdapter(Context context)
		{
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return itemCount;
		}
		
		public void setItemCount(int count)
		{
			itemCount = count;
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
			ViewHolder viewHolder = null;
			// Rows are reused: a new row is inflated and wired once, a recycled row brings its
			// ViewHolder in its tag, and bindHolder fills it for the new position.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.profile_dynamic_page_list_item, null);
				initHolder(viewHolder,convertView);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindHolder(viewHolder,position);
			return convertView;
		}
		
		/**
		 * Wires a row's views once. Each clickable view reads the row position from its own tag,
		 * which bindHolder sets on every bind, so the listeners still point at the right row after
		 * reuse.
		 */
		private void initHolder(final ViewHolder holder,View convertView)
		{
			holder.loadingBar = (ProgressBar) convertView
					.findViewById(R.id.pb_loading);
			holder.loadingCtrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rl_dynamic);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_dynamic_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.avatar = (UserHeadIcon) convertView.findViewById(R.id.iv_avatar);
			holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.thumbnail);
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video);
			holder.videoLayout.setOnClickListener(itemClickListener);
			holder.shotLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shot);
			holder.videoNameText = (TextView) convertView.findViewById(R.id.tv_video_name);
			holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
			// The reply area and the reply text both open the reply dialog; the good and bad areas
			// and their texts likewise vote for and against.
			holder.replyLayout.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					int pos = (Integer) v.getTag();
					showReply(pos);
				}
			});
			holder.replyText = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.replyText.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					int pos = (Integer) v.getTag();
					showReply(pos);
				}
			});
			holder.goodLayout = (RelativeLayout) convertView.findViewById(R.id.rl_good);
			holder.goodLayout.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					int pos = (Integer) v.getTag();
					vote(pos, true);
				}
			});
			holder.goodText = (TextView) convertView.findViewById(R.id.tv_good);
			holder.goodText.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					int pos = (Integer) v.getTag();
					vote(pos, true);
				}
			});
			holder.badLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bad);
			holder.badLayout.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					int pos = (Integer) v.getTag();
					vote(pos, false);
				}
			});
			holder.badText = (TextView) convertView.findViewById(R.id.tv_bad);
			holder.badText.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					int pos = (Integer) v.getTag();
					vote(pos, false);
				}
			});
			holder.captureIcon = (HttpThumbnailView) convertView.findViewById(R.id.capture_icon1);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.captureIcon.getLayoutParams();
			holder.captureDescriptionText = (TextView) convertView.findViewById(R.id.tv_dec1);
			holder.maskImage = (ImageView) convertView.findViewById(R.id.iv_mask);
			holder.arrowButton = (Button) convertView.findViewById(R.id.btn_arrow);
			holder.arrowButton.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					//first select pos.
					arrowPosition = (Integer)v.getTag();
					// The popup lists the labels of KasGlobalDef.dynamicMenuItems in order,
					// anchored at the tapped arrow.
					ArrayList<String> menuTexts = new ArrayList<String>();
					for(int i = 0; i < KasGlobalDef.dynamicMenuItems.length; i++)
					{
						String itemText = (String) KasGlobalDef.dynamicMenuItems[i][0];
						menuTexts.add(itemText);
					}
					togglePopup(v, 0, 0, menuTexts);
				}
			});
			convertView.setTag(holder);
		}
		
		protected void bindHolder(final ViewHolder holder,final int position)
		{
			// The last row becomes the load-more spinner under the same rule as onScroll. For
			// example, with pageSize 20, an itemCount of 21 makes position 20 the spinner row,
			// while an itemCount of 15 shows all 15 rows as data.
			isLoadMoreRow = position > 0 && position == itemCount - 1
					&& position < Integer.MAX_VALUE && batchReached
					&& (itemCount - 1) % pageSize == 0;
			if (isLoadMoreRow)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.loadingCtrlText.setVisibility(View.VISIBLE);
				holder.mainLayout.setVisibility(View.GONE);
			} else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.loadingCtrlText.setVisibility(View.GONE);
				holder.mainLayout.setVisibility(View.VISIBLE);
				ItemInfo item = null;
				// During a pull refresh rows are read by position from the DB's current table;
				// otherwise they come from the manager's memory.
				if(currentView != null && currentView.isRefreshing())
				{
					item = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getItemInfoAt(position);
				}else
				{
					item = ProfileListManager.getInstance().getItemInfo(position);//retrieve the data from the memory;
				}
				if (item != null)
				{
					String nName = item.comment.userName;
					holder.nameText.setText(nName);
					String strTypeName = profileType;
					int drawableId = 0;
					String strSpace = "";
					boolean isUnkown = false;
					// The type code picks the icon drawn at the start of the text. Favourites add
					// a label after the icon, and an unknown code shows the plain content.
					if (strTypeName.equalsIgnoreCase("1"))
					{
						strSpace = context.getString(R.string.str_dy_favor);
						drawableId = R.drawable.dy_favortie_icon;
					} else if (strTypeName.equalsIgnoreCase("2"))
					{
						drawableId = R.drawable.dy_reply_icon;
					} else if (strTypeName.equalsIgnoreCase("3"))
					{
						drawableId = R.drawable.dy_share_icon;
					} else if (strTypeName.equalsIgnoreCase("4"))
					{
						drawableId = R.drawable.dy_shot_icon;
					} else
					{
						isUnkown = true;
					}
					if(!isUnkown)
					{
						// The text starts with the one-character type code, and the span draws the
						// icon over that first character. For example, "2" followed by the content
						// shows the reply icon and then the content.
						ImageSpan imageSpan = new ImageSpan(context, drawableId);
						SpannableString spannableString = new SpannableString(strTypeName + strSpace
								+ item.comment.content);
						spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.descriptionText.setText(spannableString);
					} else
					{
						holder.descriptionText.setText(item.comment.content);
					}
					
					// Times are parsed, formatted and turned into a friendly form. A missing time
					// clears the field so a reused row shows no old time.
					if (item.comment.commentTime != null && item.comment.commentTime.length() > 0)
					{
						String strTime = KasUtil.formatTime(KasUtil.parseTime(item.comment.commentTime));
						String strTimeNiceFormat = KasUtil.toNiceTimeFormat(strTime);
						holder.timeText.setText(strTimeNiceFormat);
					} else
					{
						holder.timeText.setText("");
					}
					holder.videoLayout.setVisibility(View.VISIBLE);
					holder.shotLayout.setVisibility(View.GONE);
					if (item.thumbnailUrl != null)
					{
						holder.thumbnail.loadView(item.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, item.thumbnailPath, null, null,
								R.drawable.default_thumbnail);
					}
					if (item.title != null)
					{
						holder.videoNameText.setText(item.title);
					}
					// The name icon and the avatar come from the list owner's profile, since every
					// row on these lists belongs to that user. The female variants are used when
					// gender is "f", in any case.
					String gender = userProfile.gender;
					int drawId = R.drawable.gender_m;
					int drawAvatarId = R.drawable.myinfo_default_icon;
					if(gender != null && gender.equalsIgnoreCase("f"))
					{
						drawId = R.drawable.gender_f;
						drawAvatarId = R.drawable.myinfo_default_icon_f;
					}
					holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawId, 0);
					if (userProfile.userId != null)
					{
						holder.avatar.setUserId(userProfile.userId);
						holder.avatar.loadView(userProfile.avatarUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, userProfile.avatarPath, null, null,
								drawAvatarId);
					}
					// Counts above zero show the number; otherwise the action label is shown
					// instead.
					if (KasUtil.toInt(item.comment.replyCount) > 0)
					{
						holder.replyText.setText(item.comment.replyCount);
					} else
					{
						holder.replyText.setText(R.string.str_review);						
					}
					if (KasUtil.toInt(item.comment.goodCount) > 0)
					{
						holder.goodText.setText(item.comment.goodCount);
					} else
					{
						holder.goodText.setText(R.string.str_dy_good);
					}
					if (KasUtil.toInt(item.comment.badCount) > 0)
					{
						holder.badText.setText(item.comment.badCount);
					} else
					{
						holder.badText.setText(R.string.str_dy_bad);
					}
					holder.arrowButton.setVisibility(View.VISIBLE);
					// The arrow menu is hidden on rows that belong to the logged-in user, so it
					// appears only on another user's lists.
					String stId = SharedPreference_Manager.getInstance().getUserId();
					if (stId != null)
					{
						if (userProfile.userId.equals(stId))
						{
							holder.arrowButton.setVisibility(View.GONE);//don't display this image
						}
					}
					holder.arrowButton.setTag(Integer.valueOf(position));
					// Share rows override name, text and time. The name is the nickname, falling
					// back to the user name; the text is the share description with the same
					// leading icon, or the share label when the description is empty.
					if(profileType.equals("3"))
					{
						String avatar = userProfile.nickName;
						if(avatar == null || avatar.length() == 0)
						{
							avatar = userProfile.userName;
						}
						holder.nameText.setText(avatar);
						if (item.shareDesc != null && item.shareDesc.length() >0)
						{
							ImageSpan imageSpan = new ImageSpan(context, drawableId);
							SpannableString spannableString = new SpannableString(strTypeName + strSpace
									+ item.shareDesc);
							spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							holder.descriptionText.setText(spannableString);
						} else
						{
							holder.descriptionText.setText(getString(R.string.popmenu_liveshare));
						}

						if (item.shareTime != null && item.shareTime.length() >0)
						{
							String strTime = KasUtil.formatTime(KasUtil.parseTime(item.shareTime));
							String strTimeNiceFormat = KasUtil.toNiceTimeFormat(strTime);
							holder.timeText.setText(strTimeNiceFormat);
						} else
						{
							holder.timeText.setText("");
						}
					}
					
					//make the tag on the page to find the real data.
					holder.videoLayout.setTag(Integer.valueOf(position));
					holder.shotLayout.setTag(Integer.valueOf(position));
					holder.badLayout.setTag(Integer.valueOf(position));
					holder.badText.setTag(Integer.valueOf(position));
					holder.goodLayout.setTag(Integer.valueOf(position));
					holder.goodText.setTag(Integer.valueOf(position));
					holder.replyLayout.setTag(Integer.valueOf(position));
					holder.replyText.setTag(Integer.valueOf(position));				
				}
			}
		}
		
		/**
		 * Sends an agree or disagree vote for the row at position, one vote at a time. The item is
		 * taken from the DB during a pull refresh, otherwise from memory, and it stays in
		 * selectedItem for the completion handler.
		 */
		private void vote(int position,boolean agree)
		{
			if(isVoting)
			{
				KasLog.info("Activity_ProfileList", "waiting vote");
				return;
			}
			selectedItem = null;
			if(currentView != null && currentView.isRefreshing())
			{
				selectedItem = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getItemInfoAt(position);
			}else
			{
				selectedItem = ProfileListManager.getInstance().getItemInfo(position);//retrieve the data from the memory;
			}
			
			if(KasUtil.isNetworkAvailable())
			{
				LoginManager lm = LoginManager.getInstance();
				if(lm != null)
				{
					if(!lm.isLoggedIn())
					{
						// The vote is not retried after login; 119 is not handled in onMsg2.
						lm.login(false, 119,context);
						return;
					}
					//check if the current item has been voted;
					boolean isVoted = KasConfigManager.getInstance().albumFlags.containsKey(selectedItem.comment.commentId + "_" + profileType)
							? KasConfigManager.getInstance().albumFlags.get(selectedItem.comment.commentId + "_" + profileType) : false;
					// The key is "<comment.commentId>_<profileType>"; missing keys count as not voted.
					if(isVoted)
					{
						if(!isPaused)
						{
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
						}
					}else
					{
						// Shares vote by share id and comments by comment id; other list types ask
						// the user to update instead. Agree sends "1" and disagree "0".
						String shareId = null;
						if(profileType.equals("3"))
						{
							shareId = selectedItem.shareId;
						}else if(profileType.equals("2"))
						{
							shareId = selectedItem.comment.commentId;
						}else
						{
							Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
							return;
						}
						String type = "1";
						if(!agree)
						{
							type = "0";
						}
						DynamicManager.getInstance().vote(shareId,profileType,type);
					}
				}
			}else
			{
				if(!isPaused)
				{
					Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * show the reply dialog for the item at the position
		 * @param position
		 */
		private void showReply(int position)
		{
			// Opens the reply dialog for the row at position unless a reply is already being sent.
			// selectedItem is set before the login check. Shares reply to the share id and
			// comments to the comment id.
			if(!isReplying)
			{
				if(KasUtil.isNetworkAvailable())
				{
					if (currentView != null && currentView.isRefreshing())
					{
						selectedItem = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getItemInfoAt(position);
					} else
					{
						selectedItem = ProfileListManager.getInstance().getItemInfo(position);// retrieve the data from the memory;
					}

					LoginManager lm = LoginManager.getInstance();
					if (lm != null)
					{
						if (!lm.isLoggedIn())
						{
							// The reply is not reopened after login; 128 is not handled in
							// onMsg2.
							lm.login(false, 128, context);
							return;
						}
					} else
					{
						return;
					}
					if (selectedItem != null)
					{
						String shareId = null;
						if (profileType.equals("3"))
						{
							shareId = selectedItem.shareId;
						} else if (profileType.equals("2"))
						{
							shareId = selectedItem.comment.commentId;
						} else
						{
							Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
							return;
						}
						showDynamicCommentDialog(shareId, profileType, null,null);
					}
				}else
				{
					if(!isPaused)
					{
						Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
		//video
		private View.OnClickListener itemClickListener = new View.OnClickListener() //remember clicked pos.
		{	
			@Override
			public void onClick(View v)
			{
				// A tap on the video area opens an album's detail page or plays the video with its
				// first source, always reading the item from the manager's memory.
				int pos = (Integer) v.getTag();
				ItemInfo item =  ProfileListManager.getInstance().getItemInfo(pos);
				if(item.type.equals("1"))
				{
					String itemId = item.id;
					openAlbumDetail(itemId, item.type);
				}else
				{
					String sourceId = null;
					if(item !=null && item.sources !=null)
					{
						if(item.sources.size()>0)
						{
							sourceId = item.sources.get(0).id;//for play.
						}
					}
					playItem(item.id, item.type, sourceId, pos,"0");
				}
			}
		};
	}
	
	/***
	 * GalleryAdapter
	 */
	private class GalleryAdapter extends BaseAdapter
	{
		/**
		 * Tab adapter over categories. initGallery and updateCategories set its count to
		 * categories.size(), and getView reads the folder name at the same index, so the two must
		 * change together.
		 */
		private LayoutInflater	layoutInflater	= null;
		private int				itemCount		= 0;
		private class ViewHolder
		{
			TextView	categoryNameText;
		}
		public GalleryAdapter(Context context)
		{
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return itemCount;
		}
		
		public void setItemCount(int count)
		{
			itemCount = count;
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
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.online_page_gallery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.categoryNameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.categoryNameText.setText(((Category) categories.get(position)).getName());
			return convertView;
		}
	}
	
	/**
	 * adapter of table data.
	 */
	private final class MyAdapter extends BaseAdapter
	{
		/**
		 * Row adapter of favourites pages; View_Profile.init picks it when profileType is "1".
		 * Each row holds a favourite block and a profile block and shows one of them, unless the
		 * row is the load-more spinner.
		 */
		private LayoutInflater layoutInflater = null;
		private int itemCount = 0;
		class ViewHolder
		{
			// use in profile view
			ProgressBar		 loadingBar;
			TextView		 loadingCtrlText;				//control
			UserHeadIcon	 avatar;
			TextView		 nameText;
			TextView		 descriptionText;
			TextView		 timeText;
			HttpThumbnailView thumbnail;
			TextView videoNameText;
			TextView replyText;
			TextView forwardText;
			TextView agreeText;
			// use in favor view
			HttpThumbnailView favorIcon;
			ImageView		 newBadge;	//server new
			TextView		 favorNameText;
			TextView		 favorDescriptionText;
			TextView		 favorSourceText;
			TextView		 favorTagText;
			ImageView		 moreButton;
			LinearLayout     scoreLayout;
			ImageView        bigScoreIcon;
			ImageView        smallScoreIcon;
			TextView		 durationText;
		}
		
		public MyAdapter(Context context)
		{
			layoutInflater = LayoutInflater.from(context);
		}
		
		public void setItemCount(int c)
		{
			itemCount = c;
		}
		
		@Override
		public int getCount()
		{
			return itemCount;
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
		public View getView(int arg0, View convertView, ViewGroup arg2)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.profile_page_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				viewHolder.loadingCtrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				viewHolder.avatar = (UserHeadIcon) convertView.findViewById(R.id.iv_avatar);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_profile_name);
				viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.tv_profile_content);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.thumbnail);
				viewHolder.videoNameText = (TextView) convertView.findViewById(R.id.tv_video_name);
				viewHolder.replyText = (TextView) convertView.findViewById(R.id.tv_reply);
				viewHolder.forwardText = (TextView) convertView.findViewById(R.id.tv_forward);
				viewHolder.agreeText = (TextView) convertView.findViewById(R.id.tv_agree);
				// On comment lists the thumbnail opens or plays the row's video, reading the row
				// position from the thumbnail's tag.
				if(profileType.equals("2"))
				{
					viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() //remember clicked pos.
					{	
						@Override
						public void onClick(View v)
						{
							int pos = (Integer) v.getTag();
							ItemInfo item =  ProfileListManager.getInstance().getItemInfo(pos);
							if(item.type.equals("1"))
							{
								String itemId = item.id;
								openAlbumDetail(itemId, item.type);
							}else
							{
								String sourceId = null;
								if(item !=null && item.sources !=null)
								{
									if(item.sources.size()>0)
									{
										sourceId = item.sources.get(0).id;//for play.
									}
								}
								playItem(item.id, item.type, sourceId, pos,"0");
							}
						}
					});
				}
				viewHolder.favorIcon = (HttpThumbnailView) convertView.findViewById(R.id.icon);
				viewHolder.favorNameText = (TextView) convertView.findViewById(R.id.tv_favor_name);
				viewHolder.favorDescriptionText = (TextView) convertView.findViewById(R.id.tv_favor_dec);
				viewHolder.favorSourceText = (TextView) convertView.findViewById(R.id.tv_favor_source);
				viewHolder.favorTagText = (TextView) convertView.findViewById(R.id.tv_favor_tag);
				viewHolder.newBadge = (ImageView) convertView.findViewById(R.id.iv_new);
				viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.iv_favor_more);
				// The "more" button records its row as menuPosition and opens the owner or visitor
				// popup. It does nothing when getMenuTexts returns null.
				viewHolder.moreButton.setOnClickListener(new View.OnClickListener() //remember clicked pos.
				{	
					@Override
					public void onClick(View v)
					{
						ArrayList<String> menuTexts = getMenuTexts();
						if(menuTexts != null)
						{
							menuPosition = (Integer) v.getTag();
							togglePopup(v, 0, 0, menuTexts);
						}
					}
				});
				viewHolder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.lin_score);
				viewHolder.bigScoreIcon = (ImageView) convertView.findViewById(R.id.iv_score_big);
				viewHolder.smallScoreIcon = (ImageView) convertView.findViewById(R.id.iv_score_small);
				viewHolder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Same load-more rule as in onScroll and DynamicAdapter. No item is read for the
			// spinner row, so the data block below is skipped for it.
			isLoadMoreRow = arg0 > 0 && arg0 == itemCount - 1
					&& arg0 < Integer.MAX_VALUE
					&& (itemCount - 1) % pageSize == 0 && batchReached;
			ItemInfo item = null;
			if(!isLoadMoreRow)
			{
				if(currentView != null && currentView.isRefreshing())
				{
					item = ((DBManager_UserProfile) DBManager_UserProfile.getInstance()).getItemInfoAt(arg0);
				}else
				{
					item = ProfileListManager.getInstance().getItemInfo(arg0);//retrieve the data from the memory;
				}
			}
			if (isLoadMoreRow)
			{
				viewHolder.loadingBar.setVisibility(View.VISIBLE);
				viewHolder.loadingCtrlText.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.rl_profile).setVisibility(View.GONE);
				convertView.findViewById(R.id.rl_favor).setVisibility(View.GONE);
			} else
			{
				viewHolder.loadingBar.setVisibility(View.GONE);
				viewHolder.loadingCtrlText.setVisibility(View.GONE);
				if(profileType.equals("1"))
				{
					convertView.findViewById(R.id.rl_profile).setVisibility(View.GONE);
					convertView.findViewById(R.id.rl_favor).setVisibility(View.VISIBLE);
				} else
				{
					convertView.findViewById(R.id.rl_profile).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.rl_favor).setVisibility(View.GONE);
				}
			}
			if (item != null)
			{
				if(profileType.equals("1"))
				{
					// Albums are type "1". They hide the duration overlay, show their description
					// and pass false to the source text builder, where single videos pass true.
					boolean isAlbum = item.type.equalsIgnoreCase("1");
					viewHolder.favorIcon.loadView(item.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, item.thumbnailPath, null, null,
							R.drawable.default_thumbnail);
					if (item.title != null && item.title.length() >0)
					{
						viewHolder.favorNameText.setText(item.title);
					} else
					{
						viewHolder.favorNameText.setText("");
					}
					
					if(isAlbum)
					{
						convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.GONE);
					}else
					{
						if (item.duration != null && item.duration.length() > 0)
						{
							// The duration string is turned into a number and formatted; an empty
							// duration hides the overlay.
							viewHolder.durationText.setText(KasUtil.formatDuration(KasUtil.toInt(item.duration)));
							convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.VISIBLE);
						}else
						{
							convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.GONE);
						}
					}
					if (item.description != null && item.description.length() >0 && isAlbum)
					{
						viewHolder.favorDescriptionText.setText(item.description);
						viewHolder.favorDescriptionText.setVisibility(View.VISIBLE);
					} else
					{
						viewHolder.favorDescriptionText.setVisibility(View.GONE);
					}
					if (item.sources != null && item.sources.size() > 0)
					{
						SpannableStringBuilder multiSource = KasUtil.getSourceText(context,
								item.sources, !isAlbum);
						viewHolder.favorSourceText.setText(multiSource);
						viewHolder.favorSourceText.setVisibility(View.VISIBLE);
					} else
					{
						viewHolder.favorSourceText.setText("");
						viewHolder.favorSourceText.setVisibility(View.GONE);
					}
					KasLog.debug("Activity_ProfileList", "getView mCurView.getTagID = " + currentView.getTagId());
					//if current view is the default tag, show the tag name.
					if(currentView.getTagId().equals("0"))
					{
						// On the default page each row names its folder and its title keeps to one
						// line; a row whose folder is not in categories hides the folder label. On
						// a folder's own page the title gets two lines.
						String categoryName = getCategoryName(item.tagId);
						viewHolder.favorNameText.setMaxLines(1);
						if(categoryName != null)
						{
							viewHolder.favorTagText.setVisibility(View.VISIBLE);
							viewHolder.favorTagText.setText(categoryName);
							convertView.findViewById(R.id.tv_favor_tag_head).setVisibility(View.VISIBLE);
						}else
						{
							viewHolder.favorTagText.setVisibility(View.GONE);
							convertView.findViewById(R.id.tv_favor_tag_head).setVisibility(View.GONE);
						}
					}else
					{
						viewHolder.favorNameText.setMaxLines(2);
						viewHolder.favorTagText.setVisibility(View.GONE);
						convertView.findViewById(R.id.tv_favor_tag_head).setVisibility(View.GONE);
					}
					viewHolder.moreButton.setTag(Integer.valueOf(arg0));
					// The new-content badge shows only on the owner's own favourites, when
					// newCount is above zero.
					if (isOwnProfile && KasUtil.toInt(item.newCount) >0)
					{
						viewHolder.newBadge.setVisibility(View.VISIBLE);
					} else
					{
						viewHolder.newBadge.setVisibility(View.GONE);
					}
					if (item.score != null && item.score.length() >0)
					{
						viewHolder.scoreLayout.setVisibility(View.VISIBLE);
						// The score is split on the dot: "8.5" uses the big icon for "8" and the
						// small icon for "5". An id of 0 hides the whole score block. A score with
						// no dot hides the block.
						String[] evaluate = item.score.split("\\.");
						if (evaluate.length >1)
						{
							if (evaluate[0] != null&& evaluate[0].length() >0)
							{
								int id = KasUtil.getDrawableId(context,evaluate[0],"iv_score_big_");
								if(id != 0)
								{
									viewHolder.bigScoreIcon.setBackgroundResource(id);
								}else
								{
									viewHolder.scoreLayout.setVisibility(View.GONE);
								}
							}
							if (evaluate[1] != null&& evaluate[1].length() >0)
							{
								int id = KasUtil.getDrawableId(context,evaluate[1],"iv_score_small_");
								if(id != 0)
								{
									viewHolder.smallScoreIcon.setBackgroundResource(id);
								}else
								{
									viewHolder.scoreLayout.setVisibility(View.GONE);
								}
							}
						}else
						{
							viewHolder.scoreLayout.setVisibility(View.GONE);
						}
					} else
					{
						viewHolder.scoreLayout.setVisibility(View.GONE);
					}
				}else
				{
					// Non-favourite rows take the avatar from the owner's profile and the video
					// title and thumbnail from the item, then fill the comment or share fields.
					String gender = userProfile.gender;
					int drawId = R.drawable.myinfo_default_icon;
					if(gender != null && gender.equalsIgnoreCase("f"))
					{
						drawId = R.drawable.myinfo_default_icon_f;
					}
					if(viewHolder.avatar != null)
					{
						viewHolder.avatar.setUserId(userProfile.userId);
						viewHolder.avatar.loadView(userProfile.avatarUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, userProfile.avatarPath, null, null,
								drawId);
					}
					viewHolder.videoNameText.setText(item.title);
					viewHolder.thumbnail.loadView(item.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, item.thumbnailPath, null, null,
							R.drawable.default_thumbnail);
					if(profileType.equals("2"))
					{

						if (item.comment.userName !=null && item.comment.userName.length() >0)
						{
							viewHolder.nameText.setText(item.comment.userName);
						} else
						{
							viewHolder.nameText.setText("");
						}
						if (item.comment.content !=null && item.comment.content.length() >0)
						{
							viewHolder.descriptionText.setText(item.comment.content);
						} else
						{
							viewHolder.descriptionText.setText("");
						}

						if (item.comment.commentTime != null && item.comment.commentTime.length() >0)
						{
							String strTime = KasUtil.formatTime(KasUtil.parseTime(item.comment.commentTime));
							String strTimeNiceFormat = KasUtil.toNiceTimeFormat(strTime);
							viewHolder.timeText.setText(strTimeNiceFormat);
						} else
						{
							viewHolder.timeText.setText("");
						}
						// Comment rows show counts as "label:value" text; for example, a reply
						// count of 3 shows the reply label followed by ":3".
						viewHolder.replyText.setText(getString(R.string.STR_REPLY) + ":" + item.comment.replyCount);
						viewHolder.forwardText.setText(getString(R.string.STR_FORWARD) + ":" + item.comment.forwardCount);
						viewHolder.agreeText.setText(getString(R.string.STR_AGREE) + ":" + item.comment.replyCount);
						viewHolder.thumbnail.setTag(Integer.valueOf(arg0));
					}else
					{
						//share
						String avatar = userProfile.nickName;
						if(avatar == null || avatar.length() == 0)
						{
							avatar = userProfile.userName;
						}
						viewHolder.nameText.setText(avatar);
						if (item.shareDesc !=null  && item.shareDesc.length() >0)
						{
							viewHolder.descriptionText.setText(item.shareDesc);
						} else
						{
							viewHolder.descriptionText.setText(getString(R.string.popmenu_liveshare));
						}

						if (item.shareTime != null && item.shareTime.length() >0)
						{
							String strTime = KasUtil.formatTime(KasUtil.parseTime(item.shareTime));
							String strTimeNiceFormat = KasUtil.toNiceTimeFormat(strTime);
							viewHolder.timeText.setText(strTimeNiceFormat);
						} else
						{
							viewHolder.timeText.setText("");
						}
						// Share rows show only the share count and hide the forward and agree
						// texts.
						viewHolder.replyText.setText(getString(R.string.popmenu_liveshare) + ":" + item.shareCount);
						viewHolder.forwardText.setVisibility(View.GONE);
						viewHolder.agreeText.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
	}
	
	/***
	 * pager adapter of the category pages
	 */
	private class ProfilePageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		/**
		 * Number of pages the pager offers. It is set to the folder count, or to 1 without
		 * folders, before the pager is used.
		 */
		private int pageCount = 0;
		
		public ProfilePageAdapter(Context context)
		{
		}
		
		/**
		 * A page leaving the pager releases its View_Profile, found in the page view's tag, and is
		 * removed; createPageView builds a new one if the page comes back.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((View_Profile)((View) arg2).getTag()).release();
			((KasViewPager) arg0).removeView((View) arg2);
		}
		
		@Override
		public void finishUpdate(View view)
		{
		}
		
		@Override
		public int getCount()
		{
			return pageCount;
		}
		
		/**
		 * set the page count
		 * @param count
		 */
		public void setPageCount(int count)
		{
			pageCount = count;
		}
		
		@Override
		public Object instantiateItem(View arg0, int arg1)
		{
			// Each page view is built by createPageView, added to the pager and returned as the
			// page's key, which is why isViewFromObject compares by identity.
			View convertView = createPageView(arg1);
			((KasViewPager) arg0).addView(convertView, 0);
			return convertView;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}
		
		@Override
		public Parcelable saveState()
		{
			return null;
		}
		
		@Override
		public void startUpdate(View view)
		{
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}
		
		@Override
		public void onPageSelected(int arg0)
		{
			// A swipe moves the tab gallery to the same index.
			if(categories.get(arg0) != null)
			{
				KasLog.debug("Activity_ProfileList", "onPageSelected " + arg0);
				gallery.onScroll2Screen(arg0);
			}
		}
	}
	
	/**
	 * page view of one category tag
	 */
	public class View_Profile extends View_AbsBase
	{
		/**
		 * Activity that owns this page's adapter and serves as its click, scroll and refresh
		 * listener; cleared in release.
		 */
		private Activity_ProfileList activity = null;
		/**
		 * Folder id of this page; null on lists without folders.
		 */
		private String tagId = null;
		/**
		 * Only one of the two adapters is set, chosen by profileType in init.
		 */
		private MyAdapter profileAdapter = null;
		private DynamicAdapter dynamicAdapter = null;
		
		protected View_Profile()
		{
		}
		
		public String getTagId()
		{
			return tagId;
		}
		
		public void setTagId(String tagId)
		{
			this.tagId = tagId;
		}
		
		protected void init(Context ctx, Activity_ProfileList activity,View view)
		{
			// Any null argument leaves the page unbuilt.
			if(ctx == null || activity == null || view == null)
			{
				return;
			}
			context = ctx;
			this.activity = activity;
			listView = (PullToRefreshListViewWithAd) view.findViewById(android.R.id.list);
			listView.setScrollingCacheEnabled(false);
			emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
			emptyImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(KasUtil.isNetworkAvailable()) 
					{
						View_Profile.this.activity.refreshList();
					}else
					{
						Toast.makeText(View_Profile.this.context, View_Profile.this.context.getResources().getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			});
			emptyText = (TextView) view.findViewById(R.id.tv_empty);
			progressBar = (ProgressBar) view.findViewById(R.id.pv_loading);
			// Favourites get MyAdapter and every other type DynamicAdapter. Both are inner classes
			// of the activity, hence the activity.new form.
			if(profileType.equals("1"))
			{
				profileAdapter = this.activity.new MyAdapter(context);
				listView.setListAdapter(profileAdapter);
			} else
			{
				dynamicAdapter = this.activity.new DynamicAdapter(context);
				listView.setListAdapter(dynamicAdapter);
			}
			// empty view.
			listView.setEmptyView(view.findViewById(R.id.rl_empty));
			
			// The activity itself handles item clicks, scrolling for the next page and pull
			// refresh on every page.
			listView.setOnItemClickListener(this.activity);
			listView.setOnScrollListener(this.activity);
			listView.setOnRefreshListener(this.activity);
			//more operations
			if(null != profileType && (profileType.equals("2") || profileType.equals("3")))
			{
				// Long-press menus, which offer delete, are registered only on comment and share
				// lists.
				Activity_ProfileList.this.registerForContextMenu(listView);
			}
		}
		
		@Override
		protected void release()
		{
			// Drops all references; the page cannot be used after this because its list and
			// adapters are gone.
			listView = null;
			profileAdapter = null;
			context = null;
			activity = null;
			dynamicAdapter = null;
			emptyImage = null;
			emptyText = null;
			progressBar = null;
		}
		
		/**
		 * update the item count
		 * 
		 * @param count
		 */
		public void setCount(int count)
		{
			// Passes the row count to whichever adapter exists and redraws it.
			if (profileAdapter != null)
			{
				profileAdapter.setItemCount(count);
				profileAdapter.notifyDataSetChanged();
			}
			if(dynamicAdapter != null)
			{
				dynamicAdapter.setItemCount(count);
				dynamicAdapter.notifyDataSetChanged();
			}
		}
	}
}
