/*
 * Submits problem reports through the report screen and checks the test server's record of them. A
 * report with text and a bike id is stored with the user id and the page closes. A report with
 * only spaces is refused: the reason shows as a toast, the page stays open and the record count is
 * unchanged.
 */
package com.allatia.shanqi.ui.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ProblemActivityTest extends JobTestBase {

    /** The report a user writes reaches the server's reports, and the page closes on its answer. */
    @Test
    public void reportIsPosted() throws Exception {
        loginAs("13900050004");
        // report returns right after the submit tap; the answer arrives later, hence waitFor.
        final ProblemActivity problem = report("车锁打不开", "10003");
        waitFor(problem::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // server.reports gets one entry per accepted report, so the last entry belongs to this
        // one.
        Map<String, String> last = server.reports.get(server.reports.size() - 1);
        assertEquals(GlobalState.userId, last.get("userId"));
        assertEquals("车锁打不开", last.get("content"));
        assertEquals("10003", last.get("bikeId"));
    }

    /** A report without a description is refused with the server's reason; nothing is recorded and the page stays. */
    @Test
    public void emptyReportIsRefused() throws Exception {
        loginAs("13900050005");
        // The size is taken first, so the check holds however many reports earlier tests left.
        int before = server.reports.size();
        // Content of two spaces counts as empty.
        ProblemActivity problem = report("  ", "10003");
        waitFor(() -> "请填写问题描述".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(problem.isFinishing());
        assertEquals(before, server.reports.size());
    }

    /**
     * Fills both fields on a freshly built screen and taps submit, returning the activity without
     * waiting for any result.
     */
    private ProblemActivity report(String content, String bikeId) {
        ProblemActivity problem = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        ((EditText) problem.findViewById(R.id.etContent)).setText(content);
        ((EditText) problem.findViewById(R.id.etBikeId)).setText(bikeId);
        problem.findViewById(R.id.btSubmit).performClick();
        return problem;
    }
}
