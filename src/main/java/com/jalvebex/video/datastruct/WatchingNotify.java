package com.jalvebex.video.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A match the user watches for, handed to the match notification screen in an intent.
 */
public class WatchingNotify implements Parcelable
{
	public String duration = "";
	public String endTime = "";
	public String itemId = "";
	public String itemType = "";
	public String matchId = "";
	public String name = "";
	public String sdi = "";
	public String startTime = "";
	/** What the lists report and the notification shows beside the name: category, subtitle and thumbnail url. */
	public String categoryId = "";
	public String subtitle = "";
	public String thumbnail = "";

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(duration);
		dest.writeString(endTime);
		dest.writeString(itemId);
		dest.writeString(itemType);
		dest.writeString(matchId);
		dest.writeString(name);
		dest.writeString(sdi);
		dest.writeString(startTime);
		dest.writeString(categoryId);
		dest.writeString(subtitle);
		dest.writeString(thumbnail);
	}

	public static final Parcelable.Creator<WatchingNotify> CREATOR = new Parcelable.Creator<WatchingNotify>()
	{
		@Override
		public WatchingNotify createFromParcel(Parcel in)
		{
			WatchingNotify item = new WatchingNotify();
			item.duration = in.readString();
			item.endTime = in.readString();
			item.itemId = in.readString();
			item.itemType = in.readString();
			item.matchId = in.readString();
			item.name = in.readString();
			item.sdi = in.readString();
			item.startTime = in.readString();
			item.categoryId = in.readString();
			item.subtitle = in.readString();
			item.thumbnail = in.readString();
			return item;
		}

		@Override
		public WatchingNotify[] newArray(int size)
		{
			return new WatchingNotify[size];
		}
	};
}
