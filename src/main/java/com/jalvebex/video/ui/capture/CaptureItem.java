package com.jalvebex.video.ui.capture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel form is three strings in the fixed order title, filePath, thumbnailPath.
 */
public class CaptureItem implements Parcelable
{
	private String title;
	
	private String filePath;
	
	private String thumbnailPath;
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * The order must match createItem exactly. A new field has to be written and read at the same
	 * position, or later fields shift.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(title);
		dest.writeString(filePath);
		dest.writeString(thumbnailPath);
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getFilePath()
	{
		return filePath;
	}
	
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	
	public String getThumbnailPath()
	{
		return thumbnailPath;
	}
	
	public void setThumbnailPath(String thumbnailPath)
	{
		this.thumbnailPath = thumbnailPath;
	}
	
	/**
	 * Android looks up this static CREATOR field by name to rebuild items.
	 */
	public static final Parcelable.Creator<CaptureItem> CREATOR = new Parcelable.Creator<CaptureItem>()
	{
		@Override
		public CaptureItem createFromParcel(Parcel source)
		{
			return createItem(source);
		}
		
		@Override
		public CaptureItem[] newArray(int size)
		{
			return createArray(size);
		}
		
		public CaptureItem createItem(Parcel source)
		{
			CaptureItem item = new CaptureItem();
			item.setTitle(source.readString());
			item.setFilePath(source.readString());
			item.setThumbnailPath(source.readString());
			return item;
		}
		
		public CaptureItem[] createArray(int size)
		{
			return new CaptureItem[size];
		}
	};
	
}
