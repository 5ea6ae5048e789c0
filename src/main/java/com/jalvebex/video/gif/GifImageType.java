package com.jalvebex.video.gif;

/**
 * What a GifView shows before it plays: COVER shows the first frame, WAIT_FINISH nothing.
 */
public enum GifImageType
{
	COVER, WAIT_FINISH
}
