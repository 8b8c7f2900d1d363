/* Stand-in for the APK expansion downloader library's Helpers (the library can't be had here): the
 * expansion file naming and the check of a file in the app's OBB folder. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    /** e.g. "main.12.com.example.app.obb". */
    public static String getExpansionAPKFileName(Context context, boolean isMain, int versionCode) {
        return (isMain ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** The file's path in <external storage>/Android/obb/<package>/. */
    public static String generateSaveFileName(Context context, String fileName) {
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        return new File(obbDir, fileName).getPath();
    }

    /** True when the file is there with exactly fileSize bytes; a mismatching file is deleted when asked. */
    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(context, fileName));
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }
}
