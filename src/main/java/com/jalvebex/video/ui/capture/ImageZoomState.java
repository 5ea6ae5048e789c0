package com.jalvebex.video.ui.capture;

import java.util.Observable;

/**
 * Zoom is at least 1. Pan values are fractions of the bitmap, with 0.5 as the centre. Setters only
 * mark the state changed; callers must call notifyObservers.
 */
public class ImageZoomState extends Observable
{
	private float zoom = 1.0f;
	
	private float panX = 0.5f;
	
	private float panY = 0.5f;
	
	/**
	 * @return the zoom
	 */
	public float getZoom()
	{
		return zoom;
	}
	
	/**
	 * @param zoom the zoom to set
	 */
	public void setZoom(float zoom)
	{
		// Values below 1 become 1. At zoom 1 the pan recentres, and setPanX/setPanY then do
		// nothing.
		if (this.zoom != zoom)
		{
			this.zoom = zoom;
			if (this.zoom < 1)
			{
				this.zoom = 1;
			}
			if (this.zoom == 1)
			{
				panX = 0.5f;
				panY = 0.5f;
			}
			setChanged();
		}
	}
	
	/**
	 * @return the panX
	 */
	public float getPanX()
	{
		return panX;
	}
	
	/**
	 * @param panX the panX to set
	 */
	public void setPanX(float panX)
	{
		if (zoom != 1 && this.panX != panX)
		{
			this.panX = panX;
			setChanged();
		}
	}
	
	/**
	 * @return the panY
	 */
	public float getPanY()
	{
		return panY;
	}
	
	/**
	 * @param panY the panY to set
	 */
	public void setPanY(float panY)
	{
		if (zoom != 1 && this.panY != panY)
		{
			this.panY = panY;
			setChanged();
		}
	}
	
	/**
	 * Never above zoom. With zoom 2 and aspect 0.5 this gives 1, and scaleDown gives min(4, 2) =
	 * 2.
	 */
	public float scaleUp(float aspect)
	{
		float ret = zoom * aspect;
		ret = Math.min(this.zoom, ret);
		return ret;
	}
	
	public float scaleDown(float aspect)
	{
		float ret = zoom / aspect;
		ret = Math.min(this.zoom, ret);
		return ret;
	}
	
}
