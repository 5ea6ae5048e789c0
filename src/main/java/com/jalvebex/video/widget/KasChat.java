package com.jalvebex.video.widget;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.xmpp.KasXmpp;
import com.jalvebex.video.xmpp.service.Contact;
import com.jalvebex.video.xmpp.utils.ResultInJoiningRoom;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCUser;

import java.util.Iterator;

/**
 * The chat-room side of KasJoinRoomDialog, on KasXmpp's connection: joins a room (one at a time) or
 * asks a members-only room for membership. Both wait for the room's answer and return a
 * ResultInJoiningRoom result. A membership request is decided later by the room's owner: the room's
 * news of the user's new affiliation comes as TYPE_RECEIVE_REGISTRATION_BACK through MsgManager,
 * extra 1 when the user became a member, else 0 with the affiliation (such as "outcast") as data.
 */
public class KasChat
{
	private static final String MUC_USER = "http://jabber.org/protocol/muc#user";
	private static final String ROOM_NICK_FIELD = "muc#register_roomnick";
	private static KasChat instance = null;
	/** The room joined last. */
	private MultiUserChat room = null;
	/** Waits for the answer to a membership request, on listenedConnection. */
	private PacketListener registrationListener = null;
	private XMPPConnection listenedConnection = null;

	public static synchronized KasChat getInstance()
	{
		if (instance == null)
		{
			instance = new KasChat();
		}
		return instance;
	}

	/** Joins the room of contact under nick, as account, leaving the room joined before. */
	public synchronized int joinRoom(Contact contact, String account, String nick, String password)
	{
		XMPPConnection conn = KasXmpp.getInstance().getConnection(account, password);
		if (conn == null)
		{
			return ResultInJoiningRoom.NOT_CONNECTED;
		}
		leaveRoom();
		MultiUserChat chat = new MultiUserChat(conn, contact.getJID());
		try
		{
			chat.join(nick);
			room = chat;
			return ResultInJoiningRoom.JOINED;
		}
		catch (XMPPException e)
		{
			KasLog.warn("KasChat", "join " + contact.getJID() + ": " + e.getMessage());
			return ResultInJoiningRoom.getResult(e);
		}
	}

	/**
	 * Asks the room of contact for membership, as account, filling the room's registration form with
	 * the contact's nickname (its nickname field and every other required text field).
	 */
	public synchronized int registerRoom(Contact contact, String account, String password)
	{
		XMPPConnection conn = KasXmpp.getInstance().getConnection(account, password);
		if (conn == null)
		{
			return ResultInJoiningRoom.NOT_CONNECTED;
		}
		MultiUserChat chat = new MultiUserChat(conn, contact.getJID());
		try
		{
			Form form = chat.getRegistrationForm();
			Form answer = form != null ? form.createAnswerForm() : new Form(Form.TYPE_SUBMIT);
			for (Iterator<FormField> fields = form != null ? form.getFields() : answer.getFields(); fields.hasNext();)
			{
				FormField field = fields.next();
				if (FormField.TYPE_TEXT_SINGLE.equals(field.getType()) && (ROOM_NICK_FIELD.equals(field.getVariable()) || field.isRequired()))
				{
					answer.setAnswer(field.getVariable(), contact.getNickname());
				}
			}
			listenForAffiliation(conn, contact.getJID());
			chat.sendRegistrationForm(answer);
			return ResultInJoiningRoom.JOINED;
		}
		catch (XMPPException e)
		{
			KasLog.warn("KasChat", "register " + contact.getJID() + ": " + e.getMessage());
			stopListening();
			return ResultInJoiningRoom.getResult(e);
		}
	}

	/** Stops waiting for a membership answer and leaves the room joined last. */
	public synchronized void cancel()
	{
		stopListening();
		leaveRoom();
	}

	private void leaveRoom()
	{
		if (room != null)
		{
			room.leave();
			room = null;
		}
	}

	private void listenForAffiliation(XMPPConnection conn, String roomJid)
	{
		stopListening();
		registrationListener = new PacketListener()
		{
			@Override
			public void processPacket(Packet packet)
			{
				MUCUser user = (MUCUser) packet.getExtension("x", MUC_USER);
				if (user == null || user.getItem() == null || user.getItem().getAffiliation() == null)
				{
					return;
				}
				String affiliation = user.getItem().getAffiliation();
				boolean member = "member".equals(affiliation) || "admin".equals(affiliation) || "owner".equals(affiliation);
				synchronized (KasChat.this)
				{
					if (registrationListener != this)
					{
						return;
					}
					stopListening();
				}
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_RECEIVE_REGISTRATION_BACK, 0, member ? 1 : 0, affiliation));
			}
		};
		listenedConnection = conn;
		conn.addPacketListener(registrationListener, new FromMatchesFilter(roomJid));
	}

	private void stopListening()
	{
		if (registrationListener != null)
		{
			listenedConnection.removePacketListener(registrationListener);
		}
		registrationListener = null;
		listenedConnection = null;
	}
}
