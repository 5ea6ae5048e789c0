/*
 * ListView that draws a separate header view floating over its rows. onMeasure sizes that view and
 * onLayout places it just under the last list header still on screen. The owner calls
 * updatePinnedHeader on scroll to show it, pin it at the top, or keep it below the headers.
 * dispatchDraw paints it after the rows. onInterceptTouchEvent claims downs inside its bounds, and
 * onTouchEvent turns a matching up into clicks on the view and on its tapped children.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvebex.video.utils.KasLog;

public class KasPinnedHeaderListView extends ListView 
{
    private View headerView; 				// 要悬浮的HeaderView   
    private int headerLayoutId = 0; 		// HeaderView中子控件容器的ID    
    /**
     * Set by updatePinnedHeader and hidePinnedHeader. It gates both drawing and touch handling of
     * the floating view.
     */
    private boolean headerVisible;    
      
    private int headerWidth;    
    private int headerHeight;   
      
    /**
     * Set on ACTION_DOWN by onInterceptTouchEvent; downX keeps that down's x so later moves can
     * cancel the tap.
     */
    private boolean headerPressed;    
    private int downX;   
      
    private boolean pendingClick;    
    
    /**
     * 测量HeaderView的宽高
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {       
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);        
        if (headerView != null) 
        {                
        	KasLog.info("KasPinnedHeaderListView", "measuring the pinnedHeaderView");    
        	// The floating view is never added as a child. It is measured here with the list's own
        	// specs and laid out and drawn by hand.
        	measureChild(headerView, widthMeasureSpec, heightMeasureSpec);    
                
            headerWidth = headerView.getMeasuredWidth();    
            headerHeight = headerView.getMeasuredHeight();                
        }  
   }    
   
    /**
     * 设置HeaderView的layout参数
     */
   protected void onLayout(boolean changed, int l, int t, int r, int b) 
   {   
	   super.onLayout(changed, l, t, r, b);    
	   KasLog.info("KasPinnedHeaderListView", "invoking the onLayout");   
          
       if (headerView != null) 
       {    
            headerViewsCount = getHeaderViewsCount();    
            // 默认将HeaderView的最顶部设置为0  
            headerTop = 0;    
                
            // A list header is still visible when the first visible position is below the header
            // count. The child index is relative to the first visible row: with 2 headers and
            // first visible 0, child 1 is the last header, and its bottom becomes headerTop.
            if (headerViewsCount > getFirstVisiblePosition()) 
            {    
                View lastItem = getChildAt(headerViewsCount - 1 - getFirstVisiblePosition());    
                // 若最后一个相对显示Item的为Header   
                // 则保存其底部到headerTop;   
                if (lastItem != null) 
                {    
                    headerTop = lastItem.getBottom();    
                }    
             } 
                
             // The view sits at the list's left edge at its measured size.
             headerView.layout(0, headerTop, headerWidth, headerTop + headerHeight);    
        }        
    }      
      
    protected KasPinnedHeaderListView() 
    {       
        super(null);    
    }    

    public KasPinnedHeaderListView(Context context) 
    {       
        super(context);    
    }    

    public KasPinnedHeaderListView(Context context, AttributeSet attrs) 
    {       
        super(context, attrs);    
    }    

    /**
     * view floats over the rows once the list headers scrolled away; layoutId names the container
     * in it whose children take the taps, 0 for none.
     */
    public void setPinnedHeaderView(View view, int layoutId) 
    {
        headerView = view;
        headerLayoutId = layoutId;
        requestLayout();
    }

    /** Hides the floating view until the next scroll shows it again. */
    public void hidePinnedHeader() 
    {
        headerVisible = false;
        invalidate();
    }

    @Override    
    protected void dispatchDraw(Canvas canvas) 
    {        
    	super.dispatchDraw(canvas);    
        if (headerVisible) 
        {    
            // Drawing after super puts the view on top of the rows.
            drawChild(canvas, headerView, getDrawingTime());    
        }   
    }   
    
	/**
	 * 滚动时，更新HeaderView
	 * @param firstVisibleItem - 相对当前第一个Item位置
	 */
	public void updatePinnedHeader(int firstVisibleItem)
	{
		if (headerView != null)
		{
			int ht = getPinnedState(firstVisibleItem);
			switch (ht)
			{
				case 0:
					headerVisible = false;
					break;
				case 1:
					// The view is laid out again only when its top has moved, so repeated scroll
					// callbacks while it is pinned cost nothing.
					if (headerView.getTop() != 0)
					{
						headerView.layout(0, 0, headerWidth, headerHeight);
					}
					headerVisible = true;
					break;
				case 2:
					// This uses the same index math as onLayout. For example, with 3 headers and
					// firstVisibleItem 1, child 1 is position 2, the last header, and the view is
					// placed under its bottom.
					View firstView = getChildAt(getHeaderViewsCount() - 1 - firstVisibleItem);

					if (firstView != null)
					{
						int bottom = firstView.getBottom();
						if (headerView.getTop() != bottom)
						{
							headerView.layout(0, bottom, headerWidth, bottom + headerHeight);
						}
						headerVisible = true;
					}
					break;
			}
		}
	}
    
    /**
     * 参数positon为Listview中第一个可见Item值
     * @param position - 第一个可见Item位置
     * @return 0-无悬浮View;1-悬浮View置于顶部;2-悬浮View位于最后一个Header之下
     */
    private int getPinnedState(int position)
    {    
        if (headerView == null) 
        {
            return 0; 
        } 
        else if (position >= getHeaderViewsCount()) 
        {            
            return 1;    
        }    
        return 2;    
    }    
   
    /**
     * Written only in onLayout, where they track the bottom of the last visible list header.
     */
    private int headerViewsCount;    
    private int headerTop;

	/**
	 * 处理触摸动作.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if ((headerView != null) && headerVisible)
		{
			float x = event.getX(), y = event.getY();
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (headerPressed)
					{
						// 横向移动超过10像素则取消点击
						if (Math.abs((int)x - downX) > 10)
							headerPressed = false;
					}
					else if (pendingClick)
					{
						if (Math.abs((int)x - downX) > 10)
							pendingClick = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					{
						if (headerPressed)
						{
							if (x >= headerView.getLeft() && x <= headerView.getRight()
									&& y >= headerView.getTop() && y <= headerView.getBottom())
							{

								// The base list has seen this gesture's events, so a cancel copy
								// makes it drop its own press before the click is delivered. The
								// copy is recycled afterwards.
								MotionEvent cancel = MotionEvent.obtain(event);
								cancel.setAction(MotionEvent.ACTION_CANCEL);
								super.onTouchEvent(cancel);
								cancel.recycle();

								KasLog.info("KasPinnedHeaderListView", "clicking the headerView");
								headerView.performClick();

								if (headerLayoutId != 0)
								{
									LinearLayout ll = (LinearLayout)headerView.findViewById(headerLayoutId);

									if (ll != null)
									{
										// Every clickable child of the container whose bounds hold
										// the point is clicked, so overlapping children can all
										// fire.
										for (int i = 0; i < ll.getChildCount(); i++)
										{
											View child = ll.getChildAt(i);

											if (isPointInHeaderChild(child, (int)x, (int)y))
											{
												if (child.isClickable())
												{
													child.performClick();
												}
											}
										}
										return true;
									}

								}
								// Returning true consumes the UP, so the base list does not also
								// treat it as a row click.
								return true;
							}
						}
						else if (pendingClick)
						{
							pointToPosition((int)x, (int)y);
						}
						break;
					}
			}
		}
		
		return super.onTouchEvent(event);
	}
    
	/**
	 * ACTION_DOWN落在HeaderView上时拦截,其余事件均沿用基类方法.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			float x = ev.getX(), y = ev.getY();
			// Both flags are reset on each down, so state from an earlier gesture does not carry
			// over.
			headerPressed = false;
			pendingClick = false;
			if (headerView != null
					&& (x >= headerView.getLeft() && x <= headerView.getRight()
							&& y >= headerView.getTop() && y <= headerView.getBottom()))
			{
				headerPressed = true;
				downX = (int)x;
				// Returning true intercepts the gesture: the rest of it goes to onTouchEvent and
				// the touched row receives a cancel.
				return true;
			}
			if (1 == pointToPosition((int)x, (int)y))
			{
				pendingClick = true;
				downX = (int)x;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isPointInHeaderChild(View child, int x, int y)
	{
		// The bounds are strict. y is shifted by the view's top because child coordinates are
		// relative to their parent, while x is not shifted.
		return child != null && x > child.getLeft() && x < child.getRight()
				&& y > child.getTop() + headerView.getTop() && y < child.getBottom() + headerView.getTop();
	}

}
