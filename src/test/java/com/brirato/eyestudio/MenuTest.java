/*
 * Checks the options menus of the home and editor screens, the dialogs their items open and the
 * intents those dialogs start, the editor's card list, and the crash kits and analytics hits of
 * the application. Screens are built with Robolectric. Started activities are read from the
 * activity shadow rather than launched, and the paused main looper is idled after each action so
 * dialogs and fragments exist before they are inspected. The editor is started with the extras a
 * sample photo carries, loaded from the bundled points file, and that EyePoints object is kept in
 * a field so tests can compare what the editor passes on.
 */
package com.brirato.eyestudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The options menu, its dialogs, the editor's card list and the app's reporting. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * Same order as the visibility arrays in eachScreenShowsItsMenuItems: help, love us, email us,
	 * more apps, home.
	 */
	private final int[] items = {R.id.action_help, R.id.action_loveus, R.id.action_emailus, R.id.action_moreapps, R.id.action_home};

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Idles before reading the menu so the toolbar has finished setting it up.
	 */
	private static Menu menu(Activity a, int toolbar)
	{
		idle();
		return ((Toolbar) a.findViewById(toolbar)).getMenu();
	}

	private static ActivityHome home()
		{ return Robolectric.buildActivity(ActivityHome.class).setup().get(); }

	private static void click(ActivityHome a, int item)
		{ menu(a, R.id.toolbar_home).performIdentifierAction(item, 0); idle(); }

	/**
	 * Takes the next recorded start off the shadow's queue; a second call gives the one after it,
	 * or null once none are left.
	 */
	private static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

	// the app a drawable stands for: ad_X / ic_launcher_X -> X
	private static String app(View image)
	{
		// Robolectric's drawable shadow keeps the resource id the drawable was created from, so
		// the icon on a card and the one in its dialog can be compared by name.
		int id = shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
		return image.getResources().getResourceEntryName(id).replaceFirst("^(ad|ic_launcher)_", "");
	}

	/**
	 * Each app has a string resource named app_url_ plus the app; looking it up by name ties the
	 * opened link to the icon that was shown.
	 */
	private static String url(Activity a, String app)
		{ return a.getString(a.getResources().getIdentifier("app_url_" + app, "string", a.getPackageName())); }

	private static void press(AlertDialog d, int which) { d.getButton(which).performClick(); idle(); }

	/**
	 * Reads the dialog made by the DialogFragment under that tag; the cast fails if it is not an
	 * AlertDialog.
	 */
	private static AlertDialog fragmentDialog(Activity a, String tag)
		{ return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog(); }

	private EyePoints pts;

	// started with the extras ActivityHome sends for a sample
	private ActivityEditor editor()
	{
		// The sample points come from assets; loadFromFile gives 0 when the file loaded.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityEditor.class);
		pts = new EyePoints();
		assertEquals(0, pts.loadFromFile(RuntimeEnvironment.getApplication(), "sampleimages/sample1.jpg.pts"));
		// The image path does not have to exist, since the tests only check that it is passed on.
		i.putExtra("iin_sample", true).putExtra("iin_imfile", "/tmp/human.jpg").putExtra("iin_eyepts", pts);
		return Robolectric.buildActivity(ActivityEditor.class, i).setup().get();
	}

	// the view of card n, scrolled into sight
	private static View card(ActivityEditor e, int n)
	{
		RecyclerView list = e.findViewById(R.id.cardList);
		// Scrolling and then idling lets the RecyclerView lay out and bind position n; without
		// this a card off screen has no view holder and the lookup returns null.
		list.scrollToPosition(n);
		idle();
		return list.findViewHolderForAdapterPosition(n).itemView;
	}

	private static void tap(ActivityEditor e, int card)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap
		RecyclerView list = e.findViewById(R.id.cardList);
		// The touch goes 10 pixels inside the card's top edge in list coordinates, so the list
		// maps it to that card; the up event follows 50 ms after the down.
		int y = card(e, card).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
	}

	@Test
	public void eachScreenShowsItsMenuItems()
	{
		Menu h = menu(home(), R.id.toolbar_home), e = menu(editor(), R.id.toolbar_editor);
		// Help is hidden on both screens, more apps shows only on home, and home shows only on the
		// editor.
		boolean[] onHome = {false, true, true, true, false}, onEditor = {false, true, true, false, true};
		for (int k = 0; k < items.length; k++)
		{
			assertEquals(onHome[k], h.findItem(items[k]).isVisible());
			assertEquals(onEditor[k], e.findItem(items[k]).isVisible());
		}
	}

	@Test
	public void loveUsOpensTheStorePage()
	{
		ActivityHome a = home();
		click(a, R.id.action_loveus);
		// Negative closes the dialog without starting anything; positive must open this app's
		// store page.
		press(fragmentDialog(a, "fragment_loveapp"), DialogInterface.BUTTON_NEGATIVE);
		assertNull(next(a));
		click(a, R.id.action_loveus);
		press(fragmentDialog(a, "fragment_loveapp"), DialogInterface.BUTTON_POSITIVE);
		Intent i = next(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.brirato.eyestudio", i.getDataString());
	}

	@Test
	public void emailUsAsksThenOpensAChooserOrToasts()
	{
		ActivityHome a = home();
		click(a, R.id.action_emailus);
		// First no mail app is known, so positive shows a toast and starts nothing; after a mail
		// activity is registered for ACTION_SEND with type plain/text, the same press starts a
		// chooser wrapping the send intent.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(next(a));
		assertNull(ShadowToast.getTextOfLatestToast());
		click(a, R.id.action_emailus);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.err_no_emailintent), ShadowToast.getTextOfLatestToast());
		assertNull(next(a));

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.mail";
		mail.activityInfo.name = "org.mail.Send";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);
		click(a, R.id.action_emailus);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent c = next(a);
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertArrayEquals(new String[]{a.getString(R.string.email_addr)}, s.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(a.getString(R.string.app_name), s.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the start of the body is checked: device manufacturer and model from Build, then
		// the fixed value, in brackets.
		assertTrue(s.getStringExtra(Intent.EXTRA_TEXT).startsWith("[" + Build.MANUFACTURER + ":" + Build.MODEL + ":35:"));
	}

	@Test
	public void moreAppsCardOpensTheAppItShows()
	{
		ActivityHome a = home();
		// Each round reopens the dialog and clicks card n, so every one of the seven cards is
		// clicked once; the set proves the seven shown apps all differ.
		for (int n = 0; n < 7; n++)
		{
			click(a, R.id.action_moreapps);
			ViewGroup list = fragmentDialog(a, "fragment_moreapps").findViewById(android.R.id.list);
			Set<String> apps = new HashSet<String>();
			for (int k = 0; k < list.getChildCount(); k++) apps.add(app(list.getChildAt(k)));
			assertEquals(7, apps.size());
			String shown = app(list.getChildAt(n));
			list.getChildAt(n).performClick();
			idle();
			Intent i = next(a);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			// The link opened must be the URL resource of the app whose icon was clicked, whatever
			// order the dialog lists them in.
			assertEquals(url(a, shown), i.getDataString());
		}
	}

	@Test
	public void editorHomeAsksThenReturnsHome()
	{
		ActivityEditor e = editor();
		menu(e, R.id.toolbar_editor).performIdentifierAction(R.id.action_home, 0);
		idle();
		// Negative keeps the editor open; positive starts home with exactly the clear-top and
		// new-task flags and finishes the editor.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(next(e));
		assertFalse(e.isFinishing());
		menu(e, R.id.toolbar_editor).performIdentifierAction(R.id.action_home, 0);
		idle();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent i = next(e);
		assertEquals(ActivityHome.class.getName(), i.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
		assertTrue(e.isFinishing());
	}

	@Test
	public void editorCardsOpenEditorsAndDownloads()
	{
		ActivityEditor e = editor();
		// Nine cards: the first two open editors and hide their download button, and the other
		// seven show it.
		assertEquals(9, ((RecyclerView) e.findViewById(R.id.cardList)).getAdapter().getItemCount());
		for (int n = 0; n < 9; n++)
			assertEquals(n < 2 ? View.GONE : View.VISIBLE, card(e, n).findViewById(R.id.download).getVisibility());
		Class<?>[] editors = {ActivityEditorEyeColor.class, ActivityEditorEyeShadow.class};
		for (int n = 0; n < 2; n++)
		{
			tap(e, n);
			Intent i = next(e);
			assertEquals(editors[n].getName(), i.getComponent().getClassName());
			assertEquals("/tmp/human.jpg", i.getStringExtra("iin_imfile"));
			EyePoints p = i.getParcelableExtra("iin_eyepts");
			// One coordinate is compared to show the sample points are forwarded with the intent.
			assertEquals(pts.rightEye.outerPalp.y, p.rightEye.outerPalp.y, 0f);
		}
		for (int n = 2; n < 9; n++)
		{
			// Tapping a download card shows a dialog with the same app's icon, and positive opens
			// that app's URL; the last tap shows that negative just closes it.
			String shown = app(card(e, n).findViewById(R.id.image));
			tap(e, n);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(shown, app(d.findViewById(R.id.imageView)));
			press(d, DialogInterface.BUTTON_POSITIVE);
			Intent i = next(e);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(url(e, shown), i.getDataString());
		}
		tap(e, 2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertNull(next(e));
	}

	@Test
	public void cardBackgroundFollowsEachBoundCard()
	{
		ViewGroup list = editor().findViewById(R.id.cardList);
		CardItem red = new CardItem("a", "b", R.drawable.eyecolor, false), plain = new CardItem("c", "d", R.drawable.eyeshadow, false);
		red.backgroundColor = Color.RED;
		CardAdapter adapter = new CardAdapter(Arrays.asList(red, plain));
		// One holder bound twice: the second bind must reset the background, so a colour from an
		// earlier card cannot carry over to a reused view.
		CardViewHolder h = (CardViewHolder) adapter.onCreateViewHolder(list, 0);
		adapter.onBindViewHolder(h, 0);
		assertEquals(Color.RED, ((ColorDrawable) h.cardLayout.getBackground()).getColor());
		adapter.onBindViewHolder(h, 1);	// the same view reused for a card with no colour of its own
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) h.cardLayout.getBackground()).getColor());
	}

	@Test
	public void backAndHomeArrowCloseTheEditor()
	{
		ActivityEditor e = editor();
		// Back and the up arrow both finish the editor, and the up arrow starts no other screen.
		e.onBackPressed();
		assertTrue(e.isFinishing());
		e = editor();
		shadowOf(e).clickMenuItem(android.R.id.home);
		assertTrue(e.isFinishing());
		assertNull(next(e));
	}

	@Test
	public void appStartsCrashReportingAndReportsToItsTracker()
	{
		List<String> kits = new ArrayList<String>();
		// Fabric logs one line per kit under the tag Fabric, and the app must start exactly these
		// two kits in this order.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Fabric")) kits.add(l.msg);
		assertEquals(Arrays.asList("kit Crashlytics", "kit CrashlyticsNdk"), kits);
		EyeStudioApp app = (EyeStudioApp) RuntimeEnvironment.getApplication();
		// The tracker's hits list keeps each hit as a map of fields, in order; hits 0 and 1 are
		// the editor's two errors for missing extras, so the helper calls below land at 2 and 3.
		Tracker t = app.getTracker(TrackerType.APP_TRACKER);
		Activity a = Robolectric.buildActivity(ActivityEditor.class).setup().get();
		// no extras: the editor reports both as errors
		assertEquals("AppError", t.hits.get(0).get("category"));
		assertEquals("IntentNullImFile", t.hits.get(0).get("label"));
		assertEquals("IntentNullEyePts", t.hits.get(1).get("label"));
		EyeStudioApp.sendEvent("c", "a", "l", a);
		EyeStudioApp.sendErrorWithValue("code", "msg", 7, a);
		Map<String, String> ev = t.hits.get(2), err = t.hits.get(3);
		assertEquals("c/a/l", ev.get("category") + "/" + ev.get("action") + "/" + ev.get("label"));
		// sendErrorWithValue puts AppError in the category and the code, message and value in
		// action, label and value.
		assertEquals("AppError/code/msg/7", err.get("category") + "/" + err.get("action") + "/" + err.get("label") + "/" + err.get("value"));
	}
}
