/*
 * Reads the app's own PackageInfo and returns its version code or version name. Both methods
 * return null when the package manager can't find the package. The version code comes from the
 * long or the int field, depending on the API level.
 */
package com.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppUtil {

    private AppUtil() {
    }

    /**
     * Installed version code, or null when the package can't be read.
     */
    public static Long getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return null;
        }
        // From API 28 the long version code is read, which includes the major part; older releases
        // only have the int versionCode, which is widened to long here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : (long) info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 request only the basic PackageInfo, which already carries both version
            // fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, so callers see null and must check for it.
            e.printStackTrace();
            return null;
        }
    }
}
