/*
 * Defines the operations a concrete source provides: finding, loading and saving containers,
 * loading items and producing thumbnails, with failures reported through checked exceptions. Two
 * static helpers build path strings.
 */
package com.lenovo.content.base;

import android.graphics.Bitmap;

import com.lenovo.anyshare.sdk.internal.ContentAccessException;
import com.lenovo.anyshare.sdk.internal.ThumbnailLoadException;

public abstract class ContentSource {

	abstract public String getName();
	
	abstract public ContentContainer findContainer(ContentType type, String containerId);
	
	abstract public ContentContainer loadContainer(ContentType type, String containerId) throws ContentAccessException;
	
	abstract public void saveContainer(ContentContainer container) throws ContentAccessException;
	
	abstract public ContentItem loadItem(ContentType type, String itemId) throws ContentAccessException;

	abstract public Bitmap getThumbnail(ContentObject item) throws ThumbnailLoadException;
	
	public static String childPath(String parentPath, int position) {
		// childPath("/music", 3) returns "/music/3".
		return parentPath + "/" + position;
	}
	
	public static String albumPath(String albumId) {
		// albumPath("42") returns "albums/42", with no leading slash.
		return String.format("albums/%s", albumId);
	}
}
