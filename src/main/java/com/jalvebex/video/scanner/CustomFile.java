/*
 * A File with folder and special flags that FileComparator uses for ordering.
 */
package com.jalvebex.video.scanner;

import java.io.File;

public class CustomFile extends File
{
	public boolean folder = false;
	public boolean special = false;
	
	public CustomFile(String path)
	{
		super(path);
	}
}
