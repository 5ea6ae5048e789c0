/*
 * Holds one sub-category with two child lists. recycle nulls name, id and url and clears and drops
 * children, leaving sonSubCategories, title and the other strings untouched.
 */
package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * channel sub category data
 */
public class SubCategory {
	public String categoryId = "";
	public String icon = "";
	public String key = "";
	public ArrayList<SonSubCategory> sonSubCategories = new ArrayList<>();
	public String subCtId = "";
	public String title = "";
	public String name = "";
	public String id = "";
	public String url = "";
	public ArrayList<SonSubCategory> children = new ArrayList<SonSubCategory>();

	public void recycle(){
		name = null;
		id = null;
		url = null;

		if(children != null){
			children.clear();
			children = null;
		}
	}
}
