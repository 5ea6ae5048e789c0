/*
 * Posts each message through an Android Handler, so dispatch runs on the thread whose Looper the
 * handler was created on, whichever thread called send.
 */
package com.jalvebex.video.engine;

import android.os.Handler;
import android.os.Message;

import com.jalvebex.video.interfaces.IMsg;

/**
 * Android环境下的封装
 */
final class MsgPumpAndroidWrapper extends MsgPump {
	private MyHandler handler = new MyHandler();

	class MyHandler extends Handler {
		@Override 
		public void handleMessage(Message msg) {
			 IMsg msg2 = (IMsg) msg.obj;
			 MsgPumpAndroidWrapper.this.dispatch(msg2);
			 super.handleMessage(msg);
		 }
	};
	
	@Override
	public int send(IMsg msg) {
		Message m = new Message();
		m.obj = msg;
		handler.sendMessage(m);
		return 0;
	}
}
