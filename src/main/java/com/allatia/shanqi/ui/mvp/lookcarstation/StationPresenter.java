/*
 * Declares the station screen's presenter actions: searching, navigating, clearing markers and
 * locating.
 */
package com.allatia.shanqi.ui.mvp.lookcarstation;

/**
 * P 模块
 */
public interface StationPresenter {
    void searchNearbyStations(double cenLat,double cenLng);
    void checkAndNavigate();
    void clearMarkers();
    void startLocating();
}
