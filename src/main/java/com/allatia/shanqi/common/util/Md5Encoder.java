/*
 * Turns a string into the lowercase hex form of its MD5 digest, two digits per byte, which gives
 * 32 characters for the 16-byte digest.
 */
package com.allatia.shanqi.common.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.MessageDigest;

public class Md5Encoder {
    private final static String[] hexDigits = { "0", "1", "2", "3", "4",
        "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    /**
     * 转换字节数组为16进制字串
     * @param b 字节数组
     * @return 16进制字串
     */
    private static String toHex(@NonNull byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHex(b[i]));
        }
        return resultSb.toString();
    }

    /**
     * @param b byte
     * @return the byte as two hex digits
     */
    @NonNull
    private static String byteToHex(byte b) {
        // A negative byte is shifted into 0..255 and then split into high and low nibbles; for
        // example, byte -1 becomes 255, which gives 15 and 15, so "ff".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }


    /**
     *
     * @param origin 原始字符串
     * @param charsetname 字符集
     * @return MD5摘要的16进制字符串
     */
    @Nullable
    public static String encode(@NonNull String origin,@Nullable String charsetname) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset name falls back to the platform default encoding.
            if (charsetname == null || "".equals(charsetname))
                resultString = toHex(md.digest(resultString.getBytes()));
            else
                resultString = toHex(md.digest(resultString
                    .getBytes(charsetname)));
        } catch (Exception ex) {
        }
        // Any exception, such as an unknown charset name, is swallowed, and the method then
        // returns the original text instead of a digest.
        return resultString;
    }

}
