/*
 * Endpoint constants, each formed as BASE followed by a relative path and grouped by feature; an
 * alias copies another field, so editing a path there moves all of its aliases with it.
 */
package com.allatia.shanqi.model.constant;

/**
 * 接口地址. Every address is built from one base URL, read once from the system property
 * "shanqi.baseUrl" (default http://localhost:8080/, ending in "/"). Names that mean the same call
 * share one path; the backend stand-in in stubs/server serves these paths.
 */
public class ApiUrls {

    /**
     * Read once when the class initialises, so setting the property later changes nothing; the
     * base must end in "/": with a base B, LOGIN is B + "user/login", and a base lacking the slash
     * would run its last segment into "user".
     */
    public static final String BASE = System.getProperty("shanqi.baseUrl", "http://localhost:8080/");

    // 登录 / 用户
    public static final String GET_CODE_URL = BASE + "user/sendCode";
    /**
     * Same string as GET_CODE_URL; the phone-change code below uses a different path.
     */
    public static final String GET_CODE = GET_CODE_URL;
    public static final String LOGIN_URL = BASE + "user/login";
    public static final String LOGIN = LOGIN_URL;
    public static final String LOGOUT = BASE + "user/logout";
    public static final String USER_INFO_URL = BASE + "user/info";
    public static final String userInfo = USER_INFO_URL;
    public static final String UPDATE_NICKNAME = BASE + "user/updateNickname";
    public static final String changePhoneCodeUrl = BASE + "user/changePhoneCode";
    /**
     * sendCodeUrl points to user/changePhoneCode, not to GET_CODE's user/sendCode.
     */
    public static final String sendCodeUrl = changePhoneCodeUrl;
    public static final String changePhoneUrl = BASE + "user/changePhone";
    public static final String IDENTITY_AUTH_URL = BASE + "user/identityAuth";
    public static final String identityAuthUrl = IDENTITY_AUTH_URL;
    public static final String CAMPUS_AUTH_URL = BASE + "user/campusAuth";
    public static final String ZMXY_AUTH_URL = BASE + "user/zmxyAuth";
    /**
     * zmxyUrl and ZMXY_AUTH_URL are two different paths, user/zmxy and user/zmxyAuth.
     */
    public static final String zmxyUrl = BASE + "user/zmxy";

    // 地图: 车辆 / 还车点 / 运营区域
    public static final String nearbyBikesUrl = BASE + "bike/nearby";
    /**
     * Three names for the nearby-bikes call: nearbyBikesUrl, HTTP_CAN_RENT_BIKE_URL and
     * AROUND_SITE.
     */
    public static final String HTTP_CAN_RENT_BIKE_URL = nearbyBikesUrl;
    public static final String AROUND_SITE = nearbyBikesUrl;
    public static final String bikeDetailUrl = BASE + "bike/detail";
    public static final String BIKE_DETAIL = bikeDetailUrl;
    public static final String returnStationsUrl = BASE + "station/nearby";
    /**
     * This and the two fields after it alias returnStationsUrl's station/nearby path.
     */
    public static final String HTTP_STOP_STATION_URL = returnStationsUrl;
    public static final String NEARBY_STATIONS_URL = returnStationsUrl;
    public static final String RETURN_STATION = returnStationsUrl;
    public static final String cityAreasUrl = BASE + "area/list";
    /**
     * FENCE_AREA_URL and SCENIC_AREA both resolve to area/list.
     */
    public static final String FENCE_AREA_URL = cityAreasUrl;
    public static final String SCENIC_AREA = cityAreasUrl;

    // 订单: 预约 / 开锁 / 骑行 / 还车
    public static final String appointmentUrl = BASE + "order/appoint";
    public static final String HTTP_SUBSCRIBE_URL = appointmentUrl;
    public static final String APPOINTMENT = appointmentUrl;
    public static final String cancelAppointmentUrl = BASE + "order/cancelAppoint";
    public static final String CANCEL_APPOINTMENT = cancelAppointmentUrl;
    public static final String UNLOCK_URL = BASE + "order/unlock";
    public static final String orderStatusUrl = BASE + "order/status";
    public static final String ORDER_STATUS = orderStatusUrl;
    /**
     * GET_ORDER_INFO resolves to the same order/status path as ORDER_STATUS.
     */
    public static final String GET_ORDER_INFO = orderStatusUrl;
    public static final String temporaryOpenUrl = BASE + "order/temporaryLock";
    /**
     * TEMPORARY_LOCK goes to order/temporaryLock and TEMPORARY_UNLOCK to order/temporaryUnlock;
     * each takes its path from the field just above it.
     */
    public static final String TEMPORARY_LOCK = temporaryOpenUrl;
    public static final String temporaryLockUrl = BASE + "order/temporaryUnlock";
    public static final String TEMPORARY_UNLOCK = temporaryLockUrl;
    public static final String returnBikeUrl = BASE + "order/return";
    public static final String RETURN_BIKE = returnBikeUrl;
    public static final String forceReturnUrl = BASE + "order/forceReturn";
    public static final String FORCE_RETURN = forceReturnUrl;
    public static final String tripList = BASE + "order/trips";
    public static final String TRIP_LIST_URL = tripList;

    // 钱包 / 押金
    public static final String getBalanceUrl = BASE + "wallet/balance";
    /**
     * USER_WALLET is the balance path, wallet/balance.
     */
    public static final String USER_WALLET = getBalanceUrl;
    public static final String getRechargeOptionsUrl = BASE + "wallet/rechargeOptions";
    public static final String RECHARGE_OPTIONS = getRechargeOptionsUrl;
    public static final String rechargeUrl = BASE + "wallet/recharge";
    public static final String CREATE_RECHARGE_ORDER = rechargeUrl;
    public static final String walletDetailUrl = BASE + "wallet/details";
    /**
     * The deposit amount, deposit payment and deposit refund paths each have only one name.
     */
    public static final String DEPOSIT_AMOUNT_URL = BASE + "wallet/depositAmount";
    public static final String DEPOSIT_PAY_URL = BASE + "wallet/depositPay";
    public static final String getRefundDepositUrl = BASE + "wallet/refundDeposit";

    // 其他
    public static final String couponList = BASE + "coupon/list";
    /**
     * Two names for coupon/list here, and two for message/list below.
     */
    public static final String couponListUrl = couponList;
    public static final String MESSAGE_LIST_URL = BASE + "message/list";
    public static final String MESSAGE_LIST = MESSAGE_LIST_URL;
    public static final String GUIDE_PAGE_URL = BASE + "guide/page";
    public static final String SCHOOL_LIST = BASE + "school/list";
    public static final String PROBLEM_URL = BASE + "problem/report";
    public static final String TEST_URL = BASE + "test";
    public static final String shareUrl = BASE + "share";
}
