/*
 * Accepts only directories, skipping dot-prefixed ones unless Scanner_Manager shows hidden
 * folders.
 */
package com.jalvebex.video.scanner;

import java.io.File;
import java.io.FileFilter;

public class CustomFolderFilter implements FileFilter
{
	public boolean accept(File pathname) 
	{
		boolean bRet = false;
		if (pathname.isDirectory())
		{
			if(!Scanner_Manager.isShowHidden() && pathname.getName().startsWith("."))
			{}
			else{bRet = true;}
		}
		return bRet;
	}
}
