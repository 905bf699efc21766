/*
 * Tests the wallet screen against the test server's wallet and user data. A recharge through the
 * Alipay PayTask is tried once unpaid, then paid, and only the paid try may change the server
 * balance. A deposit refund goes through the confirm dialog, and a refund during a ride started by
 * a scan is refused. PayTask.setPaid is a static switch, so each test that turns it on turns it
 * off again in a finally block.
 */
package com.allatia.shanqi.ui.personcenter.wallet;

import static com.allatia.shanqi.ui.personcenter.wallet.WalletSteps.payDepositInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The wallet's balance, recharge options, recharge through the Alipay stand-in, and the deposit refund. */
public class MyWalletActivityTest extends JobTestBase {

    @Test
    public void rechargeCreditsTheBalanceOnlyOnceThePaymentIsMade() throws Exception {
        loginAs("13700130001");
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
        final MyWalletActivity wallet = controller.get();
        final TextView tile = (TextView) wallet.findViewById(R.id.tv03);
        final TextView balance = (TextView) wallet.findViewById(R.id.tvMoney);
        // The recharge options come from the server, so the test waits until their container is
        // visible before reading the tile and the balance.
        advanceUntil(() -> wallet.findViewById(R.id.recharge_money).getVisibility() == View.VISIBLE);
        assertEquals("充50元送5元", tile.getText().toString());
        assertEquals("0.0", balance.getText().toString());

        tile.performClick();
        // With setPaid still off, this payment fails and the server balance stays at 0.0.
        wallet.findViewById(R.id.aliPay).performClick();
        advanceUntil(() -> wallet.getString(R.string.payment_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0.0, serverWallet().getDouble("balance"), 0.001);

        PayTask.setPaid(true);
        try {
            wallet.findViewById(R.id.aliPay).performClick();
            advanceUntil(() -> wallet.getString(R.string.payment_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Resetting here keeps a failed assertion from leaving payments marked paid for later
            // tests.
            PayTask.setPaid(false);
        }
        // 50 paid plus the 5 bonus gives 55.0 on the server, compared with a 0.001 tolerance.
        assertEquals(55.0, serverWallet().getDouble("balance"), 0.001);
        // The screen shows the new balance only after pause and resume, so the test waits for the
        // text rather than asserting at once.
        controller.pause().resume();
        advanceUntil(() -> "55.0".equals(balance.getText().toString()));
    }

    @Test
    public void depositIsRefundedAfterTheConfirmDialog() throws Exception {
        loginAs("13700130002");
        payDepositInApp();
        final MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final TextView getMoney = (TextView) wallet.findViewById(R.id.tvGetMoney);
        final TextView deposit = (TextView) wallet.findViewById(R.id.tvDeposit);
        // 299.0 is the deposit that payDepositInApp paid.
        advanceUntil(() -> "299.0元".equals(deposit.getText().toString()));
        assertEquals("提取押金", getMoney.getText().toString());
        getMoney.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btSure).performClick();
        // The button label flips back to the recharge-deposit text once the refund finishes.
        advanceUntil(() -> "充值押金".equals(getMoney.getText().toString()));
        assertEquals("押金退款成功", ShadowToast.getTextOfLatestToast());
        // After the refund the amount is shown with a space before the unit, unlike the 299.0 form
        // before it; both are asserted as shown.
        assertEquals("0.0 元", deposit.getText().toString());
        assertFalse(api("user/info", "token", GlobalState.token).getJSONObject("resultContent").getBoolean("isDeposit"));
    }

    @Test
    public void depositRefundIsRefusedWhileRiding() throws Exception {
        String phone = "13700130011";
        loginAs(phone);
        // Identity is authenticated through the API with validId rather than through the screen.
        api("user/identityAuth", "userId", GlobalState.userId, "identityNumber", validId(phone), "name", "钱包", "token", GlobalState.token);
        payDepositInApp();
        // Every media source gets an empty MediaInfo, so ShadowMediaPlayer can prepare any source
        // the unlock plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the unlock voice
        final CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A scanned bike URL goes straight to the decode handler, and the scan screen finishes
        // once the unlock goes through.
        scan.handleDecode("http://www.rideshare.example/bike?sid=10008");
        advanceUntil(scan::isFinishing);
        try {
            // orderStatus "cycling" confirms a ride is running before the wallet opens.
            assertEquals("cycling", GlobalState.orderStatus);
            final MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
            final TextView getMoney = (TextView) wallet.findViewById(R.id.tvGetMoney);
            advanceUntil(() -> "299.0元".equals(((TextView) wallet.findViewById(R.id.tvDeposit)).getText().toString()));
            getMoney.performClick();
            assertEquals("预约及骑行状态下不能提取押金", ShadowToast.getTextOfLatestToast());
            // The refusal happens at once with no confirm dialog, so the toast is read right after
            // the click without advancing.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(api("user/info", "token", GlobalState.token).getJSONObject("resultContent").getBoolean("isDeposit"));
        } finally {
            // The ride is force-returned by its order sn even if an assertion failed, so the rider
            // is not left riding.
            api("order/forceReturn", "sn", GlobalState.orderSn, "token", GlobalState.token);
        }
    }

    /**
     * Reads the balance straight from the server, apart from anything the screen shows.
     */
    private JSONObject serverWallet() throws Exception {
        return api("wallet/balance", "token", GlobalState.token).getJSONObject("resultContent");
    }
}
