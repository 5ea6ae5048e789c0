/*
 * Stores a user's profile, grouped item lists, tags, album details and album update videos in a
 * local SQLite database, and reads them back as VideoNode, ItemInfo, Category, AlbumInfo and
 * UserProfile objects. Writers turn objects into ContentValues, look up the row by a key column,
 * and then update it or insert it. Several writers wrap a whole batch in one transaction, which an
 * SQLException rolls back and swallows. Table names come from the static builders, which join a
 * prefix with user, type and tag ids, so a reader finds rows only when it passes the same ids the
 * writer did. Play sources live in four parallel comma-joined columns that the row builders split
 * back by position, and some methods hold KasGlobalDef.dbLock while others run without it.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.MatchItem;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.UserProfile;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manager over the SQLite_UserProfile helper; it inherits isTableExist, createTable, dropTable,
 * prepareTable, currentTable and currentCursor from DBManager_Base and adds the user-profile
 * tables on top.
 */
public class DBManager_UserProfile extends DBManager_Base
{
	/**
	 * The one manager getInstance hands out; it is typed as the base class, so callers reach the
	 * user-profile methods here only by casting.
	 */
	private static DBManager_Base instance;
	final static public String TAG=KasLog.identity("DBManager_UserProfile");

	/**
	 * Builds the manager on the first call and returns that same object on every later call.
	 */
	public static DBManager_Base getInstance(){
		if (instance==null){
			instance = new DBManager_UserProfile();
		}
		return instance;
	}

	/**
	 * Replaces any inherited databaseMap with a new empty map before the helper is opened, so
	 * entries left by an earlier manager are dropped rather than reused.
	 */
	public DBManager_UserProfile(){
        if(databaseMap!=null){
        	databaseMap.clear();
        	databaseMap=null;
        }
    	databaseMap=new HashMap<>();
        // The helper is built from the application object that KasConfigManager holds.
        sqlite=new SQLite_UserProfile(KasConfigManager.application);
	}

	//////////////////////////读数据库
	private VideoNode buildVideoNode(Cursor cursor){
		// Maps the row at the cursor's current position to a VideoNode, using the profile-table
		// column names that toContentValues writes; the cursor is neither moved nor closed here,
		// so the caller owns it. Any exception while reading, such as a null itemtype reaching
		// equals, makes the method return null instead of a half-filled node.
		VideoNode node=null;
		try {
			if (cursor==null){
				KasLog.info(TAG,"[buildNode] illegal parameter");
				return null;
			}
			//得到列索引
			int i_childID = cursor.getColumnIndex("ID");
			int i_pid = cursor.getColumnIndex("itemid");
			int i_sdi = cursor.getColumnIndex("sdi");
			int i_count1 = cursor.getColumnIndex("itemscore");
			int i_title = cursor.getColumnIndex("itemtiletitle");
			int i_type = cursor.getColumnIndex("itemtype");
			int i_count2 = cursor.getColumnIndex("actualnum");
			int i_count3 = cursor.getColumnIndex("viewcount");
			int i_desc = cursor.getColumnIndex("description");
			int i_imgurl = cursor.getColumnIndex("thumbnailuri");
			int i_imgpath = cursor.getColumnIndex("thumbnailpath");
			int i_sourcename=cursor.getColumnIndex("sourcename");int i_weburi=cursor.getColumnIndex("weburi");
			int i_videouri=cursor.getColumnIndex("uri");
			int i_duration=cursor.getColumnIndex("duration");
			int i_status=cursor.getColumnIndex("itemstatus");
			int i_update=cursor.getColumnIndex("updated");
			int i_cid=cursor.getColumnIndex("cid");
			
			node=new VideoNode();
			node.childId=cursor.getInt(i_childID);
			node.mstrTitle=cursor.getString(i_title);
			node.duration=cursor.getLong(i_duration);
			node.description=cursor.getString(i_desc);
			node.thumbnailUri=cursor.getString(i_imgurl);
			node.thumbnailPath=cursor.getString(i_imgpath);
			// itemtype "1" marks itemid as an album id and any other value marks it as a video id:
			// itemtype "1" with itemid 42 gives albumId and mAlbumID 42 and mVideoID 0, while
			// itemtype "0" with itemid 42 gives mVideoID 42 and albumId 0.
			node.type=node.itemType=cursor.getString(i_type);
			if (node.itemType.equals("1"))
			{
				node.albumId=cursor.getInt(i_pid);
				node.mAlbumID=node.albumId;
				node.mVideoID=0;
			}
			else
			{
				node.albumId=0;
				node.mVideoID=cursor.getInt(i_pid);
			}
			node.actualNum=cursor.getInt(i_count2);
			node.viewCount=cursor.getInt(i_count3);
			node.status=cursor.getInt(i_status);
			node.score=cursor.getString(i_count1);
			node.updated=cursor.getString(i_update);
			node.cid=cursor.getString(i_cid);
			
			//播放源：各字段以逗号分隔
			String strSdi=cursor.getString(i_sdi);
			String strSourceName=cursor.getString(i_sourcename);
			String strWebUri=cursor.getString(i_weburi);
			String strUri=cursor.getString(i_videouri);
			// The split uses limit -1 so empty trailing fields survive and the four arrays keep
			// the positions toContentValues joined them in; sdi "a,b" with sourcename "X,Y" gives
			// two sources. The sdi count drives the loop, so a shorter or null companion column
			// throws and the whole node becomes null.
			if(strSdi!=null){
				String[] sdis=strSdi.split(",", -1);
				String[] names=strSourceName.split(",", -1);
				String[] weburis=strWebUri.split(",", -1);
				String[] uris=strUri.split(",", -1);
				int iCount=sdis.length;
				SourceInfo oSource;
				node.sources=new ArrayList<SourceInfo>();
				for(int n=0;n<iCount;n++){
					oSource=new SourceInfo();
					oSource.sdi=sdis[n];
					oSource.name=names[n];
					oSource.webUri=weburis[n];
					oSource.uri=uris[n];
					node.sources.add(oSource);
					// The first source also fills the node's own sdi, sourceName, webUri and uri,
					// so these are set only when the sdi column is not null.
					if(n==0){
						node.sdi=oSource.sdi;
						node.sourceName=oSource.name;
						node.webUri=oSource.webUri;
						node.uri=oSource.uri;
					}
				}
			}
			return node;
		}
		catch (Exception e){
			return null;
		}
	}

	/**
	 * Returns the row at position iIndex of the whole profile table, in the order the unsorted
	 * query yields. It returns null for a negative index, a missing table or an index past the
	 * last row. The arguments are passed through in order, so tagID fills the type part of the
	 * table name and videoID the optional suffix, matching how updateUserProfile names its tables
	 * from profileItem.type and videoID.
	 */
	public VideoNode getVideoNode(String strUserID,String tagID,String videoID,int iIndex){
		VideoNode oNode=null;
		if (iIndex<0){return null;}
		String strTable=DBManager_UserProfile.getProfileTableName(strUserID, tagID, videoID);
		if (!isTableExist(strTable))
		{
			return null;
		}
		SQLiteDatabase db = sqlite.getReadableDatabase();
        Cursor cursor =db.query(strTable, null, null, null, null, null, null);
        if (cursor!=null&&cursor.moveToPosition(iIndex)) {
        	oNode=buildVideoNode(cursor);
        }
        // The cursor is closed only after buildVideoNode has copied the row out.
        if (cursor!=null){cursor.close();}
		return oNode;
	}
	
	/**
	 * Like getVideoNode but builds a full ItemInfo that includes the comment, share and favourite
	 * columns; a null userID or tagID returns null, and a negative or too large iIndex fails
	 * moveToPosition and also gives null.
	 */
	public ItemInfo getItemInfo(String userID,String tagID,String videoID,int iIndex){
		ItemInfo node=null;
		if ((userID==null)||(tagID==null)){
			return null;
		}
		String userTable = DBManager_UserProfile.getProfileTableName(userID, tagID, videoID);
		if (isTableExist(userTable))
		{
			SQLiteDatabase db = sqlite.getReadableDatabase();
	        Cursor cursor =db.query(userTable, null, null, null, null, null, null);
	        if (cursor!=null&&cursor.moveToPosition(iIndex)) {
				node=buildItemInfo(cursor,false);
	        }
	        if (cursor!=null){cursor.close();}
		}
		return node;
	}
	
