/*
 * Keeps the account's inbox of shared videos in two linked forms: an in-memory list (inboxNodes)
 * that is mirrored to serverlist.xml, and a global-id index in which each key points either to a
 * database row (nodeIds) or to a position in that list (localIdMap). loadNewVideos pulls inbox
 * entries from SNSManager and builds VideoNodes from them. For entries in state "0" it adds a
 * database row and starts a download task keyed by the save path. On a full refresh it also
 * rebuilds the list, saves it as XML and, once per account, recreates database rows from files
 * found on external storage. When a task finishes or is cancelled, removeTask reads the row id
 * back from the task key and deletes both the row and the node. Every change is announced to the
 * UI through AppEngine.msgPump messages.
 */
package com.jalvebex.video.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Xml;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.AndroidDatabaseHelper;
import com.jalvebex.video.content.InBoxDBManager;
import com.jalvebex.video.interfaces.IDBManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.interfaces.MTask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.providers.downloads.ArcDownloadReciever;
import com.jalvebex.video.sns.Downloader;
import com.jalvebex.video.sns.DownloadsImp;
import com.jalvebex.video.sns.SAXServerListHandler;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfoInbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class InBoxVideoManager extends BaseVideoManager implements IVideoCallback
{
	public static final String TAG = Alog.makeTag("InBoxVideoManager");
	/**
	 * Singleton created by the first getInstance call; all later calls return the same object.
	 */
	private static InBoxVideoManager instance = null;

	/**
	 * Chooses what removeTask does with a task's node: true (set after a full refresh) removes it
	 * from inboxNodes by vid and notifies, false only drops it from newNodes.
	 */
	private boolean updating = false;
	/**
	 * Written false by loadNewVideos after a full refresh; this class only exposes it through the
	 * getter.
	 */
	private boolean filtering = false;
	/**
	 * The count passed to the last search, reported again in the completion message.
	 */
	private int searchTotal = 0;
	/**
	 * Newest-first list when nodes come from downloads (insertNode with true); the values of
	 * localIdMap are indexes into this list.
	 */
	protected List<VideoNode> inboxNodes = new ArrayList<VideoNode>();
	/**
	 * Maps a global id to an index in inboxNodes. Keys come from the same nextKey counter as
	 * nodeIds keys, so a key is never in both maps.
	 */
	protected HashMap<Integer, Integer> localIdMap = new HashMap<Integer, Integer>();
	/**
	 * Pending nodes; a full refresh moves them to the head of inboxNodes before the server entries
	 * are appended.
	 */
	protected List<VideoNode> newNodes = new ArrayList<VideoNode>();

	public static InBoxVideoManager getInstance()
	{

		// The database manager and the callback registration are set up only once, so managerId is
		// fixed for the life of the singleton.
		if (instance == null)
		{
			instance = new InBoxVideoManager();
			instance.dbManager = InBoxDBManager.getInstanceByType("Android");
			instance.managerId = instance.dbManager.registerCallback(instance);
		}

		return instance;
	}

	public void setUpdating(boolean u)
	{
		updating = u;
	}

	public boolean getUpdating()
	{
		return updating;
	}

	public void setFiltering(boolean b)
	{
		filtering = b;
	}

	public boolean getFiltering()
	{
		return filtering;
	}

	/**
	 * Unlike removeNode it leaves inboxNodes unchanged and sends no UI message; it only drops the
	 * node from the pending list and reports the vid to SNSManager with the same arguments
	 * removeNode uses.
	 */
	public void discardNode(VideoNode node)
	{
		if (node != null)
		{
			if (newNodes.contains(node))
			{
				newNodes.remove(node);
			}
			if (node.vid != null && node.vid.length() > 0)
			{
				SNSManager.getInstance().updateVideoState(node.vid, false, 5);
			}
		}
	}

	/**
	 * true puts the node at index 0 and false appends it; a null node is ignored. Inserting at the
	 * front shifts every list index held in localIdMap by one.
	 */
	public void insertNode(VideoNode node, boolean insert)
	{
		if (node != null)
		{
			if (insert)
			{
				inboxNodes.add(0, node);
			}
			else
			{
				inboxNodes.add(node);
			}
		}
	}

	/**
	 * Case-insensitive match against every node in inboxNodes; removeNode(int) uses it to decide
	 * whether a thumbnail file is still in use.
	 */
	public boolean containsThumbPath(String path)
	{
		if (path != null)
		{
			for (int i = 0; i < getNodeCount2(); i++)
			{
				VideoNode node = inboxNodes.get(i);
				if (node != null)
				{
					if (node.thumbPath != null && node.thumbPath.compareToIgnoreCase(path) == 0)
					{
						return true;
					}
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * Removes every list node whose vid equals node.vid, ignoring case. The i-- keeps the loop on
	 * the element that slides into the freed slot: for vids [a, A, b] and node.vid "a", index 0 is
	 * removed twice and b is kept.
	 */
	public void removeNode(VideoNode node)
	{
		if (node != null && node.vid != null)
		{
			String vid = null;
			
			for (int i = 0; i < getNodeCount2(); i++)
			{
				vid = getNode2(i).vid;
				if (vid != null && node.vid.compareToIgnoreCase(vid) == 0)
				{
					inboxNodes.remove(i);
					i--;
				}
			}

			// The server update and the UI message are sent only for a non-empty vid, even though
			// the loop above also runs for an empty one.
			if (node.vid.length() > 0)
			{
				SNSManager.getInstance().updateVideoState(node.vid, false, 5);
				AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX, 0, 0, 0));
			}
		}
	}

	public void clearNodes2()
	{
		if (inboxNodes != null)
		{
			inboxNodes.clear();
		}
	}

	public VideoNode getNode2(int index)
	{
		// Out-of-range indexes return null instead of throwing, so a stale localIdMap entry
		// resolves to null.
		return (index >= 0 && index < inboxNodes.size()) ? inboxNodes.get(index) : null;
	}

	public int getNodeCount2()
	{
		return inboxNodes.size();
	}

	/**
	 * Deletes the files of every listed node (each source in node.data and the thumbnail), then
	 * empties the list. The database, nodeIds and localIdMap are left unchanged.
	 */
	public void deleteAllNodes()
	{
		if (inboxNodes != null && inboxNodes.size() > 0)
		{
			VideoNode node = null;
			for (int i = 0; i < inboxNodes.size(); i++)
			{
				node = inboxNodes.get(i);
				if (node != null)
				{
					if (node.data != null && node.data.length() > 0)
					{
						ArrayList<String> tmpStrs = AndroidUtil.splitVideoSources(node.data);
						for (int j = 0; j < tmpStrs.size(); j++)
						{
							String tmpStr = tmpStrs.get(j);
							File file = new File(tmpStr);
							if (file.exists())
							{
								file.delete();
							}
						}
					}
					if (node.thumbPath != null && node.thumbPath.length() > 0)
					{
						File file = new File(node.thumbPath);
						if (file.exists())
						{
							file.delete();
						}
					}
				}
			}
		}
		clearNodes2();
	}

	@Override
	public IDBManager getDbManager()
	{
		// Reads the dbManager field of the singleton, which is this object once getInstance has
		// run.
		return instance.dbManager;
	}

	@Override
	public void onVideoRemoved(String videoId)
	{

		// The id is not used; the message only tells the UI to refresh.
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_REMOVE_INBOXVIDEO, 0, 0, 0));
	}

	@Override
	public void onSearchResult(int seqnum, int id, boolean isLast)
	{
		// Each result except the last gets a fresh global key mapped to its database id. The last
		// call records no id and only reports completion, carrying the current node count and
		// searchTotal.
		if (isLast == false)
		{
			Integer globalId = nextKey++;
			nodeIds.put(globalId, id);
		}
		else
		{
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_SEARCH_INBOX_COMPLETED, getNodeCount(), searchTotal, null));
		}
	}

	/**
	 * The id is an index into inboxNodes, which getNode later resolves through getNode2.
	 */
	public void addLocalId(int id)
	{
		Integer globalId = nextKey++;
		localIdMap.put(globalId, id);
	}

	@Override
	public int getNodeCount()
	{
		// Counts database-backed and list-backed ids together, because both share one key space.
		return nodeIds.size() + localIdMap.size();
	}

	/**
	 * Database ids are tried first, then list indexes; if neither map has the key, the result is
	 * null. For example, with nodeIds {5:12} and localIdMap {6:3}, getNode(5) reads row 12 and
	 * getNode(6) returns inboxNodes[3].
	 */
	@Override
	public VideoNode getNode(int globalId)
	{
		VideoNode node = null;
		Integer localId = nodeIds.get(globalId);
		if (localId != null)
		{
			node = dbManager.getNode(localId);
		}
		else
		{
			localId = localIdMap.get(globalId);
			if (localId != null)
			{
				node = this.getNode2(localId);
			}
		}

		return node;
	}

	/**
	 * Tells callers where a global id resolves: 1 for a database row, 2 for an inbox-list index, 3
	 * for an unknown id.
	 */
	public int getNodeSource(int globalId)
	{
		if (nodeIds.containsKey(globalId))
		{
			return 1;
		}
		else if (localIdMap.containsKey(globalId))
		{
			return 2;
		}

		return 3;
	}

	@Override
	public int search(String searchWord, int sortField, int count)
	{

		// List-backed ids are dropped before the base search runs, so old list indexes are not
		// mixed into the new result set.
		localIdMap.clear();
		searchTotal = count;
		// The start message carries the node count as it stands before the base search is called.
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_START_SEARCH_INBOX, getNodeCount(), 0, null));

		super.search(searchWord, sortField, count);

		// Always returns 0, whatever the base search produced.
		return 0;
	}

	@Override
	public int addNode(VideoNode node)
	{
		// A non-negative value from the base class is wrapped in a new global key. That key, not
		// the base value, is returned and sent in the insert message together with the new node
		// count. A negative value passes through unchanged.
		int globalId = super.addNode(node);
		if (globalId >= 0)
		{
			Integer id = nextKey++;
			nodeIds.put(id, globalId);
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_INSERT_INBOX, getNodeCount(), id, id));
			return id;
		}

		return globalId;
	}

	@Override
	public int updateNode(int globalId, VideoNode node)
	{
		int ret = super.updateNode(globalId, node);

		// The refresh message is sent whatever the base update returned.
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX, 0, 0, 0));

		return ret;
	}

	@Override
	public void onTaskResult(ITask task, ITaskCallback.TASKRESULT result, int taskId, int percent)
	{
		// A finished task is unregistered first; this also deletes its database row and takes its
		// node out of the lists, before the progress message goes out.
		if (MTask.isFinished(task))
		{
			this.removeTask(task);
		}
		
		// Share tasks report on their own message type; every other task type reports as an inbox
		// task update. Percent, task id and result are passed through unchanged.
		if(task.getType()==ITask.TASK_TYPE.SHARE)
		{
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_SHAREVIDEO_INBOX, percent, taskId, result));			
		}
		else
		{
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX_TASK, percent, taskId, result));
		}
	}

	/**
	 * Creates a download task for the node and registers it under the node's save path.
	 */
	@Override
	public ITask download(VideoNode node)
	{
		Downloader dlHandler = null;
		if (node != null)
		{
			dlHandler = Downloader.createDownloader("Android");
			dlHandler.setNode(node);

			// The downloader's save path is set to the account string returned by SettingConfig.
			String savePath = SettingConfig.getInstance().getAccount();
			dlHandler.setSavePath(savePath);
			
			// The registry key is the path built from node.id; removeTask later reads the row id
			// back from the text after the last '/'.
			String tmpPath = AndroidUtil.getVideoSavePath(node.id);
			this.putTask(tmpPath, dlHandler, ITask.TASK_TYPE.DOWNLOAD);
			dlHandler.setCallback(this);
			Alog.info(TAG, "download");
		}

		// The task is only created and registered here and is not started; loadNewVideos hands it
		// to the task engine. Returns null for a null node.
		return dlHandler;
	}

	@Override
	public String removeTask(ITask task)
	{
		String taskKey = super.removeTask(task);

		if (dbManager != null && taskKey != null)
		{
			// The key is the save path ".../id"; the part after the last '/' is the row id.
			String idString = taskKey.substring(taskKey.lastIndexOf('/') + 1);
			// The key must end in a decimal id; otherwise Integer.valueOf throws
			// NumberFormatException.
			int id = Integer.valueOf(idString);

			Alog.info(TAG, "remove Task, index=" + id);

			((InBoxDBManager) dbManager).removeNodeById(id);
		}
		
		// The node is handled whether or not a key was found; updating chooses between taking it
		// out of inboxNodes with a notice and only dropping it from the pending list.
		VideoNode node = task.getNode();
		if(node!=null)
		{
			if(this.getUpdating())
			{
				this.removeNode(node);
			}
			else
			{
				this.discardNode(node);
			}
		}
		
		return taskKey;
	}

	@Override
	public int cancelTask(ITask task)
	{	
		// Unregistering here first deletes the database row and the node; after that the base
		// class cancels the task and OnlineVideoManager drops it from its own registry.
		this.removeTask(task);
		
		super.cancelTask(task);
		
		OnlineVideoManager.getInstance().removeTask(task);
		
		// Always returns 0.
		return 0;
	}

	public void loadNewVideos(int isClearList)
	{

		Alog.warn(TAG, "[onGetNewVideo]");

		// isClearList 1 is a full refresh: the list is rebuilt from pending nodes, and server
		// entries that are not new are appended after them. Any other value only handles new
		// server entries.
		if (isClearList == 1)
		{
			clearNodes2();
			for (int i = 0; i < newNodes.size(); i++)
			{

				VideoNode node = newNodes.get(i);
				if (node != null)
				{

					insertNode(node, false);
				}
			}
			newNodes.clear();
		}

		List<VideoInfoInbox> videolist = SNSManager.getInstance().getInboxVideos();
		if (videolist != null)
		{
			for (int i = 0; i < videolist.size(); i++)
			{
				VideoInfoInbox vinfo = videolist.get(i);
				if (vinfo != null)
				{
					VideoNode node = new VideoNode();
					node.title = vinfo.title;
					Alog.debug(TAG, "receive video's duration is:" + vinfo.duration);
					int duration = 0;
					if (vinfo.duration != null && vinfo.duration.length() > 0)
					{
						// The server duration is read as whole seconds and stored in milliseconds:
						// "90" becomes 90000. A missing or empty value gives 0.
						duration = AndroidUtil.parseIntSafe(vinfo.duration);
					}

					node.pageUri = vinfo.pageUri;
					node.duration = duration * 1000;
					node.uri = null;
					// vinfo.sender, vinfo.receiver and vinfo.state must be non-null, since they
					// are dereferenced without a check. receiveFrom holds the other party: the
					// receiver for the named system sender or for videos this account sent, and
					// the sender when this account is the receiver.
					if (vinfo.sender.compareToIgnoreCase("Livemixing") == 0)
					{
						node.receiveFrom = vinfo.receiver;
					}
					else if (vinfo.receiver.compareToIgnoreCase(SettingConfig.getInstance().getAccount()) == 0)
					{
						node.receiveFrom = vinfo.sender;
					}
					else
					{
						node.receiveFrom = vinfo.receiver;
					}

					if (vinfo.webUri != null)
					{
						node.webUri = vinfo.webUri;
					}
					
					node.thumbUri = vinfo.thumbUri;
					node.description = vinfo.description;
					node.sdi = vinfo.sdi;
					node.vid = vinfo.vid;
					node.vidNumber = AndroidUtil.parseIntSafe(vinfo.vid);
					node.extraInfo = vinfo.extraInfo;
					String accountString = SettingConfig.getInstance().getAccount();
					// The thumbnail name is built from THUMB_PATH, the hash of the lowercased
					// account and the vid, so the same vid under the same account always maps to
					// the same file regardless of letter case. For example, hash 123 and vid "77"
					// give THUMB_PATH + "12377.thp".
					int hashCode = accountString.toLowerCase().hashCode();
					node.thumbPath = Global.THUMB_PATH + hashCode + vinfo.vid + ".thp";

					Alog.debug(TAG, i + "page uri:" + node.pageUri + "play uri: " + node.uri + " from :" + node.receiveFrom + "thumb uri :" + node.thumbUri);
					// State "0" marks an entry to fetch: it gets a database row and a registered
					// download task, it is put at the front of the list, and the task is queued
					// and started on the task engine.
					if (vinfo.state.compareTo("0") == 0)
					{

						Alog.info(TAG, "synchronism server, get recent shared video, download");

						addNode(node);

						ITask dlHandler = download(node);

						insertNode(node, true);

						if (dlHandler != null)
						{
							AppEngine.taskEngine.addTask(dlHandler);
							AppEngine.taskEngine.startTask(dlHandler);
						}
					}
					else if (isClearList == 1)
					{

						if (inboxNodes.size() > 0)
						{
							insertNode(node, false);
						}
						else
						{
							insertNode(node, false);
						}
					}
				}
				else
				{
					Alog.warn(TAG, "vinfo is null");
				}
			}

			// After a full refresh, later task removals take nodes out of inboxNodes, and the
			// rebuilt list is written to serverlist.xml.
			if (isClearList == 1)
			{
				setUpdating(true);
				setFiltering(false);

				saveServerList();
			}

			if (isClearList == 1)
			{
				SharedPreferences preferences = Inst.getInstance().config.context.getSharedPreferences("com_jalvebex_videoshow_prefs", Context.MODE_PRIVATE);
				// The per-account flag defaults to true, so recovery from disk runs on the first
				// full refresh for each account. It is then set to false and committed
				// synchronously.
				boolean bool_revert_db = preferences.getBoolean("revert_database_" + SettingConfig.getInstance().getAccount(), true);
				if (bool_revert_db)
				{
					Alog.warn(TAG, "revert database), start revert1");
					Alog.warn(TAG, "revert database), start revert2");
					Alog.warn(TAG, "revert database), start revert3");
					Alog.warn(TAG, "revert database), start revert4");
					revertDatabase();
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("revert_database_" + SettingConfig.getInstance().getAccount(), false);
					edit.commit();
				}

			}
			// Equivalent to a non-empty result or a full refresh; nothing is sent when SNSManager
			// returns a null list.
			if (videolist.size() > 0 || (videolist.size() == 0 && isClearList == 1))
			{
				AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX, 0, 0, 0));
			}
		}
	}

	public int saveDatabase(ITask.TASK_TYPE taskType)
	{
		int id = 0;

		// Only download tasks cause a save, and the return value is always 0.
		// The download rows are written through the content provider as they change, so a
		// download task leaves nothing to save here.
		return id;
	}

	@Override
	public void startDownloadTask(VideoNode node, ITask.TASK_TYPE type, String folderName)
	{
		// Only DOWNLOAD is handled; other task types are ignored.
		if (type == ITask.TASK_TYPE.DOWNLOAD)
		{
			String taskKey = AndroidUtil.getVideoSavePath(node.id);
			// The task is looked up and registered under the path derived from node.id. The key
			// must end in "/" and the numeric id for removeTask.
			ITask task = this.getTask(taskKey, ITask.TASK_TYPE.DOWNLOAD);
			// A new task downloads a VideoNode built from the given node into folderName and is
			// started directly, not through AppEngine.taskEngine. A task already registered under
			// the key is simply started again.
			if (task == null)
			{
				VideoNode newVideo = new VideoNode(node);
				Downloader dlHandler = Downloader.createDownloader("Android");
				dlHandler.setNode(newVideo);
				dlHandler.setSavePath(folderName);
				this.putTask(taskKey, dlHandler, ITask.TASK_TYPE.DOWNLOAD);
				dlHandler.setCallback(this);
				dlHandler.start();
			}
			else
			{
				Alog.debug(TAG, "downloading");
				task.start();
			}
		}
	}

	/** How many downloads of this page the inbox holds (the search page's duplicate check). */
	public int getVideoCount(String pageUri)
	{
		return queryIdByPath(pageUri);
	}

	/** Removes the row at this position of the last search. */
	public int removeNodeAt(int position)
	{
		return ((InBoxDBManager) dbManager).removeNodeAt(position);
	}

	public int queryIdByPath(String path)
	{
		// Above 0 when a download of this page is stored already.
		return ((InBoxDBManager) dbManager).countDuplicateDownloads(path);
	}

	/**
	 * Deletes the node's files, takes a successful download out of the inbox list, and then
	 * removes the index entry and the database row.
	 */
	@Override
	public int removeNode(int globalId)
	{
		int result = 0;

		VideoNode node = getNode(globalId);

		if (node != null)
		{
			// The thumbnail is deleted only when no node in inboxNodes uses the same path,
			// including this node if it is still listed there.
			if (node.thumbPath != null && !containsThumbPath(node.thumbPath))
			{
				
				File thumbFile = new File(node.thumbPath);

				if (thumbFile.exists())
				{
					thumbFile.delete();
				}
			}
			if (node.data != null)
			{
				ArrayList<String> tmpStrs = AndroidUtil.splitVideoSources(node.data);
				if (tmpStrs != null)
				{
					// With more than one source, the whole parent directory of the first source is
					// deleted recursively, but only when it lies under DOWNLOAD_PATH. A single
					// source file is deleted directly.
					if (tmpStrs.size() > 1)
					{
						File videoFile = new File(tmpStrs.get(0));
						if (videoFile.getPath().startsWith(Global.DOWNLOAD_PATH))//delete dir
						{
							AndroidUtil.deleteRecursive(videoFile.getParent());
						}
					}
					else
					{
						File videoFile = new File(tmpStrs.get(0));
						if (videoFile.exists())
						{
							videoFile.delete();
						}
					}
				}
			}

			// Only nodes whose status counts as a success are removed from inboxNodes by vid,
			// which also notifies SNSManager and the UI.
			if (DownloadsImp.isSuccess(node.status))
				removeNode(node);
		}

		// The key is removed from nodeIds in every case, but a database row is deleted only for
		// database-backed ids. Keys from localIdMap are not in nodeIds, so they return -1.
		Integer localId = nodeIds.get(globalId);
		nodeIds.remove(globalId);
		if (localId != null)
		{
			dbManager.removeNode(localId);
			result = 0;
		}
		else
		{
			Alog.warn(TAG, "failed remove");
			result = -1;
		}

		return result;
	}

	/**
	 * Rebuilds inbox database rows from the account's download folder on external storage. Entries
	 * that have a "<name>.sig" companion are deleted together with it; every other entry is
	 * matched by title against the inbox nodes and inserted as a row.
	 */
	private void revertDatabase()
	{
		// A null account is only logged; the path is still built and then ends in "null".
		if (SettingConfig.getInstance().getAccount() == null)
			Alog.warn(TAG, "SettingConfig.Instance().getAccount():" + SettingConfig.getInstance().getAccount());
		String pathStr = Environment.getExternalStorageDirectory().toString() + "/jalvebex/videoshow/" + "download/" + SettingConfig.getInstance().getAccount();

		File finder = new File(pathStr);
		boolean isFileExist = finder.isDirectory() && finder.exists();
		if (!isFileExist)
		{
			return;
		}

		// A copy of the list is used so that matched nodes can be removed from it without changing
		// inboxNodes.
		List<VideoNode> videolist = new ArrayList<VideoNode>();
		VideoNode node;
		for (int i = 0; i < getNodeCount2(); i++)
		{
			node = inboxNodes.get(i);
			videolist.add(node);
		}
		// listFiles returns null on an I/O error, in which case nothing is recovered.
		File[] files = finder.listFiles();
		if (files == null)
		{
			return;

		}
		List<String> datafiles = new ArrayList<String>();
		List<String> sigfiles = new ArrayList<String>();
		for (int i = 0; i < files.length; i++)
		{
			String filename = files[i].getName();
			Alog.info(TAG, "check revert database, filename=" + filename);
			if (filename != null)
			{
				if (filename.endsWith(".sig"))
				{
					sigfiles.add(filename);
				}
				else
				{
					datafiles.add(filename);
				}
			}
		}

		for (int i = 0; i < datafiles.size(); i++)
		{
			String filename = datafiles.get(i);
			if (filename != null)
			{
				String keyFilename = filename;
				if (sigfiles.contains(filename + ".sig"))
				{
					Alog.warn(TAG, "check revert database, delete file=" + filename);
					File delfile = new File(pathStr + "/" + filename);
					if (delfile.isDirectory())
					{
						AndroidUtil.deleteRecursive(pathStr + "/" + filename);
					}
					else
					{
						delfile.delete();
					}

					Alog.warn(TAG, "check revert database, delete sig file=" + (filename + ".sig"));
					File delSigFile = new File(pathStr + "/" + filename + ".sig");
					delSigFile.delete();
				}
				else
				{
					// Strips the last extension: "clip.mp4" becomes "clip". Requiring pos > 0
					// keeps names that start with a dot whole.
					int pos = keyFilename.lastIndexOf('.');
					if (pos > 0)
					{
						keyFilename = keyFilename.substring(0, pos);
					}
					for (int j = 0; j < videolist.size(); j++)
					{
						node = videolist.get(j);
						String tempStr = node.title;
						if (node.title != null)
						{
							tempStr = new String(node.title);
							// The title is cut at its first dot and file-name characters are
							// replaced, so "My: show.v2" becomes "My_ show".
							pos = tempStr.indexOf('.');
							if (pos > 0)
							{
								tempStr = tempStr.substring(0, pos);
							}

							tempStr = tempStr.replace("\\", "_");//replace all illegal char to "_"
							tempStr = tempStr.replace("/", "_");
							tempStr = tempStr.replace(":", "_");
							tempStr = tempStr.replace("\"", "_");
							tempStr = tempStr.replace("'", "_");
							tempStr = tempStr.replace("<", "_");
							tempStr = tempStr.replace(">", "_");
							tempStr = tempStr.replace(";", "_");
							tempStr = tempStr.replace("?", "_");
							tempStr = tempStr.replace("|", "_");
							tempStr = tempStr.replace("*", "_");
						}

						// A file matches when its stripped name contains the cleaned title, so
						// "My_ show_1.mp4" matches the title above. Only the first matching node
						// is used for each file.
						if (node.title != null && keyFilename.indexOf(tempStr) >= 0)
						{
							// A node paired with a file is taken out of the copy, so it cannot be
							// paired with a second file.
							File file = new File(pathStr + "/" + filename);
							String path = findVideoPath(file);

							// A null or empty path means the entry has no readable segment list,
							// and the next node is tried.
							if (path == null || path.equals(""))
							{
								continue;
							}
							else
							{
								if (!path.equalsIgnoreCase(file.getPath()))
								{
									Alog.warn(TAG, "error : videolist[j].getPath()" + file.getPath() + " path:" + path);
								}
							}
							videolist.remove(j);
							insertInboxRow(node, path);
							break;
						}
					}

				}
			}
		}

	}

	/**
	 * Returns a file's own path. For a directory that holds ".lst", it returns the segments named
	 * "1.", "2.", and so on, joined by "[=]" in numeric order and stopping at the first missing
	 * number. For a directory without ".lst", it returns "".
	 */
	private String findVideoPath(File p)
	{
		String pathString = null;
		if (p.isFile())
			pathString = p.getPath();
		else
		{
			File lstFile = null;
			String[] array = p.list();
			lstFile = new File(p.getPath() + File.separator + ".lst");
			if (lstFile.exists())
			{
				int i = 1;

				// Resetting j after each hit rescans from the start, so the order of entries does
				// not matter: for [2.mp4, .lst, 1.mp4] the result is ".../1.mp4[=].../2.mp4".
				for (int j = 0; j < array.length; j++)
				{
					if (array[j].startsWith(i + "."))
					{
						if (pathString == null)
						{
							pathString = p.getPath() + File.separator + array[j];

						}
						else
						{

							pathString += "[=]" + p.getPath() + File.separator + array[j];
						}

						i++;
						// restart the scan from the first entry for the next segment
						j = -1;
					}
				}
			}
			else
			{
				pathString = "";
			}
		}
		return pathString;
	}

	/**
	 * Inserts a recovered video into the inbox download database.
	 */
	private int insertInboxRow(VideoNode node, String localdatapath)
	{
		int id = -1;
		Context context = Inst.getInstance().config.context;
		ContentResolver cr = context.getContentResolver();
		if (node != null)
		{
			String[] datapaths = localdatapath.split("\\[\\=\\]");
			ContentValues values = new ContentValues();
			if (localdatapath != null)
				values.put("_data", localdatapath);
			values.put("total_bytes", node.totalBytes);
			values.put("current_bytes", node.currentBytes);

			if (node.mimeType != null)
			{
				values.put("mimetype", node.mimeType);
			}
			if (node.title != null)
			{

				values.put("title", node.title);
				values.put("hint", node.title);
			}
			if (node.uri != null)
			{
				values.put("uri", node.uri);
			}
			if (node.description != null)
			{
				values.put("description", node.description);
			}
			values.put("duration", node.duration);

			if (node.multiDuration != null)
			{
				values.put("multi_duration", node.multiDuration);
			}
			if (node.webUri != null)
			{
				values.put("weburi", node.webUri);
			}
			if (node.pageUri != null)
			{
				values.put("page_uri", node.pageUri);
			}
			if (node.downloadDbUri != null)
			{
				values.put("download_db_uri", node.downloadDbUri);
			}
			if (node.receiveFrom != null)
			{
				values.put("receive_from", node.receiveFrom);
			}
			if (node.thumbUri != null)
			{
				values.put("thumb_uri", node.thumbUri);
			}
			// A thumbnail path outside THUMB_PATH, or no path at all, is replaced by a new unique
			// name under THUMB_PATH, and the node is updated to match.
			if (node.thumbPath != null)
			{
				if (node.thumbPath.startsWith(Global.THUMB_PATH))
				{
					values.put("thumb_path", node.thumbPath);
				}
				else
				{
					node.thumbPath = Global.THUMB_PATH + Global.createUniqueName() + ".thp";
					values.put("thumb_path", node.thumbPath);
				}
			}
			else
			{
				node.thumbPath = Global.THUMB_PATH + Global.createUniqueName() + ".thp";
				values.put("thumb_path", node.thumbPath);
			}
			if (node.resolution != null)
			{
				values.put("resolution", node.resolution);
			}
			if (node.sdi != null)
			{
				values.put("sdi_on_server", node.sdi);
			}

			values.put("account", SettingConfig.getInstance().getAccount());
			if (node.vid != null)
			{
				// node.vid must be a decimal number here, since Integer.valueOf throws on any
				// other text.
				values.put("vid_onserver", Integer.valueOf(node.vid));
			}
			values.put("notificationpackage", Inst.getInstance().config.context.getPackageName());
			values.put("notificationclass", ArcDownloadReciever.class.getName());
			// Every recovered row is stored as visible with status 200, owned by this package's
			// receiver class.
			values.put("visibility", 1);
			values.put("status", 200);
			// The new row id is read from the second path segment of the returned URI and written
			// back into node.id. The method returns -1 when node is null or the insert returns
			// null.
			Uri u = cr.insert(AndroidDatabaseHelper.CONTENT_URI, values);
			if (u != null)
			{
				String idStr = u.getPathSegments().get(1);
				id = AndroidUtil.parseIntSafe(idStr);
				Alog.info(TAG, "insert item to inbox_db, id = " + id);
				node.id = id;
			}

		}
		return id;
	}

	/**
	 * Rewrites serverlist.xml in UTF-8 with one videonode per list entry, in list order. Fields
	 * that are null are omitted, except duration, which is always written; loadServerList reads
	 * the file back.
	 */
	public void saveServerList()
	{
		if (inboxNodes.size() >= 0)
		{
			//create xml
			File fromFile = new File(Global.DATA_PATH + "serverlist.xml");
			// The old file is deleted first, so a failed write leaves either a partial file or no
			// file.
			if (fromFile.exists())
			{
				Alog.debug(TAG, "==========delete xml file=============");
				fromFile.delete();
			}

			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			OutputStream xmlStream = null;

			try
			{
				xmlStream = new FileOutputStream(fromFile);
				xmlSerializer.setOutput(xmlStream, "UTF-8");
				xmlSerializer.startDocument("UTF-8", true);

				xmlSerializer.startTag("", "serverlist");
				xmlSerializer.attribute("", "size", String.valueOf(inboxNodes.size()));

				VideoNode node;
				for (int i = 0; i < inboxNodes.size(); i++)
				{
					node = inboxNodes.get(i);
					xmlSerializer.startTag("", "videonode");

					if (node.title != null)
					{
						xmlSerializer.startTag("", "title");
						xmlSerializer.text(node.title);
						xmlSerializer.endTag("", "title");
					}

					if (node.pageUri != null)
					{
						xmlSerializer.startTag("", "pageurl");
						xmlSerializer.text(node.pageUri);
						xmlSerializer.endTag("", "pageurl");
					}
					if (node.webUri != null)
					{
						xmlSerializer.startTag("", "weburl");
						xmlSerializer.text(node.webUri);
						xmlSerializer.endTag("", "weburl");
					}

					xmlSerializer.startTag("", "duration");
					xmlSerializer.text(String.valueOf(node.duration));
					xmlSerializer.endTag("", "duration");

					if (node.receiveFrom != null)
					{
						xmlSerializer.startTag("", "receivefrom");
						xmlSerializer.text(node.receiveFrom);
						xmlSerializer.endTag("", "receivefrom");
					}

					if (node.thumbUri != null)
					{
						xmlSerializer.startTag("", "thumbnailurl");
						xmlSerializer.text(node.thumbUri);
						xmlSerializer.endTag("", "thumbnailurl");
					}

					if (node.thumbPath != null)
					{
						xmlSerializer.startTag("", "thumbnailpath");
						xmlSerializer.text(node.thumbPath);
						xmlSerializer.endTag("", "thumbnailpath");
					}

					if (node.description != null)
					{
						xmlSerializer.startTag("", "description");
						xmlSerializer.text(node.description);
						xmlSerializer.endTag("", "description");
					}

					if (node.sdi != null)
					{
						xmlSerializer.startTag("", "sdi");
						xmlSerializer.text(node.sdi);
						xmlSerializer.endTag("", "sdi");
					}
					if (node.vid != null)
					{
						xmlSerializer.startTag("", "vid");
						xmlSerializer.text(node.vid);
						xmlSerializer.endTag("", "vid");
					}

					xmlSerializer.endTag("", "videonode");
				}

				xmlSerializer.endTag("", "serverlist");
				xmlSerializer.endDocument();

				try
				{
					xmlStream.flush();
					xmlStream.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				if (xmlStream != null)
				{
					try
					{
						xmlStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			try
			{
				writer.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses serverlist.xml with SAXServerListHandler and replaces inboxNodes with the parsed
	 * nodes in file order. A missing file, a parser that cannot be created or a parse failure
	 * leaves the list unchanged.
	 */
	public void loadServerList()
	{
		File xmlFile = new File(Global.DATA_PATH + "serverlist.xml");

		if (xmlFile.exists())
		{

			SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
			SAXServerListHandler mSAXHandler = new SAXServerListHandler();

			SAXParser mSAXParser = null;
			try
			{
				mSAXParser = mSaxParserFactory.newSAXParser();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();

			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}

			if (mSAXParser == null)
			{
				return;
			}

			XMLReader mXMLReader = null;
			try
			{
				mXMLReader = mSAXParser.getXMLReader();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}

			if (mXMLReader == null)
			{
				return;
			}

			mXMLReader.setContentHandler(mSAXHandler);
			FileInputStream fi = null;
			try
			{
				fi = new FileInputStream(Global.DATA_PATH + "serverlist.xml");
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			// If the file could not be opened, fi is null, the parse fails and parsed stays false.
			InputSource mInputSource = new InputSource(fi);

			boolean parsed = false;
			try
			{
				mXMLReader.parse(mInputSource);
				parsed = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The in-memory list is replaced only when the file parsed fully and the handler
			// produced a node list.
			if (parsed && mSAXHandler.nodes != null)
			{
				VideoNode node;
				clearNodes2();

				for (int i = 0; i < mSAXHandler.nodes.size(); i++)
				{
					node = mSAXHandler.nodes.get(i);
					insertNode(node, false);
				}
			}

			if (fi != null)
			{
				try
				{
					fi.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Drops the list-backed ids and the pending nodes before the base class clears its own state;
	 * inboxNodes itself is kept, and only clearNodes2 empties it.
	 */
	@Override
	public void clearNodes()
	{
		localIdMap.clear();
		newNodes.clear();
		super.clearNodes();
	}
}
