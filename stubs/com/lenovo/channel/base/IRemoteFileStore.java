// Stand-in for the nearby-sharing SDK's IRemoteFileStore: where the SDK puts received files, temp files and
// thumbnails. The app implements the SDK's short names; the carried SDK code calls the long ones, which hand on to them.
package com.lenovo.channel.base;

import java.io.File;

import com.lenovo.content.base.ContentType;

public interface IRemoteFileStore
{
	/** the storage root */
	File a();

	/** a temp file of that name */
	File a(String filename);

	/** the folder a received file of this type and name is saved in */
	File a(ContentType type, String filename);

	/** the cache file of a thumbnail from a device */
	File a(String name, ContentType type, String parentId);

	default File getStorageDir()
	{
		return a();
	}

	default File getFile(String fileName)
	{
		return a(fileName);
	}

	default File getFile(ContentType type, String locator)
	{
		return a(type, locator);
	}

	default File getFile(String deviceId, ContentType type, String locator)
	{
		return a(deviceId, type, locator);
	}
}
