/*
 * Places one AMap marker per PoiItem and maps markers back to their POIs. addMarkers creates the
 * markers in list order, tags each with its index through setObject and keeps them in markers, so
 * indexOf returns the same position that getPoiItem accepts. removeMarkers takes the markers off
 * the map and empties the list. zoomToFit moves the camera to show the POIs. Subclasses can
 * override the title, snippet and icon hooks, each of which gets the POI index.
 */
package com.allatia.shanqi.common.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {
    @NonNull
    private ArrayList<Marker> markers = new ArrayList<>();
    private AMap map;
    private List<PoiItem> poiItems;

    public MarkerManager(AMap aMap, List<PoiItem> poiItems) {
        this.map = aMap;
        this.poiItems = poiItems;
    }

    /**
     * 添加marker
     */
    public void addMarkers() {
        try {
            // The catch sits outside the loop, so a failure part-way stops adding but keeps the
            // markers already added.
            for (int i = 0; i < poiItems.size(); i++) {
                Marker marker = map.addMarker(createMarkerOptions(i));
                marker.setObject(i);
                markers.add(marker);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除marker
     */
    public void removeMarkers() {
        // The list is cleared so a second addMarkers starts again at index 0 and indexOf positions
        // match poiItems.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * 缩放地图
     */
    public void zoomToFit() {
        try {
            // Nothing happens for a null or empty list, or when the map is null.
            if (poiItems != null && poiItems.size() > 0) {
                if (map == null) {
                    return;
                }
                if (poiItems.size() == 1) {
                    // A single POI can't define bounds, so the camera centres on it at zoom 18
                    // instead.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude()), 18));

                } else {
                    // The bounds hold every POI; 5 is the padding passed to newLatLngBounds.
                    LatLngBounds bounds = computeBounds();
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private LatLngBounds computeBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < poiItems.size(); i++) {
            b.include(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude()));
        }
        return b.build();
    }

    /**
     * Position, title, snippet and icon all come from the POI at index i, through the overridable
     * hooks.
     */
    private MarkerOptions createMarkerOptions(int i) {
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude()))
                .title(getMarkerTitle(i)).snippet(getMarkerSnippet(i)).icon(getMarkerIcon(i));
        return options;
    }

    @Nullable
    protected BitmapDescriptor getMarkerIcon(int i) {
        // Returns no icon by default; a subclass overrides this to give a per-index icon.
        return null;
    }

    protected String getMarkerTitle(int i) {
        return poiItems.get(i).getTitle();
    }

    protected String getMarkerSnippet(int i) {
        return poiItems.get(i).getSnippet();
    }

    /**
     * 返回marker的位置, 未找到时返回 -1
     *
     * @param marker
     * @return position
     */
    public int indexOf(Marker marker) {
        for (int i = 0; i < markers.size(); i++) {
            // A linear scan with equals, so the cost grows with the number of markers.
            if (markers.get(i).equals(marker)) {
                return i;
            }
        }

        return -1;
    }

    @Nullable
    public PoiItem getPoiItem(int position) {
        // Any position out of range, including the -1 that indexOf returns, gives null.
        if (0 <= position && position < poiItems.size()) {
            return poiItems.get(position);
        }
        return null;
    }
}
