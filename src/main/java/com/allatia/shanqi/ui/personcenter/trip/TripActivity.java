/*
 * Shows the signed-in user's trips as a paged pull-to-refresh list loaded from a server endpoint.
 * onCreate sets up the views and requests page 1. The pull-down and pull-up gestures post delayed
 * messages to a Handler, which either restarts paging or continues it through loadTrips. loadTrips
 * sends a signed POST, and its success callback passes the raw body back to the Handler. The
 * Handler parses it into Trip objects, appends them to the list shared with the adapter, and
 * advances the page counter; tapping a row opens TraceActivity with that trip.
 */
package com.allatia.shanqi.ui.personcenter.trip;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.adapter.TripAdapter;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.model.bean.Trip;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.allatia.shanqi.ui.personcenter.trip.trace.TraceActivity;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @describe: 行程
 */
public class TripActivity extends BaseAppComActivity {
    private PullToRefreshListView tripListView;
    /**
     * This is the same list instance given to TripAdapter, so rows change by mutating it and
     * calling notifyDataSetChanged; assigning a new list here would detach it from the adapter.
     */
    private List<Trip> trips;
    private TripAdapter adapter;
    /**
     * Next page to request. It is incremented each time a MSG_RESPONSE is handled, whatever the
     * body held, and is left unchanged by onError, so the next pull-up asks for the same page
     * again.
     */
    private int pageNumber = 1;

    private LinearLayout emptyLayout;

    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_RESPONSE = 3;

    @NonNull
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Refresh restarts at page 1 and empties the list before the request, so rows stay
                // cleared until the reply arrives; if the request fails, the list stays empty.
                case MSG_REFRESH:
                    pageNumber = 1;
                    trips.clear();
                    adapter.notifyDataSetChanged();
                    loadTrips(pageNumber);
                    break;
                case MSG_LOAD_MORE:
                    loadTrips(pageNumber);
                    break;
                case MSG_RESPONSE:
                    // parseTrips reads pageNumber before the increment below, so its first-page
                    // check sees the page this response was requested for; after a refresh that is
                    // 1, and then the counter becomes 2.
                    trips.addAll(parseTrips((String) msg.obj));
                    adapter.notifyDataSetChanged();
                    tripListView.onRefreshComplete();
                    pageNumber++;
                    break;
            }
        }
    };
    /**
     * 解析行程
     */
    private List<Trip> parseTrips(String response) {

        List<Trip> mTrips = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(response);
            // resultCode is compared as the string "200"; any other code returns an empty list
            // without changing which layout is visible.
            if ("200".equals(result.getString("resultCode"))) {
                JSONArray tripList = result.getJSONArray("resultContent");

                // An empty array on page 1 replaces the list with the empty-state layout, while an
                // empty later page only shows a toast and keeps the rows already loaded.
                if (tripList.length() == 0) { // 没有更多数据
                    if (pageNumber != 1) {
                        ToastUtils.showShort(this, "没有更多内容了");
                    } else if (pageNumber == 1) { // 展示第一页数据时
                        emptyLayout.setVisibility(View.VISIBLE);
                        tripListView.setVisibility(View.GONE);
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    tripListView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < tripList.length(); i++) {
                        JSONObject obj = tripList.getJSONObject(i);
                        // optString yields an empty string for a missing field, so a trip with
                        // absent keys is still added with blank values.
                        String amount = obj.optString("amount");
                        String time = obj.optString("time");
                        String bikeId = obj.optString("bikeId");
                        String distance = obj.optString("distance");
                        String minutes = obj.optString("minutes");
                        String sn = obj.optString("sn");

                        Trip trip = new Trip();
                        trip.setAmount(amount);
                        trip.setTime(time);
                        trip.setBikeId(bikeId);
                        trip.setDistance(distance);
                        trip.setMinutes(minutes);
                        trip.setSn(sn);
                        mTrips.add(trip);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body or missing resultCode/resultContent lands here; any trips built
            // before the failing element stay in mTrips and are still returned.
            e.printStackTrace();
        }
        return mTrips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trip);
        this.getWindow().setBackgroundDrawable(null);
        initViews();

        FlashBikeApplication.getInstance().addActivity(this);
        tripListView = (PullToRefreshListView) findViewById(R.id.plvTrip);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_notrip);
        // The list and adapter must exist before loadTrips below, because its reply is applied in
        // the Handler through both of them.
        trips = new ArrayList<>();
        adapter = new TripAdapter(trips, this);
        tripListView.setAdapter(adapter);

        loadTrips(pageNumber);

        tripListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Message message = Message.obtain();
                message.what = MSG_REFRESH;
                // The request starts 1000 ms after the gesture, through the Handler rather than
                // directly, so all paging state is changed in one place.
                handler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Message message = Message.obtain();
                message.what = MSG_LOAD_MORE;
                handler.sendMessageDelayed(message, 1000);
            }
        });
        tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ZhugeSDK 查看行程详情
                if (position > 0) {
                    // Positions above 0 are shifted down by one before indexing trips, e.g.
                    // position 1 maps to trips[0]; position 0 is used unchanged.
                    position = position - 1;
                }
                try {
                    JSONObject p = new JSONObject();
                    p.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看行程详情", p);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(TripActivity.this, TraceActivity.class);
                // The cast requires Trip to be Serializable; the trip is handed to TraceActivity
                // under the extra key "mTrip".
                intent.putExtra("mTrip", (Serializable) trips.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 获取此用户的所有行程
     */
    public void loadTrips(int pageNumber) {
        // The signature is computed over these three name=value pairs in this order, and the same
        // three values are then sent as form fields alongside it.
        List<String> params = new ArrayList<>();
        params.add("pageNumber=" + pageNumber);
        params.add("userId=" + GlobalState.memberId);
        params.add("token=" + GlobalState.token);
        String paramsStr = "";
        try {
            paramsStr = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e) {
            // If signing throws, paramsStr keeps its empty default and the request is still sent
            // with an empty sign field.
            e.printStackTrace();
        }
        String url = ApiUrls.tripList;
        OkHttpUtils
                .post().
                url(url)
                .addParams("pageNumber", "" + pageNumber)
                .addParams("userId", GlobalState.memberId)
                .addParams("token", GlobalState.token)
                .addParams("sign", paramsStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error a toast is shown and the pull indicator is
                        // completed; the page number is not advanced.
                        ToastUtils.showShortRes(TripActivity.this, R.string.http_error);
                        tripListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.log("我的行程:", "" + response);
                            Message message = Message.obtain();
                            message.what = MSG_RESPONSE;
                            message.obj = response;
                            // The body is not parsed here; it is forwarded as the message object
                            // so that parsing, list updates and the page increment all happen in
                            // handleMessage.
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left header area acts as the back button and closes this screen.
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.my_trip);
    }
}
