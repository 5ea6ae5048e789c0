package com.jalvebex.video.systemuihider;

import android.view.View;

/**
 * A utility class that helps with showing and hiding system UI such as the
 * status bar and navigation/system bar.
 * 
 */
public abstract class SystemUiHider {

	/**
	 * A callback interface used to listen for system UI visibility changes.
	 */
	public interface OnVisibilityChangeListener {
		/**
		 * Called when the system UI visibility has changed.
		 * 
		 * @param visible
		 *            True if the system UI is visible.
		 */
		public void onVisibilityChange(boolean visible);
	}

	/**
	 * The view whose system UI visibility is controlled.
	 */
	protected View contentView;

	/**
	 * The instance of the {@link OnVisibilityChangeListener} listener.
	 */
	protected OnVisibilityChangeListener visibilityListener;

	private static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() 
	{
		@Override
		public void onVisibilityChange(boolean visible) {
		}
	};

	/**
	 * In SystemUiHiderBase, hide() and show() call visibilityListener directly, so it must be set
	 * before either is called.
	 */
	public abstract void hide();
	public abstract void show();
	public abstract boolean isVisible();
}
