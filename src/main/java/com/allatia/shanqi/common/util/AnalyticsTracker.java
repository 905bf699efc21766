/*
 * Sends user-behaviour events to the Zhuge analytics SDK. Each method fills a new JSONObject with
 * attributes from its arguments and from the static fields of GlobalState, then tracks it under a
 * fixed event name with the application context. GlobalState is read at call time, so an event
 * carries whatever member, city or bike id it holds at that moment. Callers go through
 * getInstance, and the tracker keeps no fields between calls.
 */
package com.allatia.shanqi.common.util;

import android.support.annotation.NonNull;

import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.GlobalState;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    /**
     * Returns the one shared instance. The holder class is initialised on the first call, so the
     * tracker is created lazily, and Java's class-initialisation rules make that happen once.
     */
    @NonNull
    public static AnalyticsTracker getInstance() {

        return SingletonHolder.INSTANCE;
    }

    /**
     * The bike number comes from the caller, while user id, sex and city come from GlobalState.
     */
    public void trackFindBike(String bikeNum) {

        try {

            JSONObject eventAttrs = new JSONObject();

            eventAttrs.put("用户ID", GlobalState.memberId);

            eventAttrs.put("用户性别", GlobalState.sex);

            eventAttrs.put("车辆编号", bikeNum);

            eventAttrs.put("所在城市", GlobalState.city);

            // Uses the static application context, so it must be set before any event is tracked.
            ZhugeSDK.getInstance().track(FlashBikeApplication.context, "找还车点", eventAttrs);

        } catch (JSONException e) {

            // The track call comes after every put, so a failed put drops the whole event rather
            // than sending part of it.
            e.printStackTrace();
        }
    }

    public void trackViewUserGuide() {

        try {

            JSONObject eventAtrs = new JSONObject();

            eventAtrs.put("城市", GlobalState.city);

            ZhugeSDK.getInstance().track(FlashBikeApplication.context, "查看用户指南", eventAtrs);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * The bike number is read from GlobalState.bikeId, not passed in, so it must still hold the
     * returned bike when this runs.
     */
    public void trackReturnBike(String successState, String price) {

        try {

            JSONObject eventAtrs = new JSONObject();

            eventAtrs.put("用户ID", GlobalState.memberId);

            eventAtrs.put("用户性别", GlobalState.sex);

            eventAtrs.put("还车成功", successState);

            eventAtrs.put("车辆类型", "");

            eventAtrs.put("车辆编号", GlobalState.bikeId);

            // String concatenation turns a null price into the text null, so the key is still sent
            // with a value.
            eventAtrs.put("骑行费用", "" + price);

            eventAtrs.put("所在城市", GlobalState.city);

            eventAtrs.put("用户类型", GlobalState.memberType);

            ZhugeSDK.getInstance().track(FlashBikeApplication.context, "还车", eventAtrs);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * As in trackReturnBike, the bike comes from GlobalState.bikeId, and the lock result is the
     * caller's string as given.
     */
    public void trackTempLock(String lockState) {

        try {

            JSONObject eventAtrs = new JSONObject();

            eventAtrs.put("用户ID", GlobalState.memberId);

            // Unlike the other events, this one sends an empty string here instead of
            // GlobalState.sex.
            eventAtrs.put("用户性别", "");

            eventAtrs.put("临时锁车成功", lockState);

            eventAtrs.put("车辆类型", "");

            eventAtrs.put("车辆编号", GlobalState.bikeId);

            eventAtrs.put("所在城市", GlobalState.city);

            eventAtrs.put("用户类型", GlobalState.memberType);

            ZhugeSDK.getInstance().track(FlashBikeApplication.context, "临时锁车", eventAtrs);

        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    /**
     * Argument order is bike number, category, then state, while trackCancelReserve takes the
     * state first; each call site must match its own signature.
     */
    public void trackReserve(String bikeNum, String bikeCategory, String reserveState) {

        try {

            JSONObject eventAtrs = new JSONObject();

            eventAtrs.put("用户ID", GlobalState.memberId);

            eventAtrs.put("用户性别", GlobalState.sex);

            eventAtrs.put("预约成功", reserveState);

            eventAtrs.put("车辆类型", bikeCategory);

            eventAtrs.put("车辆编号", bikeNum);

            eventAtrs.put("所在城市", GlobalState.city);

            eventAtrs.put("用户类型", GlobalState.memberType);

            ZhugeSDK.getInstance().track(FlashBikeApplication.context, "预约用车", eventAtrs);

        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    public void trackCancelReserve(String cancelState, String bikeCategory, String bikeNum) {

        try {

            JSONObject eventAtrs = new JSONObject();

            eventAtrs.put("用户ID", GlobalState.memberId);

            eventAtrs.put("用户性别", GlobalState.sex);

            eventAtrs.put("取消预约成功", cancelState);

            eventAtrs.put("车辆类型", bikeCategory);

            eventAtrs.put("车辆编号", bikeNum);

            eventAtrs.put("所在城市", GlobalState.city);

            eventAtrs.put("用户类型", GlobalState.memberType);

            ZhugeSDK.getInstance().track(FlashBikeApplication.context, "取消预约", eventAtrs);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Only the city is sent, under the key 城市, not the 所在城市 key used by the user events.
     */
    public void trackViewProfile() {

        try {

            JSONObject eventAtrs = new JSONObject();

            eventAtrs.put("城市", GlobalState.city);

            ZhugeSDK.getInstance().track(FlashBikeApplication.context, "查看个人中心", eventAtrs);

        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    /**
     * Sends only user id, sex and city, with no bike attributes.
     */
    public void trackSearchBike() {

        try {

            JSONObject eventAtrs = new JSONObject();

            eventAtrs.put("用户ID", GlobalState.memberId);

            eventAtrs.put("用户性别", GlobalState.sex);

            eventAtrs.put("所在城市", GlobalState.city);

            ZhugeSDK.getInstance().track(FlashBikeApplication.context, "搜索目的车辆", eventAtrs);

        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first used by getInstance.
     */
    private static class SingletonHolder {

        private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }

}
