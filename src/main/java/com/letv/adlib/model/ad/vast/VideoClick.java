/*
 * Holds the click-through address and the click tracking addresses of a linear ad.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class VideoClick {

    /** 点击跳转以及需要进行点击记录的相关地址 */
    public ClickThrough clickThrough;

    /** 点击需要进行记录的地址列表 */
    public ArrayList<String> clickTrackings;

}
