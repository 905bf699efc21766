/*
 * Status bar helpers for an Activity's window. setMiuiDarkMode sets a vendor window flag through
 * reflection and reports whether that worked. setStatusBar turns on the standard
 * translucent-status window flag. Because setTranslucentStatus is an instance method, setStatusBar
 * calls it through a throwaway instance.
 */
package com.allatia.shanqi.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * description: 状态栏处理
 */

public class StatusBarUtils {
  /**
   * 设置MIUI状态栏黑色字体图标
   * @return 是否设置成功
   */
  public static boolean setMiuiDarkMode(@NonNull Activity acticity, boolean darkmode) {
    boolean result = true;
    Class<? extends Window> clazz = acticity.getWindow().getClass();
    try {
      // On a framework without this class, field or method, the code lands in the catch and
      // returns false, with no change made.
      Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
      Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
      int darkModeFlag = field.getInt(layoutParams);
      Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
      // setExtraFlags takes a value and a mask. The mask is always the dark-mode flag, so passing
      // the flag sets it and passing 0 clears it.
      extraFlagField.invoke(acticity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }


  /**
   * 设置状态栏透明
   */
  @TargetApi(19)
  protected void setTranslucentStatus(@NonNull Activity activity, boolean on) {
    Window win = activity.getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    if (on) {
      // Sets or clears only this bit and leaves the other window flags as they were.
      winParams.flags |= bits;
    } else {
      winParams.flags &= ~bits;
    }
    win.setAttributes(winParams);
  }

  /**
   * 沉浸式状态栏(状态栏透明)
   */
  public static void setStatusBar(@NonNull Activity activity) {
    new StatusBarUtils().setTranslucentStatus(activity, true);
  }
}
