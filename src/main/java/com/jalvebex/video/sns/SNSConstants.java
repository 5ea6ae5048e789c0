package com.jalvebex.video.sns;

import com.jalvebex.video.utils.KasLog;

/**
 * Holds the operation types the client sends to the server and maps each one to the HTTP method
 * used for its request.
 */
public class SNSConstants {
    /**
     * One constant per server operation. Only the constants listed in getHttpMethodByType are sent
     * with "post"; every other constant, including any new one, is sent with "get" unless it is
     * added to that list.
     */
    public enum OPT_TYPE {
        CATEGORYLIST, // 获取分类列表
        CATEGORYITEMS, // 分类下的视频、找视频获取视频列表
        ITEMINFO, // 视频详情
        SEARCH, // 搜索
        GETVIDEOPLAYURL, // 获取视频信息
        ADDFAVORITE, // 收藏
        DELFAVORITE, // 取消收藏
        UPLOADSTATISTICS, // 统计
        CATEGORYFILTERLIST, // 获取分类下可过滤项目
        LIST, // 获取相关推荐列表
        ITEMTIMELINE, // 剧集列表
        ADDCOMMENT, // 添加评论
        VOTEITEM, // 赞
        ONLINEALIVE, // 在线
        GETTVPLAYURL, // 电视直播列表
        SUBCATEGORYITEMS, // 分类下的子级分类列表
        GETPAYURL, // 获取付费视频播放地址
        ADDUSERCATEGORY, // 添加用户分类
        GETUSERCATEGORY, // 获取用户分类列表
        EDITUSERCATEGORY, // 编辑用户分类
        DELUSERCATEGORY, // 删除用户分类
        SEARCHFEEDBACK, // 反馈
        SNSSHARE, // 分享
        HOTKEYWORDLIST, // 热词列表
        NOTIFY, // 通知
        GETUSERNOTIFYLIST, // 获取通知列表
        REPLYCOMMENT, // 回复评论
        DELUSERNOTIFY, // 删除通知
        GETUSERPROFILE, // 获取用户信息
        GETPROFILELIST, // 获取用户动态表情等列表
        GETDYNAMICLIST, // 互动列表
        GETFRIENDDYNAMICLIST, // 获取粉丝动态
        GETPUBLICDYNAMICLIST, // 获取公开动态
        GETPROFILEDYNAMICLIST, // 获取用户动态
        ADDFRIEND, // 添加朋友
        DELFRIEND, // 删除朋友
        GETRELATIONLIST, // 获取关注列表
        GETUSERINFO, // 获取用户信息
        DELHISTORYMSG, // 删除历史消息
        GETXMPPSERVER, // 获取聊天Server
        GETROOMS, // 获取聊天室列表
        GETMAINPAGE, // 首页信息
        GETCATEGORYBARITEMS, // 获取分类直播、轮播
        GETROOMBARITEMS, // 获取聊天室弹幕
        GETFRIENDROOMS, // 获取关注聊天室
        GETALBUMBARRAGEDATA, // 获取视频中的弹幕数据
        ADDTOBLACKLIST, // 拉黑好友
        DELFROMBLACKLIST, // 移除黑名单
        SEARCHUSERLIST, // 搜索用户列表
        SENDMESSAGE, // 发送私信
        GETMSGUSERLIST, // 获取联系人列表
        GETMSGLIST, // 获取私信列表
        REPORT, // 不喜欢，垃圾视频，标识错误等反馈
        GETNOTIFYCOUNT, // 获取各种消息数量
        GETKKTVLIST, // 获取KKTV专辑或者是视频列表
        DELCOMMENT, // 删除一条视频评论
        DELSHARE, // 分享删除
        DYDETAIL, // 动态详情
        VOTETIMELINE, // 动态点赞
        DYREPLYCOMMENT, // 动态回复
        GETSHOTLIST, // 获取短视频列表
        GETSHOTDETAIL, // 获取短视频详细信息，评论等
        NEWNOTIFYLIST, // 获取最新通知列表
        DELSHOT, // 删除短视频
        GETSHOTAlBUMVIDEOLIST, // 获取短视频专辑视频列表
        GETMAINSHOTAlBUMVIDEOLIST, // 用于获取短视频专辑的5个视频集
        FORWARD, // 转发

