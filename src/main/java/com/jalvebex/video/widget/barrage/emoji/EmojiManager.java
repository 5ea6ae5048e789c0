package com.jalvebex.video.widget.barrage.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.widget.EditText;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the emoji groups found under emojiDir (one numbered folder a group, each with its xml list
 * and images; groups 1 and 2 come as 1.zip and 2.zip from the assets), and turns emoji texts in a
 * comment into images.
 */
public class EmojiManager
{
	public static final String emojiDir = KasGlobalDef.appDir + ".emoji";
	private static final String[] assetZips = { "1.zip", "2.zip" };
	private static EmojiManager instance = null;

	private final Map<String, String> textMap = new HashMap<String, String>();
	private final SparseArray<List<Emojicon>> emojiGroups = new SparseArray<List<Emojicon>>();
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private boolean emojiShown = false;

	public static synchronized EmojiManager getInstance()
	{
		if (instance == null) {
			instance = new EmojiManager();
			instance.load(KasConfigManager.application);
		}
		return instance;
	}

	/** Unpacks the asset groups not yet on disk, then reads every group's list. */
	private void load(Context context)
	{
		if (context != null) {
			for (int i = 0; i < assetZips.length; i++) {
				try {
					new File(emojiDir).mkdirs();
					FileUtils.copyAssetFile(context, assetZips[i], emojiDir);
					File group = new File(emojiDir, String.valueOf(i + 1));
					if (!group.exists()) {
						FileUtils.unzipFile(new File(emojiDir, assetZips[i]), group.getPath());
					}
				} catch (IOException e) {
					// the app carries no such group
				}
			}
		}
		// read before the first caller builds its emoji panel from the groups
		new ParserTask(textMap, emojiGroups, null).parseEmojiFiles(emojiDir);
	}

	/** Group number to the xml list in that group's folder. */
	public static SparseArray<String> getEmojiFiles(String dir)
	{
		SparseArray<String> files = new SparseArray<String>();
		File[] groups = new File(dir).listFiles();
		if (groups == null) {
			return files;
		}
		for (File group : groups) {
			File[] lists = group.isDirectory() ? group.listFiles() : null;
			if (lists == null || !group.getName().matches("\\d+")) {
				continue;
			}
			for (File list : lists) {
				if (list.getName().endsWith(".xml")) {
					files.put(Integer.parseInt(group.getName()), list.getPath());
					break;
				}
			}
		}
		return files;
	}

	public List<Integer> getCategoryKeys()
	{
		List<Integer> keys = new ArrayList<Integer>();
		for (int i = 0; i < emojiGroups.size(); i++) {
			keys.add(emojiGroups.keyAt(i));
		}
		Collections.sort(keys);
		return keys;
	}

	public List<Emojicon> getEmojiList(int key)
	{
		return emojiGroups.get(key);
	}

	public boolean isEmojiShown()
	{
		return emojiShown;
	}

	public void setEmojiShown(boolean shown)
	{
		emojiShown = shown;
	}

	/** Puts the image of each known emoji text over that text; true when one was put. */
	public boolean replaceEmojis(Context context, Spannable text, int size)
	{
		boolean replaced = false;
		String str = text.toString();
		for (int i = 0; i < str.length(); i++) {
			String value = emojiAt(str, i);
			if (value == null) {
				continue;
			}
			Bitmap bitmap = getBitmap(textMap.get(value), size);
			if (bitmap != null) {
				ImageSpan[] old = text.getSpans(i, i + value.length(), ImageSpan.class);
				for (ImageSpan span : old) {
					text.removeSpan(span);
				}
				text.setSpan(new ImageSpan(context, bitmap), i, i + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				replaced = true;
			}
			i += value.length() - 1;
		}
		return replaced;
	}

	public void addEmojis(Context context, Editable text, int size)
	{
		replaceEmojis(context, text, size);
	}

	/** Length where an emoji text counts as one. */
	public int getTextLength(CharSequence text)
	{
		if (text == null) {
			return 0;
		}
		String str = text.toString();
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			String value = emojiAt(str, i);
			if (value != null) {
				i += value.length() - 1;
			}
			length++;
		}
		return length;
	}

	/** Deletes the emoji text or the character before the cursor. */
	public static void deleteBackward(EditText editText)
	{
		Editable text = editText.getText();
		int end = editText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		String before = text.subSequence(0, end).toString();
		int start = end - 1;
		for (String value : getInstance().textMap.keySet()) {
			if (before.endsWith(value) && end - value.length() < start) {
				start = end - value.length();
			}
		}
		text.delete(start, end);
	}

	public static void inputEmoji(EditText editText, Emojicon emojicon)
	{
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getValue());
	}

	public void release()
	{
		bitmaps.clear();
		emojiShown = false;
	}

	/** The longest emoji text starting at index, or null. */
	private String emojiAt(String str, int index)
	{
		String found = null;
		for (String value : textMap.keySet()) {
			if (str.startsWith(value, index) && (found == null || value.length() > found.length())) {
				found = value;
			}
		}
		return found;
	}

	private Bitmap getBitmap(String path, int size)
	{
		if (path == null || size <= 0) {
			return null;
		}
		String key = path + "@" + size;
		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null) {
			Bitmap file = BitmapFactory.decodeFile(path);
			if (file == null) {
				return null;
			}
			bitmap = Bitmap.createScaledBitmap(file, size, size, true);
			bitmaps.put(key, bitmap);
		}
		return bitmap;
	}
}
