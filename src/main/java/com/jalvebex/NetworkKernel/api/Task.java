/*
 * Wraps one native kernel task identified by a long handle. Control calls (start, stop, remove,
 * close) and per-task config go straight to the kernel, and a non-zero result becomes a
 * RuntimeException. After a successful remove or close the handle is -1, and the Task methods that
 * check it then throw TaskNotValidException. TaskInformation serves status getters from a cached
 * kernel snapshot that is refreshed at most once per second, while start and stop force a refresh.
 * The two static removeTmpFiles helpers delete temporary files on disk without touching the
 * kernel.
 */
package com.jalvebex.NetworkKernel.api;

import com.jalvebex.NetworkKernel.api.except.TaskNotValidException;
import com.jalvebex.NetworkKernel.api.jni.NetworkKernel;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;

public class Task implements Configable 
{

    /**
     * Per-task limits use the keys "max-download-limit" and "max-upload-limit", separate from the
     * engine's overall keys. Values are sent as decimal strings and parsed back with
     * Integer.valueOf.
     */
    public class TaskConfigure 
    {
        public int getDownloadSpeedLimit() 
        {
            return Integer.valueOf(getConfig("max-download-limit"));
        }

        public boolean setDownloadSpeedLimit(int bytesPerSec) 
        {
            String bytesPerSecString = String.valueOf(bytesPerSec);
            return setConfig("max-download-limit", bytesPerSecString);
        }

        public int getUploadSpeedLimit() 
        {
            return Integer.valueOf(getConfig("max-upload-limit"));
        }

        public boolean setUploadSpeedLimit(int bytesPerSec) 
        {
            String bytesPerSecString = String.valueOf(bytesPerSec);
            return setConfig("max-upload-limit", bytesPerSecString);
        }
    }

    public class TaskInformation 
    {
        /**
         * A zero timestamp forces a refresh at once, so constructing a Task already queries the
         * kernel state and throws if that query fails.
         */
        TaskInformation() 
        {
            lastUpdateKernelStateMillisTime_ = 0;
            updateKernelStateIfNeed();
        }

        public long getSize() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.taskSize;
        }
        
