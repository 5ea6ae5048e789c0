/*
 * An overlay steps through three hint images in turn: volume first, then brightness, then seek.
 * Each down event advances it by one step, whether it arrives as a touch through
 * dispatchTouchEvent or as a key through handleKey. The down event that finds the seek image
 * showing hides the whole overlay. All three constructors funnel into init, which inflates the
 * layout at full-screen size.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;

public class PlayNotify extends RelativeLayout
{

    private Context context = null;
    private ImageView volumeIcon = null;
    private ImageView brightnessIcon = null;
    private ImageView seekIcon = null;

    public PlayNotify(Context paramContext)
    {
        super(paramContext);
        init(paramContext);
    }

    public PlayNotify(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        init(paramContext);
    }

    public PlayNotify(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context paramContext)
    {
        this.context = paramContext;
        View localView = LayoutInflater.from(paramContext).inflate(R.layout.playernotify, null);
        // The inflated layout is sized to the screen dimensions reported by VideoBox, not to this
        // view's parent.
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(VideoBox.getScreenWidth(), VideoBox.getScreenHeight());
        localView.setLayoutParams(localLayoutParams);
        // Only the volume image starts visible, which fixes volume as the first step of the
        // sequence.
        this.brightnessIcon = ((ImageView)localView.findViewById(R.id.iv_birghtness));
        this.brightnessIcon.setVisibility(View.GONE);
        this.seekIcon = ((ImageView)localView.findViewById(R.id.iv_seek));
        this.seekIcon.setVisibility(View.GONE);
        this.volumeIcon = ((ImageView)localView.findViewById(R.id.iv_volum));
        this.volumeIcon.setVisibility(View.VISIBLE);
        addView(localView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
    {
        // Action 0 is MotionEvent.ACTION_DOWN, so only presses advance the sequence; returning
        // true consumes them, so views underneath never receive that press.
        if (paramMotionEvent.getAction() == 0)
        {
            if (this.volumeIcon.getVisibility() == View.VISIBLE)
            {
                this.volumeIcon.setVisibility(View.GONE);
                this.brightnessIcon.setVisibility(View.VISIBLE);
                return true;
            } else if (this.brightnessIcon.getVisibility() == View.VISIBLE)
            {
                this.brightnessIcon.setVisibility(View.GONE);
                this.seekIcon.setVisibility(View.VISIBLE);
                return true;
            } else if (this.seekIcon.getVisibility() == View.VISIBLE)
            {
            	setVisibility(View.GONE);
                return true;
            }
        }

        // When no image is visible, or for moves and releases, the event goes through normal
        // dispatch.
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    public boolean handleKey(KeyEvent paramKeyEvent)
    {
        // Action 0 is KeyEvent.ACTION_DOWN and the steps match the touch path. Returning false
        // when nothing is visible, or for key-up, lets the caller handle the key itself.
        if (paramKeyEvent.getAction() == 0)
        {
            if (this.volumeIcon.getVisibility() == View.VISIBLE)
            {
                this.volumeIcon.setVisibility(View.GONE);
                this.brightnessIcon.setVisibility(View.VISIBLE);
                return true;
            } else if (this.brightnessIcon.getVisibility() == View.VISIBLE)
            {
                this.brightnessIcon.setVisibility(View.GONE);
                this.seekIcon.setVisibility(View.VISIBLE);
                return true;
            } else if (this.seekIcon.getVisibility() == View.VISIBLE)
            {
                setVisibility(View.GONE);
                return true;
            }
        }

        return false;
    }
}
