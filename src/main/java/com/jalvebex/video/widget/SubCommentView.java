package com.jalvebex.video.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.video.datastruct.CommentItemInfo;

/**
 * One reply under a dynamic: "name: text". The name opens the replier's page; the rest opens the
 * dynamic that the reply belongs to.
 */
public class SubCommentView extends TextView
{
	static final String	EXTRA_USERID	= "com.jalvebex.video.userid";
	static final String	EXTRA_ITEMID	= "com.jalvebex.video.itemid";
	static final String	EXTRA_ITEMTYPE	= "com.jalvebex.video.itemtype";

	private boolean		mSpanClicked;

	public SubCommentView(Context context, final CommentItemInfo info, final String parentId, final String parentType)
	{
		super(context);
		String name = info.userName != null && info.userName.length() > 0 ? info.userName : info.userId;
		String text = info.content != null && info.content.length() > 0 ? info.content : info.comment;
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(name == null ? "" : name);
		sb.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				mSpanClicked = true;
				open("com.jalvebex.video.ui.Activity_UserInfo", EXTRA_USERID, info.userId, null, null);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				ds.setColor(Color.rgb(0x33, 0x66, 0xCC));
			}
		}, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(": ").append(text == null ? "" : text);
		setText(sb);
		setTextColor(Color.DKGRAY);
		setMovementMethod(LinkMovementMethod.getInstance());
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mSpanClicked)
				{
					mSpanClicked = false;
					return;
				}
				open("com.jalvebex.video.ui.Activity_DynamicDetail", EXTRA_ITEMID, parentId, EXTRA_ITEMTYPE, parentType);
			}
		});
	}

	private void open(String activity, String key, String value, String key2, String value2)
	{
		if (value == null || value.length() == 0)
			return;
		Intent intent = new Intent();
		intent.setClassName(getContext(), activity);
		intent.putExtra(key, value);
		if (key2 != null)
			intent.putExtra(key2, value2);
		if (!(getContext() instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
