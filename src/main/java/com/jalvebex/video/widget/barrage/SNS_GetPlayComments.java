/*
 * Fetches time-stamped bullet comments for one video item from a server and caches them by play
 * second, so a player can poll them second by second. The player calls getPlayComments with the
 * current second. When that second falls outside the cached window [mStartTime, mEndTime], or lies
 * within 5 seconds of its end, a signed POST is built by createRequest and submitted to a
 * three-thread pool as a GPCRunnable. On the worker thread, process sends it, parseResponse runs
 * the SAX handler over the XML reply, and buildCommentMap replaces the cache and moves the window.
 * mbRequesting blocks new submissions while one is pending, mRequestSeq lets a worker skip a
 * superseded request, and updatePlayComment adds local comments to the same map.
 */
package com.jalvebex.video.widget.barrage;


import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/******************************
 * 
 * 获取视频评论信息相关操作类
 *
 ******************************/
public class SNS_GetPlayComments
{
	private static final String TAG = KasLog.makeTag("SNS_GetPlayComments");
	//视频评论 Instance
	private static SNS_GetPlayComments m_Instance = null;
	// 表示所有的http请求operator的集合
	private static final ExecutorService m_ExecutorService = Executors.newFixedThreadPool(3);
	// HTTP client
	private static HttpClient mHttpClient = null;
	// 数据缓存
	private HashMap<Integer, ArrayList<TextStyle>> mCommentMap = null;
	/**
	 * Lower bound of the cached window: the play second of the request whose successful reply last
	 * loaded the cache.
	 */
	private int mStartTime = 0;
	/**
	 * Upper bound of the cached window; 0 means nothing is loaded yet, and Integer.MAX_VALUE means
	 * the server reported no comments beyond the cache, which stops auto-fetching.
	 */
	private int mEndTime = 0;
	private String mItemId = null;
	private String mItemType = null;
	/**
	 * True from the moment a fetch is submitted until process finishes it; while true,
	 * getPlayComments submits nothing.
	 */
	private boolean mbRequesting = false;
	/**
	 * Starts at -1 so the first poll never matches; a repeated poll of the same second returns
	 * null and sends nothing, so each second's comments are handed out once.
	 */
	private int mLastPlayTime = -1;
	/**
	 * Incremented on every submission; process compares it with the operator's sequence to skip
	 * requests that a newer one has replaced.
	 */
	private int mRequestSeq = 0;
	
	
	/** 
	 * @Title : 获取视频评论信息实例对象
	 * @param itemid 视频上的itemid
	 * @param itemtype 视频上的itemtype
	 * @return SNS_GetPlayComments 获取视频评论对应实例对象
	 * @throws 
	*/
	public static SNS_GetPlayComments getInstance(String itemid,String itemtype)
	{
		// m_Instance 从不被赋值，因此每次都会创建新的实例
		return null == m_Instance ? new SNS_GetPlayComments(itemid,itemtype) : m_Instance;
	}
	
	
	/**
	 * The map is created here so lookups work at once; both times start at 0, so the first poll
	 * always falls into the request branch.
	 */
	public SNS_GetPlayComments(String itemid,String itemtype)
	{
		mItemId = itemid;
		mItemType = itemtype;
		mCommentMap = new HashMap<Integer, ArrayList<TextStyle>>();
	}

	/** 
	 * @Title : 重新初始化
	 * @param itemid 视频上的itemid
	 * @param itemtype 视频上的itemtype
	 * @return void 
	 * @throws 
	*/
	public synchronized void reset(String itemid,String itemtype)
	{
		// Prepares the same object for another item. Clearing mbRequesting lets the next poll
		// submit immediately, even while an older fetch is still running.
		mItemId = itemid;
		mItemType = itemtype;
		mStartTime = 0;
		mEndTime = 0;
		mbRequesting = false;
		mLastPlayTime = -1;
		mRequestSeq = 0;
		
		// The existing map is cleared in place rather than replaced.
		if(null != mCommentMap)
		{
			mCommentMap.clear();
		}
		else
		{
			mCommentMap = new HashMap<Integer, ArrayList<TextStyle>>();
		}
	}
	
