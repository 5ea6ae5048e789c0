/*
 * Owns the native network kernel. Its static initializer loads the native library. start launches
 * the kernel plus a worker thread that runs the kernel's loop, and stop shuts the kernel down and
 * drops the thread and the task map. Global settings are read and written as strings through the
 * kernel's key/value config, with int wrappers for the overall speed limits. KasTaskNode records
 * are kept in a map keyed by tag; the map is created on the first addTask and dropped on stop.
 */
package com.jalvebex.NetworkKernel.api;

import com.jalvebex.NetworkKernel.api.jni.NetworkKernel;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.util.HashMap;

public class NetworkEngine implements Configable {
    public static class ConfigItem {
        public String key;
        public String value;
    }

    static {
    	KasLog.debug("NetWorkEngine", "load p2pso<---");
        // If loading throws, the library file is deleted, recreated through
        // p2pSoManager.CopyAssetPatch and loaded once more. A failure of that second load is not
        // caught and escapes the class initializer.
        try {
        	System.load(p2pSoManager.SO_FILE_NAME);
        }
        catch (Exception e) {
        	KasLog.error("NetWorkEngine", "load p2pso fail! "+e.toString());
        	new File(p2pSoManager.SO_FILE_NAME).delete();
        	p2pSoManager.CopyAssetPatch(KasConfigManager.application);//so文件可能损坏，需要重新拷贝
        	System.load(p2pSoManager.SO_FILE_NAME);
        }
        catch (UnsatisfiedLinkError e) {
        	KasLog.error("NetWorkEngine", "load p2pso UnsatisfiedLinkError!");
        	new File(p2pSoManager.SO_FILE_NAME).delete();
        	p2pSoManager.CopyAssetPatch(KasConfigManager.application);//so文件可能损坏，需要重新拷贝
        	System.load(p2pSoManager.SO_FILE_NAME);
        }
        KasLog.debug("NetWorkEngine", "load p2pso--->");
    }

    public class WorkerThread extends Thread {
        public void run() {
            // The thread holds its own monitor for as long as RunForever runs, and stop
            // synchronizes on the same object, so it cannot clear the field while the loop is
            // inside RunForever.
            synchronized (this) {
                NetworkKernel.RunForever();
            }
        }
    }

    public TaskFactory getTaskFactory() {
        return taskFactory_;
    }

    /**
     * Does nothing when a worker exists. On a non-zero kernel result it throws before creating the
     * thread, so getIsStarted stays false.
     */
    public void start() throws RuntimeException {
        if (!getIsStarted()) {
            if (0 != NetworkKernel.StartNetworkKernel()) {
                throw new RuntimeException("engine start failed");
            }
            workerThread_ = new WorkerThread();
            workerThread_.start();
        }
    }

    public boolean getIsStarted() {
        return null != workerThread_;
    }

    public void stop() throws RuntimeException, InterruptedException {
        if (!getIsStarted()) {
            return;
        }

        // If the kernel refuses to stop, the exception leaves the worker reference and the task
        // map in place, so the engine still reports itself as started.
        if (0 != NetworkKernel.StopNetworkKernel()) {
            throw new RuntimeException("engine stop failed");
        }
        if(workerThread_!=null){
        	synchronized (workerThread_) {
                workerThread_=null;
            }
        }
        
        clearTaskMap();
    }
    
    public int getGlobalDownloadSpeedLimit() {
        // Integer.valueOf throws NumberFormatException if the kernel returns null or a non-numeric
        // string; the upload getter behaves the same way.
        return Integer.valueOf(getConfig("max-overall-download-limit"));
    }

    public boolean setGlobalDownloadSpeedLimit(int bytesPerSec) {
        return setConfig("max-overall-download-limit",
                String.valueOf(bytesPerSec));
    }

    public int getGlobalUploadSpeedLimit() {
        return Integer.valueOf(getConfig("max-overall-upload-limit"));
    }

    public boolean setGlobalUploadSpeedLimit(int bytesPerSec) {
        return setConfig("max-overall-upload-limit",
                String.valueOf(bytesPerSec));
    }

    public String getConfig(String key) {
        return NetworkKernel.GetNetworkKernelConfig(key);
    }

    public boolean setConfig(String key, String value) {
        return 0 == NetworkKernel.SetNetworkKernelConfig(key, value);
    }

    
    public HashMap<String, KasTaskNode> getTaskMap() {
        return mTaskMap;
    }

    /**
     * Null nodes are ignored, and a node whose mTag is already present replaces the earlier one.
     * Until the first add, and again after stop, getTaskMap returns null.
     */
    public void addTask(KasTaskNode node) {
        if (node != null) {
            if(mTaskMap == null){
                mTaskMap = new HashMap<String, KasTaskNode>();
            }
            mTaskMap.put(node.mTag, node);
        }
    }
    
    private void clearTaskMap() {
        if(mTaskMap != null){
            mTaskMap.clear();
            mTaskMap = null;
        }
    }
    
    public String getVersion() {
        return NetworkKernel.GetNetworkKernelVersion();
    }

    public int getVersionCode() {
        return NetworkKernel.GetNetworkKernelVersionCode();
    }
    
    private TaskFactory taskFactory_;
    private WorkerThread workerThread_;
    private HashMap<String, KasTaskNode> mTaskMap; // key=mTag

    public NetworkEngine() {
        taskFactory_ = new TaskFactory();
    }

    public static class KasTaskNode{
        public final static int STATE_NONE = 0;
        public final static int STATE_DOWNLOADING = 1;
        /**
         * Bit 4, that is 16, so its bit does not overlap STATE_DOWNLOADING (1) in mState.
         */
        public final static int STATE_PLAYING = 1<<4;
        
        public String mTag;
        public String mFileName;
        public String mSavePath;
        public Task mTask;
        public String mUri;
        public int mState;
        public String mFileType;
        public String mAdapterLink;
        public KasTaskNode(){
            mState = STATE_NONE;
            mTask = null;
            mFileType = "0";
            
            mTag = "";
            mFileName = "";
            mSavePath = "";
            mUri = "";
            mAdapterLink = "";
        }

        /**
         * Nulls the strings and the task reference but leaves mState and mFileType as they are. A
         * released node's mTag is null, so addTask would store it under the null key, which
         * HashMap accepts.
         */
        public void release(){
            mTag = null;
            mFileName = null;
            mSavePath = null;
            mUri = null;
            mTask = null;
            mAdapterLink = null;
        }
    }
}
