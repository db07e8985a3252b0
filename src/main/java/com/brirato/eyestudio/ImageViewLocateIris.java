package com.brirato.eyestudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brirato.vyslib.DisplayUtils;

/**
 * Shows an eye crop with draggable markers, kept as fractions (0..1) of the bitmap and updated in
 * place. The crop is centred on the eye. Subclasses set their own markers.
 */
public class ImageViewLocateIris extends ImageView
{
	PointF irisCenter = new PointF(0.5f,0.5f);
	PointF irisEdge = new PointF(0.65f,0.5f);
	PointF[] markers = { irisCenter, irisEdge };

	private int imageWidth, imageHeight;
	private PointF dragged = null;
	private float lastX, lastY;		// last touch in bitmap pixels
	private Paint dotPaint, ringPaint;

	public ImageViewLocateIris(Context context)
	{
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public ImageViewLocateIris(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public boolean setImage(Bitmap bitmap)
	{
		if (bitmap==null) return false;
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		setImageBitmap(bitmap);
		return true;
	}

	// Maps view pixels to bitmap pixels through the inverse image matrix.
	private Matrix inverse()
	{
		Matrix inv = new Matrix();
		getImageMatrix().invert(inv);
		return inv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (imageWidth==0) return true;	// no image yet

		Matrix inv = inverse();
		float[] xy = { event.getX(), event.getY() };
		inv.mapPoints(xy);

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Nearest marker within 32dp, in bitmap pixels
				float best = inv.mapRadius(DisplayUtils.dpToPx(32,getResources()));
				dragged = null;
				for (PointF p : markers)
				{
					float d = (float)Math.hypot(xy[0] - p.x*imageWidth, xy[1] - p.y*imageHeight);
					if (d<best) { best = d; dragged = p; }
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragged!=null)
				{
					float x = Math.max(0, Math.min(imageWidth-1, dragged.x*imageWidth + xy[0] - lastX));
					float y = Math.max(0, Math.min(imageHeight-1, dragged.y*imageHeight + xy[1] - lastY));
					dragged.set(x/imageWidth, y/imageHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragged = null;
				break;
		}
		lastX = xy[0];
		lastY = xy[1];
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (imageWidth==0) return;

		if (dotPaint==null)
		{
			dotPaint = new Paint();
			dotPaint.setARGB(255,0xFF,0xFF,0xFF);
			ringPaint = new Paint();
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(DisplayUtils.dpToPx(3,getResources()));
			ringPaint.setColor(getResources().getColor(R.color.primary));
		}

		// Dot 5dp, ring 20dp, as for the eye markers
		float dot = DisplayUtils.dpToPx(5,getResources());
		for (PointF p : markers)
		{
			float[] v = { p.x*imageWidth, p.y*imageHeight };
			getImageMatrix().mapPoints(v);
			canvas.drawCircle(v[0], v[1], dot, dotPaint);
			canvas.drawCircle(v[0], v[1], dot*4, ringPaint);
		}
	}
}
