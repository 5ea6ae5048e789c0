/*
 * Draws a bitmap zoomed and panned according to an ImageZoomState it observes; each notification
 * only invalidates the view so onDraw recomputes the visible region. onDraw takes the pan point (0
 * to 1 across the bitmap) as the centre of a source rectangle sized by the zoom and the
 * view-to-bitmap scale. It then trims any part outside the bitmap and shrinks the destination by
 * the matching screen amount. Nothing is drawn until both bitmap and state are present.
 */
package com.jalvebex.video.ui.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer
{
	private ImageZoomState zoomState;
	
	private Paint paint;
	
	private Bitmap bitmap;
	
	/**
	 * Bitmap aspect divided by view aspect, recomputed on each layout and passed to the state's
	 * scaleUp and scaleDown.
	 */
	private float aspectRatio;
	
	private Rect src = new Rect();
	
	private Rect dst = new Rect();
	
	public ImageZoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (bitmap != null && zoomState != null)
		{
			int vWidth = getWidth();
			int vHeight = getHeight();
			//要显示的位图的宽高
			int bWidth = bitmap.getWidth();
			int bHeight = bitmap.getHeight();
			float p1 = zoomState.getPanX();
			float p2 = zoomState.getPanY();
			
			// s1 and s2 are screen pixels per bitmap pixel. E.g. zoom 2, aspectRatio 1, view 400
			// wide, bitmap 200 wide: scaleUp gives min(2, 2) = 2, so s1 = 2 * 400 / 200 = 4.
			float s1 = zoomState.scaleUp(aspectRatio) * vWidth / bWidth; //放大比例和视图与图像宽度比相乘
			float s2 = zoomState.scaleDown(aspectRatio) * vHeight / bHeight; //缩小比例和视图与图像比相乘
			//根据设定的放大、缩小比例计算出要显示的bitmap左上角、右下角
			src.left = (int) (p1 * bWidth - vWidth / (s1 * 2));
			src.top = (int) (p2 * bHeight - vHeight / (s2 * 2));
			src.right = (int) (src.left + vWidth / s1);
			src.bottom = (int) (src.top + vHeight / s2);
			//计算要显示的图像的左上角、右下角
			dst.left = 0;
			dst.top = 0;
			dst.right = vWidth;
			dst.bottom = vHeight;
			//宽度不够，则根据缩放比例修改视图左上角
			if (src.left < 0)
			{
				// E.g. src.left of -10 with s1 of 4 starts the drawing 40 screen pixels in, so the
				// image is not stretched over the empty margin.
				dst.left += -src.left * s1;
				src.left = 0;
			}
			//右下角超过，则根据缩放比例设置视图右下角
			if (src.right > bWidth)
			{
				dst.right -= (src.right - bWidth) * s1;
				src.right = bWidth;
			}
			//高度不够，则根据缩放比例修改视图左上角
			if (src.top < 0)
			{
				dst.top = (int) (dst.top + -src.top * s2);
				src.top = 0;
			}
			// 超过，则根据缩放比例设置视图右下角
			if (src.bottom > bHeight)
			{
				dst.bottom -= (src.bottom - bHeight) * s2;
				src.bottom = bHeight;
			}
			//画出图像
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Recomputed after each layout because the view's size may have changed.
		updateAspectRatio();
	}
	
	private void updateAspectRatio()
	{
		if (bitmap != null)
		{
			float viewAspectRatio = (float) getWidth() / getHeight();
			float bitmapAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			aspectRatio = bitmapAspectRatio / viewAspectRatio;
		}
	}
}
