/*
 * Listener for the paid-video dialog's OK button. It plays the video at the owner's saved pay
 * position using the pay auth token, then dismisses the dialog.
 */
package com.jalvebex.video.ui;

import android.view.View;

import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasEditorDialog;

class Fragment_CategoryBase$15 implements KasEditorDialog.OnKasEditorOkClickListener {
   Fragment_CategoryBase owner;

   @Override
   public void onOkClick(View v) {
      KasUtil.playPaidVideo(owner.mContext, owner.videoManager, owner.payPosition, owner.payAuthInfo.token);
      owner.payDialog.dismiss();
   }
}
