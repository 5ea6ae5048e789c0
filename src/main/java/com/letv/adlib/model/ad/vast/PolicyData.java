/*
 * Holds the policy data of a response and searches or prunes its cue point list. Both finders scan
 * in list order and return the first match, or null. The remover deletes every point of a given
 * type in place.
 */
package com.letv.adlib.model.ad.vast;

import com.letv.adlib.model.ad.types.CuePointType;

import java.util.Iterator;
import java.util.List;

/**
 * VAST中扩展的PolicyData节点的内容定义
 *
 */
public class PolicyData {
	/** 广告信息，包含一些跟整个"Ad"节点的相关的信息 */
	public VASTInfo vastInfo;
    public List<PolicyCuePoint> cuePoints;

    /**
     * 通过类型找到第一个匹配的点位
     */
    public PolicyCuePoint findCuePointByType(CuePointType type) {
        if (cuePoints == null || cuePoints.size() == 0) {
            return null;
        }
        for (PolicyCuePoint cuePoint : cuePoints) {
            if (cuePoint.type == type) {
                return cuePoint;
            }
        }
        return null;
    }

    /**
     * 通过类型和序号找到第一个匹配的点位
     */
    public PolicyCuePoint findCuePointByTypeAndIndex(CuePointType type, int index) {
        if (cuePoints == null || cuePoints.size() == 0) {
            return null;
        }
        for (PolicyCuePoint cuePoint : cuePoints) {
            // The index is matched against each point's sequence field, not its list position, so
            // index 2 finds the first point whose sequence is 2.
            if (cuePoint.type == type && cuePoint.sequence == index) {
                return cuePoint;
            }
        }
        return null;
    }

    /**
     * 移除指定类型的点位
     */
    public void removeCuePoints(CuePointType type) {
        if (cuePoints == null || cuePoints.size() == 0) {
            return;
        }
        // An explicit iterator lets matches be removed while scanning, so the list must support
        // remove.
        Iterator<PolicyCuePoint> iter = cuePoints.iterator();
        while (iter.hasNext()) {
            PolicyCuePoint cuePoint = iter.next();
            if (cuePoint.type == type) {
                iter.remove();
            }
        }
    }
}
