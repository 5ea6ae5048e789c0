package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.ui.Activity_NewOnlineSummary;
import com.jalvebex.video.ui.Activity_Setting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the main screen sets going at the start, as the launcher opens it, against the replacement server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Rule
	public final ServerRule server = new ServerRule(VideoServer.VIDEO_PORT, VideoServer.USER_PORT, VideoServer.UPDATE_PORT);

	private ActivityController<VideoBox> launcher;

	/** The main screen as the launcher opens it. */
	private VideoBox start()
	{
		launcher = Robolectric.buildActivity(VideoBox.class).setup();
		return launcher.get();
	}

	@After
	public void stop()
	{
		// the main screen's events end with it, so the next test's screen starts its own
		launcher.destroy();
		Config.setCurrentUser(null);
	}

	/** The system's sticky network broadcast, with Wi-Fi connected. */
	private static void wifiOn(Activity activity)
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view that shows the text, once it shows (within 10 s). */
	private static View await(Activity activity, String text) throws InterruptedException
	{
		View view = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && view == null; Thread.sleep(50))
		{
			shadowOf(Looper.getMainLooper()).idle();
			view = find(activity.getWindow().getDecorView(), text);
		}
		return view;
	}

	/** Taps the list row that shows the text. */
	private static void tapRow(Activity activity, String text) throws InterruptedException
	{
		View cell = await(activity, text);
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
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
	public void anAlbumsDownloadOnWifiGoesFromTheEpisodePickerToTheDownloadConfirmation() throws Exception
	{
		Config.setCurrentUser(new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac"));
		VideoBox box = start();
		wifiOn(box);
		box.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.parse("file:///sdcard")));
		tapRow(box, "Garden Street");
		Activity_NewOnlineSummary album = Robolectric.buildActivity(Activity_NewOnlineSummary.class, shadowOf(box).getNextStartedActivity()).setup().get();
		await(album, "Neighbours on one street through four seasons.");
		// the user's favourite mark in (Favourite's picture), the head's buttons stay drawn whole at their row
		server.await(com.jalvebex.video.interfaces.IMsg.TYPE.TYPE_ISFAVORITE_COMPLETE);
		for (int id : new int[] { R.id.btn_play, R.id.btn_download, R.id.btn_like, R.id.btn_good, R.id.btn_bad })
			MainPagesTest.drawn(album.findViewById(id));
		album.findViewById(R.id.btn_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		((AdapterView<?>) picker.findViewById(R.id.lv_content)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format(album.getString(R.string.str_check_downloadlist), 1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void checkVersionOnWifiAsksTheServerAndOffersItsNewerVersion() throws Exception
	{
		VideoBox box = start();
		wifiOn(box);
		tapRow(box, box.getString(R.string.str_menu_other_setting));
		Intent opened = shadowOf(box).getNextStartedActivity();
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class, opened).setup().get();
		tapRow(setting, setting.getString(R.string.setting_checkversion));
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() == null
				|| ShadowDialog.getLatestDialog().findViewById(R.id.text_update_title) == null);)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.update_dialog_msg, "1.1"),
				((TextView) dialog.findViewById(R.id.text_update_title)).getText().toString());
		assertEquals("Faster album pages and a new player menu.",
				((TextView) dialog.findViewById(R.id.text_update_change_log)).getText().toString());
		// OK is the button that updates; Cancel closes the dialog
		assertEquals(setting.getString(R.string.str_ok), ((TextView) dialog.findViewById(R.id.btn_left)).getText().toString());
		TextView cancel = (TextView) dialog.findViewById(R.id.btn_right);
		assertEquals(setting.getString(R.string.str_cancel), cancel.getText().toString());
		cancel.performClick();
		assertTrue(!dialog.isShowing());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theNewVersionsOkDownloadsItOnAFreshStartAndAsksTheInstallerForIt() throws Exception
	{
		VideoBox box = start();
		wifiOn(box);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		box.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.parse("file:///sdcard")));
		tapRow(box, box.getString(R.string.str_menu_other_setting));
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class, shadowOf(box).getNextStartedActivity()).setup().get();
		tapRow(setting, setting.getString(R.string.setting_checkversion));
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() == null
				|| ShadowDialog.getLatestDialog().findViewById(R.id.text_update_title) == null); Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		// the device reads the downloaded file as this app's package, signed as the installed one
		android.content.pm.PackageManager pm = setting.getPackageManager();
		android.content.pm.PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(setting.getPackageName());
		installed.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("0a0b") };
		java.io.File apk = new java.io.File(KasGlobalDef.storageRoot + "/jalvebex/" + setting.getPackageName() + ".apk");
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), installed);
		MainPagesTest.drawn(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left)).performClick();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && shadowOf(setting).peekNextStartedActivity() == null; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File("stubs/server-files/videobox-1.1.apk").toPath()),
				java.nio.file.Files.readAllBytes(apk.toPath())));
	}
}
