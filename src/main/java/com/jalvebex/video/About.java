/*
 * Shows the about screen and sets its version text to a localized label followed by the installed
 * package's version name.
 */
package com.jalvebex.video;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class About extends ExtendActivitys.Normal {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// set version name
		TextView tv = (TextView) findViewById(R.id.version);
		if (tv != null) {
			tv.setText(this.getString(R.string.s_videobox_version)
					+ getVersionName());
		}
	}

	/**
	 * Falls back to the empty string when the package manager cannot find this package, so the
	 * label then shows alone.
	 */
	private String getVersionName() {
		String versionname = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionname = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionname;
	}

}
