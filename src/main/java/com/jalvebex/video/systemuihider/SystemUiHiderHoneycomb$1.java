package com.jalvebex.video.systemuihider;

import android.view.View;

class SystemUiHiderHoneycomb$1 implements View.OnSystemUiVisibilityChangeListener 
{
	SystemUiHiderHoneycomb hider;
	@Override
	public void onSystemUiVisibilityChange(int vis) {
		// Any testFlags bit means hidden. Otherwise the show flags are applied again before the
		// state is marked visible.
		if ((hider.testFlags&vis) != 0) {
			hider.visible2 = false;
			hider.visibilityListener.onVisibilityChange(false);
		} else {
			hider.contentView.setSystemUiVisibility(hider.showFlags);
			hider.visible2 = true;
			hider.visibilityListener.onVisibilityChange(true);
		}				
	}
}
