// Stand-in for Google Analytics: one per process; its trackers log hits and send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void reportActivityStart(Activity activity) { }

    public void reportActivityStop(Activity activity) { }

    public void setDryRun(boolean dryRun) { }

    public Logger getLogger() { return logger; }

    public void setLocalDispatchPeriod(int seconds) { }

    /**
     * Ignores configResId, while the real library reads tracker settings from that XML resource.
     */
    public Tracker newTracker(int configResId) { return new Tracker(); }
}
