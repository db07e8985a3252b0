/*
 * Base class for the eye editor activities. It reads the image path and eye points from the intent
 * and restores the eye parameters from shared preferences. Rendering runs in an EyeEditTask, which
 * returns bitmaps and masks through setResultImages; the output is then shown while the current
 * zoom and pan are kept. onCreate sets renderPending, so onResume starts the first render, and
 * onPause cancels a task that is still running. Parameters are written back in onStop. Save and
 * share both compress the output bitmap to a JPEG file.
 */
package com.brirato.eyestudio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.brirato.vyslib.AppInfo;
import com.brirato.vyslib.DebugLog;
import com.brirato.vyslib.DisplayUtils;
import com.brirato.vyslib.StorageUtils;
import com.brirato.vyslib.imagezoom.DisplayType;
import com.brirato.vyslib.imagezoom.ImageView_ZoomPan;
import com.brirato.vyslib.imagezoom.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Parent activity for eye editors.
 * Handles saving, sharing and storing the eye parameters.
 *
 */
public abstract class ActivityEditorBase extends ActivityBase {
	
	/**
	 * The dialog is static, so it is shared by all editor instances. dismissProgress always resets
	 * it to null.
	 */
	static ProgressDialog progressDialog = null; //Progress dialog shown when redrawing

	static{ System.loadLibrary("eyestudio"); } //Static initializer of library.
	

	/**
	 * Initialisation state.
	 */
	private final boolean adsEnabled = true;
	/**
	 * Called first in onCreate, before any view lookup. The layout it sets must contain toolbar,
	 * editor_adview, editor_image and buttonFloating.
	 */
	protected abstract void setEditorLayout();
	private AdView adView = null;

	/**
	 * Pause the ad view.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if(adView != null) adView.pause();
		dismissProgress();
		// Only a running task is cancelled. It is set to null so the next startProcessing creates
		// a fresh task, and onResume restarts rendering only if renderPending is still true.
		if(processTask != null) if(processTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			processTask.cancel(true);
			processTask = null;
		}
	}
	
	/**
	 * Resume the ad view.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		hideAllMenuItems();
		if(adView != null) adView.resume();
		// onCreate sets renderPending to true, so the first onResume starts the initial render.
		if(renderPending) startProcessing();
	}


	/**
	 * Writes params to preferences : needs to be done by all editors.
	 */
	@Override
	protected void onStop(){
		//Write the settings.
		saveParams();
		super.onStop();
	}

