package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;

/**
 * The help-and-about and legal pages that the settings screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingPagesTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	@Config(application = com.jalvebex.video.VideoBoxApp.class, qualifiers = "w360dp-h640dp")
	public void aPlayQualityPickedFromTheSettingsRowShowsThereAndIsKeptOnReopening() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		MainPagesTest.tapCell(MainPagesTest.await(box, 0, box.getString(R.string.str_menu_play_setting)));
		ActivityController<Activity_Setting> setting = Robolectric.buildActivity(Activity_Setting.class, shadowOf(box).getNextStartedActivity()).setup();
		MainPagesTest.tapCell(MainPagesTest.drawn(((ListView) setting.get().findViewById(R.id.setting_list)).getChildAt(1)));
		// the picker lists the qualities as plain choices: no folder's New folder, no row's edit pencil (unset, its tap failed)
		Dialog picker = ShadowDialog.getLatestDialog();
		assertFalse(picker.findViewById(R.id.rl_new_folder).isShown());
		ListView qualities = (ListView) picker.findViewById(R.id.lv_folders);
		for (int i = 0; i < qualities.getChildCount(); i++)
			assertFalse(qualities.getChildAt(i).findViewById(R.id.iv_edit_icon).isShown());
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(qualities, 0, box.getString(R.string.STR_SOURCE_SUPER))));
		MainPagesTest.drawn(picker.findViewById(R.id.btn_left)).performClick();
		String row = box.getString(R.string.setting_choose_source) + "(" + box.getString(R.string.STR_SOURCE_SUPER) + ")";
		MainPagesTest.drawn(MainPagesTest.await(setting.get(), R.id.tv_setting, row));
		setting.pause().stop().destroy();
		MainPagesTest.tapCell(MainPagesTest.await(box, 0, box.getString(R.string.str_menu_play_setting)));
		Activity_Setting again = Robolectric.buildActivity(Activity_Setting.class, shadowOf(box).getNextStartedActivity()).setup().get();
		MainPagesTest.drawn(MainPagesTest.await(again, R.id.tv_setting, row));
		assertEquals("super", again.getSharedPreferences("com_jalvebex_videoshow_prefs", 0).getString("choose_source", null));
	}

	@Test
	@Config(application = com.jalvebex.video.VideoBoxApp.class, qualifiers = "w360dp-h640dp")
	public void aSwipeRangeAndADownloadCountPickedStayWhenTheirDialogsAreOpenedAgainAndClosedWithOk() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		String seek = box.getString(R.string.setting_maxtouchseek) + "(" + box.getString(R.string.touchSeek_5min) + ")";
		String count = box.getString(R.string.setting_maxdownload_thread) + "(3)";
		for (int pass = 0; pass < 2; pass++)
		{
			MainPagesTest.tapCell(MainPagesTest.await(box, 0, box.getString(R.string.str_menu_play_setting)));
			ActivityController<Activity_Setting> setting = Robolectric.buildActivity(Activity_Setting.class, shadowOf(box).getNextStartedActivity()).setup();
			// the first time a choice is tapped; the next time the dialog opens on it and OK keeps it
			pick(setting.get(), 10, pass == 0 ? box.getString(R.string.touchSeek_5min) : null);
			MainPagesTest.drawn(MainPagesTest.await(setting.get(), R.id.tv_setting, seek));
			pick(setting.get(), 3, pass == 0 ? box.getString(R.string.maxdownload_3) : null);
			MainPagesTest.drawn(MainPagesTest.await(setting.get(), R.id.tv_setting, count));
			setting.pause().stop().destroy();
		}
		assertEquals("300", box.getSharedPreferences("com_jalvebex_videoshow_prefs", 0).getString("touchseek_max", null));
		assertEquals(3, box.getSharedPreferences("com_jalvebex_videoshow_prefs", 0).getInt("download_max", 0));
	}

	/** Taps the settings row at the position (scrolled to), then the dialog's choice (none: only OK). */
	private static void pick(Activity_Setting setting, int row, String choice) throws Exception
	{
		ListView rows = (ListView) setting.findViewById(R.id.setting_list);
		rows.setSelection(row);
		shadowOf(android.os.Looper.getMainLooper()).idle(); // laid out
		MainPagesTest.tapCell(MainPagesTest.drawn(rows.getChildAt(row - rows.getFirstVisiblePosition())));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (choice != null)
			MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(dialog.getWindow().getDecorView(), R.id.tv_folder_name, choice)));
		MainPagesTest.drawn(dialog.findViewById(R.id.btn_left)).performClick();
	}

	@Test
	@Config(application = com.jalvebex.video.VideoBoxApp.class, qualifiers = "w360dp-h640dp")
	public void moreSettingsWeiboRowSaysWhatItsTapOpens() throws Exception
	{
		// side menu -> More settings: the row's drawn words name the Weibo page that its tap offers to open
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setAndroidVersionInfo(android.os.Build.VERSION.SDK_INT,
				com.jalvebex.video.utils.KasUtil.getVersionName(org.robolectric.RuntimeEnvironment.getApplication())); // the guide seen before
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		// the side menu, opened by a finger drawn to the right across the page
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++)
			box.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, i == 0 ? 0 : i == 10 ? 1 : 2, 20 + 25 * i, 600, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		MainPagesTest.finger(MainPagesTest.await(box, 0, box.getString(R.string.str_menu_other_setting)));
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class, shadowOf(box).getNextStartedActivity()).setup().get();
		TextView title = (TextView) MainPagesTest.drawn(MainPagesTest.await(setting, R.id.tv_setting, box.getString(R.string.setting_weibo)));
		TextView summary = (TextView) MainPagesTest.drawn(((View) title.getParent()).findViewById(R.id.tv_infos_setting));
		MainPagesTest.finger(title);
		android.content.Intent chooser = shadowOf(setting).getNextStartedActivity();
		android.content.Intent opened = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getData().getHost(), opened.getData().getHost().contains("weibo"));
		assertEquals(title.getText().toString(), chooser.getCharSequenceExtra(android.content.Intent.EXTRA_TITLE).toString());
		assertTrue(title.getText() + " / " + summary.getText(), title.getText().toString().contains("Weibo") && summary.getText().toString().contains("Weibo"));
	}

	@Test
	public void aboutShowsTheVersionOnTheHelpTab()
	{
		Activity_About about = Robolectric.buildActivity(Activity_About.class).setup().get();
		String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
		assertTrue(version.startsWith(about.getString(R.string.s_videobox_version)));
		// the help tab is the one selected on opening
		assertTrue(about.findViewById(R.id.tv_help).isSelected());
		assertFalse(about.findViewById(R.id.tv_about).isSelected());
		// the title closes the page
		about.findViewById(R.id.tv_title).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void copyrightShowsTheLegalText()
	{
		Activity_Copyright page = Robolectric.buildActivity(Activity_Copyright.class).setup().get();
		assertEquals(page.getString(R.string.setting_legal_state),
			((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(page.getString(R.string.str_copyright_content),
			((TextView) page.findViewById(R.id.tv_content)).getText().toString());
	}
}
