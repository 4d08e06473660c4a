/*
 * Location state kept in public static fields, so every caller reads the same last-set values.
 */
package com.mirilia.constant;

import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.location.UserLocationBean;

/**
 * Location
 */
public class LocationConstant {

    public static LocationPoint sGpsLocation;//定位后获取的gps经纬度
    public static UserLocationBean sUserLocation;//定位后获取的地址
    public static LocationPoint newGpsLocation;//最新经纬度

    public static LocationPoint getNewGpsLocation() {
        return newGpsLocation;
    }

    public static void setNewGpsLocation(LocationPoint newGpsLocation) {
        LocationConstant.newGpsLocation = newGpsLocation;
    }

    /**
     * 是否在定位的城市范围内
     */
    public static boolean isInLocatedCity() {
        // True only when all three values are non-null and the point name equals the address
        // ignoring case, e.g. Paris and PARIS. This class's own setter covers only newGpsLocation.
        return sGpsLocation != null && sUserLocation != null && sGpsLocation.getName() != null && sGpsLocation.getName().equalsIgnoreCase(sUserLocation.getAddress());
    }

}
