/*
 * Works out which directory to use for storage. On KitKat and later it returns the default
 * external storage directory. On older releases it runs the mount command once and keeps writable
 * fat or fuse mount points. It then puts the default directory first, drops entries that reach the
 * same storage, and returns the second entry when one survives. The result of the scan is cached
 * in a static field, and both methods lock on the class, so the scan runs at most once per
 * process.
 */
package com.jalvebex.video.utils;

import android.os.Build;
import android.os.Environment;

import com.jalvebex.video.sns.MD5Digest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 获取手机Storage路径信息
 *
 */
public class StorageInfo {
	/**
	 * Cached scan result: null means not yet scanned. It is never cleared, so every later call
	 * reuses the first scan.
	 */
	private static ArrayList<String> mountPoints = null;

	/**
	 * Returns true even when the mount command fails. Failures only leave fewer entries, and the
	 * default path is still added at index 0.
	 */
	static private synchronized boolean scanMountPoints() {
		if(mountPoints != null){
			return true;
		}
		
		// The list is created before the scan, so a second call returns at once even if this scan
		// threw part way through.
		mountPoints = new ArrayList<String>();
		
		// android 4.3以前的版本, 使用mount命令呈现系统信息(判断挂载点尽可能准确)
    	try {
			Process proc = Runtime.getRuntime().exec("mount");
			proc.waitFor();
	    	InputStream is = proc.getInputStream();
	    	InputStreamReader isr = new InputStreamReader(is);
	    	BufferedReader br = new BufferedReader(isr);
	    	
			String line;
			while( (line = br.readLine()) != null ){
				// 暂时只取 扫描可以访问的挂载点
				if( line.contains("secure") ) continue;
				if( line.contains("asec") ) continue;
				if( line.contains("obb") ) continue;
				if( line.contains("Android") ) continue;
				if( line.contains("legacy") ) continue;
				
				// Only FAT or FUSE lines are used. A line such as "/dev/fuse /storage/sdcard1 fuse
				// rw,nosuid 0 0" splits on spaces, and word 0 is the device, which is why the loop
				// below starts at index 1.
				if( line.contains("fat") || line.contains("fuse") ){
					String[] words = line.split(" ");
					if (words != null && words.length >= 2) {
					    //the first absolute path outside "/data" is taken as the mount point
					    int wordsLen = words.length;
					    for (int idx = 1; idx < wordsLen; idx++) {
					        String mod = words[idx];
					        // In that example, word 1 "/storage/sdcard1" is absolute and outside
					        // /data, so it is the candidate mount point.
					        if (mod.startsWith(File.separator) && !mod.startsWith("/data")) {
					            //judge if this writable
					            for (int idx2 = idx + 1; idx2 < wordsLen; idx2++) {
					                String permission = words[idx2];
					                // Any later word containing "rw", such as "rw,nosuid", counts
					                // as writable. The directory must also exist and be writable
					                // by this process. The contains check stops a path being added
					                // twice when several later words contain "rw" or the path
					                // appears on several lines.
					                if (permission.toLowerCase(Locale.US).contains("rw")) {
					                    //check mount dir
					                    File fl = new File(mod);
					                    if (fl.isDirectory() && fl.canWrite()) {
					                        String fPath = fl.getAbsolutePath();
					                        if(!mountPoints.contains(fPath)){
					                        	mountPoints.add(fPath);
					                        }
					                        KasLog.error("StorageMgr","Found mount dev:" + fPath);
					                    }
					                }
					            }
					            // only the first matching path of a line is checked
					            break;
					        }
					    }

					}
				}
			}
    	
       		br.close();
       		isr.close();
       		is.close();
    	}
    	catch (FileNotFoundException e) { e.printStackTrace();
    	}catch (IOException e) { e.printStackTrace();
    	}catch (Exception e) {
    	}
    	
		// If the default external storage path was found by the scan, it is removed and reinserted
		// at index 0. This keeps it first and listed only once.
		String defPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		for(int i=0; i<mountPoints.size(); i++ ){
			if( defPath.equals(mountPoints.get(i)) ){
				mountPoints.remove(i);
				break;
			}
		}
		
        // 将 default 置于0号位置
        mountPoints.add(0, defPath);

    	// With two or more entries, a file named from the current time is created under entry 0.
    	// If a file of that name then shows up under another entry, that entry is the same storage
    	// seen through another path, so it is removed. The loop runs backwards so that removals
    	// don't shift indices still to be visited.
    	if( mountPoints.size() >= 2 ){
    		String tmpFile = MD5Digest.hash(String.valueOf(System.currentTimeMillis()));
    		String fpath0 = mountPoints.get(0) + File.separator + tmpFile + ".dat";
    		File fileSysFile = new File(fpath0);
    		try{
    			fileSysFile.createNewFile();
    			// 指定文件创建成功后，进行删除操作判断
    			for( int i=mountPoints.size()-1; i>=1; --i ) { // 跳过挂载点 0 的稽查
    				String spath = mountPoints.get(i) + File.separator + tmpFile + ".dat";
    				File f = new File(spath);
    				if( f.isFile() && f.exists() ) {
    					mountPoints.remove(i);					
    				}
    			}  
    		}catch(IOException e){
    			e.printStackTrace();
    		}
    		finally {
    			// The probe file is deleted in finally, so nothing is left behind even when
    			// creating it throws.
    			try{
    				if (fileSysFile.exists()) {
    					fileSysFile.delete();
    				}
    			}
    			catch(Exception e){ }
    		}
    		
    		// 最多只有两个挂载点
    		while( mountPoints.size() > 2 ){
    			mountPoints.remove(2);
    		}
    		
        }
        
        return true;
	}
	
	/**
	 * Before KitKat, index 1 is the extra storage when the scan kept one. With a single entry, or
	 * none, the default external storage directory is returned instead.
	 */
	static synchronized public String getStoragePath(){
		String fPath ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			fPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
	  		scanMountPoints();
			if( mountPoints != null && !mountPoints.isEmpty() ){
				if( mountPoints.size() <= 1 ){ // 此时使用默认存储位置
					fPath = Environment.getExternalStorageDirectory().getAbsolutePath();;
				} else { // 存在有两个存储位置 0：默认位置 1：扩展存储位置
					fPath = mountPoints.get(1);
				}
			} else{
				fPath = Environment.getExternalStorageDirectory().getAbsolutePath();;
			}
		}
		return fPath ;
	}
}
