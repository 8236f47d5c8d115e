package com.caldalin.free.notepad;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the pro features are paid for: by a purchase that the billing screen recorded,
 * or by the separate pro key app.
 */
public class LicenseChecker {

	/** True once BillingActivity.saveTank has recorded a purchase (a tank that is not 0). */
	public static boolean isLicensed(Context context) {
		// The preferences file is named after the package. A tank that was never saved reads as 0,
		// which means unlicensed.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.getInt(context.getString(R.string.shared_preferences_key_tank), 0) != 0;
	}

	/** True when the key app of that package is installed. */
	public static boolean hasLicenseKey(Context context, String packageName) {
		try {
			// Flags are 0 because only whether the package is installed matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
