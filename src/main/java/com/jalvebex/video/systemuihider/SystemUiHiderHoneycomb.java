package com.jalvebex.video.systemuihider;

import android.annotation.TargetApi;
import android.os.Build;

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
}
