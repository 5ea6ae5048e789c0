/*
 * Hides the ad view fully (GONE, so it takes no space) on tap.
 */
package com.letv.ads.view;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	ImageAdView adView;

	@Override
	public void onClick(View v) {
		adView.setVisibility(View.GONE);
	}
}
