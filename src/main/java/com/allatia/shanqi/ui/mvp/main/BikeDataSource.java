/*
 * Contract for the bike network calls: each request takes a coordinate pair or bike id plus a
 * callback, which receives the raw response string on success or a no-argument failure notice.
 */
package com.allatia.shanqi.ui.mvp.main;

public interface BikeDataSource {

    void requestNearbyBikes(double latitude, double longitude, NearbyBikeCallback callback); //获取附近的可用单车

    void requestNearbyStations(double latitude, double longitude, NearbyStationCallback callback);  //获取附近的可用站点

    void requestAppointment(String uid, AppointmentCallback callback); //预约单车

    interface AppointmentCallback {
        void onSuccess(String response);
        void onFailure();
    }

    interface NearbyStationCallback {
        void onSuccess(String response);
        void onFailure();
    }

    interface NearbyBikeCallback {
        void onSuccess(String response);
        void onFailure();
    }
}
