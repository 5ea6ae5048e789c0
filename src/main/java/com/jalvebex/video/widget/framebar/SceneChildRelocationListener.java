/*
 * Implements the gallery's child relocation listener type while declaring no members of its own.
 */
package com.jalvebex.video.widget.framebar;

class SceneChildRelocationListener implements KasGallery.OnChildRelocationListener {
}
