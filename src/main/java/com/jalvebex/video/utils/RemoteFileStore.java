/*
 * Maps names of incoming transfer files to places on external storage: temp files go under a .tmp
 * directory, received content under a save directory chosen per file name, and thumbnails under a
 * .thumbcache directory. A root path set after construction moves the temp directory, the
 * thumbnail directory and the base directory from a() beneath it. Construction creates the save
 * directory and empties the default temp directory. Caller-supplied names are checked to resolve
 * inside their directory before use.
 */
package com.jalvebex.video.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.content.base.ContentType;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

public class RemoteFileStore implements IRemoteFileStore {
	private static final String tmpDir = Environment.getExternalStorageDirectory().toString() + "/.tmp/";
	private static final String thumbCacheDir = Environment.getExternalStorageDirectory().toString() + "/.thumbcache/";
	public final static String saveDir = Environment.getExternalStorageDirectory().toString() + "/kuaichuan/";
	private HashMap<String, String> savePathMap;
	private String rootPath=null; //user chose path. the other temp files should go under this directory.
	/**
	 * Holds the result of the most recent thumbnail lookup; it is null after a failed one.
	 */
	private File lastFile;

	@Override
	public File a(String filename) {
		if (TextUtils.isEmpty(filename)) {
			// An empty or null name gets a random UUID name, so the call still yields a usable
			// path.
			filename = UUID.randomUUID().toString() + ".tmp";
		}

		File dir = getTmpDir();
		File tmp = new File(dir, filename);
		// A name such as "../x" resolves outside dir, so it is replaced with a random name instead
		// of failing.
		if (!isInsideDir(dir, tmp)) {
			KasLog.error("RemoteFileStore", "invalid file name: " + filename);
			tmp = new File(dir, UUID.randomUUID().toString() + ".tmp");
		}
		return tmp;
	}

	private static boolean isInsideDir(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling like "/sdcard/.tmpX" from matching
			// "/sdcard/.tmp". It also makes dir itself fail the test.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return f.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be canonicalized counts as outside.
			return false;
		}
	}
	
	@Override
	public File a(ContentType type, String filename) {
		return resolveSaveDir(type, null, filename);
	}
	
	public RemoteFileStore(Context context) {
		initDirs();
	}
	
	 public File resolveSaveDir(ContentType type, String location,
			 String filename) {
		 String path = RemoteFileStore.saveDir;
		 // A map entry for this exact file name overrides the default directory. The returned File
		 // is the directory, not the file.
		 if ((savePathMap != null) && (savePathMap.containsKey(filename))) {
			 path = savePathMap.get(filename);
		 }
		 
		 File f = new File(path);
		 if (!f.exists()) {
			 f.mkdirs();
		 }
		 
		 KasLog.debug("RemoteFileStore", "file="+filename+"  savepath="+path);
		 return f;
	 }
	 
	 public void setSavePathMap(HashMap<String, String> m) {
		 savePathMap = m;
	 }


	public void setRootPath(String root){
		rootPath=root;
	}
	@Override
	public File a() {
		File tmpDir = null;
		if (rootPath == null || rootPath.length() == 0) {
			tmpDir = Environment.getExternalStorageDirectory();
		} else {
			tmpDir = new File(rootPath);
			if (!tmpDir.exists()) {
				tmpDir.mkdir();
			}
			// mkdir creates only the last level, so a root whose parent is missing falls back to
			// the storage root.
			if (!tmpDir.exists()) {
				tmpDir=Environment.getExternalStorageDirectory();
			}
		}
		return tmpDir;
	}
	public File getTmpDir() {
		File tmpDir = null;
		if (rootPath == null || rootPath.length() == 0) {
			tmpDir = new File(RemoteFileStore.tmpDir);
			if (!tmpDir.exists()) {
				tmpDir.mkdirs();
			}
		} else {
			// mkdir needs rootPath to already exist here.
			tmpDir = new File(rootPath + "/.tmp/");
			if (!tmpDir.exists()) {
				tmpDir.mkdir();
			}
		}
		return tmpDir;
	}
	public File getThumbCacheDir() {
		File cacheDir = null;
		if (rootPath == null || rootPath.length() == 0) {
			cacheDir = new File(RemoteFileStore.thumbCacheDir);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = new File(rootPath + "/.thumbcache/");
			if (!cacheDir.exists()) {
				cacheDir.mkdir();
			}
			// The .nomedia marker keeps Android's media scanner out of this directory. Only the
			// custom-root branch writes it.
			try {
				File nomediaFile = new File(cacheDir, ".nomedia");
				if (!nomediaFile.exists()) {
					nomediaFile.createNewFile();
				}
			} catch (IOException e) {
			}
		}
		return cacheDir;
	}
	/* (non-Javadoc)
	 * @see com.lenovo.channel.base.IRemoteFileStore#a(java.lang.String, com.lenovo.content.base.ContentType, java.lang.String)
	 */
	@Override
	public File a(String imageUrl, ContentType type, String parentId) {
		try {
			// The name joins the URL as given, the URL-encoded parentId and the type's constant
			// name. For example, "abc" with parentId "a b" gives "abc_a+b_" followed by the type
			// name. Separators in imageUrl can still point outside, which the check below catches.
			String fileName = imageUrl
			+ "_"
			+ URLEncoder.encode(parentId,
					"UTF-8") + "_" +  type.name();
			File cacheDir = getThumbCacheDir();
			File thumb = new File(cacheDir, fileName);
			if (isInsideDir(cacheDir, thumb)) {
				lastFile = thumb;
				return lastFile;
			}
			KasLog.error("RemoteFileStore", "invalid thumbnail name: " + fileName);
		} catch (UnsupportedEncodingException e) {
			KasLog.error("RemoteFileStore", e.toString());
		}
		// Clearing lastFile keeps getLastFile from returning an earlier thumbnail after a failure.
		lastFile = null;
		return null;
	}

	public File getLastFile() {
		return lastFile;
	}

	private void clearTmpDir() {
		deleteRecursively(getTmpDir());
	}

	private void initDirs() {
		File fSaveDir = new File(saveDir);
		if (!fSaveDir.exists()) {
			fSaveDir.mkdirs();
		}
		// This runs while rootPath is still null, so the default temp directory is the one
		// emptied.
		clearTmpDir();
	}
	
	private void deleteRecursively(File root) {
		if (root == null || !root.exists()) {
			return;
		}
		// Child directories are emptied before their own delete. The root directory itself is
		// kept.
		for (File f : root.listFiles()) {
			if (f.isDirectory()) {
				deleteRecursively(f);
			}
			f.delete();
		}
		return;
	}


}
