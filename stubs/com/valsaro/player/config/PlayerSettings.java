/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.config;

/** The player's settings, kept in memory. */
public class PlayerSettings
{
	private static boolean showDownloadDialog = true;
	private static boolean skipHeader = false;
	private static boolean skipTail = false;
	private static boolean continuePlay = true;
	private static boolean autoNext = true;
	private static boolean downloadWithSo = false;
	private static int decodeType = 0;
	private static int preferDefinition = 2;

	public static void setShowDownloadDialog(boolean value) { showDownloadDialog = value; }
	public static boolean isShowDownloadDialog() { return showDownloadDialog; }
	public static void setSkipHeader(boolean value) { skipHeader = value; }
	public static boolean isSkipHeader() { return skipHeader; }
	public static void setSkipTail(boolean value) { skipTail = value; }
	public static boolean isSkipTail() { return skipTail; }
	public static void setContinuePlay(boolean value) { continuePlay = value; }
	public static boolean isContinuePlay() { return continuePlay; }
	public static void setAutoNext(boolean value) { autoNext = value; }
	public static boolean isAutoNext() { return autoNext; }
	public static void setDownloadWithSo(boolean value) { downloadWithSo = value; }
	public static boolean isDownloadWithSo() { return downloadWithSo; }
	public static void setDecodeType(int value) { decodeType = value; }
	public static int getDecodeType() { return decodeType; }
	public static void setPreferDefinition(int value) { preferDefinition = value; }
	public static int getPreferDefinition() { return preferDefinition; }
}
