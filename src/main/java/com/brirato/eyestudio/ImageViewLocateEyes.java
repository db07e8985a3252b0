package com.brirato.eyestudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brirato.vyslib.DisplayUtils;

/**
 * Shows a bitmap with two draggable eye markers. Markers are kept normalized to the bitmap size
 * and go through the image matrix for drawing and hit testing.
 */
public class ImageViewLocateEyes extends ImageView implements View.OnTouchListener
{
	private Matrix imageMatrix = null;		// Locating the eyes involves transforms between absolute (bitmap) coordinates and view coordinates
	private Matrix inverseMatrix = null;
	private Rect magnifierSrcRect = new Rect();
	private RectF magnifierDstRect = new RectF();
	private RectF imageBounds = null;

	private Paint ringPaint;
	private Paint dotPaint;
	private Paint innerRingPaint;
	private Paint	outerRingPaint;
	private Paint	magnifierBorderPaint;
	private Paint	labelPaint;

	public ImageViewLocateEyes(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initDefaults();
	}

	public ImageViewLocateEyes(Context context)
	{
		super(context);

		initDefaults();
	}

	private void initDefaults()
	{
		bitmap = null;
		leftEyePoint = new PointF(0.3f,0.3f);		// Will always be kept as a set of floats between 0 and 1
		rightEyePoint = new PointF(0.6f,0.3f);
		setScaleType(ScaleType.FIT_CENTER);
	}

	PointF leftEyePoint;
	PointF rightEyePoint;
	private int imageWidth, imageHeight;

	private Bitmap bitmap;

	public final boolean setBitmap(Bitmap bitmap)
	{
		boolean ret;

		// The cached matrices and bounds depend on the bitmap and the view size, so they are
		// cleared here and in onSizeChanged, and rebuilt lazily.
		imageBounds = null;
		imageMatrix = null;
		inverseMatrix = null;

		this.bitmap = bitmap;

		if (this.bitmap!=null)
		{
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();

			// On null the ImageView keeps its current drawable. Only the markers, the magnifier
			// and touch handling are turned off.
			super.setImageBitmap(bitmap);

			ret = true;
		}
		else
		{
			ret = false;
		}

		return ret;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		imageBounds = null;
		imageMatrix = null;
		inverseMatrix = null;
	}

	/**
	 * (0.3, 0.3) on a 1000×800 bitmap gives (300, 240).
	 */
	static private PointF scaleToPixels(PointF normalizedPointf, int viewWidth, int viewHeight)
	{
		// Converts a normalized point (based between 0 and 1) to pixel coordinates, given a form of a given size
		PointF ret = new PointF();
		ret.x = viewWidth * normalizedPointf.x;
		ret.y = viewHeight * normalizedPointf.y;
		return ret;
	}

	/**
	 * Width and height must be non-zero.
	 */
	static private PointF scaleToNormalized(PointF pixelPointf, int viewWidth, int viewHeight)
	{
		// Converts a pointf in pixel coordinates to a normalized point (based between 0 and 1)
		// given a view of a given size.
		PointF ret = new PointF();
		ret.x = pixelPointf.x / viewWidth;
		ret.y = pixelPointf.y / viewHeight;

		return ret;
	}

	private PointF imageToView(PointF midPixelPointf)
	{
		// Converts an absolute point in the image (one pixels from 0 to width, 0 to height) to viewport coordinates,
		// with the image using fitCenter scaling.
		float[] poly = { midPixelPointf.x, midPixelPointf.y };

		// Reuses the cached matrix until setBitmap or onSizeChanged clears it.
		if (imageMatrix == null) imageMatrix = getImageMatrix();

		imageMatrix.mapPoints(poly);

		return new PointF(poly[0],poly[1]);
	}

	private PointF viewToImage(float dispPixelX, float dispPixelY)
	{
		// The inverse is computed once and reused until setBitmap or onSizeChanged resets it.
		imageMatrix = getImageMatrix();

		if (inverseMatrix==null)
		{
			inverseMatrix = new Matrix();
			imageMatrix.invert(inverseMatrix);
		}

		float[] poly = { dispPixelX, dispPixelY };

		inverseMatrix.mapPoints(poly);

		return new PointF(poly[0],poly[1]);
	}

