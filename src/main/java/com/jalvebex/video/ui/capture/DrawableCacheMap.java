/*
 * Caches up to five soft-referenced drawables by string key, evicting the earliest-inserted entry
 * when exceeded.
 */
package com.jalvebex.video.ui.capture;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class DrawableCacheMap extends LinkedHashMap<String, SoftReference<Drawable>>
{
	protected boolean removeEldestEntry(Map.Entry eldest)
	{
		// Runs after each insertion, so adding a sixth key drops the eldest and leaves five.
		return size() > 5;
	}
}
