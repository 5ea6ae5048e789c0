/*
 * Shows a small view in its own window that floats over the screen, can be dragged by touch, and
 * reports taps on its close icon to a listener. show inflates the view once and wires its
 * handlers, then adds it to the window manager at the left edge, two thirds of the way down the
 * screen. hide removes it again, and the showing flag keeps the add and the remove from being
 * repeated.
 */
package com.jalvebex.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasUtil;

/**
 * 浮标控件.能支持拖动，点击关闭按钮.
 */
public class KasFloatView {
	public interface onCloseListener {
		public void onClose();
	}

	private Context context = null;
	private View floatView;
	private onCloseListener closeListener;
	private float touchX;// 当前屏幕上的x点击位置坐标
	private float touchY;// 当前屏幕上的y点击位置坐标
	private float touchOffsetX;// 浮动View中的x点击位置坐标
	private float touchOffsetY;// 浮动View中的y点击位置坐标
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private boolean showing = false;

	/**
	 * Only gets the window manager here; the view is created on the first show.
	 */
	public KasFloatView(Context context, final onCloseListener closeListener) {
		this.context = context;
		this.closeListener = closeListener;
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
	}

	public void hide() {
		if(floatView != null && showing) {
			windowManager.removeView(floatView);
			showing = false;
		}
	}

	public boolean isShowing() {
		return showing;
	}

	public void setContent(String text) {
		if(floatView != null) {
			TextView tv = (TextView)floatView.findViewById(R.id.tv_content);
			tv.setText(text);
		}
	}

	/**
	 * Places the window so the point grabbed on ACTION_DOWN stays under the finger. A raw touch at
	 * (300, 800), with a 60-pixel status bar and a grab at (20, 10) in the view, gives x 280 and y
	 * 740 - 10 = 730.
	 */
	private void updatePosition() {
		layoutParams.x = (int) (touchX - touchOffsetX);
		layoutParams.y = (int) (touchY - touchOffsetY);
		windowManager.updateViewLayout(floatView, layoutParams);
	}

	public void show(String text) {
		if(floatView == null) {
			floatView = LayoutInflater.from(context).inflate(R.layout.floatview, null);
			// The context must be an Activity, because its window is used to read the status bar
			// height that is taken off the raw y. Every event is consumed.
			floatView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 获取与顶部状态栏高度
					Rect frame = new Rect();
					((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					statusBarHeight = Math.max(0, statusBarHeight);
					touchX = event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					touchY = event.getRawY() - statusBarHeight;// 获取触摸事件触摸位置的原始Y坐标
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchOffsetX = event.getX();
						touchOffsetY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE: {
						updatePosition();
						break;
					}
					case MotionEvent.ACTION_UP: {
						updatePosition();
						// The offsets are cleared once the drag ends; the next ACTION_DOWN sets
						// them again.
						touchOffsetY = touchOffsetX = 0;
						break;
					}
				}
				return true;
			}});
			ImageView iv = (ImageView)floatView.findViewById(R.id.iv_close);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only notifies; the listener decides whether to call hide.
					if(closeListener != null) {
						closeListener.onClose();
					}
				}
				
			});
		}
		// Null or empty text keeps whatever the view showed before.
		if(text != null && text.length() > 0) {
			setContent(text);
		}
		if(!showing) {
			layoutParams.format = PixelFormat.RGBA_8888;		//表示浮动窗口是透明效果
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;		//FLAG_NOT_FOCUSABLE：指明本窗口不需要获取焦点。
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;			//设置窗体显示的坐标从左上角开始。	
			int y = KasUtil.getScreenSize(context).y;
			int x = 0;
			layoutParams.x = x;// 设置指定x坐标位置
			// With a screen height of 1920, the window starts at y 1280.
			layoutParams.y = y * 2 / 3;// 设置指定y坐标位置
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowManager.addView(floatView, layoutParams);//将floatView作为一个view添加到WindowManager中，同时将定义的参数作为该view的窗口属性
			showing = true;
		}
	}
}
