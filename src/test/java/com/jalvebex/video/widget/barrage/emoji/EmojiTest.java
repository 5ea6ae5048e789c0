package com.jalvebex.video.widget.barrage.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

/** An emoji group on disk read into the panel, and emoji texts typed into a comment. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest
{
	@Test
	public void groupIsReadAndEmojiTextTurnsIntoOneImage() throws Exception
	{
		File group = new File(EmojiManager.emojiDir, "1");
		group.mkdirs();
		FileWriter list = new FileWriter(new File(group, "emoji.xml"));
		list.write("<emojis><emoji><name>smile.png</name><value>[smile]</value></emoji></emojis>");
		list.close();
		FileOutputStream png = new FileOutputStream(new File(group, "smile.png"));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		// the manager is made once per process; an earlier test may have read an empty folder
		java.lang.reflect.Field made = EmojiManager.class.getDeclaredField("instance");
		made.setAccessible(true);
		made.set(null, null);
		EmojiManager manager = EmojiManager.getInstance();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && manager.getCategoryKeys().isEmpty();) {
			Thread.sleep(10);
		}
		List<Emojicon> emojis = manager.getEmojiList(1);
		assertEquals(2, emojis.size());
		assertEquals("[smile]", emojis.get(0).getValue());
		assertEquals("backspace", emojis.get(1).getValue());

		EmojiconEditText edit = new EmojiconEditText(RuntimeEnvironment.getApplication());
		edit.setText("hi");
		edit.setSelection(2);
		EmojiManager.inputEmoji(edit, emojis.get(0));
		assertEquals("hi[smile]", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		// an emoji counts as one against the input limit
		assertEquals(3, manager.getTextLength(edit.getText()));

		// backspace takes the whole emoji, then single characters
		EmojiManager.deleteBackward(edit);
		assertEquals("hi", edit.getText().toString());
		EmojiManager.deleteBackward(edit);
		assertEquals("h", edit.getText().toString());
		assertTrue(manager.getEmojiFiles(EmojiManager.emojiDir).get(1).endsWith("emoji.xml"));
	}
}
