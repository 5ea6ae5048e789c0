/*
 * Holds the vid and pid used for video-player clicks, or the stream code and URL used for
 * live-player clicks.
 */
package com.letv.adlib.model.ad.common;

/**
 * 特殊广告的点击类型
 *
 */
public class SpecialAdInfo
{
    public String vid;
    public String pid;
    public String streamCode;
    public String streamUrl;

}
