/*
 * Checks the personal centre after a real login through loginAs. Its user-info load fills the
 * phone, coupon and balance fields. Its entries start the expected screens, and a comma-decimal
 * locale changes only the decimal separator of the balance. A second test plants an expired token
 * and checks the forced logout: the toast, the cleared login flag, the not-logged-in centre being
 * started and the token removed from the "config" preferences.
 */
package com.allatia.shanqi.ui.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.SettingsActivity;
import com.allatia.shanqi.ui.login.PersonalNoLoginActivity;
import com.allatia.shanqi.ui.personcenter.personinfo.PersonInfoActivity;
import com.allatia.shanqi.ui.register.IdentityAuthenticationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** The personal centre shows the user's info and steps and opens its entries; an invalid token logs out. */
public class PersonalCenterActivityTest extends JobTestBase {

    @Test
    public void showsTheProfileAndStepsAndOpensItsEntries() throws Exception {
        loginAs("13800001101");
        final PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        final TextView phone = (TextView) center.findViewById(R.id.tvPhoneNum);
        // The fields are filled only after the user-info request answers.
        waitFor(() -> phone.getText().length() > 0);

        // The middle four digits are masked: 13800001101 becomes "138" + "****" + "1101".
        assertEquals("138****1101", phone.getText().toString());
        // The expected coupon count comes from the backend's user-info for the same userId and
        // token.
        String coupons = api("user/info", "userId", GlobalState.userId, "token", GlobalState.token)
                .getJSONObject("resultContent").getString("couponCount");
        assertEquals(coupons + "张", ((TextView) center.findViewById(R.id.mycouponcount)).getText().toString());
        // A new user's balance reads "0.0元".
        assertEquals("0.0元", ((TextView) center.findViewById(R.id.tvDistance)).getText().toString());
        // no identity yet: the steps bar shows and leads to the identity authentication
        View steps = center.findViewById(R.id.layoutStep);
        assertEquals(View.VISIBLE, steps.getVisibility());
        steps.performClick();
        // Without an identity, the steps bar leads to identity authentication.
        assertEquals(IdentityAuthenticationActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        center.findViewById(R.id.ivHead).performClick();
        assertEquals(PersonInfoActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        center.findViewById(R.id.layoutSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // under a comma-decimal locale the rounded figures still read back, and the profile shows
        Locale before = Locale.getDefault();
        // Restored in the finally block, so later tests run under the old default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityController<PersonalCenterActivity> german = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
            final TextView balance = (TextView) german.get().findViewById(R.id.tvDistance);
            waitFor(() -> balance.getText().length() > 0);
            // The same balance is written with a comma under the German locale.
            assertEquals("0,0元", balance.getText().toString());
            // once closed, the screen leaves the application's list of open screens
            List<?> screens = (List<?>) field(FlashBikeApplication.getInstance(), "activities");
            assertTrue(screens.contains(german.get()));
            // Destroying the screen fires onActivityDestroyed, which takes it out of the list.
            german.destroy();
            assertFalse(screens.contains(german.get()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void anInvalidTokenLogsOut() throws Exception {
        loginAs("13800001102");
        // Overwritten after the login, so the screen's next user-info load is refused.
        GlobalState.token = "expired";
        final PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The screen finishes itself once the refusal has been handled.
        waitFor(() -> center.isFinishing());

        assertEquals("账号在别处登录，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalState.isLogin);
        assertEquals(PersonalNoLoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // the stored login is cleared, the guide flag kept
        assertFalse(center.getSharedPreferences("config", Context.MODE_PRIVATE).contains("token"));
        // The "guidestated" flag must stay true while the login entries are cleared.
        assertTrue(center.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("guidestated", false));
    }
}
