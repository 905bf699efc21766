/*
 * Base activity for the app's pages. In onCreate it sets two context fields to this activity and
 * opens the private "config" preferences. It keeps at most one loading dialog in loadingDialog,
 * and the alias methods all go through showLoading and dismissLoading. openActivity starts a page
 * by class.
 */
package com.allatia.shanqi.mvp.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.allatia.shanqi.common.util.LoadingDialog;

/**
 * 页面基类：Context、偏好设置、加载框和页面跳转。
 */
public class BaseAppComActivity extends AppCompatActivity {

    /**
     * Both fields point to this activity after onCreate and are null before it runs.
     */
    protected Context mContext;
    protected Context context;
    protected SharedPreferences preferences;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = context = this;
        // One "config" preferences file, shared by every page built on this base.
        preferences = getSharedPreferences("config", MODE_PRIVATE);
    }

    public void showLoading(String msg) {
        // Any previous dialog is dismissed before the field is replaced, so an earlier dialog is
        // not left on screen without a reference.
        dismissLoading();
        loadingDialog = LoadingDialog.createLoadingDialog(this, msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void dismissLoading() {
        // Does nothing if no dialog was ever created or it is already gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog(String msg) {
        showLoading(msg);
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    public void openActivity(Context from, Class<?> target) {
        // The intent sets no new-task flag, which Android requires when starting from a
        // non-activity context, so pass an Activity as from.
        from.startActivity(new Intent(from, target));
    }
}
