/*
 * Callback contract with one method that receives the clicked View.
 */
package com.allatia.shanqi.common.util;

import android.view.View;

public interface DoubleClickListener2 {
  void onCheckDoubleClick(View v);
}
