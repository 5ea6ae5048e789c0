/*
 * A scanner filter that rejects hidden directories and anything under the two video cache paths,
 * and accepts everything else, plain files included.
 */
package com.jalvebex.video.scanner;

import org.apache.commons.io.filefilter.IOFileFilter;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;

import java.io.File;

public class DirectoryFilter implements IOFileFilter
{
	@Override
	public boolean accept(File file) 
	{
		if((file.isDirectory() && file.getName().startsWith("."))
				|| file.getPath().toLowerCase().startsWith(KasGlobalDef.videoCacheDir)
				|| file.getPath().toLowerCase().startsWith(SharedPreference_Manager.getInstance().getStoragePath() + "/jalvebex/videoshow/videocache"))
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean accept(File dir, String name) 
	{
		// Only dir is tested and name is ignored, so every entry of an accepted directory passes.
		if((dir.isDirectory() && dir.getName().startsWith("."))
				|| dir.getPath().toLowerCase().startsWith(KasGlobalDef.videoCacheDir)
				|| dir.getPath().toLowerCase().startsWith(SharedPreference_Manager.getInstance().getStoragePath() + "/jalvebex/videoshow/videocache"))
		{
			return false;
		}
		return true;
	}

}
