package com.jalvebex.video.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the player is to play (an album episode or a video), handed to it in an intent.
 */
public class PlayItem implements Parcelable
{
	public String albumId = "";
	public String id = "";
	public String itemType = "";
	public String pageUri = "";
	public int playMode;
	public String sdi = "";
	public int videoIndex;
	public String webUri = "";

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(albumId);
		dest.writeString(id);
		dest.writeString(itemType);
		dest.writeString(pageUri);
		dest.writeInt(playMode);
		dest.writeString(sdi);
		dest.writeInt(videoIndex);
		dest.writeString(webUri);
	}

	public static final Parcelable.Creator<PlayItem> CREATOR = new Parcelable.Creator<PlayItem>()
	{
		@Override
		public PlayItem createFromParcel(Parcel in)
		{
			PlayItem item = new PlayItem();
			item.albumId = in.readString();
			item.id = in.readString();
			item.itemType = in.readString();
			item.pageUri = in.readString();
			item.playMode = in.readInt();
			item.sdi = in.readString();
			item.videoIndex = in.readInt();
			item.webUri = in.readString();
			return item;
		}

		@Override
		public PlayItem[] newArray(int size)
		{
			return new PlayItem[size];
		}
	};
}
