/*
 * Shows the user's coupons page by page in a pull-to-refresh list. Pull gestures post delayed
 * messages to the handler, which resets or advances pageNumber and calls loadCoupons. The network
 * callback posts the reply body back as MSG_LOAD_DONE, and the handler parses it into the coupons
 * list that backs the adapter. pageNumber, coupons and adapter are shared by the handler, the
 * parser and the callbacks, so parseCoupons reads pageNumber to decide whether an empty reply
 * means there are no coupons at all or only no further pages. The header offers a back action and
 * a link to the usage-rules screen.
 */
package com.allatia.shanqi.mvp.ui;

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
import com.allatia.shanqi.http.HttpManager;
import com.allatia.shanqi.http.callback.JsonCallback;
import com.allatia.shanqi.common.adapter.CouponAdapter;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.AppConfig;
import com.allatia.shanqi.model.bean.Coupon;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */

public class CouponActivity extends BaseAppComActivity {

    /**
     * Message codes for the handler: refresh restarts at page 1, load-more asks for the next page,
     * and load-done carries the reply JSON string in msg.obj.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_LOAD_DONE = 3;
    private PullToRefreshListView listView;
    private CouponAdapter adapter;
    private List<Coupon> coupons;
    private ImageView noCouponView;
    private Button exchangeButton;
    private EditText exchangeCodeEdit;
    /**
     * The page index sent to the server starts at 1. Refresh resets it to 1 and each pull-up adds
     * one, so after two pull-ups it is 3.
     */
    private int pageNumber = 1;

    @NonNull
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    // The list is cleared and the adapter notified before the request, so the
                    // screen empties at once and page 1 is not appended after old rows.
                    pageNumber = 1;
                    coupons.clear();
                    adapter.notifyDataSetChanged();
                    loadCoupons(pageNumber);
                    break;
                case MSG_LOAD_MORE:
                    pageNumber += 1;
                    loadCoupons(pageNumber);
                    break;
                case MSG_LOAD_DONE:
                    // parseCoupons writes each parsed coupon into coupons as it reads the reply
                    // and notifies the adapter itself.
                    coupons.addAll(parseCoupons((String) msg.obj));
                    adapter.notifyDataSetChanged();
                    // Stops the pull-to-refresh spinner after a successful reply; the error path
                    // stops it in onError.
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // With a null window background, only the layout paints the screen.
        getWindow().setBackgroundDrawable(null);

        initHeader();
        initViews();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.plvTrip);
        noCouponView = (ImageView) findViewById(R.id.nocoupon);
        coupons = new ArrayList<>();
        adapter = new CouponAdapter(this, coupons);
        exchangeButton = (Button) findViewById(R.id.bt_coupon_head1);
        exchangeCodeEdit = (EditText) findViewById(R.id.et_coupon_head1);
        listView.setAdapter(adapter);
        // The first page is requested once during creation, before the listeners are attached. Its
        // reply goes through the same MSG_LOAD_DONE path as later loads.
        loadCoupons(pageNumber);

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only relabels the button and reveals the code field. Once the
                // field is visible, this listener does nothing on later taps.
                if (exchangeCodeEdit.getVisibility() != View.VISIBLE) {
                    exchangeButton.setText("兑换");
                    exchangeCodeEdit.setVisibility(View.VISIBLE);
                }
            }

        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Message message = Message.obtain();
                message.what = MSG_REFRESH;
                // Both gestures go through the handler with a one-second delay, so page changes
                // and loads run one after another on the handler's thread.
                handler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Message message = Message.obtain();
                message.what = MSG_LOAD_MORE;
                handler.sendMessageDelayed(message, 1000);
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
        ((TextView) findViewById(R.id.tvHeadTitle)).setText("我的优惠");
        TextView ruleView = (TextView) findViewById(R.id.tvRight);
        ruleView.setText("使用规则");
        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponActivity.this, CouponUserActivity.class);
                startActivity(intent);
            }
        });
    }

    //解析优惠券
    private List<Coupon> parseCoupons(String s) {
        // Handles only resultCode "200". The message 没有内容 means an empty page: on page 1 the empty
        // image replaces the list, and on later pages a toast appears. Other result codes, and any
        // JSONException, add no rows.
        List<Coupon> list = new ArrayList<>();
        LogUtils.logWithTag("优惠券", s + "");
        try {
            JSONObject object = new JSONObject(s);
            String resultCode = object.getString("resultCode");
            String resultMsg = object.getString("resultMsg");
            if ("200".equals(resultCode)) {
                if ("没有内容".equals(resultMsg)) {
                    if (pageNumber == 1) {
                        noCouponView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        ToastUtils.show(context, "没有优惠券啦！");
                    }
                } else {
                    noCouponView.setVisibility(View.GONE);


                    // A missing field in any item throws JSONException and ends the loop. Coupons
                    // added before that item stay in the list.
                    JSONArray jsonArray = object.getJSONArray("resultContent");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        double amount = item.getDouble("amount");
                        String name = item.getString("name");
                        String endTime = item.getString("endDate");
                        // Only the text before the first space is kept, so a date followed by a
                        // time keeps only the date.
                        String endTime2 = endTime.split(" ")[0];
                        String description = item.getString("description");
                        String code = item.getString("code");


                        Coupon coupon = new Coupon();
                        coupon.setAmount(amount);
                        coupon.setName(name);
                        coupon.setCode(code);
                        coupon.setEndDate(endTime2);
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


    //获取优惠券列表
    private void loadCoupons(int i) {
        // Parameters are "key=value" strings. The user id and token are read from AppConfig at
        // call time.
        List<String> params = new ArrayList<>();
        params.add("userId=" + AppConfig.userId);
        params.add("pageNumber=" + i);
        params.add("token=" + AppConfig.token);
        HttpManager.Holder.INSTANCE.getInstance().request(context, ApiUrls.couponListUrl,
                params, new JsonCallback<JSONObject>() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        LogUtils.logWithTag("优惠券", throwable + "");
                        ToastUtils.showRes(CouponActivity.this, R.string.http_error);
                        // On failure no MSG_LOAD_DONE is posted, so the spinner is stopped here.
                        // pageNumber keeps the value it was already advanced to.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        LogUtils.log(jsonObject.toString());
                        Message message = Message.obtain();
                        message.what = MSG_LOAD_DONE;
                        // The reply is passed on as a string and parsed again in the handler, so
                        // every view update happens on the handler's thread.
                        message.obj = jsonObject.toString();
                        handler.sendMessage(message);
                    }
                });
    }
}
