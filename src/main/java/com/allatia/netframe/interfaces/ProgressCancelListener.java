package com.allatia.netframe.interfaces;

/**
 * 类    名：ProgressCancelListener
 * 简    述：接口回调取消进度
 */
public interface ProgressCancelListener {
    /**
     * Called to stop an in-flight request when its progress indicator is cancelled.
     */
    public void onCancelProgress();
}
