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
	protected boolean windowVisible=false;
	protected boolean canShow = true;
	
	private String position = null;
	private View bannerView = null;
	
	public kasBannerView(Context context) {
		this(context, null);
	}
	
	public kasBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
                      R.styleable.kasbannerview);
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
				if(bannerView instanceof kascendadview) {
					((kascendadview)bannerView).setAdListener(this);
				}
				else if(bannerView instanceof gdadview) {
					((gdadview)bannerView).setAdListener(this);
				}
			}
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
		if((bannerView != null) && (bannerView instanceof kascendadview)) {
			((kascendadview)bannerView).release();
			bannerView = null;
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
		Button btn = (Button)findViewById(R.id.btn_close);
		if((btn != null) && (btn.getVisibility() != View.VISIBLE)) {
			btn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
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
