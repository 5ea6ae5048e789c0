/*
 * Tag node that can nest child tags and carries keyword, value and property lists.
 */
package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * @ClassName: TagInfo
 * @Description: 标签
 */
public class TagInfo {
	public ArrayList<TagInfo> children = new ArrayList<>();
	public ArrayList<PropertyInfo> keywords = new ArrayList<>();
	public String type = "";
	public ArrayList<PropertyInfo> values = new ArrayList<>();
	public String label = "";
	public String name="";
	public String value="";
	public ArrayList<PropertyInfo> properties=new ArrayList<PropertyInfo>();
	/**
	 * Drops only properties, name and value; children, keywords, values, type and label stay. A
	 * repeat call is harmless.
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
