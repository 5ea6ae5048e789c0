package com.jalvebex.video.widget;

import android.view.View;

import com.jalvebex.video.utils.KasLog;

class OnlineCTEditDialog$3 implements View.OnClickListener {
OnlineCTEditDialog owner;
@Override
public void onClick(View v)
{
// The tag is the index in the unselected list set during getView.
int pos = (Integer)v.getTag();
KasLog.debug("OnlineCTEditDialog","unselected clicked, pos="+pos);
int selectCount = owner.selectedAdapter.getCount();
// Converts the index to a flat position and drops it on the "more" header, which appends it to the
// end of the selected list.
owner.moveItem(pos+selectCount+2, selectCount+1);
}
}
