/*
 * Builds a full-width popup window from the popupwindow_kefu layout, sized to the height of its
 * content, focusable, and shown with a custom animation style.
 */
package com.allatia.shanqi.common.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.allatia.shanqi.R;

public class KefuPopupWindow extends PopupWindow {

    private View contentView;

    public KefuPopupWindow(Context context) {

        super(context);

        // The layout is inflated with no parent, so its root layout parameters are dropped; that
        // is why width and height are set explicitly below.
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_kefu, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        // A fully transparent color drawable, so only the inflated layout's own drawing is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

}
