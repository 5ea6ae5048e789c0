package com.jalvebex.video.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link handling for texts inside list rows: a touch on a link runs the link, and any other touch
 * is left unhandled so it reaches the row.
 */
public class MyLinkMovementMethod extends LinkMovementMethod
{
	private static MyLinkMovementMethod	instance;

	public static MovementMethod getInstance()
	{
		if (instance == null)
			instance = new MyLinkMovementMethod();
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		int action = event.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
			return false;

		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null)
			return false;
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0)
		{
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_UP)
			links[0].onClick(widget);
		else
			Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
		return true;
	}
}
