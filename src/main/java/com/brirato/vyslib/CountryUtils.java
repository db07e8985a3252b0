package com.brirato.vyslib;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public final class CountryUtils {

    // Two-letter upper case country of the SIM, else the network, else the locale; null if none
    public static String getCountryCode(Context ctx) {
        String cc = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            cc = tm.getSimCountryIso();
            if (cc == null || cc.length() != 2) cc = tm.getNetworkCountryIso();
        }
        if (cc == null || cc.length() != 2) cc = Locale.getDefault().getCountry();
        return (cc == null || cc.length() != 2) ? null : cc.toUpperCase(Locale.US);
    }
}
