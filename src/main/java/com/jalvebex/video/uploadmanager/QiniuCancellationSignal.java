/*
 * Reports cancellation to the Qiniu uploader by reading the owning upload's cancelled flag on each
 * poll.
 */
package com.jalvebex.video.uploadmanager;

import com.qiniu.android.storage.UpCancellationSignal;

class QiniuCancellationSignal implements UpCancellationSignal {
	QiniuFileUpload upload;
	@Override
	public boolean isCancelled(){
		return upload.cancelled;
	}
}
