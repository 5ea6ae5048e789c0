/*
 * Shows one timeline entry in detail: a header with the author, the entry text and either a video
 * thumbnail or a list of screenshots, a paged list of comments, a bottom bar for reply, forward
 * and up/down votes, and a title-bar menu for forward and delete. onCreate reads the item from the
 * intent, builds the views and posts message 1, and the handler then asks DynamicManager for the
 * detail. Results come back as IMsg messages in onMsg2, which reads the header and the comment
 * rows from DBManager_Dynamic and binds them. The counter, hasMoreData, batchReached and
 * newCommentCount fields are shared by onMsg2, onScroll and MyAdapter to decide when the next page
 * loads and when the last row is drawn as a loading row.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.capture.ActivityCaptureShow;
import com.jalvebex.video.ui.capture.ActivityShowGif;
import com.jalvebex.video.ui.capture.CaptureItem;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.DynamicAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable.IDispThumbnail;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasPinnedHeaderListView;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.TouchWarning;
import com.jalvebex.video.widget.UserHeadIcon;
import com.jalvebex.video.widget.UserPropertyLayout;

import java.util.ArrayList;

public class Activity_DynamicDetail extends Activity_CategoryBase implements OnScrollListener
{
	/**
	 * One page title, so the pager holds a single page; createItemView and releaseViews both loop
	 * over this array's length.
	 */
	private final static String[][] pageTitles = { { KasConfigManager.application.getString(R.string.str_review), "1" } };
	/**
	 * Action codes kept in the second column of popupMenuItems; the menu click handler matches the
	 * tapped label back to its row to find the code.
	 */
	private static int DELETE_ACTION = 1;
	private static int FORWARD_ACTION = 2;
	/**
	 * Label/action pairs for the title-bar menu. The menu is built from the labels, with the
	 * delete row left out for non-owners, and a tap is resolved by comparing label text, so the
	 * first row with an equal label wins.
	 */
	private final static Object[][] popupMenuItems =
	{
	 { KasConfigManager.application.getString(R.string.STR_FORWARD), FORWARD_ACTION }, { KasConfigManager.application.getString(R.string.popmenu_delete), DELETE_ACTION }//
	};

	private RelativeLayout emptyLayout = null;
	/**
	 * How far the server's comment total has grown past baseCommentCount; onScroll and MyAdapter
	 * add it to the row count in their paging test, and it is passed to getDetailNextPage.
	 */
	private int newCommentCount = 0;
	/**
	 * Comment total read from the first comment row, captured only on a small load in the
	 * TYPE_DYDETAIL_COMPLETE branch.
	 */
	private int baseCommentCount = 0;
	/**
	 * Page view of the current tab, set in createItemView; setDetailLoading, setDetailListVisible
	 * and setDetailCount do nothing while it is null.
	 */
	private View_Dynamic_Detail detailView = null;

	/**
	 * True while a next-page load started by onScroll is running; TYPE_DYDETAIL_START then shows
	 * loading in the list instead of hiding the whole page.
	 */
	private boolean isRefreshing = false;
	private View headerView = null;
	private int currentTab = 0;
	private TimeLineItem dynamicItem = null;
	/**
	 * itemId and itemType come from the intent and key every detail query, vote, reply and
	 * switchMap entry; onCreate closes the screen if either is missing.
	 */
	private String itemId = null;
	private String itemType = null;
	private String userId = null;
	private boolean isPublic = false;
	private KasEditorDialog editorDialog = null;
	/**
	 * Set by updateActionButtons from the logged-in user; it decides whether the title menu offers
	 * delete.
	 */
	private boolean isOwner = false;
	private View onlineLayout = null;

	/**
	 * Tells the shared popup click listener which menu is open: true for the title-bar menu, false
	 * for a shot's go-to menu.
	 */
	private boolean isMenuMode = false;
	/**
	 * Set when the intent carries the scheme action; finish() and onPause then also close the main
	 * activity and call exitFromScheme.
	 */
	private boolean fromScheme = false;
	private View bottomBar = null;
	private TextView replyText = null;
	private TextView forwardText = null;
	private TextView upText = null;
	private TextView downText = null;
	/**
	 * DynamicManager's table name saved in onPause while the activity stays alive, so onResume can
	 * switch back to it if another screen changed it.
	 */
	private String mOrgDBTable = null;
	/**
	 * Touch warning over the first shot's info icon; assigned in bindDetail only while the
	 * show_capture_notify preference is set.
	 */
	private TouchWarning captureTipView = null;
	/* 1: load the detail, 2: show the capture tip */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				loadDetail();
				break;
			case 2:
				// The preference is read again here because hideCaptureTip can clear it during the
				// 200 ms delay between showCaptureTip posting message 2 and this branch running.
				if (SharedPreference_Manager.getInstance().getBoolean(Activity_DynamicDetail.this, "show_capture_notify"))
				{
					captureTipView.show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.setContentView(R.layout.message_detail_page);
		// If the application has not finished its setup the screen closes right after setting its
		// layout, before any extra is read.
		if (VideoBoxApp.mbInited == false)
		{
			this.finish();
			return;
		}

		Intent intent = getIntent();
		// Scheme launches are flagged so that closing this screen also closes the main activity.
		if (intent != null && intent.getAction() != null && intent.getAction().equals("com.jalvebex.video.intent.scheme"))
		{
			fromScheme = true;
		}
		KasLog.debug("Activity_DynamicDetail", "action=" + intent.getAction() + "  mbFromScheme=" + fromScheme);
		itemId = this.getIntent().getStringExtra("com.jalvebex.video.itemid");
		itemType = this.getIntent().getStringExtra("com.jalvebex.video.itemtype");
		isPublic = this.getIntent().getBooleanExtra("com.jalvebex.video.ispublic", false);
		userId = this.getIntent().getStringExtra("com.jalvebex.video.userid");
		// Both extras are required, since every detail query, vote and reply is keyed by itemId
		// and itemType.
		if (itemType == null || itemId == null)
		{
			finish();
			return;
		}
		// The same 29 is passed to setPageType in onResume and to finishMainActivity in finish;
		// onMsg2 acts only while selectedIndex equals lastPageIndex.
		selectedIndex = 29;
		// One click listener serves both popups: isMenuMode, set just before each popup is shown,
		// picks the title-menu branch or the shot go-to branch.
		showPopupMenu(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Activity_DynamicDetail.this.popupWindow.dismiss();
				if (isMenuMode)
				{
					// The tapped label is looked up in popupMenuItems; a label that matches no row
					// does nothing.
					String text = ((PopupListAdapter) parent.getAdapter()).getNames().get(position);
					Object[][] items = popupMenuItems;
					for (Object[] item : items)
					{
						if (item[0].equals(text))
						{
							int action = (Integer) item[1];
							if (action == DELETE_ACTION)
							{
								checkLoginAndEdit();
								return;
							}
							else if (action == FORWARD_ACTION)
							{
								shareTimeLineItem(dynamicItem, Activity_DynamicDetail.class);
								return;
							}
						}
					}
				}
				else
				{
					// Shot go-to branch: pendingPosition holds the index of the shot whose info
					// icon opened this menu, set in shotMenuClickListener.
					if(dynamicItem!=null && dynamicItem.shots!=null && dynamicItem.shots.size()!=0)
					{
						ShotInfo shot = (dynamicItem.shots).get(pendingPosition);
						if(shot != null)
						{
							String itemName = ((PopupListAdapter) parent.getAdapter()).getNames().get(position);
							if (itemName != null)
							{
								// command stays -1 when the label matches no gotoItems row, so the
								// switch falls to default and nothing opens.
								int command = -1;
								Object[][] objs = KasGlobalDef.gotoItems;
				                for (Object[] obj : objs)
				                {
				                    if (itemName.equals(obj[0]))
				                    {
				                        command = (Integer) obj[1];
				                        break;
				                    }
				                }
				                switch (command)
				                {
				                    // Each case uses the same shot fields that
				                    // shotMenuClickListener checked when it chose which labels to
				                    // offer: 0 needs a positive videoId, 1 needs sourceType "0", 2
				                    // and 3 use liveId and liveType, 4 opens a custom page.
				                    case 0:
				                    	if(KasUtil.toInt(shot.videoId)>0)
										{
											KasUtil.openVideo(Activity_DynamicDetail.this.context, shot.videoId, "1");
										}
				                        break;
				                    case 1:
										if (shot.sourceType != null && shot.sourceType.equals("0"))
										{
											KasUtil.openVideoList(Activity_DynamicDetail.this.context, shot.sourceId, shot.sourceType);
										}
				                        break;
				                    case 2:
				                    	KasUtil.openLive(Activity_DynamicDetail.this.context,shot.liveId,(Bundle) null);
				                        break;
				                    case 3:
				                    	KasUtil.openLiveChannel(Activity_DynamicDetail.this.context,shot.liveId,shot.liveType,null);
				                        break;
				                    case 4:
				                    	KasUtil.openCustomPage(Activity_DynamicDetail.this.context, shot.sourceId, shot.sourceType, shot.videoId, shot.extraId);
				                        break;
				                    default:
				                        break;
				                }
							}
						}
					}
				}
			}
		});
		setupTitleBar();
		initViews();
		// The first load goes through the handler, so loadDetail runs after onCreate has returned
		// and the views are set up.
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	public void finish()
	{
		// After the normal finish, a scheme launch also closes the main activity, passing the same
		// page index as onCreate sets.
		super.finish();
		KasLog.debug("Activity_DynamicDetail", "finishmbFromSchemem=" + fromScheme);
		if (fromScheme)
		{
			((VideoBoxApp) KasConfigManager.application).finishMainActivity(29);
		}
	}

	private void loadDetail()
	{
		// Without a network the status text is shown and counter is reset to 0, so onScroll's
		// counter > 1 test cannot start paging.
		if (KasUtil.isNetworkAvailable() == false)
		{
			showStatus(true, getString(R.string.s_no_available_network));
			counter = 0;
			return;
		}
		// The result comes back later as TYPE_DYDETAIL_START, _DB_READY and _COMPLETE messages
		// handled in onMsg2.
		DynamicManager.getInstance().getDynamicDetail(itemId, itemType, true, isPublic, userId);
	}

	@Override
	protected void handleMenuAction(View v, int menuId)
	{
		if (menuId == R.id.refresh)
		{
			// The refresh menu entry goes through requestRefresh, which ignores the request while
			// a load is running.
			requestRefresh();
		}
		else
		{
			super.handleMenuAction(v, menuId);
		}
	}

	private void setupTitleBar()
	{
		/* set title */
		initTitleBar(getString(R.string.str_detail));

		// The right menu button starts hidden; updateActionButtons shows it only to the owner of a
		// deletable item type.
		leftButton.setVisibility(View.INVISIBLE);
		Button rightButton = (Button) findViewById(R.id.btn_title_right);
		rightButton.setBackgroundResource(R.drawable.btn_menu);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Owners get every row of popupMenuItems; others get every row except the delete
				// one, so a non-owner sees only forward.
				ArrayList<String> names = new ArrayList<String>();
				Object[][] items = popupMenuItems;
				int l = items.length;
				if (isOwner)
				{
					for (int i = 0; i < l; i++)
					{
						names.add((String) items[i][0]);
					}
				}
				else
				{
					for (int i = 0; i < l; i++)
					{
						if ((Integer) items[i][1] != DELETE_ACTION)
						{
							names.add((String) items[i][0]);
						}
					}
				}
				// Set before the popup opens so the shared listener treats the tap as a title-menu
				// action.
				isMenuMode = true;
				togglePopup(v, 0, 0, names);
			}
		});
	}

	private void initViews()
	{
		// Used as the anchor when the shot go-to menu opens.
		onlineLayout = findViewById(R.id.lin_online);
		// Inflated once without a parent; View_Dynamic_Detail.init adds it as a list header and
		// bindDetail fills it, so it must exist before createItemView runs.
		headerView = LayoutInflater.from(context).inflate(R.layout.dynamic_head_view, null);

		emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		// Tapping the empty-state image retries the load when a network is available, else shows a
		// toast unless the screen is in the background.
		headerImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (KasUtil.isNetworkAvailable() == true)
				{
					requestRefresh();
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
		replyText = (TextView) findViewById(R.id.tv_input);
		forwardText = (TextView) findViewById(R.id.tv_forward);
		upText = (TextView) findViewById(R.id.tv_up);
		downText = (TextView) findViewById(R.id.tv_down);
		replyText.setText(context.getString(R.string.STR_REPLY));
		// Bottom-bar reply: a logged-out user is sent to login first; a logged-in user gets the
		// comment editor with no parent comment or user, so the reply goes to the entry itself.
		replyText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (KasUtil.isNetworkAvailable() == true)
				{
					LoginManager userManager = LoginManager.getInstance();
					if (userManager != null)
					{
						if (!userManager.isLoggedIn())
						{
							userManager.login(false, 128, context);
						}
						else
						{
							String title = getString(R.string.STR_REPLY) + ":";
							addComment(itemId, itemType, null, null, title);
						}
					}
				}
				else if (!inBackground)
				{
					Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});

		forwardText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Forward shares the loaded item; dynamicItem is null until bindDetail has run.
				shareTimeLineItem(dynamicItem, Activity_DynamicDetail.class);
			}
		});

		upText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isNetworkReady is set by TYPE_VOTETIMELINE_START and cleared by _COMPLETE, so a
				// vote is sent only when no earlier vote is still pending.
				if (!isNetworkReady)
				{
					KasUtil.vote(context, true, itemId, itemType);
				}
			}
		});

		downText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!isNetworkReady)
				{
					KasUtil.vote(context, false, itemId, itemType);
				}
			}
		});

		// The pager and its adapter are created once; the adapter is also the page-change
		// listener, which is how onPageChanged is reached.
		if (viewPager == null)
		{
			viewPager = (KasViewPager) findViewById(R.id.ViewFlipper_message);
			KasPageAdapter adapter = new KasPageAdapter(context, pageTitles);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(adapter);
			viewPager.setVisibility(View.VISIBLE);
		}
		// The screen always starts on tab 0, which createItemView uses to pick detailView.
		currentTab = 0;
		viewPager.setCurrentItem(0, false);
		bottomBar = findViewById(R.id.rl_down);
	}

	/**
	 * Drops view references for the activity's teardown and releases each cached page view, which
	 * detaches its list adapter; called only from onDestroy.
	 */
	private void releaseViews()
	{
		videoManager = null;
		headerImage = null;
		statusText = null;
		loadingProgress = null;
		listView = null;

		if (viewPager != null)
		{
			View_Dynamic_Detail v = null;
			int l = pageTitles.length;
			for (int i = 0; i < l; i++)
			{
				// viewCache is keyed by page position, as filled in createItemView.
				v = (View_Dynamic_Detail) viewCache.get(i);
				if (v != null)
				{
					v.release();
				}
			}
			viewPager = null;
		}
		if (viewCache != null)
		{
			viewCache.clear();
			viewCache = null;
		}
		replyClickListener = null;
		// Releases an editor dialog held in the field, if any, and clears the reference.
		if (editorDialog != null)
		{
			editorDialog.release();
			editorDialog = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setPageType(29);
		// mOrgDBTable is set only after an onPause that did not finish, so a first resume skips
		// this; when another screen moved DynamicManager to a different table, the old table is
		// restored and queried again so this screen reads its own data.
		if (mOrgDBTable != null)
		{
			// check the db table
			DynamicManager manager = DynamicManager.getInstance();
			DBManager_Dynamic dbManager = (DBManager_Dynamic) manager.getDBManager();
			String curTable = dbManager.getTableName();
			KasLog.info("Activity_DynamicDetail", "mOrgDBTable = " + mOrgDBTable + "  curTable = " + curTable);
			if (!mOrgDBTable.equals(curTable))
			{
				dbManager.setTableName(mOrgDBTable);
				manager.query();
			}
		}
		kasAnalyse.logSimpleEvent("VIEW_DynamicDetai");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		KasUtil.onActivityPause(this);
		// The table name is saved only when the activity is staying alive, because only then will
		// it be resumed.
		if (!isFinishing())
		{
			DynamicManager manager = DynamicManager.getInstance();
			mOrgDBTable = manager.getDBManager().getTableName();
		}
		// A scheme launch that is closing also calls exitFromScheme.
		if (isFinishing() && fromScheme)
		{
			KasUtil.exitFromScheme(context);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs after the base teardown, releasing page views and the adapter link of each list.
		releaseViews();
	}

	@Override
	public void onMsg2(IMsg msg)
	{
		// Messages are handled only while this page is the selected one; otherwise they are
		// dropped, including the default call to the base class.
		if (selectedIndex == lastPageIndex)
		{
			switch (msg.getType())
			{
			case TYPE_USERMANAGER_LOGIN:
				// A successful login can make the user the owner, so the buttons are worked out
				// again.
				if (0 == (msg.getCode()))
				{
					updateActionButtons();
				}
				else
				{
					KasLog.error("Activity_DynamicDetail", "login failed");
				}
				break;
			// All three delete kinds share one progress dialog keyed by the STR_DELETING text,
			// which the matching complete message dismisses.
			case TYPE_DEL_COMMENT_START:
			case TYPE_DELSHOT_START:	
			case TYPE_DELWEMEDIA_START:
				showProgress(getString(R.string.STR_DELETING));
				break;
			case TYPE_DEL_COMMENT_COMPLETE:
			case TYPE_DELSHOT_COMPLETE:
			case TYPE_DELWEMEDIA_COMPLETE:
				dismissProgressFor(getString(R.string.STR_DELETING));
				// A non-zero code or extra (a comment's delete reports its failure in the code, a
				// shot's in the extra) means the delete failed and the screen stays open. On success,
				// the cached detail tables for this item are dropped before the screen closes.
				if (msg.getCode() != 0 || msg.getExtra() != 0)
				{
					if (!inBackground)
					{
						Toast.makeText(this, getString(R.string.str_opt_fail), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// delete from db and need not page=0 immediately
					if (msg.getType() == IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE || msg.getType() == IMsg.TYPE.TYPE_DELWEMEDIA_COMPLETE)
					{
						((DBManager_Dynamic) DBManager_Dynamic.getInstance()).deleteDetailTables(dynamicItem.id, dynamicItem.type);
					}
					else if (msg.getType() == IMsg.TYPE.TYPE_DELSHOT_COMPLETE)
					{
						// A shot delete also clears the shot detail table for the item before the
						// dynamic detail tables are dropped.
						DBManager_Shot.getInstance().clearDetailTable(dynamicItem.id);
						((DBManager_Dynamic) DBManager_Dynamic.getInstance()).deleteDetailTables(dynamicItem.id, dynamicItem.type);
					}
					this.finish();
				}
				break;
			case TYPE_VOTETIMELINE_START:
				// Blocks further vote taps until the matching complete message arrives.
				isNetworkReady = true;
				break;
			case TYPE_VOTETIMELINE_COMPLETE:
				// On success the data is a string array whose first two entries are the new up and
				// down counts; they are written to the item, stored in the author's dynamic table
				// and in "public_dynamic", and the switchMap key itemId_itemType (for example
				// "123_4") is set to true.
				int error = msg.getCode();
				String[] result = null;
				if (msg.getData() != null)
				{
					result = (String[]) msg.getData();
				}
				isNetworkReady = false;
				if (error == 0)
				{
					if (result != null && dynamicItem != null)
					{
						dynamicItem.goodCount = result[0];
						dynamicItem.badCount = result[1];
						String table = DBManager_Dynamic.getDynamicTable(dynamicItem.user.userId);
						((DBManager_Dynamic) DBManager_Dynamic.getInstance()).updateTimeLine(dynamicItem, table);
						((DBManager_Dynamic) DBManager_Dynamic.getInstance()).updateTimeLine(dynamicItem, "public_dynamic");
						KasConfigManager.getInstance().switchMap.put(itemId + "_" + itemType, true);
					}
					refreshCounts();
				}
				else if (error == 4120)
				{
					// Code 4120 still sets the switchMap key, but shows the STR_VOTED toast
					// instead of updating counts.
					KasConfigManager.getInstance().switchMap.put(itemId + "_" + itemType, true);
					if (!inBackground)
					{
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Any other non-zero code shows the busy toast and leaves the counts
					// unchanged.
					if (!inBackground)
					{
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case TYPE_REPLYCOMMENT_COMPLETE:
				// The base class handles the reply result first; a successful reply then reloads
				// the detail so the new comment shows.
				super.onMsg2(msg);
				if (msg.getCode() == 0)
				{
					requestRefresh();
				}
				break;
			case TYPE_DYDETAIL_START:
				// isPaused blocks requestRefresh until DB_READY or COMPLETE clears it. A next-page
				// load shows loading inside the list; a full load hides the content for the
				// loading layout.
				isLoadingInProgress = true;
				isPaused = true;
				if (isRefreshing)
				{
					setDetailLoading(isLoadingInProgress | hasMoreData);
				}
				else
				{
					showLoadingState(isLoadingInProgress | hasMoreData);
				}
				// The message code is the number of rows to show; setDetailCount passes it to the
				// adapter.
				counter = msg.getCode();
				/* add one to add a blank line */
				if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0)
				{
					// The spare row becomes the adapter's loading row: if pageSize were 20, a code
					// of 40 becomes 41 and row 40 draws as "loading".
					counter++;
					KasLog.debug("Activity_DynamicDetail", "staRT SEARCH+++++count:" + counter);
				}
				setDetailCount(counter);
				break;
			case TYPE_DYDETAIL_DB_READY:
				// A non-zero extra means the query failed: content and bottom bar are hidden, the
				// busy status shows, and both flags are reset so refresh works again.
				if (msg.getExtra() != 0)
				{
					emptyLayout.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					showStatus(true, getString(R.string.s_network_busy));
					isRefreshing = false;
					isPaused = false;
					return;
				}
				// Code is the number of rows already in the local database.
				int dbCount = msg.getCode();
				// While a next page is loading, the spare row added at START is taken off again.
				if (counter > 0 && hasMoreData)
				{
					counter--;
				}
				if (dbCount > 0)
				{
					// because it's a list,it must activity first;so send async
					// message.
					DynamicManager.getInstance().query();
				}
				else
				{
					// Nothing cached: loading ends and the header is bound at once; with a known
					// count the list is sized to it, otherwise the adapter switches to empty mode
					// and shows a single empty row.
					hasMoreData = false;
					isLoadingInProgress = false;
					showLoadingState(isLoadingInProgress | hasMoreData);
					setDetailLoading(isLoadingInProgress | hasMoreData);
					bindDetail();
					if (counter > 0)
					{
						setDetailCount(counter);
					}
					else
					{
						setDetailListVisible(true);
					}
					// Ownership and buttons depend on the item just loaded by bindDetail.
					updateActionButtons();
					isRefreshing = false;
					isPaused = false;
				}
				break;
			case TYPE_DYDETAIL_COMPLETE:
				// COMPLETE always ends loading, then reads the error from the extra and the row
				// count from the code.
				hasMoreData = false;
				isLoadingInProgress = false;
				showLoadingState(isLoadingInProgress | hasMoreData);
				setDetailLoading(isLoadingInProgress | hasMoreData);
				int reCode = msg.getExtra();
				if (reCode != 0)// error
				{
					KasLog.error("Activity_DynamicDetail", "onMsg()---errorId is " + reCode);
					emptyLayout.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					showStatus(true, getString(R.string.s_network_busy));
				}
				else
				{
					// A zero or negative count is shown like a failure, with the same busy status.
					counter = msg.getCode();
					KasLog.debug("Activity_DynamicDetail", "onMsg()----------" + counter);
					if (counter <= 0)
					{
						KasLog.debug("Activity_DynamicDetail", "=====no video");
						if (emptyLayout != null)
						{
							emptyLayout.setVisibility(View.VISIBLE);
						}
						if (viewPager != null)
						{
							viewPager.setVisibility(View.GONE);
						}
						if (bottomBar != null)
						{
							bottomBar.setVisibility(View.GONE);
						}
						showStatus(true, getString(R.string.s_network_busy));
					}
					else
					{
						// The first comment row carries the server's comment total in totalCount.
						viewPager.setVisibility(View.VISIBLE);
						setDetailListVisible(false);
						KasLog.debug("Activity_DynamicDetail", "=====count:" + counter);
						bindDetail();
						CommentItemInfo comment = ((DBManager_Dynamic) DBManager_Dynamic.getInstance()).loadCommentAt(0);
						if (comment != null)
						{
							// The base total is captured only when the loaded count is within the
							// parsed "50" limit; later, larger loads keep the earlier base.
							if (counter <= KasUtil.toInt("50"))
							{
								baseCommentCount = KasUtil.toInt(comment.totalCount);
							}
							// Comments added since the base was taken: with a base of 30 and a
							// server total of 33, newCommentCount becomes 3.
							int serverCount = KasUtil.toInt(comment.totalCount);
							if (serverCount > baseCommentCount)
							{
								newCommentCount = serverCount - baseCommentCount;
								KasLog.info("Activity_DynamicDetail", "mNewAddedComment = " + newCommentCount);
							}
							else
							{
								newCommentCount = 0;
							}
							batchReached = true;
							// Paging stays on unless every comment is loaded: a base of 25 with 25
							// rows turns it off, and with 40 rows and a pageSize of 20 a spare
							// loading row is added, giving 41.
							if (counter == baseCommentCount)
							{
								batchReached = false;
							}
							else if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0)
							{
								/* add one to add a blank line */
								counter++;
								KasLog.debug("Activity_DynamicDetail", "+++++count:" + counter);
							}
							updateActionButtons();
						}
					}
					KasLog.info("Activity_DynamicDetail", "check search, end search");
					// Only a positive count is pushed to the adapter; otherwise it keeps its
					// previous size.
					if (counter > 0)
					{
						setDetailCount(counter);
					}
				}
				// Both paths clear the flags so requestRefresh and the next START work again.
				isPaused = false;
				isRefreshing = false;
				break;
			case TYPE_UPDATESNSACCESSINFO:
				// SNS account updates and binding continue the pending share using the loaded
				// item's shareInfo.
				forwardToShareWithFlag(msg, 0, 0, null,
						dynamicItem.shareInfo);
				break;

			case TYPE_BONDWEIBO:
				forwardToShare(msg, 0, 0, null, dynamicItem.shareInfo);
				break;
			case TYPE_SNSSHARE_COMPLETE:
				// A finished share is handed to the base class together with this activity's
				// class.
				forwardToShareClass(msg, Activity_DynamicDetail.class);
				break;
			default:
				super.onMsg2(msg);
				break;
			}
		}
	}

	private void bindDetail()
	{
		// The header is read from the database on every bind; when no row exists the header keeps
		// its previous content.
		dynamicItem = ((DBManager_Dynamic) DBManager_Dynamic.getInstance()).loadDetailHead(itemId, itemType);
		if (dynamicItem != null)
		{
			TextView tView = (TextView) headerView.findViewById(R.id.tv_dynamic_name);
			TextView titleTv = (TextView) headerView.findViewById(R.id.tv_dynamic_content);
			UserHeadIcon imgView = (UserHeadIcon) headerView.findViewById(R.id.iv_avatar);
			TextView timeView = (TextView) headerView.findViewById(R.id.tv_time);
			HttpThumbnailView thumbnailIcon = (HttpThumbnailView) headerView.findViewById(R.id.thumbnail);
			thumbnailIcon.setOnClickListener(thumbnailClickListener);
			UserPropertyLayout propertyLayout = (UserPropertyLayout) headerView.findViewById(R.id.ll_icon);
			LinearLayout replyShotLayout = (LinearLayout) headerView.findViewById(R.id.lin_reply);
			// Old shot rows are removed so repeated binds do not add duplicates.
			replyShotLayout.removeAllViews();
			tView.setText(dynamicItem.user.nickName);
			// Room for the name: screen width minus five paddings and the avatar width, then minus
			// the gender and level icon widths below; with a 720 screen, 10 padding, 100 avatar,
			// 30 gender and 40 level icons this leaves 520.
			int textWidth = VideoBox.getScreenWidth()
		            - context.getResources().getDimensionPixelSize(R.dimen.channel_item_padding) * 5
		            - context.getResources().getDimensionPixelSize(R.dimen.timeline_head_w);

		    // Bitmaps are decoded only to measure them and are recycled straight away.
		    Bitmap defaultMedal = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_medal);
		    int medalWidth = defaultMedal.getWidth();
		    int medalHeight = defaultMedal.getHeight();
		    defaultMedal.recycle();
		    
		    Bitmap bm_gender = BitmapFactory.decodeResource(context.getResources(), R.drawable.gender_m);
		    int widthGender = bm_gender.getWidth();
		    bm_gender.recycle();
		    
		    // The level-1 icon is measured as the width reserved for any level.
		    int levelDrawable = context.getResources().getIdentifier("lv_" + 1, "drawable", context.getPackageName());
		    Bitmap level = BitmapFactory.decodeResource(context.getResources(), levelDrawable);
		    int widthLevel = level.getWidth();
		    level.recycle();
		    
		    textWidth -= widthGender + widthLevel;
		    String sex = dynamicItem.user.gender;
		    String l = dynamicItem.user.level;
		    propertyLayout.setUserProperty(tView, sex, l, textWidth, medalWidth, medalHeight);
		    
			// The type picks the leading icon and text: "1"/"101", "2"/"102"/"202",
			// "3"/"103"/"203" and "4" each have an icon; only "1" adds the favourite prefix, and
			// any other type falls back to the plain title.
			String type = dynamicItem.type;
			String title = dynamicItem.title;
			int imgResId = 0;
			boolean noneParse = false;
			String subResult = "";
			String contentResult = "";
			if (type.equalsIgnoreCase("1") || type.equals("101")) // 收藏
			{
				imgResId = R.drawable.dy_favortie_icon;
				if (type.equalsIgnoreCase("1"))
				{
					subResult = context.getString(R.string.str_dy_favor);
				}
				if (dynamicItem.video.name.length() > 0)
				{
					contentResult = "【" + dynamicItem.video.name + "】";
				}
			}
			else if (type.equalsIgnoreCase("2") || type.equals("102") || type.equals("202"))// 评论
			{
				imgResId = R.drawable.dy_reply_icon;
				if (dynamicItem.video.name.length() > 0)
				{
					contentResult = "【" + dynamicItem.video.name + "】";
				}
			}
			else if (type.equalsIgnoreCase("3") || type.equals("103") || type.equals("203"))// share
			{
				imgResId = R.drawable.dy_share_icon;
				if (dynamicItem.video.name.length() > 0)
				{
					contentResult = "【" + dynamicItem.video.name + "】";
				}
			}
			else if (type.equalsIgnoreCase("4"))// 截屏
			{
				imgResId = R.drawable.dy_shot_icon;
			}
			else
			{
				noneParse = true;
			}
			if (!noneParse)
			{
				// The video-name part is passed both inside the full text and on its own.
				DynamicAdapterTool.setDynamicText(context, titleTv, "1" + subResult + title + contentResult, contentResult, imgResId, dynamicItem);
			}
			else
			{
				titleTv.setText(title);
			}
			// The stored time is parsed and formatted; an empty time clears the field.
			if (dynamicItem.time != null && dynamicItem.time.length() > 0)
			{
				// display time
				timeView.setText(KasUtil.formatTime(KasUtil.parseTime(dynamicItem.time)));
			}
			else
			{
				timeView.setText("");
			}
			// Type "4" entries show a list of shots in place of the single thumbnail.
			if (type.equalsIgnoreCase("4"))
			{
				replyShotLayout.setVisibility(View.VISIBLE);
				thumbnailIcon.setVisibility(View.GONE);
				// Status "-2" shows one placeholder row with the verify drawable scaled to the
				// content width: with picW 640 and a 300×150 bitmap the height is 640 × 150 / 300
				// = 320; the row's other parts are hidden and it gets no listeners.
				if(dynamicItem.status!=null&&dynamicItem.status.equals("-2"))
				{
					View v = LayoutInflater.from(this).inflate(R.layout.shot_detail_page_list_item, null);
		        	HttpThumbnailView icon = (HttpThumbnailView) v.findViewById(R.id.icon); 
		        	int picW = VideoBox.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.dynamic_margin)*4;	    	
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.verify);
					int w = bm.getWidth();
					int h = bm.getHeight();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
					lp.width = picW;
					lp.height = picW * h / w;
					icon.setLayoutParams(lp);
					icon.setImageResource(R.drawable.verify);
					
					TextView desc_tv = (TextView) v.findViewById(R.id.tv_desc);
					desc_tv.setVisibility(View.GONE);
					ImageView toView = (ImageView) v.findViewById(R.id.iv_info);
					toView.setVisibility(View.GONE);
					ImageView null_iv = (ImageView) v.findViewById(R.id.iv_textnull);
					null_iv.setVisibility(View.GONE);
					
					View warnView = v.findViewById(R.id.touch_warning);
					warnView.setVisibility(View.GONE);
					replyShotLayout.addView(v);
				}
				else{
				// Otherwise one row per shot; the row and its info icon are tagged with the shot
				// index so the click listeners can find the shot.
				if (dynamicItem != null && dynamicItem.shots != null && dynamicItem.shots.size() > 0)
				{
					for (int i = 0; i < dynamicItem.shots.size(); i++)
					{
						ShotInfo shotInfo = dynamicItem.shots.get(i);
						View shotItemView = LayoutInflater.from(this).inflate(R.layout.shot_detail_page_list_item, null);
						shotItemView.setTag(i);
						HttpThumbnailView httpThumbnailView = (HttpThumbnailView) shotItemView.findViewById(R.id.icon);
						TextView tvDesc = (TextView) shotItemView.findViewById(R.id.tv_desc);
						ImageView imgViewInfo = (ImageView) shotItemView.findViewById(R.id.iv_info);
						ImageView imgViewBottomLine = (ImageView) shotItemView.findViewById(R.id.iv_textnull);
						ImageView imgViewGifFlag = (ImageView) shotItemView.findViewById(R.id.gif_flag);
												
						// The info icon opens the go-to menu; it stays hidden unless the shot has
						// a positive sourceId and sourceType "0" or "1".
						imgViewInfo.setOnClickListener(shotMenuClickListener);
						imgViewInfo.setTag(i);
						//default is gone
						imgViewInfo.setVisibility(View.GONE);
						
						if(shotInfo.format!=null&&shotInfo.format.equals("gif"))
						{
							imgViewGifFlag.setVisibility(View.VISIBLE);
						}
						else
						{
							imgViewGifFlag.setVisibility(View.GONE);
						}
												
						// displayed thumbnail
						String thumbnailOrg = shotInfo.imageUrl;
						// A local file path for the thumbnail is derived from the shot URL.
						String thumbnail = KasUtil.getShotThumbPath(thumbnailOrg);
						httpThumbnailView.loadView(thumbnailOrg, (IDispThumbnail) this.context, thumbnail, null, null,
								R.drawable.default_thumbnail);

						// displayed Description
						if (shotInfo.description != null && shotInfo.description.length() > 0)
						{
							tvDesc.setText(shotInfo.description);
							tvDesc.setVisibility(View.VISIBLE);
							imgViewBottomLine.setVisibility(View.GONE);
						}
						else
						{
							tvDesc.setVisibility(View.GONE);
							imgViewBottomLine.setVisibility(View.VISIBLE);
						}
						// The last row never shows the bottom separator.
						if (i == dynamicItem.shots.size() - 1)
						{
							imgViewBottomLine.setVisibility(View.GONE);
						}
						
						//add touch warning view......begin
						View warnView = shotItemView.findViewById(R.id.touch_warning);
						//default is gone
						warnView.setVisibility(View.GONE);
						
						if(KasUtil.toInt(shotInfo.sourceId)>0&&shotInfo.sourceType!=null&&(shotInfo.sourceType.equals("1")||shotInfo.sourceType.equals("0")))
						{
							imgViewInfo.setVisibility(View.VISIBLE);
							// Only the first shot gets the tip, and only while the preference is
							// set; tapping the tip hides it and clicks the info icon for the user,
							// which opens the go-to menu and clears the preference through
							// hideCaptureTip.
							if(i==0)
							{
								if(SharedPreference_Manager.getInstance().getBoolean(context, "show_capture_notify"))
								{
									captureTipView = (TouchWarning)warnView;
									warnView.setTag(imgViewInfo);
									warnView.setOnClickListener(new OnClickListener()
									{
										
										@Override
										public void onClick(View v)
										{
											v.setVisibility(View.GONE);
											ImageView img = (ImageView)v.getTag();
											img.performClick();
										}
									});
									showCaptureTip();
								}
							}
						}
						//add touch warning view......end
						
						shotItemView.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// GIF shots open ActivityShowGif when a gifPath exists; other
								// shots open the capture viewer at the tapped index.
								int index = (Integer)v.getTag();
								if (dynamicItem.shots.get(index).format != null && dynamicItem.shots.get(index).format.equals("gif"))
								{
									_jumpToGif(dynamicItem.shots.get(index).gifPath, dynamicItem.shots.get(index).imageUrl);
								}
								else
								{
									_jumpToNormalImg(v);
								}
							}
							
							private void _jumpToGif(String path, String thumbnail)
							{
								if(path != null)
								{
									Intent intent = new Intent(Activity_DynamicDetail.this, ActivityShowGif.class);
									intent.putExtra("com.jalvebex.video.path", path);
									intent.putExtra("com.jalvebex.video.thumbnail", thumbnail);
									startActivity(intent);
								}
							}
							
							private void _jumpToNormalImg(View v)
							{
								// jump to shot detail.
								ArrayList<CaptureItem> data = new ArrayList<CaptureItem>();
								// Every shot is copied in order, so the index in the row tag
								// matches the position in this list.
								for (ShotInfo shot : dynamicItem.shots)
								{
									CaptureItem item = new CaptureItem();
									item.setImageUrl(shot.imageUrl);
									String thumbPath = KasUtil.getShotThumbPath(shot.imageUrl);
									item.setFilePath(thumbPath);
									item.setDescription(shot.description);
									data.add(item);
								}
								Intent intent = new Intent(Activity_DynamicDetail.this, ActivityCaptureShow.class);
								Bundle params = new Bundle();
								params.putParcelableArrayList("capture_data", data);
								params.putInt("capture_data_inx", (Integer) v.getTag());
								params.putString("caputre_data_title", dynamicItem.title);
								intent.putExtras(params);
								startActivity(intent);
							}
							
						});
						replyShotLayout.addView(shotItemView);
					}
				}
			}
			}
			else
			{
				// Non-shot entries show the video thumbnail only when a thumbnail URL exists;
				// mediaType "1" uses a different placeholder.
				replyShotLayout.setVisibility(View.GONE);
				if (dynamicItem.video.thumbnailUrl != null && dynamicItem.video.thumbnailUrl.length() > 0)
				{
					thumbnailIcon.setVisibility(View.VISIBLE);
					String imgPath = dynamicItem.video.thumbnailUrl;
					String savedFile = KasUtil.getThumbnailPath(imgPath);
					int placeholdRid = 0;
					if (dynamicItem.video.mediaType == null || !dynamicItem.video.mediaType.equals("1"))
					{
						placeholdRid = R.drawable.default_thumbnail;
					}
					else
					{
						placeholdRid = R.drawable.summary_thumb_bg;
					}
					thumbnailIcon.loadView(imgPath, (IDispThumbnail) this.context, savedFile, null, null, placeholdRid);
				}
				else
				{
					thumbnailIcon.setVisibility(View.GONE);
				}
			}
			int defaultPic = R.drawable.myinfo_default_icon;
			// A female gender code selects the female default avatar.
			if(sex.equalsIgnoreCase("f"))
			{
				defaultPic=R.drawable.myinfo_default_icon_f;
			}
			
			// 显示用户头像
			if (dynamicItem.user.avatarUrl != null)
			{
				imgView.loadView(dynamicItem.user.avatarUrl, (IDispThumbnail) this.context, dynamicItem.user.avatarPath, null, null, defaultPic);
			}
			imgView.setUserId(dynamicItem.user.userId);
			// reply count title
			TextView tipsTv = (TextView) headerView.findViewById(R.id.tv_title);
			String replyTipName = getString(R.string.STR_REPLY);
			// The reply count is shown in brackets only when it is above zero, for example
			// "Reply(5)".
			if (KasUtil.toInt(dynamicItem.replyCount) > 0)
			{
				replyTipName += "(" + dynamicItem.replyCount + ")";
			}
			tipsTv.setText(replyTipName);
			refreshCounts();
		}
	}

	/**
	 * Hides the tip and clears show_capture_notify, so neither bindDetail nor handler message 2
	 * shows it again.
	 */
	private void hideCaptureTip()
	{
		if(captureTipView!=null&&captureTipView.isShowing())
		{
			captureTipView.hide();
			SharedPreference_Manager.getInstance().putBoolean(context, "show_capture_notify", false);
		}
	}
	
	private void showCaptureTip()
	{
		if (uiHandler!=null)
		{
			// The tip is shown 200 ms later through handler message 2.
			uiHandler.sendEmptyMessageDelayed(2,200);
		}
	}
	
	private OnClickListener thumbnailClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TimeLineItem item=dynamicItem;
			// Opens the entry itself; dynamicItem is null until bindDetail has run.
			KasUtil.openTimeLineItem(context, item);
		}
	};
	
	/**
	 * Builds the go-to labels for one shot from gotoItems by command number. A shot with a
	 * positive videoId offers 0, 1 and 4; a sourceType other than "0" offers 4; sourceType "0"
	 * offers 1 and 4. Each adds 2 when liveId is positive and 3 when liveType is positive as well.
	 */
	private OnClickListener shotMenuClickListener=new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ShotInfo shot = null;
        	hideCaptureTip();
        	int position = (Integer)v.getTag();
        	// Saved for the shared popup listener, which reads the shot at this index.
        	pendingPosition = position;
        	if(dynamicItem!=null&&dynamicItem.shots!=null)
        	{
        		shot = dynamicItem.shots.get(position);
        	}
        	if (shot != null)
            {
                ArrayList<String> names = new ArrayList<String>();
            	boolean hasLiveLink = KasUtil.toInt(shot.liveId) > 0;
            	boolean hasLiveType = false;
            	if (hasLiveLink && KasUtil.toInt(shot.liveType) > 0)
            	{
            		hasLiveType = true;
            	}
                
                if (KasUtil.toInt(shot.videoId) > 0)
                {
                    Object[][] objs = KasGlobalDef.gotoItems;
                    for (Object[] o : objs)
                    {
                        if (o[1].equals(0) || o[1].equals(1) || o[1].equals(4))
                        {
                            names.add((String) o[0]);
                        }
                        if(hasLiveLink && o[1].equals(2))
                        {
                        	names.add((String) o[0]);
                        }
                        if(hasLiveType && o[1].equals(3))
                        {
                        	names.add((String) o[0]);
                        }
                    }
                }
                else if (shot.sourceType == null || !shot.sourceType.equals("0"))
                {
                    Object[][] objs = KasGlobalDef.gotoItems;
                    for (Object[] o : objs)
                    {
                        if (o[1].equals(4))
                        {
                            names.add((String) o[0]);
                            // The loop stops at the first command-4 row, so gotoItems rows after
                            // it are not added here.
                            break;
                        }
                        if(hasLiveLink && o[1].equals(2))
                        {
                        	names.add((String) o[0]);
                        }
                        if(hasLiveType && o[1].equals(3))
                        {
                        	names.add((String) o[0]);
                        }
                    }
                }
                else
                {
                    Object[][] objs = KasGlobalDef.gotoItems;
                    for (Object[] o : objs)
                    {
                        if (o[1].equals(1) || o[1].equals(4))
                        {
                            names.add((String) o[0]);
                        }
                        if(hasLiveLink && o[1].equals(2))
                        {
                        	names.add((String) o[0]);
                        }
                        if(hasLiveType && o[1].equals(3))
                        {
                        	names.add((String) o[0]);
                        }
                    }
                }
                
                // Cleared so the shared listener treats the tap as a shot go-to action; the popup
                // is anchored top-right relative to onlineLayout.
                isMenuMode = false;
                togglePopupWithNames(v, 0, 0, names, Gravity.TOP | Gravity.RIGHT, onlineLayout);
            }
        }
    };

	/**
	 * Ignored while isPaused, which is set from START until DB_READY or COMPLETE, so only one
	 * detail load runs at a time.
	 */
	private void requestRefresh()
	{
		if (isPaused)
		{
			return;
		}
		if (KasUtil.isNetworkAvailable() == true)
		{
			DynamicManager.getInstance().refreshDetail();
			isLoadingInProgress = true;
		}
		else
		{
			if (!inBackground)
			{
				Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Switches between the full-page loading/empty layout and the header, list and bottom bar.
	 */
	private void showLoadingState(boolean isShow)
	{
		showLoading(isShow);
		if (headerView != null)
		{
			headerView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
		if (viewPager != null)
		{
			viewPager.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
		if (bottomBar != null)
		{
			bottomBar.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
		if (emptyLayout != null)
		{
			emptyLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	private void switchPage(int page)
	{
	}

	private void refreshCounts()
	{
		// The counts are formatted from the item's string fields; nothing changes until an item is
		// loaded.
		if (dynamicItem != null)
		{
			forwardText.setText(getString(R.string.STR_FORWARD));
			String upCountStr = KasUtil.formatCount(dynamicItem.goodCount);
			upText.setText(upCountStr);
			String downCountStr = KasUtil.formatCount(dynamicItem.badCount);
			downText.setText(downCountStr);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// l is the row count the paging test checks; when comments were added it uses counter plus
		// newCommentCount.
		int l = counter - 1;
		if (newCommentCount > 0)
		{
			l = counter + newCommentCount;
		}
		// next page
		if ((firstVisibleItem + visibleItemCount > counter - 1) && counter > 1 && counter < Integer.MAX_VALUE//
				&& batchReached && l % pageSize == 0 && !hasMoreData)
		{
			// Requests the next page when the last row comes into view, the list has more than one
			// row, paging is on, l is a multiple of pageSize and no page is pending; with counter
			// 41 and pageSize 20, l is 40 and rows reaching index 40 start the load. hasMoreData
			// blocks repeats.
			hasMoreData = true;
			KasLog.info("Activity_DynamicDetail", "=====next page node count:" + counter);
			isRefreshing = true;
			DynamicManager.getInstance().getDetailNextPage(itemId, itemType, newCommentCount, isPublic, userId);
		}

		// The scrollbar is hidden while the header row is at the top.
		if (firstVisibleItem == 0)
		{
			view.setVerticalScrollBarEnabled(false);
		}
		else
		{
			view.setVerticalScrollBarEnabled(true);
		}
		// The pinned header follows the first visible row once a page view exists.
		if (detailView != null && view != null)
		{
			if (view instanceof KasPinnedHeaderListView)
			{
				((KasPinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * These three helpers forward to the current page view and do nothing before createItemView
	 * has set it.
	 */
	private void setDetailLoading(boolean isShow)
	{
		if (detailView != null)
		{
			detailView.showLoading(isShow);
		}
	}

	private void setDetailListVisible(boolean isEmpty)
	{
		if (detailView != null)
		{
			detailView.setAdapterEmpty(isEmpty);
		}
	}

	private void setDetailCount(int count)
	{
		if (detailView != null)
		{
			detailView.setCount(count);
		}
	}

	/* provider the view for pages */
	@Override
	protected View createItemView(int position, Object[][] pageInfo)
	{
		// For a position inside pageInfo, inflates a list page, builds its View_Dynamic_Detail
		// with the shared header and caches it; only the current tab's view becomes detailView;
		// any other position returns null.
		KasLog.info("Activity_DynamicDetail", "initItemView position is " + position);
		View view = null;
		if (position < pageInfo.length)
		{
			view = LayoutInflater.from(context).inflate(R.layout.message_detail_list, null);
			View_Dynamic_Detail v = new View_Dynamic_Detail();
			if (position == currentTab)
			{
				detailView = v;
			}
			v.init(context, this, view, headerView);
			view.setTag(v);
			viewCache.put(position, v);
		}
		return view;
	}

	@Override
	protected void onPageChanged(int position)
	{
		// Only a real change of tab updates currentTab.
		if (position != currentTab)
		{
			currentTab = position;
			switchPage(position);
		}
	}

	/**
	 * Delete path: needs a network and a logged-in user, then asks for confirmation; a logged-out
	 * user is sent to login instead.
	 */
	private void checkLoginAndEdit()
	{
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager userManager = LoginManager.getInstance();
			if (userManager != null)
			{
				if (!userManager.isLoggedIn())
				{
					userManager.login(false, 0, context);
				}
				else
				{
					showEditorDialog();
				}
			}
		}
		else
		{
			if (!inBackground)
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showEditorDialog()
	{
		// On OK the delete call is chosen by type: "2" deletes a comment, "4" a shot, "102" and
		// "202" use delWeMedia, and other types get a toast. The result comes back as a
		// TYPE_DEL*_COMPLETE message, and the dialog closes either way.
		final KasEditorDialog dialog = new KasEditorDialog(this);
		dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{
			@Override
			public void onOkClick(View v)
			{
				if (dynamicItem != null && dynamicItem.type != null)
				{
					if (dynamicItem.type.equals("2"))
					{
						CommentManager.getInstance().deleteComment(dynamicItem.id);
					}
					else if (dynamicItem.type.equals("4"))
					{
						SNSManager.getInstance().delShot(dynamicItem.id);
					}
					else if (dynamicItem.type.equals("102") || dynamicItem.type.equals("202"))
					{
						SNSManager.getInstance().delWeMedia(dynamicItem.id, dynamicItem.type);
					}
					else
					{
						Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
					}
				}
				dialog.dismissDialog();
			}
		});
		dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
		{
			@Override
			public void onCancelClick(View v)
			{
			}
		});
		dialog.setTitle(getString(R.string.str_dialog_warning_title));
		dialog.showMessage(getString(R.string.str_dialog_delete_item));
		dialog.showDialog();
	}

	/**
	 * Runs only for a logged-in user; owner means the item's author id equals the stored user id.
	 * For types "2", "4", "102" and "202" the owner gets the menu button and others get the
	 * forward button; other types hide forward.
	 */
	private void updateActionButtons()
	{
		LoginManager userManager = LoginManager.getInstance();
		if (userManager != null && userManager.isLoggedIn())
		{
			if (dynamicItem != null && dynamicItem.user != null
					&& dynamicItem.user.userId != null && dynamicItem.user.userId.equals(SharedPreference_Manager.getInstance().getUserId()))
			{
				isOwner = true;
			}
			else
			{
				isOwner = false;
			}
			if (dynamicItem != null && dynamicItem.type != null && (dynamicItem.type.equals("2") || dynamicItem.type.equals("4")
					|| dynamicItem.type.equals("102") || dynamicItem.type.equals("202")))
			{
				if (isOwner)
				{
					View view = findViewById(R.id.btn_title_right);
					if (view != null)
					{
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (bottomBar != null)
					{
						View view = bottomBar.findViewById(R.id.tv_forward);
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			else
			{
				if (bottomBar != null)
				{
					View view = bottomBar.findViewById(R.id.tv_forward);
					if (view != null)
					{
						view.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

	}

	/**
	 * Wrapper for one pager page: a list with the shared header, empty-state views and a
	 * MyAdapter, with the activity as scroll listener.
	 */
	private class View_Dynamic_Detail extends View_AbsBase
	{
		// Fields--------------------------------------------------------------------
		private MyAdapter adapter = null;
		private Context viewContext = null;
		private Activity_DynamicDetail activity = null;
		private ImageView emptyImage = null;
		private TextView emptyText = null;
		private ProgressBar loadingBar = null;
		private ListView detailList = null;

		// Constructor---------------------------------------------------------------
		protected View_Dynamic_Detail()
		{
		}

		// OverRides-----------------------------------------------------------------
		protected void init(Context context, Activity_DynamicDetail activity, View baseView, View headerView)
		{
			// Any missing argument leaves the fields null, so the count and loading helpers do
			// nothing for this page.
			if (context == null || activity == null || baseView == null)
			{
				return;
			}
			this.viewContext = context;
			this.activity = activity;
			// List
			detailList = (ListView) baseView.findViewById(R.id.list);
			if (detailList != null && headerView != null)
			{
				// The header is added before setAdapter, which older ListView versions require.
				detailList.addHeaderView(headerView, null, false);
			}
			// Empty
			emptyImage = (ImageView) baseView.findViewById(R.id.iv_empty);
			emptyImage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (KasUtil.isNetworkAvailable() == true)
					{
						View_Dynamic_Detail.this.activity.requestRefresh();
					}
					else
					{
						Toast.makeText(viewContext, viewContext.getResources().getString(R.string.s_no_available_network),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			emptyText = (TextView) baseView.findViewById(R.id.tv_empty);
			loadingBar = (ProgressBar) baseView.findViewById(R.id.pv_loading);
			// MyAdapter is an inner class of the activity, so it is created through the activity
			// instance and reads its paging fields directly.
			adapter = View_Dynamic_Detail.this.activity.new MyAdapter(viewContext);
			detailList.setAdapter(adapter);
			// The activity's onScroll drives next-page loading for this list.
			detailList.setOnScrollListener(View_Dynamic_Detail.this.activity);
		}

		@Override
		protected void release()
		{
			adapter = null;
			viewContext = null;
			activity = null;
			emptyImage = null;
			emptyText = null;
			loadingBar = null;
			if (detailList != null)
			{
				detailList.setAdapter(null);
				detailList = null;
			}
		}

		@Override
		protected void showLoading(boolean isShow)
		{
			if (loadingBar != null)
			{
				if (isShow)
				{
					emptyImage.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
					emptyText.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content));
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Empty mode forces a count of 1 and redraws; turning it off only clears the flag, and the
		 * count stays until setCount is called.
		 */
		protected void setAdapterEmpty(boolean isEmpty)
		{
			if (adapter != null)
			{
				adapter.setEmptyMode(isEmpty);
				if (isEmpty)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}

		public void setCount(int count)
		{
			if (adapter != null)
			{
				adapter.setCount(count);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Draws comment rows by position straight from DBManager_Dynamic; count is the row total set
	 * by the activity, including any spare loading row.
	 */
	private final class MyAdapter extends BaseAdapter
	{
		// Fields--------------------------------------------------------------------
		private int count = 0;
		private boolean isEmptyMode = false;
		private ViewHolder holder;
		private LayoutInflater inflater;
		
		private int textWidth = 0;
		private int medalWidth = 0;
		private int medalHeight = 0;
		
		// Constructor---------------------------------------------------------------
		public MyAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			
			// Name width for comment rows: like the header's, but using main_page_margin and also
			// leaving room for three reply-icon widths.
			textWidth = VideoBox.getScreenWidth()
		            - context.getResources().getDimensionPixelSize(R.dimen.main_page_margin) * 5
		            - Activity_DynamicDetail.this.context.getResources().getDimensionPixelSize(R.dimen.timeline_head_w)
		            - context.getResources().getDrawable(R.drawable.reply_icon_n).getIntrinsicWidth() * 3;
		    
		    Bitmap defaultMedal = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_medal);
		    medalWidth = defaultMedal.getWidth();
		    medalHeight = defaultMedal.getHeight();
		    defaultMedal.recycle();
		    
		    Bitmap bm_gender = BitmapFactory.decodeResource(context.getResources(), R.drawable.gender_m);
		    int widthGender = bm_gender.getWidth();
		    bm_gender.recycle();
		    
		    int levelDrawable = context.getResources().getIdentifier("lv_" + 1, "drawable", context.getPackageName());
		    Bitmap level = BitmapFactory.decodeResource(context.getResources(), levelDrawable);
		    int widthLevel = level.getWidth();
		    level.recycle();
		    
		    textWidth -= widthGender + widthLevel;
		}

		// OverRides-----------------------------------------------------------------
		public void setCount(int count)
		{
			this.count = count;
		}

		public void setEmptyMode(boolean isEmpty)
		{
			isEmptyMode = isEmpty;
			if (isEmptyMode)
			{
				// One row is reported so the list can draw the empty item.
				this.count = 1;// return 1 to indicate A EMPTY ITEM
			}
		}

		@Override
		public int getCount()
		{
			return this.count;
		}

		@Override
		public Object getItem(int position)
		{
			// Items are identified only by position; the data is read from the database in
			// getView.
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int id)
		{
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup group)
		{
			// Empty mode, or a finishing activity, inflates a new empty row each time and never
			// reuses the given view.
			if (isEmptyMode || isFinishing())
			{
				view = inflater.inflate(R.layout.dynamic_detail_list_empty_item, null);
				return view;
			}
			// A recycled view is reused only when its tag is a ViewHolder; any other view is
			// inflated again.
			if (view == null || !(view.getTag() != null && view.getTag() instanceof ViewHolder))
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.dynamic_detail_list_item, null);
				holder.bindViews(view);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			// Same paging test as onScroll: with count 41 and pageSize 20, l is 40, so row 40 is
			// drawn as the loading row when paging is on.
			int l = count - 1;
			if (newCommentCount > 0)
			{
				l = count + newCommentCount;
			}
			isLoadingMore = position > 0 //
					&& (position == count - 1) && position < Integer.MAX_VALUE && batchReached && l % pageSize == 0;
			
			if (isLoadingMore)
			{
				holder.loadingLayout.setVisibility(View.VISIBLE);
				holder.itemLayout.setVisibility(View.GONE);
				holder.rowLayout.setPadding(0, 0, 0, 0);
			}
			else
			{
				holder.loadingLayout.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.VISIBLE);
				// Each row is loaded from the database by its list position; a missing row leaves
				// the reused view's old text.
				CommentItemInfo item = ((DBManager_Dynamic) DBManager_Dynamic.getInstance()).loadCommentAt(position);
				
				if (item != null)
				{
					Spanned reviewText = KasUtil.buildMentionText(item.content, context, "@", " ");
					holder.contentText.setText(reviewText);
					String time = KasUtil.formatTime(KasUtil.parseTime(item.commentTime));
					holder.timeText.setText(time);
					holder.nameText.setText(item.userName);
					String sex = item.gender;
					
					int defaultPic = R.drawable.myinfo_default_icon;
					if(sex!=null&&sex.equalsIgnoreCase("f"))
					{
						defaultPic=R.drawable.myinfo_default_icon_f;
					}
					
					holder.propertyLayout.setUserProperty(holder.nameText, item.gender, item.level, textWidth, medalWidth, medalHeight);
					holder.avatarIcon.setImageResource(defaultPic);
				    holder.avatarIcon.setUserId(item.userId);
					String imgPath = item.avatarUrl;
					String savedFile = KasUtil.getAvatarPath(imgPath);
					holder.avatarIcon.loadView(imgPath, (IDispThumbnail) context, savedFile, null, null, defaultPic);
				}
				// The position tag tells replyClickListener which comment row to load.
				holder.replyIcon.setTag(position);
				
				int padding = context.getResources().getDimensionPixelSize(R.dimen.channel_item_padding);
				// Only the last row gets bottom padding.
				if (getCount() - 1 == position)
				{
					holder.rowLayout.setPadding(padding, 1, padding, padding);
				}
				else
				{
					holder.rowLayout.setPadding(padding, 1, padding, 0);
				}
			}
			return view;
		}

		/**
		 * Holds one row's views. bindViews writes through the adapter's holder field, so it must
		 * be called right after getView has assigned the new instance to that field.
		 */
		private class ViewHolder
		{
			RelativeLayout itemLayout;
			RelativeLayout loadingLayout;
			TextView contentText;
			TextView timeText;
			ImageView replyIcon;
			TextView nameText;
			UserHeadIcon avatarIcon;
			RelativeLayout rowLayout;
			UserPropertyLayout propertyLayout;

			// Methods-------------------------------------------------------------------
			private void bindViews(View baseview)
			{
				holder.loadingLayout = (RelativeLayout) baseview.findViewById(R.id.ll_loading);
				holder.contentText = (TextView) baseview.findViewById(R.id.tv_review);
				holder.timeText = (TextView) baseview.findViewById(R.id.tv_time);
				holder.nameText = (TextView) baseview.findViewById(R.id.tv_title);
				holder.replyIcon = (ImageView) baseview.findViewById(R.id.iv_reply);
				// Each reply icon shares the activity's reply listener.
				holder.replyIcon.setOnClickListener(replyClickListener);
				holder.avatarIcon = (UserHeadIcon) baseview.findViewById(R.id.iv_avatar);
				holder.itemLayout = (RelativeLayout) baseview.findViewById(R.id.rl_item);
				holder.rowLayout = (RelativeLayout) baseview.findViewById(R.id.rl_view_item);
				holder.propertyLayout = (UserPropertyLayout) baseview.findViewById(R.id.ll_icon);
			}
		}
	}

	/**
	 * Reply click listener: opens the reply editor for the tapped comment.
	 */
	private OnClickListener replyClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (KasUtil.isNetworkAvailable() == true)
			{
				// The icon's tag is the list position; the comment is read again from the database
				// so the reply targets its comment id and author, with a title such as "Reply"
				// plus the author's name and a colon.
				int position = (Integer) v.getTag();
				DBManager_Dynamic manager = (DBManager_Dynamic) DBManager_Dynamic.getInstance();
				CommentItemInfo item = manager.loadCommentAt(position);
				LoginManager userManager = LoginManager.getInstance();
				if (userManager != null)
				{
					if (!userManager.isLoggedIn())
					{
						// Same login request as the bottom-bar reply; the comment is not opened
						// until the user is logged in.
						userManager.login(false, 128, context);
					}
					else
					{
						if (item != null)
						{
							String title = getString(R.string.STR_REPLY) + item.userName + ":";
							addComment(itemId, itemType, item.commentId, item.userId, title);
						}
					}
				}
			}
			else if (!inBackground)
			{
				Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
