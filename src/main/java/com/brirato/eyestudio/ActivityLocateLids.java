/*
 * Lets the user place lid points on each eye, using the iris points found by ActivityLocateIris,
 * then opens ActivityEditor with the full set of eye points. onCreate reads the image path and
 * four iris points from the intent, loads a banner ad, and starts a LidImageTask with those points
 * and the screen size. ButtonDoneOnClick reads innerLid, outerLid, innerPalp and outerPalp from
 * the two ImageViewLocateLid canvases and converts them with leftRoi and rightRoi. It packs them
 * with the iris points into one EyePoints parcel. Cleanup on pause and destroy follows the same
 * order as the iris step: help fragment, progress dialog, ad, running task, canvas bitmaps.
 */
package com.brirato.eyestudio;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.brirato.vyslib.BitmapUtils;
import com.brirato.vyslib.DebugLog;
import com.brirato.vyslib.DisplayUtils;
import com.brirato.vyslib.PointUtils;

public class ActivityLocateLids extends ActivityBase
{
	private final String logTag = "ActivityLocateLids";
	private String imagePath = null;
	/**
	 * Iris centres received from ActivityLocateIris. They were already converted by
	 * PointUtils.normalizeToImage there, so they are stored and forwarded without another
	 * conversion.
	 */
	private PointF leftCenter = null,
			       rightCenter = null;
	/**
	 * Iris edge points, received in the same converted form as the centres.
	 */
	private PointF leftEdge = null,
	   	           rightEdge = null;

	private AdView adView = null;
	/**
	 * Static, so one dialog reference is shared by every instance of this activity. dismissProgressDialog
	 * clears it on pause.
	 */
	static ProgressDialog progressDialog = null;
	
	ImageViewLocateLid canvasLeft = null;
	ImageViewLocateLid canvasRight = null;
	/**
	 * Regions of interest for each eye; they are required by ButtonDoneOnClick to convert the lid
	 * points from the canvases.
	 */
	Rect leftRoi;
	Rect rightRoi;
	LidImageTask lidTask = null;
	private DialogFragment tipsFragment = null;

	// Shows the image loading progress dialog unless one is already showing.
	static void showProgressDialog(ActivityLocateLids activity)
	{
		if((progressDialog == null) || !progressDialog.isShowing())
		{
			// The static reference is replaced when no dialog is showing, so at most one loading
			// spinner is tracked at a time.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getString(R.string.dialog_progress_title_loadimage));
			progressDialog.setMessage(activity.getString(R.string.dialog_progress_msg_loadimage));
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_lids);

		Toolbar topToolbar = findViewById(R.id.toolbar_lidloc);
		setSupportActionBar(topToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Toolbar bottomToolbar = findViewById(R.id.toolbar_bottom_lidloc);
		bottomToolbar.inflateMenu(R.menu.menu_activity_locatelids);

	    DebugLog.setEnabled(logTag, true);

	    adView = findViewById(R.id.lidloc_adView);
	    Bundle atgBundle = new Bundle();
		// The theme's primary and primary-text colours are sent as ad network extras to style the
		// banner.
		atgBundle.putString("color_bg", getResources().getString(R.color.primary));
		atgBundle.putString("color_bg_top", getResources().getString(R.color.primary));
		atgBundle.putString("color_link", getResources().getString(R.color.primary_text));
		atgBundle.putString("color_text", getResources().getString(R.color.primary_text));
		atgBundle.putString("color_url", getResources().getString(R.color.primary_text));
		AdMobExtras adMobExtras = new AdMobExtras(atgBundle);

		AdRequest.Builder builder = new AdRequest.Builder();
		// Test devices and the emulator are added only when AppInfo reports a debug build.
		if (com.brirato.vyslib.AppInfo.isDebugMode(getApplicationContext()))
		{
			String[] testDevices = getResources().getStringArray(R.array.test_device_ids);
			for (String testDev : testDevices) { builder.addTestDevice(testDev); }
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		}
		builder.addNetworkExtras(adMobExtras);

		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
			
		canvasLeft = findViewById(R.id.canvas_left);
		canvasRight = findViewById(R.id.canvas_right);
		if(canvasLeft==null) EyeStudioApp.sendError(logTag, "CanvasNullL", this);
		if(canvasRight==null) EyeStudioApp.sendError(logTag, "CanvasNullR", this);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("iin_imfile");
		// These keys match the extras ActivityLocateIris.ButtonDoneOnClick puts, so renaming a key
		// on one side breaks the handoff.
		leftCenter = (PointF)intent.getParcelableExtra("iin_leyepc");
		rightCenter = (PointF)intent.getParcelableExtra("iin_reyepc");
		leftEdge = (PointF)intent.getParcelableExtra("iin_leyepedge");
		rightEdge = (PointF)intent.getParcelableExtra("iin_reyepedge");
		 
		if((imagePath==null) || imagePath.isEmpty()) 
		{ 
			EyeStudioApp.sendError(logTag, "IntentNullFile", this);
		}
		// Each missing point is reported with its own tag; none of these checks stops onCreate.
		if(leftCenter==null) EyeStudioApp.sendError(logTag, "IntentNullEyeLC", this);
		if(rightCenter==null) EyeStudioApp.sendError(logTag, "IntentNullEyeRC", this);
		if(leftEdge==null) EyeStudioApp.sendError(logTag, "IntentNullEyeLE", this);
		if(rightEdge==null) EyeStudioApp.sendError(logTag, "IntentNullEyeRE", this);

	    boolean run = true;
	    if(lidTask!=null)
	    {
	    	if(lidTask.getStatus().equals(AsyncTask.Status.RUNNING))
	    	{
	    		run = false;
	    	}
	    }	
	    
	    if(run)
	    {
	    	// The screen dimensions are handed to the task as its width and height.
	    	Point size = DisplayUtils.getScreenSize(this);

	    	lidTask = new LidImageTask(this);
	    	lidTask.imagePath = imagePath;
	    	lidTask.width = size.x;
	    	lidTask.height = size.y;
	    	lidTask.leftCenter = leftCenter;
	    	lidTask.rightCenter = rightCenter;
	    	lidTask.leftEdge = leftEdge;
	    	lidTask.rightEdge = rightEdge;
	    	// The TimeoutTimer wraps the task and is attached before execute(), so the task can
	    	// use it from the start.
	    	lidTask.timer = new TimeoutTimer(lidTask);

	    	lidTask.execute();
	    }
	}

	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Each resume resets the menu so that only help remains visible.
	    hideAllMenuItemsExceptHelp();
	    if (adView != null) adView.resume();
	}

