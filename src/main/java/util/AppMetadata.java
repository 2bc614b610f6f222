/*
 * Reads one string from the application's manifest meta-data bundle by key, asking PackageManager
 * with GET_META_DATA so that bundle gets filled in.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the application's meta-data entries from the manifest.
 */
public class AppMetadata {

    public static String getMetaData(Context context, String name)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(name);
    }
}
