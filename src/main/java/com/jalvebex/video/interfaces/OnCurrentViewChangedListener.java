package com.jalvebex.video.interfaces;

import android.view.View;

/**
 * 当前视图改变的回调接口
 */
public interface OnCurrentViewChangedListener
{
	/**
	 * The view shown now: oldIndex is the position of the view left, index the position of this one.
	 */
	public void onViewSelected(View selected,int oldIndex, int index);
	public void onViewUnselected(View selected, int selectedIndex, int count);
}
