/*
 * String helpers for URL query values, address pieces, durations, dates, request signing and
 * upload paths. The address and URL parsers split the input and catch the index error when the
 * expected piece is missing, returning a fallback. Signing sorts the parameters, joins them with
 * &, appends a key and hashes the result with UpYun's md5.
 */
package com.allatia.shanqi.common.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.upyun.library.utils.UpYunUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class StrUtils {

    public static String extractSid(@NonNull String url) {

        String sid = "";

        try {

            // For "a?sid=xyz&b=1" this yields "xyz&b=1" and then "xyz". Without sid= the array has
            // one element, index 1 throws, and the catch returns the empty default.
            sid = url.split("sid=")[1];

            if (sid.contains("&")) {

                sid = sid.split("&")[0];
            }
        } catch (Exception e) {

            sid = "";
        }

        return sid;
    }

    @NonNull
    public static String formatDuration(long duration) {

        // Integer division runs before the conversion to double, so milliseconds are truncated to
        // whole seconds: 125999 becomes 125.
        double d = duration / (long) 1000;

        int v = (int) (d / 60);

        int w = (int) (d % 60);

        String finalTime;

        // Pads the seconds to two digits: 125 seconds gives v=2, w=5, and the result is "2:05";
        // minutes are never padded.
        if (w < 10) {

            finalTime = v + ":0" + w;

        } else {

            finalTime = v + ":" + w;
        }

        return finalTime;
    }

    //地址截取
    public static String extractAfterCity(@NonNull String s) {

        LogUtils.log("地址", s + "");

        String stotalrent = "";

        try {

            // "上海市浦东新区" gives "浦东新区". With no 市 the array has one element, index 1 throws, and the
            // whole input is returned. With two 市 only the part between them is kept.
            String[] stotalrentList = s.split("市");

            LogUtils.log("地址", stotalrentList[1] + "");

            stotalrent = stotalrentList[1];

        } catch (Exception e) {

            stotalrent = s;

            LogUtils.log("地址", stotalrent + "");
        }

        return stotalrent;
    }

    //地址截取
    public static String extractBeforeCity(@NonNull String s) {

        LogUtils.log("地址", s + "");

        String stotalrent = "";

        try {

            // Returns the text before the first 市, or the whole input when there is none.
            String[] stotalrentList = s.split("市");

            LogUtils.log("地址", stotalrentList[0] + "");

            stotalrent = stotalrentList[0];

        } catch (Exception e) {

            stotalrent = s;

            LogUtils.log("地址", stotalrent + "");
        }

        return stotalrent;
    }

    //地址截取
    public static String extractBeforeUnderscore(@NonNull String s) {

        LogUtils.log("地址", s + "");

        String stotalrent = "";

        try {

            // Returns the text before the first underscore, or the whole input when there is none.
            String[] stotalrentList = s.split("_");

            LogUtils.log("地址", stotalrentList[0] + "");

            stotalrent = stotalrentList[0];

        } catch (Exception e) {

            stotalrent = s;

            LogUtils.log("地址", stotalrent + "");
        }

        return stotalrent;
    }

    //参数排序后用&拼接，末尾加上密钥再签名
    public static String signParams(@NonNull List<String> params) throws UnsupportedEncodingException {

        final String key = "YOUR_SIGN_KEY";

        Object[] arr = params.toArray();

        // Sorts by natural string order, so ["b=2","a=1"] is joined as "a=1&b=2" before the key.
        Arrays.sort(arr);

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {

            if (i > 0) {

                sb.append("&");
            }

            sb.append(arr[i]);
        }

        // The key follows the last parameter with no separator between them.
        sb.append(key);

        String sign = sb.toString();

        // The hash comes from UpYunUtils.md5, not from this class's private md5.
        sign = UpYunUtils.md5(sign);

        LogUtils.log("sign", sign);

        return sign;
    }

    /**
     * Hashes the UTF-8 bytes of val with MD5 and hex-encodes the digest through getString.
     */
    private static String md5(@NonNull String val) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        final String sign = "utf-8";

        MessageDigest md5 = MessageDigest.getInstance("MD5");

        md5.update(val.getBytes(sign));

        byte[] m = md5.digest();//计算摘要

        return getString(m);
    }

    /**
     * Writes each byte as two lowercase hex digits: -1 becomes 255 and "ff", and 10 becomes "0a".
     */
    private static String getString(byte[] b) {

        StringBuffer sb = new StringBuffer("");

        int v;

        for (int i = 0; i < b.length; i++) {

            v = b[i];

            if (v < 0) {

                v += 256;
            }

            if (v < 16) {

                sb.append("0");
            }

            sb.append(Integer.toHexString(v));
        }

        return sb.toString();
    }

    //判断字符串是否为空
    public static boolean isBlank(@Nullable String src) {

        // Null, whitespace, and any case of the word null after trimming all count as blank, so "
        // NULL " returns true.
        return src == null || src.trim().isEmpty() || "null".equals(src.trim().toLowerCase(Locale.getDefault()));
    }

    //判断字符串是否不为空
    public static boolean isNotBlank(String src) {

        return !isBlank(src);
    }

    /**
     * 返回时间格式: yyyy-MM-dd HH:mm
     */
    public static String formatDateTime(long time) {

        final String format = "yyyy-MM-dd HH:mm";

        // Uses the default locale and time zone of the device.
        SimpleDateFormat sdr = new SimpleDateFormat(format);

        return sdr.format(new Date(time));
    }

    //隔一个字符取一个字符
    public static String everyOtherChar(@NonNull String str) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {

            // Keeps even indexes, so "abcdef" gives "ace".
            if (i % 2 == 0) {

                sb.append(str.charAt(i));

            }
        }

        return sb.toString();
    }

    /**
     * The text after the last dot of the file name is used as the extension, so "a.b.jpg" gives
     * "jpg", and a file name with no dot gives a path with no extension.
     */
    @NonNull
    public static String generateImagePathFrom(@NonNull String imgPath) {

        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // With no slash, lastIndexOf returns -1, and the whole path is treated as the file name.
        String fileName = imgPath.substring(imgPath.lastIndexOf('/') + 1);

        int dot = fileName.lastIndexOf('.');

        String ext = dot >= 0 ? "." + fileName.substring(dot + 1) : "";

        return currentDate + "/" + UUID.randomUUID().toString() + ext;
    }

    @NonNull
    public static String generateImagePath() {

        // Same date-folder and UUID layout as generateImagePathFrom, but the extension is always
        // .jpg.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" + UUID.randomUUID().toString() + ".jpg";
    }
}
