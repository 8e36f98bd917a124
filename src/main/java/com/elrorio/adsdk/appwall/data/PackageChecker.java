package com.elrorio.adsdk.appwall.data;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an app is installed on the device.
 */
public class PackageChecker {

    /** Returns true when the PackageManager knows the package. */
    public static boolean isInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra info; only whether the lookup succeeds matters. On Android
            // 11 and later, a package outside the app's package visibility reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
