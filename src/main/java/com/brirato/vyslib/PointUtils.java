package com.brirato.vyslib;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

public final class PointUtils {

    // Compute actual pixel location from normalized and image size. used in ROI calc
    public static PointF scalePoint(PointF src, int width, int height){
        PointF dst = new PointF();
        dst.x = src.x * width;
        dst.y = src.y * height;
        return dst;
    }

    // Compute normalized point location from display point in bitmap display area, the roi placed in
    // the bmap, and the bmap image size
    public static PointF normalizeToImage(PointF src, Rect roi, Point imgSize){
        PointF dstPt = new PointF();
        dstPt.x = (src.x * roi.width() + roi.left) / imgSize.x;
        dstPt.y = (src.y * roi.height() + roi.top) / imgSize.y;
        return dstPt;
    }
}
