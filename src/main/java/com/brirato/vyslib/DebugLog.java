/*
 * Holds a tag and an on/off switch for debug logging, shared by the whole process; setEnabled sets
 * both, and checkMemory and log write to Logcat only while logging is on. Named flags go into a
 * concurrent map, so any thread can set them.
 */
package com.brirato.vyslib;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DebugLog {

    /**
     * The tag stays "vyslib" until setEnabled is first called.
     */
    private static String tag = "vyslib";
    private static boolean enabled = false;
    // named flags, e.g. whether native code is running
    private static final Map<String, Boolean> flags = new ConcurrentHashMap<String, Boolean>();

    public static void setEnabled(String logTag, boolean on) {
        tag = logTag;
        enabled = on;
    }

    // Logs the heap figures; false when the runtime gives none
    public static boolean checkMemory() {
        Runtime rt = Runtime.getRuntime();
        long max = rt.maxMemory();
        long total = rt.totalMemory();
        long free = rt.freeMemory();
        if (enabled) Log.d(tag, "mem max:" + max + " total:" + total + " free:" + free);
        // The result does not depend on enabled, because the heap is read and checked even when
        // nothing is logged.
        return max > 0 && total > 0;
    }

    public static void setFlag(String name, boolean value) {
        flags.put(name, value);
    }

    public static void log(String name, int value) {
        if (enabled) Log.d(tag, name + ":" + value);
    }
}
