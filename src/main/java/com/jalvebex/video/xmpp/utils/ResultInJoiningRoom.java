package com.jalvebex.video.xmpp.utils;

import com.jalvebex.video.R;

import org.jivesoftware.smack.XMPPException;

/**
 * Results of joining or registering with a chat room (KasChat): 0 when it worked, else the error code
 * of the room's answer (the multi-user-chat codes below), NO_RESPONSE when nothing answered in time,
 * NOT_CONNECTED when there was no logged-in chat connection. getMessageId() gives the message shown.
 */
public class ResultInJoiningRoom
{
	public static final int JOINED = 0;
	public static final int NOT_CONNECTED = -2;
	/** A password is needed. */
	public static final int NOT_AUTHORIZED = 401;
	/** The user is banned from the room. */
	public static final int FORBIDDEN = 403;
	/** No such room. */
	public static final int NOT_FOUND = 404;
	/** The room may not be created by this user. */
	public static final int NOT_ALLOWED = 405;
	/** The room takes members only. */
	public static final int REGISTRATION_REQUIRED = 407;
	public static final int NO_RESPONSE = 408;
	/** The nickname is taken in the room. */
	public static final int CONFLICT = 409;
	/** The room is full. */
	public static final int SERVICE_UNAVAILABLE = 503;

	/** The result of a failed room request: the error code of the room's answer, else NO_RESPONSE. */
	public static int getResult(XMPPException e)
	{
		return e.getXMPPError() != null ? e.getXMPPError().getCode() : NO_RESPONSE;
	}

	/** The string resource of the message for a result. */
	public static int getMessageId(int result)
	{
		switch (result)
		{
		case NOT_AUTHORIZED:
		case FORBIDDEN:
		case NOT_ALLOWED:
		case REGISTRATION_REQUIRED:
			return R.string.str_no_right_to_operate;
		case NOT_FOUND:
			return R.string.str_room_not_exist;
		case NO_RESPONSE:
			return R.string.str_no_response_from_server;
		case CONFLICT:
			return R.string.str_nickname_conflict;
		case SERVICE_UNAVAILABLE:
			return R.string.str_room_is_full;
		case NOT_CONNECTED:
			return R.string.str_failed_to_connect_to_room;
		default:
			return R.string.str_unknow_error;
		}
	}
}
