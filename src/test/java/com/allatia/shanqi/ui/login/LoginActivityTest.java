package com.allatia.shanqi.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.register.IdentityAuthenticationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and SMS code from the not-logged-in centre; its input and code errors. */
public class LoginActivityTest extends JobTestBase {

    /**
     * A new number logs in, the server knows the user, and identity authentication opens next.
     */
    @Test
    public void logsInWithTheSmsCodeAndOpensIdentityNext() throws Exception {
        loginAs("13800001001");

        assertEquals("13800001001", GlobalState.phone);
        // After login the member id and user id hold the same value.
        assertEquals(GlobalState.memberId, GlobalState.userId);
        JSONObject info = api("user/info", "userId", GlobalState.userId, "token", GlobalState.token);
        assertEquals("200", info.getString("resultCode"));
        assertEquals("13800001001", info.getJSONObject("resultContent").getString("username"));
        // a new user has no identity yet: the login opens its authentication
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IdentityAuthenticationActivity.class.getName(), next.getComponent().getClassName());

        // a number whose second digit is 9 logs in too
        loginAs("19900001001");
        assertEquals("19900001001", GlobalState.phone);
    }

    /**
     * Bad input never reaches the server, and a wrong code leaves the user logged out.
     */
    @Test
    public void refusesABadPhoneAndAWrongCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.etPhoneNum);
        EditText code = (EditText) login.findViewById(R.id.etCode);
        TextView getCode = (TextView) login.findViewById(R.id.tvGetCode);

        // no phone: no code is asked for
        getCode.performClick();
        assertEquals(login.getString(R.string.first_input_02), ShadowToast.getTextOfLatestToast());
        // Still enabled: no countdown started.
        assertTrue(getCode.isEnabled());

        // a short phone with a code typed: the login is not posted
        phone.setText("1380000");
        code.setText("1234");
        login.findViewById(R.id.btStart).performClick();
        assertEquals(login.getString(R.string.first_input_02), ShadowToast.getTextOfLatestToast());
        // No code recorded for the short number means no SMS was requested.
        assertNull(server.lastCode("1380000"));

        // a wrong SMS code: the server refuses it and the user stays logged out
        phone.setText("13800001002");
        getCode.performClick();
        // Waits both for the code to be recorded and for the countdown, whose text ends in "s".
        waitFor(() -> server.lastCode("13800001002") != null && getCode.getText().toString().endsWith("s"));
        // Chooses a code that always differs from the one sent.
        code.setText(server.lastCode("13800001002").equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btStart).performClick();
        waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(GlobalState.isLogin);
        assertFalse(login.isFinishing());
        // user/info answers 500 for what the failed login left in the global state.
        assertEquals("500", api("user/info", "userId", GlobalState.userId, "token", GlobalState.token).getString("resultCode"));
    }
}
