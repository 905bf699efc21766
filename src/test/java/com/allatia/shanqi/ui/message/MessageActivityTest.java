package com.allatia.shanqi.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.RiderTestBase;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.mvp.ui.GuideItemActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

/** The messages, each opening its page; a pull down reloads the first page in place of the list. */
public class MessageActivityTest extends RiderTestBase {

    @Test
    public void aMessageOpensItsPage() throws Exception {
        // A fresh login is enough here, since the messages list is not tied to a rider.
        loginAs("13900920011");
        // A finger works the list, as in the app: the screen is in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.plvTrip);
        // The same first page of 10 rows the screen asks for, to compare against.
        JSONArray all = api("message/list", "page", "1", "rows", "10").getJSONArray("resultContent");
        // Row 0 is the pull indicator.
        advanceUntil(() -> list.getAdapter().getCount() == all.length() + 1);
        JSONObject first = all.getJSONObject(0);
        // Position 1 is the first message, because row 0 is the pull indicator.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(StrUtils.formatDateTime(first.getLong("createDate")),
                ((TextView) row.findViewById(R.id.tv_createTime)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(first.getString("redirectUrl"), next.getStringExtra("url"));
        GuideItemActivity page = Robolectric.buildActivity(GuideItemActivity.class, next).setup().get();
        assertEquals(first.getString("title"), ((TextView) page.findViewById(R.id.tvHeadTitle)).getText().toString());

        // The refresh empties the list before it asks for the first page again, so no message shows twice.
        pull(list, 400);
        // First the list drops to the indicator alone, then it refills.
        advanceUntil(() -> list.getAdapter().getCount() == 1);
        advanceUntil(() -> list.getAdapter().getCount() == all.length() + 1);
        // Wait a while longer and count again, so a late second load showing messages twice would
        // fail.
        settle(300);
        assertEquals(all.length() + 1, list.getAdapter().getCount());
    }
}
