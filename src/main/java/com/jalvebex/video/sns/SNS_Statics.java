/*
 * Builds the request that uploads statistics XML, and posts the rc from the server's XML reply as
 * TYPE_UPLOADSTATISTICS_COMPLETE.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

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
 * 统计信息上报
 */
public class SNS_Statics {

    private final static String statisticsLogTag = KasLog.identity("SNS_Statics");

    public static boolean parseUploadResponse(InputStream ins) {
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        Document doc = null;

        try {
            dbf = DocumentBuilderFactory.newInstance();
            // 禁用DTD，避免解析外部实体
            try {
                // DOCTYPE declarations are refused to block external entities, with a fallback to
                // not expanding entity references.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                dbf.setExpandEntityReferences(false);
            }
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
        }
        try {
            doc = db.parse(new InputSource(ins));
            Element rootElement = doc.getDocumentElement();
            String rc = rootElement.getAttribute("rc");
            KasLog.debug(statisticsLogTag, "RC = " + rc);
            // getAttribute returns an empty string rather than null for a missing rc, so every
            // parsed reply posts a message. Parse and read failures post none, and the method
            // returns true either way.
            if (rc != null) {
                int rt = KasUtil.stringToInt(rc);
                Msg msg = new Msg(IMsg.TYPE.TYPE_UPLOADSTATISTICS_COMPLETE, rt, 0, null);
                MsgManager.getInstance().sendMessage(msg);
            }
        } catch (SAXException se) {
            KasLog.info(statisticsLogTag, se.getMessage());
        } catch (IOException ioe) {
        }

        return true;
    }

    /*
     * 
     * @param xmlinfo 统计数据
     */
    public static SNSOperator createStatisticsRequest(String xmlinfo,String userID)
    {
        SNSOperator api = new SNSOperator();
        api.setOptType(SNSConstants.OPT_TYPE.UPLOADSTATISTICS);
        api.setHttpMethod("post");
        api.setUrl(SNSManager.getInstance().uid);
        api.setMethod("video.statics");
        // The userID argument is used as the token, and only when it is non-empty.
        if (userID!=null&&userID.length()!=0)
        	api.setToken(userID);

        api.addParam("appkey", "YOUR_APP_KEY");

        // The signature covers only appkey. xmlinfo is added after appsig, so it is sent but not
        // signed.
        String spara = KasUtil.buildParamString(api.params);
        String appsig = MD5Digest.hash("YOUR_APP_SECRET" + spara);
        api.addParam("appsig", appsig);

        api.addParam("xmlinfo", xmlinfo);
        return api;
    }
}
