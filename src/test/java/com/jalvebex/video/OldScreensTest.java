package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.interfaces.ITask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The older screens: SearchView's recent-query suggestions and the inbox page's exit prompt. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest
{
	private static final String AUTHORITY = "com.jalvebex.video.SuggestionProvider";

	public static List<String> suggestions(Context context)
	{
		List<String> all = new ArrayList<String>();
		Uri uri = Uri.parse("content://" + AUTHORITY + "/search_suggest_query");
		try (Cursor c = context.getContentResolver().query(uri, null, null, new String[] { "" }, null))
		{
			while (c != null && c.moveToNext())
				all.add(c.getString(c.getColumnIndex("suggest_text_1")));
		}
		return all;
	}

	@Test
	public void aSearchPastSixRecentQueriesDropsTheOldestFromTheSuggestions() throws Exception
	{
		Robolectric.setupContentProvider(SearchSuggestionSampleProvider.class, AUTHORITY);
		List<String> recent = VideoBox.getRecentQueries();
		recent.clear();
		recent.addAll(Arrays.asList("a1", "b2", "c3", "d4", "e5", "f6"));
		SearchView page = Robolectric.buildActivity(SearchView.class).setup().get();
		((AutoCompleteTextView) page.findViewById(R.id.search_edit)).setText("g7");
		page.findViewById(R.id.search_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("b2", "c3", "d4", "e5", "f6", "g7"), recent);
		List<String> saved = suggestions(page);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && saved.size() < 6;)
		{
			Thread.sleep(20);
			saved = suggestions(page);
		}
		assertEquals(6, saved.size());
		assertTrue(saved.containsAll(recent));
		recent.clear();
	}

	private static String backPrompt(InBoxPage page)
	{
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.dismiss();
		return message;
	}

	@Test
	public void theInboxBackPromptSaysExitWhileADownloadIsHeldElseQuit() throws Exception
	{
		InBoxPage page = Robolectric.buildActivity(InBoxPage.class).setup().get();
		assertEquals(page.getString(R.string.quit), backPrompt(page));

		VideoNode node = new VideoNode();
		node.id = 71;
		ITask task = InBoxVideoManager.getInstance().download(node);
		try
		{
			assertEquals(page.getString(R.string.exit), backPrompt(page));
		}
		finally
		{
			// The engine's removeTask can't parse the key download() gave (a full path), so the
			// test takes its task out of the engine's map itself.
			java.lang.reflect.Field tasks = com.jalvebex.video.engine.BaseVideoManager.class.getDeclaredField("downloadTasks");
			tasks.setAccessible(true);
			((java.util.Map<?, ?>) tasks.get(InBoxVideoManager.getInstance())).values().remove(task);
		}
		assertEquals(page.getString(R.string.quit), backPrompt(page));
	}
}
