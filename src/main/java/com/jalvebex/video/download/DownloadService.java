/*
 * Keeps an in-memory copy of the download rows that belong to the signed-in account and starts
 * worker threads for them. A background poll thread runs one pass every two seconds. Each pass
 * merges the provider rows into downloadList in _id order, prunes pendingList, and starts threads
 * for pending entries through resumeDownloads. When nothing is downloading, or the network is
 * down, the pass stops the service. A content observer and each start command call
 * ensureUpdateThread, which restarts the poll loop once it has exited; downloadList, pendingList
 * and currentAccount are shared by every pass.
 */
package com.jalvebex.video.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class DownloadService extends Service
{
	public static final String TAG = KasLog.identity( "DownloadService" );
	
	/**
	 * Mirrors the current account's rows in ascending _id order. The merge loop in UpdateThread
	 * relies on list index i lining up with the cursor's position.
	 */
	private ArrayList<DownloadInfo> 	downloadList = new ArrayList<DownloadInfo>();
	/**
	 * Entries picked to be started by resumeDownloads. They are added only while the list is
	 * shorter than downloadMax and never twice. The poll loop drops them once they are complete or
	 * manually paused.
	 */
	private ArrayList<DownloadInfo>		pendingList = new ArrayList<DownloadInfo>();
	private DownloadNotification 		notification;
    private DownloadManagerContentObserver contentObserver;
	private UpdateThread 				updateThread;
    /**
     * Account seen on the previous pass. A case-insensitive change makes the next pass pause the
     * old entries and rebuild both lists.
     */
    private String						currentAccount = null;
    
    @Override
    public IBinder onBind(Intent intent) 
    {
        // Binding is refused, so the service is driven only by start commands and provider change
        // notifications.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }
    
    /**
     * Initializes the service when it is first created
     */
    @Override
    public void onCreate()
    {
      	super.onCreate();
      	KasLog.info( TAG, "Download service create <-----" );
      	contentObserver = new DownloadManagerContentObserver();
        // Passing true for descendants means a change to any single row URI under CONTENT_URI also
        // triggers the observer. That includes the status updates this service writes itself.
        getContentResolver().registerContentObserver(SQLite_Download.CONTENT_URI, true,contentObserver);
        notification = new DownloadNotification(this);
        notification.updateNotification(  );
        // Runs once per service creation, before the first sync pass can add rows.
        deleteStaleFiles();
        ensureUpdateThread();
       	KasLog.info( TAG, "Download service create ----->" );
    }
    
    @Override
	public void onDestroy()
	{
		// Only the observer is released here; the poll thread ends by returning from its own loop.
		getContentResolver().unregisterContentObserver( contentObserver );
		super.onDestroy();
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        ensureUpdateThread();
        // With START_STICKY the system may recreate the service after killing it, so onCreate runs
        // again and starts a new loop.
        return START_STICKY;
    }
    
    /**
     * Make sure the service is currently processing the queue of download requests.
     */
    private void ensureUpdateThread()
    {
        // Uses the same monitor the poll thread holds when it decides to stop. A change
        // notification therefore either finds the running thread or starts a fresh one after
        // resetState has cleared the field.
        synchronized (this)
        {
            if (updateThread == null)
            {
                updateThread = new UpdateThread();
                updateThread.start();
            }
        }
    }


    /**
     * Reset all the state associated with the service.
     */
    private void resetState()
    {
    	// Called only under the service monitor, just before stopSelf. Clearing updateThread lets
    	// the next ensureUpdateThread start a new loop.
    	downloadList.clear();
    	pendingList.clear();
        updateThread = null;
    }

	/**
	 * Starts a worker for each pending entry whose thread has not started, that is not COMPLETE,
	 * and whose status is not signalled as 194. The caller holds KasGlobalDef.downloadLock.
	 */
	private void resumeDownloads()
	{
		for (int i = 0; i < pendingList.size(); i++)
		{
			DownloadInfo di = pendingList.get( i );
			if (!di.threadStarted)
			{
				if (di.downloadStatus != DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_COMPLETE
						&& !DownloadUtils.signal194( di.status ))
				{
					// checkTask returns 0 only when TaskManager holds a download task with a video
					// node, and it prepares that task as a side effect. For any other result
					// threadStarted stays false, so the entry is tried again on the next pass.
					int ret = checkTask(  TaskManager.getInstance().getTask( KasUtil.getTaskId( di.id ), ITask.TASK_TYPE.DOWNLOAD ) );
					KasLog.debug( TAG, "checkTask ret=" + ret );
					if (0 == ret)
					{
						// Writing 192 to both memory and the row before the thread starts means
						// the next sync reads an unchanged status. updateDownloadInfo then does
						// not clear downloadStatus for this entry.
						if (di.status != 192)
						{
							KasLog.info( TAG, "*************************" );
							KasLog.info( TAG, "di.id:"+di.id+" di.status: "+ di.status );
							di.status = 192;
							KasLog.info( TAG, "di.id:"+di.id+" di.status: "+ di.status );
							KasLog.info( TAG, "*************************" );
							ContentValues values = new ContentValues();
							values.put( "status", di.status );
							getContentResolver().update( ContentUris.withAppendedId( SQLite_Download.CONTENT_URI, di.id ), values, null, null );
						}

						// A type other than 1 or 0 starts no thread and leaves the entry pending.
						int iDownloadType = KasUtil.getDownloadType( di.pageUri );
						if (1 == iDownloadType) // P2P
						{
							p2pDownloadThread td = new p2pDownloadThread( this, di );
							KasLog.debug( "AcrDownloadService", "(Partial p2pdownload, thread check), thread:" + td.toString() + " start, info.id=" + di.id );
							// The entry is marked running and started before start() is called, so
							// a later pass never launches a second worker for it.
							di.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_RUNNING;
							di.threadStarted = true;
							td.start();
						}
						else if (0 == iDownloadType) // HTTP
						{
							// The debug flag picks HttpDownloadThread; otherwise DownloadThread
							// handles the HTTP transfer.
							if (KasGlobalDef.debugEnabled == true)
							{
								// http
								HttpDownloadThread td = new HttpDownloadThread( this, di );
								KasLog.debug( "AcrDownloadService", "(Partial download, thread check), thread:" + td.toString() + " start, info.id=" + di.id );

								di.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_RUNNING;
								di.threadStarted = true;
								td.start();
							}
							else
							{
								DownloadThread td = new DownloadThread( this, di );
								KasLog.debug( "AcrDownloadService", "(Partial download, thread check), thread:" + td.toString() + " start, info.id=" + di.id );

								di.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_RUNNING;
								di.threadStarted = true;
								td.start();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Poll loop run by a single named thread at background priority. Each pass syncs, resumes work
	 * or stops the service, then sleeps two seconds.
	 */
	private class UpdateThread extends Thread
	{
        public UpdateThread()
        {
            super("Download Service");
        }
        
        @Override
        public void run()
        {
        	KasLog.debug( TAG, "Download Service Run..." );
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (true)
            {
            	// Network state and time are sampled once per pass and handed to every add and
            	// update call in that pass.
            	boolean bNetworkAvaiable = DownloadUtils.isNetworkAvailable( DownloadService.this );
                long now = System.currentTimeMillis();
            	String curString = SharedPreference_Manager.getInstance().getAccount();
                // With no account (null or empty) the loop exits without stopSelf; only
                // updateThread is cleared below. The next change notification or start command
                // begins a new loop.
                if( curString == null )
            	{
            		break;
            	}
            	else  if( curString.length() <= 0 )
            	{
            		break;
            	}
            	
            	// On the first pass currentAccount is null, so nothing is paused. After a switch,
            	// every old entry at 192 or 193 is set to 193 in memory only and its notification
            	// is cancelled. Both lists are then emptied so the query below rebuilds them from
            	// the new account's rows.
            	if( currentAccount != null && currentAccount.compareToIgnoreCase( curString ) != 0 )
            	{
            		for (int i = 0; i < downloadList.size(); i++)
            		{
            			pauseDownloadInfo( i );
            		}
            		
            		downloadList.clear();
            		pendingList.clear();
            	}
            	
            	currentAccount = curString;
            	
            	for( int k = 0;k < pendingList.size();k++ )
            	{
            		DownloadInfo di = pendingList.get( k );
            		if( di.downloadStatus == DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_COMPLETE || 
            				di.downloadStatus == DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_PAUSE_MANUAL )
            		{
            			// The k-- makes up for the shift after remove. For example, removing index
            			// 2 of 5 moves the old index 3 element to index 2, which is examined next.
            			pendingList.remove( k );
            			k--;
            		}
            	}

            	String where = "account = ?";
                // Counts rows whose status lies in 190..193. A zero count at the end of the pass
                // stops the service.
                int numDownloading = 0; // should download 
            	Cursor cursor = getContentResolver().query(SQLite_Download.CONTENT_URI, null, where,
            			new String[] { currentAccount }, "_id");
            	if (cursor == null)
            	{
                	// If the query fails, the thread ends without stopping the service, and
                	// ensureUpdateThread may start it again later.
                	updateThread = null;
            		return;
            	}
            	
            	int idColumn = cursor.getColumnIndexOrThrow("_id");
                int statusColumn = cursor.getColumnIndexOrThrow("status");
                cursor.moveToFirst();
            	// Two-way merge of cursor rows and list entries, both in _id order. The loop runs
            	// while either side has items, and i moves only on a match or an append. Example:
            	// list ids [3,5,8] against cursor ids [3,8,9]. Id 3 is updated, 5 is removed
            	// because it differs from 8, 8 is updated, and 9 is appended once the list runs
            	// out.
            	for (int i = 0; !cursor.isAfterLast() || i < downloadList.size(); )
            	{
            		if (cursor.isAfterLast())
            		{
            			// One or more downloads were deleted
                        removeDownloadInfo( i );
            			continue;                                
            		}

                    int status = cursor.getInt(statusColumn);
                    
                    if (status >= 190 && status <= 193)
                    {
                        numDownloading++;
                    }                  
                    
                    if (i == downloadList.size()) // A download task was added
                    {
                    	addDownloadInfo( cursor,i,bNetworkAvaiable,true,now );
                    	i++;
                    	cursor.moveToNext();
                    }
                    else if (i < downloadList.size())
                    {
                    	DownloadInfo info = downloadList.get( i );
                    	if( cursor.getInt( idColumn ) == info.id )
                    	{
                    		updateDownloadInfo( cursor,i,bNetworkAvaiable,true,now );
                    		i++;
                    		cursor.moveToNext();
                    	}
                    	else
                    	{
                            // Any id mismatch drops the list entry. The same cursor row is then
                            // compared with the entry that shifted into index i.
                            removeDownloadInfo( i );
                    	}
                    }
            	}
            	
               
            	if( bNetworkAvaiable == false )
            	{
            		// Forcing zero when offline makes this pass skip resuming and stop the service
            		// below.
            		numDownloading = 0;//network is unavaiable, no downloads here 
            	}
            	
            	if( numDownloading != 0 )   /* 有正在下载中的*/
                {            		
            		// Pending entries are started under the global download lock.
            		synchronized( KasGlobalDef.downloadLock )
                    {
	                	resumeDownloads();
                    }
                    
                    /* 如果有下载则显示多个显示 */
                    notification.updateNotification(  );
                    KasConfigManager.getInstance().paused = true;
                }
                cursor.close();
            	
                // The stop decision is made under the same monitor as ensureUpdateThread.
                synchronized (DownloadService.this)
                {
                    if (numDownloading == 0)
                    {
                        // The engine is released only when the app itself is not running.
                        if( KasUtil.isAppRunning( DownloadService.this ) == false )
                        {
                            KasLog.debug( TAG,"app is not running, try to release engine" );
                            KasUtil.releaseEngine( true );
                        }
                        else
                        {
                            KasLog.debug( TAG,"app is running, no need to release engine" );
                        }
	                 
                        resetState();
                        KasLog.error( TAG,"Download Service stop" );
                        stopSelf();
                        return;
                    }
                }

                try
                {
                	// Interruption is only logged; the loop carries on with the next pass.
                	Thread.sleep( 2000 );
                }
                catch( InterruptedException e )
                {
                	e.printStackTrace();
                }
            }
            // Reached only through the missing-account exit above.
            updateThread = null;
		}
	}
	
	private class DownloadManagerContentObserver extends ContentObserver
	{
		public DownloadManagerContentObserver()
		{
			// The Handler is bound to the thread that constructs the observer, which is onCreate's
			// thread, so onChange is delivered there.
			super( new Handler() );
		}

		@Override
		public void onChange(boolean selfChange)
		{
			ensureUpdateThread();
		}		
	}
	
	/**
	 * Reusable buffers that let readStringColumn compare a column with the cached string without
	 * building a new String each pass.
	 */
	private CharArrayBuffer cachedBuffer;
    private CharArrayBuffer copyBuffer;
    
	/**
	 * Builds a DownloadInfo from every column of the current row and inserts it at location. The
	 * merge always passes downloadList.size() as location, so the entry is appended.
	 */
	private void addDownloadInfo(Cursor cursor,int location,boolean bNetworkAvailable,boolean isActive,long now)
	{
		int statusColumn = cursor.getColumnIndexOrThrow("status");
        int failedColumn = cursor.getColumnIndexOrThrow("numfailed");
		int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        DownloadInfo info = new DownloadInfo(
        		cursor.getInt( cursor.getColumnIndexOrThrow( "_id" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "uri" ) ),
                cursor.getInt(cursor.getColumnIndexOrThrow( "entity" ) ),
                cursor.getInt(cursor.getColumnIndexOrThrow( "no_integrity" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow("download_db_uri") ),
                cursor.getString( cursor.getColumnIndexOrThrow("otaupdate") ),
                cursor.getString( cursor.getColumnIndexOrThrow("hint") ),
                cursor.getString( cursor.getColumnIndexOrThrow("_data") ),
                cursor.getString( cursor.getColumnIndexOrThrow("mimetype") ),
                cursor.getInt(cursor.getColumnIndexOrThrow("destination")),
                cursor.getInt(cursor.getColumnIndexOrThrow("visibility") ),
                cursor.getInt(cursor.getColumnIndexOrThrow("control")),
                cursor.getInt(statusColumn),
                cursor.getInt(failedColumn),
                method & 0x0FFFFFFF,
                method >> 28,
                cursor.getLong( cursor.getColumnIndexOrThrow("lastmod")),
                cursor.getString(cursor.getColumnIndexOrThrow("notificationextras")),
                cursor.getString(cursor.getColumnIndexOrThrow("cookiedata")),
                cursor.getString(cursor.getColumnIndexOrThrow("useragent")),
                cursor.getString(cursor.getColumnIndexOrThrow("referer")),
                cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")),
                cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")),
                cursor.getString(cursor.getColumnIndexOrThrow("etag")),
                cursor.getString(cursor.getColumnIndexOrThrow("scanned")),
                cursor.getString(cursor.getColumnIndexOrThrow("account"))
                , cursor.getInt( cursor.getColumnIndexOrThrow("current_seg") )
                , cursor.getInt( cursor.getColumnIndexOrThrow("total_seg") )
                , cursor.getString(cursor.getColumnIndexOrThrow("multi_duration"))
                , cursor.getString(cursor.getColumnIndexOrThrow("vid_onserver"))
                , cursor.getString(cursor.getColumnIndexOrThrow("sdi_on_server"))
                , cursor.getString(cursor.getColumnIndexOrThrow("page_uri"))
                , cursor.getString(cursor.getColumnIndexOrThrow("thumb_uri"))
                , cursor.getInt(cursor.getColumnIndexOrThrow("duration"))
                , cursor.getString(cursor.getColumnIndexOrThrow("weburi"))
                , cursor.getString(cursor.getColumnIndexOrThrow("no_system"))
                , cursor.getString(cursor.getColumnIndexOrThrow("hd"))
               );
    	
        downloadList.add(location, info);
        
        // Only statuses 192 and 193 are queued when a row is first seen; updateDownloadInfo also
        // queues 190 and 191.
        if (info.isReadyToStart(  bNetworkAvailable, isActive ) )
        {
            if(info.threadStarted == false 
            		&& ( info.status == 192 || info.status == 193 ) )
            {
            	// Once pendingList holds downloadMax entries, further ready rows wait for a later
            	// pass after pruning frees room.
            	if( pendingList.size() < SharedPreference_Manager.getInstance().downloadMax ) 
            	{
            		if( pendingList.contains( info ) == false )
            		{
            			pendingList.add( info );
            		}
            	}
            }
        }
        else
        {
            // Download is inactive, mark it as paused
            if( info.status == 192 || info.status == 193 )
            {
            	info.status = 193;//暂停下载
            	Uri uri = ContentUris.withAppendedId( SQLite_Download.CONTENT_URI, info.id );
            	ContentValues values = new ContentValues();
                values.put( "status",info.status );
                // This update fires the content observer, which is harmless while the poll thread
                // is alive.
                this.getContentResolver().update( uri,values,null,null );
            }
        }
	}
	
	/**
	 * Returns oldValue itself when the column holds the same characters, and a fresh String when
	 * they differ. A null oldValue is simply read from the cursor. When the lengths match,
	 * characters are compared from the end backwards, and the first mismatch builds the new string
	 * from the copied buffer.
	 */
	private String readStringColumn(String oldValue, Cursor cursor,String column) 
    {
        int index = cursor.getColumnIndexOrThrow(column);
        if (oldValue == null) 
        {
            oldValue = cursor.getString(
                    cursor.getColumnIndexOrThrow(column));
        } 
        else 
        {
            // check that the value hasn't changed
            if (copyBuffer == null) 
            {
                copyBuffer = new CharArrayBuffer(128);
            }
            cursor.copyStringToBuffer(index, copyBuffer);
            int size = copyBuffer.sizeCopied;
            if (size == oldValue.length()) 
            {
                if (cachedBuffer == null || cachedBuffer.sizeCopied < size) 
                {
                    // the cachedBuffer is smaller than this string. reallocate
                    cachedBuffer = new CharArrayBuffer(size );
                }
                char[] cachedArray = cachedBuffer.data;
                char[] newArray = copyBuffer.data;
                oldValue.getChars( 0,size,cachedArray,0 );
                for (int i = size - 1; i >= 0; i--)
                {
                    if (cachedArray[i] != newArray[i])
                    {
                        oldValue = new String(newArray,0,size);
                        break;
                    }
                }
            } 
            else 
            {
                // When the lengths differ the value must have changed, so it is read directly.
                oldValue = cursor.getString(index);
            }
        }
        return oldValue;
    }
    
    /**
     * Refreshes the entry at location from the current row. It fires notification changes on
     * status transitions, then queues the entry if it is ready. Old and new status are compared
     * before info.status is overwritten, so that assignment must stay after the transition checks.
     */
    private void updateDownloadInfo(Cursor cursor,int location,boolean bNetworkAvailable,
    		boolean isActive,long now)
    {
    	DownloadInfo info = downloadList.get( location );

        int statusColumn = cursor.getColumnIndexOrThrow("status");
        int failedColumn = cursor.getColumnIndexOrThrow("numfailed");
        
        info.id = cursor.getInt( cursor.getColumnIndexOrThrow( "_id" ) );
        info.uri = readStringColumn( info.uri, cursor, "uri" );
        info.multiDuration = readStringColumn( info.multiDuration, cursor, "multi_duration" );
        info.noIntegrity = cursor.getInt( cursor.getColumnIndexOrThrow( "no_integrity" ) );
        int entityTem = cursor.getInt( cursor.getColumnIndexOrThrow( "entity" ) ); 
        if (info.entity != entityTem)
        {
        	info.entity = entityTem;
        }
        
        String dbUri = cursor.getString(cursor.getColumnIndexOrThrow(
                "download_db_uri") );
        info.downloadDbUri = dbUri;
        
        String otaUri = cursor.getString( cursor.getColumnIndexOrThrow(
                "otaupdate") );
        info.otaUpdate = otaUri;
        
        info.hint = readStringColumn( info.hint, cursor, "hint" );
        info.filePath = readStringColumn( info.filePath, cursor, "_data" );
        info.mimeType = readStringColumn( info.mimeType, cursor, "mimetype" );
        info.destination = cursor.getInt( cursor.getColumnIndexOrThrow("destination") );
        int visibility = cursor.getInt( cursor.getColumnIndexOrThrow("visibility") );
        
        // When a finished row's visibility goes from 0 to non-zero, its notification is cancelled.
        if (info.visibility == 0
                && visibility != 0
                && DownloadUtils.isSuccessOrError( info.status)) 
        {
        	notification.notificationManager.cancel( info.id );
        }
        
        info.visibility = visibility;
        
        // The entry's own monitor guards control. Status 194 overrides the control column, so the
        // pause reaches the worker even if control itself did not change.
        synchronized (info)
        {
        	info.control = cursor.getInt( cursor.getColumnIndexOrThrow("control") );
        	// The list pauses a row by writing status 194; the running thread reads control.
        	if (DownloadUtils.signal194( cursor.getInt(statusColumn) ))
        	{
        		info.control = 194;
        	}
        }
        
        int newStatus = cursor.getInt(statusColumn); 
        // On a not-finished to finished transition, the old notification is cancelled and a
        // finished one is shown.
        if( DownloadUtils.isSuccessOrError( info.status) == false && DownloadUtils.isSuccessOrError( newStatus ) == true )
        {
        	notification.notificationManager.cancel( info.id );//取消之前的notification,在去显示某个通知
        	notification.showFinishedNotification( info.id );
        	KasLog.info( TAG, "info.sid:"+info.id+info.status + "info.status" + newStatus + "newStatus" );
        }
        
        // A 194 signal on an unfinished entry removes its notification.
        if (DownloadUtils.isSuccessOrError( info.status ) == false
        		&& DownloadUtils.signal194( newStatus ) == true)
        {
            notification.notificationManager.cancel( info.id );
        }

        // A row put back to 190-193 (the list's Resume) may get a thread again, though its last
        // thread marked it complete on a failure.
        if (newStatus != info.status && newStatus >= 190 && newStatus <= 193)
        {
            // A null downloadStatus matches neither COMPLETE nor PAUSE_MANUAL, so the entry
            // survives pruning and passes resumeDownloads' COMPLETE check.
            info.downloadStatus = null;
        }
        info.status = newStatus;
        
        info.numFailed = cursor.getInt( failedColumn );
        
        int method = cursor.getInt( cursor.getColumnIndexOrThrow( "method" ) );
        // Same unpacking as addDownloadInfo. Since >> keeps the sign, a method value with bit 31
        // set gives a negative redirectCount.
        info.retryAfter = method & 0x0FFFFFFF;
        info.redirectCount = method >> 28;
        
        info.lastMod = cursor.getLong( cursor.getColumnIndexOrThrow( "lastmod" ) );
       
        info.cookies = readStringColumn( info.cookies, cursor, "cookiedata" );
        info.userAgent = readStringColumn( info.userAgent, cursor, "useragent" );
        info.referer = readStringColumn( info.referer, cursor, "referer" );
        
        info.totalBytes = cursor.getInt( cursor.getColumnIndexOrThrow( "total_bytes" ) );
        info.currentBytes = cursor.getInt( cursor.getColumnIndexOrThrow( "current_bytes" ) );
        
        info.etag = readStringColumn( info.etag, cursor, "etag" );
        info.mediaScanned = cursor.getString( cursor.getColumnIndexOrThrow( "scanned" ) );

        info.noSystem = cursor.getString( cursor.getColumnIndexOrThrow( "no_system" )); 
        
        // Ready entries with status 190..193 and no running thread are queued, subject to the
        // downloadMax cap and a duplicate check. Entries that are not ready only lose their
        // notification.
        if (info.isReadyToStart(  bNetworkAvailable, isActive ) )
        {
            if (info.threadStarted == false 
            		&& (info.status == 190 
            				|| info.status == 191 
            				|| info.status == 192
            				|| info.status == 193 ) )
            {
            	if (pendingList.size() < SharedPreference_Manager.getInstance().downloadMax && 
            			pendingList.contains(info) == false )
            	{
            		pendingList.add(info);
            	}
            }
        }
        else
        {
            notification.notificationManager.cancel( info.id );
        }
    }
    
    /**
     * An entry at 192 is only switched to 490 in memory, and its file is kept. Otherwise the file
     * is deleted when destination is non-zero and a path is known. Removing the entry shifts later
     * ones down, which is why the merge loop does not advance i.
     */
    private void removeDownloadInfo(int location)
    {
    	DownloadInfo info = downloadList.get( location );
    	if (info.status == 192)
    	{
    		info.status = 490;
    	}
    	else
    	{
	    	if (info.destination != 0 && info.filePath != null) 
	        {
	            (new File(info.filePath)).delete();
	        }
    	}
    	notification.notificationManager.cancel( info.id );
        downloadList.remove( location );
    }
    
    /**
     * Gathers every entry of the download cache directory except lost+found and recovery (recovery
     * is matched ignoring case). It then removes every _data path recorded in any row, since the
     * query has no account filter, and deletes what is left. The match is on exact path strings,
     * and File.delete removes a directory only if it is empty.
     */
    private void deleteStaleFiles()
    {
    	File[] filesInCache = Environment.getDownloadCacheDirectory().listFiles();
        
        if (filesInCache != null)
        {
        	// 缓存目录文件，比较数据库中的文件
        	HashSet<String> pathsToDelete = new HashSet<String>();
        	for(int i=0; i<filesInCache.length;i++)
        	{
        		if( filesInCache[i].getName().equals( "lost+found" ) == false &&
        				filesInCache[i].getName().equalsIgnoreCase( "recovery" ) == false )
        		{
        			pathsToDelete.add( filesInCache[i].getPath() );
        		}
        	}
        	
		     Cursor cursor = this.getContentResolver().query( SQLite_Download.CONTENT_URI,
		                new String[] {"_data"},null,null,null );
		        
		        if (cursor != null) 
		        {
		        	if( cursor.moveToFirst() )
		        	{
		        		do
		            	{
		        			String filesInDb = cursor.getString(0);
		        			pathsToDelete.remove( filesInDb );
		        		}while( cursor.moveToNext() );
		        	}
		        	
		        	cursor.close();
		        }
		        
            // do the deletion
            for( String filePath : pathsToDelete )
            {
            	File nf = new File( filePath );
        		nf.delete();
            }
        }
    }
    
    /**
     * Returns 1 when the task or its video node is missing. Otherwise it casts the task to
     * DownloadManager, prepares it, marks it downloading, reports START to the task's callback
     * handling and returns 0.
     */
    private int checkTask( ITask task )
    {	    	
    	KasLog.debug( TAG, "checkTask <-----" );
		if( task == null )
		{
			return 1;
		}
		
		VideoNode vn = task.getVideoNode();
		if( vn == null )
		{
			return 1;
		}
		KasLog.info( TAG, "(check download) start2: pageUrl="+vn.pageUrl );
		
		DownloadManager dm = ((DownloadManager)task);
		dm.prepareDownload(  );
		dm.setStatus( DownloadManager.STATUS.DOWNLOADLING );
		task.handleResult( ITaskCallback.TASKRESULT.START, 0, 0 );
		KasLog.debug( TAG, "checkTask ----->" );
		return 0;
	}

    /**
     * Pauses only in memory: 192 or 193 becomes 193 and the notification is cancelled, but no row
     * is written.
     */
    private void pauseDownloadInfo( int location )
    {
    	DownloadInfo info = downloadList.get( location );    	
    	if( info.status == 192 ||  info.status == 193 )
    	{
    		info.status = 193;
    	}
        notification.notificationManager.cancel( info.id );
    }
}
