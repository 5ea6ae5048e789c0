/*
 * One property's id, title, name and value, all starting empty.
 */
package com.jalvebex.video.datastruct;

/**
 * @ClassName: PropertyInfo
 * @Description: 属性
 */
public class PropertyInfo {
	public String id = "";
	public String title = "";
	public String name="";
	public String value="";
	/**
	 * Nulls only name and value; id and title survive.
	 */
	public void release(){
		name = null;
		value = null;
	}
}
