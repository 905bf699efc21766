/*
 * Declares a nearby-station request for a centre point that reports the raw response or a failure
 * through a callback.
 */
package com.allatia.shanqi.ui.mvp.lookcarstation;

/**
 * M 模块
 */
public interface StationModel {
    public interface StationCallback{
        void onSuccess(String response);
        void onError();
    }
    void requestNearbyStations(double cenLat,double cenLng,StationCallback stationCallback);
}
