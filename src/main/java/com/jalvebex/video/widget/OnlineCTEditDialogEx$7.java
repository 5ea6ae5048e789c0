package com.jalvebex.video.widget;

import android.content.DialogInterface;
import android.view.View;

class OnlineCTEditDialogEx$7 implements DialogInterface.OnCancelListener {
OnlineCTEditDialogEx owner;
@Override
public void onCancel(DialogInterface d) 
{
// Called without a null check, so a back-key listener must be set before the dialog can be
// cancelled.
owner.backKeyListener.onKasBackKey(d);
if(owner.okClickListener!=null)
{
owner.okClickListener.onOkButtonClick((View)null, owner.categories);
}
}
}
