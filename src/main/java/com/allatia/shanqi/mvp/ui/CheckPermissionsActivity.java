/*
 * Asks at runtime for location, storage and phone-state permissions each time the screen resumes,
 * until the user refuses. On resume the listed permissions are narrowed to those not yet granted
 * or flagged for a rationale, and only those are requested. If any reply is a refusal, a dialog
 * offers to open this app's settings page or to close the activity, and shouldRequest goes false
 * so later resumes stop asking.
 */
package com.allatia.shanqi.mvp.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsActivity extends BaseAppComActivity implements
    ActivityCompat.OnRequestPermissionsResultCallback {

  private static final int REQUEST_PERMISSIONS = 0;

  /**
   * Turned off after a refusal, so later resumes, such as returning from the settings page, do not
   * ask again.
   */
  private boolean shouldRequest = true;

  /**
   * Protected and non-final, so a subclass can replace the list before onResume runs.
   */
  @NonNull
  protected String[] requiredPermissions = {
      Manifest.permission.ACCESS_COARSE_LOCATION,//网络定位
      Manifest.permission.ACCESS_FINE_LOCATION,//gps
      Manifest.permission.WRITE_EXTERNAL_STORAGE,//写存储
      Manifest.permission.READ_EXTERNAL_STORAGE,//读存储
      Manifest.permission.READ_PHONE_STATE//电话
  };

  @Override
  protected void onResume() {
    super.onResume();
    if (shouldRequest) {
      requestPermissions(requiredPermissions);
    }
  }

  private void requestPermissions(@NonNull String... permissions) {
    List<String> deniedPermissions = findDeniedPermissions(permissions);
    if (deniedPermissions != null && deniedPermissions.size() > 0) {
      // Request code 0 marks the reply; e.g. coarse location granted and fine refused sends only
      // ACCESS_FINE_LOCATION.
      ActivityCompat.requestPermissions(this,
          deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_PERMISSIONS);
    }
  }

  @NonNull
  private List<String> findDeniedPermissions(@NonNull String[] permissions) {
    List<String> denyPermissions = new ArrayList<>();
    for (String value : permissions) {
      // A permission is listed if it is not granted, or if the system says a rationale should be
      // shown even when it is.
      if (ContextCompat.checkSelfPermission(this, value) != PackageManager.PERMISSION_GRANTED
          || ActivityCompat.shouldShowRequestPermissionRationale(this, value)) {
        denyPermissions.add(value);
      }
    }
    return denyPermissions;
  }

  private boolean allGranted(@NonNull int[] grantResults) {
    boolean allGranted = true;
    // Stops at the first refusal; an empty array, as when the request is interrupted, counts as
    // all granted.
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        allGranted = false;
        break;
      }
    }
    return allGranted;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      @NonNull int[] grantResults) {
    if (requestCode == REQUEST_PERMISSIONS) {
      if (allGranted(grantResults)) {
        //全部允许
      } else {
        showPermissionDialog();
        shouldRequest = false;
      }
    }
  }

  private void showPermissionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("权限");
    builder.setMessage("权限1");
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        finish();
      }
    });
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        openAppSettings();
      }
    });
    // Back cannot dismiss the dialog, so the user must choose: cancel finishes this activity,
    // confirm opens settings.
    builder.setCancelable(false);
    builder.show();
  }

  private void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The package URI points the settings screen at this app's own details page.
    intent.setData(Uri.parse("package:" + getPackageName()));
    startActivity(intent);
  }
}
