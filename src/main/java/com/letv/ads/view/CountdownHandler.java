/*
 * Ticks a countdown on the ad view once per second, showing the value and then decrementing it,
 * until it reaches zero.
 */
package com.letv.ads.view;

import android.os.Handler;
import android.os.Message;

class CountdownHandler extends Handler {
	ImageAdView adView;

	@Override
	public void handleMessage(Message msg) {
		if (adView.countdown > 0) {
			adView.countdownText.setText(new StringBuilder(
					String.valueOf(adView.countdown)).toString());
			adView.countdown--;
			adView.countdownHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
}
