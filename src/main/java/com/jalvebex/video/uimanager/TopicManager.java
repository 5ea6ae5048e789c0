/*
 * Manages topic lists. loadTopicList and refreshTopicList store the type and key, clear the index
 * and fetch with breakpoint "0" through SNSManager, while loadNextTopicPage continues from the
 * last breakpoint the topic database holds. Database reports come back through onPlayStateChanged,
 * which records node ids for the newest requestId and sends TYPE_TOPICLIST_COMPLETE with the
 * count. getTopic and loadRelativeTopics only send a START message and forward to SNSManager,
 * touching neither requestId nor the index.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class TopicManager extends BaseVideoManager
{ 	
	/**
	 * Kept from the last list load or refresh so that loadNextTopicPage can ask for the next page
	 * of the same list.
	 */
	private String topicType = null;
	private String topicKey = null;
	private static int requestSeq = 0;
    
	private static TopicManager instance = null;
    
	protected TopicManager()
	{
		
	}
	public static TopicManager getInstance()
	{
		if (instance == null)
		{
			instance = new TopicManager();
			instance.database = DBManager_Topic.getInstance();
            instance.tableName = instance.database.registerManager(instance);
		}
		return instance;
	}
	// 专辑列表
	public int loadTopicList(String toptype,String topicKey,boolean refresh)
	{
		KasLog.info("TopicManager", "topicList");
		requestId = requestSeq++;
		nodeCount = 0;
        indexMap.clear();
		Msg msg = new Msg(IMsg.TYPE.TYPE_TOPICLIST_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        topicType = toptype;
        this.topicKey = topicKey;
        // "0" is passed as the breakpoint where loadNextTopicPage passes the database's last
        // breakpoint; the last flag is true only on that next-page call.
        SNSManager.getInstance().topicList2(toptype,topicKey,"0",refresh,false);
        return 0;
	}
	/**
     * query()<br>
     * 查询本地数据库的方法<br>
     */
    @Override
	public void query()
    {
        KasLog.info("TopicManager", "[query]");
        nodeCount = 0;
        indexMap.clear();
        DBManager_Topic dataBase = (DBManager_Topic) database;
        // The current requestId is passed on, so the database's reports for it are accepted and
        // refill the index from position 0.
        dataBase.query(requestId, null, 0);
    }
	/**
     * loadNextPage()<br>
     * 加载更多数据的请求方法：<br>
     * 从数据库取得最后的断点，以此请求下一页<br>
     * @return 0
     */
	public int loadNextTopicPage()
	{
		KasLog.info("TopicManager", "[nextPage]");
		// The index is kept, so with 15 topics held the START message carries 15 and new nodes are
		// stored from position 15 onward.
		requestId = requestSeq++;
		Msg msg = new Msg(IMsg.TYPE.TYPE_TOPICLIST_START, getCount2(), 0, null);
        MsgManager.getInstance().sendMessage(msg);
        DBManager_Topic dataBase = (DBManager_Topic) database;
		String breakPoint= dataBase.getLastBreakpoint();
		KasLog.debug("TopicManager", "nextpage breakpoint = " + breakPoint);
			SNSManager.getInstance().topicList2(topicType,topicKey,breakPoint,false,true);
		return 0;
	}
	 /**
     * refresh()<br>
     * 刷新或重载数据的请求方法<br>
     * @param topicType
     *            专辑类型
     * @param key
     *            专辑关键字
     * @return 0
     */
	public int refreshTopicList(String topicType,String key)
	{
		KasLog.info("TopicManager", "[refresh]");
		nodeCount = 0;
		indexMap.clear();
		requestId = requestSeq++;
		this.topicType = topicType;
		this.topicKey = key;
		Msg msg = new Msg(IMsg.TYPE.TYPE_TOPICLIST_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        
        SNSManager.getInstance().topicList2(topicType,key,"0",true,false);
		return 0;
	}
	
	public int getTopic(String id,String player)
	{
		KasLog.info("TopicManager", "getTopic");
		Msg msg = new Msg(IMsg.TYPE.TYPE_TOPIC_GET_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        // requestId, nodeCount and indexMap are left untouched here and in loadRelativeTopics, so
        // the list built by loadTopicList stays as it was.
        SNSManager.getInstance().getTopic2(id,player,false);
        return 0;
	}
	public void loadRelativeTopics(String type,String key,String from,boolean refresh)
	{
		KasLog.info("TopicManager", "getAdjoiningTopic");
   		Msg msg = new Msg(IMsg.TYPE.TYPE_GETRELATIVETOPIC_START, 0, 0, null);
		MsgManager.getInstance().sendMessage(msg);
		SNSManager.getInstance().getAdjoiningTopic2(type,key,from,refresh);
	}
	/**
     * onSearched()<br>
     * 数据写入数据库时的回调：<br>
     * 未完成时记录写入的节点ID，完成时发送完成消息<br>
     * 
     * @param which
     *            请求ID
     * @param arg1
     *            已经写入数据库的节点ID
     * @param complete
     *            是否加载完成
     */
    @Override
    public void onPlayStateChanged(int which, int arg1, boolean complete)
    {
        KasLog.info("TopicManager", "[onSearched]");
        if (which == requestId)
        {
            if (!complete)
            {
                // Each report stores node id arg1 under the next free position.
                Integer key = new Integer(nodeCount++);
                indexMap.put(key, new Integer(arg1));
            }
            else
            {
                IMsg.TYPE msgType = IMsg.TYPE.TYPE_TOPICLIST_COMPLETE;
                Msg msg = new Msg(msgType, getCount2(), 0, null);
                MsgManager.getInstance().sendMessage(msg);
            }
        } 
    }
    //计算缓存中的个数
    @Override
  	public int getCount2()
  	{
  		int count = 0;
  		// Keys run from 0 to nodeCount-1 without repeats, because every reset clears the map
  		// together with nodeCount. The size therefore equals the number of nodes reported since
  		// the last reset: three reports give 3.
  		count = indexMap.size();
  		return count;
  	}

	/** loadRelativeTopics under the name the video detail screen calls. */
	public void getRelativeTopic(String type, String key, String from, boolean refresh)
	{
		// Only forwards, so both names issue the same request.
		loadRelativeTopics(type, key, from, refresh);
	}
}
