/*
 * Bundles a message type, two integers and an object payload behind IMsg; the full constructor
 * sets all four, and getCode and getExtra return the first and second integers.
 */
package com.jalvebex.video;

import com.jalvebex.video.interfaces.IMsg;

public class Msg implements IMsg
{
	private TYPE type;
	private int arg1;
	private int arg2;
	private Object payload;
		
	/**
	 * Leaves type and payload null and both integers zero.
	 */
	public Msg(){};
	
	public Msg(TYPE type, int code,int extra,Object data)
	{
		this.type = type;
		this.arg1 = code;
		this.arg2 = extra;
		this.payload = data;
	}
	
	
	@Override
	public int getCode(){
		return arg1;
	}
	
	@Override
	public int getExtra(){
		return arg2;
	}
	
	@Override
	public TYPE getType() {
		return this.type;
	}
	
	@Override
	public void setType(TYPE type) {
		this.type = type;
	}
	
	@Override
	public Object getData(){
		return this.payload;
	}
}
