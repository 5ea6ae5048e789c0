/*
 * Shows a thumbnail view's cached drawable, or its default image on a cache miss, then refreshes
 * its text views from its bundles. It releases the view after one run. IDispThumbnail is the
 * callback the worker invokes.
 */
package com.jalvebex.video.widget;

import android.graphics.drawable.Drawable;

public final class HttpThumbnailViewDispRunnable implements Runnable
{
	private HttpThumbnailView thumbView;
	
	public HttpThumbnailViewDispRunnable(HttpThumbnailView thumbView) {
        this.thumbView = thumbView;
    }
	
	@Override
	public final void run()
	{
		Drawable d = HttpThumbnailView.getDrawablefromCache(thumbView.getThumbnailPath());
		if (null != d) {
			thumbView.setImageDrawable(d);
		} 
		else 
		{
			thumbView.setImageResource(thumbView.getDefaultThumbID());
		}
		thumbView.updateUI(thumbView.getViewBundle(), thumbView.getDataBundle());
		
		thumbView = null;
	}
	
  	public interface IDispThumbnail
	{
  		public void display(HttpThumbnailView view);
	}
}
