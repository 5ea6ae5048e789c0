/*
 * Turns a video into a scrollable strip of frame thumbnails, built on the scene navigator adapter.
 * Each position stands for a time, duration × position ÷ count ms. That time is the identifier's
 * data, which taps, scene matching and the cache all use. Decoded frames arrive through
 * cacheBitmap, which clips each one to the mask and frames it before caching; getItemView then
 * draws the cached frame or the empty border. Thumb gestures on an ArcGalleryEx become scrub
 * callbacks in ms, because the thumb's range is set to the duration.
 */
package com.jalvebex.video.widget;

import android.content.Context;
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

import com.arcsoft.scenenavigator.BaseIdentifier;
import com.arcsoft.scenenavigator.SceneAdapter;
import com.jalvebex.video.R;

/**
 * The timeline of the local player: one frame of the video per item, each at the time its
 * position stands for, with a thumb on the gallery to scrub through the video.
 */
public class FramebarAdapter extends SceneAdapter
{
	/**
	 * Callbacks for the owner of the bar. The navigator's gesture callbacks get empty defaults, so
	 * an implementer writes only the scrub and lifecycle events it needs.
	 */
	public interface OnFramebarListener extends SceneAdapter.OnNavigatorListener
	{
		public void onScrubStarted(ArcGalleryEx g);

		/**
		 * relative_ms is the thumb's progress, which runs from 0 up to the duration set as its
		 * max.
		 */
		public void onScrubMoved(ArcGalleryEx g, int relative_ms);

		public void onScrubFinished(ArcGalleryEx g);

		public void onFramebarReady();

		public void onPositionSelected(int iMilSecs);

		public void onFramebarReleased();

		public void onFlingStarted(float xvel, float yvel);

		public void onFlingFinished(float xvel, float yvel);

		public void onSceneEntered(BaseIdentifier id);

		public void onSceneLeft(BaseIdentifier id);

		public void onSceneCleared();

		@Override
		default void onItemPositionChanged(int firstVisiblePosition)
		{
		}

		@Override
		default void onMoveStart()
		{
		}

		@Override
		default void onMoveEnd()
		{
		}

		/** A tapped frame selects the time it stands for. */
		@Override
		default void onItemClicked(BaseIdentifier identifier)
		{
			// The data is the Integer ms that getIdentifier stored, so a tap on position 3 of 12
			// in a 60000 ms video selects 15000.
			onPositionSelected((Integer) identifier.getData());
		}

		@Override
		default void onItemLongClicked(BaseIdentifier identifier)
		{
		}

		@Override
		default void onPinchZoom(float scaleFactorX, float scaleFactorY)
		{
		}

		@Override
		default void onPinchZoomEnd(float scaleFactorX, float scaleFactorY)
		{
		}

		@Override
		default void onPinchGestureEnd()
		{
		}
	}

	/**
	 * Length of the video in ms: the thumb's max, and the span that the positions divide evenly.
	 */
	private int				duration;
	private BitmapDrawable	frameDrawable;
	/**
	 * Shape that each decoded frame is clipped to, centred inside the border.
	 */
	private BitmapDrawable	maskDrawable;
	private Bitmap			placeholderBitmap;
	/**
	 * One paint is reused for every masked draw; its xfermode is set only for the frame draw and
	 * then cleared.
	 */
	private Paint			maskPaint;

	/** Runs once the gallery laid its frames out, so the cache knows which ones to decode. */
	private Runnable							onLayoutListener		= new Runnable()
	{
		@Override
		public void run()
		{
			// Either the gallery or the cache may be null, so each is checked before use.
			if (gallery != null)
			{
				int firstPos = gallery.getFirstVisiblePosition();
				int lastPos = gallery.getLastVisiblePosition();

				if (memoryCache != null)
					memoryCache.setVisibleRange(firstPos, lastPos);
			}
		}
	};

	private ArcGalleryEx.OnThumbChangeListener	onThumbChangeListener	= new ArcGalleryEx.OnThumbChangeListener()
	{
		@Override
		public void onThumbReleased(ArcGalleryEx g)
		{
			// Thumb events are forwarded only to an OnFramebarListener, as a plain navigator
			// listener has no scrub callbacks.
			if (navigatorListener != null && navigatorListener instanceof OnFramebarListener)
			{
				((OnFramebarListener) navigatorListener).onScrubFinished(g);
			}
		}

		@Override
		public void onThumbPressed(ArcGalleryEx g)
		{
			if (navigatorListener != null && navigatorListener instanceof OnFramebarListener)
			{
				((OnFramebarListener) navigatorListener).onScrubStarted(g);
			}
		}

		@Override
		public void onProgressChanged(ArcGalleryEx g, int progress)
		{
			// progress is in ms, since setMax(duration) made the thumb's range the video's length.
			if (navigatorListener != null && navigatorListener instanceof OnFramebarListener)
			{
				((OnFramebarListener) navigatorListener).onScrubMoved(g, progress);
			}
		}
	};

