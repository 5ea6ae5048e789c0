package com.letv.sdk.kaixun.video.play.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages outside the player.
 */
public class UIControllerUtils {

	/** Opens url in the browser; nothing when none can. */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
