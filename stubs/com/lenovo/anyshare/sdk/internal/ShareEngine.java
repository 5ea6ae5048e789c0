// Stand-in for the nearby-sharing SDK's ShareEngine: switches the device between idle, server and
// client (the ModeListener then opens or closes the link). Finding and joining a peer's Wi-Fi
// network is a device that is not rebuilt: the server device is the share server endpoint on this
// machine (ShareConfig), and the sound-tone pairing goes to the tone sender and receiver stand-ins.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.network.base.Device;
import com.lenovo.network.base.INetworkStatusListener;
import com.lenovo.tonesdk.IToneReceiver;
import com.lenovo.tonesdk.IToneSender;
import com.lenovo.tonesdk.ToneReceiverListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareEngine
{
	private final ModeListener modeListener;
	private final IToneSender toneSender;
	private final IToneReceiver toneReceiver;
	private final List<INetworkStatusListener> networkListeners = new CopyOnWriteArrayList<INetworkStatusListener>();
	private ShareStates.ShareState state = ShareStates.ShareState.DEFAULT;
	private ModeType mode = ModeType.IDLE;
	private volatile boolean switching = false;
	private final Handler main = new Handler(Looper.getMainLooper());
	/** The client link still to come up; a change of state before it drops it. */
	private Runnable join;
	private boolean onlyApMode = false;
	private String identity;
	private int deviceType;

	public ShareEngine(Context context, ModeListener modeListener, IToneSender toneSender, IToneReceiver toneReceiver,
			String identity, int deviceType, boolean enableScale)
	{
		this.modeListener = modeListener;
		this.toneSender = toneSender;
		this.toneReceiver = toneReceiver;
		this.identity = identity;
		this.deviceType = deviceType;
	}

	/** Leaves the current role (if any) and enters the one the state names. */
	public synchronized void setState(ShareStates.ShareState newState)
	{
		switching = true;
		join = null;
		try
		{
			ModeType next = newState == ShareStates.ShareState.SERVER ? ModeType.SERVER
					: newState == ShareStates.ShareState.CLIENT ? ModeType.CLIENT : ModeType.IDLE;
			if (mode != ModeType.IDLE && mode != next)
			{
				modeListener.onModeChanged(mode, false);
				for (INetworkStatusListener l : networkListeners)
				{
					l.onConnectionChanged(false);
				}
			}
			if (next != ModeType.IDLE && next != mode)
			{
				mode = next;
				if (next == ModeType.SERVER)
				{
					modeListener.onModeChanged(next, true);
					for (INetworkStatusListener l : networkListeners)
					{
						l.onServerStateChanged(true);
					}
				}
				else
				{
					// A phone joins the server's network once a device is chosen (sendData): the link
					// comes up from the main thread's queue then, as a phone's takes a while.
					join = new Runnable()
					{
						@Override
						public void run()
						{
							synchronized (ShareEngine.this)
							{
								if (join != this)
								{
									return;
								}
								join = null;
								modeListener.onModeChanged(ModeType.CLIENT, true);
								for (INetworkStatusListener l : networkListeners)
								{
									l.onConnectionChanged(true);
								}
							}
						}
					};
				}
			}
			mode = next;
			state = newState;
			if (next == ModeType.IDLE)
			{
				setBroadcasting(false);
				setListening(false);
			}
		}
		finally
		{
			switching = false;
		}
	}

	public boolean isSwitching()
	{
		return switching;
	}

	public synchronized ModeType getMode()
	{
		return mode;
	}

	public Device getServerDevice()
	{
		Device device = new Device("server", "server", 0);
		device.setIp(ShareConfig.getServerHost());
		return device;
	}

	public synchronized void setDeviceIdentity(String identity, int deviceType)
	{
		this.identity = identity;
		this.deviceType = deviceType;
	}

	public void setOnlyApMode(boolean onlyApMode)
	{
		this.onlyApMode = onlyApMode;
	}

	/** Sends the data to nearby devices by sound; in client mode the link to the device it names comes up then. */
	public synchronized void sendData(String data)
	{
		toneSender.start(data);
		if (join != null)
		{
			main.post(join);
		}
	}

	public void setBroadcasting(boolean on)
	{
		if (!on && toneSender.isRunning())
		{
			toneSender.stop();
		}
	}

	public void setListening(boolean on)
	{
		if (!on && toneReceiver.isRunning())
		{
			toneReceiver.stop();
		}
	}

	public void resetNetwork()
	{
		for (INetworkStatusListener l : networkListeners)
		{
			l.onNetworkReset();
		}
	}

	public void addNetworkListener(INetworkStatusListener l)
	{
		networkListeners.add(l);
	}

	public void removeNetworkListener(INetworkStatusListener l)
	{
		networkListeners.remove(l);
	}

	/** The server endpoint is the one device found; tones heard meanwhile name no other. */
	public void startDiscovery()
	{
		toneReceiver.start(new ToneReceiverListener()
		{
			@Override
			public void onToneReceived(String message)
			{
				SdkLog.debug("SDK.ShareEngine", "tone: " + message);
			}
		});
		List<Device> devices = new ArrayList<Device>();
		devices.add(getServerDevice());
		for (INetworkStatusListener l : networkListeners)
		{
			l.onDeviceListChanged(devices);
		}
	}

	public void stopDiscovery()
	{
		setListening(false);
	}
}
