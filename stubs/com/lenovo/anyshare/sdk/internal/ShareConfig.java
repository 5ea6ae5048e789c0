// Stand-in for the nearby-sharing SDK's ShareConfig: who this device is, the user listeners, and
// where the share server listens. The server is an endpoint on this machine: its host and port
// come from the settings lenovo.share.host (default 127.0.0.1) and lenovo.share.port (default 52999).
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.UserInfo;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShareConfig
{
	private static final List<IUserListener> userListeners = new CopyOnWriteArrayList<IUserListener>();
	private static String deviceId;
	private static String identity;
	private static int deviceType;
	private static String packageName;
	private static int versionCode;
	private static String model;

	private ShareConfig()
	{
	}

	/** A random id made once and kept in the app's preferences. */
	public static String getDeviceId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("share_sdk", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static synchronized void init(String did, String ident, int type, String pkg, int version, int apiLevel,
			int screenWidth, int screenHeight, String os, String deviceModel, String appId)
	{
		deviceId = did;
		identity = ident;
		deviceType = type;
		packageName = pkg;
		versionCode = version;
		model = deviceModel;
	}

	public static synchronized String getIdentity()
	{
		return identity;
	}

	public static synchronized void setIdentity(String ident)
	{
		identity = ident;
	}

	public static synchronized void setDeviceType(int type)
	{
		deviceType = type;
	}

	/** This device as the peers see it. */
	public static synchronized UserInfo getLocalUser()
	{
		UserInfo user = new UserInfo();
		user.a = deviceId;
		user.b = identity;
		user.d = true;
		user.h = true;
		user.i = packageName;
		user.j = versionCode;
		user.n = deviceType;
		user.o = model;
		return user;
	}

	public static void addUserListener(IUserListener listener)
	{
		if (!userListeners.contains(listener))
		{
			userListeners.add(listener);
		}
	}

	public static void removeUserListener(IUserListener listener)
	{
		userListeners.remove(listener);
	}

	public static void notifyRemoteUser(IUserListener.UserEventType type, UserInfo user)
	{
		for (IUserListener l : userListeners)
		{
			l.b(type, user);
		}
	}

	public static String getServerHost()
	{
		return System.getProperty("lenovo.share.host", "127.0.0.1");
	}

	public static int getServerPort()
	{
		return Integer.getInteger("lenovo.share.port", 52999);
	}
}
