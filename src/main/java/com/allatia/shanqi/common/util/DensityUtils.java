package com.allatia.shanqi.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes of views before they are laid out, and their vertical place.
 */
public class DensityUtils {

    /** The height the view asks for, measured without limits (it may not be laid out yet). */
    public static int getViewHeight(View view) {
        // A size of 0 with UNSPECIFIED lets the view choose its own width and height.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /** Places the view at y below its parent's top (its top margin); a negative y hides it above. */
    public static void setViewTranslationY(View view, int y) {
        // This cast throws if the parent's params are not MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = y;
        // Setting the params again requests a new layout; changing the field alone would not move
        // the view.
        view.setLayoutParams(params);
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 +
        // 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
