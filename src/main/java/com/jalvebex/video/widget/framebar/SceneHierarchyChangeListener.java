/*
 * Relays child views added to or removed from the gallery's view group to the SceneAdapter, whose
 * base handlers do nothing on addition and clear the removed child's animation.
 */
package com.jalvebex.video.widget.framebar;

import android.view.View;
import android.view.ViewGroup;

class SceneHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Must be assigned before this listener is attached, since both callbacks call it without a
     * null check.
     */
    SceneAdapter adapter = null;
    
    /* (non-Javadoc)
     * @see android.view.ViewGroup.OnHierarchyChangeListener#onChildViewAdded(android.view.View, android.view.View)
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        adapter.onChildAdded(parent, child);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup.OnHierarchyChangeListener#onChildViewRemoved(android.view.View, android.view.View)
     */
    @Override
    public void onChildViewRemoved(View parent, final View child) {
        adapter.onChildRemoved(parent, child);
    }
}
