/*
 * Fetches a video's playable address from the SNS platform in two ways. requestPlayUrl builds a
 * signed GET query, runs it on its own HttpClient and parses the XML reply into a VideoInfo that
 * it returns directly. createPlayUrlOperator only builds a signed SNSOperator, and
 * parsePlayUrlResponse reports the outcome of such a reply as a TYPE_GETVIDEOSOURCE message
 * instead of returning it. Both signing paths hash the secret followed by the joined parameters
 * and append appsig afterwards, so appsig itself is not signed. notifyPlayUrlError sends the same
 * message type when no reply is parsed.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.consts.Global;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * @ClassName: SNS_GetVideoPlayURL 
 * @Description: sns 平台接口，获取视频播放地址
 */
public class SNS_GetVideoPlayURL
{
	/**
	 * LOG的标识
	 */
	private static final String logTag=KasLog.makeTag("SNS_GetVideoPlayURL");
	/**
	 * 方法描述：同步获取播放地址
	 * @param itemid
	 * @param sourceid
	 * @param videokey
	 * @param useragent
	 * @param url
	 * @return
	 * VideoInfo
	 */
	public static VideoInfo requestPlayUrl(String itemid,String sourceid,String videokey,String useragent,String url)
	{
		VideoInfo vi=null;
		// Without a source id or a video key no request is made and null is returned.
		if(sourceid==null || videokey==null)
			return vi;
		KasLog.info(logTag,"createRequest() <-----");
		if((useragent == null) || useragent.equals(""))
		{
		}
		List<NameValuePair> params= new ArrayList<NameValuePair>();
		// The server base comes from SNSManager's uid, and the Global.onServer default applies
		// only when uid is null or empty; the encoded query is appended directly, so the base must
		// carry its own '?'.
		String serverName=SNSManager.getInstance().uid;
		if((null==serverName) || (0==serverName.length()))
		{
			serverName=Global.onServer("http://video.vendor.example:80/osm-video/osmvideo?");
		}
		params.add(new BasicNameValuePair("method","video.getplayurl"));//获取视频原始播放地址
		params.add(new BasicNameValuePair("videokey",videokey));
		params.add(new BasicNameValuePair("sourceid",sourceid));
		params.add(new BasicNameValuePair("weburi",url));
		// sdk=1 is added only for sources that KasUtil.isSdkSource accepts, and it is added before
		// signing, so appsig covers it.
		if(KasUtil.isSdkSource(sourceid))
			params.add(new BasicNameValuePair("sdk","1"));
		params.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("token",SNSManager.getInstance().getToken()));
		params.add(new BasicNameValuePair("apksource",KasUtil.getApkSource(null)));

