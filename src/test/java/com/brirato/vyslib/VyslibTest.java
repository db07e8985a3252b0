/*
 * Exercises the vyslib helpers under Robolectric: checking, sizing and sampled loading of bitmaps,
 * listing and copying assets, naming new picture files, the image chooser dialog's callbacks,
 * parcelling of ImageWithFaces and the result codes of FileCopyTask. Tests that need a real photo
 * copy the bundled sample into a temp file first. Tests that need a failing file use a missing
 * path or a file of plain text, with Robolectric told to reject invalid image data. Results are
 * read synchronously: the main looper is idled by hand, and AsyncTask work runs inline where a
 * task is involved.
 */
package com.brirato.vyslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.ImageView;

import com.brirato.eyestudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VyslibTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	// sample1.jpg (480 x 360) copied out of the assets, as the app copies a sample
	private File photo() throws Exception
	{
		File f = File.createTempFile("photo", ".jpg");
		// copyToFile gives 0 when the asset was copied and non-zero for a missing asset, as
		// assetListAndCopy checks.
		assertEquals(0, AssetUtils.copyToFile("sampleimages/sample1.jpg", f.getPath(), ctx));
		return f;
	}

	private static File junk() throws Exception
	{
		File f = File.createTempFile("junk", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) { out.write("not an image at all".getBytes()); }
		return f;
	}

	@Test
	public void loadBitmapSamplesWholePhotoOrRegion() throws Exception
	{
		String path = photo().getPath();
		// In these tests, 1000 is the code that checkImage and loadBitmap give for a readable
		// image.
		assertEquals(1000, BitmapUtils.checkImage(path));
		assertEquals(new Point(480, 360), BitmapUtils.getImageSize(path));

		// 480 x 360 is 172800 pixels, over the 50000 allowed; the result is 240 x 180, half on
		// each side, which is 43200 pixels.
		LoadResult r = BitmapUtils.loadBitmap(path, null, 50000, 1 << 24, false, Bitmap.Config.ARGB_8888);
		assertEquals(1000, r.code);
		assertEquals(240, r.bitmap.getWidth());
		assertEquals(180, r.bitmap.getHeight());

		// maxBytes limits too: 4 bytes a pixel
		r = BitmapUtils.loadBitmap(path, null, 1 << 24, 100000, false, Bitmap.Config.ARGB_8888);
		assertEquals(1000, r.code);
		// 480 x 360 at 4 bytes is 691200 bytes, so the result must shrink to fit 100000 while
		// keeping exactly 4:3; the test fixes no exact size.
		assertTrue(r.bitmap.getByteCount() <= 100000);
		assertEquals(r.bitmap.getWidth() * 3, r.bitmap.getHeight() * 4);

		// A region is decoded at full scale: from (100, 50) to (300, 200) is 200 x 150, well under
		// the 1 << 20 pixel limit, so it comes back that size.
		r = BitmapUtils.loadBitmap(path, new Rect(100, 50, 300, 200), 1 << 20, 1 << 24, false, Bitmap.Config.ARGB_8888);
		assertEquals(1000, r.code);
		assertEquals(200, r.bitmap.getWidth());
		assertEquals(150, r.bitmap.getHeight());
	}

	@Test
	public void missingFileOrNonImageFailsToLoad() throws Exception
	{
		// Makes the bitmap factory reject bytes that are not an image, so the text file fails like
		// the missing path.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		for (String path : new String[] { "/no/such/photo.jpg", junk().getPath() })
		{
			assertNotEquals(1000, BitmapUtils.checkImage(path));
			LoadResult r = BitmapUtils.loadBitmap(path, null, 1 << 20, 1 << 24, false, Bitmap.Config.ARGB_8888);
			assertNotEquals(1000, r.code);
			assertNull(r.bitmap);
		}
	}

	@Test
	public void decodeResourceHalvesWhileAtLeastTheAskedSize()
	{
		// bg is 480 x 800
		Bitmap b = BitmapUtils.decodeResource(ctx.getResources(), R.drawable.bg, 200, 300, Bitmap.Config.RGB_565);
		assertEquals(240, b.getWidth());
		assertEquals(400, b.getHeight());
	}

	@Test
	public void assetListAndCopy() throws Exception
	{
		// Listing gives paths with the folder prefix, filtered by suffix, in this order.
		assertArrayEquals(new String[] { "sampleimages/sample1.jpg", "sampleimages/sample2.jpg" },
				AssetUtils.listFiles("sampleimages", ".jpg", ctx));
		assertArrayEquals(new String[] { "sampleimages/sample1.jpg.pts", "sampleimages/sample2.jpg.pts" },
				AssetUtils.listFiles("sampleimages", ".pts", ctx));
		File f = File.createTempFile("copy", ".jpg");
		assertNotEquals(0, AssetUtils.copyToFile("sampleimages/none.jpg", f.getPath(), ctx));
	}

	@Test
	public void createPictureFileGivesNewJpg() throws Exception
	{
		// createPictureFile names a file without creating it; once that name exists, a second call
		// must give a different name.
		File f = StorageUtils.createPictureFile(ctx, "App");
		assertTrue(f.getName().endsWith(".jpg"));
		assertTrue(f.getParentFile().isDirectory());
		assertFalse(f.exists());
		assertTrue(f.createNewFile());
		File g = StorageUtils.createPictureFile(ctx, "App");
		assertNotEquals(f, g);
		assertFalse(g.exists());
	}

	@Test
	public void chooserReportsTappedIndexAndDismissWithItsId()
	{
		final List<String> calls = new ArrayList<String>();
		ImageChooserListener listener = new ImageChooserListener()
		{
			public void onItemChosen(int index, int id) { calls.add("chosen " + index + " " + id); }

			public void onDialogDismissed(int id) { calls.add("dismissed " + id); }
		};
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String[] paths = AssetUtils.listFiles("shadowshapes", ".jpg", ctx);
		// 42 is the id the listener gets back with every callback.
		host.getFragmentManager().beginTransaction()
				.add(ImageChooserDialog.newInstance(listener, paths, "Shapes", 42, 1, 180, 60, ImageView.ScaleType.FIT_CENTER), "c")
				.commitAllowingStateLoss();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = dialog.findViewById(android.R.id.list);
		assertEquals(4, grid.getAdapter().getCount());
		// getView must return an ImageView already holding a bitmap for that item.
		assertNotNull(((BitmapDrawable) ((ImageView) grid.getAdapter().getView(2, null, grid)).getDrawable()).getBitmap());
		// Clicking position 2 and then cancelling must call the listener twice, in order: chosen
		// with index 2 and the id, then dismissed with the id.
		grid.performItemClick(null, 2, 2);
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[chosen 2 42, dismissed 42]", calls.toString());
	}

	@Test
	public void imageWithFacesRoundTripsThroughParcel()
	{
		// The parcel is written by hand in the order ImageWithFaces reads it: path, name, two
		// ints, face count, then each FacePoints; writing it back must give identical bytes.
		Parcel in = Parcel.obtain();
		in.writeString("/data/photo.jpg");
		in.writeString("Anna");
		in.writeInt(640);
		in.writeInt(480);
		in.writeInt(2);
		for (int i = 0; i < 2; i++)
		{
			FacePoints fp = new FacePoints();
			fp.rect.set(0.1f * i, 0.2f, 0.5f, 0.6f + 0.1f * i);
			in.writeParcelable(fp, 0);
		}
		in.setDataPosition(0);
		ImageWithFaces image = (ImageWithFaces) ImageWithFaces.CREATOR.createFromParcel(in);
		Parcel out = Parcel.obtain();
		image.writeToParcel(out, 0);
		assertArrayEquals(in.marshall(), out.marshall());

		out.setDataPosition(0);
		assertEquals("/data/photo.jpg", out.readString());
		assertEquals("Anna", out.readString());
		assertEquals(640, out.readInt());
		assertEquals(480, out.readInt());
		assertEquals(2, out.readInt());
		FacePoints second = null;
		// Only the second face is kept; its left of 0.1 and bottom of 0.7 come from i = 1, showing
		// the faces keep their order.
		for (int i = 0; i < 2; i++) second = out.readParcelable(FacePoints.class.getClassLoader());
		assertEquals(0.1f, second.rect.left, 1e-6);
		assertEquals(0.7f, second.rect.bottom, 1e-6);
	}

	@Test
	public void fileCopyTaskGivesZeroForImageAndCheckCodeOtherwise() throws Exception
	{
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Tasks run inline at execute, so both copies finish in order and the idle below delivers
		// both results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> results = new ArrayList<Integer>();
		CopyCallback callback = new CopyCallback()
		{
			public void onCopyResult(int result, Uri fromUri, String destPath) { results.add(result); }
		};
		File dest = File.createTempFile("dest", ".jpg");
		new FileCopyTask(callback, Uri.fromFile(photo()), dest.getPath(), activity).execute();
		new FileCopyTask(callback, Uri.fromFile(junk()), dest.getPath(), activity).execute();
		shadowOf(Looper.getMainLooper()).idle();
		// The photo copies with result 0. The junk copy overwrote dest, so its result must equal
		// checkImage on that file, which is neither 0 nor the 1000 of a good image.
		assertEquals(0, (int) results.get(0));
		assertEquals(BitmapUtils.checkImage(dest.getPath()), (int) results.get(1));
		assertNotEquals(0, (int) results.get(1));
		assertNotEquals(1000, (int) results.get(1));
	}
}