	/**
	 * galleryId names the ArcGalleryEx of the activity; duration is the video's length in ms, the
	 * thumb's full range; framesWidth, when above 0, is the width the frames take before layout.
	 */
	public FramebarAdapter(Context context, int galleryId, int itemWidth, int itemHeight, int duration, int framesWidth)
	{
		super(context, galleryId, itemWidth, itemHeight);
		this.duration = duration;
		frameDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.image_content_frame1);
		maskDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.image_content_frame_mask1);
		// Bounds are set once to the intrinsic size, so each draw lands at 0,0 at full size;
		// cacheBitmap places the mask by translating the canvas instead.
		frameDrawable.setBounds(0, 0, frameDrawable.getIntrinsicWidth(), frameDrawable.getIntrinsicHeight());
		maskDrawable.setBounds(0, 0, maskDrawable.getIntrinsicWidth(), maskDrawable.getIntrinsicHeight());
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Until its frame is decoded an item shows the empty frame border.
		placeholderBitmap = Bitmap.createBitmap(frameDrawable.getIntrinsicWidth(), frameDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		frameDrawable.draw(new Canvas(placeholderBitmap));
		// The thumb exists only on an ArcGalleryEx; with another gallery the bar still shows
		// frames but reports no scrubbing.
		if (gallery instanceof ArcGalleryEx)
		{
			ArcGalleryEx g = (ArcGalleryEx) gallery;
			g.setOnThumbChangeListener(onThumbChangeListener);
			g.setMax(duration);
			if (framesWidth > 0)
				g.setTempGalleryWidth(framesWidth);
		}
	}

	/** The frames are decoded by decoder on the decoding thread. */
	public void setFrameDecoder(FrameDecoder decoder)
	{
		setDecoderHelper(decoder);
		// A null decoder also turns decoding off.
		setDecoding(decoder != null);
	}

	public void initThumbnails(int count, int width, int height, Bitmap.Config config)
	{
		enableMemoryCache(count, width, height, config);
	}

	public void setOnFramebarListener(OnFramebarListener listener)
	{
		setNavigatorListener(listener);
	}

	public void setFrameCount(int count, boolean fullClear)
	{
		setItemCount(count, fullClear);
		// Posted rather than run now, so the visible range is read on a later pass of the UI
		// thread, after the new count is laid out.
		if (gallery != null)
			gallery.post(onLayoutListener);
		if (navigatorListener instanceof OnFramebarListener)
		{
			// On a full clear the listener hears onSceneCleared before onFramebarReady, so it can
			// drop old scene state first.
			if (fullClear)
				((OnFramebarListener) navigatorListener).onSceneCleared();
			((OnFramebarListener) navigatorListener).onFramebarReady();
		}
	}

	/** Frames are decoded only while the bar is active. */
	public void setActive(boolean active)
	{
		setPaused(!active);
	}

	/** Moves the thumb to the playing time, in ms. */
	public void setCurrentPosition(int msec)
	{
		if (gallery instanceof ArcGalleryEx)
			((ArcGalleryEx) gallery).setProgress(msec);
	}

	@Override
	public void release()
	{
		// Read before super.release() so that onFramebarReleased still reaches the listener the
		// bar had, whatever release does to the field.
		OnNavigatorListener listener = navigatorListener;
		// Drops a pending visible-range update so it does not run against a released adapter.
		if (gallery != null)
			gallery.removeCallbacks(onLayoutListener);
		super.release();
		if (listener instanceof OnFramebarListener)
			((OnFramebarListener) listener).onFramebarReleased();
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent)
	{
		View view = View.inflate(context, R.layout.framebar_item, null);
		if (view == null)
			return null;

		ImageView img = (ImageView) view.findViewById(R.id.ImageView_Content_Thumbnail);

		Bitmap bitmap = null;
		Bitmap tmp = null;

		int frameWidth = frameDrawable.getIntrinsicWidth();
		int frameHeight = frameDrawable.getIntrinsicHeight();

		// Each call builds a new frame-sized bitmap, and the cached frame is drawn into it rather
		// than shown directly.
		bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);

		// When no cached bitmap comes back, the empty border is shown instead.
		tmp = getCachedBitmap(getIdentifier(position));
		if (tmp != null)
			canvas.drawBitmap(tmp, 0, 0, null);
		else if (placeholderBitmap != null)
			canvas.drawBitmap(placeholderBitmap, 0, 0, null);

		img.setImageBitmap(bitmap);
		return view;
	}

	@Override
	public int getImageViewId()
	{
		return R.id.ImageView_Content_Thumbnail;
	}

	// maps a position to a time proportional to the duration
	@Override
	public BaseIdentifier getIdentifier(int position)
	{
		int msec = duration;
		int count = getCount();

		// The product is taken as long so that duration × position cannot overflow int; with 0
		// items every position maps to 0 ms. For example, 90000 ms and 30 items put position 7 at
		// 21000 ms.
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
	public boolean isSameScene(BaseIdentifier a, BaseIdentifier b)
	{
		// Two nulls match; a single null matches nothing.
		if (a == null || b == null)
			return (a == b);

		int seconds1 = (Integer) a.getData();
		int seconds2 = (Integer) b.getData();

		// The values are the ms times from getIdentifier. A negative first time never matches;
		// otherwise times up to 10 apart count as one scene, so 15000 and 15010 match but 15011
		// does not.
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
			// Centres the mask inside the border: a 120×90 frame with a 100×70 mask gives left 10
			// and top 10.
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
			canvas.drawBitmap(bm, left, top, maskPaint);
			maskPaint.setXfermode(null);
			// The decoded bitmap is recycled here, so a caller must not use bm after passing it
			// in.
			bm.recycle();

			// draw border
			canvas.save();
			canvas.translate(0, 0);
			// The border is drawn last so it sits over the picture's edges.
			frameDrawable.draw(canvas);
			canvas.restore();

			canvas.save(Canvas.ALL_SAVE_FLAG);
		}
		else
		{
			// With no decoded frame, the item gets a black bitmap the size of the frame.
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.BLACK);
		}

		super.cacheBitmap(identifier, bmp);
		bmp.recycle();
	}
}
