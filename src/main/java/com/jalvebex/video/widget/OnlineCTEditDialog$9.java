package com.jalvebex.video.widget;

import android.content.DialogInterface;

class OnlineCTEditDialog$9 implements DialogInterface.OnDismissListener {
OnlineCTEditDialog owner;
@Override
public void onDismiss(DialogInterface d) 
{
// Every dismissal reports the current lists to the OK listener with a null view, before the
// dismiss listener runs.
if(owner.okClickListener!=null)
{
owner.okClickListener.onOkButtonClick(null, owner.selectedCategories, owner.unSelectedCategories);
}

if (null != owner.dismissListener)
owner.dismissListener.onKasDismiss();
}
}
