package com.allatia.shanqi.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * The number text of the wallet, deposit, coupon and centre screens: a TextView used from layouts.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the number with one decimal (the centre's distance and points). */
    public void setNumber(float number) {
        // Locale.US always gives a "." decimal point. For example, 3.14159 shows as "3.1".
        setText(String.format(Locale.US, "%.1f", number));
    }

    /** Counts the shown number up from 0 to the given one. */
    public void animateNumber(float number) {
        // Always counts from 0, not from the number shown now.
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        // The count-up takes one second.
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is a Float because the animator was made with ofFloat.
                setNumber((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
