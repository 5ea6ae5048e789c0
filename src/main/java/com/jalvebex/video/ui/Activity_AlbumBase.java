package com.jalvebex.video.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.database.DBManager_Match;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.datastruct.WatchingNotify;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.msgpush.MessageService;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.sns.PayAuthInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.HistoryVideoManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.uimanager.RecommendManager;
import com.jalvebex.video.uimanager.SubjectManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.CommentAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasPinnedHeaderListView;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.TopicAdapterTool;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Shared state and click handlers for album screens; it also listens for list scrolling.
 * 与专辑，视频相关的基类 包括下载，播放
 * <p>
 * Activity base for album screens that also takes list scroll callbacks. It keeps one class-wide
 * table that turns an IMsg.TYPE value into a small case number.
 * <p>
 * This handles the album screen's messages for comments, votes, favorites, recommendations and
 * shots. Anything not matched is passed on to Activity_CategoryBase.
 * <p>
 * Base screen for an album page. It turns album data into the header, the episode rows and their
 * per-page state lists, and it handles refresh, download, comment, vote and share actions that
 * subclasses start.
 */
public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
	private static int[] tabIndexes;
	/**
	 * define Log tag
	 */
	private static final String logTag2 = KasLog.identity("Activity_AlbumBase");
	/** 评论数 */
	protected int albumCount = 0;

	/** 是否有更多的评论  */
	/** 是否还有更多评论需要加载 */
	protected boolean hasMore = true;

	/**
	 * Set while a vote on the album itself is in flight (case 77) and cleared by its result (case
	 * 78); both vote listeners ignore taps meanwhile.
	 */
	protected boolean loading = false;

	/**
	 * submitVote does nothing while this is true.
	 */
	protected boolean finished = false;

	/**
	 * Trimmed comment text last taken from the input bar or the editor dialog; case 40 with
	 * request 118 sends whatever it holds once the login succeeds.
	 */
	protected String albumTitle = null;

	/**
	 * 提交评论按钮
	 */
	/** No.2  button */
	protected Button actionButton2 = null;

	/**
	 * 专辑ID
	 */
	protected int albumId = 0;//专辑的id
	/**
	 * 专辑FLAG
	 */
	// 是剧集还是普通专辑
	protected String albumFlag2 = null;
	/** 赞成立场flag,true赞成,false反对 */
	protected boolean commentFlag = false;

	/**
	 * 专辑类型
	 */
	protected int albumType = 0;

	/**
	 * Down-vote count of the album; with goodCount it is filled from the vote result (case 78) and
	 * redrawn by showVoteCount, also after a login with request 102.
	 */
	protected int badCount = 0;

	/**
	 * 专辑专信息
	 */
	/** 专辑详细信息 */
	// ///专辑信息
	protected AlbumInfo albumInfo = null;//专辑信息

	/**
	 * Header text showing "ups / downs", written by showVoteCount; null until initHeaderView
	 * inflates the header.
	 */
	protected TextView infoView = null;

	/**
	 * Header rating bar whose progress is KasUtil.getPercent of the up and down counts.
	 */
	protected ProgressBar progressBar = null;//loading progressbar

	// 专辑评分布局
	/** footer,显示积分 */
	protected LinearLayout footerLayout = null;

	/** 大积分 */
	protected ImageView bigScoreIcon = null;

	/** 小积分 */
	protected ImageView favoriteIcon = null;
	
	/** 仿toast功能 */
	// 显示屏幕上的文字提示
	protected OnScreenHint screenHint = null;//屏幕提示

	/**
	 * Comment list adapter. Its state 0 binds rows from the comment database, state 1 shows a
	 * loading row and state 2 a status row with a message; showStatus forces a single row.
	 */
	protected AlbumAdapter albumAdapter = null;
	
	/**
	 * Adapter for the recommend and video-list tabs; refreshEfficientAdapter sets its item count,
	 * and handleError or the recommend cases switch it to a status text.
	 */
	protected EfficientAdapter efficientAdapter = null;

	/**
	 * The rl_empty layout found in initViews; setListState shows the same view when the list is
	 * hidden.
	 */
	protected RelativeLayout headerLayout = null;
	
	/**
	 * Layout chosen by refreshAlbum (rl_review or rl_album_review) and made visible once the album
	 * info is loaded.
	 */
	protected RelativeLayout contentLayout = null;
	
	/** 展现播放列表数据 */
	protected ArrayList<Name> nameList = null;
	
	/**
	 * Activity class handed to KasShare, to forwardToShareClass in case 96 and to
	 * shareTimeLineItem.
	 */
	protected Class<?> activityClass = null;

	/**
	 * One-based page of the episode dialog. It keys mapDataByPage, picks the rows loadNodes
	 * builds, and is the page that handler2's message 2 asks AlbumManager to load.
	 */
	protected int currentPage = 1;//页码

	// 是否降序
	//是否降序排序
	protected boolean descending = false;//是否降序排序
	
	/**
	 * Header play button. It takes playClickListener at the moment initHeaderView runs, so a
	 * listener assigned later is not seen.
	 */
	protected Button actionButton = null;
	
	/**
	 * Header favorite button. Its top icon switches between the favorite and the normal drawable
	 * in cases 51 and 53, and a tap runs shareAlbum.
	 */
	protected Button favoriteButton = null;
	
	/**
	 * Header download button, wired to downloadClickListener when the header is built.
	 */
	protected Button downloadButton = null;
	
	protected RelativeLayout dynamicLayout = null;
	
	protected RelativeLayout roomLayout = null;
	
	/** 房间信息 */
	protected ArrayList<RoomInfo> roomList = null;
	
	/**
	 * Episode dialog, built on the first showSelectionDialog call and reused. Cases 44 to 46 check
	 * whether it is showing to decide where the loading and empty states go.
	 */
	protected Dialog dialog = null;
	
	/**
	 * Rows of the episode dialog. Its count is set by the caller, and its rows read nameList and
	 * the current page's MapData list.
	 */
	protected ContentAdapter contentAdapter = null;
	
	/**
	 * Dialog body whose height is pinned to dialogHeight before a page change, so the dialog keeps
	 * its size while the next page loads.
	 */
	protected LinearLayout dialogContainer = null;
	
	protected TextView dialogTitle = null;
	
	/**
	 * Measured height of dialogContainer. It is 0 until the first page change or descend tap
	 * measures it, and is reused after that.
	 */
	protected int dialogHeight = 0;

	/**
	 * Loading bar, retry image and text of the dialog's empty view; showLoading2 and showEmptyView
	 * toggle them, so the dialog must have been built first.
	 */
	protected ProgressBar loadingBar = null;
	
	protected ImageView backImage = null;
	
	protected TextView emptyText = null;
	
	protected ListView contentList = null;
	protected boolean isFirstLoad = false;
	protected GalleryAdapter galleryAdapter2 = null;
	/**
	 * Click listeners for the header's play and download buttons. They are read once in
	 * initHeaderView, so they must be assigned before that call.
	 */
	protected View.OnClickListener playClickListener = null;
	protected View.OnClickListener downloadClickListener = null;
	
	/**
	 * Keyed by currentPage. Each list has one entry per row loaded for that page. It must be
	 * non-null before loadNodes runs with bGroup false.
	 */
	// 当前页的缓存状态列表
	/**缓存每页的数据，用于刷新选中状态**/
	protected HashMap<Integer,ArrayList<MapData>> mapDataByPage = null;
	
	protected String lastItemId = null;
	
	/**
	 * False from the comment load's start (case 65) until its database or final result (cases 66,
	 * 67). refreshList and reloadAlbum do nothing while it is false, which keeps a second load
	 * from starting midway.
	 */
	protected boolean hasComments = false;

	/** True from the vote request (message case 75) until its answer comes back. */
	protected boolean commentVoting = false;
	
	/**
	 * Dialog row, in display order, whose play mode the WEB popup changes. It is set by the play
	 * icon's touch and reset to -1 after any popup pick.
	 */
	protected int lastTabIndex = -1;
	
	/**
	 * Dialog row, in display order, whose source site the SDI popup changes. It is set by the site
	 * icon's touch and reset to -1 after any popup pick.
	 */
	protected int pendingIndex = -1;

	/**
	 * Selection state of one dialog row. Lists of these sit in mapDataByPage in display order, one
	 * entry per row of that page.
	 */
	class MapData
	{
		/**
		 * Page URI of the source chosen for this row. DownloadListTask uses it to pick the
		 * matching source of the node; null or empty keeps the node's own source.
		 */
		String key;
		//1 选中准备下载，2未选中，3已下载，4不支持P2P下载，5系统不支持P2P下载，6不支持该视频下载
		int state;
		public MapData(int state)
		{
			this.state = state;
		}
	}
	/**
	 * Display data of one dialog row, rebuilt by loadNodes and edited in place by the WEB and SDI
	 * popups.
	 */
	class Name
	{
		String title;
		/**
		 * Play mode text, either the fullscreen or the web string; a row tap compares it to pick
		 * the play mode.
		 */
		String subtitle;
		/**
		 * Set once the user picks a play mode in the WEB popup, so a later source change keeps
		 * that pick unless the new source's count is 2.
		 */
		boolean flag;
		/**
		 * Source site key; it sets the site icon and becomes the node's sdi when the row is
		 * played.
		 */
		String iconName;
		/**
		 * Remote page URI of the row's source; it becomes the node's page URI on play and the
		 * MapData key on selection.
		 */
		String author;
		/**
		 * Bracketed size label from openPayPage, appended to the title when not null.
		 */
		String date;
		/**
		 * The node's play type at load, or the chosen source's count after an SDI pick; it decides
		 * which play-mode choices the WEB popup lists.
		 */
		int count;
		String label;
	}
	/**
	 * Comment row whose action popup is open. -100 means none, 0 or more indexes the comment
	 * database, and a negative value -k-1 points at albumInfo.timeLineItems[k], so -1 is the first
	 * hot comment and -3 the third.
	 */
	int contextPosition = -100;
	protected String albumDesc = null;
	protected String albumCover = null;
	protected String albumAuthor = null;
	
	// 当前查看的评论
	protected TimeLineItem currentTimeLineItem = null;
	
	/** TextView used in header view */
	private TextView hintText = null;
	
	/**
	 * Bottom comment input bar, hidden while the list shows loading or an error and shown again
	 * with the list.
	 */
	protected LinearLayout reviewLayout = null;
	
	/**
	 * The tv_up view: it shows the formatted up-vote count and votes in favor when tapped.
	 */
	protected TextView tabDynamicText = null;
	/**
	 * The tv_down view: it shows the down-vote count and votes against when tapped.
	 */
	protected TextView downView = null;
	
	/**
	 * Play count view, showing albumInfo.viewCount only when the first source has a URL.
	 */
	protected TextView playCountView = null;
	
	/**
	 * With sourceIndex, passed to KasUtil.getVideoNode when downloadEpisode runs with
	 * lastPageIndex 48.
	 */
	protected String sourceKey = null;
	protected int sourceIndex = 0;
	/**
	 * Copy of albumInfo.albumType made by refreshAlbum; "1" keeps the plain review layout.
	 */
	protected String albumFlag = null;
	protected Button collectButton = null;
	/**
	 * 是否被收藏
	 */
	protected boolean isFavorite = false;
	/** timeline item复用 */
	private CommentAdapterTool commentAdapterTool = null;
	/**
	 * Its playback is stopped whenever refreshList starts a reload.
	 */
	protected TopicAdapterTool topicAdapterTool = null;
	/**
	 * Which popup is open. Each caller sets it just before togglePopup so that
	 * initPopupWindowInfo's click handler takes the matching branch; MORE has no branch there.
	 */
	public enum PopupWindowType{
		WEB,
		SDI,
		TIMELINE,
		MORE
	};
	public PopupWindowType popupType = PopupWindowType.WEB;
	
	/**
	 * Last shot list received in case 168.
	 */
	protected ShotListItem shotItem = null;

	/**
	 * Content shown in the list; item clicks and onScroll paging branch on it, and only DYNAMIC,
	 * RECOMMEND and VIDEO_LIST are handled here.
	 */
	protected enum KAS_TAB{NONE,DYNAMIC,RECOMMEND,VIDEO_SOURCE,VOTE,VIDEO_LIST};
	
	/** 当前的tab */
	protected KAS_TAB currentTab = KAS_TAB.DYNAMIC;
	
	/**
	 * refreshList only reloads while this is true.
	 */
	protected boolean canRefresh = true;
	/**
	 * shareAlbum2 sends its play feedback, with pageTitle and pageUrl, only when this is true.
	 */
	protected boolean canShare = false;

	protected String	pageTitle	= null;
	protected String	pageUrl		= null;

	/**
	 * Reward lines split from albumInfo.rewords on "&SEP&". The first is shown in the header and
	 * all of them in the detail popup.
	 */
	private String[] rewardArray = null;
	// 组合列表
	protected Activity_CategoryBase.MultiAdapter multiAdapter = null;

	/**
	 * Sends the text of the input bar as a comment. Text shorter than four characters after
	 * trimming is rejected, and a comment already being sent blocks the tap.
	 */
	protected View.OnClickListener submitClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View view)
		{
			// isDataDirty is set when the add-comment request starts (case 71) and cleared when it
			// completes, so a second tap in between is dropped.
			if(isDataDirty)return;
			albumTitle = searchEditText.getText().toString();
			if(albumTitle!=null)
			{
				albumTitle = albumTitle.trim();
			}
			// The length test runs on the trimmed text: "  ab c " becomes "ab c", four characters,
			// and is accepted, while " abc " is rejected.
			if (albumTitle != null && albumTitle.length() >= 4)
			{
				KasUtil.hideSoftKeyboard((Activity)context);
				if(KasUtil.isNetworkAvailable())
				{
					LoginManager manager = LoginManager.getInstance();
					if(manager!=null)
					{
						if(!manager.isLoggedIn())
						{
							// When the user is not logged in, this starts the login; the comment
							// is sent once it succeeds (case 118 of onMsg2).
							manager.login(false,118,context);
						}
						else
						{
							// The comment goes out under the album id in decimal with albumFlag2;
							// its start and end come back as cases 71 and 72.
							CommentManager.getInstance().addComment2(Integer.valueOf(albumId).toString(), albumFlag2, albumTitle, 0, null);
						}
					}
				}
				else
				{
					Toast.makeText(context, com.jalvebex.video.R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				}
			}
			else if(!inBackground)
			{
				// The too-short toast is only shown while the screen is in the foreground.
				Toast.makeText(context, com.jalvebex.video.R.string.STR_LENTH_SHORT, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Main-thread handler for delayed work. Message 1 hides the on-screen hint; message 2 loads
	 * the dialog's currentPage from AlbumManager.
	 */
	private Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what)
			{
			case 1://隐藏自定义的toast类
				// Drops any other queued hide, so a single hide runs for this burst.
				handler2.removeMessages(1);
				if(screenHint!=null)
				{
					screenHint.hide();
				}
				break;
			case 2:
				{
					// Quick page taps each post a delayed message 2; removing the queued ones
					// means one load runs, for whatever currentPage is by then.
					handler2.removeMessages(2);
					AlbumManager.getInstance().loadMore(currentPage);
					break;	
				}
			default:
				break;
			}
		}
	};
	/** 展开 */
	protected View.OnClickListener expandClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A vote on the album is already in flight (cases 77 to 78), so the tap is ignored.
			if(loading)
				return;
			// commentFlag records the side so that, when vote has to log in first, case 40 with
			// request 119 repeats the same vote.
			commentFlag = true;
			vote(commentFlag);
		}
	};
	/**
	 * Votes against the album, the mirror of the agree listener with commentFlag false.
	 */
	protected View.OnClickListener collapseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(loading)
				return;
			commentFlag = false;
			vote(commentFlag);
		}
	};
	/**
	 * 取专辑信息
	 */
	protected View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Re-requests the album's timeline; reloadAlbum itself refuses while paused or while
			// comments are loading.
			reloadAlbum();
		}
	};
	
	/**
	 * Opens the full hot-comment page for this item. albumInfo is loaded whenever this runs,
	 * because refreshHeaderLines only adds the title carrying this listener when the album has hot
	 * comments.
	 */
	protected View.OnClickListener hotTimelineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Activity_HotTimeline.class);
			intent.putExtra("com.jalvebex.video.itemid", albumInfo.itemId);
			intent.putExtra("com.jalvebex.video.itemtype", albumInfo.itemType);
			context.startActivity(intent);
		}
	};
	/**
	 * Opens one of the hot comments added by refreshHeaderLines, whose views are tagged
	 * "taghotline" plus their index.
	 */
	protected View.OnClickListener timelineItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			if(object!=null && object instanceof String)
			{
				// Only the last character of the tag is parsed, which covers indexes 0 to 9.
				// refreshHeaderLines adds at most three, so "taghotline2" opens timeLineItems[2].
				String tag = (String)v.getTag();
				// the last character of the tag is the item index
				int tempInt = KasUtil.parseInt(tag.substring(tag.length()-1,tag.length()));
				if(albumInfo!=null)
				{
					TimeLineItem item = albumInfo.timeLineItems.get(tempInt);
					KasUtil.showTimeLineItem(context,item);
				}
			}
		}
	};
	
	/**
	 * Touch handler for a comment's more control. It swaps the pressed image, and on release
	 * builds the action list for that comment and opens it as a TIMELINE popup.
	 */
	private View.OnTouchListener moreTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					ImageView moreButton = (ImageView)v;
					moreButton.setImageResource(com.jalvebex.video.R.drawable.dy_item_more_p);
					// Returning true on ACTION_DOWN is what makes the view receive the matching UP
					// or CANCEL.
					return true;
				}
				case MotionEvent.ACTION_UP:
				{
					ImageView moreButton = (ImageView)v;
					moreButton.setImageResource(com.jalvebex.video.R.drawable.dy_item_more_n);
					// The view's tag must be an Integer in the contextPosition encoding;
					// AlbumAdapter tags its more buttons with the row position.
					contextPosition = (Integer)v.getTag();
					ArrayList<String> tempList = new ArrayList<String>();
					int count = KasGlobalDef.commentActions.length;
					TimeLineItem tempItem;
					if(contextPosition>=0)
					{
						tempItem = ((DBManager_Comment)DBManager_Comment.getInstance()).getLine(contextPosition);
					}
					else
					{
						// negative positions refer to the album's own timeline items
						int position = 0-contextPosition-1;
						// Decodes a hot comment: contextPosition -1 gives index 0, and -2 gives 1.
						tempItem = albumInfo.timeLineItems.get(position);
					}
					boolean isFromOther = false;
					// A comment counts as someone else's only when it carries a non-empty user id
					// that differs from the signed-in user's.
					if(tempItem.user.userId!=null && tempItem.user.userId.length()>0 && !tempItem.user.userId.equals(SharedPreference_Manager.getInstance().getUserId()))
					{
						isFromOther = true;
					}
					for(int i=0;i<count;i++)
					{
						// Each commentActions entry is a label and an id. The entry with id 1 is
						// offered only on other users' comments; the rest are offered on every
						// comment.
						if(isFromOther || !KasGlobalDef.commentActions[i][1].equals(1))
						{
							tempList.add((String)KasGlobalDef.commentActions[i][0]);
						}
					}
					// Set before toggling so the shared popup click handler runs
					// handlePopupItemClick.
					popupType = PopupWindowType.TIMELINE;
					togglePopup(v, 0, 0,tempList);
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					ImageView moreButton = (ImageView)v;
					moreButton.setImageResource(com.jalvebex.video.R.drawable.dy_item_more_n);
					break;
				}
				default:
					break;
			}
			// UP and CANCEL return false, so other handlers on the view still see them.
			return false;
		}
	};
	/**
	 * Table built by getMsgTypeSwitchMap, indexed by IMsg.TYPE ordinal.
	 */
	private static int[] msgTypeSwitchMap;

	// Lazily built lookup from IMsg.TYPE ordinal to switch case index
	static int[] getMsgTypeSwitchMap()
	{
		// Builds, on the first call, an array with one slot per IMsg.TYPE ordinal holding the case
		// number onMsg2 switches on; each later call returns the cached array. For example,
		// TYPE_VOTEITEM_COMPLETE maps to 78, which onMsg2 handles as the album vote result.
		int[] switchMap = Activity_AlbumBase.msgTypeSwitchMap;
		if (switchMap == null)
		{
			// Slots left unset stay 0, and onMsg2 has no case 0, so those types fall to its
			// default and go to the base class; the same happens to each listed type whose number
			// onMsg2 does not handle.
			switchMap = new int[IMsg.TYPE.values().length];
			// Each assignment sits in its own try, so a constant missing from IMsg.TYPE at run
			// time, which raises NoSuchFieldError, leaves only its slot at 0 while the rest of the
			// table is still built.
			try {
				switchMap[IMsg.TYPE.EVENT_NETWORK_AVALIABLE.ordinal()] = 5;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_NETWORK_NOTAVALIABLE.ordinal()] = 6;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_SCREEN_OFF.ordinal()] = 7;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_SCREEN_ON.ordinal()] = 8;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_SDCARD_AVALAIBLE.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_SDCARD_NOTAVALAIBLE.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_WIFI_AVALAIBLE.ordinal()] = 4;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_WIFI_NOTAVALAIBLE.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ABPUBLISH_COMPLETE.ordinal()] = 230;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_COMPLETE.ordinal()] = 188;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_START.ordinal()] = 187;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE.ordinal()] = 132;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDPLAYHISTORY_COMPLETE.ordinal()] = 258;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDPLAYHISTORY_START.ordinal()] = 257;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDTOBLACKLIST_COMPLETE.ordinal()] = 134;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDTOPICCOMMENT_COMPLETE.ordinal()] = 190;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDTOPICCOMMENT_START.ordinal()] = 189;
			} catch (NoSuchFieldError e) {}
			try {
				// 91 hands the category result to onAddCategoryResult with this album's id and
				// type.
				switchMap[IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE.ordinal()] = 91;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDUSERCATEGORY_START.ordinal()] = 90;
			} catch (NoSuchFieldError e) {}
			try {
				// Adding a comment: 71 marks a send in progress, and 72 ends it and joins the
				// reply result in case 80.
				switchMap[IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE.ordinal()] = 72;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADD_COMMENT_START.ordinal()] = 71;
			} catch (NoSuchFieldError e) {}
			try {
				// Favorites: 50 and 51 for adding, 52 and 53 for removing; onMsg2 updates
				// isFavorite and the header icons on success.
				switchMap[IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE.ordinal()] = 51;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADD_FAVORITE_START.ordinal()] = 50;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADMINITEMS_COMPLETE.ordinal()] = 279;
			} catch (NoSuchFieldError e) {}
			try {
				// 88 and 87 (TYPE_UPDATESNSACCESSINFO) both forward a share of the current album,
				// differing only in the base method they call.
				switchMap[IMsg.TYPE.TYPE_BONDWEIBO.ordinal()] = 88;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_BULKINSERT_COMPLETE.ordinal()] = 156;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE.ordinal()] = 160;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CAPTURE_VIDEO_DB_READY.ordinal()] = 159;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CAPTURE_VIDEO_START.ordinal()] = 158;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_COMPLETE.ordinal()] = 178;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_DB_READY.ordinal()] = 177;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_COMPLETE.ordinal()] = 220;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_DB_READY.ordinal()] = 219;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_START.ordinal()] = 218;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_START.ordinal()] = 176;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELTIMELINE_COMPLETE.ordinal()] = 214;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELTIMELINE_DB_READY.ordinal()] = 213;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELTIMELINE_START.ordinal()] = 212;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELFRIEND_COMPLETE.ordinal()] = 133;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELFROMBLACKLIST_COMPLETE.ordinal()] = 135;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELHISTORYMSG_COMPLETE.ordinal()] = 152;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELPLAYHISTORY_COMPLETE.ordinal()] = 260;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELPLAYHISTORY_START.ordinal()] = 259;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELSHARE_COMPLETE.ordinal()] = 98;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELSHARE_START.ordinal()] = 97;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELSHOT_COMPLETE.ordinal()] = 167;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELSHOT_START.ordinal()] = 166;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELUSERCATEGORY_COMPLETE.ordinal()] = 95;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELUSERCATEGORY_START.ordinal()] = 94;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELUSERNOTIFY_COMPLETE.ordinal()] = 110;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELUSERNOTIFY_START.ordinal()] = 109;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELWEMEDIA_COMPLETE.ordinal()] = 186;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELWEMEDIA_START.ordinal()] = 185;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE.ordinal()] = 74;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DEL_COMMENT_START.ordinal()] = 73;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DEL_FAVORITE_COMPLETE.ordinal()] = 53;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DEL_FAVORITE_START.ordinal()] = 52;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DYDETAIL_COMPLETE.ordinal()] = 83;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DYDETAIL_DB_READY.ordinal()] = 82;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DYDETAIL_START.ordinal()] = 81;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_EDITUSERCATEGORY_COMPLETE.ordinal()] = 93;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_EDITUSERCATEGORY_START.ordinal()] = 92;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ENTRIES_ADDED.ordinal()] = 128;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ENTRIES_DELETED.ordinal()] = 129;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ENTRIES_PRESENCE_CHANGED.ordinal()] = 131;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ENTRIES_UPDATED.ordinal()] = 130;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ERROR_CATEGORYITEMS.ordinal()] = 37;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ERROR_LIST_NEW.ordinal()] = 38;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_FOLLOWTV_COMPLETE.ordinal()] = 238;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_FOLLOWTV_START.ordinal()] = 237;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_FORWARD_COMPLETE.ordinal()] = 173;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_FORWARD_START.ordinal()] = 172;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETALLCATEGORY_COMPLETE.ordinal()] = 182;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETALLCATEGORY_START.ordinal()] = 181;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETBILLBOARD_COMPLETE.ordinal()] = 276;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETBILLBOARD_DB_READY.ordinal()] = 275;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETBILLBOARD_START.ordinal()] = 274;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_HOME.ordinal()] = 59;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_SEARCH.ordinal()] = 61;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETCATEGORYLIST_START_HOME.ordinal()] = 58;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETCATEGORYLIST_START_SEARCH.ordinal()] = 60;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE.ordinal()] = 118;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETDYNAMICLIST_DB_READY.ordinal()] = 117;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETDYNAMICLIST_START.ordinal()] = 116;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE.ordinal()] = 208;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFAVCATEGORY_START.ordinal()] = 207;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFAVUPDATED_COMPLETE.ordinal()] = 210;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFAVUPDATED_START.ordinal()] = 209;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFRIENDDYNAMICLIST_COMPLETE.ordinal()] = 121;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFRIENDDYNAMICLIST_DB_READY.ordinal()] = 120;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFRIENDDYNAMICLIST_START.ordinal()] = 119;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETKKTVLIST_COMPLETE.ordinal()] = 155;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETMSGLIST_COMPLETE.ordinal()] = 151;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETMSGLIST_DB_READY.ordinal()] = 150;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETMSGLIST_START.ordinal()] = 149;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETNOTIFYCOUNT_COMPLETE.ordinal()] = 154;
			} catch (NoSuchFieldError e) {}
			try {
				// 89 is the pay result; onMsg2 acts on it only when its arg2 equals the current
				// payStatus.
				switchMap[IMsg.TYPE.TYPE_GETPAYURL.ordinal()] = 89;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPLAYHISTORY_COMPLETE.ordinal()] = 262;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPLAYHISTORY_START.ordinal()] = 261;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPRIVALIGE_COMPLETE.ordinal()] = 270;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPRIVALIGE_START.ordinal()] = 269;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_COMPLETE.ordinal()] = 127;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY.ordinal()] = 126;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_START.ordinal()] = 125;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILELIST_COMPLETE.ordinal()] = 115;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILELIST_DB_READY.ordinal()] = 114;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILELIST_START.ordinal()] = 113;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_COMPLETE.ordinal()] = 124;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_DB_READY.ordinal()] = 123;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_START.ordinal()] = 122;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIONLIST_COMPLETE.ordinal()] = 138;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIONLIST_DB_READY.ordinal()] = 137;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIONLIST_START.ordinal()] = 136;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIVETOPIC_COMPLETE.ordinal()] = 265;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIVETOPIC_START.ordinal()] = 264;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGFOLLOWLIST_COMPLETE.ordinal()] = 256;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGFOLLOWLIST_DB_READY.ordinal()] = 255;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGFOLLOWLIST_START.ordinal()] = 254;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGLIST_COMPLETE.ordinal()] = 247;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGLIST_DB_READY.ordinal()] = 246;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGLIST_START.ordinal()] = 245;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETTVSOURCE.ordinal()] = 84;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERINFO.ordinal()] = 85;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERINFO_COMPLETE.ordinal()] = 140;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERINFO_START.ordinal()] = 139;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE.ordinal()] = 112;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERPROFILE_START.ordinal()] = 111;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETVIDEOSOURCE.ordinal()] = 35;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GET_FILTER_LIST_COMPLETE.ordinal()] = 55;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GET_FILTER_LIST_START.ordinal()] = 54;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GUIDE_GETALL_COMPLETE.ordinal()] = 204;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GUIDE_GETALL_START.ordinal()] = 203;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GUIDE_SUBSCRIBE_COMPLETE.ordinal()] = 206;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GUIDE_SUBSCRIBE_START.ordinal()] = 205;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTKEYWORDLIST_COMPLETE.ordinal()] = 100;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTKEYWORDLIST_START.ordinal()] = 99;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTTIMELINE_COMPLETE.ordinal()] = 70;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTTIMELINE_DB_READY.ordinal()] = 69;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTTIMELINE_START.ordinal()] = 68;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_INSERT_INBOX.ordinal()] = 30;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ISFAVORITE_COMPLETE.ordinal()] = 263;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ISSUBSCRIBED_COMPLETE.ordinal()] = 253;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ISSUBSCRIBED_START.ordinal()] = 252;
			} catch (NoSuchFieldError e) {}
			try {
				// Item info load: 44 is the start, 45 reports rows stored and 46 the end; onMsg2
				// drives the page and the episode dialog from these.
				switchMap[IMsg.TYPE.TYPE_ITEMINFO_COMPLETE.ordinal()] = 46;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMINFO_DB_READY.ordinal()] = 45;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMINFO_START.ordinal()] = 44;
			} catch (NoSuchFieldError e) {}
			try {
				// Comment paging: 65 sets the row count, 66 reports rows stored and 67 gives the
				// final count.
				switchMap[IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE.ordinal()] = 67;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY.ordinal()] = 66;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMTIMELINE_START.ordinal()] = 65;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MAINBILLBOARD_COMPLETE.ordinal()] = 278;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MAINBILLBOARD_START.ordinal()] = 277;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MSGUSERLIST_COMPLETE.ordinal()] = 148;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MSGUSERLIST_DB_READY.ordinal()] = 147;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MSGUSERLIST_START.ordinal()] = 146;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MYCHANNEL_COMPLETE.ordinal()] = 197;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MYCHANNEL_DB_READY.ordinal()] = 196;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MYCHANNEL_START.ordinal()] = 195;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORYITEM_COMPLETE.ordinal()] = 273;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORYITEM_DB_READY.ordinal()] = 272;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORYITEM_START.ordinal()] = 271;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORY_COMPLETE.ordinal()] = 57;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORY_START.ordinal()] = 56;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NOTIFY.ordinal()] = 101;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_PLAYER_GET_VIDEO.ordinal()] = 157;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_PLAY_HISTORY_REMOVED.ordinal()] = 49;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_PLAY_HISTORY_SEARCH_COMPLETE.ordinal()] = 48;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_PLAY_HISTORY_SEARCH_START.ordinal()] = 47;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_RECONFIG.ordinal()] = 86;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REMOVE_INBOXVIDEO.ordinal()] = 33;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REMOVE_MYVIDEO.ordinal()] = 13;
			} catch (NoSuchFieldError e) {}
			try {
				// A reply's completion shares the add-comment branch of onMsg2 (case 80).
				switchMap[IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE.ordinal()] = 80;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYCOMMENT_START.ordinal()] = 79;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYNOTIFYLIST_COMPLETE.ordinal()] = 105;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYNOTIFYLIST_DB_READY.ordinal()] = 104;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYNOTIFYLIST_START.ordinal()] = 103;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPORT_COMPLETE.ordinal()] = 153;
			} catch (NoSuchFieldError e) {}
			try {
				// Recommendation paging uses 231 to 233, mirroring the comment cases.
				switchMap[IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE.ordinal()] = 233;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SAMEITEMS_DB_READY.ordinal()] = 232;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SAMEITEMS_START.ordinal()] = 231;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SCAN_CANCELED.ordinal()] = 17;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SCAN_FINISH.ordinal()] = 15;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SCAN_PORGRESS.ordinal()] = 16;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SCAN_START.ordinal()] = 14;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SDCARD_FULL.ordinal()] = 39;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH.ordinal()] = 34;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_COMPLETED.ordinal()] = 25;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_DB_READY.ordinal()] = 26;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHPAGE_START_REFLASH.ordinal()] = 24;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHPAGE_START_SEARCH.ordinal()] = 23;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHUSERLIST_COMPLETE.ordinal()] = 143;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHUSERLIST_DB_READY.ordinal()] = 142;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHUSERLIST_START.ordinal()] = 141;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_INBOX.ordinal()] = 28;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_INBOX_COMPLETED.ordinal()] = 29;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_MYVIDEO.ordinal()] = 10;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_MYVIDEO_COMPLETED.ordinal()] = 11;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_ONLINE.ordinal()] = 20;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_ONLINE_COMPLETED.ordinal()] = 21;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY.ordinal()] = 22;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE.ordinal()] = 145;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SENDMESSAGE_START.ordinal()] = 144;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOTDETAIL_COMPLETE.ordinal()] = 165;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOTDETAIL_START.ordinal()] = 164;
			} catch (NoSuchFieldError e) {}
			try {
				// 168 carries the shot list shown in the header.
				switchMap[IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE.ordinal()] = 168;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_COMPLETE.ordinal()] = 163;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_DB_READY.ordinal()] = 162;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_START.ordinal()] = 161;
			} catch (NoSuchFieldError e) {}
			try {
				// 211 opens the favorite folder picker.
				switchMap[IMsg.TYPE.TYPE_SHOW_ADDFAV_DLG.ordinal()] = 211;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SNSSHARE_COMPLETE.ordinal()] = 96;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SOCIALNOTIFYCOUNT.ordinal()] = 102;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_START_SEARCH_INBOX.ordinal()] = 27;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_START_SEARCH_MYVIDEO.ordinal()] = 9;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_START_SEARCH_ONLINE.ordinal()] = 19;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBCHANNEL_COMPLETE.ordinal()] = 180;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBCHANNEL_START.ordinal()] = 179;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE.ordinal()] = 236;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBDETAIL_DB_READY.ordinal()] = 235;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBDETAIL_START.ordinal()] = 234;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_COMPLETE.ordinal()] = 225;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_DB_READY.ordinal()] = 224;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_START.ordinal()] = 223;
			} catch (NoSuchFieldError e) {}
			try {
				// 227 stores a subscribed match's reminder and starts MessageService.
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBEMATCH_COMPLETE.ordinal()] = 227;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBEMATCH_START.ordinal()] = 226;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBESG_COMPLETE.ordinal()] = 249;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBESG_START.ordinal()] = 248;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE.ordinal()] = 184;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBE_START.ordinal()] = 183;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUGGESTER_COMPLETE.ordinal()] = 244;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SYSNOTIFYLIST_COMPLETE.ordinal()] = 108;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SYSNOTIFYLIST_DB_READY.ordinal()] = 107;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SYSNOTIFYLIST_START.ordinal()] = 106;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICLIST_COMPLETE.ordinal()] = 200;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICLIST_DB_READY.ordinal()] = 199;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICLIST_START.ordinal()] = 198;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICTIMELINE_COMPLETE.ordinal()] = 217;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICTIMELINE_DB_READY.ordinal()] = 216;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICTIMELINE_START.ordinal()] = 215;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE.ordinal()] = 222;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICWITHCHANNEL_START.ordinal()] = 221;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE.ordinal()] = 202;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPIC_GET_START.ordinal()] = 201;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UNSUBSCRIBESG_COMPLETE.ordinal()] = 251;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UNSUBSCRIBESG_START.ordinal()] = 250;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATESNSACCESSINFO.ordinal()] = 87;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATE_INBOX.ordinal()] = 31;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATE_INBOX_TASK.ordinal()] = 32;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATE_MYVIDEO.ordinal()] = 12;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATE_THUMBNAIL_COMPLETED.ordinal()] = 18;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDOWNCHANNEL_COMPLETE.ordinal()] = 192;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDOWNCHANNEL_START.ordinal()] = 191;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE.ordinal()] = 194;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDOWNTOPIC_START.ordinal()] = 193;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOAD.ordinal()] = 36;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOADSTATISTICS_COMPLETE.ordinal()] = 43;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOADSTATISTICS_START.ordinal()] = 42;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOAD_COMPLETE.ordinal()] = 170;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOAD_PROGRESS.ordinal()] = 171;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOAD_START.ordinal()] = 169;
			} catch (NoSuchFieldError e) {}
			try {
				// 40 is the login result; its arg2 is the request code given to login, which
				// onMsg2 uses to resume the waiting action.
				switchMap[IMsg.TYPE.TYPE_USERMANAGER_LOGIN.ordinal()] = 40;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_USERMANAGER_RETRY.ordinal()] = 41;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE.ordinal()] = 268;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOINFO_DB_READY.ordinal()] = 267;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOINFO_START.ordinal()] = 266;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOLIST_NEW_COMPLETE.ordinal()] = 64;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOLIST_NEW_DB_READY.ordinal()] = 63;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOLIST_NEW_START.ordinal()] = 62;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOSOURCELIST_COMPLETE.ordinal()] = 175;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOSOURCELIST_START.ordinal()] = 174;
			} catch (NoSuchFieldError e) {}
			try {
				// Album vote: 77 marks it in flight and 78 brings the new counts.
				switchMap[IMsg.TYPE.TYPE_VOTEITEM_COMPLETE.ordinal()] = 78;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTEITEM_START.ordinal()] = 77;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTETEAM_COMPLETE.ordinal()] = 229;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTETEAM_START.ordinal()] = 228;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE.ordinal()] = 76;
			} catch (NoSuchFieldError e) {}
			try {
				// Comment vote: 75 marks it in flight and 76 brings the comment's new counts.
				switchMap[IMsg.TYPE.TYPE_VOTETIMELINE_START.ordinal()] = 75;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPICTURE_COMPLETE.ordinal()] = 243;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPICTURE_DB_READY.ordinal()] = 242;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPICTURE_START.ordinal()] = 241;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPOINT_COMPLETE.ordinal()] = 240;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPOINT_START.ordinal()] = 239;
			} catch (NoSuchFieldError e) {}
			// Cached only after every slot is filled, so later calls skip the build.
			Activity_AlbumBase.msgTypeSwitchMap = switchMap;
		}
		return switchMap;
	}
	protected boolean stateFlag = false;
	/**
	 * Header row for the shot videos; tapping it opens Activity_ShotAlbumVideo for this item.
	 */
	protected RelativeLayout shotVideoItemLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KasLog.info(logTag2, "onCreate() <-----");
		super.onCreate(savedInstanceState);
		KasLog.info(logTag2, "onCreate() ----->");
		// Created after super.onCreate. AlbumAdapter rows and refreshHeaderLines bind comments
		// through it, so neither may run before this.
		commentAdapterTool = new CommentAdapterTool(this);
	}

	@Override
	protected void onPause()
	{
		// Lets KasUtil handle the pause before the base class does.
		KasUtil.onActivityPause((Activity) context);
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops every page's selection state after the base class is torn down.
		if (mapDataByPage != null)
		{
			mapDataByPage.clear();
			mapDataByPage = null;
		}
	}

	/**
	 * init views
	 */
	protected void initViews()
	{
		// Looks up the list, its empty-state views and the review bar; setListState, onScroll and
		// the refresh paths use these, so this must run first. The pull-to-refresh gesture calls
		// refreshList, and the activity itself takes the scroll events.
		headerLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		statusText = (TextView) findViewById(R.id.tv_empty);
		listView2 = (PullToRefreshListView) findViewById(R.id.list);
		listView2.setRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshList();
			}
		});
		listView2.setOnScrollListener(this);
		reviewLayout = (LinearLayout) findViewById(R.id.ll_review);
		initTitleBar(getString(R.string.str_detail));
		// The title bar's right button is hidden on album pages.
		findViewById(R.id.btn_title_right).setVisibility(View.GONE);
	}

	protected void initVoteViews()
	{
		// The null test makes repeat calls return without looking up or wiring the vote and input
		// views again.
		if (null == tabDynamicText)
		{
			tabDynamicText = (TextView) findViewById(R.id.tv_up);
			downView = (TextView) findViewById(R.id.tv_down);
			tabDynamicText.setOnClickListener(expandClickListener);
			downView.setOnClickListener(collapseClickListener);
			TextView editText = (TextView) findViewById(R.id.tv_input);
			editText.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onCommentClicked();
				}
			});
		}
	}

	/**
	 * 初始化分享，收藏按钮
	 */
	protected void initShareButtons()
	{
		// Nothing is wired until albumInfo is loaded. The share button shows only when the first
		// source has a non-empty URL, and the collect button is hidden but keeps a listener that
		// runs shareAlbum.
		if (null == albumInfo)
			return;
		Button shareButton = (Button) findViewById(R.id.btn_share);
		Button collectButton = (Button) findViewById(R.id.btn_collect);
		String string = null;
		if (albumInfo.sources != null && albumInfo.sources.size() > 0)
			string = albumInfo.sources.get(0).url;
		if (string == null || string.length() == 0)
			shareButton.setVisibility(ViewGroup.GONE);
		else
			shareButton.setVisibility(ViewGroup.VISIBLE);
		collectButton.setVisibility(ViewGroup.GONE);// 暂不显示
		shareButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// KasShare is created on the first share tap and then reused; itemHandler
				// continues the share on that same instance after a login.
				if (shareHelper == null)
				{
					shareHelper = new KasShare(context, activityClass);
				}
				if (albumInfo != null)
				{
					int subjectID = 0;
					// The subject id is the item id only when albumFlag2 is "1". For example,
					// albumFlag2 "1" with itemId "305" shares subject 305; any other flag shares
					// subject 0.
					if (albumFlag2 != null && albumFlag2.equals("1"))
					{
						subjectID = KasUtil.toInt(albumInfo.itemId);
					}
					shareHelper.showShareDialog(subjectID, albumId, albumFlag2, null, albumInfo.title,
					 albumInfo.description, albumInfo.thumbUrl);
				}
			}
		});
		collectButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareAlbum();
			}
		});
	}

	/**
	 * 设置显示状态
	 * @param state
	 *            0正常 1加载中 2错误
	 * @param downStatusString
	 *            错误描述
	 */
	/** The review input bar at the page's foot; setListState shows it again with the list. */
	protected void setBottomBarVisibility(int visibility)
	{
		// reviewLayout must have been found by initViews first.
		reviewLayout.setVisibility(visibility);
	}

	/**
	 * Switches the page between list (state 0: list and input bar shown), loading (1: spinner and
	 * loading text) and error (2: icon and message). Other state values change nothing.
	 */
	protected void setListState(int state, String downStatusString)
	{
		RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		if (2 == state)
		{
			listView2.setVisibility(ViewGroup.GONE);
			reviewLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(ViewGroup.VISIBLE);
			headerImage.setVisibility(ViewGroup.VISIBLE);
			statusText.setVisibility(ViewGroup.VISIBLE);
			loadingProgress.setVisibility(ViewGroup.GONE);
			// A null message in state 2 keeps whatever text and icon were shown before.
			if (null != downStatusString)
			{
				statusText.setText(downStatusString);
				// Network messages are recognised by a case-insensitive comparison with the
				// no-wifi and no-network strings. They get the network icon, which is not
				// tappable; any other message gets the no-video icon, which becomes tappable.
				if (downStatusString.compareToIgnoreCase(getString(R.string.s_no_wifi)) == 0)
				{
					headerImage.setClickable(false);
					headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if (downStatusString.compareToIgnoreCase(getString(R.string.s_no_available_network)) == 0)
				{
					headerImage.setClickable(false);
					headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else
				{
					headerImage.setImageResource(R.drawable.no_video_icon);
					headerImage.setClickable(true);
				}

			}
		}
		else if (0 == state)
		{
			listView2.setVisibility(ViewGroup.VISIBLE);
			emptyLayout.setVisibility(ViewGroup.GONE);
			reviewLayout.setVisibility(View.VISIBLE);
		}
		else if (1 == state)
		{
			listView2.setVisibility(ViewGroup.GONE);
			emptyLayout.setVisibility(ViewGroup.VISIBLE);
			headerImage.setVisibility(ViewGroup.GONE);
			loadingProgress.setVisibility(ViewGroup.VISIBLE);
			statusText.setText(getString(R.string.str_dialog_loading_content));
			statusText.setVisibility(ViewGroup.VISIBLE);
			reviewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Votes on the album when the network is up. A signed-out user is sent to login with request
	 * 119, and case 40 then repeats the vote using commentFlag. Once the album's id maps to true
	 * in KasConfigManager's switchMap (set by the vote result), further votes only show a toast; a
	 * missing key counts as not voted.
	 */
	private void vote(boolean agree)
	{
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager loginMgr = LoginManager.getInstance();
			if (loginMgr != null)
			{
				if (loginMgr.isLoggedIn())
				{
					// The map is created on first use, so the lookups below need no null check.
					if (KasConfigManager.getInstance().switchMap == null)
					{
						KasConfigManager.getInstance().switchMap = new HashMap<String, Boolean>();
					}
					boolean isVoted = false;
					if (KasConfigManager.getInstance().switchMap.containsKey(String.valueOf(albumId)))
					{
						isVoted = KasConfigManager.getInstance().switchMap.get(String.valueOf(albumId));
					}

					if (isVoted)
					{
						if (!inBackground)
						{
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT)
									.show();
						}
					}
					else
					{
						// The request sends "1" for agree and "0" for disagree.
						if (!agree)
						{
							CommentManager.getInstance().replyToComment(Integer.valueOf(albumId)
									.toString(), albumFlag2, "0");
						}
						else
						{
							CommentManager.getInstance().replyToComment(Integer.valueOf(albumId)
									.toString(), albumFlag2, "1");
						}
					}
				}
				else
				{// 需要登录
					loginMgr.startLogin(false, 119, context);
				}
			}
		}
		else
		{
			if (!inBackground)
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 收藏或取消收藏专辑，未登录时先登录
	 */
	protected void shareAlbum()
	{
		// Toggles the album's favorite state. A signed-out user gets a toast and a login with
		// request 117. A favorite album is removed (cases 52, 53); otherwise the user's favorite
		// categories are requested rather than the album being added directly.
		LoginManager loginMgr = LoginManager.getInstance();
		if (loginMgr != null && !loginMgr.isLoggedIn())
		{
			Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT)
					.show();
			loginMgr.startLogin(false, 117, context);
		}
		else if (albumInfo != null)
		{
			if (isFavorite)
			{
				SNSManager.getInstance().delFavorite(albumInfo.itemId, albumFlag2, null);
			}
			else
			{
				SNSManager.getInstance().getFavCategory2(SharedPreference_Manager.getInstance().getUserId(), false);
			}
		}
	}

	/**
	 * Shows the album's vote counts in the header. For example, 12 and 3 give "12 / 3", the rating
	 * bar gets KasUtil.getPercent(12, 3), and each count goes through KasUtil.formatCount for the
	 * up and down views. albumInfo must be non-null when playCountView exists.
	 */
	protected void showVoteCount(int voteUps, int voteDowns)
	{
		String countDown = String.format(Locale.CHINESE, "%d / %d", voteUps, voteDowns);
		if (null != infoView)
		{
			infoView.setText(countDown);
		}
		int progress = KasUtil.getPercent(voteUps, voteDowns);
		if (progressBar != null)
		{
			progressBar.setProgress(progress);
		}
		if (tabDynamicText != null)
		{
			tabDynamicText.setText(KasUtil.formatCount(new StringBuilder().append(voteUps)
					.toString()));
		}
		if (downView != null)
		{
			downView.setText(KasUtil.formatCount(new StringBuilder().append(voteDowns)
					.toString()));
		}
		// The play count is hidden, and its text reset to "0", when the album has no first-source
		// URL.
		if (null != playCountView)
		{
			String videoUrl = null;
			if (albumInfo.sources != null && albumInfo.sources.size() > 0)
				videoUrl = albumInfo.sources.get(0).url;
			if (videoUrl == null || videoUrl.length() == 0)
			{
				playCountView.setVisibility(ViewGroup.GONE);
				playCountView.setText("0");
			}
			else
			{
				playCountView.setVisibility(ViewGroup.VISIBLE);
				playCountView.setText(KasUtil.formatCount(albumInfo.viewCount));
			}
		}
	}

	/**
	 * 更新继续播放按钮
	 */
	protected void updateResumeButton()
	{
		// Shows the resume-play text when the history database has resume info for this item and
		// hides it otherwise. The layout must contain tv_resumeplay.
		TextView moreView = (TextView) findViewById(R.id.tv_resumeplay);
		if (null == albumInfo)
			return;
		DBManager_History.ResumeInfo resumeInfo = ((DBManager_History) HistoryVideoManager.getInstance().getDatabase())
				.getResumeInfo(albumInfo.itemId, albumInfo.itemType);
		String title = "0";
		if (null == resumeInfo)
		{
			moreView.setVisibility(ViewGroup.GONE);
		}
		else
		{
			if (moreView != null)
			{
				title = getString(R.string.STR_RESUMEPLAY);
			}
			moreView.setVisibility(ViewGroup.VISIBLE);
		}
		// The hidden view keeps the text "0".
		moreView.setText(title);
	}

	/**
	 * Sets the comment adapter's row count. A positive count switches it to row mode (state 0),
	 * while zero keeps whatever status it had. The combined multiAdapter wraps the list, so it is
	 * notified too.
	 */
	protected void refreshAdapter(int count)
	{
		if (albumAdapter != null)
		{
			if (count > 0)
			{
				albumAdapter.setState(0);
			}
			albumAdapter.setCount(count);
			albumAdapter.notifyDataSetChanged();
		}
		if (multiAdapter != null)
			multiAdapter.notifyDataSetChanged();
	}

	/**
	 * Same as refreshAdapter, for the recommend and video-list adapter.
	 */
	protected void refreshEfficientAdapter(int count)
	{
		if (efficientAdapter != null)
		{
			if (count > 0)
			{
				efficientAdapter.setLoadState(0);
			}
			efficientAdapter.setItemCount(count);
			efficientAdapter.notifyDataSetChanged();
		}
		if (multiAdapter != null)
			multiAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化headerView
	 */
	protected void initHeaderView()
	{
		// Builds the list header once; later calls return at once because emptyView is set. The
		// good and bad buttons reuse the vote listeners, the pay icon shows when payFlag is
		// non-zero, and the play and download buttons take whatever listeners are set at this
		// moment.
		if (null == emptyView)
		{
			emptyView = LayoutInflater.from(context).inflate(
					R.layout.albumvideosummary_headview, null);
			/* 初始化按钮 */
			Button downButton = (Button) emptyView.findViewById(R.id.btn_good);
			downButton.setOnClickListener(expandClickListener);
			Button upButton = (Button) emptyView.findViewById(R.id.btn_bad);
			upButton.setOnClickListener(collapseClickListener);
			ImageView payStatusImageView = (ImageView) emptyView
					.findViewById(R.id.iv_pay_icon);
			// With no album info yet, the pay icon stays hidden.
			if (null != albumInfo)
				payStatusImageView.setVisibility((KasUtil
						.toInt(albumInfo.payFlag) == 0) ? View.GONE
						: View.VISIBLE);
			else
				payStatusImageView.setVisibility(View.GONE);
			footerLayout = (LinearLayout) emptyView.findViewById(R.id.lin_album_score);
			bigScoreIcon = (ImageView) emptyView.findViewById(R.id.iv_score_big);
			favoriteIcon = (ImageView) emptyView.findViewById(R.id.iv_score_small);
			infoView = (TextView) emptyView.findViewById(R.id.tv_rate);
			progressBar = (ProgressBar) emptyView.findViewById(R.id.rating_bar);
			actionButton = (Button) emptyView.findViewById(R.id.btn_play);
			favoriteButton = (Button) emptyView.findViewById(R.id.btn_like);
			favoriteButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					shareAlbum();
				}
			});
			actionButton.setOnClickListener(playClickListener);
			downloadButton = (Button) emptyView.findViewById(R.id.btn_download);
			downloadButton.setOnClickListener(downloadClickListener);
			// 初始化最新视频
			initShotVideoItem();
			// 封面图片调整
			int width = VideoBox.getScreenWidth();
			// The cover width is a third of the screen after two margins of dip5_7, and its height
			// keeps a 155:230 ratio. For example, a 1080 px screen with dip5_7 at 21 px gives a
			// width of (1080 - 42) / 3 = 346 and a height of 346 * 230 / 155 = 513.
			final int dip5_7 = (int) KasUtil.applyDimension(1, 7.0F, this);
			width = (width - dip5_7 * 2) / 3;
			HttpThumbnailView cover = (HttpThumbnailView) emptyView
					.findViewById(R.id.online_album_cover_thumbnail);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(0, 0);
			llp.width = width;
			llp.height = width * 230 / 155;
			cover.setLayoutParams(llp);
			initReviewInput();
			// Added as a non-selectable header. The item click handlers treat list positions below
			// 2 as non-content.
			listView2.addHeaderView(emptyView, null, false);
			listView2.setRefreshAdapter(multiAdapter);
		}
	}

	/**
	 * Wires the inline input bar: submit sends through submitClickListener, and the audio button
	 * starts voice search.
	 */
	protected void initReviewInput()
	{
		searchEditText = (EditText) findViewById(R.id.et_review);
		actionButton2 = (Button) findViewById(R.id.btn_submit);
		actionButton2.setOnClickListener(submitClickListener);
		Button buttonAudio = (Button) findViewById(R.id.btn_audio);
		buttonAudio.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startVoiceSearch();
			}
		});
	}

	protected void initShotVideoItem()
	{
		shotVideoItemLayout = (RelativeLayout) emptyView.findViewById(R.id.rl_shotvideo_item);
		// albumInfo must be loaded by the time this row is tapped, because the intent reads its
		// id, type and title.
		shotVideoItemLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, Activity_ShotAlbumVideo.class);
				intent.putExtra("com.jalvebex.video.itemid", albumInfo.itemId);
				intent.putExtra("com.jalvebex.video.itemtype", albumInfo.itemType);
				intent.putExtra("com.jalvebex.video.videotitle", albumInfo.title);
				context.startActivity(intent);

			}

		});
	}
	/**
	 * Loads the cover image and makes the cover and the resume-play text start the album. context
	 * is cast to IDispThumbnail, so the activity must implement it.
	 */
	protected void bindHeaderActions(){
		if (null == albumInfo)
			return;
		HttpThumbnailView cover = (HttpThumbnailView) emptyView
				.findViewById(R.id.online_album_cover_thumbnail);
		cover.loadView(albumInfo.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, albumInfo.thumbPath, null, null,
				R.drawable.summary_thumb_bg);
		cover.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both taps refuse when AlbumManager's getCount2 is 0 or when playLimit is set to
				// anything but "0". For example, playLimit "" or "0" plays, while "1" shows the
				// cannot-play toast. A play also sends the feedback of shareAlbum2.
				if (AlbumManager.getInstance().getCount2() == 0)
				{// 专辑下架
					Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT)
							.show();
				}
				else if (albumInfo.playLimit != null && albumInfo.playLimit.length() > 0
						&& !albumInfo.playLimit.equalsIgnoreCase("0"))
				{

					Toast.makeText(context, R.string.str_video_cannotplay, Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					KasUtil.playAlbum(context, albumInfo.itemId, albumInfo.itemType);
					shareAlbum2();
				}

			}

		});
		// 继续播放
		TextView resumePlay = (TextView) emptyView.findViewById(R.id.tv_resumeplay);
		resumePlay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (AlbumManager.getInstance().getCount2() == 0)
				{// 专辑下架
					Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT)
							.show();
				}
				else if (albumInfo.playLimit != null && albumInfo.playLimit.length() > 0
						&& !albumInfo.playLimit.equalsIgnoreCase("0"))
				{

					Toast.makeText(context, R.string.str_video_cannotplay, Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					KasUtil.playAlbum(context, albumInfo.itemId, albumInfo.itemType);
					shareAlbum2();
				}

			}

		});

	}
	protected RelativeLayout		rootLayout		= null;

	/**
	 * 初始化header
	 */
	protected boolean initSummaryHead()
	{
		// Fills the header from albumInfo. It returns false and shows the error state when there
		// is no album or its title is the empty string; a null title is let through.
		boolean bResult = true;
		if (albumInfo == null || (albumInfo.title != null && albumInfo.title.length() == 0))
		{
			//设置列表的loadview
			setListState(2, getString(R.string.STR_SEARCH_NO_INFO));
			KasLog.error(logTag2, "initSummaryHeadView()----mAlbumInfo is null----");
			bResult = false;
		}
		else
		{
			// The popup and the list click handling are set up once, while popupWindow is still
			// null.
			if (popupWindow == null)
			{
				// Posted so initPopupWindowInfo runs after the current message, when the content
				// view can be found; otherwise it returns without building the popup.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						initPopupWindowInfo(android.R.id.content);
					}
				});
				listView2.setOnScrollListener(this);
				// List positions 0 and 1 are not content, so each handler ignores them and reads
				// the node or comment at arg2 - 2.
				listView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
					{
						if (currentTab == KAS_TAB.DYNAMIC)
						{
							handleDynamicClick(arg2);
						}
						else if (currentTab == KAS_TAB.RECOMMEND)
						{
							handleRecommendClick(arg2);
						}
						else if (currentTab == KAS_TAB.VIDEO_LIST)
						{
							handleVideoListClick(arg2);
						}
					}

					private void handleVideoListClick(int arg2)
					{
						// Acts only when the adapter is in row mode (load state 0), since a
						// loading or status row is not a node.
						if (arg2 >= 2 && efficientAdapter.getLoadState() == 0)
						{
							VideoNode videoNode = SubjectManager.getInstance().getNode(arg2 - 2);
							if (videoNode == null)
							{
								KasLog.debug(logTag2, "Activity online------node is null--");
							}
							else
							{
								// author serves as the item type: "1" opens an album and "5" an
								// album page. Any other type is a video, which must be playable
								// (mPlayable 0). author must be non-null here.
								if (videoNode.author.equalsIgnoreCase("1"))
								{
									KasUtil.openAlbum(context, String.valueOf(videoNode.mAlbumID), videoNode.author);
								}
								else if (videoNode.author.equalsIgnoreCase("5"))
								{
									KasUtil.openAlbumPage(context, String.valueOf(videoNode.mAlbumID), videoNode.author);
								}
								else
								{
									if (videoNode.mPlayable != 0)
									{
										//提示无法播放
										Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
									}
									else
									{
										// A source type of 0 plays types "2" and "3" in place and
										// opens the detail page for other types; any other source
										// type goes to startPayment.
										if (videoNode.mSourceType == 0)
										{
											if (videoNode.author.equalsIgnoreCase("3")
													|| videoNode.author.equalsIgnoreCase("2"))
											{
												KasUtil.playVideoNode(context, videoNode, 0);
											}
											else
											{
												KasUtil.openVideo(context, String.valueOf(videoNode.mVideoID), videoNode.author);
											}
										}
										else
										{
											startPayment(videoNode.mVideoID, arg2);
										}

									}
								}
							}
						}
					}

					// Handles a recommended item. It sends the click feedback (source album,
					// target, position, category) first, then opens an album by relaunching this
					// screen, plays or relaunches for a video, or starts payment.
					private void handleRecommendClick(int arg2)
					{
						if (arg2 >= 2 && efficientAdapter.getLoadState() == 0)
						{
							int position = arg2 - 2;
							VideoNode videoNode = RecommendManager.getInstance().getNode(position);
							if (videoNode == null)
							{
								KasLog.debug(logTag2, "Activity online------node is null--");
							}
							else
							{
								boolean bAlbum = false;
								if (videoNode.author != null && videoNode.author.equalsIgnoreCase("1"))
								{
									bAlbum = true;
								}
								String srcItemId = String.valueOf(albumId);
								String srcItemType = albumFlag2;
								String itemId = bAlbum ? String.valueOf(videoNode.mAlbumID) : String.valueOf(videoNode.mVideoID);
								String itemType = videoNode.author;
								SNSManager.getInstance().sendFeedback(srcItemId, srcItemType, itemId, itemType, position,videoNode.category);
								if (bAlbum)
								{
									// An album replaces the current screen through
									// relaunchWithRecommend rather than opening on top of it.
									relaunchWithRecommend(String.valueOf(videoNode.mAlbumID), videoNode.author);
								}
								else
								{
									if (videoNode.mSourceType == 0)
									{
										if (videoNode.author.equalsIgnoreCase("3")
												|| videoNode.author.equalsIgnoreCase("2"))
										{
											if (videoNode.mPlayable != 0)
											{
												//提示无法播放
												Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
											}
											else
											{
												KasUtil.playVideoNode(context, videoNode, 0);
												SNSManager.getInstance().sendPlayFeedback(srcItemId, srcItemType, itemId,
														itemType,videoNode.category);
											}
										}
										else
										{
											// Other video types relaunch this screen on the video,
											// carrying its sdi, list position and album id.
											relaunchWithVideo(String.valueOf(videoNode.mVideoID), videoNode.author, videoNode.mstrSdiOnServer, arg2,
													String.valueOf(videoNode.mAlbumID));
										}
									}
									else
									{
										startPayment(videoNode.mVideoID, arg2);
										SNSManager.getInstance().sendPlayFeedback(srcItemId, srcItemType, itemId,
												itemType,videoNode.category);
									}
								}
							}
						}
					}

					private void handleDynamicClick(int arg2)
					{
						if (arg2 >= 2)
						{
							// State 0 means real rows; the line index follows the comment database
							// order.
							if (albumAdapter.getState() == 0)
							{// 一切正常
								DBManager_Comment m = (DBManager_Comment) DBManager_Comment.getInstance();
								TimeLineItem line = m.getLine(arg2 - 2);// 注意，这个index是按DB中序号来的
								KasUtil.openTimeLine(context, line);
							}
						}
					}
				});
			}
			// Score icons, the source and description block and the resume button are only
			// refreshed when lastPageIndex is 8.
			if (lastPageIndex == 8)
			{//更新footerview
				if (albumInfo.itemScore != null && albumInfo.itemScore.length() > 0)
				{
					if (footerLayout != null)
					{
						footerLayout.setVisibility(View.VISIBLE);
					}
					// itemScore is split at the dot: "8.5" gives "8" for the big icon and "5" for
					// the small one, each found by KasUtil.getDrawableId with its name prefix. A
					// score without a dot, such as "8", leaves the icons as they were, and a part
					// with no drawable hides the whole footer.
					String[] scores = albumInfo.itemScore.split("\\.");
					if (scores.length > 1)
					{
						int resid = 0;
						if (scores[0] != null && scores[0].length() > 0)
						{
							resid = KasUtil.getDrawableId(context, scores[0], "iv_score_2_big_");
							if (resid != 0)
							{
								if (bigScoreIcon != null)
								{
									bigScoreIcon.setBackgroundResource(resid);
								}
							}
							else
							{
								if (footerLayout != null)
								{
									footerLayout.setVisibility(View.GONE);
								}
							}
						}
						if (scores[1] != null && scores[1].length() > 0)
						{
							resid = KasUtil.getDrawableId(context, scores[1], "iv_score_2_small_");
							if (resid != 0)
							{
								if (favoriteIcon != null)
								{
									favoriteIcon.setBackgroundResource(resid);
								}
							}
							else
							{
								if (footerLayout != null)
								{
									footerLayout.setVisibility(View.GONE);
								}
							}
						}
					}
				}
				else
				{
					if (footerLayout != null)
					{
						footerLayout.setVisibility(View.GONE);
					}
				}
				bindHeaderView(findViewById(android.R.id.content));
				updateResumeButton();
			}
			// countText comes from the base class and shows albumInfo.countInfo when present.
			if (countText != null)
			{
				countText.setText(albumInfo.countInfo);
			}
		}
		return bResult;
	}

	/**
	 * 供子类实现，这里不做处理
	 * @param index
	 */
	protected void onItemSelected(int index)
	{
	}

	/**
	 * The popup list of showPopupMenu(OnItemClickListener), whose tapped entry goes to processor
	 * as the string resource id of its text, with the type of the popup that was open.
	 */
	protected void showPopupMenu(final PopupMenuResultProcessor processor)
	{
		// The clicked row's text is the popup adapter's name at that position; it is turned back
		// into a string resource id for the processor.
		showPopupMenu(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				popupWindow.dismiss();
				String label = popupAdapter.getNames().get(position);
				processor.onPopupResult(view, stringIdOf(label), popupType);
			}
		});
	}

	/** The id of the app string with this text, 0 when there is none. */
	private int stringIdOf(String text)
	{
		// Scans every field of R.string by reflection and returns the first whose text equals the
		// given one, or 0 when none matches. Fields that cannot be read are skipped. Two resources
		// with equal text give whichever the reflection order lists first, and Java does not fix
		// that order.
		for (java.lang.reflect.Field f : R.string.class.getFields())
		{
			try
			{
				if (getString(f.getInt(null)).equals(text))
				{
					return f.getInt(null);
				}
			}
			catch (Exception e)
			{
			}
		}
		return 0;
	}

	/**
	 * Builds the album screen's popup list once the view with the given id (the content view) is
	 * in place. Its clicks are handled by popupType: WEB picks how the row at lastTabIndex plays,
	 * SDI picks the source site of the row at pendingIndex, TIMELINE runs a comment action.
	 */
	protected void initPopupWindowInfo(int parentId)
	{
		if (findViewById(parentId) == null)
		{
			return;
		}
		showPopupMenu(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				popupWindow.dismiss();
				switch (popupType) {
					case WEB: {
						// The WEB choices were listed in an order set by the row's count, so
						// positions are mapped back here: count 1 lists web then fullscreen, count
						// 2 lists web only, and any other count lists fullscreen then web.
						if (lastTabIndex >= 0) {
							Name n = nameList.get(lastTabIndex);
							if (n != null) {
								if (n.count == 1) {
									if (position == 0) {
										n.subtitle =getString(R.string.str_web);
									} else if (position == 1) {
										n.subtitle = getString(R.string.str_fullscreen);
									}
								} else if (n.count == 2) {
									n.subtitle = getString(R.string.str_web);
								} else {
									if (position == 0) {
										n.subtitle = getString(R.string.str_fullscreen);
									} else if (position == 1) {
										n.subtitle = getString(R.string.str_web);
									}
								}
								// Marks the mode as the user's own pick, which later SDI changes
								// respect.
								n.flag = true;
							}
							contentAdapter.notifyDataSetChanged();
						}
						break;
					}
					case SDI: {// sdi
						// pendingIndex is a display row. reverseIndex turns it into the page's
						// database index for videoManager, while nameList and the MapData list use
						// the display row directly.
						if (pendingIndex >= 0) {
							Name n = nameList.get(pendingIndex);
							ArrayList<MapData> list;
							MapData data;

							// node.sources must have an entry at the popup position for the row to
							// change.
							VideoNode node = videoManager.getNode(reverseIndex(pendingIndex));
							if (n != null) {
								if (node.sources != null && node.sources.size() > position) {
									SourceInfo info = node.sources.get(position);
									n.iconName = info.iconName;
									n.author =info.author;
									n.label = info.label;
									n.date = openPayPage(info.author);
									try {
										// A count that is not a number counts as 0.
										n.count = Integer.parseInt(info.count);
									} catch (NumberFormatException e) {
										n.count = 0;
									}
									// A manual pick is only overridden when the new source has
									// count 2; otherwise count 1 or 2 means web, and any other
									// count means fullscreen.
									if (n.flag) {
										if (n.count == 2) {
											n.subtitle = getString(R.string.str_web);
										}
									} else if (n.count == 2 ||n.count == 1) {
										n.subtitle = getString(R.string.str_web);
									} else {
										n.subtitle = getString(R.string.str_fullscreen);
									}
									//update


									if (mapDataByPage != null) {
										list = mapDataByPage.get(currentPage);
										if (list != null) {
											data = list.get(pendingIndex);
											// A downloaded row (3) keeps its state. Otherwise
											// sources whose KasUtil.getSourceType is 2 or 3 make
											// the row 4 or 5, a usable source turns an earlier 4
											// or 6 back into 2 and keeps a selection (1), and a
											// source failing isSourceOk marks the row 6.
											if (data != null && data.state != 3) {
												if(isSourceOk(info)) {
													int cn = KasUtil.getSourceType(info.author);
													if (cn == 2) {
														data.state = 4;
													}else if (cn == 3) {
														data.state = 5;
													} else if (data.state == 4 || data.state == 6) {
														data.state = 2;
													}
												} else {
													data.state = 6;
												}
												// The row remembers the chosen source's page URI for
												// DownloadListTask.
												data.key =n.author;
												list.set( pendingIndex, data);
												mapDataByPage.put(currentPage, list);
											}
										}
									}
								}
								// Without a dialog adapter, the subclass is told through
								// onItemSelected with the source's position.
								if (contentAdapter != null) {
									contentAdapter.notifyDataSetChanged();
								} else {
									onItemSelected(position);
								}
							}
						}
						break;
					}
					case TIMELINE: {
						handlePopupItemClick(arg0, position);
						break;
					}
					default:
						break;
				}

				// Cleared after every pick so a later click cannot act on a stale row.
				lastTabIndex = -1;
				pendingIndex = -1;
				contextPosition = -100;
			}
		});
	}

	/**
	 * 响应popupwindow的点击事件
	 * 处理点击后的情况
	 * @param arg0
	 * @param arg2
	 */
	protected void handlePopupItemClick(AdapterView<?> arg0, int arg2)
	{
		// Runs the TIMELINE action picked for the comment in contextPosition; -100 means no
		// comment is pending. The tapped label is matched against KasGlobalDef.commentActions to
		// find the action id.
		if (contextPosition > -100)
		{
			TimeLineItem line = null;
			if (contextPosition >= 0)
			{
				DBManager_Comment m = (DBManager_Comment) DBManager_Comment.getInstance();
				line = m.getLine(contextPosition);
			}
			else
			{
				int position = -contextPosition - 1;
				line = albumInfo.timeLineItems.get(position);
			}
			if (line != null)
			{
				PopupListAdapter adapter = (PopupListAdapter) arg0.getAdapter();
				String strItem = adapter.getNames().get(arg2);
				for (Object[] action : KasGlobalDef.commentActions)
				{
					if (action[0].equals(strItem))
					{
						// Action id 1 reports the author, 2 replies, 3 goes through
						// showCommentDialog with isPub false, and 4 shares the comment.
						switch ((Integer) action[1])
						{
							case 1:// 举报
							{
								KasUtil.reportUser(context, line.user.userId);
							}
								break;
							case 2:// 回复
							{
								replyToTimeLine(line);
							}
								break;
							case 3:
							{
								// Decodes contextPosition again: either a database index, or a hot
								// comment with hotFlag set.
								int actionId = 0;
								boolean hotFlag = false;
								if (contextPosition >= 0)
								{
									actionId = contextPosition;
									hotFlag = false;
								}
								else
								{
									actionId = 0 - contextPosition - 1;
									hotFlag = true;
								}
								showCommentDialog(actionId, false, hotFlag);
							}
								break;
							case 4:// 分享
							{
								// The shared item gets the album key and flag from the current
								// album, so the share points back to it.
								if (line.itemInfo == null)
								{
									line.itemInfo = new ItemInfo();
								}
								if(albumInfo != null)
								{
									line.itemInfo.albumFlag = KasUtil.parseAlbumFlag(albumInfo.albumKey);
									line.itemInfo.albumKey = albumInfo.albumKey;
								}
								shareTimeLineItem(line, activityClass);
							}
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Reopens this screen on another item. It reuses the current intent, so its other extras stay,
	 * and adds the new id and type, the current album as orgitem and the fromrecommend flag.
	 */
	private void relaunchWithRecommend(String newItemId, String newItemType)
	{
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		if (newItemId != null)
		{
			bundle.putString("com.jalvebex.video.itemid", newItemId);
		}
		if (newItemType != null)
		{
			bundle.putString("com.jalvebex.video.itemtype", newItemType);
		}
		bundle.putString("com.jalvebex.video.orgitemid", String.valueOf(albumId));
		bundle.putString("com.jalvebex.video.orgitemtype", albumFlag2);
		bundle.putBoolean("com.jalvebex.video.fromrecommend", true);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// A pending isSubmitting turns the relaunch into the notification action and is consumed
		// here.
		if (isSubmitting)
		{
			isSubmitting = false;
			intent.setAction("com.jalvebex.video.intent.notification");
		}
		// finish and start are each followed by overridePendingTransition(0, 0), and the intent
		// has FLAG_ACTIVITY_NO_ANIMATION, so the swap shows no animation.
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Like relaunchWithRecommend, but for a video: it also adds sdi when present, the list index
	 * and the album id.
	 */
	private void relaunchWithVideo(String videoId, String newItemType, String sdi, int index, String albumId)
	{
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		if (videoId != null)
		{
			bundle.putString("com.jalvebex.video.itemid", videoId);
		}
		if (newItemType != null)
		{
			bundle.putString("com.jalvebex.video.itemtype", newItemType);
		}
		if(sdi != null)
		{
			bundle.putString("com.jalvebex.video.sdi", sdi);
		}
		bundle.putInt("com.jalvebex.video.videoindex", index);
		bundle.putString("com.jalvebex.video.albumid", albumId);
		bundle.putBoolean("com.jalvebex.video.fromrecommend", true);
		// The parameter albumId shadows the field, so this.albumId is the album being left.
		bundle.putString("com.jalvebex.video.orgitemid", String.valueOf(this.albumId));
		bundle.putString("com.jalvebex.video.orgitemtype", albumFlag2);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (isSubmitting)
		{
			isSubmitting = false;
			intent.setAction("com.jalvebex.video.intent.notification");
		}
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Rebuilds the hot and new comment blocks inside the header on the dynamic tab; emptyView must
	 * be a LinearLayout. Views from an earlier call are found by tag and removed first, so
	 * repeated calls do not stack copies.
	 */
	protected void refreshHeaderLines()
	{
		if (currentTab == KAS_TAB.DYNAMIC)
		{
			LinearLayout mainLayout = (LinearLayout) emptyView;

			for (int i = 0; i < 3; i++)
			{
				View hotView = mainLayout.findViewWithTag("taghotline" + i);
				if (hotView != null)
				{
					mainLayout.removeView(hotView);
				}
			}
			View hotView = mainLayout.findViewWithTag("taghotlinetitle");
			if (hotView != null)
			{
				mainLayout.removeView(hotView);
			}
			View hotViewBottom = mainLayout.findViewWithTag("taghotlinebottom");
			if (hotViewBottom != null)
			{
				mainLayout.removeView(hotViewBottom);
			}
			View view = mainLayout.findViewWithTag("taglinetitle");
			if (view != null)
			{
				mainLayout.removeView(view);
			}
			//先add 热门评论
			int hotLinesCount = 0;
			LayoutInflater inflater = LayoutInflater.from(context);
			if (albumInfo != null && albumInfo.timeLineItems != null && albumInfo.timeLineItems.size() > 0)
			{
				// At most three hot comments are shown, with a title row carrying the hot icon
				// before the first.
				hotLinesCount = Math.min(3, albumInfo.timeLineItems.size());
				for (int i = 0; i < hotLinesCount; i++)
				{
					if (i == 0)
					{
						view = inflater.inflate(R.layout.line_title, null);
						view.findViewById(R.id.rl_content).setPadding((int) getResources().getDimension(R.dimen.channel_item_padding), 0,
								(int) getResources().getDimension(R.dimen.channel_item_padding), 0);
						View arrow = view.findViewById(R.id.iv_arrow);
						arrow.setVisibility(View.VISIBLE);
						TextView txtView = (TextView) view.findViewById(R.id.tv_title);
						Drawable drable = getResources().getDrawable(R.drawable.hot_line_icon);
						drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
						txtView.setCompoundDrawables(drable, null, null, null);
						View btnRefresh = view.findViewById(R.id.btn_refresh);
						btnRefresh.setVisibility(View.INVISIBLE);
						txtView.setText(getString(R.string.str_hotline));
						view.setTag("taghotlinetitle");
						view.setOnClickListener(hotTimelineClickListener);
						mainLayout.addView(view);
					}
					view = inflater.inflate(R.layout.albumpage_list_item, null);
					view.findViewById(R.id.ll_loading).setVisibility(View.GONE);
					if (i == 0)
					{
						view.findViewById(R.id.rl_dynamic).setPadding((int) getResources().getDimension(R.dimen.channel_item_padding), 0,
								(int) getResources().getDimension(R.dimen.channel_item_padding), 0);
					}
					CommentAdapterTool.ViewHolder holder = new CommentAdapterTool.ViewHolder();
					commentAdapterTool.bindViews(holder, view);
					holder.contentView.setOnTouchListener(moreTouchListener);
					// Each hot row's button opens that comment from the hot list (isPub true, hot
					// source).
					holder.moreButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Integer position = (Integer) v.getTag();
							showCommentDialog(position, true, true);
						}
					});
					TimeLineItem item = albumInfo.timeLineItems.get(i);
					commentAdapterTool.fillItem(holder, i, item);
					view.setTag("taghotline" + i);
					view.setOnClickListener(timelineItemClickListener);
					mainLayout.addView(view);
				}
			}
			// The new-comment title appears only when the album reports a comment count other than
			// "" and "0"; commentCount must be non-null. Case 67 later replaces its count text.
			if (albumInfo != null && !albumInfo.commentCount.equals("") && !albumInfo.commentCount.equals("0"))
			{
				//新评论
				view = inflater.inflate(R.layout.line_title, null);
				// A one-pixel top padding separates it from hot rows above; there is none when no
				// hot rows were added.
				int nTop = hotLinesCount == 0 ? 0 : 1;
				view.findViewById(R.id.rl_content).setPadding((int) getResources().getDimension(R.dimen.channel_item_padding), nTop,
						(int) getResources().getDimension(R.dimen.channel_item_padding), 0);
				TextView txtView = (TextView) view.findViewById(R.id.tv_title);
				Drawable drable = getResources().getDrawable(R.drawable.new_line_icon);
				drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
				txtView.setCompoundDrawables(drable, null, null, null);
				hintText = (TextView) view.findViewById(R.id.tv_count);
				Button btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
				hintText.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.VISIBLE);
				txtView.setText(getString(R.string.str_newline));
				hintText.setText(String.format(Locale.CHINA, getString(R.string.str_reply_count), albumInfo.commentCount));
				btnRefresh.setOnClickListener(refreshClickListener);
				view.setTag("taglinetitle");
				mainLayout.addView(view);
			}
		}
	}

	/**
	 * 处理完成的销毁工作
	 */
	protected void releaseViews()
	{
		// Drops the name list, the header and vote views, the listeners and the album info, and
		// cancels the hint. Methods that touch those views or albumInfo must not run afterwards.
		if (nameList != null)
		{
			nameList.clear();
			nameList = null;
		}
		loadingProgress = null;
		headerImage = null;
		statusText = null;
		emptyView = null;
		searchEditText = null;
		actionButton2 = null;
		submitClickListener = null;
		expandClickListener = null;
		collapseClickListener = null;
		backClickListener = null;
		leftButton = null;
		infoView = null;
		progressBar = null;
		footerLayout = null;
		bigScoreIcon = null;
		favoriteIcon = null;
		if (albumInfo != null)
		{
			albumInfo.release();
			albumInfo = null;
		}

		if (screenHint != null)
		{
			screenHint.cancel();
			screenHint = null;
		}
	}

	/**
	 * Requests the next page when the last visible position passes counter - 1. counter already
	 * includes the loading row that cases 65 and 67 add when the count is a whole number of pages,
	 * and hasMoreData acts as the in-flight flag that allows one request at a time.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (currentTab == KAS_TAB.DYNAMIC)
		{
			// For comments, size is counter - 1, or counter + albumCount when albumCount is
			// positive. With pageSize 20 and 20 rows loaded, counter is 21 and size is 20, so once
			// position 20 is visible and hasMore holds, comments are requested with albumCount as
			// the offset.
			int size = counter - 1;
			if (albumCount > 0)
			{
				size = counter + albumCount;
			}
			//找评论，是否reach到底
			//同时如果没有在读，且currentpage是被页大小的整数倍,且hasmore为true，就读下一页
			if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE && hasMore && size % pageSize == 0
					&& !hasMoreData)
			{
				hasMoreData = true;
				CommentManager.getInstance().requestComments(Integer.valueOf(albumId).toString(), albumCount);
			}
		}
		else if (currentTab == KAS_TAB.RECOMMEND)
		{
			// Recommendations also need batchReached, and counter - 1 must be a whole number of
			// pages.
			if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE && (counter - 1) % pageSize == 0
					&& batchReached && !hasMoreData)
			{//最后一个可见的序号，看见第几项了，所以需要-1
				hasMoreData = true;
				RecommendManager.getInstance().nextPage();
			}
		}
		else if (currentTab == KAS_TAB.VIDEO_LIST)
		{
			if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE && (counter - 1) % pageSize == 0
					&& batchReached && !hasMoreData)
			{//最后一个可见的序号，看见第几项了，所以需要-1
				hasMoreData = true;
				SubjectManager.getInstance().loadNextPage();
			}
		}
		// A pinned-header list moves its sticky header with the first visible row.
		if (view != null && view instanceof KasPinnedHeaderListView)
		{// for sticky header view
			((KasPinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Scroll state handling lives in the base class.
		setScrollState(view, scrollState);
	}
	/**
	 * How many more comments the local database holds than the album reports, computed in case 67;
	 * 0 when it holds no more.
	 */
	protected int newAddedCommentCount = 0;
	protected String pendingCommentText = null;
	protected Button albumButton = null;
	/**
	 * Album up-vote count from case 78, drawn with badCount by showVoteCount.
	 */
	protected int goodCount = 0;
	protected TextView titleText = null;
	protected ImageView albumImage = null;
	/**
	 * isOnline value used when case 46 reopens the episode dialog after the item info arrives.
	 */
	protected boolean dialogFlag = false;
	/**
	 * Recommendation load flag set by cases 231 to 233.
	 */
	protected boolean recommendLoading = true;

	/**
	 * Handles manager results on the UI thread. The type goes through getMsgTypeSwitchMap to a
	 * case number; unmatched types go to the base class, and cases 72 and 80 also pass through it
	 * before their own work.
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		KasLog.info(logTag2, "onMsg type: " + msg.getType());
		// the table maps each message type to the case number handled below
		switch(getMsgTypeSwitchMap()[msg.getType().ordinal()])
		{
		// Login result; arg1 0 is success. The favorite state is checked again, and arg2, the
		// request code given to login, picks the action to resume.
		case 40:
			if(msg.getArg1()==0)
			{
				sendSnsRecord(String.valueOf(albumId), albumFlag2);
				switch(msg.getArg2())
				{
				// 102 redraws the vote counts, 118 sends the pending comment, 119 repeats the
				// album vote, 121 asks for pay authorisation, 125 continues a share and 139 opens
				// the download dialog.
				case 102:
					showVoteCount(goodCount, badCount);
					break;
				case 118:
					CommentManager.getInstance().addComment2(Integer.valueOf(albumId).toString(), albumFlag2, albumTitle, 0, null);
					break;
				case 119:
					if(!commentFlag)
						CommentManager.getInstance().replyToComment(Integer.valueOf(albumId).toString(), albumFlag2, "0");
					else
						CommentManager.getInstance().replyToComment(Integer.valueOf(albumId).toString(), albumFlag2, "1");
					break;
				case 121:
					showProgress(getResources().getString(R.string.STR_PAY_ENTERING));
					SNSManager.getInstance().requestPayAuth(String.valueOf(payStatus));
					break;
				case 125:
					{
						// The message object must be the Integer index the share was waiting on.
						int index = (Integer)msg.getObject();
						if(itemHandler!=null)
							itemHandler.handle(index, albumId, albumId, albumFlag2, null);
					}
					break;
				case 139:
					showSelectionDialog(context, false);
					break;
				default:
					break;
				}
			}
			else
				KasLog.warn(logTag2, "login failed");
			break;
		// Item info load starting: the page is marked paused and, if the episode dialog is open,
		// the dialog shows loading with no rows.
		case 44:
			isPaused = true;
			if(dialog!=null && dialog.isShowing())
			{
				showLoading2(true);
				if(contentAdapter!=null)
				{
					contentAdapter.setCount(0);
					contentAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 45:
			// When arg1 is positive, the manager chosen by lastPageIndex loads the stored rows.
			// The break then skips the refresh and onRefreshComplete until its COMPLETE arrives.
			if(msg.getArg1()>0)
			{
				if(lastPageIndex==8 || lastPageIndex==49)
					AlbumManager.getInstance().loadMore();
				else if(lastPageIndex==48 || lastPageIndex==14)
					AlbumVideoManager.getInstance().loadMore();
				break;
			}
			// arg1 0 means nothing was stored: an open dialog shows the empty text, otherwise the
			// page redraws from what the managers already hold.
			if(dialog!=null && dialog.isShowing())
			{
				isPaused = false;
				showEmptyView(true, getString(R.string.s_no_video_found));
			}
			else
				refreshAlbum();
			listView2.onRefreshComplete();
			break;
		// Item info done. arg2 0 is success with arg1 rows: an open dialog either shows empty or
		// is rebuilt with dialogFlag as its mode, and the page shows the album or the no-video
		// error. Any other arg2 shows the busy error and unpauses.
		case 46:
			if(msg.getArg2()==0)
			{
				int count = msg.getArg1();
				if(dialog!=null && dialog.isShowing())
				{
					showLoading2(false);
					if(count<=0)
						showEmptyView(true, getString(R.string.s_no_video_found));
					else
					{
						showEmptyView(false, null);
						showSelectionDialog(context, dialogFlag);
					}
				}
				if(count<=0)
					setListState(2, getString(R.string.s_no_video_found));
				else
					refreshAlbum();
			}
			else
			{
				setListState(2, getString(R.string.s_network_busy));
				isPaused = false;
			}
			listView2.onRefreshComplete();
			break;
		// Favorite add started; the progress carries the add text, which case 51 uses to dismiss
		// the same progress.
		case 50:
			showProgress(getString(R.string.str_add_favorite));
			break;
		case 51:
			dismissProgressFor(getString(R.string.str_add_favorite));
			if(msg.getArg1()==0)
			{
				dismissFolderPicker();
				if(!inBackground)
					showOnScreenHint(getString(R.string.str_add_favorite_succeed));
				// The "1" config flag is set on both add and remove success.
				putConfigFlag("1", true);
				isFavorite = true;
				if(favoriteButton!=null)
					favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.album_like_fav, 0, 0);
				if(collectButton!=null)
					collectButton.setBackgroundResource(R.drawable.action_bar_collect_fav);
			}
			else
			{
				if(!inBackground)
					showOnScreenHint(getString(R.string.str_add_favorite_fail));
			}
			break;
		case 52:
			showProgress(getString(R.string.STR_DELETING));
			break;
		// Favorite removal finished: on success the header icons return to normal; a failure shows
		// a hint while in the foreground.
		case 53:
			dismissProgressFor(getString(R.string.STR_DELETING));
			if(msg.getArg1()==0)
			{
				putConfigFlag("1", true);
				isFavorite = false;
				if(favoriteButton!=null)
					favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.album_like_selector, 0, 0);
				if(collectButton!=null)
					collectButton.setBackgroundResource(R.drawable.ab_collect_selector);
			}
			else
			{
				if(!inBackground)
					showOnScreenHint(getString(R.string.str_del_favorite_fail));
			}
			break;
		// Comment load starting with arg1 rows known. A count that is a whole number of pages gets
		// one extra row for loading more: with pageSize 20, arg1 40 becomes counter 41 and row 40
		// shows the spinner. The MAX_VALUE test keeps the increment from overflowing.
		case 65:
			hasComments = false;
			counter = msg.getArg1();
			if(counter<Integer.MAX_VALUE && counter%pageSize==0 && counter>0)//one more row for "load more"
			{
				counter++;
				KasLog.debug(logTag2, "staRT SEARCH+++++count:"+counter);
			}
			if(!isPaused && counter>0)
				refreshAdapter(counter);
			break;
		// Comment rows stored; an error goes to handleError. If a next page was in flight, its
		// loading row is dropped first. New rows make CommentManager load them (case 67 follows),
		// while none means the list is final and is shown or replaced by the no-comment status.
		case 66:
			{
				if(msg.getArg2()!=0)
				{
					handleError(msg, false);
					hasComments = true;
					break;
				}
				int count = msg.getArg1();
				if(counter>0 && hasMoreData)
					counter--;
				if(count>0)
					CommentManager.getInstance().loadMore();
				else
				{
					hasComments = true;
					if(!isPaused)
					{
						if(counter>0)
							refreshAdapter(counter);
						else
						{
							albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
							if(multiAdapter!=null)
								multiAdapter.notifyDataSetChanged();
						}
					}
				}
				// The next-page request is over either way, so onScroll may ask again.
				hasMoreData = false;
			}
			break;
		// Comment load done, with arg1 rows.
		case 67:
			if(msg.getArg2()==0)
			{
				hasMoreData = false;
				counter = msg.getArg1();
				if(counter<=0)
				{
					if(!isPaused)
						albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
				else
				{
					hasMore = true;
					int albumCount;
					if(albumInfo!=null)
						albumCount = KasUtil.toInt(albumInfo.commentCount);
					else
						albumCount = 0;
					// hintText shows the count held locally; more local comments than reported,
					// for example 45 against 40, gives newAddedCommentCount 5. The local
					// albumCount here shadows the field and holds the reported total.
					int localCount = ((DBManager_Comment)DBManager_Comment.getInstance()).getCommentCount(String.valueOf(albumId), albumFlag2);
					if(hintText!=null)
						hintText.setText(String.format(Locale.CHINA, getString(R.string.str_reply_count), String.valueOf(localCount)));
					if(localCount>albumCount)
					{
						newAddedCommentCount = localCount - albumCount;
						KasLog.info(logTag2, "mNewAddedComment = "+newAddedCommentCount);
					}
					else
						newAddedCommentCount = 0;
					// When the count equals the album's reported non-zero total, for example 40 of
					// 40, there is nothing more to page, so hasMore is cleared and no loading row
					// is added.
					if(counter==albumCount && albumCount!=0)
						hasMore = false;
					else if(counter<Integer.MAX_VALUE && counter%pageSize==0 && counter>0)//one more row for "load more"
					{
						counter++;
						KasLog.debug(logTag2, "+++++count:"+counter);
					}
					KasLog.info(logTag2, "check search, end search");
					if(!isPaused)
					{
						setListState(0, (String)null);
						refreshAdapter(counter);
					}
				}
			}
			else
			{
				handleError(msg, false);
				hasComments = true;
			}
			// Set on both paths so refreshList and reloadAlbum work again.
			hasComments = true;
			break;
		// Comment send started; isDataDirty blocks new sends until case 72 or 80.
		case 71:
			isDataDirty = true;
			showProgress(getString(R.string.STR_ADDING));
			break;
		case 72:
			dismissProgressFor(getString(R.string.STR_ADDING));
			// falls through to the shared completion handling
		case 80:
			{
				// The message is shared with the other receivers, so its type is left as it came.
				boolean isAddComment = msg.getType()==IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE;
				// The base class sees the result first; the type was read before the call.
				super.onMsg2(msg);
				if(msg.getArg1()==0)
				{
					if(isAddComment)
					{
						if(searchEditText!=null)
							searchEditText.setText("");
						// After a new comment, lastPageIndex 8 reloads everything through
						// refreshList and sets config flag "2"; other pages reload only the
						// timeline.
						if(lastPageIndex==8)
						{
							refreshList();
							putConfigFlag("2", true);
						}
						else
							reloadAlbum();
					}
					else if(!inBackground)
						Toast.makeText(this, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
				}
				isDataDirty = false;
			}
			break;
		case 75:
			commentVoting = true;
			break;
		// Comment vote result: arg1 is the error, and the object is a [good, bad] pair of count
		// strings for currentTimeLineItem.
		case 76:
			{
				int error = msg.getArg1();
				String[] s;
				if(msg.getObject()!=null)
					s = (String[])msg.getObject();
				else
					s = null;
				commentVoting = false;
				if(error==0)
				{
					if(s!=null && currentTimeLineItem!=null)
					{
						// Unchanged counts end the case early, without recording the vote.
						if(currentTimeLineItem.goodCount.equals(s[0]) && currentTimeLineItem.badCount.equals(s[1]))
						{
							KasLog.warn(logTag2, "same value");
							break;
						}
						KasLog.debug(logTag2, "good="+s[0]+"  bad="+s[1]);
						currentTimeLineItem.goodCount = s[0];
						currentTimeLineItem.badCount = s[1];
						// A top-level comment (no parentId) lives in the default comment table, so
						// the list is reloaded from it. A reply lives in the album's table, so the
						// album info is reloaded and redrawn.
						if(currentTimeLineItem.parentId==null)
						{
							String table = DBManager_Comment.getInstance().getDefaultTableName();
							((DBManager_Comment)DBManager_Comment.getInstance()).updateTimeLineItem(currentTimeLineItem, table);
							CommentManager.getInstance().loadMore();
							albumAdapter.notifyDataSetChanged();
						}
						else
						{
							String table = DBManager_Comment.getAlbumTableName(albumInfo.itemId, albumInfo.itemType, false);
							((DBManager_Comment)DBManager_Comment.getInstance()).updateTimeLineItem(currentTimeLineItem, table);
							if(lastPageIndex==8 || lastPageIndex==49)
								albumInfo = AlbumManager.getInstance().getAlbumInfo(albumId);
							else
								albumInfo = AlbumVideoManager.getInstance().getAlbumInfo(albumId);
							refreshAlbum();
						}
						// Records the vote under the comment's "itemId_itemType".
						KasConfigManager.getInstance().switchMap.put(currentTimeLineItem.itemId+"_"+currentTimeLineItem.itemType, true);
					}
				}
				else if(error==4120)
				{
					// Error 4120 is handled like a vote already made: it is recorded and the voted
					// toast is shown. Other errors show the busy toast.
					KasConfigManager.getInstance().switchMap.put(currentTimeLineItem.itemId+"_"+currentTimeLineItem.itemType, true);
					if(!inBackground)
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!inBackground)
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 77:
			loading = true;
			break;
		// Album vote result: arg1 is the error and the object is [good, bad]. On success the
		// counts go into albumInfo and are saved by the manager that lastPageIndex picks, the
		// album id is marked true in switchMap, which vote checks, and the header is redrawn.
		case 78:
			{
				int error = msg.getArg1();
				String[] s;
				if(msg.getObject()!=null)
					s = (String[])msg.getObject();
				else
					s = null;
				loading = false;
				if(error==0)
				{
					if(s!=null)
					{
						goodCount = KasUtil.toInt(s[0]);
						badCount = KasUtil.toInt(s[1]);
					}
					if(albumInfo!=null)
					{
						albumInfo.goodCount = Integer.valueOf(goodCount).toString();
						albumInfo.badCount = Integer.valueOf(badCount).toString();
						if(lastPageIndex==8 || lastPageIndex==49)
							AlbumManager.getInstance().saveAlbumInfo(albumInfo);
						else if(lastPageIndex==48)
							AlbumVideoManager.getInstance().saveAlbumInfo(albumInfo);
					}
					KasConfigManager.getInstance().switchMap.put(String.valueOf(albumId), true);
					showVoteCount(goodCount, badCount);
				}
				else if(error==4120)
				{
					KasConfigManager.getInstance().switchMap.put(String.valueOf(albumId), true);
					if(!inBackground)
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!inBackground)
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Share forwarding for the current album. For item type "1" the share id is the item id,
		// so itemId "123" gives 123; for other types it is 0. itemType must be non-null.
		case 87:
			if(albumInfo!=null)
			{
				String flag = albumInfo.itemType;
				int videoId = KasUtil.toInt(albumInfo.itemId);
				int shareId;
				if(flag.equals("1"))
				{
					videoId = KasUtil.toInt(albumInfo.itemId);
					shareId = videoId;
				}
				else
					shareId = 0;
				forwardToShareWithFlag(msg, shareId, videoId, flag, null);
			}
			break;
		// Same as case 87, but forwarded through forwardToShare.
		case 88:
			if(albumInfo!=null)
			{
				String flag = albumInfo.itemType;
				int videoId = KasUtil.toInt(albumInfo.itemId);
				int shareId;
				if(flag.equals("1"))
				{
					videoId = KasUtil.toInt(albumInfo.itemId);
					shareId = videoId;
				}
				else
					shareId = 0;
				forwardToShare(msg, shareId, videoId, flag, null);
			}
			break;
		// Pay result. The progress is closed, and the result is used only when arg2 matches the
		// current payStatus, so an answer to an older request is ignored.
		case 89:
			dismissProgressFor(getString(R.string.STR_PAY_ENTERING));
			if(payStatus==msg.getArg2())
				onPayAuthResult(msg.getArg1(), (PayAuthInfo)msg.getObject());
			break;
		case 90:
			showProgress(getString(R.string.STR_ADDING));
			break;
		// User category added; the result is handled by the base class with this album's id and
		// type.
		case 91:
			if(albumInfo!=null)
			{
				String flag = albumInfo.itemType;
				onAddCategoryResult(msg, KasUtil.toInt(albumInfo.itemId), flag);
			}
			break;
		case 96:
			forwardToShareClass(msg, activityClass);
			break;
		// Shot list arrived. The header's arrow shows by default and is hidden when shots exist.
		// The shot block shows only on the dynamic tab and is hidden when the result failed or is
		// empty.
		case 168:
			{
				shotItem = (ShotListItem)msg.getObject();
				ImageView arrowIV2 = (ImageView)findViewById(R.id.iv_arrow_icon);
				if(arrowIV2!=null)
					arrowIV2.setVisibility(View.VISIBLE);
				if(albumInfo!=null && emptyView!=null)
				{
					if(msg.getArg2()==0 && shotItem!=null && shotItem.shots!=null && shotItem.shots.size()>0)
					{
						if(currentTab==KAS_TAB.DYNAMIC)
						{
							emptyView.findViewById(R.id.ll_shot_video).setVisibility(View.VISIBLE);
							updateShotVideos(shotItem);
						}
						if(arrowIV2!=null)
							arrowIV2.setVisibility(View.GONE);
					}
					else
						emptyView.findViewById(R.id.ll_shot_video).setVisibility(View.GONE);
				}
			}
			break;
		// Opens the favorite folder picker with the user's stored categories when both they and
		// the album are present.
		case 211:
			{
				ArrayList<Category> array = loadUserCategories(null);
				if(albumInfo!=null && array!=null)
					showFolderPicker(context, KasUtil.toInt(albumInfo.itemId), albumInfo.itemType, array,
							getString(R.string.str_add_favorite));
			}
			break;
		case 227:
			// a match the server keeps for the user: its reminder is stored for the message service, which shows it at its start
			if(msg.getExtra()==0)
			{
				((DBManager_Match)DBManager_Match.getInstance()).save((WatchingNotify)msg.getData());
				startService(new Intent(this, MessageService.class));
			}
			break;
		// Recommendation load starting: counter is taken from arg1 and adjusted by
		// incrementCounter before the adapter is sized.
		case 231:
			recommendLoading = false;
			counter = msg.getArg1();
			incrementCounter();
			if(counter>0)
				refreshEfficientAdapter(counter);
			break;
		case 232:
			{
				if(msg.getArg2()!=0)
				{
					handleError(msg, false);
					recommendLoading = true;
					break;
				}
				int count = msg.getArg1();
				// The recommend paging mirrors the comment paging: the "load more" row is removed,
				// then either the rows just stored are read (their end is TYPE_SAMEITEMS_COMPLETE) or the final list is shown.
				if(counter>0 && hasMoreData)
					counter--;
				if(count>0)
					RecommendManager.getInstance().loadMore();
				else
				{
					recommendLoading = true;
					if(counter>0)
					{
						refreshEfficientAdapter(counter);
						recommendLoading = false;
					}
					else
					{
						efficientAdapter.setLoading(2, getString(R.string.s_no_video));
						if(multiAdapter!=null)
							multiAdapter.notifyDataSetChanged();
					}
				}
				hasMoreData = false;
			}
			break;
		// Recommendations done. Zero rows shows the no-video text; otherwise the count is adjusted
		// and shown. recommendLoading is set again at the end on every path.
		case 233:
			counter = msg.getArg1();
			if(msg.getArg2()==0)
			{
				hasMoreData = false;
				KasLog.debug(logTag2, "RECOMMEND = "+counter);
				if(counter<=0)
				{
					efficientAdapter.setLoading(2, getString(R.string.s_no_video));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
				else
				{
					incrementCounter();
					refreshEfficientAdapter(counter);
				}
			}
			else
				handleError(msg, false);
			recommendLoading = true;
			break;
		default:
			super.onMsg2(msg);
			break;
		}
	}

	/**
	 * Only shows loading; a false argument does nothing, and showEmptyView is what hides the
	 * loading bar.
	 */
	protected void showLoading2(boolean isLoading)
	{
		if(loadingBar!=null && isLoading)
		{
			backImage.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows or hides the dialog's retry image and message, and hides the loading bar either way.
	 * The dialog must have been built.
	 */
	protected void showEmptyView(boolean isShow, String s)
	{
		if(isShow)
		{
			backImage.setVisibility(View.VISIBLE);
			if(s!=null)
				emptyText.setText(s);
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			backImage.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Fills the header's shot block: the count text, blank for a null item or a count of 0 or
	 * less, and up to three thumbnails.
	 */
	protected void updateShotVideos(ShotListItem item)
	{
		MarqueeTextView titleTV = (MarqueeTextView)findViewById(R.id.tv_shotvideo_count);
		if(titleTV!=null)
		{
			if(item==null)
				titleTV.setText("");
			else
			{
				if(KasUtil.toInt(item.count)>0)
					titleTV.setText(KasUtil.formatCount(item.count));
				else
					titleTV.setText("");
				if(item.shots!=null && item.shots.size()>0)
				{
					HttpThumbnailView thumb = null;
					ShotInfo detail = null;
					String strUrl = null;
					String key = null;
					int size = item.shots.size();
					// only the first three shots have a thumbnail slot
					for(int i=0; i<size; i++)
					{
						// Only the first three shots have a thumbnail view; later ones are skipped
						// by continue.
						switch(i)
						{
						case 0:
							thumb = (HttpThumbnailView)findViewById(R.id.pic_icon_1);
							thumb.setVisibility(View.VISIBLE);
							break;
						case 1:
							thumb = (HttpThumbnailView)findViewById(R.id.pic_icon_2);
							thumb.setVisibility(View.VISIBLE);
							break;
						case 2:
							thumb = (HttpThumbnailView)findViewById(R.id.pic_icon_3);
							thumb.setVisibility(View.VISIBLE);
							break;
						default:
							continue;
						}
						if(thumb!=null)
						{
							detail = item.shots.get(i);
							if(detail!=null)
							{
								strUrl = detail.thumbUrl;
								// The thumbnail's cache key is derived from its URL.
								key = KasUtil.urlToKey(strUrl);
								thumb.loadView(strUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, key, null,
										null, R.drawable.default_thumbnail);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reports a failed load. With counter at 0 or less the first page failed, and the error goes
	 * to the whole page (isHavePrompt), the comment adapter or the recommend adapter, depending on
	 * the message type. Otherwise a next page failed and only a toast is shown.
	 */
	protected void handleError(IMsg msg, boolean isHavePrompt)
	{
		KasLog.debug(logTag2, "dealError = "+ msg.getType());
		if(counter<=0)
		{
			// For arg2 values 501 to 504 and 1001, the connection flags are checked: with neither
			// wifi nor mobile the no-wifi text is shown; otherwise the busy text is shown, as for
			// any other code.
			if(msg.getArg2()!=504 && msg.getArg2()!=503 && msg.getArg2()!=501
					&& msg.getArg2()!=502 && msg.getArg2()!=1001)
			{
				if(isHavePrompt)
					setListState(2, getString(R.string.s_network_busy));
				else if(msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY ||
						msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE)
				{
					albumAdapter.showStatus(2, getString(R.string.s_network_busy));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
				else if(msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_DB_READY || msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE
						|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_DB_READY
						|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE)
				{
					efficientAdapter.setLoading(2, getString(R.string.s_network_busy));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
			}
			else if(!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
			{
				if(isHavePrompt)
					setListState(2, getString(R.string.s_no_wifi));
				else if(msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY
						|| msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE
						|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_DB_READY
						|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE)
				{
					albumAdapter.showStatus(2, getString(R.string.s_no_wifi));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
				else if(msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_DB_READY || msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE)
				{
					efficientAdapter.setLoading(2, getString(R.string.s_no_wifi));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
			}
			else if(isHavePrompt)
				setListState(2, getString(R.string.s_network_busy));
			else if(msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY ||
					msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE)
			{
				albumAdapter.showStatus(2, getString(R.string.s_network_busy));
				if(multiAdapter!=null)
					multiAdapter.notifyDataSetChanged();
			}
			else if(msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_DB_READY || msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE
					|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_DB_READY || msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE)
			{
				efficientAdapter.setLoading(2, getString(R.string.s_network_busy));
				if(multiAdapter!=null)
					multiAdapter.notifyDataSetChanged();
			}
		}
		else//loading the next page failed
		{
			KasLog.info(logTag2, "next page time out");
			if(!inBackground)
				Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			// The list steps back one row and the in-flight flag is cleared, so scrolling to the
			// end can request the page again.
			int position = listView2.getFirstVisiblePosition();
			listView2.setSelection(position-1);
			hasMoreData = false;
		}
	}
	protected boolean autoRefresh = true;
	/** Acts on a list item once the login it waited for (request 125) has finished. */
	public interface ItemHandler
	{
		void handle(int index, int itemId, int albumId, String itemType, Object extra);
	}
	/** The share that asked for the sign-in goes on from the sheet to the site picked (index). */
	protected ItemHandler itemHandler = new ItemHandler()
	{
		@Override
		public void handle(int index, int itemId, int albumId, String itemType, Object extra)
		{
			if(shareHelper != null)
				shareHelper.continueShare(index, itemId, albumId, itemType, null);
		}
	};
	/** This album's voted flag, as restored from KasConfigManager.switchMap on open. */
	protected boolean voted = false;
	/** Episodes the user's own comment counts beyond the album's video count. */
	protected int mNewAddedComment = 0;
	protected boolean needReload = false;
	protected boolean isEditing = false;
	protected int albumPosition = 0;
	/**
	 * Reloads albumInfo from the manager chosen by lastPageIndex and redraws the page; it returns
	 * false and shows the no-video error when there is none.
	 */
	protected boolean refreshAlbum()
	{
		setListState(0, null);
		boolean isRefreshSuccess = true;

		if (lastPageIndex == 8 || lastPageIndex == 49)
		{
			albumInfo = AlbumManager.getInstance().getAlbumInfo(albumId);
		}
		else
		{
			albumInfo = AlbumVideoManager.getInstance().getAlbumInfo(albumId);
		}
		
		if (albumInfo == null)
		{
			setListState(2, getString(R.string.s_no_video));
			isRefreshSuccess = false;
		}
		else
		{
			albumFlag = albumInfo.albumType;
			
			// The review layout is rl_review for item type "0" or album type "1"; any other album
			// switches the page type to 8 and uses rl_album_review.
			if (albumFlag2 != null && albumFlag2.equalsIgnoreCase("0"))
			{
				contentLayout = (RelativeLayout) findViewById(R.id.rl_review);
			}
			else
			{
				if (albumFlag != null && albumFlag.equalsIgnoreCase("1"))
				{
					contentLayout = (RelativeLayout) findViewById(R.id.rl_review);
				}
				else
				{
					selectedIndex = 8;
					setPageType(selectedIndex);
					contentLayout = (RelativeLayout) findViewById(R.id.rl_album_review);
				}
			}
			
			initSummaryHead();
			albumCount = 0;
			// Favorite state and shot data are requested unless the album's status code is "1" or
			// "-1"; mStatus must be non-null.
			if(!(albumInfo.mStatus.code.equals("1")||albumInfo.mStatus.code.equals("-1"))){
				sendSnsRecord(String.valueOf(albumId), albumFlag2);
				sendPlayRecord(String.valueOf(albumId), albumFlag2);
			}
			if (contentLayout != null)
				contentLayout.setVisibility(View.VISIBLE);
			isPaused = false;
			// Comments not yet loaded show a loading row; loaded ones show their rows or the
			// no-comment status.
			if (!hasComments)
			{
				albumAdapter.showStatus(1, null);
				if (multiAdapter != null)
				{
					multiAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				if (counter > 0)
				{
					refreshAdapter(counter);
				}
				else
				{
					albumAdapter.showStatus(2, this.getString(R.string.STR_NO_COMMENT_FOUND));
					if (multiAdapter != null)
					{
						multiAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		return isRefreshSuccess;

	}
	/**
	 * Starts the download of one episode; position is the node index in AlbumManager and
	 * sourceIndex the source to use. lastPageIndex 48 uses KasUtil.getVideoNode with the field
	 * sourceIndex and sourceKey plus this sourceIndex; 49 checks the album first. Other page
	 * indexes do nothing.
	 */
	protected void downloadEpisode(int position,int sourceIndex)
	{
		if (lastPageIndex == 48)// 下载
		{
			VideoNode node = KasUtil.getVideoNode(albumInfo, this.sourceIndex, this.sourceKey, sourceIndex);
			if (node != null)
			{
				if (node.mDownloadable != 0)
				{
					Toast.makeText(context, getString(R.string.str_video_cannotdownload), Toast.LENGTH_SHORT).show();
				}
				else
				{
					tryDownload(node);
				}
			}
			else
			{
				Toast.makeText(context, R.string.STR_VIDEO_DISABLE, Toast.LENGTH_SHORT).show();
			}
		}
		else if (lastPageIndex == 49)
		{
			if (albumInfo != null)
			{
				VideoNode node = AlbumManager.getInstance().getNode(position);
				KasLog.debug(logTag2, "node.mItemType = " + (node != null ? node.mItemType : null));
				// Only item type "0" can be downloaded here.
				if (node != null && !node.mItemType.equals("0"))
				{
					Toast.makeText(context, R.string.physical_download_error, Toast.LENGTH_SHORT).show();
					return;
				}
				int pull = AlbumManager.getInstance().getOnlineState();
				if (pull == 0)
				{
					Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
					return;
				}
				// A downloadLimit that is null, empty or "0" allows downloads; anything else
				// blocks them.
				if (!(albumInfo.downloadLimit == null || albumInfo.downloadLimit.length() <= 0 || albumInfo.downloadLimit.equalsIgnoreCase("0")))
				{
					Toast.makeText(context, R.string.str_video_cannotdownload, Toast.LENGTH_SHORT).show();
					return;
				}
				
				isFirstLoad = false;
				
				// sourceIndex must be within the node's sources; the chosen source's URIs are
				// copied onto the node before tryDownload.
				if (node == null || node.sources == null || node.sources.size() <= sourceIndex)
				{
					Toast.makeText(context, R.string.STR_VIDEO_DISABLE, Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					SourceInfo sinfo = node.sources.get(sourceIndex);
					
					node.mstrWebUri = sinfo.webUri;
					node.mstrRemotePageUri = sinfo.pageUri;
					node.mstrSdiOnServer = sinfo.sdiOnServer;

					tryDownload(node);
				}
			}
		}
	}
	/**
	 * Page strip of the episode dialog, one entry per page.
	 */
	protected GalleryAdapter galleryAdapter = null;
	/**
	 * 显示选集对话框
	 * 
	 * @param context
	 * @param isOnline 是否为在线播放，是：在线播放 ，否：下载
	 */
	@SuppressLint("WrongViewCast")
	protected void showSelectionDialog(Context context, boolean isOnline)
	{
		// Opens the episode dialog for playing (isOnline) or downloading. Download mode needs a
		// login first, and request 139 reopens the dialog from case 40.
		if (albumInfo == null)
			return;
		if (!isOnline)
		{
			LoginManager loginHandler = LoginManager.getInstance();
            if(loginHandler != null && !loginHandler.isLoggedIn())
			{
            	loginHandler.login(false, 139, this.context);
				return;
			}
		}
		// The page count is totalCount / pageSize rounded up: 95 episodes with pageSize 20 give 5
		// pages, the last holding 95 - 80 = 15.
		final int videoNum = KasUtil.parseInt(albumInfo.totalCount);
		final int videoPageNum = videoNum/pageSize + (videoNum%pageSize == 0?0:1);
		// Built once. The listeners made here keep videoNum, videoPageNum and isOnline from the
		// first call, and later calls only change the mode, the title and the row click handler.
		if (dialog == null)
		{
			dialog = new Dialog(this.context, R.style.Theme_Dialog_Alert);
			// Cancelling drops every page's selections.
			dialog.setOnCancelListener(new Dialog.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					if (mapDataByPage != null)
					{
						mapDataByPage.clear();
					}
				}
			});

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.listdialog, (ViewGroup) findViewById(R.id.root));
			dialogContainer = (LinearLayout) layout.findViewById(R.id.ll_dlg);
			dialogTitle = (TextView) layout.findViewById(R.id.tv_dlg_title);
			Button btnDescend = (Button) layout.findViewById(R.id.btn_descend);
			// Reverses the order. The page jumps to the last page (descending) or the first, each
			// cached page's state list and nameList are reversed so the states follow their rows,
			// and the dialog height is pinned. A page change loads through handler2's message 2;
			// on the same page, which happens with a single page, the rows are rebuilt at once.
			btnDescend.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					descending = !descending;
					int lastPageIndex = currentPage;
					if(descending){
						currentPage = videoPageNum;
					}else{
						currentPage = 1;
					}
					Set<Entry<Integer,ArrayList<MapData>>> entry = mapDataByPage.entrySet();
					Iterator<Entry<Integer,ArrayList<MapData>>> it = entry.iterator();
					while( it.hasNext())
					{
						Entry<Integer,ArrayList<MapData>> et = it.next();
						ArrayList<MapData> rel = et.getValue();
						ArrayList<MapData> nList = new ArrayList<MapData>();
						for (int i = rel.size() - 1 ; i >= 0; i--) {
							nList.add(rel.get(i));
						}
						
						mapDataByPage.put(et.getKey(), nList);
					}
					ArrayList<Name> newNameList = new ArrayList<Name>(nameList.size());
					for(int i = nameList.size() - 1;i>=0;i--){
						newNameList.add(nameList.get(i));
					}
					nameList = newNameList;
					if(dialogHeight == 0){
						dialogHeight = dialogContainer.getMeasuredHeight();
					}
					dialogContainer.getLayoutParams().height = dialogHeight;
					// This lastPageIndex is a local copy of the page before the toggle, not the
					// field.
					if(lastPageIndex != currentPage){
						handler2.sendEmptyMessageDelayed(2, 150L);
					}else{
						int size = pageSize;
						if(currentPage == videoPageNum){
							size = videoNum - (currentPage -1)*pageSize;
						}
						loadNodes(size, isOnline);
						contentAdapter.setCount(size);
						contentAdapter.notifyDataSetChanged();
					}
					// The page strip is scrolled back to its start and relabelled, since
					// getPageRange depends on the order.
					gallery.scrollToGalleryLeft();
					galleryAdapter.notifyDataSetChanged();
				}
				
			});

			gallery = (KasAndroidGallery) layout.findViewById(R.id.gallery);
			galleryAdapter = new GalleryAdapter(this);
			gallery.setAdapter(galleryAdapter);
			// A page tap. Descending maps strip position p to page videoPageNum - p, so with 5
			// pages a tap at 1 loads page 4. The all-check box is cleared, and a load is posted
			// only when the page changes.
			gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(
						KasAdapterView<?> parent,
						View v,
						int position,
						long id) {
					if(dialogHeight == 0){
						dialogHeight = dialogContainer.getMeasuredHeight();
					}
					dialogContainer.getLayoutParams().height = dialogHeight;
					CheckBox allcheckbox = (CheckBox) dialog.findViewById(R.id.cb_allcheck);
					allcheckbox.setChecked(false);
					if(descending){
						if(currentPage != videoPageNum - position){
							currentPage = videoPageNum - position;
							handler2.sendEmptyMessageDelayed(2, 150L);
						}
					}else{
						if(currentPage != position + 1){
							currentPage = position + 1;
							handler2.sendEmptyMessageDelayed(2, 150L);
						}
					}
				}
				
			});
			
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					dialog.dismiss();
					if (mapDataByPage != null)
					{
						mapDataByPage.clear();
					}
				}

			});
			// Counts selected rows (state 1) over every page. None gives a toast; otherwise the
			// dialog closes and startDownload gets the whole map and the count.
			Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
			btnConfirm.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					int num = 0;
					Set<Entry<Integer,ArrayList<MapData>>> entry = mapDataByPage.entrySet();
					Iterator<Entry<Integer,ArrayList<MapData>>> it = entry.iterator();
					while( it.hasNext())
					{
						Entry<Integer,ArrayList<MapData>> et = it.next();
						ArrayList<MapData> rel = et.getValue();
						for (MapData mData : rel)
						{
							MapData mapData = mData;
							if (mapData.state == 1)
							{
								num ++;
							}
							
						}
					}
					if (num == 0)
					{
						Toast.makeText(Activity_AlbumBase.this.context, R.string.str_nodownload_selected, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Activity_AlbumBase.this.dialog.dismiss();
						startDownload(mapDataByPage, num);
					}
				}

			});

			// Selects or clears every row of the current page that is selectable (state 1 or 2);
			// downloaded and unsupported rows (3 to 6) keep their state.
			final CheckBox allcheckbox = (CheckBox) layout.findViewById(R.id.cb_allcheck);
			allcheckbox.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					boolean isChecked = ((CheckBox) v).isChecked();
					ArrayList<MapData> rel = mapDataByPage.get(currentPage);
					if (rel == null || rel.size() == 0)
						return;
					if (isChecked)
					{
						for (int i = 0; i < rel.size(); i++)
						{
							MapData mapData = rel.get(i);
							if (mapData.state != 3 && mapData.state != 4 && mapData.state != 5 && mapData.state != 6)
							{
								mapData.state = 1;
							}
							rel.set(i, mapData);
						}
						mapDataByPage.put(currentPage, rel);
					}
					else
					{
						for (int i = 0; i < rel.size(); i++)
						{
							MapData mapData = rel.get(i);
							if (mapData.state != 3 && mapData.state != 4 && mapData.state != 5 && mapData.state != 6)
							{
								mapData.state = 2;
							}
							rel.set(i, mapData);
						}
						mapDataByPage.put(currentPage, rel);

					}
					contentAdapter.notifyDataSetChanged();
					updateDownloadButton();
				}

			});

		
			loadingBar =  (ProgressBar) layout.findViewById(R.id.pv_loading);
			backImage = (ImageView) layout.findViewById(R.id.iv_empty);
			// Retry from the dialog's empty view: reloads the current page from AlbumManager when
			// a network is available.
			backImage.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					if (!KasUtil.isNetworkAvailable())
					{
						if (!inBackground)
						{
							Toast.makeText(Activity_AlbumBase.this.context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
						}
						return;
					}
					
					AlbumManager.getInstance().refresh2(currentPage);
					isLoadingInProgress = true;
					showLoading(true);
				}

			});
			this.emptyText = (TextView) layout.findViewById(R.id.tv_empty);
			this.contentAdapter = new ContentAdapter(context);
			contentList = (ListView) layout.findViewById(R.id.lv_content);
			contentList.setAdapter(this.contentAdapter);
			RelativeLayout empty = (RelativeLayout) layout.findViewById(R.id.rl_empty);
			contentList.setEmptyView(empty);

			dialog.setContentView(layout);
		}
		// Play mode hides the confirm button, the all-check box and their divider lines.
		if (isOnline)
		{
			dialog.findViewById(R.id.btn_confirm).setVisibility(View.GONE);
			dialog.findViewById(R.id.cb_allcheck).setVisibility(View.GONE);
			dialog.findViewById(R.id.iv_line).setVisibility(View.GONE);
			dialog.findViewById(R.id.iv_line2).setVisibility(View.GONE);
		}
		else
		{
			dialog.findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.cb_allcheck).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.iv_line2).setVisibility(View.VISIBLE);
		}
		boolean isShowDownload = !isOnline;
		// The rows' choice mode follows the dialog mode: checkboxes for download, play controls
		// for play.
		contentAdapter.setChoiceMode(isShowDownload);
		if(isOnline){
			dialogTitle.setText(getResources().getString(R.string.str_album_selections_play)+" "+String.format(getResources().getString(R.string.str_album_total_episodes), albumInfo.totalCount));
		}else{
			dialogTitle.setText(getResources().getString(R.string.str_album_selections_download)+" "+String.format(getResources().getString(R.string.str_album_total_episodes), albumInfo.totalCount));
		}
		// Row tap. index is the display row and realIndex the database index within the page.
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, final int index, long id)
			{
				final int realIndex = reverseIndex(index);
				if (nameList != null && nameList.size() > index)
				{
					Name item = nameList.get(index);
					if (isOnline)
					{
						VideoNode node = AlbumManager.getInstance().getNode(realIndex);
						if (node != null)
						{
							// Play: the node must be playable. Its album-wide index is realIndex
							// plus the earlier pages, so page 3 with pageSize 20 and realIndex 4
							// gives 44. The row's chosen site and page URI go onto the node, and
							// the play mode is 1 for the fullscreen text, else 2.
							if (node.mPlayable != 0)
							{
									Toast.makeText(Activity_AlbumBase.this.context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
							}
							else
							{
									node.mVideoIndex = realIndex + (currentPage - 1)*pageSize;
									node.mAlbumID = KasUtil.parseInt(albumInfo.albumId);
							
									if (item != null)
									{
										node.mstrSdiOnServer = item.iconName;
										node.mstrRemotePageUri = item.author;
										if (item.subtitle.compareToIgnoreCase(getString(R.string.str_fullscreen)) == 0)
										{
											KasUtil.playVideo(Activity_AlbumBase.this.context, node, 1);
									}
									else
									{
											KasUtil.playVideo(Activity_AlbumBase.this.context, node, 2);
										}
									}
									else
									{
										KasUtil.playVideo(Activity_AlbumBase.this.context, node, 0);
								}

									shareAlbum2();
							}
						}
					}
					else
					{
						// Download: rows in states 3 to 6 only show why they cannot be picked;
						// other rows toggle between 1 and 2 and remember the row's page URI.
						ArrayList<MapData> rel = mapDataByPage.get(currentPage);
								MapData mapData = rel.get(index);
						if (mapData.state == 6)
							{
								Toast.makeText(Activity_AlbumBase.this.context, R.string.str_video_cannotdownload, Toast.LENGTH_SHORT).show();
						}
						else if (mapData.state == 3)
						{
							Toast.makeText(Activity_AlbumBase.this.context, R.string.str_double_download_check, Toast.LENGTH_SHORT).show();
						}
						else if (mapData.state == 4)
						{
							Toast.makeText(Activity_AlbumBase.this.context, R.string.str_not_support_p2p, Toast.LENGTH_SHORT).show();
						}
						else if (mapData.state == 5)// 不支持p2p
						{
							Toast.makeText(Activity_AlbumBase.this.context, R.string.str_not_support_p2p_sys, Toast.LENGTH_SHORT).show();
						}
						else
						{
								mapData.key = item.author;
							if (mapData.state == 1)
							{
								mapData.state = 2;
							}
							else
							{
								mapData.state = 1;
							}

							rel.set(index, mapData);
							mapDataByPage.put( currentPage, rel);
							contentAdapter.notifyDataSetChanged();
							// Updates the all-check box and the download count.
							onRefresh();
						}

					}
				}
			}

		});
		// The last page holds what is left after the earlier pages; every other page holds
		// pageSize rows.
		int size = pageSize;
		if(currentPage == videoPageNum){
			size = videoNum - (currentPage -1)*pageSize;
		}
		// loadNodes runs before the dialog shows, so the rows and, in download mode, the page's
		// states exist first; mapDataByPage must be non-null at that point.
		loadNodes(size, isOnline);
		if (!dialog.isShowing())
		{
			dialog.show();
		}
		galleryAdapter.setCount(videoPageNum);
		galleryAdapter.notifyDataSetChanged();
		contentAdapter.setCount(size);
		contentAdapter.notifyDataSetChanged();
	}
	/**
	 * Asks SNSManager for the album's shot videos.
	 */
	protected void sendPlayRecord(String albumId,String albumFlag){
		SNSManager.getInstance().getShotVideoData2(albumId, albumFlag);
	}
	/**
	 * Asks whether the signed-in user has the album as a favorite; nothing is asked when signed
	 * out. TYPE_ISFAVORITE_COMPLETE has no case in onMsg2, so its result goes to the base class.
	 */
	protected void sendSnsRecord(String albumId,String albumFlag)
	{
		LoginManager manager = LoginManager.getInstance();
        if (manager != null && manager.isLoggedIn())
		{
			SNSManager.getInstance().isFavorite2(albumId, 		// albumId
					String.valueOf(manager.getUserManager().getUserId()), 		// userId
					albumFlag);
		}
	}
	/**
	 * Ticks the all-check box when no row of the current page is in state 2, counting downloaded
	 * and unsupported rows as ticked, so 7 selected plus 3 downloaded out of 10 tick it. Then
	 * refreshes the confirm button's count.
	 */
	private void onRefresh()
	{
		ArrayList<MapData> rel = mapDataByPage.get(currentPage);
		int count = 0;
		for (MapData mapData : rel)
		{
			if (mapData.state != 2)
			{
				count++;
			}
		}
		CheckBox cb_check = (CheckBox) dialog.findViewById(R.id.cb_allcheck);
		if (count == rel.size())
		{
			cb_check.setChecked(true);
		}
		else
		{
			cb_check.setChecked(false);
		}
		updateDownloadButton();
	}
	/**
	 * Counts state-1 rows over every page and labels the confirm button with the count, so 12
	 * gives the download text followed by "(12)"; with none it shows the plain text.
	 */
	private void updateDownloadButton(){
		int num = 0;
		Set<Entry<Integer,ArrayList<MapData>>> entry = mapDataByPage.entrySet();
		Iterator<Entry<Integer,ArrayList<MapData>>> it = entry.iterator();
		while( it.hasNext())
		{
			Entry<Integer,ArrayList<MapData>> et = it.next();
			ArrayList<MapData> rel = et.getValue();
			for (MapData mData : rel)
			{
				MapData mapData = mData;
				if (mapData.state == 1)
				{
					num ++;
				}
			} 
		}
		if(num>0){
			String strbtn = getString(R.string.str_download_video) + "(" + num + ")";
			((Button) dialog.findViewById(R.id.btn_confirm)).setText(strbtn);
		}else{
			((Button) dialog.findViewById(R.id.btn_confirm)).setText(getString(R.string.str_download_video));
		}
	}
	/**
	 * 打开评论界面
	 */
	protected void onCommentClicked()
	{
		// While a comment send is pending (isDataDirty), the editor is not opened.
		if (isDataDirty)
		{
			KasLog.info(logTag2, "waiting channel comment");
		}
		else
		{
			showCommentEditor(context, null);
		}

	}
	
	/**
	 * 打开评论编辑框
	 * 
	 * @param context
	 *            context
	 * @param defaultdescription
	 *            输入框提示文字
	 */
	private void showCommentEditor(final Context context, String defaultdescription)
	{
		// Needs a network and a signed-in user; without a login it starts one with request 118 and
		// returns.
		if (!KasUtil.isNetworkAvailable())
		{
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			return;
		}
		LoginManager loginManager = LoginManager.getInstance();
		if (loginManager == null)
			return;
        if(!loginManager.isLoggedIn()){
        	loginManager.login(false, 118, context);
			return;
        }
		final KasEditorDialog editor = new KasEditorDialog(context);
		editor.hideBriefDescription();
		editor.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
		{

			@Override
			public void onCancelClick(View view)
			{
			}

		});
		editor.hideIcon();
		editor.setContentNumEnabled(true);
		editor.setTitleText(context.getString(R.string.str_review));

		editor.setBriefDescription(null);
		editor.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{

			@Override
			public void onOkClick(View view)
			{
				// OK requires the trimmed text to be at least four characters; short text keeps
				// the editor open and shows a toast.
				albumTitle = editor.getBriefDescription();
				if (albumTitle != null)
				{
					albumTitle = albumTitle.trim();
				}

				if (albumTitle == null || albumTitle.length() < 4)
				{
					if (!inBackground)
						Toast.makeText(Activity_AlbumBase.this.context, R.string.STR_LENTH_SHORT, Toast.LENGTH_SHORT).show();
					return;
				}
				// If the network dropped while typing, the page shows the no-network error and the
				// comment count is reset to 0; the editor still closes.
				if(!KasUtil.isNetworkAvailable()){
					setListState(2, getString(R.string.s_no_available_network));
					counter = 0;
					refreshAdapter(counter);
				}else{
					LoginManager loginManager = LoginManager.getInstance();
					if (loginManager != null)
					{
						// A lost login starts again with request 118 and leaves the editor open.
						if(!loginManager.isLoggedIn()){
							loginManager.login(false, 118, Activity_AlbumBase.this.context);
							return;
						}
						CommentManager.getInstance().addComment2(Integer.valueOf(albumId).toString(),albumFlag2,albumTitle, 0, null);
					}
				}
				editor.dismiss();
			}

		});
		if (defaultdescription != null)
		{
			editor.setBriefDescriptionHint(defaultdescription);
		}
		else
		{
			editor.setBriefDescriptionHint(context.getString(R.string.str_channelinput_hint));
		}
		editor.show2();
	}
    protected RelativeLayout		summaryLayout		= null;


    /**
     * Label of strip item page (zero-based) as "first-last". Ascending, page 4 of 95 videos with
     * pageSize 20 is "81-95". Descending, item 0 is the partial last page shown as "95-81" and
     * item 1 is "80-61". Returns null for a negative page or when no album is loaded.
     */
    private String getPageRange(int page)
    {
        String strRange = null;

        if (page >= 0 && albumInfo != null)
        {
            int size = pageSize;
            int count = KasUtil.parseInt(albumInfo.videoCount);
            int total = count / pageSize + ((count % pageSize == 0) ? 0 : 1);
            int last = 0;
            int first = 0;

            if (descending)
            {
                if(page == 0)
                {
                    size = count - (total - 1) * pageSize;
                }

                last = (total - 1 - page) * pageSize + 1;
                first = last + size - 1;
            }
            else
            {
                if ((page + 1) == total)
                {
                    size = count - pageSize * page;
                }

                first = pageSize * page + 1;
                last = first + size - 1;
            }

            strRange = String.valueOf(first) + "-" + String.valueOf(last);
        }

        return strRange;
    }

    private void bindHeaderView(View layout)
    {
        boolean exisits = false;
        int len = 0;

        TextView tv = (TextView) layout.findViewById(R.id.tv_top_filmInfo1);
        if (tv != null)
        {
            String strGrade1 = getString(R.string.str_source) + ": ";
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            //来源
            if (albumInfo.sources != null)
            {
                if (albumInfo.sources.size() > 0)
                {
                    exisits = true;
                    ssb.append(strGrade1);
                }

                for (SourceInfo source : albumInfo.sources)
                {
                    String strSource = source.name;
                    String strUseDes = ssb.toString();

                    // Each source name is added once: a name already contained in the text so far
                    // is skipped, and 1017 and 1207 count as the same name. The test is a
                    // substring test, so a name contained in an earlier one is skipped too.
                    if (strUseDes.contains(strSource)
                        || (strUseDes.contains(String.valueOf(1017)) && strSource.equals(String.valueOf(1207)))
                        || (strUseDes.contains(String.valueOf(1207)) && strSource.equals(String.valueOf(1017))))
                    {
                        continue;
                    }
                    int drawableId = KasUtil.getSourceIcon(strSource);
                    ssb.append(strSource);
                    // len is where the name starts, so the ImageSpan covers exactly the name's
                    // characters and the source icon is drawn in their place.
                    len = ssb.length() - strSource.length();
                    ssb.setSpan(new ImageSpan(context, drawableId), len,
                                ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(" ");
                }
                if (albumInfo.sources.size() > 0)
                {
                    ssb.append('\n');
                }
            }

            //简介
            if (albumInfo.description != null && albumInfo.description.length() > 0)
            {
                exisits = true;
                KasLog.info("AlbumInfo","the albumInfo is " + albumInfo.description);
                ssb.append(albumInfo.description);
            }

            // The block keeps at most six lines; a tap opens the full title and album number.
            tv.setText(ssb);
            tv.setMaxLines(6);
        }
        View topHeader = layout.findViewById(R.id.rl_online_album_summary_top_filmInfo);
        // The block is made visible when it has sources or a description; it is not hidden here
        // otherwise.
        if (exisits)
        {
            topHeader.setVisibility(View.VISIBLE);
        }
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String videoTitle=buildTitleText();
                String albumNumber=buildAlbumLabel();  
                showVideoInfo(videoTitle,albumNumber,null);
            }
        });

        TextView rewardTextView = (TextView) emptyView.findViewById(R.id.tv_prize);
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.album_prize_three);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());

        if (albumInfo.rewords != null && !albumInfo.rewords.equals(""))
        {
            rewardTextView.setVisibility(View.VISIBLE);
            // Rewords take priority over updateDuration, and both get the arrow icon on the right.
            rewardArray = albumInfo.rewords.split("&SEP&");
            if (rewardArray != null && rewardArray.length > 0)
            {
                rewardTextView.setText(rewardArray[0]);
            }
            Drawable prizeIconDrawable = getResources().getDrawable(R.drawable.album_prize_icon);
            prizeIconDrawable.setBounds(0, 0, prizeIconDrawable.getMinimumWidth(), prizeIconDrawable.getMinimumHeight());
            rewardTextView.setCompoundDrawables(prizeIconDrawable, null, arrowDrawable, null);
        }
        else if(albumInfo.updateDuration != null && !albumInfo.updateDuration.equals(""))
        {
            rewardTextView.setVisibility(View.VISIBLE);
            rewardTextView.setText(albumInfo.updateDuration);
            Drawable updateIconDrawable = getResources().getDrawable(R.drawable.album_updateduration_icon);
            updateIconDrawable.setBounds(0, 0, updateIconDrawable.getMinimumWidth(), updateIconDrawable.getMinimumHeight());
            rewardTextView.setCompoundDrawables(updateIconDrawable, null, arrowDrawable, null);
        }
        else
        {
            rewardTextView.setVisibility(View.GONE);
        }
        rewardTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tap shows either all reward lines, joined by line breaks under a title
                // counting them, or the update text, whichever the header shows.
                if(albumInfo.rewords != null && !albumInfo.rewords.equals(""))
                {
                    String content = "";
                    if (rewardArray != null && rewardArray.length > 0)
                    {
                        for (int i = 0; i < rewardArray.length; i++)
                        {
                            content += rewardArray[i];
                            if (i < rewardArray.length - 1)
                            {
                                content += "\r\n";
                            }
                        }
                        String tiltle = String.format(getResources().getString(R.string.album_rewords_count), rewardArray.length);
                        String tag = getResources().getString(R.string.album_rewords_title);
                        showVideoInfo(tiltle,content,tag);
                    }
                }
                else if(albumInfo.updateDuration != null && !albumInfo.updateDuration.equals(""))
                {
                    String tiltle = albumInfo.updateDuration;
                    String tag = getResources().getString(R.string.album_updateduration_title);
                    showVideoInfo(tiltle,null,tag);
                }
            }
        });
    }

    /**
     * Builds "Title: <title>" plus the description on a new line when there is one.
     */
    protected String buildTitleText()
    {
        StringBuilder titleInfo = new StringBuilder();
        titleInfo.append(getString(R.string.str_title));
        titleInfo.append(": ");
        titleInfo.append(albumInfo.title);
        if(albumInfo.description != null)
        {
            titleInfo.append('\n');
            titleInfo.append(albumInfo.description);
        }
        return titleInfo.toString();
    }

    protected String buildAlbumLabel()
    {
        return getString(R.string.str_album) + " "+albumInfo.albumNumber;
    }

    /**
     * Rebuilds nameList for the current page from videoManager's first count nodes, reversed when
     * descending so that row 0 is the page's last node. With bGroup false (download mode), it also
     * creates the page's MapData list, all set to 2, when missing. Entries are replaced for rows
     * already downloaded (3, by the album's video ids in KasConfigManager.groupMap) or with URL
     * type 2 or 3 (4, 5).
     */
    protected void loadNodes(int count , boolean bGroup)
    {
        if (nameList == null)
        {
            nameList = new ArrayList<Name>();
        }
        nameList.clear();

        ArrayList<Integer> groups = null;

        if (!bGroup)
        {
            if (KasConfigManager.getInstance().groupMap == null)
            {
                KasConfigManager.getInstance().groupMap = new HashMap<Integer, ArrayList<Integer>>();
            }

            boolean groupExist = KasConfigManager.getInstance().groupMap.containsKey(albumId);
            if (groupExist)
            {
                groups = KasConfigManager.getInstance().groupMap.get(albumId);
            }

            // An existing list is kept, so returning to a page keeps its earlier picks.
            if (!mapDataByPage.containsKey(currentPage))
            {
                ArrayList<MapData> maps = new ArrayList<MapData>();
                for (int i = 0; i < count; i++)
                {
                    maps.add(new MapData(2));
                }
                mapDataByPage.put(currentPage, maps);
            }
        }

        if (descending)
        {
            for (int i = count - 1; i >= 0; i--)
            {
                VideoNode node = videoManager.getNode(i);
                if (node != null)
                {
                    Name name = new Name();
                    name.title = node.mstrTitle;
                    // Play type 0 shows the fullscreen text and any other type the web text.
                    name.count = node.mPlaytype;
                    if (node.mPlaytype == 0)
                    {
                        name.subtitle = getString(R.string.str_fullscreen);
                    }
                    else if(node.mPlaytype == 1 || node.mPlaytype == 2)
                    {
                        name.subtitle = getString(R.string.str_web);

                    }
                    else
                    {
                        name.subtitle = getString(R.string.str_web);
                    }
                    name.iconName = node.mstrSdiOnServer;
                    name.author = node.mstrRemotePageUri;
                    name.date = openPayPage(node.mstrRemotePageUri);
                    nameList.add(name);

                    if (!bGroup)
                    {
                        if (groups != null && groups.size() > 0 && groups.contains(node.mVideoID))
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                // In descending order node i sits at display row count - 1 - i, so
                                // with 15 rows node 0 is row 14.
                                maps.set(count - 1 - i, new MapData(3));
                            }
                        }
                        else if (KasUtil.getUrlType(node.mstrRemotePageUri) == 2)
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(count - 1 - i, new MapData(4));
                            }
                        }
                        else if (KasUtil.getUrlType(node.mstrRemotePageUri) == 3)
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(count - 1 - i, new MapData(5));
                            }
                        }
                        else
                        {
                            boolean enable = true;
                            if (node.sources != null && node.sources.size() > 0)
                            {
                                enable = isSourceOk(node.sources.get(0));
                            }
                            if (enable)
                            {
                                ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                                if (maps != null)
                                {
                                    maps.set(count - 1 - i, new MapData(6));
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < count; i++)
            {
                VideoNode node = videoManager.getNode(i);
                if (node != null)
                {
                    Name name = new Name();
                    name.title = node.mstrTitle;
                    name.count = node.mPlaytype;
                    if (node.mPlaytype == 0)
                    {
                        name.subtitle = getString(R.string.str_fullscreen);
                    }
                    else if(node.mPlaytype == 1 || node.mPlaytype == 2)
                    {
                        name.subtitle = getString(R.string.str_web);
                    }
                    else
                    {
                        name.subtitle = getString(R.string.str_web);
                    }
                    name.iconName = node.mstrSdiOnServer;
                    name.author = node.mstrRemotePageUri;
                    name.date = openPayPage(node.mstrRemotePageUri);
                    nameList.add(name);

                    if (!bGroup)
                    {
                        if (groups != null && groups.size() > 0 && groups.contains(node.mVideoID))
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(i, new MapData(3));
                            }
                        }
                        else if (KasUtil.getUrlType(node.mstrRemotePageUri) == 2)
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(i, new MapData(4));
                            }
                        }
                        else if (KasUtil.getUrlType(node.mstrRemotePageUri) == 3)
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(i, new MapData(5));
                            }
                        }
                        else
                        {
                            boolean enable = true;
                            if (node.sources != null && node.sources.size() > 0)
                            {
                                enable = isSourceOk(node.sources.get(0));
                            }
                            if (enable)
                            {
                                ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                                if (maps != null)
                                {
                                    maps.set(i, new MapData(6));
                                }
                            }
                        }
                    }
                }
            }
        }

        // In download mode, the all-check box and the button count follow the rebuilt states.
        if (!bGroup)
        {
            onRefresh();
        }
    }

    /**
     * Builds the bracketed size label from the second field of KasUtil.splitSourceInfo; returns
     * null when that call returns null.
     */
    private String openPayPage(String szUrl)
    {
        String[] sourceInfo = KasUtil.splitSourceInfo(szUrl);
        if (sourceInfo == null)
        {
            return null;
        }

        String result = "";
        String szSize = sourceInfo[1];
        long lSize = KasUtil.parseLong(szSize);
        // Above 1 GiB the size shows in GB with two decimals, so 1610612736 gives 1.5GB. Above 1
        // MiB it is whole MB rounded down (5,500,000 gives 5MB), above 1 KiB whole KB, and
        // otherwise the raw text with B. The int cast in the MB and KB branches comes before the
        // division; those branches only see sizes up to 1 GiB, which fit an int.
        if (lSize > (1 << 30))
        {
            float nSize = Math.round((lSize*1.0f/(1<<30))*100.0f) / 100.0f;
            result = nSize + "GB";
        }
        else if (lSize > (1 << 20))
        {
            int nSize = (int) lSize / (1 << 20);
            result = nSize + "MB";
        }
        else if (lSize > (1 << 10))
        {
            int nSize = (int) lSize / (1 << 10);
            result = nSize + "KB";
        }
        else
        {
            result = szSize + "B";
        }
        return getString(R.string.str_brackets_left) + result + getString(R.string.str_brackets_right);
    }

    /**
     * Maps a display row to the page's database index and back; in descending order the mapping is
     * its own inverse. With 95 videos and pageSize 20, on page 5 (15 rows) row 0 maps to 14 and 14
     * to 0; ascending, the position comes back unchanged.
     */
    private int reverseIndex(int position)
    {
        int index = position;
        if (descending)
        {
            int count = KasUtil.parseInt(albumInfo.videoCount), total = count / pageSize + ((count % pageSize == 0) ? 0 : 1);
            int size = pageSize;
            if (currentPage == total)
            {
                size = count - (currentPage - 1) * pageSize;
            }
            index = size - position - 1;
        }
        return index;
    }

    @Override
    protected void handleMenuAction(View v, int actionID)
    {
        // The refresh menu action reloads the page; other ids go to the base class.
        if(actionID == R.id.refresh)
        {
            refreshList();
        }
        else
        {
            super.handleMenuAction(v,actionID);
        }
    }

    /**
     * Checks before downloading size episodes. No cache storage shows the SD card warning and no
     * connection shows an error. Mobile-only data asks to continue and turns
     * KasConfigManager.enabled off if accepted, and low space (KasUtil.checkSpace against 10000000
     * giving 0 or less) warns but lets the user go on. Returns 0 only when the confirmation opens
     * directly, and -1 otherwise, even if a dialog continues the download later.
     */
    protected int startDownload(HashMap<Integer, ArrayList<MapData>> list, int size)
    {
        int result = -1;
        KasLog.info(logTag2, "downloadList");
        if (!KasConfigManager.getInstance().cacheEnabled)
        {
            new AlertDialog.Builder(context)
            .setTitle(R.string.str_dialog_warning_title)
            .setMessage(R.string.str_insert_sdcard)
            .setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            })
            .show();
        }
        else if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
        {
            new AlertDialog.Builder(context)
            .setTitle(context.getText(R.string.str_dialog_warning_title))
            .setMessage(context.getText(R.string.r_e_code_undefined))
            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).create().show();
        }
        else if(KasUtil.isMobileNetwork() && !KasConfigManager.getInstance().wifiConnected && KasConfigManager.getInstance().mobileConnected)
        {
            new AlertDialog.Builder(context)
            .setCancelable(false)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(getString(R.string.app_name))
            .setMessage(getString(R.string.str_open_3G_connection))
            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {                          
                    KasConfigManager.getInstance().enabled = false;
                    confirmDownload(list, size);
                }
            })
            .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {                        
                }
            }).create().show();
        }
        else
        {
            long available = KasUtil.checkSpace(SharedPreference_Manager.getInstance().getAvailableSpace(), 10000000L);
            if (available <= 0)
            {
                KasLog.error(logTag2,"Error: Memory full!");
                String strs = String.format(getString(R.string.STR_STORAGE_NOTIFY),10);
                new AlertDialog.Builder(context)
                .setCancelable(false)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(getString(R.string.app_name))
                .setMessage(strs)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {                          
                        confirmDownload(list, size);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {                        
                    }
                }).create().show();
            }
            else
            {
                confirmDownload(list, size);
                result = 0;
            }
        }
        return result;
    }

    /**
     * Asks for confirmation with the count, and OK runs DownloadListTask on the map; the result is
     * always 0.
     */
    protected int confirmDownload(final HashMap<Integer, ArrayList<MapData>> list, int size)
    {
        String str = String.format(getString(R.string.str_check_downloadlist), size);
        new AlertDialog.Builder(context)
        .setTitle(getText(R.string.str_dialog_warning_title))
        .setMessage(str)
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                new DownloadListTask().execute(list);
            }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        })
        .show();
        return 0;
    }

    /**
     * Handles pull-to-refresh and the menu action. It reloads only when not paused, with comments
     * not mid-load and canRefresh set: the album or single video by lastPageIndex, comments from
     * page 1 with albumCount reset, and recommendations. Otherwise the pull header is closed at
     * once.
     */
    protected void refreshList()
    {
        if (!isPaused && hasComments && canRefresh)
        {
            if (KasUtil.isNetworkAvailable())
            {
                if (lastPageIndex == 8 || lastPageIndex == 49)
                {
                    // 是剧集
                    AlbumManager.getInstance().refresh2(currentPage);
                }
                else if (lastPageIndex == 48)
                {
                    // 是单集
                    AlbumVideoManager.getInstance().refresh2(1);
                }
                albumCount = 0;
                CommentManager.getInstance().refresh2(1);
                RecommendManager.getInstance().refresh();
            }
            else if (!inBackground)
            {
                Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
                // Without a network the pull header is closed here, since no result will arrive to
                // close it.
                listView2.onRefreshComplete();
            }
            if (topicAdapterTool != null)
            {
                topicAdapterTool.stopPlayback();
            }
        }
        else
        {
            listView2.onRefreshComplete();
        }
    }

    protected void reloadAlbum()
    {
        if (!isPaused && hasComments)
        {
            albumAdapter.showStatus(1, null);
            if (multiAdapter != null)
            {
                multiAdapter.notifyDataSetChanged();
            }
            // Requests the album's timeline again; a loading row shows until the comment results
            // arrive.
            SNSManager.getInstance().timeLine2(String.valueOf(albumId), albumFlag2, true, false, 0);
        }
    }

    /**
     * Reuses one OnScreenHint. Each call restarts the 2-second hide, so a new text stays on screen
     * for the full time.
     */
    protected void showOnScreenHint(String content)
    {
        handler2.removeMessages(1);
        if (screenHint == null)
        {
            screenHint = OnScreenHint.makeText(this, content);
        }
        else
        {
            screenHint.hide();
            screenHint.setText2(content);
        }
        screenHint.show();
        handler2.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Opens a comment (isPub, the rows' reply buttons), or votes it down (the menu's Bad), only when
     * isNetworkReady is false. isCheck picks from albumInfo.timeLineItems and
     * tags it "taghotline"; otherwise the item comes from the comment database with its tag
     * cleared. position must be a valid index in the chosen source.
     */
    private void showCommentDialog(int position, boolean isPub, boolean isCheck)
    {
        if (!isNetworkReady)
        {
            if (isCheck)
            {
                currentTimeLineItem = albumInfo.timeLineItems.get(position);
                currentTimeLineItem.tag = "taghotline";
            }
            else
            {
                currentTimeLineItem = ((DBManager_Comment) DBManager_Comment.getInstance()).getLine(position);
                currentTimeLineItem.tag = null;
            }
            if (isPub)
                KasUtil.openComment(context, isPub, currentTimeLineItem.lineId, currentTimeLineItem.lineType);
            else
                KasUtil.voteTimeline(context, false, currentTimeLineItem.lineId, currentTimeLineItem.lineType);
        }
        else
        {
            KasLog.error(logTag2,"waiting vote");
        }
    }

    /**
     * Opens a reply to the comment with the author's nickname prefilled after the reply text, as
     * in "name:". Nothing happens while a comment send is pending, and a signed-out user is sent
     * to login with request 128.
     */
    private void replyToTimeLine(TimeLineItem line)
    {
        if (!isDataDirty && line != null)
        {
            if (KasUtil.isNetworkAvailable())
            {
                LoginManager manager = LoginManager.getInstance();
                if (manager != null)
                {
                    if (!manager.isLoggedIn())
                    {
                        manager.login(false, 128, context);
                    }
                    else
                    {
                        String strHint = getString(R.string.STR_REPLY) + line.user.nickName + ":";
                        shareContent(line.lineId, line.lineType, null, null, strHint);
                    }
                }
            }
            else
            {
                if (!inBackground)
                {
                    Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * albumFlag2 must be non-null. For an album (any item type but "0", as the page reads it from
     * AlbumManager) every node in the album database is returned. For "0" only the first node of
     * this album's table is returned, and the list is empty when that table does not exist.
     */
    protected ArrayList<VideoNode> loadVideoNodes()
    {
        ArrayList<VideoNode> list = new ArrayList<VideoNode>();
        VideoNode sNode = null;
        if (!albumFlag2.equals("0"))
        {
            // 是剧集
            DBManager_Album manager = (DBManager_Album) DBManager_Album.getInstance();
            int count = manager.getCount();
            for (int i = 0; i < count; i++)
            {
                sNode = manager.getNodeAt(i);
                if (sNode != null)
                {
                    list.add(sNode);
                }
            }
        }
        else
        {
            // 是单集
            DBManager_AlbumVideo dbmanager = (DBManager_AlbumVideo) DBManager_AlbumVideo.getInstance();
            String szAlbumTable = DBManager_AlbumVideo.albumVideoTableName(String.valueOf(albumId));
            if (dbmanager.tableExists(szAlbumTable))
            {
                sNode = dbmanager.loadNode(szAlbumTable, 0);
                if (sNode != null)
                {
                    list.add(sNode);
                }
            }
        }
        return list;
    }

    /**
     * Votes for a team of the album's match. Signed-out users go to login with request code 0, a
     * match already voted shows the voted toast, and empty ids show the not-supported toast.
     */
    protected void submitVote(String teamId, String optionId)
    {
        if (!finished)
        {
            if (KasUtil.isNetworkAvailable())
            {
                LoginManager manager = LoginManager.getInstance();
                if (manager != null)
                {
                    if (!manager.isLoggedIn())
                    {
                        manager.login(false, 0, context);
                    }
                    else
                    {
                        // One vote per match: a true entry under "match_type" plus the match's id, which the
                        // page keeps once a vote is done, blocks another vote. A missing entry counts as
                        // not voted.
                        boolean record = KasConfigManager.getInstance().votedMatches.containsKey("match_type" + albumInfo.matchInfo.matchId) ? KasConfigManager.getInstance().votedMatches.get("match_type" + albumInfo.matchInfo.matchId) : false;
                        if (record)
                        {
                            if (!inBackground)
                            {
                                Toast.makeText(context, R.string.STR_VOTED, 0).show();
                            }
                        }
                        else
                        {
                            String userId = String.valueOf(manager.getUserManager().getUserId());
                            // The user id, teamId and optionId must all be non-empty before the
                            // vote is sent.
                            if (userId == null || userId.trim().length() == 0 || teamId == null || teamId.length() == 0
                                || optionId == null || optionId.length() == 0)
                            {
                                Toast.makeText(context, R.string.str_notsupport_opt, 0).show();
                            }
                            else
                            {
                                // the request's voteid is the match (optionId), its optionid the team
                                SNSManager.getInstance().voteTeam2(optionId, userId, teamId);
                            }
                        }
                    }
                }
            }
            else
            {
                Toast.makeText(context, R.string.s_no_available_network, 0).show();
            }
        }
    }
    /**
     * Sends play feedback with the page title and URL, only when canShare is set.
     */
    protected void shareAlbum2()
    {
        if (canShare)
        {
            SNSManager.getInstance().sendSimpleFeedback(pageTitle,
                                                        pageUrl,
                                                        String.valueOf(albumId),
                                                        albumFlag2, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 returning OK relaunches this screen on the item id and type given in the
        // result.
        if (requestCode == 101 && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                String szID = data.getStringExtra("com.jalvebex.video.itemid");
                String szUrl = data.getStringExtra("com.jalvebex.video.itemtype");
                relaunchWithRecommend(szID, szUrl);
            }
        }
    }
	/**
	 * Rows of the episode dialog. Each row shows its title and size, then either play-mode and
	 * site controls or, in download mode, a checkbox or a downloaded or unsupported icon taken
	 * from the page's MapData.
	 */
	protected class ContentAdapter extends BaseAdapter
	{
		class ViewHolder
		{
			TextView title;
			TextView kasPlayText;
			ImageView kasPlayIcon;
			ImageView webPlayIcon;
			ImageView webPlayImage;
			CheckBox choiceBox;
			ViewGroup kasPlayLayout;
			RelativeLayout  choiceLayout;
			ViewGroup webPlayLayout;
			ImageView  downloadedIcon;
		}

		private LayoutInflater inflater;
		/**
		 * Row count set by the caller; it is not derived from nameList.
		 */
		private int count = 0;
		private boolean choiceMode = false;

		public ContentAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return count;
		}

		public void setCount(int n)
		{
			count = n;
		}

		public void setChoiceMode(boolean b)
		{
			choiceMode = b;
		}

		public Object getItem(int position)
		{
			return (Integer) position;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Views are reused, so the tags that tell the touch handlers their row are set again on
		 * every bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.listdialogitem, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.tv_name);
				holder.kasPlayText = (TextView)convertView.findViewById(R.id.tv_kasplay);
				holder.kasPlayIcon = (ImageView)convertView.findViewById(R.id.iv_kasplay);
				// The play-mode control. On release it lists the modes in an order set by the
				// row's count (0 or any other: fullscreen, web; 1: web, fullscreen; 2: web only)
				// and opens a WEB popup for that row.
				holder.kasPlayIcon.setOnTouchListener(new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_p);
							return true;
						case MotionEvent.ACTION_UP:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_n);
							// This view's tag is the row's site icon, whose tag holds the database
							// index; reverseIndex turns that back into the display row.
							ImageView webPlayIcon = (ImageView)(v.getTag());
							int index = (Integer)webPlayIcon.getTag();
							lastTabIndex = reverseIndex(index);
							Name name = null;
							if (nameList != null && nameList.size() > lastTabIndex)
							{
								name = nameList.get(lastTabIndex);
							}
							if (name != null)
							{
								ArrayList<String> sources = new ArrayList<String>();
								if (name.count == 0)
								{
									sources.add(getString(R.string.str_fullscreen));
									sources.add(getString(R.string.str_web));
								}
								else if (name.count == 1)
								{
									sources.add(getString(R.string.str_web));
									sources.add(getString(R.string.str_fullscreen));
								}
								else if (name.count == 2)
								{
									sources.add(getString(R.string.str_web));
								}
								else
								{
									sources.add(getString(R.string.str_fullscreen));
									sources.add(getString(R.string.str_web));
								}
								popupType = PopupWindowType.WEB;
								togglePopup(webPlayIcon, 0, 0, sources);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_n);
							break;
						}
						return false;
					}
				});
				holder.webPlayImage = (ImageView)convertView.findViewById(R.id.iv_webplay_icon);
				holder.webPlayIcon = (ImageView)convertView.findViewById(R.id.iv_webplay);
				// The site control. On release it lists the site icon of each source of the row's
				// node and opens an SDI popup.
				holder.webPlayIcon.setOnTouchListener(new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_p);
							return true;
						case MotionEvent.ACTION_UP:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_n);
							int index = (Integer)v.getTag();
							// The tag is the database index, so the node comes straight from
							// AlbumManager.
							VideoNode node = AlbumManager.getInstance()
									.getNode(index);
							if (node != null && node.sources != null
									&& node.sources.size() > 0)
							{
								pendingIndex = reverseIndex(index);
								ArrayList<Integer> sources = new ArrayList<Integer>();
								for (SourceInfo source : node.sources)
								{
									int tmp = KasUtil.getSiteIconRes(source.sdi);
									sources.add(tmp);
								}
								popupType = PopupWindowType.SDI;
								togglePopupWithIds(v, 0, 0, sources);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_n);
							break;
						}
						return false;
					}
				});
				holder.choiceBox = (CheckBox)convertView
						.findViewById(R.id.cb_choice);
				// Toggles the row between selected (1) and not selected (2) on the current page;
				// rows in other states hide this box.
				holder.choiceBox.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int index = (Integer)v.getTag();
						ArrayList<MapData> list = mapDataByPage.get(currentPage);
						if (list != null&&list.size()>index)
						{
							MapData data=list.get(index);
							if(data.state==1)
							{
								data.state=2;
							}
							else
							{
								data.state=1;
							}
							list.set(index, data);
							onRefresh();
						}
					}
				});
				holder.downloadedIcon = (ImageView)convertView
						.findViewById(R.id.iv_downloadied);
				holder.choiceLayout = (RelativeLayout)convertView
						.findViewById(R.id.rl_choice);
				holder.webPlayLayout = (ViewGroup)convertView
						.findViewById(R.id.rl_webplay);
				holder.kasPlayLayout = (ViewGroup)convertView
						.findViewById(R.id.rl_kasplay);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.kasPlayIcon.setTag(holder.webPlayIcon);
			// The site icon keeps the database index, and the play-mode icon keeps a reference to
			// the site icon.
			holder.webPlayIcon.setTag(reverseIndex(position));
			if (nameList != null && nameList.size() > position)
			{
				Name name = nameList.get(position);
				String nameString = name.title;
				// A row shows its size label after the title when one was found.
				if (name.date != null)
				{
					nameString = nameString + name.date;
				}
				holder.title.setText(nameString);
				holder.kasPlayText.setText(name.subtitle);
				holder.webPlayImage.setImageResource(KasUtil.getSiteIconRes(name.iconName));
			}
			//choice mode
			if(choiceMode)
			{
				// Download mode hides the play-mode control and shows the choice column.
				holder.choiceLayout.setVisibility(View.VISIBLE);
				holder.kasPlayLayout.setVisibility(View.GONE);
				ArrayList<MapData> list=mapDataByPage.get(currentPage);
				if(list!=null&&list.size()>0&&(position<list.size()))
				{
					holder.choiceBox.setTag(position);
					MapData data=list.get(position);
					if(data.state==1)
					{
						holder.choiceBox.setVisibility(View.VISIBLE);
						holder.downloadedIcon.setVisibility(View.GONE);
						holder.choiceBox.setChecked(true);
					}
					else if(data.state==2)
					{
						holder.choiceBox.setVisibility(View.VISIBLE);
						holder.downloadedIcon.setVisibility(View.GONE);
						holder.choiceBox.setChecked(false);
					}
					else if(data.state==4||data.state==5||data.state==6)
					{
						holder.choiceBox.setVisibility(View.GONE);
						holder.downloadedIcon.setVisibility(View.VISIBLE);
						holder.downloadedIcon.setBackgroundResource(R.drawable.unsupport_icon);
					}
					else 
					{
						holder.choiceBox.setVisibility(View.GONE);
						holder.downloadedIcon.setVisibility(View.VISIBLE);
						holder.downloadedIcon.setBackgroundResource(R.drawable.downloaded_icon);
					}
				}
			}
			else
			{
				holder.choiceLayout.setVisibility(View.GONE);
				holder.kasPlayLayout.setVisibility(View.VISIBLE);
				holder.webPlayLayout.setVisibility(View.VISIBLE);
			}
			// The title loses its left margin in download mode; otherwise the margin is 15 px.
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.title.getLayoutParams();
			if(choiceMode)
			{
				params.leftMargin=0;
			}
			else
			{
				params.leftMargin=15;
			}
			holder.title.setLayoutParams(params);
			return convertView;
		}
	}

	/**
	 * One strip entry per page of the dialog, labelled by getPageRange.
	 */
	protected class GalleryAdapter extends BaseAdapter
	{
		private class ViewHolder
		{
			TextView title;
		}

		private LayoutInflater inflater;
		private int count = 0;

		public GalleryAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return count;
		}

		public void setCount(int n)
		{
			count = n;
		}

		public Object getItem(int position)
		{
			return (Integer) position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(
						R.layout.online_page_gallery_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.title.setText(getPageRange(position));
			return convertView;
		}
	}
	protected RelativeLayout relativeLayout = null;
	/**
	 * Turns the selections into downloads off the main thread. onPreExecute shows a progress that
	 * cannot be cancelled, doInBackground collects and queues the nodes, and onPostExecute
	 * rebuilds the download map, clears every selection, closes the progress and shows a toast.
	 */
	private class DownloadListTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
				showProgress(getString(R.string.STR_ADDING));
				progressDialog.setCancelable(false);
		}

		private ArrayList<VideoNode> collectVideoNodes(HashMap<Integer, ArrayList<MapData>> mapData)
		{
			DBManager_Album albumManager = (DBManager_Album) DBManager_Album.getInstance();
			ArrayList<VideoNode> nodeList = new ArrayList<VideoNode>();
			// Pages are handled in ascending order, and rows in order within each page.
			Object[] list = mapData.keySet().toArray();
			Arrays.sort(list);
			for (int i = 0; i < list.length; i++)
			{
				int page = (Integer) list[i];
				ArrayList<MapData> dataList = mapData.get(page);
				int count = dataList.size();
				for (int j = 0; j < count; j++)
				{
					MapData data = dataList.get(j);
					if (data.state == 1)
					{
						int videoIndex = j;
						if (albumInfo != null)
						{
							// 降序排列时换算为该页在数据库中的下标
							if (descending)
							{
								// In descending order, display row j maps to database index
								// pageCount - j - 1, with a shorter pageCount on the last page: 95
								// videos with pageSize 20 on page 5 give pageCount 15, so row 0 is
								// index 14.
								int totalCount = KasUtil.parseInt(albumInfo.totalCount);
								int totalPage = (totalCount / Activity_CategoryBase.pageSize)
										+ ((totalCount % Activity_CategoryBase.pageSize) == 0? 0: 1);
								int pageCount = Activity_CategoryBase.pageSize;
								if (page == totalPage)
								{
									pageCount = totalCount
											- (page - 1)
											* Activity_CategoryBase.pageSize;
								}
								videoIndex = pageCount - j-1;
							}
							VideoNode node = albumManager.loadNode(DBManager_Album
									.getAlbumVideoTable(String.valueOf(albumId),
											page), videoIndex);
							if (node != null)
							{
								// When the row picked a source, the node's source whose page URI
								// matches it, ignoring case, supplies the URIs and sdi.
								if (data.key != null && data.key.length() > 0)
								{
									if (node.sources != null)
									{
										for (SourceInfo source : node.sources)
										{
                                            if(source.pageUri.compareToIgnoreCase(data.key)==0)
                                            {
												node.mstrRemotePageUri = source.pageUri;
												node.mstrSdiOnServer = source.sdi;
												node.mstrWebUri = source.webUri;
                                            	break;
                                            }
										}
									}
								}
								// Nodes already in the download inbox (index above 0) and nodes
								// with URI type 2 or 3 are skipped.
								int boo=InBoxVideoManager.getInstance().getDownloadIndex(Integer.valueOf(node.mVideoID).toString());
								boolean exist=boo>0;
								if (!exist)
								{
									int type=KasUtil.getUriType(node.mstrRemotePageUri);
									if(type!=2&&type!=3)
									{
										VideoNode n = new VideoNode(node);
										n.mstrAlbumTitle = albumInfo.title;
										int pageNum = Math.max(0, n.mNodePageNum - 1);
										// The album-wide index counts 50 per node page:
										// mNodePageNum 3 and miId 7 give 2 * 50 + 6 = 106, and a
										// page number of 0 counts as the first page.
										n.mVideoIndex = pageNum * KasUtil.parseInt("50") + n.miId - 1;
										n.mAlbumThumb = albumInfo.thumbnailUri;
										nodeList.add(n);
									}
								}
							}
						}
					}
				}
			}
			return nodeList;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			@SuppressWarnings("unchecked")
			HashMap<Integer, ArrayList<MapData>> mapData = (HashMap<Integer, ArrayList<MapData>>)params[0];
			ArrayList<VideoNode> nodeList = collectVideoNodes(mapData);
			if (nodeList != null && nodeList.size() > 0)
			{
				int count = nodeList.size();
				// Up to five nodes are queued one by one, each as a copy with the album title,
				// index and thumbnail set; more than five go to downloadAll in one call.
				if (count <= 5)
				{
					for (int i = 0; i < count; i++)
					{
						VideoNode node = nodeList.get(i);
						VideoNode n = new VideoNode(node);
						n.mstrAlbumTitle = albumInfo.title;
						int pageNum = Math.max(0, n.mNodePageNum - 1);
						n.mVideoIndex = pageNum * KasUtil.parseInt("50") + n.miId - 1;
						n.mAlbumThumb = albumInfo.thumbnailUri;
						videoManager.download(n);
					}
				}
				else
				{
					videoManager.downloadAll(nodeList);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			((DBManager_Download) DBManager_Download.getInstance()).rebuildEntityMap();
			// Selections are cleared only after the map was read, since onPostExecute runs after
			// doInBackground.
			if (mapDataByPage != null)
			{
				mapDataByPage.clear();
			}
			dismissProgressFor(getString(R.string.STR_ADDING));
			Toast.makeText(getApplicationContext(), R.string.STR_ACTION_SUCCESS,
					Toast.LENGTH_SHORT).show();
		}
	}
    /**
     * Comment list adapter. In row mode (state 0), position n binds comment n of the database;
     * showStatus turns it into one loading (1) or status (2) row.
     */
    public class AlbumAdapter extends BaseAdapter
	{
		private CommentAdapterTool.ViewHolder holder;
		private int count = 0;
		private int state = 0;
		private String message;
		private LayoutInflater inflater;
		private Activity_CategoryBase.ADAPTER_STYLE style=Activity_CategoryBase.ADAPTER_STYLE.STYLE_NONE;
		
		public void setStyle(Activity_CategoryBase.ADAPTER_STYLE s)
		{
			style=s;
		}
		
		public AlbumAdapter(Context context)
		{
			message = null;
			inflater = LayoutInflater.from(Activity_AlbumBase.this.context);
		}

		public void setCount(int n)
		{
			count = n;
		}

		public void showStatus(int s, String msg)
		{
			state = s;
			message = msg;
			// A status fills exactly one row.
			count = 1;
			notifyDataSetChanged();
		}

		public void setState(int s)
		{
			state = s;
		}

		public int getState()
		{
			return state;
		}

		public int getCount()
		{
			return count;
		}

		public Object getItem(int position)
		{
			return (Integer) position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				holder = new CommentAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.albumpage_list_item, null);
				// STYLE_NONE gives the empty-item area a white background.
				if(style==ADAPTER_STYLE.STYLE_NONE)
				{
					RelativeLayout r=(RelativeLayout)convertView.findViewById(R.id.rl_emptyitem);
					r.setBackgroundResource(R.color.white);
				}
				commentAdapterTool.initHolder(holder, convertView);
				holder.commentButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The comment button's tag is the row position; the tap opens that comment
						// from the database.
						int index = ((Integer)v.getTag()).intValue();
						showCommentDialog(index, true, false);
					}
				});
				holder.retryButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (KasUtil.isNetworkAvailable())
						{
							reloadAlbum();
						}
						else if (!inBackground)
						{
							Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
						}
					}
				});
				// The more control uses the shared touch handler, with the row position as
				// contextPosition.
				holder.moreButton.setOnTouchListener(moreTouchListener);
			}
			else
			{
				holder = (CommentAdapterTool.ViewHolder)convertView.getTag();
			}
			int l = count - 1;
			if (albumCount > 0)
			{
				l = count + albumCount;
			}
			// The last row becomes a loading row when hasMore holds and l is a whole number of
			// pages; l is count - 1, or count + albumCount when albumCount is positive. With
			// pageSize 20 and count 21, l is 20 and row 20 shows the spinner, the row that cases
			// 65 and 67 add.
			isLoadingMore = (position > 0) && (position == count - 1) && (position < Integer.MAX_VALUE) && hasMore && (l % pageSize == 0);
			if (isLoadingMore)
			{
				holder.loadingLayout.setVisibility(View.VISIBLE);
				holder.loadingLayout.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
				holder.loadingLayout.findViewById(R.id.tv_ctrl).setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.GONE);
			}
			else if (state == 0)
			{
				DBManager_Comment dbComment = (DBManager_Comment)DBManager_Comment.getInstance();
				TimeLineItem item = dbComment.getLine(position);
				holder.moreButton.setTag(Integer.valueOf(position));
				commentAdapterTool.bindItem(holder, position, item);
				// The first row has no top gap and the others a 1 px gap; the last row gets bottom
				// padding.
				int topPadding = position == 0 ? 0 : 1;
				int bottomPadding = position == count - 1 ? (int)getResources().getDimension(R.dimen.channel_item_padding) : 0;
				holder.contentLayout.setPadding((int)getResources().getDimension(R.dimen.channel_item_padding), topPadding,
						(int)getResources().getDimension(R.dimen.channel_item_padding), bottomPadding);
			}
			else if (2 == state)
			{
				holder.loadingLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				// The status row is sized to fill the space from the header's bottom to the list's
				// bottom.
				int topoffset = emptyView.getBottom();
				int bottomoffset = listView2.getBottom();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.statusLayout
						.getLayoutParams();
				int height = bottomoffset - topoffset;
				params.height = height;
				holder.statusLayout.setLayoutParams(params);
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.statusProgress.setVisibility(View.GONE);
				holder.retryButton.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				// With a message, the text is shown and retry is hidden; with null, retry is
				// shown.
				if (message != null)
				{
					holder.statusText.setText(message);
					holder.retryButton.setVisibility(View.GONE);
				}
			}
			else if (1 == state)
			{
				// Loading status: a spinner with the loading text and no retry.
				holder.loadingLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				int topoffset = emptyView.getBottom();
				int bottomoffset = listView2.getBottom();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.statusLayout
						.getLayoutParams();
				int height = bottomoffset - topoffset;
				params.height = height;
				holder.statusLayout.setLayoutParams(params);
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.statusProgress.setVisibility(View.VISIBLE);
				holder.retryButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(getString(R.string.str_dialog_loading_content));
			}
			return convertView;
		}

		/**
		 * All rows share one view type.
		 */
		public int getItemViewType(int position)
		{
			return super.getItemViewType(position);
		}
	}
}
