package com.arcsoft.scenenavigator;

import android.graphics.Bitmap;

/**
 * Decodes the bitmap of a scene; initialize before the first decode, dispose when done.
 */
public interface IDecoderHelper
{
	void initialize();

	Bitmap decode(BaseIdentifier identifier);

	void dispose();
}
