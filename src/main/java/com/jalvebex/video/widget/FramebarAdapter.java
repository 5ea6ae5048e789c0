package com.jalvebex.video.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvebex.video.R;
import com.jalvebex.video.widget.framebar.BaseIdentifier;
import com.jalvebex.video.widget.framebar.KasGallery;
import com.jalvebex.video.widget.framebar.SceneAdapter;

public class FramebarAdapter extends SceneAdapter
{
	public interface OnFramebarListener extends SceneAdapter.OnNavigatorListener
	{
		public void onThumbStart(KasGalleryEx g);

		public void onThumbMove(KasGalleryEx g, int progress);

		public void onThumbStop(KasGalleryEx g);
	}

	private int				duration;
	private BitmapDrawable	frameDrawable;
	private BitmapDrawable	maskDrawable;
	private Bitmap			placeholderBitmap;
	private Paint			maskPaint;

	private KasGallery.OnLayoutListener			onLayoutListener		= new KasGallery.OnLayoutListener()
	{
		@Override
		public void onGalleryLayout(View main)
		{
			if (gallery != null)
			{
				int firstPos = gallery.getFirstVisiblePosition();
				int lastPos = gallery.getLastVisiblePosition();

				gallery.enableLayout(false);

				if (cache != null)
					cache.setVisibleRange(firstPos, lastPos);
			}
		}
	};

	private KasGalleryEx.OnThumbChangeListener	onThumbChangeListener	= new KasGalleryEx.OnThumbChangeListener()
	{
		@Override
		public void onThumbReleased(KasGalleryEx g)
		{
			// Thumb events reach only OnFramebarListener listeners. Plain navigator listeners skip
			// them.
			if (listener != null && listener instanceof OnFramebarListener)
			{
				((OnFramebarListener) listener).onThumbStop(g);
			}
		}

		@Override
		public void onThumbPressed(KasGalleryEx g)
		{
			if (listener != null && listener instanceof OnFramebarListener)
			{
				((OnFramebarListener) listener).onThumbStart(g);
			}
		}

		@Override
		public void onProgressChanged(KasGalleryEx g, int progress)
		{
			if (listener != null && listener instanceof OnFramebarListener)
			{
				((OnFramebarListener) listener).onThumbMove(g, progress);
			}
		}
	};

	@Override
	public View getView2(int position, View convertView, ViewGroup parent)
	{
		View view = View.inflate(context, R.layout.framebar_item, null);
		if (view == null)
			return null;

		ImageView img = (ImageView) view.findViewById(R.id.ImageView_Content_Thumbnail);

		Bitmap bitmap = null;
		Bitmap tmp = null;

		// The tile is sized to the frame, which matches the size of bitmaps built by cacheBitmap.
		int frameWidth = frameDrawable.getIntrinsicWidth();
		int frameHeight = frameDrawable.getIntrinsicHeight();

		bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);

		tmp = getCachedBitmap(getIdentifier(position));
		if (tmp != null)
			canvas.drawBitmap(tmp, 0, 0, null);
		else if (placeholderBitmap != null)
			canvas.drawBitmap(placeholderBitmap, 0, 0, null);

		img.setImageBitmap(bitmap);
		return view;
	}

	@Override
	public int getThumbnailViewId()
	{
		return R.id.ImageView_Content_Thumbnail;
	}

	// maps a position to a time proportional to the duration
	@Override
	public BaseIdentifier getIdentifier(int position)
	{
		// Uses long math so duration * position cannot overflow int. For example, duration 600000,
		// position 3 and count 10 give 180000. An empty adapter maps every position to 0.
		int msec = duration;
		int count = getCount();

		if (count > 0)
			msec = (int) ((long) duration * position / count);
		else
			msec = 0;

		return new BaseIdentifier(position, new Integer(msec));
	}

	@Override
	public boolean isValid(BaseIdentifier identifier)
	{
		return true;
	}

	@Override
	public boolean isNearby(BaseIdentifier a, BaseIdentifier b)
	{
		// A null only matches another null.
		if (a == null || b == null)
			return (a == b);

		// These hold the values made by getIdentifier, so the 10 below is in the same unit. A
		// negative first value is never nearby.
		int seconds1 = (Integer) a.getValue();
		int seconds2 = (Integer) b.getValue();

		if (seconds1 < 0)
			return false;

		return (Math.abs(seconds1 - seconds2) <= 10);
	}

	@Override
	public void cacheBitmap(BaseIdentifier identifier, Bitmap bm)
	{
		int width = frameDrawable.getIntrinsicWidth();
		int height = frameDrawable.getIntrinsicHeight();
		int maskWidth = maskDrawable.getIntrinsicWidth();
		int maskHeight = maskDrawable.getIntrinsicHeight();
		Bitmap bmp = null;

		if (bm != null)
		{
			// Centers the mask inside the frame. For example, a 100x80 frame and a 90x70 mask give
			// left 5 and top 5.
			int left = (width - maskWidth) / 2;
			int top = (height - maskHeight) / 2;

			// make mask
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.save();
			canvas.translate(left, top);
			maskDrawable.draw(canvas);
			canvas.restore();

			// src image
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// SRC_IN keeps thumbnail pixels only where the mask drew alpha, so the thumbnail takes
			// the mask's shape.
			canvas.drawBitmap(bm, left, top, maskPaint);
			maskPaint.setXfermode(null);
			// The caller's bitmap is recycled here and must not be used after this call.
			bm.recycle();

			// draw border
			canvas.save();
			canvas.translate(0, 0);
			// The border is drawn last so it sits over the masked thumbnail.
			frameDrawable.draw(canvas);
			canvas.restore();

			canvas.save(Canvas.ALL_SAVE_FLAG);
		}
		else
		{
			// With no source bitmap, a black tile of frame size is cached.
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.BLACK);
		}

		super.cacheBitmap(identifier, bmp);
		bmp.recycle();
	}
}
