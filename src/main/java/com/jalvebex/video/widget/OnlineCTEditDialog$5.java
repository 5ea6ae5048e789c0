package com.jalvebex.video.widget;

import android.view.View;

class OnlineCTEditDialog$5 implements View.OnClickListener {
OnlineCTEditDialog owner;
@Override
public void onClick(View v) {
// The close icon notifies its listener, then dismisses.
if(owner.closeIconListener != null)
{
owner.closeIconListener.onCloseIconClick(v);
}
owner.dismissDialog();
}
}
