/*
 * Fills in name and number on the campus authentication screen. Submitting is refused while the
 * school or the photos are missing. Both card photos are supplied through the picker, whose result
 * is fed back to the screen, and a school is chosen from the list screen. After that the request
 * goes through: the backend records campus auth as "2", and the confirm dialog leads back to
 * MainActivity. The screen keeps its state across the steps, so they run in order on one
 * controller.
 */
package com.allatia.shanqi.mvp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.main.MainActivity;

import io.valuesfeng.picker.PickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Teacher/student authentication with the school chosen on its list and the two card photos. */
public class TeaAndStuAuthenticationActivityTest extends JobTestBase {

    @Test
    public void campusAuthenticationSendsTheChosenSchool() throws Exception {
        loginAs("13700130010");
        ActivityController<TeaAndStuAuthenticationActivity> controller =
                Robolectric.buildActivity(TeaAndStuAuthenticationActivity.class).setup();
        TeaAndStuAuthenticationActivity auth = controller.get();
        // The placeholder text is shown until a school has been chosen.
        assertEquals("请选择学校名称", ((TextView) auth.findViewById(R.id.tv_school)).getText().toString());
        ((EditText) auth.findViewById(R.id.etName)).setText("王五");
        ((EditText) auth.findViewById(R.id.et_number)).setText("20170001");
        // No school and no photos yet: refused on the screen.
        auth.findViewById(R.id.approve).performClick();
        assertEquals("请检查你的信息是否完整", ShadowToast.getTextOfLatestToast());
        // Runs pending main-thread work before the photo steps.
        ShadowLooper.idleMainLooper();
        // Both photos but still no school: refused on the screen too.
        pick(auth, R.id.iv_studentcard, "file:///sdcard/DCIM/card.jpg");
        pick(auth, R.id.iv_inhand_studentcard, "file:///sdcard/DCIM/card_in_hand.jpg");
        ShadowLooper.idleMainLooper();
        // The next refusal shows the same text, so the old toast is cleared to prove a new one
        // appears.
        ShadowToast.reset();
        auth.findViewById(R.id.approve).performClick();
        assertEquals("请检查你的信息是否完整", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();

        auth.findViewById(R.id.ll_changeschool).performClick();
        Intent choose = shadowOf(auth).getNextStartedActivity();
        ChangeSchoolAcitivity schools = Robolectric.buildActivity(ChangeSchoolAcitivity.class, choose).setup().get();
        final ListView list = (ListView) schools.findViewById(R.id.lv_school);
        // The school list loads asynchronously; the test waits until all 3 entries are there.
        advanceUntil(() -> list.getAdapter().getCount() == 3);
        // Position 1 is expected to be "城西职业技术学院", and choosing it finishes the list screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(true, schools.isFinishing());
        // The auth screen shows the chosen school only after it is paused and resumed, as on
        // returning from the list.
        controller.pause().resume();
        assertEquals("城西职业技术学院", ((TextView) auth.findViewById(R.id.tv_school)).getText().toString());

        auth.findViewById(R.id.approve).performClick();
        advanceUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        // The backend now records campus auth as "2".
        assertEquals("2", api("user/info", "token", GlobalState.token).getJSONObject("resultContent").getString("campusAuth"));

        AlertDialog backHome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(auth.getString(R.string.campus_auth_submitted), shadowOf(backHome).getMessage().toString());
        backHome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a photo box; the picker stand-in answers with the picture given to it. */
    private static void pick(TeaAndStuAuthenticationActivity auth, int box, String picture) {
        // The picker is given its answer before the tap that opens it.
        PickerActivity.setPictures(Collections.singletonList(Uri.parse(picture)));
        ShadowLooper.idleMainLooper();
        auth.findViewById(box).performClick();
        // The tap must have started the picker for a result.
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        // Creating the picker is enough for it to set its result from the picture given.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request.intent).create().get();
        // The picker's result code and intent are delivered back to the auth screen as if the
        // picker had returned.
        shadowOf(auth).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
