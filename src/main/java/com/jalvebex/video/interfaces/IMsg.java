package com.jalvebex.video.interfaces;

/**
 * 消息接口
 * 用于界面UI的更新
 * 由消息发出方指定实现者
 */
public interface IMsg
{
	/**
	 * The int code is separate from getType() and getExtra(). This interface gives it no meaning
	 * of its own. Its value is fixed by whichever implementer the sender picks, so a receiver
	 * should read it only together with getType().
	 */
	public int getCode();

	/**
	 * 获得发送消息的类型ID
	 */
	public TYPE getType();
	
	/**
	 * 设置消息的类型ID
	 */
	public void setType(TYPE type);
	
	/**
	 * 获得要发送数据对象
	 */
	public Object getData();
	
	/**
	 * 获得发送的数据
	 */
	public int getExtra();

	/**
	 * The names the screens read the message by: arg1 (also hPara, wParam) is getCode(), arg2
	 * (also lParam, result) is getExtra(), where senders put the result code, and object is
	 * getData().
	 */
	public default int getArg1()
	{
		return getCode();
	}

	public default int getHPara()
	{
		return getCode();
	}

	public default int getWParam()
	{
		return getCode();
	}

	public default int getArg2()
	{
		return getExtra();
	}

	public default int getLParam()
	{
		return getExtra();
	}

	public default int getResult()
	{
		return getExtra();
	}

	public default Object getObject()
	{
		return getData();
	}

	/**
	 * More names the screens use: senders put a count (or a login's status) in the code and the
	 * error or request code in the extra, so id, count, high, value and status are getCode(),
	 * and arg, error, errorCode, resultCode, low, lPara, param and requestCode are getExtra().
	 */
	public default int getId()
	{
		return getCode();
	}

	public default int getCount()
	{
		return getCode();
	}

	public default int getHigh()
	{
		return getCode();
	}

	public default int getValue()
	{
		return getCode();
	}

	public default int getStatus()
	{
		return getCode();
	}

	public default int getArg()
	{
		return getExtra();
	}

	public default int getError()
	{
		return getExtra();
	}

	public default int getErrorCode()
	{
		return getExtra();
	}

	public default int getResultCode()
	{
		return getExtra();
	}

	public default int getLow()
	{
		return getExtra();
	}

	public default int getLPara()
	{
		return getExtra();
	}

	public default int getParam()
	{
		return getExtra();
	}

	public default int getRequestCode()
	{
		return getExtra();
	}

	public default Object getObj()
	{
		return getData();
	}
	
