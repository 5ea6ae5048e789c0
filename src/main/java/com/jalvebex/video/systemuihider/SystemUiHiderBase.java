package com.jalvebex.video.systemuihider;

/**
 * A base implementation of {@link SystemUiHider}. Uses APIs available in all
 * API levels to show and hide the status bar.
 * 
 */
public class SystemUiHiderBase extends SystemUiHider {
	/**
	 * Whether or not the system UI is currently visible. This is a cached value
	 * from calls to {@link #hide()} and {@link #show()}.
	 */
	private boolean visible;

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void hide() {
		// The flag is cached before the listener runs, so a listener that calls isVisible() gets
		// the new value.
		visible = false;
		visibilityListener.onVisibilityChange(false);
	}

	@Override
	public void show() {
		visible = true;
		visibilityListener.onVisibilityChange(true);
	}

}
