/*
 * Asks the station model for stations around a centre point, parses the JSON reply and draws each
 * station as an animated marker through the attached StationView. Among the results it picks the
 * station nearest the view's current location. That station's marker gets a snippet, an info
 * window shown when its grow animation ends, and a place in the currentMarker field. The markers
 * list holds the markers added for the last result, so clearMarkers can remove them.
 * checkAndNavigate reads the login, deposit, identity and balance values in GlobalState and opens
 * the matching screen or shows the low-balance prompt.
 */
package com.allatia.shanqi.ui.mvp.lookcarstation;

import android.support.annotation.NonNull;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.model.bean.BikeMarker;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.login.PersonalNoLoginActivity;
import com.allatia.shanqi.ui.mvp.mvpbase.MvpPresenter;
import com.allatia.shanqi.ui.register.IdentityAuthenticationActivity;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;
import com.allatia.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationPresenterImpl extends MvpPresenter<StationView> {
    /**
     * Marker of the nearest station in the latest result. It is overwritten whenever a successful
     * response finds one.
     */
    private Marker currentMarker;
    /**
     * Markers added for the latest response. The list is emptied at the start of each successful
     * response.
     */
    @NonNull
    private List<Marker> markers = new ArrayList<>();
    /**
     * Stations parsed from the latest response, in server order, before they are turned into
     * markers.
     */
    @NonNull
    private ArrayList<BikeMarker> bikeMarkers = new ArrayList<>();
    private StationModelImpl stationModel=new StationModelImpl();

     /**
      * The map is cleared before the request is sent, so old markers disappear even if the request
      * then fails.
      */
     public void searchNearbyStations(double cenLat,double cenLng){
        if(getView()!=null)
        getView().clearMap();
        stationModel.requestNearbyStations(cenLat, cenLng, new StationModel.StationCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("附近站点", "" + response);
                // Both lists are reset for each response. Markers already on the map are not
                // removed here; the map was cleared when the search began.
                markers.clear();
                bikeMarkers.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    String resultCode = object.getString("resultCode");
                    // resultCode 500 only sets GlobalState.isRefreshing and draws nothing. Codes
                    // other than 200 and 500 are ignored.
                    if ("500".equals(resultCode)) {
                        GlobalState.isRefreshing = true;
                    } else if ("200".equals(resultCode)) {
                        JSONArray resultContent = object.getJSONArray("resultContent");
                        //获取距离当前位置最近的信息
                        LatLng minLatLng = null;
                        // Starting bound in metres. Only a station closer than 500000 m can become
                        // the nearest; otherwise minLatLng stays null and no marker gets the
                        // nearest-station treatment.
                        float minDistance = 500000;//单位m
                        //距离最近的坐标索引
                        String minID = "";
                        if (resultContent == null || resultContent.length() == 0) {
                            if(getView()!=null){
                            getView().clearStations();
                            getView().showToast("附近没有可用站点");
                            }
                        }else if (resultContent.length() >= 1 && resultContent != null && getView() != null) {
                            getView().showStationCount(resultContent.length());
                            for (int i = 0; i < resultContent.length(); i++) {
                                JSONObject tempObject = resultContent.getJSONObject(i);
                                String uid = tempObject.getString("id");
                                double latitude = tempObject.getDouble("latitude");
                                double longitude = tempObject.getDouble("longitude");
                                LatLng latLng = new LatLng(latitude, longitude);
                                // Keeps a running minimum. With distances of 800, 300 and 450 m
                                // the second station wins, and a later tie does not replace it
                                // because the test is strictly less-than.
                                if (AMapUtils.calculateLineDistance(getView().getCurrentLocation(), latLng) < minDistance) {
                                    minDistance = AMapUtils.calculateLineDistance(getView().getCurrentLocation(), latLng);
                                    minLatLng = latLng;
                                    minID = uid;
                                }
                                BikeMarker bikeMarker = new BikeMarker(latLng, uid, "");
                                bikeMarkers.add(bikeMarker);
                            }
                            //转换站点
                            for (BikeMarker p : bikeMarkers) {
                                final MarkerOptions markerOptions = new MarkerOptions();
                                //添加标识图片
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_stopstartion));
                                markerOptions.setFlat(true);
                                markerOptions.draggable(false);
                                markerOptions.anchor((float) 0.5, (float) 0.5);
                                //设置uid
                                markerOptions.title(p.getUid());

                                // minLatLng is the same LatLng object stored in the winning
                                // BikeMarker, so == matches only that instance. Another station at
                                // identical coordinates still fails this test, and the uid
                                // comparison is a second check.
                                if (p.getLatLng() == minLatLng && minID.equals(p.getUid())//比较点坐标和uid 找出最近的站点并以动画形式显示在地图上
                                ) {
                                    markerOptions.position(minLatLng);
                                    markerOptions.snippet("最近还车点");
                                    currentMarker = getView().addMarker(markerOptions);
                                    // Grows the marker from zero to full size over 500 ms at a
                                    // constant rate.
                                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
                                    scaleAnimation.setInterpolator(new LinearInterpolator());
                                    scaleAnimation.setDuration(500);
                                    currentMarker.setAnimation(scaleAnimation);
                                    currentMarker.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart() {
                                        }

                                        @Override
                                        public void onAnimationEnd() {
                                            // Reads the currentMarker field when the animation
                                            // ends, so the info window opens on whichever marker
                                            // the field holds at that moment.
                                            currentMarker.showInfoWindow();
                                        }
                                    });
                                    currentMarker.startAnimation();
                                    markers.add(currentMarker);
                                } else {// 其他点正常显示
                                    markerOptions.position(p.getLatLng());
                                    Marker marker = getView().addMarker(markerOptions);
                                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
                                    scaleAnimation.setInterpolator(new LinearInterpolator());
                                    scaleAnimation.setDuration(500);//设置动画时间 单位毫秒
                                    marker.setAnimation(scaleAnimation);
                                    marker.startAnimation();
                                    markers.add(marker);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error stops drawing partway through. Markers already added stay on
                    // the map and in markers.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {
                if(getView()!=null)
                getView().showToast("网络异常");
            }
        });
    }
    /**
     * Removes each marker of the last result from the map. The list itself is left as it is until
     * the next successful response empties it.
     */
    public void clearMarkers(){
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
    }
    /**
     * Checks the global flags in order: logged in, deposit, then identity, then balance, and
     * picks the screen to open from the first check that fails.
     */
    public void checkAndNavigate(){
        // Calls getView() with no null check, so a view must be attached.
        if (GlobalState.isLogin) {
            if (GlobalState.isDeposit) {
                if (GlobalState.isIdentity) {
                    //实名认证成功进入扫码
                    if (GlobalState.balance >= -0.01) {
                        getView().navigateTo(CaptureActivity.class);
                    } else {
                        //余额不足充值
                        getView().showInsufficientBalance();
                    }
                } else {
                    //未进行实名认证
                    getView().navigateTo(IdentityAuthenticationActivity.class);
                }
            } else {
                getView().navigateTo(RechargeDepositActivity.class);
            }
        }else {
            getView().navigateTo(PersonalNoLoginActivity.class);
        }
    }
}