	/**
	 * 消息的类型定义
	 */
	public enum TYPE
	{
		/**
		 * SDCARD不可用通知
		 */
		EVENT_SDCARD_NOTAVALAIBLE,
		/**
		 * SDCARD可用通知
		 */
		EVENT_SDCARD_AVALAIBLE,
		/**
		 * WIFI不可用通知
		 */
		EVENT_WIFI_NOTAVALAIBLE,
		/**
		 * WIFI可用通知
		 */
		EVENT_WIFI_AVALAIBLE,
		/**
		 * 网络可用通知
		 */
		EVENT_NETWORK_AVALIABLE,
		/**
		 * 网络不可用通知
		 */
		EVENT_NETWORK_NOTAVALIABLE,
		/**
		 * 屏幕关闭通知
		 */
		EVENT_SCREEN_OFF,
		/**
		 * 屏幕打开通知
		 */		
		EVENT_SCREEN_ON,
		/**
		 * 开始搜索本地视频
		 */
		TYPE_START_SEARCH_MYVIDEO, 
		/**
		 * 搜索到本地视频通知
		 */
		TYPE_SEARCH_MYVIDEO, 
		/**
		 * 本地视频搜索完成通知
		 */
		TYPE_SEARCH_MYVIDEO_COMPLETED,
		/**
		 * 更新本地视频列表
		 */
		TYPE_UPDATE_MYVIDEO,
		/**
		 * 删除本地视频通知
		 */
		TYPE_REMOVE_MYVIDEO,
		/**
		 * 扫描文件总数通知
		 */
		TYPE_SCAN_START,
		/**
		 * 扫描完成通知
		 */
		TYPE_SCAN_FINISH,
		/**
		 * 更新进度
		 */	
		TYPE_SCAN_PORGRESS,
		/**
		 * mediascanner取消
		 */
		TYPE_SCAN_CANCELED,
		/**
		 * 更新所有本地视频缩略图完成
		 */
		TYPE_UPDATE_THUMBNAIL_COMPLETED,
		/**
		 * 开始搜索在线视频
		 */
		TYPE_START_SEARCH_ONLINE, 
		/**
		 * 搜索到在线视频通知
		 */
		TYPE_SEARCH_ONLINE, 
		/**
		 * 在线视频搜索完成通知
		 */
		TYPE_SEARCH_ONLINE_COMPLETED,
		/**
		 * 在线视频数据插入完成
		 */
		TYPE_SEARCH_ONLINE_DB_READY,
		/**
		 * 搜索页面开始搜索结果视频
		 */
		TYPE_SEARCHPAGE_START_SEARCH, 
		/**
		 * 搜索页面开始搜索刷新视频列表
		 */
		TYPE_SEARCHPAGE_START_REFLASH, 
		/**
		 * 搜索页面端搜索完成，更新视频列表UI
		 */
		TYPE_SEARCHPAGE_SEARCH_COMPLETED,
		/**
		 * 搜索页面端搜索完成. 视频信息插入数据库完成, 通知更新UI
		 */
		TYPE_SEARCHPAGE_SEARCH_DB_READY,
		/**
		 * 开始搜索收件箱视频
		 */
		TYPE_START_SEARCH_INBOX, 
		/**
		 * 搜索到收件箱视频通知
		 */
		TYPE_SEARCH_INBOX, 
		/**
		 * 收件箱视频搜索完成通知
		 */
		TYPE_SEARCH_INBOX_COMPLETED,
		/**
		 * 插入收件箱视频
		 */
		TYPE_INSERT_INBOX,
		/**
		 * 更新收件箱视频列表
		 */
		TYPE_UPDATE_INBOX,
		/**
		 * 更新收件箱视频任务
		 */
		TYPE_UPDATE_INBOX_TASK,
		/**
		 * 删除收件箱视频通知
		 */
		TYPE_REMOVE_INBOXVIDEO,
		/**
		 * 搜索
		 */
		TYPE_SEARCH,
		/**
		 * 获取视频播放地址
		 */
		TYPE_GETVIDEOSOURCE,
		/**
		 * 上传
		 */
		TYPE_UPLOAD,
		/**
		 * 分类列表错误
		 */
		TYPE_ERROR_CATEGORYITEMS,
		/**
		 * 新片列表错误
		 */
		TYPE_ERROR_LIST_NEW,
		/**
		 * 内存卡空间不够
		 */
		TYPE_SDCARD_FULL,
		/**
		 * UserManager 提醒 reload data
		 */
		TYPE_USERMANAGER_LOGIN,
		/**
		 * UserManager 重新创建数据库
		 */
		TYPE_USERMANAGER_RETRY,
		/**
		 * 上传播放时间片段开始
		 */
		TYPE_UPLOADSTATISTICS_START,
		/**
		 * 上传播放时间片段完成
		 */
		TYPE_UPLOADSTATISTICS_COMPLETE,
		/**
		 * 获取item info开始
		 */
		TYPE_ITEMINFO_START,
		/**
		 * Videoinfo数据库建立完成
		 */
		TYPE_ITEMINFO_DB_READY,
		/**
		 * 获取item info完成
		 */
		TYPE_ITEMINFO_COMPLETE,
		/**
		 * 搜索播放历史开始
		 */
		TYPE_PLAY_HISTORY_SEARCH_START,
		/**
		 * 搜索播放历史完成
		 */
		TYPE_PLAY_HISTORY_SEARCH_COMPLETE,
		/**
		 * 删除播放历史记录， 完成后，通知更新UI
		 */
		TYPE_PLAY_HISTORY_REMOVED,
		/**
		 * 添加到我的收藏开始
		 */
		TYPE_ADD_FAVORITE_START,
		/**
		 * 添加到我的收藏完成
		 */
		TYPE_ADD_FAVORITE_COMPLETE,
		/**
		 *  删除从我的收藏里
		 */
		TYPE_DEL_FAVORITE_START,
		/**
		 *  删除从我的收藏里 完成
		 */
		TYPE_DEL_FAVORITE_COMPLETE,
		/**
		 * 获取频道过滤列表
		 */
		TYPE_GET_FILTER_LIST_START,
		/**
		 * 获取频道过滤列表完成
		 */
		TYPE_GET_FILTER_LIST_COMPLETE,
		/**
		 * 获取新片的视频资源
		 */
		TYPE_NEWCATEGORY_START,
		/**
		 * 获取新片的视频完成
		 */
		TYPE_NEWCATEGORY_COMPLETE,
		/**
		 * 得到首页几个分类列表开始
		 */
		TYPE_GETCATEGORYLIST_START_HOME,
		/**
		 * 获取首页分类列表完成
		 */
		TYPE_GETCATEGORYLIST_COMPLETE_HOME,
		/**
		 * 得到搜索首页几个分类列表开始
		 */
		TYPE_GETCATEGORYLIST_START_SEARCH,
		/**
		 * 获取搜索首页分类列表完成
		 */
		TYPE_GETCATEGORYLIST_COMPLETE_SEARCH,
		/**
		 * 获取视频列表开始，用于新片栏目
		 */
		TYPE_VIDEOLIST_NEW_START,
		/**
		 * 视频列表插入数据库成功，可以通知界面更新显示了
		 */
		TYPE_VIDEOLIST_NEW_DB_READY,
		/**
		 * 获取视频列表完成,用于新片栏目
		 */
		TYPE_VIDEOLIST_NEW_COMPLETE,
		/**
		 * 获取TV剧集列表开始
		 */
		TYPE_ITEMTIMELINE_START,
		/**
		 * TV剧集列表插入数据库完成
		 */
		TYPE_ITEMTIMELINE_DB_READY,
		/**
		 * 获取TV剧集列表 完成
		 */
		TYPE_ITEMTIMELINE_COMPLETE,
		/**
		 * 获取热点视频列表开始
		 */
		TYPE_HOTTIMELINE_START,
		/**
		 * 热点视频列表插入数据库完成
		 */
		TYPE_HOTTIMELINE_DB_READY,
		/**
		 * 获取热点视频列表完成
		 */
		TYPE_HOTTIMELINE_COMPLETE,
		/**
		 * 添加评论开始
		 */
		TYPE_ADD_COMMENT_START,
		/**
		 * 添加评论完成
		 */
		TYPE_ADD_COMMENT_COMPLETE,
		/**
		 * 删除评论开始
		 */
		TYPE_DEL_COMMENT_START,
		/**
		 * 删除评论 完成
		 */
		TYPE_DEL_COMMENT_COMPLETE,
		/**
		 * 获取投票列表开始
		 */
		TYPE_VOTETIMELINE_START,
		/**
		 * 获取投票列表完成
		 */
		TYPE_VOTETIMELINE_COMPLETE,
		/**
		 * 评价频道或者取消评价频道开始
		 */
		TYPE_VOTEITEM_START,
		/**
		 * 评价频道或者取消评价频道完成
		 */
		TYPE_VOTEITEM_COMPLETE,
		/**
		 * 回复评论开始
		 */
		TYPE_REPLYCOMMENT_START,
		/**
		 * 回复评论完成
		 */
		TYPE_REPLYCOMMENT_COMPLETE,
		/**
		 * 获取动态详细信息开始
		 */
		TYPE_DYDETAIL_START,
		/**
		 * 动态详细信息插入数据完成
		 */
		TYPE_DYDETAIL_DB_READY,
		/**
		 * 获取动态详细信息完成
		 */
		TYPE_DYDETAIL_COMPLETE,
		/**
		 * 获得播放源
		 */
		TYPE_GETTVSOURCE,
		/**
		 * 获取用户信息
		 */
		TYPE_GETUSERINFO,
		/**
		 * 配置信息
		 */
		TYPE_RECONFIG,
		/**
		 * 更新第三方SNS access_token,secret
		 */
		TYPE_UPDATESNSACCESSINFO,
		/**
		 * 绑定新浪微博
		 */
		TYPE_BONDWEIBO,
		/**
		 * 获取支付链接地址
		 */
		TYPE_GETPAYURL,
		/**
		 * 自定义分类开始
		 */
		TYPE_ADDUSERCATEGORY_START,
		/**
		 * 自定义分类完成
		 */
		TYPE_ADDUSERCATEGORY_COMPLETE,
		/**
		 * 修改自定义分类开始
		 */
		TYPE_EDITUSERCATEGORY_START,
		/**
		 * 修改自定义分类完成
		 */
		TYPE_EDITUSERCATEGORY_COMPLETE,
		/**
		 * 删除自定义分类开始
		 */
		TYPE_DELUSERCATEGORY_START,
		/**
		 * 删除自定义分类完成
		 */
		TYPE_DELUSERCATEGORY_COMPLETE,
		/**
		 * 分享图片到SNS完成
		 */
		TYPE_SNSSHARE_COMPLETE,
		/**
		 * 删除sns分享图片开始
		 */
		TYPE_DELSHARE_START,
		/**
		 * 删除sns分享图片完成
		 */
		TYPE_DELSHARE_COMPLETE,
		/**
		 * 获取一周热词开始
		 */
		TYPE_HOTKEYWORDLIST_START,
		/**
		 * 获取一周热词完成
		 */
		TYPE_HOTKEYWORDLIST_COMPLETE,
		/**
		 * 通知相关操作完成，更新UI
		 */
		TYPE_NOTIFY,
		/**
		 * 获取未读的通知数量完成
		 */
		TYPE_SOCIALNOTIFYCOUNT,
		/**
		 * 获取回复通知开始 
		 */
		TYPE_REPLYNOTIFYLIST_START,	
		/**
		 * 回复通知DB完成
		 */
		TYPE_REPLYNOTIFYLIST_DB_READY,		
		/**
		 * 获取回复通知完成 
		 */
		TYPE_REPLYNOTIFYLIST_COMPLETE,
		/**
		 * 获取系统通知开始 
		 */
		TYPE_SYSNOTIFYLIST_START,
		/**
		 * 系统通知DB完成
		 */			
		TYPE_SYSNOTIFYLIST_DB_READY,
		/**
		 * 获取系统通知完成 
		 */
		TYPE_SYSNOTIFYLIST_COMPLETE,
		/**
		 * 删除通知开始 
		 */
		TYPE_DELUSERNOTIFY_START,
		/**
		 * 删除通知完成 
		 */
		TYPE_DELUSERNOTIFY_COMPLETE,
		/**
		 * 获取用户简介开始
		 */
		TYPE_GETUSERPROFILE_START,
		/**
		 * 获取用户简介完成 
		 */
		TYPE_GETUSERPROFILE_COMPLETE,
		/**
		 * 获取用户列表开始
		 */
		TYPE_GETPROFILELIST_START,
		/**
		 * 用户列表DB完成
		 */			
		TYPE_GETPROFILELIST_DB_READY,
		/**
		 * 获取用户列表完成 
		 */
		TYPE_GETPROFILELIST_COMPLETE,
		/**
		 * 获取动态列表开始
		 */
		TYPE_GETDYNAMICLIST_START,
		/**
		 * 动态列表DB完成
		 */			
		TYPE_GETDYNAMICLIST_DB_READY,
		/**
		 * 获取动态列表完成 
		 */
		TYPE_GETDYNAMICLIST_COMPLETE,
		/**
		 * 获取好友动态列表开始
		 */
		TYPE_GETFRIENDDYNAMICLIST_START,
		/**
		 * 好友动态列表DB完成
		 */			
		TYPE_GETFRIENDDYNAMICLIST_DB_READY,
		/**
		 * 获取好友动态列表完成 
		 */
		TYPE_GETFRIENDDYNAMICLIST_COMPLETE,
		/**
		 * 获取同城、热门的公用动态开始
		 */
		TYPE_GETPUBLICDYNAMICLIST_START,
		/**
		 * 公用动态列表DB完成
		 */			
		TYPE_GETPUBLICDYNAMICLIST_DB_READY,
		/**
		 * 获取同城、热门的公用动态列表完成 
		 */
		TYPE_GETPUBLICDYNAMICLIST_COMPLETE,
		/**
		 * 获取某个人的动态列表开始
		 */
		TYPE_GETPROFILEDYNAMICLIST_START,
		/**
		 * 某个人的动态列表DB完成
		 */			
		TYPE_GETPROFILEDYNAMICLIST_DB_READY,
		/**
		 * 获取某个人的动态列表完成 
		 */
		TYPE_GETPROFILEDYNAMICLIST_COMPLETE,
		/**
		 * 更新视频列表项
		 */
		TYPE_ENTRIES_ADDED,
		/**
		 * 删除视频列表项
		 */
		TYPE_ENTRIES_DELETED,
		/**
		 * 修改视频列表项
		 */
		TYPE_ENTRIES_UPDATED,
		/**
		 * 视频列表项在线状况改变
		 */
		TYPE_ENTRIES_PRESENCE_CHANGED,
		/**
		 * 添加好友完成 
		 */
		TYPE_ADDFRIEND_COMPLETE,
		/**
		 * 删除好友完成 
		 */
		TYPE_DELFRIEND_COMPLETE,
		/**
		 * 拉入黑名单完成 
		 */
		TYPE_ADDTOBLACKLIST_COMPLETE,
		/**
		 * 从黑名单删除完成 
		 */
		TYPE_DELFROMBLACKLIST_COMPLETE,
		/**
		 * 开始获取好友、黑名单列表
		 */
		TYPE_GETRELATIONLIST_START,
		/**
		 * 好友列表DB完成
		 */			
		TYPE_GETRELATIONLIST_DB_READY,
		/**
		 * 获取好友列表完成
		 */
		TYPE_GETRELATIONLIST_COMPLETE,
		/**
		 * 获取用户信息开始
		 */			
		TYPE_GETUSERINFO_START,
		/**
		 * 获取用户信息完成
		 */
		TYPE_GETUSERINFO_COMPLETE,
		/**
		 * 用户搜索开始
		 */			
		TYPE_SEARCHUSERLIST_START,
		/**
		 * 用户搜索DB完成
		 */
		TYPE_SEARCHUSERLIST_DB_READY,
		/**
		 * 用户搜索完成 
		 */
		TYPE_SEARCHUSERLIST_COMPLETE,
		/**
		 * 发送消息开始
		 */
		TYPE_SENDMESSAGE_START,
		/**
		 * 发送消息完成 
		 */
		TYPE_SENDMESSAGE_COMPLETE,
		/**
		 * 用户列表开始
		 */
		TYPE_MSGUSERLIST_START,
		/**
		 * 用户列表DB完成
		 */
		TYPE_MSGUSERLIST_DB_READY,
		/**
		 * 用户列表完成 
		 */
		TYPE_MSGUSERLIST_COMPLETE,
		/**
		 * 获取指定用户消息列表开始
		 */
		TYPE_GETMSGLIST_START,
		/**
		 * 获取指定用户消息列表DB完成
		 */
		TYPE_GETMSGLIST_DB_READY,
		/**
		 * 获取指定用户消息列表完成 
		 */
		TYPE_GETMSGLIST_COMPLETE,
		/**
		 * 删除指定用户历史消息完成 
		 */
		TYPE_DELHISTORYMSG_COMPLETE,
		/**
		 * 举报完成
		 */
		TYPE_REPORT_COMPLETE,
		/**
		 * 获取通知数量完成
		 */
		TYPE_GETNOTIFYCOUNT_COMPLETE,
		/**
		 * 获取KKTV列表完成 
		 */
		TYPE_GETKKTVLIST_COMPLETE,
		/**
		 * 批量插入完成
		 */
		TYPE_BULKINSERT_COMPLETE,
		/**
		 * 播放器获取视频详情
		 */
		TYPE_PLAYER_GET_VIDEO,
		/**
		 * 刮影列表开始 
		 */
		TYPE_CAPTURE_VIDEO_START,
		/**
		 * 刮影列表DB完成 
		 */
		TYPE_CAPTURE_VIDEO_DB_READY,
		/**
		 * 刮影列表完成 
		 */
		TYPE_CAPTURE_VIDEO_COMPLETE,
		/**
		 * 开始获取某个图集
		 */
		TYPE_SHOT_ALBUMVIDEO_START,
		/**
		 * 图集信息DB完成
		 */
		TYPE_SHOT_ALBUMVIDEO_DB_READY,
		/**
		 * 获取某个图集完成
		 */
		TYPE_SHOT_ALBUMVIDEO_COMPLETE,
		/**
		 * 摄影详情开始
		 */
		TYPE_SHOTDETAIL_START,
		/**
		 * 摄影详情完成
		 */
		TYPE_SHOTDETAIL_COMPLETE,
		/**
		 * 删除摄影开始
		 */
		TYPE_DELSHOT_START,
		/**
		 * 删除摄影完成
		 */
		TYPE_DELSHOT_COMPLETE,
		/**
		 * 摄影明星栏目列表完成
		 */
		TYPE_SHOTMAINLIST_COMPLETE,
		/**
		 * 投稿上传开始
		 */
		TYPE_UPLOAD_START,
		/**
		 * 投稿上传完成
		 */
		TYPE_UPLOAD_COMPLETE,
		/**
		 * 投稿上传进度
		 */
		TYPE_UPLOAD_PROGRESS,
		/**
		 * 摄影转发开始
		 */
		TYPE_FORWARD_START,
		/**
		 * 摄影转发完成
		 */
		TYPE_FORWARD_COMPLETE,
		/**
		 * 获取视频源列表开始
		 */
		TYPE_VIDEOSOURCELIST_START,
		/**
		 * 获取视频源列表完成
		 */
		TYPE_VIDEOSOURCELIST_COMPLETE,
		/**
		 * 获取微娱频道列表开始
		 */
		TYPE_CHANNELITEM_START,
		/**
		 * 微娱频道列表DB完成
		 */			
		TYPE_CHANNELITEM_DB_READY,
		/**
		 * 获取微娱频道列表完成
		 */
		TYPE_CHANNELITEM_COMPLETE,
		/**
		 * 获取单个微娱频道详情开始
		 */
		TYPE_SUBCHANNEL_START,
		/**
		 * 获取单个微娱频道详情完成
		 */
		TYPE_SUBCHANNEL_COMPLETE,
		/**
		 * 获取所有微娱分类开始
		 */
		TYPE_GETALLCATEGORY_START,
		/**
		 * 获取所有微娱分类完成
		 */
		TYPE_GETALLCATEGORY_COMPLETE,
		/**
		 * 订阅微娱开始
		 */
		TYPE_SUBSCRIBE_START,
		/**
		 * 订阅微娱完成
		 */
		TYPE_SUBSCRIBE_COMPLETE,

