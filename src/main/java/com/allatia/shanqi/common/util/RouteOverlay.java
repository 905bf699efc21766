package com.allatia.shanqi.common.util;

import android.content.Context;

import com.allatia.shanqi.R;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route overlays: keeps the lines and markers a route puts on the map, so they can be
 * removed together, and frames the route in the camera. A subclass draws its route in drawRoute().
 */
public class RouteOverlay {

    /**
     * This must be set before addPolyline or addMarker, which use it directly. zoomToSpan returns
     * early without it.
     */
    protected AMap aMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected boolean nodeIconVisible = true;

    private final Context context;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    public RouteOverlay(Context context) {
        this.context = context;
    }

    /**
     * Empty here. Subclasses must draw through addPolyline and addMarker, so removeFromMap can
     * find what they added.
     */
    public void drawRoute() {
    }

    public void addToMap() {
        // Every call draws again. Calling it twice puts a second, also tracked, set on the map.
        drawRoute();
    }

    /**
     * Each object is taken off the map, then the lists are cleared, so a second call does nothing.
     */
    public void removeFromMap() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        polylines.clear();
        markers.clear();
    }

    /** Moves the camera so the whole route, from start to end, is in view. */
    public void zoomToSpan() {
        // Both ends and a map are needed; otherwise the camera stays where it is.
        if (startPoint == null || endPoint == null || aMap == null) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder().include(startPoint).include(endPoint);
        // Every drawn point is included, so detours beyond the start–end box stay in view.
        for (Polyline polyline : polylines) {
            for (LatLng point : polyline.getPoints()) {
                bounds.include(point);
            }
        }
        // Leaves 100 px of padding on each side of the bounds.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    protected void addPolyline(PolylineOptions options) {
        // Null options are skipped rather than passed to the map.
        if (options != null) {
            polylines.add(aMap.addPolyline(options));
        }
    }

    protected void addMarker(MarkerOptions options) {
        if (options != null) {
            markers.add(aMap.addMarker(options));
        }
    }

    protected BitmapDescriptor getArrowIcon() {
        return BitmapDescriptorFactory.defaultMarker();
    }

    protected int getColor() {
        return context.getResources().getColor(R.color.colorFF4887FF);
    }

    protected float getWidth() {
        return 18f;
    }
}
