package com.allatia.shanqi.mvp.contract;

/**
 * 提取押金: what the refund screen and its presenter say to each other.
 */
public interface ExtractDepositContract {

    /**
     * Called once for every applyRefund, after a network failure as well.
     */
    interface IView {
        /** The refund request ended: true when the server took it. */
        void onRefundResult(boolean result);
    }
}
