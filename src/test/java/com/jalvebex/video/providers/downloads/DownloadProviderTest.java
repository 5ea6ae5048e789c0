package com.jalvebex.video.providers.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvebex.video.database.SQLite_Download;

import java.util.ArrayList;

/** The cached downloads as DBManager_Download keeps them through the "videocache" provider. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest
{
	private ContentResolver resolver;

	@Before
	public void setUp()
	{
		Robolectric.setupContentProvider(DownloadProvider.class, "videocache");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private Uri add(String account, int vid)
	{
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("vid_onserver", vid);
		values.put("title", "clip " + vid);
		values.put("status", 192);
		return resolver.insert(SQLite_Download.CONTENT_URI, values);
	}

	private int count(String where, String... args)
	{
		Cursor c = resolver.query(SQLite_Download.CONTENT_URI, new String[] { "_id" }, where, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void downloadsAreAddedFoundUpdatedAndRemoved() throws Exception
	{
		Uri first = add("me", 7);
		Uri second = add("me", 8);
		add("other", 7);
		assertEquals("downloads", first.getPathSegments().get(0));
		assertEquals(1, count("account = ? and vid_onserver = \"7\"", "me"));

		ContentValues done = new ContentValues();
		done.put("status", 200);
		assertEquals(1, resolver.update(first, done, null, null));
		assertEquals(1, count("status = 200"));
		assertEquals(0, resolver.update(second, done, "account = ?", new String[] { "other" }));

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(SQLite_Download.CONTENT_URI)
				.withSelection("_id =? ", new String[] { second.getLastPathSegment() }).build());
		resolver.applyBatch("videocache", ops);
		assertEquals(1, count("account = ?", "me"));
		assertEquals(1, resolver.delete(SQLite_Download.CONTENT_URI, "account = ?", new String[] { "me" }));
		assertEquals(1, count(null));
		assertEquals("vnd.android.cursor.item/download", resolver.getType(first));
	}

	@Test
	public void otherUrisAreRefused()
	{
		try
		{
			resolver.insert(Uri.withAppendedPath(SQLite_Download.CONTENT_URI, "3"), new ContentValues());
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
		try
		{
			resolver.query(Uri.parse("content://videocache/shares"), null, null, null, null);
			fail();
		}
		catch (UnsupportedOperationException expected)
		{
		}
		Cursor c = resolver.query(Uri.withAppendedPath(SQLite_Download.CONTENT_URI, "99"), null, null, null, null);
		assertFalse(c.moveToFirst());
		c.close();
		assertTrue(count(null) == 0);
	}
}
