/*
 * Stores favorite video items in a SQLite table and reads them back, using the helper, cursor and
 * table name that DBManager_Base holds. insertItems writes every ItemInfo of a CategoryInfo page
 * in one transaction, updating the row with a matching itemid and inserting a new row otherwise.
 * Items with several sources are flattened into comma-joined columns. getNode positions the shared
 * cursor, and buildNode splits those columns back into SourceInfo entries, so both sides must use
 * the same column order. buildTableName forms per-user, per-type table names, and getInstance
 * hands out one lazily built instance.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DBManager_Favorite extends DBManager_Base
{
    //log标志
    public static final String TAG = KasLog.makeLogTag(DBManager_Favorite.class.getSimpleName());
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static DBManager_Base instance;
    //利用单例模式构建本类
    public static DBManager_Base getInstance()
    {
        if (instance == null)
            instance = new DBManager_Favorite();
        return instance;
    }
    //构造函数
    public DBManager_Favorite()
    {
        super();
        // Any cache left from the base constructor is dropped and replaced with an empty map, so a
        // new instance starts with no cached entries.
        if(dataCache != null){
            dataCache.clear();
            dataCache = null;
        }
        dataCache = new HashMap<>();
        // The application object is read once here, at construction, to open the favorite database
        // helper.
        dbHelper = new SQLite_Favorite(KasConfigManager.application);
    }
    /**
     * Reads only the row at the cursor's current position, so the caller must move the cursor
     * first; returns null only when the cursor itself is null.
     */
    private VideoNode buildNode(Cursor cursor){
        if(cursor == null){
            KasLog.error(TAG, "[buildNode] illegal parameter");
            return null;
        }
        // Columns are looked up by name, so their order in the table does not matter, but each
        // named column is expected to exist.
        int ID = cursor.getColumnIndex("ID");               //索引id
        int influenceTitle = cursor.getColumnIndex("title"); 			//影视标题
        int influenceDuration = cursor.getColumnIndex("duration");		//影视时长	
        int influenceitemdesc = cursor.getColumnIndex("itemdesc");      //影视描述
        int sdi = cursor.getColumnIndex("sdi");							//sdi
        int sourcename = cursor.getColumnIndex("sourcename");				//sourcename
        int thumbnailuri = cursor.getColumnIndex("thumbnailuri");		//图片的web地址
        int thumbnailpath = cursor.getColumnIndex("thumbnailpath");		//图片的cache地址
        int uri = cursor.getColumnIndex("uri");							//uri
        int uploaddate = cursor.getColumnIndex("uploaddate");			//上传日期
        int uploadtime = cursor.getColumnIndex("uploadtime");			//上传时间
        int weburi = cursor.getColumnIndex("weburi");                                   //web uri
        int hd = cursor.getColumnIndex("hd");                                                       //hd
        int itemid = cursor.getColumnIndex("itemid");                                   //影视ID
        int totalnum = cursor.getColumnIndex("totalnum");                               //影视总集数
        int actualnum = cursor.getColumnIndex("actualnum");                     //影视更新集数
        int itemtype = cursor.getColumnIndex("itemtype");                               //影视类型
        int viewcount = cursor.getColumnIndex("viewcount");                             //播放次数
        int favoritedesc = cursor.getColumnIndex("favoritedesc");               //影视描述
        int updated = cursor.getColumnIndex("updated");                                 //影视更新时间
        int totalcount = cursor.getColumnIndex("totalcount");                   //总数目
        int itemstatus = cursor.getColumnIndex("itemstatus");                   //status
        int itemscore = cursor.getColumnIndex("itemscore");                     //score
        int cid = cursor.getColumnIndex("cid");                                                 //cid
        VideoNode item = new VideoNode();
        item.id = cursor.getInt(ID);
        item.mstrTitle = cursor.getString(influenceTitle);
        item.duration = cursor.getLong(influenceDuration);
        item.description = cursor.getString(influenceitemdesc);
        item.thumbnailUri = cursor.getString(thumbnailuri);
        item.thumbnailPath = cursor.getString(thumbnailpath);
        item.uploadDate = cursor.getString(uploaddate);
        item.uploadTime = cursor.getString(uploadtime);
        item.hd = cursor.getString(hd);
        item.itemType = cursor.getString(itemtype);
        // 类型 "1" 的ID存入 videoId, 其他类型存入 otherId
        if (item.itemType.equals("1")){
                item.mVideoID = cursor.getInt(itemid);
                item.otherId = 0;
        }else {
                item.mVideoID = 0;
                item.otherId = cursor.getInt(itemid);
        }
        item.totalNum = cursor.getInt(totalnum);
        item.actualNum = cursor.getInt(actualnum);
        item.viewCount = cursor.getInt(viewcount);
        item.favoriteDesc = cursor.getString(favoritedesc);
        item.updated = cursor.getString(updated);
        item.totalCount = cursor.getInt(totalcount);
        item.itemStatus = cursor.getString(itemstatus);
        item.itemScore = cursor.getString(itemscore);
        item.cid = cursor.getString(cid);
        String uidStr = cursor.getString(sdi);
        String sourceNameStr = cursor.getString(sourcename);
        String webstr = cursor.getString(weburi);
        String uristr = cursor.getString(uri);
        // Sources are rebuilt only when sdi is present. The loop runs over the uid count and
        // indexes the other three arrays with it, relying on insertItems having written the same
        // number of entries to all four columns. For example, sdi "a,b" with sourcename "x,y"
        // gives two SourceInfo entries, and the first one also fills the item's own uid,
        // sourceName, webUri and uri.
        if(uidStr != null){
	        // A limit of -1 keeps trailing empty fields: "a," splits to two entries, not one. This
	        // keeps the counts equal when a last value is empty.
	        String[] uids = uidStr.split(",", -1);
	        String[] sourceNames = sourceNameStr.split(",", -1);
	        String[] webs = webstr.split(",", -1);
	        String[] uris = uristr.split(",", -1);
	        int size = uids.length;
	        item.sources = new ArrayList<SourceInfo>();
	        for(int j = 0; j<size ; j++){
	            SourceInfo source = new SourceInfo();
	            source.uid = uids[j];
	            source.sourcename = sourceNames[j];
	            source.weburi = webs[j];
	            source.uri = uris[j];
	            item.sources.add(source);
	            if(j == 0){
	                item.uid = source.uid;
	                item.sourceName = source.sourcename;
	                item.webUri = source.weburi;
	                item.uri = source.uri;
	            }
	        }
        }
        return item;
    }
    //获取单个节点
    @Override
    public VideoNode getNode(int index){
        // A negative index or a missing cursor gives null. An index past the last row also gives
        // null, because moveToPosition returns false.
        if(index < 0 || cursor == null){
            return null;
        }
        else if(cursor.moveToPosition(index)){
            return buildNode(cursor);
        }
        else{
            return null;
        }
    }
    public void insertItems(CategoryInfo search){
        KasLog.debug(TAG, "insertTransaction <-----");
        if (search == null || search.items == null)
        {
            KasLog.warn(TAG, "search list is empty");
            KasLog.debug(TAG, "insertTransaction ----->");
            return;
        }
        try
        {
            // The transaction is begun, marked and ended through getReadableDatabase, while the
            // row writes go through getWritableDatabase.
            dbHelper.getReadableDatabase().beginTransaction();
            Iterator<ItemInfo> it = search.items.iterator();
            while (it.hasNext())
            {
                ItemInfo item = it.next();
                // The cache path is derived before thumbnailUri is checked, and it is stored only
                // when it is non-null.
                String path = KasUtil.getCachePath(item.thumbnailUri);
                ContentValues values = new ContentValues();
                if (item.title != null)
                    values.put("title", item.title);
                // The string is converted with KasUtil.toInt and multiplied by 1000, so "90" is
                // stored as 90000. buildNode reads the value back as a long without dividing.
                if (item.duration != null)
                    values.put("duration", KasUtil.toInt(item.duration)*1000);
                if (item.description != null)
                    values.put("itemdesc", item.description);
                if (item.thumbnailUri != null)
                    values.put("thumbnailuri", item.thumbnailUri);
                if (path != null)
                    values.put("thumbnailpath", path);
                // Sources are joined in list order, with a comma only between entries. Two sources
                // with uids "a" and "b" give sdi "a,b". A null field is concatenated as the text
                // "null".
                if (item.sources != null && item.sources.size() > 0)
                {
                    String sdi = "", body = "", uri = "", sourcename = "";
                    int size = item.sources.size();
                    for(int j = 0; j<size; j++){
                        SourceInfo source = item.sources.get(j);
                        sdi += source.uid;
                        body += source.weburi;
                        uri += source.uri;
                        sourcename += source.sourcename;
                        if(j != (size - 1)){
                            sdi += ",";
                            body += ",";
                            uri += ",";
                            sourcename += ",";
                        }
                    }
                    values.put("sdi", sdi);
                    values.put("sourcename", sourcename);
                    values.put("weburi", body);
                    values.put("uri", uri);
                }
                if (item.itemType != null)
                    values.put("itemtype", item.itemType);
                if (item.itemId != null)
                    values.put("itemid", item.itemId);
                
                if (item.favoriteDesc != null)
                    values.put("favoritedesc", item.favoriteDesc);
                if (item.updated != null)
                    values.put("updated", item.updated);
                if (item.itemStatus != null)
                    values.put("itemstatus", item.itemStatus);
                if (item.itemScore != null)
                    values.put("itemscore", item.itemScore);
                
                // Unlike the guarded fields above, these counts are written for every item, even
                // when they are zero.
                values.put("totalnum", item.totalNum);
                
                values.put("actualnum", item.actualNum);
                
                values.put("badcount", item.badCount);
                values.put("goodcount", item.goodCount);
                // These page-level values come from the CategoryInfo, not the item, so every row
                // of one call gets the same totalpage, totalcount and cid.
                values.put("totalpage", search.totalPage);//总页数
                values.put("totalcount", search.totalCount);//总数
                values.put("cid", search.cid);
                
                // Existence is checked by itemid alone. An item without an itemId is never queried
                // and always becomes a new row.
                Cursor cursor = (item.itemId == null) ? null : dbHelper.getReadableDatabase().query(tableName, null, "itemid=?", new String[] {item.itemId}, null, null, null);
                boolean isExist = (cursor!= null && cursor.moveToFirst());
                // The lookup cursor is closed before the write, so it does not stay open while the
                // row is written.
                if(cursor != null)
                    cursor.close();	
                if (isExist)
                {
                    // update existed database element
                    String[] args = {item.itemId};
                    // update changes only the columns present in values, so a field that is null
                    // on the item keeps its old stored value.
                    dbHelper.getWritableDatabase().update(tableName, values, "itemid=?", args);	
                }
                else
                {
                    // insert new record
                    dbHelper.getWritableDatabase().insert(tableName, null, values);
                }
                //throttle
                try{
                     // Pauses 1 ms after each item. An interruption is only printed, and the loop
                     // goes on with the next item.
                     Thread.sleep(1);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            // Reached only after every item was written, so the rows from this call are committed
            // together or not at all.
            dbHelper.getReadableDatabase().setTransactionSuccessful();
        }
        catch (SQLException e )
        {
            // 事务未标记成功, endTransaction 时回滚
        }
        finally
        {
            // Runs on every exit path. Exceptions other than SQLException still end the
            // transaction here before they propagate.
            dbHelper.getReadableDatabase().endTransaction();
        }
        
        KasLog.debug(TAG, "insertTransaction ----->");
    }
	
    /**
     * For example, userid "42" and favtype "video" give "favorite_42_video". If either argument is
     * null, the result is the bare prefix "favorite_".
     */
    public static String buildTableName(String userid, String favtype)
    {
        if((userid != null) && (favtype != null)){
            return "favorite_" + userid + "_" + favtype;
        }
        else{
            return "favorite_";
        }
    }
}
