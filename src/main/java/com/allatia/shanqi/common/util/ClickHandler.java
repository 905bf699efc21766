package com.allatia.shanqi.common.util;

/**
 * The mvp.ui screens' name for the repeated-tap filter: DoubleClickListener over an
 * OnCheckDoubleClickListener.
 */
public class ClickHandler extends DoubleClickListener {

    /**
     * Uses the same one-second filter as DoubleClickListener. OnCheckDoubleClickListener is a
     * DoubleClickListener2, so it fits the super constructor.
     */
    public ClickHandler(OnCheckDoubleClickListener listener) {
        super(listener);
    }
}
