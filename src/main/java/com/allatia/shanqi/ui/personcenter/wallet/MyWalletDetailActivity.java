/*
 * Shows a paged list of wallet transaction records fetched from the wallet-detail endpoint.
 * onCreate builds the list view and adapter over one shared details list and requests page 1. Pull
 * gestures post delayed messages to handler, which calls loadPage. Each response is posted back as
 * MSG_APPEND, and handler parses it, appends the rows and advances pageNumber, so pageNumber names
 * the next page to fetch. A pull-down refresh resets pageNumber to 1 and empties the list before
 * reloading.
 */
package com.allatia.shanqi.ui.personcenter.wallet;

import okhttp3.Call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.adapter.DetailAdapter;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.model.bean.Detail;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletDetailActivity extends BaseAppComActivity {

    /**
     * Message codes for handler: the two pull gestures send MSG_REFRESH and MSG_LOAD_MORE, and
     * each HTTP response arrives as MSG_APPEND with the body in obj.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_APPEND = 3;
    private PullToRefreshListView listView;
    private List<Detail> details;
    private DetailAdapter adapter;
    /**
     * Page to request next; starts at 1 and only moves forward in MSG_APPEND, so after the first
     * response it is 2 and a pull-up asks for page 2.
     */
    private int pageNumber = 1;
    @NonNull
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    // Resetting to 1 and clearing before loading means the first response after a
                    // refresh replaces the list instead of adding to it.
                    pageNumber=1;
                    details.clear();
                    adapter.notifyDataSetChanged();
                    loadPage(pageNumber);
                    break;
                case MSG_LOAD_MORE:
                    loadPage(pageNumber);

                    break;
                case MSG_APPEND:
                    // Advances even when the body yields no rows, for example on a non-200 code,
                    // so the next pull-up asks for the following page.
                    pageNumber++;
                    details.addAll(parseDetails((String) msg.obj));
                    adapter.notifyDataSetChanged();
                    // Ends the pull spinner started by either gesture.
                    listView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns one response body into Detail rows and returns an empty list when resultCode is not
     * "200". A missing key or malformed JSON throws JSONException, which shows the toast; rows
     * added before the failing element are still returned. status is stored as left and method as
     * right.
     */
    private List<Detail> parseDetails(String result) {
        List<Detail> details = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            String code = object.getString("resultCode");
            if ("200".equals(code)) {
                JSONArray array = object.getJSONArray("resultContent");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object1 = array.getJSONObject(i);
                    String amount = object1.getString("amount");
                    String status = object1.getString("status");
                    String date = object1.getString("date");
                    String method = object1.getString("method");
                    String giveAmount = object1.getString("giveAmount");
                    Detail detail = new Detail();
                    detail.setAmount(amount);
                    detail.setDate(date);
                    detail.setLeft(status);
                    detail.setRight(method);
                    detail.setGiveAmount(giveAmount);
                    details.add(detail);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(this, "没有更多内容了");
        }
        return details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_detials);
        getWindow().setBackgroundDrawable(null);
        initHeader();
        FlashBikeApplication.getInstance().addActivity(this);
        listView = (PullToRefreshListView) findViewById(R.id.plvDetail);
        details = new ArrayList<>();
        adapter = new DetailAdapter(details, this);
        listView.setAdapter(adapter);
        // Requests the first page before the pull listeners are installed.
        loadPage(pageNumber);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both gestures wait 1000 ms before posting, so the spinner stays visible at least
                // that long.
                Message message = Message.obtain();
                message.what = MSG_REFRESH;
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

    /**
     * Sends pageNumber, userId and token together with a sign computed by StrUtils.signParams over
     * the same three "key=value" strings. If encoding fails, sign stays an empty string and the
     * request is still sent. The parameter shadows the field, so the caller chooses the page.
     */
    public void loadPage(int pageNumber){
        String sing = "";
        List<String> params = new ArrayList<String>();
        params.add("pageNumber=" + pageNumber);
        // The userId value sent here is GlobalState.memberId, the same value added again below.
        params.add("userId=" + GlobalState.memberId);
        params.add("token=" + GlobalState.token);
        try {
            sing = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.walletDetailUrl).addParams("pageNumber", "" + pageNumber)
                .addParams("userId", GlobalState.memberId)
                .addParams("token", GlobalState.token)
                .addParams("sign", sing).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortRes(MyWalletDetailActivity.this, R.string.http_error);
                // No MSG_APPEND is posted on failure, so pageNumber stays and the next pull-up
                // retries the same page.
                listView.onRefreshComplete();
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response,id);
            }

            // Hands the body to handler instead of touching the list here, so parsing and list
            // updates run on the handler's thread.
            public void handleResponse(String result,int id) {
                LogUtils.log("支付明细:", "" + result);
                Message message = Message.obtain();
                message.what = MSG_APPEND;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Wires the shared header: tapping the left layout closes the screen, and the title is set to
     * the detail label.
     */
    private void initHeader() {
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvHeadTitle = (TextView)findViewById(R.id.tvHeadTitle);
        tvHeadTitle.setText("明细");
    }

}
