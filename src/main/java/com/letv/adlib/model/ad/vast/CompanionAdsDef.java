package com.letv.adlib.model.ad.vast;

/**
 * 伴随型广告，目前没有字段
 *
 */
public class CompanionAdsDef {
}
