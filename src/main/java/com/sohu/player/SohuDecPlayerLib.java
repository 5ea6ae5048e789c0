/*
 * Singleton that runs the native decode on a background thread and reports the result through a
 * callback. The first getInstance call loads the decoder library through SohuDecRes. startDecode
 * creates a thread only while mDecLibThread is null, and waitForResult joins that thread, clears
 * the field and returns the shared result.
 */
package com.sohu.player;

public class SohuDecPlayerLib {
	private static final String TAG = SohuDecPlayerLib.class.getSimpleName();
	interface SohuDecSoCallback {
		void decSoFinish(boolean ok);
	}
	
	SohuDecSoCallback callback;
	
	private Thread mDecLibThread = null;
	/**
	 * Once a decode has succeeded, this stays true and later runs skip the native call.
	 */
	private boolean mDecRet      = false;
	
	private static class SingletonContainer {
		private static SohuDecPlayerLib instance = new SohuDecPlayerLib();
	}

	static SohuDecPlayerLib getInstance() {
		return SingletonContainer.instance;
	}

	private SohuDecPlayerLib() {
		SohuDecRes.ensureLoaded();
	}
	
	void setCallback(SohuDecSoCallback cb) {
		this.callback = cb;
	}
	
	void startDecode(String src_file, String out_path) {
		if (mDecLibThread == null) {
			mDecLibThread = new Thread(new DecLibThread(src_file, out_path));
        	mDecLibThread.start();
		}
	}
	
	String getLibVersion() {
		return SohuDecRes.currentVersion();
	}
	
	/**
	 * If interrupted, it restores the interrupt flag and returns the current result without
	 * clearing the thread reference.
	 */
	boolean waitForResult() {
		if (mDecLibThread != null) {
	    	try {
				mDecLibThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return mDecRet;
			}
			mDecLibThread = null;
	    }
		
		return mDecRet;
	}
	
	class DecLibThread implements Runnable {
		private String src_file;
		private String out_path;
		
		public DecLibThread(String src_file, String out_path) {
			this.src_file = src_file;
			this.out_path = out_path;
		}
		
		@Override
		public void run() {
			// A previous success makes this run report nothing at all, not even a callback.
			if (mDecRet) {
				return;
			}
			long startTime = System.currentTimeMillis();
			mDecRet = SohuDecRes.decode(src_file, out_path);
			long endTime   = System.currentTimeMillis();
			long decodeTime = endTime - startTime;
			if (mDecRet) {
				DLog.i(TAG, "so res decode success!!! decode time = "+ decodeTime);
			} else {
				DLog.i(TAG, "so res decode failed!!!");
			}
			
			if (callback != null) {
				// The callback runs on this worker thread, not on the thread that started the
				// decode.
				callback.decSoFinish(mDecRet);
			}
		}
		
	}
}
