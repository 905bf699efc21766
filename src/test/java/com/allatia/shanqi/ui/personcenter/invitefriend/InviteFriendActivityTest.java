/*
 * Drives the invite screen the way a user reaches it: a tap in the personal centre, then the
 * screen built from the intent that tap started. It opens the rules dialog, checks its text and
 * closes it. It then taps the two share buttons in turn and waits for each one's failure toast.
 */
package com.allatia.shanqi.ui.personcenter.invitefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.ui.personcenter.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite friends from the centre: the rules dialog, and a share (the Umeng stand-in has no client: it fails). */
public class InviteFriendActivityTest extends JobTestBase {

    @Test
    public void showsTheRulesAndSharesTheInviteLink() throws Exception {
        // A login comes first so the personal centre has a user to show and can start the invite
        // screen.
        loginAs("13800001501");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.invitefriend).performClick();
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();

        invite.findViewById(R.id.inviterule_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View gotIt = ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel);
        // The rules text is taken as the first child of the group that holds the dismiss button,
        // so this relies on the dialog layout putting the text before the button in one parent.
        String rules = ((TextView) ((ViewGroup) gotIt.getParent()).getChildAt(0)).getText().toString();
        assertTrue(rules.contains("邀请链接") && rules.contains(invite.getString(R.string.invite_text)));
        gotIt.performClick();

        invite.findViewById(R.id.tv_wx).performClick();
        // waitFor polls until the toast matches, because the share reports its failure later
        // rather than inside the click.
        waitFor(() -> "微信 分享失败".equals(ShadowToast.getTextOfLatestToast()));
        invite.findViewById(R.id.tv_wb).performClick();
        waitFor(() -> "微博 分享失败".equals(ShadowToast.getTextOfLatestToast()));
        // This checks that the latest dialog, whichever it is, is no longer showing once both
        // shares have failed.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
