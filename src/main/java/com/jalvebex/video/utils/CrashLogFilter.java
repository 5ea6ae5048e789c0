package com.jalvebex.video.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Matches the ".cr" files written by CrashHandler, by name suffix only.
 */
class CrashLogFilter implements FilenameFilter { 	
    public boolean accept(File dir, String name) { 		
        return name.endsWith(".cr"); 	
    } 
}
