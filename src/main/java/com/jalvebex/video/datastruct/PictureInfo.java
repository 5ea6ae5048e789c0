package com.jalvebex.video.datastruct;

/**
 * A picture as the server sends it: its address and its size, kept as the strings they came in.
 */
public class PictureInfo
{
	public String url = "";
	public String width = "";
	public String height = "";
}
