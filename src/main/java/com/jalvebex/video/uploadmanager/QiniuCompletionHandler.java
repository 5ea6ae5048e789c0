/*
 * Turns a Qiniu upload completion into at most one listener callback, using the listener, target
 * and cancelled flag of the shared QiniuFileUpload. The result is either onSuccess with the JSON
 * result or onFailure with an UploaderException whose code is NETERROR, CANCEL, FAIL, RETRY or
 * RESET.
 */
package com.jalvebex.video.uploadmanager;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/**
 * UpCompletionHandler回调
 */
class QiniuCompletionHandler implements UpCompletionHandler {
	QiniuFileUpload upload;
	String token;

	@Override
	public void complete(String key, ResponseInfo rinfo, JSONObject result){
		// With no listener nothing is reported, and later branches can rely on the listener being
		// non-null.
		if (upload.listener == null)
			return;
		if (rinfo == null){
			upload.listener.onFailure(upload.target, new UploaderException(UploaderException.FAIL, "rinfo == null"));
			return;
		}
		if (rinfo.a == -3 || rinfo.a == -4)
		{
			upload.listener.onFailure(upload.target, new UploaderException(UploaderException.NETERROR, rinfo.toString()));
			return;
		}
		// The local cancelled flag is tested before the success branch, so a cancelled upload is
		// reported as CANCEL whatever the response says.
		if (upload.cancelled || rinfo.b()){
			upload.listener.onFailure(upload.target, new UploaderException(UploaderException.CANCEL, rinfo.toString()));
		}
		else if (rinfo.e() || rinfo.d())
		{
			upload.listener.onFailure(upload.target, new UploaderException(UploaderException.FAIL, rinfo.toString()));
		}
		else if (rinfo.c()){
			upload.listener.onSuccess(upload.target, result);
		}
		else {
			if (rinfo.g())
				upload.listener.onFailure(upload.target, new UploaderException(UploaderException.RETRY, rinfo.toString()));
			else{
				// A RESET message starts with a yyyyMMddHHmmss local timestamp and the token,
				// followed by the response text.
				String s = QiniuFileUpload.formatTime( System.currentTimeMillis());
				s = s + ",token:" + token + ",";
				upload.listener.onFailure(upload.target, new UploaderException(UploaderException.RESET, s + rinfo.toString()));
			}
		}
	}
}
