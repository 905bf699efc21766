// Part of the AMap search stand-in (its server can't be had): the places file its searches read, distances, and main-thread delivery.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The places come from a text file, by default stubs/amap-places.txt under the working directory
 * (the system property amap.places names another): one place a line,
 * name|province|city|district|address|latitude|longitude, with "#" starting a comment line.
 */
public final class Places {

    /** The result code of a search that succeeded. */
    public static final int SUCCESS = AMapException.CODE_AMAP_SUCCESS;

    private static final double EARTH_RADIUS_M = 6371000.0;

    private static List<Place> places;

    private Places() {
    }

    public static final class Place {
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        public final String address;
        public final LatLonPoint point;

        Place(String[] f) {
            name = f[0];
            province = f[1];
            city = f[2];
            district = f[3];
            address = f[4];
            point = new LatLonPoint(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
        }

        /** Province, city and district, as a tip shows them. */
        public String region() {
            return province + city + district;
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> read = new ArrayList<>();
            String path = System.getProperty("amap.places", "stubs/amap-places.txt");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        read.add(new Place(line.split("\\|", -1)));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("AMap search stand-in: cannot read places file " + path, e);
            }
            places = read;
        }
        return places;
    }

    /** The places whose name or address holds the keyword, ignoring case, in file order. */
    public static List<Place> find(String keyword) {
        String key = keyword == null ? "" : keyword.trim().toLowerCase();
        List<Place> found = new ArrayList<>();
        if (key.isEmpty()) {
            return found;
        }
        for (Place place : all()) {
            if (place.name.toLowerCase().contains(key) || place.address.toLowerCase().contains(key)) {
                found.add(place);
            }
        }
        return found;
    }

    public static Place nearest(LatLonPoint point) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : all()) {
            double d = distance(point, place.point);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude()))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Results reach the listeners on the Android main thread. */
    public static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
