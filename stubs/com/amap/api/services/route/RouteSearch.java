// Stand-in for AMap search's RouteSearch (its server can't be had): a walk route is the straight path between the two points.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.Arrays;

public class RouteSearch {

    /** Walking speed, metres a second, from which a route's duration follows. */
    private static final double WALK_SPEED_MPS = 1.2;

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AMap, which asks its route server for paths along roads and can report failure, this
     * stub builds one straight-line path of one step, timed at the walking speed (120 m gives 100
     * s), and always passes Places.SUCCESS.
     */
    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        float distance = (float) Places.distance(from, to);
        long duration = Math.round(distance / WALK_SPEED_MPS);
        WalkStep step = new WalkStep("步行" + Math.round(distance) + "米", "", "直行", Arrays.asList(from, to));
        WalkPath path = new WalkPath(distance, duration, Arrays.asList(step));
        final WalkRouteResult result = new WalkRouteResult(Arrays.asList(path), from, to);
        final OnRouteSearchListener target = listener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onWalkRouteSearched(result, Places.SUCCESS);
                }
            }
        });
    }

    public static class FromAndTo {

        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {

        private final FromAndTo fromAndTo;

        /** The mode is taken but a walk has one route here. */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }
}
