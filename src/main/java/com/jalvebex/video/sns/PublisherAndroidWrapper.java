/*
 * Shares a local video by looking up videoId in MediaStore's external video table and opening the
 * system chooser with an ACTION_SEND intent for it; resume and stop do nothing and return 0.
 */
package com.jalvebex.video.sns;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvebex.video.R;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.log.Alog;

final class PublisherAndroidWrapper extends Publisher
{
	public final static String TAG=Alog.tag("VideoBox-PublisherAndroidWrapper");
	Uri uri = null;
	int videoId = 0;
	@Override
	public int resume()
	{
		return 0;
	}

	@Override
	public int start()
	{
		Alog.debug(TAG,"start");
		Uri uri = queryVideoUri(videoId);
		// A failed lookup is only logged; the chooser still opens, with a null stream extra.
		if (uri == null)
			Alog.warn(TAG, "Get uri failed!");
		Intent i = new Intent();
		i.setAction("android.intent.action.SEND");
		i.setType("video/*");
		i.putExtra(Intent.EXTRA_STREAM, uri);
		Inst.getInstance().config.activity.
		startActivity(Intent.createChooser(i, Inst.getInstance().config.activity.getString(R.string.str_publish_video)));
		return 0;
	}

	@Override
	public int stop()
	{
		return 0;
	}
	private Uri queryVideoUri(int videoId) {
        ContentResolver resolver = Inst.getInstance().config.context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media._ID + "=" + videoId, null, null);
        Uri uri = null;
        // Returns null when the query fails or finds no row, closing any cursor it got.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            return null;
        }
        cursor.moveToFirst();
        
        uri = uriFromCursor(cursor);
        cursor.close();

        return uri;
    }
	private static Uri uriFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        long id = cursor.getLong(idIndex);
        
        // Appends the row id to the external video URI, e.g. id 12 gives that URI ending in /12.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

}
