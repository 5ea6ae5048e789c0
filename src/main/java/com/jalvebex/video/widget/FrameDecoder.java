package com.jalvebex.video.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.arcsoft.MediaPlayer.VideoThumbnailUtils;
import com.jalvebex.video.R;
import com.jalvebex.video.widget.framebar.BaseIdentifier;
import com.jalvebex.video.widget.framebar.IDecoderHelper;

/**
 * @function :"抓帧"
 *
 */
public class FrameDecoder implements IDecoderHelper
{
    private VideoThumbnailUtils thumbnailUtils = null;
    private Activity activity = null;

    @Override
    public Bitmap decodeFrame(BaseIdentifier identifier)
    {
        if (activity == null || identifier == null || identifier.getValue() == null)
            return null;
        // The identifier's value must be an Integer frame position.
        int position = (Integer) identifier.getValue();
        // Capture frame
        Bitmap bitmap = null;
        // Any capture failure falls through to the default frame image.
        try{
        	bitmap = thumbnailUtils.captureFrame(position);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        if (bitmap == null){
        	bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_default_frame1);
        }
        
        if (bitmap != null){
        	// The density is set to the display's dpi so the frame is drawn at its pixel size
        	// without scaling.
        	bitmap.setDensity(activity.getResources().getDisplayMetrics().densityDpi);
        }
        return bitmap;
    }
}