		// The signature is the MD5 of the secret followed by the parameters joined in insertion
		// order; adding or reordering parameters before this line changes what the server must
		// verify.
		String appsig=MD5Digest.hash("YOUR_APP_SECRET"+KasUtil.joinParams(params));
		params.add(new BasicNameValuePair("appsig",appsig));
		String str=	serverName+
					URLEncodedUtils.format(params, "UTF-8");
		// 地址中含有token，只记录服务器地址
		KasLog.info(logTag, "URL = "+serverName);
		// URLEncodedUtils percent-encodes every value, e.g. a weburi containing '&' becomes %26
		// and cannot split the query.
		HttpGet httpRequest = new HttpGet(str);
		InputStream content=null;  
        HttpClient httpclient=new DefaultHttpClient();  
        HttpResponse response;
		try {
			response = httpclient.execute(httpRequest);
			// Only a 200 status yields a body to parse; any other status, or a protocol or I/O
			// failure caught below, leaves content null and the method returns null.
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode())
			{
				HttpEntity entity=response.getEntity();
				content=entity.getContent();
			}            
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(null != content){
			// The body is parsed and closed before the connection manager is shut down, which
			// releases the client's connections.
			vi=parseVideoInfo(content);
			try {
				content.close();
			} catch (IOException e) {
			}
		}
		// Each call creates and shuts down its own client, so calls share no connection state.
		httpclient.getConnectionManager().shutdown();
		KasLog.info(logTag,"createRequest() ----->");
		return vi;
	}
	/**
	 * 方法描述：通过sns平台获取播放地址
	 * @param videokey
	 * @param sourceid
	 * @return
	 * SNSOperator
	 */
	public static SNSOperator createPlayUrlOperator(String videokey,String sourceid) 
	{
		KasLog.info(logTag,"createRequest() <-----");
		// Nothing is sent here; the returned operator carries the method, token, parameters and
		// appsig for whatever executes it.
		SNSOperator operator=new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.GETVIDEOPLAYURL);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setMethod("video.getvideoplayurl");
		operator.setToken(SNSManager.getInstance().getToken());
		// The video key is sent as itemid here, whereas requestPlayUrl sends it as videokey.
		operator.addParam("itemid",videokey);
		operator.addParam("useragent","Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");
		if(KasUtil.isSdkSource(sourceid))
			operator.addParam("sdk","1");
		operator.addParam("appkey","YOUR_APP_KEY");
		// The signature covers itemid, useragent, the optional sdk and appkey in that order;
		// appsig is appended afterwards and so is excluded.
		String str=KasUtil.joinParams(operator.params);
		String appsig=MD5Digest.hash("YOUR_APP_SECRET"+str);
		operator.addParam("appsig",appsig);
		// requestId is the video key parsed as an integer, which parsePlayUrlResponse and
		// notifyPlayUrlError turn back into the itemId of the VideoInfo they report.
		operator.requestId=KasUtil.parseInt(videokey);//requestid
		KasLog.info(logTag, "URL = "+SNSManager.getInstance().uid+str+"&appsig="+appsig);
		KasLog.info(logTag,"createRequest() ----->");
		return operator;
	}
	/**
	 * 方法描述：parse stream
	 * @param stream
	 * @return
	 * VideoInfo
	 */
	private static VideoInfo parseVideoInfo(InputStream stream) 
	{
		KasLog.debug(logTag,"parseResponse() <-----");		
		KasLog.info(logTag, "SNSManager [parseGetVideoSourceResponse]!");
		VideoInfo vi=null;
		DocumentBuilder db=null;
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			try {
				// 不解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}
			// If the factory cannot build a parser, db stays null, the parse below throws, and the
			// catch-all turns that into a null result.
			db=factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}
		try {
			Element element=db.parse(new InputSource(stream)).getDocumentElement();
			String rsp=element.getAttribute("rc");
			// Any rc other than the exact string "0" counts as failure; DOM getAttribute returns
			// an empty string for a missing attribute, so a reply without rc also fails here.
			if((rsp==null) || ((rsp.compareTo("0")!=0)))
			{
				KasLog.debug(logTag,"parseResponse() ----->");
				return vi;//解析数据错误
			}
			KasLog.info(logTag, "SNSManager [parseGetVideoSourceResponse],succeed!");
			vi=new VideoInfo();
			//解析消息头
			NodeList nlList_header = element.getElementsByTagName("header");
			// Each header element adds one pair: its first child's node name is the key and the
			// text of the first element with that name is the value, e.g.
			// <header><ua>X</ua></header> adds ua=X.
			if(nlList_header!= null && nlList_header.getLength()>0){
				for(int i=0;i<nlList_header.getLength();i++){
					Element e=(Element)nlList_header.item(i);
					if(e != null){
						String key = null;
						String value = null;
						// 若有子节点
						if(e.getFirstChild() != null){
							key = e.getFirstChild().getNodeName();
							value = e.getElementsByTagName(key).item(0).getFirstChild().getNodeValue();
							KasLog.debug(logTag, "header key="+key+" value="+value);
							vi.addHeader(key,value);
						}
					}
				}
			}
			String vs=null;
			String vd=null;
			String site=null;
			String vid=null;
			// Only the first source element is read, and within it only the first uri, duration,
			// site and vid; getElementsByTagName searches all descendants, not only direct
			// children.
			NodeList nlList = element.getElementsByTagName("source");
			if(nlList!= null && nlList.getLength()>0){
				Element element_source=(Element)nlList.item(0);
				//uri
				NodeList childNodes;
				NodeList nlList_video = element_source.getElementsByTagName("uri");
				if(nlList_video!= null && nlList_video.getLength()>0){
					Element e_video=(Element)nlList_video.item(0);
					childNodes = e_video.getChildNodes();
					if (childNodes != null) {
						// The uri text is concatenated from every child node, so a value split
						// into a text piece "abc" and a CDATA piece "def" becomes "abcdef".
						for (int j = 0; j < childNodes.getLength(); j++) {
							 //CDATA类型也是TEXT类型的一种，同样会被当成一个单独的节点，所以这里需要加个判断。
                            if (childNodes.item(j) != null) {
                                 if (vs == null) {
                                	 vs= childNodes.item(j).getNodeValue();
                                 } else {
                                	 vs+= (childNodes.item(j).getNodeValue());
                                 }
                            }
						}
					}
				}
				//duration
				NodeList nlList_duration = element_source.getElementsByTagName("duration");
				if(nlList_duration!= null && nlList_duration.getLength()>0){
					Element e_duration=(Element)nlList_duration.item(0);
					if(e_duration.getFirstChild() != null)
						vd = e_duration.getFirstChild().getNodeValue();
				}
				//site
				NodeList nlList_site = element_source.getElementsByTagName("site");
				if(nlList_site!= null && nlList_site.getLength()>0){
					Element e_site=(Element)nlList_site.item(0);
					if(e_site.getFirstChild() != null)
						site = e_site.getFirstChild().getNodeValue();
				}
				//vid
				NodeList nlList_vid = element_source.getElementsByTagName("vid");
				if(nlList_vid!= null && nlList_vid.getLength()>0){
					Element e_vid=(Element)nlList_vid.item(0);
					if(e_vid.getFirstChild() != null)
						vid = e_vid.getFirstChild().getNodeValue();
				}
			}
			// A result needs a uri and at least one of duration or vid, while site is optional;
			// otherwise null is returned even though rc was "0".
			if((null == vs) || ((null == vd) && (null == vid)))
				vi=null;
			else
			{
				vi.uri=vs;
				// also under the name the download thread reads (DownloadThread: url, as the parser's answer holds it)
				vi.url=vs;
				vi.duration=vd;
				vi.site=site;
				vi.vid=vid;
				KasLog.info(logTag, "response vs is:"+vs);
			}
		}catch(Exception e)
		{
			KasLog.info(logTag, e.getMessage());
			return null;
		}
		KasLog.debug(logTag,"parseResponse() ----->");
		return vi;
	}
	/**
	 * 方法描述：处理返回的文档，主要获取rc码，判断请求是成功了还是失败了
	 * @param stream
	 * @return
	 * boolean
	 */
	public static boolean parsePlayUrlResponse(InputStream stream, SNSOperator operator) 
	{
		KasLog.debug(logTag,"parseResponse() <-----");
		// The VideoInfo is created before parsing so that every message this method sends carries
		// at least the itemId derived from operator.requestId.
		VideoInfo vi=new VideoInfo();
		// operator.status is passed as the third Msg argument in every message sent below.
		int nRequestID=operator.status;
		vi.itemId=Integer.toString(operator.requestId);
		KasLog.info(logTag, "SNSManager [parseGetVideoSourceResponse]!");
		DocumentBuilder db=null;
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			try {
				// 不解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}
			db=factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}
		try {
			Element element=db.parse(new InputSource(stream)).getDocumentElement();
			String rsp=element.getAttribute("rc");
			if(rsp!=null)
			{
				int nRcCode=0;
				// A non-zero rc is forwarded through KasUtil.parseInt as the message code, with
				// only itemId filled in.
				if(rsp.compareTo("0")!=0)
				{
					nRcCode=KasUtil.parseInt(rsp);
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,nRcCode,nRequestID,vi));
				}else
				{
					KasLog.info(logTag, "SNSManager [parseGetVideoSourceResponse],succeed!");

		            // 获取itemid节点  	
					NodeList nlList_videoId = element.getElementsByTagName("itemid");
					// The reply's itemid element is required for success, and it replaces the
					// requestId-based itemId in the message.
					String videoid=null;
					if(nlList_videoId!= null && nlList_videoId.getLength()>0){
						Element e = (Element)nlList_videoId.item(0);
						if(e.getFirstChild() != null)
							videoid=e.getFirstChild().getNodeValue();
					}
					String vs=null;
					String vd=null;
					String site=null;
					String vid=null;
					NodeList nlList = element.getElementsByTagName("source");
					if(nlList!= null && nlList.getLength()>0){
						Element element_source=(Element)nlList.item(0);
						//uri
						NodeList childNodes;
						NodeList nlList_video = element_source.getElementsByTagName("uri");
						if(nlList_video!= null && nlList_video.getLength()>0){
							Element e_video=(Element)nlList_video.item(0);
							childNodes = e_video.getChildNodes();
							if (childNodes != null) {
								for (int j = 0; j < childNodes.getLength(); j++) {
									//CDATA类型也是TEXT类型的一种，同样会被当成一个单独的节点，所以这里需要加个判断。
		                            if (childNodes.item(j) != null) {
		                                 if (vs == null) {
		                                	 vs= childNodes.item(j).getNodeValue();
		                                 } else {
		                                	 vs+= (childNodes.item(j).getNodeValue());
		                                 }
		                            }
								}
							}
						}
						//duration
						NodeList nlList_duration = element_source.getElementsByTagName("duration");
						if(nlList_duration!= null && nlList_duration.getLength()>0){
							Element e_duration=(Element)nlList_duration.item(0);
							if(e_duration.getFirstChild() != null)
								vd = e_duration.getFirstChild().getNodeValue();
						}
						//site
						NodeList nlList_site = element_source.getElementsByTagName("site");
						if(nlList_site!= null && nlList_site.getLength()>0){
							Element e_site=(Element)nlList_site.item(0);
							if(e_site.getFirstChild() != null)
								site = e_site.getFirstChild().getNodeValue();
						}
						//vid
						NodeList nlList_vid = element_source.getElementsByTagName("vid");
						if(nlList_vid!= null && nlList_vid.getLength()>0){
							Element e_vid=(Element)nlList_vid.item(0);
							if(e_vid.getFirstChild() != null)
								vid = e_vid.getFirstChild().getNodeValue();
						}						
					}
					// Success needs a uri, an itemid and at least one of duration or vid;
					// otherwise code 1001 is sent, keeping the reply's itemid when one was found.
					if((null == vs) || (null == videoid) || ((null == vd) && (null == vid)))
					{
						if(null != videoid)
						{
							vi.itemId=videoid;
						}
						MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,1001,nRequestID,vi));
					}
					else
					{
						vi.uri=vs;
						vi.duration=vd;
						vi.itemId=videoid;
						// also under the names the players read (PlayerViewBase: id, KasXMLParser.buildPlayUrl: playUrl)
						vi.id=videoid;
						vi.playUrl=vs;
						vi.site=site;
						vi.vid=vid;
						// Code 0 marks success, and the receiver gets the filled VideoInfo.
						MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,0,nRequestID,vi));
						KasLog.info(logTag, "response vs is:"+vs);
					}
				}
			}else
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,1001,nRequestID,vi));
		}catch(SAXException e)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,1001,nRequestID,vi));
			KasLog.info(logTag, e.getMessage());
			// XML and read errors also report 1001; the method returns true on these paths as on
			// the normal ones, so the return value does not signal failure.
			return true;
		}catch (IOException e) 
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,1001,nRequestID,vi));
			return true;
		}
		KasLog.debug(logTag,"parseResponse() ----->");
		return true;
	}
	/**
	 * 方法描述：请求错误，解析错误号，填充数据发送消息
	 * @param operator
	 * @param nRcCode
	 * void
	 */
	public static void notifyPlayUrlError(SNSOperator operator,int nRcCode)
	{
		// Used when no reply is parsed: nRcCode becomes the message code and the VideoInfo holds
		// only the itemId from requestId, the same shape parsePlayUrlResponse sends for a non-zero
		// rc.
		VideoInfo vi=new VideoInfo();
		int nStatus=operator.status;
		vi.itemId=Integer.toString(operator.requestId);
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,nRcCode,nStatus,vi));
	}
}
