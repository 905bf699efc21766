/*
 * Shows the user's trips as a paged pull-to-refresh list. loadTrips requests one page using the
 * page number, user id and token. On success it posts the JSON to messageHandler, which parses it
 * with parseTrips, appends the trips, ends the refresh animation and advances currentPage.
 * Pull-down clears the list and resets to page 1, and pull-up loads currentPage; both go through
 * the same handler after a one-second delay. Tapping a trip sends an analytics event with the
 * current city and then opens TraceActivity with that Trip as an extra.
 */
package com.allatia.shanqi.mvp.ui;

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
import com.allatia.shanqi.net.HttpManager;
import com.allatia.shanqi.net.callback.JsonCallback;
import com.allatia.shanqi.common.adapter.TripListAdapter;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.config.ApiUrls;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.model.bean.Trip;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripActivity extends BaseAppComActivity {
    /**
     * Shown in place of the list when page 1 comes back with no trips.
     */
    private LinearLayout emptyView;


    private List<Trip> trips;
    private TripListAdapter adapter;
    private static final int MSG_PULL_DOWN = 1;
    private static final int MSG_PULL_UP = 2;
    private static final int MSG_TRIPS_LOADED = 3;
    private PullToRefreshListView listView;
    /**
     * Next page to request. It starts at 1 and grows by one after each handled MSG_TRIPS_LOADED,
     * so after page 1 loads it is 2 and a pull-up asks for page 2.
     */
    private int currentPage = 1;
    @NonNull
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PULL_DOWN:
                    // Clearing and notifying before the request empties the visible list at once;
                    // the page-1 response then refills it.
                    currentPage = 1;
                    trips.clear();
                    adapter.notifyDataSetChanged();
                    loadTrips(currentPage);

                    break;
                case MSG_PULL_UP:
                    loadTrips(currentPage);
                    break;
                case MSG_TRIPS_LOADED:
                    trips.addAll(parseTrips((JSONObject) msg.obj));
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    // Advanced only after results are appended, so the next pull-up asks for the
                    // following page.
                    currentPage++;
                    break;
            }
        }

    };


    //解析数据
    private List<Trip> parseTrips(JSONObject jsonObject) {
        // Returns an empty list when resultCode is not "200", when the array is empty, or when
        // parsing throws; a key missing from an item becomes an empty string through optString. On
        // a page after the first, an empty array shows a no-more-content toast; on page 1 it hides
        // the list and shows emptyView.
        List<Trip> data = new ArrayList<>();
        try {
            String result = jsonObject.getString("resultCode");
            if ("200".equals(result)) {
                JSONArray trips = jsonObject.getJSONArray("resultContent");

                if (trips.length() == 0) {
                    if (currentPage != 1) {
                        ToastUtils.show(this, "没有更多内容了");
                    } else if (currentPage == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);

                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < trips.length(); i++) {
                        JSONObject trip = trips.getJSONObject(i);
                        String amount = trip.optString("amount");
                        String time = trip.optString("time");
                        String bikeId = trip.optString("bikeId");
                        String distance = trip.optString("distance");
                        String minutes = trip.optString("minutes");
                        String sn = trip.optString("sn");

                        Trip mTrip = new Trip();
                        mTrip.setAmount(amount);
                        mTrip.setTime(time);
                        mTrip.setBikeId(bikeId);
                        mTrip.setDistance(distance);
                        mTrip.setMinutes(minutes);
                        mTrip.setSn(sn);
                        data.add(mTrip);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_trip);
        getWindow().setBackgroundDrawable(null);
        initHeader();
        listView = (PullToRefreshListView) findViewById(R.id.plvTrip);
        emptyView = (LinearLayout) findViewById(R.id.ll_notrip);

        //初始化数据源
        trips = new ArrayList<>();


        adapter = new TripListAdapter(trips, this);
        listView.setAdapter(adapter);
        //加载用户行程
        loadTrips(currentPage);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Message message = Message.obtain();
                message.what = MSG_PULL_DOWN;
                // Posted with a one-second delay and handled by messageHandler as MSG_PULL_DOWN.
                messageHandler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Message message = Message.obtain();
                message.what = MSG_PULL_UP;
                messageHandler.sendMessageDelayed(message, 1000);

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions above 0 are reduced by one, so position 1 opens trips.get(0), and
                // position 0 also maps to the first trip.
                if (position > 0) {
                    position = position - 1;
                }

                try {
                    JSONObject obj=new JSONObject();
                    // Records an analytics event tagged with AppConfig.city; a JSON failure only
                    // prints the stack trace and the trip still opens.
                    obj.put("城市", AppConfig.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看行程详情",obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(TripActivity.this, TraceActivity.class);
                // The Trip is passed as a Serializable extra under the key mTrip, which
                // TraceActivity reads back.
                intent.putExtra("mTrip", (Serializable) trips.get(position));
                startActivity(intent);
            }
        });

    }

    //加载行程
    public void loadTrips(int page) {


        // Each parameter is one pre-joined key=value string.
        List<String> params = new ArrayList<>();
        params.add("pageNumber=" + page);
        params.add("userId=" + AppConfig.userId);
        params.add("token=" + AppConfig.token);

        HttpManager.RequestManager.INSTANCE.getInstance().request(mContext, ApiUrls.TRIP_LIST_URL, params, new JsonCallback<JSONObject>() {

            @Override public void onCancel() {
                super.onCancel();
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                // The handler path that normally stops the refresh animation is not reached on
                // failure, so it is stopped here; currentPage stays unchanged, so the next pull-up
                // retries the same page.
                ToastUtils.show(TripActivity.this, R.string.http_error);
                listView.onRefreshComplete();
            }

            @Override public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                   LogUtils.log("我的行程:",result+"");
                    // The result is handed to messageHandler, so parsing and list updates happen
                    // on the handler's thread rather than inside the callback.
                    Message msg = Message.obtain();
                    msg.what = MSG_TRIPS_LOADED;
                    msg.obj = result;
                    messageHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Wires the shared header: tapping the left layout closes the screen, and the title shows the
     * my_trip string.
     */
    private void initHeader() {
        LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        TextView tvHeadTitle = (TextView) findViewById(R.id.tvHeadTitle);
        tvHeadTitle.setText(R.string.my_trip);
    }

}
