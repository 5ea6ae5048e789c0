/*
 * Forwards the gallery's move start, stop and per-move offset callbacks to the SceneAdapter's
 * scroll hooks.
 */
package com.jalvebex.video.widget.framebar;

import android.view.View;

class SceneGalleryMoveListener implements KasGallery.OnGalleryMoveListener {    
    /**
     * Must be assigned before any move event arrives, since every callback calls it without a null
     * check.
     */
    SceneAdapter adapter = null;
    
    @Override
    public void onMoveStarted(View view) {        
        adapter.onScrollStart(view);
    }
    
    @Override
    public void onMoveStopped(View view) {        
        adapter.onScrollEnd(view);
    }

    @Override
    public void onMoved(View view, int deltaX) {
        adapter.onScrolled(view, deltaX);
    }
}
