/*
 * Owns the single SDK instance. start initializes ShareManager and builds a ShareEngine whose mode
 * callbacks open or close ShareManager's server or client connection, and stop tears both down.
 * Instance methods forward transfer calls to ShareManager, and mode, discovery and network calls
 * to the engine. getInstance returns nothing before start, and client mode must be entered and
 * stopped in pairs.
 */
package com.lenovo.sharesdk;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.lenovo.anyshare.sdk.internal.ModeListener;
import com.lenovo.anyshare.sdk.internal.ModeType;
import com.lenovo.anyshare.sdk.internal.Preconditions;
import com.lenovo.anyshare.sdk.internal.SdkLog;
import com.lenovo.anyshare.sdk.internal.ShareConfig;
import com.lenovo.anyshare.sdk.internal.ShareEngine;
import com.lenovo.anyshare.sdk.internal.ShareStates;
import com.lenovo.anyshare.sdk.internal.StatsReporter;
import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IShareSendListener;
import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.content.base.ContentType;
import com.lenovo.network.base.INetworkStatusListener;
import com.lenovo.tonesdk.ToneReceiver;
import com.lenovo.tonesdk.ToneSender;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 传输业务客户端初始化和接口封装
 * 
 */
public class ShareWrapper {
    private static final String TAG = "SDK.ShareWrapper";

    private final Context context;
    private final ShareEngine engine;

	/**
	 * Guards client mode: enterClientMode requires it false and stopClient requires it true.
	 */
	private final AtomicBoolean started = new AtomicBoolean(false);

	/**
	 * The one live wrapper, replaced by start and cleared by stop; all three static accessors
	 * synchronize on the class.
	 */
	private static ShareWrapper instance;

    private ShareWrapper(Context context, String identity,
                         final int deviceType, boolean enableScale) {
        this.context = context; 
        ShareManager.addUserListener(userListener);
        // Bridges engine mode switches to ShareManager: server start or stop opens or closes the
        // server connection, and client start connects to the engine's server device.
        ModeListener mListener = new ModeListener() {
			@Override
			public void onModeChanged(ModeType type, boolean start) {
				switch (type) {
				case SERVER:
					if (start) {
						ShareManager.startServer();
					} else {
						ShareManager.stopServer();
					}
					break;
				case CLIENT:
					// The address is the IP of the device the engine holds as server, read at the
					// moment client mode starts.
					if (start) 
						ShareManager.connectToServer(engine.getServerDevice().getIp());
					else 
						ShareManager.disconnectFromServer();
					break;
				default:
					break;
				}
				
			}
        };

        // The engine is put in IDLE right after creation and stays there until a caller chooses a
        // mode.
        engine = new ShareEngine(context, mListener, new ToneSender(context), new ToneReceiver(), identity, deviceType, enableScale);
        engine.setState(ShareStates.ShareState.IDLE);
        SdkLog.debug(TAG, "ShareService Created");
    }

    /**
     * Registers stats and flushes them without starting the SDK; registerApp does nothing if
     * registration already ran.
     */
    public static void dispatchDataCollection(Context context) {
        SdkLog.debug(TAG, "dispatch data collection!");
        ShareManager.registerApp(context);
        ShareManager.flushStats();
    }
    
    /**
     * Any existing instance is destroyed first, so a second start rebuilds everything with the new
     * identity instead of leaving two engines. ShareManager is initialized before the constructor
     * because the constructor adds a listener to it and creates the engine that drives its
     * connections.
     */
    public synchronized static void start(Context context, String identity,
                                          int deviceType, boolean enableScale) {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
        ShareManager.initialize(context, identity, deviceType);
        instance = new ShareWrapper(context, identity, deviceType, enableScale);
    }

    /**
     * Fails the precondition if start was never called or stop already ran.
     */
    public synchronized static void stop() {
        Preconditions.checkNotNull(instance);
        instance.destroy();
        instance = null;
    }

    /**
     * Returns null before start and after stop.
     */
    public synchronized static ShareWrapper getInstance() {
        return instance;
    }

