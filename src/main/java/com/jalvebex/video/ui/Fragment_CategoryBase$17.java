/*
 * Cancel listener for an editor dialog; its click does nothing.
 */
package com.jalvebex.video.ui;

import android.view.View;

import com.jalvebex.video.widget.KasEditorDialog;

class Fragment_CategoryBase$17 implements KasEditorDialog.OnKasEditorCancelClickListener {

   @Override
   public void onCancelClick(View v) {
   }
}
