/*
 * Runs one directory walk over the given roots on its own thread, using a KasDirectoryWalker built
 * from the listener, filters and batch size. Interrupting cancels the walker instead of setting
 * the thread's interrupt flag.
 */
package com.jalvebex.common.scanner;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

import java.util.ArrayList;
import java.util.List;

public class ScanThread extends Thread {
	private List roots;
	private KasDirectoryWalker walker;
	private List results;
	
	public ScanThread(OnScanningNotify onScanningNotify, List rootList,
	        IOFileFilter filter,SuffixFileFilter suffix,IOFileFilter dir,int max) {
		super();
		roots =rootList;
		walker = new KasDirectoryWalker(onScanningNotify,filter, suffix,dir,max);
	}
	
	@Override
	public void interrupt() {
		if(walker != null){
			walker.cancel();
		}
	}

	@Override
	public void run() {
		// A fresh list per run collects whatever the walker adds.
		results = new ArrayList();
		walker.walk(roots,results);
	}
	
    public boolean isCancelled(){
        return walker.isCancelled();
    }
}
