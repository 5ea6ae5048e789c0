/*
 * Routes a tap to handleClick on the ad view held by loadListener.
 */
package com.letv.ads.view;

import android.view.View;

class AdClickListener implements View.OnClickListener {
	ImageLoadListener loadListener;

	@Override
	public void onClick(View v) {
		this.loadListener.adView.handleClick();
	}
}
