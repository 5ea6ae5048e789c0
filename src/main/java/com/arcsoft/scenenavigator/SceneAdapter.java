/*
 * Adapts an ArcGallery to an item count and routes its click, move, selection, pinch and touch
 * callbacks into overridable protected methods, forwarding most of them to an optional
 * OnNavigatorListener. Thumbnails go through an ICache keyed by position and an IDecoderHelper,
 * and the INavigatorHelper methods let a decoding thread find an unloaded item, decode it, cache
 * it and draw it into its visible view. setDecoderHelper, enableMemoryCache and setDecoding act
 * only before the adapter is set on the gallery, which the first setItemCount does. Later
 * setItemCount calls reset the cache and the decoder instead. Gallery movement and selection keep
 * the cache window in step with the visible children.
 */
package com.arcsoft.scenenavigator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Base adapter for the navigator gallery. It registers itself as listener on
 * an ArcGallery, keeps thumbnails in an optional memory cache and can run a
 * background decoding thread.
 */

public abstract class SceneAdapter extends BaseAdapter implements
		INavigatorHelper, ISceneIdentifier {

	/**
	 * Must be an Activity when the gallery is found by id in attachToGallery, because of the cast
	 * there.
	 */
	protected Context context = null;

	// link to gallery
	protected ArcGallery gallery;

	/**
	 * Used only when no gallery is passed in; a value of 0 or below disables the lookup.
	 */
	protected int galleryId = 0;

	// width of image item
	protected int itemWidth;

	// height of image item
	protected int itemHeight;

	// number of image items
	protected int itemCount = 0;

	// thumbnail decoder helper
	protected IDecoderHelper decoderHelper = null;

	/**
	 * True while decoding is enabled through setDecoding; the runnable is started by setItemCount,
	 * not here.
	 */
	protected boolean decoding = false;
	protected DecodingRunnable decodingRunnable = null;
	/**
	 * Only enableMemoryCache checks this flag; setItemCount still creates its default cache.
	 */
	protected boolean memoryCacheDisabled = false;

	protected ICache memoryCache = null;

	protected OnNavigatorListener navigatorListener = null;

	/**
	 * Each listener below only forwards to a protected method, so subclasses change behaviour by
	 * overriding those methods.
	 */
	private final ArcAdapterView.OnItemClickListener itemClickListener = new ArcAdapterView.OnItemClickListener() {
		@Override
		public void onClickItem(ArcAdapterView<?> av, View v, int position, long id) {
			onItemClick(av, v, position, id);
		}
	};

	private final ArcAdapterView.OnItemLongClickListener itemLongClickListener = new ArcAdapterView.OnItemLongClickListener() {
		@Override
		public boolean onLongClickItem(ArcAdapterView<?> parent, View v, int position, long id) {
			return onItemLongClick(parent, v, position, id);
		}
	};

	private final ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
		@Override
		public void onChildViewAdded(View parent, View child) {
			onChildViewAdded2(parent, child);
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
			onChildViewRemoved2(parent, child);
		}
	};

	private final ArcGallery.OnGalleryMoveListener galleryMoveListener = new ArcGallery.OnGalleryMoveListener() {
		@Override
		public void onMovingStarted(View gallery) {
			onGalleryMoveStart(gallery);
		}

		@Override
		public void onMovingStopped(View gallery) {
			onGalleryMoveEnd(gallery);
		}

		@Override
		public void onMoving(View gallery, int position) {
			onGalleryMoved(gallery, position);
		}
	};

	private final ArcGallery.OnPinchZoomGestureListener pinchZoomListener = new ArcGallery.OnPinchZoomGestureListener() {

		@Override
		public void onZoom(float scaleFactorX, float scaleFactorY) {
			onPinchZoom(scaleFactorX, scaleFactorY);
		}

		@Override
		public void onZoomEnd(float scaleFactorX, float scaleFactorY) {
			onPinchZoomEnd(scaleFactorX, scaleFactorY);
		}

		@Override
		public void onGestureEnd() {
			onPinchGestureEnd();
		}
	};

	/**
	 * Registered with no overridden callbacks.
	 */
	private final ArcGallery.OnChildRelocationListener childRelocationListener = new ArcGallery.OnChildRelocationListener() {
	};

	private final ArcAdapterView.OnItemSelectedListener itemSelectedListener = new ArcAdapterView.OnItemSelectedListener() {

		@Override
		public void onSelectItem(ArcAdapterView<?> av, View v, int position, long id) {
			onItemSelected(av, v, position, id);
		}

		@Override
		public void onSelectNothing(ArcAdapterView<?> av) {
		}

	};

	/**
	 * ACTION_MOVE goes to onTouchMove and ACTION_DOWN to onTouchDown, while ACTION_UP and
	 * ACTION_CANCEL both go to onTouchUp. Any other action returns false without a hook.
	 */
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return event.getAction() == MotionEvent.ACTION_MOVE ? onTouchMove(v,
					event) : event.getAction() == MotionEvent.ACTION_DOWN ? onTouchDown(
					v, event)
					: event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL ? onTouchUp(
							v, event) : false;
		}
	};

	/**
	 * Looks the gallery up by galleryId in the context Activity during attachToGallery.
	 */
	public SceneAdapter(Context context, int galleryId, int itemWidth,
			int itemHeight) {
		this.context = context;
		this.galleryId = galleryId;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		attachToGallery();
	}

	public SceneAdapter(Context context, ArcGallery gallery, int itemWidth,
			int itemHeight) {
		this.context = context;
		this.gallery = gallery;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		attachToGallery();
	}

	// Public functions

	public void setNavigatorListener(OnNavigatorListener listener) {
		navigatorListener = listener;
	}

	/**
	 * Ends any fling, quits the decoding thread, disposes the decoder and recycles the cache
	 * bitmaps, then drops the gallery reference. Requires gallery to be non-null when called.
	 */
	public void release() {
		stopFling();

		if (decoding && decodingRunnable != null) {
			decodingRunnable.quit();
			decodingRunnable = null;
		}
		if (decoderHelper != null) {
			decoderHelper.dispose();
			decoderHelper = null;
		}
		if (memoryCache != null) {
			memoryCache.recycleBitmaps();
			memoryCache = null;
		}

		// Child bitmaps are recycled and cleared from their ImageViews only when the gallery is
		// not visible.
		if (gallery.getVisibility() != View.VISIBLE) {
			int childCount = gallery.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childView = gallery.getChildAt(i);
				if (childView != null) {
					ImageView imageView = (ImageView) childView
							.findViewById(getImageViewId());
					if (imageView != null) {
						BitmapDrawable drawable = (BitmapDrawable) imageView
								.getDrawable();
						if (drawable != null) {
							Bitmap bitmap = drawable.getBitmap();
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
						imageView.setImageBitmap(null);
					}
				}
			}
		}

		gallery = null;
	}

	public void setDecoderHelper(IDecoderHelper helper) {
		// Ignored once the gallery already has an adapter.
		if (gallery == null || gallery.getAdapter() == null) {
			decoderHelper = helper;
		}
	}

	public void enableMemoryCache(int cacheSize, int bitmapWidth,
			int bitmapHeight, Bitmap.Config bitmapConfig) {
		// The first configuration wins; later calls do nothing while a cache exists.
		if (!memoryCacheDisabled && (gallery == null || gallery.getAdapter() == null)) {
			if (memoryCache == null) {
				memoryCache = new MemoryCache();
				memoryCache.configure(cacheSize, bitmapWidth, bitmapHeight,
						bitmapConfig);
				memoryCache.setSceneIdentifier(this);
			}
		}
	}

	/**
	 * Does nothing, not even store the count, when no gallery is attached.
	 */
	public void setItemCount(int value, boolean fullClear) {
		if (gallery != null) {
			int oldItemCount = itemCount;
			itemCount = value;

			// On the first call the adapter is attached to the gallery;
			// afterwards the cache and the decoder are reset.
			if (gallery.getAdapter() == null) {
				if (decoderHelper != null)
					decoderHelper.initialize();
				if (memoryCache == null) {
					memoryCache = new MemoryCache();
					// The default cache holds 10 item-sized ARGB_8888 thumbnails.
					memoryCache.configure(10, itemWidth, itemHeight,
							Bitmap.Config.ARGB_8888);
					memoryCache.setSceneIdentifier(this);
				}

				gallery.setAdapter(this);
			} else {
				if (memoryCache != null)
					memoryCache.invalidateAll(fullClear);

				if (decoderHelper != null) {
					// The decoder is disposed and reinitialized so it starts fresh for the new
					// data.
					decoderHelper.dispose();
					decoderHelper.initialize();
				}

				notifyDataSetChanged();

				int first = gallery.getFirstVisiblePosition();
				int last = gallery.getLastVisiblePosition();
				// The cache window is refreshed here only when the count is unchanged.
				if (memoryCache != null && oldItemCount == itemCount)
					memoryCache.setVisibleRange(first, last);
			}

			// Starts the decoding thread when it is not alive, for example on the first
			// setItemCount after setDecoding(true).
			if (decoding && decodingRunnable != null && !decodingRunnable.isAlive())
				decodingRunnable.start();
		}
	}

	// Pauses or resumes the decoding thread.
	public void setPaused(boolean pausing) {
		if (decoding && decodingRunnable != null)
			decodingRunnable.pause(pausing);
	}

	public void stopFling() {
		if (gallery != null)
			gallery.forceEndFling(true);
	}

	// BaseAdapter implementation

	@Override
	public int getCount() {
		return this.itemCount;
	}

	@Override
	public Object getItem(int position) {
		// The item and its id are both the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	@Override
	public BaseIdentifier findUnloadedIdentifier() {
		return (memoryCache != null) ? memoryCache.findUnloadedIdentifier()
				: null;
	}

	@Override
	public Bitmap loadBitmap(BaseIdentifier identifier) {
		return (decoderHelper != null) ? decoderHelper.decode(identifier) : null;
	}

	public Bitmap getCachedBitmap(BaseIdentifier identifier) {
		// The cache is keyed by position only, so the rest of the identifier is not used for this
		// lookup.
		return (memoryCache != null) ? memoryCache.getBitmap((identifier
				.getPosition())) : null;
	}

	@Override
	public void cacheBitmap(BaseIdentifier identifier, Bitmap bitmap) {
		if (memoryCache != null)
			memoryCache.putBitmap(identifier.getPosition(), bitmap);
	}

	@Override
	public void showBitmap(BaseIdentifier identifier) {
		// The child index is the position minus the first visible position; with first 12 and
		// position 15 it is child 3, and it is null when the item is off screen.
		int first = gallery.getFirstVisiblePosition();
		int position = (identifier.getPosition());
		View itemView = gallery.getChildAt(position - first);
		if (itemView != null) {
			ImageView imageView = (ImageView) itemView.findViewById(getImageViewId());
			Bitmap srcBitmap = getCachedBitmap(identifier);
			if (imageView != null && srcBitmap != null) {
				BitmapDrawable drawable = (BitmapDrawable) imageView
						.getDrawable();
				if (drawable != null) {
					Bitmap bitmap = drawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						// Draws the cached pixels into the ImageView's current bitmap in place, so
						// that bitmap must be mutable for the Canvas.
						bitmap.eraseColor(0x0);
						Canvas canvas = new Canvas(bitmap);
						canvas.drawBitmap(srcBitmap, 0, 0, null);
						imageView.invalidate();
					}
				}
			}
		}
	}

	// Local methods

	protected void onItemClick(ArcAdapterView<?> parent, View view, int position, long id) {
		if (this.navigatorListener != null)
			this.navigatorListener.onItemClicked(getIdentifier(position));
	}

	protected boolean onItemLongClick(ArcAdapterView<?> parent, View view, int position, long id) {
		if (this.navigatorListener != null)
			this.navigatorListener.onItemLongClicked(getIdentifier(position));
		// Returning false leaves the long click unconsumed.
		return false;
	}

	protected void onChildViewAdded2(View parent, View child) {
	}

	protected void onChildViewRemoved2(View parent, View child) {
		if (child != null) {
			child.clearAnimation();
		}
	}

	protected void onGalleryMoveStart(View view) {
		if (this.navigatorListener != null)
			this.navigatorListener.onMoveStart();
	}

	protected void onGalleryMoveEnd(View view) {
		if (this.navigatorListener != null)
			this.navigatorListener.onMoveEnd();
	}

	protected void onGalleryMoved(View view, int firstVisiblePosition) {
		// The cache window comes from the gallery's first and last visible positions, not from the
		// argument, which is only passed to the listener.
		ArcGallery gallery = (ArcGallery) view;
		int first = gallery.getFirstVisiblePosition();
		int last = gallery.getLastVisiblePosition();
		if (memoryCache != null) {
			memoryCache.setVisibleRange(first, last);
		}

		if (this.navigatorListener != null)
			this.navigatorListener.onItemPositionChanged(firstVisiblePosition);
	}

	protected void onPinchZoom(float scaleFactorX, float scaleFactorY) {
		if (this.navigatorListener != null)
			this.navigatorListener.onPinchZoom(scaleFactorX, scaleFactorY);
	}

	protected void onPinchZoomEnd(float scaleFactorX, float scaleFactorY) {
		if (this.navigatorListener != null)
			this.navigatorListener.onPinchZoomEnd(scaleFactorX, scaleFactorY);
	}

	protected void onPinchGestureEnd() {
		if (this.navigatorListener != null)
			this.navigatorListener.onPinchGestureEnd();
	}

	protected void onItemSelected(ArcAdapterView<?> parent, View view, int position, long id) {
		ArcGallery gallery = (ArcGallery) parent;
		int first = gallery.getFirstVisiblePosition();
		int last = gallery.getLastVisiblePosition();
		if (memoryCache != null) {
			memoryCache.setVisibleRange(first, last);
		}
	}

	protected void attachToGallery() {
		// The lookup runs only when no gallery was given, a context exists and galleryId is
		// positive.
		if (gallery == null && context != null && galleryId > 0)
			gallery = (ArcGallery) ((Activity) context)
					.findViewById(galleryId);
		if (gallery != null) {
			gallery.setFocusable(true);
			gallery.setLongClickable(false);
			gallery.setOnItemClickListener(itemClickListener);
			gallery.setOnItemLongClickListener(itemLongClickListener);
			gallery.setOnHierarchyChangeListener(hierarchyChangeListener);
			gallery.setOnGalleryMoveListener(galleryMoveListener);
			gallery.setOnChildRelocationListener(childRelocationListener);
			gallery.setOnItemSelectedListener(itemSelectedListener);
			gallery.setOnPinchZoomGestureListener(pinchZoomListener);
			gallery.setOnTouchListener(touchListener);
			// The child width is set only when it is positive; the remaining settings are applied
			// each time.
			if (itemWidth > 0)
				gallery.setChildWidth(itemWidth);
			gallery.setCenterLocked(false);
			gallery.setAllowedIdlySpaceOnMove(false, 0, 0);
			gallery.interceptTouchEventOnMoving(true);
			gallery.disallowDispatchPress(true);
		}
	}

	/**
	 * The touch hooks return false by default, so the gallery still handles the event.
	 */
	protected boolean onTouchMove(View v, MotionEvent event) {
		return false;
	}

	protected boolean onTouchDown(View v, MotionEvent event) {
		return false;
	}

	protected boolean onTouchUp(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Acts only before the adapter is set. Enabling creates or reuses the runnable and attaches
	 * this adapter as its helper; disabling quits it and drops it.
	 */
	protected void setDecoding(boolean value) {
		if (gallery == null || gallery.getAdapter() == null) {
			if (value) {
				if (!decoding || decodingRunnable == null) {
					decoding = value;
					if (decodingRunnable == null) {
						decodingRunnable = new DecodingRunnable();
					}
					decodingRunnable.attachHelper(this);
				}
			} else {
				if (decoding || decodingRunnable != null) {
					decoding = value;
					if (decodingRunnable != null) {
						decodingRunnable.quit();
						decodingRunnable = null;
					}
				}
			}
		}
	}

	// Callbacks reporting the gallery state
	public interface OnNavigatorListener {
		/**
		 * Receives the first visible position reported by the gallery's move callback.
		 */
		void onItemPositionChanged( int firstVisiblePosition);

		void onMoveStart();

		void onMoveEnd();

		void onItemClicked(BaseIdentifier identifier);

		void onItemLongClicked(BaseIdentifier identifier);

		void onPinchZoom(float scaleFactorX, float scaleFactorY);

		void onPinchZoomEnd(float scaleFactorX, float scaleFactorY);

		void onPinchGestureEnd();
	}
}
