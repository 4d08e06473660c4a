package com.mirilia.utils;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.mirilia.constant.LocationConstant;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.LocationDbService;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's last known location (from the last fix, or the one stored on disk) and checks on
 * it.
 */
public class LocationUtils {

    private LocationUtils() {
        throw new AssertionError();
    }

    private static LocationPoint lastLocation(Context context) {
        if (LocationConstant.sGpsLocation != null) {
            return LocationConstant.sGpsLocation;
        }
        return LocationDbService.getInstance(context).getGpsLocation();
    }

    /**
     * "Country", "City", "Lat" and "Lng" of the last known location; the values are "" while no
     * location is known.
     */
    public static Map<String, String> getLocationInfo(Context context) {
        LocationPoint point = lastLocation(context);
        Map<String, String> info = new HashMap<String, String>();
        info.put("Country", point == null || point.getCountry() == null ? "" : point.getCountry());
        info.put("City", point == null || point.getCity() == null ? "" : point.getCity());
        info.put("Lat", point == null || point.getLatitude() == null ? "" : point.getLatitude());
        info.put("Lng", point == null || point.getLongitude() == null ? "" : point.getLongitude());
        return info;
    }

    /**
     * True once a location is known, so the features that need one (nearby people, sending a
     * position) can work.
     */
    public static boolean isChinaLocationChecked(Context context) {
        return lastLocation(context) != null;
    }

    /**
     * True when the two fixes differ in coordinates, city or country.
     */
    public static boolean isLocationChanged(LocationPoint newLocation, LocationPoint oldLocation) {
        if (newLocation == null || oldLocation == null) {
            return newLocation != oldLocation;
        }
        return !TextUtils.equals(newLocation.getLatitude(), oldLocation.getLatitude())
                || !TextUtils.equals(newLocation.getLongitude(), oldLocation.getLongitude())
                || !TextUtils.equals(newLocation.getCity(), oldLocation.getCity())
                || !TextUtils.equals(newLocation.getCountry(), oldLocation.getCountry());
    }

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
