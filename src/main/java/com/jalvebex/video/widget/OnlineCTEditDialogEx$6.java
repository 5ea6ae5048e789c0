package com.jalvebex.video.widget;

import android.content.DialogInterface;

class OnlineCTEditDialogEx$6 implements DialogInterface.OnDismissListener {
OnlineCTEditDialogEx owner;
@Override
public void onDismiss(DialogInterface d) 
{
// Every dismissal reports the current list with a null view, before the dismiss listener runs.
if(owner.okClickListener!=null)
{
owner.okClickListener.onOkButtonClick(null, owner.categories);
}

if (null != owner.dismissListener)
owner.dismissListener.onKasDismiss();
}
}