        VIDEOSOURCELIST, // 获取视频分组列表，即视频的名字
        HOTTIMELINE, // 热点、热度
        CHANNELITEMLIST, // 获取说看视频的相关视频列表
        MYCHANNEL, // 获取订阅和屏蔽的频道
        SUBSCRIBERCHANNEL, // 获取频道的订阅者列表
        TOPICLIST, // 获取顶或踩过图片的列表用户
        TOPICGET, // 获取频道说看贴图列表
        WEMEDIATIMELINE, // 获取我们分享的图片的详情
        SUBCHANNEL, // 说看频道的订阅
        SUBSCRIBE, // 订阅
        UNSUBSCRIBE, // 取消订阅
        NEWCATEGORY, // 获取各频道最新视频列表
        GETFAVCATEGORY, // 获取收藏的频道列表
        GETFAVUPDATE, // 获取收藏的频道更新列表
        UPWEMEDIA, // 顶频道说看贴图
        DOWNWEMEDIA, // 踩频道说看贴图
        DELWEMEDIA, // 删除频道说看贴图
        ADDWEMEDIACOMMENT, // 评论一个频道说看贴图
        CHANNELSEARCH, // 频道搜索
        UPTOPIC, // 顶频道专题
        DOWNTOPIC, // 踩频道专题
        TOPICWITHCHANNEL, // 通过频道id，去name获取专题列表
        GUIDEGETALL, // 获取添加达人的列表
        GUIDESUBSCRIBE, // 添加达人
        GETALLCHANNELCATEGORY, // 获取所有频道分类列表包含分类下的视频列表
        SOCIALNOTIFYCOUNT, // 获取社交消息通知
        SUBSCRIBEMATCH, // 比赛订阅状态
        VOTETEAM, // 足球队伍TA按钮
        ABPUBLISH, // 频道发布
        VIDEOFEEDBACK, // 视频典藏反馈接口
        SAMEITEMS,
        SUBDETAIL,
        GETSUBCOMMENTLIST, // 评论的回复列表
        PRAISE, // 评论点赞
        FOLLOWTV, // 追剧
        WATCHPOINT, // 有得看{最新频道明细}
        WATCHPICTURE, // 有得看{频道贴图}
        SGCHECKIN, // 我的频道打卡
        SUGGESTER, // 创建频道用户建议初始化
        GETSGLIST, // 获取频道列表
        SUBSCRIBESG, // 订阅频道接口
        UNSUBSCRIBESG, // 解除订阅频道接口
        ISSUBSCRIBEDSG, // 是否订阅频道接口
        GETSGFOLLOWLIST, // 获取订阅频道列表

        CHANNELFEEDBACK, // 有得看里面的下面提的
                         // ---------------------------------statistics
                         // when entry into the circle\_club\_my detail page
        RECOMMENDFEEDBACK, // ---------------------------------------virtual
                           // for our recommend video items
        CLICKWEMEDIAFEEDBACk, // -------------------------------------virtual
                                // for the wemedia tuwen in list
        CLICKRECOMMENDFEEDBACK, // ----------------------------------virtual
                                  // for the tuijian channels
        RECOMMENDDETAILFEEDBACK, // ---------------------------------when
                                   // enter into recommend item
        RECOMMENDPLAYFEEDBACK, // -----------------------------------how many
                                 // user play the recommend item

        // 历史记录相关
        ADDPLAYHISTORY, // 添加历史记录
        DELPLAYHISTORY, // 删除历史记录
        GETPLAYHISTORY, // 获取历史记录

        TODAYITEM, // -------------------------------------------------select
                   // today item from the server
        ISFAVORITE, // ------------------------------------------------------
                      // current item is a favorite of the logined user or not
                      // ,just login/logout status changed should check it
                      // again
        GETRELATIVETOPICLIST, // -----------------------------------------get
                                // the relative topic currentchannel.
        GETVIDEOINFO, // ---------------------------------------------------get
                        // video info by id
        GETPRIVALIGE, // -------------------------------------------------- get
                        // login success prive tokens.
        NEWCATEGORYITEMLIST, // ---------------------------------------- get
                               // category video info by id
        GETADJOININGTOPIC, // ------------------------------------------- get
                             // the adjoing id to get video list,user set
                             // ordinaly "0"
        GETBILLBOARD, // ------------------------------------------------get
                        // BillBdoard List,such as Variety show ranking list.
        MAINBILLBOARD, // -----------------------------------------------get
                         // inital first install show ranking list in homepage
                         // first bottom.
        ADMINITEMS,
        GETSELFFAVLIST, // 自己收藏的专辑列表
        GETUPLOADTOKEN, // 空间上传凭证
        GETSAVEPATH, // 空间保存路径
        FINISHUPLOAD, // 空间上传结束
        UPLOAD, // a video file posted to the server, before it is shared
        GETINBOX, // the videos others shared to the user
        VIDEOSTATE // the state of an inbox video (read, dropped)
    }

    // Returns the HTTP method ("post" or "get") used for the given operation type.
    public static String getHttpMethodByType(OPT_TYPE type) {
        // A null type makes the switch throw a NullPointerException. The catch below turns that
        // into a logged "get" instead of letting the exception reach the caller, so null input
        // never fails here.
        try {
            switch (type) {
            // These ten operations are the only ones that return "post"; they send content such
            // as comments, shares, messages, reports, category edits, statistics and video
            // uploads. To move another operation to "post", add its case here.
            case UPLOAD:
            case UPLOADSTATISTICS:
            case ADDCOMMENT:
            case ADDUSERCATEGORY:
            case EDITUSERCATEGORY:
            case SNSSHARE:
            case REPLYCOMMENT:
            case SENDMESSAGE:
            case REPORT:
            case DYREPLYCOMMENT:
                return "post";
            // Every other constant, including ones added to OPT_TYPE later, falls through to
            // "get".
            default:
                return "get";
            }
        } catch (Exception e) {
            KasLog.d("SNSConstant", "getHttpMethodByType error=" + e.toString());
            // The fallback matches the default branch, so a caller always gets one of the two
            // lowercase strings and never null.
            return "get";
        }
    }
}
