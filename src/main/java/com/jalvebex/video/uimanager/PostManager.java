/*
 * Serves a single video node, the one given to setPostedNode, as the list content of a page for
 * posting a comment.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasLog;

/**
 * 用于显示发布评论的视频
 */
public class PostManager extends BaseVideoManager{
	private final static String TAG = KasLog.identity("PostManager");
	private static PostManager instance = null;
	private VideoNode postedNode = null; //填写发布信息的视频节点
	
	protected PostManager() {
		super();
	}
	/**
	 * 外部调用的获得PostManager实例的接口
	 * @return PostManager
	 */
	public static PostManager getInstance()
	{
		if(instance == null)
		{
			instance = new PostManager();
		}
		return instance;
	}
	
	/**
	 * Ignores position and returns the same node for every index; it is null until setPostedNode
	 * is called.
	 */
	@Override
	public VideoNode getNode(int position)
	{
		return postedNode;
	}
	
	public void setPostedNode(VideoNode node)
	{
		postedNode = node;
	}
}
