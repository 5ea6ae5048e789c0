/*
 * A raw cue point read from the policy data, with its type, sequence number, position and
 * duration, all left unconverted.
 */
package com.letv.adlib.model.ad.vast;

import com.letv.adlib.model.ad.types.CuePointType;

/**
 * VAST中扩展的PolicyData节点下面的CuePoints子节点的内容定义，其中都是原始的数据
 *
 */
public class PolicyCuePoint {
	/** 点位在播放中的位置 */
	public int position;
    public CuePointType type;
    public int sequence;

    /** 点位的时长 */
    public int duration;
}
