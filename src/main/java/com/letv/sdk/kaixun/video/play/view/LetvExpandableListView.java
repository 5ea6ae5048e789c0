package com.letv.sdk.kaixun.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The episode list by pages: a page is a group, its episodes the children.
 */
public class LetvExpandableListView extends ExpandableListView {

	public LetvExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
