/*
 * Models an inline ad: its system, title, impressions and creatives, plus flags for validity and
 * SAPC. Two helpers turn the parsed lists into plain url lists for reporting. One collects every
 * impression url, and the other collects reachr tracking urls from the first creative only.
 */
package com.letv.adlib.model.ad.vast;

import com.letv.adlib.managers.debugger.ARKDebugManager;

import java.util.ArrayList;

public class InLine {

    /** 有效性验证，只有验证通过的才是有效的 */
    public boolean valid = false;

    public String adSystem;
    public String adTitle;
    public ArrayList<Impression> impressions;
    public ArrayList<Creative> creatives;
    /** The ad is a SAPC ad (its linear creative says so). */
    public boolean isSAPC = false;

    /**
     * Impression相关的URL
     */
    public ArrayList<String> getImpressionUrls() {
        // Requires impressions to be non-null; null urls are copied as they are.
        int count = impressions.size();
        ArrayList<String> trackings = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            trackings.add(impressions.get(i).url);
        }
        return trackings;
    }

    
    /**
     * 获取第一个Creative中事件为reachr的上报地址
     */
    public ArrayList<String> getReachrUrls() {
        ArrayList<String> tracks = new ArrayList<String>();
        try {
            // The first creative's linear trackings win, and the non-linear trackings are used
            // only when linearAd is null.
            ArrayList<Tracking> trackings = creatives.get(0).linearAd != null ? creatives
                    .get(0).linearAd.trackings
                    : creatives.get(0).nonLinearAds.trackings;

            for (int i = 0; i < trackings.size(); i++) {
                if (trackings.get(i).event.equals("reachr")) {
                    tracks.add(trackings.get(i).url);
                }
            }

        } catch (Exception e) {
            ARKDebugManager.logException("\u83b7\u53d6reachr\u62a5\u9519", e);
        }
        return tracks;
    }
    
}
