package com.jalvebex.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.xmpp.service.Contact;
import com.jalvebex.video.xmpp.utils.ResultInJoiningRoom;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatRoomTest
{
	@After
	public void clearServer()
	{
		System.clearProperty(Global.SERVER_SETTING);
	}

	/** Joining a room when no chat server answers on the server's host ends in the dialog's failure message. */
	@Test
	public void joinWithoutChatServerShowsConnectFailure() throws Exception
	{
		System.setProperty(Global.SERVER_SETTING, "http://127.0.0.1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MsgManager.getInstance();
		RoomInfo room = new RoomInfo();
		room.roomJid = "lobby@conference.127.0.0.1";
		room.roomType = "0";
		new KasJoinRoomDialog(activity, room, null).show4();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		String failed = activity.getString(R.string.str_failed_to_connect_to_room);
		long end = System.currentTimeMillis() + 20000;
		while (!failed.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	/** A room's address goes into a Uri with the user's nickname and comes back out of it whole. */
	@Test
	public void roomAddressRoundTripsThroughItsUri()
	{
		Uri uri = new Contact("lobby@conference.host/old", true).buildUri("游客 1?2/3");
		Contact back = new Contact(uri);
		assertEquals("lobby@conference.host", back.getJID());
		assertEquals("游客 1?2/3", back.getNickname());
		assertEquals(uri, back.buildUri("游客 1?2/3"));
		Contact user = new Contact(new Contact("friend@host", false).buildUri("phone"));
		assertEquals("friend@host", user.getJID());
		assertFalse(user.buildUri("x").toString().contains("?join"));
	}

	/** A failed join is told by the room's error code, and a room that never answers by NO_RESPONSE. */
	@Test
	public void joinResultsPickTheirMessages()
	{
		assertEquals(404, ResultInJoiningRoom.getResult(new XMPPException(new XMPPError(XMPPError.Condition.item_not_found))));
		assertEquals(ResultInJoiningRoom.NO_RESPONSE, ResultInJoiningRoom.getResult(new XMPPException("No response from server.")));
		assertEquals(R.string.str_room_not_exist, ResultInJoiningRoom.getMessageId(404));
		assertEquals(R.string.str_no_right_to_operate, ResultInJoiningRoom.getMessageId(407));
		assertEquals(R.string.str_nickname_conflict, ResultInJoiningRoom.getMessageId(409));
		assertEquals(R.string.str_no_response_from_server, ResultInJoiningRoom.getMessageId(ResultInJoiningRoom.NO_RESPONSE));
		assertEquals(R.string.str_unknow_error, ResultInJoiningRoom.getMessageId(500));
	}
}
