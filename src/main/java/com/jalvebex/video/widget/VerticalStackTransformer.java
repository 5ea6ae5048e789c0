/*
 * Animates pages of a vertical pager as a stack, for positions from -1 to 1 only. A page at
 * position 0 to 1 is shrunk, faded and moved up by its own height times its position. A page at
 * position -1 to 0 keeps its translation at zero.
 */
package com.jalvebex.video.widget;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class VerticalStackTransformer extends VerticalBaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position < -1) { // 滑离 [0 , -1]
            // ignore
        } else if (position > 1) { // 滑离 [0 , 1]
            // ignore
        } else {
            // 正在滑向 [0 , 1], [0 , -1]
            if (position >= 0) { // 前一个已经滑走
                final float width = view.getWidth();
                final float height = view.getHeight();
                // The scale falls with distance but never below 0.85: position 0.1 gives 0.9, and
                // position 0.5 gives 0.85.
                float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
                ViewHelper.setScaleX(view, scaleFactor);
                ViewHelper.setScaleY(view, scaleFactor);
                ViewHelper.setPivotX(view, width * 0.5f);
                ViewHelper.setPivotY(view, height * 0.5f);
                // Maps a scale of 0.85 to 1 onto an alpha of 0.5 to 1. A scale of 0.9 gives 0.5 +
                // (0.05 / 0.15) * 0.5, about 0.67.
                ViewHelper.setAlpha(view, (0.5f + (((scaleFactor - 0.85f) / (1 - 0.85f)) * 0.5f)));
                  
                // Hides the page once its position is above 0.9, and shows it again below that.
                if(1 - position < 0.1)
            	{
            		view.setVisibility(View.GONE);
            	}
            	else
            	{
            		view.setVisibility(View.VISIBLE);
            	}
            }
            
            ViewHelper.setTranslationY(view, position < 0 ? 0: -view.getHeight() * position);
        }
    }
}
