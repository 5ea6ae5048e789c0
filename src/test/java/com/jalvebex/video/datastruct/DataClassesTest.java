package com.jalvebex.video.datastruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalvebex.video.sns.SharesImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The data classes' own rules: what crosses an intent intact, and how a share's state reads. */
@RunWith(RobolectricTestRunner.class)
public class DataClassesTest
{
	@Test
	public void playItemAndMatchNotifiesCrossAnIntent()
	{
		PlayItem play = new PlayItem();
		play.albumId = "12";
		play.id = "34";
		play.itemType = "1";
		play.pageUri = "http://127.0.0.1/p";
		play.playMode = 2;
		play.sdi = "site";
		play.videoIndex = 5;
		play.webUri = null;
		WatchingNotify match = new WatchingNotify();
		match.matchId = "m1";
		match.name = "final";
		match.startTime = "1700000000";
		ArrayList<WatchingNotify> matches = new ArrayList<WatchingNotify>();
		matches.add(match);
		Intent intent = new Intent();
		intent.putExtra("com.jalvebex.video.playitem", play);
		intent.putParcelableArrayListExtra("matchnotifylist", matches);

		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		received.setExtrasClassLoader(PlayItem.class.getClassLoader());
		parcel.recycle();

		PlayItem got = received.getParcelableExtra("com.jalvebex.video.playitem");
		assertEquals("12", got.albumId);
		assertEquals("34", got.id);
		assertEquals("1", got.itemType);
		assertEquals("http://127.0.0.1/p", got.pageUri);
		assertEquals(2, got.playMode);
		assertEquals("site", got.sdi);
		assertEquals(5, got.videoIndex);
		assertEquals(null, got.webUri);
		ArrayList<WatchingNotify> gotMatches = received.getParcelableArrayListExtra("matchnotifylist");
		assertEquals(1, gotMatches.size());
		assertEquals("m1", gotMatches.get(0).matchId);
		assertEquals("final", gotMatches.get(0).name);
		assertEquals("1700000000", gotMatches.get(0).startTime);
	}

	@Test
	public void shareStatesFollowTheTransferCodes()
	{
		assertTrue(SharesImp.isShareSucceeded(200));
		assertTrue(SharesImp.isFinished(200));
		assertFalse(SharesImp.isShareFailed(200));
		assertTrue(SharesImp.isShareFailed(491));
		assertTrue(SharesImp.isFinished(491));
		assertFalse(SharesImp.isShareSucceeded(491));
		assertFalse(SharesImp.isFinished(191));
		assertFalse(SharesImp.isShareFailed(192));
	}
}
