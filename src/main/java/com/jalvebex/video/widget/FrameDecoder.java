/*
 * Supplies video frames to the scene navigator: open prepares a cropped, fixed-size frame grabber
 * for a file, and decode returns the frame at the position stored in an identifier. It falls back
 * to a default image when capture fails. release frees the grabber, and after that decode returns
 * null.
 */
package com.jalvebex.video.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.arcsoft.MediaPlayer.VideoThumbnailUtils;
import com.arcsoft.scenenavigator.BaseIdentifier;
import com.arcsoft.scenenavigator.IDecoderHelper;
import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasLog;

import java.io.IOException;

/**
 * @function :"抓帧"
 *
 */
public class FrameDecoder implements IDecoderHelper
{
    private VideoThumbnailUtils thumbnailUtils = null;
    private Activity activity = null;

    public FrameDecoder(Activity activity)
    {
        this.activity = activity;
    }

    /** Frames of the video at path, each width x height. */
    public void open(String path, int width, int height)
    {
        // A new grabber is created on each open. A grabber from an earlier open is not released
        // here.
        thumbnailUtils = new VideoThumbnailUtils();
        thumbnailUtils.setTargetSize(width, height);
        thumbnailUtils.setFillStyle(VideoThumbnailUtils.FILL_CROP);
        try {
            thumbnailUtils.setDataSource(path);
            thumbnailUtils.prepare();
        } catch (IOException e) {
            // Every frame then falls back to the default frame image.
            KasLog.debug("FrameDecoder", "cannot open " + path);
        }
    }

    @Override
    public void initialize()
    {
    }

    @Override
    public void dispose()
    {
    }

    public void release()
    {
        if (thumbnailUtils != null) {
            thumbnailUtils.release();
            thumbnailUtils = null;
        }
        // With activity cleared, decode returns null from then on.
        activity = null;
    }

    @Override
    public Bitmap decode(BaseIdentifier identifier)
    {
        if (activity == null || identifier == null || identifier.getData() == null)
            return null;
        // The identifier's data must be an Integer frame position, or this cast throws.
        int position = (Integer) identifier.getData();
        // Capture frame
        Bitmap bitmap = null;
        try{
        	// If open was never called, the call on the null grabber throws inside this try, and
        	// the default frame is used.
        	bitmap = thumbnailUtils.captureFrame(position);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        if (bitmap == null){
        	bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_default_frame1);
        }
        
        if (bitmap != null){
        	// The display density is set on the bitmap so it is treated as screen density when
        	// drawn.
        	bitmap.setDensity(activity.getResources().getDisplayMetrics().densityDpi);
        }
        return bitmap;
    }
}
