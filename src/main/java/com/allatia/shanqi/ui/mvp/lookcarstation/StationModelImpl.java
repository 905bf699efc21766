/*
 * Sends a signed nearby-station POST for a centre point and hands the raw response body, or a bare
 * failure, to the caller's callback.
 */
package com.allatia.shanqi.ui.mvp.lookcarstation;

import android.support.annotation.NonNull;

import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StationModelImpl implements StationModel{
    @Override
    public void requestNearbyStations(double cenLat, double cenLng, @NonNull final StationCallback stationCallback) {
        // Cancels any still-pending request tagged RETURN_STATION, the same tag set below, before
        // the new search is sent.
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        List<String> paramList = new ArrayList<>();
        // Appending a double to a string uses the same conversion as cenLat + "" below, so the
        // signed strings match the posted values exactly. radius is fixed at 1000 in both places.
        paramList.add("latitude=" + cenLat);
        paramList.add("longitude=" + cenLng);
        paramList.add("radius=" + 1000);
        String sign = "";
        // A signing failure leaves sign empty, and the request is still sent.
        try {
            sign = StrUtils.signParams(paramList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.NEARBY_STATIONS_URL).tag("RETURN_STATION")
                .addParams("latitude", cenLat + "")
                .addParams("longitude", cenLng + "")
                .addParams("radius", 1000 + "")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The exception and call are dropped, so the callback only learns that the
                        // request failed.
                        stationCallback.onError();
                    }

                    public void handleResponse(String body, int id) {
                        // The body is passed on unparsed, and resultCode checks are left to the
                        // callback.
                        stationCallback.onSuccess(body);
                    }
                });
    }
}
