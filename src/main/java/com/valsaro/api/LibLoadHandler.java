/*
 * Turns numbered Android messages into calls on a SohuPlayerLibLoadListener, so library-load
 * events reach the listener on the thread whose Looper this handler uses.
 * SohuPlayerLibManager.initSohuPlayer hands it to a LibLoadCallback; codes 1 to 6 map to
 * ask-for-download, complete, progress, failure, load result and cancel.
 */
package com.valsaro.api;

import android.os.Handler;
import android.os.Message;

import com.valsaro.player.solib.LibLoadCallback;

final class LibLoadHandler extends Handler {

    /**
     * May be null; every case checks it first, so with no listener the events are dropped.
     */
    final SohuPlayerLibLoadListener listener;

    LibLoadHandler(SohuPlayerLibLoadListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (null != listener) {
                    listener.onAskForDownload();
                }
                break;
            case 2:
                if (null != listener) {
                    listener.onDownloadComplete();
                }
                break;
            case 3:
                // Code 3 expects a LibLoadCallback.Progress in obj; a null obj is skipped, and any
                // other type fails the cast.
                LibLoadCallback.Progress progress = (LibLoadCallback.Progress)msg.obj;
                if (null != listener && null != progress) {
                    listener.onProgressUpdate(progress.current, progress.total);
                }
                break;
            case 4:
                if (null != listener) {
                    listener.onFailed();
                }
                break;
            case 5:
                if (null != listener) {
                    // Only arg1 == 1 reports success; 0 or any other value reports false.
                    listener.onLoadResult(msg.arg1 == 1 ? true : false);
                }
                break;
            case 6:
                if (null != listener) {
                    listener.onDownloadCancel();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

}
