package com.lenovo.sharesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.lenovo.anyshare.sdk.internal.AppInfo;
import com.lenovo.anyshare.sdk.internal.ConnectionFactory;
import com.lenovo.anyshare.sdk.internal.ConnectionParams;
import com.lenovo.anyshare.sdk.internal.Connection;
import com.lenovo.anyshare.sdk.internal.ContentResolver;
import com.lenovo.anyshare.sdk.internal.ContextInitializer;
import com.lenovo.anyshare.sdk.internal.FileShareManager;
import com.lenovo.anyshare.sdk.internal.Preconditions;
import com.lenovo.anyshare.sdk.internal.RemoteFileRegistry;
import com.lenovo.anyshare.sdk.internal.SdkInitializer;
import com.lenovo.anyshare.sdk.internal.SdkLog;
import com.lenovo.anyshare.sdk.internal.SessionManager;
import com.lenovo.anyshare.sdk.internal.ShareConfig;
import com.lenovo.anyshare.sdk.internal.StatsReporter;
import com.lenovo.anyshare.sdk.internal.TaskScheduler;
import com.lenovo.anyshare.sdk.internal.TransferManager;
import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IShareSendListener;
import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Top level class that manages all components internally.
 * 
 * <pre>
 * Code scenario to use this class:
 *  1. initialize
 *  2. setDeviceIdentity (optional)
 *  3. addXXXListener  (on demand)
 *  4. startServer
 *  5. XXX
 *  6. stopServer
 *  7. removeXXXListener
 *  8. release
 * </pre>
 */
public final class ShareManager {
	private static final String TAG = "SDK.ShareManager";

	private static Context appContext = null;
	
	private static SessionManager sessionManager = null;
	private static TransferManager transferManager = null;
	private static FileShareManager fileShareManager = null;
	
