/*
 * Resolves the device region through RegionDetector and maps it to a dialling code with
 * libphonenumber. For example, "CN" maps to 86, and an unknown region gives 0.
 */
package com.mirilia.utils.device;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneNumberUtils {

    private static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    public static String getRegion(Context context) {
        return RegionDetector.getInstance(context).getRegionCode();
    }

    public static int getCountryCode(Context context) {
        return phoneNumberUtil.getCountryCodeForRegion(RegionDetector.getInstance(context).getRegionCode());
    }

}
