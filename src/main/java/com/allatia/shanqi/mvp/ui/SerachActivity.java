/*
 * Lets the user pick a place either by typing or from stored search history, then publishes the
 * chosen coordinates and leaves the screen. Each edit of the search box starts two requests.
 * onTextChanged starts a tip query, and its callback refills the tips list shown by TipAdapter.
 * afterTextChanged starts a POI query, and its reply is matched against poiQuery. Tapping a tip or
 * a history row writes through userDao, sets AppConfig.searchLatLng and hasSearchLocation, and
 * opens the screen named by the "type" extra.
 */
package com.allatia.shanqi.mvp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.c;
import com.amap.api.services.geocoder.e;
import com.amap.api.services.help.Tip;
import com.amap.api.services.help.a_2;
import com.amap.api.services.poisearch.b_2;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.adapter.RecordAdapter;
import com.allatia.shanqi.common.adapter.TipAdapter;
import com.allatia.shanqi.common.util.MapStyleHelper;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.AppConfig;
import com.allatia.shanqi.model.greendao.SearchRecord;
import com.allatia.shanqi.model.greendao.UserDao;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the text watcher, the click and item-click listener, and the callback target for the
 * searches started below. The several a(...) overloads differ only in their parameter types.
 */
public class SerachActivity extends BaseAppComActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, c.a_2,
        a_2.a_3, b_2.a_2 {
    private TextView addressNameView;// 当前位置
    private EditText searchEdit;// 搜索框
    private ListView positionList;// 位置显示
    private TextView noMoreView;//无更多搜索结果
    private String address;
    /**
     * Set once in initDao. Every history read, insert and delete in this class goes through it.
     */
    private UserDao userDao;// 记录历史表
    private TextView finishView;
    private RecordAdapter recordAdapter;
    private TipAdapter tipAdapter;
    /**
     * Backing list for RecordAdapter. The delete footer clears it in place, and afterTextChanged
     * reads its size to decide whether history reappears.
     */
    private List<SearchRecord> historyRecords;
    private ListView recordList;// 历史记录
    private View deleteFooter;
    private ImageView clearNumView;
    private ImageView noSearchView;
    private c geocodeSearch;
    private String sourceType;// 来源页面类型
    /**
     * Assigned only inside the delayed timer task in initViews. If the finish button is tapped
     * within the first 500 ms it is still null, which is what the null check there covers.
     */
    private InputMethodManager inputMethodManager;
    private AutoCompleteTextView autoCompleteView;
    private EditText searchInput;

    /**
     * Filled by ButterKnife.bind in onCreate through SerachActivity_ViewBinding. It is VISIBLE
     * while the trimmed query is non-empty and INVISIBLE (space kept) when the query is empty.
     */
    @BindView(R.id.ll_clearNum)
    LinearLayout mLlClearNum;

    /**
     * Poi查询结果
     */
    @Nullable
    private com.amap.api.services.poisearch.a_2 poiResult;
    /**
     * Rebuilt on every searchPoi call. The POI callback compares replies against whatever this
     * field holds at the moment the reply arrives.
     */
    private b_2.b_3 poiQuery;
    private b_2 poiSearch;
    @NonNull
    private String searchKeyword = "";
    @Nullable
    private ProgressDialog progressDialog = null;
    private int pageNum = 0; // init page number of poi query
    /**
     * 输入提示结果
     */
    @NonNull
    private List<Tip> tips = new ArrayList<>();


    /**
     * Order matters: initIntent writes into addressNameView, so initViews must run first, and
     * loadHistory needs the DAO that initDao sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        ButterKnife.bind(this);
        initViews();
        initIntent();
        initDao();
        loadHistory();
    }

    private void initViews() {
        positionList = (ListView) findViewById(R.id.lv_position);
        recordList = (ListView) findViewById(R.id.record);
        addressNameView = (TextView) findViewById(R.id.addressName1);
        noMoreView = (TextView) findViewById(R.id.nomore);
        searchEdit = (EditText) findViewById(R.id.serach);
        finishView = (TextView) findViewById(R.id.finish);
        clearNumView = (ImageView) findViewById(R.id.clearNum);
        deleteFooter = View.inflate(this, R.layout.delete_record, null);
        noSearchView = (ImageView) findViewById(R.id.nosearch);

        positionList.setOnItemClickListener(this);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                finish();
            }
        });

        recordList.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        deleteFooter.setOnClickListener(this);
        clearNumView.setOnClickListener(this);

        // Opens the keyboard on searchEdit 500 ms after setup. The same task also stores the
        // InputMethodManager that the finish button later uses.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchEdit, 0);
            }
        }, 500);
    }

    // 加载数据库历史记录
    private void loadHistory() {
        // Reversing shows rows in the opposite of the order loadAll returns them; rows A, B, C
        // display as C, B, A.
        historyRecords = userDao.loadAll();
        Collections.reverse(historyRecords);
        // With history present, the tip list and the empty-state image are hidden, and the footer
        // is added before setAdapter. With no history, only the empty-state image is shown and no
        // footer is added.
        if (historyRecords != null && historyRecords.size() != 0) {
            noSearchView.setVisibility(View.GONE);
            positionList.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
            recordAdapter = new RecordAdapter(this, historyRecords);
            recordList.addFooterView(deleteFooter, null, true);
            recordList.setAdapter(recordAdapter);

        } else {
            noSearchView.setVisibility(View.VISIBLE);
        }
    }

    private void initDao() {
        if (userDao == null) {
            userDao = FlashBikeApplication.getInstance().getDaoSession().getUserDao();
        }
    }

    /**
     * Both extras are read with getStringExtra, so either is null when the caller did not set it.
     */
    private void initIntent() {
        Intent intent = getIntent();
        String addressName = intent.getStringExtra("addressName");
        sourceType = intent.getStringExtra("type");
        addressNameView.setText(addressName);
    }

    /**
     * 开始进行poi搜索
     */
    protected void searchPoi(String keywords) {
        // Each search restarts at page 0 and replaces both poiQuery and poiSearch. The activity is
        // passed to the new search object with a(this) before c() is called.
        pageNum = 0;
        //keyWord表示搜索字符串
        poiQuery = new b_2.b_3(keywords, "", AppConfig.city);
        //设置每页最多返回多少条poiitem
        poiQuery.b(10);
        //设置查第一页
        poiQuery.a(pageNum);
        poiSearch = new b_2(this, poiQuery);
        poiSearch.a(this);
        poiSearch.c();
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void a(@Nullable com.amap.api.services.poisearch.a_2 result, int rCode) {
        // A reply is considered only when rCode is 1000 and both result and b() are non-null. It
        // is kept only if b() equals the current poiQuery, meaning the query from the latest
        // searchPoi call, not necessarily the one the reply was started for.
        if (rCode == 1000) {
            if (result != null && result.b() != null) {
                if (result.b().equals(poiQuery)) {   //是否是同一条
                    poiResult = result;
                    poiResult.d();
                    poiResult.f();
                }
            }
        }
    }

    @Override
    public void a(PoiItem poiItem, int i) {
    }

    /**
     * 拼接推荐城市信息
     */
    private void buildCityList(@NonNull List<com.amap.api.services.core.d> suggestionCities) {
        String infomation = "推荐城市\n";
        for (int i = 0; i < suggestionCities.size(); i++) {
            infomation += "城市名称:" + suggestionCities.get(i).a() + "城市区号:"
                    + suggestionCities.get(i).b() + "城市编码:"
                    + suggestionCities.get(i).c() + "\n";
        }
    }

    /**
     * 输入提示回调方法
     */
    @Override
    public void a(@NonNull List<Tip> tipList, int rCode) {
        // tips is cleared on every reply, so an error code also empties the list before the
        // adapter is refreshed.
        tips.clear();
        if (rCode == 1000) {// 正确返回
            // An empty reply shows noMoreView and hides positionList, but the adapter code below
            // still runs with the now-empty tips.
            if (tipList.size() == 0) {
                //未搜索到结果
                noMoreView.setVisibility(View.VISIBLE);
                positionList.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < tipList.size(); i++) {
                    // Entries whose d() is an empty string are dropped, so tips can be shorter
                    // than tipList; 10 entries with 2 empty ones give 8 rows. onItemClick indexes
                    // into tips, not tipList.
                    if (!"".equals(tipList.get(i).d())) {
                        tips.add(tipList.get(i));
                    }
                }
            }

            // The adapter is created only once, on the tips field. tips is cleared and refilled in
            // place and never reassigned, so notifyDataSetChanged is enough afterwards.
            if (tipAdapter == null) {
                tipAdapter = new TipAdapter(getApplicationContext(), tips);
            }
            // runOnUiThread runs the update at once when already on the main thread and queues it
            // otherwise, whatever thread this callback arrives on.
            runOnUiThread(new Runnable() {
                public void run() {
                    positionList.setAdapter(tipAdapter);
                    tipAdapter.notifyDataSetChanged();
                }
            });
        } else {
            ToastUtils.show(SerachActivity.this, rCode + "");
            if (tipAdapter != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        tipAdapter.notifyDataSetChanged();
                    }
                });
            }

        }
    }

    /**
     * 完成异步获取坐标信息。
     */
    @Override
    public void a(@Nullable e result, int rCode) {

        // address changes only when rCode is 1000 and result, b() and b().a() are all non-null.
        // The new value is then printed and shown as a toast.
        if (rCode == 1000) {
            if (result != null && result.b() != null
                    && result.b().a() != null) {
                address = result.b().a();
                System.out.println(address);
                ToastUtils.show(this, address);

            }
        }

    }

    @Override
    public void a(com.amap.api.services.geocoder.b_2 arg0, int arg1) {

    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, View view,
                            int position, long id) {
        // Both lists share this handler. parent.getId() tells a history row (R.id.record) from a
        // tip row (R.id.lv_position).
        switch (parent.getId()) {
            // 点击历史消息
            case R.id.record:
                // Deleting and then inserting the same record writes it back as a single row
                // rather than adding a second copy.
                SearchRecord record = historyRecords.get(position);
                userDao.delete(record);
                userDao.insert(record);
                // The pick is published through static AppConfig fields before any new screen is
                // started.
                AppConfig.searchLatLng = new LatLng(record.getLatitude(), record.getLongitude());
                AppConfig.hasSearchLocation = true;

                // Only "main" and "useCarDialog" lead to another screen. For any other non-null
                // type the data is saved and the fields set, but this activity stays open.
                if (sourceType.equals("main")) { //跳转回主页
                    Intent intent1 = new Intent(this, MainActivity.class);
                    startActivity(intent1);
                    finish();
                } else if (sourceType.equals("useCarDialog")) { //直接跳转到站点列表
                    Intent intent1 = new Intent(this, LookCarStationActivity.class);
                    startActivity(intent1);
                    finish();

                }
                break;
            // 点击搜索结果
            case R.id.lv_position:
                String tipAddress = tips.get(position).d();

                if ("".equals(tipAddress)) {
                    noMoreView.setVisibility(View.VISIBLE);
                    positionList.setVisibility(View.GONE);
                } else {
                    // A tip without a point is ignored: nothing is saved and the screen does not
                    // change.
                    LatLonPoint point = tips.get(position).b();
                    if (point != null) {
                        String tipName = tips.get(position).c();
                        double tipLatitude = point.b();
                        double tipLongitude = point.a();
                        LatLng zhongxin = new LatLng(tipLatitude, tipLongitude);
                        System.out.println(tipName);
                        // A new SearchRecord is built from the tip and inserted, whereas a history
                        // pick deletes and reinserts the existing record.
                        SearchRecord record1 = new SearchRecord(tipName, tipAddress, tipLatitude, tipLongitude);
                        userDao.insert(record1);
                        AppConfig.searchLatLng = zhongxin;
                        AppConfig.hasSearchLocation = true;

                        if (sourceType.equals("main")) { //跳转回主页
                            Intent intent1 = new Intent(this, MainActivity.class);
                            startActivity(intent1);
                            finish();
                        } else if (sourceType.equals("useCarDialog")) { //直接跳转到站点列表
                            Intent intent1 = new Intent(this, LookCarStationActivity.class);
                            startActivity(intent1);
                            finish();

                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Wipes the table and the in-memory list, refreshes the adapter, then hides the
                // footer and list and shows the empty-state image.
                userDao.deleteAll();
                historyRecords.clear();
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
                deleteFooter.setVisibility(View.GONE);
                recordList.setVisibility(View.GONE);
                noSearchView.setVisibility(View.VISIBLE);
                break;
            case R.id.clearNum:
                // Clearing the text triggers the TextWatcher callbacks, whose empty-text branches
                // empty the tips and bring back history or the empty-state image.
                searchEdit.getText().clear();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs before afterTextChanged on every edit. It hides history, tests the trimmed text,
        // and starts a new tip query for each non-empty change.
        recordList.setVisibility(View.GONE);
        String newText = searchEdit.getText().toString().trim();
        noMoreView.setVisibility(View.GONE);
        if (!MapStyleHelper.isEmpty(newText)) {
            // 输入提示查询条件
            com.amap.api.services.help.b_2 inputQuery = new com.amap.api.services.help.b_2(newText, AppConfig.city);
            //输入提示
            a_2 mInputTip = new a_2(getApplicationContext(), inputQuery);
            // A new query object is made on each keystroke and not kept. The activity is passed
            // with a(this) before b() is called.
            mInputTip.a(this);
            mInputTip.b();
            mLlClearNum.setVisibility(View.VISIBLE);
        } else {
            tips.clear();
            if (tipAdapter != null) {
                tipAdapter.notifyDataSetChanged();
            }
            mLlClearNum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Tests the untrimmed text, unlike onTextChanged. Non-empty text switches to the tip list
        // and starts a POI search. Empty text shows history if historyRecords has entries, or the
        // empty-state image if the size is 0, for example after the footer cleared it.
        String newText = searchEdit.getText().toString();
        if (!MapStyleHelper.isEmpty(newText)) {
            noSearchView.setVisibility(View.GONE);
            recordList.setVisibility(View.GONE);
            positionList.setVisibility(View.VISIBLE);
            searchPoi(newText);
        } else {
            if (historyRecords.size() > 0) {
                noSearchView.setVisibility(View.GONE);
                recordList.setVisibility(View.VISIBLE);
            } else {
                noSearchView.setVisibility(View.VISIBLE);
            }
            positionList.setVisibility(View.GONE);
        }
    }
}
