/*
 * Caches timeline lines ("dynamic" data), their comments, user profiles and detail-page comments
 * in SQLite tables whose names are built from user and line ids, and rebuilds the item objects
 * from those rows. Writes flatten an item into ContentValues, joining list fields into comma or
 * "[=]" separated strings, and upsert each row by looking it up first; reads split those strings
 * back into lists. The row readers loadTimeLineAt and loadCommentAt use the cursor field shared
 * with the base class, so query or getCurrentCount must first open it on the right table.
 * saveDynamic writes comments before the lines that point to them by uniqueID, all inside one
 * transaction.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.usermanager.UserMedal;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.DynamicItem;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.UserItem;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton over the SQLite_Dynamic helper; tableName, cursor, dbHelper and cache are inherited
 * fields, and every read and write in this class goes through dbHelper.
 */
public class DBManager_Dynamic extends DBManager_Base
{
    /** 调试信息的标签 */
    public static final String TAG = KasLog.identity("DBManager_Dynamic");
    /** 单件对象 */
    private static DBManager_Base instance = null;

    /**
     * DBManager_Dynamic
     * @return instance
     */
    public static DBManager_Base getInstance()
    {
        // Created on the first call and reused afterwards; the declared return type is
        // DBManager_Base, so a caller needs a cast to DBManager_Dynamic to reach loadUser,
        // saveDynamic and the other methods declared only here.
        if (instance == null)
        {
            instance = new DBManager_Dynamic();
        }
        return instance;
    }

    /**
     * Starts each instance with an empty cache map, clearing and dropping any map already held
     * there first, and opens the helper with KasConfigManager.application as its context.
     */
    public DBManager_Dynamic()
    {
        if (cache != null)
        {
            cache.clear();
            cache = null;
        }
        cache = new HashMap<>();
        dbHelper = new SQLite_Dynamic(KasConfigManager.application);
    }

    /**
     * 得到当前查询返回值的数量
     * @return
     */
    @Override
    public int getCurrentCount()
    {
        // Reopens the shared cursor over every row of tableName and leaves it open for
        // loadTimeLineAt and loadCommentAt to move through; the previous cursor is closed first so
        // only one stays open. If the table does not exist, the old cursor is left as it was and 0
        // is returned.
        if (tableExists(this.tableName))
        {
            if (this.cursor != null)
            {
                this.cursor.close();
                this.cursor = null;
            }
            // The query has no selection, ordering or limit, so row positions follow the table's
            // natural order and index n in loadTimeLineAt means the n-th stored row.
            this.cursor = this.dbHelper.getReadableDatabase().query(this.tableName, null, null, null, null, null, null);
            if (this.cursor != null)
            {
                return this.cursor.getCount();
            }
        }
        return 0;
    }

    /**
     * Reads the current table for DynamicManager (query), then reports each row's position and the
     * end to the registered callbacks, as the other managers' databases do.
     */
    @Override
    public int query(int requestId, String where, int limit)
    {
        // The row count comes from the base query; reportRows receives it with the request id, and
        // its return value is what the caller gets.
        int count = super.query(requestId, where, limit);
        return reportRows(requestId, count);
    }

