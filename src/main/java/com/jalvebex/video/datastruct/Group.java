package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * @ClassName: Group
 * @Description: 父节点：顶层分类
 */
public class Group {
	public ArrayList<Child> children = null;
	public String name="";
	public String groupId="";
	public String iconUrl="";
	/** A folder of local videos: its media bucket id and its path. */
	public String bucketId="";
	public String path="";

	/**
	 * children starts as an empty list, not null, until reassigned.
	 */
	public Group() {
		children = new ArrayList<Child>();
	}

}
