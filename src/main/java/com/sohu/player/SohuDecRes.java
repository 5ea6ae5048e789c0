/*
 * Loads the decoder native library once and exposes its decode and version calls, which return
 * false or null while loading has not succeeded. Loading also picks the ABI folder in
 * DecSohuBinaryFile from Build.CPU_ABI.
 */
package com.sohu.player;

import android.os.Build;

import java.io.File;

public class SohuDecRes {
	static boolean initialized = false;

	static void ensureLoaded() {
		if (!initialized) {
			String abi = Build.CPU_ABI;
			DLog.e("abi === " + abi);
			// Any ABI string containing "64", such as "arm64-v8a", selects the 64-bit folder.
			if (abi.contains("64")) {
				DecSohuBinaryFile.setEnableArm64(true);
			} else {
				DecSohuBinaryFile.setEnableArm32(true);
			}
			try {
				String libName = SDKUpdateLib.getDecPrefix() + "DecRes" + SDKUpdateLib.getDecSuffix();
				// With a decoder directory configured, the full path dir/name.so is loaded;
				// otherwise the name goes to System.loadLibrary, so empty prefix and suffix
				// resolve to libDecRes.so.
				if (SDKUpdateLib.getDecSOPath() != null && SDKUpdateLib.getDecSOPath().length() > 0) {
					String decPath = SDKUpdateLib.getDecSOPath() + File.separator + libName + ".so";
					System.load(decPath);
				} else {
					System.loadLibrary(libName);
				}
				initialized = true;
			} catch (UnsatisfiedLinkError e) {
				// A failed load leaves initialized false, so the next ensureLoaded call tries
				// again.
				initialized = false;
			} catch (Exception e) {
				initialized = false;
			}
		}
	}

	static boolean decode(String src_file, String out_path) {
		ensureLoaded();
		// The native Decode reports success as 0; any other value counts as failure.
		return initialized ? (0 == Decode(src_file, out_path)) : false;
	}

	static String currentVersion() {
		return initialized ? getVersion() : null;
	}

	private static native int    Decode(String src_file, String out_path);
	private static native String getVersion();
}
