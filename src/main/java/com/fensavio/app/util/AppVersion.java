package com.fensavio.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppVersion {

    /**
     * Return a string of the format 'versionName (versionCode)'
     * @param context the current Context
     * @return a string of the format 'versionName (versionCode)'
     * @see AppVersion#getVersionCode(android.content.Context)
     */
    public static String getVersionString(final Context context) {
        String versionName = "";
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            // Example: name "1.2" and code 12 give "1.2 (12)". Any failure leaves "".
            versionName = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (Exception exception) {
        }
        return versionName;
    }

    /**
     * Return the version code
     *
     * @param context the current Context
     * @return the version code, integer value
     */
    public static Integer getVersionCode(final Context context) {
        // Stays null if the lookup throws, so callers must check before unboxing.
        Integer versionCode = null;
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            versionCode = packageInfo.versionCode;
        } catch (Exception exception) {
        }
        return versionCode;
    }
}
