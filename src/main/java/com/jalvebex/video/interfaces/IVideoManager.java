package com.jalvebex.video.interfaces;

import com.jalvebex.video.consts.VideoNode;

/**
 * A list of videos on one screen (local, inbox, outbox, online, search, album), keyed by
 * position, with the download and share tasks of its videos.
 */
public interface IVideoManager
{
	public int addNode(VideoNode node);

	public int updateNode(int key, VideoNode node);

	public int removeNode(int key);

	public VideoNode getNode(int key);

	public int getNodeCount();

	public void clearNodes();

	public int search(String key, int start, int count);

	public ITask download(VideoNode node);

	public ITask share(VideoNode node, String sites, boolean reshare);

	public int cancelTask(ITask task);

	public ITask getTask(String key, ITask.TASK_TYPE type);

	public ITask[] getTasks(ITask.TASK_TYPE type);

	public IDBManager getDbManager();
}
