/*
 * Shows one channel's detail screen: a header with the channel's logo, background, counts and a
 * vote panel, above a pull-to-refresh list that shows either the channel's topics (listMode 2) or
 * its comments (listMode 1), with a gallery of sub-categories that filters the topic list. Loads
 * are started through TopicManager and CommentManager, and their progress returns as messages to
 * onMsg2. That method updates the shared row counters (counter for topics, commentCount for
 * comments), the inherited isDestroyed flag that marks the last page, and the adapters' modes.
 * Both list adapters read rows by position from the DBManager_Topic and DBManager_Comment
 * singletons, so the current tables of those singletons must belong to this channel; onPause
 * records them and onResume restores them. Subscribing, voting, commenting and sharing go through
 * KasUtil, SNSManager and the share helper, and their completion messages update channelItem and
 * save it back to the topic database.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.UserItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.TopicManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.CommentAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.Rotate3d;
import com.jalvebex.video.widget.RoundProgressBar;
import com.jalvebex.video.widget.TopicAdapterTool;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.Map;

/**
 * As its scroll listener this screen asks for the next page at the list end, as its item-click
 * listener it opens comment or topic detail, and as its refresh listener it runs pull-to-refresh
 * for whichever list mode is active.
 */
public class Activity_KasChannel extends Activity_CategoryBase implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener
{
	//2: topic list, 1: comment list
	private int listMode=2;

	/**
	 * Index into subCategories of the highlighted gallery tab; set to -1 while the comment tab is
	 * selected, so GridAdapter highlights no tab.
	 */
	private int selectedCategory=0;
	private String channelId=null;
	/**
	 * Category passed to TopicManager.loadTopicList; taken from the first stored category in
	 * onCreate, filled in onTopicsLoaded if still null, and replaced by selectCategory.
	 */
	private String categoryId=null;
	private PullToRefreshListView listView=null;
	private MarqueeTextView titleView=null;
	private Button subscribeButton=null;
	private ImageView shareButton=null;
	private TopicAdapter topicAdapter=null;
	private CommentAdapter commentAdapter=null;
	private View headerView=null;
	private KasAndroidGallery categoryGallery=null;
	private GridAdapter gridAdapter=null;
	private HttpThumbnailView headIcon=null;
	private TextView replyCountView=null;
	private TextView channelTitleView=null;
	private TextView playSubscribeView=null;
	private TextView subscribeDescView=null;
	private TextView upCountView=null;
	private TextView downCountView=null;

	/**
	 * Stays null until the first onTopicsLoaded; that null check is what makes the head icon
	 * rotate only on the first load.
	 */
	private ChannelItem channelItem=null;
	private boolean subscribed=false;
	/**
	 * True from onRefresh until listView.refreshComplete(); while it is set, the START handlers
	 * skip the loading state so the refresh header stays in place.
	 */
	private boolean refreshing=false;

	//vote channel
	private boolean channelVoting=false;
	//review
	private int commentCount=0;
	//topic category list
	private ArrayList<SubCategory> subCategories=null;
	/**
	 * Trimmed text of the review box, kept from the last submit click.
	 */
	private String reviewText=null;
	//vote review
	private TimeLineItem selectedComment=null;
	/**
	 * Comment row position read from the tag of the pressed "more" button; the popup listener
	 * resets it to -100 after handling an action.
	 */
	private int longPressedPos=0;
	//vote view
	private TranslateAnimation showAnim=null;
	/**
	 * Both slide animations are built lazily on first use in showVoteView and then reused.
	 */
	private TranslateAnimation hideAnim=null;
	/**
	 * Shows the channel's up-vote share as computed by KasUtil.getVotePercent in onTopicsLoaded.
	 */
	private RoundProgressBar progressBar=null;
	/**
	 * Current topic table recorded in onPause; onResume puts it back if another screen switched
	 * the shared DBManager_Topic to a different table.
	 */
	private String orgTopicTable=null;
	private String orgCommentTable=null;
	private HttpThumbnailView bgView=null;
	private TextView channelDescView=null;
	private TextView playSubscribeBottomView=null;
	private ImageView maskView=null;
	/**
	 * Set by TYPE_SUBSCRIBE_START and cleared by TYPE_SUBSCRIBE_COMPLETE; subscribeChannel ignores
	 * clicks while it is true.
	 */
	private boolean subscribing=false;

