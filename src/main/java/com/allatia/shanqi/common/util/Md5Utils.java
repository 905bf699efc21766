/*
 * Hashes a byte array with MD5 and returns the 32-character lowercase hex string, or null if any
 * exception occurs.
 */
package com.allatia.shanqi.common.util;

import java.security.MessageDigest;

public class Md5Utils {

  private Md5Utils() {

  }

  public static final String md5Hex(byte[] source) {
    String s = null;
    char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
        'e', 'f'};
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(source);
      byte tmp[] = md.digest();
      char str[] = new char[16 * 2];
      int k = 0;
      for (int i = 0; i < 16; i++) {
        byte byte0 = tmp[i];
        // The mask drops the sign bits that a negative byte carries after widening; for example,
        // 0xAB gives 'a' and then 'b'.
        str[k++] = hexDigits[byte0 >>> 4 & 0xf];
        str[k++] = hexDigits[byte0 & 0xf];
      }
      s = new String(str);
    } catch (Exception e) {
    }
    return s;
  }
}
