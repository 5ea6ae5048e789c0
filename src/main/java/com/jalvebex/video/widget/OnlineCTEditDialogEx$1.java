package com.jalvebex.video.widget;

import com.jalvebex.video.widget.dslv.DragSortListView;

class OnlineCTEditDialogEx$1 implements DragSortListView.DropListener {
OnlineCTEditDialogEx owner;
@Override
public void drop(int from, int to) {
// Applies a finished drag to the category list.
owner.moveItem(from,to);
}
}
