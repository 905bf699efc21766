/*
 * Logging facade in which every entry point ends in an empty log method, so no call prints
 * anything, whatever debug holds.
 */
package com.allatia.shanqi.common.util;

public class LogUtils {
  public static boolean debug = false;

  public static void log(String message){
  }

  public static void log(String tag, String message){
  }

  public static void logWithTag(String tag, String message){
    log(tag, message);
  }

  public static void d(String tag, String message){
    log(tag, message);
  }

  public static void debug(String message){
    log(message);
  }
}
