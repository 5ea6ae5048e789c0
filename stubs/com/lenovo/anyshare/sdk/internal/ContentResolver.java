// Stand-in for the nearby-sharing SDK's ContentResolver: the content item of a local file (a path
// or file:// uri) or of a file a peer announced.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.net.Uri;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;
import com.lenovo.content.item.FileItem;
import com.lenovo.content.item.MusicItem;
import com.lenovo.content.item.PhotoItem;
import com.lenovo.content.item.VideoItem;

import java.io.File;

public final class ContentResolver
{
	private ContentResolver()
	{
	}

	/** Null when the uri names no existing file. */
	public static ContentItem createItem(Context context, ContentType type, String uri)
	{
		if (uri == null)
		{
			return null;
		}
		String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
		File file = new File(path);
		if (!file.isFile())
		{
			return null;
		}
		return createItem(type, String.valueOf(file.getAbsolutePath().hashCode()), file.getName(), file.getPath(),
				file.length());
	}

	public static ContentItem createItem(ContentType type, String id, String name, String path, long size)
	{
		ContentProperties props = new ContentProperties();
		props.put("id", id);
		props.put("name", name);
		props.put("file_path", path);
		props.put("file_size", size);
		int dot = name.lastIndexOf('.');
		props.put("extension", dot >= 0 ? name.substring(dot + 1) : "");
		switch (type)
		{
		case VIDEO:
			return new VideoItem(props);
		case MUSIC:
			return new MusicItem(props);
		case PHOTO:
			return new PhotoItem(props);
		default:
			return new FileItem(props);
		}
	}
}
