/*
 * Holds static settings for locating native libraries. The player library path and prefix are set
 * by DecSohuBinaryFile after unpacking. The decoder library's prefix, suffix and directory are
 * read by SohuDecRes to build its load path. Each setter stores "" for null, so the string getters
 * never return null.
 */
package com.sohu.player;

public class SDKUpdateLib {
	private static String libPath  = "";
	private static String libPrefix = "";
	private static String libSuffix  = "";
	private static String decPrefix  = "";
	private static String decSuffix  = "";
	private static String decSOPath = "";

	private static boolean x86  = false;
	private static boolean mips = false;

	static void setLibPath(String libPathStr) {
		if (libPathStr == null) {
			libPath = "";
		} else {
			libPath = libPathStr;
		}
	}

	static boolean isX86() {
		return x86;
	}

	static String getLibPath() {
		return libPath;
	}

	static void setLibPrefix(String libPrefixStr) {
		if (libPrefixStr == null) {
			libPrefix = "";
		} else {
			libPrefix = libPrefixStr;
		}
	}

	static String getLibPrefix() {
		return libPrefix;
	}

	static String getLibSuffix() {
		return libSuffix;
	}

	static String getDecPrefix() {
		return decPrefix;
	}

	static String getDecSuffix() {
		return decSuffix;
	}

	static String getDecSOPath() {
		return decSOPath;
	}

	public static void setDecPrefix(String decPrefixStr) {
		if (decPrefixStr == null) {
			decPrefix = "";
		} else {
			decPrefix = decPrefixStr;
		}
	}

	public static void setDecSOPath(String decSOPathStr) {
		if (decSOPathStr == null) {
			decSOPath = "";
		} else {
			decSOPath = decSOPathStr;
		}
	}

	public static void setDecSuffix(String decSuffixStr) {
		if (decSuffixStr == null) {
			decSuffix = "";
		} else {
			decSuffix = decSuffixStr;
		}
	}

	/**
	 * Only "x86" or "mips", in any letter case, changes the flags; any other name keeps the
	 * previous values.
	 */
	public static void setPlatform(String name) {
		if ("x86"   .equalsIgnoreCase(name)) {
			x86  = true;
			mips = false;
		} else if ("mips"  .equalsIgnoreCase(name)) {
			x86  = false;
			mips = true;
		}
	}
}
