package com.brirato.vyslib.imagezoom.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

// The drawable ImageView_ZoomPan shows its bitmaps in
public class BitmapDrawable extends android.graphics.drawable.BitmapDrawable {

    public BitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
