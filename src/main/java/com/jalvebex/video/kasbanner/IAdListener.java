/*
 * Callbacks for an ad view being shown and for a click on it with its node.
 */
package com.jalvebex.video.kasbanner;

import android.view.View;

public interface IAdListener {
	public void onAdShown(View view);
	public void onAdClick(View view,KasAdNode node);
}
