/*
 * Static helpers for the screen and the system UI: opening links, the display size, converting dp
 * to pixels, toasts and a device summary string.
 */
package com.brirato.vyslib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

public final class DisplayUtils {

    // Opens url in a browser; nothing happens when no app can show it
    public static void openUrl(Activity activity, String url) {
        // Callers get no result back, so they can't tell whether a browser opened.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // Writes the default display's size, in pixels, into the new Point.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static float dpToPx(float dp, Resources res) {
        // Scales by the display density; for example, 16dp at density 3 (480dpi) gives 48px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    // duration 0 is a short toast, anything above a long one
    public static void showMessage(String text, int duration, Activity activity) {
        // A negative duration also gives a short toast, since only values above zero choose the
        // long one.
        Toast.makeText(activity, text, duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean isIntentAvailable(Intent intent, Context ctx) {
        // True when at least one activity matches the intent.
        return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    // e.g. "1080x1920:480dpi"
    public static String getDeviceInfo(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels + ":" + dm.densityDpi + "dpi";
    }
}
