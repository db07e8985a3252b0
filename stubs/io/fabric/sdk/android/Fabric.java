// Stand-in for Fabric: with() only logs the kits; no crash reporting is set up.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
    }
}
