/*
 * Starts Crashlytics crash reporting, including native crashes, when the process starts, and sends
 * Google Analytics event hits. The static helpers cast the calling Activity's Application to this
 * class and send through the APP_TRACKER tracker; sendError is sendEvent with the category
 * "AppError". getTracker is synchronized and creates each tracker lazily, then caches it per type.
 */
package com.brirato.eyestudio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.brirato.vyslib.AppInfo;

import java.util.HashMap;

import io.fabric.sdk.android.Fabric;

public class EyeStudioApp extends Application
{
	public static int launchCount = 0;

	/**
	 * Read and written only inside synchronized getTracker, so at most one tracker is created per
	 * type.
	 */
	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	@Override public void onCreate()
	{
		super.onCreate();
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
	}

	// Gets a string we can use as a prefsFilename, with a suffix to differentiate it from other versions.
	public static String getPrefsName(Context context)
	{
		// Fallback used when the package lookup throws; with versionCode 12 the name is
		// "esprefs12".
		int verCode = 3;
		try
		{
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			// keep the default version code
		}

		return "esprefs"+verCode;
	}

	static public void sendEvent(String category, String action, String label, Activity sourceActivity)
	{
		((EyeStudioApp)sourceActivity.getApplication()).getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
	}

	static public void sendError(String errorCode, String errorMsg, Activity activity)
	{
		EyeStudioApp.sendEvent("AppError", errorCode, errorMsg, activity);
	}

	static public void sendErrorWithValue(String errorCode, String errorMsg, Integer errorValue, Activity activity)
	{
		((EyeStudioApp)activity.getApplication()).getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
				.setCategory("AppError")
				.setAction(errorCode)
				.setLabel(errorMsg)
				.setValue(errorValue)
				.build());
	}

	final synchronized Tracker getTracker(TrackerType trackerId)
	{
		// Set again on every call, so hits from a debug build run dry and are not sent.
		if (AppInfo.isDebugMode(getApplicationContext()))
		{
			GoogleAnalytics.getInstance(this).setDryRun(true);
		}
		else
		{
			GoogleAnalytics.getInstance(this).setDryRun(false);
		}

		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(30);

		if (!trackers.containsKey(trackerId))
		{
			// Every tracker type is built from the same tracker_app configuration, so the types
			// differ only as cache keys.
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker_app);

			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}
}
