/*
 * A clickable span drawn in a fixed colour with an underline. A click opens the bound timeline
 * item through KasUtil and passes the clicked view's tag as an id, or null when there is no tag.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.utils.KasUtil;

public class KasClickableSpan extends ClickableSpan {
	private int color = 0;
	private Context context = null;
	private TimeLineItem timeLineItem=null;

	public KasClickableSpan(int color,Context context,TimeLineItem timeLineItem) {
		super();
		this.context = context;
		this.color = color;
		this.timeLineItem=timeLineItem;
	}
	

	@Override
	public void onClick(View widget) {
		// When the span was built with a null context, a click does nothing.
		if (this.context != null) {
			String cid=null;
			if(widget.getTag()!=null){
				 // If the widget has a tag, it must be a String, or this cast throws.
				 cid=(String)widget.getTag();
			}
			KasUtil.openTimeLineItem(context, timeLineItem, cid);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(this.color);
		ds.setUnderlineText(true);
	}

}
