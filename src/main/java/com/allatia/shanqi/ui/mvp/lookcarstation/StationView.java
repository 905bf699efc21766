/*
 * Declares the map-screen operations a station presenter can call, such as clearing the map,
 * adding markers, reporting the user's location, showing toasts, counts and the low-balance
 * prompt, and opening another activity by class.
 */
package com.allatia.shanqi.ui.mvp.lookcarstation;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * V 模块
 */
public interface StationView {
    void clearMap();
    void checkCameraPermission();
    void navigateTo(Class activity);
    Marker addMarker(MarkerOptions markerOption);
    Marker getCurrentMarker();
    void showToast(String msg);
    LatLng getCurrentLocation();
    LatLng getTargetLocation();
    void showRadius(int rad);
    void showStationCount(int stationCount);
    void showInsufficientBalance();
    void clearStations();
}
