/*
 * Public record of a chat item's content id, counts, type, status and total.
 */
package com.jalvebex.video.datastruct;

public class ChatItem {
	public String contentId = "";
	public int giftCount;
	public int roomCount;
	public int type = 0;
	public int status = 0;
	public int total = 0;
}
