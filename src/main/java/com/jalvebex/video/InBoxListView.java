/*
 * Shows a video inbox as a list that mixes download entries (source 1) and server entries (source
 * 2), all held by InBoxVideoManager, and offers per-item actions through a context menu.
 * searchVideos starts a search tagged with a new searchId. onMessage applies the matching
 * completion by setting itemCount, which EfficientAdapter reports as its row count while it draws
 * each row from the manager's node at that position. A DbThread polls the downloads content
 * provider about once a second, copies status and progress into the download tasks, and asks for a
 * delayed list redraw through startRefresh and stopRefresh on the UI handler. Lifecycle callbacks
 * and search results pause, wake and stop that thread through the shared threadStatus field.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.HttpThumbnailViewDispRunnable.IDispThumbnail;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.AndroidDatabaseHelper;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsg.TYPE;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.ITaskCallback.TASKRESULT;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.DownloadsImp;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;

import java.io.IOException;

public class InBoxListView extends ExtendActivitys.List  implements HttpThumbnailViewDispRunnable.IDispThumbnail,IMsgCallback
{
	public static final String TAG = Alog.makeTag("InBoxListView");
	
	TextView   			emptyText;
	ProgressBar			loadingView;
	ImageView			emptyIcon;
	/**
	 * Row count the adapter reports. It is set from a matching search completion and reset to 0
	 * when loading restarts, storage goes away or no account is saved, so rows appear only after a
	 * search finishes.
	 */
	int        			itemCount = 0;
	boolean            	isLoading = false;
	protected String       content;
	protected EfficientAdapter adapter;
	/**
	 * List position saved when an action must wait for login; it is read back in onActivityResult
	 * or in the TYPE_USERMANAGER_LOGIN branch of onMessage.
	 */
	private int 	   	mnPos = 0;
	/**
	 * Filter passed to every search; null means no filter. syncDownloadTasks also uses it to skip
	 * tasks whose title does not contain it.
	 */
	public	 String       searchKey = null;
	/**
	 * Search type passed to searchVideos. When a search completes, types 1 and 3 pause the polling
	 * thread and any other type resumes it.
	 */
	protected int       search_type = 4;
	/**
	 * Created with the activity on the main thread, so the posted refreshTask runs there. Set to
	 * null in onDestroy, after which the refresh methods post nothing.
	 */
	private Handler    uiHandler = new Handler();
    private HandlerInvocation refreshTask = new HandlerInvocation();
    /**
     * Delay between the first startRefresh call and the actual redraw.
     */
    private final int refreshDelayMs = 2000;
    /**
     * True from the moment a refresh is posted until it runs or is cancelled; this stops
     * startRefresh from posting a second copy.
     */
    private boolean refreshScheduled = false;
    
	/**
	 * Points at this activity, which getView casts to IDispThumbnail for thumbnail callbacks; it
	 * is cleared in onDestroy.
	 */
	protected Context context = this;
	/**
	 * onMessage handles messages only when this value equals the static currentPage. Both start at
	 * 0.
	 */
	protected int pageIndex = 0;
	private static int currentPage = 0;
	/**
	 * Position of the item chosen for sharing in the context menu.
	 */
	private int m_posContext = 0;
	
	/** thread polling the download progress*/
	public DbThread	dbThread  = new DbThread();
	/** status of the thread*/
	protected ThreadStatus threadStatus = ThreadStatus.THREAD_STATUS_IDLE;
	
	private LinearLayout mDownloadRoot;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The views and the adapter are set up here, before super.onCreate runs.
		setContentView(R.layout.inbox_page);
		mDownloadRoot = (LinearLayout)this.findViewById(R.id.download_root);
		
		emptyIcon = (ImageView)this.findViewById(R.id.iv_empty);
    	emptyText = (TextView)this.findViewById(R.id.tv_empty);
    	loadingView = (ProgressBar)this.findViewById(R.id.pv_loading);
    	
		// The list switches to rl_empty while the adapter reports zero rows. Hiding its children
		// here leaves it blank until a search result or checkShowableState decides what to show.
		getListView().setEmptyView(findViewById(R.id.rl_empty));
		showEmptyView(false,null);
		adapter = new EfficientAdapter(this);
		setListAdapter(adapter);
        super.onCreate(savedInstanceState);
		registerForContextMenu(getListView()); 
        
        Alog.info(TAG, "Thread start, Thread:" + dbThread.toString());
		// Polling starts once and lasts for the activity's life. Pause and resume only change
		// threadStatus, which the thread reads after each pass.
		dbThread.start();
		threadStatus = ThreadStatus.THREAD_STATUS_RUNNING;
		
		// Refreshes are cancelled while the user drags or flings and scheduled again when
		// scrolling stops, so rows are not redrawn in the middle of a scroll.
		getListView().setOnScrollListener(new ListView.OnScrollListener()
		{		
		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch(scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					{
						startRefresh();
					}
					break;
	
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					{
						stopRefresh();
					}
					break;
				};
			}
		});
		//the listview is its own next focus up
		getListView().setNextFocusUpId(android.R.id.list);
	}

	/**
	 * Cancels any pending redraw and marks the thread paused. The thread finishes its current pass
	 * and sleep, then blocks in wait until wakeUp.
	 */
	protected void onPause()
	{
		stopRefresh();
		Alog.info(TAG, "Thread pause, Thread:" + dbThread.toString());
		threadStatus = ThreadStatus.THREAD_STATUS_PAUSE;
		super.onPause();
	}
	
	
    @Override
	protected void onResume() 
	{
		Alog.info(TAG, "Thread resume, Thread:");
		startRefresh();
		Alog.info(TAG, "Thread resume, Thread:" + dbThread.toString());
		// Only a paused thread needs a notify. On the first resume the status is already RUNNING
		// from onCreate, so nothing is sent.
		if(threadStatus == ThreadStatus.THREAD_STATUS_PAUSE)
		{
			threadStatus = ThreadStatus.THREAD_STATUS_RUNNING;
			dbThread.wakeUp();
		}
		// Login and network state decide whether to search cached nodes, load from the server, or
		// show a hint in the empty view.
		checkShowableState();
		HttpThumbnailView.resumeThumbnailThread();
		super.onResume();
	}
    
    @Override
	protected void onDestroy()
	{
    	Alog.d(TAG, "InBoxListView destroy");
    	
		// The pending redraw is removed before the handler and task are dropped. startRefresh and
		// stopRefresh check both for null, so calls made later from the thread post nothing.
		stopRefresh();
		uiHandler = null;
        refreshTask = null;
        adapter = null;
        setListAdapter(null);
        context = null;
        thumbnailHandler = null;
        
    	DbThread thread = dbThread;
    	// requestStop sets the stop flag and interrupts a paused thread's wait. join then blocks
    	// until the current pass ends, which can include up to one second of sleep.
    	thread.requestStop();
		try
		{
			if(thread != null)
			{
				thread.join();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		dbThread = null;
        super.onDestroy();
	}
    
    /**
     * If logged in, it queues and starts a download for the node at this position. Otherwise it
     * stores the position in mnPos and starts login with request 106, and the
     * TYPE_USERMANAGER_LOGIN branch of onMessage later repeats the same download steps. Nothing
     * happens when LoginManager returns no instance or the position has no node.
     */
    private void downloadVideo(final int itemPosition)
	{
		LoginManager lm = LoginManager.getInstance();
		if(lm != null)
		{
			if(lm.isLoggedIn())
			{
				VideoNode node = InBoxVideoManager.getInstance().getNode(itemPosition);
				if(node != null)
				{
					// The node is added to the manager before download builds a task for it. A
					// null task means no download is queued.
					InBoxVideoManager.getInstance().addNode(node);
					ITask task = InBoxVideoManager.getInstance().download(node);
					if(task != null)
					{
						AppEngine.taskEngine.addTask(task);
						AppEngine.taskEngine.startTask(task);//-----download
					}
				}
			}
			else//need login first. store the selected item, will be used after login success.
			{
				mnPos = itemPosition;
				lm.login(false, 106, InBoxListView.this);
			}
		}
	}
    
    /**
     * Opens the video at this position when logged in. Otherwise it saves the position and starts
     * login with request 107, and the play happens after login succeeds.
     */
    private void playVideoAt(final int itemPosition)
	{
		LoginManager lm = LoginManager.getInstance();
		if(lm != null)
		{
			if(lm.isLoggedIn())
			{
				AndroidUtil.openVideo(this,InBoxVideoManager.getInstance(), itemPosition);
			}
			else//need login first. store the selected item, will be used after login success.
			{
				mnPos = itemPosition;
				lm.login(false, 107, InBoxListView.this);
			}
		}
	}
    
    /**
     * Handles the item ids that onCreateContextMenu adds. Every known id returns true. Unknown ids
     * go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
	 {
    	final int itemId = item.getItemId(); 
    	AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// Kept final so the dialog callbacks of ids 7 and 9 can still use the position after this
		// method returns.
		final int itemPosition = info.position;
	    switch(itemId)
	    {
	        case 1://play
	    	{
				AndroidUtil.playVideo(this,InBoxVideoManager.getInstance(), info.position,3);
	    	}
	        break;
	        case 3://share
	    	{
	    		m_posContext = info.position;
	    		VideoNode node = InBoxVideoManager.getInstance().getNode(m_posContext);
	    		if(node == null)
	    		{
	    			break;
	    		}
	    		String title = node.title;
	    		String url = node.shareUrl;
	    		if (title!= null && url!= null) 
	    		{
	    			AndroidUtil.shareVideo(this,title,url);
	    		}
	    		else 
	    		{
				    Toast.makeText(this, R.string.str_share_failed, Toast.LENGTH_LONG).show();
				}
	    	}
	        break;
	        case 2://information
	    	{
				AndroidUtil.showVideoInfoDialog(this, InBoxVideoManager.getInstance(), info.position,3);
	    	}
	        break;	
	        case 4://rename
	    	{
				AndroidUtil.showRenameDialog(this,InBoxVideoManager.getInstance(), info.position,3);
	    	}
	        break;	
	        case 5://delete a downloaded video
	    	{
	    		AndroidUtil.confirmDelete(this, InBoxVideoManager.getInstance(), info.position);
	    	}
	        break;	
	        case 6://delete a failed or unfinished download
	    	{
	    		// A download task found under the node's save path means the download is still
	    		// tracked, so it is cancelled. With no task, the node is removed from the manager
	    		// both by position and by reference.
	    		VideoNode node = InBoxVideoManager.getInstance().getNode(info.position);
	    		if(node != null)
	    		{
	    			ITask task = InBoxVideoManager.getInstance().getTask(AndroidUtil.getVideoSavePath(node.id),ITask.TASK_TYPE.DOWNLOAD);
	    			if(task != null)
	    			{
	    				InBoxVideoManager.getInstance().cancelTask(task);
	    			}
	    			else
	    			{
	    				InBoxVideoManager.getInstance().removeNodeAt(info.position);
	    				InBoxVideoManager.getInstance().removeNode(node);
	    			}
	    		}
	    		else
	    		{
	    			Alog.d(TAG, "node is null");
	    		}
	    	}
	        break;
	        case 8://delete from server
	    	{
	    		confirmDeleteFromServer(this,info.position);
	    	}
	    	break;
	        case 7:
	    	{
	    		// Asks before downloading only while the mobile-data prompt is on, Wi-Fi is down
	    		// and mobile data is up. OK turns the prompt off for good by saving the settings,
	    		// then downloads. Cancel does nothing.
	    		if(Inst.getInstance().state.promptMobileNetwork && !Inst.getInstance().state.wifiConnected && Inst.getInstance().state.mobileConnected)
    			{
    				Dialog alertDlg = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.str_open_3G_connection))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
					{
                    	public void onClick(DialogInterface dialog, int which)
						{
                    		Inst.getInstance().state.promptMobileNetwork = false;
    	                	SettingConfig.getInstance().save();
    	                	downloadVideo(itemPosition);
                        }
                    	})
                    .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() 
					{
                        public void onClick(DialogInterface dialog, int which) 
						{
                            
                        }
                    	})
                    .create();
					alertDlg.show();
    			}
                else
                {
                	downloadVideo(itemPosition);
                }
	    	}
	    	break;
	        case 9://download
	    	{
	    		// Same mobile-data prompt as id 7. Download items from the server list also go
	    		// through downloadVideo.
	    		if(Inst.getInstance().state.promptMobileNetwork && !Inst.getInstance().state.wifiConnected && Inst.getInstance().state.mobileConnected)
	    		{
	    			Dialog alertDlg = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.str_open_3G_connection))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
					{
                    	public void onClick(DialogInterface dialog, int which)
						{
                    		Inst.getInstance().state.promptMobileNetwork = false;
    	                	SettingConfig.getInstance().save();
    	                	downloadVideo(itemPosition);
	                    }
                    	})
                    .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
					{
	                    public void onClick(DialogInterface dialog, int which)
						{
                            
	                    }
                    	})
                    .create();
					alertDlg.show();
	    		}
	            else
	            {
	            	downloadVideo(itemPosition);
	            }
			}
	    	break;
	        case 10://pause
	    	{
	    		// A node whose status is already 200 only gets a toast. Otherwise status 194 is
	    		// written to the provider row whose _id is node.id. Either way a TYPE_UPDATE_INBOX
	    		// message leads onMessage to start a new search.
	    		VideoNode node = InBoxVideoManager.getInstance().getNode(info.position);
	    		if(node != null)
	    		{
	    			if(node.status == 200)
	    			{
	    				Toast.makeText(this, "This file has downloaded", Toast.LENGTH_SHORT).show();
	    			}
	    			else
	    			{
	    				ContentValues values = new ContentValues();
	    				values.put("status", 194);
						ContentResolver cr = Inst.getInstance().state.context.getContentResolver();
			            cr.update(AndroidDatabaseHelper.CONTENT_URI, values, "_id = "+node.id, null);
	    			}
		    		AppEngine.msgPump.postMsg(new Msg(TYPE.TYPE_UPDATE_INBOX, 0, 0,0));
	    		}
	    	}
	    	break;
	        case 11://resume
        	{
        		// Writes status 190 to the node's provider row, then posts TYPE_UPDATE_INBOX so
        		// the list is searched again with the new status.
        		VideoNode node = InBoxVideoManager.getInstance().getNode(info.position);
	    		if(node != null)
	    		{
	    			ContentValues values = new ContentValues();
    				values.put("status", 190);
					ContentResolver cr = Inst.getInstance().state.context.getContentResolver();
		            cr.update(AndroidDatabaseHelper.CONTENT_URI, values, "_id = "+node.id, null);
		    		AppEngine.msgPump.postMsg(new Msg(TYPE.TYPE_UPDATE_INBOX, 0, 0,0));
	    		}
        	}
        	break;
        default:
        	return super.onContextItemSelected(item);
	    }
	    return true;
	}
    
    /**
     * Builds the menu from the node's source and status. Successful downloads get play, share,
     * rename, delete (id 5) and info. Failed ones get play, delete (id 6), redownload and info.
     * Other downloads get pause or resume depending on isPaused, plus play, delete (id 6) and
     * info. Server items get play, download, share, delete from server and info. Any other source
     * adds no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		VideoNode node = InBoxVideoManager.getInstance().getNode(info.position);
		menu.setHeaderTitle(R.string.str_dialog_options);
		int itemSource = InBoxVideoManager.getInstance().getNodeSource(info.position);
		if(itemSource == 1)//downloader
		{
			if(DownloadsImp.isSuccess(node.status))
			{
				menu.add(0, 1, 0,  R.string.popmenu_play);
				menu.add(0, 3, 0,  R.string.popmenu_liveshare);
				menu.add(0, 4, 0,  R.string.popmenu_rename);
				menu.add(0, 5, 0,  R.string.popmenu_delete);
				menu.add(0, 2, 0,  R.string.popmenu_information);
			}
			else if(DownloadsImp.isError(node.status))
			{
				menu.add(1, 1, 0,  R.string.popmenu_play);
				menu.add(1, 6, 0,  R.string.popmenu_delete);
				menu.add(1, 7, 0,  R.string.popmenu_redownload);
				menu.add(1, 2, 0,  R.string.popmenu_information);
			}
			else
			{
				if(!DownloadsImp.isPaused(node.status))
				{
					menu.add(2, 1, 0,  R.string.popmenu_play);
					menu.add(2, 10, 0,  R.string.popmenu_pause);
					menu.add(2, 6, 0,  R.string.popmenu_delete);
					menu.add(2, 2, 0,  R.string.popmenu_information);
				}
				else
				{
					menu.add(4, 1, 0,  R.string.popmenu_play);
					menu.add(4, 11, 0,  R.string.popmenu_resume);
					menu.add(4, 6, 0,  R.string.popmenu_delete);
					menu.add(4, 2, 0,  R.string.popmenu_information);
				}
				// A download with no file path loses the delete item (id 6), which is added just
				// above.
				if(node.filePath == null || node.filePath.length() <= 0)
				{
					menu.removeItem(6);
				}
			}
		}
		else if(itemSource == 2)//server
		{
			menu.add(3, 1, 0,  R.string.popmenu_play);
			menu.add(3, 9, 0,  R.string.popmenu_download);
			menu.add(3, 3, 0,  R.string.popmenu_liveshare);
			menu.add(3, 8, 0,  R.string.popmenu_delete);
			menu.add(3, 2, 0,  R.string.popmenu_information);
		}
		else //synchronism server
		{
			Alog.d(TAG, "(synchronism server), can not find node in either video map or serverlist map2");
			return;
		}
	}

    
    /**
     * Request 1 downloads the node at mnPos and request 2 plays it, but only after a RESULT_OK
     * return while the app reports a logged-in state. Any other outcome does nothing here beyond
     * logging.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (1 == requestCode)//login for download
	    {
	        if(RESULT_OK == resultCode)
	        {
	        	if(Inst.getInstance().state.loggedIn)//download after login succeeded
		    	{
	        		VideoNode node = InBoxVideoManager.getInstance().getNode(mnPos);
	        		if(node != null)
	    			{
	        			InBoxVideoManager.getInstance().addNode(node);
	        			ITask task = InBoxVideoManager.getInstance().download(node);
	        			if(task != null)
	    				{
	        				AppEngine.taskEngine.addTask(task);
	        				AppEngine.taskEngine.startTask(task);//-----download
	    				}
	    			}
		    	}
		    	else
		    	{
		    		Alog.d(TAG, "failed to login to download");
		    	}	
	        }
	    }
	    if(2 == requestCode)//login for play
	    {	
	    	if(RESULT_OK == resultCode)
	        {
		    	if(Inst.getInstance().state.loggedIn)//play after login succeeded
		    	{
		    		AndroidUtil.openVideo(this,InBoxVideoManager.getInstance(), mnPos);
		    	}
	         }	
	     }   
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		Alog.info(TAG, "onListItemClick :position=" + position);
		
		// A tap plays the tapped row, just as context item 1 does.
		AndroidUtil.playVideo(this,InBoxVideoManager.getInstance(), position,3);
	}
	

	/**
	 * Each row is a position in InBoxVideoManager. getItem and getItemId return the position
	 * itself, and getCount reads itemCount from the activity.
	 */
	final class EfficientAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		public EfficientAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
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
		 * Inflates a row and caches its child views in a ViewHolder once, then reads the node at
		 * this position on every call. Each branch sets only the views it names, so any view a
		 * branch leaves alone keeps whatever the last row drawn in this recycled view left there.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			Alog.info(TAG, "getView");
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.inbox_listview_item, null);
				
				holder = new ViewHolder();
				holder.thumbnail = (HttpThumbnailView)convertView.findViewById(R.id.icon);
				holder.thumbnail.setVisibility(View.INVISIBLE);
				holder.txtTitle = (TextView)convertView.findViewById(R.id.tv_name);
				holder.txtTitle.setText("");
				holder.txtDuration = (TextView)convertView.findViewById(R.id.tv_duration);
				holder.txtDuration.setText("");
				holder.txtPercent = (TextView)convertView.findViewById(R.id.tv_percent);
				holder.txtPercent.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.white));
				holder.txtPercent.setText("");
				holder.imgblack = (ImageView)convertView.findViewById(R.id.iv_black);
				holder.imgblack.setVisibility(View.INVISIBLE);
				holder.txtSaveStatus = (TextView)convertView.findViewById(R.id.tv_status);
				holder.txtSaveStatus.setVisibility(View.INVISIBLE);
				holder.txtSource = (TextView)convertView.findViewById(R.id.tv_recvfrom);
				holder.txtSource.setText("");
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			VideoNode node = InBoxVideoManager.getInstance().getNode(position);
			if(node !=null)
			{
				if(node.title!=null&&node.title.length()>0)
					holder.txtTitle.setText(node.title);
				else
					holder.txtTitle.setText(" ");
				holder.txtTitle.setVisibility(View.VISIBLE);
			}
			else
			{
				// With no node at this position, the view is returned as it is, without updating
				// its fields.
				return convertView;
			}
			int iRecvfrom = InBoxVideoManager.getInstance().getNodeSource(position);
			String strThumbUrl = null;
			// Source 1 entries are download items; the text and overlay depend on the node's
			// status and on the matching download task, if one exists.
			if(iRecvfrom == 1)
			{
				if(DownloadsImp.isFinished(node.status))
				{
					if(DownloadsImp.isError(node.status))
					{
						holder.txtSaveStatus.setText(R.string.str_download_failed);
						holder.txtSaveStatus.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.red));
					}
					else
					{
						holder.txtSaveStatus.setText(R.string.str_downloaded);
						holder.txtSaveStatus.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.title));
					}
					holder.txtSaveStatus.setVisibility(View.VISIBLE);
					holder.imgblack.setVisibility(View.INVISIBLE);
					holder.txtPercent.setVisibility(View.INVISIBLE);
					holder.txtDuration.setVisibility(View.VISIBLE);
				}
				else if(DownloadsImp.isPaused(node.status))
				{
					// A paused download shows its last progress and a paused label only while its
					// task still exists.
					ITask taskRt = InBoxVideoManager.getInstance().getTask(AndroidUtil.getVideoSavePath(node.id),ITask.TASK_TYPE.DOWNLOAD);
					if(taskRt != null)
					{
						holder.txtPercent.setText(new StringBuffer().append(String.format("%d",taskRt.getProgress())).append("%"));
						holder.txtPercent.setVisibility(View.VISIBLE);
						holder.imgblack.setVisibility(View.VISIBLE);
						
						holder.txtSaveStatus.setVisibility(View.VISIBLE);
						holder.txtSaveStatus.setText(R.string.str_download_paused);
						holder.txtSaveStatus.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.green));
					}
				}
				else
				{
					// Download that is neither finished nor paused: the thumbnail URL comes from
					// the node and the progress from its task.
					strThumbUrl = node.thumbnailUrl;
					//update percent
					ITask taskRt = InBoxVideoManager.getInstance().getTask(AndroidUtil.getVideoSavePath(node.id),ITask.TASK_TYPE.DOWNLOAD);
					if(taskRt!=null)
					{
						// Status 192 on the task's own node shows the downloading label with a
						// percentage, for example "37%".
						if(taskRt.getNode().status == 192)
						{
							holder.txtPercent.setText(new StringBuffer().append(String.format("%d",taskRt.getProgress())).append("%"));
							holder.txtPercent.setVisibility(View.VISIBLE);
							holder.imgblack.setVisibility(View.VISIBLE);
							
							holder.txtSaveStatus.setVisibility(View.VISIBLE);
							holder.txtSaveStatus.setText(R.string.str_downloading);
							holder.txtSaveStatus.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.green));
						}
						else
						{
							holder.txtSaveStatus.setText(R.string.str_download_pending);
							holder.txtSaveStatus.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.green));
							holder.txtSaveStatus.setVisibility(View.VISIBLE);
							//if progress is 0, the task has not really started downloading, so no black mask is needed.
							if(taskRt.getProgress() == 0)
							{
								holder.imgblack.setVisibility(View.INVISIBLE);
								holder.txtPercent.setVisibility(View.INVISIBLE);
							}
							else//otherwise, show it.
							{
								holder.txtPercent.setText(new StringBuffer().append(String.format("%d",taskRt.getProgress())).append("%"));

								holder.txtPercent.setVisibility(View.VISIBLE);
								holder.imgblack.setVisibility(View.VISIBLE);
							}
						}
						// Progress of 100 or more overrides the branch above and shows the row as
						// downloaded with no overlay.
						if(taskRt.getProgress() >= 100)
						{
							holder.txtSaveStatus.setText(R.string.str_downloaded);
							holder.txtSaveStatus.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.title));
							holder.txtSaveStatus.setVisibility(View.VISIBLE);
							holder.imgblack.setVisibility(View.INVISIBLE);
							holder.txtPercent.setVisibility(View.INVISIBLE);
						}
					}
					else
					{
						// With no task for an unfinished download, the row is shown as failed.
						holder.txtSaveStatus.setText(R.string.str_download_failed);
						holder.txtSaveStatus.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.red));
						holder.txtSaveStatus.setVisibility(View.VISIBLE);
						holder.imgblack.setVisibility(View.INVISIBLE);
						holder.txtPercent.setVisibility(View.INVISIBLE);
					}
				}
				//fill in the duration info
				if(node.duration <= 0)
				{
					holder.txtDuration.setText(R.string.str_video_duration_not_available);
				}
				else
				{
					holder.txtDuration.setText(Global.formatDuration((int)node.duration));	
				}
				holder.txtDuration.setVisibility(View.VISIBLE);
			}
			else if(iRecvfrom == 2)
			{
				// Server items always show the not-downloaded label with no progress overlay.
				holder.txtSaveStatus.setText(R.string.str_inbox_status_not_download);
				holder.txtSaveStatus.setTextColor(Inst.getInstance().state.context.getResources().getColor(R.color.title));
				holder.txtSaveStatus.setVisibility(View.VISIBLE);
				holder.imgblack.setVisibility(View.INVISIBLE);
				holder.txtPercent.setVisibility(View.INVISIBLE);
				//fill in the duration info
				if(node.duration <= 0)
				{
					holder.txtDuration.setText(R.string.str_video_duration_not_available);
				}
				else
				{
					holder.txtDuration.setText(Global.formatDuration((int)node.duration));	
				}
				holder.txtDuration.setVisibility(View.VISIBLE);
			}
			else
			{
				Alog.d(TAG, "(synchronism server), can not find node in either video map or serverlist map");
			}
			
			// Eight known source names, compared ignoring case, leave the source label blank. Any
			// other non-null source string is shown as it is, and a null source leaves it blank
			// too.
			if(node.source != null)
			{	
				if(node.source.equalsIgnoreCase("youtube"))//youtube
				{
					holder.txtSource.setText("");
				}
				else if(node.source.equalsIgnoreCase("vimeo"))//vimeo
				{
					holder.txtSource.setText("");
				}
				else if(node.source.equalsIgnoreCase("youku"))//youku
				{
					holder.txtSource.setText("");
				}
				else if(node.source.equalsIgnoreCase("ku6"))//ku6
				{
					holder.txtSource.setText("");
				}
				else if(node.source.equalsIgnoreCase("sohu"))//sohu
				{
					holder.txtSource.setText("");
				}		
				else if(node.source.equalsIgnoreCase("sina"))//sina
				{
					holder.txtSource.setText("");
				}
				else if(node.source.equalsIgnoreCase("tudou"))//tudou
				{
					holder.txtSource.setText("");
				}
				else if(node.source.equalsIgnoreCase("letv"))//LeTV
				{
					holder.txtSource.setText("");
				}
				else
				{	
					holder.txtSource.setText(node.source);
				}
			}
			else
			{
				holder.txtSource.setText("");
			}
			holder.txtSource.setVisibility(View.VISIBLE);
			// Only the in-progress download branch sets strThumbUrl, so every other row falls back
			// to the node's own thumbnail URL.
			strThumbUrl = strThumbUrl == null?node.thumbnailUrl:strThumbUrl;
			holder.thumbnail.setSource(node.thumbnailUrl,node.thumbnailPath,null, (int)node.duration);
			// The loaded thumbnail is reported back through onThumbnailLoaded on this activity.
			holder.thumbnail.setThumbnail(strThumbUrl,(IDispThumbnail)context);
			holder.thumbnail.setVisibility(View.VISIBLE);
			return convertView;
		}
		/**
		 * Holds the row's child views so findViewById runs once for each inflated row.
		 */
		class ViewHolder 
		{
			HttpThumbnailView 	thumbnail;
			TextView 			txtTitle;
			TextView			txtDuration;
			TextView			txtPercent;
			ImageView			imgblack;
			TextView			txtSaveStatus;
			TextView			txtSource;
		}
	}

	/**
	 * Runs on the UI handler once the delay has passed. It redraws the rows, then calls
	 * stopRefresh to clear refreshScheduled so that the next startRefresh can post again.
	 */
	public class HandlerInvocation implements Runnable {
        public void run() {
        	updateListView();
            stopRefresh(); 
        }
    }
	
    /** polls the download database and updates the download tasks*/
	public class DbThread extends Thread
	{
		/**
		 * Set by requestStop and checked once per loop, so the thread exits after the pass in
		 * progress.
		 */
		private boolean	stopped = false;

		@Override
		public void run()
		{
			while(!stopped)
			{
				// Each pass reads the download rows of the active tasks and may schedule a list
				// redraw.
				syncDownloadTasks();
				try
				{
					// Passes run about one second apart.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					Alog.d(TAG, "Thread interrupted");
					// Restores the interrupt flag that the caught exception cleared.
					Thread.currentThread().interrupt();
				}
				// The pause check and the wait hold this thread object's monitor, the same one
				// that wakeUp locks, so a wakeUp sent while the thread is waiting reaches it.
				synchronized(this)
				{
					if(threadStatus == ThreadStatus.THREAD_STATUS_PAUSE)
					{
						try
						{
							wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// Clears the activity's reference once the loop ends.
			dbThread = null;
		}

		/**
		 * Only a paused thread is interrupted, because it may be blocked in wait with nothing else
		 * to wake it. A running thread sees the flag after its sleep.
		 */
		public void requestStop()
		{
			stopped = true;
			if(threadStatus == ThreadStatus.THREAD_STATUS_PAUSE)
			{
				interrupt();
			}
		}
		
		/**
		 * notify must be called while holding this object's monitor, so the method is
		 * synchronized.
		 */
		public synchronized void wakeUp()
		{
			notify();
		}
	}
	/**
	 * 
	 * @Description:refresh the list view
	 */
	private void updateListView()
	{
		Alog.info(TAG, "updateListView");
		// The adapter is null after onDestroy, and then nothing is redrawn.
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Posts one redraw 2000 ms ahead unless one is already pending, so several calls in that
	 * window lead to a single redraw. It is synchronized because the polling thread calls it from
	 * syncDownloadTasks while the UI thread calls it too.
	 */
	public synchronized void startRefresh() 
	{
		if (false==refreshScheduled) 
		{
			if (uiHandler != null && refreshTask != null) 
			{
				uiHandler.postDelayed(refreshTask, refreshDelayMs);
			}
			refreshScheduled = true;
		}
	}
	/**
	 * cancel the scheduled list refresh
	 */
	public synchronized void stopRefresh() 
	{
		// Removes only the posted refreshTask and resets the flag, so a later startRefresh can
		// post again.
		if(refreshScheduled) 
		{
			if (uiHandler != null && refreshTask != null) 
			{
				uiHandler.removeCallbacks(refreshTask);
			}
			refreshScheduled = false;
		}
	}
	 
	/**
	 * read the download progress from the database and update the download tasks
	 */
	public void syncDownloadTasks()
	{
		// All download tasks the manager knows about. Those that are complete or failed are
		// skipped below.
		ITask[] task =	InBoxVideoManager.getInstance().getTasks(ITask.TASK_TYPE.DOWNLOAD);
		ContentResolver cr = Inst.getInstance().state.context.getContentResolver();
		// With no download tasks, a pending redraw is cancelled and no query runs.
		if(task == null || task.length <= 0)
		{
			stopRefresh();
			return;
		}
	    if(cr != null)
	    {
	    	StringBuffer sb = null;
	    	boolean bNeedQuery = false;
	    	for(int i = 0; i<task.length; i++)
	    	{
	    		// Only tasks still in progress are read from the provider.
	    		if((ITaskCallback.TASKRESULT.COMPLETE == task[i].getResult() ||
	    				ITaskCallback.TASKRESULT.FAIL == task[i].getResult()))
		    	{
	    			continue;
		    	}
	    		VideoNode node = task[i].getNode();
	    		// A task is skipped when a search key is set and the node has a non-empty title
	    		// that does not contain the key. The match is case-sensitive, and nodes with no
	    		// title are never filtered out.
	    		if((node.title != null && node.title.length() > 0) && (searchKey != null && node.title.indexOf(searchKey) < 0))
	    		{
	    			Alog.info(TAG, "node.mstrTitle.indexOf(mstrSearchKey) ");
	    			continue;
	    		}
	    		else if(task[i].getTaskUser().compareToIgnoreCase(SettingConfig.getInstance().getAccount()) != 0)
	    		{
	    			Alog.d(TAG, "task[i].getTaskUser().compareToIgnoreCase(SettingConfig.Instance().getAccount()"); 
	    			continue;
	    		}
	    		else
	    		{
	    			if (node != null) 
	    			{
	    				// Queries the single row addressed as CONTENT_URI + "/" + node.id.
	    				sb = new StringBuffer(AndroidDatabaseHelper.CONTENT_URI.toString()).append("/").append(node.id);
		    			Cursor cur = cr.query(Uri.parse(sb.toString()), null,null,null,null);
		    			if(cur != null)
		    			{
		    				if(cur.moveToFirst())
		    				{
		    					// Reads the byte counts and segment counts used to work out
		    					// progress; _data holds the saved file path.
		    					int lenCol = cur.getColumnIndex("_data");
		    					int statusCol = cur.getColumnIndex("status");
		    					int totalBytes = cur.getColumnIndex("total_bytes");
		    					int currBytes = cur.getColumnIndex("current_bytes");
		    					int totalSegs = cur.getColumnIndex("total_seg");
		    					int currSegs = cur.getColumnIndex("current_seg");
		    					int nSegs = cur.getInt(currSegs);
		    					int nTotalSegs = cur.getInt(totalSegs);
		    					int nCurBytes = cur.getInt(currBytes);
		    					int nTotalBytes = cur.getInt(totalBytes);
		    					int nProgress = 0;
		    					if(nTotalBytes > 0 && nTotalSegs > 0 && nSegs > 0)
		    					{
		    						// Example: 4 segments, now in segment 2, 1000 bytes per
		    						// segment, 500 bytes into this one: ((2-1)*1000 + 500) * 100 /
		    						// 1000 / 4 = 37. The sum is computed in long before
		    						// scaling. Progress stays 0 until the total size, segment
		    						// count and current segment are all above zero, which also
		    						// keeps the divisions off zero.
		    						nProgress = (int)(((long)(nSegs-1)*nTotalBytes + nCurBytes)*100L/nTotalBytes/nTotalSegs);
		    					}
		    					// The node takes the provider's status on every pass, whether or
		    					// not progress changed.
		    					node.status = cur.getInt(statusCol);
		    					boolean bUpdate = false;
		    					// A finished row copies sizes and path into the node and marks the
		    					// task COMPLETE with the computed progress.
		    					if(DownloadsImp.isFinished(cur.getInt(statusCol)))
		    					{
		    						node.totalBytes = cur.getLong(totalBytes);
		    						node.currentBytes = cur.getLong(currBytes);
		    						node.dataPath = cur.getString(lenCol);
		    						// The duration is read only once, for a successful download
		    						// that has a path and no positive duration yet.
		    						if(DownloadsImp.isSuccess(cur.getInt(statusCol)) && node.dataPath != null && node.duration <= 0)
		    						{
		    							//read the duration of the downloaded file
		    							MediaPlayer mp = new MediaPlayer();
		    							try
		    							{
		    								mp.setDataSource(node.dataPath);
		    							}
		    							catch(Exception io)
		    							{
		    								Alog.d(TAG, "setDataSource");
		    							}
		    							// The listener records the duration, releases the player
		    							// and writes the value back; the catches below release the
		    							// player when prepare fails.
		    							mp.setOnPreparedListener(new MyOnPreparedListener(node));
		    							
		    							try
		    							{
		    								mp.prepare();
		    							}
		    							catch(IllegalStateException e)
		    							{
		    								Alog.d(TAG, "Unable to open content: " + node.dataPath + e.toString());
		    								mp.release();
		    							}
		    							catch(IOException e)
		    							{
		    								Alog.d(TAG, "Unable to open content: " + node.dataPath + e.toString());	
		    								mp.release();
		    							}
		    						}
		    						bUpdate = true;
		    						task[i].setResult(ITaskCallback.TASKRESULT.COMPLETE,nProgress,0);
		    					}
		    					else
		    					{
		    						// An unfinished task is updated only when progress changed.
		    						// For example, if the row gives 37 and the task holds 35, the
		    						// task is set to PROCESSING at 37 and a redraw is scheduled;
		    						// at 37 again, nothing happens.
		    						if(task[i].getProgress() != nProgress)
		    						{
		    							bUpdate = true;
		    							Alog.d(TAG, "need update progress");
		    							task[i].setResult(ITaskCallback.TASKRESULT.PROCESSING,nProgress,0);
		    						}
		    					}
		    					if(bUpdate)
		    					{
		    						bNeedQuery = true;
		    					}
		    				}
		    				cur.close();
		    			}
		    			else
		    			{
		    				Alog.d(TAG, "cur==null");
		    			}
	    			}
	    		}
	    	}
	    	// One redraw is scheduled for the whole pass, however many tasks changed.
	    	if(bNeedQuery)
	    	{
	    		startRefresh();
	    	}
	    }
	    else
	    {
	    	Alog.d(TAG, "cr==null");
	    }
	}
	
	/**
	 * Copies the prepared player's duration into the node, releases the player, writes the
	 * duration to the provider row with that _id, and starts a new search so the list shows the
	 * new value.
	 */
	private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener
	{
		VideoNode node = null;
		MyOnPreparedListener(VideoNode n)
		{
			node = n;
		}
		@Override
		public void onPrepared(MediaPlayer mp) 
		{
			node.duration = mp.getDuration();
			Alog.d(TAG,String.format("vimeo lDuration = %d", node.duration));
			mp.release();
			ContentResolver cr = Inst.getInstance().state.context.getContentResolver();
    		ContentValues cv = new ContentValues();
    		cv.put("duration", node.duration);
    		// The returned count is the number of rows updated. Above zero is only logged, and the
    		// search below runs in either case.
    		int re = cr.update(AndroidDatabaseHelper.CONTENT_URI, cv, "_id" + "=" + node.id, null);
    		if(re>0)
    		{
    			Alog.info(TAG, "get and update duration for downloading video success");
    		}
			searchVideos(searchKey,search_type);
		} 
	}
	/**
	 * confirm delete video on server
	 * @param context
	 * @param index
	 */
	public void confirmDeleteFromServer(Context context,final int index)
	{
		Dialog dialog = new AlertDialog.Builder(context)
			.setTitle(context.getText(R.string.str_dialog_warning_title))
			.setMessage(R.string.str_inbox_delete_item_from_server)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
			{
				 public void onClick(DialogInterface dialog, int whichButton) 
				 {
					 // The node is looked up from the index when OK is tapped. If no node is found
					 // there, nothing is removed.
					 VideoNode vn = InBoxVideoManager.getInstance().getNode(index);
					 if(vn != null)
					 {
						 InBoxVideoManager.getInstance().removeNode(vn);
					 }
				 }
			 })
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
			{
				 public void onClick(DialogInterface dialog, int whichButton) 
				 {
			     }
			 })
			.show();
	}

	/**
	 * Handles engine messages. Every type except TYPE_USERMANAGER_LOGIN is ignored unless this
	 * page is current, and that type also checks the page inside its own branch.
	 */
	@Override
	public void onMessage(IMsg msg)
	{
        if (pageIndex == currentPage)
        {
    		Alog.d(TAG, "onMsg, currentpage=" + currentPage + ", do onMsg:" +msg.getType());
    		if(msg.getType() == TYPE.TYPE_START_SEARCH_INBOX)
    		{
    			// wParam 0 marks the start of a search with nothing new to load. If the empty text
    			// is showing, it switches to the no-video icon and text. Any other value hides the
    			// empty view and shows the loading spinner.
    			if(msg.getWParam() == 0)
    			{
    				if (emptyText.getVisibility() == View.VISIBLE) 
    				{
        				emptyIcon.setVisibility(View.VISIBLE);
        				emptyIcon.setImageResource(R.drawable.btn_gallery_empty_myvideo);
		    	    	loadingView.setVisibility(View.INVISIBLE);
		    	    	emptyText.setText(getString(R.string.s_no_video));
					}
    			}
    			else 
    			{
    				showEmptyView(false, null);
    				isLoading = true;
        			showLoading(isLoading);
				}
    		}
    		else if(msg.getType() == TYPE.TYPE_SEARCH_INBOX_COMPLETED ||
        			msg.getType() == TYPE.TYPE_INSERT_INBOX)
    		{
    			// A newly inserted inbox item only triggers a new search; the count arrives with
    			// the later completion.
    			if(msg.getType() == TYPE.TYPE_INSERT_INBOX)
    			{
					searchVideos(searchKey,search_type);
    			}
    			else
    			{
    				// For a completion, wParam holds the result count and lParam the searchId of
    				// the search that produced it.
    				int count = msg.getWParam();
					int ds = msg.getLParam();
					Alog.d(TAG, "onMsg, currentPage=" + currentPage + ", miCount=" + count);
    				// searchVideos() increments searchId on every call, so only the newest
    				// search's result is used. A completion carrying an older id is dropped, and
    				// itemCount keeps its previous value.
    				if(ds != searchId)
    				{
    					Alog.d(TAG, "searchId not equal, lparam=" + ds + ", currentId=" + searchId);
    					return;
    				}
    				itemCount = count;
    				// With no results, the hint depends on storage and the key. An available card
    				// and key "cat" give the two no-video-found strings with "cat" between them.
    				// No key gives the plain no-video text, and no storage gives the no-storage
    				// text.
    				if(itemCount <= 0)
    				{
    					if(Inst.getInstance().state.sdcardAvailable)
    					{
	    					if (searchKey != null && searchKey.length() > 0) 
	    					{
	    						showEmptyView(true, getString(R.string.s_no_video_found1) + searchKey + getString(R.string.s_no_video_found2));
							}
	    					else 
	    					{
	    						showEmptyView(true, getString(R.string.s_no_video));
							}
    					}
    					else
    					{
    						showEmptyView(true, getString(R.string.s_no_storage));
    					}
    					stopRefresh();
    				}
    				else
    				{
	    				showEmptyView(false, null);
	    				startRefresh();
    				}
    				isLoading = false;
	    	    	showLoading(isLoading);
    				// Search types 1 and 3 leave the download poller paused. Any other type wakes
    				// it if it was paused.
    				if (search_type == 1 || 
    						search_type == 3) 
    				{
    					threadStatus = ThreadStatus.THREAD_STATUS_PAUSE;
					}
    				else 
    				{
    					if(threadStatus == ThreadStatus.THREAD_STATUS_PAUSE)
    					{
    						threadStatus = ThreadStatus.THREAD_STATUS_RUNNING;
    						dbThread.wakeUp();
    					}
					}
    				if (adapter != null) 
    				{
        				adapter.notifyDataSetChanged();
					}
    			}
    		}
    		else if(msg.getType() == TYPE.TYPE_UPDATE_INBOX)
    		{
    			searchVideos(searchKey, search_type);
    		}
    		else if(msg.getType() == TYPE.TYPE_UPDATE_INBOX_TASK)
        	{
    			// Only a task that ends as COMPLETE or FAIL leads to a new search. Progress
    			// updates are left to the polling thread.
    			TASKRESULT mnComStatus = (TASKRESULT)msg.getObj();
    			if(mnComStatus == ITaskCallback.TASKRESULT.COMPLETE ||
    					mnComStatus == ITaskCallback.TASKRESULT.FAIL)
        		{
    				searchVideos(searchKey,search_type);
        		}
        	}
        	else if(msg.getType() == TYPE.TYPE_GETINBOX)
        	{
        		// A non-zero wParam from an inbox fetch shows an error toast and the no-video
        		// empty view.
        		if(msg.getWParam() != 0)
        		{
        			Toast.makeText(this, getText(R.string.r_e_9000), Toast.LENGTH_LONG).show();
        			showEmptyView(true, getString(R.string.s_no_video));
        		}
        	}
        	else if(msg.getType() == TYPE.TYPE_REMOVE_INBOXVIDEO)
        	{
        		searchVideos(searchKey,search_type);
        	}
        	else if(msg.getType() == TYPE.TYPE_SHAREVIDEO_INBOX)
        	{
        		TASKRESULT mnComStatus = (TASKRESULT)msg.getObj();
        		if(msg.getWParam() !=0)
        		{	
        			Toast.makeText(this, AndroidUtil.getErrorMessage(msg.getWParam()), Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			if(mnComStatus == TASKRESULT.COMPLETE)
            		{
            			Toast.makeText(this, getString(R.string.s_ok_share_video), Toast.LENGTH_SHORT).show();
            		}
        		}
        	}
        	else if(msg.getType() == TYPE.EVENT_SDCARD_AVALAIBLE)
        	{
        		// Storage coming back searches with type 4, whatever search_type currently holds.
        		searchVideos(searchKey, 4);
        	}
        	else if(msg.getType() == TYPE.EVENT_SDCARD_NOTAVALAIBLE)
        	{
        		showEmptyView(true,getString(R.string.s_no_storage));
        		// With storage gone the list is emptied at once, without waiting for a search.
        		itemCount = 0;
        		if(adapter != null)
        		{
        			adapter.notifyDataSetChanged();
        		}
        	}
        	else if(msg.getType() == TYPE.TYPE_LOGIN)
        	{
        		Alog.d(TAG, "TYPE_LOGIN");
        		// A successful login clears the list and shows the loading state until a search
        		// completes. A failure shows the login hint, whose icon starts login when tapped.
        		if(msg.getWParam() == 0)
        		{
        			itemCount = 0;
            		if(adapter != null)
            		{
            			adapter.notifyDataSetChanged();
            		}
        			emptyIcon.setVisibility(View.INVISIBLE);
					loadingView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.str_dialog_loading_content);
        		}
        		else
        		{
        			showEmptyView(true,getString(R.string.str_inbox_login_notify));
        		}
        	}
        	else if(msg.getType() == TYPE.EVENT_NETWORK_AVALIABLE)
        	{
        		if(Inst.getInstance().state.loggedIn)
        		{
        			// The inbox is requested from the server only when the manager is neither
        			// updating nor filtering. The list is cleared and shows loading while the
        			// manager is not updating.
        			if(!InBoxVideoManager.getInstance().getUpdating())
    				{
        				Alog.info(TAG, "(online viewing), onMsg-->Network available, has not get all video");
    					if(!InBoxVideoManager.getInstance().getFiltering())
    					{
    						Alog.info(TAG, "(online viewing), onMsg-->Network available, start loading from server");
    	        			SNSManager.getInstance().requestInbox("1",5);
    					}
	        			itemCount = 0;
                		if(adapter != null)
                		{
                			adapter.notifyDataSetChanged();
                		}
            			emptyIcon.setVisibility(View.INVISIBLE);
    					loadingView.setVisibility(View.VISIBLE);
    					emptyText.setText(R.string.str_dialog_loading_content);
    					emptyText.setVisibility(View.VISIBLE);
        			}
        		}
        		else
        		{
        			checkShowableState();
        		}
        	}
        	else if(msg.getType() == TYPE.EVENT_NETWORK_NOTAVALIABLE)
        	{
        		checkShowableState();
        	}
        }
        if(msg.getType()==TYPE.TYPE_USERMANAGER_LOGIN)
        {
        	Alog.d(TAG, "TYPE_USERMANAGER_LOGIN");
	       // lParam carries the request code given to LoginManager.login: 106 for download, 107
	       // for play and 109 from the empty view. Each resumes the action that was waiting for
	       // login.
	       if(pageIndex == currentPage)
	       {
		      if(msg.getWParam() == 0)
		      {
		    	  Alog.info(TAG, "Login success");
			     	switch (msg.getLParam())
			    	{
		    		case 106://login requested for download
		    		{
		    			VideoNode node = InBoxVideoManager.getInstance().getNode(mnPos);
    	        		if(node != null)
    	    			{
    	        			InBoxVideoManager.getInstance().addNode(node);
    	        			ITask task = InBoxVideoManager.getInstance().download(node);
    	        			if(task != null)
    	    				{
    	        				AppEngine.taskEngine.addTask(task);
    	        				AppEngine.taskEngine.startTask(task);//-----download
    	    				}
    	    			}
		    		}
		    		break;
		    		case 107://login requested for play
		    		{
		    			AndroidUtil.openVideo(context,InBoxVideoManager.getInstance(), mnPos);
		    		}
		    		break;
		    		case 109://login requested from the empty view
		    		{
		    			checkShowableState();
		    		}
		    		break;
			    	}
		      }
		      else//handle error msg
		      {
			      Alog.d(TAG, "login failed");
		      }
	       	}
        }
	}
	
	/**
	 * May be called off the UI thread, so display is posted to thumbnailHandler. After onDestroy
	 * the handler is null and the result is dropped.
	 */
	@Override
	public void onThumbnailLoaded(HttpThumbnailView view, String url, int statusCode) 
	{
		Handler handler = thumbnailHandler;
		if(handler != null)
		{
			HttpThumbnailViewDispRunnable dispRunnable= new HttpThumbnailViewDispRunnable(view, url, statusCode);
			handler.post(dispRunnable);
		}		
	}
	/**
	 * Created with the activity on the main thread, so posted thumbnail runnables run there.
	 */
	Handler thumbnailHandler = new Handler();

	/**
	 * Shows or hides the empty state; the loading spinner is always hidden. The hint string picks
	 * the icon by comparison, ignoring case, against the login-notify and no-wifi strings: the
	 * login hint makes the icon start login with request 109. A null hint keeps the previous text,
	 * icon and click handler.
	 */
	public void showEmptyView(boolean show, String strHint) 
    {
    	if (show) 
    	{
    		emptyIcon.setVisibility(View.VISIBLE);
    		if(strHint != null)
    		{
    			emptyText.setText(strHint);
    			if(strHint.compareToIgnoreCase(getString(R.string.str_inbox_login_notify)) == 0)
    			{
    				emptyIcon.setClickable(true);
    				emptyIcon.setImageResource(R.drawable.btn_gallery_empty_login);
    				emptyIcon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							LoginManager lm = LoginManager.getInstance();
							if(lm != null)
							{
								if(!lm.isLoggedIn())
								{
									lm.login(false, 109, InBoxListView.this);
								}
							}
						}
					});
    			}
    			else if(strHint.compareToIgnoreCase(getString(R.string.s_no_wifi)) == 0)
    			{
    				emptyIcon.setClickable(true);
    				emptyIcon.setImageResource(R.drawable.btn_gallery_empty);
    				emptyIcon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							
						}
					});
    			}
    			else 
    			{
    				emptyIcon.setImageResource(R.drawable.btn_gallery_empty_myvideo);
    				emptyIcon.setClickable(false);
    			}
    		}
    		emptyText.setVisibility(View.VISIBLE);
    		loadingView.setVisibility(View.INVISIBLE);
		}
    	else 
    	{
    		emptyIcon.setVisibility(View.INVISIBLE);
    		emptyText.setVisibility(View.INVISIBLE);
    		loadingView.setVisibility(View.INVISIBLE);
		}
    	
    }
	/**
	 * Shared between the UI thread and DbThread; the thread waits when it reads PAUSE after a
	 * pass.
	 */
	protected enum ThreadStatus
	{
		THREAD_STATUS_RUNNING,
		THREAD_STATUS_PAUSE,
		THREAD_STATUS_STOP,
		THREAD_STATUS_IDLE
	}
	/**
	 * Static, so every instance draws from the same counter; each searchVideos call pre-increments
	 * it.
	 */
	protected static int searchId = 0;
	private static boolean loadingFlag = false;
	/**
	 * Check network status and login status and update the list UI.
	 */
	private void checkShowableState() 
	{
		Alog.info(TAG, "[checkInboxShowableState]");
        // When logged in, cached nodes are searched if the manager is updating. Otherwise, with a
        // network, the inbox is requested and the loading state is shown. With no network, the
        // past list is searched.
        if(Inst.getInstance().state.loggedIn)
        {
        	if(InBoxVideoManager.getInstance().getUpdating())
        	{  
        		Alog.info(TAG, "(online viewing), onResume-->hasGetALlVideosFromServer, search from the list");
        		showEmptyView(false, null);
        		Alog.d(TAG, "mstrSearchKey="+searchKey);
        		searchVideos(searchKey,search_type);
        		
        	}
        	else if(AndroidUtil.isNetworkAvailable())
        	{
        		if(!InBoxVideoManager.getInstance().getFiltering())
        		{
        			Alog.info(TAG, "(online viewing), onResume-->has not GetALlVideosFromServer, loading from Server");
        			SNSManager.getInstance().requestInbox("1",5);
        		}
	 			Alog.info(TAG, "(online viewing), onResume-->has not GetALlVideosFromServer, loading");
	 			itemCount = 0;
	    		if(adapter != null)
	    		{
	    			adapter.notifyDataSetChanged();
	    		}
	    		emptyIcon.setVisibility(View.INVISIBLE);
	        	loadingView.setVisibility(View.VISIBLE);
	        	emptyText.setText(R.string.str_dialog_loading_content);
	        	emptyText.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		Alog.info(TAG, "(online viewing), onResume-->has not GetALlVideosFromServer and netWork unavailable, search from the past list");
        		searchVideos(searchKey,search_type);
        	}
        }
        else
        {
        	// When not logged in, having no saved account clears the list and shows either the
        	// login hint or the no-wifi hint. A saved account with cached nodes from getNodeCount2
        	// searches them with no key and type 4.
        	String strAccount = SettingConfig.getInstance().getAccount();
        	if( strAccount== null || strAccount.length()<= 0)
        	{
        		itemCount = 0;
        		if(adapter != null)
        		{
        			adapter.notifyDataSetChanged();
        		}
        		
        		if(AndroidUtil.isNetworkAvailable())
    			{
        			Alog.info(TAG, "(online viewing), onResume-->not login and no account saved and wifi ok, show login first");
        			showEmptyView(true,getString(R.string.str_inbox_login_notify));
    			}
				else
				{
					Alog.info(TAG, "(online viewing), onResume-->not login and no account saved and wifi failed, show no wifi");
					showEmptyView(true,getString(R.string.s_no_wifi));
				}
        	}
        	else
        	{
        		if(InBoxVideoManager.getInstance().getNodeCount2() > 0)
        		{
        			Alog.info(TAG, "(online viewing), onResume-->not login, search from the past list");
        			searchVideos(null, 4);
        		}
        		else if(AndroidUtil.isNetworkAvailable())
    			{
        			Alog.info(TAG, "(online viewing), onResume-->not login and no account saved and wifi ok, show login first");
        			showEmptyView(true,getString(R.string.str_inbox_login_notify));
    			}
				else
				{
					Alog.info(TAG, "(online viewing), onResume-->not login and no account saved and wifi failed, show no wifi");
					showEmptyView(true,getString(R.string.s_no_wifi));
				}
        	}	
        }
        
	}
	/**
	 * refresh the list
	 * @param key, search key word
	 * @param type, search type
	 */
	protected void searchVideos(String key, int type) 
	{
		InBoxVideoManager.getInstance().search(key, type, ++searchId);
	}
	/**
	 * @param currentpage the currentpage to set
	 */
	protected static void setCurrentPage(int currentpage) 
	{
		InBoxListView.currentPage = currentpage;
	}
	/**
	 * show or hide view when loading and loading end
	 * @param show
	 */
	protected void showLoading(boolean show)
	{
		if (loadingView != null && show) 
		{
			emptyIcon.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			emptyText.setText(Inst.getInstance().state.context.getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.VISIBLE);
		}
	}
}
