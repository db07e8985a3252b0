/*
 * Reports whether the running app's build is debuggable, read from its application flags.
 */
package com.brirato.vyslib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class AppInfo {

    // true for a debuggable build
    public static boolean isDebugMode(Context ctx) {
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