	/**
	 * Reads position iIndex of currentCursor, which getCount opens over currentTable and leaves
	 * open, so getCount must run first. Without a cursor this returns null, and after currentTable
	 * changes the cursor still shows the old table's rows until getCount runs again.
	 */
	public ItemInfo getItemInfoAt(int iIndex)
	{
		ItemInfo oNode=null;
		if (iIndex<0){return null;}
		if(currentCursor!=null){
			if((currentCursor.moveToPosition(iIndex))){
				oNode=buildItemInfo(currentCursor,false);
			}
		}
		return oNode;
	}
	
	/**
	 * 将读出来的视频信息和网源赋值给对应数据结构
	 * @param bTag 为true时不读取评论、分享等字段
	 */
	private ItemInfo buildItemInfo(Cursor cursor,boolean bTag)
	{
		// Any exception while reading a column or splitting the sources lands in the catch and
		// makes the result null rather than a partial item.
		ItemInfo child = null;
		try {
			KasLog.info(TAG,"[buildProfileItem]");
			if (cursor==null){
				KasLog.info(TAG,"[buildProfileItem] illegal parameter");
				return null;
			}
			//视频读取索引
			int i_pid=cursor.getColumnIndex("itemid");
			int i_count1=cursor.getColumnIndex("itemscore");
			int i_title=cursor.getColumnIndex("itemtiletitle");
			int i_type=cursor.getColumnIndex("itemtype");
			int i_videocount=cursor.getColumnIndex("actualnum");
			int i_count2=cursor.getColumnIndex("goodcount");
			int i_count3=cursor.getColumnIndex("badcount");
			int i_count4=cursor.getColumnIndex("viewcount");
			int i_desc=cursor.getColumnIndex("description");
			int i_imgurl=cursor.getColumnIndex("thumbnailuri");
			int i_imgpath=cursor.getColumnIndex("thumbnailpath");
			//网源读取索引
			int i_sourcename=cursor.getColumnIndex("sourcename");
			int i_weburi=cursor.getColumnIndex("weburi");
			int i_playuri=cursor.getColumnIndex("uri");
			int i_sourceid=cursor.getColumnIndex("sdi");
			int i_length=cursor.getColumnIndex("duration");
			int i_status=cursor.getColumnIndex("itemstatus");
			int i_update=cursor.getColumnIndex("updated");
			int i_cid=cursor.getColumnIndex("cid");
			//新建视频对象
			child = new ItemInfo();
			// bTag true skips the comment, share, favourite, tag and summary columns;
			// updateMainUserProfile never fills those because toContentValues leaves them out when
			// bMain is true, and getUserProfile reads the main table this way.
			if (!bTag){
				int i_second=cursor.getColumnIndex("commentid");//评论id
				int i_third=cursor.getColumnIndex("content");//评论内容
				int i_fourth=cursor.getColumnIndex("commenttime");//评论发表时间
				int i_fiveth=cursor.getColumnIndex("playtime");//第几秒
				int i_sixth=cursor.getColumnIndex("headicon");//评论人头像
				int i_seventh=cursor.getColumnIndex("username");//评论人昵称
				int i_eight=cursor.getColumnIndex("userid");//评论人id
				int i_ninth=cursor.getColumnIndex("gender");//评论人性别
				int i_tenth=cursor.getColumnIndex("replycount");//评论回复数
				int i_tenth1=cursor.getColumnIndex("forwardcount");
				int i_elevent=cursor.getColumnIndex("tagid");//标签id
				int i_twelfth=cursor.getColumnIndex("itemsharecount");
				int i_13th=cursor.getColumnIndex("itemshareid");
				int i_twelfth_1=cursor.getColumnIndex("itemsharetime");//分享时间
				int i_twelfth_2=cursor.getColumnIndex("itemsharedesc");//分享描述
				int i_twelfth_3=cursor.getColumnIndex("itemfavid");
				
				int i_r_1=cursor.getColumnIndex("commentgoodcount");
				int i_r_2=cursor.getColumnIndex("commentbadcount");
				int i_r_3=cursor.getColumnIndex("summary");
				
				child.comment.commentId=cursor.getString(i_second);
				child.comment.commentTime=cursor.getString(i_fourth);
				child.comment.content=cursor.getString(i_third);
				child.comment.playTime=cursor.getString(i_fiveth);
				child.comment.headIcon=cursor.getString(i_sixth);
				child.comment.userName=cursor.getString(i_seventh);
				child.comment.userId=cursor.getString(i_eight);
				child.comment.gender=cursor.getString(i_ninth);
				child.comment.replyCount=cursor.getString(i_tenth);
				child.comment.forwardCount=cursor.getString(i_tenth1);
				child.comment.goodCount=cursor.getString(i_r_1);
				child.comment.badCount=cursor.getString(i_r_2);
				
				child.tagId=cursor.getString(i_elevent);
				child.shareCount=cursor.getString(i_twelfth);
				child.shareDesc=cursor.getString(i_twelfth_2);
				child.shareId=cursor.getString(i_13th);
				child.shareTime=cursor.getString(i_twelfth_1);
				child.favId=cursor.getString(i_twelfth_3);
				child.summary=cursor.getString(i_r_3);
			}
			// id and itemId receive the same string, as type and itemType do below.
			child.id=child.itemId=cursor.getString(i_pid);
			child.score=cursor.getString(i_count1);
			child.title=cursor.getString(i_title);
			child.type=child.itemType=cursor.getString(i_type);
			child.actualNum=cursor.getString(i_videocount);
			child.goodCount=cursor.getString(i_count2);
			child.badCount=cursor.getString(i_count3);
			child.viewCount=cursor.getString(i_count4);
			child.description=cursor.getString(i_desc);
			// All three thumbnail URL fields share the stored URI, and both cache fields share the
			// local path that toContentValues derived from it.
			child.thumbUrl=child.thumbnailUri=child.thumbnailUrl=cursor.getString(i_imgurl);
			child.thumbCache=child.thumbnailPath=cursor.getString(i_imgpath);
			String strSdi=cursor.getString(i_sourceid);
			
			String strSourceName=cursor.getString(i_sourcename);
			String strWebUri=cursor.getString(i_weburi);
			String strUri=cursor.getString(i_playuri);
			// Unlike buildVideoNode this appends every source to child.sources and sets no
			// first-source shortcut fields; the same positional split and failure rule apply.
			if(strSdi!=null){
				String[] sdis=strSdi.split(",", -1);
				String[] names=strSourceName.split(",", -1);
				String[] weburis=strWebUri.split(",", -1);
				String[] uris=strUri.split(",", -1);
				int iCount=sdis.length;
				SourceInfo oSource;
				for(int k=0;k<iCount;k++){
					oSource=new SourceInfo();
					oSource.sdi=sdis[k];
					oSource.name=names[k];
					oSource.webUri=weburis[k];
					oSource.uri=uris[k];
					child.sources.add(oSource);
				}
			}
			// duration comes back as the stored string of milliseconds, since toContentValues
			// multiplies the seconds by 1000; "90" seconds is written as 90000 and read as
			// "90000".
			child.duration=cursor.getString(i_length);
			child.status=cursor.getString(i_status);
			child.updated=cursor.getString(i_update);
			child.cid=cursor.getString(i_cid);
			// the favourites timeline's rows also give their channel under the names View_Update reads
			int i_channel=cursor.getColumnIndex("channelid");
			// getColumnIndex returns -1 when the column is absent, so rows of ordinary profile
			// tables skip this block; createTimelineTable adds topicid and topictitle together
			// with channelid, so their indexes are valid whenever this one is.
			if (i_channel>=0){
				child.channel.id=cursor.getString(i_channel);
				// The channel takes the item title as its name.
				child.channel.name=child.title;
				child.channel.latestTopic.id=cursor.getString(cursor.getColumnIndex("topicid"));
				child.channel.latestTopic.name=cursor.getString(cursor.getColumnIndex("topictitle"));
			}
		}
		catch (Exception e){
			child=null;
		}
		return child;
	}
	
