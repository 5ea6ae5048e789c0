package com.jalvebex.video.widget;

import android.view.View;

class OnlineCTEditDialog$7 implements View.OnClickListener {
OnlineCTEditDialog owner;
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
