// Stand-in for the nearby-sharing SDK's SessionManager: runs the link, greets the peer with this
// device's user info, and reports the peer online or offline to the user listeners (ShareConfig).
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SessionManager implements Connection.Handler
{
	private Connection connection;
	private UserInfo remote;
	private final Set<String> disabled = new HashSet<String>();

	public SessionManager(Context context)
	{
	}

	public UserInfo getLocalInfo()
	{
		return ShareConfig.getLocalUser();
	}

	public synchronized Connection.Role getRole()
	{
		return connection == null ? null : connection.getRole();
	}

	public synchronized void setConnection(Connection c)
	{
		connection = c;
		c.addHandler(this);
	}

	public void start()
	{
		try
		{
			connection.open();
		}
		catch (IOException e)
		{
			SdkLog.warn("SDK.Session", "cannot open: " + e);
			stop();
		}
	}

	public synchronized void stop()
	{
		if (connection != null)
		{
			connection.close();
			connection = null;
		}
	}

	/** Categories (content types) a server has turned off are refused when a peer sends them. */
	public synchronized void setShareEnabled(String category, boolean enabled)
	{
		if (enabled)
		{
			disabled.remove(category);
		}
		else
		{
			disabled.add(category);
		}
	}

	public synchronized boolean isShareEnabled(String category)
	{
		return !disabled.contains(category);
	}

	public synchronized UserInfo getRemoteUser()
	{
		return remote;
	}

	@Override
	public void onLinkChanged(boolean up)
	{
		if (up)
		{
			try
			{
				UserInfo me = getLocalInfo();
				JSONObject head = new JSONObject();
				head.put("type", "hello");
				head.put("id", me.a);
				head.put("name", me.b);
				head.put("device_type", me.n);
				head.put("model", me.o);
				head.put("app", me.i);
				connection.send(head);
			}
			catch (JSONException | IOException e)
			{
				SdkLog.warn("SDK.Session", "hello failed: " + e);
			}
		}
		else
		{
			UserInfo gone;
			synchronized (this)
			{
				gone = remote;
				remote = null;
			}
			if (gone != null)
			{
				gone.d = false;
				ShareConfig.notifyRemoteUser(IUserListener.UserEventType.OFFLINE, gone);
			}
		}
	}

	@Override
	public boolean onMessage(JSONObject head, DataInputStream body) throws IOException
	{
		if (!"hello".equals(head.optString("type")))
		{
			return false;
		}
		UserInfo user = new UserInfo();
		user.a = head.optString("id");
		user.b = head.optString("name");
		user.n = head.optInt("device_type");
		user.o = head.optString("model");
		user.i = head.optString("app");
		user.d = true;
		user.h = true;
		synchronized (this)
		{
			remote = user;
		}
		ShareConfig.notifyRemoteUser(IUserListener.UserEventType.ONLINE, user);
		return true;
	}
}