	@Override
	protected void onPause()
	{
		if (adView != null) adView.pause();
		// Dismissed with state loss allowed, because onPause can come after the state has been
		// saved.
		if(tipsFragment!=null) tipsFragment.dismissAllowingStateLoss();
		// Dismissing the dialog here keeps it from being left attached to a window that is going
		// away.
		dismissProgressDialog();
		super.onPause();      
	}

	@Override
	public void onDestroy()
	{
		if(lidTask!=null)
		{
			boolean isRunning = false;
			//All enum statuses covered here.
			if(lidTask.getStatus().equals(AsyncTask.Status.RUNNING)) isRunning = true;
			if(lidTask.getStatus().equals(AsyncTask.Status.PENDING)) isRunning = false;
			if(lidTask.getStatus().equals(AsyncTask.Status.FINISHED)) isRunning = false;

			if(isRunning)
			{
				lidTask.cancel(true);
				lidTask = null;
			}
		}

		if (adView != null)
		{
			// The ad view is removed from its parent and destroyed, and the field is nulled so
			// that onPause or onResume cannot touch it again.
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null)
			{
				parent.removeView(adView);
			}
			adView.destroy();
			adView = null;
		}   
		
		if (canvasLeft != null)
		{
			// The cast expects a BitmapDrawable. The view is cleared before recycle(), so it never
			// draws the freed bitmap.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) canvasLeft.getDrawable();
			if(bitmapDrawable != null) 
			{
				Bitmap bitmap = bitmapDrawable.getBitmap();
				canvasLeft.setImageDrawable(null);
				canvasLeft.setImageBitmap(null);
				if(bitmap != null)
				{
					bitmap.recycle();
				}
			}
		}
		
