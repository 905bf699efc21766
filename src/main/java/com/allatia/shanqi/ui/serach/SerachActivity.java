/*
 * Lets the user choose a destination either by typing, which requests AMap input tips for
 * GlobalState.city, or by tapping an address saved in a database-backed history. Choosing a tip
 * that has coordinates saves it to the history, and choosing a history entry deletes and
 * re-inserts it. Either way the coordinates go to GlobalState.destLatLng, GlobalState.isBound is
 * set, and the "type" extra decides whether MainActivity or LookCarStationActivity opens before
 * this screen finishes. Each edit also starts a keyword POI search, whose matching result is kept
 * in poiResult. onCreate runs initViews before readIntent and initDao before loadHistory, because
 * each later step uses the views or DAO set up by an earlier one.
 */
package com.allatia.shanqi.ui.serach;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.adapter.AddressAdapter;
import com.allatia.shanqi.common.adapter.TipAdapter;
import com.allatia.shanqi.common.util.MapStyleUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.model.greendao.User;
import com.allatia.shanqi.model.greendao.UserDao;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.allatia.shanqi.ui.main.MainActivity;
import com.allatia.shanqi.ui.mvp.lookcarstation.LookCarStationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SerachActivity extends BaseAppComActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,GeocodeSearch.OnGeocodeSearchListener,Inputtips.InputtipsListener,PoiSearch.OnPoiSearchListener {
    private ImageView clearButton;
    private EditText searchEdit;
    private View footerView;
    private ListView listPosition;
    private List<User> list;
    private UserDao userDao;
    private AddressAdapter adapter;
    private String type;
    private TextView nomore,addressNameView,finishView;
    private ListView recordListView;
    private ImageView noSearchView;
    private String currentAddress;

    @NonNull
    private String keyword = "";
    @Nullable
    private ProgressDialog progressDialog = null;
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query poiQuery;// Poi查询条件类
    @Nullable
    private PoiResult poiResult; // poi返回的结果
    private PoiSearch poiSearch;
    @NonNull
    private List<Tip> tipList = new ArrayList<>();
    private TipAdapter tipAdapter;
    private GeocodeSearch geocodeSearch;
    private AutoCompleteTextView autoCompleteInput;
    private EditText secondSearchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        initViews();
        readIntent();
        initDao();
        loadHistory();
        FlashBikeApplication.getInstance().addActivity(this);
    }

    private void initViews(){
        listPosition = (ListView) findViewById(R.id.lv_position);
        recordListView = (ListView) findViewById(R.id.record);
        addressNameView = (TextView) findViewById(R.id.addressName1);
        nomore = (TextView) findViewById(R.id.nomore);
        searchEdit = (EditText) findViewById(R.id.serach);
        finishView = (TextView) findViewById(R.id.finish);
        clearButton = (ImageView) findViewById(R.id.clearNum);
        footerView = View.inflate(this, R.layout.lin, null);
        noSearchView = (ImageView) findViewById(R.id.nosearch);



        listPosition.setOnItemClickListener(this);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SerachActivity.this.finish();
            }
        });

        recordListView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        footerView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The keyboard request is delayed by 500 ms, and the TimerTask runs on the Timer's own
        // background thread, not on the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        },500);
    }

    /**
     * The history is shown in the reverse of the order loadAll returns. The footer and the adapter
     * are attached only when there is at least one entry. The footer is added before setAdapter,
     * which older platform versions require for ListView footers.
     */
    private void loadHistory(){
        list = userDao.loadAll();
        Collections.reverse(list);
        if(list==null||list.size()==0){
            noSearchView.setVisibility(View.VISIBLE);
        }else {
            noSearchView.setVisibility(View.GONE);
            listPosition.setVisibility(View.GONE);
            recordListView.setVisibility(View.VISIBLE);
            adapter = new AddressAdapter(this,list);
            recordListView.addFooterView(footerView,null,true);
            recordListView.setAdapter(adapter);
        }
    }

    private void initDao(){
        // The DAO is fetched once from the application and reused, so a second call does not
        // replace it.
        if(userDao==null){
            userDao = FlashBikeApplication.getInstance().getAddressDao().getUserDao();
        }
    }

    private void readIntent(){
        Intent intent = getIntent();
        String addressName = intent.getStringExtra("addressName");
        type = intent.getStringExtra("type");
        addressNameView.setText(addressName);
    }

    /**
     * Each call starts again at page 0 with at most 10 results, an empty category and the current
     * city. Replacing poiQuery here lets onPoiSearched drop answers that belong to an earlier
     * query.
     */
    protected void searchPoi(String keyWord) {
        currentPage = 0;
        poiQuery = new PoiSearch.Query(keyWord, "",GlobalState.city);
        poiQuery.setPageSize(10);
        poiQuery.setPageNum(currentPage);
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(@Nullable PoiResult result, int rcode) {
        // A result is kept only when it succeeded and its query equals the latest poiQuery. An
        // answer to an older keyword that arrives late is therefore ignored.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null
                    && result.getQuery().equals(poiQuery)) {// 是否是同一条
                poiResult = result;
                poiResult.getPois();
                poiResult.getSearchSuggestionCitys();

            }

        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    private void buildCityMessage(@NonNull List<SuggestionCity> cityList){
        String result = "推荐城市\n";
        for (int i = 0; i < cityList.size(); i++) {
            result += "城市名称:" + cityList.get(i).getCityName() + "城市区号:"
                    + cityList.get(i).getCityCode() + "城市编码:"
                    + cityList.get(i).getAdCode() + "\n";
        }
    }

    @Override
    public void onGetInputtips(@NonNull List<Tip> tipList1, int rCode){
        // The list is emptied before rCode is checked, so a failed request also removes the tips
        // that were shown before.
        tipList.clear();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            if (tipList1.size() == 0){
                nomore.setVisibility(View.VISIBLE);
                listPosition.setVisibility(View.GONE);
            }else {

                for (int i = 0;i<tipList1.size();i++){
                    // Tips with an empty district are dropped. For example, three tips of which
                    // one has district "" leave two in the list. A null district is not equal to
                    // "", so such a tip is kept.
                    if (!"".equals(tipList1.get(i).getDistrict())){
                        tipList.add(tipList1.get(i));
                    }
                }

            }
            // The adapter is built once and reused. Later answers change only the contents of
            // tipList.
            if(tipAdapter ==null){
                tipAdapter = new TipAdapter(getApplicationContext(), tipList);
            }
            //刷新Ui的操作必须在主线程内
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listPosition.setAdapter(tipAdapter);
                    tipAdapter.notifyDataSetChanged();
                }
            });

        } else {
            if (tipAdapter != null) {
                tipAdapter.notifyDataSetChanged();
            }
            // The raw numeric result code is shown to the user as the toast text.
            ToastUtils.showShort(this, rCode+"");
        }
    }

    @Override
    public void onRegeocodeSearched(@Nullable RegeocodeResult geocodeResult, int rCode) {
        // The address is stored and shown only when the call succeeded and the result, its address
        // and its formatted text are all non-null.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (geocodeResult != null && geocodeResult.getRegeocodeAddress() != null
                    && geocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                currentAddress  = geocodeResult.getRegeocodeAddress().getFormatAddress();
                System.out.println(currentAddress);
                ToastUtils.showShort(this,currentAddress);

            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int i) {

    }


    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, View view, int position, long id) {
        // The id of the list that was tapped chooses the branch. In the tip list, position indexes
        // tipList directly, and in the history list it indexes list.
        switch (parent.getId()){
            case R.id.lv_position:
                // This local variable hides the currentAddress field. A tip with an empty district
                // shows the "no more" text and does nothing else.
                String currentAddress = tipList.get(position).getDistrict();
                if ("".equals(currentAddress)){
                    nomore.setVisibility(View.VISIBLE);
                    listPosition.setVisibility(View.GONE);
                    break;
                }
                LatLonPoint point = tipList.get(position).getPoint();
                // A tip without coordinates is ignored: it is not saved and nothing opens.
                if(point != null){
                    String addressName = tipList.get(position).getName();
                    User user = new User(addressName,currentAddress,point.getLatitude(),point.getLongitude());
                    System.out.println(addressName);
                    userDao.insert(user);
                    GlobalState.destLatLng = new LatLng(point.getLatitude(),point.getLongitude());
                    GlobalState.isBound = true;
                    // A null type throws here. Any value other than "main" or "useCarDialog"
                    // leaves GlobalState updated while this screen stays open.
                    if(type.equals("main")){
                        startActivity(new Intent(SerachActivity.this,MainActivity.class));
                        SerachActivity.this.finish();
                    }else if(type.equals("useCarDialog")){
                        startActivity(new Intent(SerachActivity.this,LookCarStationActivity.class));
                        SerachActivity.this.finish();
                    }
                }
                break;
            case R.id.record:
                User user = list.get(position);
                // The entry is deleted and then inserted again rather than left in place, so it is
                // stored afresh before being used as the destination.
                userDao.delete(user);
                userDao.insert(user);
                GlobalState.destLatLng = new LatLng(user.getLatitude(),user.getLongitude());
                GlobalState.isBound = true;
                if(type.equals("main")){
                    startActivity(new Intent(SerachActivity.this,MainActivity.class));
                    SerachActivity.this.finish();
                }else if(type.equals("useCarDialog")){
                    startActivity(new Intent(SerachActivity.this,LookCarStationActivity.class));
                    SerachActivity.this.finish();
                }
                break;
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()){
            case R.id.clearNum:
                // Clearing the text fires the TextWatcher callbacks, which hide the tips and show
                // the history again, or the empty-history image if there is none.
                searchEdit.getText().clear();
                break;
            case R.id.delete:
                // The saved rows and the in-memory list are both cleared, and the adapter is
                // notified of the now empty list. The footer and history list are then hidden and
                // the empty-history image is shown.
                userDao.deleteAll();
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                footerView.setVisibility(View.GONE);
                recordListView.setVisibility(View.GONE);
                noSearchView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs before afterTextChanged for the same edit. It hides the history and, for
        // trimmed text that is not empty, starts an asynchronous tip request whose answer arrives
        // later in onGetInputtips.
        recordListView.setVisibility(View.GONE);
        String newText = (searchEdit.getText()).toString().trim();
        nomore.setVisibility(View.GONE);
        if(!MapStyleUtils.isEmpty(newText)){
            InputtipsQuery inputquery = new InputtipsQuery(newText, GlobalState.city);
            Inputtips inputTips = new Inputtips(getApplicationContext(), inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }else{
            tipList.clear();
            if(tipAdapter !=null){
                tipAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This check uses the untrimmed text, while onTextChanged trims it first. A non-empty
        // value starts a POI search on every edit. An empty value shows the history again if it
        // has entries, and otherwise the empty-history image.
        String newText = searchEdit.getText().toString();
        if(!MapStyleUtils.isEmpty(newText)){
            noSearchView.setVisibility(View.GONE);
            recordListView.setVisibility(View.GONE);
            listPosition.setVisibility(View.VISIBLE);
            searchPoi(newText);//关键字查询
        }else{
            if(list.size()>0){
                noSearchView.setVisibility(View.GONE);
                recordListView.setVisibility(View.VISIBLE);
            }else{
                noSearchView.setVisibility(View.VISIBLE);
            }
            listPosition.setVisibility(View.GONE);
        }

    }
}
