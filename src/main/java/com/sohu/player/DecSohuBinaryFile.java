/*
 * Prepares native libraries under the app's files directory: the native decoder unpacks a source
 * file into a folder named after the decoder's version, and SDKUpdateLib is then pointed at that
 * folder. dec2SBF compares the decoder's current version with the one stored in the sbf_version
 * file. On a match it reuses the existing folder. Otherwise it removes the stale folder, recreates
 * the version folder, copies the bundled rawso asset when no source is given, and starts an
 * asynchronous decode. DecCallback completes the setup on the decoder thread, sharing static
 * fields with dec2SBF, and records the version only after a successful decode.
 */
package com.sohu.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DecSohuBinaryFile {

	/**
	 * Holds the last version that was unpacked successfully; it is written by DecCallback and read
	 * back by dec2SBF.
	 */
	private static final String VERSION_FILE_NAME = "sbf_version";
	
	/**
	 * Names of the ABI subfolders that the decoder output is expected to contain.
	 */
	private static final String arm32_dir = "armeabi";
	private static final String arm64_dir = "arm64-v8a";
	
	/**
	 * Set to one of the two folder names by setEnableArm32 or setEnableArm64 when SohuDecRes loads
	 * the decoder library.
	 */
	private static String arch_dir = "";
	/**
	 * These are set by dec2SBF before the decode starts and read later by DecCallback on the
	 * decoder thread.
	 */
	private static String sOutPath = "";
	private static String sVersionFilePath = "";
	private static String sCurVersion = "";
	
	private static boolean sEnableArm32 = false;
	private static boolean sEnableArm64 = false;
	
	/**
	 * Marked volatile because DecCallback clears it on the decoder thread while dec2SBF reads it
	 * on the caller's thread.
	 */
	private static volatile boolean sDecoding = false;
	
	/**
	 * Runs on the decode worker thread once the native decode returns, and finishes what dec2SBF
	 * began.
	 */
	static class DecCallback implements SohuDecPlayerLib.SohuDecSoCallback {

		@Override
		public void decSoFinish(boolean ok) {
			// The flag is cleared before checking the result, so a later dec2SBF call can retry
			// after a failure.
			sDecoding = false;
			if (ok) {
				String arch_path = sOutPath + arch_dir + File.separator;
				File arch_f = new File(arch_path);
				// When the output has no subfolder for this ABI, libraries are looked up in the
				// version folder itself.
				if (arch_f.exists()) {
					SDKUpdateLib.setLibPath(arch_path);
				} else {
					DLog.e("DecSohuBinaryFile", "arch unsupported");
					SDKUpdateLib.setLibPath(sOutPath);
				}
				SDKUpdateLib.setLibPrefix("lib");
				
				try {
					// The version is written last, so a failed decode never causes dec2SBF to
					// reuse an incomplete folder.
					writeTextFile(sVersionFilePath, sCurVersion);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Reads the whole file in 1024-char chunks; an empty file yields "", which dec2SBF treats as a
	 * stale version.
	 */
	static String readTextFile(String path) throws IOException {
		StringBuffer fileData = new StringBuffer();
		
		BufferedReader reader = new BufferedReader(new FileReader(path));
		char[] buf = new char[1024];
		int numRead=0;
		while((numRead=reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}
	
	/**
	 * Removes any existing target and then streams the asset in 8 KB chunks. I/O errors are only
	 * logged, so the caller cannot tell a missing or partial copy from a good one.
	 */
	static void copyAsset(AssetManager assets, String src, String out){	
		InputStream in = null;
		OutputStream out2 = null;
		try {
			File outF = new File(out);
			if (outF.exists()) {
				deleteRecursively(outF);
			}
			in = assets.open(src);
			outF = new File(out);
			out2 = new FileOutputStream(outF);
			byte[] buf = new byte[8192];
			int lenth = -1;
			
			while( (lenth = in.read(buf)) != -1 )
				out2.write(buf, 0, lenth);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
		        try {
		            in.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
			if (out2 != null)
		        try {
		            out2.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		}
	}
	
	/**
	 * Deletes depth-first, because a directory can only be deleted once it is empty. If listing
	 * the directory returns null, the directory itself is left in place.
	 */
	static void deleteRecursively(File outF){
		if (outF == null || !outF.exists()) {
			return;
		}
		
		if (outF.isFile()) {
			outF.delete();
		} else if (outF.isDirectory()) {
			File[] files = outF.listFiles();
			if (files == null) {
				return;
			}
			
			int length = files.length;
			for (int i=0; i<length; i++) {
				deleteRecursively(files[i]);
			}
		}
		
		outF.delete();
	}
	
	/**
	 * Overwrites the file with exactly the given text and closes the writer even when the write
	 * fails.
	 */
	static void writeTextFile(String path, String text) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(path));
		try {
		    writer.write(text);
		} finally {
		    writer.close();
		}
	}
	
	/**
	 * The folder name is switched whatever the flag value; SohuDecRes only ever passes true.
	 */
	static void setEnableArm32(boolean enableArm32) {
		DecSohuBinaryFile.sEnableArm32 = enableArm32;
		arch_dir = arm32_dir;
	}
	
	static void setEnableArm64(boolean enableArm64) {
		DecSohuBinaryFile.sEnableArm64 = enableArm64;
		arch_dir = arm64_dir;
	}
	
	/**
	 * Returns false only for a null context or when no decoder version is available. It returns
	 * true when the libraries are ready, when a decode has just started, and when one is already
	 * running, so true does not mean the libraries can be loaded yet.
	 */
	public synchronized static boolean dec2SBF(Context ctx, String src_file) {
		if (ctx == null) {
			return false;
		}
		
		if (sDecoding) {
			return true;
		}
		
		// The first getInstance call loads the decoder library; a null or empty version means that
		// load failed.
		String curVersion = SohuDecPlayerLib.getInstance().getLibVersion();
		DLog.d("DecSohuBinaryFile", "curVersion="+curVersion);
		if (TextUtils.isEmpty(curVersion)) {
			return false;
		}
		
		String sbf_dir = ctx.getFilesDir() + File.separator;
		sVersionFilePath = sbf_dir + VERSION_FILE_NAME;
		sCurVersion = curVersion;
		
		String oldVersion = "";
		DLog.e("sVersionFilePath"+ sVersionFilePath);
		File file = new File(sVersionFilePath);
		if (file.exists()) {
			String arch_path;
			File arch_f;
			boolean deleteOldSO = false;
			try {
				oldVersion = readTextFile(sVersionFilePath);
				DLog.e("oldVersion"+ oldVersion);
				if (TextUtils.isEmpty(oldVersion)) {
					deleteOldSO = true;
				} else {
					// Example: the stored version "1.2" matches the current "1.2", so
					// files/1.2/arm64-v8a/ (or the folder itself) is reused without decoding.
					if (curVersion.equalsIgnoreCase(oldVersion)) {
						sbf_dir = sbf_dir + curVersion + File.separator;
						sOutPath = sbf_dir;
						
						arch_path = sbf_dir + arch_dir + File.separator;
						arch_f = new File(arch_path);
						if (arch_f.exists()) {
							SDKUpdateLib.setLibPath(arch_path);
						} else {
							DLog.e("DecSohuBinaryFile", "arch unsupported");
							SDKUpdateLib.setLibPath(sOutPath);
						}
						SDKUpdateLib.setLibPrefix("lib");
						DLog.d("DecSohuBinaryFile", "oldVersion==curVersion");
						return true;
					} else {
						deleteOldSO = true;
					}
				}
			} catch (IOException e) {
				DLog.e("DecSohuBinaryFile", "IOException");
				e.printStackTrace();
			} finally {
				// A stale or empty version file is deleted even if a later step fails, so the next
				// call does not trust it.
				if (deleteOldSO) {
					deleteRecursively(new File(sVersionFilePath));
				}
			}
		}
		
		// This point is reached with a non-empty oldVersion only on a mismatch. For example, an
		// old version "1.1" removes files/1.1 while sbf_dir is still the files root.
		if (!TextUtils.isEmpty(oldVersion)) {
			String old_dir = sbf_dir + oldVersion;
			File old_f = new File(old_dir);
			deleteRecursively(old_f);
		}

		sbf_dir = sbf_dir + curVersion + File.separator;
		
		AssetManager assets = ctx.getAssets();
		File f = new File(sbf_dir);
		// Clears any leftover folder for the current version, from a run that never recorded its
		// version, before decoding afresh.
		if (f.exists()) {
			deleteRecursively(f);
		}
		f.mkdirs();
		
		if (TextUtils.isEmpty(src_file)){
			copyAsset(assets, "rawso", sbf_dir + "rawso");
			src_file = sbf_dir + "rawso";
		}
		DLog.e("DecSohuBinaryFile", "start dec");
		// The callback has to be installed before the thread starts so that decSoFinish is
		// delivered.
		SohuDecPlayerLib.getInstance().setCallback(new DecCallback());
		sOutPath = sbf_dir;
		DLog.e("DecSohuBinaryFile", "dec now");
		sDecoding = true;
		SohuDecPlayerLib.getInstance().startDecode(src_file, sbf_dir);
		return true;
	}
}
