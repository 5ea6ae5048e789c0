package com.jalvebex.video.ui.capture.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvebex.video.ui.capture.imagezoom.utils.IDisposable;

/**
 * An ImageView that shows its picture through a base matrix (how the picture is fitted to the
 * view, chosen by the DisplayType) and a user matrix on top of it (zoom and pan). The zoom stays
 * between a minimum and a maximum; -1 for either means the default (1 and 4 times, or more for a
 * picture larger than the view).
 */
public class ImageViewTouchBase extends ImageView implements IDisposable
{
	public enum DisplayType
	{
		/** the picture keeps its own size */
		NONE,
		/** the picture is scaled, up or down, to fit the view */
		FIT_TO_SCREEN,
		/** the picture is scaled down to fit the view, never up */
		FIT_IF_BIGGER
	}

	protected Matrix		baseMatrix		= new Matrix();
	protected Matrix		userMatrix		= new Matrix();
	private final Matrix	displayMatrix	= new Matrix();
	private final float[]	values			= new float[9];
	protected DisplayType	displayType		= DisplayType.FIT_TO_SCREEN;
	private float			minZoom			= -1f;
	private float			maxZoom			= -1f;
	private Matrix			pendingMatrix	= null;

	public ImageViewTouchBase(Context context)
	{
		this(context, null);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type)
	{
		if (type != displayType)
		{
			displayType = type;
			requestLayout();
			layoutImage();
		}
	}

	public DisplayType getDisplayType()
	{
		return displayType;
	}

	/**
	 * Shows the bitmap. matrix, when not null, is the starting zoom and pan; minZoom and maxZoom
	 * bound the zoom, -1 for the default.
	 */
	public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom)
	{
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		pendingMatrix = matrix == null ? null : new Matrix(matrix);
		super.setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
		layoutImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
		{
			layoutImage();
		}
	}

	private void layoutImage()
	{
		Drawable d = getDrawable();
		if (d == null || getWidth() <= 0 || getHeight() <= 0)
		{
			return;
		}
		computeBaseMatrix(d, baseMatrix);
		userMatrix.reset();
		if (pendingMatrix != null)
		{
			userMatrix.set(pendingMatrix);
			pendingMatrix = null;
		}
		applyMatrix();
	}

	private void computeBaseMatrix(Drawable d, Matrix m)
	{
		float viewW = getWidth();
		float viewH = getHeight();
		float w = d.getIntrinsicWidth();
		float h = d.getIntrinsicHeight();
		m.reset();
		if (w <= 0 || h <= 0)
		{
			return;
		}
		float scale = 1f;
		if (displayType == DisplayType.FIT_TO_SCREEN || (displayType == DisplayType.FIT_IF_BIGGER && (w > viewW || h > viewH)))
		{
			scale = Math.min(viewW / w, viewH / h);
		}
		m.postScale(scale, scale);
		m.postTranslate((viewW - w * scale) / 2f, (viewH - h * scale) / 2f);
	}

	protected void applyMatrix()
	{
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(userMatrix);
		setImageMatrix(displayMatrix);
	}

	/** The zoom of the user matrix: 1 is the fitted picture. */
	public float getScale()
	{
		userMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getMinScale()
	{
		return minZoom > 0 ? minZoom : 1f;
	}

	public float getMaxScale()
	{
		if (maxZoom > 0)
		{
			return maxZoom;
		}
		Drawable d = getDrawable();
		if (d == null || getWidth() <= 0 || getHeight() <= 0)
		{
			return 4f;
		}
		float fit = Math.max(d.getIntrinsicWidth() / (float) getWidth(), d.getIntrinsicHeight() / (float) getHeight());
		return Math.max(4f, fit * 4f);
	}

	/** Zooms to scale (kept within the bounds) around the point (centerX, centerY). */
	public void zoomTo(float scale, float centerX, float centerY)
	{
		scale = Math.max(getMinScale(), Math.min(getMaxScale(), scale));
		float delta = scale / getScale();
		userMatrix.postScale(delta, delta, centerX, centerY);
		center();
		applyMatrix();
	}

	public void panBy(float dx, float dy)
	{
		userMatrix.postTranslate(dx, dy);
		center();
		applyMatrix();
	}

	/**
	 * Keeps the picture on the view: a side smaller than the view is centred on it, a larger side
	 * may not leave a gap at its edges.
	 */
	protected void center()
	{
		Drawable d = getDrawable();
		if (d == null)
		{
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(userMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		float dx = shift(rect.left, rect.right, getWidth());
		float dy = shift(rect.top, rect.bottom, getHeight());
		userMatrix.postTranslate(dx, dy);
	}

	static float shift(float start, float end, float size)
	{
		float length = end - start;
		if (length < size)
		{
			return (size - length) / 2f - start;
		}
		if (start > 0)
		{
			return -start;
		}
		if (end < size)
		{
			return size - end;
		}
		return 0f;
	}

	/** Lets go of the picture. */
	public void dispose()
	{
		setImageDrawable(null);
	}
}
