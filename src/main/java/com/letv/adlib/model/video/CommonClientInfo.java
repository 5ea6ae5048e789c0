package com.letv.adlib.model.video;

/**
 * The client of a web or TV player: its channel, the video's ids and length, the player's
 * parameters and the viewer's ids, as its ad logs send them.
 */
public class CommonClientInfo extends BaseClientInfo {
	public String ch;
	public String cid;
	public String mmsid;
	public String p1;
	public String p2;
	public String p3;
	public String pid;
	public String pv;
	public String py;
	public String uid;
	public String uuid;
	public String vid;
	/** The video's length, seconds. */
	public long vlen;
	/** The viewer's location code. */
	public String lc;

	/** The location code, at most 32 characters. */
	public String getLc() {
		return lc != null && lc.length() > 32 ? lc.substring(0, 32) : lc;
	}
}
