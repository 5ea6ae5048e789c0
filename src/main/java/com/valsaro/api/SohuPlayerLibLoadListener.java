package com.valsaro.api;

/**
 * What the app hears while the player's decoder library is made ready (see LibLoadHandler).
 */
public interface SohuPlayerLibLoadListener {

    void onAskForDownload();

    void onDownloadComplete();

    void onProgressUpdate(int current, int total);

    void onFailed();

    void onLoadResult(boolean success);

    void onDownloadCancel();
}
