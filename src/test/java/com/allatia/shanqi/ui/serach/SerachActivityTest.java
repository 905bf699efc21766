/*
 * Exercises the destination search screen, opened the way the map screen opens it. A typed keyword
 * fills the tips list. A picked tip sets the destination in GlobalState, returns to MainActivity
 * and is saved in the database. The history list shows saved places with a footer row that clears
 * them. The expected names, regions and coordinates depend on the place data the AMap search
 * answers from. Each test builds fresh screens with openSearch, and the history test reopens the
 * screen to see what the database holds.
 */
package com.allatia.shanqi.ui.serach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.model.greendao.User;
import com.allatia.shanqi.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A destination searched by keyword tips, handed to the map screen and kept as history. */
public class SerachActivityTest extends JobTestBase {

    /** The search as the map screen opens it. */
    private SerachActivity openSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerachActivity.class);
        intent.putExtra("addressName", "浙江省杭州市西湖区城西大道1号");
        intent.putExtra("type", "main");
        return Robolectric.buildActivity(SerachActivity.class, intent).setup().get();
    }

    /** Types the keyword and picks the first tip. */
    private SerachActivity pick(String keyword) throws Exception {
        // Lets the history test store one place through the real pick path instead of writing the
        // row directly.
        SerachActivity search = openSearch();
        ((EditText) search.findViewById(R.id.serach)).setText(keyword);
        final ListView tips = (ListView) search.findViewById(R.id.lv_position);
        // The tips arrive later on the main thread, so the click waits until the adapter exists
        // and has at least one row.
        waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        // performItemClick needs a row view, and getView with a null convertView builds one for
        // position 0.
        tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
        return search;
    }

    @Test
    public void aPickedTipBecomesTheDestinationOfTheMapAndIsKept() throws Exception {
        SerachActivity search = openSearch();
        ((EditText) search.findViewById(R.id.serach)).setText("图书馆");
        final ListView tips = (ListView) search.findViewById(R.id.lv_position);
        // Waiting for exactly one row checks that the keyword matches a single place, so row 0 can
        // only be the library.
        waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
        View row = tips.getAdapter().getView(0, null, tips);
        assertEquals("城西大学图书馆", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // tv_address shows the region (province, then city, then district), not the street
        // address.
        assertEquals("浙江省杭州市西湖区", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());

        tips.performItemClick(row, 0, 0);
        assertTrue(GlobalState.isBound);
        // The destination takes the tip's coordinates, compared within 1e-6 degrees.
        assertEquals(30.26460, GlobalState.destLatLng.latitude, 1e-6);
        assertEquals(120.12140, GlobalState.destLatLng.longitude, 1e-6);
        // Picking hands control back to MainActivity and closes the search screen.
        assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
        List<User> kept = FlashBikeApplication.getInstance().getAddressDao().getUserDao().loadAll();
        // Exactly one row means this pick is the only place stored, so the table must start empty
        // for this test.
        assertEquals(1, kept.size());
        assertEquals("城西大学图书馆", kept.get(0).getName());
    }

    @Test
    public void anEmptyKeywordSearchesNothing() throws Exception {
        SerachActivity search = openSearch();
        EditText keyword = (EditText) search.findViewById(R.id.serach);
        final ListView tips = (ListView) search.findViewById(R.id.lv_position);
        keyword.setText("城西");
        // Filling the list first means that clearing the keyword has to empty a list already
        // shown, not just leave a list that was never filled.
        waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        keyword.setText("");
        // Clearing the text gives no rows to wait for, so settle(200) lets queued work run before
        // the checks.
        settle(200);
        assertEquals(0, tips.getAdapter().getCount());
        // An empty keyword hides the tips list and shows the nosearch view in its place.
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.nosearch).getVisibility());
    }

    @Test
    public void historyIsKeptInTheDatabaseAndClearedByItsFooter() throws Exception {
        // One pick saves one place, which the next screen opened reads back as history.
        pick("东门");
        SerachActivity search = openSearch();
        ListView record = (ListView) search.findViewById(R.id.record);
        assertEquals(View.VISIBLE, record.getVisibility());
        // The kept place, then the footer.
        assertEquals(2, record.getAdapter().getCount());
        assertEquals("城西大学东门", ((TextView) record.getAdapter().getView(0, null, record).findViewById(R.id.tv_name)).getText().toString());

        // Position 1 is the footer, and clicking it empties the table and hides the list at once.
        record.getAdapter().getView(1, null, record).performClick();
        assertEquals(0, FlashBikeApplication.getInstance().getAddressDao().getUserDao().loadAll().size());
        assertEquals(View.GONE, record.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.nosearch).getVisibility());
        // A newly opened screen also shows no history, so the clearing reached the database and
        // not only the list.
        assertEquals(View.GONE, openSearch().findViewById(R.id.record).getVisibility());
    }
}
