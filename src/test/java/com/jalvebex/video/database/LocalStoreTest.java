package com.jalvebex.video.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvebex.video.MsgManager;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.UserProfile;
import com.jalvebex.video.providers.video.VideoProvider;
import com.jalvebex.video.scanner.Scanner_Manager;

/** The comment cache the comment screens read, and the local video scan with its provider. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static TimeLineItem line(String id, String text, String replyId)
	{
		TimeLineItem item = new TimeLineItem();
		item.lineId = id;
		item.lineType = "1";
		item.content = text;
		CommentItemInfo reply = new CommentItemInfo();
		reply.id = replyId;
		reply.content = "re " + text;
		item.comments.add(reply);
		return item;
	}

	@Test
	public void commentsAreStoredReadBackUpdatedAndTheirRepliesDropped()
	{
		DBManager_Comment db = (DBManager_Comment) DBManager_Comment.getInstance();
		ArrayList<TimeLineItem> lines = new ArrayList<TimeLineItem>();
		lines.add(line("7", "first", "r1"));
		lines.add(line("8", "second", "r2"));
		db.insertLine("42", "200", false, false, lines, 12);

		String table = DBManager_Comment.getTableName("42", "200");
		assertTrue(db.isTopicCached(table));
		assertFalse(db.isTopicCached(DBManager_Comment.getTableName("43", "200")));
		assertEquals(12, db.getCommentCount("42", "200"));

		db.setCurrentTable(table);
		assertEquals(2, db.getCount());
		TimeLineItem read = db.getComment(1);
		assertEquals("8", read.lineId);
		assertEquals("second", read.content);
		assertNull(db.getItem(2));

		read.content = "edited";
		db.updateComment(read, table);
		db.getCount();
		assertEquals("edited", db.getComment(1).content);
		assertEquals(12, db.getNewCommentCount("42", "200"));

		String replies = DBManager_Comment.getSubCommentTableName();
		assertEquals(2, db.countRows(replies));
		db.deleteSubComments("r1");
		assertEquals(1, db.countRows(replies));

		// the next page comes with the server's new total
		ArrayList<TimeLineItem> more = new ArrayList<TimeLineItem>();
		more.add(line("9", "third", "r3"));
		db.insertLine("42", "200", false, false, more, 15);
		assertEquals(15, db.getCommentCount("42", "200"));
	}

	@Test
	public void theScanRecordsTheVideoFilesAndTheProviderAnswersForThem() throws Exception
	{
		Robolectric.setupContentProvider(VideoProvider.class, "videolist");
		// the screens' message handler lives on the main thread, as the app's start makes it
		MsgManager.getInstance();
		File dir = tmp.newFolder("movies");
		File video = new File(dir, "clip.mp4");
		assertTrue(video.createNewFile());
		assertTrue(new File(dir, "notes.txt").createNewFile());

		ArrayList<String> dirs = new ArrayList<String>();
		dirs.add(dir.getPath());
		Scanner_Manager.startScan(RuntimeEnvironment.getApplication(), dirs);
		long end = System.currentTimeMillis() + 10000;
		while (Scanner_Manager.isScanning() && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertFalse(Scanner_Manager.isScanning());

		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri videos = Uri.parse("content://videolist/videos");
		Cursor c = cr.query(videos, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(video.getPath(), c.getString(c.getColumnIndex("path")));
		long id = c.getLong(c.getColumnIndex("_id"));
		c.close();

		ContentValues values = new ContentValues();
		values.put("resume_position", 3000);
		Uri one = Uri.withAppendedPath(videos, String.valueOf(id));
		assertEquals(1, cr.update(one, values, null, null));
		c = cr.query(one, null, null, null, null);
		c.moveToFirst();
		assertEquals(3000, c.getInt(c.getColumnIndex("resume_position")));
		c.close();
		assertEquals(1, cr.delete(one, null, null));
		assertEquals(0, cr.delete(one, null, null));
	}

	@Test
	public void aSavedProfileComesBackWithItsLists()
	{
		DBManager_UserProfile db = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
		UserProfile user = new UserProfile();
		user.userId = "u1";
		user.nickName = "Ann";
		ProfileItem favorites = new ProfileItem();
		favorites.type = "fav";
		ItemInfo item = new ItemInfo();
		item.itemId = "a9";
		favorites.items.add(item);
		user.profileItems.put("fav", favorites);
		db.updateMainUserProfile(user);

		UserProfile back = db.getUserProfile("u1");
		assertEquals("Ann", back.nickName);
		assertEquals("fav", back.profileKeys.get(0));
		assertEquals("a9", back.profileItems.get("fav").items.get(0).itemId);
		assertNull(db.getUserProfile("u2"));
	}
}
