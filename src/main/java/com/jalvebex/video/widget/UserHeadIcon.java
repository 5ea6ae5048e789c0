package com.jalvebex.video.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A user's avatar. It loads like any HttpThumbnailView; a click opens that user's page
 * (unless the caller sets its own click listener), and a VIP user gets a "V" badge.
 */
public class UserHeadIcon extends HttpThumbnailView
{
	private String	userId;
	private boolean	vip;
	private Paint	badgePaint;

	public UserHeadIcon(Context context)
	{
		super(context);
		init();
	}

	public UserHeadIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (userId == null || userId.length() == 0)
					return;
				Intent intent = new Intent();
				intent.setClassName(getContext(), "com.jalvebex.video.ui.Activity_UserInfo");
				intent.putExtra("com.jalvebex.video.userid", userId);
				if (!(getContext() instanceof android.app.Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});
	}

	public void setUserId(String id)
	{
		userId = id;
	}

	/** The user name of a jid is the user's id. */
	public void setUserName(String name)
	{
		setUserId(name);
	}

	public void setName(String name)
	{
		setUserId(name);
	}

	/** "1", "true" or a true Boolean marks a VIP user. */
	public void setVipFlag(Object flag)
	{
		String s = String.valueOf(flag);
		vip = "1".equals(s) || "true".equalsIgnoreCase(s);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!vip)
			return;
		if (badgePaint == null)
		{
			badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			badgePaint.setTextAlign(Paint.Align.CENTER);
		}
		float r = Math.min(getWidth(), getHeight()) / 6f;
		float cx = getWidth() - r, cy = getHeight() - r;
		badgePaint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
		canvas.drawCircle(cx, cy, r, badgePaint);
		badgePaint.setColor(Color.WHITE);
		badgePaint.setTextSize(r * 1.4f);
		canvas.drawText("V", cx, cy + r * 0.5f, badgePaint);
	}
}
