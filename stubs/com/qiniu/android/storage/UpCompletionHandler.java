/*
 * Stand-in for the Qiniu upload library's completion callback (outside code that can't be had):
 * told the key, the response and the server's JSON answer once an upload ends.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler
{
	void complete(String key, ResponseInfo info, JSONObject response);
}
