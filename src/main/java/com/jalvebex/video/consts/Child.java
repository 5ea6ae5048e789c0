package com.jalvebex.video.consts;

/*
 * 此类主要设置显示在分类下的属性描述
 */
public class Child
{
	//所展现的媒体资源属性所对应的ID
	public int value;
}
