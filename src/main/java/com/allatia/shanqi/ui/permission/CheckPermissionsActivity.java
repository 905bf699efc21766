/*
 * Requests location, storage and phone-state permissions each time the activity resumes, asking
 * only for those the filter selects. The system reports back through onRequestPermissionsResult.
 * If any result is not granted, a non-cancelable dialog lets the user either leave, which finishes
 * the activity, or open this app's system settings page. Checking is then switched off, so later
 * resumes do not prompt again.
 */
package com.allatia.shanqi.ui.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsActivity extends BaseAppComActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Protected and non-final, so a subclass can assign a different list before onResume runs.
     */
    @NonNull
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private static final int permissionRequestCode = 0;
    /**
     * Starts true and is set false only after a denial, and nothing shown sets it back.
     */
    private boolean shouldCheckPermissions = true;

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldCheckPermissions)
            requestPermissions(permissions);       // 请求权限
    }

    /**
     * 请求尚未授予的权限
     */
    private void requestPermissions(@NonNull String... permissions) {

        // The filter always returns a list, possibly empty. When it is empty, no system request is
        // made.
        List<String> deniedPermissions = filterDeniedPermissions(permissions);

        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), permissionRequestCode);
        }
    }


    /**
     * 过滤权限
     *
     * @param permissions 先假设要regist的权限
     * @return 真正需要regist的权限[过滤掉已经granted，并且不需要提示的权限]
     */
    @NonNull
    private List<String> filterDeniedPermissions(@NonNull String[] permissions) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {

            int hasPermission = ContextCompat.checkSelfPermission(this, permission);
            //不允许
            if (hasPermission != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                permissionList.add(permission);
            }

        }
        return permissionList;
    }

    private boolean allGranted(@NonNull int[] grantResults) {

        boolean hasAllGranted = true;
        // An empty results array leaves the flag true, so a request returned with no results shows
        // no dialog.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hasAllGranted = false;
                break;
            }
        }

        return hasAllGranted;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == permissionRequestCode)                   //请求码
        {
            //只要有一个没有regist成功，就提示用户必须 去系统 regist应用权限
            if (!allGranted(grantResults)) {
                showPermissionDialog();     // 手动regist权限
                // Cleared so that onResume, which runs again when the user comes back from the
                // settings page, does not start another request.
                shouldCheckPermissions = false;
            }
        }
    }


    //开启权限的提示框
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限");
        builder.setMessage("权限1");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the negative button closes this screen.
                finish();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        // Back and outside taps cannot dismiss the dialog, so one of the two buttons must be
        // chosen.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 打开应用设置
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the details page at this app rather than a general settings
        // list.
        intent.setData(Uri.parse("package:" + getPackageName()));           //获取应用的包名

        startActivity(intent);
    }

}
