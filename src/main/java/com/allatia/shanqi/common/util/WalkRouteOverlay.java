/*
 * Draws one walking route from an AMap route search on the map as a single polyline. The
 * constructor stores the map, the path, and the start and end points converted to LatLng into
 * fields inherited from RouteOverlay. drawRoute builds fresh PolylineOptions with the base class's
 * color and width, adds the start point, every step's points in order, then the end point, and
 * passes the options to addPolyline. The step-joining and marker helpers use the same
 * polylineOptions, which initPolyline must create first.
 */
package com.allatia.shanqi.common.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.List;

public class WalkRouteOverlay extends RouteOverlay {

    private WalkPath walkPath;

    /**
     * Loaded from the base class on the first draw and reused by later draws and step markers.
     */
    @Nullable
    private BitmapDescriptor arrowIcon = null;

    @Nullable
    private PolylineOptions polylineOptions;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint startPoint, LatLonPoint endPoint) {

        super(context);

        this.aMap = aMap;

        this.walkPath = walkPath;

        this.startPoint = MapUtils.toLatLng(startPoint);

        this.endPoint = MapUtils.toLatLng(endPoint);
    }

    /**
     * 添加步行路线
     */
    public void drawRoute() {

        // Must run first, because every add below writes into the options it creates.
        initPolyline();

        try {

            List<WalkStep> walkSteps = walkPath.getSteps();

            // The start point goes in before the first step's points, so the line begins at the
            // origin.
            polylineOptions.add(startPoint);

            for (int i = 0; i < walkSteps.size(); i++) {

                WalkStep walkStep = walkSteps.get(i);

                LatLng latLng = MapUtils.toLatLng(walkStep.getPolyline().get(0));

                // Appends every point of the step in its original order.
                addStepPoints(walkStep);
            }

            polylineOptions.add(endPoint);

            submitPolyline();

        } catch (Throwable e) {

            // Any failure, such as a step with an empty point list, is printed, and the polyline
            // is not submitted, so this call draws nothing.
            e.printStackTrace();
        }
    }

    /**
     * Joins two consecutive steps with a straight segment from the end of one to the start of the
     * next, skipped when those points are equal.
     */
    private void drawBetweenSteps(@NonNull WalkStep walkStep, @NonNull WalkStep nextWalkStep) {

        LatLonPoint lastPoint = getLastPoint(walkStep);

        LatLonPoint firstPoint = getFirstPoint(nextWalkStep);

        if (lastPoint.equals(firstPoint)) {

            return;
        }

        addSegmentBetween(lastPoint, firstPoint);
    }

    private LatLonPoint getLastPoint(@NonNull WalkStep step) {

        // Requires a step with at least one point.
        return step.getPolyline().get(step.getPolyline().size() - 1);
    }

    private LatLonPoint getFirstPoint(@NonNull WalkStep step) {

        return step.getPolyline().get(0);
    }

    private void addSegmentBetween(LatLonPoint start, LatLonPoint end) {

        addSegment(MapUtils.toLatLng(start), MapUtils.toLatLng(end));
    }

    private void addSegment(LatLng start, LatLng end) {

        // Appends both points after whatever the polyline already holds.
        polylineOptions.add(start, end);
    }

    private void addStepPoints(@NonNull WalkStep step) {

        polylineOptions.addAll(MapUtils.toLatLngList(step.getPolyline()));
    }

    /**
     * A centred marker whose title joins the step's action and road, with the instruction as its
     * snippet and visibility from nodeIconVisible.
     */
    private void addStepMarker(@NonNull WalkStep step, LatLng latLng) {

        addMarker(new MarkerOptions().position(latLng)
                .title("方向:" + step.getAction() + "\n道路:" + step.getRoad())
                .snippet(step.getInstruction()).visible(nodeIconVisible)
                .anchor(0.5f, 0.5f)
                .icon(arrowIcon));
    }

    private void initPolyline() {

        if (arrowIcon == null) {

            arrowIcon = getArrowIcon();
        }

        polylineOptions = null;

        // A new options object on each draw, so calling drawRoute again does not add to the points
        // of an earlier route.
        polylineOptions = new PolylineOptions();

        polylineOptions.color(getColor()).width(getWidth());
    }

    private void submitPolyline() {

        addPolyline(polylineOptions);
    }

}
