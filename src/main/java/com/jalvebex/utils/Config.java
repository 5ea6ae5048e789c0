package com.jalvebex.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasUtil;

/**
 * The user service's settings and the logged-in user. The current user lives in memory and is
 * saved in the shared preferences "user_config", so a restarted app finds it again until a
 * logout or a failed login clears it.
 */
public class Config
{
	/** The app's log, under the name these callers use. */
	public static class Alog extends com.jalvebex.video.log.Alog
	{
	}

	public static final String DEFAULT_BASE_URL = "http://www.user-service.example:8081/osm-user/osmuser?";
	/** The user service; a set "videobox.server" replaces it (see getServiceUrl). */
	public static String baseUrl = DEFAULT_BASE_URL;
	public static boolean debug = false;

	private static final String PREFS = "user_config";
	private static UserManager currentUser = null;
	private static boolean restored = false;
	private static long loginTime = 0;
	private static Context appContext = null;
	private static Context opener = null;

	/**
	 * Opened by the login screens: the user is kept in their application's preferences. A screen's field
	 * creates it before the screen has its context, so the application is taken when first needed.
	 */
	public Config(Context context)
	{
		opener = context;
	}

	/** The service address requests go to: baseUrl, or the replacement server when the setting names one. */
	public static String getServiceUrl()
	{
		String server = System.getProperty(Global.SERVER_SETTING);
		if (server != null)
		{
			return server + ":8081/osm-user/osmuser?";
		}
		return baseUrl;
	}

	public static void setServerHost(String url)
	{
		baseUrl = url;
	}

	private static Context context()
	{
		if (opener != null)
		{
			appContext = opener.getApplicationContext();
			opener = null;
		}
		return appContext != null ? appContext : KasConfigManager.application;
	}

	private static SharedPreferences prefs()
	{
		return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The logged-in user, restored from the saved copy on the first call after a start. */
	public static synchronized UserManager getCurrentUser()
	{
		if (currentUser == null && !restored && context() != null)
		{
			restored = true;
			String saved = prefs().getString("current_user", null);
			if (saved != null)
			{
				try
				{
					currentUser = UserManager.fromJson(new JSONObject(saved));
				}
				catch (JSONException e)
				{
					Alog.error("Config", "saved user unreadable: " + e.getMessage());
				}
			}
		}
		return currentUser;
	}

	/** Makes the user current and saves it; null clears both. */
	public static synchronized void setCurrentUser(UserManager um)
	{
		currentUser = um;
		restored = true;
		if (context() != null)
		{
			SharedPreferences.Editor editor = prefs().edit();
			if (um == null)
			{
				editor.remove("current_user");
			}
			else
			{
				editor.putString("current_user", um.toJson().toString());
			}
			editor.commit();
		}
	}

	public static UserManager getUserManager()
	{
		return getCurrentUser();
	}

	public static void setUserManager(UserManager um)
	{
		setCurrentUser(um);
	}

	/** A sign-in: the user becomes current and its name is kept where the screens read the signed-in user's name. */
	public static void saveUserManager(UserManager um)
	{
		setCurrentUser(um);
		if (um != null)
			SharedPreference_Manager.getInstance().setUserName(um.getUserName(), null);
	}

	/** The session token of the current user, or null. */
	public static String getToken()
	{
		UserManager um = getCurrentUser();
		return um == null ? null : um.getToken();
	}

	public static long getLoginTime()
	{
		return loginTime;
	}

	public static void setLoginTime(long time)
	{
		loginTime = time;
	}

	/** Records when the last session ended, how long it lasted and, for an account login, its name. */
	public static void saveLastLoginTime(Context context, long duration, String name)
	{
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putLong("last_login_time", System.currentTimeMillis())
				.putLong("last_login_duration", duration)
				.putString("last_login_name", name)
				.commit();
	}

	public static String getDeviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getClientId(Context context)
	{
		return getDeviceId(context);
	}

	public static String getChannelId(Context context)
	{
		return KasUtil.getChannelId(context);
	}

	/** The hardware address of the Wi-Fi interface, as aa:bb:..; empty when there is none. */
	public static String getMacAddress2(Context context)
	{
		try
		{
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			byte[] mac = nif == null ? null : nif.getHardwareAddress();
			if (mac == null)
			{
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac)
			{
				sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** The device's first IPv4 address other than loopback; empty when offline. */
	public static String getIp(Context context)
	{
		try
		{
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress addr : Collections.list(nif.getInetAddresses()))
				{
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
					{
						return addr.getHostAddress();
					}
				}
			}
		}
		catch (Exception e)
		{
			Alog.error("Config", "no address: " + e.getMessage());
		}
		return "";
	}

	public static String getDeviceName()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** The client as the service logs it: device, system version and app version. */
	public static String getClientInfo(Context context)
	{
		String version = "";
		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			Alog.error("Config", "no package info: " + e.getMessage());
		}
		return getDeviceName() + ";Android " + Build.VERSION.RELEASE + ";" + version;
	}
}
