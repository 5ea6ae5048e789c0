/*
 * Invitation holding an inviter id, a message and a room.
 */
package com.jalvebex.video.datastruct;

public class InviteData {
	public String inviterId = null;
	public String message = null;
	public RoomInfo room = null;

	/**
	 * Replaces the null initial values, so a new instance never holds nulls.
	 */
	public InviteData() {
		inviterId = "";
		message = "";
		room = new RoomInfo();
	}
}
