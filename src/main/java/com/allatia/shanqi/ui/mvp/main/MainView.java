/*
 * Operations the main map screen exposes: its location and location marker, camera moves, loading
 * and dialog control, a deposit prompt, countdown text, messages, and adding or removing map
 * markers.
 */
package com.allatia.shanqi.ui.mvp.main;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.allatia.shanqi.ui.mvp.mvpbase.MvpView;

public interface MainView extends MvpView {
    public LatLng getMyLocation();
     void moveCamera(double latitude, double longitude);
    public void showLoading();
    public void showNoDeposit();
    public void dismissDialog();
    public void hideLoading();
    public void showCountdown(String recordTime);
    public void resetPosition();
    public Marker getMyLocationMarker();
    Marker addMarker(MarkerOptions markerOptions);
    void removeMarker(Marker marker);
    void showMessage(String message);
}
