package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.widget.TextView;

import com.jalvebex.video.R;

/**
 * The help-and-about and legal pages that the settings screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingPagesTest
{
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
