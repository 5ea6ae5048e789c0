package com.jalvebex.video.interfaces;

import com.jalvebex.video.consts.VideoNode;

/**
 * A table of video nodes that a video manager reads and writes. Searches answer through the
 * callbacks registered here.
 */
public interface IDBManager
{
	/** Registers a listener for search results and changes; returns its id. */
	public String registerCallback(IVideoCallback callback);

	/** Adds a row; returns its id. */
	public int insertNode(VideoNode node);

	public int updateNode(int id, VideoNode node);

	public int removeNode(int id);

	/** Starts a search numbered searchId; each hit is reported to the callbacks. */
	public int search(int searchId, String key, int type);

	public VideoNode getNode(int id);

	/** Forgets every row. */
	public void clear();
}
