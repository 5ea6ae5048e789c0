package com.jalvebex.video.datastruct;

/**
 * A private message.
 */
public class MsgInfo
{
	public String content = "";
	public String created = "";
	public String createdTime = "";
	public String id = "";
	public String msgId = "";
	public String msgType = "";
	public String time = "";
	public String totalCount = "";
	public String type = "";
	public String direction = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		content = null;
		created = null;
		createdTime = null;
		id = null;
		msgId = null;
		msgType = null;
		time = null;
		totalCount = null;
		type = null;
		direction = null;
	}
}
