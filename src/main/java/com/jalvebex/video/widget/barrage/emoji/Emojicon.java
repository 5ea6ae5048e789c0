package com.jalvebex.video.widget.barrage.emoji;

/**
 * One emoji: the text that stands for it in a comment and the image file that shows it.
 */
public class Emojicon
{
	private String path = null;
	private String value = null;

	public Emojicon()
	{
	}

	public Emojicon(String path, String value)
	{
		this.path = path;
		this.value = value;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
