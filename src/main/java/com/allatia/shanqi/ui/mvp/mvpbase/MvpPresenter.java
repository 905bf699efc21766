package com.allatia.shanqi.ui.mvp.mvpbase;

import com.allatia.shanqi.mvp.base.BasePresenter;

/**
 * Presenter base of the ui.mvp screens: the view they are attached to (getView() is null once
 * detached). The screens' base is mvp.base.BaseMvpActivity, so this is its BasePresenter.
 */
public class MvpPresenter<V> extends BasePresenter<V> {
}
