/*
 * Accepts only file names ending in ".jpg", case-sensitive, whatever the directory.
 */
package com.jalvebex.video.ui.capture;

import java.io.File;
import java.io.FilenameFilter;

public class CaptureFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String filename)
	{
		return filename.endsWith(".jpg");
	}
	
}
