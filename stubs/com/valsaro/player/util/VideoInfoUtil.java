/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.util;

import com.valsaro.player.net.entity.VideoDetail;

public class VideoInfoUtil
{
	/** No answer, or one without a video id. */
	public static boolean isInvalid(VideoDetail info)
	{
		return info == null || info.getVid() <= 0;
	}
}
