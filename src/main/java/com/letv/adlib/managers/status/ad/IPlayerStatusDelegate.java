/*
 * Supplies the player's width, height and display rectangle to its caller.
 */
package com.letv.adlib.managers.status.ad;

import android.graphics.Rect;

public interface IPlayerStatusDelegate {
	int getWidth();
	int getHeight();
	Rect getDisplayRect();
}
