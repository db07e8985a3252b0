/*
 * Lets the user place an iris centre and an iris edge point for each eye of a stored image, then
 * passes those points on to ActivityLocateLids. onCreate reads the image path and the two eye
 * points from the starting intent, loads a banner ad, and starts an IrisLocateBitmapTask with
 * those values and the screen size. ButtonDoneOnClick later reads irisCenter and irisEdge from
 * both canvases, together with leftRoi and rightRoi, so all of them must be non-null before Done
 * does anything. onPause and onDestroy release the help fragment, the shared progress dialog, the
 * ad, a running task and the canvas bitmaps.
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

public class ActivityLocateIris extends ActivityBase
{
	private final String logTag = "ActivityLocateIris";
	private String imagePath = null;
	/**
	 * Eye positions received through the intent extras "iin_leyept" and "iin_reyept", and handed
	 * unchanged to the task.
	 */
	private PointF leftEyePoint = null,
			       rightEyePoint = null;
	private AdView adView = null;
	/**
	 * Static, so a single dialog reference is shared by every instance of this activity.
	 * dismissProgressDialog clears it on pause.
	 */
	static ProgressDialog progressDialog = null;
	
	ImageViewLocateIris canvasLeft = null;
	ImageViewLocateIris canvasRight = null;

	/**
	 * Regions of interest for each eye; ButtonDoneOnClick stops with an error report while either
	 * one is null, because every point conversion needs them.
	 */
	Rect leftRoi;
	Rect rightRoi;
	IrisLocateBitmapTask irisTask = null;
	private DialogFragment tipsFragment = null;

	// Shows the image loading progress dialog unless one is already showing.
	static void showProgressDialog(ActivityLocateIris activity)
	{
		if((progressDialog == null) || !progressDialog.isShowing())
		{
			// A new dialog replaces the static reference whenever the old one is missing or no
			// longer showing; it is cancelable, so the user can back out of the spinner.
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
		setContentView(R.layout.activity_locate_iris);

		Toolbar topToolbar = findViewById(R.id.toolbar_irisloc);
		setSupportActionBar(topToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Toolbar bottomToolbar = findViewById(R.id.toolbar_bottom_irisloc);
		bottomToolbar.inflateMenu(R.menu.menu_activity_locateiris);

	    DebugLog.setEnabled(logTag, true);

	    adView = findViewById(R.id.irisloc_adView);
	    Bundle atgBundle = new Bundle();
		// The app's primary and primary-text colours are passed to the ad network as extras, so
		// the banner matches the theme.
		atgBundle.putString("color_bg", getResources().getString(R.color.primary));
		atgBundle.putString("color_bg_top", getResources().getString(R.color.primary));
		atgBundle.putString("color_link", getResources().getString(R.color.primary_text));
		atgBundle.putString("color_text", getResources().getString(R.color.primary_text));
		atgBundle.putString("color_url", getResources().getString(R.color.primary_text));
		AdMobExtras adMobExtras = new AdMobExtras(atgBundle);

		AdRequest.Builder builder = new AdRequest.Builder();
		// Test device IDs are registered only in debug builds, so ads served during development
		// are marked as test ads.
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
		// Missing canvases are only reported here; onCreate carries on, and ButtonDoneOnClick
		// checks them again before using them.
		if(canvasLeft==null) EyeStudioApp.sendError(logTag, "CanvasNullL", this);
		if(canvasRight==null) EyeStudioApp.sendError(logTag, "CanvasNullR", this);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("iin_imfile");
		leftEyePoint = (PointF)intent.getParcelableExtra("iin_leyept");
		rightEyePoint = (PointF)intent.getParcelableExtra("iin_reyept");
		
		// An empty path is treated like a missing one. As above, the error is reported and the
		// task is still started with the value as read.
		if((imagePath==null) || imagePath.isEmpty()) 
		{ 
			EyeStudioApp.sendError(logTag, "IntentNullFile", this);
		}
		if(leftEyePoint==null) EyeStudioApp.sendError(logTag, "IntentNullEyeL", this);
		if(rightEyePoint==null) EyeStudioApp.sendError(logTag, "IntentNullEyeR", this);

	    boolean run = true;
	    if(irisTask!=null)
	    {
	    	if(irisTask.getStatus().equals(AsyncTask.Status.RUNNING))
	    	{
	    		run = false;
	    	}
	    }	
	    
	    if(run)
	    {
	    	// The screen size in pixels becomes the task's width and height.
	    	Point size = DisplayUtils.getScreenSize(this);

	    	irisTask = new IrisLocateBitmapTask(this);
	    	irisTask.filePath = imagePath;
	    	irisTask.width = size.x;
	    	irisTask.height = size.y;
	    	irisTask.leftPoint = leftEyePoint;
	    	irisTask.rightPoint = rightEyePoint;
	    	// The timer is built around the task and attached before execute(), so it already
	    	// exists when the task starts.
	    	irisTask.timer = new IrisLocateTimer(irisTask);

	    	irisTask.execute();
	    }
	}

	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Runs on every resume, so the menu shows only the help item each time the screen comes
	    // back.
	    hideAllMenuItemsExceptHelp();
	    if (adView != null) adView.resume();
	}

	@Override
	protected void onPause()
	{
	  if (adView != null) adView.pause();
	  // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss can throw once
	  // the activity's state has been saved.
	  if(tipsFragment!=null) tipsFragment.dismissAllowingStateLoss();
	  // Dismissing here keeps a dialog that is still showing from outliving its activity's window.
	  dismissProgressDialog();
	  super.onPause();      
	}

	@Override
	public void onDestroy()
	{
		if(irisTask!=null)
		{
			boolean isRunning = false;
			//All enum statuses covered here.
			if(irisTask.getStatus().equals(AsyncTask.Status.RUNNING)) isRunning = true;
			if(irisTask.getStatus().equals(AsyncTask.Status.PENDING)) isRunning = false;
			if(irisTask.getStatus().equals(AsyncTask.Status.FINISHED)) isRunning = false;

			if(isRunning)
			{
				irisTask.cancel(true);
				irisTask = null;
			}
		}

		if (adView != null)
		{
			// The ad view is detached from its parent before destroy() so that the layout keeps no
			// destroyed view.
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
			// Assumes the canvas holds a BitmapDrawable. The drawable is cleared from the view
			// before recycle(), because drawing a recycled bitmap throws.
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
		int[] images = {R.drawable.help_iris};
		String[] infos = {getString(R.string.help_iris)};

		int[] hiddenImages = {0};

		// Builds a one-page help dialog from the iris help image and text. The reference is kept
		// so that onPause can dismiss it.
		tipsFragment = com.brirato.vyslib.HelpDialog.newInstance(images, infos, hiddenImages);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(tipsFragment, "fragment_irisloctips");
		// commitAllowingStateLoss lets help open even after the activity's state has been saved,
		// without throwing.
		fragmentTransaction.commitAllowingStateLoss();
	}	
	
	/**
	 * Checks canvases, ROIs and all four points in turn, returning after the first failed group
	 * with its own error tag, before converting anything.
	 */
	public void ButtonDoneOnClick(MenuItem item)
	{
		if((canvasLeft==null) 
		 || (canvasRight==null))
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
	
		PointF leftCenter = canvasLeft.irisCenter;
		PointF leftEdge = canvasLeft.irisEdge;
		PointF rightCenter = canvasRight.irisCenter;
		PointF rightEdge = canvasRight.irisEdge;
		if(((leftCenter==null) 
		   ||(rightCenter==null))
		 ||((leftEdge==null) 
		   ||(rightEdge==null)))
		{
			EyeStudioApp.sendError(logTag, "OnDonePtsNull", this);
			return;			
		}
		
		PointF imLeftCenter = new PointF();
		PointF imLeftEdge = new PointF();
		PointF imRightCenter = new PointF();
		PointF imRightEdge = new PointF();

		//Get image size
	    Point imSize = BitmapUtils.getImageSize(imagePath);
	    if ((imSize == null) || (imSize.x <=0 ) || (imSize.y <=0 ))
	    {
	    	EyeStudioApp.sendError(logTag, "GetImSizeFail", this);
	    	return;
	    }
	    
	    // Each point is converted with PointUtils.normalizeToImage, using its eye's ROI and the
	    // image size. ActivityLocateLids later uses these converted values as they are.
	    imLeftCenter = PointUtils.normalizeToImage(leftCenter, leftRoi, imSize);
	    imLeftEdge = PointUtils.normalizeToImage(leftEdge, leftRoi, imSize);
	    imRightCenter = PointUtils.normalizeToImage(rightCenter, rightRoi, imSize);
	    imRightEdge = PointUtils.normalizeToImage(rightEdge, rightRoi, imSize);

	    Intent lidLocIntent = new Intent(this, ActivityLocateLids.class);
	    // These extra keys must match the ones ActivityLocateLids.onCreate reads: iin_imfile,
	    // iin_leyepc, iin_reyepc, iin_leyepedge and iin_reyepedge.
	    lidLocIntent.putExtra("iin_imfile", imagePath);
	    lidLocIntent.putExtra("iin_leyepc", imLeftCenter);
	    lidLocIntent.putExtra("iin_reyepc", imRightCenter);  
	    lidLocIntent.putExtra("iin_leyepedge", imLeftEdge);
	    lidLocIntent.putExtra("iin_reyepedge", imRightEdge);  
	    startActivity(lidLocIntent);
	}
	
	/**
	 * Safe to call with no dialog present. Dismiss failures such as IllegalArgumentException (for
	 * example, a dialog whose window is gone) are reported instead of thrown.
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
	        // Clearing the reference in finally, whether or not dismiss threw, makes the next
	        // showProgressDialog create a fresh dialog.
	        progressDialog = null;
	    }		
	}
}
