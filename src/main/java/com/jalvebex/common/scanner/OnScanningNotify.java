/*
 * Callbacks that Scanner and ScanThread pass to KasDirectoryWalker for reporting directory scan
 * progress.
 */
package com.jalvebex.common.scanner;

import java.util.List;

public interface OnScanningNotify {
	public void onDirectoryStart(String directory);
	public void onDirectoryScanned(String directory,List<String> dirs);
    public void onFilesFound(List<String> filesList);
    public void onDirectoryFinished(String directory);
    public void onBatchFound(List<String> buckets);
    public void onDirectoryError(String directory);
}
