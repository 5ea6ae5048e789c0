/*
 * Holds id, name, title and url; recycle nulls only title and url.
 */
package com.jalvebex.video.datastruct;

/**
 * channel sub category data
 */
public class SonSubCategory {
	public String id = "";
	public String name = "";
	public String title = "";
	public String url = "";

	public void recycle(){
		title = null;
		url = null;
	}
}