		/**
		 * [我的]-[微娱]-[我的订阅]-删除一个订阅开始
		 */
		TYPE_DELWEMEDIA_START,
		/**
		 * [我的]-[微娱]-[我的订阅]-删除一个订阅完成
		 */
		TYPE_DELWEMEDIA_COMPLETE,

		/**
		 * channel加评论开始
		 */
		TYPE_ADDCHANNELCOMMENT_START,
		/**
		 * channel加评论完成
		 */
		TYPE_ADDCHANNELCOMMENT_COMPLETE,
		/**
		 * 话题加评论开始
		 */
		TYPE_ADDTOPICCOMMENT_START,
		/**
		 * 话题加评论完成
		 */
		TYPE_ADDTOPICCOMMENT_COMPLETE,
		/**
		 * channel顶踩开始
		 */
		TYPE_UPDOWNCHANNEL_START,
		/**
		 * channel顶踩完成
		 */
		TYPE_UPDOWNCHANNEL_COMPLETE,
		/**
		 * 话题顶踩开始
		 */
		TYPE_UPDOWNTOPIC_START,
		/**
		 * 话题顶踩完成
		 */
		TYPE_UPDOWNTOPIC_COMPLETE,
		
		/**
		 * 我的微娱开始
		 */
		TYPE_MYCHANNEL_START,
		/**
		 * 微娱频道列表DB完成
		 */			
		TYPE_MYCHANNEL_DB_READY,
		/**
		 * 我的微娱完成
		 */
		TYPE_MYCHANNEL_COMPLETE,
		/**
		 * 话题列表开始
		 */
		TYPE_TOPICLIST_START,
		/**
		 * 话题列表DB完成 
		 */
		TYPE_TOPICLIST_DB_READY,
		/**
		 * 话题列表完成 
		 */
		TYPE_TOPICLIST_COMPLETE,
		/**
		 * 获得单个话题开始
		 */
		TYPE_TOPIC_GET_START,
		/**
		 * 获得单个话题完成 
		 */
		TYPE_TOPIC_GET_COMPLETE,
		/**
		 * 新手导航获取微娱列表开始 
		 */
		TYPE_GUIDE_GETALL_START,
		/**
		 * 新手导航获取微娱列表完成
		 */
		TYPE_GUIDE_GETALL_COMPLETE,
		/**
		 * 新手导航订阅微娱开始 
		 */
		TYPE_GUIDE_SUBSCRIBE_START,
		/**
		 * 新手导航订阅微娱完成
		 */
		TYPE_GUIDE_SUBSCRIBE_COMPLETE,

