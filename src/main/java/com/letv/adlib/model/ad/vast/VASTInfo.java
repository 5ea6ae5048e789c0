package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

/**
 * 该数据结构包含了一些跟整个"Ad"节点的相关的信息
 * 
 */
public class VASTInfo {

    /** 数据创建的时间 */
    public long loadTime = System.currentTimeMillis();

    /**
     * loadTime is taken at construction, in milliseconds since the epoch, and retryCount starts at
     * 0.
     */
    public String requestUrl;

    /** 重试次数 */
    public int retryCount = 0;

    /** VAST协议版本 */
    public String version;

    /** USER ID信息 */
    public String userId;

    /** XML数据中的SESSION_TOKEN */
    public String sessionToken;

    /** 错误上报地址 */
    public String errorUrl;

    /** AD ID */
    public String adId;

    /** 标题 */
    public String adTitle;

    /** 数据描述信息 */
    public String description;

    public ArrayList<AdData> ads;

    /** PolicyData节点的数据 */
    public PolicyData policyData;

    /** 广告请求超时时间 */
    public long timeout;
    /** The answer's ark (ad server) id, sent back with its tracking. */
    public String ark;
    /** The local time (ms) the answer was taken at. */
    public long clientTime;
    /** The answer as kept for offline use. */
    public String jsonString;

}
