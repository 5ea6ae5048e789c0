/*
 * Cancel button handler that closes the owner's select dialog and reports the close to its dialog
 * listener.
 */
package com.jalvebex.video.widget;

import android.view.View;

class SelectDialogCancelClickListener implements View.OnClickListener
{
	KasCaptureView owner;

	@Override
	public void onClick(View v)
	{
		owner.selectDialog.dismiss();
		owner.showDlgListener.onDialogDismiss();
	}

}
