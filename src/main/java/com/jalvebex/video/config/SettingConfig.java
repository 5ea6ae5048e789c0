/*
 * Keeps user settings in fields behind a single ISettingConfig instance. Its first getInstance
 * call builds the Android subclass and loads the stored values into it. Subclasses supply
 * loadSettings and saveSettings. setWebsite and save write to storage at once, while the other
 * setters change only the field until save is called.
 */
package com.jalvebex.video.config;

import com.jalvebex.video.interfaces.ISettingConfig;
import com.jalvebex.video.log.Alog;

public abstract class SettingConfig implements ISettingConfig {
	public final String logTag = Alog.makeTag("SettingConfig");
	protected String serverUrl;
	protected String userName;
	protected String password;
	protected boolean showTips = true;
	protected boolean allowRoaming = false;
	protected boolean autoUpdate = false;
	protected boolean sdcardAvailable = true;
	protected String website = null;
	private static ISettingConfig instance = null;

	protected SettingConfig() {
		Alog.log(logTag, "Construct PageConfig");
	}

	public static ISettingConfig getInstance() {
		if (instance == null) {
			instance = new SettingConfigAndroidWrapper();
			instance.loadSettings();
		}
		return instance;
	}

	@Override
	public String getWebsite() {
		return website;
	}

	@Override
	public void setWebsite(String site) {
		this.website = site;
		saveSettings();
	}

	@Override
	public boolean isShowTips() {
		return showTips;
	}

	@Override
	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}

	@Override
	public boolean isSdcardAvailable() {
		return sdcardAvailable;
	}

	@Override
	public void setSdcardAvailable(boolean sdcardAvailable) {
		this.sdcardAvailable = sdcardAvailable;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	/**
	 * A null name is ignored and the old one kept; the result is 0 either way.
	 */
	@Override
	public int setUserName(String name) {
		if (name != null)
			this.userName = name;
		return 0;
	}

	@Override
	public int save() {
		return saveSettings();
	}

	@Override
	public String getAccount() {
		return userName;
	}

	@Override
	public String getServerUrl() {
		return serverUrl;
	}

}
