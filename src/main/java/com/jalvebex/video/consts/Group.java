/*
 * Holds a category's name and description, with lists of child entries, child ids and child counts
 * that each start empty.
 */
package com.jalvebex.video.consts;

import java.util.ArrayList;

/*
 * 此类主要用于每个分类的属性描述
 */
public class Group
{
	public String name;
	public String description;
	public ArrayList<Child> children = new ArrayList<Child>();
	public ArrayList<Integer> childIds = new ArrayList<Integer>();
	public ArrayList<Integer> childCounts = new ArrayList<Integer>();
}
