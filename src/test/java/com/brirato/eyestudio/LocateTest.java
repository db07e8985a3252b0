/*
 * Drives the three locate screens in order under Robolectric: a photo intent from HomeTest starts
 * the eye screen, its done action yields the intent for the iris screen, whose done action yields
 * the intent for the lids screen, which in turn starts the editor. On each screen, markers are
 * dragged with synthetic touches. The points carried in the next intent's extras are then checked
 * against where the drags landed, mapped back to fractions of the whole photo through each
 * screen's crop rectangle. Background work is steered by replacing the AsyncTask executor before
 * each screen is built, and the paused main looper is idled by hand so posted work runs. Further
 * tests cover each screen's help item and the result codes of EyePoints.loadFromFile.
 */
package com.brirato.eyestudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.support.v7.widget.Toolbar;

import com.brirato.vyslib.HelpDialog;
import com.brirato.vyslib.PointUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The three locate screens, each started from the intent the screen before made. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest
{
	/**
	 * Fractions of the photo are turned into pixels with this size, so it has to agree with the
	 * photo the tests start from; the eye screen asserts the width.
	 */
	private static final Point PHOTO = new Point(400, 300);	// HomeTest.photo

	/**
	 * Runs what is already queued on the paused main looper without moving its clock forward.
	 */
	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Drags the marker at fraction at of the shown bitmap by (dx, dy) view pixels; returns where it was dropped. */
	private static PointF drag(ImageView v, PointF at, float dx, float dy)
	{
		// Touch coordinates only mean something once the view has been laid out, so the drag fails
		// at once on a view with no size.
		assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// The marker is a fraction of the bitmap, so it is scaled to bitmap pixels and then mapped
		// through the view's image matrix into view pixels, where touch events arrive. For
		// example, (0.25, 0.5) on a 400 x 300 bitmap is bitmap pixel (100, 150) before the matrix.
		float[] p = { at.x * b.getWidth(), at.y * b.getHeight() };
		v.getImageMatrix().mapPoints(p);
		touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
		// The compound assignments move p to the drop point, so the UP event and the inverse
		// mapping below both use the moved position.
		touch(v, MotionEvent.ACTION_MOVE, p[0] += dx, p[1] += dy);
		touch(v, MotionEvent.ACTION_UP, p[0], p[1]);
		// Inverting the image matrix takes the drop point back to bitmap pixels, and dividing by
		// the bitmap size gives the fraction the screen should now hold for that marker.
		Matrix inv = new Matrix();
		v.getImageMatrix().invert(inv);
		inv.mapPoints(p);
		return new PointF(p[0] / b.getWidth(), p[1] / b.getHeight());
	}

	private static void touch(ImageView v, int action, float x, float y)
	{
		// Down time and event time are both zero; each event is recycled once dispatched because
		// obtain takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static Intent done(Activity a, int bottomToolbarId, Class<?> next)
	{
		// Idles first so any posted toolbar and menu setup has run before the done item is
		// triggered.
		idle();
		((Toolbar) a.findViewById(bottomToolbarId)).getMenu().performIdentifierAction(R.id.action_done, 0);
		// The shadow records started activities instead of launching them; the next one must be
		// the expected screen, and its intent is handed to the next step.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Fractions of the photo equal within a pixel. */
	private static void near(PointF want, PointF got)
	{
		// A delta of 1 after scaling by the photo size means one pixel on that axis: 0.5 against
		// 0.502 on the 400-wide axis is 200 against 200.8, which passes.
		assertEquals(want.x * PHOTO.x, got.x * PHOTO.x, 1);
		assertEquals(want.y * PHOTO.y, got.y * PHOTO.y, 1);
	}

	private static void cropAround(PointF eye, Rect crop, ImageView v)
	{
		// The crop rectangle must be centred on the point it was built from, and the bitmap the
		// view shows must be exactly the crop's size, not a scaled copy.
		assertEquals(eye.x * PHOTO.x, crop.exactCenterX(), 1);
		assertEquals(eye.y * PHOTO.y, crop.exactCenterY(), 1);
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		assertEquals(crop.width(), b.getWidth());
		assertEquals(crop.height(), b.getHeight());
	}

	private static Intent locateEyes(Intent in)
	{
		// Tasks handed to AsyncTask are collected instead of run, so the progress dialog can be
		// seen while loading is still pending and the load then finished by hand.
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ActivityLocateEyes a = Robolectric.buildActivity(ActivityLocateEyes.class, in).setup().get();
		// No dialog right after setup, yet one is showing after half a second of looper time, so
		// the progress dialog appears only after a delay.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// Running the held tasks and then idling delivers their results on the main thread, and
		// that must dismiss the dialog.
		background.forEach(Runnable::run);
		idle();
		assertFalse(progress.isShowing());

		ImageViewLocateEyes v = a.canvasView;
		// A bitmap as wide as the photo shows that the eye screen displays the whole photo
		// unscaled.
		assertEquals(PHOTO.x, ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth());
		PointF left = drag(v, v.leftEyePoint, -10, 25);
		PointF right = drag(v, v.rightEyePoint, 20, 30);
		Intent next = done(a, R.id.toolbar_bottom_eyeloc, ActivityLocateIris.class);
		// The photo path is passed on unchanged, and each dragged eye point must arrive within a
		// pixel of where it was dropped.
		assertEquals(in.getStringExtra("iin_imfile"), next.getStringExtra("iin_imfile"));
		near(left, next.getParcelableExtra("iin_leyept"));
		near(right, next.getParcelableExtra("iin_reyept"));
		return next;
	}

	private static Intent locateIris(Intent in)
	{
		// Tasks run inline on the calling thread here, so the crops are ready once the activity is
		// set up and the looper idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityLocateIris a = Robolectric.buildActivity(ActivityLocateIris.class, in).setup().get();
		idle();
		// Each side's region of interest is centred on the eye point the previous screen sent.
		cropAround(in.getParcelableExtra("iin_leyept"), a.leftRoi, a.canvasLeft);
		cropAround(in.getParcelableExtra("iin_reyept"), a.rightRoi, a.canvasRight);
		// Drags happen inside each crop's own bitmap, so these fractions are relative to the crop,
		// not to the photo.
		PointF lc = drag(a.canvasLeft, a.canvasLeft.irisCenter, 6, -4);
		PointF le = drag(a.canvasLeft, a.canvasLeft.irisEdge, 9, 5);
		PointF rc = drag(a.canvasRight, a.canvasRight.irisCenter, -5, 4);
		PointF re = drag(a.canvasRight, a.canvasRight.irisEdge, 12, -5);
		Intent next = done(a, R.id.toolbar_bottom_irisloc, ActivityLocateLids.class);
		// normalizeToImage turns a crop fraction into a photo fraction from the crop rectangle and
		// the photo size; each extra must match that within a pixel.
		near(PointUtils.normalizeToImage(lc, a.leftRoi, PHOTO), next.getParcelableExtra("iin_leyepc"));
		near(PointUtils.normalizeToImage(le, a.leftRoi, PHOTO), next.getParcelableExtra("iin_leyepedge"));
		near(PointUtils.normalizeToImage(rc, a.rightRoi, PHOTO), next.getParcelableExtra("iin_reyepc"));
		near(PointUtils.normalizeToImage(re, a.rightRoi, PHOTO), next.getParcelableExtra("iin_reyepedge"));
		return next;
	}

	@Test
	public void locateEyesLoadsPhotoAndPassesDraggedPoints() throws IOException
	{
		locateEyes(HomeTest.cameraToLocateEyes());
	}

	@Test
	public void locateIrisMapsDraggedPointsThroughCrops() throws IOException
	{
		// Runs the eye screen first so the iris screen gets the intent it would really receive.
		locateIris(locateEyes(HomeTest.cameraToLocateEyes()));
	}

	@Test
	public void irisDoneStopsWhenPhotoSizeCannotBeRead() throws IOException
	{
		Intent in = locateEyes(HomeTest.cameraToLocateEyes());
		// The iris screen is built and its crops are loaded while the photo file is still a valid
		// image.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityLocateIris a = Robolectric.buildActivity(ActivityLocateIris.class, in).setup().get();
		idle();
		// With invalid image data refused, the three bytes written next cannot be read as an
		// image, so the done action cannot get the photo size and must start no activity.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Files.write(new File(in.getStringExtra("iin_imfile")).toPath(), new byte[] { 1, 2, 3 });
		((Toolbar) a.findViewById(R.id.toolbar_bottom_irisloc)).getMenu().performIdentifierAction(R.id.action_done, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void locateLidsFillsEyePointsForEditor() throws IOException
	{
		Intent in = locateIris(locateEyes(HomeTest.cameraToLocateEyes()));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityLocateLids a = Robolectric.buildActivity(ActivityLocateLids.class, in).setup().get();
		idle();
		// The lid crops are centred on the iris centres from the previous screen, not on the eye
		// points chosen first.
		cropAround(in.getParcelableExtra("iin_leyepc"), a.leftRoi, a.canvasLeft);
		cropAround(in.getParcelableExtra("iin_reyepc"), a.rightRoi, a.canvasRight);
		ImageViewLocateLid l = a.canvasLeft, r = a.canvasRight;
		// The order matches got below: four left points, then four right, so index i < 4 selects
		// the left crop.
		PointF[] placed = {
			drag(l, l.innerLid, 8, 5), drag(l, l.outerLid, -7, 6), drag(l, l.innerPalp, 5, -6), drag(l, l.outerPalp, -5, 7),
			drag(r, r.innerLid, -6, 5), drag(r, r.outerLid, 9, -5), drag(r, r.innerPalp, -5, -6), drag(r, r.outerPalp, 6, 5) };
		Intent ed = done(a, R.id.toolbar_bottom_lidloc, ActivityEditor.class);
		// The default is true, so asserting false proves the extra is present and false.
		assertFalse(ed.getBooleanExtra("iin_sample", true));
		EyePoints pts = ed.getParcelableExtra("iin_eyepts");
		// Iris points come through from the previous intent unchanged within a pixel, while lid
		// points are compared with their drops mapped through each side's crop.
		near(in.getParcelableExtra("iin_leyepc"), pts.leftEye.irisCenter);
		near(in.getParcelableExtra("iin_leyepedge"), pts.leftEye.irisEdge);
		near(in.getParcelableExtra("iin_reyepc"), pts.rightEye.irisCenter);
		near(in.getParcelableExtra("iin_reyepedge"), pts.rightEye.irisEdge);
		PointF[] got = { pts.leftEye.innerLid, pts.leftEye.outerLid, pts.leftEye.innerPalp, pts.leftEye.outerPalp,
			pts.rightEye.innerLid, pts.rightEye.outerLid, pts.rightEye.innerPalp, pts.rightEye.outerPalp };
		for (int i = 0; i < 8; i++)
			near(PointUtils.normalizeToImage(placed[i], i < 4 ? a.leftRoi : a.rightRoi, PHOTO), got[i]);
	}

	@Test
	public void helpItemOpensEachLocateScreensHelp()
	{
		// Each screen is built with an empty intent; only its help item is exercised, so no photo
		// is needed.
		List<Class<? extends Activity>> screens = Arrays.asList(ActivityLocateEyes.class, ActivityLocateIris.class, ActivityLocateLids.class);
		String[] tags = { "fragment_eyeloctips", "fragment_irisloctips", "fragment_lidloctips" };
		int[] bars = { R.id.toolbar_eyeloc, R.id.toolbar_irisloc, R.id.toolbar_lidloc };
		for (int i = 0; i < 3; i++)
		{
			Activity a = Robolectric.buildActivity(screens.get(i), new Intent()).setup().get();
			idle();
			Menu menu = ((Toolbar) a.findViewById(bars[i])).getMenu();
			// Each screen's help item must be visible and must open a HelpDialog under that
			// screen's own fragment tag.
			assertTrue(menu.findItem(R.id.action_help).isVisible());
			menu.performIdentifierAction(R.id.action_help, 0);
			idle();
			assertTrue(a.getFragmentManager().findFragmentByTag(tags[i]) instanceof HelpDialog);
		}
	}

	@Test
	public void eyePointsFileCodes() throws IOException
	{
		// 24 lines of 0.5 load with 0 and 23 lines give -4; a value of 1.5 gives -1, so a value
		// above 1 is told apart from a short file; a missing file also gives -4.
		File f = File.createTempFile("eye", ".pts");
		String[] v = new String[24];
		Arrays.fill(v, "0.5");
		Files.write(f.toPath(), Arrays.asList(v));
		assertEquals(0, new EyePoints().loadFromFile(null, f.getPath()));
		Files.write(f.toPath(), Arrays.asList(v).subList(0, 23));
		assertEquals(-4, new EyePoints().loadFromFile(null, f.getPath()));
		v[5] = "1.5";
		Files.write(f.toPath(), Arrays.asList(v));
		assertEquals(-1, new EyePoints().loadFromFile(null, f.getPath()));
		// a line that is no number is a read error, and then too few values were read
		v[5] = "x";
		Files.write(f.toPath(), Arrays.asList(v));
		assertEquals(-4, new EyePoints().loadFromFile(null, f.getPath()));
		assertEquals(-4, new EyePoints().loadFromFile(null, f.getPath() + ".missing"));
	}
}