    /**
     * 读取用户信息
     */
    public UserItem loadUser(String userid)
    {
        // Looks up the profile_user row for userid and maps it back the way saveUser wrote it.
        // Returns null for a null id, a missing table, no matching row, or any exception while
        // reading, because the empty catch falls through to the null at the end.
        if (userid == null)
        {
            return null;
        }
        Cursor cursor = null;
        try
        {
            UserItem info = null;
            String tableName = "profile_user";
            if (tableExists(tableName))
            {
                cursor = this.dbHelper.getReadableDatabase().query(tableName, null, "userid=?",
                        new String[] { userid }, null, null, null);
                // Only the first matching row is read; saveUser keeps one row per userid by
                // updating when the id is already there instead of inserting again.
                if (cursor != null && cursor.getCount() > 0)
                {
                    info = new UserItem();
                    UserMedal medal;
                    if (cursor != null && cursor.moveToFirst())
                    {
                        // Column indexes are looked up by name; a name the table lacks gives -1,
                        // reading index -1 makes the cursor throw, and the method then returns
                        // null.
                        int userid_id = cursor.getColumnIndex("userid");
                        int nickname_id = cursor.getColumnIndex("nickname");
                        int signname_id = cursor.getColumnIndex("signname");
                        int sex_id = cursor.getColumnIndex("gender");
                        int headicon_id = cursor.getColumnIndex("headicon");
                        int headiconpath_id = cursor.getColumnIndex("headiconpath");
                        int friendstatus_id = cursor.getColumnIndex("friendstatus");
                        int age_id = cursor.getColumnIndex("age");
                        int headicon_path_id = cursor.getColumnIndex("orgheadicon");
                        int birthday_id = cursor.getColumnIndex("birthday");
                        int fans_id = cursor.getColumnIndex("fancount");
                        int friends_id = cursor.getColumnIndex("friendcount");
                        int lasttime_id = cursor.getColumnIndex("lastlogindate");
                        int favoritecount_id = cursor.getColumnIndex("favoritecount");
                        int comment_id = cursor.getColumnIndex("replycount");
                        int shotcount_id = cursor.getColumnIndex("shotcount");
                        // The column is spelled sharecout here and in saveUser; both spellings
                        // must change together or the share count stops coming back.
                        int sharecount_id = cursor.getColumnIndex("sharecout");
                        int level_id = cursor.getColumnIndex("level");
                        int leveltitle_id = cursor.getColumnIndex("leveltitle");
                        int exp_id = cursor.getColumnIndex("exp");
                        int points_id = cursor.getColumnIndex("point");
                        int medalids_id = cursor.getColumnIndex("medalid");
                        int medalicons_id = cursor.getColumnIndex("medalicon");
                        int medaltitles_id = cursor.getColumnIndex("medaltitle");
                        int channel_id = cursor.getColumnIndex("channelid");
                        int logo_id = cursor.getColumnIndex("logo");
                        int playcount_id = cursor.getColumnIndex("playcount");
                        int channelfollowcount_id = cursor.getColumnIndex("subscribcount");
                        int channeltitle_id = cursor.getColumnIndex("channeltitle");
                        // 用户信息
                        info.userId = cursor.getString(userid_id);
                        // account is filled from the account column that saveUser writes.
                        info.account = cursor.getString(cursor.getColumnIndex("account"));
                        info.nickName = cursor.getString(nickname_id);
                        info.signName = cursor.getString(signname_id);
                        info.gender = cursor.getString(sex_id);
                        info.headIcon = cursor.getString(headicon_id);
                        info.headIconPath = cursor.getString(headiconpath_id);
                        info.friendStatus = cursor.getString(friendstatus_id);
                        info.age = cursor.getString(age_id);
                        info.birthday = cursor.getString(birthday_id);
                        info.origHeadIcon = cursor.getString(headicon_path_id);
                        // the sign and the picture under the names Activity_UserInfoDynamic reads
                        info.signature = info.signName;
                        info.iconUrl = info.headIcon;
                        info.iconPath = info.headIconPath;
                        info.fanCount = cursor.getString(fans_id);
                        info.friendCount = cursor.getString(friends_id);
                        info.lastLoginDate = cursor.getString(lasttime_id);
                        info.favoriteCount = cursor.getString(favoritecount_id);
                        info.replyCount = cursor.getString(comment_id);
                        info.shotCount = cursor.getString(shotcount_id);
                        info.shareCount = cursor.getString(sharecount_id);
                        // expInfo and expInfo.medals are used without a null check; if UserItem
                        // left either null, the exception would make the method return null.
                        info.expInfo.exp = cursor.getString(exp_id);
                        info.expInfo.level = cursor.getString(level_id);
                        info.expInfo.levelTitle = cursor.getString(leveltitle_id);
                        info.expInfo.point = cursor.getString(points_id);
                        // Channel columns are copied only when the fresh UserItem has no channel
                        // yet. saveUser writes them only for a channel with a non-empty channelId,
                        // so for other users this yields a ChannelItem whose fields are null.
                        if (info.channel == null)
                        {
                            info.channel = new ChannelItem();
                            info.channel.logo = cursor.getString(logo_id);
                            info.channel.channelId = cursor.getString(channel_id);
                            info.channel.title = cursor.getString(channeltitle_id);
                            info.channel.playCount = cursor.getString(playcount_id);
                            info.channel.subscribeCount = cursor.getString(channelfollowcount_id);
                        }
                        // Medals are three parallel comma lists written by saveUser: medalid
                        // "3,7", medalicon "a.png,b.png" and medaltitle "Gold,Silver" become the
                        // medals (3, a.png, Gold) and (7, b.png, Silver).
                        String ids = cursor.getString(medalids_id);
                        if (ids != null && ids.length() > 0)
                        {
                            String icons = cursor.getString(medalicons_id);
                            String titles = cursor.getString(medaltitles_id);
                            // The -1 limit keeps trailing empty parts, so a last medal with an
                            // empty title still lines up. If medalicon or medaltitle is null while
                            // medalid is set, split throws and the method returns null.
                            String sz_ids[] = ids.split(",", -1);
                            String sz_icons[] = icons.split(",", -1);
                            String sz_title[] = titles.split(",", -1);
                            // Medals are added only when all three lists have the same length;
                            // medalid "3,7" with medalicon "a.png" gives lengths 2 and 1, and no
                            // medal is added.
                            if (sz_ids != null && sz_icons != null && sz_title != null
                                    && sz_ids.length == sz_icons.length && sz_icons.length == sz_title.length)
                            {
                                int length = sz_ids.length;
                                for (int i = 0; i < length; i++)
                                {
                                    medal = new UserMedal();
                                    medal.icon = sz_icons[i];
                                    medal.id = sz_ids[i];
                                    medal.title = sz_title[i];
                                    info.expInfo.medals.add(medal);
                                }
                            }
                        }
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    // Nulling the reference keeps the finally block from closing the same cursor a
                    // second time.
                    cursor = null;
                }
            }
            return info;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 加载某个item节点信息
     * @return item
     */
    public TimeLineItem loadTimeLineAt(int index, String userid, String lineid, boolean isPublic)
    {
        // Reads row index of the shared cursor opened by query or getCurrentCount; a negative
        // index, no open cursor or an index past the last row gives null. isPublic is passed on as
        // isInfo: for userid "42" and lineid null, true reads comments from dy_comment_profile_42
        // and false from dy_comment_user_42. isDetail is false here, so the comment lookup always
        // runs.
        if (index >= 0 && this.cursor != null && this.cursor.moveToPosition(index))
        {
            return buildTimeLineItem(cursor, userid, lineid, false, isPublic);
        }
        return null;
    }

    /**
     * 从cursor中创建TimeLineItem信息
     * @param cursor 数据库查询结果集
     * @param isDetail 是用来做详情用的数据
     * @param isInfo 是否从个人页的评论表中读取评论
     * @return TimeLineItem 对象
     */
    private TimeLineItem buildTimeLineItem(Cursor cursor, String userid, String lineid, boolean isDetail, boolean isInfo)
    {
        // Turns the cursor's current row into a TimeLineItem without moving the cursor. Any
        // exception, such as a missing column or a parallel list that is too short, is swallowed
        // and the whole line comes back as null. With isDetail false it also fills the screen
        // thumbnail and queries the line's comments; loadDetailHead passes true to skip both.
        try
        {
            if (cursor == null)
            {
                KasLog.info(TAG, "[buildNode] illegal parameter");
                return null;
            }
            // The names looked up here must match the keys buildTimeLineValues writes; a key
            // renamed on one side only makes the other side read null or fail.
            int lineid_id = cursor.getColumnIndex("lineid");
            int message_id = cursor.getColumnIndex("linecontent");
            int linetype_id = cursor.getColumnIndex("linetype");
            int linetime_id = cursor.getColumnIndex("linetime");
            // dynamic 属性
            int itemid_id = cursor.getColumnIndex("itemid");
            int channelid_id = cursor.getColumnIndex("channelid");
            int thumbnail_id = cursor.getColumnIndex("itemthumbnail");
            int thumbnail_path_id = cursor.getColumnIndex("itemthumbnailpath");
            int title_id = cursor.getColumnIndex("itemtitle");
            int itemtype_id = cursor.getColumnIndex("itemtype");
            int sdi_id = cursor.getColumnIndex("sdi");
            int uri_id = cursor.getColumnIndex("uri");
            int duration_id = cursor.getColumnIndex("duration");
            int sourcename_id = cursor.getColumnIndex("sourcename");
            int weburl_id = cursor.getColumnIndex("weburi");
            // user 属性
            int fan_id = cursor.getColumnIndex("fancount");
            int friend_id = cursor.getColumnIndex("friendcount");
            int idol_id = cursor.getColumnIndex("idolcount");
            int nicename_id = cursor.getColumnIndex("nickname");
            int age_id = cursor.getColumnIndex("userAge");
            int sex_id = cursor.getColumnIndex("userGender");
            int headicon_id = cursor.getColumnIndex("userHeadicon");
            int headiconpath_id = cursor.getColumnIndex("userHeadiconpath");
            int userid_id = cursor.getColumnIndex("userId");
            // dynamic 属性
            int updated_id = cursor.getColumnIndex("updated");
            int itemcommentnumber_id = cursor.getColumnIndex("replycount");
            // shot 属性
            int shotalbumid_id = cursor.getColumnIndex("picalbumid");
            int shotdescription_id = cursor.getColumnIndex("picdesc");
            int shotid_id = cursor.getColumnIndex("picid");
            int shotindex_id = cursor.getColumnIndex("picindex");
            int shotbigurl_id = cursor.getColumnIndex("picurl");
            int playtime_id = cursor.getColumnIndex("picplaytime");
            int videoid_id = cursor.getColumnIndex("picvideoid");
            int userhead_id = cursor.getColumnIndex("userOrigheadpath");
            int userheadshot_id = cursor.getColumnIndex("userOrighead");
            int usersignname_id = cursor.getColumnIndex("userSignname");
            int picfileName_id = cursor.getColumnIndex("suffix");
            int picDownloadUrl_id = cursor.getColumnIndex("downloadurl");
            int repostcount_id = cursor.getColumnIndex("forwardcount");
            int recommendcount_id = cursor.getColumnIndex("agreecount");
            int uniqueid_id = cursor.getColumnIndex("uniqueID");
            int userLogindate_id = cursor.getColumnIndex("userLogindate");
            int userBirthday_id = cursor.getColumnIndex("userBirthday");
            int userState_id = cursor.getColumnIndex("userState");
            int userRegisterdate_id = cursor.getColumnIndex("userRegisterdate");
            int weburl_info_id = cursor.getColumnIndex("weburl");
            int screenthumbnailurl_id = cursor.getColumnIndex("screenThumbnailurl");
            int screenthumbnailwidth_id = cursor.getColumnIndex("screenThumbnailwidth");
            int screenthumbnailheight_id = cursor.getColumnIndex("screenThumbnailheight");
            int linethumbnail_id = cursor.getColumnIndex("linethumbnail");
            int ulevel_id = cursor.getColumnIndex("userlevel");
            int uleveltitle_id = cursor.getColumnIndex("userleveltitle");
            int uexp_id = cursor.getColumnIndex("userexp");
            int upoint_id = cursor.getColumnIndex("userpoint");
            // The three line* columns read here as medal lists are the ones buildTimeLineValues
            // fills from the author's medals: linethumbnailpath holds the ids, lineitemid the
            // icons and lineuserid the titles.
            int medalpaths_id = cursor.getColumnIndex("linethumbnailpath");
            int medallineids_id = cursor.getColumnIndex("lineitemid");
            int medalicons_id = cursor.getColumnIndex("lineuserid");
            TimeLineItem info = new TimeLineItem();
            // The screens and the share read a line as id (the Updates' votes and replies: itemId), title (the list: content),
            // type, time and video, its author's name (the list), its author (the updates page) and its video's name (the detail);
            // the detail's share after a Sina grant reads its link as shareInfo.
            info.itemId = info.id = info.lineId = cursor.getString(lineid_id);
            info.content = info.title = info.lineContent = cursor.getString(message_id);
            info.type = info.lineType = cursor.getString(linetype_id);
            info.time = info.lineTime = cursor.getString(linetime_id);
            // video and author are the itemInfo and user objects themselves, not copies, so
            // everything filled in below is visible under both names. itemInfo and user are
            // dereferenced without a check; a null one would make the method return null.
            info.video = info.itemInfo;
            info.author = info.user;
            info.uniqueId = cursor.getString(uniqueid_id);
            info.webUrl = cursor.getString(weburl_info_id);
            info.shareInfo = info.webUrl;
            // dynamic property
            info.itemInfo.itemId = cursor.getString(itemid_id);
            info.itemInfo.thumbnail = cursor.getString(thumbnail_id);
            info.itemInfo.thumbnailUrl = info.itemInfo.thumbnail;
            info.itemInfo.thumbnailPath = cursor.getString(thumbnail_path_id);
            info.itemInfo.name = info.itemInfo.title = cursor.getString(title_id);
            info.itemInfo.itemType = cursor.getString(itemtype_id);
            String duration = cursor.getString(duration_id);
            // The column holds the value multiplied by 1000; "90000" gives 90000 / 1000 = 90,
            // stored as "90". Integer division drops a remainder, so "90500" also gives "90", and
            // a null column stays null instead of becoming "0".
            info.itemInfo.duration = duration == null ? null : String.valueOf(KasUtil.toInt(duration) / 1000);
            info.itemInfo.channelId = cursor.getString(channelid_id);
            String sdis = cursor.getString(sdi_id);
            String titles = cursor.getString(sourcename_id);
            String weburls = cursor.getString(weburl_id);
            String urls = cursor.getString(uri_id);
            // Sources are stored as four parallel comma lists. Once sdi is non-null, the other
            // three must also be non-null and at least as long. Otherwise the exception makes the
            // method return null. Trailing empty parts are kept: "x," gives two elements, so a
            // last source with an empty name still matches. An empty sdi "" splits into one empty
            // element, which yields one blank source.
            if (sdis != null)
            {
                String[] arr_sdi = sdis.split(",", -1);
                String[] arr_t = titles.split(",", -1);
                String[] arr_w = weburls.split(",", -1);
                String[] arr_u = urls.split(",", -1);
                // The loop runs over sdi's length only; with sdi "s1,s2" and sourcename "News,"
                // the names are "News" and "", the empty one kept by the -1 limit.
                int count = arr_sdi.length;
                for (int i = 0; i < count; i++)
                {
                    SourceInfo si = new SourceInfo();
                    si.sdi = arr_sdi[i];
                    si.sourceName = arr_t[i];
                    si.webUri = arr_w[i];
                    si.uri = arr_u[i];
                    info.itemInfo.sources.add(si);
                }
            }
            // user property
            info.user.fanCount = cursor.getString(fan_id);
            info.user.friendCount = cursor.getString(friend_id);
            info.user.idolCount = cursor.getString(idol_id);
            info.user.name = info.user.nickName = cursor.getString(nicename_id);
            info.user.age = cursor.getString(age_id);
            info.user.gender = cursor.getString(sex_id);
            info.user.headIcon = cursor.getString(headicon_id);
            info.user.headIconPath = cursor.getString(headiconpath_id);
            // the picture (and its file) as the list's row and the line's page read it
            info.user.avatarUrl = info.user.headIcon;
            info.user.avatarPath = info.user.headIconPath;
            info.user.userId = cursor.getString(userid_id);
            info.user.expInfo.exp = cursor.getString(uexp_id);
            info.user.expInfo.level = cursor.getString(ulevel_id);
            info.user.expInfo.levelTitle = cursor.getString(uleveltitle_id);
            info.user.expInfo.point = cursor.getString(upoint_id);
            // user medal info
            String medalpaths = cursor.getString(medalpaths_id);
            // Author medals come back only when the three lists have equal length; a null
            // lineitemid or lineuserid beside a non-empty linethumbnailpath makes split throw, and
            // the line is returned as null.
            if (medalpaths != null && medalpaths.length() > 0)
            {
                String medalids = cursor.getString(medallineids_id);
                String medalicons = cursor.getString(medalicons_id);
                String arr_medalpath[] = medalpaths.split(",", -1);
                String arr_medalicons[] = medalids.split(",", -1);
                String arr_medalids[] = medalicons.split(",", -1);
                if (arr_medalpath != null && arr_medalicons != null && arr_medalids != null
                        && arr_medalpath.length == arr_medalicons.length && arr_medalicons.length == arr_medalids.length)
                {
                    int length = arr_medalpath.length;
                    for (int i = 0; i < length; i++)
                    {
                        UserMedal medal = new UserMedal();
                        medal.icon = arr_medalicons[i];
                        medal.id = arr_medalpath[i];
                        medal.title = arr_medalids[i];
                        info.user.expInfo.medals.add(medal);
                    }
                }
            }
            // dynamic property
            info.userDetail.userId = cursor.getString(userLogindate_id);
            info.userDetail.gender = cursor.getString(userRegisterdate_id);
            info.userDetail.headIcon = cursor.getString(userState_id);
            info.userDetail.nickName = cursor.getString(userBirthday_id);
            info.updated = cursor.getString(updated_id);
            info.replyCount = cursor.getString(itemcommentnumber_id);
            info.forwardCount = cursor.getString(repostcount_id);
            info.goodCount = cursor.getString(recommendcount_id);
            info.lineThumbnail = cursor.getString(linethumbnail_id);
            // shot property
            String shotAlbum = cursor.getString(shotid_id);
            // Shots are "[=]" separated lists written through joinField, one part per shot, and
            // picid decides whether there are any and how many. joinField never writes an empty
            // part, so split's dropping of trailing empty strings never shortens a list.
            if (shotAlbum != null && shotAlbum.length() > 0)
            {
                String Lines[] = null;
                // These lists are split without null checks, so once picid is set every other list
                // but the three user ones must be non-null; all of them except downloadurl must
                // also have at least as many parts as picid, or the exception makes the whole line
                // null.
                Lines = cursor.getString(shotalbumid_id).split("\\[\\=\\]");
                String shotdescriptions[] = cursor.getString(shotdescription_id).split("\\[\\=\\]");
                String shotindexs[] = cursor.getString(shotindex_id).split("\\[\\=\\]");
                String shotids[] = cursor.getString(shotid_id).split("\\[\\=\\]");
                String shottimeStamps[] = cursor.getString(playtime_id).split("\\[\\=\\]");
                String shotbigurls[] = cursor.getString(shotbigurl_id).split("\\[\\=\\]");
                String videoids[] = cursor.getString(videoid_id).split("\\[\\=\\]");
                String picfileNames[] = cursor.getString(picfileName_id).split("\\[\\=\\]");
                String picDownloadUrls[] = cursor.getString(picDownloadUrl_id).split("\\[\\=\\]");
                String userHeads[] = null;
                if (cursor.getString(userhead_id) != null)
                {
                    userHeads = cursor.getString(userhead_id).split("\\[\\=\\]");
                }
                String userHeadshot[] = null;
                if (cursor.getString(userheadshot_id) != null)
                {
                    userHeadshot = cursor.getString(userheadshot_id).split("\\[\\=\\]");
                }
                String userSignnames[] = null;
                if (cursor.getString(usersignname_id) != null)
                {
                    userSignnames = cursor.getString(usersignname_id).split("\\[\\=\\]");
                }
                // For picid "11[=]12" two ShotInfo objects are built; picindex "0[=]3" then gives
                // indexes 0 and 3 through KasUtil.toInt.
                int shotcount = shotids.length;
                for (int i = 0; i < shotcount; i++)
                {
                    ShotInfo shotinfo = new ShotInfo();
                    shotinfo.albumId = Lines[i];
                    shotinfo.index = KasUtil.toInt(shotindexs[i]);
                    // Only the description turns the stored word "null" back into null; other
                    // fields keep the literal text "null" that joinField wrote for a missing
                    // value.
                    shotinfo.description = shotdescriptions[i].equals("null") ? null : shotdescriptions[i];
                    shotinfo.shotId = shotids[i];
                    shotinfo.playTime = KasUtil.parseLong(shottimeStamps[i]);
                    shotinfo.url = shotinfo.imageUrl = shotbigurls[i];
                    shotinfo.videoId = videoids[i];
                    shotinfo.suffix = picfileNames[i];
                    if (picDownloadUrls != null && picDownloadUrls.length > i)
                    {
                        shotinfo.downloadUrl = picDownloadUrls[i];
                    }
                    // The download and user lists may be absent or shorter than picid's; a missing
                    // download URL, head or sign name stays unset, while a missing head path falls
                    // back to "0".
                    if (userHeads != null && userHeads.length > i)
                    {
                        shotinfo.origHeadPath = userHeads[i];
                    }
                    else
                    {
                        shotinfo.origHeadPath = "0";
                    }
                    if (userHeadshot != null && userHeadshot.length > i)
                    {
                        shotinfo.origHead = userHeadshot[i];
                    }
                    if (userSignnames != null && userSignnames.length > i)
                    {
                        shotinfo.signName = userSignnames[i];
                    }
                    info.shots.add(shotinfo);
                }
            }
            // Detail heads skip the screen thumbnail and the comment lookup.
            if (!isDetail)
            {
                info.screenThumbnail.url = cursor.getString(screenthumbnailurl_id);
                info.screenThumbnail.width = cursor.getString(screenthumbnailwidth_id);
                info.screenThumbnail.height = cursor.getString(screenthumbnailheight_id);
                // 查询并生产评论
                String timelineID = info.uniqueId;// uniqueid_id
                String commentTableName = null;
                // The comment table must be the one saveDynamicComments filled for the same
                // userid, lineid and flag, or the line comes back with no comments.
                if (isInfo)
                {
                    commentTableName = getProfileCommentTable(userid, lineid);
                }
                else
                {
                    commentTableName = getCommentTable(userid);
                }
                int commentCount = 0;
                // countRows runs a full-table query just to see whether any comment exists, and
                // the second query below runs only when it finds one.
                if (tableExists(commentTableName))
                {
                    commentCount = countRows(commentTableName);
                }
                if (commentCount > 0)
                {
                    // Comments are linked to their line only by uniqueID, which
                    // saveDynamicComments copies into each comment row. A null uniqueId binds a
                    // null selection argument, which Android's query rejects with an exception, so
                    // the line comes back as null.
                    Cursor commentCursor = this.dbHelper.getReadableDatabase().query(commentTableName, null,
                            "uniqueID=?", new String[] { timelineID }, null, null, null);
                    if (commentCursor != null && commentCursor.moveToFirst())
                    {
                        // The do-while reads a row before testing isAfterLast, which is why it
                        // runs only after moveToFirst has succeeded; column indexes are looked up
                        // again for every comment row.
                        do
                        {
                            CommentItemInfo commentInfo = new CommentItemInfo();
                            int id = commentCursor.getColumnIndex("commentid");
                            int time = commentCursor.getColumnIndex("commenttime");
                            int userid1 = commentCursor.getColumnIndex("userid");
                            int content = commentCursor.getColumnIndex("content");
                            int name = commentCursor.getColumnIndex("username");
                            int usericon = commentCursor.getColumnIndex("headicon");
                            commentInfo.commentId = commentCursor.getString(id);
                            commentInfo.commentTime = commentCursor.getString(time);
                            commentInfo.userId = commentCursor.getString(userid1);
                            commentInfo.content = commentCursor.getString(content);
                            commentInfo.userName = commentCursor.getString(name);
                            commentInfo.headIcon = commentCursor.getString(usericon);
                            info.comments.add(commentInfo);
                            commentCursor.moveToNext();
                        } while (!commentCursor.isAfterLast());
                        /** 释放Cursor */
                        if (commentCursor != null)
                        {
                            commentCursor.close();
                        }
                        commentCursor = null;
                    }
                    else
                    {
                        /** 释放Cursor */
                        if (commentCursor != null)
                        {
                            commentCursor.close();
                        }
                        commentCursor = null;
                    }
                    try
                    {
                        // Each line whose comment table holds rows adds a pause of at least 1 ms,
                        // so reading N such lines takes at least N ms.
                        Thread.sleep(1L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return info;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * 更新数据库
     * @param info
     * @param isMineOrProfile 是自己的时间线数据还是要加载的用户的时间线数据
     */
    public void saveDynamic(DynamicItem info, String userid, String lineid, boolean isMineOrProfile)
    {
        // Replaces the cached list for one timeline with info.timeLines. With isMineOrProfile true
        // the author is saved and rows go to profile_dynamic_<userid> or
        // profile_dynamic_<userid>_<lineid>; otherwise they go to dynamic_<userid>, or to
        // public_dynamic for a null or empty userid. A null info returns before the transaction
        // starts, so nothing is cleared.
        KasLog.debug(TAG, "updateDynamic <-----");
        if (info == null)
        {
            KasLog.error(TAG, "info is null");
            KasLog.error(TAG, "updateDynamic ----->");
            return;
        }
        try
        {
            // setTransactionSuccessful is reached only when no SQLException occurs; endTransaction
            // in the finally then commits, or rolls back the transaction's changes. Other runtime
            // exceptions are not caught here: they pass through the finally, which ends the
            // transaction without success, and reach the caller.
            this.dbHelper.getReadableDatabase().beginTransaction();
            if (isMineOrProfile)
            {
                saveUser(info.user);
            }
            // 保存评论数据
            saveDynamicComments(info, userid, lineid, isMineOrProfile);
            String tableName = null;
            if (isMineOrProfile)
            {
                tableName = getProfileDynamicTable(userid, lineid);
            }
            else
            {
                // For userid "42" the rows go to dynamic_42; for "" they go to public_dynamic,
                // while the comments for that case use getCommentTable(""), which is
                // dy_comment_user_, both when saving and in buildTimeLineItem.
                if (userid != null && userid.length() > 0)
                {
                    tableName = getDynamicTable(userid);
                }
                else
                {
                    tableName = "public_dynamic";
                }
            }
            // 如果没有表，则创建
            if (!tableExists(tableName))
            {
                createTable(tableName);
            }
            // clearTable runs inside the same transaction as the writes, so a rollback also undoes
            // it.
            clearTable(tableName);
            // 更新time line信息
            int count = info.timeLines.size();
            for (int i = 0; i < count; i++)
            {
                TimeLineItem info1 = info.timeLines.get(i);
                ContentValues values = buildTimeLineValues(info1);
                // 更新time， totalcount
                if (info.totalCount != null)
                {
                    values.put("totalcount", info.totalCount);
                }
                if (info.updated != null)
                {
                    values.put("updated", info.updated);
                }
                String timelineID = info1.uniqueId;// uniqueid_id
                // 判断数据库中是否存在该条目的信息
                Cursor csr = this.dbHelper.getReadableDatabase().query(tableName, null, "uniqueID=?",
                        new String[] { timelineID }, null, null, null);
                boolean exist = false;
                if (csr != null && csr.moveToFirst())
                {
                    exist = true;
                }
                if (csr != null)
                {
                    csr.close();
                }
                csr = null;
                if (exist)
                {
                    this.dbHelper.getWritableDatabase().update(tableName, values, "uniqueID=?",
                            new String[] { timelineID });
                }
                else
                {
                    this.dbHelper.getWritableDatabase().insert(tableName, null, values);
                }
                try
                {
                    // One pause of at least 1 ms per line, so saving N lines keeps the transaction
                    // open for at least N ms.
                    Thread.sleep(1L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            this.dbHelper.getReadableDatabase().setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            // 出错时不提交事务
        }
        finally
        {
            this.dbHelper.getReadableDatabase().endTransaction();
        }
        KasLog.debug(TAG, "updateDynamic ----->");
    }

    /**
     * 缓存dynamic里包含的comment数据
     * @param info
     * @param userid
     * @param lineid
     * @param isMineOrProfile 是自己的时间线数据还是要加载的用户的时间线数据
     */
    private void saveDynamicComments(DynamicItem info, String userid, String lineid, boolean isMineOrProfile)
    {
        // Caches the comments carried inside each line of info, keyed by commentid and tagged with
        // the line's uniqueID so buildTimeLineItem can select them. The line table is chosen as
        // saveDynamic chooses it; a null comment table name, which getProfileCommentTable gives
        // for a null userid, skips the whole step.
        if (info == null)
        {
            return;
        }
        String dynamicTable = null;
        String commentTable = null;
        if (isMineOrProfile)
        {
            dynamicTable = getProfileDynamicTable(userid, lineid);
        }
        else
        {
            if (userid != null && userid.length() > 0)
            {
                dynamicTable = getDynamicTable(userid);
            }
            else
            {
                dynamicTable = "public_dynamic";
            }
        }
        if (isMineOrProfile)
        {
            commentTable = getProfileCommentTable(userid, lineid);
        }
        else
        {
            commentTable = getCommentTable(userid);
        }
        if (commentTable == null)
        {
            return;
        }
        // A comment table whose line table does not exist is dropped so its old comments are not
        // attached to a new list. saveDynamic calls this before creating its line table, so the
        // first save into a new line table drops and recreates a comment table of the same name.
        if (!tableExists(dynamicTable) && tableExists(commentTable))
        {
            dropTable(commentTable);
        }
        if (!tableExists(commentTable))
        {
            createTable(commentTable);
        }
        // 缓存评论
        int dycount = info.timeLines.size();
        // The comment table is never cleared here, so comments from earlier saves stay. Rows are
        // matched only by commentid, and because the update also writes uniqueID, a stored comment
        // that reappears under another line with a uniqueId is moved to that line.
        for (int i = 0; i < dycount; i++)
        {
            TimeLineItem dyInfo = info.timeLines.get(i);
            if (dyInfo.comments == null)
            {
                continue;
            }
            int commentCount = dyInfo.comments.size();
            for (int j = 0; j < commentCount; j++)
            {
                CommentItemInfo comment = dyInfo.comments.get(j);
                ContentValues values = buildCommentValues(comment);
                // Without a uniqueId a newly inserted comment has no uniqueID value and an updated
                // one keeps its previous one, so buildTimeLineItem does not attach it to this
                // line.
                if (dyInfo.uniqueId != null)
                {
                    values.put("uniqueID", dyInfo.uniqueId);
                }
                String commentId = comment.commentId;
                // 判断是否存在comment的数据
                Cursor cmtCursor = this.dbHelper.getReadableDatabase().query(commentTable, null, "commentid=?",
                        new String[] { commentId }, null, null, null);
                boolean cmtExist = false;
                if (cmtCursor != null && cmtCursor.moveToFirst())
                {
                    cmtExist = true;
                }
                if (cmtCursor != null)
                {
                    cmtCursor.close();
                }
                cmtCursor = null;
                if (cmtExist)
                {
                    this.dbHelper.getWritableDatabase().update(commentTable, values, "commentid=?",
                            new String[] { commentId });
                }
                else
                {
                    this.dbHelper.getWritableDatabase().insert(commentTable, null, values);
                }
                try
                {
                    // One pause of at least 1 ms per comment, adding to the time saveDynamic's
                    // transaction stays open.
                    Thread.sleep(1L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新user数据
     * @param info
     */
    public void saveUser(UserItem info)
    {
        // A null or empty userId is ignored.
        if (info == null || info.userId == null || info.userId.length() == 0)
        {
            return;
        }
        // Upserts one row per userid in profile_user, creating the table on first use. Only
        // non-null fields are put, so an update leaves the columns of absent fields as they were.
        // Called from saveDynamic it runs inside that transaction; called directly, each statement
        // commits on its own.
        if (!tableExists("profile_user"))
        {
            createTable("profile_user");
        }
        ContentValues values = new ContentValues();
        if (info.gender != null)
        {
            values.put("gender", info.gender);
        }
        // headiconpath is derived from the icon URL by KasUtil.toLocalPath and is written only
        // together with a non-empty icon, so an empty headIcon leaves both stored columns
        // unchanged.
        if (info.headIcon != null && info.headIcon.length() > 0)
        {
            values.put("headicon", info.headIcon);
            values.put("headiconpath", KasUtil.toLocalPath(info.headIcon));
        }
        if (info.nickName != null)
        {
            values.put("nickname", info.nickName);
        }
        if (info.account != null)
        {
            values.put("account", info.account);
        }
        if (info.signName != null)
        {
            values.put("signname", info.signName);
        }
        if (info.userId != null)
        {
            values.put("userid", info.userId);
        }
        if (info.friendStatus != null)
        {
            values.put("friendstatus", info.friendStatus);
        }
        if (info.age != null)
        {
            values.put("age", info.age);
        }
        if (info.birthday != null)
        {
            values.put("birthday", info.birthday);
        }
        if (info.origHeadIcon != null)
        {
            values.put("orgheadicon", info.origHeadIcon);
        }
        if (info.fanCount != null)
        {
            values.put("fancount", info.fanCount);
        }
        if (info.friendCount != null)
        {
            values.put("friendcount", info.friendCount);
        }
        if (info.lastLoginDate != null)
        {
            values.put("lastlogindate", info.lastLoginDate);
        }
        if (info.favoriteCount != null)
        {
            values.put("favoritecount", info.favoriteCount);
        }
        if (info.replyCount != null)
        {
            values.put("replycount", info.replyCount);
        }
        if (info.shotCount != null)
        {
            values.put("shotcount", info.shotCount);
        }
        if (info.shareCount != null)
        {
            values.put("sharecout", info.shareCount);
        }
        // Channel and medal columns are written only inside this check, so a user with a null
        // expInfo also keeps its stored channel and medals.
        if (info.expInfo != null)
        {
            if (info.expInfo.exp != null)
            {
                values.put("exp", info.expInfo.exp);
            }
            if (info.expInfo.level != null)
            {
                values.put("level", info.expInfo.level);
            }
            if (info.expInfo.levelTitle != null)
            {
                values.put("leveltitle", info.expInfo.levelTitle);
            }
            if (info.expInfo.point != null)
            {
                values.put("point", info.expInfo.point);
            }
            ChannelItem channel = info.channel;
            // A channel with a non-empty channelId writes all five columns, null ones included;
            // ContentValues stores a null as SQL NULL, so an update clears those columns.
            if (channel != null && channel.channelId != null && channel.channelId.length() > 0)
            {
                values.put("channelid", channel.channelId);
                values.put("logo", channel.logo);
                values.put("playcount", channel.playCount);
                values.put("subscribcount", channel.subscribeCount);
                values.put("channeltitle", channel.title);
            }
            // Medals (3, a.png, Gold) and (7, b.png, Silver) become medalid "3,7", medalicon
            // "a.png,b.png" and medaltitle "Gold,Silver". An empty list writes three empty
            // strings, which loadUser skips, so stored medals are cleared. A comma inside a value
            // adds a part when read back: title "A,B" makes the lengths differ, and no medal
            // loads.
            if (info.expInfo.medals != null)
            {
                String ids = "";
                String icons = "";
                String titles = "";
                int count = info.expInfo.medals.size();
                for (int i = 0; i < count; i++)
                {
                    UserMedal medal = info.expInfo.medals.get(i);
                    ids += medal.id;
                    icons += medal.icon;
                    titles += medal.title;
                    if (i != count - 1)
                    {
                        ids += ",";
                        icons += ",";
                        titles += ",";
                    }
                }
                values.put("medalicon", icons);
                values.put("medalid", ids);
                values.put("medaltitle", titles);
            }
        }
        // The lookup decides between update and insert, so saves through here never add a second
        // row for the same userid.
        Cursor cursor = this.dbHelper.getReadableDatabase().query("profile_user", null, "userid=?",
                new String[] { info.userId }, null, null, null);
        boolean b = cursor != null && cursor.moveToFirst();
        if (cursor != null) cursor.close();
        cursor = null;
        if (b)
        {
            this.dbHelper.getWritableDatabase().update("profile_user", values, "userid=?", new String[] { info.userId });
        }
        else
        {
            this.dbHelper.getWritableDatabase().insert("profile_user", null, values);
        }
    }

    /**
     * 生成评论的contentValues对象
     */
    private ContentValues buildCommentValues(CommentItemInfo info)
    {
        // Only non-null fields are put, with the keys buildTimeLineItem reads when it attaches
        // comments to a line; saveDynamicComments adds uniqueID itself.
        ContentValues values = new ContentValues();
        if (info.commentId != null)
        {
            values.put("commentid", info.commentId);
        }
        if (info.commentTime != null)
        {
            values.put("commenttime", info.commentTime);
        }
        if (info.userId != null)
        {
            values.put("userid", info.userId);
        }
        if (info.content != null)
        {
            values.put("content", info.content);
        }
        if (info.headIcon != null)
        {
            values.put("headicon", info.headIcon);
        }
        if (info.userName != null)
        {
            values.put("username", info.userName);
        }
        return values;
    }

    /**
     * 生成timeLineItem的contentValues对象
     * @param info1 TimeLineItem对象
     * @return ContentValues
     */
    private ContentValues buildTimeLineValues(TimeLineItem info1)
    {
        // Flattens one line into the column layout buildTimeLineItem reads: scalar fields as they
        // are, sources as four comma lists, author medals as three comma lists and shots as twelve
        // "[=]" lists. Null scalar fields are left out rather than put as NULL, so updateTimeLine
        // keeps the stored values for them.
        ContentValues values = new ContentValues();
        if (info1.lineContent != null)
        {
            values.put("linecontent", info1.lineContent);
        }
        if (info1.uniqueId != null)
        {
            values.put("uniqueID", info1.uniqueId);
        }
        if (info1.lineId != null)
        {
            values.put("lineid", info1.lineId);
        }
        if (info1.lineTime != null)
        {
            values.put("linetime", info1.lineTime);
        }
        if (info1.lineType != null)
        {
            values.put("linetype", info1.lineType);
        }
        if (info1.replyCount != null)
        {
            values.put("replycount", info1.replyCount);
        }
        if (info1.forwardCount != null)
        {
            values.put("forwardcount", info1.forwardCount);
        }
        if (info1.goodCount != null)
        {
            values.put("agreecount", info1.goodCount);
        }
        if (info1.webUrl != null)
        {
            values.put("weburl", info1.webUrl);
        }
        if (info1.itemInfo != null)
        {
            // dynamic content属性
            ItemInfo dyinfo = info1.itemInfo;
            if (dyinfo.itemId != null)
            {
                values.put("itemid", dyinfo.itemId);
            }
            if (dyinfo.channelId != null)
            {
                values.put("channelid", dyinfo.channelId);
            }
            if (dyinfo.thumbnail != null)
            {
                values.put("itemthumbnail", dyinfo.thumbnail);
                // itemthumbnailpath is derived from the thumbnail URL by KasUtil.toLocalPath and
                // is written only when a thumbnail is present.
                values.put("itemthumbnailpath", KasUtil.toLocalPath(dyinfo.thumbnail));
            }
            if (dyinfo.title != null)
            {
                values.put("itemtitle", dyinfo.title);
            }
            if (dyinfo.itemType != null)
            {
                values.put("itemtype", dyinfo.itemType);
            }
            if (dyinfo.sources != null)
            {
                // Sources (s1, News, w1, u1) and (s2, null, w2, u2) give sdi "s1,s2" and
                // sourcename "News,null"; a null field is appended as the text "null" and comes
                // back as that string. An empty list writes four empty strings.
                int count = dyinfo.sources.size();
                String sdi = "";
                String titles = "";
                String weburls = "";
                String urls = "";
                for (int i = 0; i < count; i++)
                {
                    SourceInfo si = dyinfo.sources.get(i);
                    sdi += si.sdi;
                    weburls += si.webUri;
                    urls += si.uri;
                    titles += si.sourceName;
                    if (i != count - 1)
                    {
                        sdi += ",";
                        weburls += ",";
                        urls += ",";
                        titles += ",";
                    }
                }
                values.put("sdi", sdi);
                values.put("sourcename", titles);
                values.put("weburi", weburls);
                values.put("uri", urls);
            }
            if (dyinfo.duration != null)
            {
                // The duration is stored multiplied by 1000; for example "90" is stored as 90000.
                // buildTimeLineItem divides the column by 1000 when reading it back.
                values.put("duration", KasUtil.toInt(dyinfo.duration) * 1000);
            }
        }
        if (info1.user != null)
        {
            // user property
            UserItem userinfo = info1.user;
            if (userinfo.fanCount != null)
            {
                values.put("fancount", userinfo.fanCount);
            }
            if (userinfo.friendCount != null)
            {
                values.put("friendcount", userinfo.friendCount);
            }
            if (userinfo.idolCount != null)
            {
                values.put("idolcount", userinfo.idolCount);
            }
            if (userinfo.nickName != null)
            {
                values.put("nickname", userinfo.nickName);
            }
            if (userinfo.age != null)
            {
                values.put("userAge", userinfo.age);
            }
            if (userinfo.gender != null)
            {
                values.put("userGender", userinfo.gender);
            }
            if (userinfo.headIcon != null)
            {
                values.put("userHeadicon", userinfo.headIcon);
                values.put("userHeadiconpath", KasUtil.toLocalPath(userinfo.headIcon));
            }
            if (userinfo.userId != null)
            {
                values.put("userId", userinfo.userId);
            }
            if (userinfo.expInfo != null)
            {
                if (userinfo.expInfo.exp != null)
                {
                    values.put("userexp", userinfo.expInfo.exp);
                }
                if (userinfo.expInfo.level != null)
                {
                    values.put("userlevel", userinfo.expInfo.level);
                }
                if (userinfo.expInfo.levelTitle != null)
                {
                    values.put("userleveltitle", userinfo.expInfo.levelTitle);
                }
                if (userinfo.expInfo.point != null)
                {
                    values.put("userpoint", userinfo.expInfo.point);
                }
                if (userinfo.expInfo.medals != null)
                {
                    // The author's medals go into three line* columns: ids into linethumbnailpath,
                    // icons into lineitemid and titles into lineuserid, the pairing
                    // buildTimeLineItem reads back.
                    int count = userinfo.expInfo.medals.size();
                    String path = "";
                    String ids = "";
                    String icons = "";
                    for (int i = 0; i < count; i++)
                    {
                        UserMedal medal = userinfo.expInfo.medals.get(i);
                        path += medal.id;
                        ids += medal.icon;
                        icons += medal.title;
                        if (i != count - 1)
                        {
                            path += ",";
                            ids += ",";
                            icons += ",";
                        }
                    }
                    values.put("lineitemid", ids);
                    values.put("linethumbnailpath", path);
                    values.put("lineuserid", icons);
                }
            }
        }
        if (info1.userDetail != null)
        {
            // The four userDetail columns must keep the same pairing as the reading side in
            // buildTimeLineItem, or the fields come back swapped.
            UserItem userinfo = info1.userDetail;
            if (userinfo.gender != null)
            {
                values.put("userRegisterdate", userinfo.gender);
            }
            if (userinfo.headIcon != null)
            {
                values.put("userState", userinfo.headIcon);
            }
            if (userinfo.userId != null)
            {
                values.put("userLogindate", userinfo.userId);
            }
            if (userinfo.nickName != null)
            {
                values.put("userBirthday", userinfo.nickName);
            }
        }
        // item shot list
        if (info1.shots != null && info1.shots.size() > 0)
        {
            // Each shot adds one joinField part to every list, with "[=]" after each shot but the
            // last: shots with albums A and B give picalbumid "A[=]B", and indexes 0 and 3 give
            // picindex "0[=]3". joinField never yields an empty part, so all twelve lists have
            // exactly as many parts as there are shots.
            String album = "";
            String descript = "";
            String shotid = "";
            String shotindex = "";
            String shotPath = "";
            String videoid = "";
            String playtime = "";
            String userimg = "";
            String thumbimg = "";
            String username = "";
            String picfilename = "";
            String picDownLoadUrl = "";
            int nextSum = info1.shots.size();
            for (int i = 0; i < nextSum; i++)
            {
                boolean needOt = false;
                ShotInfo shot1 = info1.shots.get(i);
                if (i < nextSum - 1)
                {
                    needOt = true;
                }
                else
                {
                    needOt = false;
                }
                album += joinField(shot1.albumId, needOt);
                descript += joinField(shot1.description, needOt);
                shotid += joinField(shot1.shotId, needOt);
                // index and playTime are stored as decimal text; buildTimeLineItem reads them back
                // with KasUtil.toInt and KasUtil.parseLong.
                shotindex += joinField(shot1.index + "", needOt);
                playtime += joinField(shot1.playTime + "", needOt);
                shotPath += joinField(shot1.url, needOt);
                videoid += joinField(shot1.videoId, needOt);
                picfilename += joinField(shot1.suffix, needOt);
                picDownLoadUrl += joinField(shot1.downloadUrl, needOt);
                userimg += joinField(shot1.origHeadPath, needOt);
                username += joinField(shot1.signName, needOt);
                thumbimg += joinField(shot1.origHead, needOt);
            }
            if (album != null)
            {
                values.put("picalbumid", album);
            }
            if (descript != null)
            {
                values.put("picdesc", descript);
            }
            if (shotid != null)
            {
                values.put("picid", shotid);
            }
            if (shotindex != null)
            {
                values.put("picindex", shotindex);
            }
            if (playtime != null)
            {
                values.put("picplaytime", playtime);
            }
            if (shotPath != null)
            {
                values.put("picurl", shotPath);
            }
            if (videoid != null)
            {
                values.put("picvideoid", videoid);
            }
            if (userimg != null)
            {
                values.put("userOrigheadpath", userimg);
            }
            if (thumbimg != null && thumbimg.length() > 0)
            {
                values.put("userOrighead", thumbimg);
            }
            if (username != null && username.length() > 0)
            {
                values.put("userSignname", username);
            }
            if (picfilename != null)
            {
                values.put("suffix", picfilename);
            }
            if (picDownLoadUrl != null)
            {
                values.put("downloadurl", picDownLoadUrl);
            }
        }
        // Written for every line, but buildTimeLineItem reads the screen thumbnail back only
        // outside detail mode, so a head loaded through loadDetailHead comes back without it.
        if (info1.screenThumbnail != null)
        {
            if (info1.screenThumbnail.url != null)
            {
                values.put("screenThumbnailurl", info1.screenThumbnail.url);
            }
            if (info1.screenThumbnail.width != null)
            {
                values.put("screenThumbnailwidth", info1.screenThumbnail.width);
            }
            if (info1.screenThumbnail.height != null)
            {
                values.put("screenThumbnailheight", info1.screenThumbnail.height);
            }
        }
        if (info1.lineThumbnail != null)
        {
            values.put("linethumbnail", info1.lineThumbnail);
        }
        return values;
    }

    /**
     * 生成详情评论的contentValues对象
     */
    private ContentValues buildDetailCommentValues(CommentItemInfo info)
    {
        // Builds a detail-page comment row: besides the plain comment fields it stores gender, the
        // level data and the medals as the comma lists medalid, medalicon and medaltitle, all in
        // the columns buildCommentItem reads.
        ContentValues values = new ContentValues();
        if (info.commentId != null)
        {
            values.put("commentid", info.commentId);
        }
        if (info.commentTime != null)
        {
            values.put("commenttime", info.commentTime);
        }
        if (info.userId != null)
        {
            values.put("userid", info.userId);
        }
        if (info.content != null)
        {
            values.put("content", info.content);
        }
        if (info.gender != null)
        {
            values.put("gender", info.gender);
        }
        if (info.headIcon != null)
        {
            values.put("headicon", info.headIcon);
        }
        if (info.userName != null)
        {
            values.put("username", info.userName);
        }
        if (info.expInfo != null)
        {
            if (info.expInfo.exp != null)
            {
                values.put("exp", info.expInfo.exp);
            }
            if (info.expInfo.level != null)
            {
                values.put("level", info.expInfo.level);
            }
            if (info.expInfo.levelTitle != null)
            {
                values.put("leveltitle", info.expInfo.levelTitle);
            }
            if (info.expInfo.point != null)
            {
                values.put("point", info.expInfo.point);
            }
            if (info.expInfo.medals != null)
            {
                int count = info.expInfo.medals.size();
                String ids = "";
                String icons = "";
                String titles = "";
                for (int i = 0; i < count; i++)
                {
                    UserMedal medal = info.expInfo.medals.get(i);
                    ids += medal.id;
                    icons += medal.icon;
                    titles += medal.title;
                    if (i != count - 1)
                    {
                        ids += ",";
                        icons += ",";
                        titles += ",";
                    }
                }
                values.put("medalicon", icons);
                values.put("medalid", ids);
                values.put("medaltitle", titles);
            }
        }
        return values;
    }

    /**
     * Encodes one shot field for the "[=]" lists: a null or empty field becomes the word "null",
     * so every part is non-empty, and "[=]" is appended when more shots follow. joinField("",
     * true) gives "null[=]" and joinField("x", false) gives "x".
     */
    private String joinField(String field, boolean needOt)
    {
        String ret = "";
        if (field != null && field.length() > 0)
        {
            ret += field;
        }
        else
        {
            ret += "null";
        }
        if (needOt)
        {
            ret += "[=]";
        }
        return ret;
    }

    /**
     * 根据用户ID得到该用户的时间线数据存放的表名
     */
    public static String dynamicTableName(String userid)
    {
        // Same result as getDynamicTable: "dynamic_42" for "42" and null for null.
        return getDynamicTable(userid);
    }

    /** The table the dynamic list reads now; a view keeps it to restore it when shown again. */
    public String getDynamicKey()
    {
        return getCurrentTable();
    }

    public void setDynamicKey(String table)
    {
        // Hands the table to setCurrentTable, the counterpart of the getCurrentTable call in
        // getDynamicKey.
        setCurrentTable(table);
    }

    /** Whether that dynamic table holds cached rows. */
    public boolean hasDynamicTable(String table)
    {
        return hasData(table);
    }

    public static String getDynamicTable(String userid)
    {
        // A null id gives no table name, unlike getCommentTable, which falls back to
        // dy_comment_public.
        if (userid == null)
        {
            return null;
        }
        return "dynamic_" + userid;
    }

    /**
     * 根据用户ID和数据库id得到存放详情页评论的表名
     */
    public static String getDetailTable(String userid, String lineid)
    {
        // Both ids are needed: userid "42" and lineid "7" give dydetail_42_7, and a null in either
        // gives null.
        if (userid == null || lineid == null)
        {
            return null;
        }
        return "dydetail_" + userid + "_" + lineid;
    }

    /**
     * 根据用户ID得到该用户的评论数据存放的表名
     */
    public static String getCommentTable(String userid)
    {
        // Only null maps to the shared public table; any other value, "" included, is appended, so
        // "" gives dy_comment_user_.
        if (userid == null)
        {
            return "dy_comment_public";
        }
        return "dy_comment_user_" + userid;
    }

    /**
     * 根据用户ID和数据库id得到存放个人页时间线数据的表名
     */
    public static String getProfileDynamicTable(String userid, String lineid)
    {
        // userid "42" gives profile_dynamic_42 without a lineid and profile_dynamic_42_7 with
        // lineid "7"; a null userid gives null.
        if (userid == null)
        {
            return null;
        }
        String tableName = null;
        if (lineid == null)
        {
            tableName = "profile_dynamic_" + userid;
        }
        else
        {
            tableName = "profile_dynamic_" + userid + "_" + lineid;
        }
        return tableName;
    }

    /**
     * 根据用户ID和数据库id得到存放个人页评论的表名
     */
    public static String getProfileCommentTable(String userid, String lineid)
    {
        // userid "42" gives dy_comment_profile_42 without a lineid and dy_comment_profile_42_7
        // with lineid "7"; a null userid gives null, which makes saveDynamicComments skip its
        // work.
        if (userid == null) return null;
        String tableName = null;
        if (lineid == null)
        {
            tableName = "dy_comment_profile_" + userid;
        }
        else
        {
            tableName = "dy_comment_profile_" + userid + "_" + lineid;
        }
        return tableName;
    }

    /**
     * 保存评论数据
     */
    public void saveCommentInfo(CommentInfo info, String userid, String lineid)
    {
        // Saves a detail page in two parts: the head line is upserted into the shared dydetailhead
        // table outside any transaction, then the comments replace the rows of
        // dydetail_<userid>_<lineid> inside one transaction. info itself must not be null, since
        // info.head is read without a check; a null or empty comments list leaves the stored
        // detail comments as they were.
        KasLog.debug(TAG, "updateDetail <-----");
        if (info.head != null)
        {
            String dbName = "dydetailhead";
            if (!tableExists(dbName))
            {
                createTable(dbName);
            }
            ContentValues values = buildTimeLineValues(info.head);
            // The lineid and linetype pair is the same key loadDetailHead uses to find the head
            // again.
            String[] whereargs = { info.head.lineId, info.head.lineType };
            Cursor cursor = this.dbHelper.getReadableDatabase().query(dbName, null, "lineid=? AND linetype=?", whereargs,
                    null, null, null);
            boolean update = cursor != null && cursor.moveToFirst();
            if (cursor != null)
            {
                cursor.close();
            }
            cursor = null;
            if (update)
            {
                this.dbHelper.getWritableDatabase().update(dbName, values, "lineid=? AND linetype=?", whereargs);
            }
            else
            {
                this.dbHelper.getWritableDatabase().insert(dbName, null, values);
            }
        }
        if (info.comments != null && info.comments.size() > 0)
        {
            try
            {
                this.dbHelper.getReadableDatabase().beginTransaction();
                // 先清除
                String tableName = getDetailTable(userid, lineid);
                if (!tableExists(tableName))
                {
                    createTable(tableName);
                }
                clearTable(tableName);
                for (CommentItemInfo comentInfo : info.comments)
                {
                    ContentValues values = buildDetailCommentValues(comentInfo);
                    // The detail's totalCount is repeated on every comment row, and
                    // buildCommentItem reads it back per comment.
                    if (info.totalCount != null)
                    {
                        values.put("totalcount", info.totalCount);
                    }
                    String commentId = comentInfo.commentId;
                    // 判断是否存在comment的数据
                    Cursor cmtCursor = this.dbHelper.getReadableDatabase().query(tableName, null, "commentid=?",
                            new String[] { commentId }, null, null, null);
                    boolean cmtExist = false;
                    if (cmtCursor != null && cmtCursor.moveToFirst())
                    {
                        cmtExist = true;
                    }
                    if (cmtCursor != null)
                    {
                        cmtCursor.close();
                    }
                    cmtCursor = null;
                    if (cmtExist)
                    {
                        this.dbHelper.getWritableDatabase().update(tableName, values, "commentid=?",
                                new String[] { commentId });
                    }
                    else
                    {
                        this.dbHelper.getWritableDatabase().insert(tableName, null, values);
                    }
                    try
                    {
                        // One pause of at least 1 ms per comment, keeping the transaction open for
                        // at least that long per row.
                        Thread.sleep(1L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                this.dbHelper.getReadableDatabase().setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                // 出错时不提交事务
            }
            finally
            {
                this.dbHelper.getReadableDatabase().endTransaction();
            }
        }
        KasLog.debug(TAG, "updateDetail ----->");
    }

    /**
     * 加载某个评论信息
     * @return item
     */
    public CommentItemInfo loadCommentAt(int index)
    {
        // Reads a row of the shared cursor, which query or getCurrentCount must have opened on a
        // detail comment table whose columns buildCommentItem reads; an index outside the rows
        // gives null.
        if (index >= 0 && this.cursor != null && this.cursor.moveToPosition(index))
        {
            return buildCommentItem(cursor);
        }
        return null;
    }

    /**
     * 加载详情页头部
     * @param lineid 数据库ID
     * @param linetype 数据类型
     * @return TimeLineItem对象
     */
    public TimeLineItem loadDetailHead(String lineid, String linetype)
    {
        // Returns the stored head for the lineid and linetype pair, or null when the table or row
        // is missing or the row cannot be built. isDetail is true, so the screen thumbnail and
        // comment lookup are skipped and the null userid and lineid are never used.
        TimeLineItem info = null;
        String dbName = "dydetailhead";
        if (tableExists(dbName))
        {
            String[] whereargs = { lineid, linetype };
            Cursor cursor = this.dbHelper.getReadableDatabase().query(dbName, null, "lineid=? AND linetype=?",
                    whereargs, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                info = buildTimeLineItem(cursor, null, null, true, false);
            }
            if (cursor != null)
            {
                cursor.close();
            }
            cursor = null;
        }
        return info;
    }

    /**
     * 从cursor中创建CommentItemInfo信息
     * @param cursor 数据库查询结果集
     * @return CommentItemInfo. null：传进来的cursor为null
     */
    private CommentItemInfo buildCommentItem(Cursor cursor)
    {
        // Maps the cursor's current row into a CommentItemInfo; any exception, such as a column
        // the table lacks, yields null. The medal columns are read in the pairing
        // buildDetailCommentValues writes: medalid gives the ids, medalicon the icons and
        // medaltitle the titles, whatever the local variable names say.
        try
        {
            if (cursor == null)
            {
                KasLog.info(TAG, "[buildNode] illegal parameter");
                return null;
            }
            int id = cursor.getColumnIndex("commentid");
            int time = cursor.getColumnIndex("commenttime");
            int userid = cursor.getColumnIndex("userid");
            int content = cursor.getColumnIndex("content");
            int userhead = cursor.getColumnIndex("headicon");
            int usersex = cursor.getColumnIndex("gender");
            int username = cursor.getColumnIndex("username");
            int comtent_Count_Id = cursor.getColumnIndex("totalcount");
            // user exp info
            int level_id = cursor.getColumnIndex("level");
            int leveltitle_id = cursor.getColumnIndex("leveltitle");
            int exp_id = cursor.getColumnIndex("exp");
            int points_id = cursor.getColumnIndex("point");
            // user medal info
            int medalpaths_id = cursor.getColumnIndex("medalid");
            int medallineids_id = cursor.getColumnIndex("medalicon");
            int medalicons_id = cursor.getColumnIndex("medaltitle");
            CommentItemInfo info = new CommentItemInfo();
            info.commentId = cursor.getString(id);
            info.commentTime = cursor.getString(time);
            info.userId = cursor.getString(userid);
            info.content = cursor.getString(content);
            info.gender = cursor.getString(usersex);
            info.headIcon = cursor.getString(userhead);
            info.avatarUrl = info.headIcon; // the picture as the line page's reply row reads it
            info.totalCount = cursor.getString(comtent_Count_Id);
            info.userName = cursor.getString(username);
            // exp property
            info.expInfo.exp = cursor.getString(exp_id);
            info.expInfo.level = cursor.getString(level_id);
            info.expInfo.levelTitle = cursor.getString(leveltitle_id);
            info.expInfo.point = cursor.getString(points_id);
            // medal user info
            String medalpaths = cursor.getString(medalpaths_id);
            // Medals load only when the three lists have equal length: medalid "3,7", medalicon
            // "a.png,b.png" and medaltitle "Gold,Silver" give two medals, while a null medalicon
            // or medaltitle beside a non-empty medalid throws and the comment comes back as null.
            if (medalpaths != null && medalpaths.length() > 0)
            {
                String medalids = cursor.getString(medallineids_id);
                String medalicons = cursor.getString(medalicons_id);
                String arr_medalpath[] = medalpaths.split(",", -1);
                String arr_medalicons[] = medalids.split(",", -1);
                String arr_medalids[] = medalicons.split(",", -1);
                if (arr_medalpath != null && arr_medalicons != null && arr_medalids != null
                        && arr_medalpath.length == arr_medalicons.length && arr_medalicons.length == arr_medalids.length)
                {
                    int length = arr_medalpath.length;
                    for (int i = 0; i < length; i++)
                    {
                        UserMedal medal = new UserMedal();
                        medal.icon = arr_medalicons[i];
                        medal.id = arr_medalpath[i];
                        medal.title = arr_medalids[i];
                        info.expInfo.medals.add(medal);
                    }
                }
            }
            return info;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * 更新某个timeLineItem节点信息
     * @param info 要写入数据缓存的TimeLineItem对象
     * @param tableName 更新操作要操作的表名，这里一般是dynamic_userID
     */
    public void updateTimeLine(TimeLineItem info, String tableName)
    {
        // Overwrites an existing row matched by lineid and linetype and does nothing when the
        // table or row is absent; it never inserts. Only the non-null fields from
        // buildTimeLineValues are written, so totalcount, updated and every scalar the item leaves
        // null keep their stored values. Exceptions are swallowed, so a failed update is silent.
        try
        {
            if (info != null && tableName != null)
            {
                if (!tableExists(tableName))
                {
                    return;
                }
                ContentValues values = buildTimeLineValues(info);
                String[] whereargs = { info.lineId, info.lineType };
                Cursor cursor = this.dbHelper.getReadableDatabase().query(tableName, null, "lineid=? AND linetype=?",
                        whereargs, null, null, null);
                boolean update = cursor != null && cursor.moveToFirst();
                if (cursor != null)
                {
                    cursor.close();
                }
                cursor = null;
                if (update)
                {
                    this.dbHelper.getWritableDatabase().update(tableName, values, "lineid=? AND linetype=?", whereargs);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 某个表中包含多少数据
     */
    @Override
    public int countRows(String id)
    {
        // Counts by running a full-table query and reading the cursor's row count, closing the
        // cursor before returning; a missing table gives 0.
        String tableName = id;
        if (tableExists(tableName))
        {
            Cursor cursor = this.dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
            if (cursor != null)
            {
                int rowsNum = cursor.getCount();
                cursor.close();
                return rowsNum;
            }
        }
        return 0;
    }

    /**
     * 清除详情中的数据
     */
    public void deleteDetailTables(String userid, String lineid)
    {
        // Drops the detail comment table for userid and lineid, then deletes head rows. Every
        // table name except the two system tables is compared with getDetailTable(userid, lineid);
        // table names are unique, so at most one table is dropped, and when either id is null the
        // name is null and nothing matches.
        List<String> allTableNames = this.dbHelper.getTableNames(this.dbHelper.getReadableDatabase());
        List<String> neddDelete = new ArrayList<String>();
        Iterator<String> itr1 = allTableNames.iterator();
        String inter = getDetailTable(userid, lineid);
        while (itr1.hasNext())
        {
            String calcName = itr1.next();
            if (calcName.compareTo("android_metadata") != 0 && calcName.compareTo("sqlite_sequence") != 0)
            {
                if (calcName.equals(inter))
                {
                    neddDelete.add(calcName);
                }
            }
        }
        Iterator<String> itr2 = neddDelete.iterator();
        while (itr2.hasNext())
        {
            String dbname = itr2.next();
            dropTable(dbname);
        }
        if (neddDelete != null) neddDelete.clear();
        if (allTableNames != null) allTableNames.clear();
        allTableNames = null;
        neddDelete = null;
        itr1 = null;
        itr2 = null;
        // 删除详情头部数据
        String dbName = "dydetailhead";
        if (tableExists(dbName))
        {
            // The rows deleted are those whose lineid equals the userid argument and whose
            // linetype equals the lineid argument, in the order the whereargs list them.
            String[] whereargs = { userid, lineid };
            this.dbHelper.getReadableDatabase().delete(dbName, "lineid=? AND linetype=?", whereargs);
        }
    }
}
