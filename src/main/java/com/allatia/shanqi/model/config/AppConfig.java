/*
 * Holds session and ride state in public static fields that any class reads and writes directly,
 * with no synchronisation.
 */
package com.allatia.shanqi.model.config;

/**
 * 应用配置与用户状态(mvp.ui 页面使用)。
 */
public class AppConfig {

    /**
     * The strings start as "" rather than null, so calling equals or length on them does not throw
     * before they are first set.
     */
    public static String token = "";
    public static String userId = "";
    public static String memberId = "";
    public static String phone = "";
    public static String nickName = "";
    public static String city = "";
    public static String bikeId = "";
    public static String bikeState = "";
    public static String bikeStatus = "";
    public static String loginState = "";
    public static String rideState = "";
    public static String schoolCode = "";
    public static String schoolId = "";
    /**
     * Starts as a prompt asking the user to choose a school, not as empty.
     */
    public static String schoolName = "请选择学校名称";
    public static String userGender = "";
    public static String userType = "";

    public static boolean feedbackFromPay;
    public static boolean isDepositPaid;
    public static boolean isLoggedIn;
    public static boolean isReserving;
    public static boolean isVerified;
    public static boolean needLogin;
    public static boolean rideFinished;
    public static boolean unlockMode;

    public static double memberBalance;
}
