/*
 * Runs one eye edit off the UI thread. setInputs fills the fields and creates the delay timer,
 * which onPreExecute starts, so it must be called before execute. The background step loads the
 * photo if none was passed, reuses or creates the output bitmap and the two masks, decodes the eye
 * template and hands pixel-scaled landmark points to the native routine nces1. Results stay in the
 * fields and onPostExecute gives them to the editor. The editor is held only weakly, so each
 * callback checks it is still there, and cancel checks between steps stop work early.
 */
package com.brirato.eyestudio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.brirato.vyslib.BitmapUtils;
import com.brirato.vyslib.DebugLog;
import com.brirato.vyslib.LoadResult;

import java.io.InputStream;
import java.lang.ref.WeakReference;

final class EyeEditTask extends AsyncTask<Void, Void, Void>
{
	private final String logTag = "ActivityEditorThread";
	/**
	 * Weak so a running task does not keep a closed editor alive; ProgressDelayTimer reads it too.
	 */
	WeakReference<ActivityEditorBase> editorRef;
	EyePoints eyePoints;
	String filePath;
	int maxPixels;
	int maxBitmapSize;
	int eyeResId;
	/**
	 * May arrive null; runEyeEdit then loads it from filePath.
	 */
	Bitmap humanBitmap; 
	Bitmap outBitmap;
	/**
	 * Three bytes per pixel of the eye rectangle; kept between runs while its length still
	 * matches.
	 */
	byte[] eyeShadowMask;
	/**
	 * One byte per pixel of the eye rectangle.
	 */
	byte[] eyeColorMask;
	float[] paramValues; 
	CountDownTimer timer;
	
	public EyeEditTask(final ActivityEditorBase editor)
	{
		super();
		editorRef = new WeakReference<ActivityEditorBase>(editor);
	}
	
