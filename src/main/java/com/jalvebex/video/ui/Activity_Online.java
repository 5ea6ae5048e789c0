/*
 * Shows one category's online videos as swipeable sub-category pages, with a horizontal gallery of
 * tab titles that the pager keeps in step. Each page is a View_Online built on demand by the pager
 * adapter. Loads go through OnlineVideoManager for category, sub-category and son-category lists,
 * or through SearchVideoManager for tag-filtered lists. Both report progress as IMsg events to
 * onMsg2, which updates counter, the loading flags and the empty-state text, and on the first
 * completed load builds the tab list and the pager. onlineView is the page that receives list
 * updates, and videoManager is the manager whose nodes the row, click and context-menu handlers
 * look up by list position.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_OnlineFilter;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.SonSubCategory;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.OnCurrentViewChangedListener;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.PayAuthInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.uimanager.OnlineVideoManager;
import com.jalvebex.video.uimanager.SearchVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_Online extends Activity_CategoryBase implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, OnCurrentViewChangedListener, PullToRefreshListView.OnRefreshListener
{
	private DialogInterface.OnCancelListener cancelListener = null;
	/**
	 * Keyword passed to SearchVideoManager together with currentTag; set to "updated" when closing
	 * the filter starts a tag-based list.
	 */
	private String mStrSearch = null;
	/**
	 * True until the first pager page is built, since createItemView clears it. While it is set, a
	 * load start shows the full loading view and a completed load schedules the gallery scroll.
	 */
	private boolean bFirst = true;
	/**
	 * Tag seen by the previous switchToSearchMode call; comparing it with currentTag decides
	 * whether the cached search table can be reused.
	 */
	private String mStrSearchOld = null;
	/**
	 * Tag captured when the filter is closed; restoreFilterList reads the search table for it when
	 * it is non-null, and the category table otherwise.
	 */
	private String mStrSearchNew = null;
	/**
	 * Set from TYPE_VIDEOLIST_NEW_START until that list completes or fails; reloadData skips a
	 * search refresh while it is set.
	 */
	private boolean bSearchListLoading = false;
	/**
	 * Category counterpart of bSearchListLoading: set by TYPE_START_SEARCH_ONLINE and cleared on
	 * completion or error, and reloadData skips a category refresh while it is set.
	 */
	private boolean bCategoryLoading = false;
	/**
	 * Url of the sub-category tab being listed; loadOnlineVideos stores a "-1" from the caller as
	 * null.
	 */
	private String mCurrentSubCTID = null;
	private String mCurrentSonCTID = null;
	/**
	 * Asks the manager to fetch son categories as well; it is set only when no tab with the
	 * requested url has children yet, and every completed category load clears it.
	 */
	private boolean bNeedLoadSonCategory = false;
	/**
	 * Maps a sub-category url to the son-category url last chosen under it, so a tab reopens on
	 * the same son tab. It is null after onDestroy, and the readers check for that.
	 */
	private HashMap<String, String> mSubCategories = new HashMap<String, String>();
	/**
	 * True while the filter tab shows its filter list, false while it shows the result list;
	 * onMsg2 and restoreFilterList choose the layout from it.
	 */
	private boolean mFilterMode = true;
	/**
	 * Cleared when the filter is closed by the back key or the classify bar; while it is false,
	 * restoreFilterList reuses a cached table instead of reporting that no data is ready.
	 */
	private boolean mTagNeedRefresh = true;
	/**
	 * Main-looper handler; message 1 scrolls the gallery to currentSubCategoryIndex.
	 */
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, and used by the listeners, the handler and the page inflation
		// below.
		context = this;
		super.onCreate(savedInstanceState);
		// Without an initialised app the activity closes before any layout is set; the return
		// keeps the remaining setup from running.
		if (!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		setContentView(R.layout.online_page);

		// getExtras() is used without a null check, so the starting intent must carry extras.
		// tagflag defaults to "0", so the later equalsIgnoreCase("1") calls never meet null.
		Bundle b = getIntent().getExtras();
		searchCid = b.getString("com.jalvebex.video.cid");
		mCurrentSubCTID = b.getString("com.jalvebex.video.subcid");
		searchTagFlag = b.getString("com.jalvebex.video.tagflag");
		if (searchTagFlag == null)
		{
			searchTagFlag = "0";
		}
		KasLog.info("Activity_Online", "Online CID = " + searchCid + "  subcid=" + mCurrentSubCTID + "  tagflag="
				+ searchTagFlag);

		// onMsg2 handles events only while selectedIndex equals lastPageIndex.
		selectedIndex = 1;
		videoManager = OnlineVideoManager.getInstance();
		initViews();
		// Touch handler for a row's play button, whose tag holds the row's node index. Press and
		// release swap the button image; on release a playable node is played, or, when its author
		// is "1", handed to shareToWeibo. Only ACTION_DOWN returns true, so the view goes on
		// receiving the rest of the gesture.
		listTouchListener = new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Integer i = (Integer) (v.getTag());
				ImageView view = (ImageView) v;

				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						view.setImageResource(R.drawable.btn_play_dir_pressed);
						break;
					case MotionEvent.ACTION_CANCEL:
						view.setImageResource(R.drawable.btn_play_dir_normal);
						break;
					case MotionEvent.ACTION_UP:
						view.setImageResource(R.drawable.btn_play_dir_normal);
						VideoNode vNode = videoManager.getNode(i.intValue());
						if ((vNode != null))
						{
							// A node is unplayable when mPlayable is non-zero or it has no
							// sources; the toast replaces playback.
							if (vNode.mPlayable != 0 || vNode.sources == null || vNode.sources.size() <= 0)
							{
								Toast.makeText(Activity_Online.this, getString(R.string.str_video_cannotplay),
										Toast.LENGTH_SHORT).show();
								break;
							}
							if (vNode.author.equals("1"))
							{
								shareToWeibo(String.valueOf(vNode.mAlbumID), vNode.author);
							}
							else
							{
								KasUtil.playVideo(context, vNode, 0);
							}
						}
						break;
					default:
						break;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		};
		// Touch handler for a row's info button, with the same index tag and image swapping. On
		// release an album node goes to shareToQq with "1" and any other node goes to shareToSms
		// with its video id.
		pageTouchListener = new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				Integer i = (Integer) (v.getTag());
				ImageView view = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					view.setImageResource(R.drawable.btn_albuminfo_p);
				}
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					view.setImageResource(R.drawable.btn_albuminfo_n);
					VideoNode vNode = videoManager.getNode(i.intValue());
					if (null == vNode)
					{
						// A null node (index outside the loaded rows) consumes the event without
						// any action.
						KasLog.debug("Activity_Online", "Activity online------node is null--");
						return true;
					}
					if (KasUtil.isAlbum(vNode))
					{
						shareToQq(String.valueOf(vNode.mAlbumID), "1");
					}
					else
					{
						shareToSms(String.valueOf(vNode.mVideoID), vNode.author);
					}
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction())
				{
					view.setImageResource(R.drawable.btn_albuminfo_n);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		};
		loadOnlineVideos(searchCid, mCurrentSubCTID, mCurrentSonCTID);

		// scrolls the gallery to the current sub category
		mHandler = new Handler(context.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Message 1 is posted 50 ms after the first completed category load in onMsg2;
				// gallery is null once releaseViews has run.
				switch (msg.what)
				{
					case 1:
						if (null != gallery)
							gallery.scrollToPos(currentSubCategoryIndex);
						break;
					default:
						break;
				}
			}
		};
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with startTimedEvent("Category") in onResume.
		kasAnalyse.stopTimedEvent("Category");
	}

	@Override
	protected void onResume()
	{
		// A next-page fetch that was pending at pause is dropped: the flag is cleared and the
		// current manager re-reads its rows, using queryVideoList in search mode and query
		// otherwise.
		if (isLoadingMore)
		{
			isLoadingMore = false;
			if (searchMode)
			{
				SearchVideoManager.getInstance().queryVideoList(searchCid, mStrSearch, currentTag);
			}
			else
			{
				OnlineVideoManager.getInstance().query();
			}
		}
		// Coming back from the background in search mode re-reads the search list.
		if (inBackground && searchMode)
		{
			SearchVideoManager.getInstance().queryVideoList(searchCid, mStrSearch, currentTag);
		}
		super.onResume();
		// A pull-to-refresh still running at resume re-reads the category rows.
		if (null != onlineView && onlineView.isRefreshing())
		{
			OnlineVideoManager.getInstance().query();
		}
		setPageType(1);
		kasAnalyse.startTimedEvent("Category");
		LogPath.pushPath(106, false);
	}

	@Override
	protected void onDestroy()
	{
		KasLog.debug("Activity_Online", "ondestroy");
		// releaseViews runs before viewCache is cleared, because it walks viewCache to release
		// each page; reversing the order would skip those releases.
		if (null != videoManager)
			videoManager.release();
		if (null != tagInfos)
		{
			tagInfos.clear();
			tagInfos = null;
		}
		releaseViews();
		if (null != viewCache)
		{
			viewCache.clear();
			viewCache = null;
		}
		if (null != subCategories)
		{
			subCategories.clear();
			subCategories = null;
		}
		if (null != mSubCategories)
		{
			mSubCategories.clear();
			mSubCategories = null;
		}
		adapter = null;
		galleryAdapter = null;
		mStrSearchOld = null;
		mStrSearchNew = null;
		mCurrentSubCTID = null;
		mCurrentSonCTID = null;
		super.onDestroy();
	}

	/**
	 * Ids match those added in onCreateContextMenu: 1 play, 2 download, 3 share dialog, 4 info, 6
	 * add to favourites; 5 cancels a download task. The node is looked up at pendingPosition,
	 * which onCreateContextMenu stored.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem aItem)
	{
		boolean isAlbum = false;
		int id = aItem.getItemId();
		// pendingPosition was set by onCreateContextMenu, which adds items only for a non-null
		// node.
		VideoNode node = videoManager.getNode(pendingPosition);
		isAlbum = KasUtil.isAlbum(node);
		switch (id)
		{
			case 1:
				// Play video
				if (node.mPlayable != 0 || node.sources == null || node.sources.size() <= 0)
				{
					Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
					break;
				}
				// Albums are passed to shareToWeibo instead of being played.
				if (isAlbum)
				{
					shareToWeibo(String.valueOf(node.mAlbumID), node.author);
				}
				else
				{
					KasUtil.playVideo(context, node, 0);
				}
				break;
			case 2:
				// Download video
				if (node.mDownloadable != 0)
				{
					Toast.makeText(context, getString(R.string.str_video_cannotdownload), Toast.LENGTH_SHORT).show();
					break;
				}
				downloadVideo(pendingPosition, videoManager);
				break;
			case 3:
				if (null != node)
				{
					// The shared subject is the video id with type "0", or the album id with type
					// "1" for an album.
					int subjectID = node.mVideoID;
					String subjectType = "0";
					if (isAlbum)
					{
						subjectID = node.mAlbumID;
						subjectType = "1";
					}
					// Created on first use and kept, so the login-completed case 125 in onMsg2 can
					// call shareToSns on it.
					if (null == shareHelper)
					{
						shareHelper = new KasShare(Activity_Online.this, Activity_Online.class);
					}
					shareHelper.showShareDialog(node.mAlbumID, subjectID, subjectType, null,
							node.mstrTitle, node.mstrDescription, node.mstrThumbUri);
				}
				break;
			case 4:
				if (isAlbum)
				{
					shareToQq(String.valueOf(node.mAlbumID), node.author);
				}
				else
				{
					shareToSms(String.valueOf(node.mVideoID), node.author);
				}
				break;
			case 6:
				LoginManager loginManager = LoginManager.getInstance();
				if (null != loginManager)
				{
					// Not logged in: login starts with request code 116 and the menu action is
					// consumed. After a successful login, onMsg2 receives extra 116 and loads the
					// favourite categories.
					if (!loginManager.isLoggedIn())
					{
						Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
						loginManager.login(false, 116, context);
						return true;
					}
					SNSManager.getInstance().getFavCategory2(SharedPreference_Manager.getInstance().getUserId(), false);
				}
				break;
			case 5:
				if (null != node)
				{
					TaskManager mTM = TaskManager.getInstance();
					// The task id comes from node.miId; cancelTask returns the task's directory,
					// which is then removed from the inbox list.
					ITask task = mTM.getTask(KasUtil.getTaskId(node.miId), ITask.TASK_TYPE.DOWNLOAD);
					if (null != task)
					{
						String sDir = mTM.cancelTask(task);
						InBoxVideoManager.getInstance().removeTask(sDir);
					}
				}
				break;
			default:
				return super.onContextItemSelected(aItem);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Builds the long-press menu for a list row.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// With a page present, list positions include one leading row, so position 3 maps to node
		// 2.
		pendingPosition = (onlineView == null) ? position : position - 1;
		// the last row is the load-more footer while a next page is loading
		if (isLoadingMore && pendingPosition == counter - 1 && pendingPosition < Integer.MAX_VALUE - 1)
		{
			pendingPosition = -1;
		}
		if (pendingPosition >= 0)
		{
			VideoNode node = videoManager.getNode(pendingPosition);
			// Returning without adding items leaves the menu empty. These nodes get no context
			// menu at all. The list's store fills no sourceFormat (null), as the list's pinned
			// headers (Activity_CategoryBase) allow for.
			if (node == null || "1".equals(node.sourceFormat) || node.author.equals("5")
					|| node.mPayFlag != 0 || node.author.equalsIgnoreCase("3")
					|| node.author.equalsIgnoreCase("2"))
			{
				return;
			}
			// Download is offered only for non-albums, and live share only when the node has a
			// non-empty web uri.
			boolean isAlbum = KasUtil.isAlbum(node);
			menu.setHeaderTitle(R.string.str_dialog_options);
			menu.add(0, 1, 0, R.string.popmenu_play);
			if (!isAlbum)
				menu.add(0, 2, 0, R.string.popmenu_download);
			if (node.mstrWebUri != null && node.mstrWebUri.length() != 0)
				menu.add(0, 3, 0, R.string.popmenu_liveshare);
			menu.add(0, 6, 0, R.string.popmenu_addfavorite);
			menu.add(0, 4, 0, R.string.popmenu_information);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// For request 114 a result of 0 (RESULT_CANCELED) re-applies the current page count to
			// the page.
			case 114:
				if (0 == resultCode)
				{
					KasLog.error("Activity_Online", "install cancelled......................");
					setPageCount(counter);
				}
				break;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Dispatches manager events. Category loads report TYPE_START_SEARCH_ONLINE,
	 * TYPE_SEARCH_ONLINE_DB_READY, TYPE_SEARCH_ONLINE_COMPLETED and TYPE_ERROR_CATEGORYITEMS;
	 * tag-search lists report the TYPE_VIDEOLIST_NEW_* events and TYPE_ERROR_LIST_NEW. A DB_READY
	 * with a positive code asks the manager to read its rows. The remaining cases finish login,
	 * share, pay and favourite flows for the node at pendingPosition, and unknown types go to the
	 * base class.
	 */
	@Override
	public void onMsg2(final IMsg aMsg)
	{
		KasLog.info("Activity_Online", "onMsg type: " + aMsg.getType());
		if (selectedIndex != lastPageIndex)
		{
			return;
		}
		else
		{
			switch (aMsg.getType())
			{
				case EVENT_NETWORK_AVALIABLE:
					// 从无到有
					reloadData();
					break;
				case TYPE_START_SEARCH_ONLINE:// 开始online search
					// counter takes the message code even when a pull-to-refresh is running; the
					// break then leaves the refresh indicator alone.
					counter = aMsg.getCode();
					if (null != onlineView && onlineView.isRefreshing())
						break;
					isLoadingInProgress = true;
					bCategoryLoading = true;
					incrementCounter();
					setPageCount(counter);
					// Before the first page is built the whole screen shows loading. With the list
					// shown, only a count of zero or less triggers stopLoadingMore; otherwise the
					// page's own loading flag is set.
					if (bFirst)
					{
						showLoading(isLoadingInProgress | isLoadingMore);
					}
					else if (null != onlineView && onlineView.isListShown())
					{
						if (counter <= 0)
							stopLoadingMore();
					}
					else
					{
						setLoadingState(isLoadingInProgress | isLoadingMore);
					}
					break;
				case TYPE_SEARCH_ONLINE_COMPLETED:
					// Completion clears both loading flags and hides both spinners before the new
					// count arrives in the message code.
					isLoadingMore = false;
					isLoadingInProgress = false;
					showLoading(isLoadingInProgress | isLoadingMore);
					setLoadingState(isLoadingInProgress | isLoadingMore);
					counter = aMsg.getCode();
					if (counter <= 0)
					{
						KasLog.debug("Activity_Online", "=====no video");
						// The empty text depends on whether a category id came with the intent.
						if (searchCid != null && searchCid.length() > 0)
						{
							showEmptyState(true, getString(R.string.s_no_video_found));
						}
						else
						{
							showEmptyState(true, getString(R.string.s_no_video));
						}
					}
					else
					{
						showEmptyState(false, null);
						KasLog.debug("Activity_Online", "=====count:" + counter);
						incrementCounter();
						// A null subCategories means the tabs were never built, so this first
						// successful load reads them from the database and picks the current tab.
						// It then builds the pager and gallery and schedules the gallery scroll.
						if (subCategories == null)
						{
							VideoNode vn = videoManager.getNode(0);
							if (vn != null)
							{
								if (vn.mstrCtTitle != null && vn.mstrCtTitle.length() > 0)
								{
									if (countText != null)
										countText.setText(vn.mstrCtTitle);
								}
							}
							subCategories = ((DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDBManager())
									.getSubCategories(searchCid);
							if (subCategories == null)
							{
								// With no tab list from the database the page shows the busy
								// message and the tab setup stops here.
								showEmptyState(true, getString(R.string.s_network_busy));
								break;
							}
							selectedItemIndex = 0;
							currentSubCategoryIndex = 0;
							boolean getFirstTab = true;
							if (mCurrentSubCTID != null && mCurrentSubCTID.trim().length() != 0)
							{
								getFirstTab = false;
							}
							// With tagflag "1", a tab with url "-13" and no id is inserted at
							// index 0, so the default tab moves to index 1. Example: database tabs
							// [A, B] become ["-13", A, B], with A the default.
							if (subCategories != null && searchTagFlag.equalsIgnoreCase("1"))
							{// 添加"淘"栏目
								SubCategory category = new SubCategory();
								category.id = null;
								category.url = "-13";
								category.name = category.title = getString(R.string.str_taopian);
								subCategories.add(0, category);
								selectedItemIndex = 1;
							}
							// With no sub id passed in, the default tab is used. Otherwise the tab
							// whose url matches is chosen; with the list above, subcid "B" gives
							// index 2, and an unmatched id leaves index 0.
							if (getFirstTab)
							{
								currentSubCategoryIndex = selectedItemIndex;
							}
							else
							{// 要显示传入的第N个category，需要区分是否是顺延的
								if (subCategories != null)
								{
									int array1 = subCategories.size();
									for (int i = 0; i < array1; i++)
									{
										if (subCategories.get(i).url.equals(mCurrentSubCTID))
										{
											currentSubCategoryIndex = i;
											break;
										}
									}
								}
							}
							// acquire first son tab id
							if (mCurrentSonCTID == null && subCategories != null
									&& currentSubCategoryIndex < subCategories.size())
							{
								// With no son id known, the chosen tab's first child becomes the
								// current son category.
								SubCategory category = subCategories.get(currentSubCategoryIndex);
								if (category != null)
								{
									if (category.children != null && category.children.size() > 0)
									{
										mCurrentSonCTID = category.children.get(0).url;
									}
								}
							}

							// Page views are created through the adapter by createItemView, which
							// points onlineView at the page whose index is
							// currentSubCategoryIndex.
							setupViewPager(subCategories);
							if (subCategories != null)
							{
								// The gallery adapter only needs the tab count; galleryAdapter is
								// assumed non-null here because initViews created it.
								gallery.setVisibility(View.VISIBLE);
								galleryAdapter.setCount(subCategories.size());
								galleryAdapter.notifyDataSetChanged();
							}
							if (bFirst)
							{
								mHandler.sendEmptyMessageDelayed(1, 50);
							}

						}
						else if (bNeedLoadSonCategory && subCategories != null
								&& subCategories.get(currentSubCategoryIndex) != null)
						// 单独加载子类目
						{
							// A sub-category loaded on its own brings its son categories in the
							// database. They are attached to the tab, shown in the page's head
							// gallery, and the first one is remembered as that tab's choice.
							SubCategory subCT = subCategories.get(currentSubCategoryIndex);
							ArrayList<SonSubCategory> sonSubCategories = ((DBManager_OnlineVideo) OnlineVideoManager
									.getInstance().getDBManager()).getSonSubCategories(searchCid, subCT.url);
							if (null != sonSubCategories && sonSubCategories.size() > 0)
							{
								subCT.children = sonSubCategories;
								int array1 = sonSubCategories.size();
								onlineView.showHeadGallery(array1);
								saveSubCategorySelection(subCT.url, sonSubCategories.get(0).url);
								if (null == mCurrentSonCTID)
									mCurrentSonCTID = sonSubCategories.get(0).url;
							}
						}
						if (null != onlineView)
						{
							// The ad shows only when the current tab is the default tab.
							if (currentSubCategoryIndex == selectedItemIndex)
								onlineView.setAdVisible(true);
						}
					}
					// Cleared after every completed category load, whichever branch ran.
					bNeedLoadSonCategory = false;
					KasLog.info("Activity_Online", "check search, end search");
					setPageCount(counter);
					// On the first load with tagflag "1" the pager is moved to the chosen tab,
					// which the inserted tab may have shifted.
					if (bFirst && searchTagFlag.equalsIgnoreCase("1") && viewPager != null)
					{
						viewPager.setCurrentItem(currentSubCategoryIndex);
					}
					bCategoryLoading = false;
					// 结束refresh
					if (null != onlineView && onlineView.isRefreshing())
					{
						onlineView.onRefreshComplete();
						onlineView.setRefreshing(false);
					}
					break;

				case TYPE_ERROR_CATEGORYITEMS:
					// A code of 0 is not treated as an error here.
					if (aMsg.getCode() != 0)
					{
						handleListError(aMsg);
						bCategoryLoading = false;
						// 结束refresh
						if (null != onlineView && onlineView.isRefreshing())
						{
							onlineView.onRefreshComplete();
							onlineView.setRefreshing(false);
						}
					}
					break;
				case TYPE_SEARCH_ONLINE_DB_READY: {
					// The code is the number of rows now stored. counter is decremented once first
					// when a next page was pending.
					int temp = aMsg.getCode();
					if (counter > 0 && isLoadingMore)
						counter--;
					// Stored rows trigger a query on the manager. Otherwise the load ends here
					// with the existing count, or with the empty text when nothing is loaded.
					if (temp > 0)
					{
						OnlineVideoManager.getInstance().query();
					}
					else
					{
						if (counter > 0)
						{
							setPageCount(counter);
						}
						else
						{
							if (searchCid != null && searchCid.length() > 0)
							{
								showEmptyState(true, getString(R.string.s_no_video_found));
							}
							else
							{
								showEmptyState(true, getString(R.string.s_no_video));
							}
						}
						// 结束refresh
						if (null != onlineView && onlineView.isRefreshing())
						{
							onlineView.onRefreshComplete();
							onlineView.setRefreshing(false);
						}
						bCategoryLoading = false;
					}
					// The assignment clears both isLoadingInProgress and isLoadingMore and passes false.
					setLoadingState(isLoadingInProgress = isLoadingMore = false);
				}
					break;
				// setFilterEnabled(true) shows the filter's loading indicator and hides any filter
				// message.
				case TYPE_GET_FILTER_LIST_START:
					showMessage(false, null);
					setFilterEnabled(true);
					break;
				case TYPE_GET_FILTER_LIST_COMPLETE:
					setFilterEnabled(false);
					// Extra 0 means the filter list arrived, and the code is its size. Tags are
					// read from the database only when none are cached in tagInfos. The upper
					// limit is passed with true only when the size is 0.
					if (aMsg.getExtra() == 0)
					{
						int temp = aMsg.getCode();
						if (temp > 0)
						{
							showMessage(false, null);
							if (tagInfos == null || tagInfos.size() == 0)
							{
								DBManager_OnlineFilter dbm = (DBManager_OnlineFilter) DBManager_OnlineFilter
										.getInstance();
								tagInfos = dbm.loadTags(searchCid);
							}
						}
						else
						{
							showMessage(true, getString(R.string.str_no_filter_list));
						}
						if (null != onlineView)
						{
							if (0 != temp)
							{
								onlineView.setFilterUpperLimit(temp, false);
								refreshFilter();
							}
							else
							{
								onlineView.setFilterUpperLimit(temp, true);
							}
						}
					}
					else
					{
						// A failed filter fetch is reported only while the filter layout is
						// visible. Codes 501 to 504 show the busy text when a wifi or mobile
						// connection exists and the no-wifi text when neither does.
						if (isFilterShown())
						{
							int iError = aMsg.getExtra();
							showMessage(true, getString(R.string.s_network_busy));
							if (iError == 504 || iError == 503 || iError == 501 || iError == 502)
							{
								if (KasConfigManager.getInstance().wifiConnected
										|| KasConfigManager.getInstance().mobileConnected)
								{
									showMessage(true, getString(R.string.s_network_busy));
								}
								else
								{
									showMessage(true, getString(R.string.s_no_wifi));
								}
							}
							else
							{
								showMessage(true, getString(R.string.str_no_filter_list));
							}
							onlineView.setFilterUpperLimit(0, true);
						}
					}
					break;
				// Same pattern as the category start event, but for a tag-search list; the page
				// switches to its channel list while loading.
				case TYPE_VIDEOLIST_NEW_START:
					counter = aMsg.getCode();
					if (null != onlineView && onlineView.isRefreshing())
						break;
					isLoadingInProgress = true;
					bSearchListLoading = true;
					setLoadingState(isLoadingInProgress | isLoadingMore);
					onlineView.setFilterByChannel(true);
					incrementCounter();
					setPageCount(counter);
					break;
				case TYPE_VIDEOLIST_NEW_COMPLETE:
					isLoadingMore = false;
					isLoadingInProgress = false;
					setLoadingState(false);
					showMessage(false, null);
					onlineView.setFilterByChannel(true);
					counter = aMsg.getCode();
					if (counter <= 0)
					{
						showEmptyState(true, getString(R.string.s_no_video));
					}
					else
					{
						showEmptyState(false, null);
						KasLog.debug("Activity_Online", "=====count:" + counter);
						incrementCounter();
					}
					setPageCount(counter);
					// search complete, please refresh the classify layout
					bSearchListLoading = false;
					// After results arrive, mFilterMode decides whether the filter list or the
					// result list stays visible.
					if (mFilterMode)
					{
						onlineView.setFilterByChannel(false);
						onlineView.showFilterLayout(true);
					}
					else
					{
						onlineView.setFilterByChannel(true);
						onlineView.showFilterLayout(false);
					}
					if (null != onlineView && onlineView.isRefreshing())
					{
						onlineView.onRefreshComplete();
						onlineView.setRefreshing(false);
					}
					break;
				case TYPE_VIDEOLIST_NEW_DB_READY: {
					// Search counterpart of the category DB_READY case: stored rows are read
					// through queryVideoList with the current keyword and tag. Only isLoadingMore
					// is cleared here.
					int temp = aMsg.getCode();
					if (counter > 0 && isLoadingMore)
						counter--;
					if (temp > 0)
					{
						SearchVideoManager.getInstance().queryVideoList(searchCid, mStrSearch, currentTag);
					}
					else
					{
						if (counter > 0)
						{
							setPageCount(counter);
						}
						else
						{
							showEmptyState(true, getString(R.string.s_no_video));
						}
						bSearchListLoading = false;
						// 结束refresh
						if (null != onlineView && onlineView.isRefreshing())
						{
							onlineView.onRefreshComplete();
							onlineView.setRefreshing(false);
						}
					}
					isLoadingMore = false;
					setLoadingState(isLoadingMore);
				}
					break;
				case TYPE_UPDATESNSACCESSINFO:
				{
					// The share target is the node at pendingPosition; for author "1" its album id
					// replaces the video id as channel id.
					VideoNode vn = videoManager.getNode(pendingPosition);
					String source = vn.author;
					if (null != source)
					{
						int channelId = vn.mVideoID;
						if (source.equals("1"))
						{
							channelId = vn.mAlbumID;
						}
						forwardToShareWithFlag(aMsg, vn.mAlbumID, channelId, source, null);
					}
					break;
				}
				case TYPE_SNSSHARE_COMPLETE:
					forwardToShareClass(aMsg, Activity_Online.class);
					break;
				case TYPE_USERMANAGER_LOGIN:
					if (aMsg.getCode() == 0)
					{// 登录成功
						// The extra is the request code given to login: 116 loads favourite
						// categories, 102 plays the pending item, 121 fetches the pay url, 125
						// shares to the SNS channel carried in the message data.
						switch (aMsg.getExtra())
						{
							case 116:
							{
								UserManager userManager = LoginManager.getInstance().getUserManager();
								if (userManager != null)
								{
									String userid = String.valueOf(userManager.getUserId());
									SNSManager.getInstance().getFavCategory2(userid, false);
								}
								break;
							}
							case 102:
								playVideoAt(currentSubIndex, videoManager);
								break;
							case 121:
								showProgress(this.getResources().getString(R.string.STR_PAY_ENTERING));
								SNSManager.getInstance().getPayUrl(String.valueOf(payStatus));
								break;
							case 125:
							{
								VideoNode vNode = videoManager.getNode(pendingPosition);
								boolean isAlbum = KasUtil.isAlbum(vNode);
								int videoID = vNode.mVideoID;
								String subjectType = "0";
								if (isAlbum)
								{
									videoID = vNode.mAlbumID;
									subjectType = "1";
								}
								int channel = (Integer) aMsg.getData();
								if (null != shareHelper)
									shareHelper.shareToSns(channel, vNode.mAlbumID, videoID, subjectType, null);
								break;
							}
							default:
								break;
						}
					}
					else
					{
						KasLog.error("Activity_Online", "login failed");
					}
					break;
				case TYPE_GETPAYURL:
					dismissProgressFor(getString(R.string.STR_PAY_ENTERING));
					// A pay url reply is used only when its extra matches the current payStatus.
					if (payStatus == aMsg.getExtra())
					{
						onPayAuthResult(aMsg.getCode(), (PayAuthInfo) aMsg.getData());
					}
					break;
				case TYPE_BONDWEIBO:
				{
					VideoNode vn = videoManager.getNode(pendingPosition);
					String groupID = vn.author;
					if (groupID != null)
					{
						int albumID = 0;
						int subjectID = vn.mVideoID;
						if (groupID.equals("1"))
						{
							subjectID = vn.mAlbumID;
							albumID = vn.mAlbumID;
						}
						forwardToShare(aMsg, albumID, subjectID, groupID, null);
					}
					break;
				}
				case TYPE_SHOW_ADDFAV_DLG:
				{
					VideoNode vn1 = videoManager.getNode(pendingPosition);
					if (vn1 != null)
					{
						// The folder picker lists the user's categories; for author "1" the
						// subject is the album id, otherwise the video id.
						ArrayList<Category> array = loadUserCategories(null);
						String groupID = vn1.author;
						if (groupID != null)
						{
							int subjectID = vn1.mVideoID;
							if (groupID.equals("1"))
							{
								subjectID = vn1.mAlbumID;
							}
							showFolderPicker(this, subjectID, groupID, array, getString(R.string.str_add_favorite));
						}
					}
					break;
				}
				case TYPE_ADDUSERCATEGORY_START: // start add
					showProgress(getString(R.string.STR_ADDING));
					break;
				case TYPE_ADDUSERCATEGORY_COMPLETE:// category
				{
					VideoNode vn2 = videoManager.getNode(pendingPosition);
					String groupID = vn2.author;
					if (groupID != null)
					{
						int subjectID = vn2.mVideoID;
						if (groupID.equals("1"))
						{
							subjectID = vn2.mAlbumID;
						}
						onAddCategoryResult(aMsg, subjectID, groupID);
					}
					break;
				}
				case TYPE_ADD_FAVORITE_START: // start add
					showProgress(getString(R.string.str_add_favorite));
					break;
				case TYPE_ADD_FAVORITE_COMPLETE:
					dismissProgressFor(getString(R.string.str_add_favorite));
					int mAdd_code = aMsg.getCode();
					// Code 0 means the favourite was added: the picker closes, a toast shows
					// unless the activity is in the background, and config flag "1" is set.
					if (mAdd_code == 0)// 成功
					{
						dismissFolderPicker();
						if (!inBackground)
						{
							Toast.makeText(this, getString(R.string.str_add_favorite_succeed), Toast.LENGTH_SHORT).show();
						}
						putConfigFlag("1", true);
					}
					else
					{
						if (!inBackground)
							Toast.makeText(this, getString(R.string.str_add_favorite_fail), Toast.LENGTH_SHORT).show();
					}
					break;
				case TYPE_ERROR_LIST_NEW:
					if (aMsg.getCode() != 0)
					{
						handleListError(aMsg);
						bSearchListLoading = false;
						// 结束refresh
						if (null != onlineView && onlineView.isRefreshing())
						{
							onlineView.onRefreshComplete();
							onlineView.setRefreshing(false);
						}
					}
					break;
				default:
					super.onMsg2(aMsg);
					break;
			}
		}

	}

	/**
	 * Text shown or hidden in the page's filter area; without a page nothing happens.
	 */
	private void showMessage(boolean show, String text)
	{
		if (onlineView != null)
		{
			onlineView.showFilterEmpty(show, text);
		}
	}

	/**
	 * Expands every filter group so all tags are visible.
	 */
	private void refreshFilter()
	{
		if (onlineView != null)
		{
			onlineView.expandAllGroups();
		}
	}

	/**
	 * Despite its name, it shows or hides the filter loading indicator.
	 */
	private void setFilterEnabled(boolean enabled)
	{
		if (onlineView != null)
		{
			onlineView.showFilterLoading(enabled);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		KasLog.info("Activity_Online", "onKeyDown");
		boolean result = true;
		// Back while the filter is shown closes it and lists the chosen tag instead of leaving.
		// When switchToSearchMode reports that a fresh request is needed, a search list is fetched
		// with keyword "updated", or without a tag the category list from page 0. mFilterMode then
		// becomes false, so the tab shows results when revisited.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFilterShown())
		{
			onlineView.setFilterByChannel(true);
			onlineView.showFilterLayout(false);
			if (!switchToSearchMode())
			{
				mTagNeedRefresh = false;
				mStrSearchNew = currentTag;
				if (searchMode)
				{
					mStrSearch = "updated";
					SearchVideoManager.getInstance().videoList(searchCid, mStrSearch, currentTag);
				}
				else
				{
					OnlineVideoManager.getInstance().categoryItems(searchCid, 0);
				}
			}
			mFilterMode = false;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 加载在线视频
	private void loadOnlineVideos(String catID, String subCat, String sonCat)
	{
		// Switches to category mode and requests the items of catID, subCat and sonCat from
		// OnlineVideoManager. A subCat of "-1" stands for no sub-category.
		searchMode = false;
		videoManager = OnlineVideoManager.getInstance();
		if (subCat != null && subCat.equals("-1"))
			subCat = null;
		mCurrentSubCTID = subCat;
		mCurrentSonCTID = sonCat;

		if (KasUtil.isNetworkAvailable())
		{
			// Son categories are requested unless a known tab with this url already has children,
			// and the tab list itself is requested only while subCategories is null.
			bNeedLoadSonCategory = true;
			if (subCategories != null && subCategories.size() > 0)
			{
				for (SubCategory data : subCategories)
				{
					if (data.url.equals(subCat) && data.children != null && data.children.size() > 0)
					{
						bNeedLoadSonCategory = false;
						break;
					}
				}
			}
			OnlineVideoManager.getInstance().categoryItemsWithSub(catID, subCat,
					subCategories != null ? false : true, sonCat, bNeedLoadSonCategory);
		}
		else
		{
			// Offline, the page shows the no-network text and a count of 0, and nothing is
			// requested.
			showEmptyState(true, getString(R.string.s_no_available_network));
			counter = 0;
			setPageCount(counter);
		}
	}

	/**
	 * Used when the filter tab is selected. It shows either the filter list or the result list
	 * according to mFilterMode, reading tags from the database when none are cached. Once the
	 * filter has been closed, it looks for a cached table for mStrSearchNew (or the plain category
	 * table) and queries it. It returns true when that table has rows, and false when the caller
	 * must fetch.
	 */
	private boolean restoreFilterList()
	{
		if (mFilterMode)
		{
			onlineView.setFilterByChannel(false);
			onlineView.showFilterLayout(true);

			if (tagInfos == null || tagInfos.size() == 0)
			{
				DBManager_OnlineFilter dbm = (DBManager_OnlineFilter) DBManager_OnlineFilter.getInstance();
				tagInfos = dbm.loadTags(searchCid);
			}
			int size = 0;
			if (tagInfos != null)
				size = tagInfos.size();
			if (size > 0)
			{
				onlineView.setFilterUpperLimit(size, false);
				refreshFilter();
			}
			else
			{
				onlineView.setFilterUpperLimit(size, false);
				showMessage(true, getString(R.string.str_select_condition));
			}
		}
		else
		{
			onlineView.setFilterByChannel(true);
			onlineView.showFilterLayout(false);
		}
		// Search mode follows whether a tag is currently chosen.
		searchMode = currentTag != null;
		if (!mTagNeedRefresh)
		{
			if (mStrSearchNew != null)
			{
				videoManager = SearchVideoManager.getInstance();
				DBManager_OnlineSearch dbm = (DBManager_OnlineSearch) SearchVideoManager.getInstance().getDBManager();
				// The search table is named from the category id, keyword and tag, so a different
				// tag finds a different table.
				String strTable = DBManager_OnlineSearch.buildTableName(null, searchCid, mStrSearch, mStrSearchNew, 0);
				if (dbm.tableExists(strTable))
				{
					dbm.setTableName(strTable);
					int count = dbm.getCount();
					if (count > 0)
					{
						videoManager.query();
						return true;
					}
				}
			}
			else
			{
				videoManager = OnlineVideoManager.getInstance();
				DBManager_OnlineVideo dbm = (DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDBManager();
				String strTable = DBManager_OnlineVideo.getTableName(searchCid, null, null);
				if (dbm.tableExists(strTable))
				{
					dbm.setTableName(strTable);
					int count = dbm.getCount();
					if (count > 0)
					{
						videoManager.query();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads a sub-category list from its database table when one exists; catID here is the
	 * sub-category url and subCat the son url. It returns true after querying a non-empty table,
	 * and false for a missing or empty one, after which callers fetch from the network.
	 */
	private boolean loadVideosFromCache(String catID, String subCat)
	{
		searchMode = false;
		videoManager = OnlineVideoManager.getInstance();
		mCurrentSubCTID = catID;
		mCurrentSonCTID = subCat;

		DBManager_OnlineVideo dbm = (DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDBManager();
		String strTable = DBManager_OnlineVideo.getTableName(searchCid, catID, subCat);
		if (dbm.tableExists(strTable))
		{
			dbm.setTableName(strTable);
			int count = dbm.getCount();
			if (count > 0)
			{
				videoManager.query();
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the manager for the current tag and returns true when no new request is needed. Same
	 * tag as last time: the cached table is reused (queried if it has rows) and true is returned.
	 * A new tag, or a tag just cleared, returns false. Example: last "a", current "a" gives true;
	 * current "b" gives false and records "b".
	 */
	private boolean switchToSearchMode()
	{
		boolean bTagNeedRefresh = true;
		searchMode = currentTag != null;
		if (searchMode)
		{// 搜索
			if (mStrSearchOld != null && mStrSearchOld.equalsIgnoreCase(currentTag))
			{// 数据已经在table中
				DBManager_OnlineSearch dbm = (DBManager_OnlineSearch) SearchVideoManager.getInstance().getDBManager();
				String strTable = DBManager_OnlineSearch.buildTableName(null, searchCid, mStrSearch, currentTag, 0);
				if (dbm.tableExists(strTable))
				{
					dbm.setTableName(strTable);
					int count = dbm.getCount();
					if (count > 0)
					{
						videoManager = SearchVideoManager.getInstance();
						videoManager.query();
					}
				}
			}
			else
			{// 数据table不存在或者数据还没找
				bTagNeedRefresh = false;
			}
			mStrSearchOld = currentTag;
			videoManager = SearchVideoManager.getInstance();
		}
		else
		{
			if (mStrSearchOld != null)
			{
				bTagNeedRefresh = false;
			}
			mStrSearchOld = null;
			videoManager = OnlineVideoManager.getInstance();
		}
		return bTagNeedRefresh;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// List positions include one leading row while a page exists, so position 1 is node 0.
		int index = position;
		if (null != onlineView)
		{// 有效位置从0开始
			index--;
		}
		VideoNode vNode = videoManager.getNode(index);
		if (null == vNode)
		{
			KasLog.debug("Activity_Online", "Activity online------node is null--");
			return;
		}

		// Routing by author: "1" goes to shareToQq and "5" to a special page. Free nodes (mPayFlag
		// 0) play when author is "3" or "2" and go to shareToSms otherwise. Paid nodes start
		// payment with their video id and index.
		if (vNode.author.equalsIgnoreCase("1"))
		{
			shareToQq(String.valueOf(vNode.mAlbumID), vNode.author);
		}
		else if (vNode.author.equalsIgnoreCase("5"))
		{
			KasUtil.openSpecialPage(context, String.valueOf(vNode.mAlbumID), vNode.author);
		}
		else if (vNode.mPayFlag == 0)
		{// 免费
			if (vNode.author.equalsIgnoreCase("3") || vNode.author.equalsIgnoreCase("2"))
			{
				if (vNode.mPlayable != 0)
				{
					// 视频不可播放
					Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
					return;
				}
				KasUtil.playVideo(context, vNode, 0);
			}
			else
				shareToSms(String.valueOf(vNode.mVideoID), vNode.author);
		}
		else
		{// 收费
			if (vNode.mPlayable != 0)
			{
				// 视频不可播放
				Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
				return;
			}
			startPayment(vNode.mVideoID, index);
		}
	}

	private void initViews()
	{
		// The empty-state image retries the load when a network is available, and otherwise shows
		// a toast unless the activity is in the background.
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		headerImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				if (KasUtil.isNetworkAvailable())
				{
					reloadData();
				}
				else
				{
					if (!inBackground)
					{
						Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);

		// The title comes from the intent extras, which onCreate already required.
		String strTitle = getIntent().getExtras().getString("com.jalvebex.video.videotitle");
		initTitleBar(strTitle);

		showStatus(false, null);
		counter = 0;

		gallery = (KasAndroidGallery) findViewById(R.id.gallery);
		galleryAdapter = new GalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		// A tap on a gallery tab switches the pager and the list to that tab.
		gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(KasAdapterView<?> parent, View view, int position, long id)
			{
				selectSubCategory(position);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// A next page is requested when the last counted row is visible and counter - 1 is a
		// positive multiple of pageSize, which means the last page came back full. Example with a
		// pageSize of 20: counter 21 gives 20 % 20 == 0, so it loads; counter 35 gives 34 % 20 !=
		// 0, so nothing more is requested.
		if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE
				&& (counter - 1) % pageSize == 0 && batchReached)
		{
			// isLoadingMore blocks repeat requests while scrolling. Completion or error messages
			// clear it.
			if (!isLoadingMore)
			{
				isLoadingMore = true;
				KasLog.info("Activity_Online", "=====next page node count:" + counter);
				loadNextPage();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.setScrollState(view, scrollState);
	}

	/**
	 * Drops listeners and view references, then releases each cached page by tab index; onDestroy
	 * relies on viewCache still being filled when this runs.
	 */
	private void releaseViews()
	{
		if (headerImage != null)
		{
			headerImage.setOnClickListener(null);
			headerImage = null;
		}
		statusText = null;
		loadingProgress = null;
		cancelListener = null;
		leftButton = null;

		if (gallery != null)
		{
			gallery.setAdapter(null);
			gallery = null;
		}

		if (viewPager != null)
		{
			if (subCategories != null)
			{
				for (int i = 0; i < subCategories.size(); i++)
				{
					View_Online view1 = (View_Online) viewCache.get(i);
					if (view1 != null)
						view1.release();
				}
			}
			viewPager = null;
		}
	}

	/**
	 * Chooses the manager for the current mode. With tagflag "1", tab 0 pages through the whole
	 * category; any other tab pages through its sub and son category.
	 */
	private void loadNextPage()
	{
		if (searchMode)
		{
			videoManager = SearchVideoManager.getInstance();
			SearchVideoManager.getInstance().nextPage();
		}
		else
		{
			videoManager = OnlineVideoManager.getInstance();
			if (searchTagFlag.equalsIgnoreCase("1") && currentSubCategoryIndex == 0)
			{// 全部之页面
				OnlineVideoManager.getInstance().nextPage();
			}
			else
			{
				OnlineVideoManager.getInstance().nextPageSubCategory(mCurrentSubCTID, mCurrentSonCTID);
			}
		}
	}

	/**
	 * Re-requests the current list unless the filter is shown or a load of the same kind is
	 * already running. If the tabs were never loaded, the full load runs again; otherwise only the
	 * current tab is refreshed, with its son categories requested when it has none yet.
	 */
	public void reloadData()
	{
		if (isFilterShown())
			return;
		if (searchMode)
		{
			if (!bSearchListLoading)
			{
				videoManager = SearchVideoManager.getInstance();
				SearchVideoManager.getInstance().refresh2(1);
			}
		}
		else
		{
			if (!bCategoryLoading)
			{
				if (subCategories == null)
				{ // 没有subCategories,表明之前没有查找成功
					loadOnlineVideos(searchCid, mCurrentSubCTID, mCurrentSonCTID);
				}
				else
				{
					videoManager = OnlineVideoManager.getInstance();
					// 全部之搜索页面
					if (searchTagFlag.equalsIgnoreCase("1") && currentSubCategoryIndex == 0)
					{
						OnlineVideoManager.getInstance().refresh2(1);
					}
					else
					{
						bNeedLoadSonCategory = true;
						if (subCategories != null && subCategories.size() > 0)
						{
							for (SubCategory data : subCategories)
							{
								if (data.url.equals(mCurrentSubCTID) && data.children != null
										&& data.children.size() > 0)
								{
									bNeedLoadSonCategory = false;
									break;
								}
							}
						}
						OnlineVideoManager.getInstance().refreshSubCategory(mCurrentSubCTID, mCurrentSonCTID,
								bNeedLoadSonCategory);
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// No options menu while the filter is shown.
		if (isFilterShown())
		{
			return false;
		}
		else
		{
			return super.onPrepareOptionsMenu(menu);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.jalvebex.video.ui.Activity_CategoryBase#handleMenuAction(android.view
	 * .View, int)
	 */
	@Override
	protected void handleMenuAction(View item, int aResID)
	{
		// The refresh menu action reloads the current list.
		if (aResID == R.id.refresh)
		{
			reloadData();
		}
		else
		{
			super.handleMenuAction(item, aResID);
		}
	}

	private void handleListError(IMsg aMsg)
	{
		int error_code = aMsg.getCode();
		// A count of zero or less means the first page failed, so the whole page shows the error.
		// Codes 501 to 504 give the busy text when a wifi or mobile connection exists, and the
		// no-wifi text when neither does.
		if (counter <= 0)
		{
			if (counter == 0)
			{
				setPageCount(counter);
			}
			if (error_code == 504 || error_code == 503 || error_code == 501 || error_code == 502)
			{
				if (KasConfigManager.getInstance().wifiConnected || KasConfigManager.getInstance().mobileConnected)
				{
					showStatus(true, getString(R.string.s_network_busy));
					showEmptyState(true, getString(R.string.s_network_busy));
				}
				else
				{
					showStatus(true, getString(R.string.s_no_wifi));
					showEmptyState(true, getString(R.string.s_no_wifi));
				}
			}
			else
			{
				showStatus(true, getString(R.string.s_no_video));
				showEmptyState(true, getString(R.string.s_no_video));
			}
		}
		else
		{
			// A failed next page keeps the loaded rows and shows a toast. The list moves up one
			// row so the last row is no longer visible, and both loading flags are cleared so a
			// later scroll can retry.
			KasLog.info("Activity_Online", "next page time out");
			if (!inBackground)
			{
				Toast toast = Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT);
				toast.show();
			}
			if (onlineView != null)
			{
				ListView list = onlineView.getListView();
				list.setSelection(list.getFirstVisiblePosition() - 1);
			}
			isLoadingMore = false;
			isLoadingInProgress = false;
		}
	}

	@Override
	public void onViewSelected(View currentView, int previousView, int index)
	{
		KasLog.debug("Activity_Online", "iLastView=" + previousView + "  currentview=" + index);
		// Keeps the gallery on the tab of the page now shown.
		if (previousView == index)
		{
			return;
		}
		if (subCategories != null && subCategories.get(index) != null)
			gallery.onScroll2Screen(index);
	}

	@Override
	public void onViewUnselected(View currentView, int previousView, int index)
	{

	}

	/**
	 * Shows info as the page's message; showEmptyState uses it while the list is shown.
	 */
	private void openPayPage(String info)
	{
		if (onlineView != null)
			onlineView.showMessage(true, info);
	}

	/**
	 * Calls the page's showLoading with true.
	 */
	private void stopLoadingMore()
	{
		if (onlineView != null)
			onlineView.showLoading(true);
	}

	private void setLoadingState(boolean bFlag)
	{
		if (onlineView != null)
			onlineView.setLoading(bFlag);
	}

	/**
	 * Without a page yet, the message goes to the activity's own status views.
	 */
	private void showEmptyState(boolean mIsShow, String message)
	{
		if (onlineView != null)
		{
			if (onlineView.isListShown() && mIsShow)
			{
				openPayPage(message);
			}
			else
			{
				onlineView.showMessage(mIsShow, message);
			}
		}
		else
		{
			showStatus(mIsShow, message);
		}
	}

	/**
	 * Passes the count to the page's onLoadStart.
	 */
	private void setPageCount(int count)
	{
		if (onlineView != null)
			onlineView.onLoadStart(count);
	}

	/**
	 * The adapter is created once from the first tab list and keeps a reference to that same list;
	 * later calls only move the pager to the current tab.
	 */
	private void setupViewPager(ArrayList<SubCategory> subCategories)
	{
		if (subCategories == null || subCategories.size() == 0)
		{
			return;
		}
		if (viewPager == null)
		{
			viewPager = (KasViewPager) findViewById(R.id.ViewFlipper_online);
			OnlineViewPageAdapter adapter = new OnlineViewPageAdapter(context, subCategories);

			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(adapter);
			viewPager.setVisibility(View.VISIBLE);
		}
		viewPager.setCurrentItem(currentSubCategoryIndex);

	}

	/**
	 * Pager adapter whose pages come from createItemView; each page view carries its View_Online
	 * as tag. saveState returns null, so no pager state is kept across restarts.
	 */
	private class OnlineViewPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{

		private ArrayList<SubCategory> subCategories = null;

		public OnlineViewPageAdapter(Context con, ArrayList<SubCategory> array)
		{
			subCategories = array;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#destroyItem(android.view.View,
		 * int, java.lang.Object)
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			// The tag was set in createItemView; the page is released before it is removed from
			// the pager.
			View_Online old = (View_Online) ((View) arg2).getTag();

			old.release();
			((KasViewPager) arg0).removeView((View) arg2);
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.
		 * View)
		 */
		@Override
		public void finishUpdate(View arg0)
		{

		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount()
		{
			return subCategories != null ? subCategories.size() : 0;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#instantiateItem(android.view
		 * .View, int)
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1)
		{
			// Each page is added at child index 0; isViewFromObject relies on the returned object
			// being that same view.
			View destView = createItemView(arg1, subCategories);
			((KasViewPager) arg0).addView(destView, 0);
			return destView;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#isViewFromObject(android.view
		 * .View, java.lang.Object)
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable
		 * , java.lang.ClassLoader)
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{

		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#saveState()
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#startUpdate(android.view.
		 * View)
		 */
		@Override
		public void startUpdate(View arg0)
		{

		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
		 * (int)
		 */
		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
		 * (int, float, int)
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
		 * (int)
		 */
		@Override
		public void onPageSelected(int arg0)
		{
			// Keeps the gallery on the tab the user swiped to.
			if (Activity_Online.this.subCategories.get(arg0) != null)
				gallery.onScroll2Screen(arg0);
		}

	}

	/**
	 * Runs when a gallery tab is tapped. A built page for that tab becomes onlineView, showing the
	 * ad on the default tab, and tapping the current tab stops there. A "-13" tab restores the
	 * filter or requests the filter list. A tab with son categories restores the saved son tab;
	 * any other tab loads from cache, or from the network using its saved son id.
	 */
	private void selectSubCategory(final int position)
	{
		if (subCategories == null)
		{
			return;
		}
		SubCategory data = subCategories.get(position);
		if (data == null)
		{
			return;
		}
		if (viewCache != null)
		{
			if (viewCache.get(position) != null)
			{
				onlineView = (View_Online) viewCache.get(position);
				if (position == selectedItemIndex)
					onlineView.showAd(searchCid, viewPager);
			}
		}
		if (currentSubCategoryIndex == position)
		{
			return;
		}
		currentSubCategoryIndex = position;
		viewPager.setCurrentItem(position);
		if (data.url.equals("-13"))
		{
			KasLog.info("Activity_Online", "subCtID = SUBCTID_ALL");
			if (!restoreFilterList())
			{
				loadSearchResults(searchCid);
			}
		}
		else if (searchTagFlag.equalsIgnoreCase("1") && position == 0)
		{
			KasLog.info("Activity_Online", "mTagFlag = SNSConstants.FLAG_SHOW_FILTER");
			onlineView.showFilterLayout(false);
			videoManager = OnlineVideoManager.getInstance();
			if (!restoreFilterList())
			{
				OnlineVideoManager.getInstance().categoryItems(searchCid, 0);
			}
		}
		else
		{
			if (data.children != null && data.children.size() > 0)
			{
				int array1 = data.children.size();
				onlineView.showHeadGallery(array1);
				restoreSubCategoryPosition(onlineView);
			}
			else
			{
				String subCat = subCategories.get(position).url;
				String subCat1 = getSavedSubId(subCat);
				// 如果数据库有, 则取之。
				if (!loadVideosFromCache(subCat, subCat1))
				{
					loadOnlineVideos(searchCid, subCat, subCat1);
				}
			}
		}
	}

	/**
	 * Returns null when no son tab was saved for this url or after onDestroy.
	 */
	private String getSavedSubId(String subCatId)
	{
		if (mSubCategories != null)
		{
			return mSubCategories.get(subCatId);
		}
		return null;
	}

	private void saveSubCategorySelection(String subCategoryId, String sonCategoryId)
	{
		if (mSubCategories != null)
		{
			if (mSubCategories.containsKey(subCategoryId))
			{
				mSubCategories.remove(subCategoryId);
			}
			mSubCategories.put(subCategoryId, sonCategoryId);
		}
	}

	/**
	 * Scrolls the page's head gallery to the saved son tab of the current tab, matching urls
	 * without regard to case. Example: children [x, y, z] with "Y" saved scroll to 1, and an
	 * unmatched saved url scrolls to 0. Nothing scrolls when nothing is saved.
	 */
	private void restoreSubCategoryPosition(View_Online onlineView)
	{
		if (subCategories == null)
		{
			return;
		}
		if (onlineView == null)
		{
			return;
		}
		SubCategory data = subCategories.get(currentSubCategoryIndex);
		if (data == null)
		{
			return;
		}
		if (data.children == null)
		{
			return;
		}

		String subCatId = data.url;
		int iSelect = 0;
		String subCat1 = getSavedSubId(subCatId);
		int array1 = data.children.size();
		if (subCat1 != null)
		{
			for (int i = 0; i < array1; i++)
			{
				SonSubCategory data1 = data.children.get(i);
				if (data1 == null)
				{
					continue;
				}
				if (subCat1.equalsIgnoreCase(data1.url))
				{
					iSelect = i;
					break;
				}
			}
			onlineView.scrollHeadGallery(iSelect);
		}
	}

	@Override
	protected void onItemClick2(KasAdapterView<?> parent, View view, int position, long id)
	{
		// A son tab was tapped in the head gallery: the choice is saved for the current tab, then
		// loaded from cache or, failing that, from the network.
		SubCategory tab = subCategories.get(currentSubCategoryIndex);
		if (tab == null)
		{
			return;
		}
		String subCat = tab.url;
		if (tab.children != null && tab.children.get(position) != null)
		{
			String subCat1 = tab.children.get(position).url;
			saveSubCategorySelection(subCat, subCat1);
			// 如果数据库有, 则取之。
			if (!loadVideosFromCache(subCat, subCat1))
			{
				loadOnlineVideos(searchCid, subCat, subCat1);
			}

		}
	}

	/**
	 * Requests the filter list and prompts for a condition with a count of 0, or shows the
	 * no-network text when offline.
	 */
	private void loadSearchResults(String cid)
	{
		if (KasUtil.isNetworkAvailable())
		{
			showEmptyState(true, getString(R.string.str_select_condition));
			counter = 0;
			setPageCount(counter);
			SearchVideoManager.getInstance().getFilterList(searchCid);
		}
		else
		{
			showEmptyState(true, getString(R.string.s_no_available_network));
			counter = 0;
			setPageCount(counter);
		}
	}

	private boolean isFilterShown()
	{
		return onlineView != null ? onlineView.isFilterLayoutVisible() : false;
	}

	@Override
	protected void onSearchText(String currentTag)
	{
		if (onlineView != null)
			onlineView.setFilterText(currentTag);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

	}

	/**
	 * Inflates the page for tab index. The "-13" tab under tagflag "1" gets the filter list and
	 * the classify bar, while other pages hide the bar. The page is registered in viewCache under
	 * its index, which selectSubCategory and releaseViews read.
	 */
	private View createItemView(int index, ArrayList<SubCategory> subCategories)
	{
		KasLog.info("Activity_Online", "initialing Item view and the position is " + index);
		boolean bShowClassify = false;

		View videoView = LayoutInflater.from(context).inflate(R.layout.online_view, null);
		if (searchTagFlag.equalsIgnoreCase("1") && subCategories.get(index).url.equals("-13"))
		{
			ViewStub stub = (ViewStub) videoView.findViewById(R.id.view_filter);
			stub.inflate();
			ExpandableListView listView = (ExpandableListView) videoView.findViewById(R.id.el_search);
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
			{
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
				{
					// Consuming the group click keeps the expandable list from collapsing its
					// groups.
					return true;
				}
			});
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
			{
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
						long id)
				{
					v.setFocusable(true);
					return false;
				}
			});

			final RelativeLayout rlFilter = (RelativeLayout) videoView.findViewById(R.id.rl_filter);
			final RelativeLayout rlClassifyTop = (RelativeLayout) videoView.findViewById(R.id.rl_classify_top);
			final RelativeLayout rlClassifyBottom = (RelativeLayout) videoView.findViewById(R.id.rl_classify_bottom);
			// The bottom bar closes the filter and lists the chosen tag, along the same path as
			// the back key in onKeyDown.
			rlClassifyBottom.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (KasUtil.isNetworkAvailable())
					{
						rlFilter.setVisibility(View.GONE);
						rlClassifyTop.setVisibility(View.VISIBLE);
						rlClassifyBottom.setVisibility(View.GONE);
						mFilterMode = false;
						if (!switchToSearchMode())
						{
							mTagNeedRefresh = false;
							// 再次查找mSearchNew
							mStrSearchNew = currentTag;
							if (searchMode)
							{
								mStrSearch = "updated";
								SearchVideoManager.getInstance().videoList(searchCid, mStrSearch, currentTag);
							}
							else
							{
								OnlineVideoManager.getInstance().categoryItems(searchCid, 0);
							}
						}
					}
					else
					{
						if (!inBackground)
							Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT)
									.show();
					}
				}
			});
			// The top bar re-fetches the filter list and shows the filter again, setting
			// mFilterMode.
			rlClassifyTop.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (KasUtil.isNetworkAvailable())
					{
						SearchVideoManager.getInstance().getFilterList(searchCid);
						rlFilter.setVisibility(View.VISIBLE);
						rlClassifyTop.setVisibility(View.GONE);
						rlClassifyBottom.setVisibility(View.VISIBLE);
						mFilterMode = true;
					}
					else
					{
						if (!inBackground)
							Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT)
									.show();
					}
				}
			});
			ImageView mCILE = (ImageView) videoView.findViewById(R.id.iv_online_empty);
			// Tapping the page's empty image retries the filter list.
			mCILE.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					SearchVideoManager.getInstance().getFilterList(searchCid);
				}
			});

			bShowClassify = true;
		}
		else
		{
			videoView.findViewById(R.id.rl_classify_top).setVisibility(View.GONE);
			bShowClassify = false;
		}

		View_Online online_item = new View_Online();
		online_item.init(context, this, videoView, bShowClassify, "0");
		registerForContextMenu(videoView.findViewById(android.R.id.list)); // a row's long press: its menu (onCreateContextMenu)
		boolean bshowAD = false;
		// Only the first page built can show the ad. bFirst is cleared after it whether or not its
		// index matched. The page of the current tab, built first or when its tab is tapped, becomes
		// onlineView, which takes the tab's rows.
		if (bFirst)
		{
			if (selectedItemIndex == index)
				bshowAD = true;
			bFirst = false;
		}
		if (currentSubCategoryIndex == index)
		{
			onlineView = online_item;
			setPageCount(counter);
		}
		if (bshowAD)
			online_item.showAd(searchCid, viewPager);

		SubCategory subCat = subCategories.get(index);
		if (subCat.children != null && subCat.children.size() > 0)
		{
			// The first son tab is saved as the choice only when nothing was stored for this url
			// yet.
			if (mSubCategories != null && mSubCategories.containsKey(subCat.url))
			{
				// do nothing
			}
			else
			{
				saveSubCategorySelection(subCat.url, subCat.children.get(0).url);
			}
			int array1 = subCat.children.size();
			online_item.showHeadGallery(array1);
		}

		// Filter pages get the current search keywords as filter text.
		bindPageCount(online_item, bShowClassify);

		videoView.setTag(online_item);
		viewCache.put(index, online_item);
		return videoView;
	}

	private void bindPageCount(View_Online onlineView, boolean showClassify)
	{
		if (showClassify)
			onlineView.setFilterText(getSearchKeywords());
	}

	@Override
	public void onRefresh()
	{
		// Marks the page as refreshing; the completion and error cases in onMsg2 end the refresh.
		onlineView.setRefreshing(true);
		reloadData();
	}
}
