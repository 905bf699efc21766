package com.allatia.shanqi.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a tap coming within a second of the last one it passed on, and hands
 * the others to onCheckDoubleClick.
 */
public class DoubleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 1000;

    private final DoubleClickListener2 listener;
    /**
     * Starting one interval in the past lets the first tap through, even when uptime is still
     * under 1000 ms.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    public DoubleClickListener(DoubleClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Uptime does not jump when the wall clock is changed, so a clock change can't block taps.
        long now = SystemClock.uptimeMillis();
        // Taps at 5000 and 5999 ms: the second is dropped. A tap at 6000 passes. A dropped tap
        // does not move lastClickTime.
        if (now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            listener.onCheckDoubleClick(v);
        }
    }
}
