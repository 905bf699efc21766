/*
 * Static string helpers for request code. They pull the sid parameter out of a URL, format
 * milliseconds as minutes:seconds, and take the text after a city marker character. They also sign
 * a parameter list with an MD5 hash and treat null, whitespace or the word null as blank.
 */
package com.allatia.shanqi.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    public static String extractSid(@NonNull String url) {
        String sid;
        try {
            // For "...?sid=42&page=1" the split gives "42&page=1", which is cut at the first & to
            // "42". A URL without "sid=" throws an index error here and yields "".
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
        // The division happens in whole seconds before widening to double. So 65999 ms gives 65 s,
        // which is 1 minute and 5 seconds, printed as "1:05".
        final double value = duration / 1000;
        final int min = (int) (value / 60);
        final int seconds = (int) (value % 60);

        if (seconds < 10) {
            return min + ":0" + seconds;
        } else {
            return min + ":" + seconds;
        }
    }

    public static String substringAfterCity(@NonNull String currentHub) {
        try {
            // Returns the text between the first and second 市. If there is no 市, or nothing
            // follows it, the index error is caught and the input comes back unchanged.
            currentHub = currentHub.split("市")[1];
        } catch (Exception e) {
            //ignore this.
        }
        return currentHub;
    }

    @NonNull
    public static String signParams(@NonNull List<String> paramsList) throws UnsupportedEncodingException {
        Object[] paramsArray = paramsList.toArray();
        // Sorting by natural string order makes the signature independent of list order:
        // ["b=2","a=1"] is joined as "a=1&b=2".
        Arrays.sort(paramsArray);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < paramsArray.length; i++) {
            if (i > 0) {
                buffer.append("&");
            }
            buffer.append(paramsArray[i]);
        }
        // A fixed suffix is appended to the joined string before it is hashed.
        return md5(buffer.append("YOUR_SIGN_SALT").toString());
    }

    public static String md5(@NonNull String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 is unsupported", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MessageDigest不支持MD5Util", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads small bytes so each byte gives two hex digits: 0x0a becomes "0a", not "a". This
            // keeps the result at 32 lowercase characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    private static String md5Hex(@NonNull String src) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest md5 = MessageDigest.getInstance("MD5");

        md5.update(src.getBytes("utf-8"));

        byte[] b = md5.digest();

        int i;

        StringBuffer sb = new StringBuffer("");

        for (int offset = 0; offset < b.length; offset++) {

            i = b[offset];

            if (i < 0)

                i += 256;

            if (i < 16)

                sb.append("0");

            sb.append(Integer.toHexString(i));

        }

        return sb.toString();

    }

    public static boolean isBlank(@Nullable String text) {
        // The check trims and ignores case, so " NULL " counts as blank.
        return text == null || text.trim().isEmpty() || "null".equals(text.trim().toLowerCase(Locale.getDefault()));
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
