// Stand-in for the Google Mobile Ads AdRequest and its Builder: holds nothing.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {

        public Builder addTestDevice(String deviceId) { return this; }

        public Builder addNetworkExtras(AdMobExtras extras) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
