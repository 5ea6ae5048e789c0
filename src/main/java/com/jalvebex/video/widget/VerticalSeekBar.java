package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The upright seek bar of the player's volume and brightness panels, whose listener is told about
 * this bar rather than a SeekBar.
 */
public class VerticalSeekBar extends VerticalSeekBarVolumn
{
	public interface OnSeekBarChangeListener
	{
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	public VerticalSeekBar(Context context)
	{
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l)
	{
		setOnSeekBarChangeListener(l == null ? null : new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				l.onProgressChanged(VerticalSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				l.onStartTrackingTouch(VerticalSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				l.onStopTrackingTouch(VerticalSeekBar.this);
			}
		});
	}
}
