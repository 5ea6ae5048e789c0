/*
 * Stand-in for a piece of the native Sohu player SDK (its decoder and GL renderer can't be had).
 */
package com.sohu.player;

/** What the player reports while it plays. */
public interface SohuMediaPlayerListener
{
	void onPrepared();

	void onBufferingStart();

	void onBufferingUpdate(int percent);

	void onUpdateDuration(int duration);

	void onUpdatePlayPosition(int position);

	void onComplete();

	void onErrorReport(int what, int extra);

	void onDecodeTypeChange(int decodeType);

	void onCatonAnalysis(String info);

	void onDecoderStatusReport(int status, String info);
}
