package com.arcsoft.scenenavigator;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

/**
 * What the decoding thread and the gallery need from a scene adapter: the items' views, the next
 * item still without a bitmap, decoding it, caching it and showing it.
 */
public interface INavigatorHelper
{
	View getItemView(int position, View convertView, ViewGroup parent);

	/** The id of the ImageView in an item view that shows the item's bitmap. */
	int getImageViewId();

	BaseIdentifier findUnloadedIdentifier();

	Bitmap loadBitmap(BaseIdentifier identifier);

	void cacheBitmap(BaseIdentifier identifier, Bitmap bitmap);

	void showBitmap(BaseIdentifier identifier);
}
