package com.jalvebex.video.datastruct;

/**
 * mainpage text setup
 */
public class TextStyle {
	public int mode;
	public int size;
	public long speed;
	public String text = "";
	public String color = "";
	public String font = "";
	public String background = "";
	public long duration = 0;
	public int lineSpacing = 0;
	/** The barrage text size name and density the player sets. */
	public String textSize = "";
	public int density = 0;

	/**
	 * Only the strings become null; duration and lineSpacing keep their values.
	 */
	public void release(){
		color = null;
		font = null;
		background = null;
	}
}
