/*
 * Drives the main map screen: it asks BikeDataRepository for nearby bikes or stations, parses the
 * JSON reply, and draws one animated marker per entry through the activity. The closest entry gets
 * a snippet and an info window that opens by itself. Bike and station results share the bikes list
 * and the two marker lists, and each successful load first removes every tracked marker, so only
 * one result set is on the map at a time. appointBike posts a reservation, records the outcome
 * with ZhugeSDK, updates GlobalState flags and runs a one-second CountDownTimer whose expiry calls
 * release().
 */
package com.allatia.shanqi.ui.mvp.main;

import android.content.Intent;
import android.os.CountDownTimer;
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
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.bean.BikeMarker;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.login.LoginActivity;
import com.allatia.shanqi.ui.mvp.mvpbase.MvpPresenter;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends MvpPresenter<MainView> implements MainPresenterContract {

    /**
     * At most one appointment countdown is kept; appointBike cancels the old one before replacing
     * it.
     */
    private CountDownTimer countDownTimer;
    @NonNull
    private final BikeDataRepository repository;
    /**
     * Markers currently on the map, kept so clearMarkers can remove them from the activity before
     * the next draw.
     */
    @NonNull
    private List<Marker> stationMarkers = new ArrayList<>();
    @NonNull
    private List<Marker> bikeMarkers = new ArrayList<>();
    /**
     * Parsed entries of the latest nearby reply, bikes or stations; station ids go in the uid
     * slot.
     */
    @NonNull
    private ArrayList<BikeMarker> bikes = new ArrayList();
    /**
     * Kept in fields because the animation listeners read them after the animation ends.
     */
    private Marker nearestBikeMarker;
    private Marker nearestStationMarker;
    private MainTest1Activity activity;
    /**
     * Creates its own BikeDataRepository, so every request goes straight through OkHttpUtils.
     */
    public MainPresenter(MainTest1Activity activity) {
        this.activity = activity;
        repository = new BikeDataRepository();
    }

    /*
        加载附近可用单车
     */
    @Override
    public void loadNearbyBikes(double latitude, double longitude){
        // The reply is parsed in the callback: resultCode 500 only sets GlobalState.isRefreshing,
        // 200 draws the entries, and any other code draws nothing. A failed request returns
        // without touching the map.
        repository.requestNearbyBikes(latitude, longitude, new BikeDataSource.NearbyBikeCallback() {
            @Override
            public void onSuccess(String response) {
                // Map markers are removed before the lists are emptied. Clearing the lists first
                // would leave the old markers drawn with nothing left to remove them.
                clearMarkers();
                LogUtils.log("附近车辆", "" + response);
                stationMarkers.clear();
                bikeMarkers.clear();
                bikes.clear();
                try {
                    JSONObject resultObject = new JSONObject(response);
                    String resultCode = resultObject.getString("resultCode");
                    // Code 500 leaves the map empty, since the markers were already removed above.
                    if ("500".equals(resultCode)) {
                        GlobalState.isRefreshing = true;
                    } else if ("200".equals(resultCode)) {
                        JSONArray resultContent = resultObject.getJSONArray("resultContent");
                        // calculateLineDistance returns metres, so a bike farther than 500 km can
                        // never become the nearest one, and nearestLatLng then stays null.
                        float shortestDistance = 500000;
                        LatLng nearestLatLng = null;
                        String nearestUid = "";
                        // An empty list still ends with an empty map, since the old markers were
                        // removed above.
                        if (resultContent.length() == 0) {
                            ToastUtils.showShort(activity, "附近没有可用车辆");
                        } else {
                            for (int i = 0; i < resultContent.length(); i++) {
                                // A JSONException on any entry, such as a missing longitude, ends
                                // parsing before the drawing loop starts, so nothing is drawn for
                                // that reply.
                                JSONObject bike = resultContent.getJSONObject(i);
                                String uid = bike.getString("uid");
                                double latitude = bike.getDouble("latitude");
                                double longitude = bike.getDouble("longitude");
                                LatLng latLng = new LatLng(latitude, longitude);
                                // Distance is measured from the activity's own location marker,
                                // and the strict comparison keeps the first of equal distances.
                                // Example: bikes at 120 m, 80 m and 80 m leave the second one as
                                // nearest.
                                if (shortestDistance > AMapUtils.calculateLineDistance(activity.getMyLocationMarker().getPosition(), latLng)) {
                                    shortestDistance = AMapUtils.calculateLineDistance(activity.getMyLocationMarker().getPosition(), latLng);
                                    nearestUid = uid;
                                    nearestLatLng = latLng;
                                }
                                BikeMarker bikeMarker = new BikeMarker(latLng, uid,"");
                                bikes.add(bikeMarker);
                            }
                            for (BikeMarker bikeMarker : bikes) {
                                // The nearest entry is matched by the same LatLng reference plus
                                // an equal uid. It gets the 距离最近 snippet, and continue skips the
                                // plain-marker code so it is not drawn twice.
                                if (bikeMarker.getLatLng() == nearestLatLng && nearestUid.equals(bikeMarker.getUid())) {
                                    MarkerOptions markerOption = new MarkerOptions();
                                    markerOption.position(nearestLatLng);
                                    markerOption.draggable(false);
                                    markerOption.setFlat(false);
                                    markerOption.anchor(0.5f, 0.5f); // 设置锚点
                                    markerOption.snippet("距离最近");
                                    markerOption.title(bikeMarker.getUid());
                                    markerOption.icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.icon_bike)); //设置图标
                                    // The Marker returned by the activity is stored in
                                    // nearestBikeMarker, which the listener reads when the
                                    // animation ends; a later load overwrites this field.
                                    nearestBikeMarker = activity.addMarker(markerOption);

                                    Animation animation = new ScaleAnimation(0,1,0,1);//弹出动画
                                    animation.setInterpolator(new LinearInterpolator());
                                    animation.setDuration(500);
                                    nearestBikeMarker.setAnimation(animation);
                                    // The info window opens only after the 500 ms scale-up, so it
                                    // appears on the fully sized marker.
                                    nearestBikeMarker.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart() {

                                        }

                                        @Override
                                        public void onAnimationEnd() {
                                            nearestBikeMarker.showInfoWindow();
                                        }
                                    });
                                    nearestBikeMarker.startAnimation();
                                    bikeMarkers.add(nearestBikeMarker);
                                    continue;
                                }
                                MarkerOptions markerOption = new MarkerOptions();
                                markerOption.position(bikeMarker.getLatLng());
                                markerOption.draggable(false);
                                markerOption.setFlat(false);
                                markerOption.anchor(0.5f, 0.5f); // 设置锚点
                                markerOption.title(bikeMarker.getUid());
                                markerOption.icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.icon_bike)); //设置图标

                                // Every other bike gets the same 0-to-1 scale animation but no
                                // snippet and no info window.
                                Marker marker = activity.addMarker(markerOption);
                                Animation animation = new ScaleAnimation(0, 1, 0, 1);//展示动画
                                animation.setInterpolator(new LinearInterpolator());
                                animation.setDuration(500);
                                marker.setAnimation(animation);
                                marker.startAnimation();
                                bikeMarkers.add(marker);
                            }
                        }
                    }
                } catch (JSONException exception) {
                    // After a parse error the map stays empty for this load, since the old markers
                    // were removed before parsing.
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        });


    }

    /*
        加载附近可用站点
     */
    @Override
    public void loadNearbyStations(double latitude, double longitude) {
        // Mirrors loadNearbyBikes for return stations: the same resultCode handling, flat station
        // icons, and the nearest station labelled 最近还车点.
        repository.requestNearbyStations(latitude, longitude, new BikeDataSource.NearbyStationCallback() {
            @Override
            public void onSuccess(String response) {
                // Removes the markers from the previous load, bike or station, before the lists
                // are reset.
                clearMarkers();
                clearMarkers();
                LogUtils.log("附近站点","" + response);
                bikeMarkers.clear();
                stationMarkers.clear();
                bikes.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("resultCode");
                    if("500".equals(resultCode)){
                        GlobalState.isRefreshing = true;
                    }else if("200".equals(resultCode)){
                        JSONArray resultContent = jsonObject.getJSONArray("resultContent");

                        float nearestDistance = 500000;
                        LatLng nearestLatLng = null;
                        String nearestStationId = "";
                        // An empty station list leaves the map empty and shows a toast.
                        if(resultContent.length() == 0 ){
                            ToastUtils.showShort(activity,"附近没有可用站点");
                        }else{
                            for (int i = 0; i < resultContent.length(); i++) {
                                JSONObject station = resultContent.getJSONObject(i);
                                String id = station.getString("id");
                                double latitude = station.getDouble("latitude");
                                double longitude = station.getDouble("longitude");
                                LatLng latLng = new LatLng(latitude,longitude);
                                // Unlike the bike search, distance here is measured from
                                // GlobalState.currentLatLng, not from the location marker. The
                                // same 500 km ceiling applies.
                                if(AMapUtils.calculateLineDistance(GlobalState.currentLatLng,latLng) < nearestDistance ){
                                    nearestDistance = AMapUtils.calculateLineDistance(GlobalState.currentLatLng,latLng);
                                    nearestLatLng = latLng;
                                    nearestStationId = id;
                                }
                                // Station ids are stored in the uid slot, so getUid() below
                                // returns the station id used as the marker title.
                                BikeMarker bikeMarker = new BikeMarker(latLng,id,"");
                                bikes.add(bikeMarker);
                            }
                            for(BikeMarker bikeMarker:bikes){
                                // Matched the same way as the nearest bike: same LatLng reference
                                // and equal id.
                                if(bikeMarker.getLatLng() == nearestLatLng&&nearestStationId.equals(bikeMarker.getUid())){
                                    MarkerOptions markerOption = new MarkerOptions();
                                    markerOption.position(nearestLatLng);
                                    markerOption.icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.icon_stopstartion)); //设置图标
                                    markerOption.setFlat(true); //图标是否贴地
                                    markerOption.draggable(false); // 设置是否可以移动
                                    markerOption.anchor(0.5f, 0.5f); // 设置锚点
                                    markerOption.snippet("最近还车点");
                                    markerOption.title(bikeMarker.getUid());
                                    // nearestStationMarker is overwritten on each load and read by
                                    // the listener below when its animation ends.
                                    nearestStationMarker = activity.addMarker(markerOption);


                                    Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                    animation.setInterpolator(new LinearInterpolator());
                                    animation.setDuration(500);
                                    nearestStationMarker.setAnimation(animation);
                                    nearestStationMarker.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart() {

                                        }

                                        @Override
                                        public void onAnimationEnd() {
                                            nearestStationMarker.showInfoWindow();
                                        }
                                    });
                                    nearestStationMarker.startAnimation();
                                    // Station markers go only into stationMarkers, so bikeMarkers
                                    // stays empty after this load.
                                    stationMarkers.add(nearestStationMarker);
                                    continue;
                                }
                                MarkerOptions markerOption = new MarkerOptions();
                                markerOption.position(bikeMarker.getLatLng());
                                markerOption.icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.icon_stopstartion)); //设置图标
                                markerOption.setFlat(true); //图标是否贴地
                                markerOption.draggable(false); // 设置是否可以移动
                                markerOption.anchor(0.5f, 0.5f); // 设置锚点
                                markerOption.title(bikeMarker.getUid());
                                Marker marker = activity.addMarker(markerOption);
                                Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                animation.setInterpolator(new LinearInterpolator());
                                animation.setDuration(500);
                                marker.setAnimation(animation);
                                marker.startAnimation();
                                stationMarkers.add(marker);
                            }
                        }
                    }


                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Removes every tracked marker from the map but leaves the lists intact; callers that reload
     * also clear the lists.
     */
    @Override
    public void clearMarkers() {
        for (Marker marker : bikeMarkers) {
            activity.removeMarker(marker);
        }
        for (Marker marker : stationMarkers) {
            activity.removeMarker(marker);
        }
    }

    @Override
    public void appointBike(final String bikeNo) {

        // resultMsg is parsed before resultCode, so a reply without resultMsg throws before any
        // toast or branch runs. The finally block still hides loading.
        repository.requestAppointment(bikeNo, new BikeDataSource.AppointmentCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("预约",""+response);
                String resultMsg = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    resultMsg = jsonObject.getString("resultMsg");
                    String resultCode = jsonObject.getString("resultCode");
                    activity.showToast(resultMsg);
                    // Code 500 sends the user to LoginActivity; the message toast has already been
                    // shown for every code.
                    if ("500".equals(resultCode)) {
                        Intent intent = new Intent(activity,LoginActivity.class);
                        activity.startActivity3(intent);
                    } else if("200".equals(resultCode)){

                        // The finally block's hideLoading also runs on this path, so the indicator
                        // lasts only while the reply is handled.
                        activity.showLoading();
                        activity.dismissDialog();
                        JSONObject resultContent = jsonObject.getJSONObject("resultContent");

                        activity.setAppointmentPanel(true);
                        // If payRule or deviceType is missing, the next read throws after the
                        // panel is shown and the order number stored. That leaves no countdown and
                        // no tracking event.
                        GlobalState.appointmentSn = resultContent.getString("sn"); //预约的订单号
                        // The vehicle type comes from resultContent.payRule.deviceType.name and is
                        // sent with the success tracking event.
                        String bikeType = resultContent.getJSONObject("payRule").getJSONObject("deviceType").getString("name"); //车辆类型

                        JSONObject bytrackJson = new JSONObject();
                        bytrackJson.put("用户ID", GlobalState.userId);
                        bytrackJson.put("用户性别", GlobalState.userGender);
                        bytrackJson.put("预约成功", "Y");
                        bytrackJson.put("车辆类型", bikeType);
                        bytrackJson.put("车辆编号", bikeNo);
                        bytrackJson.put("所在城市", GlobalState.userCity);
                        // The tracking properties record user id, gender, a Y/N success flag,
                        // vehicle type, bike number and city; every failure path sends the same
                        // keys with N.
                        ZhugeSDK.getInstance().track(activity, "预约用车", bytrackJson);

                        // These global flags are set before the timer starts, so they already show
                        // the appointed state even if the freeAppointed read below throws.
                        GlobalState.isAppointed = true;
                        GlobalState.orderStatus ="appointed";
                        // freeAppointed is read as whole minutes and converted to milliseconds
                        // below.
                        int minute = resultContent.getJSONObject("payRule").getInt("freeAppointed");


                        // Cancelling any earlier timer keeps a single countdown writing to the
                        // view.
                        if(countDownTimer != null ){
                            countDownTimer.cancel();
                        }
                        // Bike markers are hidden, not removed, so they stay in bikeMarkers for a
                        // later clearMarkers. Only a marker whose position object is the one
                        // returned by getMyLocation() stays visible.
                        for(Marker marker:bikeMarkers){
                            if(marker.getPosition()!=activity.getMyLocation()){
                                marker.setVisible(false);
                            }
                        }
                        // Example: freeAppointed 15 gives 15 * 1000 * 60 = 900000 ms, and onTick
                        // runs about every 1000 ms, passing the remaining milliseconds to
                        // StrUtils.formatDuration.
                        countDownTimer = new CountDownTimer(minute * 1000 * 60,1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                activity.showCountdown(StrUtils.formatDuration(millisUntilFinished));
                            }
                            @Override
                            public void onFinish() {
                                activity.showToast("预约时间已到");
                                release();
                            }
                        };
                        countDownTimer.start();

                    }else if ("300".equals(resultCode)){
                        // Code 300 opens the permission dialog and records a failed reservation
                        // with an empty vehicle type, since no payRule is read on this path.
                        activity.showPermissionDialog();
                        JSONObject bytrackJson = new JSONObject();
                        bytrackJson.put("用户ID", GlobalState.userId);
                        bytrackJson.put("用户性别", GlobalState.userGender);
                        bytrackJson.put("预约成功", "N");
                        bytrackJson.put("车辆类型", "");
                        bytrackJson.put("车辆编号", bikeNo);
                        bytrackJson.put("所在城市", GlobalState.userCity);
                        ZhugeSDK.getInstance().track(activity, "预约用车", bytrackJson);
                    }else if("400".equals(resultCode)){
                        JSONObject bytrackJson = new JSONObject();
                        bytrackJson.put("用户ID", GlobalState.userId);
                        bytrackJson.put("用户性别", GlobalState.userGender);
                        bytrackJson.put("预约成功", "N");
                        bytrackJson.put("车辆类型", "");
                        bytrackJson.put("车辆编号", bikeNo);
                        bytrackJson.put("所在城市", GlobalState.userCity);
                        ZhugeSDK.getInstance().track(activity, "预约用车", bytrackJson);
                        if ("您还未交押金".equals(resultMsg)) {
                            Intent intent = new Intent(activity, RechargeDepositActivity.class);
                            activity.startActivity3(intent);
                        }
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }finally {
                    // Runs on every onSuccess path, including parse errors and codes other than
                    // 200.
                    activity.hideLoading();
                }
            }

            // A network failure shows the generic http_error text, hides loading and records a
            // failed reservation; no GlobalState flag or timer is touched.
            @Override
            public void onFailure() {
                ToastUtils.showShortRes(activity, R.string.http_error);
                activity.hideLoading();
                try {
                    JSONObject bytrackJson = new JSONObject();
                    bytrackJson.put("用户ID", GlobalState.userId);
                    bytrackJson.put("用户性别", GlobalState.userGender);
                    bytrackJson.put("预约成功", "N");
                    bytrackJson.put("车辆类型", "");
                    bytrackJson.put("车辆编号", bikeNo);
                    bytrackJson.put("所在城市", GlobalState.userCity);
                    ZhugeSDK.getInstance().track(activity, "预约用车", bytrackJson);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }
        });
    }

    @Override
    public void release() {

    }
}
