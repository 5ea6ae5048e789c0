package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class NonLinearAd {

    /** 点击跳转以及需要进行点击记录的相关地址 */
    public ClickThrough clickThrough;

    /** 点击需要进行记录的地址列表 */
    public ArrayList<String> clickTrackings;

    /** 可以是图片、文字、js */
    public StaticResource staticResource;
    public AdParameters adParameters;

    public String text;

    public int width = 0;

    public int height = 0;

    /**
     * scalable defaults to true, and expandedWidth to the string "0" rather than a number.
     */
    public Boolean scalable = true;
    public String expandedWidth = "0";
    /** The ad zone the ad was booked for. */
    public String adzoneId;
    /** How long the ad shows, seconds. */
    public String minSuggestedDuration;
}
