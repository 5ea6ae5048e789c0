package com.letv.sdk.kaixun.video.play.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.utils.LetvUtil;

/**
 * Tells the viewer, while the player is open, when the network is lost or playing moves onto
 * mobile data.
 */
public class NetStateReceiver extends BroadcastReceiver {

	private String lastType;

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = LetvUtil.getNetType(context);
		if (lastType != null && !type.equals(lastType)) {
			if ("none".equals(type)) {
				Toast.makeText(context, R.string.letv_play_no_network, Toast.LENGTH_SHORT).show();
			} else if (!"wifi".equals(type)) {
				Toast.makeText(context, R.string.letv_play_mobile_data, Toast.LENGTH_SHORT).show();
			}
		}
		lastType = type;
	}
}
