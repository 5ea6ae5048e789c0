package com.jalvebex.video.widget;

import android.content.DialogInterface;
import android.view.View;

class OnlineCTEditDialog$10 implements DialogInterface.OnCancelListener {
OnlineCTEditDialog owner;
@Override
public void onCancel(DialogInterface d) {
// Called without a null check, so a back-key listener must be set before the dialog can be
// cancelled.
owner.backKeyListener.onKasBackKey(d);
if(owner.okClickListener!=null)
{
// A null view tells the OK listener the call did not come from the button.
owner.okClickListener.onOkButtonClick((View)null, owner.selectedCategories, owner.unSelectedCategories);
}
}
}
