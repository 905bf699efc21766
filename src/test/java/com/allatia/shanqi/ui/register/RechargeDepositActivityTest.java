/*
 * Drives the deposit screen and the Zhima authorisation screen under Robolectric, and checks each
 * outcome on the server through api calls as well as on screen. The deposit test relies on
 * payments answering unpaid until a test turns paying on, and it turns paying off again itself.
 * The authorisation test takes the page address out of the intent the deposit screen starts and
 * feeds callback addresses straight to the authorisation screen's WebViewClient. userInfo asks the
 * server again on every call, so the waits see the flags change as the server records them.
 */
package com.allatia.shanqi.ui.register;

import static com.allatia.shanqi.ui.personcenter.wallet.WalletSteps.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying the deposit through the billing stand-ins, and the Zhima credit authorisation page. */
public class RechargeDepositActivityTest extends JobTestBase {

    @Test
    public void depositIsPaidOnlyWhenTheStandInPays() throws Exception {
        loginAs("13700130004");
        final RechargeDepositActivity deposit = Robolectric.buildActivity(RechargeDepositActivity.class).setup().get();
        final TextView money = (TextView) deposit.findViewById(R.id.tvMoney);
        // Waiting for 299.00 makes sure the screen has shown the deposit amount before any payment
        // button is used.
        advanceUntil(() -> "299.00".equals(money.getText().toString()));

        clickText(deposit, "支付宝支付");
        // With paying off, the first payment must end in the payment-failure toast, leave
        // isDeposit false on the server and keep the screen open.
        advanceUntil(() -> deposit.getString(R.string.payment_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(userInfo().getBoolean("isDeposit"));
        assertFalse(deposit.isFinishing());

        // The switch is static and shared by every test in the run, so the finally below turns it
        // off again even if the wait fails.
        WXAPIFactory.setPaid(true);
        try {
            clickText(deposit, "微信支付");
            advanceUntil(() -> userInfo().getBoolean("isDeposit"));
        } finally {
            WXAPIFactory.setPaid(false);
        }
        // The first entry on page 1 of the wallet details must name WeChat as the payment method.
        assertEquals("微信", api("wallet/details", "pageNumber", "1", "token", GlobalState.token)
                .getJSONArray("resultContent").getJSONObject(0).getString("method"));
    }

    @Test
    public void zhimaAuthorisationComesBackThroughTheCallbackAddress() throws Exception {
        loginAs("13700130005");
        // Clears intents started earlier in the test, so the wait below can only be met by an
        // activity the deposit screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RechargeDepositActivity deposit = Robolectric.buildActivity(RechargeDepositActivity.class).setup().get();
        deposit.findViewById(R.id.zmxy).performClick();
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(deposit);
        advanceUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(ZmxyActivity.class.getName(), opened.getComponent().getClassName());
        // The authorisation page address travels in the url extra, and callbackOf builds the
        // callback addresses from its params= part.
        String page = opened.getStringExtra("url");

        // A forged callback (wrong sign) is refused.
        ZmxyActivity refused = Robolectric.buildActivity(ZmxyActivity.class, opened).setup().get();
        // replaceAll drops everything from sign= to the end and puts sign=forged there, so the
        // params stay as sent but the signature does not match.
        navigate(refused, callbackOf(page).replaceAll("sign=.*", "sign=forged"));
        advanceUntil(refused::isFinishing);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(userInfo().getBoolean("zmCredit"));

        // The page's redirect to the callback address is intercepted and the authorisation submitted.
        final ZmxyActivity zmxy = Robolectric.buildActivity(ZmxyActivity.class, opened).setup().get();
        // A second activity is built from the same intent, so the refused one, already finishing,
        // plays no part in the accepted path.
        assertEquals("芝麻信用身份授权", ((TextView) zmxy.findViewById(R.id.tvHeadTitle)).getText().toString());
        navigate(zmxy, callbackOf(page));
        advanceUntil(zmxy::isFinishing);
        assertTrue(GlobalState.zmCredit);
        // The flag and the score of 600 must both be set in GlobalState, and the flag must also be
        // stored on the server.
        assertEquals(600, GlobalState.zmScore);
        assertTrue(userInfo().getBoolean("zmCredit"));
    }

    /** The address the stand-in's authorisation page sends the browser to. */
    private static String callbackOf(String page) {
        String query = page.substring(page.indexOf("params="));
        return "http://www.rideshare.example/zmxy?" + query;
    }

    private static void navigate(ZmxyActivity activity, String url) {
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Calls the screen's WebViewClient directly, as the WebView would for a redirect; true
        // means the client handled the address itself instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    private static JSONObject userInfo() throws Exception {
        // Each call reads the user from the server anew, which the waiting conditions above depend
        // on to see isDeposit and zmCredit change.
        return api("user/info", "token", GlobalState.token).getJSONObject("resultContent");
    }
}
