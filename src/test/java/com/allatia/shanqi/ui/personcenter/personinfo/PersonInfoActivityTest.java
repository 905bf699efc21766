/*
 * Runs personal-info flows against the test server: a rename through the nickname screen, a phone
 * change through the code-verification screen, and an empty nickname that is refused. Each child
 * screen is built from the intent the info screen started. Results are checked twice: on the info
 * screen after a pause and resume, and in the server's user/info answer. The phone change needs
 * the code the server issued, read back through server.lastCode once the countdown has begun.
 */
package com.allatia.shanqi.ui.personcenter.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.ReNameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Personal info, its rows changing the nickname and the phone number; an empty nickname is refused. */
public class PersonInfoActivityTest extends JobTestBase {

    @Test
    public void changesTheNicknameAndThePhone() throws Exception {
        loginAs("13800001201");
        ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class).setup();
        // Before any change, the phone row shows the number used to log in.
        assertEquals("13800001201", ((TextView) info.get().findViewById(R.id.tvPhone)).getText().toString());

        info.get().findViewById(R.id.layoutNickname).performClick();
        final ReNameActivity rename = Robolectric.buildActivity(ReNameActivity.class,
                shadowOf(info.get()).getNextStartedActivity()).setup().get();
        ((EditText) rename.findViewById(R.id.et_nikename)).setText("骑手小林");
        rename.findViewById(R.id.tvRight).performClick();
        // The rename screen finishes only after its save completes, so waiting here puts the
        // nickname save before the phone change begins.
        waitFor(() -> rename.isFinishing());

        info.get().findViewById(R.id.layoutPhone).performClick();
        final RePhoneNumActivity rephone = Robolectric.buildActivity(RePhoneNumActivity.class,
                shadowOf(info.get()).getNextStartedActivity()).setup().get();
        rephone.findViewById(R.id.bt_rephone).performClick();
        EditText phone = (EditText) rephone.findViewById(R.id.etPhoneNum);
        phone.setText("1380000");
        // settle lets queued work run after the text change, before the delete button is tapped.
        settle(50);
        rephone.findViewById(R.id.number_delete).performClick();
        // The delete button clears the whole field, not one character: seven digits go in and an
        // empty string comes out.
        assertEquals("", phone.getText().toString());
        phone.setText("13800001299");
        settle(50);
        final TextView getCode = (TextView) rephone.findViewById(R.id.tvGetCode);
        getCode.performClick();
        // The label switches to a countdown ending in "s" once the code request is answered; only
        // then does server.lastCode hold a code for this number.
        waitFor(() -> getCode.getText().toString().endsWith("s"));
        ((EditText) rephone.findViewById(R.id.etCode)).setText(server.lastCode("13800001299"));
        settle(50);
        rephone.findViewById(R.id.btStart).performClick();
        waitFor(() -> rephone.isFinishing());

        // The info screen is not rebuilt after its child screens finish, so pause and resume are
        // what make it show the new nickname and phone.
        info.pause().resume();
        assertEquals("骑手小林", ((TextView) info.get().findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("13800001299", ((TextView) info.get().findViewById(R.id.tvPhone)).getText().toString());
        JSONObject user = api("user/info", "userId", GlobalState.userId, "token", GlobalState.token).getJSONObject("resultContent");
        assertEquals("骑手小林", user.getString("nickname"));
        // The server keeps the phone number as the username, so the phone change is checked in
        // that field.
        assertEquals("13800001299", user.getString("username"));
    }

    @Test
    public void anEmptyNicknameIsNotSent() throws Exception {
        loginAs("13800001202");
        ReNameActivity rename = Robolectric.buildActivity(ReNameActivity.class).setup().get();
        // Tapping close before saving means the submit runs with an empty nickname field.
        rename.findViewById(R.id.close).performClick();
        settle(50);
        rename.findViewById(R.id.tvRight).performClick();
        // The refusal needs no server reply, but settle still runs any queued work before the
        // toast and the finishing state are read.
        settle(200);

        assertEquals("昵称不能为空噢！", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        // A fresh login's nickname on the server is still empty, which shows the empty name was
        // never sent.
        assertEquals("", api("user/info", "userId", GlobalState.userId, "token", GlobalState.token)
                .getJSONObject("resultContent").getString("nickname"));
    }
}
