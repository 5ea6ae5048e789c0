/*
 * Reads the XML reply to an online-play report and only logs the outcome. parseOnlineAliveResponse
 * builds a DOM parser with external entities and external DTD loading turned off, parses the
 * stream, and checks the root element's rc attribute: "0" logs success, any other value logs it as
 * an error, and an empty value logs that no result came back. Parse errors are logged, I/O errors
 * are ignored, and the method returns true either way.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.utils.KasLog;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <ul>
 * Description: 
 * <li>解析视频在线播放上报请求的返回结果。
 * </ul>
 */
public class SNS_OnlineAlive {
	private static final String logTag = KasLog.identity("SNS_ONLINEALIVE");

	/**
	 * <ul>
	 * Description: 解析返回的数据结果。
	 * </ul>
	 * 
	 * @param stream 得到的输入流，是post动作得到的回馈结果，xml
	 * @return boolean 始终返回true
	 */
	public static boolean parseOnlineAliveResponse(InputStream stream) {
		KasLog.debug(logTag, "parseResponse() <-----");
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder documentBuilder = null;
		KasLog.info(logTag, "SNSManager [parseSNS_ONLINEALIVE]!");
		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			setBuilderFeature(documentBuilderFactory, "http://xml.org/sax/features/external-general-entities", false);
			setBuilderFeature(documentBuilderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
			setBuilderFeature(documentBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
		}

		try {
			InputSource alRequest = new InputSource(stream);
			Document document = documentBuilder.parse(alRequest);
			Element rootElement = document.getDocumentElement();
			String result = rootElement.getAttribute("rc");
			// DOM getAttribute returns an empty string rather than null when rc is absent, so the
			// length check is what catches a missing code.
			if (result != null && result.length() > 0) {
				if (result.compareTo("0") == 0) {
					KasLog.info(logTag, "video onlineplay[parseResponse],succeed!");
				} else {
					KasLog.info(logTag, "error:" + result);
				}
			} else {
				KasLog.info(logTag, "error: no result~!!!!");
			}
		} catch (SAXException e) {
			KasLog.info(logTag, e.getMessage());
		} catch (IOException e) {
		}
		KasLog.debug(logTag, "parseResponse() ----->");
		return true;
	}

	/**
	 * Applies one factory feature; a factory that rejects it is only logged, so the other features
	 * and the parse still go ahead.
	 */
	private static void setBuilderFeature(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (Exception e) {
			KasLog.debug(logTag, "feature not supported: " + name);
		}
	}

}
