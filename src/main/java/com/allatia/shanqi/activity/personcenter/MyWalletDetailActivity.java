/*
 * Shows the user's wallet detail records in a pull-to-refresh list, one server page at a time.
 * onCreate binds an adapter to the shared `details` list and requests page 1 directly. Later pulls
 * post delayed messages to `handler`, which either resets to page 1 or continues from
 * `pageNumber`, then calls loadPage. loadPage signs and posts the page request. A successful
 * response is passed back to `handler` as MSG_DATA_LOADED, which parses it, appends the rows,
 * advances `pageNumber` and ends the pull indicator.
 */
package com.allatia.shanqi.activity.personcenter;

import okhttp3.Call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allatia.config.ApiUrls;
import com.allatia.config.AppState;
import com.allatia.bean.Detail;
import com.allatia.utils.LogUtil;
import com.allatia.utils.SignUtils;
import com.allatia.shanqi.R;
import com.allatia.shanqi.adapter.DetailAdapter;
import com.allatia.shanqi.activity.base.BaseAppComActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  钱包明细列表*/
public class MyWalletDetailActivity extends BaseAppComActivity {
    /**
     * Message codes read by `handler`: a pull-down reset, a pull-up next page, and a received
     * response body in `msg.obj`.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_DATA_LOADED = 3;
    PullToRefreshListView listView;
    private List<Detail> details;
    private DetailAdapter adapter;
    /**
     * Next page to request; starts at 1, is reset to 1 by MSG_REFRESH and is advanced only when a
     * response arrives.
     */
    private int pageNumber = 1;

    /**
     * The no-argument Handler uses the Looper of the thread constructing the activity, so the list
     * and adapter are changed on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    // Paging is reset and the list is cleared before the request, so a pull-down
                    // shows only the newly fetched page 1.
                    pageNumber = 1;
                    details.clear();
                    adapter.notifyDataSetChanged();
                    loadPage(pageNumber);
                    break;
                case MSG_LOAD_MORE:
                    loadPage(pageNumber);
                    break;
                case MSG_DATA_LOADED:
                    // The counter moves on once per received response, even if it parsed to no
                    // rows; after page 1 arrives it is 2, so the next pull-up asks for page 2.
                    pageNumber++;
                    details.addAll(parseDetails((String) msg.obj));
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Returns rows only when `resultCode` is the string "200"; any other code yields an empty
     * list. A JSON error shows a toast and returns the rows added before the failure.
     */
    private List<Detail> parseDetails(String json) {
        List<Detail> list = new ArrayList<Detail>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if ("200".equals(jsonObject.getString("resultCode"))) {
                JSONArray contentArray = jsonObject.getJSONArray("resultContent");

                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject object = contentArray.getJSONObject(i);
                    String amount = object.getString("amount");
                    // The record's `status` is stored as the left text and its `method` as the
                    // right text of the Detail.
                    String left = object.getString("status");
                    String date = object.getString("date");
                    String right = object.getString("method");

                    Detail d = new Detail();
                    d.setAmount(amount);
                    d.setDate(date);
                    d.setLeft(left);
                    d.setRight(right);

                    list.add(d);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
        }
        return list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_detials);

        initTitleBar();
        listView = (PullToRefreshListView) findViewById(R.id.plvDetail);

        details = new ArrayList<Detail>();
        adapter = new DetailAdapter(details, this);
        listView.setAdapter(adapter);

        // The first page is requested straight away, with no 1000 ms delay and no list reset.
        loadPage(pageNumber);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions wait 1000 ms before `handler` acts on them.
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

    /**
     * The parameter shadows the field, so the caller chooses the page. The same three key=value
     * pairs that are posted are signed. If signing throws, the request is still sent with `sign`
     * left at its initial value.
     */
    public void loadPage(int pageNumber) {
        List<String> keyValues = new ArrayList<>();
        keyValues.add("pageNumber=" + pageNumber);
        keyValues.add("userId=" + AppState.userId);
        keyValues.add("token=" + AppState.token);

        String sign = "";
        try {
            sign = SignUtils.getSign(keyValues);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()//
                .url(ApiUrls.walletDetailsUrl)//
                .addParams("pageNumber",pageNumber+"")
                .addParams("userId", AppState.userId)
                .addParams("token", AppState.token)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    // A failed request ends the pull indicator, so the list can be pulled again.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body is not parsed here; `handler` parses it and updates the list
                        // when it receives the message.
                        LogUtil.log("支付明细:", "" + response);
                        Message msg = Message.obtain();
                        msg.what = MSG_DATA_LOADED;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        // The left header area closes the activity.
        LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvHeadTitle);
        tvTitle.setText("明细");
    }

}
