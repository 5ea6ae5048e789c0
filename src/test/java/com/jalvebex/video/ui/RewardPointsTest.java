package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;

/** The reward-points screen stays behind its sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardPointsTest
{
	static Button firstButton(View v)
	{
		if (v instanceof Button)
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				Button b = firstButton(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	@Test
	public void rewardPageAsksForSignInAndOpensTheTokenPageOnlyForItsOwnLoginResult() throws Exception
	{
		String page = "http://127.0.0.1/mall/item?id=7&x=1";
		Activity_RewardPoints reward = Robolectric.buildActivity(Activity_RewardPoints.class,
				new Intent().putExtra("url", page)).setup().get();
		// the mall answers that no one is signed in: its sign-in link reaches the app's login
		firstButton(reward.findViewById(android.R.id.content)).performClick();
		Intent login = shadowOf(reward).getNextStartedActivity();
		assertEquals(Activity_UserLogin.class.getName(), login.getComponent().getClassName());
		assertEquals(153, login.getIntExtra("requestCode", 0));
		assertNull(shadowOf(reward).getNextStartedActivity());
		// a login finished for another request, or failed, opens nothing
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN, 0, 128, 0));
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN, -1, 153, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(reward).getNextStartedActivity());
		assertFalse(reward.isFinishing());
		// its own login result opens the page with the token, handing back the page that asked
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN, 0, 153, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(reward).getNextStartedActivity();
		assertEquals(Activity_RewardPoints.class.getName(), next.getComponent().getClassName());
		String url = next.getStringExtra("url");
		assertTrue(url, url.contains("duiba/index.htm?token="));
		assertTrue(url, url.endsWith("&redirectUrl=" + URLEncoder.encode(page, "UTF-8")));
		assertTrue(reward.isFinishing());
	}
}
