/*
 * Shows a card list with two editor cards, eye color and eye shadow, followed by one card for each
 * entry in the app resource arrays. The activity takes the image path and eye points from the
 * intent that started it and passes them on to whichever editor is opened. When ads are on,
 * onCreate loads a banner and an interstitial. The interstitial is created and loaded first, and
 * the banner is loaded after it. On back or up, a sample image shows the interstitial if it is
 * loaded; otherwise the activity navigates at once. navMode is always set before that choice, so
 * it records which navigation was requested.
 */
package com.brirato.eyestudio;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.brirato.vyslib.AppInfo;
import com.brirato.vyslib.DebugLog;
import com.brirato.vyslib.slidingtabs.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that lists the available editors as cards, followed by cards for other apps.
 */
public class ActivityEditor extends ActivityBase {

	/**
	 * Tag passed to DebugLog and to every error and event report sent from this activity.
	 */
	private final String logTag = "ActivityEditor";
	/**
	 * When false, adView and interstitialAd stay null, and loadInterstitialAd and
	 * showInterstitialIfLoaded check this flag before using the interstitial.
	 */
	private final boolean adsEnabled = true; //Set false to disable all ads. Set true to enable ads.
	private final boolean trackingEnabled = true;
	private AdView adView = null;
	/**
	 * Holds the editor cards at positions 0 and 1, then the app cards in the same order as the
	 * resource arrays.
	 */
	private List cards; //Cards to add to the list.
	private InterstitialAd interstitialAd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_editor);
	    final Toolbar toolbar = findViewById(R.id.toolbar_editor);
	    setSupportActionBar(toolbar); getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		DebugLog.setEnabled(logTag, true);
	    
		//Add card list.
		final RecyclerView recyclerView = findViewById(R.id.cardList);
		// The list never changes size after the adapter is set, so the RecyclerView can skip
		// relayout when item contents change.
		recyclerView.setHasFixedSize(true);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		cards = new ArrayList<CardItem>();
		cards.add(new CardItem(getString(R.string.EyeColorTitle), getString(R.string.EyeColorMessage), R.drawable.eyecolor, false));
		cards.add(new CardItem(getString(R.string.EyeShadowTitle), getString(R.string.EyeShadowMessage), R.drawable.eyeshadow, false));
		// The loop bound comes from appUrlIds2 but it indexes appNameIds, appDescIds and iconIds,
		// so all four arrays must keep the same length (seven now). The final true marks app
		// cards, where the editor cards pass false.
		for(int i=0; i<appUrlIds2.length; i++) cards.add(new CardItem(getString(appNameIds[i]), getString(appDescIds[i]), iconIds[i], true));
		CardAdapter adapter = new CardAdapter(cards);
		recyclerView.setAdapter(adapter);
		// Turns touch events on items into clicks and hands them to CardClickListener with this
		// activity.
		final RecyclerItemClickListener listener = new RecyclerItemClickListener(this, new CardClickListener(this));
		recyclerView.addOnItemTouchListener(listener);
		if(adsEnabled){
			interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId(getString(R.string.google_ads_id_fullsrc));
			interstitialAd.setAdListener(new AdClosedListener(this));
			// The ad unit id and listener are set first because loadInterstitialAd loads the
			// interstitial straight away.
			loadInterstitialAd();
			
			adView = findViewById(R.id.editor_adView);
			Bundle params = new Bundle();
			// The theme colors are read as strings from the color resources and sent to the ad
			// network as AdMobExtras.
			params.putString("color_bg", getResources().getString(R.color.primary));
			params.putString("color_bg_top", getResources().getString(R.color.primary));
			params.putString("color_link", getResources().getString(R.color.primary_text));
			params.putString("color_text", getResources().getString(R.color.primary_text));
			params.putString("color_url", getResources().getString(R.color.primary_text));
			AdMobExtras extras = new AdMobExtras(params);
			AdRequest.Builder builder = new AdRequest.Builder();
			// Debug builds register the test device ids and the emulator so only test ads are
			// served.
			if(AppInfo.isDebugMode(getApplicationContext())){
				String[] nids = getResources().getStringArray(R.array.test_device_ids);
				for(String id : nids) builder.addTestDevice(id);
				builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			}
			AdRequest adRequest = builder.addNetworkExtras(extras).build();
			adView.loadAd(adRequest);
		}
		
		//Retrieve the intent parameters.
		final Intent i = getIntent();
		// The keys must match the ones callers write. A missing value is only reported, and the
		// activity carries on and later forwards the null value to the editors.
		eyePoints = i.getParcelableExtra("iin_eyepts");
		isSample = i.getBooleanExtra("iin_sample", false);
		imagePath = i.getStringExtra("iin_imfile");
		if(imagePath == null || imagePath.isEmpty()){
        	EyeStudioApp.sendError(logTag, "IntentNullImFile", this);
		}
		if(eyePoints == null){
        	EyeStudioApp.sendError(logTag, "IntentNullEyePts", this);
		}
	}

	
	/**
	 * Pause the ad view.
	 */
	@Override
	public void onPause(){
		// The banner is paused before the superclass pause.
		if(adView != null) adView.pause();
		super.onPause();
	}
	
	/**
	 * Resume the ad view.
	 */
	@Override
	public void onResume(){
		if(adView != null) adView.resume();
		// Hides the help and more-apps items. invalidateOptionsMenu then forces the menu to be
		// rebuilt with the new state.
		hideHelpMenuItem();
		moreAppsHidden = true;
		invalidateOptionsMenu();
		super.onResume();
	}
	
	/**
	 * Release the ads.
	 */
    @Override
    public void onDestroy(){
    	if(adView != null){
    		// The banner is detached from its parent before it is destroyed, and the reference is
    		// cleared so later lifecycle calls skip it.
    		ViewGroup parent = (ViewGroup) adView.getParent();
    		if(parent != null) parent.removeView(adView);
    		adView.destroy();
    		adView = null;
    	}
    	if(interstitialAd != null){
    		// Removing the listener drops the interstitial's reference back to this activity.
    		interstitialAd.setAdListener(null);
    		interstitialAd = null;
    	}
    	super.onDestroy();
    }

	String imagePath;
	EyePoints eyePoints;
	boolean isSample;
	
	int navMode; //One of the mode* values below.
	/**
	 * Values stored in navMode. modeGoHome is never assigned within this class.
	 */
	final int modeBack = 0, modeHome = 1, modeGoHome = 2;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
    	//Back arrow pressed.
        if(item.getItemId() == android.R.id.home){
        	navMode = modeHome;
    		// Short-circuit order matters: for non-sample images showInterstitialIfLoaded is never
    		// called, and the activity finishes straight away.
    		if(isSample && showInterstitialIfLoaded()){
    			//Do nothing, next activity already launched.
    		}else{
    			finish();
    		}
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


	/**
	 * Back button was pressed.
	 */
	public void onBackPressed(){
		navMode = modeBack;
		// Same rule as the up arrow. The default back handling runs only when no interstitial was
		// shown.
		if(isSample && showInterstitialIfLoaded()){
			//Do nothing, next activity already launched.
    	}else{
    		super.onBackPressed();
    	}
    }
	
	@Override
	public final void onHomeSelected(){
    	// One listener serves both buttons, so it must tell yes from no by the button it receives.
    	SaveConfirmListener lstHome = new SaveConfirmListener(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.dialog_msg_gohome).setPositiveButton(R.string.dialog_btn_yes, lstHome);
        builder.setTitle(R.string.dialog_title_gohome);
    	builder.setNegativeButton(R.string.dialog_btn_no, lstHome);
    	builder.create().show();
	}

	/**
	 * Returns to the home screen, clearing the activities above it.
	 */
	void goHome(){
		Intent intent = new Intent(this, ActivityHome.class);
		// CLEAR_TOP removes the activities above an existing home activity, and finish() also
		// closes this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the eye color editor on the current image.
	 */
	void openEyeColorEditor(){
		EyeStudioApp.sendEvent(logTag, "Card", "EyeColor", this);
		Intent intent = new Intent(this, ActivityEditorEyeColor.class);
		// The extras use the same keys this activity reads in onCreate, so each editor receives
		// the same values unchanged.
		intent.putExtra("iin_imfile", imagePath);
		intent.putExtra("iin_eyepts", eyePoints);
		startActivity(intent);
	}

	/**
	 * Opens the eye shadow editor on the current image.
	 */
	void openEyeShadowEditor(){
		EyeStudioApp.sendEvent(logTag, "Card", "EyeShadow", this);
		Intent intent = new Intent(this, ActivityEditorEyeShadow.class);
		intent.putExtra("iin_imfile", imagePath);
		intent.putExtra("iin_eyepts", eyePoints);
		startActivity(intent);
	}

	
	/**
	 * Loads the interstitial ad.
	 */
	 private void loadInterstitialAd(){
		 if(adsEnabled){
			 // Debug builds add the test devices here as well. Unlike the banner request, this one
			 // carries no network extras.
			 AdRequest.Builder b = new AdRequest.Builder(); if(AppInfo.isDebugMode(getApplicationContext())){ 	final String[] nids = getResources().getStringArray(R.array.test_device_ids);	for(String id : nids) b.addTestDevice(id);		b.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);	}
			 AdRequest r = b.build();
			 interstitialAd.loadAd(r);
		 }
	 }

	
	 /**
	  * Shows the interstitial ad if it is loaded.
	  * @return True if shown ad.
	  */
	 final boolean showInterstitialIfLoaded(){
		boolean ret = false;
		// Returns false when ads are off or the interstitial has not finished loading. The caller
		// then does the navigation itself.
		if(adsEnabled)if(interstitialAd.isLoaded()){
			interstitialAd.show();
			ret = true;
		}
		return ret;
	 }
	
	 
	 //Resources for the app cards.
	 final int appNameIds[] = {R.string.app_name_nicehair, R.string.app_name_faceswap, R.string.app_name_animalfaces, R.string.app_name_facefun, R.string.app_name_tinyplanet, R.string.app_name_toastart, R.string.app_name_niceeyes};
	 private final int appDescIds[] = {R.string.app_desc_nicehair, R.string.app_desc_faceswap, R.string.app_desc_animalfaces, R.string.app_desc_facefun, R.string.app_desc_tinyplanet, R.string.app_desc_toastart, R.string.app_desc_niceeyes};
	 final int appUrlIds2[] = {R.string.app_url_nicehair, R.string.app_url_faceswap, R.string.app_url_animalfaces, R.string.app_url_facefun, R.string.app_url_tinyplanet, R.string.app_url_toastart, R.string.app_url_niceeyes};
	 private final int iconIds[] = {R.drawable.ic_launcher_nicehair, R.drawable.ic_launcher_faceswap, R.drawable.ic_launcher_animalfaces, R.drawable.ic_launcher_facefun, R.drawable.ic_launcher_tinyplanet, R.drawable.ic_launcher_toastart, R.drawable.ic_launcher_niceeyes};
	 final int adImageIds[] = {R.drawable.ad_nicehair,R.drawable.ad_faceswap,R.drawable.ad_animalfaces,R.drawable.ad_facefun,R.drawable.ad_tinyplanet,R.drawable.ad_toastart,R.drawable.ad_niceeyes};
	 /**
	  * Each color has alpha 0x22, which is 34 of 255 or about 13% opacity, over the base color.
	  */
	 private final int[] colors = {Color.parseColor("#229C27B0"), Color.parseColor("#222196F3"), Color.parseColor("#22F44336"), Color.parseColor("#22FF9800"), Color.parseColor("#22009688"), Color.parseColor("#22795548"), Color.parseColor("#224CAF50")};
	
}
