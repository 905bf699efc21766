// Stand-in for AMap search's GeocodeSearch (its server can't be had): reverse geocoding to the nearest place of the places file.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.Places;

public class GeocodeSearch {

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers with the nearest place in the places file at any distance, always with code 1000,
     * where AMap asks its server.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        Places.Place place = Places.nearest(query.getPoint());
        final RegeocodeResult result = new RegeocodeResult(place == null ? null
                : new RegeocodeAddress(place.region() + place.address, place.province, place.city));
        final OnGeocodeSearchListener target = listener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onRegeocodeSearched(result, Places.SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
