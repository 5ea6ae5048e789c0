/*
 * Turns the server's reply to an upload-space request into a completion message on MsgManager, or
 * forwards an error code when a request ends without a parsed reply. parseResponse reads the body
 * as UTF-8 JSON and sends the data string when code is 0, the server code otherwise, and 1001 when
 * anything throws; onRequestComplete picks the message type from the operation type.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 获取上传空间 callback 结果处理
 */
public class SNS_Space
{

	public static void parseResponse(InputStream response,
			SNSOperator oper)
	{
		KasLog.debug("SNS_Space", "parseResponse");
		// Save-path requests get their own message type; every other operation type is reported as
		// upload-token completion.
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_GETUPLOADTOKEN_COMPLETE;
		if (oper.optType == SNSConstants.OPT_TYPE.GETSAVEPATH)
		{
			msgType = IMsg.TYPE.TYPE_GETSAVEPATH_COMPLETE;
		}
		try
		{
			StringBuilder strBuf = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response, "UTF-8"));
			// Lines are joined without separators, so line breaks in the body are dropped before
			// parsing.
			String line = in.readLine();
			while (line != null)
			{
				strBuf.append(line);
				line = in.readLine();
			}
			String sSegment = strBuf.toString();
			// Removes U+FEFF byte order marks so nothing stands before the opening brace of the
			// JSON text.
			sSegment = sSegment == null ? null : sSegment
					.replaceAll("\uFEFF", "");
			KasLog.info("SNS_Space", "json = " + sSegment);
			JSONObject jsonObject = new JSONObject(sSegment);
			int code = 0;
			code = jsonObject.getInt("code");
			KasLog.info("SNS_Space", "code = " + code);
			if (code == 0)
			{
				String data = null;
				if (jsonObject.has("data"))
				{
					data = jsonObject.getString("data");
				}
				KasLog.info("SNS_Space", "parser sucess");
				MsgManager.getInstance().sendMessage(
						new Msg(msgType, 0, 0, data));
			}
			else
			{
				MsgManager.getInstance().sendMessage(new Msg(msgType, 0, code, null));
			}
		}
		catch (Exception e)
		{
			// Any exception, whether from the stream, a missing "code" key or malformed JSON, is
			// reported as 1001 under the same message type.
			KasLog.d("SNS_Space", "error " + e.toString());
			MsgManager.getInstance().sendMessage(
					new Msg(msgType, 0, 1001,
							null));
		}
	}

	/**
	 * Operation types other than the three handled below send no message.
	 */
	public static void onRequestComplete(int errorCode,
			SNSOperator oper)
	{
		if (oper.optType == SNSConstants.OPT_TYPE.GETUPLOADTOKEN)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_GETUPLOADTOKEN_COMPLETE, 0,
							errorCode, null));
		}
		else if (oper.optType == SNSConstants.OPT_TYPE.GETSAVEPATH)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_GETSAVEPATH_COMPLETE, 0,
							errorCode, null));
		}
		else if (oper.optType == SNSConstants.OPT_TYPE.FINISHUPLOAD)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_FINISHUPLOAD_COMPLETE, 0,
							errorCode, null));
		}
	}
}
