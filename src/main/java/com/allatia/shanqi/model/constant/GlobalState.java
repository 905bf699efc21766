package com.allatia.shanqi.model.constant;

import com.amap.api.maps.model.LatLng;

/**
 * 全局状态(登录、订单、定位)，各页面直接读写。
 */
public class GlobalState {

    /**
     * The strings start as "" rather than null, so concatenating or calling equals on them never
     * throws. They are plain statics shared by every page and live only as long as the process;
     * nothing here persists them.
     */
    public static String token = "";
    public static String userId = "";
    public static String phone = "";
    public static String address = "";
    public static String areaName = "";
    public static String balanceText = "";
    public static String bikeId = "";
    public static String cityCode = "";
    public static String cityName = "";
    public static String couponCount = "";
    public static String mapKeyword = "";
    public static String nickName = "";
    public static String orderId = "";
    public static String orderStatus = "";
    public static String appointmentSn = "";
    public static String payMode = "";
    public static String stationCode = "";
    public static String stationCount = "";
    public static String stationName = "";
    public static String userCity = "";
    public static String userGender = "";

    /**
     * The flags start false and selectedIndex starts at 0 until a page sets them.
     */
    public static boolean isAppointed;
    public static boolean isBound;
    public static boolean isLocated;
    public static boolean isLogin;
    public static boolean isOpen;
    public static boolean isPaid;
    public static boolean isRefreshing;
    public static boolean isRegistered;
    public static boolean isRiding;
    public static boolean isSelected;
    public static boolean isShowing;
    public static boolean isVip;

    public static int selectedIndex;
    public static double walkDistance;

    /**
     * The LatLng fields are null until some page assigns them, so readers must check for null
     * first.
     */
    public static LatLng currentLatLng;
    public static LatLng destLatLng;
    public static LatLng nearestLatLng;
    public static LatLng originLatLng;
}
