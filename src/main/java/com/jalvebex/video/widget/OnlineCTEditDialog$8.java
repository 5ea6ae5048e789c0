package com.jalvebex.video.widget;

import android.view.View;

class OnlineCTEditDialog$8 implements View.OnClickListener {
OnlineCTEditDialog owner;
@Override
public void onClick(View v) {
// Dismisses without notifying any listener.
owner.dismissDialog();
}
}
