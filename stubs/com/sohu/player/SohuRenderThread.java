/*
 * Stand-in for a piece of the native Sohu player SDK (its decoder and GL renderer can't be had).
 */
package com.sohu.player;

import android.view.SurfaceView;

/** The GL thread that paints frames on the view; the stand-in keeps its state and paints none. */
public class SohuRenderThread implements ValsaRoRender.RenderCallback
{
	private final SurfaceView view;
	private ValsaRoRender renderer = null;
	private int renderMode = 0;
	private boolean surfaceReady = false;

	public SohuRenderThread(SurfaceView view)
	{
		this.view = view;
	}

	public void setRenderer(ValsaRoRender renderer)
	{
		this.renderer = renderer;
	}

	public void setRenderMode(int mode)
	{
		renderMode = mode;
	}

	public void surfaceCreated()
	{
		surfaceReady = true;
	}

	public void surfaceChanged(int width, int height)
	{
	}

	public void surfaceDestroyed()
	{
		surfaceReady = false;
	}

	public void requestRender()
	{
	}

	public void requestExitAndWait()
	{
		surfaceReady = false;
		renderer = null;
	}

	/** No GL ES 2.0 here. */
	public boolean enableGLES20()
	{
		return false;
	}
}
