package com.jalvebex.video.interfaces;

/**
 * The user's persisted settings: server, account and display choices.
 */
public interface ISettingConfig
{
	/** Reads the stored settings; 1 when the user has still to log in, else 0. */
	public int loadSettings();

	/** Writes the settings back; 0 on success. */
	public int saveSettings();

	/** The same as saveSettings, in the form the screens call it. */
	public int save();

	public String getWebsite();

	public void setWebsite(String site);

	public boolean isShowTips();

	public void setShowTips(boolean showTips);

	public boolean isSdcardAvailable();

	public void setSdcardAvailable(boolean sdcardAvailable);

	public String getUserName();

	/** The account the user's files are kept under: the user name. */
	public String getAccount();

	public int setUserName(String name);

	public String getServerUrl();

	/** The search region: the website setting the searches are made for. */
	public default String getRegion()
	{
		return getWebsite();
	}

	/** The name the user signs in with (an e-mail or a nickname). */
	public default String getNickname()
	{
		return getUserName();
	}
}
