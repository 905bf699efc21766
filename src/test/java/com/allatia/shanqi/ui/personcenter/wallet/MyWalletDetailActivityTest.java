/*
 * Checks that the wallet's detail button opens the detail screen, and that the detail list shows
 * the one row the server holds after a deposit paid through the API. Row contents are compared
 * through both the adapter item and the laid-out child view. A second test builds the explanation
 * page on its own, checks its title and closes it.
 */
package com.allatia.shanqi.ui.personcenter.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The wallet's detail list (opened from the wallet) and its explanation page (host). */
public class MyWalletDetailActivityTest extends JobTestBase {

    @Test
    public void detailListShowsTheServersWalletRows() throws Exception {
        loginAs("13700130003");
        // The deposit is paid through the API with no screen, leaving the server exactly one
        // detail row.
        WalletSteps.payDeposit(GlobalState.token);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertEquals("明细", ((TextView) wallet.findViewById(R.id.tvRight)).getText().toString());
        wallet.findViewById(R.id.tvRight).performClick();
        Intent opened = shadowOf(wallet).getNextStartedActivity();
        // The component class name confirms the header button opens the detail screen and not some
        // other one.
        assertEquals(MyWalletDetailActivity.class.getName(), opened.getComponent().getClassName());

        MyWalletDetailActivity detail = Robolectric.buildActivity(MyWalletDetailActivity.class, opened).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.plvDetail);
        // Row 0 of the pull-to-refresh list is its indicator; the server holds one row, the deposit.
        advanceUntil(() -> list.getAdapter().getCount() == 2);
        // Adapter item 1 is a Detail bean whose left text names the deposit.
        assertEquals("押金", ((com.allatia.shanqi.model.bean.Detail) list.getAdapter().getItem(1)).getLeft());
        // The server sends the amount as a two-decimal string, and the row adds the unit to it.
        assertEquals("299.00", api("wallet/details", "pageNumber", "1", "token", GlobalState.token)
                .getJSONArray("resultContent").getJSONObject(0).getString("amount"));
        // getChildAt needs laid-out child views, which can lag behind the adapter count, so this
        // waits for them separately.
        advanceUntil(() -> list.getChildCount() == 2);
        assertEquals("299.00元", ((TextView) list.getChildAt(1).findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void explanationPageShowsItsTitleAndCloses() {
        MyWalletDetailExplainActivity explain = Robolectric.buildActivity(MyWalletDetailExplainActivity.class).setup().get();
        // The title comes from the refund_instructions string resource.
        assertEquals(explain.getString(R.string.refund_instructions),
                ((TextView) explain.findViewById(R.id.tvHeadTitle)).getText().toString());
        explain.findViewById(R.id.ivLeft).performClick();
        assertTrue(explain.isFinishing());
    }
}
