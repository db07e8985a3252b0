/*
 * Screen where the user marks both eyes on the chosen image. onCreate reads the image path from
 * the "iin_imfile" extra and starts an EyeLocateBitmapTask given the screen size, with an
 * EyeLocateTimer bound to that task. ButtonDoneOnClick reads the two eye points from the canvas
 * view and forwards them with the path to ActivityLocateIris. A static progress dialog, created by
 * showProgressDialog and closed by dismissProgressDialog, is shared across instances. The
 * lifecycle methods pause and destroy the ad, cancel a running task and release the canvas bitmap.
 */
package com.brirato.eyestudio;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.brirato.vyslib.DebugLog;
import com.brirato.vyslib.AppInfo;
import com.brirato.vyslib.DisplayUtils;
import com.brirato.vyslib.HelpDialog;

public class ActivityLocateEyes extends ActivityBase {
	
	/**
	 * Package-visible and static, so it is shared by every instance; dismissProgressDialog always
	 * resets it to null.
	 */
	static ProgressDialog progressDialog = null;	

	private final String logTag = "ActivityLocatePoints";
	private String imagePath = null;
	
	private AdView adView = null;
	
	ImageViewLocateEyes canvasView = null;
	EyeLocateBitmapTask locateTask = null;
	
	private DialogFragment tipsDialog = null;
	
	/**
	 * Static with the activity passed in, so it can be called without an instance; a dialog that
	 * is already showing is kept rather than replaced.
	 */
	static void showProgressDialog(ActivityLocateEyes activity) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getString(R.string.dialog_progress_title_loadimage));
			progressDialog.setMessage(activity.getString(R.string.dialog_progress_msg_loadimage));
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_eyes);
		
        Toolbar toolbar = findViewById(R.id.toolbar_eyeloc);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        Toolbar bottomToolbar = findViewById(R.id.toolbar_bottom_eyeloc);
        bottomToolbar.inflateMenu(R.menu.menu_activity_locateeyes);
		
		DebugLog.setEnabled(logTag, true);
		
		adView = findViewById(R.id.eyeloc_adView);
		Bundle extras = new Bundle();
		extras.putString("color_bg", getResources().getString(R.color.primary));
		extras.putString("color_bg_top", getResources().getString(R.color.primary));
		extras.putString("color_link", getResources().getString(R.color.primary_text));
		extras.putString("color_text", getResources().getString(R.color.primary_text));
		extras.putString("color_url", getResources().getString(R.color.primary_text));
		AdMobExtras adMobExtras = new AdMobExtras(extras);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		if (AppInfo.isDebugMode(getApplicationContext())) {	// test setup: register the test devices for ads
			final String[] testDeviceIds = getResources().getStringArray(R.array.test_device_ids);
			for (String id : testDeviceIds) { adRequestBuilder.addTestDevice(id); }
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			
		}
		AdRequest adRequest = adRequestBuilder.addNetworkExtras(adMobExtras).build();
		adView.loadAd(adRequest);
		
		canvasView = findViewById(R.id.canvas);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("iin_imfile");
		boolean loadBitmap = true;
		// A new task starts only when the held task is missing or not running, so a running load
		// is not started twice.
		if (locateTask != null) {
			if (locateTask.getStatus().equals(AsyncTask.Status.RUNNING)) { loadBitmap = false; }
		}
		
		if (loadBitmap) {
			// The task gets the file path along with the screen width and height in pixels.
			Point screenSize = DisplayUtils.getScreenSize(this);
			locateTask = new EyeLocateBitmapTask(this);
			locateTask.filePath = imagePath;
			locateTask.width = screenSize.x;
			locateTask.height = screenSize.y;
			// The timer is bound to this task.
			locateTask.timer = new EyeLocateTimer(locateTask);
			locateTask.execute();
		}
	}
	
	@Override protected void onResume() {
		super.onResume();
		hideAllMenuItemsExceptHelp();
		if (adView != null) { adView.resume(); }
	}
	
	@Override protected void onPause() {
		if (adView != null) { adView.pause(); }
		// Dismissing with state loss allowed avoids an exception once the state has been saved.
		if (tipsDialog != null) { tipsDialog.dismissAllowingStateLoss(); }
		dismissProgressDialog();
		super.onPause();
	}
	
    @Override public void onDestroy() {
    	// cancel(true) also interrupts the background thread, and the field is cleared so nothing
    	// uses the cancelled task.
    	if (locateTask != null && locateTask.getStatus().equals(AsyncTask.Status.RUNNING)) { locateTask.cancel(true); locateTask = null; }
    	
    	if (adView != null) {
    		ViewGroup parent = (ViewGroup) adView.getParent();
    		if (parent != null) { parent.removeView(adView); }
    		adView.destroy();
    		adView = null;
    	}
    	
    	if (canvasView != null) {
    		BitmapDrawable drawable = (BitmapDrawable) canvasView.getDrawable();
    		if (drawable != null) {
    			Bitmap bitmap = drawable.getBitmap();
    			// The drawable is cleared before recycling so the view never draws a recycled
    			// bitmap.
    			canvasView.setImageDrawable(null);
    			canvasView.setImageBitmap(null);
   				if (bitmap != null) { bitmap.recycle(); }
    		}
    	}
		super.onDestroy();
	}

	@Override public final void onHelpSelected() {
		// The three arrays hold one entry each, giving a single help page.
		tipsDialog = HelpDialog.newInstance(new int[]{R.drawable.help_eyes}, new String[]{getString(R.string.help_eyes)}, new int[]{0});
		FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
		fragTrans.add(tipsDialog, "fragment_eyeloctips");
		fragTrans.commitAllowingStateLoss();
	}

	public void ButtonDoneOnClick(MenuItem item) {
		if (canvasView == null) { EyeStudioApp.sendError(logTag, "OnDoneCanvasNull", this); }
		else {
			PointF leftEyePoint = canvasView.leftEyePoint;
			PointF rightEyePoint = canvasView.rightEyePoint;
			// Both eyes must be set; otherwise the case is reported and nothing opens.
			if (leftEyePoint == null || rightEyePoint == null) { EyeStudioApp.sendError(logTag, "OnDoneEyesNull", this); }
			else {
				
				Intent locateIrisIntent = new Intent(this, ActivityLocateIris.class);
				locateIrisIntent.putExtra("iin_imfile", imagePath);
				// PointF is Parcelable, so the points can travel in the intent as extras.
				locateIrisIntent.putExtra("iin_leyept", leftEyePoint);
				locateIrisIntent.putExtra("iin_reyept", rightEyePoint);
				startActivity(locateIrisIntent);
			}
		}
	}
	
	final void dismissProgressDialog() {
		try {
			// Failures in dismiss are reported rather than thrown, and the finally block clears
			// the field in every case so the next show creates a new dialog.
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