        public long getFirstFileSize() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.firstFileSize;
        }
        
        public int getConnectionCount() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.connectionCount;
        }

        public long getDownloadCompletedSize() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.completedSize;
        }

        public int getDownloadSpeed() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.downloadSpeed;
        }

        public int getUploadSpeed() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.uploadSpeed;
        }

        public int getTotalFileCount()
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.totalFileCount;
        }
            
            
        public int getCompletedFileCount()
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.completedFileCount;
        }
        
        /**
         * Unlike the other getters this one does not refresh, so it reports the reason from
         * whatever snapshot was last fetched.
         */
        public ExceptionStopReason getLastError() 
        {
        	return ExceptionStopReason.valueOf(taskStateInKernel_.exceptionStopReason);
        }
        
        /**
         * TASK_STATE_PAUSED is split by whether start has ever succeeded on this Task, so a
         * freshly added paused task reads FirstAddStopped. Any value outside the four known ones
         * throws.
         */
        public State getState() 
        {
            updateKernelStateIfNeed();
            State result = null;
            if (taskStateInKernel_.state == NetworkKernel.State.TASK_STATE_ACTIVE
                    .value()) 
            {
                result = State.Active;
            } 
            else if (taskStateInKernel_.state == NetworkKernel.State.TASK_STATE_START_WAITING
                    .value()) 
            {
                result = State.ActiveWait;
            } 
            else if (taskStateInKernel_.state == NetworkKernel.State.TASK_STATE_PAUSED
                    .value()) 
            {
                result = (neverCalledStart_ ? State.FirstAddStopped : State.Stopped);
            } 
            else if (taskStateInKernel_.state == NetworkKernel.State.TASK_STATE_PAUSE_WAITING
                    .value()) 
            {
                result = State.StopWait;
            } else 
            {
                // Should not reach here
                throw new RuntimeException("unknown task state getted");
            }
            return result;
        }

        public boolean getIsDownloadCompleted() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.downloadCompleted;
        }

        public int getPieceLength() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.pieceLength;
        }

        public String getBitfield() 
        {
            updateKernelStateIfNeed();
            return taskStateInKernel_.bitfield;
        }

        public String getDownloadPath() 
        {
            return downloadPath_;
        }

        public boolean getIsMemoryTask() 
        {
            return isMemoryDownload_;
        }

        /**
         * The kernel fills a fresh TaskState, and the cache and timestamp change only after a zero
         * result, so a failed query keeps the previous snapshot.
         */
        private void updateKernelState(long timeMillis) 
        {
            NetworkKernel.TaskState state = new NetworkKernel.TaskState();
            if (0 != NetworkKernel.GetTaskState(taskHandle_, state)) 
            {
                throw new RuntimeException("get task state failed");
            }
            lastUpdateKernelStateMillisTime_ = timeMillis;
            taskStateInKernel_ = state;
        }

        /**
         * Refreshes when more than 1000 ms have passed or nothing is cached. With the last update
         * at 10,000, a call at 10,800 reuses the snapshot and a call at 11,001 fetches again.
         * Because this is wall-clock time, a backward clock jump keeps the old snapshot until the
         * gap exceeds 1000 again.
         */
        private void updateKernelStateIfNeed() 
        {
            long currentMillisTime = System.currentTimeMillis();
            if (currentMillisTime - lastUpdateKernelStateMillisTime_ > 1000 || taskStateInKernel_ == null) 
            {
                updateKernelState(currentMillisTime);
            }
        }

        private NetworkKernel.TaskState taskStateInKernel_;
        private long lastUpdateKernelStateMillisTime_;
    }

    public enum State 
    {
        Stopped, 
        StopWait, // stop_wait
        FirstAddStopped, 
        ActiveWait, // active_wait
        Active,
    }
   
    public enum ExceptionStopReason
    {
    	NoError,                  //没有发生终止错误
        DiskIOError,              //硬盘读写失败
        DiskIsFullError,          //硬盘满
        OutOfMemoryError,         //内存不足
        FileCreateError,          //文件创建失败
        M3u8PlayListFetchError,   //m3u8播放列表获取失败
        FileNotFoundError, 
        OtherError, 
        UnknownError;	          //未知错误
    	
    	/**
    	 * Translates the kernel's numeric stop reason: 0 to 6 map in declaration order, 100 maps
    	 * to OtherError, and anything else, for example 7 or -1, becomes UnknownError.
    	 */
    	public  static ExceptionStopReason valueOf(int reason) 
        {
    		ExceptionStopReason result;
    		switch (reason)
    		{
    		case 0:
    			result = NoError;
    			break;
    		case 1:
    			result = DiskIOError;
    			break;
    		case 2:
    			result = DiskIsFullError;
    			break;
    		case 3:
    			result = OutOfMemoryError;
    			break;
    		case 4:
    			result = FileCreateError;
    			break;
    		case 5:
    			result = M3u8PlayListFetchError;
    			break;
    		case 6:
    			result = FileNotFoundError;
    			break;
    		case 100:
    			result = OtherError;
    			break;
    		default:
    			result = UnknownError;
    			break;
    		}
    		return result;
        }
    }

    public Task(long taskHandle, String downloadPath) 
    {
        // The handle must be stored first, because getConfig checks it and uses it.
        taskHandle_ = taskHandle;
        downloadPath_ = downloadPath;
        // True only when the kernel returns exactly "true"; a null result throws
        // NullPointerException here.
        isMemoryDownload_ = getConfig("memory-download").equals("true");
        taskInformation_ = new TaskInformation();
        taskConfigure_ = new TaskConfigure();
        neverCalledStart_ = true;
    }

    public TaskInformation getTaskInformation() 
    {
        ensureHandleIsValid();
        return taskInformation_;
    }

    public TaskConfigure getTaskConfigure() 
    {
        ensureHandleIsValid();
        return taskConfigure_;
    }

    public long getTaskHandle() 
    {
        return taskHandle_;
    }

    public void start() throws RuntimeException 
    {
        ensureHandleIsValid();
        if (0 != NetworkKernel.StartTask(taskHandle_)) 
        {
            throw new RuntimeException("task start failed");
        }
        // Forces a refresh so that callers see the new state at once instead of after the cache
        // window. neverCalledStart_ is cleared only after the kernel accepted the start.
        taskInformation_
                .updateKernelState(System.currentTimeMillis());
        neverCalledStart_ = false;
    }

    public void stop() throws RuntimeException 
    {
        ensureHandleIsValid();
        if (0 != NetworkKernel.StopTask(taskHandle_)) 
        {
            throw new RuntimeException("task stop failed");
        }
        // Same immediate refresh as start. neverCalledStart_ is left as it is, so a task that was
        // started and then stopped reads Stopped.
        taskInformation_
                .updateKernelState(System.currentTimeMillis());
   
    }

    public void remove(boolean deleteDownloadedFiles, boolean forceRemove) throws RuntimeException 
    {
        ensureHandleIsValid();
        // The booleans are passed to the kernel as 1 or 0, and the handle is invalidated only
        // after the kernel accepts the removal.
        if (0 != NetworkKernel.RemoveTask(taskHandle_, 
                (deleteDownloadedFiles ? 1 : 0), (forceRemove? 1 : 0))) 
        {
            throw new RuntimeException("task remove failed");
        }
        taskHandle_ = -1;
    }
    
    public static final void removeTmpFiles(String strP2pFilePath,String strTorrentFile,
            String strHashsFile,boolean bVideoTmp)
    {
        KasLog.debug("task", "removep2pTmpFiles()<----");
        // Takes the last slash-separated segment as the file name and cuts it off to get the
        // directory with its trailing slash. For example, "/sdcard/p2p/movie.mp4" gives
        // "/sdcard/p2p/", and its .kx file is "/sdcard/p2p/movie.mp4.kx". A path made only of
        // slashes splits to an empty array and returns early.
        String[] ss = strP2pFilePath.split("/");
        if(ss.length == 0)
            return;
        String strDirectory = strP2pFilePath.substring(0, strP2pFilePath.length()-ss[ss.length-1].length());
        String kxfile = strP2pFilePath+".kx";
        File f = new File(kxfile);
        f.delete();
        // Torrent and hash files are named from the given base names in that same directory, and
        // each is skipped when its name is null or empty.
        if(strTorrentFile != null && strTorrentFile.length() >0)
        {
            kxfile = strDirectory.concat(strTorrentFile+".torrent");
            f = new File(kxfile);
            f.delete();
        }
        if(strHashsFile != null && strHashsFile.length() >0)
        {
            kxfile = strDirectory.concat(strHashsFile+".hashs");
            f = new File(kxfile);
            f.delete();
        }
        // Only when bVideoTmp is set are the .sig entry and the target itself removed. Each is
        // deleted as a file, or through KasUtil.deleteDirectory if it is a directory, and entries
        // that do not exist are skipped.
        if(bVideoTmp)
        {
            kxfile = strP2pFilePath+".sig";
            f = new File(kxfile);
            if(f.exists())
            {
                if(f.isFile())
                {
                    f.delete();
                }
                else if(f.isDirectory())
                {
                    KasUtil.deleteDirectory(kxfile);
                }
            }
            f = new File(strP2pFilePath);
            if(f.exists())
            {
                if(f.isFile())
                {
                    f.delete();
                }
                else if(f.isDirectory())
                {
                    KasUtil.deleteDirectory(strP2pFilePath);
                }
            }
        }
        KasLog.debug("task", "removep2pTmpFiles()---->");
    }
    
    public static final void removeTmpFiles(String[] filePath)
    {
        KasLog.debug("task", "removeTmpFiles()<----");
        if(filePath == null || filePath.length == 0)
        {
            return;
        }
        if(filePath.length == 1)
        {
            // With one path, the .kx name replaces the extension instead of being appended:
            // "/sdcard/v/movie.mp4" gives "/sdcard/v/movie.kx". The path must contain a dot,
            // because lastIndexOf returns -1 otherwise and substring then throws.
            String tmp = filePath[0].substring(0,filePath[0].lastIndexOf("."));
            tmp += ".kx";
            KasLog.debug("Task", "delete kxfile="+tmp);
            new File(tmp).delete();
            tmp = filePath[0]+".sig";
            File f = new File(tmp);
            if(f.exists())
            {
                if(f.isFile())
                {
                    f.delete();
                }
                else if(f.isDirectory())
                {
                    KasUtil.deleteDirectory(tmp);
                }
            }
            f = new File(filePath[0]);
            if(f.exists())
            {
                if(f.isFile())
                {
                    f.delete();
                }
                else if(f.isDirectory())
                {
                    KasUtil.deleteDirectory(filePath[0]);
                }
            }
        }
        else
        {
            // With several paths only the first is read, and its whole parent directory is
            // deleted, for example "/sdcard/v/" for "/sdcard/v/seg1.ts". This removes the other
            // files only if they are in that directory.
            String[] ss = filePath[0].split("/");
            if(ss.length == 0)
                return;
            String strDirectory = filePath[0].substring(0, filePath[0].length()-ss[ss.length-1].length());
            File f = new File(strDirectory);
            if(f.exists())
            {
                if(f.isFile())
                {
                    f.delete();
                }
                else if(f.isDirectory())
                {
                    KasUtil.deleteDirectory(strDirectory);
                }
            }
        }
        KasLog.debug("task", "removeTmpFiles()---->");
    }

    public void close() throws RuntimeException 
    {
        ensureHandleIsValid();
        if (0 != NetworkKernel.CloseTask(taskHandle_)) 
        {
            throw new RuntimeException("task close failed");
        }
        // As with remove, the handle becomes -1 only after the kernel call succeeds.
        taskHandle_ = -1;

    }

    @Override
    public String getConfig(String key) throws RuntimeException 
    {
        ensureHandleIsValid();
        return NetworkKernel.GetTaskConfig(taskHandle_, key);
    }

    @Override
    public boolean setConfig(String key, String value) throws RuntimeException 
    {
        ensureHandleIsValid();
        return 0 == NetworkKernel.SetTaskConfig(taskHandle_, key,
                value);
    }

    /**
     * -1 is the marker written by remove and close; a Task constructed with -1 throws from its own
     * getConfig call.
     */
    private void ensureHandleIsValid() throws RuntimeException 
    {
        if (-1 == taskHandle_) 
        {
            throw new TaskNotValidException();
        }
    }

    private TaskInformation taskInformation_;
    private TaskConfigure taskConfigure_;
    private long taskHandle_;
    private String downloadPath_;
    private boolean isMemoryDownload_;
    private boolean neverCalledStart_;
}
