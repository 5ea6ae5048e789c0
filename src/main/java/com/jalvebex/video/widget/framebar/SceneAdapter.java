package com.jalvebex.video.widget.framebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Items are plain positions, so getItem and getItemId both return the position.
 */
public abstract class SceneAdapter extends BaseAdapter implements INavigatorHelper, ISceneIdentifier {
    protected int count;
    public KasGallery gallery;
    public ICache cache;
    public Context context;
    protected IDecoderHelper decoderHelper;
    public OnNavigatorListener listener;
    
    @Override
    public int getCount() {
        return count;
    }
    
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getSceneView(position, convertView, parent);
    }

    /**
     * Returns the next identifier whose thumbnail still needs decoding, or null when none is
     * pending or there is no cache.
     */
    @Override
    public BaseIdentifier getPendingIdentifier() {
        // get the cache if any and use it to find the identifier
        return cache != null ? cache.findLoadedIdentifier() : null;
    }

    @Override
    public Bitmap decodeBitmap(BaseIdentifier identifier) {
        // request the helper to perform the decoding of the identifier
        return decoderHelper != null ? decoderHelper.decode(identifier) : null;
    }
    
    /**
     * identifier must not be null, since its position is read whenever a cache is set.
     */
    public Bitmap getCachedBitmap(BaseIdentifier identifier) {
        // look into the cache for an already decoded bitmap
        return cache != null ? cache.getBitmap(identifier.getPosition()) : null;
    }
    
    @Override
    public void storeBitmap(BaseIdentifier identifier, Bitmap bitmap) {
        // add the given bitmap to the cache, if there is one
        if (cache != null) {
            cache.putBitmap(identifier.getPosition(), bitmap);
        }
    }
    
    @Override
    public void invalidateIdentifier(BaseIdentifier identifier) {
        // find the visible position
        final int firstPosition = gallery.getFirstVisiblePosition();
        final int position = identifier.getPosition();
        // get the view for the specified position
        final View view = gallery.getChildAt(position - firstPosition);
        // finally invalidate the view
        if (view != null) {
            // get the image view corresponding to the bitmap field
            final ImageView img = (ImageView) view.findViewById(getImageViewId());
            // get the decoded bitmap from the scene's cache
            final Bitmap bitmap = getCachedBitmap(identifier);
            if (img != null && bitmap != null) {
                // try to get the recyclable bitmap from the image view
                final BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
                if (drawable != null) {
                    // get the image bitmap
                    final Bitmap cacheBitmap = drawable.getBitmap();
                    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                        // use the bitmap to redraw using a canvas
                        cacheBitmap.eraseColor(Color.TRANSPARENT);
                        final Canvas canvas = new Canvas(cacheBitmap);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        // finally call invalidate method to force the view
                        // redrawing
                        img.invalidate();
                    }
                }
            }
        }
    }
    
    protected void onItemClick(KasAdapterView<?> parent, View view, int position, long id) {
        // obtain the identifier from the adapter
        if (listener != null) {
            listener.onItemClick(identifierAt(position));
        }
    }
    
    protected boolean onItemLongClick(KasAdapterView<?> parent, View view, int position, long id) {
        // obtain the identifier from the adapter
        if (listener != null) {
            listener.onItemLongClick(identifierAt(position));
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }
    
    /**
     * The default touch hooks return false, so touch events are not consumed.
     */
    protected boolean onTouchMove(View view, MotionEvent event) {
        return false;
    }
    
    protected boolean onTouchDown(View view, MotionEvent event) {
        return false;
    }
    
    protected boolean onTouchUp(View view, MotionEvent event) {
        return false;
    }
    
    protected void onChildAdded(View parent, View child) {
        // let's do nothing here
    }
    
    protected void onChildRemoved(View parent, View child) {
        // upon removal, always clear the child's animation
        if (child != null) {
            child.clearAnimation();
        }
    }
    
    protected void onScrollStart(View view) {
        if (listener != null) {
            listener.onScrollStart();
        }
    }
    
    protected void onScrollEnd(View view) {
        if (listener != null) {
            listener.onScrollEnd();
        }
    }
    
    protected void onScrolled(View view, int deltaX) {
        // upon scrolled we need to update the cache's range and notify it
        // for any needed action to be taken
        KasGallery kasGallery = (KasGallery) view;
        int firstIndex = kasGallery.getFirstVisiblePosition();
        int lastIndex = kasGallery.getLastVisiblePosition();
        if (cache != null) {
            // Each scroll step moves the cache range to the visible positions before listeners are
            // told.
            cache.updateRange(firstIndex, lastIndex);
        }
        if (listener != null) {
            listener.onScrolled(deltaX);
        }
    }
    
    protected void onPinch(float x, float y) {
        if (listener != null) {
            listener.onPinch(x, y);
        }
    }
    
    protected void onPinchEnd(float x, float y) {
        if (listener != null) {
            listener.onPinchEnd(x, y);
        }
    }
    
    protected void onZoomFinished() {
        if (listener != null) {
            listener.onZoomFinished();
        }
    }

    protected void onItemSelected(KasAdapterView<?> parent, View view, int position, long id) {
        // update the cache's range to the visible positions
        KasGallery kasGallery = (KasGallery) parent;
        int firstIndex = kasGallery.getFirstVisiblePosition();
        int lastIndex = kasGallery.getLastVisiblePosition();
        if (cache != null) {
            cache.updateRange(firstIndex, lastIndex);
        }
    }

    public static interface OnNavigatorListener {
        public void onItemClick(BaseIdentifier id);
        public void onItemLongClick(BaseIdentifier id);
        public void onScrollStart();
        public void onScrollEnd();
        public void onScrolled(int deltaX);
        public void onPinch(float x, float y);
        public void onPinchEnd(float x, float y);
        public void onZoomFinished();
    }
}
