/*
 * Home screen that lets the user take a face photo with the camera, pick one from the gallery or
 * choose a bundled sample, and store it in one fixed working file before moving on. Each source
 * button goes through requestPermissionThen, which either runs the action at once or asks for
 * storage write permission and resumes in onRequestPermissionsResult with the same code. The
 * camera writes straight into the working file, and a gallery pick is copied into it by
 * FileCopyTask, which ends in onCopyResult; both then open ActivityLocateEyes. A sample is copied
 * from assets and its point file loaded before ActivityEditor opens. The working file and a static
 * progress dialog are shared by these paths.
 */
package com.brirato.eyestudio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.brirato.vyslib.AssetUtils;
import com.brirato.vyslib.BitmapUtils;
import com.brirato.vyslib.CookieDialogListener;
import com.brirato.vyslib.CountryUtils;
import com.brirato.vyslib.DebugLog;
import com.brirato.vyslib.AppInfo;
import com.brirato.vyslib.DisplayUtils;
import com.brirato.vyslib.CopyCallback;
import com.brirato.vyslib.FileCopyTask;
import com.brirato.vyslib.ImageChooserDialog;
import com.brirato.vyslib.ImageChooserListener;
import com.brirato.vyslib.StorageUtils;

import java.io.File;

public class ActivityHome extends ActivityBase implements CopyCallback, ImageChooserListener {
	
	/**
	 * Static, so it is shared by every instance of this activity; dismissProgressDialog always
	 * resets it to null so the next gallery copy builds a fresh dialog.
	 */
	private static ProgressDialog progressDialog = null;
	private final String logTag = "ActivityHome";
	
	/**
	 * Request codes for startActivityForResult and the sample chooser; onActivityResult and
	 * onItemChosen match on them, so they must stay distinct from each other.
	 */
	private final int galleryResultCode = 2000;
	private final int cameraResultCode = 3000;
	private final int sampleResultCode = 4000;
	private final int extraResultCode = 6000;
	
	/**
	 * Asset folder scanned for .jpg samples; each sample's points are read from the same path with
	 * ".pts" appended.
	 */
	private final String sampleDirName = "sampleimages";
	private final String workingDirName = "working";
	/**
	 * Every source overwrites this one file, so only one picked image exists at a time.
	 */
	private final String workingImageName = "human.jpg";
	/**
	 * Set by initWorkingImage; stays null when the storage folder could not be obtained.
	 */
	private File workingImage = null;

	private DialogFragment samplePickerDialog = null;
	
	private AdView adView = null;

	/**
	 * Permission request codes, also used afterwards to choose the action. They are final with
	 * constant initializers, which makes them compile-time constants and so allowed as case labels
	 * in onRequestPermissionsResult.
	 */
	private final int cameraRequestCode = 1001;
	private final int galleryRequestCode = 1002;
	private final int samplesRequestCode = 1003;
	
