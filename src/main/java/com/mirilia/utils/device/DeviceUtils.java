/*
 * Answers questions about the device: whether it appears to be in China, and what its locale, SIM,
 * network generation, identifiers and build are. isChina checks the country sources in a fixed
 * order: updateLocationCountry, then updateSimCountry, then updateLocaleCountry. These record what
 * they read in static fields and return STATUS_OK or STATUS_ERROR, and the next source is tried
 * only when the previous one fails. The network helpers turn ConnectivityManager and
 * TelephonyManager readings into the NETWORK_* constants and their display names.
 */
package com.mirilia.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {


    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Sources are tried from most to least specific. Example: without location permission the
     * location step fails, a SIM reporting "cn" is stored as "CN", and the result is true. With no
     * SIM either, a default locale of zh with an empty country falls through to the language test
     * and also gives true. If all three sources fail, the answer is false.
     */
    public static boolean isChina(Context context) {
        int ret = updateLocationCountry(context);
        boolean retValue = true;
        if (ret == STATUS_OK) {
            // The geocoder answers in the default locale's language, so the name is matched in
            // Chinese and in that language.
            retValue = (locationCountry != null && 
                    ("中国".equals(locationCountry) || "中國".equals(locationCountry)
                            || locationCountry.equals(new Locale("", CHINA_COUNTRY_CODE).getDisplayCountry(Locale.getDefault()))));
        } else {
            // Location failed: there was no permission, no enabled GPS or network provider, or no
            // geocoded name. simCountry was uppercased by updateSimCountry, so the match is on
            // "CN".
            ret = updateSimCountry(context);
            if (ret == STATUS_OK) {
                retValue = simCountry.contains("CN");
            } else {
                // The SIM is absent, in an unknown state, or has no country ISO, so the default
                // locale decides.
                ret = updateLocaleCountry();
                if (ret == STATUS_OK) {
                    if (!TextUtils.isEmpty(localeCountry)) {
                        retValue = localeCountry.equals("CN");
                    } else {
                        // localeLanguage is refreshed by updateLocaleCountry only when the country
                        // is empty, which is exactly the case handled here.
                        retValue = (!TextUtils.isEmpty(localeLanguage) && localeLanguage.equals(Locale.CHINESE.getLanguage()));
                    }
                } else {
                    retValue = false;
                }
            }
        }
        return retValue;
    }

    private static final String CHINA_COUNTRY_CODE = "CN";
    private static final String CHINA_LANGUAGE_TAG = "zh-CN";
    /**
     * Cached results of the update* methods; each holds the last value read and is meaningful only
     * after its method returned STATUS_OK.
     */
    private static String simCountry;
    private static String localeCountry;
    private static String localeLanguage;

    private static String locationCountry;

    /**
     * Listener from the latest updateLocationCountry call that found no cached fix. It is kept so
     * that a later call can remove it before registering a new one, and it clears itself once it
     * receives a fix.
     */
    private static LocationListener pendingLocationListener;



    private static final int STATUS_OK = 0;
    private static final int STATUS_ERROR = 1;



    /**
     * Needs fine or coarse location permission. Among enabled providers it prefers GPS over
     * network and reads the last known fix. If that is null, it asks getBestProvider for a coarse,
     * low-power provider and tries again. When there is still no fix, it registers a listener for
     * future updates, but this call geocodes only what it already has. So it returns STATUS_ERROR
     * with locationCountry null until a later call finds a cached fix.
     */
    public static int updateLocationCountry(final Context context) {


        int code;
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && 
                android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            code = STATUS_ERROR;
        } else {
            code = STATUS_OK;
            // Acquire a reference to the system Location Manager
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


            List<String> providers = locationManager.getProviders(true);
            String providerName;


            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                providerName = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                providerName = LocationManager.NETWORK_PROVIDER;
            } else {
                code = STATUS_ERROR;
                return code;
            }

            Location location = locationManager.getLastKnownLocation(providerName);
            if (location == null) {
                Criteria criteria = new Criteria();

                // Coarse accuracy, low power
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_LOW);

                // Get the name of the best provider
                providerName = locationManager.getBestProvider(criteria, true);
                location = locationManager.getLastKnownLocation(providerName);
            }
            // The previous pending listener is removed first, so repeated calls do not stack up
            // registrations.
            if (location == null) {
                if (pendingLocationListener != null) {
                    locationManager.removeUpdates(pendingLocationListener);
                }
                // Register the listener with the Location Manager to receive location updates
                pendingLocationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        // Called when a new location is found
                        LogHelper.logDebug(TAG, "onLocationChanged: .." + Thread.currentThread().getName());
                        reverseGeocodeCountry(context, location);
                        locationManager.removeUpdates(this);
                        // Clear the shared field only if it still points here; a newer call may
                        // already have replaced it.
                        if (pendingLocationListener == this) {
                            pendingLocationListener = null;
                        }
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                    public void onProviderEnabled(String provider) {}

                    public void onProviderDisabled(String provider) {}
                };
                // A minimum time and distance of 0 accept updates as often as the provider sends
                // them; the listener unregisters after its first fix.
                locationManager.requestLocationUpdates(providerName, 0, 0, pendingLocationListener);
            }
            // This is the shared value isChina reads. It is null when there is no fix, no address
            // is found, or the lookup throws.
            locationCountry = reverseGeocodeCountry(context, location);
            if (locationCountry == null) {
                code = STATUS_ERROR;
            }
        }
        return code;
    }

    /**
     * Asks the platform Geocoder for at most one address at the fix's coordinates and returns its
     * country name in the default locale's language. Returns null for a null location, a null or
     * empty result, or an IOException from the lookup.
     */
    public static String reverseGeocodeCountry(Context context, Location location) {
        String locationCountry = null;
        if (location != null) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addressList;
            try {
                addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addressList != null && addressList.size() > 0) {
                    Address returnedAddress = addressList.get(0);

                    locationCountry = returnedAddress.getCountryName();

                    LogHelper.logDebug(TAG, returnedAddress.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.logDebug(TAG, "" + e.getMessage());

            }
        }
        return locationCountry;
    }



    /**
     * Reads the JVM default locale. Example: language zh with no country stores an empty
     * localeCountry and "zh" in localeLanguage, and returns STATUS_OK. It returns STATUS_ERROR
     * only when both country and language are empty.
     */
    public static int updateLocaleCountry() {
        int code = STATUS_OK;

        localeCountry = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(localeCountry)) {
            localeLanguage = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(localeLanguage)) {
                code = STATUS_ERROR;
            }
        }

        return code;
    }

    /**
     * Unlike updateLocaleCountry, this reads the locale from the context's resource configuration.
     * It accepts the CN, TW and HK region codes; an empty country gives false.
     */
    public static boolean isChineseLocale(Context context) {
        String countryCode = getLocaleCountry(context);
        if (countryCode.equals("CN") || countryCode.equals("TW") || countryCode.equals("HK")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no card; locked, not-ready and ready
     * states all return true.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        boolean result = true;
        switch (simState) {
        case TelephonyManager.SIM_STATE_ABSENT:
            result = false;
            break;
        case TelephonyManager.SIM_STATE_UNKNOWN:
            result = false;
            break;
        }
        return result;
    }

    /**
     * On success, simCountry holds the SIM's ISO country in upper case, using Locale.US so the
     * result does not depend on the device language. Without a SIM, simCountry keeps its previous
     * value and the result is STATUS_ERROR; an empty ISO code also gives STATUS_ERROR.
     */
    public static int updateSimCountry(Context context) {
        int code = STATUS_OK;
        if (!hasSimCard(context)) { 
            code = STATUS_ERROR;
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountry = tm.getSimCountryIso();

            if (!TextUtils.isEmpty(simCountry)) {
                simCountry = simCountry.toUpperCase(Locale.US);
            } else {
                code = STATUS_ERROR;
            }


        }
        return code;
    }

    public static String getLocaleCountry(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.locale.getCountry();
    }

    public static Map<String, String> getCustomParams() {
        return null;
    }


    /**
     * Categories returned by getNetworkType and named by getNetworkTypeName; getNetworkType's
     * mapping yields UNKNOWN, 2G, 3G, 4G or WIFI.
     */
    public final static int NETWORK_UNKNOWN = 0;
    public final static int NETWORK_WAP = 1;
    public final static int NETWORK_2G = 2;
    public final static int NETWORK_3G = 3;
    public final static int NETWORK_4G = 4;
    public final static int NETWORK_WIFI = 5;


    /**
     * NETWORK_UNKNOWN and any unlisted value give an empty string.
     */
    public static String getNetworkTypeName(int networkType) {
        String typeString = "";
        switch (networkType) {
        case DeviceUtils.NETWORK_4G:
            typeString = "4G";
            break;
        case DeviceUtils.NETWORK_2G:
            typeString = "2G";
            break;
        case DeviceUtils.NETWORK_3G:
            typeString = "3G";
            break;
        case DeviceUtils.NETWORK_WIFI:
            typeString = "WIFI";
            break;
        case DeviceUtils.NETWORK_WAP:
            typeString = "WAP";
            break;
        default:
            break;
        }
        return typeString;
    }

    /**
     * 获取网络类型
     * @return 0：未连接 2：2G 3:3G 4:4G 5:wifi
     */
    public static int getNetworkType(Context context) {
        // Only the active network counts, and only when it is connected. The type name decides
        // between Wi-Fi and mobile. Mobile is refined by the radio type, so an LTE link returns
        // NETWORK_4G. Any other type name gives NETWORK_UNKNOWN.
        int netType = NETWORK_UNKNOWN;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String typeName = networkInfo.getTypeName();
            if ("WIFI".equalsIgnoreCase(typeName)) {
                netType = NETWORK_WIFI;
            } else if ("MOBILE".equalsIgnoreCase(typeName)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    netType = toNetworkGeneration(tm.getNetworkType());
                }
            } else {
                netType = NETWORK_UNKNOWN;
            }
        } else {
            netType = NETWORK_UNKNOWN;
        }

        return netType;
    }

    /**
     * Groups radio types into generations: EDGE, GPRS and 1xRTT go to 2G; the EVDO and HSPA
     * families and eHRPD go to 3G. Any type not listed, including any newer than LTE, gives
     * NETWORK_UNKNOWN.
     */
    public static int toNetworkGeneration(int networkType) {
        int netType;
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_EDGE: // 2.5G
        case TelephonyManager.NETWORK_TYPE_GPRS:// 2.5G
        case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
        case TelephonyManager.NETWORK_TYPE_1xRTT:// 2.5G
        case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
            netType = NETWORK_2G;
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:// 3G

        case TelephonyManager.NETWORK_TYPE_EVDO_0:// 电信（电信3G）
        case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信（电信3G）
        case TelephonyManager.NETWORK_TYPE_HSDPA:// 3G
        case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            netType = NETWORK_3G;
            break;
        case TelephonyManager.NETWORK_TYPE_LTE: // 4G
            netType = NETWORK_4G;
            break;
        default:
            netType = NETWORK_UNKNOWN;
            break;
        }

        return netType;
    }

    /**
     * A null context yields an empty string rather than null.
     */
    public static String getAndroidId(Context context) {
        return context != null ? Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) : "";

    }


    /**
     * The uid of the user signed in on this device; 0 before the address book is loaded.
     */
    public static int getLastId(Context context) {
        AddressBookDoc addressBook = AddressBookDoc.getInstance();
        return addressBook != null ? addressBook.getCurrentUid() : 0;
    }

    /**
     * A SIM is queried only in SIM_STATE_READY, giving the MCC plus MNC operator code. Every other
     * state, including locked or absent, yields the literal "No SIM".
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator;
        int simState = telMgr.getSimState();
        switch (simState) {
        case TelephonyManager.SIM_STATE_READY:
            operator = telMgr.getSimOperator();
            break;
        default:
            operator = "No SIM";
            break;
        }

        return operator;
    }




    public static String getDeviceModel(Context context) {
        return android.os.Build.MODEL;
    }

    public static String getAndroidVersion(Context context) {
        return android.os.Build.VERSION.RELEASE;
    }

}
