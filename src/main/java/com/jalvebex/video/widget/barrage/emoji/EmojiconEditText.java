/*
 * Edit field that hands its whole text and its text size to EmojiManager.addEmojis on every text
 * change. The two attribute constructors set the current text again, so text given in XML goes
 * through that same path.
 */
package com.jalvebex.video.widget.barrage.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText
{
	public EmojiconEditText(Context context)
	{
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.refreshText(attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.refreshText(attrs);
	}

	private void refreshText(AttributeSet attrs)
	{
		setText(getText());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		updateEmojis();
	}

	private void updateEmojis()
	{
		EmojiManager.getInstance().addEmojis(getContext(), getText(), (int) getTextSize());
	}
}