	/**
	 * Shared helper that builds and binds the comment rows for CommentAdapter.
	 */
	private CommentAdapterTool commentAdapterTool=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before the checks below, because finish() is called from within onCreate and the
		// framework still expects the superclass call.
		super.onCreate(savedInstanceState);
		// A false flag means the process was restarted without the app's setup, so the screen
		// closes instead of reading uninitialised managers.
		if(!VideoBoxApp.mbInited)//recycled by system
		{
			KasLog.error("Activity_KasChannel", "recycle by system!");
			finish();
			return;
		}
		Intent intent=getIntent();
		// The channel id is required: every load, vote and share below is keyed by it, so without
		// it the screen closes.
		channelId=intent.getStringExtra("com.jalvebex.video.channelid");
		if(channelId==null || channelId.length()==0)
		{
			KasLog.error("Activity_KasChannel", "mChannelID is null!");
			finish();
			return;
		}
		context=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kaschannel);
		// onMsg2 drops every message while selectedIndex differs from the inherited lastPageIndex;
		// onResume passes the same 39 to setPageType.
		selectedIndex=39;
		videoManager = TopicManager.getInstance();
		commentAdapterTool=new CommentAdapterTool(this);
		initViews();
		// The share helper is created only once and reused by the share button, the SNS messages
		// and the login message.
		if(shareHelper==null)
			shareHelper=new KasShare(context,Activity_KasChannel.class);
		//init category id
		String strDBTable = DBManager_Topic.getCategoryTableName(channelId);
		DBManager_Topic dbTopic=(DBManager_Topic)DBManager_Topic.getInstance();
		ArrayList<SubCategory> categorylist = dbTopic.loadCategories(strDBTable);
		if(categorylist!=null && categorylist.size()>0)
		{
			categoryId=categorylist.get(0).id;
		}
		// firstLoad true is passed to the topic manager only here; later calls from clicks and
		// category switches pass false.
		loadTopics(true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Snapshot of the shared tables, taken when another screen may take over the same
		// singleton managers and change their current table.
		orgTopicTable=DBManager_Topic.getInstance().getCurrentTable();
		orgCommentTable=DBManager_Comment.getInstance().getCurrentTable();
	}

	@Override
	protected void onResume() 
	{
		// Set before super.onResume() so the page type is already in place when the base class
		// resumes.
		setPageType(39);
		super.onResume();
		if(orgTopicTable!=null)
		{
			String strCurTopicTable=DBManager_Topic.getInstance().getCurrentTable();
			KasLog.info("Activity_KasChannel", "mOrgTopicDBTable = "+orgTopicTable+"  curTable = "+strCurTopicTable);
			// Another screen moved the topic database to a different table, so the table is
			// restored and re-queried before the adapter reads rows from it by position.
			if (!orgTopicTable.equals(strCurTopicTable)) 
			{
				DBManager_Topic.getInstance().setCurrentTable(orgTopicTable);
				TopicManager.getInstance().query();
			}
			else if(refreshing && 2==listMode)
			{
				// Same table, but a pull-to-refresh was still in progress in topic mode, so the
				// table is re-queried as well.
				TopicManager.getInstance().query();
			}
		}
		if(orgCommentTable!=null)
		{
			String strCurCommentTable=DBManager_Comment.getInstance().getCurrentTable();
			KasLog.info("Activity_KasChannel", "mOrgCommentDBTable = "+orgCommentTable+"  curTable = "+strCurCommentTable);
			// Same restore-and-query step for the comment table, using CommentManager's channel
			// query.
			if (!orgCommentTable.equals(strCurCommentTable)) 
			{
				DBManager_Comment.getInstance().setCurrentTable(orgCommentTable);
				CommentManager.getInstance().queryChannel();
			}
			else if(refreshing && 1==listMode)
			{
				CommentManager.getInstance().queryChannel();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(rotateHandler!=null)
		{
			// Removes a pending rotation message (what 1) so rotateHeadIcon, which calls
			// findViewById, does not run after destroy.
			rotateHandler.removeMessages(1);
			rotateHandler=null;
		}
		// Drops the view references and clears the held data objects; the adapters and views are
		// only dereferenced here, not detached from the list.
		resetState();
	}
	private void resetState()
	{
		listMode=2;
		selectedCategory=0;
		channelId=null;
		categoryId=null;
		if(listView!=null)
			listView=null;
		titleView=null;
		subscribeButton=null;
		shareButton=null;
		if(topicAdapter!=null)
			topicAdapter=null;
		if(commentAdapter!=null)
			commentAdapter=null;
		bgView=null;
		channelDescView=null;
		headerView=null;
		categoryGallery=null;
		if(gridAdapter!=null)
			gridAdapter=null;
		headIcon=null;
		replyCountView=null;
		channelTitleView=null;
		playSubscribeView=null;
		upCountView=null;
		downCountView=null;
		if(channelItem!=null)
		{
			channelItem.clear();
			channelItem=null;
		}
		channelItem=null;
		subscribed=false;
		refreshing=false;
		channelVoting=false;
		commentCount=0;
		if(subCategories!=null)
		{
			subCategories.clear();
			subCategories=null;
		}
		reviewText=null;
		if(selectedComment!=null)
		{
			selectedComment.clear();
			selectedComment=null;
		}
		longPressedPos=0;
		if(progressBar!=null)
		{
			progressBar=null;
		}
	}

	/**
	 * Handles the asynchronous progress of every request this screen starts; message types this
	 * method does not list go to the superclass.
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		Integer countInt[]=null;
		KasLog.debug("Activity_KasChannel", ">>>>>>>>>>receive onMsg:" + msg.getType());
		// Messages meant for another page are ignored, because the managers are shared and
		// broadcast to every listener.
		if (selectedIndex != lastPageIndex) return;
		int rc;
		Object obj=null;
		switch(msg.getType())
		{
			// For topic loads the message code carries the row count. The loading state is shown
			// only for a fresh load, not while paging or refreshing: inside the adapter once the
			// channel is known, otherwise as the full-screen loading view.
			case TYPE_TOPICLIST_START:
				isPaused=true;
				if(!hasMoreData && !refreshing)
				{
					if(this.hasChannel())
					{
						topicAdapter.setStatus(1, null);
						counter = msg.getCode();
					}
					else
					{
						showListState(1,(String)null);
						counter = msg.getCode();
						updateTopicList(counter);
					}
				}
				break;
			// A nonzero extra is an error; otherwise a positive code means cached rows exist and
			// are re-queried, and zero means no cache, so whatever is already counted is shown, or
			// the empty state when the count is zero.
			case TYPE_TOPICLIST_DB_READY:
				if(msg.getExtra() != 0)
				{
					handleError(msg,counter);
					break;
				}
				else
				{
					isDestroyed=false;
					if(msg.getCode()>0)
					{//cache data
						// While paging, counter still includes the loading footer row added in
						// TYPE_TOPICLIST_COMPLETE, so it is removed before the cached rows are
						// queried.
						if(counter>0 && hasMoreData)
						{
							counter--;
						}
						TopicManager.getInstance().query();
					}
					else
					{
						if(counter>0)
						{
							// No further data arrived, so the list is marked as at its end;
							// TopicAdapter.getView then stops drawing the loading footer.
							isDestroyed=true;
							if(hasMoreData)
								counter--;
							onTopicsLoaded(counter);
						}
						else
						{
							if(this.hasChannel())
							{
								topicAdapter.setStatus(2, this.getString(R.string.STR_NO_DATA));
							}
							else
							{
								showListState(0,this.getString(R.string.STR_NO_DATA));
							}
						}
						if(refreshing)
						{
							listView.refreshComplete();
							refreshing=false;
						}
						// Resets the paging flags so the next scroll to the end can ask for
						// another page.
						hasMoreData=false;
						isPaused=false;
					}
				}
				break;
			// Final topic result: the code is the row count, which becomes the adapter's item
			// count via onTopicsLoaded.
			case TYPE_TOPICLIST_COMPLETE:
				if(msg.getExtra() != 0)
				{
					handleError(msg,counter);
				}
				else
				{
					hasMoreData = false;
					counter = msg.getCode();
					if(!isDestroyed)
					{
						// A full page adds one extra row that getView turns into the loading
						// footer. With 20 rows, counter becomes 21 and position 20 shows the
						// footer; with 12 rows isDestroyed is set and no footer is drawn.
						if(counter>=KasUtil.toInt("20"))
						{
							counter++;	
						}
						else
						{
							isDestroyed=true;
						}
					}
					onTopicsLoaded(counter);
					updateNotifyView();
					if(refreshing)
					{
						listView.refreshComplete();
						refreshing=false;
					}	
				}	
				isPaused=false;
				break;

			// The return during a refresh leaves commentCount unchanged and skips the loading
			// status, so the refresh header alone shows progress.
			case TYPE_CHANNELTIMELINE_START:
				isPaused=false;
				if(refreshing)
					return;
				commentCount = msg.getCode();
				//No Comments
				if(commentCount<=0)
				{
					// A zero or negative count at start puts the comment adapter into its loading
					// mode (status 1); the empty message follows in DB_READY or COMPLETE.
					commentAdapter.setStatus(1, null);
				}
				break;
			case TYPE_CHANNELTIMELINE_DB_READY:
				if(msg.getExtra() != 0)
				{
					handleError(msg,commentCount);
					break;
				}
				else
				{
					isDestroyed=false;
					// Cached comment rows exist: the footer row counted during paging is dropped
					// and the channel comments are re-queried.
					if(msg.getCode()>0)
					{
						if(hasMoreData)
						{
							commentCount--;
						}
						CommentManager.getInstance().queryChannel();
					}
					else
					{
						// No cache, but rows were counted earlier, so the list is marked as at its
						// end and redrawn with that count.
						if(commentCount>0)
						{
							isDestroyed=true;
							updateCommentList(commentCount);
						}	
						else
						{
							if(null!=commentAdapter)
								commentAdapter.setStatus(2, context.getString(R.string.STR_NO_COMMENT_FOUND));
						}
						if(refreshing)
						{
							listView.refreshComplete();
							refreshing=false;
						}
					}
					// Cleared in both branches, so paging can be requested again after any
					// successful DB_READY.
					hasMoreData=false;
				}
				break;
			case TYPE_CHANNELTIMELINE_COMPLETE:
				// Comment results are ignored while the topic list is showing, so they cannot
				// change the topic adapter's state; isPaused is left as it is.
				if(listMode==2)
					return;
				if(msg.getExtra()!= 0)
				{
					handleError(msg,commentCount);
				}
				else
				{
					hasMoreData = false;
					commentCount = msg.getCode();
					if(0>=commentCount)
					{
						KasLog.debug("Activity_KasChannel", "=====no comment");
						if(null!=commentAdapter)
							commentAdapter.setStatus(2, context.getString(R.string.STR_NO_COMMENT_FOUND));
					}
					else
					{
						KasLog.debug("Activity_KasChannel", "=====count:"+counter);
						if(!isDestroyed)
						{
							// Same footer rule as for topics: a full page adds one row for the
							// loading footer, a short page marks the end.
							if(commentCount>=KasUtil.toInt("20"))
							{
								commentCount++;	
							}
							else
							{
								isDestroyed=true;
							}
						}
						// The header's comment total is read from the comment database for this
						// channel with type "100", then written into channelItem.timelineCount and
						// saved so later updateChannelInfo calls show the same number.
						if(replyCountView!=null)
						{
							DBManager_Comment dbComment=(DBManager_Comment)DBManager_Comment.getInstance();
							int count=dbComment.getTotalCount(channelId, "100");
							String countStr=""+count+getString(R.string.str_review);
							replyCountView.setText(countStr);
							channelItem.timelineCount=""+count;
							((DBManager_Topic)DBManager_Topic.getInstance()).saveChannel(channelItem);
						}
						KasLog.info("Activity_KasChannel","check search, end search");
						updateCommentList(commentCount);
						
						//channel notify
						if(KasConfigManager.getInstance().valueMap!=null && KasConfigManager.getInstance().valueMap.containsKey("11"))
						{
							KasConfigManager.getInstance().valueMap.put("11", "0");
						}
						MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_NOTIFY,0,0,null));
					}	
					if(refreshing)
					{
						listView.refreshComplete();
						refreshing=false;
					}
				}	
				isPaused=false;
				break;
			// The subscribing flag blocks further subscribe clicks until TYPE_SUBSCRIBE_COMPLETE
			// arrives.
			case TYPE_SUBSCRIBE_START://(un)subscribe channel
				subscribing=true;
				Toast.makeText(context, R.string.STR_HOLD_ON, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_SUBSCRIBE_COMPLETE:
				subscribing=false;
				if(msg.getExtra()!=0)
				{
					Toast.makeText(context, R.string.str_opt_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				// On success the local state is flipped rather than re-read, so it relies on each
				// completion matching the last request.
				subscribed=!subscribed;
				setSubscribeIcon(subscribed);
				// The subscriber count is adjusted only when it starts with a digit, for example
				// "57" becomes "58" on subscribe. The database update and the success toast happen
				// only inside this branch.
				if(channelItem!=null && channelItem.subscriberCount.trim().length()>0 && Character.isDigit(channelItem.subscriberCount.charAt(0)))
				{
					channelItem.subscriberCount=String.valueOf(subscribed
							?(Integer.valueOf(channelItem.subscriberCount).intValue() + 1)
							:(Integer.valueOf(channelItem.subscriberCount).intValue() - 1));
					channelItem.isSubscribed=subscribed?"1":"0";
					((DBManager_Topic)DBManager_Topic.getInstance()).saveChannel(channelItem);
					Toast.makeText(context, R.string.STR_ACTION_SUCCESS, Toast.LENGTH_SHORT).show();
					((DBManager_Topic)DBManager_Topic.getInstance()).updateChannelSubscribed(channelId, channelItem.isSubscribed);
				}
				break;
			case TYPE_ADDCHANNELCOMMENT_START://review channel
				// isDataDirty blocks submitClickListener until the matching COMPLETE message
				// clears it.
				isDataDirty=true;
				showProgress(context.getString(R.string.STR_ADDING));
				break;
			case TYPE_ADDCHANNELCOMMENT_COMPLETE://review channel
				isDataDirty=false;
				dismissProgressFor(context.getString(R.string.STR_ADDING));
				rc = msg.getExtra();
				// Success empties the review box and reloads the comments. The other result codes
				// each choose a toast: 1363 same comment, 4336 or 4341 blocked user, 1364 too
				// short, 4337 invalid content, anything else network busy.
				if (rc == 0) 
				{
					searchEditText.setText("");
					refreshComments();
				}
				else if (rc == 1363)
				{
					if(!inBackground)
						Toast.makeText(context,R.string.STR_SAME_COMMENT, Toast.LENGTH_SHORT).show();
				}
				else if (rc == 4336 || rc == 4341)
				{
					if(!inBackground)
						Toast.makeText(context,context.getString(R.string.STR_BLACK_USERID), Toast.LENGTH_SHORT).show();
				}
				else if (rc == 1364)
				{
					if(!inBackground)
						Toast.makeText(context,context.getString(R.string.STR_LENTH_SHORT), Toast.LENGTH_SHORT).show();
				}
				else if (rc == 4337)
				{
					if(!inBackground)
						Toast.makeText(context,context.getString(R.string.STR_CONTENT_INVALID), Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!inBackground)
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_UPDOWNCHANNEL_START://vote channel
				// channelVoting makes voteChannel ignore clicks until TYPE_UPDOWNCHANNEL_COMPLETE.
				channelVoting=true;
				break;
			case TYPE_UPDOWNCHANNEL_COMPLETE://vote channel
				channelVoting=false;
				rc = msg.getExtra();
				obj = msg.getData();
				// On success the data is expected as an Integer array holding the up count and
				// then the down count.
				if(obj!=null && obj instanceof Integer[])
				{
					countInt = (Integer[])obj;
				}
				if (rc == 0) 
				{
					if(countInt!=null)
					{
						String goodStr=String.valueOf((int)countInt[0]);
						String badStr=String.valueOf((int)countInt[1]);
						if(channelItem!=null)
						{
							channelItem.upCount=goodStr;
							channelItem.downCount=badStr;
							((DBManager_Topic)DBManager_Topic.getInstance()).saveChannel(channelItem);
						}
						updateVoteCounts();
						if(!inBackground)
							Toast.makeText(context, R.string.STR_VOTE_SUCCESS, Toast.LENGTH_SHORT).show();
					}
					// Records in switchMap that this channel (key channelId + "_100") has been
					// voted on; code 4120 records the same key and shows the already-voted toast.
					KasConfigManager.getInstance().switchMap.put(channelId+"_"+"100", true);
				}
				else if(rc == 4120)
				{
					KasConfigManager.getInstance().switchMap.put(channelId+"_"+"100", true);
					if(!inBackground)
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!inBackground)
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_REPLYCOMMENT_COMPLETE://reply comment in comment list
				// The base class handles the reply itself; this screen only adds the success toast
				// when the code is 0.
				super.onMsg2(msg);
				rc = msg.getCode();
				if(rc==0)
					Toast.makeText(context, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_NOTIFY:
				// An extra of 0 means the notify counts are usable, so the header badge is
				// redrawn.
				int channelCount = msg.getExtra();
				if(0==channelCount)
				{
					updateNotifyView();
				}
				else
					KasLog.error("Activity_KasChannel", "TYPE_NOTIFY error, rc = "+channelCount);
				break;
			case TYPE_BONDWEIBO:
				rc = msg.getExtra();
				switch(rc)
				{
					// Extra 149 continues a pending share of this channel, with the channel id
					// used for both ids, type "100" and the channel's share URL.
					case 149:
						forwardToShare(msg,KasUtil.toInt(channelId),KasUtil.toInt(channelId),"100",channelItem.shareWebUrl);
						break;
					default:
						break;
				}
				break;	
			case TYPE_UPDATESNSACCESSINFO:
				rc = msg.getExtra();
				switch(rc)
				{
					case 149:
						// Same continuation as the bind case, through the variant that takes a
						// flag.
						forwardToShareWithFlag(msg,KasUtil.toInt(channelId),KasUtil.toInt(channelId),"100",channelItem.shareWebUrl);
						break;
					default:
						break;
				}
				break;	
			case TYPE_SNSSHARE_COMPLETE:
				forwardToShareClass(msg,Activity_KasChannel.class);
				break;
			case TYPE_VOTETIMELINE_START://vote comment in comment list
				// isNetworkReady is used here as a comment-vote-in-progress flag: voteComment
				// returns early while it is true.
				isNetworkReady=true;
				break;
			// The data holds the new good and bad counts as strings; the row is written back only
			// when they differ from what selectedComment already holds.
			case TYPE_VOTETIMELINE_COMPLETE://vote comment in comment list
				rc = msg.getCode();   
				String[] votes = null;
				if(msg.getData()!=null)
					votes = (String[])msg.getData();
				isNetworkReady=false;
				if (rc == 0) 
				{
					if(votes!=null && selectedComment!=null)
					{
						if(!(selectedComment.goodCount.equals(votes[0]) && selectedComment.badCount.equals(votes[1])))
						{
							KasLog.debug("Activity_KasChannel", "good="+votes[0]+"  bad="+votes[1]);
							//update DB
							selectedComment.goodCount=votes[0];
							selectedComment.badCount=votes[1];
							DBManager_Comment dbComment=(DBManager_Comment)DBManager_Comment.getInstance();
							String strTable = dbComment.getCurrentTable();
							// The updated row goes into the current comment table, which is then
							// re-queried so getLine returns the new counts when the adapter
							// redraws.
							dbComment.updateLine(selectedComment, strTable);
							CommentManager.getInstance().query();
							commentAdapter.notifyDataSetChanged();
							// Marks this comment as voted in switchMap, keyed by its line id and type.
							KasConfigManager.getInstance().switchMap.put(selectedComment.lineId+"_"+selectedComment.lineType, true);
						}
						else
						{
							KasLog.error("Activity_KasChannel", "same value");
						}
					}
				}
				else if(rc == 4120)
				{
					// Code 4120 marks the comment as voted, under the same key as a success, and
					// shows the already-voted toast.
					KasConfigManager.getInstance().switchMap.put(selectedComment.lineId+"_"+selectedComment.lineType, true);
					Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_USERMANAGER_LOGIN:
				rc=msg.getCode();
				switch(rc)
				{
					case 0:
						int loginTarget = msg.getExtra();
						int target;
						switch(loginTarget) 
						{
							// After a successful login started for a share (extra 149), the share
							// resumes to the SNS target carried in the message data.
							case 149:
								target= (Integer)msg.getData();
								if(shareHelper!=null)
									shareHelper.shareToSns(target,KasUtil.toInt(channelId),KasUtil.toInt(channelId),"100",channelItem.shareWebUrl);
								break;
							case 150:
								target= (Integer)msg.getData();
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			default://call superclass method
				super.onMsg2(msg);
				break;
		}
	}

	/**
	 * Requires channelItem to be loaded; both header counts are formatted by KasUtil.formatCount.
	 */
	private void updateVoteCounts()
	{
		String str=KasUtil.formatCount(channelItem.downCount);
		downCountView.setText(str);
		str=KasUtil.formatCount(channelItem.upCount);
		upCountView.setText(str);
	}

	/**
	 * The count passed in decides between an initial-load failure (nothing shown yet) and a paging
	 * failure (rows already shown).
	 */
	private void handleError(final IMsg msg,final int counter)
	{
		//no data
		if(counter<=0)
		{
			// String data from the manager is shown as the message. Otherwise extras 501 to 504
			// and 1001 show no-network when neither Wi-Fi nor mobile is connected and network-busy
			// when one is, and any other extra shows no-data.
			Object obj=msg.getData();
			if(obj!=null && obj instanceof String)
			{
				this.showListState(0, (String)obj);
			}
			else if(msg.getExtra()==504 || msg.getExtra()==503
					|| msg.getExtra()==501 || msg.getExtra()==502 
					|| msg.getExtra()==1001)
			{
				if(!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)//没可用网络
				{
					this.showListState(0, this.getString(R.string.s_no_wifi));
				}
				else
				{
					this.showListState(0, this.getString(R.string.s_network_busy));
				}
			}
			else
			{
				this.showListState(0, this.getString(R.string.STR_NO_DATA));
			}
		}
		//回滚加载更多时的loading行
		else
		{
			// A failed next page keeps the rows already shown, moves the selection up one row from
			// the first visible position, and clears hasMoreData so scrolling can ask again.
			Toast.makeText(context, context.getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			int firstIndex=listView.getFirstVisiblePosition();
			listView.setSelection(firstIndex-1);
			hasMoreData = false;
		}
		// Clearing isPaused lets refreshTopics and refreshComments run again after the error.
		this.isPaused=false;
		//刷新刷新的head view
		if(refreshing)
		{
			listView.refreshComplete();
			refreshing=false;
		}
	}
	/**
	 * listView is assigned before initHeadView runs, which is needed because initHeadView adds the
	 * header only to a non-null listView.
	 */
	private void initViews()
	{
		this.initTopBar();
		this.initReviewBar();
		headerImage=(ImageView)this.findViewById(R.id.iv_empty);
		// Tapping the empty-state image retries the topic load, but only when a network is
		// available.
		headerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(KasUtil.isNetworkAvailable())
					loadTopics(false);
				else
				{
					if(!inBackground)
						Toast.makeText(context,getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		statusText=(TextView)this.findViewById(R.id.tv_empty);
		loadingProgress=(ProgressBar)this.findViewById(R.id.pv_loading);
		listView=(PullToRefreshListView)findViewById(R.id.channel_list);
		this.initHeadView();
		topicAdapter = new TopicAdapter(context);
		listView.setOnScrollListener(this);
		listView.setRefreshListener(this);
		listView.setOnItemClickListener(this);
		//vote/reply window
		this.showPopupMenu(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				TimeLineItem curItem=null;
				if(longPressedPos>=0)
				{
					DBManager_Comment dbComment=(DBManager_Comment)DBManager_Comment.getInstance();
					// Reads the comment at the position stored when the "more" button was
					// released; the -100 reset below makes a later click with no new press find
					// nothing and return.
					curItem=dbComment.getLine(longPressedPos);
				}
				if(curItem==null)
					return;
				Activity_CategoryBase.PopupListAdapter popupAdapter=(Activity_CategoryBase.PopupListAdapter)parent.getAdapter();
				String name=popupAdapter.getNames().get(position);
				for(Object[] commentAction:KasGlobalDef.commentActions)
				{
					if(commentAction[0].equals(name))
					{
						int type=(Integer)commentAction[1];
						switch(type)
						{
							case 1://the comment's author
								KasUtil.showUserInfo(context,curItem.user.userId);
								break;
							case 2://reply
								replyToComment(curItem);
								break;
							case 3://vote
								// The popup vote is sent with isGood false, while the row's up
								// button sends true.
								voteComment(longPressedPos,false);
								break;
							case 4://share
								shareTimeLineItem(curItem,Activity_KasChannel.class);
								break;
							default:
								break;
						}
					}
				}
				// Reset to a negative value so the position is not reused; moreTouchListener sets
				// it again on the next press.
				longPressedPos=-100;
				popupWindow.dismiss();
			}
		});
	}
	private void initTopBar()
	{
		String str=this.getString(R.string.str_detail);
		titleView=(MarqueeTextView)this.findViewById(R.id.tv_topic_title);
		titleView.setText(str);
		titleView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The title doubles as a back control and just closes the screen.
				Activity_KasChannel.this.finish();
			}
		});
		shareButton=(ImageView)this.findViewById(R.id.btn_channel_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(channelItem!=null && channelItem.shareWebUrl!=null && channelItem.shareWebUrl.length()>0 && shareHelper!=null)
				{
					// The first topic in the current topic table supplies the thumbnail for the
					// repost dialog; without one the dialog gets null image values.
					TopicItem topic=((DBManager_Topic)DBManager_Topic.getInstance()).getTopicAtPosition(0);
					String content=null;
					if(topic!=null) content=KasUtil.getThumbnailPath(topic.image);
					shareHelper.showRepostDialog(channelId,null,"100",channelItem.shareWebUrl,channelItem.title,channelItem.desc,content,topic!=null?topic.image:null);
				}
			}
		});
		// Hidden until onTopicsLoaded finds a non-empty share URL.
		shareButton.setVisibility(View.GONE);
		subscribeButton=(Button)this.findViewById(R.id.btn_topic_subscribe);
		subscribeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(channelItem!=null)
				{
					// Toggles based on the local subscribed flag, which TYPE_SUBSCRIBE_COMPLETE
					// flips on success.
					subscribeChannel(!subscribed);
				}
			}
		});
		// Hidden until setSubscribeIcon makes it visible after the channel loads.
		subscribeButton.setVisibility(View.GONE);
	}
	private void initReviewBar()
	{
		// The review box is assigned to the inherited searchEditText field, which the submit
		// listener and the add-comment result both use.
		searchEditText=(EditText)this.findViewById(R.id.et_review);
		Button submitBtn=(Button)this.findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(submitClickListener);
		Button audioSearchButton=(Button)this.findViewById(R.id.btn_audio);
		audioSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startVoiceSearch();
			}
		});
	}
	private void subscribeChannel(boolean subscribe)
	{
		// Does nothing before the channel loads or while a previous request is still pending.
		if (channelItem == null) return;
		if(subscribing)
			return;
		KasUtil.subscribeChannel(context,channelId, subscribe);
	}
	private void initHeadView()
	{
		// The header scrolls with the list, so list positions after it are offset; onItemClick
		// allows for this.
		headerView = LayoutInflater.from(context).inflate(R.layout.kaschannel_headview, null);
		//选择分类
		categoryGallery=(KasAndroidGallery)headerView.findViewById(R.id.channel_gallery);
		gridAdapter=new GridAdapter(context);
		categoryGallery.setAdapter(gridAdapter);
		categoryGallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(KasAdapterView<?> parent, View v, int position, long id)
			{
				// Reselecting the current tab is ignored; another tab clears the comment-tab
				// highlight and loads that category's topics.
				if(selectedCategory!=position)
				{
					setReplyTabSelected(false);
					selectedCategory=position;
					selectCategory(position);
				}
			}
		});
		//review
		replyCountView=(TextView)headerView.findViewById(R.id.tv_total_reply);
		View replyLayout=headerView.findViewById(R.id.rl_reply);
		replyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Choosing the comment tab sets selectedCategory to -1 so no gallery tab stays
				// highlighted.
				setReplyTabSelected(true);
				selectedCategory=-1;
				//reload comments when the channel has unread notifications
				boolean refresh=false;
				// firstLoad is passed as true only when this channel is the session's channel and
				// its "11" notify count is positive.
				if(isCurrentChannel())
				{
					if (KasConfigManager.getInstance().valueMap!=null)
					{
						for(Map.Entry<String, String> entry:KasConfigManager.getInstance().valueMap.entrySet())
						{
							if(entry.getKey().equals("11"))
							{
								String count=entry.getValue();
								if(KasUtil.toInt(count)>0)
									refresh=true;
								break;
							}
						}
					}
				}
				loadComments(refresh);
			}
		});
		headIcon=(HttpThumbnailView)headerView.findViewById(R.id.iv_headicon);
		progressBar=(RoundProgressBar)headerView.findViewById(R.id.roundProgressBar);
		channelTitleView=(TextView)headerView.findViewById(R.id.tv_channel_title);
		playSubscribeView=(TextView)headerView.findViewById(R.id.tv_play_subscribe);
		channelDescView=(TextView)headerView.findViewById(R.id.tv_channel_desc);
		bgView=(HttpThumbnailView)headerView.findViewById(R.id.view_bg);
		// The background spans the screen width at 7/20 of it in height; a 1080-pixel-wide screen
		// gives 378 pixels.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)bgView.getLayoutParams();
		lp.width=VideoBox.getScreenWidth();
		lp.height=VideoBox.getScreenWidth()*7/20;
		bgView.setLayoutParams(lp);
		bgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showVoteView(true);
			}
		});
		// The view is looked up and given its click listener only once.
		if(subscribeDescView==null)
		{
			subscribeDescView=(TextView)headerView.findViewById(R.id.tv_subscribe_des);
			subscribeDescView.setOnClickListener(subscribeDescClickListener);
		}
		// Passing null hides the owner line until updateChannelInfo supplies channelItem.user.
		this.updateSubscribeDesc((UserItem)null);
		//点赞
		LinearLayout voteLayout=(LinearLayout)headerView.findViewById(R.id.view_vote);
		voteLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showVoteView(false);
			}
		});
		ImageView upView=(ImageView)headerView.findViewById(R.id.iv_up);
		upView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showVoteView(false);
				voteChannel(true);
			}
		});
		ImageView downView=(ImageView)headerView.findViewById(R.id.iv_down);
		downView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showVoteView(false);
				voteChannel(false);
			}
		});
		upCountView=(TextView)headerView.findViewById(R.id.tv_up_count);
		downCountView=(TextView)headerView.findViewById(R.id.tv_down_count);
		playSubscribeBottomView=(TextView)headerView.findViewById(R.id.tv_play_subscribe_bottom);
		maskView=(ImageView)headerView.findViewById(R.id.iv_mask);
		// Adds the header only when listView already exists; initViews assigns listView before
		// calling this method.
		if(listView !=null)
			listView.addHeaderView(headerView);
	}
	
	/**
	 * Show slides the panel in from one full width to the right over 500 ms; hide slides it back
	 * out to the right and sets it to GONE.
	 */
	private void showVoteView(boolean show)
	{
		View voteLayout=headerView.findViewById(R.id.view_vote);
		if(show)
		{
			if(showAnim==null)
			{
				showAnim=new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				showAnim.setDuration(500);
			}
			voteLayout.startAnimation(showAnim);
			voteLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			if(hideAnim==null)
			{
				hideAnim=new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);	
				hideAnim.setDuration(500);
			}
			voteLayout.startAnimation(hideAnim);
			voteLayout.setVisibility(View.GONE);
		}
	}
	
	private void voteChannel(boolean isGood)
	{
		// channelVoting is set by TYPE_UPDOWNCHANNEL_START, so a second tap before the result is
		// dropped.
		if(channelVoting)
		{
			KasLog.error("Activity_KasChannel", "waiting channel vote");
			return;
		}
		KasUtil.voteChannel(context,channelId,null,isGood);
	}
	/**
	 * The gallery is notified too, so its tabs redraw using the current selectedCategory.
	 */
	private void setReplyTabSelected(boolean selected)
	{
		if(selected)
		{
			replyCountView.setTextColor(getResources().getColor(R.color.white));
			replyCountView.setBackgroundResource(R.drawable.btn_search_item_p);
		}
		else
		{
			replyCountView.setTextColor(getResources().getColor(R.color.small_grey_color));
			replyCountView.setBackgroundResource(R.drawable.btn_search_item_n);
		}
		if(gridAdapter!=null)
			gridAdapter.notifyDataSetChanged();
	}
	private void setTabStyle(TextView tabText,boolean selected)
	{
		if(selected)
		{
			tabText.setTextColor(getResources().getColor(R.color.white));
			tabText.setBackgroundResource(R.drawable.btn_search_item_p);
		}
		else
		{
			tabText.setTextColor(getResources().getColor(R.color.small_grey_color));
			tabText.setBackgroundResource(R.drawable.btn_search_item_n);
		}
	}
	protected View.OnClickListener submitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Blocks a second submit while a comment is being added, from
			// TYPE_ADDCHANNELCOMMENT_START until COMPLETE.
			if(isDataDirty)
			{
				return;
			}
			reviewText = searchEditText.getText().toString();
			if(reviewText!=null)
				reviewText=reviewText.trim();
			// The trimmed text needs at least four characters; "ok!" is three and only shows the
			// too-short toast.
			if(reviewText==null || reviewText.length()<4)
			{
				if(!inBackground)
					Toast.makeText(context,R.string.STR_LENTH_SHORT, Toast.LENGTH_SHORT).show();
				return;
			}
			//login
			KasUtil.hideSoftKeyboard((Activity)context);
			if(KasUtil.isNetworkAvailable())
			{
				LoginManager manager = LoginManager.getInstance();
				if(manager!=null)
				{
					// Without a login, the login flow starts with code 118 and the comment is not
					// sent by this click; with a login, it is posted through SNSManager.
					boolean isLogin=manager.isLoggedIn();
					if (!isLogin)
						manager.login(false, 118,context);
					else
					{//add comment
						SNSManager.getInstance().addChannelComment(channelId,reviewText);
					}	
				}
			}
			else
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	};

	//switch topic category
	private void selectCategory(int category)
	{
		// The gallery position picks the sub-category; a null entry keeps the previous categoryId.
		if (subCategories != null && subCategories.get(category) != null) 
		{
			categoryId = subCategories.get(category).id;
		}
		// The review bar belongs to comment mode, so it is hidden when switching back to topics.
		findViewById(R.id.rl_review).setVisibility(View.GONE);
		loadTopics(false);
	}
	
	//list loading&&empty&&list
	private void showListState(int state, String stateInfo) 
	{
		// States: 0 empty, 1 loading, 2 list.
		switch (state)
		{
			case 0://empty
				// Once the channel is known, the empty message is drawn as a row in the active
				// adapter so the header stays visible; before that the list is hidden and the
				// full-screen empty view is used.
				if (hasChannel())
				{
					if(2==listMode)
					{
						//topic list
						if(topicAdapter!=null)
							topicAdapter.setStatus(2, stateInfo);
					}
					else if(1==listMode)
					{
						//comment list
						if(commentAdapter!=null)
							commentAdapter.setStatus(2, stateInfo);
					}
				}
				else
				{
					listView.setVisibility(View.GONE);
					headerImage.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
					findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
					if (stateInfo != null)
					{
						statusText.setText(stateInfo);
						// The icon is chosen by comparing the message text: either no-network
						// message gets the no-Wi-Fi icon, and any other text gets the no-video
						// icon.
						if(stateInfo.compareToIgnoreCase(this.getString(R.string.s_no_wifi))==0)
						{
							headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
						}
						else if(stateInfo.compareToIgnoreCase(this.getString(R.string.s_no_available_network))==0)
						{
							headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
						}
						else
						{
							headerImage.setImageResource(R.drawable.no_video_icon);
						}
					}
				}
				break;
			case 1://loading
				// Loading is always the full-screen view with the list hidden.
				listView.setVisibility(View.GONE);
				headerImage.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
				statusText.setText(context.getString(R.string.str_dialog_loading_content));
				statusText.setVisibility(View.VISIBLE);
				findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
				break;
			case 2://list
				listView.setVisibility(View.VISIBLE);
				headerImage.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
				findViewById(R.id.rl_empty).setVisibility(View.GONE);
				break;
		}	
	}
	//显示栏目和topic
	private void onTopicsLoaded(int counti)
	{
		KasLog.info("Activity_KasChannel","dealSucess ----->");
		// Clears isPaused so refreshTopics accepts pull-to-refresh again.
		isPaused = false;
		//详细信息
		String dbTableTopic=DBManager_Topic.getTopicTable();
		// The rotation runs only when no channel had been loaded before this call.
		boolean needRotate=false;
		if(channelItem==null)//first load
			needRotate=true;
		// The channel row is reloaded from the topic table on each successful load so the header
		// shows the latest saved counts.
		channelItem=((DBManager_Topic)DBManager_Topic.getInstance()).loadChannel(channelId,dbTableTopic);
		if(channelItem==null)
		{//error occur
			this.showListState(0, this.getString(R.string.STR_NO_DATA));
		}
		else
		{
			//获取分类
			String strDBTable=DBManager_Topic.getCategoryTableName(channelId);
			subCategories=((DBManager_Topic)DBManager_Topic.getInstance()).loadCategories(strDBTable);
			if (subCategories == null) 
			{
				KasLog.error("Activity_KasChannel","get category List error");
			} 
			else 
			{
				// The gallery shows one tab per stored sub-category.
				updateCategoryCount(subCategories.size());
				if(categoryId == null && subCategories.size()>0)
				{
					categoryId=subCategories.get(0).id;
				}
			}
			// Switches to the list view before the header fields are filled.
			this.showListState(2, null);
			//update title
			titleView.setText(channelItem.title);
			this.updateChannelInfo();
			if(channelItem.shareWebUrl!=null && channelItem.shareWebUrl.length()>0)
				shareButton.setVisibility(View.VISIBLE);
			else
				shareButton.setVisibility(View.GONE);
			refreshSubscribeState();
			this.updateVoteCounts();
			//update list
			if (counti > 0)
			{//topic list
				updateTopicList(counti);
			}
			else
			{
				KasLog.debug("Activity_KasChannel", "=====no video");
				if(hasChannel())
					topicAdapter.setStatus(2, this.getString(R.string.STR_NO_DATA));
				else
					this.showListState(0, this.getString(R.string.STR_NO_DATA));
			}
			//vote progress
			progressBar.setProgress(KasUtil.getVotePercent(KasUtil.toInt(channelItem.upCount), KasUtil.toInt(channelItem.downCount)));
			// The rotation is delayed 500 ms and runs through rotateHandler; onDestroy removes it
			// if still pending.
			if(needRotate)
				rotateHandler.sendEmptyMessageDelayed(1, 500);
			KasLog.info("Activity_KasChannel","dealSucess <-----");
		}
	}
	private void updateChannelInfo()
	{
		// Does nothing until a channel is loaded, so loadTopics can call it on the first load.
		if(channelItem!=null)
		{
			//标题
			channelTitleView.setText(channelItem.title);
			//播放 订阅
			Spanned str=this.buildCountText();
			//评论数
			replyCountView.setText(""+channelItem.timelineCount+getString(R.string.str_review));
			//图片
			String url=channelItem.logo;
			// The cache key for the logo is derived from its URL by KasUtil.
			String key=KasUtil.getChannelIconPath(url);
			// With no logo URL the mask overlay is hidden, while the default icon is still loaded.
			if(url==null || url.trim().length()<=0)
			{
				maskView.setVisibility(View.GONE);
			}
			headIcon.loadView(url,(HttpThumbnailViewDispRunnable.IDispThumbnail)context,key,null,null,R.drawable.default_channel_icon);
			//背景
			url=channelItem.background;
			key=KasUtil.getChannelBgPath(channelItem.background);
			bgView.loadView(url,(HttpThumbnailViewDispRunnable.IDispThumbnail)context,key,null,null,R.drawable.channel_head_bg);
			//简介，显示频道介绍，无则显示播放和订阅
			if(channelItem.desc.trim().length()>0)
			{
				// With a description, the counts sit under it; without one, both upper views are
				// hidden and the counts move to the bottom line.
				channelDescView.setText(channelItem.desc);
				playSubscribeView.setVisibility(View.VISIBLE);
				playSubscribeView.setText(str);
				playSubscribeBottomView.setVisibility(View.GONE);
			}
			else
			{
				channelDescView.setVisibility(View.GONE);
				playSubscribeView.setVisibility(View.GONE);
				playSubscribeBottomView.setVisibility(View.VISIBLE);
				playSubscribeBottomView.setText(str);
			}
			// Tapping the description opens a dialog with the full text; the listener reads
			// channelItem when clicked, not when it is set.
			channelDescView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openPayPage(channelItem.desc);
				}
			});
			updateSubscribeDesc(channelItem.user);
		}
	}
	private void updateSubscribeDesc(UserItem user)
	{
		// Starts from the format string with an empty name; it is only shown when the user has a
		// non-empty nickname.
		String str=this.getString(R.string.kaschannel_subscribe_des, "");
		if(user!=null && user.nickName!=null && user.nickName.length()>0)
		{
			str=this.getString(R.string.kaschannel_subscribe_des, user.nickName);
			if(subscribeDescView!=null)
			{
				subscribeDescView.setVisibility(View.VISIBLE);
				subscribeDescView.setText(str);
				// The tag holds the user for subscribeDescClickListener to read.
				subscribeDescView.setTag(user);
			}
		}
		else
		{
			if(subscribeDescView!=null)
			{
				subscribeDescView.setVisibility(View.GONE);
			}
		}
	}
	private void openSubscriber(UserItem user)
	{
		// If this screen was opened with the justfinish flag, going to the owner closes it to
		// return to the previous screen instead of opening another one on top.
		Bundle extraData = this.getIntent().getBundleExtra("com.jalvebex.video.extradata");
		if (extraData != null && extraData.getBoolean("com.jalvebex.video.justfinish", false))
		{
			this.finish();
		}
		else
		{
			if(user!=null && user.uid!=null && user.uid.trim().length()>0)
			{
				Bundle extras=new Bundle();
				// The user channel is opened with justfinish set, so the same rule applies from
				// that screen.
				extras.putBoolean("com.jalvebex.video.justfinish", true);
				KasUtil.gotoUserChannel(context,user.uid,extras);
			}
		}
	}
	private void openPayPage(final String content)
	{
		// Builds a dialog with a title, a close button and the description text.
		final Dialog dialog=new Dialog(context,R.style.Theme_Dialog_Alert);
		LayoutInflater inflater=LayoutInflater.from(context);
		View contentView=inflater.inflate(R.layout.kas_channel_desc_dialog, null);
		dialog.setContentView(contentView);
		TextView titleView=(TextView)contentView.findViewById(R.id.tv_dlg_title);
		titleView.setText(getResources().getString(R.string.kas_channel_head_desc));
		Button cancelButton=(Button)contentView.findViewById(R.id.btn_right);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		TextView descPayView=(TextView)contentView.findViewById(R.id.tv_video_info);
		descPayView.setTextColor(getResources().getColor(R.color.color_album_content));
		descPayView.setText(content);
		dialog.show();
	}
	//判断是否有channel item
	private boolean hasChannel() 
	{
		// A channel counts as loaded only when channelItem exists and its id is non-empty; this
		// decides between adapter rows and full-screen states.
		if(channelItem!=null && channelItem.id.length()>0)
			return true;
		else 
			return false;
	}
	private Spanned buildCountText()
	{
		if (channelItem == null)
			return null;
		int playColor=getResources().getColor(R.color.kas_channel_head_play_count);
		int subscribeColor=getResources().getColor(R.color.kas_channel_head_subscribe_count);
		int whiteColor=getResources().getColor(R.color.white);
		// Builds HTML with colours from resources: play count, play label, a bullet, subscriber
		// count and subscribe label, then converts it with Html.fromHtml.
		String str="<font color="+playColor+">"+KasUtil.formatCount(channelItem.playCount)+"</font>"
				+" <font color="+whiteColor+">"+getString(R.string.popmenu_play)+" \u2022 "+"</font>"
				+"<font color="+subscribeColor+">"+KasUtil.formatCount(channelItem.subscriberCount)+"</font>"
				+" <font color="+whiteColor+">"+getString(R.string.str_subscribe)+"</font>";
				
		return Html.fromHtml(str);
	}
	
	private void updateCommentList(int count)
	{
		if (commentAdapter != null)
		{
			// A positive count switches the adapter back to normal rows; the count may include the
			// loading footer row.
			if(count>0)
				commentAdapter.setMode(0);
			commentAdapter.setItemCount(count);
			commentAdapter.notifyDataSetChanged();
		}
	}
	private void updateTopicList(int count)
	{
		if (topicAdapter != null)
		{
			if(count>0)
				topicAdapter.setMode(0);
			topicAdapter.setItemCount(count);
			topicAdapter.notifyDataSetChanged();
		}
	}
	private void updateCategoryCount(int count)
	{
		if (gridAdapter != null)
		{
			// The gallery item count is the number of sub-categories, and its views read names
			// from subCategories.
			gridAdapter.setItemCount(count);
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshSubscribeState() 
	{
		if (channelItem == null)
		{
			subscribed = false;
		}
		else
		{
			// Only "1" counts as subscribed, and isSubscribed must not be null.
			subscribed=channelItem.isSubscribed.equals("1");
		}
		// Redraws the button from the flag, and also makes it visible.
		setSubscribeIcon(subscribed);
	}
	
	private void setSubscribeIcon(boolean subscribed) 
	{
		// The button stays hidden from initTopBar until the first call here.
		subscribeButton.setVisibility(View.VISIBLE);
		if (subscribed)
		{
			subscribeButton.setBackgroundResource(R.drawable.unsubscribe_icon_n);
			subscribeButton.setText(R.string.str_unsubscribe);
		}
		else
		{
			subscribeButton.setBackgroundResource(R.drawable.subscribe_icon_n);
			subscribeButton.setText(R.string.str_subscribe);
		}
	}

	//listMode=2
	private void loadTopics(boolean firstLoad)
	{
		// The mode is set before the network check so an offline empty state goes to the topic
		// adapter.
		listMode=2;
		if (!KasUtil.isNetworkAvailable())
		{
			showListState(0,getString(R.string.s_no_wifi));
			return;
		}
		// Detaching and then attaching the adapter makes the list rebuild from the topic adapter
		// when switching from comments.
		listView.setRefreshAdapter((BaseAdapter)null);
		if(topicAdapter==null)
			topicAdapter=new TopicAdapter(context);
		listView.setRefreshAdapter(topicAdapter);
		updateChannelInfo();
		// The outcome arrives as the TYPE_TOPICLIST_* messages in onMsg2.
		TopicManager.getInstance().loadTopicList(channelId,categoryId,firstLoad);
	}
	//listMode=1
	private void loadComments(boolean firstLoad)
	{
		// Same pattern as loadTopics for the comment list; results arrive as
		// TYPE_CHANNELTIMELINE_* messages.
		listMode=1;
		if (!KasUtil.isNetworkAvailable())
		{
			showListState(0,getString(R.string.s_no_wifi));
			return;
		}	
		listView.setRefreshAdapter((BaseAdapter)null);
		if(commentAdapter==null)
			commentAdapter=new CommentAdapter(context);
		listView.setRefreshAdapter(commentAdapter);
		updateChannelInfo();
		// The review bar is shown only in comment mode.
		findViewById(R.id.rl_review).setVisibility(View.VISIBLE);
		CommentManager.getInstance().loadChannelComments(channelId,firstLoad);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		onListScrollState(view, scrollState);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Reaching the end sets hasMoreData before the request, so the message handlers know a
		// page load is in progress and adjust the footer row.
		if (this.isAtListEnd(view)) 
		{
			KasLog.info("Activity_KasChannel", "nextPage start");
			hasMoreData = true;
			if(2==listMode)
			{
				loadNextTopics();
			}
			else if(1==listMode)
			{
				loadNextComments();
			}
		}
	}

	private void loadNextTopics()
	{
		if(KasUtil.isNetworkAvailable())
		{
			TopicManager.getInstance().loadNextTopicPage();
		}
		else
		{
			// Offline paging removes the footer row from counter and redraws, or shows no-data
			// when nothing was counted.
			if(counter>0)
			{
				if(hasMoreData)
				{
					counter--;
				}
				updateTopicList(counter);
			}
			else
			{
				topicAdapter.setStatus(2, context.getString(R.string.STR_NO_DATA));
			}			
			hasMoreData=false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void loadNextComments()
	{
		if(KasUtil.isNetworkAvailable())
		{
			CommentManager.getInstance().nextPageChannel(channelId);
		}
		else
		{
			if (commentCount>0)
			{
				if(hasMoreData)
					commentCount--;
				updateCommentList(commentCount);
			}
			else
				commentAdapter.setStatus(2, context.getString(R.string.STR_NO_DATA));
			hasMoreData=false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	public void refreshTopics() 
	{
		// isPaused is set by TYPE_TOPICLIST_START and cleared when loading ends, so a refresh
		// during a load is ignored.
		if(isPaused)
			return;
		if(KasUtil.isNetworkAvailable())
		{
			TopicManager.getInstance().refreshTopicList(channelId,categoryId);
		}
		else
		{
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			//刷新刷新的head view
			if(refreshing)
			{
				listView.refreshComplete();
				refreshing=false;
			}
		}
	}
	
	private void refreshComments()
	{
		// Same guard and offline handling as refreshTopics, for the comment list.
		if(isPaused)
			return;
		if(KasUtil.isNetworkAvailable())
		{
			CommentManager.getInstance().refreshChannel(channelId);
		}
		else
		{
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			//刷新刷新的head view
			if(refreshing)
			{
				listView.refreshComplete();
				refreshing=false;
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// refreshing is set before the request so the START handlers skip their loading state.
		refreshing=true;
		if(listMode==2)
			refreshTopics();
		else if(listMode==1)
			refreshComments();
	}

	//reply
	private void replyToComment(TimeLineItem item)
	{
		if(item==null)
			return;
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager manager = LoginManager.getInstance();
			if(manager!=null)
			{
				boolean isLogin=manager.isLoggedIn();
				// Without a login, the login flow starts with code 128; with one, the reply editor
				// opens with a "reply name:" prefix and the comment's line id and type.
				if (!isLogin)
					manager.login(false, 128,context);
				else
				{//reply to comment
					String strPreText=context.getString(R.string.STR_REPLY)+item.user.name+":";
					addComment(item.lineId, item.lineType, null, null, strPreText);
				}	
			}
		}
		else
			Toast.makeText(context,context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
	}
	//vote
	private void voteComment(int position,boolean isGood)
	{
		// A comment vote still in progress makes this return; the flag is set by
		// TYPE_VOTETIMELINE_START.
		if (isNetworkReady)
		{
			KasLog.error("Activity_KasChannel", "waiting vote");
			return;
		}
		//get select item
		DBManager_Comment dbComment=(DBManager_Comment)DBManager_Comment.getInstance();
		// Remembered so TYPE_VOTETIMELINE_COMPLETE can write the new counts into this row.
		selectedComment = dbComment.getLine(position);
		if(selectedComment!=null)
			KasUtil.voteComment(context,isGood, selectedComment.lineId, selectedComment.lineType);
	}
	
	//open comment or topic detail
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		TimeLineItem curItem=null;
		switch(listMode)
		{
			case 1:
				// The first two list positions are not data rows, so position 2 maps to row 0;
				// clicks are also ignored when the adapter shows a status row.
				if(position<=1) return;
				if(commentAdapter.getMode()!=0)
					return;
				DBManager_Comment dbComment=(DBManager_Comment)DBManager_Comment.getInstance();
				curItem=dbComment.getLine(position-2);
				KasUtil.showCommentDetail(context, curItem);
				break;
			case 2:
				if (position <= 1) 
				{
					return;
				}
				if(topicAdapter.getMode()!=0)
					return;
				// Topic rows use the same offset of two.
				TopicItem topic=((DBManager_Topic)DBManager_Topic.getInstance()).getTopicAtPosition(position - 2);
				if (topic != null && this.hasChannel())
				{
					// The detail screen gets justfinish so its own channel link returns here, and
					// request code 151 brings back the subscription state.
					Intent tIntent = new Intent(context, Activity_OnlineVideoDetail.class);
					tIntent.putExtra("com.jalvebex.video.channelid",channelItem.id);
					tIntent.putExtra("com.jalvebex.video.topicid",topic.id);
					Bundle extras=new Bundle();
					extras.putBoolean("com.jalvebex.video.justfinish", true);
					tIntent.putExtra("com.jalvebex.video.extradata", extras);
					((Activity)context).startActivityForResult(tIntent,151);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 151:
				if(data!=null)
				{
					String subscribeState=data.getStringExtra("com.jalvebex.video.issubscribed");
					// When the detail screen reports a different subscription state, the topic
					// table is re-queried.
					if(subscribeState!=null && !subscribeState.equals(channelItem.isSubscribed))
					{
						TopicManager.getInstance().query();
					}
				}	
				break;
			default:
				break;
		}
	}
	
	/**
	 * 大图滚筒图标旋转
	 */
	private Handler rotateHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Any message posted to this handler triggers the head icon rotation; onTopicsLoaded
			// posts what 1 after 500 ms.
			rotateHeadIcon();
		}	
	};
	private void rotateHeadIcon()
	{
		// The animation pivots on the centre of rl_headicon and turns from 0 to -360 degrees with
		// Rotate3d over 800 ms.
		View v=findViewById(R.id.rl_headicon); 
		float centerX = v.getWidth() / 2;
		float centerY = v.getHeight() / 2;
		Rotate3d rotate3d = new Rotate3d(0.0f,-360f, 0.0f, 0f, centerX, centerY);
		rotate3d.setDuration(800);
		v.startAnimation(rotate3d);
	}
	private void updateNotifyView()
	{
		// The badge is updated only when this channel is the session channel; it shows the "11"
		// count when it is positive and is hidden otherwise.
		if(isCurrentChannel())
		{
			TextView notifyView=(TextView)headerView.findViewById(R.id.tv_notify);
			if (KasConfigManager.getInstance().valueMap!=null)
			{
				for(Map.Entry<String, String> entry:KasConfigManager.getInstance().valueMap.entrySet())
				{
					if(entry.getKey().equals("11"))
					{
						String count=entry.getValue();
						if(KasUtil.toInt(count)>0)
						{
							notifyView.setVisibility(View.VISIBLE);
							notifyView.setText(count);
						}
						else
							notifyView.setVisibility(View.GONE);
						break;
					}
				}
			}
			else
				notifyView.setVisibility(View.GONE);
		}
	}
	private boolean isCurrentChannel()
	{
		if(KasConfigManager.getInstance().sessionId!=null)
		{
			// channelId must be non-null here; onCreate guarantees that until resetState clears
			// it.
			if(channelId.equals(KasConfigManager.getInstance().sessionId))
				return true;
		}
		return false;
	}
	private final View.OnClickListener subscribeDescClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.tv_subscribe_des:
					// The tag is set by updateSubscribeDesc only when the user has a nickname.
					if (v.getTag() instanceof UserItem)
						openSubscriber((UserItem) v.getTag());
					break;
				default:
					break;
			}
		}
	};
	/**
	 * The item count and mode are set from outside: setStatus turns the list into a single status
	 * row, while setMode plus setItemCount restore normal rows.
	 */
	public final class TopicAdapter extends BaseAdapter
	{
		private int itemCount=0;
		private LayoutInflater inflater;
		//0: normal, 1: loading, 2: empty
		private int mode=0;
		private String statusText=null;
		public TopicAdapter(Context context)
		{
			this.inflater=LayoutInflater.from(context);
		}
		/**
		 * The status text is shown in empty mode; a null text keeps the empty icon visible
		 * instead.
		 */
		public void setStatus(int status,String text)
		{
			mode=status;
			statusText=text;
			itemCount=1;
			this.notifyDataSetChanged();
		}
		public void setMode(int aMode) 
		{
			mode=aMode;
		}
		public int getMode() 
		{
			return mode;
		}
		public void setItemCount(int aCount)
		{
			itemCount=aCount;
		}

		@Override
		public int getCount() 
		{
			return itemCount;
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
		 * Cover and thumbnail are sized to the screen width minus the margin on both sides, at
		 * half that height; with a 1080-pixel screen and a 30-pixel margin that gives 1020 by 510.
		 */
		public void initHolder(TopicAdapterTool.ViewHolder holder,View convertView)
		{
			holder.loadingBar=(ProgressBar)convertView.findViewById(R.id.pb_loading);
			holder.ctrlText=(TextView)convertView.findViewById(R.id.tv_ctrl);
			holder.emptyLayout=(RelativeLayout)convertView.findViewById(R.id.rl_emptyitem);
			holder.emptyIcon=(ImageView)convertView.findViewById(R.id.iv_emptyitem);
			holder.emptyText=(TextView)convertView.findViewById(R.id.tv_emptyitem);
			holder.emptyLoading=(ProgressBar)convertView.findViewById(R.id.pb_emptyloading);
			holder.convertLayout=(RelativeLayout)convertView.findViewById(R.id.rl_convertView);

			//play
			int settingNormalHeight=Activity_KasChannel.this.context.getResources().getDimensionPixelSize(R.dimen.dynamic_margin);
			int width=VideoBox.getScreenWidth()-settingNormalHeight * 2;
			int height=width * 1 / 2;
			
			holder.coverLayout = (RelativeLayout)convertView.findViewById(R.id.rl_cover);
			RelativeLayout.LayoutParams cLp = (RelativeLayout.LayoutParams) holder.coverLayout.getLayoutParams();
			cLp.width = width;
			cLp.height = height;
			holder.coverLayout.setLayoutParams(cLp);

			holder.flagIcon =(ImageView)convertView.findViewById(R.id.iv_flag);
			holder.periodText =(TextView)convertView.findViewById(R.id.tv_period);
			holder.thumbnailView =(HttpThumbnailView)convertView.findViewById(R.id.icon);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbnailView.getLayoutParams();
			lp.width = width;
			lp.height = height;
			holder.thumbnailView.setLayoutParams(lp);
			
			holder.nameText=(TextView)convertView.findViewById(R.id.tv_name);
			holder.commentCountText=(TextView)convertView.findViewById(R.id.tv_comment_count);
			convertView.setTag(holder);
		}
		
		/**
		 * Hides the footer controls and the flag icon, then fills the title, image, stats line and
		 * period from the topic attached to the item.
		 */
		public void bindTopic(TopicAdapterTool.ViewHolder holder, ChannelItem item,int position) 
		{
			if (holder.loadingBar != null) 
				holder.loadingBar.setVisibility(View.GONE);
			if (holder.ctrlText != null) 
				holder.ctrlText.setVisibility(View.GONE);
			if(holder.flagIcon!=null)
				holder.flagIcon.setVisibility(View.GONE);
			TopicItem topic=null;
			if (item != null) 
			{
				topic=item.topic;
			}
			if (topic != null) 
			{
				// bind name
				if (holder.nameText != null) 
				{
					holder.nameText.setText(topic.title);
				}
				// bind img
				if (holder.thumbnailView != null) 
				{
					String imageUrl = topic.image;
					// For positions from 1 up to one less than the number of players, that
					// player's image replaces the topic image.
					if( topic.players!=null && position>0 && position<topic.players.size())
					{
						imageUrl=topic.players.get(position).image;
					}
					String key=KasUtil.getThumbnailPath(imageUrl);
					holder.thumbnailView.loadView(imageUrl,(HttpThumbnailViewDispRunnable.IDispThumbnail)Activity_KasChannel.this.context,key,null,null,R.drawable.default_thumbnail);
				}
				// comment count
				if (holder.commentCountText != null)
				{
					// The line starts with the duration and adds play, up and comment counts only
					// when each parses as positive.
					StringBuilder builder=new StringBuilder();
					builder.append(context.getResources().getString(R.string.str_long, KasUtil.formatDuration(topic.time)));
					//播放
					if(KasUtil.toInt(topic.subTitle)>0)
					{
						builder.append(String.format(context.getString(R.string.str_channel_play_count),KasUtil.formatCount(topic.subTitle)));
					}
					//赞
					if(KasUtil.toInt(topic.upCount)>0)
					{
						builder.append(String.format(context.getString(R.string.str_channel_up_count),KasUtil.formatCount(topic.upCount)));
					}
					//评论
					if(KasUtil.toInt(topic.timelineCount)>0)
					{
						builder.append(String.format(context.getString(R.string.str_channel_comment_count),KasUtil.formatCount(topic.timelineCount)));
					}
					if(builder.length()<=0)
						builder.append(context.getString(R.string.str_channel_desc_detail));
					holder.commentCountText.setText(builder.toString());
				}
				// period
				if (holder.periodText != null) 
				{
					// The period label shows only for a positive numeric period; the topic is
					// kept in the tag.
					if(KasUtil.toInt(topic.period)>0)
					{
						holder.periodText.setVisibility(View.VISIBLE);
						holder.periodText.setText(String.format(context.getString(R.string.str_period), topic.period));
					}	
					else
						holder.periodText.setVisibility(View.GONE);
					
					holder.periodText.setTag(topic);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TopicAdapterTool.ViewHolder holder=null;
			if(convertView==null)
			{
				holder=new TopicAdapterTool.ViewHolder();
				convertView=inflater.inflate(R.layout.new_topic_item, null);
				this.initHolder(holder,convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder=(TopicAdapterTool.ViewHolder)convertView.getTag();
			}
			// judge if the listItem is last item:
			if (Activity_KasChannel.this.isDestroyed) 
			{
				Activity_KasChannel.this.isLoadingMore = false;
			}
			else 
			{
				Activity_KasChannel.this.isLoadingMore=position>0 && position==itemCount-1 && position<Integer.MAX_VALUE;
			}
			View textView =convertView.findViewById(R.id.rl_textView);
			if (Activity_KasChannel.this.isLoadingMore)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			}
			if (Activity_KasChannel.this.isLoadingMore) 
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				holder.emptyLayout.setVisibility(View.GONE);
			}
			else
			{
				if(mode==0)
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
					holder.emptyLayout.setVisibility(View.GONE);
					if (!Activity_KasChannel.this.isLoadingMore)
					{
						// Normal rows read the topic at the same position from the topic table and
						// attach it to a new ChannelItem built from channelItem before binding.
						TopicItem topic=((DBManager_Topic)DBManager_Topic.getInstance()).getTopicAtPosition(position);
						if (topic != null)
						{
							ChannelItem lItem = new ChannelItem(channelItem);
							lItem.topic=topic;
							this.bindTopic(holder, lItem,position);
						}
					}
				}
				else if(2==mode)
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);

					RelativeLayout.LayoutParams headParams=(RelativeLayout.LayoutParams)holder.emptyLayout.getLayoutParams();
					holder.emptyLayout.setLayoutParams(headParams);
					holder.emptyLayout.setVisibility(View.VISIBLE);
					holder.emptyLoading.setVisibility(View.GONE);
					holder.emptyIcon.setVisibility(View.VISIBLE);
					holder.emptyText.setVisibility(View.VISIBLE);
					if(statusText!=null)
					{
						holder.emptyText.setText(statusText);
						holder.emptyIcon.setVisibility(View.GONE);
					}
				}
				else if(1==mode)
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					
					// The loading row is stretched from the header's bottom to the list's bottom
					// so it fills the space below the header.
					int headerBottom=Activity_KasChannel.this.headerView.getBottom();
					int listBottom=Activity_KasChannel.this.listView.getBottom();
					//fill the space below the header
					RelativeLayout.LayoutParams headParams=(RelativeLayout.LayoutParams)holder.emptyLayout.getLayoutParams();
					headParams.height=listBottom-headerBottom;
					holder.emptyLayout.setLayoutParams(headParams);
					holder.emptyLayout.setVisibility(View.VISIBLE);
					holder.emptyLoading.setVisibility(View.VISIBLE);
					holder.emptyIcon.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.emptyText.setText(Activity_KasChannel.this.getString(R.string.str_dialog_loading_content));
				}
			}
			return convertView;
		}
	}
	public class CommentAdapter extends BaseAdapter
	{
		private int itemCount=0;
		/**
		 * Built from the outer screen's context; the constructor ignores its argument.
		 */
		private LayoutInflater inflater=LayoutInflater.from(Activity_KasChannel.this.context);
		//0: normal, 1: loading, 2: empty
		private int mode=0;
		private String statusText=null;
		public CommentAdapter(Context context)
		{
		}
		public void setItemCount(int aCount)
		{
			itemCount=aCount;
		}
		public void setStatus(int status,String text)
		{
			mode=status;
			statusText=text;
			itemCount=1;
			this.notifyDataSetChanged();
		}
		public void setMode(int aMode) 
		{
			mode=aMode;
		}
		public int getMode() 
		{
			return mode;
		}
		
		@Override
		public int getCount() 
		{
			return itemCount;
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
			CommentAdapterTool.ViewHolder holder=null;
			if(convertView==null)
			{
				holder=new CommentAdapterTool.ViewHolder();
				convertView=inflater.inflate(R.layout.albumpage_list_item, null);
				commentAdapterTool.initHolder(holder, convertView);
				// The up button reads the row position from its tag and votes that comment as
				// good.
				holder.upButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position=(Integer)v.getTag();
						voteComment(position,true);
					}
				});
				// Tapping the empty icon reloads the comments when a network is available.
				holder.emptyIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(KasUtil.isNetworkAvailable())
							refreshComments();
						else
						{
							if(!inBackground)
								Toast.makeText(context,getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
						}
					}
				});
				holder.moreButton.setOnTouchListener(moreTouchListener);
			}
			else
			{
				holder=(CommentAdapterTool.ViewHolder)convertView.getTag();
			}
			if (isDestroyed) 
			{
				isLoadingMore = false;
			}
			else 
			{
				// Same footer rule as TopicAdapter: the last row is the loading footer unless the
				// list is at its end.
				isLoadingMore = (position>0 && position == itemCount - 1);
			}
			if (isLoadingMore)
			{//显示正在加载的进度条
				holder.loadingLayout.setVisibility(View.VISIBLE);
				holder.loadingLayout.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
				holder.loadingLayout.findViewById(R.id.tv_ctrl).setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
			}
			else
			{
				if(mode==0)
				{
					// Reads the comment at this position from the current comment table and sets
					// this channel's id on any attached video before binding.
					TimeLineItem item=((DBManager_Comment)DBManager_Comment.getInstance()).getLine(position);
					if(item.video!=null && item.video.videoId.length()>0)
					{
						item.video.channelId=channelId;
					}
					if(holder.iconView!=null)
					{
						// The icon view is tagged with the page index 39 as a string.
						holder.iconView.setTag(String.valueOf(39));
					}
					//绑定评论item
					commentAdapterTool.bindItem(holder,position,item);
				}
				else if(2==mode)
				{
					holder.loadingLayout.setVisibility(View.GONE);
					holder.contentLayout.setVisibility(View.GONE);
					
					// Empty and loading rows are stretched to fill the space between the header's
					// bottom and the list's bottom.
					int headerBottom=Activity_KasChannel.this.headerView.getBottom();
					int listBottom=Activity_KasChannel.this.listView.getBottom();
					//fill the space below the header
					RelativeLayout.LayoutParams headParams=(RelativeLayout.LayoutParams)holder.emptyLayout.getLayoutParams();

					headParams.height=listBottom-headerBottom;
					
					holder.emptyLayout.setLayoutParams(headParams);
					holder.emptyLayout.setVisibility(View.VISIBLE);
					holder.emptyLoading.setVisibility(View.GONE);
					holder.emptyIcon.setVisibility(View.VISIBLE);
					holder.emptyText.setVisibility(View.VISIBLE);
					if(statusText!=null)
					{
						holder.emptyText.setText(statusText);
						holder.emptyIcon.setVisibility(View.GONE);
					}
				}
				else if(1==mode)
				{
					holder.loadingLayout.setVisibility(View.GONE);
					holder.contentLayout.setVisibility(View.GONE);
					
					int headerBottom=Activity_KasChannel.this.headerView.getBottom();
					int listBottom=Activity_KasChannel.this.listView.getBottom();
					//fill the space below the header
					RelativeLayout.LayoutParams headParams=(RelativeLayout.LayoutParams)holder.emptyLayout.getLayoutParams();

					headParams.height=listBottom-headerBottom;
					holder.emptyLayout.setLayoutParams(headParams);
					
					holder.emptyLayout.setVisibility(View.VISIBLE);
					holder.emptyLoading.setVisibility(View.VISIBLE);
					holder.emptyIcon.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.emptyText.setText(Activity_KasChannel.this.getString(R.string.str_dialog_loading_content));
				}
			}
			return convertView;
		}
	}
	protected class GridAdapter extends BaseAdapter
	{
		private LayoutInflater inflater=null;
		private int itemCount=0;
		public GridAdapter(Context context)
		{
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount()
		{
			return itemCount;
		}
		public void setItemCount(int count)
		{
			itemCount=count;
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
			ViewHolder holder=null;
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.topic_gallery_item, null);
				holder=new ViewHolder();
				holder.titleView=(TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			//bind data
			if(subCategories!=null && subCategories.get(position)!=null)
			{
				String name=subCategories.get(position).name;
				holder.titleView.setText(name);
			}
			boolean selected=false;
			// A tab is highlighted only when it matches selectedCategory; -1 (comment tab)
			// highlights none.
			if(selectedCategory!=-1 && selectedCategory==position)
				selected=true;
			setTabStyle(holder.titleView,selected);
			return convertView;
		}
		private class ViewHolder
		{
			TextView titleView;
		}
	}
	private View.OnTouchListener moreTouchListener=new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					ImageView moreView=(ImageView)v;
					moreView.setImageResource(R.drawable.dy_item_more_p);
					// Returning true on down keeps the touch stream, so the up event reaches this
					// listener.
					return true;
				case MotionEvent.ACTION_UP:
					moreView=(ImageView)v;
					moreView.setImageResource(R.drawable.dy_item_more_n);
					// The row position comes from the button's tag and is stored in longPressedPos
					// for the popup's click handler.
					int pos=(Integer)v.getTag();
					longPressedPos=pos;
					TimeLineItem curItem=null;
					if(longPressedPos>=0)
					{
						DBManager_Comment dbComment=(DBManager_Comment)DBManager_Comment.getInstance();
						curItem=dbComment.getLine(longPressedPos);
					}
					// Type-1 actions (view author) are left out when the comment has no user id or
					// was written by the logged-in user; other users' comments list every action.
					int showType=1;
					if(curItem.user.userId!=null && curItem.user.userId.length()>0 && !curItem.user.userId.equals(SharedPreference_Manager.getInstance().getUserId()))
					{//the comment was written by another user
						showType=0;
					}
					ArrayList<String> names=new ArrayList<String>();
					for(int i=0,len=KasGlobalDef.commentActions.length;i<len;++i)
					{
						if(showType!=0 && KasGlobalDef.commentActions[i][1].equals(1))
						{
							continue;
						}
						names.add((String)KasGlobalDef.commentActions[i][0]);
					}
					// Shows the popup at the button; the click is then handled by the listener set
					// in initViews.
					Activity_KasChannel.this.togglePopup(v, 0, 0, names);
					break;
				case MotionEvent.ACTION_CANCEL:
					moreView=(ImageView)v;
					moreView.setImageResource(R.drawable.dy_item_more_n);
					break;
			}
			return false;
		}
	};
}