		if (canvasRight != null)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) canvasRight.getDrawable();
			if(bitmapDrawable != null) 
			{
				Bitmap bitmap = bitmapDrawable.getBitmap();
				canvasRight.setImageDrawable(null);
				canvasRight.setImageBitmap(null);
				if(bitmap != null)
				{
					bitmap.recycle();
				}
			}
		}

	    super.onDestroy();
	}
	
	@Override
	public final void onHelpSelected()
	{
		int[] images = {R.drawable.help_lids};
		String[] infos = {getString(R.string.help_lids)};

		int[] hiddenImages = {0};

		// Shows the lid help image and text as a single-page dialog; tipsFragment keeps the
		// reference for onPause.
		tipsFragment = com.brirato.vyslib.HelpDialog.newInstance(images, infos, hiddenImages);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(tipsFragment, "fragment_lidloctips");
		// Committed with state loss allowed, so opening help late in the lifecycle does not throw.
		fragmentTransaction.commitAllowingStateLoss();
	}	
	
	/**
	 * Returns after reporting if a canvas, a ROI or the image size is unavailable. Only then are
	 * the lid points converted and ActivityEditor started.
	 */
	public void ButtonDoneOnClick(MenuItem item)
	{
		if((canvasLeft==null) 
		 ||(canvasRight==null))
		{
			EyeStudioApp.sendError(logTag, "OnDoneCanvasNull", this);
			return;
		}
		
		if((leftRoi==null) 
		 ||(rightRoi==null))
		{
			EyeStudioApp.sendError(logTag, "OnDoneROINull", this);
			return;
		}

		//Get image size
	    Point imSize = BitmapUtils.getImageSize(imagePath);
	    if ((imSize == null) || (imSize.x <=0 ) || (imSize.y <=0 ))
	    {
	    	EyeStudioApp.sendError(logTag, "GetImSizeFail", this);
	    	return;
	    }
	
		// EyePoints collects both eyes' iris and lid points into one object, sent as a single
		// intent extra.
		EyePoints eyePoints = new EyePoints();
	    
	    // The iris points are copied as received, because ActivityLocateIris already normalized
	    // them against the image.
	    eyePoints.leftEye.irisCenter = leftCenter;
	    eyePoints.leftEye.irisEdge = leftEdge;
	    // Each lid and palpebral point is normalized with its own eye's ROI; the left canvas
	    // always pairs with leftRoi and the right canvas with rightRoi.
	    eyePoints.leftEye.innerLid = PointUtils.normalizeToImage(canvasLeft.innerLid, leftRoi, imSize);
	    eyePoints.leftEye.outerLid = PointUtils.normalizeToImage(canvasLeft.outerLid, leftRoi, imSize);
	    eyePoints.leftEye.innerPalp = PointUtils.normalizeToImage(canvasLeft.innerPalp, leftRoi, imSize);
	    eyePoints.leftEye.outerPalp = PointUtils.normalizeToImage(canvasLeft.outerPalp, leftRoi, imSize);
	    eyePoints.rightEye.irisCenter = rightCenter; 
	    eyePoints.rightEye.irisEdge = rightEdge;
	    eyePoints.rightEye.innerLid = PointUtils.normalizeToImage(canvasRight.innerLid, rightRoi, imSize);
	    eyePoints.rightEye.outerLid = PointUtils.normalizeToImage(canvasRight.outerLid, rightRoi, imSize);
	    eyePoints.rightEye.innerPalp = PointUtils.normalizeToImage(canvasRight.innerPalp, rightRoi, imSize);
	    eyePoints.rightEye.outerPalp = PointUtils.normalizeToImage(canvasRight.outerPalp, rightRoi, imSize);

	    Intent editIntent = new Intent(this, ActivityEditor.class);
	    editIntent.putExtra("iin_imfile", imagePath);
	    editIntent.putExtra("iin_eyepts", eyePoints);
	    // "iin_sample" is set to false for images that come through this locate flow.
	    editIntent.putExtra("iin_sample", false);
	    startActivity(editIntent);
	}
	
	/**
	 * Dismisses a showing dialog and reports any exception instead of letting it propagate.
	 */
	final void dismissProgressDialog()
	{
	    try 
	    {
	        if(progressDialog!=null)
	        {
	        	if(progressDialog.isShowing()) progressDialog.dismiss();
	        }
	    }
	    catch (IllegalArgumentException e)
	    {                           
	    	EyeStudioApp.sendError(logTag, "DismissProgressDialog", this);
	    }
	    catch (Exception e)
	    {                           
	    	EyeStudioApp.sendError(logTag, "DismissProgressDialog2", this);
	    }
	    finally
	    {                           
	        // Always nulled, even after a failed dismiss, so that showProgressDialog builds a new
	        // dialog next time.
	        progressDialog = null;
	    }		
	}
}
