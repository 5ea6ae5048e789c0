package com.valsaro.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The view the player draws into; the app puts it in its layout and hands it to ValsaRoPlayer.
 */
public class SohuScreenView extends SurfaceView {

    public SohuScreenView(Context context) {
        super(context);
    }

    public SohuScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
