/*
 * open copies the sample into the files dir, loads its points, starts ActivityEditor, taps a card
 * with a touch pair and builds the editor class from the started intent. open also fills pts and
 * photo, which changed and inOpening read, so it must run before them. Each test reads the
 * rendered bitmap through shown, turns it into a row-major pixel array and checks where and how
 * far pixels moved from the photo.
 */
package com.brirato.eyestudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.brirato.vyslib.AssetUtils;
import com.brirato.vyslib.imagezoom.drawable.BitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/**
 * The editors on sample1.jpg (480x360, eyes level at y 160, centres x 185 and 295, 72 px wide,
 * lids 16 px above and below the centre), opened through ActivityEditor's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	/**
	 * The pixel array index is y * W + x; pixels() asserts that every bitmap has these sizes.
	 */
	private static final int W = 480, H = 360;
	private EyePoints pts;
	/**
	 * Unedited pixels of the sample, the baseline for changed, dist and warm.
	 */
	private int[] photo;

	@Before
	public void setUp()
	{
		// AsyncTasks run inline on the calling thread, so rendering is finished before the next
		// assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Robolectric then fails to decode bytes that are not a real image instead of returning a
		// placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/**
	 * Runs every task queued on the main looper.
	 */
	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Opens the sample as ActivityHome does, taps card n and starts the editor from the intent. */
	private <T extends ActivityEditorBase> ActivityController<T> open(Class<T> cls, int card)
	{
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		File f = new File(ctx.getFilesDir(), "sample1.jpg");
		// copyToFile reports success as 0.
		assertEquals(0, AssetUtils.copyToFile("sampleimages/sample1.jpg", f.getPath(), ctx));
		pts = new EyePoints();
		assertEquals(0, pts.loadFromFile(ctx, "sampleimages/sample1.jpg.pts"));
		photo = pixels(BitmapFactory.decodeFile(f.getPath()));
		Intent i = new Intent(ctx, ActivityEditor.class).putExtra("iin_sample", true)
				.putExtra("iin_imfile", f.getPath()).putExtra("iin_eyepts", pts);
		// setup() takes the activity through create, start and resume.
		ActivityEditor ed = Robolectric.buildActivity(ActivityEditor.class, i).setup().get();
		idle();
		RecyclerView list = ed.findViewById(R.id.cardList);
		// findViewHolderForAdapterPosition gives null if the card is not laid out, which would
		// throw here. The touch lands 10 px inside the card's top-left corner.
		int y = list.findViewHolderForAdapterPosition(card).itemView.getTop() + 10;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point 50 ms apart make one tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		Intent next = shadowOf(ed).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/**
	 * Asserts the sample's size before copying, so a wrongly sized render fails here.
	 */
	private static int[] pixels(Bitmap b)
	{
		assertEquals(W, b.getWidth());
		assertEquals(H, b.getHeight());
		int[] a = new int[W * H];
		b.getPixels(a, 0, W, 0, 0, W, H);
		return a;
	}

	/**
	 * Assumes the editor shows the imagezoom BitmapDrawable; any other drawable throws
	 * ClassCastException.
	 */
	private static Bitmap shown(ActivityEditorBase ed)
		{ return ((BitmapDrawable) ed.imageView.getDrawable()).getBitmap(); }

	/** Taps the button whose text is the string res. */
	private static void click(Activity a, int res)
	{
		ArrayList<View> found = new ArrayList<>();
		// Views whose text contains the string are collected and the first one is used.
		// performClick returns true only if a click listener ran.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(res), View.FIND_VIEWS_WITH_TEXT);
		assertTrue(found.get(0).performClick());
	}

	/** Moves a seek bar as a finished drag does. */
	private static void drag(Activity a, int id, int progress)
	{
		SeekBar s = a.findViewById(id);
		s.setProgress(progress);
		// setProgress alone does not call onStopTrackingTouch, so the callback is invoked by hand
		// and then the looper is idled.
		shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
		idle();
	}

	/** The pager's page for its current item. */
	private static GridView page(ViewPager p)
	{
		// ViewPager keeps offscreen pages as children in no set order, so the page is matched by
		// the position field of its LayoutParams, read by reflection.
		for (int i = 0; i < p.getChildCount(); i++)
			if ((int) ReflectionHelpers.getField(p.getChildAt(i).getLayoutParams(), "position") == p.getCurrentItem())
				return (GridView) p.getChildAt(i);
		return null;
	}

	private static void tap(GridView g, int i)
	{
		// Advances the main looper's clock 100 ms and runs what falls due before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Passes child i as the view for position i, which holds only while the grid's first
		// visible item is 0.
		g.performItemClick(g.getChildAt(i), i, i);
		idle();
	}

	/** Strictly between the lids of either eye (the sample's eyes are level). */
	private boolean inOpening(int x, int y)
	{
		for (EyePoints.Eye e : new EyePoints.Eye[]{pts.leftEye, pts.rightEye})
		{
			// hw is the eye's half-width in pixels and u the offset from its centre scaled to
			// -1..1. The lids are parabolas whose half-height is 16 px at the centre. For the left
			// eye (centre 185, hw 36), x 203 gives u 0.5 and a half-height of 16 × 0.75 = 12, so y
			// must lie within 160 ± 12. The 0.001 absorbs float rounding at the boundary.
			float hw = Math.abs(e.innerLid.x - e.outerLid.x) * W / 2, u = (x - (e.innerLid.x + e.outerLid.x) * W / 2) / hw;
			if (Math.abs(u) < 1 && Math.abs(y - e.innerLid.y * H) < (e.outerPalp.y - e.innerPalp.y) * H / 2 * (1 - u * u) + 0.001f) return true;
		}
		return false;
	}

	/** Counts the changed pixels, all of which must be inside the opening (or all outside it). */
	private int changed(int[] out, boolean inside)
	{
		int n = 0;
		for (int i = 0; i < out.length; i++)
			if (out[i] != photo[i]) { n++; assertEquals("pixel " + i % W + "," + i / W, inside, inOpening(i % W, i / W)); }
		return n;
	}

	private static double dist(int a, int b)
	{
		// Euclidean RGB distance with alpha ignored; it ranges from 0 to about 441.7.
		return Math.sqrt(sq(Color.red(a) - Color.red(b)) + sq(Color.green(a) - Color.green(b)) + sq(Color.blue(a) - Color.blue(b)));
	}

	private static double sq(int v) { return v * v; }

	@Test
	public void eyeColourFollowsTemplateBlendAndSize()
	{
		// Card 0 opens the colour editor, whose first render must leave every pixel equal to the
		// photo.
		ActivityController<ActivityEditorEyeColor> ctl = open(ActivityEditorEyeColor.class, 0);
		ActivityEditorEyeColor ed = ctl.get();
		assertEquals(0, changed(pixels(shown(ed)), true));
		// twice to the chooser: tab Flags, eye 2 then eye 3; the second visit opens on Flags
		int[] ids = new int[]{0, 0};
		for (int round = 0; round < 2; round++)
		{
			click(ed, R.string.button_color);
			ShadowActivity.IntentForResult req = shadowOf(ed).getNextStartedActivityForResult();
			// 301 is the request code the editor uses for the eye chooser.
			assertEquals(301, req.requestCode);
			// Pausing the editor mirrors the chooser covering it.
			ctl.pause();
			ActivityController<ActivityEyeChooser> cc = Robolectric.buildActivity(ActivityEyeChooser.class, req.intent).setup();
			ActivityEyeChooser ch = cc.get();
			// The first visit starts on page 0; the second starts on page 3, the tab picked on the
			// first visit.
			assertEquals(round * 3, ch.pager.getCurrentItem());
			ch.tabs.getChildAt(3).performClick();
			// Round 0 taps image 2 and round 1 taps image 3 on that tab.
			tap(page(ch.pager), 2 + round);
			assertTrue(ch.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(ch).getResultCode());
			Intent data = shadowOf(ch).getResultIntent();
			ids[round] = data.getIntExtra("eyeresid", 0);
			cc.pause().stop().destroy();
			// Hands the chooser's result back to the editor, which is then resumed to re-render.
			shadowOf(ed).receiveResult(req.intent, Activity.RESULT_OK, data);
			ctl.resume();
			idle();
		}
		assertEquals(R.raw.eye_flag_usa, ids[0]);
		assertEquals(R.raw.eye_flag_australia, ids[1]);
		// A pixel of the chosen template serves as the reference colour.
		int tpl = BitmapFactory.decodeResource(ed.getResources(), R.raw.eye_flag_australia).getPixel(32, 32);
		// Index of the left iris centre (185, 160): 160 × 480 + 185 = 76985.
		int c = 160 * W + 185;
		int[] half = pixels(shown(ed));
		int n = changed(half, true);
		// The default blend must move the centre more than 20 closer to the template than the
		// photo is.
		assertTrue(dist(half[c], tpl) < dist(photo[c], tpl) - 20);
		drag(ed, R.id.seekbar_blend, 100);
		int[] full = pixels(shown(ed));
		changed(full, true);
		assertTrue(dist(full[c], tpl) < dist(half[c], tpl) - 20);
		drag(ed, R.id.seekbar_size, 100);
		// a wider circle: more of the opening, e.g. 24 px right of the left iris centre
		int[] big = pixels(shown(ed));
		// Full size must change more than a quarter more pixels than the default did.
		assertTrue(changed(big, true) > n * 5 / 4);
		assertTrue(full[c + 24] == photo[c + 24] && big[c + 24] != photo[c + 24]);
	}

	/** Reddening minus bluing of pixel i against the photo. */
	private int warm(int[] out, int i)
	{
		// Positive when pixel i turned redder, negative when it turned bluer.
		return Color.red(out[i]) - Color.red(photo[i]) - Color.blue(out[i]) + Color.blue(photo[i]);
	}

	@Test
	public void eyeShadowPaintsChosenShapeColoursAndDirection()
	{
		ActivityController<ActivityEditorEyeShadow> ctl = open(ActivityEditorEyeShadow.class, 1);
		ActivityEditorEyeShadow ed = ctl.get();
		idle();
		// no shape yet: the chooser opens and nothing is rendered
		assertTrue(ed.hasNoOutput());
		DialogFragment shapes = (DialogFragment) ed.getFragmentManager().findFragmentByTag("fragment_shadowshape");
		GridView g = shapes.getDialog().findViewById(android.R.id.list);
		assertEquals(4, g.getAdapter().getCount());
		// Picking a shape renders at once and dismisses the chooser.
		tap(g, 1);
		assertFalse(ed.hasNoOutput());
		idle();
		assertNull(ed.getFragmentManager().findFragmentByTag("fragment_shadowshape"));

		click(ed, R.string.button_color);
		idle();
		AlertDialog d = (AlertDialog) ((DialogFragment) ed.getFragmentManager().findFragmentByTag("fragment_shadowcolor")).getDialog();
		// Two-colour mode enables the second colour and the gradient choices.
		d.findViewById(R.id.radio_twocolors).performClick();
		GridView palette = d.findViewById(R.id.gridviewcolours);
		d.findViewById(R.id.imageview_color1).performClick();
		tap(palette, 0); // red
		d.findViewById(R.id.imageview_color2).performClick();
		tap(palette, 5); // blue
		d.findViewById(R.id.imageview_grad1).performClick(); // left to right
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		int[] out = pixels(shown(ed));
		// Eye shadow may touch only pixels outside the openings, and more than 100 must change.
		assertTrue(changed(out, false) > 100);
		// above each upper lid, 24 px either side of the iris: red on the left, blue on the right
		int row = 148 * W;
		for (int ax : new int[]{185, 295})
			assertTrue(warm(out, row + ax - 24) > 30 && warm(out, row + ax + 24) < -30);

		int i = row + 185 - 24;
		// With brightness 0, red plus green at the left sample point must drop by more than 60.
		drag(ed, R.id.seekbar_bright, 0);
		int[] dark = pixels(shown(ed));
		changed(dark, false);
		assertTrue(Color.green(dark[i]) + Color.red(dark[i]) < Color.green(out[i]) + Color.red(out[i]) - 60);
		drag(ed, R.id.seekbar_blend, 100);
		int[] strong = pixels(shown(ed));
		// Full blend must move that pixel more than 30 further from the photo than before.
		assertTrue(dist(strong[i], photo[i]) > dist(dark[i], photo[i]) + 30);

		// the next editor reads the parameters back: no chooser, the same picture
		ctl.pause().stop();
		ActivityEditorEyeShadow next = open(ActivityEditorEyeShadow.class, 1).get();
		idle();
		assertNull(next.getFragmentManager().findFragmentByTag("fragment_shadowshape"));
		// The reopened editor must produce the identical bitmap without the shape chooser.
		assertTrue(java.util.Arrays.equals(strong, pixels(shown(next))));
	}

	@Test
	public void colourDialogLetsGoOfARotatedScreen()
	{
		ActivityController<ActivityEditorEyeShadow> ctl = open(ActivityEditorEyeShadow.class, 1);
		ActivityEditorEyeShadow old = ctl.get();
		idle();
		click(old, R.string.button_color);
		idle();
		// recreate replaces the activity as a configuration change does.
		ctl.recreate();
		idle();
		// The dialog's static listener must not still point to the replaced activity.
		assertNotSame(old, EyeShadowColorDialog.colorListener);
	}

	@Test
	public void cancelledShapeChooserRendersThePhoto()
	{
		ActivityEditorEyeShadow ed = open(ActivityEditorEyeShadow.class, 1).get();
		idle();
		((DialogFragment) ed.getFragmentManager().findFragmentByTag("fragment_shadowshape")).getDialog().cancel();
		idle();
		assertEquals(0, changed(pixels(shown(ed)), false));
	}

	@Test
	public void floatingButtonShowsOriginalWhilePressed()
	{
		ActivityEditorEyeColor ed = open(ActivityEditorEyeColor.class, 0).get();
		View fab = ed.findViewById(R.id.buttonFloating);
		long t = SystemClock.uptimeMillis();
		// While the button is held, the original bitmap is shown; after release, the output comes
		// back. Both are checked as separate objects.
		fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertSame(ed.originalBitmap, shown(ed));
		fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertSame(ed.outputBitmap, shown(ed));
		assertFalse(ed.originalBitmap == ed.outputBitmap);
	}

	private static File decodes(File f)
	{
		// Fails if the file is missing or does not decode to the sample's 480x360 size.
		assertTrue(f.getPath(), f.isFile());
		pixels(BitmapFactory.decodeFile(f.getPath()));
		return f;
	}

	@Test
	public void saveWritesJpegAndShareSendsIt()
	{
		ActivityEditorEyeColor ed = open(ActivityEditorEyeColor.class, 0).get();
		File f = null;
		// Negative first, then positive: the file exists only after the positive button.
		for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE})
		{
			click(ed, R.string.dialog_btn_save);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			String msg = shadowOf(d).getMessage().toString();
			// The path is the part of the dialog message after the dialog_save_msg prefix.
			f = new File(msg.substring(ed.getString(R.string.dialog_save_msg).length()));
			d.getButton(button).performClick();
			idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, f.exists());
		}
		decodes(f);
		assertTrue(f.getParent().endsWith(ed.getString(R.string.app_name)));
		// The first broadcast must be a media scan of the saved file.
		Intent scan = shadowOf(ed.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(f), scan.getData());
		assertEquals(ed.getString(R.string.msg_photosaved) + f, ShadowToast.getTextOfLatestToast());

		// no app takes a JPEG: a message instead of a chooser
		click(ed, R.string.button_share);
		assertEquals(ed.getString(R.string.error_share_nointent), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ed).getNextStartedActivity());
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.share";
		ri.activityInfo.name = "Share";
		// Registers a handler so the second share resolves and a chooser starts.
		shadowOf(ed.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), ri);
		click(ed, R.string.button_share);
		Intent chooser = shadowOf(ed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream must be a file that decodes at full size.
		decodes(new File(u.getPath()));
	}

	@Test
	public void nces1RejectsInputItCannotUse()
	{
		Bitmap a = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		float[] xy = new float[24], par = new EyeParameters().toFloatArray();
		byte[] m3 = new byte[600], m1 = new byte[200];
		// Valid inputs for 20x10 bitmaps return 0: an inclusive rectangle 0..19 by 0..9, m3 of 20
		// × 10 × 3 = 600 bytes and m1 of 20 × 10 = 200 bytes. The third argument may be null.
		assertEquals(0, ActivityEditorBase.nces1(a, b, null, xy, m3, m1, 0, 0, 19, 9, true, true, par));
		assertTrue(ActivityEditorBase.nces1(null, b, null, xy, m3, m1, 0, 0, 19, 9, true, true, par) < 0);
		assertTrue(ActivityEditorBase.nces1(a, null, null, xy, m3, m1, 0, 0, 19, 9, true, true, par) < 0);
		// Bitmaps of different shapes (20x10 against 10x20) are rejected.
		assertTrue(ActivityEditorBase.nces1(a, Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888), null, xy, m3, m1, 0, 0, 19, 9, true, true, par) < 0);
		// 20 is one past the last column, and -1 on the next line lies before the first; both must
		// fail.
		assertTrue(ActivityEditorBase.nces1(a, b, null, xy, m3, m1, 0, 0, 20, 9, true, true, par) < 0);
		assertTrue(ActivityEditorBase.nces1(a, b, null, xy, m3, m1, -1, 0, 19, 9, true, true, par) < 0);
		assertTrue(ActivityEditorBase.nces1(a, b, null, new float[23], m3, m1, 0, 0, 19, 9, true, true, par) < 0);
		assertTrue(ActivityEditorBase.nces1(a, b, null, xy, m3, m1, 0, 0, 19, 9, true, true, new float[16]) < 0);
		// Buffers one byte short of 600 or 200 are rejected.
		assertTrue(ActivityEditorBase.nces1(a, b, null, xy, new byte[599], m1, 0, 0, 19, 9, true, true, par) < 0);
		assertTrue(ActivityEditorBase.nces1(a, b, null, xy, m3, new byte[199], 0, 0, 19, 9, true, true, par) < 0);
	}
}
