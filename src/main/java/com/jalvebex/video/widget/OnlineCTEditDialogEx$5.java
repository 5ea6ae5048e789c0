package com.jalvebex.video.widget;

import android.view.View;

class OnlineCTEditDialogEx$5 implements View.OnClickListener {
OnlineCTEditDialogEx owner;
@Override
public void onClick(View v) {
// Dismisses without notifying any listener.
owner.dismissDialog();
}
}
