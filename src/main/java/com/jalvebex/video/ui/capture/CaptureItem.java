package com.jalvebex.video.ui.capture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the capture viewer: its text, the path of its local copy, and the address it is
 * fetched from when that copy is missing. Parcel form is three strings in the fixed order
 * description, filePath, imageUrl.
 */
public class CaptureItem implements Parcelable
{
	private String description;
	
	private String filePath;
	
	private String imageUrl;
	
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
		dest.writeString(description);
		dest.writeString(filePath);
		dest.writeString(imageUrl);
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/** The local copy of the picture. */
	public String getPath()
	{
		return filePath;
	}
	
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	
	/**
	 * The id of a fetched picture is the cache path its copy is kept under, so it is the item's
	 * local path.
	 */
	public void setUniqueId(String uniqueId)
	{
		this.filePath = uniqueId;
	}
	
	/** Where the picture is fetched from when the local copy is missing. */
	public String getUrl()
	{
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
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
			item.setDescription(source.readString());
			item.setFilePath(source.readString());
			item.setImageUrl(source.readString());
			return item;
		}
		
		public CaptureItem[] createArray(int size)
		{
			return new CaptureItem[size];
		}
	};
	
}
