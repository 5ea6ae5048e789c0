package com.jalvebex.video.widget;

import com.jalvebex.video.utils.KasLog;

class OnlineCTEditDialog$2 implements DragAndDropListView.StatusListener {
OnlineCTEditDialog owner;
@Override
public void onStatusChange(DragAndDropListView.STATUS status) {
KasLog.info("OnlineCTEditDialog", "status = " + status);
// Returning to NORMAL clears any row marked for removal and redraws the list.
if (status == DragAndDropListView.STATUS.NORMAL)
{
owner.removePosition = -1;
owner.sectionAdapter.notifyDataSetChanged();
}
}
}
