package com.jalvebex.video.player.recommend;

import com.jalvebex.video.datastruct.VideoNode;

/**
 * What a recommendation panel shows: the album ("0") or topic ("1") the played video belongs to,
 * that video, and the position to show first.
 */
public class KasRecommendSource
{
	private final String id;
	private final String type;
	private final VideoNode videoNode;
	private final int itemCount;

	public KasRecommendSource(String id, String type, VideoNode videoNode, int itemCount)
	{
		this.id = id;
		this.type = type;
		this.videoNode = videoNode;
		this.itemCount = itemCount;
	}

	public String getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	public VideoNode getVideoNode()
	{
		return videoNode;
	}

	public int getItemCount()
	{
		return itemCount;
	}
}
