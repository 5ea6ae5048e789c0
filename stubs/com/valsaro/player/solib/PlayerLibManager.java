/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.solib;

/**
 * The native decoder library. Here there is none to download or load: the load result is always
 * "not ready" and the device is reported unsupported.
 */
public class PlayerLibManager
{
	private static final PlayerLibManager instance = new PlayerLibManager();
	private LibLoadCallback callback = null;
	private String decDir = null;
	private String libPath = null;
	private String libName = null;

	public static PlayerLibManager getInstance()
	{
		return instance;
	}

	public void setCallback(LibLoadCallback callback)
	{
		this.callback = callback;
		if (callback != null) {
			callback.onLoadResult(false);
		}
	}

	public boolean isLibReady()
	{
		return false;
	}

	public boolean isSupported()
	{
		return false;
	}

	public void confirmDownload(boolean confirm)
	{
		if (!confirm && callback != null) {
			callback.onDownloadCancel();
		}
	}

	public void cancelDownload()
	{
		if (callback != null) {
			callback.onDownloadCancel();
		}
		callback = null;
	}

	public void setDecDir(String dir)
	{
		decDir = dir;
	}

	public void setLibPath(String path, String name)
	{
		libPath = path;
		libName = name;
	}
}
