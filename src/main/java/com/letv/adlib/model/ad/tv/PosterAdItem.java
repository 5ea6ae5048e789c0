package com.letv.adlib.model.ad.tv;

import com.letv.adlib.model.ad.common.AdExtraInfo;

/**
 * 海报、图片
 *
 */
public class PosterAdItem{
	/** 海报图片地址 */
	public String imageUrl;
    /** 点击后跳转的地址 */
	public String linkUrl;
	/** 广告描述*/
	public String description;
    /** 广告额外信息 */
    public AdExtraInfo extraInfo;
}
