package com.mirilia.utils.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The country the phone is used in, as an upper-case ISO code ("US"): from the SIM card, else
 * from the mobile network, else from the device's language settings.
 */
public class RegionDetector {

    private static RegionDetector instance;

    private final Context context;

    private RegionDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RegionDetector getInstance(Context context) {
        if (instance == null) {
            instance = new RegionDetector(context);
        }
        return instance;
    }

    public String getRegionCode() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = null;
        if (tm != null) {
            region = tm.getSimCountryIso();
            if (TextUtils.isEmpty(region)) {
                region = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(region)) {
            region = context.getResources().getConfiguration().locale.getCountry();
        }
        return region == null ? "" : region.toUpperCase(Locale.US);
    }
}
