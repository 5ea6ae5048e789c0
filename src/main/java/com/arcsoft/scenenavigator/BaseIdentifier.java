package com.arcsoft.scenenavigator;

/**
 * Names one item of a scene strip: its position and the data it stands for.
 */
public class BaseIdentifier
{
	private final int		position;
	private final Object	data;

	public BaseIdentifier(int position, Object data)
	{
		this.position = position;
		this.data = data;
	}

	public int getPosition()
	{
		return position;
	}

	public Object getData()
	{
		return data;
	}
}