	/**
	 * Under dbLock, closes any earlier currentCursor, opens a fresh one over all of currentTable
	 * and returns its row count; the cursor stays open for getItemInfoAt. When currentTable does
	 * not exist, it returns 0 and leaves the earlier cursor as it was.
	 */
	@Override
	public int getCount(){
		synchronized(KasGlobalDef.dbLock){
			int icount=0;
			if((isTableExist(currentTable))){
				if(currentCursor!=null){
					currentCursor.close();
					currentCursor=null;
				}
				SQLiteDatabase db=sqlite.getReadableDatabase();
				currentCursor=db.query(currentTable, null, null, null, null, null,null);
				if(currentCursor!=null){
					icount=currentCursor.getCount();
				}
			}
			return icount;
		}
	}
	
	
	/** Reads the current profile table for ProfileListManager and reports its rows to it, then the end. */
	@Override
	public int query(int requestId, String where, int limit)
	{
		// Whatever the inherited query returns is handed to reportRows under the same requestId,
		// and reportRows' result is returned.
		return reportRows(requestId, super.query(requestId, where, limit));
	}

	//////////////////////////写数据库
	/**
	 * 写主页用户数据
	 * @param info 用户数据
	 */
	public void updateMainUserProfile(UserProfile info){
		KasLog.debug(TAG,"updateMainUserProfile <-----");
		if (info==null)
		{
			KasLog.error(TAG,"info is null");
			KasLog.error(TAG,"updateMainUserProfile ----->");
			return;
		}
		// The user row and every group's rows are written in one transaction, begun, marked and
		// ended through getReadableDatabase(). An SQLException skips setTransactionSuccessful, so
		// endTransaction in finally rolls back the whole batch and the exception is dropped; other
		// exceptions still end the transaction and then propagate.
		try {
			
			sqlite.getReadableDatabase().beginTransaction();
			// saveUserProfile runs first inside this transaction, so the user row and the
			// main-profile rows commit or roll back together.
			saveUserProfile(info);
			String strMainTable=DBManager_UserProfile.getMainProfileTableName(info.userId);
			if (!isTableExist(strMainTable))
			{
				createTable(strMainTable);
			}
			// prepareTable runs on every save, after the table has been created if it was missing.
			prepareTable(strMainTable);
			Iterator<?> iter_profileItem = info.profileItems.entrySet().iterator();
			ProfileItem profileitem=null;
	         while (iter_profileItem.hasNext()) {
	         	Map.Entry entry = (Map.Entry) iter_profileItem.next();
	         	profileitem=(ProfileItem)entry.getValue();
	         	
	         	 // Groups whose item list is null or empty write no rows; getUserProfile still
	         	 // recreates them from the stored typelist.
	         	 if (profileitem.items!=null&&profileitem.items.size()!=0) {
		         		ContentValues values;
		         		ItemInfo item;
		         		for (int index=0;index<profileitem.items.size();index++)
						{
		         			item =profileitem.items.get(index);
		         			// bMain true leaves out the comment, share, favourite, tag and summary
		         			// fields. The group's count, type and title are then copied onto every
		         			// row of the group, which is how getUserProfile regroups the rows.
		         			values=toContentValues(item,true);
		        			if (profileitem.count!=null)
		        				values.put("count", profileitem.count);
		        			if (profileitem.type!=null)
		        				values.put("type", profileitem.type);
		        			if (profileitem.title!=null)
		        				values.put("title", profileitem.title);
			        		//查询是否已存在
			        		boolean bHave = false;
			        		SQLiteDatabase db = sqlite.getReadableDatabase();
			        		// The key is itemid plus group type, so one item can hold a row in
			        		// each group: itemid "7" under types "1" and "4" gives two rows, and
			        		// saving type "1" again updates its row in place.
			        		String where = "itemid" + "=? and type=?";
			        		String values1[] = { item.itemId,profileitem.type };
			        		Cursor cursor =db.query(strMainTable, null, where, values1, null, null, null);
			        		if (cursor!=null&&cursor.moveToFirst()) {
			        			bHave=true;
			        		}
			        		if (cursor!=null){cursor.close();}
			        		if (bHave){
			        			db = sqlite.getWritableDatabase();
			        			db.update(strMainTable, values,where, values1);
			        		}
							else{   		
								db = sqlite.getWritableDatabase();
			        			db.insert(strMainTable, null, values);
							}
			        		// Pauses one millisecond after each row; an interrupt is only printed,
			        		// and the loop goes on.
			        		try{
								Thread.sleep(1);
							}catch(InterruptedException ex){
								ex.printStackTrace();
							}
						}
	         	}
	         }
         	sqlite.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e) {

		} finally {
			sqlite.getReadableDatabase().endTransaction();
		}
		KasLog.debug(TAG,"updateMainUserProfile ----->");
	}
	
	/**
	 * 写分类数据
	 * @param profileItem 视频数据
	 * @param userID 用户id
	 */
	public void updateUserProfile(ProfileItem profileItem,String userID,String videoID){
		KasLog.debug(TAG,"updateUserProfile <-----");
		String where;
		if ((profileItem==null)||(profileItem.items==null)||(profileItem.items.size()==0))
		{
			KasLog.error(TAG,"info is null");
			KasLog.error(TAG,"updateUserProfile ----->");
			return;
		}
		if (userID==null){
			KasLog.error(TAG,"info is null");
			KasLog.error(TAG,"updateUserProfile ----->");
			return;
		}

		try {

			sqlite.getReadableDatabase().beginTransaction();
			// Writes one group's items to profile_<userID>_<type>, with _<videoID> appended when
			// that is non-empty, creating the table when missing. profileItem.type must be
			// non-null, since it names the table and is dereferenced below to pick the key column.
			String strTable=getProfileTableName(userID,profileItem.type, videoID);
			if (!isTableExist(strTable))
			{
				createTable(strTable);
			}
			prepareTable(strTable);
			ContentValues values;
			ItemInfo item;
			for(int index=0;index<profileItem.items.size();index++){
				item=profileItem.items.get(index);
				values = toContentValues(item,false);
				if (profileItem.count!=null)
					values.put("count",profileItem.count);
				if (profileItem.type!=null)
					values.put("type",profileItem.type);
				if (profileItem.title!=null)
					values.put("title",profileItem.title);

        		//查询是否已存在
				where = "itemid";
        		// The key column follows the group type: "2" matches on commentid, "3" on
        		// itemshareid, "1" on itemfavid and any other type on itemid. For type "3" with
        		// shareId "s9", the lookup is itemshareid=? bound to "s9"; a found row is updated,
        		// otherwise a new one is inserted.
        		String strItemID=item.itemId;
        		String strEqual="=?";
        		if(profileItem.type.equals("2")){
        			where = "commentid";
            		strItemID=item.comment.commentId;
        		}else if(profileItem.type.equals("3")){
        			where="itemshareid";
        			strItemID=item.shareId;
        		}else if(profileItem.type.equals("1")){
        			where="itemfavid";
        			strItemID=item.favId;
        		}
        		where+=strEqual;
        		boolean bHave = false;
        		SQLiteDatabase db = sqlite.getReadableDatabase();
        		String values1[] = {strItemID };
        		Cursor cursor =db.query(strTable, null, where, values1, null, null, null);
        		if (cursor!=null&&cursor.moveToFirst()) {bHave=true;}
        		if (cursor!=null){cursor.close();}
        		if (bHave){
        			db = sqlite.getWritableDatabase();
        			db.update(strTable, values,where, values1);
        		}
				else{
					db = sqlite.getWritableDatabase();
        			db.insert(strTable, null, values);
				}
				try{
					Thread.sleep(1);
				}catch(InterruptedException ex){

					ex.printStackTrace();
				}
			}
			// Reached only when every row was written without an SQLException; otherwise
			// endTransaction rolls back all rows of this group.
			sqlite.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLException e){

		}
		finally {
			sqlite.getReadableDatabase().endTransaction();
		}
		KasLog.debug(TAG,"updateUserProfile ----->");
	}
	
	/**
	 * The user's own favorites timeline (SNS_GetSelfFavList), one table for each user tag; the
	 * "profile_" prefix gives it the item columns that toContentValues writes.
	 */
	public static String getFavTimelineTableName(String userTag){
		// A null tag gives a null name, which updateFavTimeline treats as nothing to write; "u1"
		// gives "profile_favtimeline_u1", which clearProfileTables drops along with the other
		// non-update tables.
		return userTag == null ? null : "profile_favtimeline_" + userTag;
	}

