/*
 * Draws an area on an AMap. The points become LatLng values and are added twice: once as a dotted
 * polyline closed back to its first point, and once as a filled polygon with a transparent stroke.
 * The visible border therefore comes from the polyline.
 */
package com.allatia.shanqi.common.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.allatia.shanqi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 绘制地图区域
 */

public class MapRegionDrawer {
    public static void drawRegion(@NonNull AMap aMap, @NonNull Context context, @NonNull List<DPoint> areaPoints) {
        List<LatLng> overLaylatLngList= new ArrayList<>();
        overLaylatLngList.clear();
        PolygonOptions polygonOptions = new PolygonOptions();
        PolylineOptions polylineOptions = new PolylineOptions();

        for (DPoint dPoint : areaPoints) {
            overLaylatLngList.add(new LatLng(dPoint.getLatitude(),dPoint.getLongitude()));
        }
        polylineOptions.addAll(overLaylatLngList);
        // Repeating the first point closes the dotted outline; an empty list throws
        // IndexOutOfBoundsException here.
        polylineOptions.add(overLaylatLngList.get(0));
        polygonOptions.addAll(overLaylatLngList);

        polylineOptions.setDottedLine(true);
        polylineOptions.color(context.getResources().getColor(R.color.colorFF4887FF));
        polygonOptions.fillColor(context.getResources().getColor(R.color.color5C70BEFF));
        // With a transparent stroke, the polygon shows only its fill.
        polygonOptions.strokeColor(context.getResources().getColor(R.color.transparent));
        aMap.addPolyline(polylineOptions);
        aMap.addPolygon(polygonOptions);
    }
}