	private float lastTouchX, lastTouchY;
	private int activePointer = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true still consumes the gesture, so later events of the gesture keep arriving.
		if (bitmap==null) return true;	// do nothing if image not yet loaded

		PointF xy;
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				xy = viewToImage(x,y);
				lastTouchX = xy.x;
				lastTouchY = xy.y;

				clearDragState();

				// Hit radius is 32dp in view pixels, converted to bitmap pixels by the fit-center
				// scale, the larger ratio. At 64 px, a 2000 px bitmap in a 1000 px view gives 128.
				float rad = DisplayUtils.dpToPx(32,getResources());

				if (imageWidth>0 && imageHeight>0)
				{
					float viewWidth = this.getWidth();
					float viewHeight = this.getHeight();
					if (viewWidth>0 && viewHeight>0)
					{
						float scale = Math.max(imageWidth / viewWidth, imageHeight / viewHeight);
						rad = rad * scale;
					}
				}

				// Reset so isNearPoint picks the nearer marker. A hit only counts if it beats
				// bestDistance.
				bestDistance = Double.MAX_VALUE;

				// See if we're near one of the points
				PointF leftEyePixelPointf = scaleToPixels(leftEyePoint, imageWidth, imageHeight);
				PointF rightEyePixelPointf = scaleToPixels(rightEyePoint, imageWidth, imageHeight);

				if (isNearPoint(lastTouchX, lastTouchY, leftEyePixelPointf.x, leftEyePixelPointf.y, rad))
				{
					draggingLeft = true;
				}
				// Tested after the left marker, so the right one wins only when strictly closer.
				// At equal distance the left marker is kept.
				if (isNearPoint(lastTouchX, lastTouchY, rightEyePixelPointf.x, rightEyePixelPointf.y, rad))
				{
					draggingRight = true;
				}

				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE:
				boolean dragging = draggingLeft || draggingRight;

				if (dragging)
				{

					xy = viewToImage(x,y);

					// Deltas are in bitmap pixels from the previous touch, so the marker keeps its
					// offset from the finger.
					final float dx = xy.x - lastTouchX;
					final float dy = xy.y - lastTouchY;

					float lx = xy.x - lastTouchX;
					float ly = xy.y - lastTouchY;

					lastTouchX = xy.x;
					lastTouchY = xy.y;

					// Get points in image coordinates and bound a minimal distance from border
					PointF leftEyePixelPointf = scaleToPixels(leftEyePoint, imageWidth, imageHeight);
					PointF rightEyePixelPointf = scaleToPixels(rightEyePoint, imageWidth, imageHeight);

					if (draggingLeft)
					{
						leftEyePixelPointf.x += lx;
						leftEyePixelPointf.y += ly;

						// Clamps to [1, size-2]. A 1000 px wide bitmap limits x to 1 to 998.
						if (leftEyePixelPointf.x < 1) leftEyePixelPointf.x = 1;
						if (leftEyePixelPointf.x >= imageWidth - 1) leftEyePixelPointf.x = imageWidth - 2;
						if (leftEyePixelPointf.y < 1) leftEyePixelPointf.y = 1;
						if (leftEyePixelPointf.y >= imageHeight - 1) leftEyePixelPointf.y = imageHeight - 2;

						// Ensure the points don't cross
						if (leftEyePixelPointf.x > rightEyePixelPointf.x - 2) leftEyePixelPointf.x = rightEyePixelPointf.x - 2;

						// Now convert back to normalized coordinates
						leftEyePoint = scaleToNormalized(leftEyePixelPointf, imageWidth, imageHeight);
					}

					if (draggingRight)
					{
						rightEyePixelPointf.x += dx;
						rightEyePixelPointf.y += dy;

						if (rightEyePixelPointf.x < 1) rightEyePixelPointf.x = 1;
						if (rightEyePixelPointf.x >= imageWidth - 1) rightEyePixelPointf.x = imageWidth - 2;
						if (rightEyePixelPointf.y < 1) rightEyePixelPointf.y = 1;
						if (rightEyePixelPointf.y >= imageHeight - 1) rightEyePixelPointf.y = imageHeight - 2;

						// Ensure the points don't cross
						if (rightEyePixelPointf.x < leftEyePixelPointf.x + 2) rightEyePixelPointf.x = leftEyePixelPointf.x + 2;

						// Now convert back to normalized coordinates
						rightEyePoint = scaleToNormalized(rightEyePixelPointf, imageWidth, imageHeight);
					}
				}

