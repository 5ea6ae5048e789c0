// Stand-in for the letv player's native library info (com.media.NativeInfos, a native decoder):
// the play flags it keeps, and the device's decoding level from its processor ABIs.
package com.media;

import android.os.Build;

public class NativeInfos
{
	public static boolean mIsLive = false;
	public static boolean mOffLinePlay = false;
	public static boolean mIfNative3gpOrMp4 = false;
	/** The address the player was last handed to play. */
	public static String playUrl;

	/** 0: no native decoding, 1: basic, 2: ARMv7 with VFP/NEON, 3: 64-bit. */
	public static int getSupportLevel()
	{
		for (String abi : Build.SUPPORTED_ABIS)
		{
			if (abi.equals("arm64-v8a") || abi.equals("x86_64"))
				return 3;
			if (abi.equals("armeabi-v7a"))
				return 2;
		}
		return Build.SUPPORTED_ABIS.length > 0 ? 1 : 0;
	}

	public static boolean ifSupportVfpOrNeon()
	{
		return getSupportLevel() >= 2;
	}

	public static void doWithNativePlayUrl(String url)
	{
		playUrl = url;
	}
}
