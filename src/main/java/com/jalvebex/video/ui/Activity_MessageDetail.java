/*
 * Shows one comment in full with the list of replies under it, and lets the user reply to it,
 * praise it, answer a single reply or delete it. Loading is asynchronous: the activity asks
 * CommentManager for sub-comments, and onMsg2 handles the START, DB_READY and COMPLETE list
 * messages by updating counter, the current page's item count and the empty or loading views. One
 * View_Message_Detail page, built in createItemView, owns the list with the shared header and the
 * pinned header, and its MyAdapter reads each row from CommentManager by position. Actions that
 * need an account call LoginManager with a request code, and onMsg2 resumes the matching action
 * when a successful login message arrives. counter, batchReached, lastCount and newAddedCount are
 * shared by onMsg2, onScroll and getView to decide when a trailing load-more row is shown and when
 * the next page is fetched.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasPinnedHeaderListView;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.UserHeadIcon;

import java.util.HashMap;

/**
 * Also listens to scrolling of the page list, so it can request the next page of replies once the
 * last row comes into view.
 */
public class Activity_MessageDetail extends Activity_CategoryBase implements AbsListView.OnScrollListener {
	/**
	 * Set to 19 in onCreate, like lastPageIndex; onMsg2 ignores every message while the two values
	 * differ.
	 */
	private int stateCode = 0;
    /**
     * Holds a single tab. Its label comes from a string resource, and its second entry, "1", is
     * the reply type sent with each sub-comment request. The label is read through
     * KasConfigManager.app when the class is first loaded, so that field must be set by then.
     */
    private static final String[][] pageTabs = new String[][]{{KasConfigManager.app.getString(R.string.str_review), "1"}};
    private TextView titleView2 = null;
    private TextView reviewView = null;
    private TextView timeView = null;
    private UserHeadIcon avatarView = null;
    private RelativeLayout emptyLayout = null;
    private String commentId = null;
    private String replyType = null;
    /**
     * Replies added since lastCount was recorded. When it is positive, getView and onScroll use
     * counter plus this value, not counter minus one, for the full-page test.
     */
    private int newAddedCount = 0;
    private CommentInfo commentInfo = null;
    /**
     * Total reply count taken from commentInfo.totalCount while the loaded count is at most 50. A
     * loaded count equal to it clears batchReached, so no more pages are requested.
     */
    private int lastCount = 0;
    /**
     * The page that gets praise counts, item counts, empty mode and loading updates. It is set in
     * createItemView for the current position and again in selectPage.
     */
    private View_Message_Detail currentPage = null;
    /**
     * True while a list request comes from paging or a tab change. The START message then shows
     * the loading row inside the list instead of the full empty layout.
     */
    private boolean pendingPageLoad = false;
    private Button submitButton = null;
    /**
     * True between the reply START and COMPLETE messages, so a second tap on submit is ignored.
     */
    private boolean replying = false;
    /**
     * Trimmed text of the last submitted reply, kept so it can still be sent after login finishes.
     */
    private String reviewText = null;
    /**
     * The reply picked through a row's reply button, kept so the login code 128 path can open the
     * same dialog.
     */
    private CommentItemInfo selectedItem = null;
    /**
     * Inflated once for the activity, added to the page list in View_Message_Detail.setup and
     * filled by refreshCommentDetail.
     */
    private View headerView = null;
    private int currentPosition = 0;
    /**
     * Whether this user has already praised the comment. It is restored from
     * KasConfigManager.videoFlags in onCreate and set when a praise result arrives.
     */
    private boolean praised = false;
    /**
     * True between the praise START and COMPLETE messages; the favorite button ignores clicks
     * meanwhile.
     */
    private boolean praising = false;
    private int praiseCount = 0;
    private Button deleteButton = null;
    /**
     * If the application is not initialised, the activity finishes before anything else runs.
     * initViews calls initHeaderViews first, so headerView exists before any page can add it.
     * commentId must be read before the videoFlags lookup that restores praised. The first load is
     * posted to handler7 instead of being called directly, so it runs only after onCreate has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.message_detail_page);
        if(!VideoBoxApp.mbInited)
        {//Video Box inner inited failed,exit
            this.finish();
            return;
        }
        videoManager = CommentManager.getInstance();
        // Both values are 19, so onMsg2 accepts messages; onResume also sets page type 19.
        lastPageIndex = 19;
        stateCode = 19;
        initTitleBar();
        initViews();
        commentId = getIntent().getStringExtra("com.jalvebex.video.commentid");
        replyType = pageTabs[currentPosition][1];
        // videoFlags is created here if missing, so the praise handlers in onMsg2 can put into it
        // without a null check.
        if (KasConfigManager.getInstance().videoFlags == null) {
            KasConfigManager.getInstance().videoFlags = new HashMap<String, Boolean>();
        }
        if (KasConfigManager.getInstance().videoFlags.containsKey(commentId))
        {
            Boolean flag = KasConfigManager.getInstance().videoFlags.get(commentId);
            praised = flag.booleanValue();
        }
        //load datas
        handler7.sendEmptyMessage(1);
    }

    /**
     * Bound to the looper of the thread that creates the activity. Message 1 is the only code it
     * handles, and it triggers reloadComments.
     */
    private Handler handler7 = new Handler()
    {
    	@Override
		public void handleMessage(Message msg)
    	{
    		switch (msg.what) {
			case 1:
				 reloadComments();
				break;
			default:
				break;
			}
      	}    	
    };
    /**
     * With a network, asks for the first page of replies. Without one, and unless the activity is
     * paused, shows the no-network status and resets counter to 0.
     */
    private void reloadComments()
    {
    	 if(KasUtil.isNetworkAvailable())
         {
            //request subcomment list
             CommentManager.getInstance().loadSubComments(commentId, replyType, true);
         }
         else if(!isPaused)
         {
             showStatus(true, getString(R.string.s_no_available_network));
             counter = 0;
         }
    }
	/**
	 * The refresh menu entry reloads replies through requestRefresh; every other key goes to the
	 * base class.
	 */
	@Override
	protected void handleMenuAction(View view, int menuKey) {
		if (menuKey == R.id.refresh)
        {
			requestRefresh();
        }
		else
		{
			super.handleMenuAction(view, menuKey);
		}		
	}
	/**
	 * Hides the left title button. The delete button stays invisible until a loaded comment's
	 * author id matches the stored user id.
	 */
	private void initTitleBar()
	{
		initTitleBar(getString(R.string.str_detail));
		leftButton.setVisibility(View.INVISIBLE);
		deleteButton = (Button)findViewById(R.id.btn_delete);
		deleteButton.setVisibility(View.INVISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) 
            {
            	requestDelete();
            }
        });
	}
    /**
     * Sets up the empty-state image as a retry control, the reply input with its 140-character
     * watcher and submit button, the voice button, and the pager. The pager uses a KasPageAdapter
     * over pageTabs, which is also its page-change listener. The pager is created only when
     * viewPager is null. The position is then reset to 0 and selected without animation.
     */
    private void initViews()
    {
    	initHeaderViews();
    	emptyLayout = (RelativeLayout)findViewById(R.id.rl_empty);
    	headerImage = (ImageView)findViewById(R.id.iv_empty);
		headerImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (KasUtil.isNetworkAvailable())
				{
					requestRefresh();
				}
				else if(!isPaused)
				{
					Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		statusText = (TextView)findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
		searchEditText = (EditText)findViewById(R.id.et_review);
		searchEditText.setHint(getString(R.string.reply_hint));
		searchEditText.addTextChangedListener(textWatcher);
		submitButton = (Button)findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(submitListener);
		Button btnSearchVoice = (Button)findViewById(R.id.btn_audio);
		btnSearchVoice.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
            	startVoiceSearch();
            }
        });
		if(viewPager == null)
		{
			viewPager = (KasViewPager)findViewById(R.id.ViewFlipper_message);
			KasPageAdapter pageAdapter = new KasPageAdapter(context,pageTabs);
			viewPager.setAdapter(pageAdapter);
			viewPager.setOnPageChangeListener(pageAdapter);
			viewPager.setVisibility(View.VISIBLE);
		}
    	currentPosition = 0;
		viewPager.setCurrentItem(currentPosition, false);
    }
    private void initHeaderViews()
    {
    	// Inflated without a parent, so it can later be added to a list as a non-selectable header
    	// view.
    	headerView = LayoutInflater.from(context).inflate(R.layout.message_detail_header, null);
    	titleView2 = (TextView)headerView.findViewById(R.id.tv_title);
    	reviewView = (TextView)headerView.findViewById(R.id.tv_review);
    	avatarView = (UserHeadIcon)headerView.findViewById(R.id.iv_avatar);
    	timeView = (TextView)headerView.findViewById(R.id.tv_time);
    }
    /**
     * Called from onDestroy. It nulls views, adapters, listeners and the page cache, so these
     * fields no longer refer to the destroyed activity's views.
     */
    private void releaseViews()
    {
    	videoManager = null;
    	headerImage = null;
    	statusText = null;				
    	loadingProgress = null;
    	titleView2 = null;
    	reviewView = null;
    	avatarView = null;
    	timeView = null;
    	listView = null;
    	adapter = null;
    	if(viewPager != null)
    	{
    		View_Message_Detail item = null;
    		// release() on each cached page drops that page's list, adapter and context
    		// references. It has to run while viewCache still holds the pages, before the cache is
    		// cleared.
    		for(int i=0; i<pageTabs.length; i++)
    		{
    			item = (View_Message_Detail)viewCache.get(i);
    			if(item != null)
    			{
    				item.release();
    			}
    		}
    		viewPager = null;
    	}
    	if(viewCache != null)
    	{
    		viewCache.clear();
    		viewCache = null;
    	}
    	submitButton = null;
    	reviewText = null;
    	replyClickListener = null;
    	textWatcher = null;
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Each resume sets page type 19, the same value used for lastPageIndex, and logs a view
    	// event.
    	setPageType(19);
		kasAnalyse.logSimpleEvent("VIEW_MessageDetail");
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Closes the soft keyboard whenever the activity leaves the foreground.
        KasUtil.hideSoftInput(this);
    }
    @Override
    protected void onDestroy()
    {    	
    	super.onDestroy();
    	releaseViews();
    }
    /**
     * Handles messages for login, delete, praise, reply and the reply list. The list messages run
     * in a cycle. START shows loading and sets isNetworkReady, which blocks requestRefresh.
     * DB_READY either queries stored rows or finishes with what is known. COMPLETE finishes from
     * the network result. Both finishing paths clear isNetworkReady and pendingPageLoad.
     */
    @Override
    public void onMsg2(IMsg msg)
    {
    	// Messages that arrive while lastPageIndex no longer equals stateCode are dropped.
    	if (stateCode != lastPageIndex)
		{		
			return ;
		}
    	switch(msg.getType())
    	{
    	case TYPE_USERMANAGER_LOGIN:
    		// On a successful login, msg.getExtra() carries the request code passed to loginMgr.a(). The
    		// matching action is resumed: 118 submits the reply, 119 sends the praise, 128 opens
    		// the reply dialog, and 138 deletes.
    		if(msg.getCode() == 0)
        	{
        		switch(msg.getExtra())
        		{
        		case 118:
        			// commentInfo was filled by refreshCommentDetail, and the comment's own id is
        			// passed as both id arguments.
        			CommentManager.getInstance().replyComment(commentInfo.commentItem.commentId, commentInfo.commentItem.commentId, reviewText, replyType);
        			break;
        		case 119:
        			CommentManager.getInstance().praiseComment(commentId, "1");
        			break;
        		case 128:
        			// The reply row picked before login is reused; if it was not found, no dialog
        			// opens.
        			if(selectedItem != null)
        				showDynamicCommentDialog(selectedItem.commentId, replyType, commentInfo.commentItem.commentId, null);
                	break;
        		case 138://delete
        			requestDelete();
        			break;
        		default:
        			break;
        		}
        	}
        	else
        	{                      
        		KasLog.d("Activity_MessageDetail","login failed");
        	}
    		break;
    	case TYPE_DEL_COMMENT_START:
    		// The progress shown here is dismissed by the COMPLETE case below, which uses the same
    		// deleting text.
    		showProgress(getString(R.string.STR_DELETING));
    		break;
    	case TYPE_DEL_COMMENT_COMPLETE:
    		dismissProgressFor(getString(R.string.STR_DELETING));
    		int retCode = msg.getCode();
    		if(retCode == 0)
    		{
    			// On success, the share flag is set, this comment's cached replies are removed
    			// through DBManager_Comment and the activity closes. Any other code only shows a
    			// failure toast while the activity is visible.
    			KasConfigManager.getInstance().isShareEnabled = true;
    			//delete subcomment cache
    			DBManager_Comment dbManager = (DBManager_Comment)DBManager_Comment.getInstance();
    			dbManager.deleteSubComments(commentId);
    			this.finish();
    		}
    		else
    		{
    			if(!isPaused)
    			{
    				Toast.makeText(this, getString(R.string.str_opt_fail), Toast.LENGTH_SHORT).show();
    			}	
    		}
    		break;
    	case TYPE_PRAISE_START:
    		praising = true;
    		break;
    	case TYPE_PRAISE_COMPLETE:
    	{
    		// msg.getData(), when present, is a String array whose first entry is the new praise
    		// count.
    		int praiseRetCode = msg.getCode();
    		String[] tmpCount = null;
    		if(msg.getData() != null)
    		{
    			tmpCount = (String[])msg.getData();
    		}
    		praising = false;
    		if(praiseRetCode == 0)
    		{
    			if(tmpCount != null)
    			{
    				// Example: data {"12"} sets praiseCount to 12, and the button shows 12 with
    				// the praised icon.
    				praiseCount = KasUtil.parseLongAsInt(tmpCount[0]);
    			}
    			praised = true;
    			KasConfigManager.getInstance().videoFlags.put(commentId, true);
				currentPage.setPraiseCount(praiseCount);
    		}
    		else if(praiseRetCode == 4120)
    		{
    			// Result code 4120 keeps the previous praiseCount but still records the comment as
    			// praised and shows the already-praised toast.
    			praised = true;
    			KasConfigManager.getInstance().videoFlags.put(commentId, true);
				currentPage.setPraiseCount(praiseCount);
				if(!isPaused)
					Toast.makeText(context, R.string.STR_PRAISED, Toast.LENGTH_SHORT).show();
    		}
    		else
    		{//failed
    			// Any other code leaves praised unchanged and only shows the network-busy toast
    			// while the activity is visible.
    			if(!isPaused)
    				Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
    		}
    		break;
    	}
    	case TYPE_REPLYCOMMENT_START:
    		replying = true;
    		// The keyboard is hidden as soon as the reply is sent.
    		KasUtil.hideSoftInput(this);
    		break;
    	case TYPE_REPLYCOMMENT_COMPLETE:
    		replying = false;
    		if(msg.getCode() == 0)//reply success
			{
				// A successful reply clears the input and reloads the list, so the new reply
				// appears.
				searchEditText.setText("");
				//refresh data
				requestRefresh();
			}
    		else if(msg.getCode() == 1363)
			{
				// Codes 1363, 4336 or 4341, 1364 and 4337 each map to their own string-resource
				// toast; any other nonzero code shows the network-busy toast.
				if(!isPaused)
					Toast.makeText(this, R.string.STR_SAME_COMMENT, Toast.LENGTH_SHORT).show();
			}
			else if(msg.getCode() == 4336
					|| msg.getCode() == 4341)
			{
				if(!isPaused)
					Toast.makeText(this, getString(R.string.STR_BLACK_USERID), Toast.LENGTH_SHORT).show();
			}
    		else if(msg.getCode() == 1364)
    		{
    			if(!isPaused)
    				Toast.makeText(this, getString(R.string.STR_LENTH_SHORT), Toast.LENGTH_SHORT).show();
    		}
    		else if(msg.getCode() == 4337)
    		{
    			if(!isPaused)
    				Toast.makeText(this, getString(R.string.STR_CONTENT_INVALID), Toast.LENGTH_SHORT).show();
    		}
			else
			{
    			if(!isPaused)
    				Toast.makeText(this, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
			}
    		break;
    	case TYPE_GETSUBCOMMENTLIST_START:
    		int tempCount = 0;
			// isNetworkReady stays set until the list request ends, and requestRefresh does
			// nothing in between.
			isLoadingInProgress = true;
  			isNetworkReady = true;
  			// A paging or tab request shows loading inside the list; a fresh load shows the full
  			// empty layout in its loading state.
  			if(pendingPageLoad)
  			{
  				setLoading(isLoadingInProgress || isLoadingMore);
  			}
  			else
  			{
  				setEmptyState(isLoadingInProgress || isLoadingMore);
  			}
  			// The code is the number of rows already available. When it is a positive multiple of
  			// pageSize, one more row is counted for the trailing load-more row. With a pageSize of
  			// 20, a count of 40 becomes 41.
  			tempCount = msg.getCode();
  			counter = tempCount;
  			if(counter < Integer.MAX_VALUE && counter%pageSize == 0 && counter>0)
			{
				counter +=1;
				KasLog.debug("Activity_MessageDetail", "staRT SEARCH+++++count:"+counter);
			}  			
			setItemCount(counter);
    		break;
    	case TYPE_GETSUBCOMMENTLIST_DB_READY:
    		// Extra 0 means the stored read succeeded; any other extra hides the list and shows
    		// the network-busy status.
    		if(msg.getExtra() == 0)
			{
    			int count = msg.getCode();
				// When paging, the load-more row added at START is taken off again before the real
				// count is applied.
				if(counter > 0 && isLoadingMore)
				{
					counter -= 1;
				}
				// If stored rows exist they are queried; otherwise loading ends here with the rows
				// already known.
				if(count > 0)
				{
					CommentManager.getInstance().querySubComments();
				}
				else
				{
	    			isLoadingInProgress = isLoadingMore = false;
	    			setEmptyState(isLoadingInProgress|isLoadingMore);
	    			setLoading(isLoadingInProgress|isLoadingMore);
	  				// refreshCommentDetail also reloads commentInfo, which the delete-button test
	  				// below reads.
	  				refreshCommentDetail();
		  			if (counter >  0)
					{
		  				setItemCount(counter);
					}
		  			else
					{
						setEmptyMode(true);
					}
		  			// The delete button appears only when the comment's author id equals the
		  			// stored user id. A missing comment, item or author hides it.
		  			if (commentInfo == null || commentInfo.commentItem == null || commentInfo.commentItem.userId == null
		  					|| !commentInfo.commentItem.userId.equals(SharedPreference_Manager.getInstance().getUserId()))
		            {
		            	deleteButton.setVisibility(View.INVISIBLE);
		            } 
		  			else
		            {
		            	deleteButton.setVisibility(View.VISIBLE);
		            }
		  			pendingPageLoad = false;
					isNetworkReady = false;
				}
			}
    		else
    		{
    			emptyLayout.setVisibility(View.VISIBLE);
    			viewPager.setVisibility(View.GONE);
    			showStatus(true, getString(R.string.s_network_busy));
    			pendingPageLoad = false;
    			isNetworkReady = false;
    		}
    		break;
    	case TYPE_GETSUBCOMMENTLIST_COMPLETE:
    		// Both loading flags are cleared before either branch, so the spinner stops on success
    		// and on error alike.
    		isLoadingInProgress = isLoadingMore = false;
    		setEmptyState(isLoadingInProgress|isLoadingMore);
			setLoading(isLoadingInProgress|isLoadingMore);
			int errorId = msg.getExtra();
			// A nonzero extra is a failed request: the list is hidden and the network-busy status
			// is shown.
			if (errorId != 0)
			{
				KasLog.d("Activity_MessageDetail", "onMsg()---errorId is "+errorId);
				emptyLayout.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
				showStatus(true, getString(R.string.s_network_busy));
				
			}
			else
			{
				counter = msg.getCode();
				KasLog.debug("Activity_MessageDetail", "onMsg()----------"+counter);
				// A count of zero or less shows the empty layout with the network-busy text
				// instead of the list.
				if (counter <= 0)
				{
					KasLog.debug("Activity_MessageDetail", "=====no video");
					if (emptyLayout != null)
					{
						emptyLayout.setVisibility(View.VISIBLE);
					}
					if (viewPager != null)
					{
						viewPager.setVisibility(View.GONE);
					}
					showStatus(true, getString(R.string.s_network_busy));
				}
				else
				{
					viewPager.setVisibility(View.VISIBLE);
					setEmptyMode(false);
					KasLog.debug("Activity_MessageDetail", "=====count:"+counter);
					// Reloads commentInfo before the paging values below are derived from its
					// totalCount.
					refreshCommentDetail();
					//set load more
					if(commentInfo != null)
					{
						// Example: counter 20 with totalCount "35" records lastCount 35 and gives
						// newAddedCount 0. If a later load returns counter 60 with totalCount
						// "38", lastCount stays 35 and newAddedCount becomes 3.
						if (counter <= KasUtil.parseLongAsInt("50"))
						{//count <= 50, record current subcomment count
							lastCount = KasUtil.parseLongAsInt(commentInfo.totalCount);
						}
						
						//new added count = current subcomment count - recorded count
						int mID = KasUtil.parseLongAsInt(commentInfo.totalCount);
						if (mID > lastCount)
						{
							newAddedCount = mID - lastCount;
							KasLog.info("Activity_MessageDetail", "mNewAddedComment = "+newAddedCount);
						}
						else
						{
							newAddedCount = 0;
						}
						// batchReached enables the load-more row and scroll paging. It is cleared
						// when the loaded count equals lastCount. Otherwise, a positive multiple
						// of pageSize gains the extra row, so with a pageSize of 20, a count of 20
						// becomes 21.
						batchReached = true;
						if(counter == lastCount)
						{
							batchReached = false;
						}
						else if(counter < Integer.MAX_VALUE && counter%pageSize == 0 && counter>0)
						{
							counter += 1;
							KasLog.debug("Activity_MessageDetail", "+++++count:"+counter);
						}
						//delete btn
						if (commentInfo.commentItem != null && commentInfo.commentItem.userId != null
								&& commentInfo.commentItem.userId.equals(SharedPreference_Manager.getInstance().getUserId()))
						{
							deleteButton.setVisibility(View.VISIBLE);
						} 
						else
						{
							deleteButton.setVisibility(View.INVISIBLE);
						}
					}
				}
				KasLog.info("Activity_MessageDetail", "check search, end search");
				// Only a positive count is passed to the adapter; a zero count leaves the
				// adapter's previous count in place.
				if(counter > 0)
				{
					setItemCount(counter);
				}
			}
			// Clearing these flags ends the request, so requestRefresh works again and the next
			// START shows the full empty layout.
			isNetworkReady = false;
			pendingPageLoad = false;
    		break;
    	default:
    		break;
    	}
    }
    /**
     * Fetches the comment and its totals from CommentManager by the numeric commentId and fills
     * the header: praise count, avatar and gender icon, name, time, text and the reply-count
     * label. The review input bar is made visible first. If no comment is available, the empty
     * state is shown with the network-busy text, and that state hides the bar again unless a page
     * is loading.
     */
    private void refreshCommentDetail()
    {
    	findViewById(R.id.rl_review).setVisibility(View.VISIBLE);
		commentInfo = CommentManager.getInstance().getSubCommentInfo(KasUtil.parseLongAsInt(commentId));
    	if(commentInfo != null && commentInfo.commentItem != null)
    	{
			praiseCount = KasUtil.parseLongAsInt(commentInfo.commentItem.goodCount);
			if(currentPage != null)
			{
				currentPage.setPraiseCount(praiseCount);
			}
    		CommentItemInfo info = commentInfo.commentItem;
    	
    		int defaultResource = 0;
			// Only a gender of "f", in any letter case, selects the female icons; any other value,
			// including null, uses the default ones.
			if (info.gender != null && info.gender.equalsIgnoreCase("f"))
			{
				defaultResource = R.drawable.myinfo_default_icon_f;
				titleView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_f, 0);
			}
			else 
			{
				defaultResource = R.drawable.myinfo_default_icon;
				titleView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_m, 0);
			}
			avatarView.setUserId(info.userId);
			avatarView.loadView(info.headIcon, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, KasUtil.getThumbnailKey(info.headIcon), null, null, defaultResource);
    		titleView2.setText(info.userName);
    		String timeStr = KasUtil.formatTime(KasUtil.parseLong(info.commentTime));
    		timeView.setText(timeStr);
    		String review = info.content;
    		// A non-empty itemTitle is appended in parentheses after a localized prefix.
    		if (info.itemTitle != null && info.itemTitle.length() > 0)
    		{
    			review +="("+getString(R.string.str_url_from)+info.itemTitle+")";
    		}
    		// Mentions in the header are formatted with "//@" as the start marker and ":" as the
    		// end marker, unlike list rows, which use "@" and a space.
    		CharSequence c = KasUtil.formatMentions(review, context, "//@", ":");
    		reviewView.setText(c);
    		
    		updateReplyCount();
    	}
    	else
    	{
    		setEmptyState(true);
    		showStatus(true, getString(R.string.s_network_busy));
    	}
    }
    /**
     * Builds the pinned header label from the reply string alone, or adds the total in parentheses
     * when totalCount parses above zero; "12" adds "(12)". commentInfo must be non-null. The list
     * is then asked for a new layout.
     */
    private void updateReplyCount()
    {
    	StringBuilder build = new StringBuilder();
    	build.append(getString(R.string.STR_REPLY));
    	int count = KasUtil.parseLongAsInt(commentInfo.totalCount);
    	if(count > 0)
    	{
    		build.append("(");
    		build.append(commentInfo.totalCount);
    		build.append(")");
    	}
    	if(currentPage != null && currentPage.pinnedHeader != null)
    	{
    		((Button)currentPage.pinnedHeader.findViewById(R.id.btn_reply)).setText(build.toString());
    		if(currentPage.listView10 != null)
    			currentPage.listView10.requestLayout();
    	}
    }
    /**
     * Does nothing while a list request is running. Otherwise it refreshes if a network is
     * available, or shows a toast when none is and the activity is visible.
     */
    private void requestRefresh() 
	{	
	    if(!isNetworkReady)
	    {
	    	if(KasUtil.isNetworkAvailable())
	        {
	    		CommentManager.getInstance().refreshSubComments();
	    		isLoadingInProgress = true;
	        }
	        else if(!isPaused)
	        {
	        	 Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	}
	/**
	 * true shows the empty layout in its loading state and hides the header and pager; false
	 * reverses each visibility. On true, the review bar is also hidden unless a next page is
	 * loading.
	 */
	private void setEmptyState(boolean bShow) {
		showLoading(bShow);
		if(headerView != null){
			headerView.setVisibility(bShow?View.GONE:View.VISIBLE);
		}
		if(viewPager != null){
			viewPager.setVisibility(bShow?View.GONE:View.VISIBLE);
		}
		if(emptyLayout != null){
			emptyLayout.setVisibility(bShow?View.VISIBLE:View.GONE);
		}
		if(bShow && !isLoadingMore)
		{
			findViewById(R.id.rl_review).setVisibility(View.GONE);
		}
	}
	/**
	 * Makes the cached page at position current and requests its replies with that tab's reply
	 * type. pendingPageLoad sends the START message's loading display into the list.
	 */
	private void selectPage(int position)
	{
		replyType = pageTabs[position][1];
		currentPage = (View_Message_Detail)viewCache.get(position);
		pendingPageLoad = true;
		CommentManager.getInstance().loadSubComments(commentId, replyType, false);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Requests the next page when the visible rows pass counter - 1, there is more than one
		// row, batchReached holds, the full-page test passes and no page is loading yet. Example
		// with a pageSize of 20: counter 21 and newAddedCount 0 give nCurCount 20, a full page.
		// With newAddedCount 3, nCurCount is 24 and no page is requested.
		int nCurCount = counter -1;
        if(newAddedCount > 0)
        {
        	nCurCount = counter + newAddedCount;
        }
		if(firstVisibleItem+visibleItemCount > counter-1 && counter>1 && counter < Integer.MAX_VALUE
				&& batchReached && nCurCount%pageSize == 0 && !isLoadingMore)
		{//need load more data
			isLoadingMore = true;
			KasLog.info("Activity_MessageDetail", "=====next page node count:"+counter);
			pendingPageLoad = true;
			CommentManager.getInstance().nextSubCommentPage(commentId, replyType, newAddedCount);
		}
		// The vertical scrollbar is hidden while the first row is at the top.
		if(firstVisibleItem == 0)//disable scrollbar
		{
			view.setVerticalScrollBarEnabled(false);
		}
		else 
		{
			view.setVerticalScrollBarEnabled(true);
		}
		//for pinned header
		if (currentPage != null && view != null && (view instanceof KasPinnedHeaderListView))
		{
			((KasPinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * setLoading, setEmptyMode and setItemCount forward to currentPage and do nothing until it
	 * exists.
	 */
	private void setLoading(boolean bFlag)
	{
		if(currentPage != null)
		{
			currentPage.showLoading(bFlag);
		}
	}
	private void setEmptyMode(boolean empty)
	{
		if(currentPage != null)
		{
			currentPage.setEmptyMode(empty);
		}
	}
	private void setItemCount(int count)
	{
		if(currentPage != null)
		{
			currentPage.setItemCount(count);
		}
	}
	@Override
	protected View createItemView(int position, Object[][] tabArray) {
		View pageView = null;
		KasLog.info("Activity_MessageDetail", "initItemView position is "+position);
		if(position < tabArray.length)
    	{
			pageView = LayoutInflater.from(context).inflate(R.layout.message_detail_list, null);
    		View_Message_Detail item = new View_Message_Detail();
    		if (position == currentPosition)
    		{
            	currentPage = item;
    		}
    		item.setup(context, this, pageView, headerView);
    		pageView.setTag(item);
    		viewCache.put(position, item);
    	}
		return pageView;	
	}
	@Override
	protected void onPageChanged(int position) {
		// Acts only when the position really changes, so a repeated callback for the same page
		// does not reload.
		if (position != currentPosition)
        {
            currentPosition = position;
            selectPage(currentPosition);
        }		
	}
	/**
	 * Adapter for the reply rows. count includes any load-more row; in empty mode it is forced to
	 * 1, so a single filler row is drawn.
	 */
	private final class MyAdapter extends BaseAdapter
	{
		private int count = 0;
		private boolean emptyMode = false;
		private LayoutInflater inflater;
		private ViewHolder holder;
		public MyAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		public void setCount(int currentCount)
		{
			count = currentCount;
		}
		/**
		 * Turning empty mode off leaves count unchanged until the next setCount.
		 */
		public void setEmptyMode(boolean empty)
		{
			emptyMode = empty;
			if(empty)
			{
				count = 1;
			}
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
		 * Fills each row from CommentManager.getSubComment(position). The reply button's tag
		 * stores that position for replyClickListener. Only row 0 shows the pinned-head area.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(!emptyMode)
			{
				if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder)
		    	{
		    		holder = (ViewHolder)convertView.getTag();
		    	}
		        else 
		        {
		        	// holder must be assigned before bindViews, because bindViews writes through
		        	// this adapter's holder field.
		        	holder = new ViewHolder();
		        	convertView = inflater.inflate(R.layout.msg_detail_list_item, null);
	                holder.bindViews(convertView);
	                convertView.setTag(holder);
		        }
				// Same full-page test as onScroll. For example, count 41, a pageSize of 20 and no
				// new replies give nCurCount 40, so row 40 becomes the load-more row.
				int nCurCount = count -1;
		        if(newAddedCount > 0)
		        {
		        	nCurCount = count + newAddedCount;
		        }
				// Row 0 is never treated as a load-more row, because position must be above 0.
				boolean isLoadingMore = (position>0) && (position == count-1
						&& position<Integer.MAX_VALUE 
						&& batchReached && nCurCount%pageSize == 0);
				
				if(isLoadingMore)//load more
				{
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.ctrlText.setVisibility(View.VISIBLE);
					holder.itemLayout.setVisibility(View.GONE);
				}
				else
				{//node
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					holder.itemLayout.setVisibility(View.VISIBLE);			
					CommentItemInfo info = CommentManager.getInstance().getSubComment(position);
					// If no reply is found, the row keeps whatever text its recycled view already
					// had.
					if(info != null)
					{
						CharSequence strContent = KasUtil.formatMentions(info.content, context, "@", " ");
						holder.contentText.setText(strContent);
						String timeStr = KasUtil.formatTime(KasUtil.parseLong(info.commentTime));
						holder.timeText.setText(timeStr);
						holder.titleText.setText(info.userName);
						int defaultResource = 0;
						if (info.gender != null && info.gender.equalsIgnoreCase("f"))
						{
							defaultResource = R.drawable.myinfo_default_icon_f;
							holder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_f, 0);
						}
						else 
						{
							defaultResource = R.drawable.myinfo_default_icon;
							holder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_m, 0);
						}
				    	// The default icon is set first; loadView then fetches the avatar with the
				    	// same fallback resource.
				    	holder.avatar.setImageResource(defaultResource);
				    	holder.avatar.setUserId(info.userId);
			    		holder.avatar.loadView(info.headIcon, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, KasUtil.getThumbnailKey(info.headIcon), null, null, defaultResource);
					}
		    		holder.replyButton.setTag(Integer.valueOf(position));
				}
				if(position == 0)
		        {
			        convertView.findViewById(R.id.pinned_head_view).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	convertView.findViewById(R.id.pinned_head_view).setVisibility(View.GONE);
		        }
			}
			else
			{
				// In empty mode, the filler row's height is the screen height minus the status
				// bar, the header, the back-button drawable plus 1 and the input-bar drawable.
				// Example: screen 800, input bar 60, back button 48 + 1, status bar 25 and header
				// 300 give 366.
				Rect frame = new Rect();     
				Activity_MessageDetail.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				int nHeaderHeight = headerView.getHeight();
				Drawable backdr = getResources().getDrawable(R.drawable.btn_back_normal);
				int nBackbtnHeight = backdr.getIntrinsicHeight();
				Drawable reviewdr = getResources().getDrawable(R.drawable.etmyreviewbk_n);
				int nSubmitHeight = reviewdr.getIntrinsicHeight();
				nBackbtnHeight += 1;
				// fill the remaining screen height below the header
				int needHeight = VideoBox.getScreenHeight() - nSubmitHeight - nBackbtnHeight - statusBarHeight - nHeaderHeight;
				// In empty mode a new view is inflated each time; convertView is not reused.
				convertView = inflater.inflate(R.layout.msg_detail_list_empty_item, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
				params.height = needHeight;
				params.width = RelativeLayout.LayoutParams.FILL_PARENT;
				convertView.findViewById(R.id.rl_all).setLayoutParams(params);
			}
			
			return convertView;
	    }		

		/**
		 * Caches a row's subviews; bindViews also attaches replyClickListener to the reply icon.
		 */
		private class ViewHolder
		{
			private TextView contentText;
			private TextView timeText;
			private TextView titleText;
			private ImageView replyButton;
			private ProgressBar loadingBar;
			private TextView ctrlText;
			private UserHeadIcon avatar;
			private RelativeLayout itemLayout;
			private void bindViews(View view)
			{
				holder.contentText = (TextView)view.findViewById(R.id.tv_review);
				holder.timeText = (TextView)view.findViewById(R.id.tv_time);
				holder.titleText = (TextView)view.findViewById(R.id.tv_title);
				holder.replyButton = (ImageView) view.findViewById(R.id.iv_reply);
				holder.replyButton.setOnClickListener(replyClickListener);
				holder.loadingBar = (ProgressBar)view.findViewById(R.id.pb_loading);
				holder.ctrlText = (TextView)view.findViewById(R.id.tv_ctrl);
				holder.avatar = (UserHeadIcon)view.findViewById(R.id.iv_avatar);
				holder.itemLayout = (RelativeLayout)view.findViewById(R.id.rl_item);
			}
		}
	}

	/**
	 * Ignored while a reply is in flight, and trimmed empty text sends nothing. Without a network,
	 * a toast is shown while the activity is visible.
	 */
	private View.OnClickListener submitListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(!replying)
			{
				reviewText = searchEditText.getText().toString();
				if(reviewText != null)
					reviewText = reviewText.trim();
				if(reviewText == null || reviewText.length() <= 0)
				{
					return;
				}
				//send message
				if(KasUtil.isNetworkAvailable())
				{
					LoginManager loginMgr = LoginManager.getInstance();
					if (loginMgr != null)
					{
						if(!loginMgr.isLoggedIn())
						{
							// A logged-out user is sent to login with code 118. The reply is sent
							// from onMsg2 once login succeeds.
							loginMgr.login(false, 118, context);
						}
						else
						{							
							// commentInfo must already be loaded; the comment's own id is used for
							// both id arguments.
							CommentManager.getInstance().replyComment(commentInfo.commentItem.commentId, commentInfo.commentItem.commentId, reviewText, replyType);
						}
					}
				}
				else if(!isPaused)
				{
					Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}				
			}
		}
	};
	/**
	 * Wrapper for one tab's page. It holds the list with the shared header and pinned header, its
	 * MyAdapter, and its own empty and loading views.
	 */
	private class View_Message_Detail extends View_AbsBase
	{
		private MyAdapter adapter = null;
		private Context context5 = null;
		private Activity_MessageDetail activity = null;
		private ImageView emptyImage4 = null;
		private TextView emptyText6 = null;
		private ProgressBar loadingBar6 = null;
		private KasPinnedHeaderListView listView10 = null;
		private View pinnedHeader = null;
		private Button favoriteButton = null;
		protected View_Message_Detail()
		{
		}
    	/**
    	 * Sets nothing when the context, activity or parent is null. The header and pinned header
    	 * are added only if both the list and the header exist. The adapter is an inner instance
    	 * of the activity, and the activity is the list's scroll listener, so onScroll drives
    	 * paging for this list.
    	 */
    	protected void setup(Context context2, Activity_MessageDetail acitivity2, 
    			View parent, View header)
    	{
    		if(context2 == null || acitivity2 == null || parent == null)
    		{
    			return;
    		}
    		context5 = context2;
    		activity = acitivity2;
    		listView10 = (KasPinnedHeaderListView)parent.findViewById(R.id.list);
    		if(listView10 != null && header != null)
    		{
    			listView10.addHeaderView(header, null, false);
    			initPinnedHeader(context5);
    		}
    		emptyImage4 = (ImageView)parent.findViewById(R.id.iv_empty);
    		// Tapping the page's empty image refreshes if a network is available, and otherwise
    		// shows a toast.
    		emptyImage4.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) {
					if (KasUtil.isNetworkAvailable())
					{
						activity.requestRefresh();
					}
					else
					{
						Toast.makeText(context5, 
								context5.getResources().getString(R.string.s_no_available_network), 
								Toast.LENGTH_SHORT).show();
					}
				}
			});
    		emptyText6 = (TextView)parent.findViewById(R.id.tv_empty);
    		loadingBar6 = (ProgressBar)parent.findViewById(R.id.pv_loading);    				
			adapter = activity.new MyAdapter(context5);
			listView10.setAdapter(adapter);
			listView10.setPinnedHeaderView(pinnedHeader, R.id.rl_reply_title);
			listView10.setOnScrollListener(activity);
		}
    	/**
    	 * Inflated against listView10 without attaching it. The reply button is shown as selected
    	 * and has an empty click handler. The forward button is hidden. The favorite button shows
    	 * the praise count and starts a praise unless one is already running.
    	 */
    	private void initPinnedHeader(Context context)
    	{
			pinnedHeader = LayoutInflater.from(context).inflate(R.layout.message_pinned_header, listView10, false);
			Button buttonReply = (Button)pinnedHeader.findViewById(R.id.btn_reply);
			buttonReply.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
				}				
			});
			Button buttonForward = (Button)pinnedHeader.findViewById(R.id.btn_forward);
			favoriteButton = (Button)pinnedHeader.findViewById(R.id.btn_favortie);
			buttonReply.setSelected(true);
			buttonReply.setVisibility(View.VISIBLE);
			buttonForward.setSelected(false);
			favoriteButton.setVisibility(View.VISIBLE);
			buttonForward.setVisibility(View.INVISIBLE);
			// setPraiseCount uses favoriteButton and listView10, and both are set before this
			// call.
			setPraiseCount(praiseCount);	
			favoriteButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					if (!praising)
					{
						onFavoriteClick();
					}
				}			
			});
    	}
    	/**
    	 * Shows the praised or unpraised icon depending on praised, sets the count as the button
    	 * text and asks the list for a new layout.
    	 */
    	protected void setPraiseCount(int count)
		{    		
    		if(praised) //praised
			{
    			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reply_agree_p, 0, 0, 0);
			}
    		else
    		{
    			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reply_agree_n, 0, 0, 0);
    		}
    		favoriteButton.setText(String.valueOf(count));
    		listView10.requestLayout();
		}
    	/**
    	 * Needs a network. A logged-out user is sent to login with code 119. An already praised
    	 * comment only shows a toast. Otherwise a praise request with value "1" is sent for
    	 * commentId.
    	 */
    	private void onFavoriteClick()
		{
			if (KasUtil.isNetworkAvailable())
			{
				LoginManager loginMgr = LoginManager.getInstance();
				if (loginMgr != null)
				{
					if(!loginMgr.isLoggedIn())
					{					
						loginMgr.login(false, 119, context5);
					}
					else
					{
						if (praised)
						{
				    		if(!isPaused)
				    			Toast.makeText(context5, R.string.STR_PRAISED, Toast.LENGTH_SHORT).show();
						}
						else
						{
							CommentManager.getInstance().praiseComment(commentId, "1");
						}
					}
				}					
			}
			else if(!isPaused)
			{
				Toast.makeText(context5,R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			}
			
		}
    	/**
    	 * Hides the pinned header, then clears the page's list, adapter, context, activity and
    	 * empty-view fields; pinnedHeader and favoriteButton are left set.
    	 */
    	@Override
    	protected void release()
    	{
    		adapter = null;
    		if(listView10 != null)
    		{
    			listView10.hidePinnedHeader();
    		}
    		listView10 = null;
    		context5 = null;
    		activity = null;
    		emptyImage4 = null;
    		emptyText6 = null;
    		loadingBar6 = null;
    	}
    	/**
    	 * Acts only on true: it hides the retry image and shows the spinner and the loading text.
    	 * false changes nothing here.
    	 */
    	@Override
    	protected void showLoading(boolean bLoading)
    	{
    		if(loadingBar6 != null && bLoading)
    		{
    			emptyImage4.setVisibility(View.GONE);
    			loadingBar6.setVisibility(View.VISIBLE);
    			emptyText6.setText(KasConfigManager.app.getString(R.string.str_dialog_loading_content));
    			emptyText6.setVisibility(View.VISIBLE);
    		}
    	}
    	/**
    	 * The adapter is notified only when entering empty mode; leaving it waits for the next
    	 * setItemCount.
    	 */
    	protected void setEmptyMode(boolean empty)
		{
			if(adapter != null)
			{
				adapter.setEmptyMode(empty);
				if(empty)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
    	/**
    	 * Sets the row count, including any load-more row, and notifies the list so it redraws.
    	 */
    	public void setItemCount(int count)
		{
			if(adapter!= null)
			{
				adapter.setCount(count);
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Needs a network. A logged-out user is sent to login with code 138, and onMsg2 calls this
	 * method again after a successful login. A logged-in user gets the confirmation dialog.
	 */
	private void requestDelete()
	{
		if(KasUtil.isNetworkAvailable())
        {
			LoginManager loginMgr = LoginManager.getInstance();
			if (loginMgr != null)
			{
				if(!loginMgr.isLoggedIn())
				{
					loginMgr.login(false, 138, context);
				}
				else
				{
					showDeleteDialog();
				}
			}
        }
        else if(!isPaused)
        {
        	 Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * Only OK sends the delete request and closes the dialog; the cancel handler is empty. The
	 * delete messages are handled in onMsg2.
	 */
	private void showDeleteDialog()
    {
    	final KasEditorDialog dialog = new KasEditorDialog(this);
    	dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
			
			@Override
			public void onOkClick(View m_Dialog) 
			{
				CommentManager.getInstance().deleteComment(commentId);
				dialog.dismiss();
			}
		});
		dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
		{
			@Override
			public void onCancelClick(View m_Dialog) 
			{				
			}
		});
		dialog.setTitle(getString(R.string.str_dialog_warning_title));
		dialog.showMessage(getString(R.string.str_dialog_delete_item));
		dialog.show();
    }
	/**
	 * Reads the row position from the tag set in getView and looks the reply up. It is stored in
	 * selectedItem, so the login path with code 128 can open the same dialog later.
	 */
	private View.OnClickListener replyClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(KasUtil.isNetworkAvailable())
			{
				int pos = ((Integer)v.getTag()).intValue();
				selectedItem = CommentManager.getInstance().getSubComment(pos);
				LoginManager loginMgr = LoginManager.getInstance();
				if (loginMgr != null)
				{
					if(!loginMgr.isLoggedIn())
					{
						loginMgr.login(false,128, context);
					}
					else
					{
						if(selectedItem != null)
						{
							// commentInfo must be loaded; the root comment's id is passed as the
							// third argument.
							showDynamicCommentDialog(selectedItem.commentId, replyType, commentInfo.commentItem.commentId, null);
						}
					}
				}					
			}
			else if(!isPaused)
			{
				Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Caps the reply input at 140 characters. When the text is longer after a change, a toast
	 * shows the limit and the excess is cut. With the cursor inside the limit, the range from one
	 * before the selection start to the selection end is removed; otherwise, everything from 140
	 * to the selection end is removed.
	 */
	private TextWatcher textWatcher = new TextWatcher()
    {
        private CharSequence temp;  //监听前的文本
        private int START ;   //光标开始位置
        private int END ;      //光标结束位置
        private int MAX_TITLE = 140;//输入的最大值
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
                temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
                START = searchEditText.getSelectionStart();
            END = searchEditText.getSelectionEnd();
                if (temp.length() > MAX_TITLE)
                {
                	String info = String.format(KasConfigManager.app.getString(R.string.STR_MAX_INPUT), MAX_TITLE);
                	Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                		
                        // Example: typing one character at position 10 of a full 140-character
                        // text gives START 11 and END 11, which deletes 10..11. Pasting five
                        // characters at the end gives START and END 145, which deletes 140..145.
                        if(START < MAX_TITLE && END  <= MAX_TITLE){
                                s.delete(START-1, END);
                        }else{
                                s.delete(MAX_TITLE, END );
                        }
                        // setTextKeepState puts the shortened text back while keeping the cursor
                        // state.
                        searchEditText.setTextKeepState(s);
                }

        }
    };
}
