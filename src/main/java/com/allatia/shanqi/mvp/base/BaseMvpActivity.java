/*
 * Base activity for screens that pair with a presenter. onCreate sets the layout from getLayoutId,
 * binds views with ButterKnife, creates the presenter through createPresenter, attaches this
 * activity to it and then calls initViews, so subclasses supply those three methods and find both
 * views and presenter ready in initViews. onDestroy detaches and drops the presenter. It also
 * keeps one loading dialog at a time and adds small helpers for starting activities.
 */
package com.allatia.shanqi.mvp.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import butterknife.ButterKnife;

import com.allatia.shanqi.common.util.LoadingDialog;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

/**
 * MVP模式BaseActivity
 */
public abstract class BaseMvpActivity<V, T extends BasePresenter<V>> extends BaseAppComActivity {

  /**
   * Request codes available to subclasses for activity results.
   */
  protected static final int REQUEST_CODE_PRIMARY = 101;
  protected static final int REQUEST_CODE_SECONDARY = 102;
  @Nullable
  protected T presenter;
  @Nullable
  public Dialog loadingDialog = null;//网络加载对话框
  private AlertDialog alertDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    ButterKnife.bind(this);
    // 初始化Presenter
    presenter = createPresenter();
    presenter.attachView(this);
    // 初始化View
    initViews(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The presenter is detached and then nulled, so code running after destroy sees no presenter.
    if (presenter != null) {
      presenter.detachView();
      presenter = null;
    }
  }

  @Override
  public void showLoading(String msg) {
    if (loadingDialog != null) {
      // The old dialog is dismissed before it is dropped, so a second showLoading before
      // hideLoading replaces the first one on screen.
      loadingDialog.dismiss();
      loadingDialog = null;
    }
    loadingDialog = LoadingDialog.createLoadingDialog(this, msg);
    loadingDialog.show();
  }

  @Override
  public void hideLoading() {
    // Dismisses but keeps the reference; the next showLoading dismisses it again and creates a
    // fresh dialog.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  /** The loading dialog under the names the ui.mvp screens call (they use showLoading/hideLoading for other work). */
  public void showProgressDialog(String msg) {
    showLoading(msg);
  }

  /**
   * Same effect as hideLoading.
   */
  public void dismissProgressDialog() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  public void launch(Intent intent) {
    startActivity(intent);
  }

  /**
   * Starts target with a plain explicit intent carrying no extras.
   */
  public void launchActivity(Context context, Class<?> target) {
    startActivity(new Intent(context, target));
  }

  protected abstract int getLayoutId();

  protected abstract void initViews(Bundle savedInstanceState);

  protected abstract T createPresenter();
}