	/**
	 * Guards registerApp so stats registration runs once; release resets it so the next initialize
	 * registers again.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);
	
	// static class, no need to constructor
	private ShareManager() {
	}
	
	/**
	 * Only the first call after startup or release does anything; later calls do not even update
	 * appContext.
	 */
	static void registerApp(final Context context) {
		if(initialized.compareAndSet(false, true)) {
            appContext = context;
            StatsReporter.enabled = true;
            String packageName = appContext.getPackageName();
            // The "unknown" fallback only feeds appKey; getPackageInfo below still uses the raw
            // package name.
            if(TextUtils.isEmpty(packageName)) {
                packageName = "unknown";
            }
            String versionName = "";
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 16384);
                if(null != packageInfo) {
                    versionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                SdkLog.warn(TAG, "not find package info with:" + packageName);
            }
            String appKey;
            // TextUtils.isEmpty also covers a null versionName. Example: "com.example.app" with
            // "1.2" gives "com.example.app_1.2", with no version "com.example.app_unknown".
            if(TextUtils.isEmpty(versionName)) {
                appKey = packageName + "_unknown";
            } else {
                appKey = packageName + "_" + versionName;
            }
            List<AppInfo> appInfos = new ArrayList<>();
            appInfos.add(new AppInfo(context , "YOUR_APP_KEY", packageName, 4020230, appKey));
            StatsReporter.getInstance().register(context, appInfos);
        }
	}

	static void flushStats() {
	    StatsReporter.getInstance().flush();
    }

    static void reportEvent(String eventName) {
        StatsReporter.getInstance().onEvent(appContext, eventName);
    }

	/**
	 * Initialize shareSDK to enable following operations. Call this method first
	 * before any other APIs.
	 * @param context application context
	 * <pre>
	 * Note: {@code context.getApplicationContext()} will be used internally
	 * </pre>
	 * @param identity device identity
	 * @param deviceType device type
	 */
	public static void initialize(Context context, String identity, int deviceType) {
        // appContext holds the context as passed; only SdkInitializer gets the application
        // context.
        appContext = context;
        SdkInitializer.init(appContext.getApplicationContext());
        // Needs appContext set above; after release it registers again because the flag was reset.
        registerApp(context);

        // Collect system info first
        final int apiLevel = Build.VERSION.SDK_INT;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        String deviceMode = Build.MODEL;
        String did = ShareConfig.getDeviceId(context);

        String packageName = appContext.getPackageName();

        // The last argument repeats the package name with the same "unknown" fallback registerApp
        // uses.
        ShareConfig.init(did, identity, deviceType, packageName, 4020230, apiLevel, screenWidth, screenHeight, "android", deviceMode,
                TextUtils.isEmpty(packageName) ? "unknown" : packageName);

        // The managers below are built after all config and scheduler setup, since they take
        // appContext and run right away.
        ContextInitializer.init(appContext);

        TaskScheduler.getInstance().init(appContext);
		
		// Create Channel SessionManager
		sessionManager = new SessionManager(appContext);
		
		transferManager = new TransferManager(appContext, sessionManager, null);
		
		// File sharing starts here and keeps running until release.
		fileShareManager = new FileShareManager(appContext);
        fileShareManager.start();
        StatsReporter.getInstance().onEvent(context, "InitSuccess");
	}
	
	public static void setRemoteFileStore(IRemoteFileStore remoteFileStore) {
		RemoteFileRegistry.setRemoteFileStore(remoteFileStore);
	}
	
	/**
	 * Release sdk internal resources.
	 */
	public static void release() {
		// The managers are stopped but not nulled, so calls after release still reach the old
		// instances.
		TaskScheduler.getInstance().release();
		initialized.set(false);
		fileShareManager.stop();
        StatsReporter.release();
	}
	
	/**
	 * Set device identity for following usage (e.g. startServer).
	 * @param identity device identity
	 * @param deviceType device type
	 */
	public static void setDeviceIdentity(String identity, int deviceType) {
		ShareConfig.setIdentity(identity);
		ShareConfig.setDeviceType(deviceType);
	}

    /**
	 * Add a listener for user events.
	 * @param userListener the user listener
	 * @see IUserListener
	 */
	public static void addUserListener(IUserListener userListener) {
		ShareConfig.addUserListener(userListener);
	}
	
	public static void removeUserListener(IUserListener userListener) {
		ShareConfig.removeUserListener(userListener);
	}
	
	/**
	 * Start server.
	 */
	public static void startServer() {
		// Assuming no transmission going on
		Preconditions.checkTrue(sessionManager.getRole() == null);
		// A server has no remote address, hence null.
		ConnectionParams connectionParams = new ConnectionParams(null, sessionManager.getLocalInfo());
		Connection connection = ConnectionFactory.create(Connection.Role.SERVER, appContext, connectionParams);
		// Both managers must share the same connection before the session starts.
		transferManager.setConnection(connection);
		sessionManager.setConnection(connection);
		sessionManager.start();

        StatsReporter.getInstance().onEventWithLabel(appContext, "StartServer", ShareConfig.getIdentity());
	}
	
	/**
	 * Stop server
	 */
	public static void stopServer() {
		// The connection is closed before the session stops, the reverse of setup.
		transferManager.closeConnection();
		sessionManager.stop();

        StatsReporter.getInstance().onEventWithLabel(appContext, "StopServer", ShareConfig.getIdentity());
	}

	/**
	 * Start client: connect to server.
	 * 
	 * @param serverAddress server address
	 */
	public static void connectToServer(String serverAddress) {
		// Assuming no transmission going on
		Preconditions.checkTrue(sessionManager.getRole() == null);
		// serverAddress is used as given; ShareWrapper passes the server device's ip.
		ConnectionParams connectionParams = new ConnectionParams(serverAddress, sessionManager.getLocalInfo());
		Connection connection = ConnectionFactory.create(Connection.Role.CLIENT, appContext, connectionParams);
		transferManager.setConnection(connection);
		sessionManager.setConnection(connection);
		sessionManager.start();

        StatsReporter.getInstance().onEventWithLabel(appContext, "ConnectToServer", ShareConfig.getIdentity());
	}
	
	public static void disconnectFromServer() {
		transferManager.closeConnection();
		sessionManager.stop();

        StatsReporter.getInstance().onEventWithLabel(appContext, "DisconnectFromServer", ShareConfig.getIdentity());
	}
	
	/**
	 * Enable or disable sharing of a category; only while acting as server.
	 * @param category share category
     * @param enabled category enabled
	 */
	public static void setShareEnabled(String category, boolean enabled) {
		// Only valid while acting as server; it fails otherwise, including before startServer.
		Preconditions.checkTrue(sessionManager.getRole() == Connection.Role.SERVER);
		sessionManager.setShareEnabled(category, enabled);
	}

	/**
	 * Create initial item share record. Later use to start share.
	 */
	public static ShareRecord.ItemShareRecord createItemRecord(Context context, ContentType type, String uri) {
		ContentItem item = ContentResolver.createItem(context, type, uri);
		// A URI that cannot be resolved to an item yields null, not an exception.
		if (null == item) {
			return null;
		}
		return ShareRecord.ItemShareRecord.create(ShareRecord.ShareType.SEND, item);
	}
	
	/**
	 * 
	 * @param context 
	 * @param typeUriList (ContentType, FileUri)
	 * @return item records
	 */
	public static List<ShareRecord.ItemShareRecord> createItemRecords(Context context, List<Pair<ContentType, String>> typeUriList) {

		List<ShareRecord.ItemShareRecord> itemList = new ArrayList<ShareRecord.ItemShareRecord>();
		for(Pair<ContentType, String> pair : typeUriList) {
			ShareRecord.ItemShareRecord itemRecord = createItemRecord(context, pair.first, pair.second);
			// Unresolvable entries are dropped, so the result may be shorter than the input and
			// indexes need not line up; empty input gives an empty list.
			if(null != itemRecord) {
				itemList.add(itemRecord);
			};
		}
		return itemList;
	}
	
	/**
	 * 
	 * @param itemShareList item records
	 * @param peerId peer id
	 */
	public static void startSend(List<ShareRecord.ItemShareRecord> itemShareList, String peerId) {
		transferManager.send(itemShareList, peerId);
	}
	
	public static void addSendListener(IShareSendListener listener) {
		transferManager.addSendListener(listener);
	}
	
	public static void removeSendListener(IShareSendListener listener) {
		transferManager.removeSendListener(listener);
	}

	public static void addReceiveListener(IShareReceiveListener listener) {
		transferManager.addReceiveListener(listener);
	}
	
	public static void removeReceiveListener(IShareReceiveListener listener) {
		transferManager.removeReceiveListener(listener);
	}
	
	/**
	 * Accept (or stop accepting) the files a remote user sends.
	 * @param userId remote user id
	 * @param accepted whether its files are received
	 */
	public static void setUserAccepted(String userId, boolean accepted) {
		transferManager.setPeerAccepted(userId, accepted);
	}

	public static void cancelShare(String channelId, String shareId) {
		// Only cancel uses shareId alone; notifyCancel takes the ids in the reverse order of this
		// method's parameters.
		transferManager.cancel(shareId);
        transferManager.notifyCancel(shareId, channelId);

        StatsReporter.getInstance().onEvent(appContext, "CancelShare");
	}
}
