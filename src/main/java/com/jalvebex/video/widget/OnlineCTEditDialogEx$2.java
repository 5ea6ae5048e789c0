package com.jalvebex.video.widget;

import android.view.View;

class OnlineCTEditDialogEx$2 implements View.OnClickListener {
OnlineCTEditDialogEx owner;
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
