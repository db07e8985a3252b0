/*
 * Shows a bitmap through a single Matrix that pinch zoom, one-finger panning and automatic fitting
 * all change in place, handing it to the view after each change. A new bitmap either takes the
 * matrix it is given or is fitted, and fitPending holds the fit back until the view has a size.
 * Every touch event goes first to the scale detector, and panning runs only while one finger is
 * down and no scale is in progress.
 */
package com.brirato.vyslib.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.brirato.vyslib.imagezoom.drawable.BitmapDrawable;

// An image view that zooms with two fingers and pans with one
public class ImageView_ZoomPan extends ImageView {

    /**
     * Shared by the scale listener, the pan code and fit; getDisplayMatrix hands out copies, so
     * callers can't change it.
     */
    private final Matrix matrix = new Matrix();
    private DisplayType displayType;
    // true while a fit is owed but the view has no size yet
    private boolean fitPending = false;
    private float lastX, lastY;
    /**
     * True when the next one-finger move should only record its position instead of translating.
     */
    private boolean panStart = true;
    private final ScaleGestureDetector scaleDetector;

    public ImageView_ZoomPan(Context context) {
        this(context, null);
    }

    public ImageView_ZoomPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // Scales about the fingers' focus point, so the spot between them stays in place;
                // a factor of 1.1 enlarges by 10% on that callback.
                matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
    }

    // A copy of the matrix that maps the image onto the view
    public Matrix getDisplayMatrix() {
        return new Matrix(matrix);
    }

    // Shows bmp with the given matrix, or placed by the display type when m is null
    public void setImageBitmapWithMatrix(Bitmap bmp, Matrix m) {
        setImageDrawable(bmp == null ? null : new BitmapDrawable(getResources(), bmp));
        if (m == null) {
            // Set before fit, which clears it only when the view already has a size.
            fitPending = true;
            fit();
        } else {
            fitPending = false;
            matrix.set(m);
            setImageMatrix(matrix);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Routing through here makes a plain setImageBitmap fit the image as well.
        setImageBitmapWithMatrix(bm, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Catches up on a fit that was owed while the view had no size.
        if (fitPending) fit();
    }

    private void fit() {
        int vw = getWidth();
        int vh = getHeight();
        // Leaves fitPending set when there is nothing to fit yet, so onSizeChanged can try again.
        if (getDrawable() == null || vw <= 0 || vh <= 0) return;
        fitPending = false;
        matrix.reset();
        // With no display type set, the matrix stays reset and the image is drawn unscaled at the
        // top left.
        if (displayType == DisplayType.FIT_TO_SCREEN) {
            float bw = getDrawable().getIntrinsicWidth();
            float bh = getDrawable().getIntrinsicHeight();
            // Fits the whole image and centres it; a 2000x1000 bitmap in a 1080x1920 view gives a
            // scale of 0.54 and a 1080x540 image shifted down by 690.
            float scale = Math.min(vw / bw, vh / bh);
            matrix.setScale(scale, scale);
            matrix.postTranslate((vw - bw * scale) / 2, (vh - bh * scale) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A pinch, or any move with several fingers, leaves the pan alone so the two
                // gestures don't fight.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (!panStart) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        setImageMatrix(matrix);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    panStart = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Cleared so the first move translates from the point where the finger came down.
                panStart = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // the next one-finger move starts a new pan
                panStart = true;
                break;
        }
        // The event is always consumed, so the rest of the gesture keeps arriving at this view.
        return true;
    }
}
