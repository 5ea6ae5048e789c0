package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * @ClassName: TagInfo
 * @Description: 标签
 */
public class TagInfo {
	public String name="";
	public String value="";
	public ArrayList<PropertyInfo> properties=new ArrayList<PropertyInfo>();
	/**
	 * Clears properties without releasing each entry, then nulls all fields.
	 */
	public void release(){
		if(properties!=null)
		{
			properties.clear();
			properties=null;
		}
		name=null;
		value=null;
	}
}
