/*
 * Requests the filter tag list for one category with a signed POST and parses the XML reply with
 * SAX_CategoryFilterList. It stores the tags in a per-category table, then reports a
 * TYPE_GET_FILTER_LIST_COMPLETE message. The message's first int is the tag count. The second int
 * is 0 on success, the server rc when rc is not "0", or 1001 when parsing fails or yields no rc.
 * When the reply holds no tags, the count comes instead from the table already saved for that
 * category.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_OnlineFilter;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.uimanager.SearchVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SNS_CategoryFilterList
{
	private final static String logTag = KasLog.identity("SNS_CategoryFilterList");
	
	public static SNSOperator createRequest3(String ctid, String updated)
	{
		KasLog.info(logTag, "createRequest() <-----");
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.CATEGORYFILTERLIST);
		op.setHttpMethod("post");
		// The URL is taken from SNSManager's uid field.
		op.setUrl(SNSManager.getInstance().uid);
		op.setMethod("video.categoryfilterlist");
		op.setToken(SNSManager.getInstance().getToken());
		op.addParam("appkey", "YOUR_VIDEO_APP_KEY");
		op.addParam("hd", KasUtil.getHdSupport());
		op.addParam("ctid", ctid);
		// updated is optional; when it is null the pair is left out, and so it is also left out of
		// the signature.
		if(null != updated)
		{
			op.addParam("updated", updated);
		}
		
		//签名用的密钥
		String appSecret = "YOUR_APP_SECRET";
		// The signature covers every pair so far; appsig is appended after it and is not hashed.
		String params = KasUtil.getParamString(op.params);
		String appsig = MD5Digest.hash(appSecret+params);
		op.addParam("appsig", appsig);
		
		KasLog.info(logTag, "URL = "+SNSManager.getInstance().uid);
		KasLog.info(logTag, "createRequest() ----->");
		return op;
	}
	
	public static boolean parseResponse2(InputStream is)
	{
		KasLog.info(logTag, "parseResponse() <-----");
		SAXParserFactory saxf  = SAXParserFactory.newInstance();   
		SAX_CategoryFilterList h  = new SAX_CategoryFilterList();  
          
		SAXParser retriever = null;
		try
		{		
			retriever = saxf.newSAXParser();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
		
		XMLReader reader = null;
		try 
		{
			reader = retriever.getXMLReader();
		} 
		catch (SAXException e) 
		{			
			e.printStackTrace();
		}
		
		//禁止解析外部实体
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			//不支持时按默认设置解析
		}
		
		reader.setContentHandler(h);		    				
		InputSource is1 = new InputSource(is);
		// Any exception clears this flag, so a partly filled handler's resultCode is ignored
		// rather than trusted as a reply.
		boolean parseOk = true;
	   
		try
		{
			reader.parse(is1);
		} 
		catch (IOException e) 
		{		
		    e.printStackTrace();
		    parseOk = false;
		}catch (SAXException e) 
		{		
		    e.printStackTrace();
		    parseOk = false;
		}
		catch(Exception e)
		{
			parseOk = false;
		}
		
		// rc is null either when parsing failed or when the reply carried no result code.
		String rc = parseOk ? h.resultCode : null;
		KasLog.debug(logTag, "RC = "+rc);
		IMsg.TYPE msgtype = IMsg.TYPE.TYPE_GET_FILTER_LIST_COMPLETE;
		if(rc != null)
		{
			// Success means rc is exactly "0".
			if(rc.compareTo("0") == 0)
			{
				int total = 0;
				if(null != h.album)
				{
					if(h.album.tags != null){
						// When tags came back, they are saved first and the count is the size of
						// that list.
						updateTable2(h.album);
						total=h.album.tags.size();
					}else{
						// With no tags in the reply, the table "ctid_" plus ctid is loaded through
						// SearchVideoManager's database, and loadCursor supplies the count.
						DBManager_OnlineFilter db=(DBManager_OnlineFilter)SearchVideoManager.getInstance().getDatabase();
						db.loadTags("ctid_"+h.album.ctid);
						total=db.loadCursor();
					}
					
					MsgManager.getInstance().sendMessage(new com.jalvebex.video.Msg(msgtype, total, 0, null));
				}
				else
				{
					MsgManager.getInstance().sendMessage(new com.jalvebex.video.Msg(msgtype, 0, 0, null));
				}
			}
			else
			{
				// The nonzero rc is converted with KasUtil.stringToInt into the second int; for
				// example, "3" becomes 3.
				MsgManager.getInstance().sendMessage(new com.jalvebex.video.Msg(msgtype, 0, KasUtil.stringToInt(rc), null));
			}
		}
		else 
		{
			// 1001 marks a reply that could not be read or had no rc.
			MsgManager.getInstance().sendMessage(new com.jalvebex.video.Msg(msgtype, 0, 1001, null));
		}
		
         
		// The handler is released only after the message has been sent.
		if(h != null)
			h.release();
		
		KasLog.info(logTag, "parseResponse() ----->");
		// Returns true in every case; the outcome is carried only by the message.
		return true;
	}
	private static void updateTable2(AlbumInfo albumInfo)
	{
		KasLog.info(logTag, "updateTable() <-----");
		// The lock is held across the table check, the create and the save, so these steps run
		// together relative to other code that takes the same lock.
		synchronized (KasGlobalDef.syncLock)
		{			
			DBManager_OnlineFilter db=(DBManager_OnlineFilter)DBManager_OnlineFilter.getInstance();
			// One table per category; for example, categoryId 12 gives the table ctid_12.
			db.setTableName("ctid_"+albumInfo.categoryId);
			// The table is created only when missing; saveTags runs in both cases.
			if(!db.hasTable()){
				db.createTable();
			}
			
			db.saveTags(albumInfo);
		}
		KasLog.info(logTag, "updateTable() ----->");
	}
}
