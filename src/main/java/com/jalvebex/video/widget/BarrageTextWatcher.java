package com.jalvebex.video.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;

/**
 * Limits a barrage input to MAX_LENGTH, an emoji counting as one: past it, the user is told the
 * limit and the last entry is taken out again.
 */
public class BarrageTextWatcher
{
	public static final int	MAX_LENGTH	= 50;

	private final Context	context;
	private final EditText	editText;

	public BarrageTextWatcher(Context context, EditText editText)
	{
		this.context = context;
		this.editText = editText;
	}

	public TextWatcher create()
	{
		return new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (EmojiManager.getInstance().getTextLength(s) > MAX_LENGTH)
				{
					String hint = String.format(context.getString(R.string.STR_MAX_INPUT), MAX_LENGTH);
					Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
					// deleting calls this watcher again, until the text is back within the limit
					EmojiManager.deleteBackward(editText);
				}
			}
		};
	}

	public TextWatcher getTextWatcher()
	{
		return create();
	}
}