	final void setInputs(final String path, final Bitmap human, final Bitmap out, final EyePoints points, final byte[] masks, final byte[] maskInside, final int templateResId, final float[] params, final int maxPix, final int maxBytes)
	{
		filePath = path;
		humanBitmap = human;
		outBitmap = out;
		eyePoints = points;
		eyeShadowMask = masks;
		eyeColorMask = maskInside;
		eyeResId = templateResId;
		paramValues = params;
		maxPixels = maxPix;
		maxBitmapSize = maxBytes;
		// A new timer for each setInputs call; onPreExecute starts it and both completion paths
		// cancel it.
		timer = new ProgressDelayTimer(this);
	}
	
	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		timer.start();
	}
	
	@Override
	protected final Void doInBackground(final Void ... params)
	{
		return runEyeEdit();
	}
	
	@Override
	protected final void onPostExecute(final Void result)
	{
		super.onPostExecute(result);
		// Cancelled first so the delayed progress dialog cannot appear after the work has
		// finished.
		timer.cancel();
		if (isCancelled())
		{
			return;
		}
		final ActivityEditorBase editor = editorRef.get();
		if (editor == null)
		{
			return;
		}
		editor.dismissProgress();
		
		// Missing outputs are only reported; setResultImages still receives them, nulls included.
		if (humanBitmap == null)
		{
			reportError("PostExecNullBMPH");
		}
		if (outBitmap == null)
		{
			reportError("PostExecNullBMPOut");
		}
		if (eyeShadowMask == null)
		{
			reportError("PostExecNullMaskES");
		}
		if (eyeColorMask == null)
		{
			reportError("PostExecNullMaskEC");
		}
		editor.setResultImages(humanBitmap, outBitmap, eyeShadowMask, eyeColorMask);
	}
	
	@Override
	protected final void onCancelled(final Void result)
	{
		timer.cancel();
		final ActivityEditorBase editor = editorRef.get();
		if (editor == null)
		{
			return;
		}
		editor.dismissProgress();
	}
	
	/**
	 * Always returns null; the outputs are written to the fields instead.
	 */
	private Void runEyeEdit()
	{
		if (isCancelled())
		{
			return null;
		}
		if (humanBitmap == null)
		{
			// Decoded as ARGB_8888 within the maxPixels and maxBitmapSize limits.
			final LoadResult result = BitmapUtils.loadBitmap(
					filePath, null, maxPixels, maxBitmapSize, false, Bitmap.Config.ARGB_8888);
			humanBitmap = result.bitmap;
			if ((result.code != BitmapUtils.OK) || (humanBitmap == null))
			{
				reportError("NullHumanBMP:" + result.code);
				return null;
			}
		}
		if (isCancelled())
		{
			return null;
		}
		// A cached output bitmap is reused only when its size matches the photo; otherwise it is
		// recycled and replaced.
		if (outBitmap != null)
		{
			if ((outBitmap.getWidth() != humanBitmap.getWidth()) || (outBitmap.getHeight() != humanBitmap.getHeight()))
			{
				outBitmap.recycle();
				outBitmap = null;
			}
		}
		if (outBitmap == null)
		{
			outBitmap = Bitmap.createBitmap(humanBitmap.getWidth(), humanBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		if (outBitmap == null)
		{
			if (humanBitmap == null)
			{
				reportError("NullBmpOut");
			}
			else
			{
				reportError("NullBmpOut:" + humanBitmap.getWidth() + "," + humanBitmap.getHeight());
			}
			return null;
		}
		if (isCancelled())
		{
			return null;
		}
		final int humanW = humanBitmap.getWidth();
		final int humanH = humanBitmap.getHeight();
		boolean createdShadowMask = false;
		boolean createdColorMask = false;
		final EyePoints pts = eyePoints;
		// Eye points are fractions of the image size, scaled to pixels here. Example: on a
		// 1000-wide image, irisCenter.x of 0.4 and 0.6 at equal y give deltaX -200 and eyeDist 200.
		final float deltaX = (pts.leftEye.irisCenter.x - pts.rightEye.irisCenter.x) * humanW;
		final float deltaY = (pts.leftEye.irisCenter.y - pts.rightEye.irisCenter.y) * humanH;
		final float eyeDist = (float)Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
		// The rectangle spans the iris centers plus 0.75 eye distances sideways and 0.5
		// vertically; continuing the example with both eyes at y 300 on a 1000-high image, it runs
		// 250..750 across and 200..400 down. Left comes from the left-eye center and right from
		// the right-eye one, so the left eye's x is expected to be the smaller.
		final Rect eyeRect = new Rect();
		{
			final float minX = pts.leftEye.irisCenter.x * humanW;
			final float maxX = pts.rightEye.irisCenter.x * humanW;
			eyeRect.left = (int)(minX - (eyeDist * 0.75f));
			eyeRect.right = (int)(maxX + (eyeDist * 0.75f));
			final int minY = (int)Math.min(pts.leftEye.irisCenter.y * humanH, pts.rightEye.irisCenter.y * humanH);
			final int maxY = (int)Math.max(pts.leftEye.irisCenter.y * humanH, pts.rightEye.irisCenter.y * humanH);
			eyeRect.top = (int)(minY - (eyeDist * 0.5f));
			eyeRect.bottom = (int)(maxY + (eyeDist * 0.5f));
		}
		// Clamped to the image; right and bottom are inclusive, hence the size minus one.
		if (eyeRect.left < 0)
		{
			eyeRect.left = 0;
		}
		if (eyeRect.top < 0)
		{
			eyeRect.top = 0;
		}
		if (eyeRect.right >= humanW)
		{
			eyeRect.right = humanW - 1;
		}
		if (eyeRect.bottom >= humanH)
		{
			eyeRect.bottom = humanH - 1;
		}
		// Inclusive bounds add one: the example gives 501 by 201, so 100,701 color-mask bytes and
		// 302,103 shadow-mask bytes.
		final int eyeW = (eyeRect.right - eyeRect.left) + 1;
		final int eyeH = (eyeRect.bottom - eyeRect.top) + 1;
		final int colorMaskSize = eyeW * eyeH;
		final int shadowMaskSize = colorMaskSize * 3;
		// A mask whose length no longer fits the rectangle, for example after the eye points
		// moved, is dropped and reallocated below.
		if (eyeShadowMask != null)
		{
			if (eyeShadowMask.length != shadowMaskSize)
			{
				eyeShadowMask = null;
			}
		}
		if (eyeColorMask != null)
		{
			if (eyeColorMask.length != colorMaskSize)
			{
				eyeColorMask = null;
			}
		}
		if (eyeShadowMask == null)
		{
			eyeShadowMask = new byte[shadowMaskSize];
			// These flags tell nces1 which masks are new rather than carried over from an earlier
			// run.
			createdShadowMask = true;
		}
		if (eyeColorMask == null)
		{
			eyeColorMask = new byte[colorMaskSize];
			createdColorMask = true;
		}
		if (eyeShadowMask == null)
		{
			reportError("NullMaskES");
			return null;
		}
		if (eyeColorMask == null)
		{
			reportError("NullMaskEC");
			return null;
		}
		if (isCancelled())
		{
			return null;
		}

		Bitmap eyeBitmapOpen = null;
		try
		{
			// eye_noeye means no template; eyeBitmapOpen then stays null and nces1 is called
			// without one.
			if (R.raw.eye_noeye != eyeResId)
			{
				final android.content.res.Resources res = editorRef.get().getResources();
				final InputStream is = res.openRawResource(eyeResId);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inJustDecodeBounds = false;
				// inScaled false keeps the template's stored pixel size instead of scaling it to
				// screen density.
				options.inScaled = false;
				try { eyeBitmapOpen = BitmapFactory.decodeStream(is, null, options); }
				finally { is.close(); }
			}
		}
		catch (final Exception ex)
		{
			eyeBitmapOpen = null;
			reportError("BMPEyeOpenEx");
		}
		// A failed template decode is reported but does not stop the edit.
		if ((R.raw.eye_noeye != eyeResId) && (eyeBitmapOpen == null))
		{
			reportError("NullBmpEye");
		}
		if (isCancelled())
		{
			return null;
		}

		// Twelve landmarks as x,y pairs in pixels: the left eye fills 0..11 and the right eye
		// 12..23, each as iris center, iris edge, inner lid, outer lid, inner palp, outer palp, so
		// the meaning of each value is fixed by its position.
		final float xy[] = new float[24];
		xy[0] = pts.leftEye.irisCenter.x * humanW;
		xy[1] = pts.leftEye.irisCenter.y * humanH;
		xy[2] = pts.leftEye.irisEdge.x * humanW;
		xy[3] = pts.leftEye.irisEdge.y * humanH;
		xy[4] = pts.leftEye.innerLid.x * humanW;
		xy[5] = pts.leftEye.innerLid.y * humanH;
		xy[6] = pts.leftEye.outerLid.x * humanW;
		xy[7] = pts.leftEye.outerLid.y * humanH;
		xy[8] = pts.leftEye.innerPalp.x * humanW;
		xy[9] = pts.leftEye.innerPalp.y * humanH;
		xy[10] = pts.leftEye.outerPalp.x * humanW;
		xy[11] = pts.leftEye.outerPalp.y * humanH;
		xy[12] = pts.rightEye.irisCenter.x * humanW;
		xy[13] = pts.rightEye.irisCenter.y * humanH;
		xy[14] = pts.rightEye.irisEdge.x * humanW;
		xy[15] = pts.rightEye.irisEdge.y * humanH;
		xy[16] = pts.rightEye.innerLid.x * humanW;
		xy[17] = pts.rightEye.innerLid.y * humanH;
		xy[18] = pts.rightEye.outerLid.x * humanW;
		xy[19] = pts.rightEye.outerLid.y * humanH;
		xy[20] = pts.rightEye.innerPalp.x * humanW;
		xy[21] = pts.rightEye.innerPalp.y * humanH;
		xy[22] = pts.rightEye.outerPalp.x * humanW;
		xy[23] = pts.rightEye.outerPalp.y * humanH;
		final int eyeCode;
		{
			// The flag is raised only for the duration of the native call.
			DebugLog.setFlag("InNativeCode", true);
			
			eyeCode = ActivityEditorBase.nces1(
					humanBitmap,
					outBitmap,
					eyeBitmapOpen,
					xy,
					eyeShadowMask,
					eyeColorMask,
					eyeRect.left, eyeRect.top, eyeRect.right, eyeRect.bottom,
					createdShadowMask, createdColorMask,
					paramValues);
			
			DebugLog.setFlag("InNativeCode", false);
		}
		// A non-zero code is sent as an error unless the task was cancelled; the outputs still go
		// to the editor in onPostExecute.
		if (eyeCode != 0)
		{
			if (!isCancelled())
			{
				if (eyeCode != 0)
				{
					final ActivityEditorBase editor = editorRef.get();
					if (editor != null)
					{
						EyeStudioApp.sendError("NativeCall", "nces1:" + eyeCode, editor);
					}
				}
			}
			return null;
		}
		return null;
	}
	
	private void reportError(final String msg)
	{
		// Sends 0 as the value.
		reportErrorWithCode(msg, 0);
	}

	private void reportErrorWithCode(final String msg, final Integer col)
	{
		// Nothing is reported after cancellation or once the editor has been collected.
		if (isCancelled())
		{
			return;
		}
		final ActivityEditorBase editor = editorRef.get();
		if (editor != null)
		{
			EyeStudioApp.sendErrorWithValue(logTag, msg, col, editor);
		}
	}
}
