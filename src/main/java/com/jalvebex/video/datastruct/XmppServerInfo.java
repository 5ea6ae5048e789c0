/*
 * Plain record of a server host, username and password, all starting empty.
 */
package com.jalvebex.video.datastruct;

public class XmppServerInfo {
	public String host = "";
	public String username = "";
	public String password = "";
}
