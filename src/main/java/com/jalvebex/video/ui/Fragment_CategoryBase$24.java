/*
 * Click listener that keeps the dialog passed to its constructor and dismisses it on every click
 * of the view it is set on.
 */
package com.jalvebex.video.ui;

import android.app.Dialog;
import android.view.View;

class Fragment_CategoryBase$24 implements View.OnClickListener {
   private Dialog dialog;

   Fragment_CategoryBase$24(Dialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      this.dialog.dismiss();
   }
}
