/*
 * ImageView that picks its thumbnail by source string: an http address, a "myvideo:" or "outbox::"
 * key, or a plain file path. An http thumbnail that is missing goes onto pendingViews, which up to
 * eight short-lived workers drain newest first, downloading each image to the view's local path. A
 * "myvideo:" thumbnail that is missing goes onto viewQueue, which one long-running thread serves.
 * The queues, locks and idMap are static and shared by all views. Results reach a view's
 * dispListener through onThumbnailLoaded only if the view still has the source it had when it was
 * queued.
 */
package com.jalvebex.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.engine.OutBoxVideoManager;
import com.jalvebex.video.log.Alog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HttpThumbnailView extends ImageView
{

	public  static final String TAG = Alog.makeTag("HttpThumbnailView");
	
	/**
	 * Source last given to setThumbnail. The loaders compare against it and drop the result when
	 * the view's source has changed since it was queued.
	 */
	private String bpSource = null;
	/**
	 * Download target set by setSource. If it is null, an http source is neither shown from disk
	 * nor queued.
	 */
	private String localPath = null;
	/**
	 * Guards viewQueue. It stays null until a thread creates it, and queueView ignores requests
	 * while it is null.
	 */
	private static Object thumbnailLock = null;
	private static Object idLock=null;
	/**
	 * Maps a running counter to the ids of local videos whose thumbnail path came back null, so
	 * that setThumbnail stops queueing them. Lookups go by value.
	 */
	private static HashMap<Integer,Integer> idMap=null;
	private static int idCounter=0;
	/**
	 * Counts workers that have been started and have not yet finished. It is guarded by
	 * threadCountLock, and enqueue keeps it below 8 when starting more.
	 */
	private static int threadCount=0;
	private static Object threadCountLock=null;
	/**
	 * FIFO of views waiting for the long-running thread, holding at most 31 entries.
	 */
	private static ArrayList<HttpThumbnailView> viewQueue=null;
	/**
	 * Views waiting for an http download, newest at the front, at most 31 entries. The list also
	 * serves as the workers' lock.
	 */
	private static ArrayList<HttpThumbnailView> pendingViews = null;
	private HttpThumbnailViewDispRunnable.IDispThumbnail dispListener;
	
	/**
	 * Moves pView to the front so that the latest request is downloaded first, removing any
	 * earlier copy so the view appears once. With 31 views already queued the last one is dropped
	 * before the insert, which keeps the list at 31. Afterwards a new worker is started if fewer
	 * than 8 are running.
	 */
	public void enqueue(HttpThumbnailView pView){
		if(null!=pView){
			if(pendingViews==null)
				pendingViews=new ArrayList<HttpThumbnailView>();
			if(threadCountLock==null){
				threadCountLock=new Object();
			}
			synchronized(pendingViews){
				pendingViews.remove(pView);
				if(pendingViews.size()>30)
				{
					pendingViews.remove(pendingViews.size()-1);
					pendingViews.add(0,pView);
				}
				else
				{
					pendingViews.add(0,pView);
				}
				// start another download worker while fewer than 8 are running
				synchronized(threadCountLock){
					if(pendingViews.size()>0 && threadCount<8)
					{
						httpThumbnailThread hTHread = new httpThumbnailThread();
						if(hTHread!=null)
						{
							// The counter is raised under the lock before the worker starts, so
							// concurrent calls cannot start more than 8 workers between them.
							threadCount++;
							hTHread.start();
						}
					}
				}
			}
		}
	}

    /**
     * Set to null by stopThumbnailThread, so the next start builds a fresh thread.
     */
    static Thread thumbnailThread = null;
    /**
     * Stop flag shared by the long-running thread and every worker. It is volatile so their loops
     * see a change.
     */
    static volatile boolean running = false;
    /**
     * Checked once on each pass of the loop. While it is true, the long-running thread waits until
     * resumeThumbnailThread notifies it.
     */
    static volatile boolean paused = false;

    /**
     * Builds the long-running thread without starting it. Its run makes fresh containers, then on
     * each pass takes the oldest queued view, loads its thumbnail and sleeps. The sleep is 200 ms
     * by default and 5 ms after a "myvideo:" item, so a backlog of local videos drains faster.
     */
    private static void createThread()
    {
    	thumbnailThread = new Thread()
    	{
    		@Override
    		public void run()
    		{    			
    			int interval = 200;
    			// These are created anew on each start. Until this lock exists, queueView drops
    			// its requests.
    			thumbnailLock = new Object();
    			idLock=new Object();
    			idMap=new HashMap<Integer, Integer>();
    			viewQueue=new ArrayList<HttpThumbnailView>();
	    		while (running)
	    		{
	    			interval = 200;
					String bpsrc = null;
					String path = null;
					HttpThumbnailView pView = null;
					synchronized (thumbnailLock)
					{
						// Only the take and the field reads are done under the lock. The slow
						// download or lookup below runs outside it, so setThumbnail is not held
						// up.
						pView = pollViewQueue();
						if (pView != null)
						{
							bpsrc = pView.bpSource;
							path = pView.localPath;
							if(bpsrc == null) Alog.debug(TAG, "src bp is null");
						}
					}
					if(bpsrc != null )
					{
						if(bpsrc.startsWith("http"))
						{
							if(pView.localPath != null) 
							{
								File f = new File(path);
								if(!f.exists())
								{
									long s = System.currentTimeMillis();
									Alog.info(TAG, "get online video thumbnail start");
									Alog.info(TAG, "local thumbnail path="+path);
									long l = path.lastIndexOf("/");
									// The parent directory is everything before the last slash, so
									// /a/b/c.jpg gives /a/b. It is created if missing so the
									// download can write the file.
									String parentDir = path.substring(0, (int)l);
									File pFile = new File(parentDir);
									if(!pFile.exists()) pFile.mkdirs();
									// Zero from downloadFile counts as success. Any other value is
									// only logged.
									if(0 == Global.downloadFile(bpsrc, path))
									{
		    							// The view may have received a new source during the
		    							// download, so the path is delivered only when the source
		    							// is unchanged.
		    							if(bpsrc.compareTo(pView.bpSource)==0)
		    							{
											pView.dispListener.onThumbnailLoaded(pView,path,0);
		    							}
		    							else
		    							{
		    								Alog.debug(TAG, "http key="+bpsrc+"  bpsource="+pView.bpSource);
		    							}
									}
									else
									{
										Alog.debug(TAG, "get online thumbnail failed");
									}
									long f1 = System.currentTimeMillis();
									Alog.debug(TAG, "get online video thumbnail end spend "+(f1 - s) + "(ms)");
								}
								else
								{
	        						if(bpsrc.compareTo(pView.bpSource)==0)
	        						{
	        							pView.dispListener.onThumbnailLoaded(pView,path,0);
	        						}
	        						else
		    						{
		    							Alog.debug(TAG, "http key="+bpsrc+"  bpsource="+pView.bpSource);
		    						}
								}
							}
						}
						else if(bpsrc.startsWith("myvideo:"))
						{
							// The text after the prefix is parsed as the video's integer id, so
							// "myvideo:42" looks up node 42.
							String  videoKey = bpsrc.substring("myvideo:".length());
							VideoNode node = null;
							synchronized(Global.videoListLock)
							{
								node = MyVideoManager.getInstance().getNode(AndroidUtil.parseIntSafe(videoKey));
							}
							if(node != null)
							{
								Alog.info(TAG, "get my video thumbnail start, " + node.filePath);
								String thumbPath = AndroidUtil.getThumbnailPath(node);
								// Set only when both dimensions are known. A width of 640 and a
								// height of 360 give "640x360".
								if(node.width > 0 && node.height > 0)
									pView.sizeText = Integer.toString(node.width)+"x"+Integer.toString(node.height);
								
								if (thumbPath != null) 
								{
	        						if(bpsrc.compareTo(pView.bpSource)==0)
	        						{
	        							pView.dispListener.onThumbnailLoaded(pView,thumbPath,(int)node.duration);
	        						}
	        						else
	    							{
	    								Alog.debug(TAG, "myvideo key="+bpsrc+"  bpsource="+pView.bpSource);
	    							}
								}
								else 
								{
									// With no thumbnail path the listener is still called, with a
									// null path and the node's duration.
									if(bpsrc.compareTo(pView.bpSource)==0)
	        						{
	        							pView.dispListener.onThumbnailLoaded(pView,thumbPath,(int)node.duration);
	        						}
	        						else
	    							{
	    								Alog.debug(TAG, "myvideo key="+bpsrc+"  bpsource="+pView.bpSource);
	    							}
									// remember videos that still have no thumbnail
									if(idLock != null)
									{
										synchronized(idLock){
											// containsValue keeps each video id in the map only
											// once. The counter just supplies fresh keys.
											if(!idMap.containsValue(node.id))
												idMap.put(idCounter++, node.id);
										}
									}
								}
							}
							Alog.debug(TAG, "get my video thumbnail end");
							interval = 5;
						}
					}
					
					// block here while the thread is paused
					synchronized(this)
					{
						if (paused) 
						{
							try 
							{
								// Waits on this thread object, which is the monitor pause and
								// resume lock, so the notify in resumeThumbnailThread wakes it.
								wait();
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
						}
					}
	    			try 
					{
	    				// An interrupt from stopThumbnailThread ends this sleep early, so the loop
	    				// can see that running is false.
	    				Thread.sleep(interval);
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();

					}
					
	    		}
	    		Alog.verbose(TAG, "exit http thumbnail tread");
	    		// The class lock is the one the static start and stop methods hold, so this
	    		// cleanup cannot interleave with them.
	    		synchronized(HttpThumbnailView.class)
	    		{
	    		// a thread started since this one was stopped owns the statics now
	    		if(thumbnailThread != null) return;
		    	if(idMap!=null)
		    		idMap.clear();
		    	idCounter=0;
		    	if(viewQueue!=null)
		    	{
		    		int len = viewQueue.size();
		    		for(int i=0;i<len;i++)
			    	{
			    		HttpThumbnailView v = viewQueue.get(i);
			    		v.dispListener = null;
			    	}
		    		viewQueue.clear();
		    		viewQueue=null;
		    	}
		    	thumbnailLock = null;
		    	idLock=null;
		    	idMap=null;
	    		}
    		}
    	};
    }

	/**
	 * Creates the thread lazily, first making the online thumbnail directory. mkdir creates only
	 * the last level of that path.
	 */
	static Thread getThumbnailThread()
    {
    	if(thumbnailThread == null)
    	{
    		File f = new File(Global.onlineThumbnailDir);
    		f.mkdir();
    		createThread();
    	}
    	return thumbnailThread;
    }

	/**
	 * A second call while the thread is running does nothing. After a stop, a new Thread object is
	 * built, because a Java thread cannot be started twice.
	 */
	public static synchronized void startThumbnailThread()
	{
		if(!running)
		{
			running = true;
				getThumbnailThread().start();
		}
	}

	/**
	 * Resumes first so a paused thread is not left waiting, then clears running and interrupts the
	 * sleep. The stopped thread finishes its cleanup on its own after this method returns.
	 */
	public static synchronized void stopThumbnailThread()
	{
		resumeThumbnailThread();
		if(running)
		{
			running = false;
				getThumbnailThread().interrupt();
				thumbnailThread = null;
		}
	}
	
	/**
	 * Only sets the flag. The thread notices it on its next pass, after the current item, and
	 * nothing happens if no thread exists.
	 */
	public static void pauseThumbnailThread()
	{
		if(thumbnailThread != null)
		{
			synchronized (thumbnailThread) 
			{
				Alog.debug(TAG, "Thumbnail thread paused!");
				paused = true;
			}
		}
	}
	
	/**
	 * Notifies only when the thread was paused, under the same monitor the thread waits on.
	 */
	public static void resumeThumbnailThread()
	{
		if(thumbnailThread != null)
		{
			synchronized (thumbnailThread) 
			{
				Alog.debug(TAG, "Thumbnail thread resumed!");
				if(paused)
				{
					paused = false;
					thumbnailThread.notify();
				}	
			}
		}
	}
	
	static ArrayList<HttpThumbnailView> getViewQueue()
	{
		return viewQueue;
	}
	
	/**
	 * Returns the oldest view, or null when the queue is empty. The caller must hold
	 * thumbnailLock, and viewQueue must already exist.
	 */
	static HttpThumbnailView pollViewQueue()
	{
		HttpThumbnailView ret = null;
		if(getViewQueue().size()>0)
		{
			ret = getViewQueue().remove(0);
		}
		return ret;
	}
	
	/**
	 * Appends the view at the tail after removing any earlier copy. Above 30 entries the head is
	 * dropped first: 31 queued, remove the head to get 30, append to get 31.
	 */
	private static void queueView(String key, HttpThumbnailView view)
	{
		if (thumbnailLock == null) return;
		else
		{
			synchronized (thumbnailLock) 
			{
				getViewQueue().remove(view);
				if(getViewQueue().size() > 30)
				{
					getViewQueue().remove(0);
				}
				getViewQueue().add(view);
			}
		}
	}
	
	public HttpThumbnailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		bpSource = null;
        localPath = null;
	}

	public HttpThumbnailView(Context context)
	{
		super(context);

		bpSource = null;
        localPath = null;
	}

	/**
	 * Stores the path, the duration view and the duration only when both strings are non-empty.
	 * Otherwise nothing changes and false is returned. Call this before setThumbnail, which reads
	 * localPath and duration.
	 */
	public boolean setSource(String bpsource, String onlineLocalPath, TextView tvDuration, int duration)

	{
		boolean bRet = true;
		if(onlineLocalPath == null || onlineLocalPath.length() <= 0 
				|| bpsource == null || bpsource.length() <= 0)
		{
			bRet = false;
		}
		else
		{
			bpSource = bpsource;
			localPath = onlineLocalPath;
			durationText = tvDuration;
			this.duration = duration;
		}
		return bRet;
	}
	public String getLocalPath()
	{
		return localPath;
	}
	/**
	 * A duration of 0 makes setThumbnail queue a "myvideo:" source again, even when its file
	 * exists.
	 */
	public TextView durationText;
    public TextView infoText;
    /**
     * The long-running thread writes this as width x height for local videos.
     */
    public String sizeText;
    public int duration;
    public boolean setInfoText(TextView info)
	{
    	infoText = info;
    	return true;
	}

	/**
	 * Deletes the whole online thumbnail directory and returns whether the recursive delete
	 * succeeded.
	 */
	public static boolean deleteOnlineThumbnails()
	{		
		boolean bRet = false;
		boolean tRet = AndroidUtil.deleteRecursive(Global.onlineThumbnailDir);
		if(tRet == false)
		{
			Alog.debug(TAG, "deleteOnlineThumbnail failed!!!");
			bRet = false;
		}
		else
		{
			Alog.info(TAG, "Delete Online Thumbnail files! ");
			bRet = true;
		}	
		return bRet;
	}

    /**
     * Shows a thumbnail from disk at once when it can, otherwise a default image, and queues
     * background loading where needed; bp must not be null. For http, the file at localPath is
     * used if it exists and is non-empty, and otherwise the view is enqueued for download. For
     * "myvideo:", a missing or empty file or a zero duration queues the view unless its id is
     * already in idMap. Any other non-empty string is treated as a file path.
     */
    public void setThumbnail(String bp, HttpThumbnailViewDispRunnable.IDispThumbnail listener)
    {   
    	bpSource = bp;
    	dispListener = listener;
    	if (bpSource.startsWith("http"))
    	{
    		if (localPath != null &&  localPath.length() > 0)
        	{
	        	File pF = new File(localPath);
	    		if(!pF.exists() || pF.length() == 0) 
	    		{	 
	    			 	enqueue(this);
	    				setImageResource(R.drawable.default_thumbnail);
	    			}
	    			else
	    			{
	    				setImageURI(Uri.parse(localPath));
	    			}
        	}
    	}
    	else if(bpSource.startsWith("myvideo:"))
    	{
    		Alog.verbose(TAG, "mstrBpOnlineLocalPath = " +localPath);
    		if (localPath != null && localPath.length() > 0)
    		{
        		File pF = new File(localPath);
        		if(!pF.exists() || pF.length() == 0 || duration == 0) 
        		{	
        			String  videoKey = bpSource.substring("myvideo:".length());
					VideoNode temp = MyVideoManager.getInstance().getNode(AndroidUtil.parseIntSafe(videoKey));
        			// idLock is null until a thread has created it; until then no request is made
        			// and only the default image shows.
        			if(idLock!=null){
        				synchronized(idLock){
    						if(temp!=null&&idMap!=null&&!idMap.containsValue(temp.id))
    						{
    							queueView(bpSource, this);
    						}
    					}
    				}
    				setImageResource(R.drawable.default_thumbnail);
			}
			else
			{
				setImageURI(Uri.parse(localPath));
			}
    		}
    	}
    	else if(bpSource.startsWith("outbox::"))
    	{
    		String  videoKey = bpSource.substring("outbox::".length());
			VideoNode temp = OutBoxVideoManager.getInstance().getNode(AndroidUtil.parseIntSafe(videoKey));
    		VideoNode node = new VideoNode(temp);
    		
    		// The file is named by the decimal hashCode of the node's source, so a hash of -12345
    		// gives the outbox directory followed by "-12345".
    		String strPath = Global.outboxThumbnailDir + String.valueOf(node.source.hashCode());
    		File pF = new File(strPath);
    		if(pF.exists())
	    	{
	    		setImageURI(Uri.parse(strPath));
	    	}
    		else
    		{
    			setImageResource(R.drawable.default_thumbnail);
    		}
    	}
    	else if(bpSource.length() > 0)
    	{
        	File pF = new File(bpSource);
    		if(!pF.exists()) 
    		{
    			setImageResource(R.drawable.default_thumbnail);
			}
			else
			{
				setImageURI(Uri.parse(bpSource));
			}
    	}
    	else
    	{
    		setImageResource(R.drawable.default_thumbnail);
    		
    	}
    }
    
    /**
     * Works like setThumbnail for http sources and plain paths, but shows a different placeholder.
     * Here "myvideo:" and "outbox::" strings fall into the plain-path branch.
     */
    public void setPlaceholderThumbnail(String bp, HttpThumbnailViewDispRunnable.IDispThumbnail listener)
    {  
    	bpSource = bp;
    	dispListener = listener;
    	if (bpSource.startsWith("http"))
    	{
    		if (localPath != null &&  localPath.length() > 0)
        	{
	        	File pF = new File(localPath);
	    		if(!pF.exists() || pF.length() == 0) 
	    		{	 
	    			 	enqueue(this);
	    				setImageResource(R.drawable.summary_thumb_bg);
	    			}
	    			else
	    			{
	    				setImageURI(Uri.parse(localPath));
	    			}
        	}
    	}
    	else if(bpSource.length() > 0)
    	{
        	File pF = new File(bpSource);
    		if(!pF.exists()) 
    		{
    			setImageResource(R.drawable.summary_thumb_bg);
			}
			else
			{
				setImageURI(Uri.parse(bpSource));
			}
    	}
    	else
    	{
    		setImageResource(R.drawable.summary_thumb_bg);
    		
    	}
    }
	
	/**
	 * Download worker. It takes views from the front of pendingViews until the list is empty or
	 * running is false, then lowers threadCount and ends. enqueue starts new workers as requests
	 * arrive.
	 */
	private class httpThumbnailThread extends Thread{
		int tag=0;
		

		public httpThumbnailThread() {
			super();
		}

		@Override
		public void run() {
			// Creates the shared containers if the long-running thread has not built them yet.
			if(thumbnailLock==null)
				thumbnailLock = new Object();
			if(idLock==null)
				idLock=new Object();
			if(idMap==null)
				idMap=new HashMap<Integer, Integer>();
			if(viewQueue==null)
				viewQueue=new ArrayList<HttpThumbnailView>();
			synchronized(threadCountLock){
				// The tag is simply threadCount at start and is used only in log lines.
				tag=threadCount;
				Alog.verbose(TAG, "httpThumbnailThread Tag = "+tag + " statr");
			}
			while (running)
    		{
				String bpsrc = null;
				String path = null;
    			HttpThumbnailView pView=null;
    			synchronized (pendingViews)
				{
					if(pendingViews.size()>0)
					{
						pView=pendingViews.remove(0);
					}
					else
					{
						// An empty list ends this worker, and a later enqueue starts a new one.
						break;
					}
				}
    			if (pView != null)
    			{
    				bpsrc = pView.bpSource;
    				path = pView.localPath;
    				if(bpsrc == null) Alog.debug(TAG, "src bp is null");
    			
    				if(pView.localPath == null) 
    				{
    					continue;
    				}
    				
    				File f = new File(path);
    				// A file that already exists is delivered without a download.
    				if(!f.exists())
    				{
						long s = System.currentTimeMillis();
						Alog.info(TAG, "get online video thumbnail start");
						Alog.info(TAG, "local thumbnail path="+path);
						long l = path.lastIndexOf("/");
						String parentDir = path.substring(0, (int)l);
						File pFile = new File(parentDir);
						if(!pFile.exists()) pFile.mkdirs();
						if(0 == Global.downloadFile(bpsrc, path))
						{
    						if(bpsrc.compareTo(pView.bpSource)==0)
    						{
    							pView.dispListener.onThumbnailLoaded(pView,path,0);
    						}
    						else
    						{
    							Alog.debug(TAG, "http key="+bpsrc+"  bpsource="+pView.bpSource);
    						}
						}
						else
						{
							Alog.debug(TAG, "get online thumbnail failed");
						}
						long f1 = System.currentTimeMillis();
						Alog.debug(TAG, "get online video thumbnail end spend "+(f1 - s) + "(ms)");
    				}else{
    					if(bpsrc.compareTo(pView.bpSource)==0)
    					{
    						pView.dispListener.onThumbnailLoaded(pView,path,0);
    					}
    					else
						{
							Alog.debug(TAG, "http key="+bpsrc+"  bpsource="+pView.bpSource);
						}
    				}
    			}
    			
			}
			synchronized(threadCountLock){
				threadCount--;
				Alog.verbose(TAG, "httpThumbnailThread Tag = "+tag + " end :"+threadCount);
			}
			
		}
		
	}
}
