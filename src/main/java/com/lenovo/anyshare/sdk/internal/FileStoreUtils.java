/*
 * Static facade that forwards file and storage-directory lookups to the single IRemoteFileStore
 * registered through setFileStore, which must run before any other call. It also checks free space
 * on the storage directory's file system.
 */
package com.lenovo.anyshare.sdk.internal;

import android.os.StatFs;

import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.content.base.ContentType;

import java.io.File;

public final class FileStoreUtils {

    private static IRemoteFileStore remoteFileStore;

    public static synchronized void setFileStore(IRemoteFileStore fileStore) {
        Assertions.notNull(fileStore);
        remoteFileStore = fileStore;
    }

    public static synchronized File getStorageDir() {
        return remoteFileStore.getStorageDir();
    }

    public static File getFile(String fileName) {
        return remoteFileStore.getFile(fileName);
    }

    public static File getFile(ContentType contentType, String locator) {
        return remoteFileStore.getFile(contentType, locator);
    }

    public static File getFile(String deviceID, ContentType contentType, String locator) {
        return remoteFileStore.getFile(deviceID, contentType, locator);
    }

    /**
     * Casts before multiplying so block size times available blocks cannot overflow int, e.g. 4096
     * * 1,000,000. Returns false when there is no storage directory or free space only equals the
     * requirement.
     */
    public static boolean hasFreeSpace(long requiredSize) {
        File storageDir = remoteFileStore.getStorageDir();
        if (storageDir != null) {
            StatFs statFs = new StatFs(storageDir.getAbsolutePath());
            long freeSpace = (long) statFs.getBlockSize()
                    * statFs.getAvailableBlocks();
            if (freeSpace > requiredSize) {
                return true;
            }
        }
        return false;
    }
}
