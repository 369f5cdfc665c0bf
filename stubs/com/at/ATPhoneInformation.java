// Stand-in for com.at.ATPhoneInformation of the AT Internet (Xiti) tagging SDK: the device
// parameters ATTag appends to every hit.
package com.at;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.Locale;

public class ATPhoneInformation {

	private final String information;

	public ATPhoneInformation(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ATTag.outputLog("ATPhoneInformation no package info", e);
		}
		// Screen resolution, language, device model, system and application version.
		information = "&r=" + metrics.widthPixels + "x" + metrics.heightPixels
				+ "&lng=" + Locale.getDefault().getLanguage()
				+ "&mfmd=" + URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL)
				+ "&os=" + URLEncoder.encode("android " + Build.VERSION.RELEASE)
				+ "&apvr=" + URLEncoder.encode(appVersion == null ? "" : appVersion);
	}

	@Override
	public String toString() {
		return information;
	}
}
