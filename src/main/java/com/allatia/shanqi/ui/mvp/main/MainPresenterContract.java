/*
 * Actions the main map screen asks its presenter for: nearby bikes or stations, marker clearing,
 * appointment and release.
 */
package com.allatia.shanqi.ui.mvp.main;

public interface MainPresenterContract {

    void loadNearbyBikes(double latitude, double longitude);

    void loadNearbyStations(double latitude, double longitude);

    void clearMarkers();

    void appointBike(String uid);

    void release();
}
