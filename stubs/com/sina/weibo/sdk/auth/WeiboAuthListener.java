// Stand-in for the Sina Weibo SDK's WeiboAuthListener: the outcome of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener
{
	/** values holds the answer's fields (access_token, expires_in, uid, or an error code) */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
