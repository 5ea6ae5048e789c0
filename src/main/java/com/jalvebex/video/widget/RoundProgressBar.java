/*
 * A View that draws a circular progress indicator. It draws a full ring in roundColor, then an arc
 * or pie slice in roundProgressColor covering progress out of max. For the ring style it also
 * draws a centered percentage label. Colors, sizes, max, text visibility and style come from the
 * RoundProgressBar styleable attributes with fallback defaults. setProgress clamps the value and
 * triggers a redraw.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jalvebex.video.R;

public class RoundProgressBar extends View {

	private Paint paint;

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;

	private int max;
	private int progress;
	private boolean textVisible;

	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();

		// Attributes are read by index, so the indices below must match the declaration order of
		// the RoundProgressBar styleable.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(0, 0xFFFF0000);// 圆环颜色
		roundProgressColor = a.getColor(1, 0xFF00FF00);// 圆环进度颜色
		textColor = a.getColor(3, 0xFF00FF00);// 字体颜色
		textSize = a.getDimension(4, 15);// 字体大小
		roundWidth = a.getDimension(2, 3);// 圆环宽度
		max = a.getInteger(5, 100);// 最大进度
		textVisible = a.getBoolean(6, true);// 是否显示中间的进度
		style = a.getInt(7, 0);// 进度的风格

		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both the x and y of the center come from the width alone; the height is never consulted.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// The radius is inset by half the stroke so the ring fits inside the width: width 100 and
		// stroke 10 give centre 50 and radius 45.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(roundColor); // 设置最外层圆弧的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// Truncated to a whole percent: progress 37 with max 200 gives 18.5, drawn as 18%.
		int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
		float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		// The label is drawn only for the ring style and only once the percent is above zero.
		if (textVisible && percent != 0 && style == 0) {
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
		}

		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(roundProgressColor); // 设置圆环的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		switch (style) {
		case 0: // 空心圆弧
			paint.setStyle(Paint.Style.STROKE);
			// Angles run clockwise from three o'clock, so 90 starts the arc at the bottom. The
			// sweep uses integer division: 37 of 200 gives 66 degrees, and a max of 0 throws
			// ArithmeticException here.
			canvas.drawArc(oval, 90, 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		case 1: // 实心扇形
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(oval, 90, 360 * progress / max, true, paint); // 根据进度画饼状图
			break;
		}
	}

	public void setProgress(int progress) {
		// Negative values throw; values above max are clamped to max, so the check that follows
		// always passes.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if(progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			invalidate();
		}
	}
}
