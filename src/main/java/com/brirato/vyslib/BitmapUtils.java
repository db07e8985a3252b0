package com.brirato.vyslib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;

public final class BitmapUtils {

    // codes: 1000 success, -10 no such file, -11 not an image, -12 decode failed
    public static final int OK = 1000;

    public static int checkImage(String path) {
        if (path == null || !new File(path).isFile()) return -10;
        Point size = getImageSize(path);
        return (size.x > 0 && size.y > 0) ? OK : -11;
    }

    // Image size from the file header only; -1 x -1 when it can't be read
    public static Point getImageSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new Point(opts.outWidth, opts.outHeight);
    }

    // Decodes a resource, halving while the result stays at least w x h
    public static Bitmap decodeResource(Resources res, int id, int w, int h, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config;
        return BitmapFactory.decodeResource(res, id, opts);
    }

    /**
     * Loads the whole image, or only roi when it is not null, sampled down by a power of two until
     * it has at most maxPixels pixels and maxBytes bytes.
     */
    public static LoadResult loadBitmap(String path, Rect roi, int maxPixels, int maxBytes, boolean flag,
            Bitmap.Config config) {
        LoadResult result = new LoadResult();
        result.code = checkImage(path);
        if (result.code != OK) return result;
        int w, h;
        if (roi != null) {
            w = roi.width();
            h = roi.height();
        } else {
            Point size = getImageSize(path);
            w = size.x;
            h = size.y;
        }
        int bpp = bytesPerPixel(config);
        int sample = 1;
        while (sample < Math.max(w, h)) {
            long pixels = (long) ((w + sample - 1) / sample) * ((h + sample - 1) / sample);
            if (pixels <= maxPixels && pixels * bpp <= maxBytes) break;
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config;
        try {
            if (roi != null) {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
                result.bitmap = decoder.decodeRegion(roi, opts);
                decoder.recycle();
            } else {
                result.bitmap = BitmapFactory.decodeFile(path, opts);
            }
        } catch (Exception | OutOfMemoryError e) {
            result.bitmap = null;
        }
        if (result.bitmap == null) result.code = -12;
        return result;
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) return 2;
        if (config == Bitmap.Config.ALPHA_8) return 1;
        return 4;
    }
}
