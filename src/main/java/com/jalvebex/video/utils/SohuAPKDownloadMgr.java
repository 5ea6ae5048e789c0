/*
 * Lazily created singleton that, when a network is available, runs a background task and acts on
 * its string result on the main thread. A null or blank result shows an error toast. Any other
 * result is treated as a download URL and offered in a confirm dialog.
 */
package com.jalvebex.video.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.webdownload.MarketDownloadMgr;
import com.jalvebex.video.widget.KasEditorDialog;

public class SohuAPKDownloadMgr {
	private static SohuAPKDownloadMgr mSohuAPKDownloadMgr = null;
	
	
	public static SohuAPKDownloadMgr getInstance()
	{
		if (null == mSohuAPKDownloadMgr) {
			mSohuAPKDownloadMgr = new SohuAPKDownloadMgr();			
		}
		return mSohuAPKDownloadMgr;
	}
	
	public void release() {
		mSohuAPKDownloadMgr = null;
	}
	
	/**
	 * Without a network only the toast appears and no task starts.
	 */
	public void startDownload(Context context) {
		if (KasUtil.isNetworkAvailable()) {
			DownloadAPKTask task = new DownloadAPKTask(context);  
			task.execute();
		} else {
			Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Holds the caller's context for the toast and dialog shown after the background work
	 * finishes.
	 */
	private class DownloadAPKTask extends AsyncTask<String, Integer, String> {
		private Context context = null;
		
		public DownloadAPKTask(Context c) {
			context = c;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
	    protected String doInBackground(String... params) {
			return downloadInBackground(params);
		}
		
		
		protected String downloadInBackground(String... params){
			return null;
		}
		 
	    @Override
	    protected void onPostExecute(String result) {
	    	// onPostExecute runs on the main thread, where the toast and the dialog are created.
	    	showConfirmDialog(result);
	    }
	    
	    protected void showConfirmDialog(final String url) {
	    	super.onPostExecute(url);
	    	// A null context skips both the toast and the dialog.
	    	if (context != null) {
		    	if (url == null || url.trim().equals("")) {
					Toast.makeText(context, context.getString(R.string.player_download_sohu_apk_error), Toast.LENGTH_SHORT).show();
				} else { 
					final KasEditorDialog dialog = new KasEditorDialog(context);
					dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
					
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The download is started with the application context, not the
							// context that showed the dialog.
							MarketDownloadMgr.getInstance(KasConfigManager.application.getApplicationContext()).downloadApk(url);
						}
					});
					
					dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					
					dialog.setTitle(context.getResources().getString(R.string.str_dialog_tip_title));
					dialog.showMessage(context.getString(R.string.player_download_sohu_apk));
					dialog.show2();
				}
	    	}
	    }
	}
}
