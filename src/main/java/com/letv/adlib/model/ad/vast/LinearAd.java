package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

/**
 * <Linear>节点的数据结构
 * 
 * 
 */
public class LinearAd {

    /** 视频长度 */
    public String duration;

    /** 广告标题 */
    public String title;

    /** 是否可以跳过 */
    public boolean skippable = false;

    /** 广告扩展参数 */
    public AdParameters adParameters;

    public ArrayList<MediaFile> mediaFiles;
    public VideoClick videoClick;
    /**
     * getReachrUrls scans this list for entries whose event is "reachr".
     */
    public ArrayList<Tracking> trackings;
    /** The ad zone the ad was booked for. */
    public String adzoneId;
    public boolean isSAPC = false;
}
