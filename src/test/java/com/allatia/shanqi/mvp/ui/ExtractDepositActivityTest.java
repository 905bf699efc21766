/*
 * Pays a deposit for a fresh user and opens the refund screen. Without a reason the grey button
 * only shows a toast and the deposit stays; choosing a reason shows the red button, which refunds
 * through the backend. The final dialog's button closes the screen. Deposit state is read from the
 * backend's user info each time, not from the app.
 */
package com.allatia.shanqi.mvp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.personcenter.wallet.WalletSteps;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The deposit refund with a reason. */
public class ExtractDepositActivityTest extends JobTestBase {

    @Test
    public void refundWithAReasonEndsTheDeposit() throws Exception {
        loginAs("13700130008");
        // Gives the user a deposit to refund.
        WalletSteps.payDeposit(GlobalState.token);
        final ExtractDepositActivity extract = Robolectric.buildActivity(ExtractDepositActivity.class).setup().get();
        View red = extract.findViewById(R.id.extract_red);
        View gray = extract.findViewById(R.id.extract_gray);
        // The red button stays hidden until a reason is chosen.
        assertEquals(View.GONE, red.getVisibility());

        // No reason yet: the grey button only asks for one.
        gray.performClick();
        assertEquals("你还没告诉小闪离开的原因呢！", ShadowToast.getTextOfLatestToast());
        // The grey button sent nothing, so the backend still reports a deposit.
        assertTrue(userInfo("isDeposit"));

        // Runs pending main-thread work before tapping a reason.
        ShadowLooper.idleMainLooper();
        extract.findViewById(R.id.tv_03).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, red.getVisibility());
        red.performClick();
        // The refund request is asynchronous; the success dialog appearing marks its end.
        advanceUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("押金退款成功", ShadowToast.getTextOfLatestToast());
        assertFalse(userInfo("isDeposit"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The success dialog's button finishes the refund screen.
        done.findViewById(R.id.btCall).performClick();
        assertTrue(extract.isFinishing());
    }

    /**
     * Reads a boolean flag from the backend's user info for the logged-in token.
     */
    private static boolean userInfo(String key) throws Exception {
        return api("user/info", "token", GlobalState.token).getJSONObject("resultContent").getBoolean(key);
    }
}
