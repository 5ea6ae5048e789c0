/*
 * Groups a creative's non-linear ads with the tracking entries kept beside them.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

/**
 *
 * <NonLinearAds>节点的数据结构
 *
 */
public class NonLinearAdsDef {
    public ArrayList<NonLinearAd> nonLinearAds;
    public ArrayList<Tracking> trackings;
}
