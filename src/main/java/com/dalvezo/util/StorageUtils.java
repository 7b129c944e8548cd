/*
 * Gets app-specific directories from ContextCompat.getExternalFilesDirs, where index 0 is the
 * primary volume and index 1 is the first secondary one. The overload without a context returns
 * the root of primary external storage from Environment instead.
 */
package com.dalvezo.util;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class StorageUtils {

    @Nullable
    public static String getInternalStoragePath(@NonNull Context context) {
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        return files != null?files[0].getAbsolutePath():null;
    }

    @Nullable
    public static String getExternalStoragePath(@NonNull Context context) {
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        // Index 1 is the first secondary volume; null when only one exists or it is not mounted.
        return files != null && files.length > 1 && files[1] != null?files[1].getAbsolutePath():null;
    }

    /**
     * Not scoped to the app: this is the top of the shared primary storage volume, not a files
     * directory.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
