package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;
import com.jalvebex.video.ui.Activity_Setting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the main screen sets going at the start, as the launcher opens it, against the replacement server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Rule
	public final ServerRule server = new ServerRule(VideoServer.VIDEO_PORT, VideoServer.USER_PORT, VideoServer.UPDATE_PORT);

	/** The system's sticky network broadcast, with Wi-Fi connected. */
	private static void wifiOn(Activity activity)
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list row that shows the text. */
	private static void tapRow(Activity activity, String text)
	{
		shadowOf(Looper.getMainLooper()).idle();
		View cell = find(activity.getWindow().getDecorView(), text);
		while (!(cell.getParent() instanceof AdapterView))
			cell = (View) cell.getParent();
		AdapterView<?> list = (AdapterView<?>) cell.getParent();
		int position = list.getPositionForView(cell);
		list.performItemClick(cell, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text)
	{
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (find(((ViewGroup) view).getChildAt(i), text) != null)
				return find(((ViewGroup) view).getChildAt(i), text);
		return null;
	}

	@Test
	public void checkVersionOnWifiAsksTheServerAndOffersItsNewerVersion() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		wifiOn(box);
		tapRow(box, box.getString(R.string.str_menu_other_setting));
		Intent opened = shadowOf(box).getNextStartedActivity();
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class, opened).setup().get();
		tapRow(setting, setting.getString(R.string.setting_checkversion));
		for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null
				|| ShadowDialog.getLatestDialog().findViewById(R.id.text_update_title) == null); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.update_dialog_msg, "1.1"),
				((TextView) dialog.findViewById(R.id.text_update_title)).getText().toString());
		assertEquals("Faster album pages and a new player menu.",
				((TextView) dialog.findViewById(R.id.text_update_change_log)).getText().toString());
	}
}
