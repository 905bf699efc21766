/*
 * Checks that the agreement screen loads the HTML asset bundled for each way it is opened. The
 * login screen's agreement link opens the user agreement, and an Intent with title and from extras
 * opens the recharge agreement. For each, the WebView's last loaded URL is compared, and that
 * asset is read to confirm it contains the expected heading.
 */
package com.allatia.shanqi.mvp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Scanner;

/** The user agreement opened from the login screen and the recharge agreement, both pages shipped with the app. */
public class UserAgreementActivityTest extends JobTestBase {

    @Test
    public void showsTheUserAndRechargeAgreements() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.user_agreement_textview).performClick();
        // The Intent the login screen started is replayed, so the screen gets exactly the extras
        // the link put in.
        UserAgreementActivity user = Robolectric.buildActivity(UserAgreementActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) user.findViewById(R.id.tvHeadTitle)).getText().toString());
        assertPage(user, "file:///android_asset/shanqi_useragreement.html", "用户协议");

        // The from value RECHARGE_AGREEMENT selects the recharge page, and title supplies the
        // heading text.
        Intent recharge = new Intent().putExtra("title", "充值协议").putExtra("from", "RECHARGE_AGREEMENT");
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, recharge).setup().get();
        assertPage(page, "file:///android_asset/recharge_agreement.html", "充值协议");
    }

    private static void assertPage(UserAgreementActivity screen, String url, String heading) throws Exception {
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        String html = new Scanner(screen.getAssets().open(url.substring("file:///android_asset/".length())), "UTF-8")
                .useDelimiter("\\A").next();
        assertTrue(html.contains(heading));
    }
}
