/*
 * Reads the app's version name from the package manager, logs it and never returns null.
 */
package com.velnedor.commonutils.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velnedor.commonutils.utils.CommonLogger;

public class VersionInfo
{
	private VersionInfo(){}

	/**
	 * @return	versionName of the app's package, "" when it has none
	 */
	public static String getVersionName(Context context)
	{
		String versionName = null;
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			CommonLogger.log("VersionInfo", "Package not found : " + e.getMessage());
		}
		// This covers both a missing package and a package with no version name set.
		if (versionName == null)
			versionName = "";
		CommonLogger.log("VersionInfo", "Version name = " + versionName);
		return versionName;
	}
}
