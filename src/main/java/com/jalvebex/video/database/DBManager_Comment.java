/*
 * Caches timeline comment items in SQLite. Each item list gets its own table, named from two ids
 * with a line_, hotline_ or fullhotline_ prefix, and one shared linesubcomment table holds the
 * replies of every item, keyed by lineid and linetype. insertLine upserts a batch inside a
 * transaction and replaces each item's replies. buildTimeLine turns a row back into a TimeLineItem
 * and reloads that item's replies from the shared table. getCount opens a cursor over the base
 * class's current table and keeps it in the shared cursor field, so it must run before getLine,
 * getComment or getItem read a position from that cursor.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.usermanager.UserMedal;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager_Comment extends DBManager_Base
{
	public final static String LOG_TAG = KasLog.identity("DBManager_Comment");
	
	/**
	 * Created lazily by getInstance on its first call and returned unchanged after that; the
	 * constructor stays public, so other instances can still be built directly.
	 */
	private static DBManager_Base instance;
	public static DBManager_Base getInstance()
	{			
		if(DBManager_Comment.instance==null)
		{
			DBManager_Comment.instance = new DBManager_Comment();		
		}						
		return DBManager_Comment.instance;		
	}
	
    /**
     * 创建数据库操作管理器
     */ 
    public DBManager_Comment(){
    	// An existing cache map is emptied before a new one replaces it, so any holder of the old
    	// map sees it empty from now on.
    	if(cache != null){
    		cache.clear();
    		cache = null;
    	}
    	cache = new HashMap<>();
    	// All reads and writes below go through this helper, which is bound to the application
    	// object held by KasConfigManager.
    	dbHelper = new  SQLite_Comment(KasConfigManager.application);
    }
    /**
     * 
     * @param channelID channel id
     * @param castID    cast id
     * @return totalcount 该频道下的微视总数
     */
    public int getTotalCount(String channelID,String castID){
    	// The first argument goes first in the name, so getTotalCount("a", "b") reads table
    	// line_a_b. The result is 0 when that table is missing or has no rows.
    	String BBS_TABLE_NAME = getLineTableName(channelID,castID);
    	int count = 0;
       if(tableExists(BBS_TABLE_NAME)==false){
    	   return 0;
       }
       
       SQLiteDatabase db = dbHelper.getReadableDatabase();
       Cursor cursor=db.query(BBS_TABLE_NAME, new String[]{"totalcount"}, null, null, null, null, null);
       // Only the first row is read; insertLine writes the same totalcount into every row of the
       // table.
       if(cursor!=null&&cursor.getCount()!=0&&cursor.moveToFirst()){
           	count = KasUtil.parseInt(cursor.getString(cursor.getColumnIndex("totalcount")));
       }	    
	   if(cursor!=null)
		   cursor.close();	
	   cursor = null;   
           	
       return count;
    }

    /**
     * Returns the breakpoint column of the last row the query yields from the base class's current
     * table, or null when there is no table or no row.
     */
    public String getBreakpoint()
    {   
        String breakpoint = null;		  
        if(this.hasTable()==true)
  	      {	    
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor=db.query(tableName, new String[]{"breakpoint"}, null, null, null, null, null);
            if(cursor!=null&&cursor.moveToLast()){
            	
            	breakpoint = cursor.getString(cursor.getColumnIndex("breakpoint"));
            }	    	
				if(cursor!=null){
					cursor.close();
					cursor = null;
				}			
  	      }		  
        return breakpoint;
    }

    
    /**
     * 以cursor.getCount()获得当前游标数量默认多少，微视数量
     */
    @Override
    public int getCount(){
       
           if(this.hasTable()==true){
        	   // The previous cursor is closed before it is replaced. The new one stays open in
        	   // the field on purpose, because getLine reads positions from it later.
        	   if(cursor!=null){
        		   cursor.close();
        		   cursor = null;
        	   }
				SQLiteDatabase db = dbHelper.getReadableDatabase();
			    cursor=db.query(tableName, null, null, null, null, null, null);
			    if(cursor!=null){
		 		return   cursor.getCount();	
			    }					
		        }		 
     
           return 0;
    }

    /** Reads the current comment table for the comment manager and reports its rows to it, then the end. */
    @Override
    public int query(int requestId, String where, int limit)
    {
        return reportRows(requestId, super.query(requestId, where, limit));
    }
   
    /**
     * 清空所有表格
     */
    
    public void clearAllTables()
    {    	
      // Every table is dropped except the two that Android and SQLite keep for themselves
      // (android_metadata and sqlite_sequence), so the schema is emptied without harming the
      // database's own bookkeeping.
      List<String> allTablesOfDB		= dbHelper.getTableNames(dbHelper.getReadableDatabase());		
      List<String> tablesNeededDelete=new ArrayList<String>();
      
	  for(String tn : allTablesOfDB)
      {

        if(tn.compareTo("android_metadata")!=0&&tn.compareTo("sqlite_sequence")!=0)
        {			        	
        	tablesNeededDelete.add(tn);			        	
        }
      }
	  // Names are collected into a separate list first, and only then is each one dropped.
	  for(String tn : tablesNeededDelete){    	      
	  	   dropTable(tn);      
	        }
      if(tablesNeededDelete!=null)
			tablesNeededDelete.clear();	  
      if(allTablesOfDB!=null)
			allTablesOfDB.clear();
    }
    
	    /**    
     * hotline_castID_channelID
     * fullhotline_castID_channelID
     * line_castID_channelID
     */
    public static String getHotLineTableName(String castID,String channelID,boolean bInHot)
    {    	
    	// A false bInHot picks the hotline_ prefix and a true one picks fullhotline_, so ("12",
    	// "0", true) gives "fullhotline_12_0".
    	return!bInHot?"hotline_"+castID+"_"+channelID:"fullhotline_"+castID+"_"+channelID;		
    }    
    public static String getLineTableName(String castID,String channelID)
    {    	
    	// For example ("12", "3") gives "line_12_3". A null id is concatenated as the text "null".
    	return "line_"+castID+"_"+channelID;
    }
    public static String getSubCommentTableName()
    {    	
    	// One table serves the replies of every item in every list; rows are told apart only by
    	// their lineid and linetype columns.
    	return "linesubcomment";
    }

    public void insertLine(String castID,String channelID,boolean bInHot,boolean bInHotSegment,ArrayList<TimeLineItem> lineList,long nFreshCount)
    {
    	KasLog.debug(LOG_TAG, "insertLine <-----");
      // Nothing is written for a null castID or an empty or null list. A null channelID is still
      // accepted and becomes "null" inside the table name.
      if(castID==null||lineList==null||lineList.size()<=0)
      {
      	KasLog.debug(LOG_TAG, "insertLine ----->");
        return;
      }
      try
      {        	
          // The transaction is committed only if setTransactionSuccessful is reached. A
          // SQLException skips that call, so endTransaction in finally rolls back the whole batch.
          // Any other exception still runs endTransaction and then propagates.
          dbHelper.getReadableDatabase().beginTransaction();//开始事务    	    
      	  // A false bInHot writes to line_castID_channelID. With bInHot set, bInHotSegment chooses
      	  // between the two hot prefixes, e.g. (true, true) gives fullhotline_castID_channelID.
      	  String lineTableName =!bInHot? getLineTableName(castID,channelID):getHotLineTableName(castID,channelID,bInHotSegment);
      	  if(this.tableExists(lineTableName)==false)
          {   	      	
          this.createTable(lineTableName);//如果想换不同命名方法名，在这改命名方法   
          }
          {
              
              int nLineCount = lineList.size();
              for(int i = 0 ; i < nLineCount ; i++)
              {
              	TimeLineItem lineItemInfo = lineList.get(i);
            				
                  // A null element of the list yields null values here and is skipped entirely,
                  // including its replies.
                  ContentValues contenValues = toContentValues(lineItemInfo);
                  if (contenValues != null)
                  {    
                  	contenValues.put("totalcount",String.valueOf(nFreshCount));
                  	String [] bbs_args={lineItemInfo.lineId,lineItemInfo.lineType};   
                      // An item counts as already stored when a row has the same lineid and
                      // linetype. Such a row is updated in place; otherwise a new row is inserted,
                      // so the pair acts as the row's key.
                      Cursor cursor=dbHelper.getReadableDatabase().query(lineTableName, null, "lineid=? AND linetype=?", bbs_args, null, null, null);
                  	boolean isUpdate = (cursor != null) && cursor.moveToFirst();
  					if ((cursor != null))
  						cursor.close();
               		cursor = null;
                  	if(isUpdate)
                  	{
  						dbHelper.getWritableDatabase().update(lineTableName, contenValues, "lineid=? AND linetype=?", bbs_args);
                  	}
                  	else
                  	{			
                  		dbHelper.getWritableDatabase().insert(lineTableName, null, contenValues);
   						}       
              		// Replies are rewritten for every item of the batch, inside the same
              		// transaction as the item row.
              		this.insertSubComments(lineItemInfo.comments, lineItemInfo.lineId, lineItemInfo.lineType);
                  	try
                  	{
                  		// Pauses one millisecond per item. An interruption is only printed, and
                  		// the loop carries on.
                  		Thread.sleep(1);
                  	}
                  	catch (InterruptedException e)
                  	{				
  							e.printStackTrace();
                  	}
  							
                  			
                  }

              }
          }
          // Rows kept from earlier batches take this batch's totalcount too.
          ContentValues totalValues = new ContentValues();
          totalValues.put("totalcount",String.valueOf(nFreshCount));
          // With no where clause, this sets totalcount on every row of the table, including rows
          // that this batch did not touch.
          dbHelper.getWritableDatabase().update(lineTableName, totalValues, null, null);
 		dbHelper.getReadableDatabase().setTransactionSuccessful();//设置事务提交标记

      }catch(SQLException ce){	
          // 写入失败时不提交事务
      }
      finally
      {
          dbHelper.getReadableDatabase().endTransaction();
          
      }
  	KasLog.debug(LOG_TAG, "insertLine ----->");
    }
    private void insertSubComments(ArrayList<CommentItemInfo> alComment,String lineId,String lineType)
    {
    	String lineSubCommentTableName = getSubCommentTableName();
    	if(this.tableExists(lineSubCommentTableName)==false)
        {   	      	
    		// When the table is first created there is nothing old to remove. Otherwise the item's
    		// previous replies are deleted first, so the new list replaces them rather than adding
    		// to them.
    		this.createTable(lineSubCommentTableName);//如果想换不同命名方法名，在这改命名方法   
        }
    	else//先删除原先对应的comment
    	{
 			dbHelper.getWritableDatabase().delete(lineSubCommentTableName,"lineid=? AND linetype=?", 
 					new String[]{lineId,lineType});
    	}	
    	// A null or empty list leaves the item with no stored replies, because the delete above
    	// has already run.
    	if(alComment != null && alComment.size() > 0)
    	{
    		for (CommentItemInfo commentInfo : alComment)
    		{
    			ContentValues contentValues = this.toSubCommentValues(lineId,lineType,commentInfo);
    			if(contentValues != null)
          {
  		    	dbHelper.getWritableDatabase().insert(lineSubCommentTableName, null, contentValues);
  		    	try
  		    	{
  		    		// Same one-millisecond pause per reply as in insertLine; an interruption is
  		    		// printed and ignored.
  		    		Thread.sleep(1);
  		    	}
  		    	catch (InterruptedException e)
  		    	{				
					e.printStackTrace();
			    }	
 			}
    		}
    	}
    }
    
    
    /**
     * 从TimeLineItem中转化为ContentValues
     * @param lineItemInfo  TimeLineItem对象
     * @return ContentValues
     */  
    private ContentValues toContentValues(TimeLineItem lineItemInfo){			
        // Only non-null fields are put. On update, a null field therefore leaves the stored column
        // as it was, while on insert that column is simply not set.
        if(lineItemInfo==null)return null;
        ContentValues contentValues = new ContentValues();
        if(lineItemInfo.replyCount != null) contentValues.put("linereplycount", lineItemInfo.replyCount);
        if(lineItemInfo.goodCount != null) contentValues.put("linegoodcount", lineItemInfo.goodCount);
        if (lineItemInfo.badCount != null) contentValues.put("linebadcount", lineItemInfo.badCount);
        if (lineItemInfo.content != null) contentValues.put("linecontent", lineItemInfo.content);
        if(lineItemInfo.lineId != null) contentValues.put("lineid", lineItemInfo.lineId);
        if(lineItemInfo.lineType != null) contentValues.put("linetype", lineItemInfo.lineType);
        if(lineItemInfo.lineTime != null) contentValues.put("linetime", lineItemInfo.lineTime);
        if(lineItemInfo.webUrl != null) contentValues.put("lineweburl", lineItemInfo.webUrl);
        if(lineItemInfo.breakpoint != null) contentValues.put("breakpoint", lineItemInfo.breakpoint);
        if (lineItemInfo.lineInfo != null) {
            if(lineItemInfo.lineInfo.infoType!=null) contentValues.put("lineinfotype", lineItemInfo.lineInfo.infoType);
            if(lineItemInfo.lineInfo.infoId!=null) contentValues.put("lineinfoid", lineItemInfo.lineInfo.infoId);
            if(lineItemInfo.lineInfo.infoTitle!=null) contentValues.put("lineinfotitle", lineItemInfo.lineInfo.infoTitle);		
		}
        if(lineItemInfo.user != null) {
            if(lineItemInfo.user.userId!=null) contentValues.put("lineuserid", lineItemInfo.user.userId);
            if(lineItemInfo.user.nickName!=null) contentValues.put("nickname", lineItemInfo.user.nickName);
            if(lineItemInfo.user.headIcon!=null) contentValues.put("userHeadicon", lineItemInfo.user.headIcon);
            if(lineItemInfo.user.gender!=null) contentValues.put("userGender", lineItemInfo.user.gender);
            if (lineItemInfo.user.levelInfo!=null) {
                if(lineItemInfo.user.levelInfo.exp!=null) contentValues.put("userexp", lineItemInfo.user.levelInfo.exp);
                if(lineItemInfo.user.levelInfo.level!=null) contentValues.put("userlevel", lineItemInfo.user.levelInfo.level);
                if(lineItemInfo.user.levelInfo.levelTitle!=null) contentValues.put("userleveltitle", lineItemInfo.user.levelInfo.levelTitle);
                if(lineItemInfo.user.levelInfo.point!=null) contentValues.put("userpoint", lineItemInfo.user.levelInfo.point);
                if(lineItemInfo.user.levelInfo.medals!=null){
                    // Medals are flattened into three comma-joined strings. The usermedalid column
                    // takes iconUrl, usermedalicon takes medalName and usermedaltitle takes
                    // description, and buildTimeLine reads them back with the same mapping. Two
                    // medals with iconUrl "a" and "b" give usermedalid "a,b". A null field is
                    // joined as "null", and an empty list stores three empty strings, which
                    // buildTimeLine then skips.
                    int iMedalCount = lineItemInfo.user.levelInfo.medals.size();
                    String MedalID = "";
                    String MedalIcon = "";
                    String MedalTitle = "";
                    for (int i=0;i<iMedalCount;i++) {
                        UserMedal medal = lineItemInfo.user.levelInfo.medals.get(i);
                        MedalID+=medal.iconUrl;
                        MedalIcon+=medal.medalName;
                        MedalTitle+=medal.description;
                        if(i!=iMedalCount-1){
                            MedalID+=",";
                            MedalIcon+=",";
                            MedalTitle+=",";
                        }
                    }
                    contentValues.put("usermedalicon", MedalIcon);
                    contentValues.put("usermedalid", MedalID);
                    contentValues.put("usermedaltitle", MedalTitle);
                }
            }
        }
        if (lineItemInfo.screenThumb != null) {
            if(lineItemInfo.screenThumb.width!=null) contentValues.put("screenthumbwidth", lineItemInfo.screenThumb.width);
            if(lineItemInfo.screenThumb.height!=null) contentValues.put("screenthumbheight", lineItemInfo.screenThumb.height);
            if(lineItemInfo.screenThumb.url!=null) contentValues.put("screenthumburl", lineItemInfo.screenThumb.url);
		}
        if(lineItemInfo.picStatus != null) contentValues.put("picstatus", lineItemInfo.picStatus);
        return contentValues;
    }
    private ContentValues toSubCommentValues(String lineId,String lineType,CommentItemInfo commentInfo)
    {
        if (commentInfo == null) return null;
    	ContentValues contentValues = new ContentValues();
        // lineid and linetype come from the parent item, not from the reply, which ties each reply
        // row to that item in the shared table.
        if(lineId != null) contentValues.put("lineid", lineId);
        if(lineType != null) contentValues.put("linetype", lineType);
        if(commentInfo.content != null) contentValues.put("commentcontent", commentInfo.content);
        if(commentInfo.id != null) contentValues.put("commentid", commentInfo.id);
        if(commentInfo.time != null) contentValues.put("commenttime", commentInfo.time);
        if(commentInfo.headIcon != null) contentValues.put("commentheadicon", commentInfo.headIcon);
        if(commentInfo.userId != null) contentValues.put("commentuserid", commentInfo.userId);
        if(commentInfo.userName != null) contentValues.put("commentusername", commentInfo.userName);
        return contentValues;
    }

    /**
     * 获得hotline或fullhotline表格中的微视
     * @param bInHot 为true时读取fullhotline表格
     * @return 微视列表
     */
    public ArrayList<TimeLineItem> getLinesOfType(String castID,String channelID,boolean bInHot) 
    {   	  	
        // A missing table gives null, while an existing but empty table gives an empty list.
        String lineTableName = getHotLineTableName(castID,channelID,bInHot);
        ArrayList<TimeLineItem> lineList = null;
  	    if(this.tableExists(lineTableName)==true)
  	      {	
  	    	  lineList = new ArrayList<TimeLineItem>();
  	    	  SQLiteDatabase db = dbHelper.getReadableDatabase();
  	    	  Cursor cursor = db.query(lineTableName, null, null, null, null, null, null);
  	    	  if (cursor != null && cursor.moveToFirst()) {
  	    		  do 
  	   	{
      		// A row that buildTimeLine fails to parse is added as a null entry here, unlike
      		// getLines, which drops such rows.
      		TimeLineItem lineInfo = buildTimeLine(cursor);
  	    	lineList.add(lineInfo);	   
  	      }while(cursor.moveToNext());
             }
  	    	  if(cursor!=null)
             {
  	    		  cursor.close();
             }
  	    	  cursor = null;					
  	      }

  	    return lineList;
	        
    }
    /**
     * Builds one item from the cursor's current row and then loads that item's replies with a
     * separate query, one per row. Any exception while reading makes the whole item null. The
     * stored totalcount and breakpoint columns are not copied into the item.
     */
    private TimeLineItem buildTimeLine(Cursor cursor) {
        if (cursor == null) {
            KasLog.error(LOG_TAG, "[buildTimeLine] illegal parameter");
            return null;
        }
        try {
            // Columns are looked up by name. A name missing from the table gives -1, and reading
            // with that index fails inside the try, which returns null for the item.
            int index_linereplycount = cursor.getColumnIndex("linereplycount");
            int index_linegoodcount = cursor.getColumnIndex("linegoodcount");
            int index_linebadcount = cursor.getColumnIndex("linebadcount");
            int index_linecontent = cursor.getColumnIndex("linecontent");
            int index_lineid = cursor.getColumnIndex("lineid");
            int index_linetype = cursor.getColumnIndex("linetype");
            int index_linetime = cursor.getColumnIndex("linetime");
            int index_lineweburl = cursor.getColumnIndex("lineweburl");
            int index_lineuserid = cursor.getColumnIndex("lineuserid");
            int index_nickname = cursor.getColumnIndex("nickname");
            int index_usergender = cursor.getColumnIndex("userGender");
            int index_userHeadicon = cursor.getColumnIndex("userHeadicon");
            int index_screenthumbwidth = cursor.getColumnIndex("screenthumbwidth");
            int index_screenthumbheight = cursor.getColumnIndex("screenthumbheight");
            int index_screenthumburl = cursor.getColumnIndex("screenthumburl");
            int index_picstatus = cursor.getColumnIndex("picstatus");
            int index_level = cursor.getColumnIndex("userlevel");
            int index_leveltitle = cursor.getColumnIndex("userleveltitle");
            int index_exp = cursor.getColumnIndex("userexp");
            int index_point = cursor.getColumnIndex("userpoint");
            int index_usermedalid = cursor.getColumnIndex("usermedalid");
            int index_usermedalicon = cursor.getColumnIndex("usermedalicon");
            int index_usermedaltitle = cursor.getColumnIndex("usermedaltitle");
            int index_lineinfoid = cursor.getColumnIndex("lineinfoid");
            int index_lineinfotitle = cursor.getColumnIndex("lineinfotitle");
            int index_lineinfotype = cursor.getColumnIndex("lineinfotype");

            //从表格记录中解析出对应的TimeLineItem
            TimeLineItem lineInfo=new TimeLineItem();
            lineInfo.replyCount = cursor.getString(index_linereplycount);
            lineInfo.goodCount = cursor.getString(index_linegoodcount);
            lineInfo.badCount = cursor.getString(index_linebadcount);
            lineInfo.content = cursor.getString(index_linecontent);
            lineInfo.lineId = cursor.getString(index_lineid);
            lineInfo.lineType = cursor.getString(index_linetype);
            lineInfo.lineTime = cursor.getString(index_linetime);
            // time and user.name are filled from the same stored values as lineTime and nickName,
            // since the table keeps only one column for each pair.
            lineInfo.time = lineInfo.lineTime;
            lineInfo.webUrl = cursor.getString(index_lineweburl);
            // Of the nested objects, only lineInfo is checked for null; user, screenThumb,
            // levelInfo, medals and comments are written straight into.
            if (lineInfo.lineInfo!=null) {
                lineInfo.lineInfo.infoType = cursor.getString(index_lineinfotype);
                lineInfo.lineInfo.infoId = cursor.getString(index_lineinfoid);
                lineInfo.lineInfo.infoTitle = cursor.getString(index_lineinfotitle);
            }
            lineInfo.user.userId = cursor.getString(index_lineuserid);
            lineInfo.user.nickName = cursor.getString(index_nickname);
            lineInfo.user.name = lineInfo.user.nickName;
            lineInfo.user.gender = cursor.getString(index_usergender);
            lineInfo.user.headIcon = cursor.getString(index_userHeadicon);
            lineInfo.user.avatarUrl = lineInfo.user.headIcon; // the picture as the hot list's row reads it
            lineInfo.screenThumb.width = cursor.getString(index_screenthumbwidth);
            lineInfo.screenThumb.height = cursor.getString(index_screenthumbheight);
            lineInfo.screenThumb.url = cursor.getString(index_screenthumburl);
            lineInfo.picStatus = cursor.getString(index_picstatus);
            lineInfo.user.levelInfo.exp = cursor.getString(index_exp);
            lineInfo.user.levelInfo.level = cursor.getString(index_level);
            lineInfo.user.levelInfo.levelTitle = cursor.getString(index_leveltitle);
            lineInfo.user.levelInfo.point = cursor.getString(index_point);
            String usermedalid = cursor.getString(index_usermedalid);
            // An empty or null usermedalid means no medals, so the other two columns are not read.
            if (usermedalid != null && usermedalid.length() > 0) {
                String usermedalicon = cursor.getString(index_usermedalicon);
                String usermedaltitle = cursor.getString(index_usermedaltitle);
                // Trailing empty parts are kept, so "x,y," yields three parts. A comma inside a
                // value also adds a part. If the three arrays differ in length, no medals are
                // restored at all.
                String[] str_ids = usermedalid.split(",", -1);
                String[] str_icons = usermedalicon.split(",", -1);
                String[] str_titles = usermedaltitle.split(",", -1);
                if (str_ids!=null&&str_icons!=null&&str_titles!=null&&
                    str_ids.length==str_icons.length&&str_icons.length==str_titles.length){
                    int iMedalCount = str_ids.length;
                    for (int i=0;i<iMedalCount;i++) {
                        UserMedal medal = new UserMedal();
                        medal.medalName = str_icons[i];
                        medal.iconUrl = str_ids[i];
                        medal.description = str_titles[i];
                        lineInfo.user.levelInfo.medals.add(medal);
                    }
                }
            }
            
        	String subCommentTableName = getSubCommentTableName();
      	    // Replies are attached only if the shared table exists. Without it the item comes back
      	    // with whatever comments list TimeLineItem starts with.
      	    if(this.tableExists(subCommentTableName)==true)
      	    {	
      	    	  SQLiteDatabase db = dbHelper.getReadableDatabase();
      	    	  String[] args = new String[]{lineInfo.lineId,lineInfo.lineType};
      	    	  Cursor cursorSub = db.query(subCommentTableName, null, "lineid=? AND linetype=?", args, null, null, null);
      	    	  if (cursorSub != null && cursorSub.moveToFirst()) {
      	    		  do 
      	    		  {
      	    			  // A reply row that fails to parse is added as a null entry in comments.
      	    			  CommentItemInfo comment = buildSubComment(cursorSub);
      	    			  lineInfo.comments.add(comment);
      	    		  }while(cursorSub.moveToNext());
                  }
      	    	  if(cursorSub!=null)
                 {
      	    		  cursorSub.close();
      	    		  cursorSub = null;
                 }
      	    }
            return lineInfo;
        }catch(Exception ex){
            return null;
        }
    }
    /**
     * Reads one reply from the cursor's current row; any exception returns null.
     */
    private CommentItemInfo buildSubComment(Cursor cursor) 
    {
        if (cursor == null) 
        {
            KasLog.error(LOG_TAG, "[buildSubComment] illegal parameter");
            return null;
        }
        try {
            int index_commentcontent = cursor.getColumnIndex("commentcontent");
            int index_commentid = cursor.getColumnIndex("commentid");
            int index_commenttime = cursor.getColumnIndex("commenttime");
            int index_commentuserid = cursor.getColumnIndex("commentuserid");
            int index_commentusername = cursor.getColumnIndex("commentusername");
            int index_commentheadicon = cursor.getColumnIndex("commentheadicon");
            
            CommentItemInfo commentInfo = new CommentItemInfo();
            commentInfo.content = cursor.getString(index_commentcontent);
            commentInfo.id = cursor.getString(index_commentid);
            commentInfo.time = cursor.getString(index_commenttime);
            commentInfo.userId = cursor.getString(index_commentuserid);
            commentInfo.userName = cursor.getString(index_commentusername);
            commentInfo.headIcon = cursor.getString(index_commentheadicon);

            return commentInfo;
        }catch(Exception ex){
            return null;
        }
    }
    
    /**
     * 获得微视数据
     * @param index
     */
    public TimeLineItem getLine(int index)
    {
     
        TimeLineItem lineInfo=null;

        // The cursor is the one opened by getCount, so that call must come first. A negative
        // index, no cursor, or a position past the end gives null; for example, with 5 rows, index
        // 5 fails moveToPosition.
        if(index>=0&&this.cursor!=null&&this.cursor.moveToPosition(index)==true)
            lineInfo = buildTimeLine(cursor);
        
        return lineInfo;
    }
    
    public ArrayList<TimeLineItem> getLines(String cast) 
    {   	  	
        // Reads table hotline_<cast>_0, because a false third argument picks the hotline_ prefix
        // and the channel is fixed at "0".
        String lineTableName = getHotLineTableName(cast,"0",false);
        ArrayList<TimeLineItem> lineList = null;
        
        if(this.tableExists(lineTableName)==true)
        	{	
        	  SQLiteDatabase db = dbHelper.getReadableDatabase();
        	  Cursor cursor = db.query(lineTableName, null, null, null, null, null, null);
        	  if (cursor != null && cursor.moveToFirst()) 
        	  {
	    		 // The list is created only once a first row exists, so both a missing table and
	    		 // an empty table give null. Rows that fail to parse are left out.
	    		 lineList = new ArrayList<TimeLineItem>();
	    		  do 
	    	{
	       	TimeLineItem lineInfo = buildTimeLine(cursor);
        	 if(lineInfo != null)
        	   {
	   	   lineList.add(lineInfo);	    
        	   }
        	}while(cursor.moveToNext());
          }
	  	   if(cursor!=null)
          {
	  		 cursor.close();	
          }		  	
	  	   cursor = null;
            }
        return lineList;	        
    }

    /*
     * 更新指定数据库表格的微视进展
     */
    public void updateLine(TimeLineItem lineItemInfo,String lineTableName)
    {
    	// Only an existing row is changed: when no row has the item's lineid and linetype, nothing
    	// is inserted. The item's replies are not touched either.
    	if(lineItemInfo==null||lineTableName==null)
    		return;
	    if(this.tableExists(lineTableName)==true)
	    {
	        ContentValues contenValues = toContentValues(lineItemInfo);
	        String totalCount = "-1";
	        String [] line_args={lineItemInfo.lineId,lineItemInfo.lineType};    
	        Cursor cursor=null;
	        cursor=dbHelper.getReadableDatabase().query(lineTableName, null, "lineid=? AND linetype=?", line_args, null, null, null);
	        boolean updateOK = false;
				if ((cursor != null) && cursor.moveToFirst()) 
				{
					updateOK = true;
					// The stored totalcount is read back and written again with the new values, so
					// updating a single item keeps the count set by the last insertLine.
					totalCount = cursor.getString(cursor.getColumnIndex("totalcount"));
				}					
				if ((cursor != null))
				{
					cursor.close();
				}
	    		cursor = null;
	  			if(updateOK == true)
	  			{
	  				contenValues.put("totalcount",String.valueOf(totalCount));
	  				dbHelper.getWritableDatabase().update(lineTableName, contenValues, "lineid=? AND linetype=?",
	   	       				new String[]{lineItemInfo.lineId,lineItemInfo.lineType});     				
	  			}
	    }
    }

    /** The comment table of an item: its line table, or its hot table when hot is set. */
    public static String getTableName(String id, String type, boolean hot)
    {
        // A true hot picks the hotline_ prefix and never fullhotline_, so ("7", "2", true) gives
        // "hotline_7_2" and ("7", "2", false) gives "line_7_2".
        return hot ? getHotLineTableName(id, type, false) : getLineTableName(id, type);
    }

    /**
     * Always the line_ table, e.g. ("7", "2") gives "line_7_2".
     */
    public static String getTableName(String id, String type)
    {
        return getTableName(id, type, false);
    }

    /**
     * The flag takes the place of the type in the name, with the same result as getTableName.
     */
    public static String getAlbumTableName(String id, String flag, boolean hot)
    {
        return getTableName(id, flag, hot);
    }

    /** The comment at a position of the cursor that getCount() opened. */
    public TimeLineItem getComment(int index)
    {
        return getLine(index);
    }

    /**
     * Same result as getComment; getCount must have opened the cursor first.
     */
    public TimeLineItem getItem(int index)
    {
        return getLine(index);
    }

    /** The total count stored with the last comments loaded for an item. */
    public int getCommentCount(String id, String type)
    {
        // id goes first in the table name, so ("7", "2") reads the totalcount of line_7_2, or 0
        // when that table is missing.
        return getTotalCount(id, type);
    }

    public int getNewCommentCount(String id, String type)
    {
        // Returns exactly the same value as getCommentCount.
        return getTotalCount(id, type);
    }

    public void updateComment(TimeLineItem item, String table)
    {
        // The table must already exist and hold the item's row, or nothing changes.
        updateLine(item, table);
    }

    public void updateTimeLineItem(TimeLineItem item, String table)
    {
        // Same behaviour as updateComment.
        updateLine(item, table);
    }

    /** Whether comments of that table are stored. */
    public boolean isTopicCached(String table)
    {
        return hasData(table);
    }

    /** Deletes the stored replies with that comment id. */
    public void deleteSubComments(String commentId)
    {
        // Nothing happens for a null id or when the shared table was never created.
        if (commentId == null || !tableExists(getSubCommentTableName()))
            return;
        // Matches on commentid alone, so matching replies are removed from every item in the
        // shared table, not just one.
        dbHelper.getWritableDatabase().delete(getSubCommentTableName(), "commentid=?", new String[]{commentId});
    }
}
