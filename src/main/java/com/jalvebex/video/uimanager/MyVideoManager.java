/*
 * Keeps the list of local videos. A lazily built singleton over the local-video database maps list
 * positions to row ids as search hits arrive through onPlayStateChanged, and sends start,
 * completed, update and remove messages through MsgManager. groupNodes can sort the first
 * positions into folder groups by bucket id. The enabled flag is only stored and returned here.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Base;
import com.jalvebex.video.database.DBManager_LocalVideo;
import com.jalvebex.video.datastruct.Child;
import com.jalvebex.video.datastruct.Group;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

import java.util.List;

public class MyVideoManager extends BaseVideoManager
{

    public static final String TAG = KasLog.makeTag("MyVideoManager");
    private static MyVideoManager instance = null;

    private boolean enabled = true;

    public boolean getEnabled()
    {
    	return this.enabled;
    }

    /**
     * The first call creates the instance, attaches the local-video database and registers with
     * it; later calls return the same object.
     */
    public static MyVideoManager getInstance()
    {
        if (null == instance)
        {
            instance = new MyVideoManager();
            instance.database = DBManager_LocalVideo.getInstance();
            instance.tableName = instance.database.register(instance);
        }
        return instance;
    }

    @Override
    public DBManager_Base getDatabase()
    {
        return MyVideoManager.instance.database;
    }

    @Override
    public void onInfo(String stateInfo) 
    {
        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_REMOVE_MYVIDEO, 0, 0, Integer.valueOf(0)));
    }

    /**
     * Each hit takes the next key from nodeCount; the completion call reports the count of mapped
     * positions.
     */
    @Override
    public void onPlayStateChanged(int _playState,int nodeid, boolean onComplete) 
    {
        KasLog.info(TAG, "onSearched:index = " + nodeid);
        if (onComplete == false) 
        {
            Integer keyint = nodeCount++;
            indexMap.put(keyint, nodeid);
        } 
        else 
        {
            KasLog.info(TAG, "onSearched:= mhmpVideos.size()----" + indexMap.size());
            KasLog.info(TAG,"onSearched:= getCount()---"+ getCount2());
            MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCH_MYVIDEO_COMPLETED, getCount2(), 0, null));
        }

    }

    @Override
    public int startQuery(String url, int nodeid, int justPlayview)
    {
        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_MYVIDEO, getCount2(), 0, null));
        super.startQuery(url, nodeid, justPlayview);
        return 0;
    }

    @Override
    public int updateNode(int rowID, VideoNode newNode)
    {
        // The base result is discarded and 0 is always returned, unlike the inbox manager, which
        // passes the count through.
        super.updateNode(rowID, newNode);
        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_MYVIDEO, 0, 0, Integer.valueOf(0)));
        return 0;
    }

    public void setEnabled(boolean enabled)
    {
    	this.enabled = enabled;
    }

    /**
     * Appends positions 0 to prevPosition-1 to groups, matching each node to the group whose
     * bucketId equals miBucketId as text, or else starting a new group named after the path's
     * parent folder. The list passed in is extended, not reset. Returns the group count, but
     * returns 0 at the first unmapped position, leaving the groups partly filled. For example,
     * /a/x.mp4 and /a/y.mp4 in the same bucket make one group with two children.
     */
    public int groupNodes(int prevPosition, List<Group> groups)
    {
    	int ret = 0;
    	for(int i=0; i<prevPosition;i++)
		{
			VideoNode node = getInstance().getNode(i);
			if(node == null)
			{
				return 0;
			}

			long bucket_id = node.miBucketId;
			String path = node.mstrPath;
			// The path must contain '/'; the folder name is the text before the last one.
			String bucket_name = path.substring(0, path.lastIndexOf("/"));

			int groupCount = groups.size();
			if(groupCount == 0)
			{
				Group group = new Group();
				Child child = new Child();
				child.index = i;
				group.children.add(child);
				group.bucketId = String.valueOf(bucket_id);
				group.path = bucket_name;
				groups.add(group);
			}
			else if(groupCount > 0)
			{
				int travel_id = 0;
				for(int k=0;k<groupCount;k++)
				{
					if(String.valueOf(bucket_id).compareTo(groups.get(k).bucketId) == 0)
					{
						Child child = new Child();
						child.index = i;
						groups.get(k).children.add(child);
						break;
					}
					else
					{
						// travel_id counts mismatches, so a new group is added only after every
						// one of the groupCount groups has failed to match.
						travel_id++;
						if(travel_id == groupCount)
						{
							Group group = new Group();
							Child child = new Child();
							child.index = i;
							group.children.add(child);
							group.bucketId = String.valueOf(bucket_id);
							group.path = bucket_name;
							groups.add(group);
						}
					}

				}
			}

		}
    	ret = groups.size();

    	return ret;
    }
}
