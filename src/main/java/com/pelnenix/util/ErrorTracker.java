/*
 * Reads a build version string from the manifest meta-data of the running application.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ErrorTracker {

    /**
     * The build sha stands in the application's meta-data as "build_version"; null when the package
     * can't be found.
     */
    public static String loadBuildVersionFromBundle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getString gives null when the meta-data has no build_version key.
            return info.metaData.getString("build_version");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

}
