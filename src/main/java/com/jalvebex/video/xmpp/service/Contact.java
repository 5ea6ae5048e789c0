package com.jalvebex.video.xmpp.service;

import android.net.Uri;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A chat address: a user or a chat room, by its bare JID and a resource, the nickname (in a room, the
 * name the user goes by there). As a Uri it is "xmpp:" + jid + "/" + resource, followed by "?join" for a room
 * (the XMPP URI query that names a room to join); Contact(Uri) reads that form back.
 */
public class Contact
{
	public static final String SCHEME = "xmpp";
	private static final String ROOM_QUERY = "?join";
	private final String jid;
	private final boolean room;
	/** The resource of the address: in a room, the user's nickname there. */
	private String nickname;

	/** The contact of jid ("name@host", with or without "/resource"); room tells a chat room. */
	public Contact(String jid, boolean room)
	{
		this.jid = StringUtils.parseBareAddress(jid == null ? "" : jid.trim());
		this.nickname = StringUtils.parseResource(jid == null ? "" : jid.trim());
		this.room = room;
	}

	/** The contact a Uri of buildUri() names. */
	public Contact(Uri uri)
	{
		String address = uri.getEncodedSchemeSpecificPart();
		room = address.endsWith(ROOM_QUERY);
		if (room)
		{
			address = address.substring(0, address.length() - ROOM_QUERY.length());
		}
		int slash = address.indexOf('/');
		jid = Uri.decode(slash < 0 ? address : address.substring(0, slash));
		nickname = slash < 0 ? "" : Uri.decode(address.substring(slash + 1));
	}

	/** The Uri of this contact's address with resource in place of its own (a room's occupant nickname). */
	public Uri buildUri(String resource)
	{
		String address = Uri.encode(jid, "@");
		if (resource != null && resource.length() > 0)
		{
			address += "/" + Uri.encode(resource);
		}
		return Uri.parse(SCHEME + ":" + address + (room ? ROOM_QUERY : ""));
	}

	/** The bare address: the room's, for a room. */
	public String getJID()
	{
		return jid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname == null ? "" : nickname;
	}
}
