/*
 * Forwards Qiniu upload progress to the listener as an integer in ten-thousandths.
 */
package com.jalvebex.video.uploadmanager;

import com.qiniu.android.storage.UpProgressHandler;

class QiniuProgressHandler implements UpProgressHandler {
	QiniuFileUpload upload;
	@Override
	public void progress(String key, double percent){
		if (upload.listener == null)
			return;
		// The cast truncates, so 0.45678 becomes 4567.
		int n = (int) (percent * 10000);
		upload.listener.onProgress(upload.target, n);
	}
}
