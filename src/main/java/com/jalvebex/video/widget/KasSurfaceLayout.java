/*
 * Hosts a video rendering view for a Player_Base inside a relative layout and keeps the player
 * connected to its surface. createVideoView builds a TextureView when KasGlobalDef.Version.enabled
 * is set and a SurfaceView otherwise. The surface callbacks or setVideoVisible then hand the
 * surface to the player. surfaceReady is shared by these paths so each surface is attached once;
 * hideVideoView, removeVideoView and the destroy callbacks clear it. When a surface becomes ready
 * and setPlayAreaConfig has stored a nonzero area, updateSurfaceLayout sizes the view to fit. An
 * optional ProgressBar spinner can be laid over the picture.
 */
package com.jalvebex.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;

public class KasSurfaceLayout extends RelativeLayout implements SurfaceHolder.Callback
{
	private final String logTag = "KasSurfaceLayout";
	protected Context context = null;
	private View videoView = null;
	private boolean surfaceReady = false;
	private Player_Base player = null;
	private int mScaleMode = 0;	//缩放模式
	private int mPlayAreaWidth = 0;
	private int mPlayAreaHeight = 0;
	private boolean showVideo = false; //是否显示surface
	private ProgressBar loadingView = null;

	public KasSurfaceLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		showVideo = false;
		refreshSurface(context, null, false);
	}
	public KasSurfaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		showVideo = false;
		refreshSurface(context, null, false);
	}
	public KasSurfaceLayout(Context context, Player_Base player, boolean showVideo) {
		super(context);
		this.context = context;
		this.player = player;
		this.showVideo = showVideo;
		refreshSurface(context, player, showVideo);
	}
	/**
	 * 画面初始状态refresh
	 */
	private void refreshSurface(Context context, Player_Base player, boolean showVideo){
		// Only a null player with showVideo true leaves the current view in place; every other
		// combination removes it.
		if(player == null && showVideo){
			return;
		}else{
			removeVideoView();
		}
	}
	/**
	 * 释放Surface
	 */
	public void removeVideoView(){
		if(videoView != null){
			removeView(videoView);
			videoView = null;
			// Clearing the flag lets the next setVideoVisible or surface callback attach a new
			// view to the player.
			surfaceReady = false;
		}
	}
	/**
	 * 创建 Video View
	 * @param player
	 * @param showVideo true:正常模式 false:没有视频的模式
	 */
	@SuppressLint("NewApi")
	public View createVideoView(Player_Base player,boolean showVideo){
		this.showVideo = showVideo;
		this.player = player;
		// The previous view is removed first so the layout holds a single video view.
		removeVideoView();
		if(KasGlobalDef.Version.enabled) {
			TextureView videoSurface = new TextureView(context);
			videoSurface.setKeepScreenOn(true);
			videoSurface.setSurfaceTextureListener(new KasSurfaceTextureListener());
			videoView =  videoSurface;
			if (null != this.player) {
				// The player gets the TextureView here, but its Surface is only passed later, in
				// onSurfaceTextureAvailable or setVideoVisible.
				this.player.setTextureView(videoSurface);
			}
		} else {
			videoView =  new SurfaceView(context);
			((SurfaceView)videoView).getHolder().addCallback(this);
			// RGBA_8888 gives the surface an alpha channel so content beneath it can show through.
			if(SharedPreference_Manager.getInstance().transparentSurface){
				//半透明
				((SurfaceView)videoView).getHolder().setFormat(PixelFormat.RGBA_8888);
			}
		}
		videoView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		// Full width, wrap height and centred; updateSurfaceLayout later replaces the size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(lp);
		addView(videoView);
		return videoView;
	}
	@SuppressLint("NewApi")
	public void setVideoVisible(boolean showVideo){
		this.showVideo = showVideo;
		// There are three cases. Showing with a player attaches the view through setDisplay. In
		// TextureView mode with showVideo false, the texture's Surface is passed directly.
		// Otherwise the view is only made visible. Each attach runs once until surfaceReady is
		// cleared again.
		if(showVideo && player!=null && videoView != null){
			videoView.setVisibility(View.VISIBLE);
			if(!surfaceReady){
				surfaceReady = true;
				player.setDisplay(videoView);
				if(mPlayAreaWidth != 0 && mPlayAreaHeight != 0){
					updateSurfaceLayout(mScaleMode, mPlayAreaWidth, mPlayAreaHeight);
				}
			}
		}else if(KasGlobalDef.Version.enabled && player != null && videoView != null){
			videoView.setVisibility(View.VISIBLE);
			if(!surfaceReady){
				surfaceReady = true;
				SurfaceTexture surface = ((TextureView) videoView).getSurfaceTexture();
				// A TextureView whose texture is not available yet yields null, so no Surface is
				// passed here; onSurfaceTextureAvailable passes it once the texture exists.
				if (null != surface && null != player) {
					player.setSurface(new Surface(surface));
				}
				if(mPlayAreaWidth != 0 && mPlayAreaHeight != 0){
					updateSurfaceLayout(mScaleMode, mPlayAreaWidth, mPlayAreaHeight);
				}
			}
		}else if(!showVideo && videoView != null){
			videoView.setVisibility(View.VISIBLE);
		}
	}
	public void hideVideoView(boolean isRemove){
		if(videoView != null){
			// isRemove only hides the view and clears the flag. Without it, TextureView mode also
			// detaches the player's Surface, while SurfaceView mode just hides the view and leaves
			// surfaceReady as is.
			if(isRemove){
				videoView.setVisibility(View.GONE);
				surfaceReady = false;
			}else {
				if(KasGlobalDef.Version.enabled) {
					videoView.setVisibility(View.GONE);
					if (null != player) {
						player.setSurface(null);
					}
					surfaceReady = false;
				} else {
					videoView.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Only stores the values; they take effect when a surface next becomes ready or when
	 * updateSurfaceLayout is called.
	 */
	public void setPlayAreaConfig(int modeScale, int w, int h){
		this.mScaleMode = modeScale;
		this.mPlayAreaWidth = w;
		this.mPlayAreaHeight = h;
	}
	public void uninitVideoView(){
		KasLog.debug(logTag, "xxxxxxxxxxxxxxxxx==uninitVideoView");
		// TextureView 模式下 videoView 不是 SurfaceView，先判断版本再转换
		if(!showVideo && videoView != null && !KasGlobalDef.Version.enabled){
			if(((SurfaceView)videoView).getHolder() != null) {
				((SurfaceView)videoView).getHolder().removeCallback(this);
			}
		}
	}
	public void setPlayer(Player_Base p){
		this.player = p;
	}
	public View getVideoView() {
		return videoView;
	}
	
	///////////////////////////surface相关
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		KasLog.debug(logTag,"surfaceChanged");
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		KasLog.debug(logTag,"surfaceCreated");
		surfaceReady = true;
		if(player!=null){
			player.setDisplay(holder);
			if(mPlayAreaWidth != 0 && mPlayAreaHeight != 0){
				updateSurfaceLayout(mScaleMode, mPlayAreaWidth, mPlayAreaHeight);
			}
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		KasLog.debug(logTag,"surfaceDestroyed");
		if(player!=null){
			player.setDisplay(null);
		}
	}
	public boolean isSurfaceReady(){
		return surfaceReady;
	}
	public boolean isReady(){
		return isSurfaceReady();
	}
	/** A spinner centred over the picture while the player loads; tracks says nothing more here. */
	public void showLoading(boolean tracks){
		if(loadingView == null){
			loadingView = new ProgressBar(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(loadingView, lp);
		}
		loadingView.setVisibility(View.VISIBLE);
		loadingView.bringToFront();
	}
	public void hideLoading(boolean tracks){
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
		}
	}
	public boolean isLoadingShown(){
		return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
	}
	/**
	 * Sets the view size for the area w by h. Mode 1 fits the video's aspect inside the area, mode
	 * 2 shrinks only an oversized video and otherwise keeps its native size, and any other mode
	 * fills w by h. player must be non-null here.
	 */
	public void updateSurfaceLayout(int scale, int w, int h){
		KasLog.debug(logTag,">>>>>>>>>setSurfaceLayout<<<<<<<<<<<<<<<<");
		if(null != videoView){
			LayoutParams lp = null;
			if(videoView.getLayoutParams() == null){
				lp = null;
			}else {
				lp = (LayoutParams)videoView.getLayoutParams();
			}

			int realW = player.getVideoWidth();
			int realH = player.getVideoHeight();

			KasLog.info(logTag, String.format("width = %d,height = %d;mPlayAreaWidth=%d, mPlayAreaHeight=%d",
					realW,realH,w,h));
			// If the player reports no size yet, the area itself stands in as the video size, so
			// the fit keeps the area's shape.
			if (realW <= 0 || realH <= 0) {
				realH = h;
				realW = w;
			}
			int vw;
			int vh;
			//首选全屏缩放，realW/realH 变为缩放后的尺寸
			if(realW != 0 && realH != 0 && (realW > w || realH > h))
			{
				// This fits an oversized video into the area. Example: area 1080x1920 with video
				// 1920x1080 gives 1080*1080/1920 = 607, which is not above 1920. So vh = 607,
				// which does not exceed h, and vw = 1080, giving 1080x607.
				if(w * realH / realW > h)
				{
					vw = h * realW / realH;
					if(vw > w)
					{
						vh = w * realH / realW;
						vw = w;
					}
					else
					{
						vh = h;
					}
				}
				else
				{
					vh = w * realH / realW;
					if(vh > h)
					{
						vw = h * realW / realH;
						vh = h;
					}
					else
					{
						vw = w;
					}
				}
				realH = vh;
				realW = vw;
			}
			else
			{
				// A video that already fits keeps its native realW and realH, and vw and vh stay
				// 0.
				vh = 0;
				vw = 0;
			}
			// Portrait or square video always uses mode 1, overriding the caller's scale, and the
			// override is remembered in mScaleMode.
			if(realW <= realH){
				scale = 1;
			}
			mScaleMode = scale;
			if(scale == 1){
				//适应手机尺寸
				if(realW != 0 && realH != 0){
					// Scales up as well as down. A 640x360 video in 1080x1920 gives 1080*360/640 =
					// 607, which is not above 1920, so the area becomes 1080x607.
					if(w * realH / realW > h)
					{
						int widthS = h * realW / realH;
						if(widthS > w)
						{
							h = w * realH / realW;
						}
						else
						{
							w = widthS;
						}
					}
					else
					{
						int heightS = w * realH / realW;
						if(heightS > h)
						{
							w = h * realW / realH;
						}
						else
						{
							h = heightS;
						}
					}
				}else {
					// Reached only when w or h is 0, since realW and realH then end up 0; the size
					// falls back to vw and vh, which are 0 in that case.
					h = vh;
					w = vw;
				}
				if(lp != null){
					lp.height = h;
					lp.width = w;
				}else {
					lp = new LayoutParams(w, h);
				}
			}else if(scale == 2){
				//适应视频尺寸
				if(realW > w || realH > h){
					//大于手机，缩小
					if(w * realH / realW > h)
					{
						int widthS = h * realW / realH;
						if(widthS > w)
						{
							h = w * realH / realW;
						}
						else
						{
							w = widthS;
						}
					}
					else
					{
						int heightS = w * realH / realW;
						if(heightS > h)
						{
							w = h * realW / realH;
						}
						else
						{
							h = heightS;
						}
					}
					if(lp != null){
						lp.height = h;
						lp.width = w;
					}else {
						lp = new LayoutParams(w, h);
					}
				}else {
					//原画面
					if(lp != null){
						// A video smaller than the area keeps its native pixel size.
						lp.height = realH;
						lp.width = realW;
					}else {
						lp = new LayoutParams(realW, realH);
					}
				}
			}else{
				if(lp != null){
					lp.height = h;
					lp.width = w;
				}else {
					lp = new LayoutParams(w, h);
				}
			}
			KasLog.debug(logTag,"SetVideoViewLayout out <<<< w:"+lp.width+" h:"+lp.height);
			// The viewport uses realW by realH, which after the first fit is the scaled size and
			// may differ from the final layout size.
			player.setViewport(0, 0, realW, realH);
			videoView.setLayoutParams(lp);
		}
	}
	
	///////////////////////////surface相关
	@SuppressLint("NewApi")
	private class KasSurfaceTextureListener implements TextureView.SurfaceTextureListener {
	
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			surfaceReady = true;
			if(null != player){
				// The texture is wrapped in a new Surface for the player, then the stored play
				// area is applied.
				Surface s = new Surface(surface);
				player.setSurface(s);
				if(mPlayAreaWidth != 0 && mPlayAreaHeight != 0){
					updateSurfaceLayout(mScaleMode, mPlayAreaWidth, mPlayAreaHeight);
				}
			}
		}
	
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
			KasLog.debug(logTag,"onSurfaceTextureSizeChanged");
		}
	
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			surfaceReady = false;
			if(null != player){
				player.setSurface(null);
			}
			KasLog.debug(logTag,"onSurfaceTextureDestroyed");
			// Returning true tells the TextureView to release the SurfaceTexture itself after this
			// callback.
			return true;
		}
	
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			KasLog.debug(logTag,"onSurfaceTextureUpdated");
		}
	}
}
