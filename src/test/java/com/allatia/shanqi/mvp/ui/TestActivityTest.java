/*
 * Starts the test page under Robolectric with standard output redirected into a buffer, so the
 * lines the backend prints can be checked. The test waits for the success marker, restores the
 * stream and echoes the captured text. It then asserts that a POST /test with zz=sss and a
 * 32-hex-digit sign was logged, with no sign mismatch.
 */
package com.allatia.shanqi.mvp.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allatia.shanqi.JobTestBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The test page (started by the host) posts the test request; the backend's log shows what it got. */
public class TestActivityTest extends JobTestBase {

    @Test
    public void postsTheSignedTestRequestAndGetsTheAnswer() throws Exception {
        PrintStream out = System.out;
        final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
        // Autoflush is on, so each printed line reaches the buffer at once and the wait below can
        // see it.
        System.setOut(new PrintStream(backendLog, true, "UTF-8"));
        try {
            Robolectric.buildActivity(TestActivity.class).setup();
            waitFor(() -> backendLog.toString("UTF-8").contains("请求成功"));
            settle(100);
        } finally {
            // Restored in finally, so a failed wait does not leave System.out pointing at the
            // buffer for later tests.
            System.setOut(out);
        }
        String log = backendLog.toString("UTF-8");
        out.print(log);
        // (?s) lets .* cross line breaks, while [^\n]* keeps zz=sss on the same line as POST /test
        // {, inside that request's logged body.
        assertTrue(log, log.matches("(?s).*POST /test \\{[^\\n]*zz=sss.*"));
        assertTrue(log, log.matches("(?s).*POST /test \\{[^\\n]*sign=[0-9a-f]{32}.*"));
        assertFalse(log, log.contains("sign mismatch"));
    }
}
