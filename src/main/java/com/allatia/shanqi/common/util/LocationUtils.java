package com.allatia.shanqi.common.util;

/**
 * Checks of coordinates read from the server.
 */
public class LocationUtils {

    /** A position is invalid when a coordinate is not a number, out of range, or both are 0 (no position). */
    public static boolean isInvalid(double latitude, double longitude) {
        // The bounds are inclusive: ±90 and ±180 pass. A point at exactly 0,0 is rejected as "no
        // position".
        return Double.isNaN(latitude) || Double.isNaN(longitude) || Math.abs(latitude) > 90 || Math.abs(longitude) > 180
                || (latitude == 0 && longitude == 0);
    }
}
