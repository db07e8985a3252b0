// Stand-in for the Analytics Tracker: logs each hit and keeps it in hits; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void send(Map<String, String> hit) {
        Log.i("Tracker", hit.toString());
        hits.add(hit);
    }
}
