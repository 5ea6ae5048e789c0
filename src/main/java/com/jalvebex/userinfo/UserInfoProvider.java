package com.jalvebex.userinfo;

import java.io.IOException;

import org.json.JSONObject;

import android.content.Context;
import android.os.Build;

import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;

/**
 * Posts the client's description (device, system, address, logged-in user) to the user service
 * as a small XML document, after a login that the service asked it for (needPost "1").
 */
public class UserInfoProvider
{
	private final Context context;

	public UserInfoProvider(Context context)
	{
		this.context = context;
	}

	/** Builds the document for the given info type and app key and posts it; true when the service took it. */
	public boolean postXML2Server(int infoType, String appKey)
	{
		String xml = "<userinfo type=\"" + infoType + "\">"
				+ "<appkey>" + escape(appKey) + "</appkey>"
				+ "<deviceid>" + escape(Config.getDeviceId(context)) + "</deviceid>"
				+ "<device>" + escape(Config.getDeviceName()) + "</device>"
				+ "<os>" + escape(Build.VERSION.RELEASE) + "</os>"
				+ "<ip>" + escape(Config.getIp(context)) + "</ip>"
				+ "<client>" + escape(Config.getClientInfo(context)) + "</client>"
				+ "</userinfo>";
		try
		{
			JSONObject answer = new UserManagerProvider(context).request("postuserinfo", "token", Config.getToken(),
					"appkey", appKey, "xml", xml);
			return answer != null && answer.optInt("rc", -1) == 0;
		}
		catch (IOException e)
		{
			Config.Alog.error("UserInfoProvider", "post failed: " + e.getMessage());
			return false;
		}
	}

	private static String escape(String text)
	{
		if (text == null)
		{
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
