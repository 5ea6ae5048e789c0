/*
 * One tracking entry: the event name and url come from parsing, while trackingType is filled in
 * afterwards.
 */
package com.letv.adlib.model.ad.vast;

import com.letv.adlib.model.ad.types.ProcessEventTrackingType;

public class Tracking {

    //视频或者应用的时间位置，可能包括它们进行过程中的一些事件
    public String offset;

    // 用于解析的成员
    public String event;
    public String url;

    // 之后得到的数据
    public ProcessEventTrackingType trackingType;

}
