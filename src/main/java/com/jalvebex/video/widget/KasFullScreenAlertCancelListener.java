/*
 * Dialog cancel listener that passes the cancel event on to the alert's cancelListener when one is
 * set.
 */
package com.jalvebex.video.widget;

import android.content.DialogInterface;

/**
 * 全屏播放提示框,取消监听
 */
class KasFullScreenAlertCancelListener implements DialogInterface.OnCancelListener{
	KasFullScreenAlert alert;
	@Override
	public void onCancel(DialogInterface arg0){
		//回调
		if(alert.cancelListener != null){
			alert.cancelListener.onCancel(arg0);
		}
	}
}
