/*
 * Cuts a box around each iris out of an image file on a background thread and hands the bitmaps
 * and boxes to ActivityLocateLids. The fields for the points, image path, size limits and timer
 * are read but never set here, so they must be filled before execute. onPreExecute starts the
 * timer. doInBackground scales the points to pixels, sizes and clamps both boxes, and loads them.
 * onPostExecute runs on the UI thread: it cancels the timer, checks the results and passes them to
 * the activity, which is held through a weak reference.
 */
package com.brirato.eyestudio;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.brirato.vyslib.BitmapUtils;
import com.brirato.vyslib.LoadResult;
import com.brirato.vyslib.PointUtils;

import java.lang.ref.WeakReference;

// AsyncTask runs in its own thread. so should not touch UI.
// Loads the left and right eye regions of the image in the background.
final class LidImageTask extends AsyncTask {

    /**
     * width * height, capped at 2250000, is the pixel limit passed to each bitmap load.
     */
    int height;
    int width;
    String imagePath;
    /**
     * Iris centre and edge points as fractions of image width and height; the iris centre of each
     * eye is the center of its region.
     */
    PointF leftCenter, rightCenter, leftEdge, rightEdge;
    /**
     * Must be set before execute, because onPreExecute starts it and onPostExecute and onCancelled
     * cancel it.
     */
    CountDownTimer timer;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible to the UI thread.
     */
    private Bitmap leftBitmap, rightBitmap;  // output of this task
    Rect leftRoi, rightRoi;  // output of this task
    WeakReference activityRef;
    private final String tag = "ActivityLocateLids_Thread";

    @Override
    protected final Object doInBackground(Object... params) {
        if (isCancelled()) return null;
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (isCancelled()) return null;
        int maxPixels = width * height;
        if (maxPixels > 2250000) maxPixels = 2250000;
        int maxBytes = CacheSizer.computeCacheSize();
        Point imsize = BitmapUtils.getImageSize(imagePath);  // size of the loaded image
        // A missing or non-positive size ends the task early and leaves both bitmaps and boxes
        // null, which onPostExecute then treats as a failure.
        if (imsize == null || imsize.x <= 0 || imsize.y <= 0) {
            reportError("BadImageSize");
            return null;
        }
        int iwidth = imsize.x;
        int iheight = imsize.y;

        // Fractions become pixels; for example, x 0.25 in a 2000 px wide image gives 500.
        PointF leftCenterPx = PointUtils.scalePoint(leftCenter, iwidth, iheight);
        PointF rightCenterPx = PointUtils.scalePoint(rightCenter, iwidth, iheight);
        PointF leftEdgePx = PointUtils.scalePoint(leftEdge, iwidth, iheight);
        PointF rightEdgePx = PointUtils.scalePoint(rightEdge, iwidth, iheight);

        // for each eye, distance between the iris centre and edge. use average
        float leftDist = (float) Math.sqrt((leftCenterPx.x - leftEdgePx.x) * (leftCenterPx.x - leftEdgePx.x) + (leftCenterPx.y - leftEdgePx.y) * (leftCenterPx.y - leftEdgePx.y));
        float rightDist = (float) Math.sqrt((rightCenterPx.x - rightEdgePx.x) * (rightCenterPx.x - rightEdgePx.x) + (rightCenterPx.y - rightEdgePx.y) * (rightCenterPx.y - rightEdgePx.y));
        // Example: leftDist 40, rightDist 60 averages 50, times 8 is 400, so wspan 200 and hspan
        // 133, a 400 x 266 box around the iris centre.
        float lidDist = (leftDist + rightDist) / 2;
        lidDist *= 8.0f;
        int wspan = (int) (lidDist / 2.0f);
        int hspan = (int) (0.666f * lidDist / 2.0f);
        leftRoi = new Rect();
        leftRoi.left = (int) leftCenterPx.x - wspan;
        leftRoi.right = (int) leftCenterPx.x + wspan;
        leftRoi.top = (int) leftCenterPx.y - hspan;
        leftRoi.bottom = (int) leftCenterPx.y + hspan;
        // Clamping keeps the box inside the image: a centre at x 100 with wspan 200 gives left
        // -100, which is raised to 0.
        if (leftRoi.left < 0) leftRoi.left = 0;
        if (leftRoi.top < 0) leftRoi.top = 0;
        // Right and bottom stop at the last pixel index, iwidth - 1 and iheight - 1.
        if (leftRoi.right > iwidth - 1) leftRoi.right = iwidth - 1;
        if (leftRoi.bottom > iheight - 1) leftRoi.bottom = iheight - 1;

        rightRoi = new Rect();
        rightRoi.left = (int) rightCenterPx.x - wspan;
        rightRoi.right = (int) rightCenterPx.x + wspan;
        rightRoi.top = (int) rightCenterPx.y - hspan;
        rightRoi.bottom = (int) rightCenterPx.y + hspan;
        if (rightRoi.left < 0) rightRoi.left = 0;
        if (rightRoi.top < 0) rightRoi.top = 0;
        if (rightRoi.right > iwidth - 1) rightRoi.right = iwidth - 1;
        if (rightRoi.bottom > iheight - 1) rightRoi.bottom = iheight - 1;

        LoadResult lrRight = null;
        LoadResult lrLeft = null;
        // Both loads use the same pixel and byte limits, and the right eye is loaded first.
        lrRight = BitmapUtils.loadBitmap(imagePath, rightRoi, maxPixels, maxBytes, false, config);
        lrLeft = BitmapUtils.loadBitmap(imagePath, leftRoi, maxPixels, maxBytes, false, config);
        leftBitmap = lrLeft.bitmap;
        rightBitmap = lrRight.bitmap;
        // A failure is reported, but the task still returns normally, so onPostExecute sees the
        // null bitmap.
        if (leftBitmap == null || lrLeft.code != BitmapUtils.OK)
            reportError("NullBmpLeft:" + lrLeft.code);
        if (rightBitmap == null || lrRight.code != BitmapUtils.OK)
            reportError("NullBmpRight:" + lrRight.code);
        return null;
    }

