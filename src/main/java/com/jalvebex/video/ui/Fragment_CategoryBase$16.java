/*
 * Listener for a paid-video dialog's OK button. It opens the owner's pay URL through startPayPage,
 * then dismisses the owner's pay dialog.
 */
package com.jalvebex.video.ui;

import android.view.View;

import com.jalvebex.video.widget.KasEditorDialog;

class Fragment_CategoryBase$16 implements KasEditorDialog.OnKasEditorOkClickListener {
   Fragment_CategoryBase owner;

   @Override
   public void onOkClick(View v) {
      Fragment_CategoryBase.startPayPage(owner, owner.payAuthInfo.payUrl);
      owner.payDialog.dismiss();
   }
}
