package com.jalvebex.video.interfaces;

/**
 * Told when the sdcard is mounted or taken away.
 */
public interface ISdCardCallback
{
	public void onSdcardMounted();

	public void onSdcardUnmounted();
}
