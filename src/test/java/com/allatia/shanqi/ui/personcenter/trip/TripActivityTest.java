/*
 * Checks the trips screen against the server's order/trips data for a rider given a set number of
 * rides. One test matches a row to the server's first trip and follows it into the trace screen.
 * The other pulls down to reload and pulls up page by page until the end. Counts always include
 * row 0, which the existing comment says is the pull indicator.
 */
package com.allatia.shanqi.ui.personcenter.trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.RiderTestBase;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.personcenter.trip.trace.TraceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The trips list and one trip's trace; its paging. */
public class TripActivityTest extends RiderTestBase {

    @Test
    public void aTripOfTheListOpensItsTrace() throws Exception {
        riderAs("13900920001");
        // Exactly one ride, so the list settles at two adapter rows.
        rides(1);
        TripActivity trips = Robolectric.buildActivity(TripActivity.class).setup().get();
        final ListView list = (ListView) trips.findViewById(R.id.plvTrip);
        // Row 0 is the pull indicator.
        advanceUntil(() -> list.getAdapter().getCount() == 2);
        JSONObject trip = api("order/trips", "pageNumber", "1", "userId", GlobalState.memberId, "token", GlobalState.token)
                .getJSONArray("resultContent").getJSONObject(0);
        View row = list.getAdapter().getView(1, null, list);
        // The list row uses an ASCII colon and the trace screen a full-width one; both are
        // asserted exactly as the screens show them.
        assertEquals("单车编号:" + trip.getString("bikeId"), ((TextView) row.findViewById(R.id.tvBikeId)).getText().toString());
        assertEquals(trip.getString("amount"), ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(trips).getNextStartedActivity();
        TraceActivity trace = Robolectric.buildActivity(TraceActivity.class, next).setup().get();
        assertEquals("单车编号：" + trip.getString("bikeId"), ((TextView) trace.findViewById(R.id.tvBikeId)).getText().toString());
        assertEquals("骑行时长：" + trip.getString("minutes") + " 分钟", ((TextView) trace.findViewById(R.id.tvMinutes)).getText().toString());
    }

    @Test
    public void pullingDownStartsAgainAndPullingUpLoadsTheNextPageUntilNoneIsLeft() throws Exception {
        riderAs("13900920002");
        // Eleven rides make the counts work out: page one gives ten rows plus the indicator (11),
        // and page two adds the eleventh trip (12).
        rides(11);
        TripActivity trips = Robolectric.buildActivity(TripActivity.class).setup().get();
        final ListView list = (ListView) trips.findViewById(R.id.plvTrip);
        advanceUntil(() -> list.getAdapter().getCount() == 11);

        // A pull down empties the list and loads the first page again.
        pull(list, 400);
        // A count of 1 means only the indicator is left, which proves the list was emptied before
        // page one came back; without this wait the reload could not be told apart from no reload.
        advanceUntil(() -> list.getAdapter().getCount() == 1);
        advanceUntil(() -> list.getAdapter().getCount() == 11);

        // The list scrolls to its last row and waits until that row is visible before the pull up.
        list.setSelection(10);
        advanceUntil(() -> list.getLastVisiblePosition() == 10);
        pull(list, -400);
        // 1 + 10 + 1 = 12: the second page brings the single remaining trip.
        advanceUntil(() -> list.getAdapter().getCount() == 12);
        list.setSelection(11);
        advanceUntil(() -> list.getLastVisiblePosition() == 11);
        pull(list, -400);
        // The third pull finds nothing more; the toast says so, the count stays at 12 and the list
        // stays visible.
        advanceUntil(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
