/*
 * Feeds a gallery an endless-looking strip of thumbnails: the reported count is Integer.MAX_VALUE
 * and every position wraps onto the item list, whose entries getView casts to VideoNode to get a
 * thumbnail URL for an HttpThumbnailView.
 */
package com.jalvebex.video.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;

import java.util.ArrayList;

public class AdvGalleryAdapter extends BaseAdapter {
	Context context = null;
	Gallery gallery = null;
	public ArrayList<Object> items = null;

	public AdvGalleryAdapter(Context context, ArrayList<Object> items,Gallery gallery) {
		this.context = context;
		this.items = items;
		this.gallery = gallery;
	}

	@Override
	public int getCount() {
		// The count does not depend on the list size, so the gallery can scroll almost without
		// end.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Positions wrap modulo the list size, e.g. position 7 with 3 items maps to index 1, so
		// the list must be non-empty.
		return (items == null)?null:items.get(position%items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parenView) {
		HttpThumbnailView imageView = null;
		if (null != items) {
			// A new view is built on every call and convertView is never reused.
			imageView = new HttpThumbnailView(context);
			if (imageView != null) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
				String imageUrl = ((VideoNode)getItem(position)).mstrThumbUri;
				// Starts loading the thumbnail URL together with the local cache path KasUtil
				// gives for it, passing the post drawable resource.
				imageView.loadView(imageUrl, null, KasUtil.getLocalCachePath(imageUrl), null, null, R.drawable.post);
			}
		}

		return imageView;
	}
	
	/**
	 * After this, getItem and getView both return null.
	 */
	public void clearItems(){ 
		if(items != null){
			items = null;
		}
	}



}