	/** 
	 * @Title : 查看当前评论数据
	 * @param playTime 评论显示的时间
	 * @return ArrayList<TextStyle> 显示的评论数据
	 * @throws 
	*/
	public synchronized ArrayList<TextStyle> getPlayComments(int playTime)
	{
		ArrayList<TextStyle> list = null;

		// A null type, or types "2" and "3", make the method return null without sending any
		// request.
		if(null == mItemType)
		{
			KasLog.error(TAG, "item type is null!!! ");
		}
		else if(mItemType.equals("3") || mItemType.equals("2"))
		{
			KasLog.error(TAG, "invalid item type : " + mItemType);
		}
		else if(playTime == mLastPlayTime)
		{
			KasLog.error(TAG, "Same time!");
		}
		else
		{
			mLastPlayTime = playTime;
			
			KasLog.info(TAG, "getPlayComments : mStartTime = " + mStartTime + "  mEndTime = " + mEndTime + "  playTime = " + playTime);

			// The cache answers only when something is loaded and playTime lies inside the window;
			// for example, a request at 30 whose reply ends at second 95 gives a window of 30..95.
			if(mEndTime !=0 && playTime <= mEndTime && playTime >= mStartTime)
			{
				// 更新数据
				if(!mbRequesting && playTime + 5 >= mEndTime && mEndTime < Integer.MAX_VALUE)
				{
					KasLog.info(TAG, "start auto get");
					// 200 matches the threshold buildCommentMap uses to decide whether the server
					// has more comments.
					GPCOperator operator = createRequest(mItemId,mItemType,playTime,200);
					if(operator != null)
					{
						operator.playTime = playTime;
						mRequestSeq++;
						operator.sequence = mRequestSeq;
						this.m_ExecutorService.submit(new GPCRunnable(this,operator));
					}
					mbRequesting = true;
				}
				
				 // 从缓存中检索对应时间的评论
				if(mCommentMap != null && mCommentMap.size() > 0)
				{
					// Null when no comment exists at exactly this second. The returned list is the
					// cached object itself, so later updatePlayComment calls for that second add
					// to it.
					list = mCommentMap.get(playTime);
					/** 输出信息 */
					if(KasLog.isEnabled())
					{
						if(list != null && list.size() > 0)
						{
							// This log string is built only when logging is enabled, so normal
							// polling avoids the concatenation.
							String str = new String();
							for(int i=0; i < list.size(); i++)
							{
								str += list.get(i).background + "//";
							}
							KasLog.info(TAG, "get data from map. str = " + str);
						}
						else
						{
							KasLog.debug(TAG, "No data in map at time: " + playTime);		
						}
					}
				}
				else
				{
					KasLog.error(TAG, "No data");
				}
			}
			else
			{
				// 请求新的数据
				if (!mbRequesting)
				{
					KasLog.info(TAG, "request new data from server");
					GPCOperator operator = createRequest(mItemId,mItemType,playTime,200);

					if(operator != null)
					{
						operator.playTime = playTime;
						mRequestSeq++;
						operator.sequence = mRequestSeq;
						this.m_ExecutorService.submit(new GPCRunnable(this,operator));
					}
					mbRequesting = true;
				}
			}
		}
		return list;
	}
	
	/** 
	 * @Title : 更新当前播放时间的评论内容
	 * @param time
	 * @param style
	 * @return void 
	 * @throws 
	*/
	public synchronized void updatePlayComment(int time, TextStyle style) 
	{
		KasLog.info(TAG,"updatePlayComment() <-----");
		// Negative seconds and null styles are ignored.
		if(time < 0 || style==null || mCommentMap == null)
		{
			return;
		}
		KasLog.debug(TAG, "playtime=" + time + "  str=" + style.background);

		if (mCommentMap.containsKey(time)) 
		{
			// 已有本秒评论数据
			ArrayList<TextStyle> comments = mCommentMap.get(time);
			// At most 20 comments are kept per second, so a 21st is dropped silently; the first
			// comment for a new second is always accepted. buildCommentMap applies the same cap.
			if(comments.size()<20)//每秒最多保留20条
			{
				comments.add(style);
				mCommentMap.put(time, comments);
			}
		}
		else 
		{
			ArrayList<TextStyle> comments = new ArrayList<TextStyle>();
			comments.add(style);
			mCommentMap.put(time, comments);
		}
		
		KasLog.info(TAG,"updatePlayComment() ----->");
	}
	
