/*
 * Holds the single address that a click on the ad leads to.
 */
package com.letv.adlib.model.ad.vast;

public class ClickThrough {
    /** 点击后跳转的地址 */
    public String url;

    public ClickThrough(String url) {
        this.url = url;
    }
    
}
