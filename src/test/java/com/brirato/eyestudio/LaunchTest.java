/*
 * Resolves the package's launcher intent and starts ActivityHome with it. It then walks the home
 * window's visible view tree, printing each view that has an app resource id or shows text, and
 * asserts the toolbar, the image and the three input buttons are present.
 */
package com.brirato.eyestudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: launches the app through the manifest's launcher intent and prints what the
 * home screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherIntentStartsHomeScreen()
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brirato.eyestudio");
		Activity home = Robolectric.buildActivity(ActivityHome.class, launch).setup().get();
		assertTrue(home.getApplication() instanceof EyeStudioApp);
		assertEquals(ActivityHome.class.getName(), launch.getComponent().getClassName());
		StringBuilder screen = new StringBuilder();
		print(home.getWindow().getDecorView(), screen);
		System.out.print(screen);
		String s = screen.toString();
		assertTrue(s.contains("id/toolbar_home") && s.contains("id/imageViewHome"));
		assertTrue(s.contains("Camera") && s.contains("Gallery") && s.contains("Samples"));
	}

	private static void print(View v, StringBuilder out)
	{
		// A hidden or gone view is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) return;
		// App resource ids have 0x7f as their top byte, above framework ids such as 0x01020002, so
		// only the app's own views print an id.
		boolean own = v.getId() != View.NO_ID && v.getId() > 0x7f000000;
		if (own || v instanceof TextView)
		{
			// Prints the class plus an entry name such as toolbar_home, and a TextView's text in
			// quotes.
			out.append(v.getClass().getName()).append(own ? " id/" + v.getResources().getResourceEntryName(v.getId()) : "");
			if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
			out.append('\n');
		}
		// Recurses depth-first in child order, so the printed lines follow the layout tree.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), out);
	}
}
