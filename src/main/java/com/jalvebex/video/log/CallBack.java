/*
 * Sends signed feedback requests: each method adds its params to an SNSOperator, has
 * KasUtil.buildParamString join them, MD5-hashes a fixed salt plus that string into appsig,
 * appends it, and hands the URL to KasUtil.requestUrl.
 */
package com.jalvebex.video.log;

import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNSOperator;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;


public class CallBack
{
	public static void sendPlayFeedback(String sourceid, int aId,int videoId)
	{
		KasLog.i("CallBack", "createRequest() webplay_feedback source="+ sourceid);
		String timestamp = "YOUR_SIGN_SALT";
		String appkey = "YOUR_APP_KEY";
		SNSOperator operator = new SNSOperator();
		operator.setUrl(SNSManager.getInstance().subjectId);
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey", appkey);

		// Zero ids and a null sourceid are left out of the request and the signature.
		if(videoId != 0)
			operator.addParam("itemid", Integer.toString(videoId));
		if(aId != 0)
			operator.addParam("albumid", Integer.toString(aId));
		if (sourceid != null)
			operator.addParam("sourceid", sourceid);
		
		String params = KasUtil.buildParamString(operator.params);
		// The hash covers exactly the params added so far; appsig goes in after the string is
		// built, so it is never part of its own input.
		String sign = timestamp + params;
		sign = MD5Digest.hash(sign);
		operator.addParam("appsig", sign);
		// The base is SNSManager's subjectId, and appsig is appended by hand, since params was
		// built before it was added.
		String url = SNSManager.getInstance().subjectId + params + "&" + "appsig" + "=" + sign;
		KasLog.i("CallBack", "URL = "+url);
		KasUtil.requestUrl(url);
	}
	
	public static void sendNotificationFeedback(String itemid, String itemType, String videoPage)
	{
		KasLog.i("CallBack", "createRequest() notification_feedback");
		String timestamp = "YOUR_SIGN_SALT";
		String appkey = "YOUR_APP_KEY";
		SNSOperator operator = new SNSOperator();

		operator.setUrl(SNSManager.getInstance().uid);
		operator.setToken(SNSManager.getInstance().getToken());
		operator.setMethod("video.feedback");
		
		operator.addParam("appkey", appkey);
		if (itemid != null)
			operator.addParam("itemid", itemid);
		if (itemType != null)
			operator.addParam("itemtype", itemType);
		if (videoPage != null)
			operator.addParam("videopage", videoPage);
		
		operator.addParam("type", "14");//收到推送的反馈
		operator.addParam("feedvalue", "2");//成功后的反馈
		
		String params = KasUtil.buildParamString(operator.params);
		
		String sign = timestamp + params;
		sign = MD5Digest.hash(sign);
		operator.addParam("appsig", sign);
		// Here the base is operator.url, taken from the value passed to setUrl above.
		String url = operator.url + params + "&" + "appsig" + "=" + sign;
		KasLog.i("CallBack", "URL = "+url);
		KasUtil.requestUrl(url);
	}
}
