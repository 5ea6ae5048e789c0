/*
 * Reports a chosen search result back to the server and checks the reply.
 * createSearchFeedbackRequest builds a signed video.searchfeedback POST in the same way as the
 * search request: an unencoded keyword is sent, and the encoded keyword, method, token and
 * apksource are signed. parseResponse10 reads the rc attribute of the XML root element and only
 * logs the outcome.
 */
package com.jalvebex.video.sns;


import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 反馈给服务器的搜索关键字
 */
public class SNS_SearchFeedback
{
	private static  final String TAG = KasLog.identity("SNS_SearchFeedback"); 
	/**
	 * 反馈给服务器的搜索关键字
	 */
	public static SNSOperator createSearchFeedbackRequest(String keyWord, String aid, String flag, int position)
	{
		SNSOperator operator = null;
		if (keyWord != null)
		{
			KasLog.info(TAG, "serachFeedback() <-----");
			operator = new SNSOperator();
			List<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
			operator.setOptType(SNSConstants.OPT_TYPE.SEARCHFEEDBACK);
			operator.setHttpMethod("post");
			operator.setUrl(SNSManager.getInstance().uid);
			operator.setMethod("video.searchfeedback");
			listParams.add(new BasicNameValuePair("method", "video.searchfeedback"));
			operator.setToken(SNSManager.getInstance().getToken());
			listParams.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));
			operator.addParam("keyword", keyWord);
			String tmpFilter = null;
			try
			{
				tmpFilter = URLEncoder.encode(keyWord, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			listParams.add(new BasicNameValuePair("keyword", tmpFilter));
			if (flag !=null && aid!=null)
			{
				if (flag.equals("1"))
				{
					operator.addParam("albumid",aid);
					listParams.add(new BasicNameValuePair("albumid", aid));
				}
				else
				{
					operator.addParam("itemid",aid);
					listParams.add(new BasicNameValuePair("itemid", aid));
				}
			}
			operator.addParam("position", String.valueOf(position));
			listParams.add(new BasicNameValuePair("position", String.valueOf(position)));
			operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
			listParams.add(new BasicNameValuePair("appkey", "APP_KEY_PLACEHOLDER"));
			String strAppSource = KasUtil.getApkSource(null);
			listParams.add(new BasicNameValuePair("apksource", strAppSource));
			// 拼凑字符串，用于计算签名的参数列表
			String paramString = KasUtil.buildParamString(listParams);
			String appsig = MD5Digest.hash("APP_SECRET_PLACEHOLDER" + paramString);
			operator.addParam("appsig", appsig);
			// 参数中含有token，不写入日志
			KasLog.info(TAG, "URL = " + SNSManager.getInstance().uid + "&appsig=" + appsig);
			KasLog.info(TAG, "serachFeedback() ----->");
		}
		return operator;
	}
	/**
	 * Always returns true, and rc only decides which log line is written. SAX and IO errors are
	 * logged or ignored, and nothing is returned or sent to callers.
	 */
	public static boolean parseResponse10(InputStream xml)
	{
		KasLog.debug(TAG, "parseResponse() <-----");
		DocumentBuilderFactory dbf;
		DocumentBuilder db = null;
		try
		{
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
		}
		try
		{
			Document dom = db.parse(new InputSource(xml));
			Element root = dom.getDocumentElement();
			String rc = root.getAttribute("rc");
			if (rc != null)
			{
				if (rc.compareTo("0") == 0)// 搜索成功
				{
					KasLog.info(TAG, "searchFeedback,succeed!");
				}
				else
				{
					KasLog.info(TAG, "error:" + rc);
				}
			}
			else
			{
				KasLog.info(TAG, "error: no result~!!!!");
			}
		}
		catch (SAXException sxe)
		{
			KasLog.info(TAG, sxe.getMessage());
		}
		catch (IOException ioe)
		{
		}
		KasLog.debug(TAG, "parseResponse() ----->");
		return true;
	}
}
