/*
 * Sends the three map-screen HTTP requests through OkHttpUtils: nearby bikes, nearby stations and
 * a bike appointment. Each method builds a list of key=value strings from the same values it
 * posts, turns that list into a sign parameter with StrUtils.signParams, posts the form, and hands
 * the raw response string or a bare failure to the caller's callback. The two nearby queries use
 * the AROUND_SITE and RETURN_STATION tags, and starting either one cancels whichever of them is
 * still in flight. The appointment uses its own tag and cancels nothing.
 */
package com.allatia.shanqi.ui.mvp.main;

import android.support.annotation.NonNull;

import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.mvp.mvpbase.MvpMarker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

//数据仓库
public class BikeDataRepository extends MvpMarker implements BikeDataSource {

    /**
     * Both tags are cancelled first, so only the latest nearby query, bikes or stations, can
     * deliver a response. A slower earlier query cannot redraw the map after a newer one.
     */
    @Override
    public void requestNearbyBikes(double latitude, double longitude, @NonNull final NearbyBikeCallback callback) {
        OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        // Starts empty so that the request is still sent, with an empty sign, if the encoding step
        // throws.
        String sign = "";
        List<String> list = new ArrayList<>();
        list.add("latitude=" + latitude);
        list.add("longitude=" + longitude);
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The AROUND_SITE tag must match the cancelTag calls in both nearby methods, or a stale
        // bike query would survive a later station query.
        OkHttpUtils.post()//请求附近单车
                .url(ApiUrls.HTTP_CAN_RENT_BIKE_URL)
                .tag("AROUND_SITE")
                .addParams("latitude", latitude + "")
                .addParams("longitude", longitude + "")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        callback.onFailure();
                    }

                    // Passes the body through unparsed; the presenter reads resultCode from it.
                    public void handleResponse(String response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }
    @Override
    public void requestNearbyStations(double latitude, double longitude, @NonNull final NearbyStationCallback callback) {
        String sign;
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
        List<String> strList = new ArrayList<>();
        strList.add("longitude=" + longitude);
        strList.add("latitude=" + latitude);
        // The 5000 radius is in the signed list as well as the posted form, so both must change
        // together.
        strList.add("radius=5000");
        try {
            sign = StrUtils.signParams(strList);
        } catch (UnsupportedEncodingException e) {
            sign = "";
            e.printStackTrace();
        }

        OkHttpUtils.post()//请求附近站点
                .url(ApiUrls.HTTP_STOP_STATION_URL)
                .tag("RETURN_STATION")
                .addParams("longitude", longitude + "")
                .addParams("latitude", latitude + "")
                .addParams("radius", "5000" + "")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        callback.onFailure();
                    }

                    public void handleResponse(String response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }

    /**
     * Unlike the nearby queries, this reads the session userId and token from GlobalState and puts
     * them in both the signed list and the form. It cancels no earlier request, so repeated taps
     * can leave several appointments in flight.
     */
    @Override
    public void requestAppointment(String uid, @NonNull final AppointmentCallback callback) { //预约单车
        String sign;
        List<String> paramList = new ArrayList<>();
        paramList.add("uid=" + uid);
        paramList.add("userId=" + GlobalState.userId);
        paramList.add("token=" + GlobalState.token);
        try {
            sign = StrUtils.signParams(paramList);
        } catch (UnsupportedEncodingException e) {
            sign = "";
            e.printStackTrace();
        }
        OkHttpUtils.post()
                .url(ApiUrls.HTTP_SUBSCRIBE_URL)
                .tag("APPOINTMENT")
                .addParams("uid", uid)
                .addParams("userId", GlobalState.userId)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        callback.onFailure();
                    }

                    public void handleResponse(String response, int id) {
                      callback.onSuccess(response);
                    }
                });
    }



}
