package com.jalvebex.video.engine;

/**
 * The message the engine posts through MsgPump to the screens. It is the app's one message
 * class, com.jalvebex.video.Msg, under the name the engine's callers import.
 */
public class Msg extends com.jalvebex.video.Msg
{
	/**
	 * code is returned by getCode and extra by getExtra.
	 */
	public Msg(TYPE type, int code, int extra, Object data)
	{
		super(type, code, extra, data);
	}
}
