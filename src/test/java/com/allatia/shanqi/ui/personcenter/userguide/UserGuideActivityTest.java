/*
 * Opens the user guide from the personal centre, taps its second row and checks the page that row
 * opens: its title, the URL its web view loaded, and the body the test server sends for that URL.
 * A second test builds the return-tips page on its own and closes it from the header.
 */
package com.allatia.shanqi.ui.personcenter.userguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.mvp.ui.GuideItemActivity;
import com.allatia.shanqi.mvp.ui.UsePageActivity;
import com.allatia.shanqi.ui.personcenter.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.util.Scanner;

/** The user guide list opened from the centre, one guide page; the return tips page (host). */
public class UserGuideActivityTest extends JobTestBase {

    @Test
    public void aGuideRowOpensItsPage() throws Exception {
        loginAs("13800001401");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.layoutGuide).performClick();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = (ListView) guide.findViewById(R.id.lvGuide);
        // The guide list is expected to hold four rows.
        assertEquals(4, list.getAdapter().getCount());

        // The row's view, its position and its id are all passed as 1, so the second entry is the
        // one opened.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent page = shadowOf(guide).getNextStartedActivity();
        GuideItemActivity item = Robolectric.buildActivity(GuideItemActivity.class, page).setup().get();
        assertEquals("如何还车", ((TextView) item.findViewById(R.id.tvHeadTitle)).getText().toString());
        String url = shadowOf((WebView) item.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view must load exactly the URL the intent carried.
        assertEquals(page.getStringExtra("url"), url);
        // the page the row opens is the stand-in's second guide page
        assertTrue(url.startsWith(baseUrl + "guide/page"));
        // Fetches the page from the test server over HTTP; the \A delimiter makes next() return
        // the whole stream, and the body must carry the same title as the header.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("如何还车"));
    }

    @Test
    public void theReturnTipsPageShowsAndCloses() {
        // No login or intent is needed; the title is fixed by the screen itself.
        UsePageActivity tips = Robolectric.buildActivity(UsePageActivity.class).setup().get();
        assertEquals("还车小知识", ((TextView) tips.findViewById(R.id.tvHeadTitle)).getText().toString());
        tips.findViewById(R.id.layoutLeft).performClick();
        assertTrue(tips.isFinishing());
    }
}