	@SuppressLint("InlinedApi")
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isTaskRoot()) {	// started again from the launcher on top of an existing task: close this copy
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
				&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		
		setContentView(R.layout.activity_home);
		
		Toolbar toolbar = findViewById(R.id.toolbar_home);
		setSupportActionBar(toolbar);
		
		DebugLog.setEnabled(logTag, true);

		// The banner colours come from colour resources read as strings and are handed to AdMob as
		// network extras.
		adView = findViewById(R.id.Home_adView);
		Bundle extras = new Bundle();
		extras.putString("color_bg", getResources().getString(R.color.primary));
		extras.putString("color_bg_top", getResources().getString(R.color.primary));
		extras.putString("color_link", getResources().getString(R.color.primary_text));
		extras.putString("color_text", getResources().getString(R.color.primary_text));
		extras.putString("color_url", getResources().getString(R.color.primary_text));
		AdMobExtras adMobExtras = new AdMobExtras(extras);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		if (AppInfo.isDebugMode(getApplicationContext())) {	// test setup: register the test devices for ads
			String[] testDeviceIds = getResources().getStringArray(R.array.test_device_ids);
			for (String id : testDeviceIds) { adRequestBuilder.addTestDevice(id); }
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			
		}
		AdRequest adRequest = adRequestBuilder.addNetworkExtras(adMobExtras).build();
		adView.loadAd(adRequest);
		
		// The background is decoded with the screen size as target dimensions and in RGB_565, two
		// bytes per pixel; a null result is reported and the view is left empty.
		final Point screenSize = DisplayUtils.getScreenSize(this);
		final ImageView imageViewHome = findViewById(R.id.imageViewHome);
		final Bitmap bmp =
			BitmapUtils.decodeResource(getResources(), R.drawable.bg, screenSize.x, screenSize.y, Bitmap.Config.RGB_565);
		if (bmp == null) { EyeStudioApp.sendError(logTag, "BgBmpNull", this); }
		else { imageViewHome.setImageBitmap(bmp); }

		// Resolved once here; the camera, gallery and sample paths all write to this file.
		initWorkingImage();
	}
	
	@Override public void onPause() {
		if (adView != null) { adView.pause(); }
		// Closing the sample chooser and the progress dialog here keeps neither attached to a
		// window that is going away.
		if (samplePickerDialog != null) { samplePickerDialog.dismiss(); }
		dismissProgressDialog();
		super.onPause();
	}
	
	@Override public void onResume() {
		if (adView != null) { adView.resume(); }
		hideHelpMenuItem();
		// homeHidden is inherited from ActivityBase and is set before invalidateOptionsMenu, so
		// the rebuilt menu sees it.
		homeHidden = true;
		invalidateOptionsMenu();
		super.onResume();
	}
	
    @Override public void onDestroy() {
    	
    	ImageView imageViewHome = findViewById(R.id.imageViewHome);
    	if (imageViewHome != null) {
    		Drawable drawable = imageViewHome.getDrawable();
    		if (drawable instanceof BitmapDrawable) {
    			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
    			// The view is emptied before recycling so it never draws a recycled bitmap.
    			imageViewHome.setImageDrawable(null);
   				if (bitmap != null) { bitmap.recycle(); }
    		}    		
    	}
    	
    	// The ad view is detached from its parent before destroy, and the field is nulled so later
    	// lifecycle calls skip it.
    	if (adView != null) {
    		ViewGroup parent = (ViewGroup) adView.getParent();
    		if (parent != null) { parent.removeView(adView); }
    		adView.destroy();
    		adView = null;
    	}
		super.onDestroy();
	}
	
	@Override protected void onStart() {
		super.onStart();
		SharedPreferences localPrefs = getSharedPreferences("localPrefs", Context.MODE_PRIVATE);
		boolean isFirstRun = localPrefs.getBoolean("isFirstRun", true);
		// Non-EU users never get isFirstRun cleared, so this country check runs again on every
		// start until an EU country is detected.
		if (isFirstRun) {
			
			boolean isUserEU = false;
			final String countryCode = CountryUtils.getCountryCode(this);
			if (countryCode != null) {
				final String[] EUcountries = {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "GF", "PF", "TF", "DE" , "GR", "EL", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SI", "SK", "ES", "SE", "UK", "GB" };
				// Both sides are trimmed and compared ignoring case, so a code such as " gb"
				// matches "GB".
				for (String cc: EUcountries) { if (countryCode.trim().equalsIgnoreCase(cc.trim())) { isUserEU = true; break; } }
			}
			
			if (isUserEU) {
				// The flag is stored before the dialog shows, so the notice appears once even if
				// the user leaves without pressing the button.
				localPrefs.edit().putBoolean("isFirstRun", false).commit();
				final AlertDialog cookieAcceptDlg = new AlertDialog.Builder(this).setTitle(com.brirato.vyslib.R.string.cookie_title)
					.setMessage(com.brirato.vyslib.R.string.cookie_message).setNeutralButton(com.brirato.vyslib.R.string.cookie_ok,  new CookieDialogListener()).create();
				cookieAcceptDlg.show();
				((TextView)cookieAcceptDlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
	private void initWorkingImage() {		
		final File workingDir = StorageUtils.getStorageDir(workingDirName, this);
		// Without a folder workingImage stays null; onActivityResult retries this for camera
		// results.
		if (workingDir == null) {
			EyeStudioApp.sendError(logTag, "GetStorage_WorkingDirIsNull", this);
			return;
		}
		workingImage = new File(workingDir, workingImageName);
	}
	
	private void deleteWorkingImage() {
		// A missing file is not an error; only an existing file that cannot be deleted is
		// reported.
		if (workingImage != null && workingImage.exists() && !workingImage.delete()) {
			EyeStudioApp.sendError(logTag, "DeleteWorkingImFAIL", this);
		}
	}
	
	public void buttonCameraOnClick(View view) {
		EyeStudioApp.sendEvent(logTag, "SelectInput", "Camera", this);
		requestPermissionThen(cameraRequestCode);
	}
	
	public void buttonGalleryOnClick(View view) {
		EyeStudioApp.sendEvent(logTag, "SelectInput", "Gallery", this);
		requestPermissionThen(galleryRequestCode);
	}
	
	public void buttonSampleOnClick(View view) {
		EyeStudioApp.sendEvent(logTag, "SelectInput", "Samples", this);
		requestPermissionThen(samplesRequestCode);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissionThen(final int requestThen) {
		
		// Below Android M the permission is granted at install time, so the action runs directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					DisplayUtils.showMessage(getString(R.string.needwritepermission2), 2, this);
				}
				// The chosen action's code is reused as the permission request code, which is how
				// onRequestPermissionsResult knows what to open.
				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestThen);
				
				return;	// the rest is handled in onRequestPermissionsResult()
			}
		}
		// A code other than the three known ones does nothing.
		if (requestThen == cameraRequestCode) { openCamera(); }
		else if (requestThen == galleryRequestCode) { openGallery(); }
		else if (requestThen == samplesRequestCode) { openSamplePicker(); }
	}
	
	// Android M user permission response handler (for camera/gallery/sample permission)
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is requested, so only the first result is read; an empty array, as
		// when the request is interrupted, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case cameraRequestCode: openCamera(); break;
				case galleryRequestCode: openGallery(); break;
				case samplesRequestCode: openSamplePicker(); break;
			}
		}
		else {
			DisplayUtils.showMessage(getString(R.string.needwritepermission), 2, this);
		}
	}
	
	private void openSamplePicker() {
		
		// This listing must come back in the same order as the one in onItemChosen, which indexes
		// a fresh listing with the chooser's position.
		final String[] samplePathArray = AssetUtils.listFiles(sampleDirName, ".jpg", this);
		if (samplePathArray == null || samplePathArray.length <= 0) {
			EyeStudioApp.sendError(logTag, "nosampleimages", this);
		}
		// sampleResultCode tags the chooser so onItemChosen can recognise its selections.
		samplePickerDialog = ImageChooserDialog.newInstance(this, samplePathArray, getString(R.string.dialog_title_samples), sampleResultCode, 2, 150, 150, ImageView.ScaleType.CENTER_CROP);
		FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
		fragTrans.add(samplePickerDialog, "fragment_sampleimpick");
		// Committing with state loss allowed avoids an exception if the activity state has already
		// been saved.
		fragTrans.commitAllowingStateLoss();
	}
    
	@Override public final void onDialogDismissed(int requestCode) {}
	@Override public final void onItemChosen(int selectionIdx, int requestCode) {
		
		if (requestCode == sampleResultCode) {
			
			// The assets are listed again rather than kept, so selectionIdx maps to the shown
			// sample only if the listing returns the same order; position 1, for example, picks
			// the second path returned.
			final String[] samplePathArray = AssetUtils.listFiles(sampleDirName, ".jpg", this);
			if (samplePathArray == null || samplePathArray.length <= 0) {
				EyeStudioApp.sendError(logTag, "nosampleimages", this);
				return;
			}
			
			String selectedSampleIm = samplePathArray[selectionIdx];
			EyeStudioApp.sendEvent(logTag, "SampleImage", selectedSampleIm, this);
			
			// The old working file is removed before the copy; copyToFile returns 0 on success,
			// and any other value is reported with the code.
			deleteWorkingImage();			
			int result = AssetUtils.copyToFile(selectedSampleIm, workingImage.getAbsolutePath(), this);
			if (result != 0) { EyeStudioApp.sendError(logTag, "samplecopy_im_fail:" + result, this); }
			else {
				// For a sample at path p the points come from p + ".pts", so x.jpg reads
				// x.jpg.pts. A failed load is reported, but the editor still opens with whatever
				// eyePts holds.
				final String samplePtsFileStr = samplePathArray[selectionIdx] + ".pts";
				EyePoints eyePts = new EyePoints();
				result = eyePts.loadFromFile(this, samplePtsFileStr);
				if (result != 0) { EyeStudioApp.sendError(logTag, "load_samplepts_fail:" + result, this); }
				
				if (!workingImage.exists()) { EyeStudioApp.sendError(logTag, "SampleImFileMissing", this); }
				Intent editorIntent = new Intent(this, ActivityEditor.class);
				editorIntent.putExtra("iin_sample", true);
				editorIntent.putExtra("iin_imfile", workingImage.getAbsolutePath());
				editorIntent.putExtra("iin_eyepts", eyePts);
				startActivity(editorIntent);
			}
		}
		
		// The chooser is closed for every request code, after the editor has been started.
		if (samplePickerDialog != null) { samplePickerDialog.dismissAllowingStateLoss(); }
	}
	
	private void openGallery() {
		// The result returns to onActivityResult under galleryResultCode with the picked content
		// URI.
		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		if (!DisplayUtils.isIntentAvailable(galleryIntent, this)) {
			EyeStudioApp.sendError(logTag, "NoGalleryIntent", this);
			DisplayUtils.showMessage(getString(R.string.err_no_gallery), 1, this);
		}
		else {
			try {
				// Both the isIntentAvailable check and this catch are needed. A handler can still
				// disappear between the check and the start.
				startActivityForResult(
					Intent.createChooser(galleryIntent, getString(R.string.dialog_title_choosegallery)), galleryResultCode);
			}
			catch (ActivityNotFoundException ex) {
				EyeStudioApp.sendError(logTag, "NoGalleryIntent2", this);
				DisplayUtils.showMessage(getString(R.string.err_no_gallery), 1, this);
			}
		}
	}
	
	private void openCamera() {
		// Deleting first means the file exists after capture only if the camera wrote it, and
		// onActivityResult uses that as its success test.
		deleteWorkingImage();
		
		final Uri workingImageUri = Uri.fromFile(workingImage);
		final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app save the full image at this path instead of returning
		// a thumbnail.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, workingImageUri);
		if (!DisplayUtils.isIntentAvailable(cameraIntent, this)) {
			EyeStudioApp.sendError(logTag, "NoCameraIntent", this);
			DisplayUtils.showMessage(getString(R.string.err_no_camera), 1, this);
		}
		else { startActivityForResult(cameraIntent, cameraResultCode);	}
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == galleryResultCode) {

			if (resultCode == RESULT_OK && data != null) {

				Uri imageUri = data.getData();
				// The copy below writes into the same working file, so the previous one is removed
				// first.
				deleteWorkingImage();

				// A spinner is shown only if none is showing and the activity is not finishing; it
				// is closed in onCopyResult or onPause.
				if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(getString(R.string.dialog_progress_title_downloadimage));
					progressDialog.setMessage(getString(R.string.dialog_progress_msg_downloadimage));
					progressDialog.setIndeterminate(true);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(true);
					progressDialog.show();
				}
				// FileCopyTask copies the content URI into the working file and reports back
				// through onCopyResult, with this activity as the callback.
				FileCopyTask fileCopyTask = new FileCopyTask(this, imageUri, workingImage.getAbsolutePath(), this);
				fileCopyTask.execute();
			}
			else if (resultCode != RESULT_CANCELED) {
				EyeStudioApp.sendError(logTag, "galleryfail", this);
			}
		}
		else if (requestCode == cameraResultCode) {

			if (resultCode == RESULT_OK) {

				// workingImage can be null if storage was unavailable in onCreate, so the path is
				// resolved again before the existence test.
				if (workingImage == null) {
					EyeStudioApp.sendError(logTag, "im_path_null_on_camera", this);
					initWorkingImage();
				}
				if (workingImage != null && workingImage.exists()) { openLocateEyes(); }
				else {
					EyeStudioApp.sendError(logTag, "CameraCapture1_" + workingImage, this);
					DisplayUtils.showMessage(getString(R.string.err_image_capture), 1, this);
				}
			}
			else if (resultCode != RESULT_CANCELED) {
				EyeStudioApp.sendError(logTag, "CameraCapture2_Failed", this);
				DisplayUtils.showMessage(getString(R.string.err_image_capture), 1, this);
			}
		}
	}
	
	private void openLocateEyes() {
		
		// A missing file is reported, yet the next screen is still started with its path.
		if (!workingImage.exists()) {
			EyeStudioApp.sendError(logTag, "ImFileMissing", this);
		}
		
		final String imPath = workingImage.getAbsolutePath();
		final Intent intent = new Intent(this, ActivityLocateEyes.class);
		intent.putExtra("iin_imfile", imPath);
		startActivity(intent);
	}
	

	/**
	 * Called by FileCopyTask; result 0 means the copy succeeded. Any other code removes the
	 * partial output file, is sent in two error reports and leads to a message for the user.
	 */
	@Override public final void onCopyResult(int result, Uri inUri, String outPath) {
		dismissProgressDialog();
		if (result == 0) { openLocateEyes(); }
		else {
			File outFile = new File(outPath);
			if (outFile.exists()) { outFile.delete(); }
			EyeStudioApp.sendError(logTag, "DownloadImage:" + result, this);
			EyeStudioApp.sendError(logTag, "DownloadImage:" + inUri + "#" + outPath, this);
			DisplayUtils.showMessage(getString(R.string.faileddownload), 1, this);
		}
	}
	
	private void dismissProgressDialog() {
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached; that and any other failure are reported rather than thrown, and the finally
		// block clears the field in every case.
		try {
			if (progressDialog != null && progressDialog.isShowing()) { progressDialog.dismiss(); }
		} catch (IllegalArgumentException e) {
			EyeStudioApp.sendError(logTag, "DismissProgressDialog", this);
		} catch (Exception e2) {
			EyeStudioApp.sendError(logTag, "DismissProgressDialog2", this);
		} finally {
			progressDialog = null;
		}
	}
	
}
