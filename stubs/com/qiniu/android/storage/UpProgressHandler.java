/*
 * Stand-in for the Qiniu upload library's progress callback (outside code that can't be had):
 * told the fraction (0 to 1) of the file sent so far.
 */
package com.qiniu.android.storage;

public interface UpProgressHandler
{
	void progress(String key, double percent);
}
