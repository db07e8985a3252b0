package com.brirato.vyslib;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AssetUtils {

    // Sorted asset paths "dir/name" of the files in dir whose names end with ext; null on error
    public static String[] listFiles(String dir, String ext, Context ctx) {
        String[] names;
        try {
            names = ctx.getAssets().list(dir);
        } catch (IOException e) {
            return null;
        }
        if (names == null) return null;
        List<String> paths = new ArrayList<String>();
        for (String name : names) {
            if (name.endsWith(ext)) paths.add(dir + "/" + name);
        }
        Collections.sort(paths);
        return paths.toArray(new String[0]);
    }

    // Copies an asset to a file. 0 on success, -1 asset not opened, -2 write failed
    public static int copyToFile(String assetPath, String destPath, Context ctx) {
        InputStream in;
        try {
            in = ctx.getAssets().open(assetPath);
        } catch (IOException e) {
            return -1;
        }
        try (InputStream is = in; OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
        } catch (IOException e) {
            return -2;
        }
        return 0;
    }
}
