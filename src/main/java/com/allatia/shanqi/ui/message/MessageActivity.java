/*
 * Shows a pull-to-refresh list of messages fetched from the message list endpoint, and opens a
 * detail screen when a message is tapped. onCreate creates the messages list before the adapter
 * that receives it, then sends the first request. Each response is parsed by parseMessages and
 * appended to that list, and the adapter is notified. A pull gesture posts a delayed message to
 * the handler, which resets the page counter, empties the list and requests again. parseMessages
 * also switches between the list and an empty-state layout, depending on whether the server
 * returned any messages.
 */
package com.allatia.shanqi.ui.message;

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
import com.allatia.shanqi.common.adapter.MessageAdapter;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.model.bean.MymessageBean;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.allatia.shanqi.mvp.ui.GuideItemActivity;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseAppComActivity {
    private static final int MSG_REFRESH = 0x1;//刷新
    private static final int MSG_RELOAD = 0x2;//重加
    private static final int MSG_LOAD_MORE = 0x3;//加载

    private MessageAdapter adapter;
    /**
     * List given to the adapter at construction. Loads append to it and then call
     * notifyDataSetChanged, and item clicks index into it.
     */
    @NonNull
    private ArrayList<MymessageBean> messages;
    private PullToRefreshListView listView;
    /**
     * Page counter that starts at 1. A refresh resets it to 1 and the load-more branch increments
     * it.
     */
    private int page = 1;
    //处理刷新时间
    @NonNull
    private Handler handler = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that constructs the activity,
        // which is the main thread. MSG_REFRESH empties the list and notifies the adapter before
        // requesting, so the list shows empty while the request is pending and the reload does not
        // append onto old rows.
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REFRESH:
                    page = 1;
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    loadMessages(page);
                    break;
                case MSG_RELOAD:
                    loadMessages(page);
                    break;
                case MSG_LOAD_MORE:
                    page++;
                    // This branch expects msg.obj to hold a response body string, and appends the
                    // parsed rows after the existing ones.
                    messages.addAll(parseMessages((String) msg.obj));
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
            }
        }
    };
    /**
     * Empty-state layout that parseMessages shows in place of the list when the server returns no
     * messages.
     */
    private LinearLayout emptyLayout;

    /**
     * 组件初始化模板
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // 初始化
        messages = new ArrayList<>();
        // The list must exist before initViews hands it to the adapter. The views must exist
        // before loadFirstPage, because its response handling touches them.
        initTitleBar();
        initViews();
        loadFirstPage();
        FlashBikeApplication.getInstance().addActivity(this);
    }

    /**
     * 数据加载
     */
    private void loadFirstPage() {
        loadMessages(page);
    }

    /**
     * View初始化
     */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.plvTrip);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_nomessage);

        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
        //设置刷新事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull only schedules the reload one second later through the handler. The
                // indicator keeps spinning until a response or error calls onRefreshComplete.
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH;
                handler.sendMessageDelayed(msg, 1000);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions above 0 are shifted down by one before indexing messages, so position
                // 3 reads messages.get(2), while position 0 stays at index 0.
                if (position > 0) {
                    position--;
                }
                // The analytics event carries the current city. A JSONException only skips the
                // tracking; the navigation below still happens.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(MessageActivity.this.getApplicationContext(), "查看行程详情", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Opens the detail screen with the clicked message's title and redirect URL, under
                // the extras "title" and "url".
                Intent intent=new Intent(MessageActivity.this, GuideItemActivity.class);
                intent.putExtra("title",messages.get(position).getTitle());
                intent.putExtra("url",messages.get(position).getRedirectUrl());
                startActivity(intent);

            }
        });
    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MessageActivity.this.finish();
            }

        });
        TextView tvTitle = (TextView) findViewById(R.id.tvHeadTitle);
        tvTitle.setText(R.string.my_message);

    }

    /**
     * 通知请求
     *
     * @param page 第几页
     */
    private void loadMessages(int page) {

        // The signed list and the posted fields carry the same page and rows values. The sign is
        // computed over these key=value strings, so changing one set without the other makes them
        // disagree.
        final List<String> paramList = new ArrayList<>();
        paramList.add("page=" + 1);
        paramList.add("rows=" + 10);

        //创建签名
        String sign = "";
        // If signing throws, sign stays empty and the request is still sent with it.
        try {
            sign = StrUtils.signParams(paramList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post()
                .url(ApiUrls.MESSAGE_LIST_URL)
                .addParams("page", "1")
                .addParams("rows", "10")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure a toast is shown and the refresh indicator is
                        // completed here.
                        ToastUtils.showShortRes(MessageActivity.this, R.string.http_error);
                        listView.onRefreshComplete();
                    }

                    // Appends the parsed rows to the activity's list, not to the local list of the
                    // same name, then notifies the adapter and stops the refresh indicator. Any
                    // exception is only printed.
                    public void handleResponse(String body, int id) {
                        try {
                            List<MymessageBean> messages = parseMessages(body);
                            MessageActivity.this.messages.addAll(messages);
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //解析json
    private List<MymessageBean> parseMessages(String body) {
        // Builds a fresh list from the body. The result is empty unless resultCode is the string
        // "200", and besides parsing, the method toggles the list and empty-state views.
        List<MymessageBean> messages = new ArrayList<MymessageBean>();
        try {
            JSONObject jsonObject = new JSONObject(body);
            String resultCode = jsonObject.getString("resultCode");
            if ("200".equals(resultCode)) {
                JSONArray messages_json = jsonObject.getJSONArray("resultContent");
                // The local list is still empty at this check, so an empty resultContent takes
                // this branch and the empty-state layout replaces the list.
                if (messages_json.length() == 0 && messages.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else if (messages_json.length() == 0 && messages.size() > 0) {
                    ToastUtils.showShort(this, "没有更多内容了");
                } else {
                    // A non-empty array makes the list visible again, which matters after an
                    // earlier empty response hid it.
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < messages_json.length(); i++) {
                        // Each entry must have createDate, title, contents, image and redirectUrl.
                        // A missing key throws JSONException, which ends the loop, and the rows
                        // parsed before it are returned.
                        JSONObject messageInfo = messages_json.getJSONObject(i);
                        long createDate = messageInfo.getLong("createDate");
                        String title = messageInfo.getString("title");
                        String contents = messageInfo.getString("contents");
                        String image = messageInfo.getString("image");
                        String redirectUrl = messageInfo.getString("redirectUrl");
                        MymessageBean message = new MymessageBean();
                        message.setCreateDate(createDate);
                        message.setTitle(title);
                        message.setImage(image);
                        message.setRedirectUrl(redirectUrl);
                        messages.add(message);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }
}
