package com.jalvebex.video.ui;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.CommentAdapterTool;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.TopicAdapterTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared state and click handlers for album screens; it also listens for list scrolling.
 */
public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
	private static int[] tabIndexes;
	private static final String logTag2 = KasLog.identity("Activity_AlbumBase");
	protected int albumCount = 0;

	protected boolean hasMore = true;

	protected boolean loading = false;

	protected boolean finished = false;

	protected String albumTitle = null;

	protected Button actionButton2 = null;

	protected int albumId = 0;//专辑的id
	protected String albumFlag2 = null;
	protected boolean commentFlag = false;

	protected int albumType = 0;

	protected int badCount = 0;

	protected AlbumInfo albumInfo = null;//专辑信息

	protected TextView infoView = null;

	protected ProgressBar progressBar = null;//loading progressbar

	protected LinearLayout footerLayout = null;

	protected ImageView bigScoreIcon = null;

	protected ImageView favoriteIcon = null;
	
	protected OnScreenHint screenHint = null;//屏幕提示

	protected AlbumAdapter albumAdapter = null;
	
	protected EfficientAdapter efficientAdapter = null;

	protected RelativeLayout headerLayout = null;
	
	protected RelativeLayout contentLayout = null;
	
	protected ArrayList<Name> nameList = null;
	
	protected Class<?> activityClass = null;

	/**
	 * Page numbers start at 1.
	 */
	protected int currentPage = 1;//页码

	protected boolean descending = false;
	
	protected Button actionButton = null;
	
	protected Button favoriteButton = null;
	
	protected Button downloadButton = null;
	
	protected RelativeLayout dynamicLayout = null;
	
	protected RelativeLayout roomLayout = null;
	
	protected ArrayList<RoomInfo> roomList = null;
	
	protected Dialog dialog = null;
	
	protected ContentAdapter contentAdapter = null;
	
	protected LinearLayout dialogContainer = null;
	
	protected TextView dialogTitle = null;
	
	protected int dialogHeight = 0;

	protected ProgressBar loadingBar = null;
	
	protected ImageView backImage = null;
	
	protected TextView emptyText = null;
	
	protected ListView contentList = null;
	protected boolean isFirstLoad = false;
	protected GalleryAdapter galleryAdapter2 = null;
	protected View.OnClickListener playClickListener = null;
	protected View.OnClickListener downloadClickListener = null;
	
	protected HashMap<Integer,ArrayList<MapData>> mapDataByPage = null;
	
	protected String lastItemId = null;
	
	protected boolean hasComments = false;
	
	protected int lastTabIndex = -1;
	
	protected int pendingIndex = -1;

	class MapData
	{
		String key;
		int state;
		public MapData(int state)
		{
			this.state = state;
		}
	}
	class Name
	{
		String title;
		String subtitle;
		boolean flag;
		String iconName;
		String author;
		String date;
		int count;
		String label;
	}
	/**
	 * Set from the touched view's tag on ACTION_UP. Values of 0 or more index comment lines, and
	 * negative values index the album's timeline items.
	 */
	int contextPosition = -100;
	protected String albumDesc = null;
	protected String albumCover = null;
	protected String albumAuthor = null;
	
	protected TimeLineItem currentTimeLineItem = null;
	
	private TextView hintText = null;
	
	protected LinearLayout reviewLayout = null;
	
	protected TextView tabDynamicText = null;
	protected TextView downView = null;
	
	protected TextView playCountView = null;
	
	protected String sourceKey = null;
	protected int sourceIndex = 0;
	protected String albumFlag = null;
	protected Button collectButton = null;
	protected boolean isFavorite = false;
	private CommentAdapterTool commentAdapterTool = null;
	protected TopicAdapterTool topicAdapterTool = null;
	public enum PopupWindowType{
		WEB,
		SDI,
		TIMELINE,
		MORE
	};
	public PopupWindowType popupType = PopupWindowType.WEB;
	
	protected ShotListItem shotItem = null;

	protected enum KAS_TAB{NONE,DYNAMIC,RECOMMEND,VIDEO_SOURCE,VOTE,VIDEO_LIST};
	
	protected KAS_TAB currentTab = KAS_TAB.DYNAMIC;
	
	protected boolean canRefresh = true;
	protected boolean canShare = false;

	protected String	pageTitle	= null;
	protected String	pageUrl		= null;

	private String[] rewardArray = null;
	protected Activity_CategoryBase.MultiAdapter multiAdapter = null;

	protected View.OnClickListener submitClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View view)
		{
			if(isDataDirty)return;
			albumTitle = searchEditText.getText().toString();
			if(albumTitle!=null)
			{
				albumTitle = albumTitle.trim();
			}
			// A comment needs at least 4 characters after trimming.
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
							// When the user is not logged in, this only starts the login and the
							// comment is not sent.
							manager.login(false,118,context);
						}
						else
						{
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
				Toast.makeText(context, com.jalvebex.video.R.string.STR_LENTH_SHORT, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Message 1 hides the on-screen hint, and message 2 loads the page in currentPage.
	 */
	private Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what)
			{
			case 1://隐藏自定义的toast类
				// Clearing queued copies of the same message means a burst of posts hides the hint
				// once.
				handler2.removeMessages(1);
				if(screenHint!=null)
				{
					screenHint.hide();
				}
				break;
			case 2:
				{
					// Clearing queued copies means several requests load the current page only
					// once.
					handler2.removeMessages(2);
					AlbumManager.getInstance().loadMore(currentPage);
					break;	
				}
			default:
				break;
			}
		}
	};
	protected View.OnClickListener expandClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are ignored while a load is running; commentFlag is set before vote reads it.
			if(loading)
				return;
			commentFlag = true;
			vote(commentFlag);
		}
	};
	protected View.OnClickListener collapseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(loading)
				return;
			commentFlag = false;
			vote(commentFlag);
		}
	};
	protected View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reloadAlbum();
		}
	};
	
	protected View.OnClickListener hotTimelineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Activity_HotTimeline.class);
			// albumInfo must already be set, because this listener, unlike the timeline item
			// listener, does not check it for null.
			intent.putExtra("com.jalvebex.video.itemid", albumInfo.itemId);
			intent.putExtra("com.jalvebex.video.itemtype", albumInfo.itemType);
			context.startActivity(intent);
		}
	};
	protected View.OnClickListener timelineItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			if(object!=null && object instanceof String)
			{
				String tag = (String)v.getTag();
				// the last character of the tag is the item index
				int tempInt = KasUtil.parseInt(tag.substring(tag.length()-1,tag.length()));
				if(albumInfo!=null)
				{
					// Only the tag's last character is used, so the index stays between 0 and 9; a
					// tag ending in "12" reads item 2.
					TimeLineItem item = albumInfo.timeLineItems.get(tempInt);
					KasUtil.showTimeLineItem(context,item);
				}
			}
		}
	};
	
	private View.OnTouchListener moreTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					ImageView moreButton = (ImageView)v;
					moreButton.setImageResource(com.jalvebex.video.R.drawable.dy_item_more_p);
					// Returning true on ACTION_DOWN keeps this view receiving the matching
					// ACTION_UP or ACTION_CANCEL.
					return true;
				}
				case MotionEvent.ACTION_UP:
				{
					ImageView moreButton = (ImageView)v;
					moreButton.setImageResource(com.jalvebex.video.R.drawable.dy_item_more_n);
					// The tag must be an Integer; any other tag type, or none, throws here.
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
						// Negative tags count back from -1, so -1 reads timeLineItems[0] and -3
						// reads timeLineItems[2].
						tempItem = albumInfo.timeLineItems.get(position);
					}
					boolean isFromOther = false;
					// An item with a null or empty user id counts as the user's own item.
					if(tempItem.user.userId!=null && tempItem.user.userId.length()>0 && !tempItem.user.userId.equals(SharedPreference_Manager.getInstance().getUserId()))
					{
						isFromOther = true;
					}
					for(int i=0;i<count;i++)
					{
						// Actions whose second column is 1 appear only for items posted by another
						// user. The check compares against a boxed Integer 1, so any other type in
						// that column never matches.
						if(isFromOther || !KasGlobalDef.commentActions[i][1].equals(1))
						{
							tempList.add((String)KasGlobalDef.commentActions[i][0]);
						}
					}
					// Set before togglePopup so the popup treats the list as timeline actions.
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
			return false;
		}
	};
}
