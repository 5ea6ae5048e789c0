package com.letv.adlib.model.ad.vast;

import com.letv.adlib.model.ad.types.AppBootType;

public class StaticResource {

    // 用于解析的数据
    public String mimeType;
    public String url;
    public String apiFramework;
    
    // 之后修改的成员
    public boolean cached = false;
    /**
     * resourceType defaults to IMAGE and cached to false until they are changed after parsing.
     */
    public AppBootType resourceType = AppBootType.IMAGE;
    public boolean isVideo = false;
    /** The text shown with the resource. */
    public String message;
    /** The landing address of an app ad, the app's category, and whether it is downloaded. */
    public String clickUrl;
    public String category;
    public boolean needDownload = false;

    /**
     * This constructor leaves apiFramework null.
     */
    public StaticResource(String mimeType, String url) {
        this.mimeType = mimeType;
        this.url = url;
    }

    public StaticResource(String mimeType, String url, String apiFramework) {
        this.mimeType = mimeType;
        this.url = url;
        this.apiFramework = apiFramework;
    }

}
