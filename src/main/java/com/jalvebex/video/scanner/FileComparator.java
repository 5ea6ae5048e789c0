/*
 * Orders CustomFile entries with folders first, then special entries first, then by name ignoring
 * case.
 */
package com.jalvebex.video.scanner;

import java.util.Comparator;

public class FileComparator implements Comparator 
{
	public int compare(Object o1, Object o2)
	{
		return compareFiles((CustomFile)o1, (CustomFile)o2);
	}
	
	public int compareFiles(CustomFile f1, CustomFile f2)
	{
		// -1 is the result when f1 is the folder, or the special one, of a differing pair.
		int iRet = -1;
		if (f1.folder == f2.folder)
		{
			if (f1.special == f2.special)  
			{
				iRet = (f1.getName().compareToIgnoreCase(f2.getName()));
			}
			else if (!f1.special)
				iRet = 1;
		}
		else if (!f1.folder)
			iRet = 1;
		
		return iRet;
	}
}
