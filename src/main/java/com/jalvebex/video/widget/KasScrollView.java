/*
 * ScrollView that takes over a touch gesture only when its own check agrees and the gesture moves
 * more vertically than horizontally.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class KasScrollView extends ScrollView
{	
	private boolean interceptDisabled = false;
    private GestureDetector gestureDetector = null;

    /**
     * 构造函数
     */
    public KasScrollView(Context context)
    {
        super(context);
        init();
    }

    public KasScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    public KasScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
   
    /**
     * 初始化
     */
    private void init()
    {
        gestureDetector = new GestureDetector(new YScrollDetector());
    	
        // 去除边缘渐隐效果
        setFadingEdgeLength(0);
    }
    
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    	if (!interceptDisabled)
    	{
    		// The non-short-circuit & makes the detector see every event, including the down it
    		// needs to track the gesture. Interception happens only when both results are true.
    		return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
    	}
    	
    	return false;
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener 
    {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Vertical movement wins only when it is strictly larger: for example, dx 5 and dy 12
            // give true, while dx 8 and dy 8 give false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