    /**
     * The listener is removed and ShareManager released first, and only then is the engine set to
     * DEFAULT.
     */
    private void destroy() {
        ShareManager.removeUserListener(userListener);
        ShareManager.release();
        engine.setState(ShareStates.ShareState.DEFAULT);

        // Polls every 50 ms until the engine's switch finishes, so a following start cannot
        // overlap it; interrupts are swallowed and the wait continues.
        while(engine.isSwitching()) {
            SdkLog.debug(TAG, "destroy: is in switching mode.");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        SdkLog.debug(TAG, "destroyed");
    }

    /**
     * Updates the engine and ShareManager's config together so both hold the same identity.
     */
    public void setDeviceIdentity(String identity, int deviceType) {
        engine.setDeviceIdentity(identity, deviceType);
        ShareManager.setDeviceIdentity(identity, deviceType);
    }

    public void addUserListener(IUserListener listener) {
        // This is the same ShareConfig registry that ShareManager.addUserListener uses.
        ShareConfig.addUserListener(listener);
    }
    
    public void removeUserListener(IUserListener listener) {
        ShareConfig.removeUserListener(listener);
    }
    
    public void setRemoteFileStore(IRemoteFileStore remoteFileStore) {
        ShareManager.setRemoteFileStore(remoteFileStore);
    }
    
    public List<ShareRecord.ItemShareRecord> createItemRecords(List<Pair<ContentType, String>> typeUriList) {
        // Uses the context given at start; pairs whose item cannot be resolved are dropped, so the
        // result can be shorter than the input.
        return ShareManager.createItemRecords(context, typeUriList);
    }
    
    /**
     * 
     * @param itemShareList item records
     * @param peerId peer id
     */
    public void startSend(List<ShareRecord.ItemShareRecord> itemShareList, String peerId) {
        ShareManager.startSend(itemShareList, peerId);
    }
    
    /**
     * Enable or disable sharing of a category.
     * @param type share category
     * @param enabled category enabled
     */
    public void setShareEnabled(String type, boolean enabled) {
        // ShareManager rejects this unless the session role is SERVER.
        ShareManager.setShareEnabled(type, enabled);
    }
    
    public void addSendListener(IShareSendListener listener) {
        ShareManager.addSendListener(listener);
    }
    
    public void removeSendListener(IShareSendListener listener) {
        ShareManager.removeSendListener(listener);
    }
    
    public void addReceiveListener(IShareReceiveListener listener) {
        ShareManager.addReceiveListener(listener);
    }
    
    public void removeReceiveListener(IShareReceiveListener listener) {
        ShareManager.removeReceiveListener(listener);
    }
    
    public void cancelShare(String userId, String fileId) {
        // The arguments go in order to cancelShare(channelId, shareId), so userId becomes the
        // channel id and fileId the share id.
        ShareManager.cancelShare(userId, fileId);
    }

    /**
     * Accept (or stop accepting) the files the remote user sends.
     * @param userId remote user id
     * @param accepted whether its files are received
     */
    public void setUserAccepted(String userId, boolean accepted) {
        ShareManager.setUserAccepted(userId, accepted);
    }

	/**
	 * The only-AP flag is set before the state switch; a second call without stopClient fails the
	 * precondition.
	 */
	public void enterClientMode(boolean onlyApMode) {
		Preconditions.checkFalse(started.get());
		started.set(true);
		engine.setOnlyApMode(onlyApMode);
		engine.setState(ShareStates.ShareState.CLIENT);
	}

	/**
	 * Requires a prior enterClientMode and returns the engine to IDLE.
	 */
	public void stopClient() {
		Preconditions.checkTrue(started.get());
		started.set(false);
		engine.setState(ShareStates.ShareState.IDLE);
	}

	public void sendData(String data) {
		engine.sendData(data);
	}

	public void resetNetwork() {
		engine.resetNetwork();
	}

	public void addNetworkListener(INetworkStatusListener listener) {
		engine.addNetworkListener(listener);
	}
	
	public void removeNetworkListener(INetworkStatusListener listener) {
		engine.removeNetworkListener(listener);
	}

	/**
	 * Unlike client mode, this neither checks nor sets the started flag.
	 */
	public void enterServerMode(boolean onlyApMode) {
		engine.setOnlyApMode(onlyApMode);
		engine.setState(ShareStates.ShareState.SERVER);
	}

	public void setIdleMode() {
		engine.setState(ShareStates.ShareState.IDLE);
	}

	public void startDiscovery() {
		engine.startDiscovery();
	}

	public void stopDiscovery() {
		engine.stopDiscovery();
	}

    public void pauseShare() {
        // Only reports a stats event; no transfer state is changed here.
        ShareManager.reportEvent("Pause");
    }

    public void resumeShare() {
        ShareManager.reportEvent("Resume");
    }

    IUserListener userListener = new IUserListener() {
		@Override
		public void onLocalUserChanged(IUserListener.UserEventType type, UserInfo user) {}

		// When a remote user comes online the engine stops broadcasting and listening, then an
		// event is reported with the device model.
		@Override
		public void onRemoteUserChanged(IUserListener.UserEventType type, UserInfo user) {
			if(type == IUserListener.UserEventType.ONLINE) {
                engine.setBroadcasting(false);
                engine.setListening(false);
                String eventName = "EnabledApServerModel";
				// The event name follows the engine's current mode; for any mode other than SERVER
				// or CLIENT nothing is reported.
				ModeType modeType = engine.getMode();
                if(modeType == ModeType.SERVER) {
                    eventName = "EnabledApServerModel";
                } else if(modeType == ModeType.CLIENT) {
                    eventName = "EnabledApClientModel";
                } else {
                    return;
                }
                StatsReporter.getInstance().onCustomEvent(context, eventName, Build.MODEL);
            }
		}
	};
}
