/*
 * Keeps one process-wide manager that owns a kasPlayer and a TopicAdapterTool reference.
 * getInstance builds it on the first call and ignores the context of later calls; destroy releases
 * the player and drops the instance, so the next getInstance builds a new player.
 */
package com.jalvebex.video.playengine;

import android.content.Context;

import com.jalvebex.video.widget.TopicAdapterTool;

/**
* @ClassName: PlayEngineMgr
* @Description: 播放引擎的管理类
*/
public class PlayEngineMgr
{
	private final String TAG="PlayEngineMgr";
	private static PlayEngineMgr instance=null;//用于单例
	private Player_Base player=null;
	private TopicAdapterTool topicAdapter=null;
	public PlayEngineMgr(Context context)
	{
		// 初始化时就设置为kasPlayer
		this.player=new kasPlayer(context);
	}
	public static PlayEngineMgr getInstance(Context context)
	{
		if(instance==null)
			instance=new PlayEngineMgr(context);
		return instance;
	}
	public Player_Base getPlayer()
	{
		return player;
	}
	private void releasePlayer()
	{
		if(player!=null)
		{
			player.release();
			player=null;
		}
	}
	public static void destroy()
	{
		if(instance!=null)
		{
			// A reference kept from before destroy then returns null from getPlayer, because
			// releasePlayer cleared the field.
			instance.releasePlayer();
			instance=null;
		}
	}
	public void setTopicAdapter(TopicAdapterTool adapter)
	{
		topicAdapter=adapter;
	}
	public TopicAdapterTool getTopicAdapter()
	{
		return topicAdapter;
	}
}
