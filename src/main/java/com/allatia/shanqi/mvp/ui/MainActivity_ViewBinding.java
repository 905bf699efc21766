/*
 * Attaches a MainActivity to the views under a root view and detaches it again. The constructor
 * looks up every listed id as a required view, casts it to the declared widget type and writes it
 * into the activity field. unbind sets each of those fields back to null and then drops the
 * target. No click listeners are set here, and the only state this binding keeps is the target
 * reference.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.widget.CustomTextView;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    /**
     * Non-null between construction and unbind; null afterwards marks the binding as cleared.
     */
    protected T target;

    @UiThread
    public MainActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Every lookup in this constructor is required: the first id absent from the layout throws
        // with the field name in its message, and the fields after it stay unassigned. A view of
        // another class than the declared one fails the cast the same way.
        target.mLlUsecarScanCode = Utils.findRequiredViewAsType(source, R.id.ll_usecar_scanCode, "field 'mLlUsecarScanCode'", LinearLayout.class);
        target.tabLinerlayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLinerlayout'", LinearLayout.class);
        target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.ivRefresh, "field 'ivRefresh'", ImageView.class);
        target.ivGoto = Utils.findRequiredViewAsType(source, R.id.ivGoto, "field 'ivGoto'", ImageView.class);
        target.ivKefu = Utils.findRequiredViewAsType(source, R.id.ivKefu, "field 'ivKefu'", ImageView.class);
        target.mllkefu = Utils.findRequiredViewAsType(source, R.id.ll_kefu, "field 'mllkefu'", LinearLayout.class);
        target.nobikinggoto_ll = Utils.findRequiredViewAsType(source, R.id.ll_nobikinggoto, "field 'nobikinggoto_ll'", LinearLayout.class);
        target.mainhead_ll = Utils.findRequiredViewAsType(source, R.id.ll_mainhead, "field 'mainhead_ll'", RelativeLayout.class);
        target.operation_ll = Utils.findRequiredViewAsType(source, R.id.operation, "field 'operation_ll'", LinearLayout.class);
        target.mUsecar_bt = Utils.findRequiredViewAsType(source, R.id.bt_usecar, "field 'mUsecar_bt'", Button.class);
        // The tab bar is stored as the library's CommonTabLayout, so the layout element with this
        // id must be that widget or a subclass of it.
        target.cl_maintab = Utils.findRequiredViewAsType(source, R.id.cl_main, "field 'cl_maintab'", CommonTabLayout.class);
        target.mTv_biking = Utils.findRequiredViewAsType(source, R.id.tv_biking, "field 'mTv_biking'", TextView.class);
        // The three ride detail readouts use the app's CustomTextView; a plain TextView under
        // these ids would fail the cast.
        target.tvBikingDetailTime = Utils.findRequiredViewAsType(source, R.id.tvBikingDetailTime, "field 'tvBikingDetailTime'", CustomTextView.class);
        target.tvBikingDetailMileage = Utils.findRequiredViewAsType(source, R.id.tvBikingDetailMileage, "field 'tvBikingDetailMileage'", CustomTextView.class);
        target.tvBikingDetailMoney = Utils.findRequiredViewAsType(source, R.id.tvBikingDetailMoney, "field 'tvBikingDetailMoney'", CustomTextView.class);
        target.mBikingDetail = Utils.findRequiredViewAsType(source, R.id.ll_bikingDetail, "field 'mBikingDetail'", LinearLayout.class);
        target.mBikingReturn = Utils.findRequiredViewAsType(source, R.id.ll_bikingReturn, "field 'mBikingReturn'", LinearLayout.class);
        target.mLlBikingKefu = Utils.findRequiredViewAsType(source, R.id.ll_bikingkefu, "field 'mLlBikingKefu'", LinearLayout.class);
        target.mBikingKefu = Utils.findRequiredViewAsType(source, R.id.bikingKefu, "field 'mBikingKefu'", ImageView.class);
        target.mBikingGoto = Utils.findRequiredViewAsType(source, R.id.bikingGoto, "field 'mBikingGoto'", ImageView.class);
        // Two pairs of return buttons are bound under separate ids, bt_Return01/02 and
        // biking_bt_return01/02, each into its own Button field.
        target.mReturn01 = Utils.findRequiredViewAsType(source, R.id.bt_Return01, "field 'mReturn01'", Button.class);
        target.mReturn02 = Utils.findRequiredViewAsType(source, R.id.bt_Return02, "field 'mReturn02'", Button.class);
        target.biking_bt_return01 = Utils.findRequiredViewAsType(source, R.id.biking_bt_return01, "field 'biking_bt_return01'", Button.class);
        target.biking_bt_return02 = Utils.findRequiredViewAsType(source, R.id.biking_bt_return02, "field 'biking_bt_return02'", Button.class);
        target.ll_biking_lock = Utils.findRequiredViewAsType(source, R.id.ll_biking_lock, "field 'll_biking_lock'", LinearLayout.class);
        target.layoutBikeDetail = Utils.findRequiredViewAsType(source, R.id.layoutBikeDetail, "field 'layoutBikeDetail'", LinearLayout.class);
        // Field and id names differ here: layoutDetailAppointment is read from
        // carlayoutDetailAppointment and typed as RelativeLayout, so renaming either side means
        // changing this line.
        target.layoutDetailAppointment = Utils.findRequiredViewAsType(source, R.id.carlayoutDetailAppointment, "field 'layoutDetailAppointment'", RelativeLayout.class);
        target.tvDetail01 = Utils.findRequiredViewAsType(source, R.id.tvDetail01, "field 'tvDetail01'", CustomTextView.class);
        target.tvDetail02 = Utils.findRequiredViewAsType(source, R.id.tvDetail02, "field 'tvDetail02'", CustomTextView.class);
        target.tvDetail03 = Utils.findRequiredViewAsType(source, R.id.tvDetail03, "field 'tvDetail03'", CustomTextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", CustomTextView.class);
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'tvPosition'", TextView.class);
        target.btAppointment = Utils.findRequiredViewAsType(source, R.id.btAppointment, "field 'btAppointment'", Button.class);
        target.btAppointmentCancel = Utils.findRequiredViewAsType(source, R.id.btAppointmentCancel, "field 'btAppointmentCancel'", Button.class);
        // mDistanceTv is taken from the id textView4; that id is the only link between this field
        // and the layout, so a layout edit that renames it breaks this lookup.
        target.mDistanceTv = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'mDistanceTv'", TextView.class);
        target.mAppDistance = Utils.findRequiredViewAsType(source, R.id.app_distance, "field 'mAppDistance'", LinearLayout.class);
        target.myDistance = Utils.findRequiredViewAsType(source, R.id.my_distance, "field 'myDistance'", TextView.class);
        target.mcarNumber = Utils.findRequiredViewAsType(source, R.id.car_number, "field 'mcarNumber'", TextView.class);
        // Adding a field means adding a matching lookup here and a matching null reset in unbind.
        target.message_bg = Utils.findRequiredViewAsType(source, R.id.message_bg, "field 'message_bg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the last step below nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing every field lets the activity drop its view references; the order does not
        // matter since nothing else is released here.
        target.mLlUsecarScanCode = null;
        target.tabLinerlayout = null;
        target.ivRefresh = null;
        target.ivGoto = null;
        target.ivKefu = null;
        target.mllkefu = null;
        target.nobikinggoto_ll = null;
        target.mainhead_ll = null;
        target.operation_ll = null;
        target.mUsecar_bt = null;
        target.cl_maintab = null;
        target.mTv_biking = null;
        target.tvBikingDetailTime = null;
        target.tvBikingDetailMileage = null;
        target.tvBikingDetailMoney = null;
        target.mBikingDetail = null;
        target.mBikingReturn = null;
        target.mLlBikingKefu = null;
        target.mBikingKefu = null;
        target.mBikingGoto = null;
        target.mReturn01 = null;
        target.mReturn02 = null;
        target.biking_bt_return01 = null;
        target.biking_bt_return02 = null;
        target.ll_biking_lock = null;
        target.layoutBikeDetail = null;
        target.layoutDetailAppointment = null;
        target.tvDetail01 = null;
        target.tvDetail02 = null;
        target.tvDetail03 = null;
        target.tvTime = null;
        target.tvPosition = null;
        target.btAppointment = null;
        target.btAppointmentCancel = null;
        target.mDistanceTv = null;
        target.mAppDistance = null;
        target.myDistance = null;
        target.mcarNumber = null;
        target.message_bg = null;

        // This is the state the guard at the top tests; the field resets above use the local copy
        // taken before it.
        this.target = null;
    }
}
