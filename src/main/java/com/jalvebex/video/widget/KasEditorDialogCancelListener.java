/*
 * Forwards a dialog cancel event to the editor dialog's cancel listener, doing nothing when none
 * is set.
 */
package com.jalvebex.video.widget;

import android.content.DialogInterface;

class KasEditorDialogCancelListener implements DialogInterface.OnCancelListener
{
	KasEditorDialog editorDialog;
	@Override
	public void onCancel(DialogInterface dialog) {
		if(editorDialog.cancelListener != null){
			editorDialog.cancelListener.onCancel(dialog);
		}
	}

}
