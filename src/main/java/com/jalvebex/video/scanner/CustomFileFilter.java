/*
 * Accepts a directory unless it is hidden (dot-prefixed while Scanner_Manager hides them) or lies
 * under one of the video cache folders. Accepts a file only when its lowercased extension is a key
 * of KasUtil.supportedExtensions.
 */
package com.jalvebex.video.scanner;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.io.FileFilter;

public class CustomFileFilter implements FileFilter
{
	public boolean accept(File pathname) 
	{
		boolean bRet = false;
		if (pathname.isDirectory())
		{
			if(!Scanner_Manager.isShowHidden() && pathname.getName().startsWith("."))
			{
				
			}
			else
			{
				String stroot = KasGlobalDef.storageRoot;
				// strtemp is the last segment of storageRoot with its slash, e.g. /mnt/sdcard
				// gives /sdcard; a directory at exactly that path is rejected only when
				// storageRoot has more than one segment.
				String strtemp = stroot.substring(stroot.lastIndexOf("/"), stroot.length());
				// The path is lowercased before the prefix tests, so the cache prefixes match only
				// in lowercase form.
				if((stroot.length() != strtemp.length() && pathname.getAbsolutePath().equalsIgnoreCase(strtemp))
						|| pathname.getAbsolutePath().toLowerCase().startsWith(KasGlobalDef.videoCacheDir)
						|| pathname.getAbsolutePath().toLowerCase().startsWith(SharedPreference_Manager.getInstance().getStoragePath() + "/jalvebex/videoshow/videocache"))
				{
					
				}
				else
				{
					bRet = true;
				}
			}
		}
		else
		{
			String name = pathname.getName();
			// The extension keeps its dot, e.g. Clip.MP4 gives .mp4 after lowercasing; names with
			// no dot are rejected.
			int pos = name.lastIndexOf(".");
			if(pos >= 0 && pos < name.length())
			{
				String extension = name.substring(pos, name.length());
				if(KasUtil.supportedExtensions.containsKey(extension.toLowerCase()))
				{
					bRet = true;
				}
			}
		}
		return bRet;
	}
}
