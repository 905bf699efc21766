package com.allatia.shanqi.ui.mvp.mvpbase;

/**
 * Base type of the MVP screens' view contracts (MainView).
 */
public interface MvpView {
}