	/**
	 * Clean up the imagery.
	 */
    @Override
    protected void onDestroy(){
    	if(adView != null){
    		ViewGroup parent = (ViewGroup) adView.getParent();
    		if(parent != null) parent.removeView(adView);
    		adView.destroy();
    		adView = null;
    	}
    	// Recycling frees the bitmaps' pixel memory right away rather than waiting for garbage
    	// collection.
    	if(originalBitmap != null){ originalBitmap.recycle(); originalBitmap = null; }
    	if(outputBitmap != null){ outputBitmap.recycle(); outputBitmap = null; }
    	if(imageView != null){
			// The cast assumes the view holds the library's BitmapDrawable. The drawable is
			// cleared from the view before the bitmap is recycled, so the view never draws a
			// recycled bitmap.
			BitmapDrawable oldDraw = (BitmapDrawable) imageView.getDrawable();
			if(oldDraw != null){
				Bitmap oldBmp = oldDraw.getBitmap();
				imageView.setImageDrawable(null);
				imageView.setImageBitmap(null);
				if(oldBmp != null) oldBmp.recycle();
			}
		}
    	processTask = null;
    	super.onDestroy();
    }

    
	/**
	 * Writes the eye parameters to preferences.
	 */
	private void saveParams(){
		// Stored layout: eyeid, nparams, and for N parameters the keys param0 to paramN-1.
		// loadParams reads this same layout back.
		if(eyeParams != null){
			//Write to preferences.
			final SharedPreferences settings = getSharedPreferences(EyeStudioApp.getPrefsName(this), MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			int len = EyeParameters.getParameterCount(); float[] vals = eyeParams.toFloatArray();
			editor.putInt("eyeid", eyeParams.templateResId);
			editor.putInt("nparams", len);
			for(int i=0; i<len; i++) editor.putFloat("param"+i, vals[i]);
			// commit writes synchronously; its success result is not checked.
			editor.commit();
		}
	}

	
	/**
	 * Load parameters stored in Preferences.
	 */
	private void loadParams(){
		int nparams;
		if(eyeParams == null) eyeParams = new EyeParameters();
		try{
			final SharedPreferences prefs = getSharedPreferences(EyeStudioApp.getPrefsName(this), MODE_PRIVATE);
			// -1 means nothing has been saved yet. Zero or a negative count also falls through to
			// the defaults.
			nparams = prefs.getInt("nparams", -1);
			if(nparams > 0){
				// A stored count that differs from the current parameter count cannot be mapped,
				// so the defaults are used and written back over the stored values.
				if(nparams != EyeParameters.getParameterCount()){
					EyeStudioApp.sendError(tag, "InvalidArrayLength", this);
					resetParams();
				}else{
					float[] xp = new float[nparams];
					for(int i=0; i<xp.length; i++) xp[i] =  prefs.getFloat("param"+i, 0.0f);
					eyeParams.fromFloatArray(xp);
				}
				// This also runs after the mismatch reset, so the stored template id replaces the
				// default one; R.raw.eye_noeye is used when no id was stored.
				eyeParams.templateResId = prefs.getInt("eyeid", R.raw.eye_noeye);
			}else{
				//No params, just use defaults.
				resetParams();
			}
		}catch(Exception ex){
			// Any failure, such as a key stored with another type, falls back to the defaults.
			resetParams();
		}
	}
    
    /**
     * Reset the color parameters.
     */
    private void resetParams(){
    	// Saving the defaults at once means the next load finds a matching count.
    	eyeParams = new EyeParameters();
		//Write to preferences.
		saveParams();
    }
	
    protected final boolean hasNoOutput(){
    	// True until the first render result arrives, or after onDestroy recycles the output.
    	return (outputBitmap == null);
    }


    
    private String imagePath;
    protected EyeParameters eyeParams; //Shadow parameters.
    private EyePoints eyePoints; //Eye locations.
    /**
     * Both are overwritten in onCreate. maxPixels becomes 1500*1500 = 2,250,000. If CacheSizer
     * throws, maxBytes keeps 1048576*4 = 4,194,304.
     */
    private int maxPixels = 1048576, maxBytes = maxPixels * 4; //Memory limits
    protected boolean renderPending = false;
    String tag = "ActivityEditorBase";
	Bitmap originalBitmap = null; //uncorrected human image
	ImageView_ZoomPan imageView = null;
	/**
	 * Starts null. After the first result it holds the view's matrix, so later redraws keep the
	 * zoom and pan.
	 */
	Matrix displayMatrix = null; //view matrix kept between redraws

	Bitmap outputBitmap = null; //for temp return
	/**
	 * The masks are passed into each task and replaced by whatever the task returns.
	 */
	protected byte[] masks = null, maskInside = null; //for temp return

	/**
	 * Initialise the data.
	 * Sets up the results view and shader.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setEditorLayout();
		final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A failed memory check is only reported, and setup continues.
		DebugLog.setEnabled(tag, true); if(!DebugLog.checkMemory()) EyeStudioApp.sendError(tag, "GetMemFailed", this);
		if(adsEnabled){
			adView = findViewById(R.id.editor_adview);
			Bundle params = new Bundle();
			params.putString("color_bg", getResources().getString(R.color.primary));
			params.putString("color_bg_top", getResources().getString(R.color.primary));
			params.putString("color_link", getResources().getString(R.color.primary_text));
			params.putString("color_text", getResources().getString(R.color.primary_text));
			params.putString("color_url", getResources().getString(R.color.primary_text));
			AdMobExtras extras = new AdMobExtras(params);
			AdRequest.Builder builder = new AdRequest.Builder();
			if(AppInfo.isDebugMode(getApplicationContext())){
				String[] nids = getResources().getStringArray(R.array.test_device_ids);
				for(String id : nids) builder.addTestDevice(id);
				builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			}
			AdRequest adRequest = builder.addNetworkExtras(extras).build();
			adView.loadAd(adRequest);
		}
		imageView = findViewById(R.id.editor_image);
		if(imageView == null){
			EyeStudioApp.sendError(tag, "ImageViewNull", this);
		}else{
			imageView.setDisplayType(DisplayType.FIT_TO_SCREEN);
		}
		
		//Retrieve the intent parameters.
		Intent i = getIntent();
		eyePoints = i.getParcelableExtra("iin_eyepts");
		imagePath = i.getStringExtra("iin_imfile");
		if(imagePath == null){
        	EyeStudioApp.sendError(tag, "IntentFileNull", this);
		}
		if(eyePoints == null){
        	EyeStudioApp.sendError(tag, "IntentPtsNull", this);
		}
		
		//Load and size defaults
		if(originalBitmap != null){ originalBitmap.recycle(); originalBitmap = null; }
		if(outputBitmap != null){ outputBitmap.recycle(); outputBitmap = null; }
		try{
			maxPixels = 1500*1500;
			maxBytes = CacheSizer.computeCacheSize();
		}catch(Exception ex){
			EyeStudioApp.sendError(tag, "BMPLimitException", this);
		}
    	// Defaults are created first; loadParams then overlays the stored values or resets them.
    	eyeParams = new EyeParameters(); //defaults.
		loadParams();
    	
		FloatingActionButton btn;
		btn = findViewById(R.id.buttonFloating);
		btn.setOnTouchListener(new BaseTouchListener(this));
		// No task exists yet, and renderPending makes onResume start the first one.
		processTask = null; //force not started.
		renderPending = true;
		EyeStudioApp app = ((EyeStudioApp) getApplication());
    	app.getTracker(TrackerType.APP_TRACKER);
	}

	
	/**
	 * Commands screen rendering.
	 */
	private EyeEditTask processTask = null;
	/**
	 * A call made while a task is running is dropped, not queued. Otherwise a new task is created,
	 * because an AsyncTask can execute only once. It gets the current bitmaps and masks, and the
	 * parameters as returned by toFloatArray at that moment.
	 */
	protected final void startProcessing(){
		boolean needStart = true;
		if(processTask != null){
			if(processTask.getStatus().equals(AsyncTask.Status.RUNNING)) needStart = false;
		}
		if(needStart){
			processTask = new EyeEditTask(this);
			processTask.setInputs(imagePath, originalBitmap, outputBitmap, eyePoints, masks, maskInside, eyeParams.templateResId, eyeParams.toFloatArray(), maxPixels, maxBytes);
			processTask.execute();
		}
	}
	
	
	/**
	 * Receives the rendered images and shows the output, keeping the current zoom and pan.
	 */
	public final void setResultImages(Bitmap human, Bitmap out, byte[] masks0, byte[] maski){
		// Results are stored even when some are null. The report names each missing one, for
		// example ".out.masks" when the output and the shadow mask are absent.
		originalBitmap = human; outputBitmap = out; masks = masks0; maskInside = maski;
		if(originalBitmap == null || outputBitmap == null || masks0 == null || maski == null){
			String s = "";
			if(originalBitmap == null) s += ".human";
			if(outputBitmap == null) s += ".out";
			if(masks0 == null) s += ".masks";
			if(maski == null) s += ".maski";
			EyeStudioApp.sendError(tag, "NullRetFromThread:"+s, this);
		}
		if(displayMatrix == null){
			displayMatrix = new Matrix(); //Identity
		}else{
			displayMatrix = imageView.getDisplayMatrix();
		}
		// An identity matrix is passed as null, so the view fits the image to the screen instead
		// of applying a zoom.
		imageView.setImageBitmapWithMatrix(outputBitmap, displayMatrix.isIdentity()?null:displayMatrix); //Maintain the view if matrix is not identity.
		imageView.invalidate();
		// Clearing the task marks rendering as finished, so the next startProcessing always
		// creates a new task.
		processTask = null;
	}


	/**
	 * Shows either the original image or the edited output, keeping the current zoom and pan.
	 */
	void showOriginal(boolean showHuman){
		// The matrix is taken before the swap so that both images share the same zoom and pan.
		if(displayMatrix == null){
			displayMatrix = new Matrix(); //Identity
		}else{
			displayMatrix = imageView.getDisplayMatrix();
		}
		if(showHuman){
			if(originalBitmap != null){
				imageView.setImageBitmapWithMatrix(originalBitmap, displayMatrix.isIdentity()?null:displayMatrix);
			}else{
				EyeStudioApp.sendError(tag, "OnToggleNullBMPH", this);
			}
		}else if(outputBitmap != null){
			imageView.setImageBitmapWithMatrix(outputBitmap, displayMatrix.isIdentity()?null:displayMatrix);
		}else{
			EyeStudioApp.sendError(tag, "OnToggleNullBMPO", this);
		}
		imageView.invalidate();
	}
	
	
	/**
     * Dismiss the progress dialog if it is showing.
     */
	final void dismissProgress(){
        try{
        	// Dismissing a dialog whose window is already gone can throw IllegalArgumentException.
        	// The finally block clears the reference either way.
        	if(progressDialog != null) if(progressDialog.isShowing()) progressDialog.dismiss();
		}catch(IllegalArgumentException iaex){
			EyeStudioApp.sendError(tag, "DismissProgressDialog", this);
		}catch(Exception ex){
			EyeStudioApp.sendError(tag, "DismissProgressDialog2", this);
		}finally{
        	progressDialog = null;
        }
	}
	
    

	public void ButtonSaveOnClick(View view){
		EyeStudioApp.sendEvent(tag, "SaveOrShare", "Save", this);
		File sf = createSaveFile();
		final String msg;
		// createSaveFile has already reported the failure and shown a message, so this returns
		// silently.
		if(sf == null){
       		return;
       	}
	   	msg = getString(R.string.dialog_save_msg) + sf.getAbsolutePath();
		// The dialog only asks for confirmation; the listener does the save with the file created
		// here.
		SavePhotoClickListener lst = new SavePhotoClickListener(ActivityEditorBase.this, sf);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_save_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.dialog_btn_save, lst); 
		builder.setNegativeButton(R.string.dialog_btn_savecancel, lst);
		builder.create().show();
    }


	
	
	
	/**
	 * Saves the image and opens the share chooser.
	 */
	public void ButtonShareOnClick(View view){
		EyeStudioApp.sendEvent(tag, "SaveOrShare", "Share", this);
		File sf = createSaveFile();
		if(sf == null) return;
		// The image is written before sharing, and sharing happens only if the write succeeded.
		// Uri.fromFile gives a file scheme URI.
		boolean savedOK = saveToFile(sf);
		if(savedOK){
			Uri uri = Uri.fromFile(sf);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("image/jpeg");
		    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);			
		    // When no installed app can handle the share intent, a message is shown instead of an
		    // empty chooser.
		    if(!DisplayUtils.isIntentAvailable(shareIntent, this)){
		    	DisplayUtils.showMessage(getString(R.string.error_share_nointent), 1, this);
		    }else{
		    	startActivity(Intent.createChooser(shareIntent, getString(R.string.dialog_shareintent_title)));
		    }
		}
    }
	

	
	

    /**
     * Creates the file to save the picture to, showing an error if that fails.
     */
    private File createSaveFile(){
		File saveFile = StorageUtils.createPictureFile(this, getString(R.string.app_name));
		if(saveFile == null){
			EyeStudioApp.sendError(tag, "OnSave_PicSaveFileIsNull", this);
			DisplayUtils.showMessage(getString(R.string.error_savefailed_sd), 2, this);
			return null;
		}else{
			return saveFile;
		}
    }
	
	
    /**
     * Save the current drawn state to a file.
     * @param saveFile File to save drawing to. Created if null.
     * @return True if success, otherwise false.
     */
    boolean saveToFile(File saveFile){
    	// eyeParams must not be null here. onCreate always sets it.
    	EyeStudioApp.sendEvent(tag, "Save", "ShadowMask:"+eyeParams.shadowShape, this);
    	boolean ret = false;
    	// A null file is reported and one retry is made to create a file before giving up.
    	if(saveFile == null){ 
    		EyeStudioApp.sendError(tag, "SaveFileNull2", this);
    		saveFile = createSaveFile();
    		if(saveFile == null){
    			EyeStudioApp.sendError(tag, "SaveFileStillNull", this);
    			return false;
    		}
    	}
	   	final int quality = 90;
	   	try{
	   		// If no rendered output exists, the bitmap currently shown in the view is saved
	   		// instead.
	   		Bitmap outBmp = outputBitmap;
	   		if(outBmp == null){
		   		EyeStudioApp.sendError(tag, "OnSave_BmpOIsNull", this);
	   			if(imageView != null){
	   				BitmapDrawable bAIV = (BitmapDrawable) imageView.getDrawable();
	   				if(bAIV != null){
	   	   				outBmp = bAIV.getBitmap();
	   	   			}else{
	   	   				EyeStudioApp.sendError(tag, "OnSave_DrawOutIsNull", this);
	   	   				DisplayUtils.showMessage(getString(R.string.error_savefailed), 2, this);
	   	   			}
	   			}else{
	   				EyeStudioApp.sendError(tag, "OnSave_ViewIsNull", this);
	   				DisplayUtils.showMessage(getString(R.string.error_savefailed), 2, this);
	   			}
	   		}
	   		if(outBmp != null){
		   		FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
	   			// JPEG at quality 90. The compress result is not checked; ret becomes true once
	   			// the stream closes without an exception.
	   			outBmp.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
	   			fileOutputStream.close();
		   		ret = true;
	   		}else{
	   			ret = false;
		   		EyeStudioApp.sendError(tag, "OnSave_BmpSaveIsNull", this);
	   		}
	   	}catch(Exception ioe){
	   		// On an exception ret stays false, so the media scan below is skipped.
	   		EyeStudioApp.sendError(tag, "OnSave_Exception1", this);
	   		final String message = getString(R.string.error_savefailed_ex) + saveFile.toString();
		   	DisplayUtils.showMessage(message, 2, this);
	   	}
	   	if(ret){
	   		// The scan broadcast lets the media store pick up the new picture.
	   		Uri dat = Uri.fromFile(saveFile);
	   		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dat);
	        sendBroadcast(scanIntent);
	   	}
	   	return ret;
    }

    
    /**
     * Resolved from the library loaded in the static initializer. It takes the photo, the output,
     * a template bitmap, the eye points, the two masks, a rectangle as left, top, right, bottom, a
     * flag for whether each mask is new, and the parameter array.
     */
    static native int nces1(Bitmap photo, Bitmap out, Bitmap template, float[] points, byte[] shadowMask, byte[] colorMask, int left, int top, int right, int bottom, boolean newShadowMask, boolean newColorMask, float[] params);

}
