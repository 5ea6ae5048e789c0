package com.jalvebex.video.xmpp;

import android.net.Uri;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.datastruct.XmppServerInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The app's chat connection: one XMPP connection to the chat server on the host of the app's server
 * setting (Global.getServerPath(), port 5222), logged in as the signed-in user, or anonymously when
 * there is no account. connect() works in the background and ends with a TYPE_XMPP_LOGIN_COMPLETE
 * message through MsgManager: code 0 when logged in, 1 when no chat server answered or the login was
 * refused; the data is the XMPP_OPT the connection was opened for.
 */
public class KasXmpp
{
	/** What a connection is opened for: joining a room, or registering with a members-only room. */
	public enum XMPP_OPT
	{
		JOIN,
		REGISTRATION
	}

	public static final int PORT = 5222;
	private static KasXmpp instance = null;
	private XMPPConnection connection = null;
	/** Host and account of the current connection. */
	private final XmppServerInfo server = new XmppServerInfo();

	public static synchronized KasXmpp getInstance()
	{
		if (instance == null)
		{
			instance = new KasXmpp();
		}
		return instance;
	}

	/** The chat server's host: the host of the app's server setting. */
	public static String getHost()
	{
		String path = Global.getServerPath();
		String host = Uri.parse(path).getHost();
		return host != null ? host : path;
	}

	/** Logs in as account in the background, then sends TYPE_XMPP_LOGIN_COMPLETE with opt. */
	public void connect(final XMPP_OPT opt, final String account, final String password)
	{
		new Thread("KasXmpp")
		{
			@Override
			public void run()
			{
				int status = getConnection(account, password) != null ? 0 : 1;
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_XMPP_LOGIN_COMPLETE, status, 0, opt));
			}
		}.start();
	}

	/**
	 * The connection logged in as account (anonymous for none): the current one when it is, else a
	 * new one; null when no chat server answers or the login is refused.
	 */
	public synchronized XMPPConnection getConnection(String account, String password)
	{
		String user = account == null ? "" : account.trim();
		if (connection != null && connection.isAuthenticated() && user.equals(server.username))
		{
			return connection;
		}
		disconnect();
		server.host = getHost();
		server.username = user;
		server.password = password == null ? "" : password;
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration(server.host, PORT));
		try
		{
			conn.connect();
			if (user.length() == 0)
			{
				conn.loginAnonymously();
			}
			else
			{
				conn.login(user, server.password, "videobox");
			}
			connection = conn;
			return conn;
		}
		catch (XMPPException e)
		{
			KasLog.warn("KasXmpp", "no chat connection to " + server.host + ": " + e.getMessage());
			if (conn.isConnected())
			{
				conn.disconnect();
			}
			server.username = "";
			return null;
		}
	}

	/** The current connection when it is logged in, else null. */
	public synchronized XMPPConnection getConnection()
	{
		return connection != null && connection.isAuthenticated() ? connection : null;
	}

	public synchronized void disconnect()
	{
		if (connection != null && connection.isConnected())
		{
			connection.disconnect();
		}
		connection = null;
	}

	/**
	 * Tells an inviter (the name part of the inviter's id, on this chat server) that this user
	 * declined the invitation: a multi-user-chat decline from this user's address whose reason is
	 * the nickname the inviter knows the user by. Nothing is sent without a logged-in connection.
	 */
	public void declineInvite(String name, String nick)
	{
		XMPPConnection conn = getConnection();
		if (conn == null || name == null || name.length() == 0)
		{
			return;
		}
		final String from = conn.getUser();
		final String reason = nick == null ? "" : nick;
		Message message = new Message(name + "@" + conn.getServiceName());
		message.addExtension(new PacketExtension()
		{
			public String getElementName()
			{
				return "x";
			}

			public String getNamespace()
			{
				return "http://jabber.org/protocol/muc#user";
			}

			public String toXML()
			{
				return "<x xmlns=\"" + getNamespace() + "\"><decline from=\"" + StringUtils.escapeForXML(from) + "\"><reason>"
						+ StringUtils.escapeForXML(reason) + "</reason></decline></x>";
			}
		});
		conn.sendPacket(message);
	}
}
