/*
 * Loads the chosen photo in the background as an RGB_565 bitmap for the eye-locating canvas and
 * hands it to the activity. The caller must set width, height, filePath and timer before execute,
 * since onPreExecute starts the timer. The timer shows the progress dialog if loading lasts past
 * its delay, and both completion paths cancel it.
 */
package com.brirato.eyestudio;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.brirato.vyslib.BitmapUtils;
import com.brirato.vyslib.LoadResult;

import java.lang.ref.WeakReference;

final class EyeLocateBitmapTask extends AsyncTask<Void, Void, Bitmap>
{
	private final String logTag = "ActivityLocateEyes_Thread";
	WeakReference<ActivityLocateEyes> eyesRef;
	int width;
	int height;
	String filePath;
	CountDownTimer timer;
	
	public EyeLocateBitmapTask(final ActivityLocateEyes activity)
	{
		super();
		this.eyesRef = new WeakReference<ActivityLocateEyes>(activity);
	}
	
	@Override
	protected final Bitmap doInBackground(final Void ... params)
	{
		if (isCancelled())
		{
			return null;
		}
		Bitmap resultBitmap = null;
		final Bitmap.Config config = Bitmap.Config.RGB_565;
		if (isCancelled())
		{
			return null;
		}
		{
			// The pixel budget is the image's own area, capped at 1500×1500: a 1000×800 image
			// gives 800,000, a 4000×3000 one 2,250,000.
			int maxPixels = 1500 * 1500;
			if (width * height <= maxPixels)
			{
				maxPixels = width * height;
			}
			final LoadResult result = BitmapUtils.loadBitmap(filePath, null,
					maxPixels, CacheSizer.computeCacheSize(), false, config);
			if ((result.bitmap == null) || (result.code != BitmapUtils.OK))
			{
				// Reported only; whatever bitmap came back, null included, is still returned.
				reportError("NullBmp:" + result.code);
			}
			resultBitmap = result.bitmap;
		}
		return resultBitmap;
	}
	
	@Override
	protected final void onPreExecute()
	{
		timer.start();
		super.onPreExecute();
	}
	
	@Override
	protected final void onPostExecute(final Bitmap bitmap)
	{
		super.onPostExecute(bitmap);
		timer.cancel();
		if (isCancelled())
		{
			return;
		}
		final ActivityLocateEyes activity = eyesRef.get();
		if (activity == null)
		{
			reportError("activityRefNULL");
			return;
		}
		// dismissProgressDialog runs both on completion and on cancellation.
		activity.dismissProgressDialog();
		if (bitmap == null)
		{
			EyeStudioApp.sendError("ActivityLocatePoints", "BitmapNull", activity);
		}
		else if (activity.canvasView == null)
		{
			EyeStudioApp.sendError("ActivityLocatePoints", "ImageCanvasNull", activity);
		}
		else
		{
			if (!activity.canvasView.setBitmap(bitmap))
			{
				EyeStudioApp.sendError("ActivityLocatePoints", "setImagenull", activity);
			}
		}
		// Cleared here after a normal finish; onCancelled leaves it as is.
		activity.locateTask = null;
	}
	
	@Override
	protected final void onCancelled(final Bitmap result)
	{
		timer.cancel();
		final ActivityLocateEyes activity = eyesRef.get();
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
		final ActivityLocateEyes activity = eyesRef.get();
		if (activity != null)
		{
			EyeStudioApp.sendErrorWithValue(logTag, msg, col, activity);
		}
	}
}
