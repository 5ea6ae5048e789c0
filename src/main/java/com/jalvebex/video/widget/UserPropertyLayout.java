package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.video.R;

/**
 * The icons after a user's name: gender, then level (drawable "lv_N"). The name is cut to the
 * width that is left.
 */
public class UserPropertyLayout extends LinearLayout
{
	public UserPropertyLayout(Context context)
	{
		super(context);
	}

	public UserPropertyLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * @param level a level number, or any value whose text starts with it
	 */
	public void setUserProperty(TextView nameView, String gender, Object level, int maxTextWidth, int medalWidth,
			int medalHeight)
	{
		removeAllViews();
		if (nameView != null && maxTextWidth > 0)
			nameView.setMaxWidth(maxTextWidth);
		ImageView genderIcon = new ImageView(getContext());
		genderIcon.setImageResource("f".equalsIgnoreCase(gender) ? R.drawable.gender_f : R.drawable.gender_m);
		addView(genderIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		int lv = levelOf(level);
		int id = lv > 0 ? getResources().getIdentifier("lv_" + lv, "drawable", getContext().getPackageName()) : 0;
		if (id != 0)
		{
			ImageView levelIcon = new ImageView(getContext());
			levelIcon.setImageResource(id);
			addView(levelIcon, new LayoutParams(medalWidth > 0 ? medalWidth : LayoutParams.WRAP_CONTENT,
					medalHeight > 0 ? medalHeight : LayoutParams.WRAP_CONTENT));
		}
	}

	public void setProperties(TextView nameView, String gender, Object level, int maxTextWidth, int medalWidth,
			int medalHeight)
	{
		setUserProperty(nameView, gender, level, maxTextWidth, medalWidth, medalHeight);
	}

	public void bind(TextView nameView, String gender, Object level, int maxTextWidth, int medalWidth, int medalHeight)
	{
		setUserProperty(nameView, gender, level, maxTextWidth, medalWidth, medalHeight);
	}

	public void bindProperty(TextView nameView, String gender, Object level, int maxTextWidth, int medalWidth,
			int medalHeight)
	{
		setUserProperty(nameView, gender, level, maxTextWidth, medalWidth, medalHeight);
	}

	static int levelOf(Object level)
	{
		String s = String.valueOf(level);
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		return i == 0 ? 0 : Integer.parseInt(s.substring(0, Math.min(i, 9)));
	}
}
