package com.jalvebex.video.widget;

import android.view.View;
import android.widget.AdapterView;

class OnlineCTEditDialogEx$3 implements AdapterView.OnItemClickListener {
OnlineCTEditDialogEx owner;
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id)
{
if(owner.itemClickListener != null)
{
// There are no header rows, so the list position is the category index.
owner.itemClickListener.onKasItemClick(owner.dialog,view,position,owner.categories);
}
}
}
