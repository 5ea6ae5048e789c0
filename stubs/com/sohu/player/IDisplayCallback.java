/*
 * Stand-in for a piece of the native Sohu player SDK (its decoder and GL renderer can't be had).
 */
package com.sohu.player;

import android.view.SurfaceHolder;

/** The player's surface events passed on to the app. */
public interface IDisplayCallback
{
	void surfaceCreated(SurfaceHolder holder);

	void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

	void surfaceDestoryed(SurfaceHolder holder);
}
