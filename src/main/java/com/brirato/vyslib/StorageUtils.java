package com.brirato.vyslib;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StorageUtils {

    // A folder for the app's own files (external if there is one), created; null if it can't be
    public static File getStorageDir(String name, Context ctx) {
        File base = ctx.getExternalFilesDir(null);
        if (base == null) base = ctx.getFilesDir();
        return makeDir(new File(base, name));
    }

    // A new .jpg file in Pictures/appName, or in the app's own pictures folder; null if neither
    public static File createPictureFile(Context ctx, String appName) {
        File dir = makeDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName));
        if (dir == null) {
            File own = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (own != null) dir = makeDir(own);
        }
        if (dir == null) return null;
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        for (int i = 1; file.exists(); i++) file = new File(dir, "IMG_" + stamp + "_" + i + ".jpg");
        return file;
    }

    private static File makeDir(File dir) {
        return (dir.isDirectory() || dir.mkdirs()) ? dir : null;
    }
}
