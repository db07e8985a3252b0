package com.brirato.vyslib;

import android.graphics.Bitmap;

// What BitmapUtils.loadBitmap returns: the bitmap (null on failure) and its code (1000 = success)
public final class LoadResult {
    public Bitmap bitmap;
    public int code;
}