	/**
	 * Adds channelid, topicid and topictitle as TEXT columns after createTable builds the base
	 * table. updateFavTimeline calls it only when the table is missing; on a table that already
	 * has these columns, SQLite rejects ADD COLUMN with an SQLException that is not caught here.
	 */
	public void createTimelineTable(String tableName){
		createTable(tableName);
		// a channel row keeps its channel and the latest topic that the subscription tab opens
		for (String column : new String[]{"channelid", "topicid", "topictitle"})
			sqlite.getWritableDatabase().execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " TEXT");
	}

	/**
	 * Appends the favorites of one reply, in their order, to the user's timeline table; breakpoint
	 * is where the server's next page starts and is kept by the caller.
	 */
	public void updateFavTimeline(ArrayList<ItemInfo> items, String userTag, String breakpoint){
		// Every item is inserted as a new row with no lookup, so the same reply stored twice
		// appears twice. Rows are written one by one, without a transaction or dbLock.
		String strTable = getFavTimelineTableName(userTag);
		if (items == null || strTable == null)
			return;
		if (!isTableExist(strTable))
			createTimelineTable(strTable);
		SQLiteDatabase db = sqlite.getWritableDatabase();
		for (ItemInfo item : items) {
			ContentValues values = toContentValues(item, false);
			// When the item carries a channel, its id and its latest topic's id and title go into
			// the three columns that createTimelineTable added.
			if (item.channel != null) {
				values.put("channelid", item.channel.channelId);
				values.put("topicid", item.channel.lastTopic.id);
				values.put("topictitle", item.channel.lastTopic.title);
			}
			db.insert(strTable, null, values);
		}
	}

	/**
	 * Writes one item's changed values (its counts among them) back to its row in that table,
	 * found by the key column of the profile type as the profile save does.
	 */
	public void saveItemInfo(ItemInfo item, String strTable, String type){
		// Only updates: a row missing from the table stays missing, and a null key value writes
		// nothing. The key column follows the type as in updateUserProfile, so type "2" with
		// commentId "c5" updates the row whose commentid is "c5"; null fields are left out and
		// keep their stored values.
		if (item == null || strTable == null || !isTableExist(strTable))
			return;
		ContentValues values = toContentValues(item, false);
		String where = "itemid=?";
		String id = item.itemId;
		if ("2".equals(type)) { where = "commentid=?"; id = item.comment.commentId; }
		else if ("3".equals(type)) { where = "itemshareid=?"; id = item.shareId; }
		else if ("1".equals(type)) { where = "itemfavid=?"; id = item.favId; }
		if (id != null)
			sqlite.getWritableDatabase().update(strTable, values, where, new String[]{ id });
	}

	/**
	 * Only non-null fields are put, so an update keeps whatever the item leaves unset. Sources are
	 * joined in list order with commas, so their values must not contain a comma or the positional
	 * split on read shifts; sources (a, A) and (b, B) give sdi "a,b" and sourcename "A,B". bMain
	 * true leaves out the comment, share, favourite, tag and summary fields.
	 */
	private ContentValues toContentValues(ItemInfo item,boolean bMain){
		String strName="";
		ContentValues values = new ContentValues();
		if(item.title!=null){values.put("itemtiletitle",item.title);} 
		if(item.description!=null){values.put("description",item.description);}
		if(item.thumbnailUri!=null){
			values.put("thumbnailuri",item.thumbnailUri);
			// thumbnailpath is not taken from the item; KasUtil.getLocalPath derives it from the
			// URI.
			values.put("thumbnailpath",KasUtil.getLocalPath(item.thumbnailUri));
		}
		if(item.sources!=null&&item.sources.size()>0){
			String strSdi="";
			String strWebUri="";
			String strVideoUri="";
			strName="";int icount=item.sources.size();SourceInfo oSource;
			for(int m=0;m<icount;m++){
				oSource=item.sources.get(m);
				strSdi+=oSource.sdi;
				strWebUri+=oSource.webUri;
				strVideoUri+=oSource.uri;
				strName+=oSource.name;
				// A comma follows every source but the last, so n sources give n-1 commas, and
				// split(",", -1) yields n fields again on read.
				if(m!=(icount-1)){
					strSdi+=",";strWebUri+=",";strVideoUri+=",";strName+=",";
				}
			}
			values.put("sdi",strSdi);
			values.put("sourcename",strName);
			values.put("weburi",strWebUri);
			values.put("uri",strVideoUri);
		}
		
		if(item.itemType!=null){values.put("itemtype",item.itemType);}
		if (item.itemId!=null){values.put("itemid",item.itemId);}
		if (item.score!=null){values.put("itemscore",item.score);}
		if (item.actualNum!=null){values.put("actualnum",item.actualNum);}
		if(item.goodCount!=null){values.put("goodcount",item.goodCount);}
		if(item.badCount!=null){values.put("badcount",item.badCount);}
		if(item.viewCount!=null){values.put("viewcount",item.viewCount);}
		// duration is stored in milliseconds: the string is parsed as whole seconds and multiplied
		// by 1000, so "90" becomes 90000.
		if(item.duration!=null){values.put("duration", KasUtil.parseInt(item.duration)*1000);}
		if(item.status!=null){values.put("itemstatus",item.status);}
		if(item.updated!=null){values.put("updated", item.updated);}
		if(item.cid!=null){values.put("cid", item.cid);}
		if(!bMain){
			if(item.tagId!=null){values.put("tagid",item.tagId);}
			if(item.shareCount!=null){values.put("itemsharecount",item.shareCount);}
			if(item.shareTime!=null){values.put("itemsharetime",item.shareTime);}
			// A share description that is only whitespace is not written, so an earlier stored
			// description survives an update.
			if(item.shareDesc!=null&&item.shareDesc.trim().length()>0){values.put("itemsharedesc",item.shareDesc);}
			if(item.shareId!=null){values.put("itemshareid",item.shareId);}
			if(item.favId!=null){values.put("itemfavid", item.favId);}
			if(item.summary!=null){values.put("summary", item.summary);}
			// Comment fields are written only when the item has a comment object; its counts go to
			// commentgoodcount and commentbadcount, kept apart from the item's own goodcount and
			// badcount.
			if((item.comment!=null)){
				CommentItemInfo comment=item.comment;
				if(comment.commentId!=null){values.put("commentid",comment.commentId);}
				if(comment.content!=null){values.put("content",comment.content);}
				if(comment.commentTime!=null){values.put("commenttime",comment.commentTime);}
				if(comment.playTime!=null){values.put("playtime",comment.playTime);}
				if(comment.headIcon!=null){values.put("headicon",comment.headIcon);}	
				if(comment.userName!=null){values.put("username",comment.userName);}	
				if(comment.userId!=null){values.put("userid",comment.userId);}
				if(comment.gender!=null){values.put("gender",comment.gender);}
				if(comment.replyCount!=null){values.put("replycount",comment.replyCount);}
				if(comment.goodCount!=null){values.put("commentgoodcount",comment.goodCount);}
				if(comment.badCount!=null){values.put("commentbadcount",comment.badCount);}
				if(comment.forwardCount!=null){values.put("forwardcount",comment.forwardCount);}
			}
		}
		return values;
	}
	
	/**
	 * 写用户信息
	 * @param info 用户数据
	 */
	public void saveUserProfile(UserProfile info){
		// Upserts the row keyed by userid in the "user" table, which all users share. It takes no
		// lock and opens no transaction, so it joins the caller's transaction when
		// updateMainUserProfile calls it. The type and title lists are joined with "_" by
		// joinStrings, and getUserProfile splits them on "_" again.
		if(info==null){return;}
		String strTable = DBManager_UserProfile.getUserTableName();
		if (!isTableExist(strTable))
		{
			createTable(strTable);
		}
		//写数据库
		ContentValues values = new ContentValues();
		if(info.account!=null){values.put("account",info.account);}
		if(info.gender!=null){values.put("gender",info.gender);}
		// An empty headicon string is skipped like a null one, so a stored picture and its path
		// survive. The path is derived from the URL by KasUtil.getLocalPath.
		if(info.headIcon!=null&&info.headIcon.length()>0){
			values.put("headicon",info.headIcon);
			values.put("headiconpath",KasUtil.getLocalPath(info.headIcon));
		}
		if(info.nickName!=null){values.put("nickname",info.nickName);}
		if(info.signName!=null){values.put("signname",info.signName);}
		if(info.userId!=null){values.put("userid",info.userId);}
		if(info.friendStatus!=null){values.put("friendstatus",info.friendStatus);}
		if(info.typeList!=null){values.put("typelist",DBManager_UserProfile.joinStrings(info.typeList));}
		if(info.titleList!=null){values.put("titlelist",DBManager_UserProfile.joinStrings(info.titleList));}
		if(info.city!=null){values.put("city",info.city);}
		if(info.age!=null){values.put("age",info.age);}
		if(info.birthday!=null){values.put("birthday",info.birthday);}
		if(info.orgHeadIcon!=null){values.put("orgheadicon",info.orgHeadIcon);}
		if(info.idolCount!=null){values.put("idolcount",info.idolCount);}
		if(info.fanCount!=null){values.put("fancount",info.fanCount);}
		if(info.friendCount!=null){values.put("friendcount",info.friendCount);}
		if(info.lastLoginDate!=null){values.put("lastlogindate",info.lastLoginDate);}
		
		//查询数据库是否已存在
		boolean bHave = false;
		SQLiteDatabase db = sqlite.getReadableDatabase();
		String where = "userid=?";
		String values1[] = { info.userId };
		Cursor cursor = db.query(strTable, null, where, values1, null, null,null);
		if (cursor!=null&&cursor.moveToFirst()) {bHave=true;}
		if (cursor!=null){cursor.close();}
		if (bHave){
			db = sqlite.getWritableDatabase();
			db.update(strTable, values,where, values1);
		}else{   	
			db = sqlite.getWritableDatabase();
			db.insert(strTable, null, values);
		}
	}
	
	/**
	 * 保存轮询下来的数据
	 * @param arrTag 标签信息
	 * @param arrUpdate 收藏的专辑更新视频
	 * @param userID 用户ID
	 */
	public void saveMainData(ArrayList<Category> arrTag,ArrayList<ItemInfo> arrUpdate, String userID){
		// A null tag list returns before anything is written, so arrUpdate is then not saved
		// either. Otherwise tags and update videos commit together, or an SQLException rolls both
		// back silently.
		if (arrTag == null){return;}
		try {
			sqlite.getReadableDatabase().beginTransaction();
			saveCategories(arrTag, userID);//写标签到数据库
			saveItems(arrUpdate, userID);//写收藏的专辑更新的视频到数据库
			sqlite.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e) {

		} finally {
			sqlite.getReadableDatabase().endTransaction();
		}
	}
	
	/**
	 * 保存专辑信息
	 * @param oAlbum 专辑数据
	 */
	public void saveAlbumInfo(AlbumInfo oAlbum){
		// Each album gets its own table, favoriteinfo_<itemId>, holding one row keyed by itemid
		// and written under dbLock; getAlbumInfo reads the first row back.
		if (oAlbum==null){return;}
		synchronized(KasGlobalDef.dbLock){
			String strTable = DBManager_UserProfile.getFavoriteTableName(oAlbum.itemId);
			if (!isTableExist(strTable))
			{
				createTable(strTable);
			}
			ContentValues values = new ContentValues();
			//内容数据
			if(oAlbum.itemId!=null){values.put("itemid",oAlbum.itemId);}
			if(oAlbum.desc!=null){values.put("desc",oAlbum.desc);}
			if(oAlbum.name!=null){values.put("name", oAlbum.name);}
			if(oAlbum.lineCount!=null){values.put("linecount",oAlbum.lineCount);}
			if(oAlbum.icon!=null){values.put("icon",oAlbum.icon);}
			if(oAlbum.iconStatus!=null){values.put("iconstatus",oAlbum.iconStatus);}
			//查询语句
			boolean bHave = false;
			SQLiteDatabase db = sqlite.getReadableDatabase();
			String where = "itemid=?";
			String values1[] = { oAlbum.itemId };
			Cursor cursor =db.query(strTable, null, where, values1, null,null, null);
			if (cursor!=null&&cursor.moveToFirst()) {bHave=true;}
			if (cursor!=null){cursor.close();}
			if (bHave){
				db = sqlite.getWritableDatabase();
				db.update(strTable, values,where, values1);
			}else{   	
				db = sqlite.getWritableDatabase();
				db.insert(strTable, null, values);
			}
		}
	}
	
	/**
	 * 保存标签数据
	 * @param arrTag 标签数据
	 */
	private void saveCategories(ArrayList<Category> arrTag,String userID){
		// Writes each category to tag_<userID>, keyed by tagid and cttype; the tagid column takes
		// the category's image and cttype takes its count. getTags maps them back into image and
		// tagId, count and ctType. Example: image "t1" with count "8" updates the row whose tagid
		// is "t1" and cttype "8", or inserts one.
		if(arrTag==null){return;}
		String strTable = DBManager_UserProfile.getTagTableName(userID);
		if (!isTableExist(strTable))
		{
			createTable(strTable);
		}
		Category oTag;
		for(int i=0;i<arrTag.size();i++){
			oTag=arrTag.get(i);
			//写数据库
			ContentValues values = new ContentValues();
			if(oTag.title!=null){values.put("title",oTag.title);}
			if(oTag.image!=null){values.put("tagid",oTag.image);}
			if(oTag.subtitle!=null){values.put("totalcount", oTag.subtitle);}
			if(oTag.link!=null){values.put("url", oTag.link);} // the folder's picture (ctthumbnail), which SNS_GetProfileList gives as link
			if(oTag.count!=null){values.put("cttype", oTag.count);}
			if(oTag.getNewFlag()!=null){values.put("newflag", oTag.getNewFlag());}
			if(oTag.status!=null){values.put("status", oTag.status);}
			//查询数据库是否已存在
			boolean bHave = false;
			SQLiteDatabase db = sqlite.getReadableDatabase();
			String where = "tagid=? AND cttype=?";
			String values1[] = { oTag.image,oTag.count };
			Cursor cursor =db.query(strTable, null, where, values1, null, null,null);
			if (cursor!=null&&cursor.moveToFirst()) {bHave=true;}
			if (cursor!=null){cursor.close();}
			if (bHave){
				db = sqlite.getWritableDatabase();
				db.update(strTable, values,where, values1);
			}else{   	
				db = sqlite.getWritableDatabase();
				db.insert(strTable, null, values);
			}
			try{
				Thread.sleep(1);
			}catch(InterruptedException ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存更新数据
	 * @param arrItem 数据
	 * @param userID 用户id
	 */
	private void saveItems(ArrayList<ItemInfo> arrItem,String userID){
		// Writes album update videos to updateitem_<userID>, keyed by itemid, using this table's
		// own column names (title, desc, thumb, itemtyp), which buildAlbumVideoNode reads back;
		// saveMainData runs it inside its transaction.
		if(arrItem==null){return;}
		String strTable = DBManager_UserProfile.getUpdateItemTableName(userID);
		if (!isTableExist(strTable))
		{
			createTable(strTable);
		}
		ItemInfo oItem;
		for(int i=0;i<arrItem.size();i++){
			oItem=arrItem.get(i);
			//写数据库
			ContentValues values = new ContentValues();
			if(oItem.itemTitle!=null){values.put("title",oItem.itemTitle);}
			//时长字段为String型，存入数据库时换成int型（毫秒）
			if(oItem.duration!=null){values.put("duration", KasUtil.parseInt(oItem.duration)*1000);}
			if(oItem.itemDesc!=null){values.put("desc", oItem.itemDesc);}
			if(oItem.itemThumbnail!=null){values.put("thumb", oItem.itemThumbnail);}
			if(oItem.sources!=null&&oItem.sources.size()>0){
				String strSdi="";
				String strWebUri="";
				String strVideoUri="";
				String strName="";int icount=oItem.sources.size();SourceInfo oSource;
				for(int m=0;m<icount;m++){
					oSource=oItem.sources.get(m);
					strSdi+=oSource.sdi;
					strWebUri+=oSource.webUri;
					strVideoUri+=oSource.uri;
					strName+=oSource.name;
					if(m!=(icount-1)){
						strSdi+=",";strWebUri+=",";strVideoUri+=",";strName+=",";
					}
				}
				values.put("sdi",strSdi);
				values.put("sourcename",strName);
				values.put("weburi",strWebUri);
				values.put("uri",strVideoUri);
			}
			if(oItem.itemType!=null){values.put("itemtyp", oItem.itemType);}
			if(oItem.itemId!=null){values.put("itemid", oItem.itemId);}
			if(oItem.itemScore!=null){values.put("itemscore", oItem.itemScore);}
			if(oItem.viewCount!=null){values.put("viewcount", oItem.viewCount);}
			// These five values are put without a null check, so where one is null an update
			// overwrites the stored value with NULL.
			values.put("actualnum", oItem.actualNum);
			values.put("badcount", oItem.badCount);
			values.put("goodcount", oItem.goodCount);
			values.put("play", oItem.play);
			values.put("download", oItem.download);
			
			if(oItem.summary!=null){values.put("summary",oItem.summary);}

			if(oItem.albumType!=null){values.put("albumtype",oItem.albumType);}

			// Match columns are written only when the item carries a matchItem, each of them only
			// when non-null.
			if(oItem.matchItem!=null){
				if(oItem.matchItem.beginTime!=null){values.put("begintime",oItem.matchItem.beginTime);}
				if(oItem.matchItem.endTime!=null){values.put("endtime",oItem.matchItem.endTime);}
				if(oItem.matchItem.status!=null){values.put("matchstatus",oItem.matchItem.status);}
				if(oItem.matchItem.subscribeCount!=null){values.put("subscribecount",oItem.matchItem.subscribeCount);}
				if(oItem.matchItem.matchId!=null){values.put("matchid",oItem.matchItem.matchId);}
			}

			if(oItem.updated!=null){values.put("updated", oItem.updated);}
			//查询数据库是否已存在
			boolean bHave = false;
			String strKey="itemid";
			String strItemID=oItem.itemId;
			String strEqual="=?";
			String where=strKey+strEqual;
			SQLiteDatabase db = sqlite.getReadableDatabase();
			String values1[] = { strItemID };
			Cursor cursor =db.query(strTable, null, where, values1, null, null,null);
			if (cursor!=null&&cursor.moveToFirst()) {bHave=true;}
			if (cursor!=null){cursor.close();}
			if (bHave){
				db = sqlite.getWritableDatabase();
				db.update(strTable, values,where, values1);
			}else{   	
				db = sqlite.getWritableDatabase();
				db.insert(strTable, null, values);
			}
			try{
				Thread.sleep(1);
			}catch(InterruptedException ex){
				ex.printStackTrace();
			}
		}
	}
	
	//Static Methods for constructing the table name
	public static String getFavoriteTableName(String id){
		// "favoriteinfo_" plus the album id; a null id gives null.
		String tableName=null;
		if (id!=null){tableName="favoriteinfo_"+id;}
		return tableName;
	}
	
	//标签表  userid 用户的uid
	public static String getTagTableName(String userID){
		// "tag_" plus the user id; a null id gives null.
		String tableName=null;
		if (userID!=null){
			tableName="tag_"+userID;
		}
		return tableName;
	}
	
	//收藏的专辑的更新视频表
	public static String getUpdateItemTableName(String userID){
		// "updateitem_" plus the user id; clearProfileTables keeps the tables with this prefix.
		String tableName=null;
		if (userID!=null)
		{tableName="updateitem_"+userID;}
		return tableName;
	}
	
	//用户信息表
	public static String getUserTableName(){
		// One table for all users; rows are told apart by their userid column.
		String tableName=null;
		tableName="user";
		return tableName;
	}
	
	//个人主页表
	public static String getMainProfileTableName(String userID){
		// "u1" gives "main_profile_u1"; a null id gives null.
		if (userID==null)
		{return null;}
		String tableName=null;
		tableName="main_profile_"+userID;
		return tableName;
	}
	
	/**
	 * The third part is appended only when non-empty: ("u1", "2", "t3") gives "profile_u1_2_t3",
	 * while ("u1", "2", "") or a null tag gives "profile_u1_2". A null user or type gives null.
	 */
	public static String getProfileTableName(String UserID,String Type,String TagID){
		String tableName=null;
		if ((UserID==null)||(Type==null))
		{return null;}
		if (TagID!=null&&TagID.length()>0)
			tableName="profile_"+UserID+"_"+Type+"_"+TagID;
		else 
			tableName="profile_"+UserID+"_"+Type;
		return tableName;
	}
	//通用
	public static String joinStrings(ArrayList<String> array)
	{
		// Joins with "_" and no separator after the last element: ["a","b","c"] gives "a_b_c", and
		// a single element gives itself. A null or empty list gives null. Elements must not
		// contain "_", since getUserProfile splits on it.
		if (array==null||array.size()==0)
			return null;
		String result="";
		for (int ii=0;ii<array.size();ii++)
		{
			if (ii==array.size()-1)
			{
				result=result+array.get(ii);
			}
			else
			{
				result=result+array.get(ii)+"_";
			}
		}
		return result;
	}

	///////////Tag////////////////
	public void saveTag(String uid,String profileType,Category info)
	{
		// Under dbLock, upserts one tag into tag_<uid>, keyed by tagid and ctType, and also
		// records profileType. A null or empty tagId writes nothing, and an SQLException is
		// dropped. Unlike saveCategories, it stores the tagId itself rather than the image in the
		// tagid column.
		if(info==null||info.tagId==null||info.tagId.length()==0){
			return;
		}
		synchronized(KasGlobalDef.dbLock){
			String strTagTable=getTagTableName(uid);
			if (!isTableExist(strTagTable)){
				createTable(strTagTable);
			}
			try{
				
				 ContentValues values = new ContentValues();
				 values.put("profiletype", profileType);
				 if (info.title!=null) values.put("title", info.title);
				 if (info.tagId!=null) values.put("tagid", info.tagId);
				 if (info.totalCount!=null) values.put("totalcount", info.totalCount);
				 if (info.getUrl()!=null) values.put("url", info.getUrl());
				 if (info.ctType!=null) values.put("cttype", info.ctType);
				
	        	//查询数据库是否已存在
	        	boolean bHave = false;
	        	SQLiteDatabase db = sqlite.getReadableDatabase();
	        	String where = "tagid=? AND cttype=?";
	        	String values1[] = { info.tagId,info.ctType };
	        	Cursor cursor =db.query(strTagTable, null, where, values1, null, null,null);
	        	if (cursor!=null&&cursor.moveToFirst()) {bHave=true;}
	        	if (cursor!=null){cursor.close();}
					            
	        	if (bHave){
	        		db = sqlite.getWritableDatabase();
	        		db.update(strTagTable, values, where, values1);
	        	}else{   	
	        		db = sqlite.getWritableDatabase();
	        		db.insert(strTagTable, null, values);
	        	}
			}
			catch(SQLException ex)
			{
			}
		  }
	  }

	/**
	 * Profile type "0", or null treated as "0", returns only rows whose cttype is "8"; any other
	 * type returns every row. A missing table, no rows or any exception gives null rather than an
	 * empty list, and the read holds dbLock.
	 */
	public  ArrayList<Category> getTags(String uid,String profileType)
	{
		synchronized(KasGlobalDef.dbLock){
			if(uid == null) return null;
			try{
				String strTagTable=getTagTableName(uid);
				if (!isTableExist(strTagTable))
				{
					return null;
				}
	            ArrayList<Category> tags =new ArrayList<Category>();
	             
	            if(profileType==null) profileType="0";
	            	
	            Cursor cursor;
	        	SQLiteDatabase db = sqlite.getReadableDatabase();
	            if(profileType.equals("0"))
	            {
	            	String where = "cttype=?";
	            	String cttpye ="8";
	            	String values1[] = { cttpye };
	            	cursor = db.query(strTagTable, null, where, values1, null, null,null);
	            	
	            }
	            else
	            {
	            	 cursor = db.query(strTagTable, null, null, null, null, null,null);
	            }

	        	// 读数据库                    
	        	if (cursor!=null&&cursor.moveToFirst()) {
	                do {
	                   //得到列索引
	                 	Category twTag=new Category();
	                	int i_tagid=cursor.getColumnIndex("tagid");
	    				int i_title=cursor.getColumnIndex("title");
	    				int i_count=cursor.getColumnIndex("totalcount");
	    				int i_url=cursor.getColumnIndex("url");
	    				int i_type=cursor.getColumnIndex("cttype");
	    				int i_newflag=cursor.getColumnIndex("newflag");
	    				int i_status=cursor.getColumnIndex("status");
	    				// Each stored column fills two fields. This mirrors saveCategories, which
	    				// writes image, subtitle, link and count, and saveTag, which writes tagId,
	    				// totalCount, url and ctType, into the same columns.
	    				twTag.image=twTag.tagId=cursor.getString(i_tagid);
	    				twTag.setId(twTag.tagId);
	    				twTag.title=cursor.getString(i_title);
	    				twTag.subtitle=twTag.totalCount=cursor.getString(i_count);
	    				twTag.setUrl(twTag.link=cursor.getString(i_url)); // Activity_Favorite draws the picture from link
	    				twTag.count=twTag.ctType=cursor.getString(i_type);
	    				twTag.setNewFlag(cursor.getString(i_newflag));
	    				twTag.status=cursor.getString(i_status);
	                    tags.add(twTag);
	                } while( cursor.moveToNext() );
	        	}   
	        	else  tags = null;
	        		if (cursor!=null){cursor.close();}
	            return tags;
			}catch(Exception ex )
			{
				return null;
				
			}
		  }
	  }
	
	/**
	 * Reads every row of updateitem_<userID> under dbLock through buildAlbumVideoNode, skipping
	 * rows that fail to build. An empty table gives an empty list, while a null user, a missing
	 * table or an exception gives null.
	 */
	public  ArrayList<VideoNode> getVideoNodes(String userID)
	{
		synchronized(KasGlobalDef.dbLock){
			if(userID == null) return null;
			 try{
					String strTagTable=getUpdateItemTableName(userID);
					if (!isTableExist(strTagTable))
					{
						return null;
					}
		            
					SQLiteDatabase db = sqlite.getReadableDatabase();
		            Cursor cursor=db.query(strTagTable, null, null, null, null, null,null);
		        	 
		        	ArrayList<VideoNode> nodes =new ArrayList<VideoNode>();
		           VideoNode node=null;
		        	// 读数据库                    
		        	if (cursor!=null&&cursor.moveToFirst()) {
		               do {
		                  node=buildAlbumVideoNode(cursor);
		                  if(node!=null)
		                	  nodes.add(node);
		               } while( cursor.moveToNext() );
		        	}   
		        	if (cursor!=null){cursor.close();}
		            return nodes;
				 }
				 catch(Exception ex )
				 {
					return null;
					
				 }
			 }
	}
	
	 
	/**
	 * Drops every table whose name starts with the prefix built from the three ids, skipping the
	 * SQLite and Android bookkeeping tables. Matching is by prefix, so ("u1", "2", null) drops
	 * profile_u1_2, profile_u1_2_t3 and also profile_u1_20. Names are collected during the scan
	 * and dropped after it.
	 */
	public void deleteProfileTables(String strUserID,String strType,String strTag){
		synchronized(KasGlobalDef.dbLock){
	        List<String> tableList=sqlite.getTableNames(sqlite.getReadableDatabase());
	        List<String> itemList = new ArrayList<String>();
	        String strPre=getProfileTableName(strUserID, strType, strTag);
	        String s_table="";
	        for (int i=0;i<tableList.size();i++){
	        	s_table= tableList.get(i);
	        	if(s_table.compareTo("android_metadata")==0){continue;}
	        	if (s_table.compareTo("sqlite_sequence")==0){continue;}
	        	if(s_table.startsWith(strPre)){
	        		itemList.add(s_table);
	        	}
	        }
	        for (int i=0;i<itemList.size();i++){
	        	dropTable(itemList.get(i));
	        }
	        if (itemList!=null){itemList.clear();}
	        if (tableList!=null){tableList.clear();}
		}
	}	 
	
	//删除一个标签，tagid为空时删除整个标签表
	public void deleteTags(String uid,String tagid,String cttype)
	{
		// With a tagid, deletes only the rows that match that tagid and cttype; with a null tagid,
		// the whole tag_<uid> table is dropped. A null uid or a missing table does nothing.
		synchronized(KasGlobalDef.dbLock){
			if(uid != null)
			{
				String strTagTable=getTagTableName(uid);
				if (!isTableExist(strTagTable))
				{
					return;
				}	
				SQLiteDatabase db = sqlite.getReadableDatabase();
				if (tagid!=null)
					db.delete(strTagTable, "tagid=? AND cttype=?", new String[]{tagid, cttype});
				else
				{
					 dropTable(strTagTable);
				}
			}
		}
	}
	/**
	 * Get the data of a album
	 * @param albumID
	 * @return result
	 */
	public AlbumInfo getAlbumInfo(String albumID)
	{
		// Reads only the first row of favoriteinfo_<albumID>, the single row saveAlbumInfo keeps
		// there, without dbLock. Exceptions are printed, the cursor is closed in finally, and an
		// empty table gives null.
		if (albumID == null)
			return null;
		String strTable=getFavoriteTableName(albumID);
		if (!isTableExist(strTable))
			return null;
		AlbumInfo result = null;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = sqlite.getReadableDatabase();
			cursor =db.query(strTable, null, null, null, null, null,null);
			if (cursor!=null&&cursor.moveToFirst())
			{
				result = new AlbumInfo();
				int i_pid=cursor.getColumnIndex("itemid");
				int i_desc=cursor.getColumnIndex("desc");
				int i_name=cursor.getColumnIndex("name");
				int i_linecount=cursor.getColumnIndex("linecount");
				int i_icon=cursor.getColumnIndex("icon");
				int i_iconStatus=cursor.getColumnIndex("iconstatus");
				result.itemId=cursor.getString(i_pid);
				result.description=result.desc=cursor.getString(i_desc); // the folder page reads it as description
				result.name=cursor.getString(i_name);
				result.lineCount=cursor.getString(i_linecount);
				result.icon=cursor.getString(i_icon);
				result.iconStatus=cursor.getString(i_iconStatus);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor!=null)
			{
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Maps a row of an updateitem_ table written by saveItems to a VideoNode, using the same album
	 * or video id rule and positional source split as buildVideoNode. It reads this table's own
	 * column names, derives the thumbnail path from the URL instead of a stored one, and adds the
	 * match, album type, play, download and summary values; any exception gives null.
	 */
	private VideoNode buildAlbumVideoNode(Cursor cursor){
		VideoNode node=null;
		try {
			if (cursor==null){
				KasLog.info(TAG,"[buildNode] illegal parameter");
				return null;
			}
			//得到列索引
			int i_childID = cursor.getColumnIndex("ID");
			int i_pid = cursor.getColumnIndex("itemid");
			int i_sdi = cursor.getColumnIndex("sdi");
			int i_count1 = cursor.getColumnIndex("itemscore");
			int i_title = cursor.getColumnIndex("title");
			int i_type = cursor.getColumnIndex("itemtyp");
			int i_count2 = cursor.getColumnIndex("actualnum");
			int i_count3 = cursor.getColumnIndex("viewcount");
			int i_desc = cursor.getColumnIndex("desc");
			int i_imgurl = cursor.getColumnIndex("thumb");
			int i_sourcename=cursor.getColumnIndex("sourcename");int i_weburi=cursor.getColumnIndex("weburi");
			int i_videouri=cursor.getColumnIndex("uri");
			int i_duration=cursor.getColumnIndex("duration");
			int i_update=cursor.getColumnIndex("updated");
			//专辑视频
			int i_play = cursor.getColumnIndex("play");
			int i_download=cursor.getColumnIndex("download");
			int i_summary = cursor.getColumnIndex("summary");
			int i_matchstatus = cursor.getColumnIndex("matchstatus");
			int i_begintime = cursor.getColumnIndex("begintime");
			int i_endtime = cursor.getColumnIndex("endtime");
			int i_albumtype = cursor.getColumnIndex("albumtype");
			int i_subscribecount = cursor.getColumnIndex("subscribecount");
			int i_matchid = cursor.getColumnIndex("matchid");
			node=new VideoNode();
			node.childId=cursor.getInt(i_childID);
			node.mstrTitle=cursor.getString(i_title);
			node.duration=cursor.getLong(i_duration);
			node.description=cursor.getString(i_desc);
			node.thumbnailUrl=node.thumbnailUri=cursor.getString(i_imgurl);
			node.thumbnailPath=KasUtil.getLocalPath(node.thumbnailUri);
			node.type=node.itemType=cursor.getString(i_type);
			if (node.itemType.equals("1"))
			{
				node.albumId=cursor.getInt(i_pid);
				node.mAlbumID=node.albumId;
				node.mVideoID=0;
			}
			else
			{
				node.albumId=0;
				node.mVideoID=cursor.getInt(i_pid);
			}
			node.actualNum=cursor.getInt(i_count2);
			node.viewCount=cursor.getInt(i_count3);
			node.score=cursor.getString(i_count1);
			node.updated=cursor.getString(i_update);
			
			//播放源：各字段以逗号分隔
			String strSdi=cursor.getString(i_sdi);
			String strSourceName=cursor.getString(i_sourcename);
			String strWebUri=cursor.getString(i_weburi);
			String strUri=cursor.getString(i_videouri);
			if(strSdi!=null){
				String[] sdis=strSdi.split(",", -1);
				String[] names=strSourceName.split(",", -1);
				String[] weburis=strWebUri.split(",", -1);
				String[] uris=strUri.split(",", -1);
				int iCount=sdis.length;
				SourceInfo oSource;
				node.sources=new ArrayList<SourceInfo>();
				for(int n=0;n<iCount;n++){
					oSource=new SourceInfo();
					oSource.sdi=sdis[n];
					oSource.name=names[n];
					oSource.webUri=weburis[n];
					oSource.uri=uris[n];
					node.sources.add(oSource);
					if(n==0){
						node.sdi=oSource.sdi;
						node.sourceName=oSource.name;
						node.webUri=oSource.webUri;
						node.uri=oSource.uri;
					}
				}
			}
			
			//专辑视频
			node.albumType=cursor.getString(i_albumtype);
			// A MatchItem is always created, so a row without match data yields null fields rather
			// than a null matchItem.
			node.matchItem=new MatchItem();
			node.matchItem.beginTime=cursor.getString(i_begintime);
			node.matchItem.endTime=cursor.getString(i_endtime);
			node.matchItem.status=cursor.getString(i_matchstatus);
			node.matchItem.subscribeCount=cursor.getString(i_subscribecount);
			node.matchItem.matchId=cursor.getString(i_matchid);
			// play and download are read as strings and turned into numbers by KasUtil.parseInt.
			node.play=KasUtil.parseInt(cursor.getString(i_play));
			node.download=KasUtil.parseInt(cursor.getString(i_download));
			node.summary=cursor.getString(i_summary);
			return node;
		}
		catch (Exception e){
			return null;
		}
	}
	
	/**
	 * 清除与个人主页相关的表
	 */
	public void clearProfileTables(){
		// Under dbLock, drops every table except the SQLite and Android bookkeeping tables and
		// those starting with "updateitem_". The user, tag, favourite-album, main-profile, profile
		// and timeline tables all go, while album update videos stay.
		synchronized(KasGlobalDef.dbLock){
	        List<String> tableList=sqlite.getTableNames(sqlite.getReadableDatabase());
	        List<String> itemList = new ArrayList<String>();
	        String s_table="";
	        for (int i=0;i<tableList.size();i++){
	        	s_table= tableList.get(i);
	        	if(s_table.compareTo("android_metadata")==0){continue;}
	        	if (s_table.compareTo("sqlite_sequence")==0){continue;}
	        	if (s_table.startsWith("updateitem_")){
	        		continue;
	        	}else{
	        		itemList.add(s_table);
	        	}
	        }
	        for (int i=0;i<itemList.size();i++){
	        	dropTable(itemList.get(i));
	        }
	        if (itemList!=null){itemList.clear();}
	        if (tableList!=null){tableList.clear();}
		}
	}
	
	@Override
	public void reset(){
		// The inherited reset runs under dbLock, so it cannot interleave with the methods here
		// that hold the same lock.
		synchronized(KasGlobalDef.dbLock){
			super.reset();
		}
	}

	/**
	 * The user saved by saveUserProfile, with the lists of the main profile that
	 * updateMainUserProfile wrote, one ProfileItem a type in the order stored; null when the
	 * user is not stored.
	 */
	public UserProfile getUserProfile(String userID){
		String strTable = DBManager_UserProfile.getUserTableName();
		if (userID == null || !isTableExist(strTable)) {
			return null;
		}
		UserProfile info = null;
		// Only the first row with this userid is used, and the cursor is closed before the main
		// table is read.
		Cursor cursor = sqlite.getReadableDatabase().query(strTable, null, "userid=?", new String[] { userID }, null, null, null);
		if (cursor.moveToFirst()) {
			info = new UserProfile();
			info.userId = userID;
			info.account = column(cursor, "account");
			info.gender = column(cursor, "gender");
			info.avatarUrl = info.headerUrl = info.iconUrl = info.headIcon = column(cursor, "headicon"); // Activity_UserInfo reads the picture as headerUrl and iconUrl, Activity_ProfileList's rows as avatarUrl
			info.avatarPath = info.headerPath = column(cursor, "headiconpath");
			info.nickName = column(cursor, "nickname");
			info.description = info.signName = column(cursor, "signname"); // and the sign as description
			info.friendStatus = column(cursor, "friendstatus");
			info.city = column(cursor, "city");
			info.age = column(cursor, "age");
			info.birthday = column(cursor, "birthday");
			info.orgHeadIcon = column(cursor, "orgheadicon");
			info.idolCount = column(cursor, "idolcount");
			info.fanCount = column(cursor, "fancount");
			info.friendCount = column(cursor, "friendcount");
			info.lastLoginDate = column(cursor, "lastlogindate");
			String types = column(cursor, "typelist");
			String titles = column(cursor, "titlelist");
			// Splitting on "_" reverses joinStrings: "1_2_4" gives ["1","2","4"].
			if (types != null && types.length() > 0) {
				info.typeList = new ArrayList<String>(java.util.Arrays.asList(types.split("_")));
			}
			if (titles != null && titles.length() > 0) {
				info.titleList = new ArrayList<String>(java.util.Arrays.asList(titles.split("_")));
			}
			// the groups in their order, also those without items (no rows in the main table)
			for (int i = 0; i < info.typeList.size(); i++) {
				ProfileItem item = new ProfileItem();
				item.type = info.typeList.get(i);
				// A titlelist shorter than typelist leaves the remaining groups titled "";
				// profileKeys records the group order used later.
				item.title = i < info.titleList.size() ? info.titleList.get(i) : "";
				info.profileItems.put(item.type, item);
				info.profileKeys.add(item.type);
			}
		}
		cursor.close();
		String strMainTable = DBManager_UserProfile.getMainProfileTableName(userID);
		if (info != null && isTableExist(strMainTable)) {
			// Rows are ordered by ID, so each group's items come back in the order they were first
			// inserted, and an updated row keeps its place.
			cursor = sqlite.getReadableDatabase().query(strMainTable, null, null, null, null, null, "ID");
			while (cursor.moveToNext()) {
				String type = column(cursor, "type");
				ProfileItem item = info.profileItems.get(type);
				// A type missing from typelist gets a new group, appended after the listed ones
				// and titled from the row.
				if (item == null) {
					item = new ProfileItem();
					item.type = type;
					item.title = column(cursor, "title");
					info.profileItems.put(type, item);
					info.profileKeys.add(type);
				}
				// count is overwritten by each row; this holds because updateMainUserProfile
				// writes the group's count onto all of its rows.
				item.count = column(cursor, "count");
				// bTag true skips the columns the main table is not written with, and a row that
				// fails to build is left out of the group.
				ItemInfo child = buildItemInfo(cursor, true);
				if (child != null) {
					item.items.add(child);
				}
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * Returns null instead of reading index -1 when the cursor has no such column, so optional
	 * columns can be read without a separate check.
	 */
	private static String column(Cursor cursor, String name){
		int index = cursor.getColumnIndex(name);
		return index < 0 ? null : cursor.getString(index);
	}
}
