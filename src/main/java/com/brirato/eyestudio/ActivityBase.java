/*
 * Base activity for the app's screens. It builds a shared options menu and links each item to a
 * dialog, an email prompt or a subclass hook. Five flags, set by the hide methods, decide which
 * items onCreateOptionsMenu shows, and each hide call invalidates the menu so it is rebuilt with
 * the new flags. The more-apps item shuffles two parallel arrays, URL ids and ad images, before
 * passing the images to the dialog. onMoreAppSelected then maps a picked card index back through
 * the URL array in that same order.
 */
package com.brirato.eyestudio;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Random;

public abstract class ActivityBase extends AppCompatActivity implements com.brirato.vyslib.MoreAppsListener
{
	private final String tag = "ActivityBase";
	/**
	 * Kept so onPause can dismiss the dialog if it is still showing.
	 */
	private DialogFragment loveAppDialog = null;
	private DialogFragment moreAppsDialog = null;
	private boolean helpHidden = false;
	boolean moreAppsHidden = false;
	private boolean emailUsHidden = false;
	private boolean loveUsHidden = false;
	boolean homeHidden = false;
	/**
	 * Parallel to adDrawables: entry i of each array belongs to the same app, so any reordering
	 * must swap both arrays at the same index.
	 */
	private final int[] appUrlIds = new int[]{R.string.app_url_nicehair, R.string.app_url_tinyplanet, R.string.app_url_toastart, R.string.app_url_facefun, R.string.app_url_faceswap, R.string.app_url_animalfaces, R.string.app_url_niceeyes};
	private final int[] adDrawables = new int[]{R.drawable.ad_nicehair, R.drawable.ad_tinyplanet, R.drawable.ad_toastart, R.drawable.ad_facefun, R.drawable.ad_faceswap, R.drawable.ad_animalfaces, R.drawable.ad_niceeyes};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EyeStudioApp application = (EyeStudioApp) getApplication();
		application.getTracker(TrackerType.APP_TRACKER);
	}
	
	/**
	 * Flags stay set until another hide method changes them; of the three, only
	 * hideAllMenuItemsExceptHelp clears a flag, and that flag is the help one.
	 */
	protected final void hideAllMenuItems()
	{
		helpHidden = true;
		moreAppsHidden = true;
		emailUsHidden = true;
		loveUsHidden = true;
		homeHidden = true;
		invalidateOptionsMenu();
	}
	
	protected final void hideAllMenuItemsExceptHelp()
	{
		helpHidden = false;
		moreAppsHidden = true;
		emailUsHidden = true;
		loveUsHidden = true;
		homeHidden = true;
		invalidateOptionsMenu();
	}
	
	protected final void hideHelpMenuItem()
	{
		helpHidden = true;
		invalidateOptionsMenu();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Dismissal allows state loss, so it does not throw if the activity's state has already
		// been saved.
		if (loveAppDialog != null) 
			{ loveAppDialog.dismissAllowingStateLoss(); }
		if (moreAppsDialog != null) 
			{ moreAppsDialog.dismissAllowingStateLoss(); }
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_activity_base, menu);
		// Each hidden item is looked up and made invisible; an id not found in the inflated menu
		// is skipped.
		if (moreAppsHidden)
			{ MenuItem item = menu.findItem(R.id.action_moreapps); if (item != null) item.setVisible(false); }
		if (loveUsHidden)
			{ MenuItem item = menu.findItem(R.id.action_loveus); if (item != null) item.setVisible(false); }
		if (emailUsHidden)
			{ MenuItem item = menu.findItem(R.id.action_emailus); if (item != null) item.setVisible(false); }
		if (helpHidden)
			{ MenuItem item = menu.findItem(R.id.action_help); if (item != null) item.setVisible(false); }
		if (homeHidden)
			{ MenuItem item = menu.findItem(R.id.action_home); if (item != null) item.setVisible(false); }
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_help)
			{ onHelpSelected(); return true; }
		if (id == R.id.action_loveus)
		{
			// Stored so onPause can dismiss it; the commit allows state loss so a tap just as the
			// activity saves its state does not throw.
			loveAppDialog = com.brirato.vyslib.LoveAppDialog.newInstance(this);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(loveAppDialog, "fragment_loveapp");
			ft.commitAllowingStateLoss();
			return true;
		}
		if (id == R.id.action_emailus)
		{
			EmailConfirmListener listener = new EmailConfirmListener(ActivityBase.this);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(R.string.dialog_msg_confirmsendemail).setPositiveButton(R.string.dialog_btn_sendemail, listener);
			alertDialogBuilder.setTitle(R.string.dialog_title_confirmsendemail);
			alertDialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, listener);
			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();
			return true;
		}
		if (id == R.id.action_moreapps)
		{
			// Shuffled before the dialog is built, so the images handed to the dialog and the URLs
			// read in onMoreAppSelected share one order.
			shuffleAdOrder();
			EyeStudioApp.sendEvent(tag, "MoreAppsShow", "", ActivityBase.this);
			moreAppsDialog = com.brirato.vyslib.MoreAppsDialog.newInstance(this, adDrawables);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(moreAppsDialog, "fragment_moreapps");
			ft.commitAllowingStateLoss();
			return true;
		}
		if (id == R.id.action_home)
			{ onHomeSelected(); return true; }
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Empty hooks for subclasses to override; the help or home menu item is reported as handled
	 * either way.
	 */
	protected void onHelpSelected()
		{ }

	protected void onHomeSelected()
		{ }

	private void shuffleAdOrder()
	{
		// Shuffle the order of slots 1 to 5.
		Random r = new Random();
		int index1, index2;
		// Each pass draws two positions from 1 to 5, so entries 0 and 6 of the seven never move.
		// Equal draws skip the swap, so at most 15 swaps happen. For example, draws 2 and 4
		// exchange both the URL and the image at those positions.
		for (int i = 0; i < 15; i++)
		{
			index1 = r.nextInt(5) + 1;
			index2 = r.nextInt(5) + 1;
			if (index1 != index2)
				if (index1 >= 0 && index2 >= 0 && index1 < appUrlIds.length && index2 < appUrlIds.length)
				{
					int temp = appUrlIds[index1];
					int tempD = adDrawables[index1];
					appUrlIds[index1] = appUrlIds[index2];
					adDrawables[index1] = adDrawables[index2];
					appUrlIds[index2] = temp;
					adDrawables[index2] = tempD;
				}
		}
	}
	
	@Override
	public final void onMoreAppSelected(int appCardIndex)
	{
		// An index outside 0 to 6 is ignored. A valid index reads the URL at that position of the
		// shuffled array, the same position the shuffled adDrawables had when they were given to
		// the dialog.
		if (appCardIndex >= 0 && appCardIndex < appUrlIds.length)
		{
			String downloadUrl = getString(appUrlIds[appCardIndex]);
		    EyeStudioApp.sendEvent(tag, "MoreApps", downloadUrl, ActivityBase.this);
			com.brirato.vyslib.DisplayUtils.openUrl(ActivityBase.this, downloadUrl);
		}
	}
}
