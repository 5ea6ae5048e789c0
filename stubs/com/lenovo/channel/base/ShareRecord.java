// Stand-in for the nearby-sharing SDK's ShareRecord: one item sent to or received from a peer. The app's code calls
// the SDK's short names (a() id, b() direction, c() share id, d() channel, e() thumbnail, g() item).
package com.lenovo.channel.base;

import java.util.UUID;

import com.lenovo.content.base.ContentItem;

public class ShareRecord
{
	public enum ShareType
	{
		SEND, RECEIVE
	}

	private final String id = UUID.randomUUID().toString();
	private final ShareType type;
	private final ContentItem item;
	private final String channelId;

	protected ShareRecord(ShareType type, ContentItem item, String channelId)
	{
		this.type = type;
		this.item = item;
		this.channelId = channelId;
	}

	/** the record's own id */
	public String a()
	{
		return id;
	}

	public ShareType b()
	{
		return type;
	}

	/** the share id: the id of the item shared */
	public String c()
	{
		return item.getId();
	}

	/** the channel (peer) the record goes through; null until it is sent */
	public String d()
	{
		return channelId;
	}

	/** the thumbnail file of the item */
	public String e()
	{
		return item.getThumbnailPath();
	}

	public ContentItem g()
	{
		return item;
	}

	/** a record of one content item */
	public static class ItemShareRecord extends ShareRecord
	{
		private String targetDir;

		private ItemShareRecord(ShareType type, ContentItem item, String channelId)
		{
			super(type, item, channelId);
		}

		public static ItemShareRecord create(ShareType type, ContentItem item)
		{
			return new ItemShareRecord(type, item, null);
		}

		/** the folder, relative to the receiver's save folder, that the item goes in */
		public void a(String dir)
		{
			targetDir = dir;
		}

		public String getTargetDir()
		{
			return targetDir;
		}
	}
}
