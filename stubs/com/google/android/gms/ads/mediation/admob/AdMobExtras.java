// Stand-in for the AdMob network extras: takes the bundle and keeps nothing.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    public AdMobExtras(Bundle extras) { }
}
