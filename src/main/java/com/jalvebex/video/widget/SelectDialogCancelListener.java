/*
 * Cancel handler for the owner's select dialog. It dismisses the dialog and tells the owner's
 * dialog listener that it closed, just like the cancel button.
 */
package com.jalvebex.video.widget;

import android.content.DialogInterface;

/**
 * 挑选图片对话框取消
 *
 */
class SelectDialogCancelListener implements DialogInterface.OnCancelListener
{
	KasCaptureView owner;

	@Override
	public void onCancel(DialogInterface dialog)
	{
		owner.selectDialog.dismiss();
		owner.showDlgListener.onDialogDismiss();
	}
}
