package com.alensw.PicFolder;

import java.io.File;

/**
 * Stand-in for the native folder-scanner library (a .so) that the scanner loads from the app's
 * data directory. The folder walk itself is done in Java by KasDirectoryWalker, so this only
 * keeps the folder the library was loaded from.
 */
public class FolderScanner
{
	private static String libraryPath = null;

	/** Returns whether the folder exists; the later calls keep the first folder given. */
	public static boolean LoadLibrary(String path)
	{
		if (libraryPath == null && path != null)
		{
			libraryPath = path;
		}
		return path != null && new File(path).isDirectory();
	}
}
