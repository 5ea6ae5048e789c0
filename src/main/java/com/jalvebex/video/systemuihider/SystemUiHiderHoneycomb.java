package com.jalvebex.video.systemuihider;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * An API 11+ implementation of {@link SystemUiHider}. Uses APIs available in
 * Honeycomb and later to show and hide the system UI.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {
	/**
	 * Flags for {@link View#setSystemUiVisibility(int)} to hide the system UI.
	 */
	private int hideFlags;

	/**
	 * Flags for {@link View#setSystemUiVisibility(int)} to show the system UI.
	 */
	int showFlags;

	/**
	 * Flags whose presence in the visibility value means the system UI is hidden.
	 */
	int testFlags;

	/**
	 * Only the system visibility callback sets this. isVisible() therefore keeps the old value
	 * after hide() or show() until the system reports the change.
	 */
	boolean visible2;
	
	@Override
	public void hide() {
		// This only requests the flags. The visibility state and the listener are updated later,
		// in the callback.
		hideFlags = showFlags | testFlags;
		contentView.setSystemUiVisibility(hideFlags);
	}

	@Override
	public void show() {
		contentView.setSystemUiVisibility(showFlags);
	}

	@Override
	public boolean isVisible() {
		return visible2;
	}

	static class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener 
	{
		SystemUiHiderHoneycomb hider;
		@Override
		public void onSystemUiVisibilityChange(int vis) {
			// Any testFlags bit means hidden. Otherwise the show flags are applied again before the
			// state is marked visible.
			if ((hider.testFlags&vis) != 0) {
				hider.visible2 = false;
				hider.visibilityListener.onVisibilityChange(false);
			} else {
				hider.contentView.setSystemUiVisibility(hider.showFlags);
				hider.visible2 = true;
				hider.visibilityListener.onVisibilityChange(true);
			}				
		}
	}
}
