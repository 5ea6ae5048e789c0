/*
 * Manages the data of one album's detail page. loadDetail records the subject id and key and
 * starts a fetch through SNSManager; loadNextPage and refresh reuse those stored values, and
 * getAlbumInfo reads the album back from the subject database. The database reports written node
 * ids through onPlayStateChanged, which keeps only those of the newest requestId in indexMap. When
 * the database reports completion, it sends TYPE_SUBDETAIL_COMPLETE with the count.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Subject;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

/**
 * SubjectManager<br>
 * 专辑详情 Page 的数据管理器<br>
 */
public class SubjectManager extends BaseVideoManager
{
    /* 成员变量 */
    private static int requestSeq = 0;
    
    private static SubjectManager instance = null;
    private String subjectId = null;
    private String subjectKey = null;
    protected SubjectManager()
    {
        
    }
    public static SubjectManager getInstance()
    {
        if (instance == null)
        {
            instance = new SubjectManager();
            instance.database = DBManager_Subject.getInstance();
            instance.tableName = instance.database.registerManager(instance);
        }
        return instance;
    }
    
    public void loadDetail(String subjectId,String subjectKey,boolean readCache)
    {
        // Stored so that loadNextPage and refresh can request the same album later without
        // arguments.
        this.subjectId = subjectId;
        this.subjectKey = subjectKey;
        // 这三句保证本Manager中的数据缓冲清零
        nodeCount = 0;
        indexMap.clear();
        // A new id from the class counter makes reports from any earlier detail request fail the
        // check in onPlayStateChanged.
        requestId = requestSeq++;
        Msg msg = new Msg(IMsg.TYPE.TYPE_SUBDETAIL_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        SNSManager.getInstance().getSubjectDetail(subjectId, subjectKey, readCache, false);
    }
    // 获取详情信息
    public AlbumInfo getAlbumInfo()
    {
        // Before loadDetail has set an id there is nothing to look up, so null is returned.
        if(subjectId != null)
        {
            DBManager_Subject subject = (DBManager_Subject)DBManager_Subject.getInstance();
            return subject.loadAlbum(subjectId);
        }
        return null;
    }

    /**
     * query()<br>
     * 查询本地数据库的方法<br>
     */
    @Override
	public void query()
    {
        KasLog.info("SubjectManager", "[query]");
        nodeCount = 0;
        indexMap.clear();
        DBManager_Subject dataBase = (DBManager_Subject) database;
        // The current requestId is passed on, so database reports for it are accepted and refill
        // the index from position 0.
        dataBase.query(requestId, null, 0);
    }
    public int loadNextPage()
    {
        KasLog.info("SubjectManager", "[nextPage]");
        // Nothing is reset here: the index keeps the nodes already held and the START message
        // carries their count, so new nodes are appended after them.
        requestId = requestSeq++;
        Msg msg = new Msg(IMsg.TYPE.TYPE_SUBDETAIL_START, getCount2(), 0, null);
        MsgManager.getInstance().sendMessage(msg);
        
        SNSManager.getInstance().getSubjectDetail(subjectId, subjectKey,false,true);
        return 0;
    }
    /**
     * refresh()<br>
     * 刷新或重载数据的请求方法：<br>
     * 未设置专辑信息时不作实际操作<br>
     * 
     * @return 0
     */
    public int refresh()
    {
        if(subjectId == null || subjectKey == null)
            return 0;
        KasLog.info("SubjectManager", "[refresh]");
        nodeCount = 0;
        indexMap.clear();
        requestId = requestSeq++;
        
        Msg msg = new Msg(IMsg.TYPE.TYPE_SUBDETAIL_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        
        SNSManager.getInstance().getSubjectDetail(subjectId, subjectKey,true,false);
        return 0;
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
        KasLog.info("SubjectManager", "[onSearched]");
        if (which == requestId)
        {
            if (!complete)
            {
                // nodeCount gives each report its own position; for example, the third node
                // reported since a reset is stored under key 2.
                Integer key = new Integer(nodeCount++);
                indexMap.put(key, new Integer(arg1));
            }
            else
            {
                IMsg.TYPE msgType = IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE;
                Msg msg = new Msg(msgType, getCount2(), 0, null);
                MsgManager.getInstance().sendMessage(msg);
            }
        }         
    }

}
