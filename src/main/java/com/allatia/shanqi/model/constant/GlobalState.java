/*
 * Holds app-wide login, order and location state as public static fields with no accessors, so
 * every page that reads or writes them shares one copy for the life of the process.
 */
package com.allatia.shanqi.model.constant;

import com.amap.api.maps.model.LatLng;

/**
 * 全局状态(登录、订单、定位)，各页面直接读写。
 */
public class GlobalState {

    /**
     * Text fields start as empty strings rather than null, so calling string methods on them
     * before any page sets them does not throw.
     */
    public static String token = "";
    public static String userId = "";
    public static String phone = "";
    public static String memberType = "";
    public static String nickname = "";
    public static String balanceText = "";
    public static String sex = "";
    public static String bikeId = "";
    public static String headImg = "";
    public static String memberId = "";
    public static String newPhone = "";
    public static String orderSn = "";
    public static String city = "";
    public static String orderStatus = "";
    public static String appointmentSn = "";
    public static String paymentStatus = "";
    public static String identityNumber = "";
    public static String appointCount = "";
    public static String realName = "";
    public static String userCity = "";
    public static String userGender = "";

    /**
     * Flags default to false until some page sets them.
     */
    public static boolean isAppointed;
    public static boolean isBound;
    public static boolean isLocated;
    public static boolean isDeposit;
    public static boolean isOpen;
    public static boolean isPaid;
    public static boolean isRefreshing;
    public static boolean isIdentity;
    public static boolean isLogin;
    public static boolean zmCredit;
    public static boolean isShowing;
    public static boolean isVip;

    /**
     * zmScore and balance start at 0.
     */
    public static int zmScore;
    public static double balance;

    /**
     * Coordinates stay null until a page assigns them, so readers must check for null first.
     */
    public static LatLng currentLatLng;
    public static LatLng destLatLng;
    public static LatLng nearestLatLng;
    public static LatLng originLatLng;
}
