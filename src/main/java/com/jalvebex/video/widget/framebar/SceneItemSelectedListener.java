/*
 * Forwards item selection to the SceneAdapter, which moves the thumbnail cache range to the
 * gallery's first and last visible positions; clearing the selection triggers no action.
 */
package com.jalvebex.video.widget.framebar;

import android.view.View;

class SceneItemSelectedListener implements KasAdapterView.OnItemSelectedListener {    
    SceneAdapter adapter = null;
    
    /* (non-Javadoc)
     * @see com.jalvebex.video.widget.framebar.KasAdapterView.OnItemSelectedListener#onItemSelected(com.jalvebex.video.widget.framebar.KasAdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(KasAdapterView<?> parent, View view, int position, long id) {
        // The adapter casts the parent to KasGallery, so only a gallery should carry this
        // listener.
        adapter.onItemSelected(parent, view, position, id);
    }

    /* (non-Javadoc)
     * @see com.jalvebex.video.widget.framebar.KasAdapterView.OnItemSelectedListener#onNothingSelected(com.jalvebex.video.widget.framebar.KasAdapterView)
     */
    @Override
    public void onNothingSelected(KasAdapterView<?> parent) {
        // nothing to do
    }
}
