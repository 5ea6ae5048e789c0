package com.jalvebex.video.interfaces;

import android.view.View;

/**
 * 当前视图改变的回调接口
 */
public interface OnCurrentViewChangedListener
{
	/**
	 * index is the selected view's position among count views.
	 */
	public void onViewSelected(View selected,int index, int count);
	public void onViewUnselected(View selected, int selectedIndex, int count);
}
