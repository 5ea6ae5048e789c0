/*
 * Requests and parses the guide's keyword list and the channels subscribed under a keyword. The
 * two create methods build signed GET operators, each an MD5 of the secret plus the joined
 * parameters, with appsig appended last. The JSON replies are read by parseGuideGetAll and
 * parseGuideSubscribe. These post TYPE_GUIDE_GETALL_COMPLETE or TYPE_GUIDE_SUBSCRIBE_COMPLETE
 * messages carrying the item count, a status code and the parsed list. notifyGuideError sends the
 * same message types when the request itself fails, choosing between them by the operator's
 * optType.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: SNS_Guide 
 * @Description: sns 平台接口，获取引导关键字及订阅
 */
public class SNS_Guide
{
	/**
	 * Asks for the channels under guide keyword _id; the id is added before signing, so appsig
	 * covers it.
	 */
	public static SNSOperator createGuideSubscribeOperator(String _id)
	{
		SNSOperator operator=new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.GUIDESUBSCRIBE);
		operator.setHttpMethod("get");
		// The path is appended to SNSManager's typeTag and ends with '?', so the signed query
		// follows it directly.
		operator.setUrl(SNSManager.getInstance().typeTag+"keyword/guide_keyword/subscriber.htm?");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey","YOUR_APP_KEY");  
		operator.addParam("id",_id); 
		// 计算签名
		String str=KasUtil.joinParams(operator.params);
		String appsig=MD5Digest.hash("YOUR_APP_SECRET"+str);
		operator.addParam("appsig",appsig);
		KasLog.info("SNS_Guide", "URL = "+operator.url+str+"&appsig="+appsig);
		return operator;
	}
	/** The request for the guide's subcategories to pick from (answered by parseGuideGetAll). */
	public static SNSOperator createGuideGetAllOperator()
	{
		SNSOperator operator=new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.GUIDEGETALL);
		operator.setHttpMethod("get");
		operator.setUrl(SNSManager.getInstance().typeTag+"keyword/guide_keyword/getall.htm?");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey","YOUR_APP_KEY");
		operator.addParam("appsig",MD5Digest.hash("YOUR_APP_SECRET"+KasUtil.joinParams(operator.params)));
		return operator;
	}
	public static void parseGuideGetAll(InputStream _input)
	{
		KasLog.debug("SNS_Guide", "parseGuideGetAll");
		IMsg.TYPE type=IMsg.TYPE.TYPE_GUIDE_GETALL_COMPLETE;
		try
		{ 
			// Lines are joined without separators, which JSON tolerates because line breaks are
			// only whitespace between tokens.
			BufferedReader reader = new BufferedReader(new InputStreamReader(_input, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line);
			}
			String data=sb.toString();
			if(data!=null)
				data=data.replaceAll("\ufeff", "");//该字符（EF BB BF）是BOM的UTF-8
			KasLog.info("SNS_Guide", "json = "+data);
			JSONObject json=new JSONObject(data);
			int nCode=json.getInt("code");
			String message=json.getString("message");
			KasLog.info("SNS_Guide", "code = "+nCode+" message="+message);
			// Success needs code 0 and a data key; otherwise the server's code goes out as the
			// status with count 0 and a null list.
			if(nCode==0 && json.has("data"))
			{
				JSONArray array=json.getJSONArray("data");
				int nCount=array.length();
				List<SubCategory> list_Guide=new ArrayList<SubCategory>();
				for(int i=0;i<nCount;i++)
				{
					// Each entry's numeric id becomes SubCategory.url as a decimal string and its
					// keyword becomes name; missing keys leave those fields unset, and a
					// non-numeric id makes getInt throw, sending the whole reply to the catch.
					JSONObject item=(JSONObject)array.opt(i);
					SubCategory guide=new SubCategory();
					if(item.has("id"))
						guide.url=String.valueOf(item.getInt("id"));
					if(item.has("keyword"))
						guide.name=item.getString("keyword");
					list_Guide.add(guide);
				}
				KasLog.info("SNS_Guide", "parser sucess");
				// The count equals the list size, since every entry is added even when its fields
				// are missing.
				MsgManager.getInstance().sendMessage(new Msg(type,nCount,0,list_Guide));
			}else
			{
				MsgManager.getInstance().sendMessage(new Msg(type,0,nCode,null));
			}
		}catch(Exception e)
		{
			KasLog.error("SNS_Guide", "error "+e.toString());
			// Any read or JSON failure, including a missing code or message key, reports status
			// 1001 with no list.
			MsgManager.getInstance().sendMessage(new Msg(type,0,1001,null));
		}
	}
	/**
	 * 方法描述：解析订阅
	 * @param _input
	 * void
	 */
	public static void parseGuideSubscribe(InputStream _input)
	{
		KasLog.debug("SNS_Guide", "parseGuideSubscribe");
		IMsg.TYPE type=IMsg.TYPE.TYPE_GUIDE_SUBSCRIBE_COMPLETE;
		try
		{ 
			BufferedReader reader = new BufferedReader(new InputStreamReader(_input, "UTF-8")); 
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line);
			}
			String data=sb.toString();
			if(data!=null)
				data=data.replaceAll("\ufeff", "");//该字符（EF BB BF）是BOM的UTF-8
			KasLog.info("SNS_Guide", "json = "+data);
			JSONObject json=new JSONObject(data);
			int nCode=json.getInt("code");
			String message=json.getString("message");
			KasLog.info("SNS_Guide", "code = "+nCode+" message="+message);			
			// The reply has the same shape as the getall reply, but each entry fills a
			// ChannelItem's id, title, desc and logo.
			if(nCode==0 && json.has("data"))
			{
				JSONArray array=json.getJSONArray("data");
				int nCount=array.length();
				List<ChannelItem> list_Channel=new ArrayList<ChannelItem>();
				for(int i=0;i<nCount;i++)
				{
					ChannelItem channel=new ChannelItem();
					JSONObject item=(JSONObject)array.opt(i);
					if(item.has("id"))
						channel.id=String.valueOf(item.getInt("id"));
					if(item.has("title"))
						channel.title=item.getString("title");
					if(item.has("desc"))
						channel.desc=item.getString("desc");
					if(item.has("logo"))
						channel.logo=item.getString("logo");
					list_Channel.add(channel);
				}
				KasLog.info("SNS_Guide", "parser sucess");
				MsgManager.getInstance().sendMessage(new Msg(type,nCount,0,list_Channel));
			}else
			{
				MsgManager.getInstance().sendMessage(new Msg(type,0,nCode,null));
			}
		}catch(Exception e)
		{
			KasLog.error("SNS_Guide", "error "+e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type,0,1001,null));
		}
	}
	/**
	 * 方法描述：简单错误处理
	 * @param _status
	 * @param _operator
	 * void
	 */
	public static void notifyGuideError(int _status,SNSOperator _operator)
	{
		// Only the two guide operator types produce a message, and any other optType sends
		// nothing; _status becomes the message status, with count 0 and no list.
		if(_operator.optType==SNSConstants.OPT_TYPE.GUIDEGETALL)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GUIDE_GETALL_COMPLETE,0,_status,null));
		}else if(_operator.optType==SNSConstants.OPT_TYPE.GUIDESUBSCRIBE)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GUIDE_SUBSCRIBE_COMPLETE,0,_status,null));
		}
	}
}
