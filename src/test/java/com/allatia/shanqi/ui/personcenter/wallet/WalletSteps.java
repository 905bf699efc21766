package com.allatia.shanqi.ui.personcenter.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;

import org.robolectric.Robolectric;


/** Steps the money tests share (no tests of its own). */
public final class WalletSteps extends JobTestBase {

    private WalletSteps() {
    }

    /** Pays the deposit the way a user's payment reaches the server: an order, then the Alipay stand-in set paid. */
    public static void payDeposit(String token) throws Exception {
        // The order must come from the server first; its orderInfo is what gets paid.
        String orderInfo = api("wallet/depositPay", "memberId", GlobalState.userId, "method", "alipay", "token", token)
                .getJSONObject("resultContent").getString("orderInfo");
        PayTask.setPaid(true);
        try {
            // Any result status other than "9000" fails the step.
            assertEquals("9000", new PayTask(null).payV2(orderInfo, true).get("resultStatus"));
        } finally {
            // The paid flag is static and is reset even when the assertion fails.
            PayTask.setPaid(false);
        }
    }

    /** Pays the deposit in the app: the deposit screen's Alipay button with the stand-in set paid. */
    public static void payDepositInApp() throws Exception {
        final RechargeDepositActivity deposit = Robolectric.buildActivity(RechargeDepositActivity.class).setup().get();
        // The flag is set before the screen loads, and the finally block clears it, whatever the
        // waits do.
        PayTask.setPaid(true);
        try {
            // Pays only after the amount has loaded, so the click pays 299.00.
            advanceUntil(() -> "299.00".equals(((TextView) deposit.findViewById(R.id.tvMoney)).getText().toString()));
            clickText(deposit, "支付宝支付");
            advanceUntil(deposit::isFinishing);
        } finally {
            PayTask.setPaid(false);
        }
        // The app must have recorded the deposit locally, not just finished the screen.
        assertTrue(GlobalState.isDeposit);
    }

    /** Clicks the view that shows the text (for buttons the code does not look up). */
    public static void clickText(Activity activity, String text) {
        // Searches the activity's whole window depth first and clicks the first view whose text
        // matches.
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view " + text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        // The text must match whole and exactly; a partial match is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match, and clickText then fails with the text in its message.
        return null;
    }
}
