package com.jalvebex.video.widget;

import android.view.View;

class OnlineCTEditDialog$4 implements View.OnClickListener {
OnlineCTEditDialog owner;
@Override
public void onClick(View v)
{
// The tag is the index in the selected list. It marks that row so its remove button shows after
// the redraw.
owner.removePosition = (Integer)v.getTag();
owner.sectionAdapter.notifyDataSetChanged();
owner.dragListView.setStatus(DragAndDropListView.STATUS.REMOVE);
}
}
