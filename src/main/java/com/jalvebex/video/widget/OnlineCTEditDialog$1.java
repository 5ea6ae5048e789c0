package com.jalvebex.video.widget;

/**
 * Applies a finished drag to the sectioned list.
 */
class OnlineCTEditDialog$1 implements DragAndDropListView.DropListener {
OnlineCTEditDialog owner;
@Override
public void onDrop(int from, int to) {
owner.moveItem(from,to);
}
}
