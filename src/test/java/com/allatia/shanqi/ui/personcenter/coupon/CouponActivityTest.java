package com.allatia.shanqi.ui.personcenter.coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The coupon list with its paging and empty page, and the coupon rules page. */
public class CouponActivityTest extends JobTestBase {

    @Test
    public void couponsOfTheUserAreListedPageByPage() throws Exception {
        loginAs("13700130009");
        final CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final ListView list = (ListView) coupons.findViewById(R.id.plvTrip);
        // Row 0 is the pull indicator; a new user holds the stand-in's two coupons.
        advanceUntil(() -> list.getChildCount() == 3);
        // Row 1 holds the first coupon of the server's page 1.
        assertEquals(api("coupon/list", "pageNumber", "1", "token", GlobalState.token)
                        .getJSONArray("resultContent").getJSONObject(0).getString("name"),
                ((TextView) list.getChildAt(1).findViewById(R.id.tvCoupon01)).getText().toString());
        // The amount shows with one decimal.
        assertEquals("2.0", ((TextView) list.getChildAt(1).findViewById(R.id.tvMoney)).getText().toString());

        // A pull up asks for page 2, which the server answers "没有内容": the list stays, a toast says so.
        pull(list, -400);
        advanceUntil(() -> "没有优惠券啦！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Nothing was appended: the indicator and the same two coupons.
        assertEquals(3, list.getAdapter().getCount());
        // The empty-list view shows only when there are no coupons at all, not when a later page
        // is empty.
        assertEquals(View.GONE, coupons.findViewById(R.id.nocoupon).getVisibility());

        coupons.findViewById(R.id.tvRight).performClick();
        Intent rules = shadowOf(coupons).getNextStartedActivity();
        CouponUserActivity rulesPage = Robolectric.buildActivity(CouponUserActivity.class, rules).setup().get();
        assertEquals("使用说明", ((TextView) rulesPage.findViewById(R.id.tvHeadTitle)).getText().toString());
    }

    /** A finger drag over the list: down, then up dy pixels lower (negative: higher). */
    private static void pull(ListView list, float dy) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // The down and the up are sent with no move events between them.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