				// Redraws on every move, even when nothing is being dragged.
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				clearDragState();
				invalidate();
				break;
		}

		return true;
	}

	private void clearDragState()
	{
		draggingRight = false;
		draggingLeft = false;
	}

	private boolean isNearPoint(float x, float y, float pointX, float pointY, float rad)
	{
		boolean ret = false;

		PointF midPt = new PointF(pointX, pointY);

		// A hit is any touch inside the square of half-side rad, so corners up to rad·√2 away also
		// count.
		if (x>midPt.x-rad && x<midPt.x+rad && y>midPt.y-rad && y<midPt.y+rad)
		{
			// Is it the closest? Then we have a winner
			final float dx = x - midPt.x;
			final float dy = y - midPt.y;

			double dist = Math.sqrt(dx*dx+dy*dy);
			if (dist<bestDistance)
			{
				ret = true;
				bestDistance = dist;

				// Clears both flags so that only the current winner's flag ends up set by the
				// caller.
				clearDragState();
			}
		}

		return ret;
	}

	private boolean draggingLeft = false;
	private boolean draggingRight = false;
	private double bestDistance = Double.MAX_VALUE;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Goes to the base ImageView handling and bypasses the marker dragging in onTouchEvent.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Init our paints the first time through
		if (ringPaint==null)
		{
			ringPaint = new Paint();
			ringPaint.setStrokeWidth(DisplayUtils.dpToPx(3,getResources()));
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setColor(getResources().getColor(R.color.primary));
		}

		if(dotPaint==null)
		{
			dotPaint = new Paint();
			dotPaint.setStyle(Paint.Style.FILL);
			dotPaint.setARGB(255,0xFF,0xFF,0xFF);
		}

		if (magnifierBorderPaint == null)
		{
			magnifierBorderPaint = new Paint();
			magnifierBorderPaint.setStrokeWidth(DisplayUtils.dpToPx(3,getResources()));
			magnifierBorderPaint.setStyle(Paint.Style.STROKE);
			magnifierBorderPaint.setARGB(255,0xFF,0xFF,0xFF);
		}

		if (outerRingPaint == null)
		{
			outerRingPaint = new Paint();
			outerRingPaint.setStrokeWidth(DisplayUtils.dpToPx(6,getResources()));
			outerRingPaint.setStyle(Paint.Style.STROKE);
			outerRingPaint.setARGB(255,50,50,50);
		}

		if (innerRingPaint == null)
		{
			innerRingPaint = new Paint();
			innerRingPaint.setStrokeWidth(DisplayUtils.dpToPx(2,getResources()));
			innerRingPaint.setStyle(Paint.Style.STROKE);
			innerRingPaint.setARGB(255,50,50,50);
		}

		if (labelPaint==null)
		{
			labelPaint = new Paint();
			labelPaint.setARGB(255,0xFF,0xFF,0xFF);
			labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.helpFontSize));
		}

		if (bitmap!=null)
		{
			PointF leftEyePixelPointf = scaleToPixels(leftEyePoint, imageWidth, imageHeight);		// Get points in image coordinates
			PointF rightEyePixelPointf = scaleToPixels(rightEyePoint, imageWidth, imageHeight);
			PointF leftEyeScreenPointf = imageToView(leftEyePixelPointf);
			PointF rightEyeScreenPointf = imageToView(rightEyePixelPointf);

			String label = getResources().getString(R.string.label_eye);
			float textWidth = labelPaint.measureText(label,0,label.length());
			float textHeight = labelPaint.descent() - labelPaint.ascent();

			// Dot radius is 5dp and the outer ring is 20dp. The label is centred above the dot,
			// one dot radius plus one text height higher.
			int drawDotWidthPixels = (int)DisplayUtils.dpToPx(5, getResources());		// draw small rings around the points
			canvas.drawCircle(leftEyeScreenPointf.x,leftEyeScreenPointf.y, drawDotWidthPixels, dotPaint);
			canvas.drawCircle(leftEyeScreenPointf.x,leftEyeScreenPointf.y, drawDotWidthPixels, innerRingPaint);
			canvas.drawCircle(leftEyeScreenPointf.x,leftEyeScreenPointf.y, drawDotWidthPixels *4, outerRingPaint);
			canvas.drawCircle(leftEyeScreenPointf.x,leftEyeScreenPointf.y, drawDotWidthPixels *4, ringPaint);

			canvas.drawText(label,leftEyeScreenPointf.x - textWidth / 2.0f,leftEyeScreenPointf.y - drawDotWidthPixels - textHeight, labelPaint);

			canvas.drawCircle(rightEyeScreenPointf.x,rightEyeScreenPointf.y, drawDotWidthPixels, dotPaint);
			canvas.drawCircle(rightEyeScreenPointf.x,rightEyeScreenPointf.y, drawDotWidthPixels, innerRingPaint);
			canvas.drawCircle(rightEyeScreenPointf.x,rightEyeScreenPointf.y, drawDotWidthPixels *4, outerRingPaint);
			canvas.drawCircle(rightEyeScreenPointf.x,rightEyeScreenPointf.y, drawDotWidthPixels *4, ringPaint);

			canvas.drawText(label,rightEyeScreenPointf.x - textWidth / 2.0f,rightEyeScreenPointf.y - drawDotWidthPixels - textHeight, labelPaint);

			// Cached until setBitmap or onSizeChanged resets it. Corners are mapped from pixel 0 and
			// pixel size-1.
			if (imageBounds==null)			// Image bounds in view coordinates
			{
				RectF rBounds;
				if (bitmap!=null)
				{
					PointF ul = imageToView(new PointF(0,0));
					PointF ur = imageToView(new PointF(imageWidth-1,0));
					PointF ll = imageToView(new PointF(0,imageHeight -1));

					rBounds = new RectF(ul.x,ul.y,ur.x,ll.y);
				}
				else
				{
					rBounds = null;
				}
				imageBounds = rBounds;
			}

			// Draw the magnifier if we are dragging
			float magnifierWidth = imageBounds.width()*0.3f;

			// The source window is 20% of the bitmap width, shown in a square 30% of the displayed
			// image width. A 2000 px bitmap gives a 400×400 source region.
			float magnifierSrcRectWidth = imageWidth*0.2f;

			PointF m = null;
			boolean bMagnify = false;
			if (draggingLeft) { m = leftEyeScreenPointf; bMagnify=true; }
			if (draggingRight) {m=rightEyeScreenPointf; bMagnify=true;}

			if (bMagnify)
			{
				// cx = m.x - 0.5w and cy = m.y - 1.5w put the magnifier centred above the marker,
				// with its bottom edge 0.5w above it. It is pushed back inside at the left and top
				// only.
				float cx = m.x-magnifierWidth*0.5f;
				float cy = m.y-magnifierWidth*1.5f;

				if (cx<0) cx=0;
				if (cy<0) cy=0;

				magnifierDstRect.set(cx,cy,cx+magnifierWidth,cy+magnifierWidth);

				// Maps the marker's view position back to bitmap pixels through the displayed
				// bounds.
				float cpx = ((m.x-imageBounds.left)/imageBounds.width()) * imageWidth;
				float cpy = ((m.y-imageBounds.top)/imageBounds.height()) * imageHeight;	// Get the point in the center of the rectangle we're drawing

				int radius = (int)(magnifierSrcRectWidth /2.0f);
				magnifierSrcRect.set((int)cpx-radius,(int)cpy-radius,(int)cpx+radius,(int)cpy+radius);
				canvas.drawBitmap(bitmap,magnifierSrcRect,magnifierDstRect,null);
				canvas.drawRect(magnifierDstRect,magnifierBorderPaint);

				int magnifierRadius=(int)DisplayUtils.dpToPx(10,getResources());

				// The dot marks the marker's position at the centre of the enlarged view.
				canvas.drawCircle(cx+(magnifierDstRect.width()/2.0f),cy+(magnifierDstRect.height()/2.0f),magnifierRadius,dotPaint);
			}

		}

	}

}
