/*
 * Loads two crops of the photo, one around each eye, for the iris-locating canvases. From the
 * image's size and the two eye points it builds a box per eye, clamped to the image, then loads
 * each box as an RGB_565 bitmap. onPostExecute passes both boxes and both bitmaps to the activity
 * only when all four exist. The caller must set width, height, filePath, leftPoint, rightPoint and
 * timer before execute, as onPreExecute starts the timer, which shows a progress dialog if the
 * work outlasts its delay and is cancelled on both completion paths.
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

final class IrisLocateBitmapTask extends AsyncTask<Void, Void, Void>
{
	private final String logTag = "ActivityLocateIris_Thread";
	WeakReference<ActivityLocateIris> irisRef;
	int width;
	int height;
	String filePath;
	CountDownTimer timer;
	/**
	 * Eye positions before scaling; PointUtils.scalePoint maps them onto the image's pixel size.
	 */
	PointF leftPoint;
	PointF rightPoint;
	/**
	 * Crop boxes in full-image pixels; also handed to the activity as leftRoi and rightRoi.
	 */
	Rect leftRect;
	Rect rightRect;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	
	public IrisLocateBitmapTask(final ActivityLocateIris activity)
	{
		super();
		this.irisRef = new WeakReference<ActivityLocateIris>(activity);
	}
	
	@Override
	protected final Void doInBackground(final Void ... params)
	{
		if (isCancelled())
		{
			return null;
		}
		final Bitmap.Config config = Bitmap.Config.RGB_565;
		if (isCancelled())
		{
			return null;
		}
		{
			// Same pixel budget as in EyeLocateBitmapTask: the image's own area, capped at
			// 1500×1500.
			int maxPixels = 1500 * 1500;
			if (width * height <= maxPixels)
			{
				maxPixels = width * height;
			}
			final int cacheSize = CacheSizer.computeCacheSize();
			boolean ok = true;
			{
				final Point sizePoint = BitmapUtils.getImageSize(filePath);
				// An unreadable size stops before any box is built, leaving leftRect and rightRect
				// null and loading nothing.
				if ((sizePoint == null) ||
						(sizePoint.x <= 0) ||
						(sizePoint.y <= 0))
				{
					reportError("BadImageSize");
					ok = false;
				}
				else
				{
					final int imageW = sizePoint.x;
					final int imageH = sizePoint.y;
					final PointF leftPt = PointUtils.scalePoint(leftPoint, imageW, imageH);
					final PointF rightPt = PointUtils.scalePoint(rightPoint, imageW, imageH);
					final float d1 = leftPt.x - rightPt.x;
					final float d2 = leftPt.y - rightPt.y;
					// Box size follows the eye distance: points 500 px apart give dEye 300, a
					// half-width of 150 and a half-height of 99, so a 300 by 198 box around each
					// eye.
					final float dEye = ((float) Math.sqrt((d1 * d1) + (d2 * d2))) * 0.60f;
					final int rectW = (int)(dEye / 2f);
					final int rectH = (int)((dEye * 0.666f) / 2f);
					{
						leftRect = new Rect();
						leftRect.left = ((int)leftPt.x) - rectW;
						leftRect.right = ((int)leftPt.x) + rectW;
						leftRect.top = ((int)leftPt.y) - rectH;
						leftRect.bottom = ((int)leftPt.y) + rectH;
						// Each edge is clamped into the image; right and bottom stop at the last
						// pixel index.
						if (leftRect.left < 0)
						{
							leftRect.left = 0;
						}
						if (leftRect.top < 0)
						{
							leftRect.top = 0;
						}
						if (leftRect.right > imageW - 1)
						{
							leftRect.right = imageW - 1;
						}
						if (leftRect.bottom > imageH - 1)
						{
							leftRect.bottom = imageH - 1;
						}
					}
					{
						// Built the same way around the right eye, with the same half sizes.
						rightRect = new Rect();
						rightRect.left = ((int)rightPt.x) - rectW;
						rightRect.right = ((int)rightPt.x) + rectW;
						rightRect.top = ((int)rightPt.y) - rectH;
						rightRect.bottom = ((int)rightPt.y) + rectH;
						if (rightRect.left < 0)
						{
							rightRect.left = 0;
						}
						if (rightRect.top < 0)
						{
							rightRect.top = 0;
						}
						if (rightRect.right > imageW - 1)
						{
							rightRect.right = imageW - 1;
						}
						if (rightRect.bottom > imageH - 1)
						{
							rightRect.bottom = imageH - 1;
						}
					}
				}
			}
			if (ok)
			{
				{
					// A failed load is reported but its result is kept; onPostExecute then sees
					// the null bitmap and reports BitmapNull.
					final LoadResult result2 = BitmapUtils.loadBitmap(filePath, rightRect, maxPixels, cacheSize, false, config);
					final LoadResult result1 = BitmapUtils.loadBitmap(filePath, leftRect, maxPixels, cacheSize, false, config);
					leftBitmap = result1.bitmap;
					rightBitmap = result2.bitmap;
					if ((leftBitmap == null) || (result1.code != BitmapUtils.OK))
					{
						reportError("NullBmpLeft:" + result1.code);
					}
					if ((rightBitmap == null) || (result2.code != BitmapUtils.OK))
					{
						reportError("NullBmpRight:" + result2.code);
					}
				}
			}
		}
		return null;
	}
	
	@Override
	protected final void onPreExecute()
	{
		timer.start();
		super.onPreExecute();
	}
	
	@Override
	protected final void onPostExecute(final Void result)
	{
		super.onPostExecute(result);
		timer.cancel();
		if (isCancelled())
		{
			return;
		}
		final ActivityLocateIris activity = irisRef.get();
		if (activity == null)
		{
			reportError("activityRefNULL");
			return;
		}
		activity.dismissProgressDialog();
		final Bitmap bitmap1 = leftBitmap;
		final Bitmap bitmap2 = rightBitmap;
		final Rect roi1 = leftRect;
		final Rect roi2 = rightRect;
		// Checks run in order, so only the first problem is reported and the activity keeps its
		// earlier boxes and images.
		if ((bitmap1 == null) || (bitmap2 == null))
		{
			EyeStudioApp.sendError("ActivityLocateIris", "BitmapNull", activity);
		}
		else if ((roi1 == null) || (roi2 == null))
		{
			EyeStudioApp.sendError("ActivityLocateIris", "ROINull", activity);
		}
		else if ((activity.canvasLeft == null) || (activity.canvasRight == null))
		{
			EyeStudioApp.sendError("ActivityLocateIris", "ImageCanvasNull", activity);
		}
		else
		{
			activity.leftRoi = roi1;
			activity.rightRoi = roi2;
			if (!activity.canvasLeft.setImage(bitmap1))
			{
				EyeStudioApp.sendError("ActivityLocateIris", "setImageleftnull", activity);
			}
			if (!activity.canvasRight.setImage(bitmap2))
			{
				EyeStudioApp.sendError("ActivityLocateIris", "setImagerightnull", activity);
			}
		}
		// Cleared after every non-cancelled finish with a live activity, whatever the outcome.
		activity.irisTask = null;
	}
	
	@Override
	protected final void onCancelled(final Void result)
	{
		timer.cancel();
		final ActivityLocateIris activity = irisRef.get();
		if (activity == null)
		{
			return;
		}
		activity.dismissProgressDialog();
	}

	private void reportError(final String msg)
	{
		reportErrorWithCode(msg, 0);
	}

	private void reportErrorWithCode(final String msg, final Integer col)
	{
		if (isCancelled())
		{
			return;
		}
		final ActivityLocateIris activity = irisRef.get();
		if (activity != null)
		{
			EyeStudioApp.sendErrorWithValue(logTag, msg, col, activity);
		}
	}
}
