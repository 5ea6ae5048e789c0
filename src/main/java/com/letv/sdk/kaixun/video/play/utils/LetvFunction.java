package com.letv.sdk.kaixun.video.play.utils;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The album rules of the episode list: its order, its pages, whether it is sold.
 */
public class LetvFunction {

	/** Album style of a series whose newest episode comes first (variety shows). */
	public static final int STYLE_LATEST_FIRST = 2;
	/** Album style of a paid album. */
	public static final int STYLE_PAY = 3;

	/** The list's order type the requests send: 1 newest first, 0 in episode order. */
	public static int toOrderType(int style) {
		return style == STYLE_LATEST_FIRST ? 1 : 0;
	}

	/** The album's order key, "-1" (the server's default) when it gives none. */
	public static String toOrderKey(String order) {
		return TextUtils.isEmpty(order) ? "-1" : order;
	}

	public static boolean isPayStyle(int style) {
		return style == STYLE_PAY;
	}

	/** The videos the viewer made favourites, and those handed to the partner to download. */
	private static final Set<Long> collected = new HashSet<Long>();
	private static final Set<Long> downloaded = new HashSet<Long>();

	public static synchronized boolean isCollected(long id) {
		return collected.contains(id);
	}

	public static synchronized void setCollected(long id, boolean isCollected) {
		if (isCollected) {
			collected.add(id);
		} else {
			collected.remove(id);
		}
	}

	public static synchronized boolean isDownloaded(long id) {
		return downloaded.contains(id);
	}

	public static synchronized void setDownloaded(long id) {
		downloaded.add(id);
	}

	/** How many pages of pageSize hold total items. */
	public static int getPageCount(int total, int pageSize) {
		if (total <= 0 || pageSize <= 0) {
			return 0;
		}
		return (total + pageSize - 1) / pageSize;
	}
}
