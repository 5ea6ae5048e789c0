/*
 * Wraps a query-style string and pulls numeric values out of it by key. getParam checks the string
 * and the key, splits on '&' and, for the five supported keys only, has findParam scan the pieces
 * for "key=" and extractDigits return the first digit run after it. Every other case reports
 * through KasLog.d and returns null.
 */
package com.jalvebex.video.datastruct;

import com.jalvebex.video.utils.KasLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KasUri {
	private String uri = null;

	/**
	 * KasUri 构造函数
	 * @param URIs
	 */
	public KasUri(String URIs) {
		this.uri = URIs;
	}
	/**
	 * 将参数解析
	 * @param URIs
	 * @return  KasUri
	 */
	public static KasUri parse(String URIs){
		return(new KasUri(URIs));
	}
	/**
	 * 从字符串中查找对应得参数
	 * @param paramName
	 * @return String
	 */
	public String getParam(String paramName){
		String value = null;
		if(uri == null || uri.length() == 0){
			KasLog.d("KasUri", "not init yet!");
		}else if(paramName == null || paramName.length() == 0){
			KasLog.d("KasUri", "key is null!");
		}else if(!uri.contains(paramName)){
			KasLog.d("KasUri", "no value for key:" + paramName);
		}else{
			String[] strs = uri.split("&");
			if(paramName.equals("albumid")){
				value = findParam(strs, paramName);
			}else if(paramName.equals("videoid")){
				value = findParam(strs, paramName);
			}else if(paramName.equals("videoindex")){
				value = findParam(strs, paramName);
			}else if(paramName.equals("itemtype")){
				value = findParam(strs, paramName);
			}else if(paramName.equals("itemid")){
				value = findParam(strs, paramName);
			}else{
				// Keys outside the five above return null even when they appear in the string.
				KasLog.d("KasUri","un-supported key!");
			}
		}
		return(value);
	}
	private String findParam(String[] arr,String name){
		String ret = null;
		for(String str : arr){
			// Uses contains, so a piece such as "subitemid=5" also matches the key itemid; the
			// first matching piece wins.
			if(str.contains(name+"=")){
				 // This takes the first run of digits after the key in the piece, or "" when it has none.
				 ret = extractDigits(str.substring(str.indexOf(name+"=") + name.length() + 1));
				 break;
			}
		}
		return(ret);
	}

	private String extractDigits(String src){
		// Recompiled on each call; for key albumid in "albumid=42a7&videoid=9" the tail "42a7"
		// gives "42".
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(src);
		if (m.find())
		{
			return(m.group(0));
		}else{
			return("");
		}
	}

}