		/**
		 * 获取收藏分类开始
		 */
		TYPE_GETFAVCATEGORY_START,
		/**
		 * 获取收藏分类完成
		 */
		TYPE_GETFAVCATEGORY_COMPLETE,

		/**
		 * 获取用户收藏更新开始
		 */
		TYPE_GETFAVUPDATED_START,
		/**
		 * 获取用户收藏更新完成
		 */
		TYPE_GETFAVUPDATED_COMPLETE,
		/**
		 * 显示添加收藏对话框
		 */
		TYPE_SHOW_ADDFAV_DLG,
		/**
		 * 某一关联的微娱的动态列表开始
		 */			
		TYPE_CHANNELTIMELINE_START,
		/**
		 * 动态列表DB完成
		 */			
		TYPE_CHANNELTIMELINE_DB_READY,
		/**
		 * 动态列表完成
		 */			
		TYPE_CHANNELTIMELINE_COMPLETE,
		/**
		 * 获取话题列表开始
		 */		
		TYPE_TOPICTIMELINE_START,
		/**
		 * 话题列表DB完成
		 */		
		TYPE_TOPICTIMELINE_DB_READY,
		/**
		 * 话题列表完成
		 */		
		TYPE_TOPICTIMELINE_COMPLETE,
		/**
		 * 搜索微娱/明星频道开始
		 */
		TYPE_CHANNELITEM_SEARCH_START,
		/**
		 * 搜索微娱/明星频道列表DB完成
		 */			
		TYPE_CHANNELITEM_SEARCH_DB_READY,
		/**
		 * 搜索微娱/明星频道完成
		 */
		TYPE_CHANNELITEM_SEARCH_COMPLETE,
		/**
		 * 获取TV节目动态开始
		 */
		TYPE_TOPICWITHCHANNEL_START,
		/**
		 * 获取TV节目动态完成
		 */
		TYPE_TOPICWITHCHANNEL_COMPLETE,
		
