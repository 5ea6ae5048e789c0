/*
 * Defines the callback through which the player reports an event as an integer id, a text
 * description and the video it concerns, along with the numbered ids that callers compare against.
 */
package com.letv.sdk.kaixun.video;

public class BDVideoPartner {

    public static interface Callback{
        void onEvent(int eventId, String desc, IVideo video);
    }

    /**
     * Each id is computed from the field above it, and static fields initialize in textual order,
     * so the ids run from 1 for eventUnknown up to 24 for eventType, matching names such as
     * eventCode11 = 11; inserting a field mid-chain renumbers every id below it.
     */
    private static int x = 0;
    /**
     * These are non-final statics, not compile-time constants, so callers cannot use them as
     * switch case labels and must compare with if/else instead.
     */
    public static int eventUnknown = x + 1;
    public static int eventPlayStart = eventUnknown + 1;
    public static int eventPlayStop = eventPlayStart + 1;
    public static int eventPlayPause = eventPlayStop + 1;
    public static int eventCurrentVideoInfo = eventPlayPause + 1;
    public static int eventPlayNext = eventCurrentVideoInfo + 1;
    public static int eventPlayPrev = eventPlayNext + 1;
    public static int eventDlnaPlay = eventPlayPrev + 1;
    public static int eventFavorite = eventDlnaPlay + 1; // 收藏
    public static int eventFavoriteCancel = eventFavorite + 1;
    public static int eventCode11 = eventFavoriteCancel + 1;
    public static int eventCode12 = eventCode11 + 1;
    public static int eventEpisodeChange = eventCode12 + 1; // 换集
    public static int eventStartDownload = eventEpisodeChange + 1; // 缓存
    public static int eventCode15 = eventStartDownload + 1;
    public static int eventCode16 = eventCode15 + 1;
    public static int eventCode17 = eventCode16 + 1;
    public static int eventCode18 = eventCode17 + 1;
    public static int eventActivityDestroy = eventCode18 + 1;
    public static int eventPrevVideo = eventActivityDestroy + 1;
    public static int eventNextVideo = eventPrevVideo + 1;
    public static int eventDownloadRequestFailed = eventNextVideo + 1;
    /**
     * eventLast is 23, but eventType is still declared after it, so eventLast is not the highest
     * id.
     */
    public static int eventLast = eventDownloadRequestFailed + 1;
    /** The player asks the partner for the album's episodes. */
    public static int eventType = eventLast + 1;


}
