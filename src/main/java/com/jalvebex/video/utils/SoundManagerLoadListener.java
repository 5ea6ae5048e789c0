/*
 * Calls playSound on its manager whenever a sample finishes loading with status 0, which means
 * success.
 */
package com.jalvebex.video.utils;

import android.media.SoundPool;

class SoundManagerLoadListener implements SoundPool.OnLoadCompleteListener {
	SoundManager soundManager;

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if(status == 0) {
			soundManager.playSound();
		}
	}
}
