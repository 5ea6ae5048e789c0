/*
 * Shows the device's local videos in an expandable list, grouping videos that share the same
 * VideoNode time value under a header showing the folder of that group's first video. The page
 * registers with the app message pump in onResume and unregisters in onPause. Messages from
 * MyVideoManager and the media scanner then drive it: a scan start zeroes the counts and shows the
 * loading state, and a completed search rebuilds mGroups from the manager's nodes, which the inner
 * adapter reads through miGroupCount and mGroups. Thumbnail loading is paused while a finger is
 * down or the list is flinging and resumed when it settles; loaded thumbnails are posted back
 * through mHandler.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Child;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.Group;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.usermanager.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MyVideoPage extends ExtendActivitys.ExpandList implements HttpThumbnailViewDispRunnable.IDispThumbnail, IMsgCallback
{
	public final static String TAG = Alog.tag("MyVideoPage");
	/**
	 * Created in onCreate and set to null in onDestroy and when exit is confirmed, so message
	 * handlers check it for null before notifying.
	 */
	protected ExpandableListAdapter mListAdapter;
	/**
	 * Video count taken from the code of the last search-completed or insert message; zeroed
	 * whenever a scan starts.
	 */
	protected int miCount = 0;
	/**
	 * Group count the adapter reports. It is zeroed together with miCount when a scan starts, so
	 * the list shows nothing even though mGroups still holds the old groups until the next
	 * completed search replaces them.
	 */
	protected int miGroupCount = 0;
	/**
	 * Static so requestMediaScan can set it before this page exists. onResume consumes it only
	 * when at least one storage volume is found, and a scan finish or cancel message clears it.
	 */
	private static boolean mMediaScanPending = false;
	/**
	 * Reassigned by the ExpandableListAdapter constructor to the context passed in, which onCreate
	 * gives as this page.
	 */
	protected Context mContext = this;
	protected boolean mScanning = false;
	/**
	 * Null until the first TYPE_SEARCH_MYVIDEO_COMPLETED message builds it; each child's value is
	 * an index into MyVideoManager's nodes.
	 */
	ArrayList<Group> mGroups = null;
	protected HashMap<Integer, Integer> mPositions = new HashMap<Integer, Integer>();
	protected int iPositionIndex = 0;
	protected String mRegKey;
	protected ImageView mEmptyImage;
	protected TextView mEmptyText;
	ProgressBar mLoadingBar;
	/**
	 * Position and time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap or long press
	 * from a fling.
	 */
	private float mfDownX = 0.0F;
	private float mfDownY = 0.0F;
	private long mDownEventTime = 0L;
	/**
	 * Last state reported by the scroll listener; the touch listener reads it to see whether the
	 * list is still moving.
	 */
	private int miScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private int miReserved = 0;
	/**
	 * Bound to the thread that constructs the activity. onDestroy sets it to null, which makes
	 * onThumbnailLoaded drop any later results.
	 */
	Handler mHandler = new Handler();
	/**
	 * 设置空的view
	 * @param bIsEmpty -- 是否显示空
	 */
	protected void showEmptyState(boolean bIsEmpty, String noVideoText)
	{
		if(bIsEmpty)
		{
			mEmptyImage.setVisibility(View.VISIBLE);
            // A null text keeps whatever the empty label already shows.
            if (noVideoText != null) {
                mEmptyText.setText(noVideoText);
            }
			mEmptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			mEmptyImage.setVisibility(View.INVISIBLE);
			mEmptyText.setVisibility(View.INVISIBLE);
		}
		// The loading bar is hidden in both cases, so showing results or the empty prompt always
		// ends the scanning indicator.
		mLoadingBar.setVisibility(View.INVISIBLE);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Android requires window features to be requested before setContentView.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.myvideo_page);
        mEmptyImage = (ImageView)findViewById(R.id.iv_empty);
        mEmptyImage.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Only the add-video prompt reacts to a tap; while the same label shows the
				// scanning text, taps do nothing.
				if(mEmptyText.getText().toString().equalsIgnoreCase(getString(R.string.s_add_video)))
				{
					AndroidUtil.addVideo(MyVideoPage.this);
				}
			}
        	
        });
        mEmptyText = (TextView)findViewById(R.id.tv_empty);
        mLoadingBar = (ProgressBar)findViewById(R.id.pv_loading);
        getExpandableListView().setEmptyView(findViewById(R.id.rl_empty));
        // Starts with every empty-state view hidden; onResume or the first message decides what to
        // show.
        showEmptyState(false, null);
		mListAdapter = new ExpandableListAdapter(this);
        setListAdapter(mListAdapter);
        getExpandableListView().setGroupIndicator(null);  //去掉箭头 
        // Consuming every group click stops taps from collapsing groups, which expandAllGroups
        // keeps open after each data change.
        getExpandableListView().setOnGroupClickListener( new ExpandableListView.OnGroupClickListener()
        {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3)
			{
				return true;
			}
        	
        });
        super.onCreate(savedInstanceState);
        registerForContextMenu(getExpandableListView());
        setDefaultKeyMode(3);//DEFAULT_KEYS_SEARCH_LOCAL
        getExpandableListView().setOnScrollListener(new AbsListView.OnScrollListener()
        {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Saved for the ACTION_UP check in the touch listener.
				miScrollState = scrollState;
				switch (scrollState)
				{
				 case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					 // Loading resumes once the list stops, including after a fling whose touch-up
					 // left it paused.
					 HttpThumbnailView.resumeThumbnailThread();
		              break;
				}
			}
        });
        
        getExpandableListView().setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				 if(MotionEvent.ACTION_DOWN==event.getAction()) 
	             {  
	            	 mfDownX = event.getX();  //获得按下时的x  
	            	 mfDownY = event.getY();  //获得按下时的y  
	            	 mDownEventTime = event.getEventTime();
	            	 Alog.debug(TAG, "check scroll, down, x="+mfDownX+", y="+mfDownY+ "eventTime="+ mDownEventTime);
	            	 
	            	 // stop image loading before starting scroll 
	            	 HttpThumbnailView.pauseThumbnailThread();
	             } 
	             
	             // Action 1 is ACTION_UP. A press held longer than 200 ms resumes thumbnail
	             // loading. A shorter press that moved more than 1 px on either axis and started a
	             // list scroll is treated as a fling, so loading stays paused until the scroll listener sees
	             // SCROLL_STATE_IDLE.
	             if(1 == event.getAction() ) //离开屏幕  
	             {  
	            	 Alog.debug(TAG, "check scroll, up, x="+event.getX()+", y="+event.getY()); 
	            	 Alog.debug(TAG, "check scroll, up, eventTime="+event.getEventTime()); 
	            	 if( (event.getEventTime() - mDownEventTime) > 200)
	            	 {
	            		 Alog.debug(TAG, "check scroll, 222222222222222222222, long press up"); 
	            		// long press up
	            		// resume image loading
	                	 HttpThumbnailView.resumeThumbnailThread();
	            	 }
	            	 else
	            	 {
		            	 final float f1 = event.getX()-mfDownX;  //x差
		            	 final float f2 = event.getY()-mfDownY;  //y差  
	            	 
		            	 if((Global.abs(f1)>1 || Global.abs(f2)>1) && miScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		            	 {
		            		//scrolling
		            	 }
		            	 else
		            	 {
		            		 Alog.debug(TAG, "check scroll, 111111111111111111111111, stop flicking"); 
		            		// resume image loading
		                	 HttpThumbnailView.resumeThumbnailThread();
		            	 }
	            	 }
	             }  
				
				// Returning false lets the list still handle the touch for scrolling, clicks and
				// long presses.
				return false;
			}
        });
        
        getExpandableListView().setNextFocusUpId(android.R.id.list);
    }

	@Override
	public void onGroupExpand(int groupPosition)
	{
		super.onGroupExpand(groupPosition);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id)
	{
		// Maps the list position to a MyVideoManager node index through the Child's value.
		Group group = mGroups.get(groupPosition);
		int myvideoIndex = group.children.get(childPosition).value;
		AndroidUtil.playVideo(mContext, MyVideoManager.getInstance(), myvideoIndex, 2);
		return false;
	}
	
    /**
     * 离开该页面后，解注册
     */
	@Override
	protected void onPause()
	{
		Alog.info(TAG, "MyVideoPage pause, unregKey " + mRegKey);
		// Must pair with the registration in onResume; each resume registers again and gets a new
		// key.
		AppEngine.msgPump.unregisterCallback(mRegKey);
		// An interrupted scan is stopped here and flagged, so the next onResume restarts it.
		if(mScanning)
		{
			bResumeRefresh = true;
			AndroidUtil.stopMediaScan();
		}
		super.onPause();
	}

	/**
	 * 返回该页面后，需要注册消息
	 */
	@Override
	protected void onResume()
	{
        // The pump is created on demand so registration below has something to attach to.
        if (AppEngine.msgPump == null)
        {
			Alog.debug(TAG, "AppEngine.mMsgPump is null");
            AppEngine.msgPump = MsgPump.getInstance("Android");
        }
		mRegKey = AppEngine.msgPump.registerCallback(this);
		Alog.info(TAG, "MyVideoPage resume, regKey " + mRegKey);
		super.onResume();
		// Branches in priority order: restart a scan stopped by onPause (unless another scan is
		// already running), run a requested scan, rescan when SD-card availability differs from
		// the saved setting, show an in-progress scan, or otherwise just re-run the library
		// search. Each scan branch zeroes the counts and refreshes the adapter, so the list stays
		// empty while scanning.
		if(bResumeRefresh)
		{
    		bResumeRefresh = false;
    		if( !AndroidUtil.isScanning() )  //如果非正在扫描
    		{
		        HashMap<String, String> volumes = AndroidUtil.getStorageVolumes(getApplicationContext());
		        AndroidUtil.startMediaScan(getApplicationContext(), AndroidUtil.getScanPaths(volumes));
    		}
    		
    		mScanning = true;
    		showScanning(mScanning);
	        miCount = 0;
	        miGroupCount = 0;
			if(mListAdapter!=null)
			{
				mListAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			hideScanProgress();
			HashMap<String, String> volumes = AndroidUtil.getStorageVolumes(getApplicationContext());
			if (mMediaScanPending && volumes.size() > 0)
			{
				mMediaScanPending = false;
				Alog.info(TAG, "Media scan start...");
		        AndroidUtil.startMediaScan(getApplicationContext(), AndroidUtil.getScanPaths(volumes));
		        mScanning = true;
	    		showScanning(mScanning);
		        miCount = 0;
		        miGroupCount = 0;
				if(mListAdapter!=null)
				{
					mListAdapter.notifyDataSetChanged();
				}
			}
			else if (Inst.getInstance().env.sdcardAvailable != SettingConfig.getInstance().isSdcardAvailable())
			{
				// The new availability is saved first, so the next resume does not trigger the
				// same rescan again.
				SettingConfig.getInstance().setSdcardAvailable(Inst.getInstance().env.sdcardAvailable);
				AndroidUtil.startMediaScan(getApplicationContext(), AndroidUtil.getScanPaths(volumes));
		        mScanning = true;
	    		showScanning(mScanning);
		        miCount = 0;
		        miGroupCount = 0;
				if(mListAdapter!=null)
				{
					mListAdapter.notifyDataSetChanged();
				}
			}
			else if(AndroidUtil.isScanning())
    		{
				mScanning = true;
				showScanning(mScanning);
		        miCount = 0;
		        miGroupCount = 0;
				if(mListAdapter!=null)
				{
					mListAdapter.notifyDataSetChanged();
				}
    		}
			else
			{
                // Without a scan, this search is expected to produce the
                // TYPE_SEARCH_MYVIDEO_COMPLETED message that fills the list.
                MyVideoManager.getInstance().search(null, 4, 0);
			}
		}
		// Loading may have been left paused by a touch that started before the page was left.
		HttpThumbnailView.resumeThumbnailThread(); 
	}
	
	/**
	 * Set by onPause when a scan was interrupted; checked and cleared by onResume.
	 */
	protected boolean bResumeRefresh = false;

	@Override
	protected void onDestroy()
	{
		Alog.debug(TAG, "MyVideoPage destroy");
		bResumeRefresh = false;
		
		mPositions.clear();
		mPositions = null;
		mListAdapter = null;
		setListAdapter(null);
		// Thumbnail results arriving after this are discarded by onThumbnailLoaded.
		mHandler = null;
		MyVideoManager.getInstance().release();
		super.onDestroy();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		getExpandableListView();
		
		menu.setHeaderTitle(R.string.str_dialog_options);
		
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
		
		// Menu里要显示的内容应该根据被点击的position调整
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		// A long press on a group header adds no items beyond the header title.
		if(ExpandableListView.PACKED_POSITION_TYPE_GROUP == type)
		{
			Alog.info(TAG, "==============Click Group View=============");
		}
		else
		{
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			Group group = mGroups.get(groupPos);
			Child myvideoItem = group.children.get(childPos);
			int myvideoIndex = myvideoItem.value;
		    VideoNode node = MyVideoManager.getInstance().getNode(myvideoIndex);
		    ITask task = null;
	        if(node != null)
	        {
	        	task = MyVideoManager.getInstance().getTask(AndroidUtil.getTaskKey(node.id), ITask.TASK_TYPE.SHARE);
	        }
	        // A share task counts as in progress only while its progress is below 100. For
	        // example, a task at 40 gives play, cancel and information; no task, or one at 100,
	        // gives play, delete and information.
	        boolean isTracking = (task!=null?task.getProgress() < 100:false);
			if(isTracking)
			{
				// Item ids 1 play, 4 information, 5 delete and 6 cancel are the ones
				// onContextItemSelected switches on; menu group 1 marks the in-progress case.
				menu.add(1, 1, 0, R.string.popmenu_play);
				menu.add(1, 6, 0, R.string.popmenu_cancel);
				menu.add(1, 4, 0, R.string.popmenu_information);
			}
			else
			{
				menu.add(0, 1, 0, R.string.popmenu_play);
				menu.add(0, 5, 0, R.string.popmenu_delete);
				menu.add(0, 4, 0, R.string.popmenu_information);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();		
		getExpandableListView();
		
		// Positions are read as a child position; only child rows get items in
		// onCreateContextMenu.
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		Group group = mGroups.get(groupPos);
		Child myvideoItem = group.children.get(childPos);
		int myvideoIndex = myvideoItem.value;
		
		switch (itemId)
		{
			case 1: // play
				AndroidUtil.playVideo(MyVideoPage.this, MyVideoManager.getInstance(), myvideoIndex, 2);
				break;
			case 3:
				break;
			case 4: // information
			{
    			// The library search is re-run before the information view is shown.
    			MyVideoManager.getInstance().search(null, 4, 0);
				AndroidUtil.showVideoInfo(MyVideoPage.this, MyVideoManager.getInstance(), myvideoIndex, 2);
				break;
			}
			case 5: // delete
				AndroidUtil.deleteVideo(MyVideoPage.this, MyVideoManager.getInstance(), myvideoIndex);
				break;
			case 6: // 停止下载直接将任务删除
			{
		        VideoNode node = MyVideoManager.getInstance().getNode(myvideoIndex);
				ITask stopTask = null;
		        if(node != null)
		        {
		        	stopTask = MyVideoManager.getInstance().getTask(AndroidUtil.getTaskKey(node.id), ITask.TASK_TYPE.SHARE); 
		        }
		        // The node may be gone or have no share task, so nothing is removed in either
		        // case.
		        if(null != stopTask)
		        {
		        	MyVideoManager.getInstance().removeTask(stopTask);
		        }
		        break;
			}
			default:
			{
				return super.onContextItemSelected(item);
			}
		}
		
		return true;
	}

	/**
	 * 展开所有组
	 */
	public void expandAllGroups()
	{
	    int i=0;
		// Uses the adapter's count, which is miGroupCount, so zeroed counts during a scan expand
		// nothing.
		int count = mListAdapter.getGroupCount();
		while (i<count){
		    getExpandableListView().expandGroup(i);
		    i++;
		}
	}
	
	private void showScanning(boolean bShow)
	{
		// Passing false does nothing here; the loading bar is hidden by showEmptyState, which runs
		// before the false calls in onMessage.
		if(mLoadingBar != null)
		{
			if(bShow)
			{
				mEmptyImage.setVisibility(View.INVISIBLE);
				mLoadingBar.setVisibility(View.VISIBLE);
				mEmptyText.setText(Inst.getInstance().env.context.getString(R.string.str_dialog_scanning_content));
				mEmptyText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onMessage(IMsg msg)
	{
		// This is a separate if, so the else-if chain below is still checked for this message
		// type.
		if(msg.getType() == IMsg.TYPE.TYPE_START_SEARCH_MYVIDEO)
		{
			mScanning = true;
    		showScanning(mScanning);
		}
		
		if(msg.getType() == IMsg.TYPE.TYPE_SEARCH_MYVIDEO_COMPLETED || msg.getType() == IMsg.TYPE.TYPE_INSERT_MYVIDEO)
		{	
			// The message code carries the number of videos. Zero or less shows the add-video
			// prompt that the empty image's click listener checks.
			miCount = msg.getCode();
			if(miCount <= 0)
			{
				showEmptyState(true, getString(R.string.s_add_video));
			}
			else
			{
				showEmptyState(false, null);
			}
			// For TYPE_INSERT_MYVIDEO only the count and empty state change; the groups stay as
			// the last completed search built them.
			if(msg.getType() == IMsg.TYPE.TYPE_SEARCH_MYVIDEO_COMPLETED)
			{
                Inst.getInstance().env.xmlParser.setVideoCount(miCount);
                Inst.getInstance().env.xmlParser.update();
				mGroups = new ArrayList<Group>();
				miGroupCount = 0;
				// 按 time 分组，组标题为所在目录
				for(int i=0;i<miCount;i++)
				{
					VideoNode node = MyVideoManager.getInstance().getNode(i);
					long time = node.time;
					String path = node.path; 
					path = path.substring(0, path.lastIndexOf("/"));
					String groupTitle = String.valueOf(time);
					int ngroups = mGroups.size();
					if(ngroups == 0)
					{
						Group tmpGroup = new Group();
						Child mychild = new Child();
						mychild.value = i;
						tmpGroup.children.add(mychild);
						tmpGroup.name = groupTitle;
						tmpGroup.description = path;
						mGroups.add(tmpGroup);
						miGroupCount++;
					}
					else if(ngroups > 0)
					{
						// The count reaches ngroups only when no existing group matched. The new
						// group is then appended, and because ngroups was read before the loop,
						// the loop does not visit it.
						int mismatch = 0;
						for(int j=0;j<ngroups;j++)
						{
							if(groupTitle.compareTo(mGroups.get(j).name) == 0)
							{
								Child mychild = new Child();
								mychild.value = i;
								mGroups.get(j).children.add(mychild);
								break;
							}
							else
							{
								mismatch++;
								if(mismatch == ngroups)
								{
									Group tmpGroup = new Group();
									Child mychild = new Child();
									mychild.value = i;
									tmpGroup.children.add(mychild);
									tmpGroup.name = groupTitle;
									tmpGroup.description = path;
									mGroups.add(tmpGroup);
									miGroupCount++;
								}
							}
						}
					}
				}
			}
			
			Alog.info(TAG, "miCount:" + miCount);
			mScanning = false;
    		showScanning(mScanning);
			if(mListAdapter != null)
			{
				mListAdapter.notifyDataSetChanged();
				// Groups cannot be opened by tapping, so every rebuild expands them all.
				expandAllGroups();
			}
		}
		else if(msg.getType() == IMsg.TYPE.TYPE_REMOVE_MYVIDEO)
		{
			// A removal re-runs the search so the groups are rebuilt from the manager's current
			// nodes.
			MyVideoManager.getInstance().search(null, 4, 0);
		}
		else if(msg.getType() == IMsg.TYPE.TYPE_SCAN_START)
		{
			mScanning = true;
    		showScanning(mScanning);
	        miCount = 0;
	        miGroupCount = 0;
			if(mListAdapter!=null)
			{
				mListAdapter.notifyDataSetChanged();
			}
		}
		else if(msg.getType() == IMsg.TYPE.TYPE_SCAN_FINISH || msg.getType() == IMsg.TYPE.TYPE_SCAN_CANCELED)
		{
			// A finished or canceled scan clears any pending request and re-runs the search to
			// rebuild the list from the new results.
			mMediaScanPending = false;
			hideScanProgress();
			MyVideoManager.getInstance().search(null, 4, 0);
		}
        else if (msg.getType() == IMsg.TYPE.TYPE_UPDATE_MYVIDEO_TASK)
        {
            Alog.info(TAG, "onmsg " + msg.getType());
    		if(mListAdapter != null)
    		{
    			mListAdapter.notifyDataSetChanged();
    		}
        }
		else if(msg.getType() == IMsg.TYPE.TYPE_SCAN_PORGRESS)
		{
			// The message data is the path currently being scanned, shown in the scan-progress
			// label until hideScanProgress hides it.
			String path = (String) msg.getData();
			showScanProgress(path);
		}
		else if(msg.getType() == IMsg.TYPE.EVENT_SDCARD_NOTAVALAIBLE || msg.getType() == IMsg.TYPE.EVENT_SDCARD_AVALAIBLE)
		{
	        HashMap<String, String> temp = AndroidUtil.getStorageVolumes(getApplicationContext());
	        AndroidUtil.startMediaScan(getApplicationContext(), AndroidUtil.getScanPaths(temp));
			// Posting TYPE_SCAN_START through the pump brings this page into its scanning state
			// through the branch above.
			AppEngine.msgPump.postMsg(new Msg(IMsg.TYPE.TYPE_SCAN_START,0,0,0));
		}
		else if (msg.getType() == IMsg.TYPE.TYPE_SHAREVIDEO_MYVIDEO)
		{
            Alog.warn(TAG, "server code " + msg.getCode());
            ITaskCallback.TASKRESULT result = (ITaskCallback.TASKRESULT)msg.getData();
            // A nonzero server code shows its error message; code 0 shows a success toast only for
            // COMPLETE, and other results stay silent.
            if (msg.getCode() != 0)
            {
                Toast.makeText(this, AndroidUtil.getErrorMessage(msg.getCode()), Toast.LENGTH_SHORT).show();
            }
            else if (result == ITaskCallback.TASKRESULT.COMPLETE)
            {
                Toast.makeText(this, getString(R.string.s_ok_share_video), Toast.LENGTH_SHORT).show();
            }
		}
		else if (msg.getType() == IMsg.TYPE.TYPE_USERMANAGER_LOGIN)
		{
			// Login results are only logged here.
			if (msg.getCode() == 0)
			{
				Alog.info(TAG, "login success");
				msg.getExtra();
			}
			else
			{
	            Alog.debug(TAG, "login failed");
            }
		}
	}

	private void hideScanProgress()
	{
        TextView mProgressBox = (TextView) findViewById(R.id.tv_scan);
        mProgressBox.setVisibility(View.GONE);
    }
    
	private void showScanProgress(String path)
	{
        TextView mProgressBox = (TextView) findViewById(R.id.tv_scan);
        mProgressBox.setVisibility(View.VISIBLE);
        mProgressBox.setText(path);
    }

    /**
     * 图片显示的线程
     * @param mainView -- HttpThumbnailView
     * @param url -- 图片的url
     * @param size -- 一些信息如视频时长等
     */
	@Override
	public void onThumbnailLoaded(HttpThumbnailView mainView, String url, int size) 
	{
		// The field is read once, so the null check and the post use the same handler even if
		// onDestroy clears the field in between.
		Handler handler = mHandler;
		if(handler != null)
		{
			MyVideoHttpThumbnailViewDispRunnable dispThumbRunnable = new MyVideoHttpThumbnailViewDispRunnable(mainView,url,size);
			handler.post(dispThumbRunnable);
		}
	}
	
	/**
	 * Applies one loaded thumbnail and its duration and info text to a HttpThumbnailView on the
	 * handler's thread.
	 */
	public final class MyVideoHttpThumbnailViewDispRunnable implements Runnable 
    {
		HttpThumbnailView view;
		Bitmap bitmap;
		String url=null;
		int size=0;
		
        MyVideoHttpThumbnailViewDispRunnable(HttpThumbnailView view,String url, int size) 
        {
        	super();
        	this.view = view;
        	this.url = url;
        	this.size = size;
        }

        @Override
        public void run()
        {
        	// With a URL, the result is applied only if the view's local path still matches it
        	// ignoring case. A row view reused by getChildView for another video then keeps its
        	// new thumbnail instead of a late one.
        	if(null != url && url.length() > 0 )
    		{
        		 if (view.getLocalPath().compareToIgnoreCase(url) == 0)
        		 {
	    			view.setImageURI(Uri.parse(url));
					if(view.durationText != null)
					{
						view.durationText.setText(Global.formatDuration(size));
					}
					if (view.infoText!= null && view.sizeText != null)
					{
						view.infoText.setText(view.sizeText);
					}
        		 }
    		}
    		else 
    		{
    			// Without a URL, the bitmap is applied only if set, and the duration only when
    			// size is nonzero.
    			if(null != bitmap)
	        	{
	        		view.setImageBitmap(bitmap);
	        	}
				if(view.durationText != null)
				{
					if(size != 0)
					{
						view.durationText.setText(Global.formatDuration(size));
					}
				}
	        	if(view.infoText != null && view.sizeText != null)
	        	{
					view.infoText.setText(view.sizeText);
	        	}
    		}
        	
            // The view reference is dropped after the single run.
            view = null;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean resultRet = false;
	    switch (keyCode)
	    {
	        // Back is consumed and opens a confirmation dialog, with a different message when a
	        // user is logged in. Confirming detaches the adapter, takes the user offline, logs out
	        // if still logged in, and finishes the page.
	        case KeyEvent.KEYCODE_BACK:
	            String msg =getString(R.string.quit); //返回退出
	            {
					if(LoginManager.getInstance() != null && LoginManager.getInstance().isLoggedIn())
					{
						msg = getString(R.string.exit);
					}
	            	AlertDialog.Builder builder = new AlertDialog.Builder(this)
	              .setTitle(R.string.str_dialog_tip_title)
	              .setMessage( msg );
	            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    //Nothing to do
	                }
	            });
	            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	mListAdapter = null;
	                    setListAdapter(null);
	                	LoginManager mUserManager = LoginManager.getInstance();
	                    if(mUserManager !=null)
	                    {
	                        mUserManager.goOffline();
		                    if(mUserManager.isLoggedIn())
		                    {
		                    	mUserManager.logout();
		                    }
	                    }
	                    finish();
	                }
	            });
	            builder.show();
	        }
	            resultRet = true;
	            break;
	        default:
	            resultRet = super.onKeyDown(keyCode, event);
	    }
	    return resultRet;
	}
	
	/**
	 * Only sets the flag; the scan starts in the next onResume that finds a storage volume.
	 */
	public static void requestMediaScan() 
	{
		mMediaScanPending = true;
	}

	final class ExpandableListAdapter extends BaseExpandableListAdapter
	{
		private LayoutInflater mInflater;

		public ExpandableListAdapter(Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getGroupCount()
		{
			// Reports miGroupCount rather than mGroups.size(), so zeroing the count hides stale
			// groups during a scan and the list never asks for groups while mGroups is null.
			return miGroupCount;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			Group g = mGroups.get(groupPosition);
			return g.children.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mGroups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			Group group = mGroups.get(groupPosition);
			return group.children.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Ids are plain positions, which is why hasStableIds returns false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			View view;
			if (convertView == null) 
			{
				view = mInflater.inflate(R.layout.myvideo_groupview, null);
				holder = new ViewHolder();
				holder.groupIcon = (ImageView)view.findViewById(R.id.iv_groupview);
				holder.groupTitle = (TextView)view.findViewById(R.id.tv_groupview);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
				view = convertView;
			}
			String title;
			Group group = mGroups.get(groupPosition);
			// The header shows the directory stored in description, not the time value used as the
			// group key.
			title = group.description;
			holder.groupTitle.setText(title);
			return view;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder;
			View view;
			if (convertView == null) 
			{
				view = mInflater.inflate(R.layout.myvideo_page_list_item, null);
				holder = new ViewHolder();
				
				holder.icon = (HttpThumbnailView)view.findViewById(R.id.icon);
				holder.icon.setVisibility(View.INVISIBLE);
				holder.nameText = (TextView) view.findViewById(R.id.tv_name);
				holder.nameText.setVisibility(View.INVISIBLE);
				holder.durationText = (TextView) view.findViewById(R.id.tv_duration);
				holder.durationText.setVisibility(View.INVISIBLE);
				holder.resolutionText = (TextView) view.findViewById(R.id.tv_resolution);
				holder.resolutionText.setVisibility(View.INVISIBLE);
				holder.ivLine = (ImageView)view.findViewById(R.id.iv_line);
				holder.ivLine.setVisibility(View.VISIBLE);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
				view = convertView;
			}
			// The divider is set on every bind, because a recycled last-child view would otherwise
			// keep it hidden.
			if(isLastChild)
			{
				holder.ivLine.setVisibility(View.GONE);
			}
			else
			{
				holder.ivLine.setVisibility(View.VISIBLE);
			}
			
			// The child's fields become visible only after a node is found, so a missing node
			// leaves a fresh row blank.
			if( mGroups != null )
			{
				Group group = mGroups.get(groupPosition);
				Child child = group.children.get(childPosition);
				int myvideoIndex = child.value;
			  
				VideoNode node = MyVideoManager.getInstance().getNode(myvideoIndex);
				if( node != null )
				{
					long lSize = node.duration;

					holder.nameText.setText(node.name);
					holder.nameText.setVisibility(View.VISIBLE);
					holder.durationText.setText(Global.formatDuration((int)node.duration));
					holder.durationText.setVisibility(View.VISIBLE);
					String resolutionText ;
					// A zero width or height shows the not-available string; otherwise the text
					// is, for example, "1280x720" for a 1280 by 720 video.
					if (node.width == 0 || node.height ==0)
					{
						resolutionText = (String)getText(R.string.str_video_duration_not_available);
					}
					else
					{
						resolutionText= String.format("%dx%d", node.width, node.height);
					}
					holder.resolutionText.setText(resolutionText);
					holder.resolutionText.setVisibility(View.VISIBLE);
					holder.icon.setInfoText(holder.resolutionText);
					// The thumbnail key is "myvideo:" plus the node index, for example
					// "myvideo:7". The page is passed as the callback whose onThumbnailLoaded
					// receives the result.
					holder.icon.setSource( "myvideo"+":"+myvideoIndex,node.source,holder.durationText, (int) node.duration);
					holder.icon.setThumbnail( "myvideo"+":"+myvideoIndex, MyVideoPage.this );
					holder.icon.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
		
		/**
		 * Holder for both row kinds: group views fill groupIcon and groupTitle, and child views
		 * fill the rest.
		 */
		class ViewHolder
		{
			ImageView groupIcon;
			TextView groupTitle;
			HttpThumbnailView icon;
			TextView nameText;
			TextView durationText;
			TextView resolutionText;
			ImageView ivLine;
		}
	}
}
