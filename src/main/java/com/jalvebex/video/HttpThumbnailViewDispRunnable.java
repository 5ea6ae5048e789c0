/*
 * Applies a loaded thumbnail to its view and fills in the view's duration text. With a non-empty
 * uri, the image is shown only if the uri still matches the view's local path, ignoring case, so a
 * stale result is dropped. Without a uri it falls back to the bitmap and writes the duration only
 * when it is non-zero. The view reference is cleared after one run.
 */
package com.jalvebex.video;

import android.graphics.Bitmap;
import android.net.Uri;

import com.jalvebex.video.consts.Global;

public final class HttpThumbnailViewDispRunnable implements Runnable
{
	    HttpThumbnailView view;
	    Bitmap bitmap;
	    String uriString = null;
	    int duration = 0;
	    HttpThumbnailViewDispRunnable(HttpThumbnailView v, String uri, int d)
	    {
	    	view = v;
	    	uriString = uri;
	    	duration = d;
	    }
	    @Override
	    public void run()
	    {
	    	if (uriString != null && uriString.length() > 0)
	    	{
	    		if(view.getLocalPath().compareToIgnoreCase(uriString) == 0)
    			{
	    			view.setImageURI(Uri.parse(uriString));
					if(view.durationText != null)
					{
						view.durationText.setText(Global.formatDuration(duration));
					}
    			}
	    	}
	    	else
	    	{
		    	if (bitmap != null)
		    	{
		    		view.setImageBitmap(bitmap);
		    	}
				if(view.durationText != null && duration != 0)
				{
					view.durationText.setText(Global.formatDuration(duration));
				}
	    	}
	    	view = null;
	    }
	    
	    /**
	     * HttpThumbnailView's loaders call this with the view, the thumbnail path (which can be
	     * null for local videos) and the duration.
	     */
	    public static interface IDispThumbnail
		{
			public void onThumbnailLoaded(HttpThumbnailView view, String uriString, int duration);
		}
	}
