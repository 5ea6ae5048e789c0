package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;


public class SNS_FeedBack
{
	private final static String TAG = KasLog.identity("SNS_FeedBack");
	
	//	create video feedback request packet
	public static SNSOperator buildVideoFeedbackRequest(int itemId, int albumId, String sourceId, String type, String res, String desc, String channelId, String topicId, String pp, String expid)
	{
		KasLog.info(TAG, "createRequest() <----- type:"+type+" res:"+res);
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.VIDEOFEEDBACK);
		//	set the request method 
		op.setMethod("video.feedback");
		
		op.setHttpMethod("post");
		//	set the url to be requested
		op.setUrl(SNSManager.getInstance().uid);
		//	set the access token
		op.setToken(SNSManager.getInstance().getToken());
		//	add the necessary parameters
		op.addParams("appkey", "LMVideo");
		if(itemId != 0)op.addParams("itemid", Integer.toString(itemId));
		if(albumId != 0)op.addParams("albumid", Integer.toString(albumId));
		if(sourceId != null)op.addParams("sourceid", sourceId);
		if(desc != null && desc.length()>0)op.addParams("feeddesc", desc);
		if(topicId != null && topicId.length()>0)op.addParams("topicid", topicId);
		if(channelId != null && channelId.length()>0)op.addParams("channelid", channelId);
		if(pp != null)
		{
			if(pp.equals("2"))
			{
				pp = "0";
				op.addParams("enginetype", "0");
			}
			else if(type.equals("1")||type.equals("2")||type.equals("4")||type.equals("13"))
			{
				String strEngineType = "0";
				if(KasGlobalDef.debugEnabled)
				{
					strEngineType = "1";
					int iEngineVersion = SharedPreference_Manager.getInstance().getP2psoVersion();
					if(iEngineVersion>0)
						op.addParams("engineversion", String.valueOf(iEngineVersion));
				}
				op.addParams("enginetype", strEngineType);
			}
			op.addParams("srctype", pp);
		}
		if(expid != null)
			op.addParams("content", expid);
		op.addParams("type",type);
		op.addParams("feedvalue", res);
		if("1".equals(type))
		{
			int path = LogPath.currentPath();
			if(0!=path)
				op.addParams("path", String.valueOf(path));
		}
		
			
		String char_param = KasUtil.joinParams(op.params);
		//	Generate corresponding signature sign
		String sig = MD5Digest.hash("1275753600000"+char_param);
		op.addParams("appsig", sig);
		KasLog.info(TAG, "URL = " +op.url+char_param+"&appsig="+sig);
		KasLog.info(TAG, "createRequest() ----->");
		return op;
	}
	
	public static  SNSOperator buildChannelFeedbackRequest(String channelId, String topicId, String res, String desc)
	{
		KasLog.info(TAG, "createRequest() <----- topicid:"+topicId+" channelid:"+channelId);
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.CHANNELFEEDBACK);
		//	set the request method 
		op.setMethod("video.feedback");
		
		op.setHttpMethod("post");
		//	set the url to be requested
		op.setUrl(SNSManager.getInstance().uid);
		//	set the access token
		op.setToken(SNSManager.getInstance().getToken());
		//	add the necessary parameters
		op.addParams("appkey", "LMVideo");
		
		if(topicId != null&&!topicId.equals(""))
			op.addParams("topicid", topicId);
		if(channelId != null&&!channelId.equals(""))
			op.addParams("channelid", channelId);
		
		
		op.addParams("type","12");
		op.addParams("feedvalue", res);
		if(desc != null && desc.trim().length()>0)
			op.addParams("topictype", desc);
		int path = LogPath.currentPath();
		if(0!=path)
			op.addParams("path", String.valueOf(path));
			
		String char_param = KasUtil.joinParams(op.params);
		//	Generate corresponding signature sign
		String sig = MD5Digest.hash("1275753600000"+char_param);
		op.addParams("appsig", sig);
		KasLog.info(TAG, "URL = " +SNSManager.getInstance().uid+char_param+"&appsig="+sig);
		KasLog.info(TAG, "createRequest() ----->");
		return op;
	}
	/**
	 * feedback on recommendation tab clicking event
	 * @param itemId id of the originating item
	 * @param type type of the originating item
	 * @return the request, or null if an argument is null
	 */
	public static  SNSOperator buildClickRecommendFeedback(String itemId, String type)
	{
		SNSOperator op = null;
		if(itemId != null &&type != null)
		{
			KasLog.info(TAG, "feedbackClickRecommendTab() <-----");
			op = new SNSOperator();
			op.setOptType(SNSConstants.OPT_TYPE.CLICKRECOMMENDFEEDBACK);
			
			//	set the url to be requested
			op.setUrl(SNSManager.getInstance().keyword + "video/statistic/recommend.htm?");
			//	set the access token
			op.setHttpMethod("get");
			op.setToken(SNSManager.getInstance().getToken());
			//	add the necessary parameters
			op.addParams("appkey", "LMVideo");
			
			op.addParams("type","9");
			op.addParams("orgitemid", itemId);
			op.addParams("orgitemtype", type);
			
				
			String char_param = KasUtil.joinParams(op.params);
			//	Generate corresponding signature sign
			String sig = MD5Digest.hash("1275753600000"+char_param);
			op.addParams("appsig", sig);
			KasLog.info(TAG, "URL = " +op.url+char_param+"&appsig="+sig);
			KasLog.info(TAG, "feedbackClickRecommendTab() ----->");
		}
		
		return op;
	}
	/**
	 * feedback on the opening of recommendation video detail page
	 * @param orgId id of the originating item
	 * @param orgType type of the originating item
	 * @param itemId id of the opened item
	 * @param itemType type of the opened item
	 * @param pos position of the item in the list
	 * @param serverInfo optional server info
	 * @return the request, or null if a required argument is null
	 */
	public static SNSOperator buildRecommendDetailFeedback(String orgId, String orgType, String itemId, String itemType, int pos, String serverInfo)
	{
		SNSOperator op = null;
		if(orgId != null && orgType != null && itemId != null && itemType != null)
		{
			KasLog.info(TAG, "feedbackRecommendDetail() <-----");
			op = new SNSOperator();
			op.setOptType(SNSConstants.OPT_TYPE.RECOMMENDDETAILFEEDBACK);
			//	set the url to be requested
			op.setUrl(SNSManager.getInstance().keyword + "video/statistic/recommend.htm?");
			//	set the access token
			op.setHttpMethod("get");
			op.setToken(SNSManager.getInstance().getToken());
			//	add the necessary parameters
			op.addParams("appkey", "LMVideo");
			op.addParams("type","10");
			op.addParams("orgitemid", orgId);
			op.addParams("orgitemtype", orgType);
			op.addParams("itemid", itemId);
			op.addParams("itemtype", itemType);
			op.addParams("position", String.valueOf(pos));
			if(serverInfo!=null&&serverInfo.length()>0)
				op.addParams("serverinfo", serverInfo);
			
			String char_param = KasUtil.joinParams(op.params);
			//	Generate corresponding signature sign
			String sig = MD5Digest.hash("1275753600000"+char_param);
			op.addParams("appsig", sig);
			KasLog.info(TAG, "URL = " +op.url+char_param+"&appsig="+sig);
			KasLog.info(TAG, "feedbackRecommendDetail() ----->");
		}
		
		return op;
	}
	/**
	 * feedback on recommendation video playing event
	 * @param orgId id of the originating item
	 * @param orgType type of the originating item
	 * @param itemId id of the played item
	 * @param itemType type of the played item
	 * @param serverInfo optional server info
	 * @return the request, or null if a required argument is null
	 */
	public static SNSOperator buildRecommendPlayFeedback(String orgId, String orgType, String itemId, String itemType, String serverInfo)
	{
		SNSOperator op = null;
		if(orgId != null && orgType != null && itemId != null && itemType != null)
		{
			KasLog.info(TAG, "feedbackRecommendPlay() <-----");
			op = new SNSOperator();
			op.setOptType(SNSConstants.OPT_TYPE.RECOMMENDPLAYFEEDBACK);
			//	set the url to be requested
			op.setUrl(SNSManager.getInstance().keyword + "video/statistic/recommend.htm?");
			//	set the access token
			op.setHttpMethod("get");
			op.setToken(SNSManager.getInstance().getToken());
			//	add the necessary parameters
			op.addParams("appkey", "LMVideo");
			op.addParams("type","11");
			op.addParams("orgitemid", orgId);
			op.addParams("orgitemtype", orgType);
			op.addParams("itemid", itemId);
			op.addParams("itemtype", itemType);
			
			if(serverInfo!=null&&serverInfo.length()>0)
				op.addParams("serverinfo", serverInfo);
			
				
			String char_param = KasUtil.joinParams(op.params);
			//	Generate corresponding signature sign
			String sig = MD5Digest.hash("1275753600000"+char_param);
			op.addParams("appsig", sig);
			KasLog.info(TAG, "URL = " +op.url+char_param+"&appsig="+sig);
			KasLog.info(TAG, "feedbackRecommendPlay() ----->");
		}
		
		return op;
	}
}
