/*
 * Stand-in for the Qiniu upload library's cancellation callback (outside code that can't be had):
 * the uploader polls it between blocks and stops once it answers true.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal
{
	boolean isCancelled();
}
