/*
 * Caches child-view lookups per list row. A SparseArray kept as the row view's tag maps each id to
 * its child, so findViewById runs once per id per row view.
 */
package com.jalvebex.video.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * <p>
 * Title:ViewHolder
 * </p>
 * <p>
 * Description: 缓存View,用于解决ListView的通过View找到相应的Child
 * </p>
 */

public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View convertView, int res) {
		// The row view's tag must be unset or hold this SparseArray; any other tag fails the cast.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View view = views.get(res);
		if (view == null) {
			view = convertView.findViewById(res);
			views.put(res, view);
		}
		return (T) view;

	}

}
