/*
 * Builds hidden subdirectory paths for downloaded apks, fonts and images under the app's external
 * storage. It only creates File objects and makes nothing on disk.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

import java.io.File;

/**
 * All cache directories.
 */
public abstract class CacheDirs {

    public static File apkDir(Context context) {
        if (context == null) {
            return null;
        }

        // External files dir.
        File dir = context.getExternalFilesDir(null);

        // getExternalFilesDir can return null, and new File(null, name) then gives a relative
        // path.
        return new File(dir, ".issp_apk");
    }

    public static File fontDir(Context context) {
        // Needs a non-null context.
        File dir = context.getExternalCacheDir();

        return new File(dir, ".issp_font");
    }

    public static File imageDir(Context context) {
        File dir = context.getExternalCacheDir();

        return new File(dir, ".issp_image");
    }
}
