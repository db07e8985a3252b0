// Stand-in for the Crashlytics NDK kit: a plain Kit; reports nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit { }
