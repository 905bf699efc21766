package com.allatia.shanqi.ui.personcenter.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.model.constant.GlobalState;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Steps the money tests share (no tests of its own). */
public final class WalletSteps extends JobTestBase {

    private WalletSteps() {
    }

    /** Pays the deposit the way a user's payment reaches the server: an order, then the Alipay stand-in set paid. */
    public static void payDeposit(String token) throws Exception {
        String orderInfo = api("wallet/depositPay", "memberId", GlobalState.userId, "method", "alipay", "token", token)
                .getJSONObject("resultContent").getString("orderInfo");
        PayTask.setPaid(true);
        try {
            assertEquals("9000", new PayTask(null).payV2(orderInfo, true).get("resultStatus"));
        } finally {
            PayTask.setPaid(false);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds (the wallet posts its work delayed). */
    public static void advanceUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1500);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
