/*
 * Plays the sound mapped to key 1 in the pool, vibrating first when enabled. The constructor
 * registers a load listener that calls playSound, so every finished load triggers playback.
 */
package com.jalvebex.video.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

public class SoundManager {
	private static int lastStreamId = 0; 
	private SoundPool soundPool;
	private SparseIntArray soundMap;
	private AudioManager audioManager;
	private Vibrator vibrator;
	private boolean vibrateEnabled;
	
	/**
	 * soundPool must be non-null: the listener is registered on it before any check.
	 */
	public SoundManager(SoundPool soundPool, SparseIntArray soundMap, AudioManager audioManager, Vibrator vibrator, boolean vibrateEnabled) {
		this.soundPool = soundPool;
		this.soundMap = soundMap;
		this.audioManager = audioManager;
		this.vibrator = vibrator;
		this.vibrateEnabled = vibrateEnabled;
		SoundManagerLoadListener listener = new SoundManagerLoadListener();
		listener.soundManager = this;
		soundPool.setOnLoadCompleteListener(listener);
	}
	
	final void playSound() {
		if(soundMap != null && soundPool != null) {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			@SuppressWarnings("unused")
			float volFactor = (float) volume / maxVolume;
			if (vibrateEnabled) {
				//设置振动模式
				long[] pattern = {10, 300, 10, 300};
				vibrator.vibrate(pattern, -1);    
			}
			try {
				// soundMap.get(1) gives 0 when key 1 is absent.
				lastStreamId = soundPool.play(soundMap.get(1), 1, 1, 1, 0, 1.0f);
			} catch (Exception e) {
				
			}
		}
	}
}
