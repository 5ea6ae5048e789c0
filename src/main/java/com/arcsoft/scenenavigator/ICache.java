package com.arcsoft.scenenavigator;

import android.graphics.Bitmap;

/**
 * A cache of item bitmaps by position, around the visible items.
 */
public interface ICache extends IItemOperation
{
	void configure(int capacity, int width, int height, Bitmap.Config config);

	void setSceneIdentifier(ISceneIdentifier sceneIdentifier);

	Bitmap getBitmap(int position);

	void putBitmap(int position, Bitmap bitmap);

	void invalidateAll(boolean fullClear);

	void recycleBitmaps();
}
