/*
 * Shows a small floating view above the activity through WindowManager. The user can drag it, and
 * a short tap counts as a click. show inflates the view once, attaches the touch handler and adds
 * the window at a fixed default spot. hide removes the window but keeps the view, so a later show
 * adds it back at the default position. showing tracks whether the window is added. The context
 * must be an Activity because the touch handler casts it to read the status bar height.
 */
package com.jalvebex.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasUtil;

public class FloatBarrage
{
    private WindowManager		windowManager	= null;
    private WindowManager.LayoutParams		layoutParams	= null;
    private Context				context = null;
    private View         barrageView = null;
    private boolean             showing = false;
    /**
     * Raw finger position of the current event, with the status bar height taken off Y.
     */
    private float        rawX, rawY;
    /**
     * Finger offset inside the view at ACTION_DOWN. Taking it off the raw position keeps the view
     * under the same point of the finger while dragging.
     */
    private float        touchStartX, touchStartY;
    /**
     * Raw down position, compared with the up position to tell a tap from a drag.
     */
    private int downRawX = 0,downRawY = 0;
    
    private onMyClickListener clickListener = null;
    public FloatBarrage(Context c,onMyClickListener listener)
    {
        this.context = c;
        this.clickListener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
    }

    /**
     * @Function:  隐藏
     * @return void
     */
    public void hide()
    {
        // Guarded so that removeView is called only while the window is actually added.
        if (barrageView != null && showing == true)
        {
        	windowManager.removeView(barrageView);
            showing = false;
        }
    }

    /**
     * @Function: isShowing
     * @Description: 返回barrage是否正在显示
     */
    public boolean isShowing()
    {
        return showing;
    }
    
    private void updatePosition(){
    	// Example: pressed at (20, 30) inside the view, finger at raw (500, 800), status bar 50
    	// gives x = 480, y = 720.
    	layoutParams.x = (int) (rawX - touchStartX);
        layoutParams.y = (int) (rawY - touchStartY);
        windowManager.updateViewLayout(barrageView, layoutParams);
    }

    /**
     * @Function:  显示弹幕
     */
    public void show()
    {
        if (barrageView == null)
        {
            // Inflated only on the first show and reused after that, so the touch listener is
            // attached once.
            barrageView = LayoutInflater.from(context).inflate(R.layout.floatbarrage, null);
            //监听拖动
            barrageView.setOnTouchListener(new View.OnTouchListener()
			{			
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					//防止拖到状态栏顶部
					Rect frame = new Rect(); 
					((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
					// The top of the visible frame is the status bar height. It is clamped at 0
					// and taken off raw Y, because the window's Y origin is below the status bar.
					int statusBarHeight = Math.max(0, frame.top);
					
					rawX = event.getRawX();
					rawY = event.getRawY()-statusBarHeight;
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						touchStartX = event.getX();
						touchStartY = event.getY();
						downRawX = (int)event.getRawX();
						downRawY = (int)event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						updatePosition();
						break;
					case MotionEvent.ACTION_UP:
						updatePosition();
						//移动距离很小时视为点击
						if(clickListener != null)
						{
							int x = (int)event.getRawX();
							int y = (int)event.getRawY();
							int ABSx = Math.abs(x-downRawX);
							int ABSy = Math.abs(y-downRawY);
							// Both raw distances are measured without the status bar offset, so
							// they compare consistently. Movement under 5 px on both axes counts
							// as a tap.
							if(ABSx < 5 && ABSy < 5)
							{
								clickListener.onClick();
							}
						}
						touchStartY = touchStartX = 0;
						break;
					}
					// Every event is consumed, so the view never passes touches on.
					return true;
				}
			});
        }
        // Position and flags are reset on every show, so a hidden and re-shown view returns to the
        // default spot.
        if (!showing)
        {
            layoutParams.format = PixelFormat.RGBA_8888;
            //设置Flag,不进行焦点拦截，不拦截外传事件
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            Point p = KasUtil.getScreenSize(context);
            int screenWidth = p.x;
            int screenHeight = p.y;
            Drawable drawable = context.getResources().getDrawable(R.drawable.float_barrage);
            int drawableWidth = drawable.getIntrinsicWidth();
            // Example: a 1080 px wide screen and a 100 px drawable give x = 970. A 1920 px tall
            // screen gives y = 1280, two thirds of the way down.
            layoutParams.x = screenWidth - (10 + drawableWidth);
            layoutParams.y = 2*screenHeight/3;
            layoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            windowManager.addView(barrageView, layoutParams);
            showing = true;
        }
    }
    
    public interface onMyClickListener{
    	void onClick();
    }
}