		/**
		 * 获取订阅微娱开始
		 */			
		TYPE_SUBSCRIBECHANNEL_START,
		/**
		 * 订阅微娱列表DB完成
		 */			
		TYPE_SUBSCRIBECHANNEL_DB_READY,
		/**
		 * 订阅微娱完成
		 */			
		TYPE_SUBSCRIBECHANNEL_COMPLETE,
		/**
		 * 最新直接赛动态列表开始
		 */			
		TYPE_SUBSCRIBEMATCH_START,
		/**
		 * 最新直接赛动态列表完成
		 */			
		TYPE_SUBSCRIBEMATCH_COMPLETE,
		/**
		 * 投票开始
		 */			
		TYPE_VOTETEAM_START,
		/**
		 * 投票完成
		 */			
		TYPE_VOTETEAM_COMPLETE,
		/**
		 * 发布话题完成
		 */
		TYPE_ABPUBLISH_COMPLETE,
		/**
		 * 获取相关话题列表开始
		 */
		TYPE_SAMEITEMS_START,
		/**
		 * 相关话题列表DB完成
		 */			
		TYPE_SAMEITEMS_DB_READY,
		/**
		 * 获取相关话题列表完成
		 */
		TYPE_SAMEITEMS_COMPLETE,
		/**
		 * 获取话题详情开始
		 */
		TYPE_SUBDETAIL_START,
		/**
		 * 获取话题详情列表DB完成
		 */			
		TYPE_SUBDETAIL_DB_READY,
		/**
		 * 获取话题详情完成
		 */
		TYPE_SUBDETAIL_COMPLETE,
		/**
		 * 关注电视开始
		 */
		TYPE_FOLLOWTV_START,
		/**
		 * 关注电视完成
		 */
		TYPE_FOLLOWTV_COMPLETE,
		/**
		 * 去购物开始
		 */
		TYPE_WATCHPOINT_START,
		/**
		 * 去购物完成
		 */
		TYPE_WATCHPOINT_COMPLETE,
		/**
		 * 我要晒现场开始
		 */
		TYPE_WATCHPICTURE_START,
		/**
		 * 我要晒现场插入数据库完成
		 */
		TYPE_WATCHPICTURE_DB_READY,
		/**
		 * 我要晒现场完成
		 */
		TYPE_WATCHPICTURE_COMPLETE,
		/**
		 * 新增微娱提醒
		 */
		TYPE_SUGGESTER_COMPLETE,
		/**
		 * 获取Super Group列表开始
		 */
		TYPE_GETSGLIST_START,
		/**
		 * Super Group列表DB完成
		 */			
		TYPE_GETSGLIST_DB_READY,
		/**
		 * 获取Super Group列表完成
		 */
		TYPE_GETSGLIST_COMPLETE,
		/**
		 * 订阅Super Group开始
		 */
		TYPE_SUBSCRIBESG_START,
		/**
		 * 订阅Super Group完成
		 */
		TYPE_SUBSCRIBESG_COMPLETE,
		/**
		 * 取消订阅Super Group开始
		 */
		TYPE_UNSUBSCRIBESG_START,
		/**
		 * 取消订阅Super Group完成
		 */
		TYPE_UNSUBSCRIBESG_COMPLETE,
		/**
		 * 获取Super Group状态开始
		 */
		TYPE_ISSUBSCRIBED_START,
		/**
		 * 获取Super Group状态完成
		 */
		TYPE_ISSUBSCRIBED_COMPLETE,
		/**
		 * 获取订阅Super Group列表开始
		 */
		TYPE_GETSGFOLLOWLIST_START,
		/**
		 * 获取订阅Super Group列表DB完成
		 */			
		TYPE_GETSGFOLLOWLIST_DB_READY,
		/**
		 * 获取订阅Super Group列表完成
		 */
		TYPE_GETSGFOLLOWLIST_COMPLETE,
		/**
		 * 添加播放历史开始
		 */
		TYPE_ADDPLAYHISTORY_START,
		/**
		 * 添加播放历史完成
		 */
		TYPE_ADDPLAYHISTORY_COMPLETE,
		/**
		 * 删除播放历史开始
		 */
		TYPE_DELPLAYHISTORY_START,
		/**
		 * 删除播放历史完成
		 */
		TYPE_DELPLAYHISTORY_COMPLETE,
		/**
		 * 获取播放历史开始
		 */
		TYPE_GETPLAYHISTORY_START,
		/**
		 * 获取播放历史完成
		 */
		TYPE_GETPLAYHISTORY_COMPLETE,
		/**
		 * 获取是否收藏
		 */
		TYPE_ISFAVORITE_COMPLETE,
		/**
		 * 获取相关话题列表开始
		 */
		TYPE_GETRELATIVETOPIC_START,
		/**
		 * 获取相关话题列表完成
		 */
		TYPE_GETRELATIVETOPIC_COMPLETE,
		/**
		 * 获取头条、播放页信息开始
		 */
		TYPE_VIDEOINFO_START,
		/**
		 * 获取头条、播放页信息DB完成			
		 */
		TYPE_VIDEOINFO_DB_READY,
		/**
		 * 获取头条、播放页信息完成
		 */
		TYPE_VIDEOINFO_COMPLETE,
		/**
		 * 获取权限信息开始
		 */
		TYPE_GETPRIVALIGE_START,
		/**
		 * 获取权限信息完成
		 */
		TYPE_GETPRIVALIGE_COMPLETE,
		/**
		 * 最新tab（[最新]/[电影]/[电视剧]/[综艺]）开始
		 */
		TYPE_NEWCATEGORYITEM_START,
		/**
		 * 最新tab（[最新]/[电影]/[电视剧]/[综艺]）DB完成
		 */
		TYPE_NEWCATEGORYITEM_DB_READY,
		/**
		 * 最新tab（[最新]/[电影]/[电视剧]/[综艺]）完成
		 */
		TYPE_NEWCATEGORYITEM_COMPLETE,
		/**
		 * [直播]列表
		 */
		TYPE_GETBILLBOARD_START,
		/**
		 * [直播]列表DB完成
		 */
		TYPE_GETBILLBOARD_DB_READY,
		/**
		 * [直播]列表完成
		 */
		TYPE_GETBILLBOARD_COMPLETE,
		/**
		 * [首页]右上角[直播]列表
		 */
		TYPE_MAINBILLBOARD_START,
		/**
		 * [首页]右上角[直播]列表完成
		 */
		TYPE_MAINBILLBOARD_COMPLETE,
		/**
		 * 自定义删除全部视频
		 */
		TYPE_ADMINITEMS_COMPLETE,
		/**
		 * 自己收藏的专辑列表DB完成 / 完成
		 */
		TYPE_GETSELFFAVLIST_DB_READY,
		TYPE_GETSELFFAVLIST_COMPLETE,
		/**
		 * 空间上传：获取上传凭证、获取保存路径、上传结束
		 */
		TYPE_GETUPLOADTOKEN_COMPLETE,
		TYPE_GETSAVEPATH_COMPLETE,
		TYPE_FINISHUPLOAD_COMPLETE,
		/**
		 * 视频吧：首页、分类吧、聊天室吧、聊天室列表、好友的聊天室 完成
		 */
		TYPE_GETMAINPAGE_COMPLETE,
		TYPE_GETCATEGORYBARITEMS_COMPLETE,
		TYPE_GETROOMBARITEMS_COMPLETE,
		TYPE_GETROOMS_COMPLETE,
		TYPE_GETFRIENDROOMS_COMPLETE,
		/**
		 * The lists, the inbox and outbox, search, comments, friends and login screens post and
		 * handle these too.
		 */
		TYPE_ACCEP_TINVITE_IN_PLAYER,
		TYPE_ADD,
		TYPE_ADDITEM,
		TYPE_ALBUM_VIDEO_SEARCH_COMPLETE,
		TYPE_ALBUM_VIDEO_SEARCH_DB_READY,
		TYPE_ALBUM_VIDEO_SEARCH_START,
		TYPE_DELETE,
		TYPE_GETCATEGORYLIST_DB_READY_SEARCH,
		TYPE_GETINBOX,
		TYPE_GETSELFFAVLIST_START,
		TYPE_GET_COMMENT_LIST_COMPLETE,
		TYPE_GET_COMMENT_LIST_DB_READY,
		TYPE_GET_COMMENT_LIST_START,
		TYPE_GET_FAVORITE_LIST_COMPLETE,
		TYPE_GET_FAVORITE_LIST_START,
		TYPE_INSERT_MYVIDEO,
		TYPE_INSERT_ONLINE,
		TYPE_INSERT_OUTBOX,
		TYPE_LIST,
		TYPE_LOGIN,
		TYPE_QQ_ACCESS,
		TYPE_RECEIVE_REGISTRATION_BACK,
		TYPE_REFRESH_INVITE,
		TYPE_REFRESH_NEW_ICON,
		TYPE_REMOVE_ALL_INBOXVIDEO,
		TYPE_REMOVE_OUTBOXVIDEO,
		TYPE_REPLY_COMPLETE,
		TYPE_REPLY_START,
		TYPE_SCREEN_ORIENTATION,
		TYPE_SEARCHPAGE_INSERT,
		TYPE_SEARCHPAGE_NO_NETWORK,
		TYPE_SEARCHVIDEO_SEARCHPAGE,
		TYPE_SEARCH_CATEGORY_COMPLETED,
		TYPE_SEARCH_CATEGORY_FINISH,
		TYPE_SEARCH_HOTVIDEO_COMPLETED,
		TYPE_SEARCH_HOTVIDEO_DB_READY,
		TYPE_SEARCH_NO_NETWORK,
		TYPE_SEARCH_ONLINE_ALREADY_GET_RESULT,
		TYPE_SEARCH_OUTBOX_COMPLETED,
		TYPE_SETSTATUS,
		TYPE_SHAREVIDEO_INBOX,
		TYPE_SHAREVIDEO_MYVIDEO,
		TYPE_SHAREVIDEO_ONLINE,
		TYPE_SNSSHARE_START,
		TYPE_START_ROUTINE_DOWNLOAD,
		TYPE_START_SEARCH_CATEGORY,
		TYPE_START_SEARCH_HOTVIDEO,
		TYPE_START_SEARCH_OUTBOX,
		TYPE_TYPE_GETDATABYID_COMPLETE,
		TYPE_UPDATE_MYVIDEO_TASK,
		TYPE_UPDATE_ONLINE,
		TYPE_UPDATE_ONLINE_TASK,
		TYPE_UPDATE_OUTBOX,
		TYPE_UPDATE_OUTBOX_TASK,
		TYPE_UPDATE_SEARCH,
		TYPE_UPDATE_SEARCH_DOWNLOAD_TASK,
		TYPE_UPDATE_TABSTRING,
		TYPE_USERCATEGORY_UPDATED,
		TYPE_XMPP_LOGIN_COMPLETE,
		TYPE_GETSUBCOMMENTLIST_START,
		TYPE_GETSUBCOMMENTLIST_DB_READY,
		TYPE_GETSUBCOMMENTLIST_COMPLETE,
		TYPE_PRAISE_START,
		TYPE_PRAISE_COMPLETE;
	}
}
