package com.jalvebex.video.widget;

import android.view.View;

class OnlineCTEditDialogEx$4 implements View.OnClickListener {
OnlineCTEditDialogEx owner;
@Override
public void onClick(View v) {
// The cancel button notifies its listener, then dismisses.
if(owner.cancelClickListener != null)
{
owner.cancelClickListener.onCancelButtonClick(v);
}
owner.dismissDialog();
}
}
