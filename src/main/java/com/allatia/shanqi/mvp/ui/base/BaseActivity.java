package com.allatia.shanqi.mvp.ui.base;

/**
 * 无加载框需求的页面基类。
 */
public class BaseActivity extends BaseAppComActivity {
}
