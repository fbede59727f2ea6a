package com.games.gp.sdks.account;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tools {

	/** Whether the app packageName is installed on the device. */
	public static boolean isInstall(Context context, String packageName) {
		try {
			// An absent package throws NameNotFoundException, which is the "not installed" answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
