package com.jalvebex.video.ui;

import android.view.View;

/**
 * What an album screen does with a tapped entry of its popup menu (Activity_AlbumBase
 * showPopupMenu): the string resource id of the entry's text, and which popup was open.
 */
public interface PopupMenuResultProcessor
{
	public void onPopupResult(View v, int resid, Activity_AlbumBase.PopupWindowType type);
}