	/**
	 * Connect and read timeouts are 20 seconds and the socket buffer is 16 KB. Only plain http on
	 * port 80 is registered. A thread-safe connection manager is used because the three pool
	 * threads share this one static client.
	 */
	private static HttpClient createHttpClient()
	{
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParams, 20*1000);
		int sockBufferSize = 16384;
		HttpConnectionParams.setSocketBufferSize(httpParams, sockBufferSize);
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
		
	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		HttpClient client = new DefaultHttpClient(cm,httpParams);
		
		return client;
	}
	
	/**
	 * Returns null when itemid is null; a null itemtype is sent as "0".
	 */
	private GPCOperator createRequest(String itemid,String itemtype,int playTime,int pcount)
	{
		KasLog.info(TAG, "createRequest() <-----");
		GPCOperator operator = null;
		if(null == itemid)
		{
			operator = null;
		}
		else
		{
			operator = new GPCOperator();
			operator.setUrl(SNSManager.getInstance().uid);
			operator.setMethod("video.getplaycomments");
			operator.setToken(SNSManager.getInstance().getToken());
			operator.addParam("itemid", itemid);
			if(null != itemtype)
			{
				operator.addParam("itemtype", itemtype);
			}
			else
			{
				operator.addParam("itemtype", "0");
			}
			// Parameter order matters: apksource, method, token, itemid, itemtype, appkey,
			// playtime and pcount are all added before the signature is computed over them, so
			// anything added after appsig is not covered by it.
			operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
			operator.addParam("playtime", Integer.valueOf(playTime).toString());	
			operator.addParam("pcount", Integer.valueOf(pcount).toString());
			
			// 签名: MD5(固定前缀 + 参数串)
			String urlFilter = KasUtil.buildParamString(operator.params);
			// The MD5 is taken over a fixed prefix followed by the parameter string built from
			// every parameter added so far, and is then sent as the last parameter, appsig.
			String sig = MD5Digest.hash("APP_SECRET_PLACEHOLDER" + urlFilter);
			operator.addParam("appsig", sig);
			KasLog.info(TAG, "URL = " + SNSManager.getInstance().uid + "&appsig=" + sig );
			KasLog.info(TAG, "createRequest() ----->");
		}
		return operator;
	}
	
	/** 
	 * @Title : 解析返回数据
	 * @param inStream 返回的数据流
	 * @param operator 
	 * @return boolean 
	 * @throws 
	*/
  	private boolean parseResponse(InputStream inStream,GPCOperator operator)
	{
		KasLog.info(TAG, "parseResponse() <-----");
		SAXParserFactory sax_factory = SAXParserFactory.newInstance();
		// 尽量禁止外部实体，不支持时忽略
		try
		{
			// External general and parameter entities are switched off; a parser that does not
			// support these features raises an exception, which is ignored.
			sax_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
		}
		SAX_GetPlayComments saxhandler = new SAX_GetPlayComments();
		SAXParser sax_parser = null;
		try
		{
			sax_parser = sax_factory.newSAXParser();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		XMLReader xmlReader = null;

		try
		{
			xmlReader = sax_parser.getXMLReader();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		xmlReader.setContentHandler(saxhandler);
		InputSource inputSource = new InputSource(inStream);
		try
		{
			// If parsing throws, the exception is printed and parsing stops, but whatever the
			// handler collected before that still goes through the rc check below.
			xmlReader.parse(inputSource);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SAXException se)
		{
			se.printStackTrace();
		}
		catch (Exception fe)
		{
		}
		String rc = saxhandler.rc;
		KasLog.debug(TAG, "RC = " + rc);
		// Only a response whose rc parses to 0 changes state. It locks on this because it runs on
		// a pool thread while getPlayComments runs on the caller's thread. mStartTime moves to the
		// request's second before the list is checked.
		if (null != rc && KasUtil.toInt(rc) == 0) synchronized (this)
		{
			CommentInfo commentInfo = saxhandler.commentInfo;
			mStartTime = operator.playTime;
			if(commentInfo != null)
			{
				if(null==commentInfo.commentList || commentInfo.commentList.size()==0)
				{
					// An empty list opens the window from mStartTime onward with no end, so no
					// further fetch happens; the earlier map entries are left in place.
					mEndTime = Integer.MAX_VALUE;
					KasLog.error(TAG, "comment list size is 0");
				}
				else
				{
					// 使用Map形式对视频评论进行缓存
					buildCommentMap(commentInfo.commentList);
				}
			}
		} 
		
		if(saxhandler != null)
			saxhandler.release();
		KasLog.info(TAG, "parseResponse() ----->");
		// Every path returns true, and process does not use the value.
		return true;
	}
	
	/** 
	 * @Title : 获取评论数据处理
	 * @param operator 
	 * @return void 
	 * @throws 
	*/
	private void process(GPCOperator operator)
	{
		KasLog.info(TAG, "process() <-----");
		// A request replaced by a newer submission returns here before any network work; because
		// this return comes before the try, the finally block is skipped and mbRequesting stays as
		// the newer request set it.
		if (operator.sequence != mRequestSeq)
		{ 
			KasLog.error(TAG,"different thread process!");
			return;
		}

		HttpPost httpRequest = new HttpPost();
		httpRequest.setURI(URI.create(operator.url));
		try
		{
			// The parameters go as a UTF-8 form body. gzip is accepted, and
			// KasUtil.getUngzippedStream unwraps the reply below.
			httpRequest.setEntity(new UrlEncodedFormEntity(operator.params, "UTF-8"));
			httpRequest.addHeader("Accept-Encoding", "gzip");
		}
		catch (IOException io)
		{
		}

		try
		{
			// The shared static client is created on first use.
			if(null == mHttpClient)
			{
				mHttpClient = createHttpClient();
				if(null == mHttpClient)
				{
					KasLog.error(TAG, "SNSManager [schedule] can not get the mHttpClient");
					return;
				}
			}
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);// 执行

			int returnCode = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 reply is parsed; other statuses are logged, and their body is consumed
			// below so the connection returns to the manager.
			if (HttpStatus.SC_OK == returnCode)
			{
				KasLog.debug(TAG, "schedule OK");
				InputStream in = null;
				HttpEntity httpEntity = httpResponse.getEntity();
				try
				{
					in = httpEntity.getContent();
					in = KasUtil.getUngzippedStream(httpResponse, in);
				}
				catch (IllegalStateException e1)
				{
					e1.printStackTrace();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				parseResponse(in, operator);
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else if (HttpStatus.SC_GATEWAY_TIMEOUT == returnCode)
			{
				KasLog.error(TAG, "[schedule] gateway  time out!");
			}
			else
			{
				KasLog.error(TAG, "[schedule] network error!");
			}
			if (HttpStatus.SC_OK != returnCode && null != httpResponse.getEntity())
			{
				httpResponse.getEntity().consumeContent();
			}
		}
		catch (IOException e)
		{
			KasLog.error(TAG, "[schedule] exception caught!");
			KasLog.error(TAG, "the exception is :" + e.toString());
		}
		catch (IllegalStateException e)
		{
			KasLog.error(TAG, "[schedule] System error!");
		}
    	catch(Exception e)
    	{
    		KasLog.error(TAG, "[schedule] System error!");
    	}
		finally
		{
			// Runs whatever the outcome, including timeouts, so the next poll outside the window
			// can send again.
			mbRequesting = false;
		}
		
		KasLog.info(TAG, "process() ----->");
	}
	
	/** 
	 * @Title : 记录服务器返回的评论数据
	 * @param list 服务器返回视频评论数据
	 * @return void 
	 * @throws 
	*/
	private void buildCommentMap(ArrayList<CommentItemInfo> list)
	{
		if(null == list || list.size() == 0 || null == mCommentMap)
			return;
		
		KasLog.info(TAG, "makeCommentMap() <-----");
		
		// 清空原有数据
		mCommentMap.clear();
		
		int len = list.size();
		
		//不足200条时认为没有更多数据
		if(len<200)
			mEndTime = Integer.MAX_VALUE;//没有更多了，置为最大值，以后不用再请求了
		for (int i = 0; i < len; i++) 
		{
			CommentItemInfo info = list.get(i);
			
			if(len>=200 && (i==list.size()-1)) //设置结束时间
			{
				mEndTime = KasUtil.toInt(info.playTime);
				KasLog.info(TAG, "mEndTime = " + mEndTime);
			}
			// Items are grouped by their play second, keeping at most 20 per second, the same cap
			// updatePlayComment applies.
			if (mCommentMap.containsKey(KasUtil.toInt(info.playTime)))
			{
				ArrayList<TextStyle> comments = mCommentMap.get(KasUtil.toInt(info.playTime));
				if(comments.size()<20)
				{
					comments.add(info.style);
					mCommentMap.put(KasUtil.toInt(info.playTime), comments);
				}
			}
			else
			{
				ArrayList<TextStyle> comments = new ArrayList<TextStyle>();
				comments.add(info.style);
				mCommentMap.put(KasUtil.toInt(info.playTime), comments);
			}
		}
		
		KasLog.info(TAG, "makeCommentMap() ----->");
	}
	
	/**
	 * One request: the url comes from SNSManager's uid, params keep their insertion order for
	 * signing, and getPlayComments sets playTime and sequence after creation. Every setter returns
	 * 0.
	 */
	private class GPCOperator
	{
		public String url = null;
		
		public int playTime = 0;
		
		public int sequence = 0;
		
		/**
		 * 协议的参数
		 */
		public List<BasicNameValuePair> params = null;
		
		public GPCOperator()
		{
			// apksource is added first, so it is part of the signed parameter string.
			params = new ArrayList<BasicNameValuePair>();
			
			//添加 apksource标识
			params.add(new BasicNameValuePair("apksource", KasUtil.getApkSource(null)));
		}
		
		public int setUrl(String sUrl)
		{
			url = sUrl;
			return 0;
		}

		public int setMethod(String sMethod)
		{
			KasLog.info("GPCOperator", "method=" + sMethod);
			params.add(new BasicNameValuePair("method", sMethod));
			return 0;
		}
		
		public int addParam(String key, String value)
		{
			KasLog.info("GPCOperator", key + "=" + value);
			params.add(new BasicNameValuePair(key, value));
			return 0;
		}

		public int setToken(String sToken)
		{
			params.add(new BasicNameValuePair("token", sToken));
			return 0;
		}

	}
	
	/** 
	 * 视频评论数据请求任务
	*/
	private class GPCRunnable implements Runnable
	{
		private GPCOperator operator = null;
		
		private SNS_GetPlayComments owner = null;
		
		public GPCRunnable(SNS_GetPlayComments owner,GPCOperator operator)
		{
			this.owner = owner;
			this.operator = operator;
		}

		/**
		 * Runs process on a pool thread; a null operator is skipped.
		 */
		@Override
		public void run()
		{
			if (this.operator != null)
			{
				owner.process(operator);
			}
		}
	}
	
	/**
	 * The flags record which element's text is arriving. characters appends text to currentItem
	 * only inside a comment under response. When a comment ends, the item is filled with defaults,
	 * added to commentInfo.commentList and replaced by a new item. Names are matched
	 * case-insensitively, except fontsize, fontcolor and styleparams, which must be exact.
	 */
	private class SAX_GetPlayComments extends DefaultHandler
	{
		/*
		 * 不考虑多重嵌套的xml结构，按元素名判断其父节点
		 */

		// 是不是正在内容块的标识
		private boolean inResponse = false;

		private boolean inComment = false;

		private boolean inContent = false;

		private boolean inCommentId = false;

		private boolean inCommentTime = false;

		private boolean inHeadIcon = false;

		private boolean inUsername = false;

		private boolean inPlayTime = false;
		
		private boolean inTotalCount = false;
		
		private boolean inGender = false;
		
		private boolean inMsg = false;
		
		private boolean inFontSize = false;
		
		private boolean inFontColor = false;
		
		private boolean inStyleParams = false;
			
		/**
		 * Taken from the response element's rc attribute; parseResponse accepts the reply only
		 * when this is 0.
		 */
		protected String rc = null;
		
		protected CommentItemInfo currentItem = null;
		
		protected CommentInfo commentInfo = null;
		
		/**
		 * Collects the styleparams text, which is parsed as JSON when that element ends; it is
		 * emptied at the end of both styleparams and comment.
		 */
		private String styleBuffer = "";
		
		public SAX_GetPlayComments()
		{
			this.commentInfo = new CommentInfo();
			this.currentItem = new CommentItemInfo();
		}

		public void release()
		{
			if(currentItem!=null)
			{
				currentItem.release();
				currentItem = null;
			}
			if(commentInfo!=null)
			{
				commentInfo.release();
				commentInfo = null;
			}
		}
		
		@Override
		public void startDocument() throws SAXException
		{
			// Just keep quite.
		}

		@Override
		public void endDocument() throws SAXException
		{
			// Just keep quite.
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException
		{

			super.startElement(namespaceURI, localName, qName, atts);

			// 当前标签是需要内容处理的标签时，设置当前块标识为有效
			setElementFlag(localName, true);

			// 处理rc标签返回码
			if (localName.equalsIgnoreCase("response"))
			{
				rc = atts.getValue("rc");
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException
		{

			super.endElement(namespaceURI, localName, qName);
			// 当前标签结束时，设置当前块标识为无效
			setElementFlag(localName, false);
			
			if (localName.equalsIgnoreCase("comment"))
			{
				// The comment text becomes the style's background, which getPlayComments logs.
				// When styleBuffer is empty, each field that is still empty or non-positive takes
				// an entry from Barrage's tables.
				currentItem.style.background = currentItem.content;
				//没设置样式，给默认样式
				if(styleBuffer==null || styleBuffer.length()==0)
				{
					if(currentItem.style.color==null || currentItem.style.color.length()==0)//没有设置color，80%使用第一种颜色
					{
						Random random = new Random();
						if(random.nextInt(100)<80)
						{
							currentItem.style.color = Barrage.colors[0];
						}
						else
						{
							// The random pick may also land on index 0, so with five colors the
							// first one is used 80% + 20%/5 = 84% of the time.
							int index = random.nextInt(Barrage.colors.length);
							currentItem.style.color = Barrage.colors[index];
						}
					}
					if(currentItem.style.font==null || currentItem.style.font.length()==0)//没有设置font
					{
						currentItem.style.font = Barrage.textSizes[1];
					}
					if(0>=currentItem.style.duration)//没有设置duration
					{
						currentItem.style.duration = Barrage.speeds[1];
					}
					if(currentItem.style.lineSpacing<=0)//没有设置gravity
					{
						currentItem.style.lineSpacing = Barrage.modes[1];
					}
				}
				
				styleBuffer = "";
				
				//标签内容设置完毕，加到评论列表后，重新new一份，再次使用
				commentInfo.commentList.add(currentItem);
				// A new item is created so the next comment shares no fields with the one already
				// in the list.
				currentItem = new CommentItemInfo();
			}
			else if(localName.equals("styleparams"))
			{
				if(styleBuffer!=null && styleBuffer.length()>0)
				{
					try
					{
						// A successful parse replaces the whole style, so color or size text
						// gathered earlier in the same comment is discarded.
						TextStyle parsed = parseStyle(styleBuffer);
						if(null != parsed)
							currentItem.style = parsed;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				styleBuffer = "";
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) 
		{
			try
			{
				super.characters(ch, start, length);
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}

			// A parser may split one text node across several calls, so every field is appended
			// rather than assigned. Text outside response is ignored, and msg text is only logged.
			if (inResponse) 
			{
				String value = new String(ch, start, length);
				if(inComment)
				{
					if(inContent)
					{
						currentItem.content += value;  //value 可能是一行的一部分
					}
					else if (inCommentId)
					{
						currentItem.commentId += value;
					}
					else if(inCommentTime)
					{
						currentItem.commentTime += value;
					}
					else if(inHeadIcon)
					{
						currentItem.headIcon += value;
					}
					else if(inUsername)
					{
						currentItem.userName += value;
					}
					else if(inPlayTime)
					{
						currentItem.playTime += value;
					}
					else if(inGender)
					{
						currentItem.gender += value;
					}
					else if(inFontColor)
					{
						currentItem.style.color += value;
					}
					else if(inFontSize)
					{
						currentItem.style.font += value;
					}
					else if(inStyleParams)
					{
						styleBuffer += value;
					}
				}
				else if(inMsg)
				{
					KasLog.error("SAX_GetPlayComments", "parse error, msg = " + value);
				}
				else if (inTotalCount)
				{
					
					commentInfo.totalCount += value;
				}
			}
		}

		/**
		 * Each element name sets at most one flag; unknown names change nothing.
		 */
		private void setElementFlag(String localName, boolean flag)
		{
			if (localName.equalsIgnoreCase("response"))
			{
				inResponse = flag;
			}
			else if (localName.equalsIgnoreCase("comment"))
			{
				inComment = flag;
			}
			else if (localName.equalsIgnoreCase("content"))
			{
				inContent = flag;
			}
			else if (localName.equalsIgnoreCase("commentid"))
			{
				inCommentId = flag;
			}
			else if(localName.equalsIgnoreCase("commenttime"))
			{
				inCommentTime = flag;
			}
			else if(localName.equalsIgnoreCase("headicon"))
			{
				inHeadIcon = flag;
			}
			else if(localName.equalsIgnoreCase("username"))
			{
				inUsername = flag;
			}
			else if(localName.equalsIgnoreCase("playtime"))
			{
				inPlayTime = flag;
			}
			else if(localName.equalsIgnoreCase("totalcount"))
			{
				inTotalCount = flag;
			}
			else if(localName.equalsIgnoreCase("msg"))
			{
				inMsg = flag;
			}
			else if(localName.equalsIgnoreCase("gender"))
			{
				inGender = flag;
			}
			else if(localName.equals("fontsize"))
			{
				inFontSize = flag;
			}
			else if(localName.equals("fontcolor"))
			{
				inFontColor = flag;
			}
			else if(localName.equals("styleparams"))
			{
				inStyleParams = flag;
			}
			
		}
	}
	
	/**
	 * Writes only the keys that were supplied: null or empty strings and non-positive numbers are
	 * left out. For example, ("24", "", 2, 0) gives {"fontsize":"24","gravity":2}. Returns null if
	 * building the JSON fails. The keys match those that parseStyle reads.
	 */
	public static String buildStyleJson(String fontsize,String fontcolor,int gravity,long duration)
	{
		String style = null;
		try
		{
			JSONObject objStyle = new JSONObject();
			if(fontsize!=null && fontsize.length()>0)
				objStyle.put("fontsize", fontsize);
			if(fontcolor!=null && fontcolor.length()>0)
				objStyle.put("fontcolor", fontcolor);
			if(gravity>0)
				objStyle.put("gravity", gravity);
			if(duration>0)
				objStyle.put("duration", duration);
			style = objStyle.toString();
		}
		catch (Exception e)
		{
			
		}
		return style;
	}
	
	public static TextStyle parseStyle(String style)
	{
		TextStyle style2 = null;
		// Returns null for empty input and for anything that fails to parse.
		if(style==null ||style.length() == 0)
			return style2;
		try
		{
			style2 = new TextStyle();
			String str = style.replaceAll("\ufeff", ""); //Unicode编码 0xFEFF：ZWNBSP，即 Zero Width No-Break Space。
			JSONObject obj = new JSONObject(str);
			// Missing keys leave the new TextStyle's own defaults. A value of the wrong type, such
			// as "gravity":"top", makes the getter throw, so the whole result becomes null.
			if(obj.has("duration"))
			{
				long duration = obj.getLong("duration");
				style2.duration = duration;
			}
			if(obj.has("fontcolor"))
			{
				String color = obj.getString("fontcolor");
				style2.color = color;
			}
			if(obj.has("fontsize"))
			{
				String fontsize = obj.getString("fontsize");
				style2.font = fontsize;
			}
			if(obj.has("gravity"))
			{
				int point = obj.getInt("gravity");
				// The gravity value is stored in lineSpacing, which is also the field the SAX
				// handler fills from Barrage.modes.
				style2.lineSpacing = point;
			}
		}
		catch(Exception e)
		{
			style2 = null;
		}
		return style2;
	}
}
