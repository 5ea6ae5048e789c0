/*
 * Forwards long clicks to the SceneAdapter, whose base handler returns false, leaving the long
 * click unconsumed.
 */
package com.jalvebex.video.widget.framebar;

import android.view.View;

class SceneItemLongClickListener implements KasAdapterView.OnItemLongClickListener {
    SceneAdapter adapter = null;
    
    @Override
    public boolean onItemLongClick(KasAdapterView<?> parent, View view, int position, long id) {
        return adapter.onItemLongClick(parent, view, position, id);
    }

}