    @Override
    protected final void onCancelled(Object result) {
        // Stops the pending dialog delay so that no progress dialog appears after cancellation.
        timer.cancel();
        ActivityLocateLids actlid = ((ActivityLocateLids) activityRef.get());
        if (actlid != null) actlid.dismissProgressDialog();
    }

    @Override
    protected final void onPostExecute(Object result) {  // runs in UI thread
        super.onPostExecute(result);
        // Cancelled first so the delayed dialog cannot open once the results are in.
        timer.cancel();
        if (isCancelled()) return;
        ActivityLocateLids actlid = ((ActivityLocateLids) activityRef.get());
        if (actlid == null) {
            reportError("activityRefNULL");
            return;
        }
        actlid.dismissProgressDialog();

        Bitmap leftBmp = leftBitmap;
        Bitmap rightBmp = rightBitmap;
        Rect left = leftRoi;
        Rect right = rightRoi;

        // sanity check bitmaps, regions and canvases
        if (leftBmp == null || rightBmp == null) {
            // Each failure path here clears lidTask on the activity before returning, as the
            // success path does.
            EyeStudioApp.sendError("ActivityLocateLids", "BitmapNull", actlid);
            actlid.lidTask = null;
            return;
        }
        if (left == null || right == null) {
            EyeStudioApp.sendError("ActivityLocateLids", "ROINull", actlid);
            actlid.lidTask = null;
            return;
        }
        if (actlid.canvasLeft == null || actlid.canvasRight == null){
            EyeStudioApp.sendError("ActivityLocateLids", "ImageCanvasNull", actlid);
            actlid.lidTask = null;
            return;
        }
        actlid.leftRoi = left;
        actlid.rightRoi = right;

        // A false return from setImage is only reported; lidTask is still cleared afterwards.
        if (!actlid.canvasLeft.setImage(leftBmp)) EyeStudioApp.sendError("ActivityLocateLids", "setImageleftnull", actlid);
        if (!actlid.canvasRight.setImage(rightBmp)) EyeStudioApp.sendError("ActivityLocateLids", "setImagerightnull", actlid);
        actlid.lidTask = null;  // shouldn't exist if not running
    }

    public LidImageTask(ActivityLocateLids actlid) {
        activityRef = new WeakReference<ActivityLocateLids>(actlid);
    }

    @Override
    protected final void onPreExecute() {
        timer.start();  // starts the progress dialog delay
        super.onPreExecute();
    }

    /**
     * Sends an error only while the task is not cancelled and the activity is still reachable.
     */
    private void reportError(String msg) {
        if (!isCancelled()) {
            ActivityLocateLids actlid = (ActivityLocateLids) activityRef.get();
            if (actlid != null) EyeStudioApp.sendErrorWithValue(tag, msg, 0, actlid);
        }
    }
}
