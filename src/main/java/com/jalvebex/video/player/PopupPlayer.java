/*
 * Holds the state of a floating playback window: the shared player, its surface host, and the
 * window's layout parameters. As an IPlayerCallback it reacts only to surface changes, passing the
 * stored offsets to surfaceLayout. The listener and handler classes in this package read and write
 * its package-private fields.
 */
package com.jalvebex.video.player;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.interfaces.IPlayerCallback;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.widget.KasSurfaceLayout;

public class PopupPlayer implements IPlayerCallback {
	/**
	 * DragTouchListener casts this to Activity, so it must be one.
	 */
	Context context;
	/**当前的全局播放器*/
	Player_Base player;
	/**当前的播放宿主*/
	KasSurfaceLayout surfaceLayout;
	
	/**
	 * 播放监听实现
	 */
	@Override
	public void onSurfaceChanged() {
		if(surfaceLayout!=null)
			surfaceLayout.updateSurfaceLayout(0, offsetX, offsetY);
	}
	@Override
	public void onBufferChanged(int percent) {}
	@Override
	public void onPlayStateChanged(int state) {}
	@Override
	public void onPrepared(boolean statusOK) {}
	@Override
	public void onError(KasGlobalDef.VideoPlayerError error) {}
	@Override
	public void onPlayStart() {}
	@Override
	public void onPlayStop() {}
	@Override
	public void onResume() {}
	@Override
	public void onStop() {}
	@Override
	public void onDestroy() {}


	/*********************************************************
	 * 以下为悬浮播放窗口处理
	 */
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View popupView;
	private int offsetX,offsetY;
	
	/**按住屏幕之后的相对屏幕左上角位置*/
	float rawX;
	float rawY;
	/**按住屏幕之后的相对布局左上角位置，水平*/
	float downX;
	/**按住屏幕之后的相对布局左上角位置，垂直*/
	float downY;
	
	/**
	 * 更新悬浮窗位置
	 */
	final void updatePosition(){
		// The window origin is the finger position minus the touch offset within the view;
		// windowManager, layoutParams and popupView must be set before the first drag.
		layoutParams.x=(int)(rawX-downX);
		layoutParams.y=(int)(rawY-downY);
		windowManager.updateViewLayout(popupView, layoutParams);
	}
	
	
	/**
	 * 关闭PopupView回调监听类
	 */
	 public interface onCloseListener{
		 public void onClose();
	 }
	 /**
	  * May be null; CloseClickListener checks for that before calling onClose.
	  */
	 onCloseListener closeListener;
	
}
