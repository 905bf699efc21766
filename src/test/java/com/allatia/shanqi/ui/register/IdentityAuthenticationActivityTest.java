/*
 * Tests the real-name screen: valid input finishes it, sets the identity state and opens the
 * deposit screen. Bad input is refused in stages. An empty name and a short number are caught on
 * the device with no request, while a wrong check digit is sent and refused by the server. Each
 * outcome is also checked in the server's user/info answer.
 */
package com.allatia.shanqi.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Real-name authentication, and the checks it makes before and after asking the server. */
public class IdentityAuthenticationActivityTest extends JobTestBase {

    @Test
    public void identityIsAuthenticatedThenTheDepositStepOpens() throws Exception {
        loginAs("13700130006");
        final IdentityAuthenticationActivity identity = Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get();
        // The name is padded with spaces, and the stored name must come back trimmed.
        fill(identity, " 张三 ", validId("13700130006"));
        identity.findViewById(R.id.btAuthentication).performClick();
        advanceUntil(identity::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalState.isIdentity);
        assertEquals("张三", GlobalState.realName);
        Intent next = shadowOf(identity).getNextStartedActivity();
        // After authentication the deposit-recharge screen opens next.
        assertEquals(RechargeDepositActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(api("user/info", "token", GlobalState.token).getJSONObject("resultContent").getBoolean("isIdentity"));
    }

    @Test
    public void emptyNameShortNumberAndWrongCheckDigitAreRefused() throws Exception {
        loginAs("13700130007");
        final IdentityAuthenticationActivity identity = Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get();
        fill(identity, "", validId("13700130007"));
        identity.findViewById(R.id.btAuthentication).performClick();
        // These refusals happen on the device, so the toast is read right after the click without
        // advancing.
        assertEquals(identity.getString(R.string.first_input_04), ShadowToast.getTextOfLatestToast());

        // Fourteen digits are too short for the number check.
        fill(identity, "李四", "11010519900101");
        identity.findViewById(R.id.btAuthentication).performClick();
        assertEquals(identity.getString(R.string.first_input_05), ShadowToast.getTextOfLatestToast());

        String id = validId("13700130007");
        // Only the last, eighteenth character changes, and it always differs from the original: a
        // '1' becomes '2' and anything else becomes '1', so an 'X' becomes '1'.
        fill(identity, "李四", id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1'));
        identity.findViewById(R.id.btAuthentication).performClick();
        // This refusal comes back from the server, so the test waits for the toast.
        advanceUntil(() -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(identity.isFinishing());
        assertFalse(GlobalState.isIdentity);
        assertFalse(api("user/info", "token", GlobalState.token).getJSONObject("resultContent").getBoolean("isIdentity"));
    }

    /**
     * Both fields are overwritten on each call, so one case's text never carries into the next.
     */
    private static void fill(IdentityAuthenticationActivity identity, String name, String number) {
        ((EditText) identity.findViewById(R.id.etName)).setText(name);
        ((EditText) identity.findViewById(R.id.etIDCard)).setText(number);
    }
}
