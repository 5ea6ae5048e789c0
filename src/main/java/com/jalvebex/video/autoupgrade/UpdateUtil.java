/*
 * Signs a query string by sorting its parameters and hashing them with a fixed secret, and runs
 * GET requests with ten-second timeouts.
 */
package com.jalvebex.video.autoupgrade;

import com.jalvebex.utils.MD5Digest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class UpdateUtil {
	private final static String SECRET = "YOUR_SIGN_SECRET";
	/**
	 * 计算服务接口签名
	 * 
	 * @param params
	 * @return 计算完成的签名
	 */
	public static String computeSignature(String params) {
		// Stays null for null input or when MD5 is unavailable, so callers get null rather than an
		// exception.
		String response = null;
		if (null == params) {
			return response;
		}
		try {
			MD5Digest digest = new MD5Digest();
			String[] paramsArray = params.split("&");
			Map<String, String> paramsMap = new HashMap<String, String>();
			// A later duplicate key overwrites an earlier one; a pair without "=" maps to null,
			// which is appended as the text "null".
			for (String item : paramsArray) {
				String[] itemArray = item.split("=");
				if (itemArray.length > 0) {
					if (itemArray.length > 1) {
						paramsMap.put(itemArray[0], itemArray[1]);
					}else{
						paramsMap.put(itemArray[0], null);
					}
				}
			}
			StringBuffer content = new StringBuffer();
			List<String> key=new ArrayList<String>(paramsMap.keySet());
			// Example: "b=2&A=1" sorts to A, b, so the hashed string is SECRET + "&A=1&b=2".
			Collections.sort(key, String.CASE_INSENSITIVE_ORDER);
			for (String str : key) {
				content.append("&");
				content.append(str);
				content.append("=");
				content.append(paramsMap.get(str));
			}
			// substring(1) drops the leading "&" added by the first loop pass.
			String signParam = SECRET + "&" + content.toString().substring(1);
			response = digest.md5(signParam);
			if(paramsMap!=null){
				paramsMap.clear();
			}
			if(key!=null){
				key.clear();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return response;
	}

	public static HttpResponse httpGet(String url){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = null;
		// Both connecting and waiting for data give up after 10000 ms.
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
		try {
			response = httpClient.execute(new HttpGet(url));
		} catch (Exception e){
			ULog.error("HttpManage", "Update HttpManager Request Exception");
		}
		return response;
	}
}
