/*
 * Holds one outgoing service request: its operation type, URL, HTTP method, cache nodes, and an
 * ordered list of name/value parameters that request builders fill and then sign. The constructor
 * seeds that list with an apksource pair. After that, setMethod, setToken, addParam and
 * addCommonParams only append, so calling one twice adds a second pair rather than replacing the
 * first. Every setter here returns 0. The alias methods forward to these setters, so builders can
 * use either name.
 */
package com.jalvebex.video.sns;


import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SNSOperator
{
	private final static String logTag = KasLog.identity("SNSOperator");
	
    public SNSConstants.OPT_TYPE optType;
	public String url;
	public String httpMethod;
	public SNSManager.CacheSearchNode cacheSearchNode;
	public SNSManager.CacheItemInfoNode cacheItemInfoNode;
	public String cacheName;
	public String cacheGroup;
	public String cacheKey;
	
    public int status = 0;
	public String method = null;
	public Object callback = null;
	/**
	 * Pairs stay in insertion order. Builders hash the list as it stands, so a pair added after
	 * the signature is computed is not covered by it.
	 */
	public List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	
	public SNSOperator()
	{
		// Added first, so every request carries apksource ahead of method or token;
		// KasUtil.getApkSource is called with null here.
		params.add(new BasicNameValuePair("apksource", KasUtil.getApkSource(null)));
		// Stays 0 until setRequestId is called.
		requestId = 0;
	}
	
	public SNSManager.CacheSearchNode getCacheSearchNode(){
		return cacheSearchNode;
	}
	public void setCacheSearchNode(SNSManager.CacheSearchNode node){
		cacheSearchNode = node;
	}
	public SNSManager.CacheItemInfoNode getCacheItemInfoNode(){
		return cacheItemInfoNode;
	}
	public void setCacheItemInfoNode(SNSManager.CacheItemInfoNode node){
		cacheItemInfoNode = node;
	}
	
	public int setOptType(SNSConstants.OPT_TYPE type)
	{
		int result = 0;
		optType = type;
		return result;
	}
	
	public int setUrl(String u)
	{
		int result = 0;
		url = u;
		return result;
	}
	
	public int setHttpMethod(String method)
	{
		int result = 0;
		httpMethod = method;
		return result;
	}
	
	public int setMethod(String mtd)
	{
		int result = 0;
		KasLog.info(logTag, "method="+mtd);
		method = mtd;
		// The field keeps only the latest name, while params keeps a "method" pair from every
		// call.
		params.add(new BasicNameValuePair("method", method));
		return result;
	}
	
	public int addParam(String name, String value)
	{
		int result = 0;
		KasLog.info(logTag, name+"="+value);
		params.add(new BasicNameValuePair(name, value));
		return result;
	}
	
	public int setToken(String token)
	{
		int result = 0;
		// Unlike addParam, this appends the pair without logging its value.
		params.add(new BasicNameValuePair("token", token));
		return result;
	}
	
	public int setRequestId(int id){
		requestId = id;
		return 0;
	}
	
	public int getRequestId(){
		return requestId;
	}
	
	public int getStatus(){
		return status;
	}
	
	public int requestId;

	/**
	 * What the request is about, kept for its reply: the request builders set the ones their
	 * parsers read back (ids for the tables, the token a reply message carries, a caller's object).
	 */
	public Object payload;
	public Object userData;
	public int msgToken;
	public String channelId, subCtId, typeId, topicId, subId, userId, userTag, tag, albumId, itemId, notifyType, targetId;

	/** The names the request builders call the methods above by. */
	public int addParams(String name, String value)
	{
		return addParam(name, value);
	}

	public int setHttpType(String method)
	{
		return setHttpMethod(method);
	}

	public int setHttpMode(String method)
	{
		return setHttpMethod(method);
	}

	public int setApiMethod(String mtd)
	{
		return setMethod(mtd);
	}

	public int setSessionId(String id)
	{
		return setToken(id);
	}

	/**
	 * Both setSessionId and setSessionKey append a "token" pair, so calling both gives two token
	 * pairs.
	 */
	public int setSessionKey(String key)
	{
		return setToken(key);
	}

	/** Adds parameters that every request of a service carries (SNSManager.getCommonParams). */
	public int addCommonParams(List<BasicNameValuePair> common)
	{
		// A null list adds nothing and still returns 0.
		if (common != null)
			params.addAll(common);
		return 0;
	}

	/**
	 * Returns the item info node, the same as getCacheItemInfoNode, not the search node.
	 */
	public SNSManager.CacheItemInfoNode getCacheNode()
	{
		return cacheItemInfoNode;
	}
}
