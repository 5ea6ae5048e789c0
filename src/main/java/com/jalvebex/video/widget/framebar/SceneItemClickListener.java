/*
 * Passes item clicks to the SceneAdapter, which turns the position into an identifier through
 * identifierAt and notifies its navigator listener when one is set.
 */
package com.jalvebex.video.widget.framebar;

import android.view.View;

class SceneItemClickListener implements KasAdapterView.OnItemClickListener {    
    SceneAdapter adapter = null;
        
    /* (non-Javadoc)
	 * @see com.jalvebex.video.widget.framebar.KasAdapterView.OnItemClickListener#onItemClick(com.jalvebex.video.widget.framebar.KasAdapterView, android.view.View, int, long)
	 */
    @Override
	public void onItemClick(KasAdapterView<?> parent, View view, int position, long id) {
        adapter.onItemClick(parent, view, position, id);
    }

}
