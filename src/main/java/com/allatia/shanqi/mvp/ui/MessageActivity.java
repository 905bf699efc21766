/*
 * Shows the user's messages in a pull-to-refresh list and opens a tapped message in
 * GuideItemActivity with its title and redirect URL. onCreate sets up the title bar and views and
 * then requests the list; the network callback parses the JSON reply into beans, appends them to
 * the messages list, and stops the refresh indicator. A pull posts a delayed handler message that
 * clears that list and requests again. The messages list and the page counter are shared between
 * the handler, the request callback and the click listener.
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
import com.allatia.shanqi.common.adapter.MessageAdapter;
import com.allatia.shanqi.common.util.AdManager;
import com.allatia.shanqi.common.util.SignUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.api.ApiUrls;
import com.allatia.shanqi.model.bean.MymessageBean;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseAppComActivity {
    private PullToRefreshListView listView;
    private MessageAdapter adapter;
    private LinearLayout emptyView;
    @NonNull
    private ArrayList<MymessageBean> messages = new ArrayList<>();
    private int page = 1;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_RELOAD = 2;
    private static final int MSG_LOAD_MORE = 3;
    @NonNull
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    // A refresh restarts from page 1 and empties the list before the request, so
                    // the reply replaces the old entries instead of being appended after them.
                    page = 1;
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    requestMessages(page);
                    break;
                case MSG_RELOAD:
                    requestMessages(page);
                    break;
                case MSG_LOAD_MORE:
                    // Load-more expects msg.obj to hold a raw JSON reply string; it advances the
                    // page and appends the parsed beans without a new request.
                    page++;
                    messages.addAll(parseMessages((String) msg.obj));
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initTitleBar();
        initViews();
        // The request starts only after initViews, since its callbacks and parseMessages use
        // listView, adapter and emptyView.
        loadMessages();
    }

    private void loadMessages() {
        requestMessages(page);
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.plvTrip);
        emptyView = (LinearLayout) findViewById(R.id.ll_nomessage);
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH;
                // The refresh waits one second (1000 ms) before the handler clears and reloads the
                // list.
                handler.sendMessageDelayed(msg, 1000);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header occupies the first list position
                position -= position > 0 ? 1 : 0;
                // After that shift, the first message row, reported as position 1, reads
                // messages.get(0); position 0 is left unchanged.
                AdManager.getInstance().onMessageClicked();
                Intent intent = new Intent(MessageActivity.this, GuideItemActivity.class);
                intent.putExtra("title", messages.get(position).getTitle());
                intent.putExtra("url", messages.get(position).getRedirectUrl());
                startActivity(intent);
            }
        });
    }

    private void initTitleBar() {
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.my_message);
    }

    private void requestMessages(int page) {
        // The signature is computed over the same page and rows pairs that are posted below, so
        // the two must change together.
        List<String> paramList = new ArrayList();
        paramList.add("page=" + 1);
        paramList.add("rows=" + 10);
        String sign = "";
        try {
            sign = SignUtils.sign(paramList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.MESSAGE_LIST)
                .addParams("page", 1 + "")
                .addParams("rows", 10+ "")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error a toast is shown and the refresh indicator is
                        // stopped. The list is left as it was.
                        ToastUtils.show(MessageActivity.this, R.string.http_error);
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            List<MymessageBean> tempMessages = parseMessages(response);
                            // Parsed beans are appended, not swapped in; only the refresh path
                            // clears the list first.
                            messages.addAll(tempMessages);
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns an empty list when the reply is not valid JSON, lacks resultCode or carries a code
     * other than "200"; view visibility changes only for code 200.
     */
    private List<MymessageBean> parseMessages(String strJson) {
        List<MymessageBean> list = new ArrayList<>();
        try {
            JSONObject jsonobject = new JSONObject(strJson);
            String resultCode = jsonobject.getString("resultCode");
            if ("200".equals(resultCode)) {
                JSONArray jsonArray = jsonobject
                        .getJSONArray("resultContent");
                // An empty resultContent array shows the empty-state view and hides the list.
                if(jsonArray.length()==0&&list.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else if(jsonArray.length()==0&&list.size()>0){
                    ToastUtils.show(this,"没有更多内容了");
                }
                else{
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Each entry must carry createDate, title, contents, image and redirectUrl; a
                    // missing key throws and returns the beans built so far, e.g. three entries
                    // with the third lacking title give a list of two.
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        long createDate = jsonObject.getLong("createDate");
                        String title = jsonObject.getString("title");
                        jsonObject.getString("contents");
                        String image = jsonObject.getString("image");
                        String redirectUrl = jsonObject.getString("redirectUrl");
                        MymessageBean bean = new MymessageBean();
                        bean.setCreateDate(createDate);
                        bean.setTitle(title);
                        bean.setImage(image);
                        bean.setRedirectUrl(redirectUrl);
                        list.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
