/*
 * Hosts one banner for the ad position named in its layout attribute, fills itself through the
 * shared kasBannerMgr and acts as the listener of the ad view it holds. A banner is loaded at
 * construction, or later through showAd, only while context is non-null and KasConfigManager
 * reports Wi-Fi. showAd either hands its parameters to the existing kascendadview or fetches an ad
 * node and swaps in a new view built from it. After the first click a close button appears;
 * closing releases the ad and hides this view.
 */
package com.jalvebex.video.kasbanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasLog;

public class kasBannerView extends RelativeLayout implements IAdListener{
	protected Context context;	
	/**
	 * Tracks whether the window is visible; it is updated in onWindowVisibilityChanged.
	 */
	protected boolean windowVisible=false;
	/**
	 * Cleared once the user closes the banner, after which onAdShown no longer makes the view
	 * visible.
	 */
	protected boolean canShow = true;
	
	private String position = null;
	private View bannerView = null;
	/**
	 * Created by the first showAd call that does not delegate; once it is set, later showAd calls
	 * always take the fetch path.
	 */
	private kasAdNodeGeter nodeGeter = null;
	
	public kasBannerView(Context context) {
		this(context, null);
	}
	
	public kasBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
                      R.styleable.kasbannerview);
		// Index 0 is the first kasbannerview attribute; when it is absent, position is null, no
		// placement matches and createBannerView returns null.
		position = a.getString(0);
		KasLog.debug("kasBannerView", "pos=" + position);
		a.recycle();
		this.context = context;
		loadBanner(0);
	}
	
	private void loadBanner(int projectId) {
		if ((context != null) &&(KasConfigManager.getInstance().wifiConnected)) {
			bannerView = kasBannerMgr.getInstance().createBannerView(context, position);
			if(bannerView != null) {
				addView(bannerView);
				// Registers this view so that onAdShown and onAdClick are called for either ad
				// view type.
				if(bannerView instanceof kascendadview) {
					((kascendadview)bannerView).setAdListener(this);
				}
				else if(bannerView instanceof gdadview) {
					((gdadview)bannerView).setAdListener(this);
				}
			}
			// The view is made visible whenever Wi-Fi is up, even if no banner was created.
			setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		windowVisible = (visibility == View.VISIBLE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		KasLog.debug("kasBannerView", "onDetachedFromWindow");
		if (nodeGeter != null) {
			// Cancels any node fetch that showAd started.
			nodeGeter.cancel();
		}
		// Only a kascendadview child is released and cleared here.
		if((bannerView != null) && (bannerView instanceof kascendadview)) {
			((kascendadview)bannerView).release();
			bannerView = null;
		}
	}
	
	/**
	 * The player's banner: the ad for the content now playing (param1..3 of the ad request). A
	 * position's banner asks again; a view without one (the players' banner) shows the answer as
	 * a banner of its own.
	 */
	public void showAd(String param1, String param2, String param3) {
		// Delegates only when a position banner exists and no fetch has started; for example, a
		// layout with a position and a loaded kascendadview passes the three params straight to
		// that view.
		if (bannerView instanceof kascendadview && position != null && nodeGeter == null) {
			((kascendadview) bannerView).showAd(param1, param2, param3);
		} else if ((context != null) && (KasConfigManager.getInstance().wifiConnected)) {
			if (nodeGeter == null) {
				nodeGeter = new kasAdNodeGeter();
			}
			nodeGeter.startLoad(position, param1, param2, param3, null, null, null, new kasAdNodeGeter.NodeGetCallback() {
				@Override
				public void onNodeReceived(KasAdNode node) {
					// The old child is released and removed before the new one is added, so the
					// layout holds only the new banner.
					if (bannerView != null) {
						if (bannerView instanceof kascendadview) {
							((kascendadview) bannerView).release();
						}
						removeView(bannerView);
					}
					bannerView = new kascendadview(context, node, kascendadview.kbSize.SIZE_460X72, kasBannerView.this);
					addView(bannerView);
				}
			});
		}
	}

	private void hideBanner() {
		canShow = false;
		setVisibility(View.GONE);
	}

	/** A banner the user closed stays hidden when its view shows the next ad. */
	@Override
	public void onAdShown(View view) {
		if (canShow) {
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAdClick(View view, KasAdNode node) {
		// The close button is looked up among this layout's children, and nothing happens if it is
		// missing or already showing, so its listener is set only when the button is first
		// revealed.
		Button btn = (Button)findViewById(R.id.btn_close);
		if((btn != null) && (btn.getVisibility() != View.VISIBLE)) {
			btn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Releases a kascendadview ad before hiding, though the view itself stays in
					// the layout.
					if((bannerView != null) && (bannerView instanceof kascendadview)) {
						((kascendadview)bannerView).release();
					}
					hideBanner();
				}
			});
			btn.setVisibility(View.VISIBLE);
		}
	}
}
