/*
 * home() grants storage permission and registers a fake handler for the input's intent action
 * before building ActivityHome, because both must exist when the activity starts. Tests click
 * buttons by their text and answer started activities with receiveResult. They then check the next
 * started activity, the latest toast and the files written. photo() writes a real gradient JPEG
 * for inputs that need readable image data.
 */
package com.brirato.eyestudio;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;

/** The home screen's three inputs, the permission ask and the cookie notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/** A 400x300 JPEG with real pixels. */
	static File photo(File f) throws IOException
	{
		int w = 400, h = 300;
		int[] px = new int[w * h];
		// Opaque gradient with red rising along x, green rising along y and blue 0. For x 200 and
		// y 150, red is 200 × 255 / 400 = 127 and green is 150 × 255 / 300 = 127.
		for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | (i % w * 255 / w) << 16 | (i / w * 255 / h) << 8;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(px, 0, w, 0, 0, w, h);
		// JPEG at quality 90; try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
		return f;
	}

	static void click(Activity a, int textId)
	{
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		// Unlike the editor tests' helper, this ignores whether a listener ran.
		found.get(0).performClick();
	}

	static ActivityHome home(String action, boolean granted)
	{
		Application app = RuntimeEnvironment.getApplication();
		if (granted) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		if (action != null) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "other.app";
		ri.activityInfo.name = "other.app.Pick";
		Intent i = new Intent(action);
		if (Intent.ACTION_GET_CONTENT.equals(action)) i.setType("image/*");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(i, ri);
		}
		return Robolectric.buildActivity(ActivityHome.class).setup().get();
	}

	/** Camera: capture into EXTRA_OUTPUT; returns the intent that opens ActivityLocateEyes. */
	static Intent cameraToLocateEyes() throws IOException
	{
		ActivityHome home = home(MediaStore.ACTION_IMAGE_CAPTURE, true);
		click(home, R.string.button_camera);
		Intent cam = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The path where the camera app would write its capture.
		File out = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// RESULT_OK with nothing written is a failed capture
		shadowOf(home).receiveResult(cam, Activity.RESULT_OK, null);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.err_image_capture), ShadowToast.getTextOfLatestToast());
		// Once a real JPEG sits at that path, the same result must open ActivityLocateEyes.
		photo(out);
		shadowOf(home).receiveResult(cam, Activity.RESULT_OK, null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityLocateEyes.class.getName(), next.getComponent().getClassName());
		assertEquals(out.getAbsolutePath(), next.getStringExtra("iin_imfile"));
		return next;
	}

	@Test
	public void cameraPhotoOpensLocateEyes() throws IOException
	{
		cameraToLocateEyes();
	}

	@Test
	public void permissionAskedFirstDenialShowsMessageGrantOpensCamera()
	{
		ActivityHome home = home(MediaStore.ACTION_IMAGE_CAPTURE, false);
		click(home, R.string.button_camera);
		ShadowActivity.PermissionsRequest req = shadowOf(home).getLastRequestedPermission();
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, req.requestedPermissions);
		// Drains the started-activity queue so the later null checks see only camera intents.
		shadowOf(home).getNextStartedActivity();	// the permission ask itself
		// Denial shows a toast and starts nothing; a later grant starts the capture intent.
		home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(home.getString(R.string.needwritepermission), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
	}

	/** Gallery: the chooser is answered with a file:// URI of pick; the copy runs at once. */
	private static ActivityHome galleryPick(File pick)
	{
		ActivityHome home = home(Intent.ACTION_GET_CONTENT, true);
		click(home, R.string.button_gallery);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The copy task runs inline, and idling then delivers its completion on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pick)));
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void galleryPhotoIsCopiedThenOpensLocateEyes() throws IOException
	{
		File pick = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg"));
		ActivityHome home = galleryPick(pick);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog must be dismissed once the copy ends.
		assertFalse(pd.isShowing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityLocateEyes.class.getName(), next.getComponent().getClassName());
		File copy = new File(next.getStringExtra("iin_imfile"));
		// The working copy must be byte-identical to the picked file.
		assertArrayEquals(Files.readAllBytes(pick.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void galleryFileNotAnImageShowsFailureAndLeavesNoFile() throws IOException
	{
		// Decoding the text file fails, so the copy is refused.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File pick = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(pick.toPath(), "not a picture".getBytes());
		ActivityHome home = galleryPick(pick);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.faileddownload), ShadowToast.getTextOfLatestToast());
		// The failed copy must leave no file at the working image path.
		assertFalse(new File(home.getExternalFilesDir(null), "working/human.jpg").exists());
	}

	@Test
	public void samplePickOpensEditorWithItsPoints() throws IOException
	{
		ActivityHome home = home(null, true);
		click(home, R.string.button_samples);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment chooser = (DialogFragment) home.getFragmentManager().findFragmentByTag("fragment_sampleimpick");
		assertEquals(4000, chooser.getArguments().getInt("id"));
		GridView grid = (GridView) chooser.getDialog().findViewById(android.R.id.list);
		assertEquals("sampleimages/sample1.jpg", grid.getAdapter().getItem(0));
		// A null view is enough to select item 0 of the sample list.
		grid.performItemClick(null, 0, 0);

		Intent ed = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityEditor.class.getName(), ed.getComponent().getClassName());
		assertTrue(ed.getBooleanExtra("iin_sample", false));
		File im = new File(ed.getStringExtra("iin_imfile"));
		// Compares the copied file's size with what the asset stream reports available.
		assertEquals(home.getAssets().open("sampleimages/sample1.jpg").available(), im.length());
		Parcel p = Parcel.obtain();
		((EyePoints) ed.getParcelableExtra("iin_eyepts")).writeToParcel(p, 0);
		p.setDataPosition(0);
		float[] got = p.createFloatArray();
		BufferedReader r = new BufferedReader(new InputStreamReader(home.getAssets().open("sampleimages/sample1.jpg.pts")));
		for (float v : got) assertEquals(Float.parseFloat(r.readLine()), v, 1e-6);
	}

	@Test
	public void cookieNoticeOnlyForEuAndOnlyOnce()
	{
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// A US SIM shows no notice, a German SIM shows it, and a third launch shows nothing
		// because the notice was already shown once.
		shadowOf(tm).setSimCountryIso("us");
		Robolectric.buildActivity(ActivityHome.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(tm).setSimCountryIso("de");
		Robolectric.buildActivity(ActivityHome.class).setup();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(d.getContext().getString(R.string.cookie_title), shadowOf(d).getTitle().toString());
		// Clears the recorded dialog so that a null afterwards means no new dialog appeared.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(ActivityHome.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
