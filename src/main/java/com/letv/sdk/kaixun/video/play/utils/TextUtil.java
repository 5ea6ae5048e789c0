package com.letv.sdk.kaixun.video.play.utils;

import com.letv.sdk.kaixun.video.LetvSdk;

/**
 * The SDK's strings, from the context LetvSdk holds.
 */
public class TextUtil {

	/** The string resource with its %s filled from args; a null arg shows as "". */
	public static String getFormattedString(int resId, Object... args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = args[i] == null ? "" : args[i];
		}
		return LetvSdk.getInstance().getContext().getString(resId, values);
	}

	public static String getString(int resId) {
		return LetvSdk.getInstance().getContext().getString(resId);
	}
}
