package com.letv.adlib.model.ad.vast;

/**
 * HTMLResource节点，目前没有字段
 *
 */
public class HTMLResource {

}
