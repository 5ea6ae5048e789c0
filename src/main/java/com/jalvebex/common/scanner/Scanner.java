/*
 * Configures and launches a file scan: callers set root paths, suffixes, extra filters and a
 * listener, then start() hands them to a new ScanThread and stop() cancels it. The constructor
 * loads a native library through FolderScanner and installs a filter that rejects names beginning
 * with a dot unless hidden files are included.
 */
package com.jalvebex.common.scanner;

import com.alensw.PicFolder.FolderScanner;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

import java.io.File;
import java.util.List;

public class Scanner{
	private List<String> paths;
	private SuffixFileFilter suffixFilter;
	private IOFileFilter directoryFilter;
	private IOFileFilter fileFilter;
    private ScanThread scanThread;
    private OnScanningNotify listener;
    /**
     * Batch size of 10 is used unless setListener supplies another.
     */
    private int batchSize = 10;
    private boolean includeHidden = false;
    
	public Scanner(String libpath){
		FolderScanner.LoadLibrary(libpath);
		addFilter(new IODirectoryFilter());
		setIncludeHidden(false);
	}
	
	public void setPaths(List<String> paths){
		this.paths = paths;
	}
	
    public void addFilter(IOFileFilter f){
    	if(f != null){
    		if(fileFilter == null){
    			fileFilter = f;
    		}else{
        		// Filters combine with AND, so a file must pass every added filter.
        		fileFilter = FileFilterUtils.and(fileFilter,f);
    		}
    	}
    }
    
	public void setIncludeHidden(boolean include){
		this.includeHidden = include;
	}
	
	public void setSuffixes(String src[]){
		if(src != null){
			// Suffix matching ignores case, so ".JPG" matches "jpg".
			suffixFilter = new SuffixFileFilter(src,IOCase.INSENSITIVE);
		}
	}
	
    /**
     * Each call builds a new thread from the current settings, so changes made after start affect
     * only the next scan.
     */
    public void start(){
    	scanThread = new ScanThread(listener,paths,fileFilter,
    			suffixFilter,directoryFilter,batchSize);
    	scanThread.start();
    }
    
    public void stop(){
    	if(scanThread != null){
    		scanThread.interrupt();
    	}
    }
    
    public void setListener(OnScanningNotify notify,int max){
    	listener = notify;
    	batchSize = max;
    }
    
    public boolean isCancelled(){
        return scanThread.isCancelled();
    }

	class IODirectoryFilter implements IOFileFilter {

		public boolean accept(File file) {
			boolean ret = true;
			if(file != null){
				// includeHidden is read at each call, so a later setIncludeHidden changes the
				// filter already installed.
				if(!includeHidden){
					if(file.getName().startsWith(".")){
						ret = false;
					}
				}
			}else{
				ret = false;
			}
			return ret;
		}

		public boolean accept(File file, String name) {
			boolean ret = true;
			if(name != null){
				if(!includeHidden){
					if(name.startsWith(".")){
						ret = false;
					}
				}
			}else{
				ret = false;
			}
			return ret;
		}
		
	}

}
