/*
 * Shows the user's coupons in a pull-to-refresh list, fetched page by page from
 * ApiUrls.couponList. loadPage posts a signed request, and onResponse forwards the raw body to the
 * handler as a message. The handler parses that body into the shared coupons list, refreshes the
 * adapter and ends the pull spinner. Pull gestures post delayed messages that reset to page 1 or
 * advance the page before loading. The pageNumber field is shared between the handler and
 * parseCoupons, which uses it to choose between the empty-state image and a toast.
 */
package com.allatia.shanqi.ui.personcenter.coupon;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.adapter.CouponAdapter;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.model.bean.Coupon;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券界面
 */
public class CouponActivity extends BaseAppComActivity {

    //刷新数据
    private static final int MSG_REFRESH = 1;
    //加载更多数据
    private static final int MSG_LOAD_MORE = 2;
    //数据加载完毕
    private static final int MSG_DATA_LOADED = 3;
    /**
     * Page currently requested, starting at 1. The pull handlers reset or advance it before
     * calling loadPage, and parseCoupons reads it to tell an empty first page from an empty later
     * page; for example, two pull-ups on a fresh screen leave it at 3.
     */
    private int pageNumber = 1;

    //优惠券数据列表
    private List<Coupon> coupons;
    //优惠券界面区域
    private PullToRefreshListView couponList;
    /**
     * Wraps the same coupons list object, so adding to that list and then calling
     * notifyDataSetChanged is what updates the rows on screen.
     */
    private CouponAdapter adapter;
    private ImageView noCouponImage;
    private Button exchangeButton;
    private EditText exchangeCodeInput;

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity;
     * every pull and load-result message is handled there, where views and the coupons list can be
     * touched.
     */
    @NonNull
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH://刷新数据,重新加载第1页数据
                    pageNumber = 1;
                    // Clearing and notifying before the reload empties the screen at once, so page
                    // 1 is not appended after stale rows.
                    coupons.clear();
                    adapter.notifyDataSetChanged();
                    loadPage(pageNumber);
                    break;
                case MSG_LOAD_MORE://加载更多，加载下一页数据
                    // Advances before loading so the request asks for the next page; existing rows
                    // stay and the new ones are appended.
                    pageNumber ++;
                    loadPage(pageNumber);
                    break;
                case MSG_DATA_LOADED://当前页的优惠券数据加载完毕
                    String responseStr = (String) msg.obj;
                    coupons.addAll(parseCoupons(responseStr));
                    adapter.notifyDataSetChanged();
                    // Ends the pull spinner on a response; onError ends it when the request
                    // fails.
                    couponList.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Removes the window background so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        initHeader();
        initViews();
        FlashBikeApplication.getInstance().addActivity(this);
    }

    private void initViews() {
        couponList = (PullToRefreshListView) findViewById(R.id.plvTrip);
        noCouponImage = (ImageView) findViewById(R.id.nocoupon);

        coupons = new ArrayList<>();
        adapter = new CouponAdapter(this, coupons);
        exchangeButton = (Button) findViewById(R.id.bt_coupon_head1);
        exchangeCodeInput = (EditText) findViewById(R.id.et_coupon_head1);

        couponList.setAdapter(adapter);
        // The first request goes out here with page 1, before the pull listener is attached.
        loadPage(pageNumber);

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first click has an effect: it relabels the button and reveals the code
                // field, and once the field is visible further clicks do nothing.
                if (exchangeCodeInput.getVisibility() != View.VISIBLE) {
                    exchangeButton.setText("兑换");
                    exchangeCodeInput.setVisibility(View.VISIBLE);
                }
            }
        });

        couponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both gestures post a message delayed by 1000 ms instead of loading directly; the
                // handler then changes pageNumber and calls loadPage.
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH;
                handler.sendMessageDelayed(msg, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Message msg = Message.obtain();
                msg.what = MSG_LOAD_MORE;
                handler.sendMessageDelayed(msg, 1000);
            }
        });

    }

    private void initHeader() {
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvHeadTitle)).setText("我的体验券");
        // The right header text opens the rules screen, CouponUserActivity.
        TextView rightView = (TextView) findViewById(R.id.tvRight);
        rightView.setText("使用规则");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CouponActivity.this, CouponUserActivity.class));
            }
        });
    }

    /**
     * 解析优惠券信息
     * 优惠券直接加入 coupons 列表，返回的列表始终为空
     */
    private List<Coupon> parseCoupons(String responseStr){
        List<Coupon> list = new ArrayList<>();
        LogUtils.log("优惠券", "" + responseStr);
        try {
            // A missing key or a non-JSON body throws JSONException, which is only printed;
            // coupons added before the failure stay in the list.
            JSONObject reJo = new JSONObject(responseStr);
            String resultCode = reJo.getString("resultCode");
            String resultMsg = reJo.getString("resultMsg");
            // Rows are read only when resultCode is "200"; any other code leaves the list and
            // views unchanged.
            if ("200".equals(resultCode)) {
                if ("没有内容".equals(resultMsg)) {
                    // An empty first page hides the list and shows the no-coupon image; an empty
                    // later page only shows a toast.
                    if (pageNumber == 1) {
                        noCouponImage.setVisibility(View.VISIBLE);
                        couponList.setVisibility(View.GONE);
                    } else {
                        ToastUtils.showShort(context, "没有优惠券啦！");
                    }
                } else {
                    noCouponImage.setVisibility(View.GONE);
                    JSONArray reJsonArray = reJo.getJSONArray("resultContent");
                    for (int i = 0; i < reJsonArray.length(); i++) {
                        JSONObject jo = reJsonArray.getJSONObject(i);
                        double amount = jo.getDouble("amount");
                        String name = jo.getString("name");

                        String endDate = jo.getString("endDate");
                        // Keeps only the text before the first space; a value without a space is
                        // kept whole.
                        endDate = endDate.split(" ")[0];
                        String description = jo.getString("description");
                        String code = jo.getString("code");
                        Coupon coupon = new Coupon();
                        coupon.setAmount(amount);
                        coupon.setName(name);
                        coupon.setCode(code);
                        coupon.setEndDate(endDate);
                        coupon.setDescription(description);
                        coupons.add(coupon);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void loadPage(int pageNumber){
        List<String> paramsList = new ArrayList<>();
        // The signature input is the same three key=value strings, in this order, that are posted
        // as fields below; the page comes from the method argument, not the field.
        paramsList.add("userId=" + GlobalState.userId);
        paramsList.add("pageNumber=" + pageNumber);
        paramsList.add("token=" + GlobalState.token);
        String sign = "";
        try {
            sign = StrUtils.signParams(paramsList);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        OkHttpUtils.post()
                .url(ApiUrls.couponList)
                .addParams("userId", GlobalState.userId)
                .addParams("pageNumber", pageNumber+"")
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.log("优惠券", "" + e);
                        ToastUtils.showShortRes(CouponActivity.this,R.string.http_error);
                        couponList.onRefreshComplete();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log(response);
                        Message msg = Message.obtain();
                        msg.what = MSG_DATA_LOADED;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                });
    }

}
