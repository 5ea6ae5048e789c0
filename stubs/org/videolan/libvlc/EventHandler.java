// Stand-in for libVLC's EventHandler: hands player events to the registered handlers, as a message whose data holds
// the event id under "event" (260 playing, 261 paused, 262 stopped, 265 end reached, 266 error).
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EventHandler
{
	public static final int MediaPlayerPlaying = 260;
	public static final int MediaPlayerPaused = 261;
	public static final int MediaPlayerStopped = 262;
	public static final int MediaPlayerEndReached = 265;
	public static final int MediaPlayerEncounteredError = 266;

	private static final EventHandler INSTANCE = new EventHandler();
	private final List<Handler> handlers = new ArrayList<Handler>();

	public static EventHandler a()
	{
		return INSTANCE;
	}

	public synchronized void a(Handler handler)
	{
		if (!handlers.contains(handler))
		{
			handlers.add(handler);
		}
	}

	public synchronized void b(Handler handler)
	{
		handlers.remove(handler);
	}

	synchronized void send(int event)
	{
		for (Handler h : handlers)
		{
			Message msg = Message.obtain(h);
			Bundle data = new Bundle();
			data.putInt("event", event);
			msg.setData(data);
			h.sendMessage(msg);
		}
	}
}
