/*
 * Drives the main map screen of a bike-rental client. It tracks the user's position, shows nearby
 * bikes or return stations around the map centre, and switches the UI between the idle, appointed,
 * riding and temporarily locked states held in AppConfig.orderStatus. Location fixes and
 * camera-settle events feed queryNearbyBikes or queryReturnStations, depending on tabIndex. A
 * marker tap triggers a walking-route search, and its result fills the bike detail panel.
 * Appointment, temporary lock and unlock, return and forced return are HTTP calls whose result
 * codes pick the next state. Two CountDownTimers run the appointment countdown and the ride
 * polling.
 */
package com.allatia.shanqi.mvp.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.udesk.UdeskSDKManager;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.dialog.ActionDialog;
import com.allatia.shanqi.common.dialog.ConfirmDialog2;
import com.allatia.shanqi.common.dialog.ConnectionHelper;
import com.allatia.shanqi.common.dialog.RequestTask;
import com.allatia.shanqi.common.map.MapHelper;
import com.allatia.shanqi.common.service.DownloadService;
import com.allatia.shanqi.common.util.AdManager;
import com.allatia.shanqi.common.util.BikeLockHelper;
import com.allatia.shanqi.common.util.CameraCallback;
import com.allatia.shanqi.common.util.ClickHandler;
import com.allatia.shanqi.common.util.CoordinateHelper;
import com.allatia.shanqi.common.util.LocationHelper;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.MapOverlayHelper;
import com.allatia.shanqi.common.util.MapStyleHelper;
import com.allatia.shanqi.common.util.OnCheckDoubleClickListener;
import com.allatia.shanqi.common.util.RouteOverlay;
import com.allatia.shanqi.common.util.SignUtils;
import com.allatia.shanqi.common.util.SpUtils;
import com.allatia.shanqi.common.util.ThreadUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.ViewHelper;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.common.widget.TabEntity;
import com.allatia.shanqi.http.HttpManager;
import com.allatia.shanqi.http.callback.JsonCallback;
import com.allatia.shanqi.model.bean.AreaBean;
import com.allatia.shanqi.model.bean.BikeMarker;
import com.allatia.shanqi.model.config.ApiUrls;
import com.allatia.shanqi.model.config.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AMap calls back into this activity directly, because it implements the map, location, marker,
 * info-window, route-search and LocationSource listeners itself. Most buttons are registered with
 * clickHandler, and their ids are the cases handled in onCheckDoubleClick. onClick only reads the
 * view id.
 */
public class MainActivity extends CheckPermissionsActivity implements View.OnClickListener, AMapLocationListener,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource,
        RouteSearch.OnRouteSearchListener, OnCheckDoubleClickListener {
    /**
     * onPause sets this to null and onResume builds a new one, so every use checks for null first.
     * The helper is also handed meMarker through setMarker whenever the user pin is rebuilt.
     */
    @Nullable
    private LocationHelper locationHelper;

    @BindView(R.id.ivKefu)
    ImageView ivKefu;

    @BindView(R.id.message_bg)
    ImageView message_bg;

    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;

    @BindView(R.id.tablayout)
    LinearLayout tabLinerlayout;  //底部tab布局

    @BindView(R.id.cl_main)
    CommonTabLayout cl_maintab;

    /**
     * Server millisecond timestamps from the latest ride poll. Their difference, in whole minutes,
     * is the ride time shown in tvBikingDetailTime.
     */
    long orderStartTime;
    long orderNowTime;

    //返回键控制
    private static final int TIME_EXIT = 2000;

    /**
     * Request code for the camera permission asked for by showPermissionDialog.
     * onRequestPermissionsResult opens the scanner when this code comes back with the permission
     * granted.
     */
    private static final int REQUEST_CODE_CAMERA = 10010;

    @BindView(R.id.ivGoto)
    ImageView ivGoto;
    @BindView(R.id.ivRefresh)
    ImageView ivRefresh;

    @BindView(R.id.carlayoutDetailAppointment)
    RelativeLayout layoutDetailAppointment;

    //底部tab
    @NonNull
    private String[] tabTitles = new String[]{"找单车", "还车点"};
    /**
     * The two icon arrays are indexed in step with tabTitles. All three must keep the same length,
     * or the loop in initTabLayout reads past the end of an icon array and throws.
     */
    @NonNull
    private int[] tabIconSelected = new int[]{R.mipmap.tab_contact_select, R.mipmap.tab_contact_select};
    @NonNull
    private int[] tabIconUnselected = new int[]{R.mipmap.tab_contact_select, R.mipmap.tab_contact_select};
    @NonNull
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * A new one is built on each confirmed return. requestReturnBike reports back to it through
     * complete() on a response or fail() on a network error.
     */
    private RequestTask returnHelper;//还车
    private ConnectionHelper dialogHelper;

    /**
     * Pin drawn by updateCenterMarker at the screen position of the camera target, and only while
     * no order is active. The nearest bike, and the nearest station in the station tab, are
     * measured from its position.
     */
    private Marker centerMarker;//地图中心点标记
    /**
     * Camera position from the previous settle. isCameraMovedFar measures movement against it, and
     * onMapClick and refreshNearby read its target as the current query centre.
     */
    private CameraPosition lastCameraPosition;
    private Intent messageIntent, myClickIntent;
    private Marker bikeMarker;//单车位置的marker
    private Marker meMarker;

    /**
     * Pin left at cameraLatLng once a walking route is drawn, in place of centerMarker. Several
     * reset paths animate the camera back to its position.
     */
    private Marker targetMarker;//目标位置的marker
    /**
     * Pin for the appointed bike, placed from the order's coordinates in fetchAppointmentOrder.
     * queryNearbyBikes, queryReturnStations and recenterOnUser remove it.
     */
    private Marker selectedBikeMarker;//选中的单车的marker
    /**
     * While this is true, onCameraChangeFinish leaves targetLat, targetLng and the markers alone.
     * Marker clicks set it, so moving the camera around a route does not start a fresh query.
     * Every reset path clears it again.
     */
    private boolean suppressCameraUpdate = false;
    /**
     * First child of the tab layout, holding one view per tab. Code makes the station tab
     * clickable again through getChildAt(1).
     */
    private LinearLayout tabContainer;

    /**
     * Set together with tabIndex in switchTab. The appointment button only submits while this is
     * false.
     */
    private boolean isStationMode = false;  //用户定位类型   false:找单车 true:找还车点

    /**
     * Built in initTabLayout before the other init methods register it on their views. The ids of
     * the views it is attached to are the cases switched on in onCheckDoubleClick.
     */
    private ClickHandler clickHandler;
    /**
     * Time of the previous back press. It starts at 0, so the first press always comes more than
     * TIME_EXIT ms later and only shows the toast.
     */
    private long lastBackPressTime = 0L;
    boolean orderPolling = false;

    private SoundPool soundPool;
    /**
     * Readable address of the latest successful fix, built in onLocationChanged and sent to the
     * search screen. It keeps its default until a fix succeeds.
     */
    @NonNull
    String addressName = "未知";
    @BindView(R.id.car_number)
    TextView mcarNumber;
    @BindView(R.id.operation)
    LinearLayout operation_ll;
    @BindView(R.id.my_distance)
    TextView myDistance;
    @BindView(R.id.app_distance)
    LinearLayout mAppDistance;
    @BindView(R.id.ll_nobikinggoto)
    LinearLayout nobikinggoto_ll;
    @BindView(R.id.ll_mainhead)
    RelativeLayout mainhead_ll;
    @BindView(R.id.ll_usecar_scanCode)
    LinearLayout mLlUsecarScanCode;
    @BindView(R.id.ll_bikingReturn)
    LinearLayout mBikingReturn;
    @BindView(R.id.ll_bikingDetail)
    LinearLayout mBikingDetail;
    @BindView(R.id.bt_Return01)
    Button mReturn01;
    @BindView(R.id.bt_Return02)
    Button mReturn02;
    @BindView(R.id.biking_bt_return01)
    Button biking_bt_return01;
    @BindView(R.id.biking_bt_return02)
    Button biking_bt_return02;
    @BindView(R.id.btAppointment)
    Button btAppointment;
    @BindView(R.id.btAppointmentCancel)
    Button btAppointmentCancel;
    @BindView(R.id.ll_biking_lock)
    LinearLayout ll_biking_lock;
    @BindView(R.id.bt_usecar)
    Button mUsecar_bt;
    @BindView(R.id.tv_biking)
    TextView mTv_biking;
    @BindView(R.id.bikingGoto)
    ImageView mBikingGoto;
    @BindView(R.id.ll_bikingkefu)
    LinearLayout mLlBikingKefu;
    @BindView(R.id.bikingKefu)
    ImageView mBikingKefu;
    @BindView(R.id.ll_kefu)
    LinearLayout mllkefu;
    @BindView(R.id.tvBikingDetailMileage)
    CustomTextView tvBikingDetailMileage;
    @BindView(R.id.tvBikingDetailMoney)
    CustomTextView tvBikingDetailMoney;
    @BindView(R.id.tvBikingDetailTime)
    CustomTextView tvBikingDetailTime;
    @BindView(R.id.textView4)
    TextView mDistanceTv;
    @BindView(R.id.tvDetail01)
    CustomTextView tvDetail01;
    @BindView(R.id.tvDetail02)
    CustomTextView tvDetail02;
    @BindView(R.id.tvDetail03)
    CustomTextView tvDetail03;
    @BindView(R.id.layoutBikeDetail)
    LinearLayout layoutBikeDetail;
    @BindView(R.id.tvTime)
    CustomTextView tvTime;
    @BindView(R.id.tvPosition)
    TextView tvPosition;
    private GeoFenceClient geoFenceClient;
    /**
     * Filled by the geofence listener with each created fence's centre and custom id, which is the
     * city passed in loadGeoFences. Nothing in this class clears it.
     */
    private List<AreaBean> geoFenceAreas = new ArrayList<>();
    private boolean geoFenceLoaded = false;

    //我的位置
    private double myLat, myLng;
    //目标位置
    private double targetLat, targetLng;
    //目标中心点的坐标
    private LatLng cameraLatLng, centerLatLng;

    @Nullable
    private AMapLocation lastLocation;
    /**
     * onResume sets this, so the next ordinary idle fix resolves currentCity again. It is cleared
     * as soon as that lookup is sent, so later fixes skip it.
     */
    boolean needCityUpdate = false;

    //搜索选中的单车id
    private String selectedBikeId = "";

    //对话框
    private Dialog pendingDialog;

    //选中的marker
    private LatLng lastClickedLatLng;

    /**
     * When true, the next successful fix recentres the camera at zoom 17, rebuilds the user or
     * bike pin and reloads nearby items. Reset paths set it back to true. recenterOnUser,
     * refreshNearby and the pending-relocate branch of onResume clear it.
     */
    public boolean firstLocate = true;

    /**
     * Bike markers from the last response. destroyMarkers destroys them but leaves the list
     * holding them, so the response handlers clear it before refilling it.
     */
    @NonNull
    private List<Marker> nearbyBikeMarkers = new ArrayList<>();
    /**
     * Station markers from the last response. Like nearbyBikeMarkers, the response handlers clear
     * it before refilling, since destroyMarkers leaves the entries in place.
     */
    @NonNull
    private List<Marker> stationMarkers = new ArrayList<>();

    /**
     * Position sent with a return or forced return. Both coordinates are 0 when
     * AppConfig.userLatLng is null at that moment.
     */
    private double userLockLng;
    private double userLockLat;
    private double lastDistance;
    private static int guidePageIndex = 0;
    /**
     * Set by recenterOnUser so the next camera settle reloads the active tab once around the new
     * centre. That settle handler then clears it.
     */
    private boolean pendingRecenter = false;
    /**
     * Tracks whether the detail panel is slid in. setBikeDetailShown and slideDetailUp keep it in
     * step with the panel's translation, so a show or hide is never applied twice.
     */
    private boolean bikeDetailShown = false;

    /**
     * Parsed items of the last bike or station response, in response order. onInfoWindowClick
     * looks up image and name here by marker title.
     */
    @NonNull
    private ArrayList<BikeMarker> bikeMarkerData = new ArrayList<>();
    private int pendingRequestCount = 0;
    private boolean pendingRefresh = false;
    private int requestPage = 1;

    private TextView nearestBikeDistanceText;
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Bike closest to centerMarker in the last bike response. It carries the nearest snippet, and
     * its bubble opens when its pop-in animation ends.
     */
    private Marker nearestBikeMarker;
    /**
     * Station closest to the reference point in the last station response. searchNearestStation
     * routes to it from the bike pin.
     */
    private Marker nearestStationMarker;
    /**
     * Inflated on first use by the info-window adapter and returned for every marker afterwards.
     * Only the text of infoWindowText changes between markers.
     */
    private View infoWindowView;
    private TextView infoWindowText;
    /**
     * City from the most recent reverse-geocode callback, trimmed by SignUtils.trimCity, with the
     * suffix 市 appended.
     */
    private String currentCity;
    private String deviceTypeName;
    /**
     * Replaced by a new GeocodeSearch on every reverseGeocode call. Only the latest instance is
     * kept in this field.
     */
    private GeocodeSearch geocoderSearch;
    private Circle rangeCircle;
    private LatLng appointedBikeLatLng;
    private CountDownTimer hideTimer;
    private MapHelper mapHelper;

    //强制还车对话框
    private LinearLayout kefuNumberLayout;
    private TextView searchStationText;
    private TextView constraintCarText;
    private CustomTextView amountText;
    private CustomTextView extraAmountText;
    /**
     * Built lazily by showConstraintDialog and reused on later returns. The text views above
     * belong to its content view.
     */
    private AlertDialog constraintDialog;

    /**
     * Order matters here. initTabLayout creates clickHandler and dialogHelper before
     * initBikeDetailLayout and bindBikingButtons register clickHandler on their views. initMap
     * creates aMap before restoreAppointedState can reach map calls through fetchAppointmentOrder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initTabLayout();
        ConfirmDialog2.init(this);
        initBikeDetailLayout();
        bindBikingButtons();
        initMap(savedInstanceState);
        initReserved();
        restoreAppointedState();

        // The flag is set before the request is sent, so fences are requested only once for each
        // activity instance.
        if (!geoFenceLoaded) {
            geoFenceLoaded = true;
            loadGeoFences();
        }
    }

    /**
     * Creates the shared click handlers and attaches them to the header buttons, then builds one
     * TabEntity per title. Tab selections are passed to switchTab, and the layout starts on tab 0,
     * matching tabIndex's initial value.
     */
    private void initTabLayout() {
        boolean isdeposit = (Boolean) SpUtils.get(this.mContext, "isDeposit", false);
        String isMonthAuth = (String) SpUtils.get(this.mContext, "campusAuth", "");
        if (!TextUtils.isEmpty(isMonthAuth) && !"0".equals(isMonthAuth)) {
        }

        clickHandler = new ClickHandler(this);
        dialogHelper = new ConnectionHelper(this);
        findViewById(R.id.ll_mainhead).setOnClickListener(this);
        ivRefresh.setOnClickListener(clickHandler);
        ivKefu.setOnClickListener(clickHandler);
        ivGoto.setOnClickListener(clickHandler);
        mUsecar_bt.setOnClickListener(clickHandler);
        operation_ll.setOnClickListener(clickHandler);
        mLlUsecarScanCode.setOnClickListener(clickHandler);

        //加载底部导航栏
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i],
                    tabIconUnselected[i],//未选中
                    tabIconSelected[i]));//选中
        }
        cl_maintab.setIndicatorAnimDuration(500);
        cl_maintab.setFocusableInTouchMode(true);
        cl_maintab.setTabData(tabEntities);
        // Only a(position) acts here; it forwards the tab index to switchTab. The b override is
        // empty.
        cl_maintab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void b(int position) {
            }

            @Override
            public void a(int position) {
                switchTab(position);
            }
        });
        cl_maintab.setCurrentTab(0);

        // Kept so onMapClick and the appointment-button branches can make the station tab
        // clickable again through getChildAt(1).
        tabContainer = (LinearLayout) cl_maintab.getChildAt(0);
    }

    private View guideOneView, guideTwoView, guideThreeView, guideFourView, guideFiveView;

    private void initGuidePages() {
        guidePageIndex = (Integer) SpUtils.get(this.mContext, "Guidepages", 0);
        guideOneView = findViewById(R.id.guide_one);
        guideTwoView = findViewById(R.id.guide_two);
        guideThreeView = findViewById(R.id.guide_three);
        guideFourView = findViewById(R.id.guide_four);
        guideFiveView = findViewById(R.id.guide_five);

        if (guidePageIndex == 0) {
            guideOneView.setVisibility(View.VISIBLE);
            guideOneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideOneView.setVisibility(View.GONE);
                    guideTwoView.setVisibility(View.VISIBLE);
                    guidePageIndex++;
                }
            });
            guideTwoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideTwoView.setVisibility(View.GONE);
                    guidePageIndex++;
                    SpUtils.put(mContext, "Guidepages", guidePageIndex);
                }
            });
        }
    }

    private void initReserved() {
    }

    /**
     * Runs at creation when an appointment is already active. It hides the tab bar, slides the
     * detail panel in, switches it to appointment mode and reloads the order, so the countdown and
     * the bike pin are rebuilt from server data.
     */
    private void restoreAppointedState() {
        if ("appointed".equals(AppConfig.orderStatus)) {
            if (tabLinerlayout.getVisibility() == View.VISIBLE)
                tabLinerlayout.setVisibility(View.GONE);

            AppConfig.isAppointing = true;
            slideDetailUp();
            setAppointmentView(true);
            fetchAppointmentOrder();
        }
    }

    /**
     * Sets up the map: the LocationSource and click listeners, fixed UI settings, a custom style,
     * route search, one reusable info-window view, camera-settle handling, the geofence listener
     * and the map-loaded hook. mapView.onCreate receives the saved state before getMap is used.
     */
    private void initMap(Bundle savedInstanceState) {
        locationHelper = new LocationHelper(this);
        locationHelper.start();

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // With this activity as the LocationSource, enabling the my-location layer makes AMap call
        // activate, which creates and starts the AMapLocationClient.
        aMap.setLocationSource(this);//设置定位监听
        aMap.setMyLocationEnabled(true);//发起定位

        // 地图UI相关事件
        uiSettings = aMap.getUiSettings();
        // Zoom buttons, scale bar, compass, tilt and rotate gestures are all off. Pinch zoom is
        // centred on the map centre, where centerMarker sits.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setGestureScaleByMapCenter(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapClickListener(this);//点击事件
        aMap.setMapTextZIndex(0);//地图注记的图层zindex

        //地图样式修改
        applyMapStyle(this);
        aMap.setMapCustomEnable(true);
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        aMap.setOnInfoWindowClickListener(this);//点击气泡弹出详情

        // The same view is returned for every marker, and its text is set from the snippet. A
        // snippet other than the three known values leaves the text left over from the previous
        // marker.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                String snippet = marker.getSnippet();
                if (infoWindowView == null) {
                    infoWindowView = LayoutInflater.from(getApplicationContext()).inflate(
                            R.layout.info_lately, null);
                    infoWindowText = (TextView) infoWindowView.findViewById(R.id.tv);
                }
                if ("距离最近".equals(snippet)) {
                    infoWindowText.setText("距离最近");
                } else if ("最近还车点".equals(snippet)) {
                    infoWindowText.setText("最近还车点");
                } else if ("查看详情".equals(snippet)) {
                    infoWindowText.setText("查看详情");
                }
                return infoWindowView;
            }

            @Nullable
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        //视图改变监听
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LogUtils.d("移动", "我正在移动！！！！！！");
            }

            // Main query trigger while idle. Unless suppressCameraUpdate is set, the settled
            // target becomes targetLat/targetLng and currentCity is resolved again. Bikes or
            // stations are reloaded for the active tab when recenterOnUser asked for it, or when
            // the camera moved far enough. lastCameraPosition is updated last, so the distance
            // check compares against the previous settle.
            @Override
            public void onCameraChangeFinish(@NonNull CameraPosition cameraPosition) {
                // AppConfig.needRelocate is consumed here. The flag is cleared, then the centre
                // pin is redrawn at the new target and bounced by openAppSettings.
                if (AppConfig.needRelocate) {
                    AppConfig.needRelocate = false;
                    updateCenterMarker();
                    openAppSettings();
                }
                if (!suppressCameraUpdate && cameraPosition != null) {
                    cameraLatLng = cameraPosition.target;
                    targetLat = cameraLatLng.latitude;
                    targetLng = cameraLatLng.longitude;
                    // No target update work runs during a ride, a temporary lock or an
                    // appointment. Those states manage their own markers elsewhere.
                    if (!"cycling".equals(AppConfig.orderStatus)
                            && !"temporaryLock".equals(AppConfig.orderStatus)
                            && !"appointed".equals(AppConfig.orderStatus)) {
                        // pendingRecenter forces one reload after recenterOnUser's animation. An
                        // ordinary pan instead hides the info window of the nearest bike or
                        // station for the active tab.
                        if (pendingRecenter) {
                            if (tabIndex == 0) {
                                queryNearbyBikes(targetLat, targetLng);
                            } else if (tabIndex == 1) {
                                queryReturnStations(targetLat, targetLng);
                            }
                            pendingRecenter = false;
                        } else {
                            if (tabIndex == 0) {
                                if (nearestBikeMarker != null && nearestBikeMarker.isInfoWindowShown()) {
                                    nearestBikeMarker.hideInfoWindow();
                                }
                            } else if (tabIndex == 1) {
                                if (nearestStationMarker != null && nearestStationMarker.isInfoWindowShown()) {
                                    nearestStationMarker.hideInfoWindow();
                                }
                            }
                        }
                        reverseGeocode(new LatLonPoint(targetLat, targetLng), new GeocodeCallback() {
                            @Override
                            public void onAddressResolved(@Nullable RegeocodeResult result) {
                                if (result == null) {
                                    return;
                                }
                                // A null result ends the callback. If c() is empty, the value from
                                // b() is used instead. The chosen text is trimmed and given the 市
                                // suffix.
                                String city = result.b().c();
                                if ("".equals(city)) {
                                    city = result.b().b();
                                }
                                currentCity = SignUtils.trimCity(city) + "市";
                            }
                        });
                        // Reloads only when isCameraMovedFar reports enough movement and no
                        // appointment is held. The centre pin bounces and the refresh icon spins
                        // while the request runs.
                        if (isCameraMovedFar(cameraPosition) && !AppConfig.isAppointing) {
                            openAppSettings();
                            ivRefresh.setVisibility(View.VISIBLE);
                            startRefreshAnimation();
                            if (tabIndex == 0) {//找单车
                                queryNearbyBikes(targetLat, targetLng);
                            } else if (tabIndex == 1) {//找还车点
                                queryReturnStations(targetLat, targetLng);
                            }
                        }
                    }
                }
                lastCameraPosition = cameraPosition;
            }
        });

        geoFenceClient = new GeoFenceClient(getApplicationContext());
        // 进入与离开围栏时都触发
        geoFenceClient.setActivateAction(3);
        geoFenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(@NonNull List<GeoFence> geoFenceList, int errorCode, String customId) {
                // Only a call with errorCode 0 records anything. Each created fence then adds its
                // centre and custom id to geoFenceAreas, so the list grows with every successful
                // creation.
                if (errorCode == 0) {
                    for (int i = 0; i < geoFenceList.size(); i++) {
                        geoFenceAreas.add(new AreaBean(geoFenceList.get(i).getCenter(), geoFenceList.get(i).getCustomId()));
                    }
                }
            }
        });

        //地图加载完成事件监听
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            // Once the map is ready, this stores the first camera position and draws the centre
            // pin. Neither happens during a ride or temporary lock, which use no centre pin.
            @Override
            public void onMapLoaded() {
                System.out.println(geoFenceLoaded);
                LogUtils.d("onMapLoaded");

                if (!"cycling".equals(AppConfig.orderStatus)
                        && !"temporaryLock".equals(AppConfig.orderStatus)) {
                    //保存上一次的视图
                    lastCameraPosition = aMap.getCameraPosition();
                    updateCenterMarker();
                }
            }
        });

        aMap.setOnMarkerClickListener(this);
    }

    /**
     * 判断地图中心点相对上一次是否移动得足够远（约按平方米距离比较）
     */
    private boolean isCameraMovedFar(@Nullable CameraPosition cameraPosition) {
        boolean movedFar;
        // The movement test applies only within 1000 m of AppConfig.myLatLng. A target 1000 m or
        // more away destroys every bike and station marker and reports no movement, so no reload
        // starts from that settle.
        if (AMapUtils.calculateLineDistance(AppConfig.myLatLng, cameraPosition.target) < 1000.0f) {
            if (cameraPosition != null && lastCameraPosition != null) {
                // dLat and dLng are degree deltas, and 111 * 1000 turns a degree into metres. The
                // first term of the sum works out to dx squared and the second to the north-south
                // offset squared, so the test is squared distance over 80000, about 283 m.
                double dLat = cameraPosition.target.latitude - lastCameraPosition.target.latitude;
                double dLng = cameraPosition.target.longitude - lastCameraPosition.target.longitude;
                // Example: dLat = dLng = 0.002 gives about 222 m each way, so 49284 + 49284 =
                // 98568 > 80000 and the result is true. With 0.001 each way the sum is about
                // 24642, so the result is false.
                double dx = 111.0 * dLng * Math.cos(dLat) * 1000.0;
                movedFar = Math.cos(dLat) * (dLng * 111.0) * 1000.0 * dx
                        + 111.0 * dLat * 1000.0 * (111.0 * dLat * 1000.0) > 80000.0;
            } else {
                movedFar = false;
            }
        } else {
            destroyMarkers();
            movedFar = false;
        }
        return movedFar;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Re-applies state that other screens may have changed through AppConfig: the scan-button
     * variant, the message badge, a pending relocate or map reset. It then shows either the riding
     * UI with polling, or the idle UI with a fresh LocationHelper. A logged-out user is forced
     * back to the free state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("onResume");
        mapView.onResume();

        // LookCarStation_frist counts taps that passed the payment checks. Up to 2 the plain
        // use-car button shows, and from 3 the scan-code layout does, matching onScanCodeClicked,
        // which opens LookCarStationActivity while the count is at most 2.
        if ((Integer) SpUtils.get(mContext, "LookCarStation_frist", 0) <= 2) {
            mUsecar_bt.setVisibility(View.VISIBLE);
            mLlUsecarScanCode.setVisibility(View.GONE);
        } else {
            mLlUsecarScanCode.setVisibility(View.VISIBLE);
            mUsecar_bt.setVisibility(View.GONE);
        }

        // messageOnce stays true until message() clears it. The red badge background therefore
        // shows until the message screen has been opened once.
        if ((Boolean) SpUtils.get(mContext, "messageOnce", true)) {
            message_bg.setBackgroundResource(R.drawable.bt_message_red);
        } else {
            message_bg.setBackgroundResource(R.drawable.bt_message);
        }

        // needRelocate flies the camera to AppConfig.lastLatLng. onCameraChangeFinish later clears
        // the flag and bounces the centre pin at the new target.
        if (AppConfig.needRelocate) {
            firstLocate = false;
            suppressCameraUpdate = false;
            moveCameraToLastBike();
        }
        AppConfig.toEndOfRide = false;

        // needResetMap closes the detail panel and appointment mode and re-enables camera
        // handling. It redraws the centre pin unless a ride or appointment is active, and the flag
        // is consumed here.
        if (AppConfig.needResetMap) {
            setBikeDetailShown(false);
            setAppointmentView(false);
            suppressCameraUpdate = false;
            firstLocate = true;
            AppConfig.isAppointing = false;
            //刷新可用单车
            if (!"cycling".equals(AppConfig.orderStatus)
                    && !"appointed".equals(AppConfig.orderStatus)) {
                updateCenterMarker();
            }
            AppConfig.needResetMap = false;
        }
        if (AppConfig.isLogin) {//已登录
            // Riding or temporarily locked. The centre pin is removed, any appointment countdown
            // stops, the riding UI shows and polling starts. The lock layout replaces the return
            // buttons while temporarily locked.
            if ("cycling".equals(AppConfig.orderStatus)
                    || "temporaryLock".equals(AppConfig.orderStatus)) {//正在骑行以及临时锁车
                if (tabLinerlayout.getVisibility() == View.VISIBLE)
                    tabLinerlayout.setVisibility(View.GONE);
                firstLocate = true;
                if (centerMarker != null) {
                    centerMarker.remove();
                }
                if (orderCountDown != null) {
                    orderCountDown.cancel();
                }
                //显示骑行任务view
                String currentBikeSn = AppConfig.bikeId;
                setBikeDetailShown(false);
                showBikingUi();
                //开启轮询
                startOrderPolling(currentBikeSn);
                if ((AppConfig.orderStatus.equals("temporaryLock"))) {
                    mBikingReturn.setVisibility(View.GONE);
                    ll_biking_lock.setVisibility(View.VISIBLE);
                } else {
                    mBikingReturn.setVisibility(View.VISIBLE);
                    ll_biking_lock.setVisibility(View.GONE);
                }
            } else {
                showFreeUi();
                ivRefresh.setVisibility(View.VISIBLE);

                // onPause nulls locationHelper, so after a pause this branch builds a new helper.
                // It hands the helper meMarker when the helper has none yet.
                if (locationHelper != null) {
                    locationHelper.start();
                } else {
                    locationHelper = new LocationHelper(this);
                    locationHelper.start();
                    if (locationHelper.getMarker() == null && meMarker != null) {
                        locationHelper.setMarker(meMarker);
                    }
                }
                needCityUpdate = true;
                // The centre pin is not redrawn while a route is on screen; the route's
                // targetMarker stays in its place.
                if (!isRouting)
                    updateCenterMarker();
                //切换底部tab（正在预约中隐藏）
                if (!("appointed".equals(AppConfig.orderStatus))) {
                    if (tabLinerlayout.getVisibility() == View.GONE) {
                        tabLinerlayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tabLinerlayout.getVisibility() == View.VISIBLE) {
                        tabLinerlayout.setVisibility(View.GONE);
                    }
                }
            }

        } else {  //未登录
            // Logged out. orderStatus is forced to free and the idle UI is shown. A visible
            // appointment panel is also torn down with its countdown, and the camera returns to
            // targetMarker if one exists.
            ivRefresh.setVisibility(View.VISIBLE);
            //定位功能
            if (locationHelper != null) {
                locationHelper.start();
            } else {
                locationHelper = new LocationHelper(this);
                locationHelper.start();
                if (locationHelper.getMarker() == null && meMarker != null) {
                    locationHelper.setMarker(meMarker);
                }
            }
            needCityUpdate = true;
            //初始化状态
            AppConfig.orderStatus = "free";
            showFreeUi();
            //刷新标记
            updateCenterMarker();
            if (layoutDetailAppointment.getVisibility() == View.VISIBLE) {
                if (orderCountDown != null) {
                    orderCountDown.cancel();
                }
                AppConfig.orderStatus = "free";
                AppConfig.isAppointing = false;
                suppressCameraUpdate = false;
                setAppointmentView(false);
                selectedBikeId = "";
                setBikeDetailShown(false);
                if (targetMarker != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 17.0f), 1000, new CameraCallback());
                }
            }
        }
    }

    /**
     * Stops and drops locationHelper, so no helper updates arrive while the screen is paused, and
     * onResume builds a new one. Any dialog held in pendingDialog is dismissed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper.setMarker(null);
            locationHelper = null;
        }
        mapView.onPause();
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }

    /**
     * Releases the location client, the map view and the geofences, and cancels the four
     * CountDownTimers. Their callbacks touch views and start requests, so they are not left
     * running past destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;

        //销毁地图资源
        mapView.onDestroy();
        geoFenceClient.removeGeoFence();

        if (orderCountDown != null) {
            orderCountDown.cancel();
        }
        if (orderPollTimer != null) {
            orderPollTimer.cancel();
        }

        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (refreshAnimTimer != null) {
            refreshAnimTimer.cancel();
        }
    }

    /**
     * mapView is given the bundle so its state can come back through mapView.onCreate in the next
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 我的位置的marker
     *
     * @param latLng
     */
    private void addMeMarker(LatLng latLng) {
        // Adds the user pin only when none exists, so callers remove the old one first to move it
        // by rebuilding. zIndex 4 keeps it below the nearest-bike pin at 5, and it is made
        // unclickable.
        if (meMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_me_location));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(latLng);
            markerOptions.zIndex(4);
            meMarker = aMap.addMarker(markerOptions);
            meMarker.setClickable(false);
        }
    }

    /**
     * 骑行中的单车位置marker
     *
     * @param latLng
     */
    private void addBikeMarker(LatLng latLng) {
        // Always adds a new marker and overwrites the field, so callers remove the previous
        // bikeMarker first. The position passed in comes from the phone's own location fix.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike));
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(latLng);
        bikeMarker = aMap.addMarker(markerOptions);
        bikeMarker.setClickable(false);
    }

    /**
     * Two presses within TIME_EXIT leave the screen. A press more than 2000 ms after the previous
     * one only shows the toast; isExit being true means exactly that case. Example: presses at 0
     * ms and 1500 ms exit, while presses at 0 ms and 2500 ms each show the toast.
     */
    @Override
    public void onBackPressed() {
        boolean isExit = false;

        if (System.currentTimeMillis() - lastBackPressTime < TIME_EXIT) {
            isExit = false;
            lastBackPressTime = System.currentTimeMillis();
        } else {
            isExit = true;
            lastBackPressTime = System.currentTimeMillis();
        }
        if (isExit) {
            ToastUtils.show(MainActivity.this, "再按一次退出闪骑");
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * 0 is the bike tab and 1 the return-station tab. It decides which query onCameraChangeFinish,
     * refreshNearby, onMapClick and cancelAppointment run, and whether queryReturnStations
     * measures nearest from centerMarker.
     */
    private int tabIndex = 0;

    /**
     * 切换用户不同定位模式状态
     */
    private void switchTab(int position) {
        // Both tagged requests are cancelled first, so a late response for the previous tab cannot
        // redraw its markers. Then the tab is recorded and items are reloaded through
        // refreshNearby. Positions other than 0 or 1 only cancel the requests.
        OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        if (position == 0) {
            isStationMode = false;
            tabIndex = position;
            refreshNearby();
        } else if (position == 1) {
            isStationMode = true;
            tabIndex = position;
            refreshNearby();

            AdManager.getInstance().trackReturnStationTab(selectedBikeId);
        }
    }

    /**
     * Moves the detail panel up by its own measured height through a negative top margin; the
     * translationY animations later work against that offset. It also registers the appointment
     * buttons and the panel with clickHandler, which must already exist.
     */
    private void initBikeDetailLayout() {
        //初始单车信息界面位置
        int height = ViewHelper.getViewHeight(layoutBikeDetail);
        ViewHelper.setTopMargin(layoutBikeDetail, -height);

        btAppointment.setOnClickListener(clickHandler);
        btAppointmentCancel.setOnClickListener(clickHandler);
        layoutBikeDetail.setOnClickListener(clickHandler);
    }

    /**
     * Registers the ride-time buttons with clickHandler. bt_Return01/02 and biking_bt_return01/02
     * are separate cases in onCheckDoubleClick.
     */
    private void bindBikingButtons() {
        mBikingKefu.setOnClickListener(clickHandler);
        mBikingGoto.setOnClickListener(clickHandler);
        mReturn01.setOnClickListener(clickHandler);
        mReturn02.setOnClickListener(clickHandler);
        //骑行时的点击事件
        biking_bt_return01.setOnClickListener(clickHandler);
        biking_bt_return02.setOnClickListener(clickHandler);
    }

    /**
     * Checks, in order: login, identity verification, deposit, balance, then an unpaid bill. Each
     * failed check opens the screen that deals with it. A balance of -0.01 or more passes, so
     * -0.005 continues while -0.02 shows the low-credit dialog.
     */
    private void onScanCodeClicked() {
        if (AppConfig.isLogin) {

            if (AppConfig.isVerified) {
                if (AppConfig.hasDeposit) { // 存在押金

                    if (AppConfig.balance >= -0.01) {
                        // billStatus "wait" opens the end-of-ride screen and finishes this
                        // activity. When AppConfig.tokenInvalid is set, nothing happens at all.
                        if (AppConfig.billStatus.equals("wait")) {
                            if (!AppConfig.tokenInvalid) {
                                Intent intent = new Intent(this, EndOfTheRideActivity.class);
                                startActivity(intent);
                                AppConfig.toEndOfRide = true;
                                finish();
                            }
                        } else {
                            // The counter goes up on every tap that reaches this point. Stored
                            // values 0, 1 and 2 open LookCarStationActivity; from 3 the camera
                            // permission check runs, so the fourth tap is the first to reach the
                            // scanner.
                            int lookCarStation_frist = (Integer) SpUtils.get(mContext, "LookCarStation_frist", 0);
                            if (lookCarStation_frist <= 2) {
                                SpUtils.put(mContext, "LookCarStation_frist", ++lookCarStation_frist);
                                Intent intent = new Intent(MainActivity.this, LookCarStationActivity.class);
                                startActivity(intent);
                            } else {
                                SpUtils.put(mContext, "LookCarStation_frist", ++lookCarStation_frist);
                                showPermissionDialog();
                            }
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.confirm);
                        builder.setMessage(R.string.credit_is_running_low);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent(MainActivity.this, MyWalletActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.create().show();
                    }

                } else { // 没有交过押金
                    Intent intent = new Intent(this, RechargeDepositActivity.class);
                    startActivity(intent);
                }
            } else { // 实名认证
                Intent intent = new Intent(this, IdentityAuthenticationActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, PersonalNoLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Starts the scanner at once when CAMERA is already granted. Otherwise both rationale branches
     * make the same request, and onRequestPermissionsResult opens the scanner under
     * REQUEST_CODE_CAMERA if it is granted.
     */
    public void showPermissionDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA);
            }
        } else {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 显示免费状态的按钮
     */
    private void showFreeUi() {
        // Idle layout: locate, refresh and service controls, one of the two use-car variants
        // chosen by the same LookCarStation_frist rule as onResume, ride controls hidden, and the
        // tab bar shown again.
        nobikinggoto_ll.setVisibility(View.VISIBLE);
        ivGoto.setVisibility(View.VISIBLE);
        mllkefu.setVisibility(View.VISIBLE);
        ivRefresh.setVisibility(View.VISIBLE);

        if ((Integer) SpUtils.get(mContext, "LookCarStation_frist", 0) <= 2) {
            mUsecar_bt.setVisibility(View.VISIBLE);
            mLlUsecarScanCode.setVisibility(View.GONE);
        } else {
            mLlUsecarScanCode.setVisibility(View.VISIBLE);
            mUsecar_bt.setVisibility(View.GONE);
        }

        mBikingDetail.setVisibility(View.GONE);
        mBikingReturn.setVisibility(View.GONE);
        mBikingGoto.setVisibility(View.GONE);
        mLlBikingKefu.setVisibility(View.GONE);
        ll_biking_lock.setVisibility(View.GONE);
        if (tabLinerlayout.getVisibility() == View.GONE) {
            tabLinerlayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示骑行状态的按钮
     */
    private void showBikingUi() {
        // Ride layout. ll_biking_lock is left as it is, so callers choose between the lock layout
        // and the return buttons right after this call.
        nobikinggoto_ll.setVisibility(View.GONE);
        ivGoto.setVisibility(View.GONE);
        mllkefu.setVisibility(View.GONE);
        ivRefresh.setVisibility(View.GONE);
        mLlUsecarScanCode.setVisibility(View.GONE);
        mUsecar_bt.setVisibility(View.GONE);
        mBikingDetail.setVisibility(View.VISIBLE);
        mBikingReturn.setVisibility(View.VISIBLE);
        mBikingGoto.setVisibility(View.VISIBLE);
        mLlBikingKefu.setVisibility(View.VISIBLE);
    }

    /**
     * orderCountDown times a held appointment; orderPollTimer drives ride polling. Both are
     * cancelled when the order ends and in onDestroy.
     */
    private CountDownTimer orderCountDown, orderPollTimer;

    /**
     * Reuses one timer of 60 s that ticks every 10 s. Each tick polls the order, and onFinish
     * starts the timer again, so polling repeats until the timer is cancelled. The request itself
     * reads AppConfig.orderSn and AppConfig.token.
     */
    private void startOrderPolling(String sn) {
        orderPolling = true;
        if (orderPollTimer == null) {
            // Built only when the field is null. pollOrderInfo and the return handler set it to
            // null after cancelling, so the next startOrderPolling builds a fresh one.
            orderPollTimer = new CountDownTimer((long) (60 * 1000L), (long) (10 * 1000L)) {
                @Override
                public void onTick(long l) {
                    pollOrderInfo();
                }

                @Override
                public void onFinish() {
                    //循环计时器
                    orderPollTimer.start();
                }
            };
        }
        orderPollTimer.start();
    }

    /**
     * Posts the order sn and token. With code 200, an abnormal status tears everything down to the
     * free state, and any other status refreshes the ride figures. Codes 500 and 300 stop polling.
     */
    private void pollOrderInfo() {
        //请求getOrder接口
        List<String> path = new ArrayList<>();
        path.add("sn=" + AppConfig.orderSn);
        path.add("token=" + AppConfig.token);
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.GET_ORDER_INFO,
                path, new JsonCallback<JSONObject>() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.show(MainActivity.this, R.string.http_error);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        LogUtils.d("GET_ORDER_INFO", response.toString());
                        try {
                            // resultCode is compared as a string, so the server must send it in a
                            // form that reads back as "200", "300" or "500".
                            String resultCode = response.getString("resultCode");
                            if ("200".equals(resultCode)) {  // 正常
                                JSONObject resultContent = response.getJSONObject("resultContent");
                                String status = resultContent.optString("status");
                                // An abnormal order cancels polling, resets the panel, the
                                // AppConfig flags and the camera handling, redraws the centre pin
                                // and reloads bikes around the last target.
                                if ("abnormal".equals(status)) {
                                    orderPollTimer.cancel();

                                    setAppointmentView(false);
                                    setBikeDetailShown(false);
                                    showFreeUi();
                                    AppConfig.billStatus = "free";
                                    AppConfig.orderStatus = "free";
                                    AppConfig.isAppointing = false;
                                    firstLocate = true;
                                    suppressCameraUpdate = false;
                                    selectedBikeId = "";
                                    updateCenterMarker();
                                    queryNearbyBikes(targetLat, targetLng);
                                } else {

                                    orderStartTime = resultContent.optLong("getTime");
                                    orderNowTime = resultContent.optLong("nowTime");
                                    String bikeId = resultContent.optString("bikeId");
                                    double mileage = resultContent.optDouble("distance");
                                    int electricity = resultContent.optInt("electricity");
                                    String money = resultContent.optString("amount");
                                    AppConfig.bikeId = bikeId;

                                    // 电量低于20%时，骑行历程减半
                                    if (electricity <= 20) {
                                        // Electricity 20 and below halve the mileage, formatted
                                        // with one decimal place: distance 9.0 shows 4.5 at
                                        // electricity 20 and 9.0 at 21.
                                        tvBikingDetailMileage.setText("" + new DecimalFormat("0.0").format(mileage / 2.0));
                                    } else {
                                        tvBikingDetailMileage.setText("" + new DecimalFormat("0.0").format(mileage));
                                    }
                                    tvBikingDetailMoney.setText(money);
                                    //底部
                                    mTv_biking.setText(bikeId);

                                    // Both timestamps are longs, so the division by 60000
                                    // truncates before the result becomes a double. A difference
                                    // of 150000 ms shows 2, not 2.5.
                                    double time = (orderNowTime - orderStartTime) / (1000 * 60);
                                    tvBikingDetailTime.setText("" + new DecimalFormat("0").format(time));

                                    LogUtils.d("骑行中骑行时长", (time) + "");
                                }
                            } else if (("500".equals(resultCode) || "300".equals(resultCode)) && orderPollTimer != null) {
                                orderPollTimer.cancel();
                                orderPollTimer = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Non-null only between activate and deactivate. onLocationChanged ignores every fix while
     * this is null.
     */
    @Nullable
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Created on the first activate in high-accuracy mode, with this activity as its listener.
     * deactivate and onDestroy stop and destroy it.
     */
    @Nullable
    private AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    /**
     * A second activate while the client exists only swaps the listener, without starting another
     * client.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位回调事件监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();//启动定位
        }
    }

    /**
     * Clearing the listener makes onLocationChanged ignore any fix that still arrives. The client
     * is stopped, destroyed and dropped, so the next activate builds a new one.
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();//停止定位
            locationClient.onDestroy();//销毁定位客户端
        }
        locationClient = null;
    }

    /***
     * 我的位置回调事件监听
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(@Nullable AMapLocation aMapLocation) {

        // Each successful fix takes one of three branches: the first fix while firstLocate is set,
        // a later fix while idle or appointed, or a later fix while riding or locked. The shared
        // AppConfig coordinates are written at the end. The fix is never passed on to
        // locationChangedListener; markers are drawn here instead.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {//定位成功回调信息
                LogUtils.d("onLocationChanged", AppConfig.orderStatus);
                myLat = aMapLocation.getLatitude();
                myLng = aMapLocation.getLongitude();
                lastLocation = aMapLocation;
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                AppConfig.city = aMapLocation.getCity();
                AppConfig.userLatLng = latLng;
                //拼接定位信息
                if (aMapLocation.getStreet() != null && aMapLocation.getStreetNum() != null) {
                    // With street and number both present the address is city, district, street
                    // and number. Without a street it is city and district. A street without a
                    // number leaves out only the number.
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
                } else if (aMapLocation.getStreet() == null) {
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict();
                } else if (aMapLocation.getStreet() != null && aMapLocation.getStreetNum() == null) {
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet();
                }
                if (firstLocate) {
                    //获取城市地址信息
                    reverseGeocode(new LatLonPoint(targetLat,
                            targetLng), new GeocodeCallback() {
                        @Override
                        public void onAddressResolved(@Nullable RegeocodeResult result) {
                            if (result != null) {
                                String city = result.b().c();
                                if ("".equals(city) && city != null) {
                                    city = result.b().b();
                                }
                                currentCity = SignUtils.trimCity(city) + "市";
                            }
                        }
                    });
                    // Cleared before the camera moves, so only this fix takes the first-fix path.
                    // Later fixes go to the branches below.
                    firstLocate = false;
                    //移动中心点
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMapLocation.getLatitude(),
                                    aMapLocation.getLongitude()),
                            17, 0, 0)));

                    if (!"appointed".equals(AppConfig.orderStatus)) {
                        updateCenterMarker();
                    }

                    //判断状态,刷新附近可用车辆
                    if (!"cycling".equals(AppConfig.orderStatus)
                            && !"temporaryLock".equals(AppConfig.orderStatus)) {
                        //显示当前位置
                        if (meMarker != null) {
                            meMarker.remove();
                            meMarker = null;
                        }
                        if (bikeMarker != null) {
                            bikeMarker.remove();
                            bikeMarker = null;
                        }

                        // The user pin is rebuilt at this fix and handed to locationHelper. Then
                        // bikes are loaded around the fix itself, not around the camera target.
                        addMeMarker(latLng);
                        if (locationHelper != null) {
                            locationHelper.setMarker(meMarker);
                        }
                        //刷新附近单车点
                        queryNearbyBikes(myLat, myLng);

                        reverseGeocode(new LatLonPoint(latLng.latitude,
                                latLng.longitude), new GeocodeCallback() {
                            @Override
                            public void onAddressResolved(@NonNull RegeocodeResult result) {
                                String city = result.b().c();
                                if ("".equals(city)) {
                                    city = result.b().b();
                                }
                                currentCity = SignUtils.trimCity(city) + "市";
                            }
                        });
                    } else {
                        //清理定位
                        if (locationHelper != null) {
                            // While riding or temporarily locked, locationHelper is stopped and
                            // released. The phone's fix is drawn as the bike pin, and stations are
                            // loaded around it.
                            locationHelper.stop();
                            locationHelper.setMarker(null);
                            locationHelper = null;
                        }
                        //显示车辆位置
                        if (meMarker != null) {
                            meMarker.remove();
                            meMarker = null;
                        }
                        if (bikeMarker != null) {
                            bikeMarker.remove();
                            bikeMarker = null;
                        }
                        addBikeMarker(latLng);
                        //刷新还车点
                        queryReturnStations(myLat, myLng);
                    }
                } else if (!"cycling".equals(AppConfig.orderStatus) && !"temporaryLock".equals(AppConfig.orderStatus)) {

                    // Later idle fixes remove any bike pin, then move the existing user pin or
                    // create it. The city is resolved once when needCityUpdate is set.
                    if (bikeMarker != null) {
                        bikeMarker.remove();
                        bikeMarker = null;
                    }
                    //刷新我的位置
                    if (meMarker != null) {
                        meMarker.setPosition(latLng);
                    } else {
                        addMeMarker(latLng);
                    }
                    if (needCityUpdate) {
                        reverseGeocode(new LatLonPoint(latLng.latitude,
                                latLng.longitude), new GeocodeCallback() {
                            @Override
                            public void onAddressResolved(@NonNull RegeocodeResult result) {
                                String city = result.b().c();
                                if ("".equals(city)) {
                                    city = result.b().b();
                                }
                                currentCity = SignUtils.trimCity(city) + "市";
                            }
                        });
                        needCityUpdate = false;
                    }
                } else {
                    //显示车辆位置
                    if (meMarker != null) {
                        meMarker.remove();
                        meMarker = null;
                    }
                    // The bike pin follows every fix during a ride; the user pin is removed.
                    if (bikeMarker != null) {
                        //更新车辆点
                        bikeMarker.setPosition(latLng);
                    } else {
                        addBikeMarker(latLng);
                    }
                    //每移动500米刷新一次还车点标记
                    float dis = AMapUtils.calculateLineDistance(AppConfig.myLatLng, latLng);
                    if (dis > 500) {
                        queryReturnStations(latLng.latitude, latLng.longitude);
                    }
                }
                // Written for every successful fix, after the branches above have read the old
                // values.
                AppConfig.myLatLng = latLng;
                AppConfig.locationLatLng = latLng;
                AppConfig.lastLatLng = latLng;
            } else {
                LogUtils.d("定位失败", "定位失败," +
                        aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Last tapped marker. onWalkRouteSearched reverse-geocodes its position, either for the panel
     * address or for stationName.
     */
    @Nullable
    private Marker clickedMarker = null;
    /**
     * Address text of the tapped station. It is filled after the route returns, so a dialog opened
     * before the lookup finishes shows the previous value.
     */
    private String stationName = "";
    private String bikeImageUrl = "";
    private String bikeName = "";

    /**
     * 气泡点击事件监听
     *
     * @param marker
     */
    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
        // Handles a tap on a marker's bubble. A repeat tap on the same marker opens the detail
        // dialog when its snippet is the details one. A first tap selects the marker, sets the
        // route start and requests a walking route to it. Nothing is routed while an appointment
        // is held.
        clickedMarker = marker;
        // Image and name come from the parsed item whose uid equals the marker title under ==,
        // which compares the two String references, not their text.
        for (BikeMarker bikeMarker : bikeMarkerData) {
            if (bikeMarker.getUid() == marker.getTitle()) {
                bikeImageUrl = bikeMarker.getImgUrl();
                bikeName = bikeMarker.getName();
                break;
            }
        }
        if (marker != null) {
            // The position check also uses ==, so only the exact LatLng instance stored at the
            // previous tap counts as a repeat. onMapClick sets lastClickedLatLng to null, which
            // ends the selection.
            if (marker.getPosition() == lastClickedLatLng) {
                if ("查看详情".equals(marker.getSnippet())) {
                    pendingDialog = dialogHelper.showStationDialog(routeDistanceText, bikeName, bikeImageUrl);
                }
            } else {
                lastClickedLatLng = marker.getPosition();
                LogUtils.d("marker点击事件", "" + marker.toString());
                if (!AppConfig.isAppointing) {
                    if (routeOverlay != null) {
                        routeOverlay.removeFromMap();
                    }
                    suppressCameraUpdate = true;
                    selectedBikeId = marker.getTitle();
                    if (!"cycling".equals(AppConfig.orderStatus)
                            && !"temporaryLock".equals(AppConfig.orderStatus)) {
                        if (tabIndex == 1) {
                            // In the station tab, a tap on a bubble that already shows the details
                            // snippet opens the dialog and returns without routing.
                            if ("查看详情".equals(marker.getSnippet())) {
                                //进入查看
                                dialogHelper.showStationDialog(routeDistanceText, stationName, bikeImageUrl);
                                return;
                            }
                            marker.setSnippet("查看详情");
                            marker.showInfoWindow();
                        }
                        // Idle routes start from targetLat/targetLng, the last settled centre. The
                        // centre pin is moved to cameraLatLng first.
                        centerMarker.setPosition(cameraLatLng);
                        routeStartPoint = new LatLonPoint(targetLat, targetLng);
                    } else {
                        if (bikeMarker != null) {
                            routeStartPoint = new LatLonPoint(bikeMarker.getPosition().latitude, bikeMarker.getPosition().longitude);
                        }

                        if ("查看详情".equals(marker.getSnippet())) {
                            //进入查看
                            dialogHelper.showStationDialog(routeDistanceText, stationName, bikeImageUrl);
                        } else {
                            marker.setSnippet("查看详情");
                            marker.showInfoWindow();
                        }
                    }
                    if (marker != null) {
                        routeEndPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                    }
                    // isRouting marks a route on screen. onMapClick uses it to undo the selection,
                    // and onResume to leave the centre pin off.
                    isRouting = true;
                    showLoading("规划中");
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(routeStartPoint, routeEndPoint);
                    RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);//起点终点及步行模式
                    // The walking query goes to routeSearch.b. Walking-route results arrive in
                    // onWalkRouteSearched, the listener set in initMap.
                    routeSearch.b(query);
                }
            }
        }
    }

    private RouteSearch routeSearch;
    private RouteOverlay routeOverlay;
    /**
     * Ends of the most recent walking query. The two marker handlers and searchNearestStation set
     * them.
     */
    private LatLonPoint routeStartPoint, routeEndPoint;
    /**
     * Integer part of walkPath.g() from the last drawn route, passed to the station dialogs. It
     * keeps its default until a route returns.
     */
    @NonNull
    private String routeDistanceText = "未知";

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * Completes a marker tap. It dismisses the loading dialog, then either fills the bike panel
     * (bike tab) or resolves the station name (station tab or riding). While idle it swaps the
     * centre pin for targetMarker, and at the end it draws the first walking path.
     */
    @Override
    public void onWalkRouteSearched(@NonNull WalkRouteResult walkRouteResult, int rCode) {
        dismissLoading();
        if (!"cycling".equals(AppConfig.orderStatus) && !"temporaryLock".equals(AppConfig.orderStatus)) {
            if (tabIndex == 0) {
                // Bike tab: leave appointment mode, slide the panel in, load the bike's details by
                // selectedBikeId, and show the tapped marker's address in tvPosition.
                setAppointmentView(false);
                setBikeDetailShown(true);
                fetchBikeDetail();
                if (clickedMarker != null && clickedMarker.getPosition() != null) {
                    reverseGeocode(new LatLonPoint(clickedMarker.getPosition().latitude,
                            clickedMarker.getPosition().longitude), new GeocodeCallback() {
                        @Override
                        public void onAddressResolved(@NonNull RegeocodeResult result) {
                            String address = result.b().a();
                            tvPosition.setText(SignUtils.formatAddress(address));
                        }
                    });
                }
            } else if (tabIndex == 1 && clickedMarker != null && clickedMarker.getPosition() != null) {
                reverseGeocode(new LatLonPoint(clickedMarker.getPosition().latitude,
                        clickedMarker.getPosition().longitude), new GeocodeCallback() {
                    @Override
                    public void onAddressResolved(@NonNull RegeocodeResult result) {
                        String address = result.b().a();
                        stationName = SignUtils.formatAddress(address);
                    }
                });
            }
        } else {
            // While riding, the station-name lookup is posted through ThreadUtils instead of
            // running in place.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (clickedMarker != null && clickedMarker.getPosition() != null) {
                        reverseGeocode(new LatLonPoint(clickedMarker.getPosition().latitude,
                                clickedMarker.getPosition().longitude), new GeocodeCallback() {
                            @Override
                            public void onAddressResolved(@NonNull RegeocodeResult result) {
                                String address = result.b().a();
                                stationName = SignUtils.formatAddress(address);
                            }
                        });
                    }
                }
            });
        }
        // The old overlay is removed before a new one is added below. While idle, targetMarker
        // replaces centerMarker at cameraLatLng.
        if (!AppConfig.isAppointing) {
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }

            if (!"cycling".equals(AppConfig.orderStatus) && !"temporaryLock".equals(AppConfig.orderStatus)) {
                if (centerMarker != null) {
                    centerMarker.remove();
                }
                addTargetMarker();
            }
        }
        // This takes the first walking path once a non-empty list has been returned.
        if (walkRouteResult == null || walkRouteResult.a() == null || walkRouteResult.a().isEmpty()) {
            return;
        }
        // Only the first path is drawn. Its walkPath.g() value is cut to an int for myDistance
        // (idle only) and for routeDistanceText.
        WalkPath walkPath = (WalkPath) walkRouteResult.a().get(0);
        if (!"cycling".equals(AppConfig.orderStatus) && !"temporaryLock".equals(AppConfig.orderStatus))
            myDistance.setText("" + (int) walkPath.g());
        routeDistanceText = "" + (int) walkPath.g();
        routeOverlay = new RouteOverlay(this, aMap, walkPath, walkRouteResult.d(), walkRouteResult.e());
        routeOverlay.addToMap();
        routeOverlay.zoomToSpan();
    }

    /**
     * Builds a new GeocodeSearch for every call and passes the regeocode result to the callback
     * unchecked, with 200 as the query radius. An exception during setup is printed, and the
     * callback is then never called.
     */
    public void reverseGeocode(LatLonPoint latLonPoint, @NonNull final GeocodeCallback callback) {
        try {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    callback.onAddressResolved(regeocodeResult);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
            geocoderSearch.b(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Same selection and routing as onInfoWindowClick, but for a tap on the marker itself. While
     * idle, the route starts at centerMarker's position. A repeat tap on the same position
     * reference does nothing. It always returns true, marking the click as handled.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        clickedMarker = marker;
        if (marker.getPosition() != lastClickedLatLng) {
            lastClickedLatLng = marker.getPosition();
            LogUtils.d("marker点击事件", "" + marker.toString());
            if (!AppConfig.isAppointing) {
                suppressCameraUpdate = true;
                selectedBikeId = marker.getTitle();
                isRouting = true;
                // In the station tab the bubble switches to the details snippet, so the next
                // bubble tap opens the dialog. During a ride every tapped marker gets that
                // snippet.
                if (!"cycling".equals(AppConfig.orderStatus) && !"temporaryLock".equals(AppConfig.orderStatus)) {
                    if (tabIndex == 1) {
                        marker.setSnippet("查看详情");
                        marker.showInfoWindow();
                    }
                    centerMarker.setPosition(cameraLatLng);
                    if (centerMarker != null) {
                        routeStartPoint = new LatLonPoint(centerMarker.getPosition().latitude, centerMarker.getPosition().longitude);
                    }
                } else {
                    //进入查看
                    marker.setSnippet("查看详情");
                    marker.showInfoWindow();
                    if (bikeMarker != null) {
                        routeStartPoint = new LatLonPoint(bikeMarker.getPosition().latitude, bikeMarker.getPosition().longitude);
                    }
                }
                routeEndPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                showLoading("规划中...");
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(routeStartPoint, routeEndPoint);
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);//起点终点及步行模式
                routeSearch.b(query);
            }
        }
        return true;
    }

    /**
     * 地图点击事件监听
     *
     * @param latLng
     */
    @Override
    public void onMapClick(@NonNull LatLng latLng) {

        // Tapping empty map ends a selection. It takes the query centre from lastCameraPosition.
        // If a route is shown, it moves the camera back (to the user while riding, to targetMarker
        // while idle) and reloads the active tab's items. Nothing changes while an appointment is
        // held.
        lastClickedLatLng = null;
        LogUtils.d("地图单机事件", "" + latLng.toString());
        if (lastCameraPosition.target != null) {
            cameraLatLng = lastCameraPosition.target;
            targetLat = cameraLatLng.latitude;
            targetLng = cameraLatLng.longitude;
        }
        if ("cycling".equals(AppConfig.orderStatus) || "temporaryLock".equals(AppConfig.orderStatus)) {
            if (isRouting) {
                isRouting = false;
                if (AppConfig.myLatLng != null) {
                    CameraCallback callback = new CameraCallback();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AppConfig.myLatLng, 17), 1000, callback);
                    queryReturnStations(AppConfig.myLatLng.latitude, AppConfig.myLatLng.longitude);
                }
            }
        } else if (!AppConfig.isAppointing) {
            if (tabIndex == 0) {
                System.out.println(layoutBikeDetail.getHeight() + "mainactivity");

                // Makes the station tab clickable again, the same as the appointment paths do.
                tabContainer.getChildAt(1).setClickable(true);
                if (isRouting) {
                    setBikeDetailShown(false);
                    suppressCameraUpdate = false;
                    isRouting = false;
                    if (targetMarker != null) {
                        CameraCallback callback = new CameraCallback();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 17), 1000, callback);
                    }
                    updateCenterMarker();
                    queryNearbyBikes(targetLat, targetLng);
                }
            } else if (tabIndex == 1) {
                if (isRouting) {
                    suppressCameraUpdate = false;
                    isRouting = false;
                    if (targetMarker != null) {
                        CameraCallback callback = new CameraCallback();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 17), 1000, callback);
                    }
                    updateCenterMarker();
                    queryReturnStations(targetLat, targetLng);
                }
            }
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        v.getId();
    }

    /**
     * Downloads fence polygons, draws each one on the map and registers it with geoFenceClient,
     * using its city as the custom id. vertexes is split on ";" into points, and each point on ","
     * into two numbers passed to DPoint in that order. Any parse error ends the loop silently, so
     * fences after a bad entry are skipped. A missing district field ends it too, because that
     * field is read with getString.
     */
    private void loadGeoFences() {
        List<String> path = new ArrayList<>();
        path.add("city1=123");
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.SCENIC_AREA,
                path,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            JSONArray resultContent = response.getJSONArray("resultContent");
                            for (int i = 0; i < resultContent.length(); i++) {
                                List<DPoint> list = new ArrayList<>();
                                JSONObject jsonObject = resultContent.getJSONObject(i);
                                String city = jsonObject.optString("city");
                                String district = jsonObject.getString("district");
                                String name = jsonObject.optString("name");
                                String vertexes = jsonObject.optString("vertexes");
                                String[] split2 = vertexes.split(";");
                                for (int j = 0; j < split2.length; j++) {
                                    String[] point = split2[j].split(",");
                                    DPoint dPoint = new DPoint(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
                                    list.add(dPoint);
                                }
                                MapOverlayHelper.drawPolygon(aMap, MainActivity.this, list);
                                geoFenceClient.addGeoFence(list, city);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Ends a ride outside a return station. It posts the order sn, the lock position and the
     * token. Code 200 completes the return and opens the end-of-ride screen with the server's
     * totals. 400 means the order had already ended and resets everything to free. Other codes
     * only close the dialog and the loading indicator.
     */
    private void forceReturnBike(final double userLockLat, final double userLockLng) {

        showLoading("强制还车");
        List<String> path = new ArrayList<>();
        path.add("sn=" + AppConfig.orderSn);
        path.add("userLockLat=" + userLockLat);
        path.add("userLockLng=" + userLockLng);
        path.add("token=" + AppConfig.token);

        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.FORCE_RETURN, path, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
                ToastUtils.show(MainActivity.this, R.string.http_error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // This request is only started from the constraint dialog's force-return action,
                // so constraintDialog has been built by the time a response arrives.
                if (constraintDialog.isShowing()) {
                    dismissConstraintDialog();
                }
                dismissLoading();
                LogUtils.d("强制还车", response + "");
                try {
                    String resultMsg = response.getString("resultMsg");
                    String resultCode = response.getString("resultCode");
                    // Every resultContent field is read with getString or getDouble. A missing one
                    // throws, and the catch leaves the user on this screen after the toast.
                    if ("200".equals(resultCode)) {
                        BikeLockHelper.getInstance().onReturned();
                        AppConfig.billStatus = "free";
                        AppConfig.inRide = false;
                        ToastUtils.show(MainActivity.this, resultMsg);
                        JSONObject resultContent = response.getJSONObject("resultContent");

                        String sn = resultContent.getString("sn");
                        double distance = resultContent.getDouble("distance");
                        String minutes = resultContent.getString("minutes");
                        String couponCode = resultContent.getString("couponCode");
                        String couponName = resultContent.getString("couponName");
                        String couponAmount = resultContent.getString("couponAmount");
                        String extraAmount = resultContent.getString("extraAmount");
                        String bikeAmount = resultContent.getString("bikeAmount");
                        double memberBalance = resultContent.getDouble("memberBalance");
                        String payAmount = resultContent.getString("payAmount");
                        AppConfig.orderSn = sn;
                        AppConfig.orderStatus = "free";

                        Intent intent = new Intent(MainActivity.this, EndOfTheRideActivity.class);
                        intent.putExtra("sn", sn);
                        intent.putExtra("couponAmount", couponAmount);
                        intent.putExtra("couponCode", couponCode);
                        intent.putExtra("couponName", couponName);
                        intent.putExtra("minutes", minutes);
                        intent.putExtra("distance", distance);
                        intent.putExtra("extraAmount", extraAmount);
                        intent.putExtra("bikeAmount", bikeAmount);
                        intent.putExtra("memberBalance", memberBalance);
                        intent.putExtra("payAmount", payAmount);
                        startActivity(intent);
                        // finish() follows startActivity, so this screen is not kept underneath
                        // the end-of-ride screen.
                        finish();
                        AdManager.getInstance().trackReturnBike("Y", bikeAmount + "");
                    } else if ("400".equals(resultCode)) {//订单已失效

                        AppConfig.orderStatus = "free";
                        AppConfig.billStatus = "free";
                        ToastUtils.show(getApplicationContext(), "该订单已结束");
                        showFreeUi();
                        if (orderCountDown != null) {
                            orderCountDown.cancel();
                            orderCountDown = null;
                        }
                        AppConfig.isAppointing = false;
                        suppressCameraUpdate = false;
                        firstLocate = true;
                        setAppointmentView(false);
                        selectedBikeId = "";
                        setBikeDetailShown(false);
                        if (targetMarker != null) {
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 17), 1000, new CameraCallback());
                        }

                        //刷新一次附近单车
                        updateCenterMarker();
                        queryNearbyBikes(targetLat, targetLng);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void dismissConstraintDialog() {
        constraintDialog.dismiss();
    }

    private boolean isRouting = false;

    /**
     * Called from the constraint dialog. It routes from the bike pin to nearestStationMarker and
     * opens that station's details bubble. If either marker or its position is missing, it only
     * shows a toast and the dialog stays open.
     */
    private void searchNearestStation() {
        if (bikeMarker == null || nearestStationMarker == null) {
            ToastUtils.show(this, "附近无最近站点！");
            return;
        }

        if (bikeMarker.getPosition() == null || nearestStationMarker.getPosition() == null) {
            ToastUtils.show(this, "路线规划失败，请稍后重试");
            return;
        }

        dismissConstraintDialog();

        routeStartPoint = new LatLonPoint(bikeMarker.getPosition().latitude, bikeMarker.getPosition().longitude);
        routeEndPoint = new LatLonPoint(nearestStationMarker.getPosition().latitude, nearestStationMarker.getPosition().longitude);
        lastClickedLatLng = new LatLng(nearestStationMarker.getPosition().latitude, nearestStationMarker.getPosition().longitude);

        nearestStationMarker.setSnippet("查看详情");
        nearestStationMarker.showInfoWindow();

        showLoading("规划中...");
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(routeStartPoint, routeEndPoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);//起点终点及步行模式
        routeSearch.b(query);
    }

    /**
     * 临时开锁
     */
    private void temporaryUnlockBike() {
        // Unlocks a temporarily locked bike. Code 200 returns to cycling with the return buttons.
        // 400 means the order had ended, so the state goes to free and the map recentres on the
        // user. mReturn01, which the caller disabled, is enabled again after an error or any
        // response.
        showLoading("临时开锁中....");
        List<String> Path = new ArrayList<>();
        Path.add("sn=" + AppConfig.orderSn);
        Path.add("token=" + AppConfig.token);
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.TEMPORARY_UNLOCK, Path, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ToastUtils.show(MainActivity.this, R.string.http_error);
                dismissLoading();
                mReturn01.setEnabled(true);
                AdManager.getInstance().trackTemporaryUnlock("N");
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtils.d("临时还车", response + "");
                try {
                    String resultMsg = response.getString("resultMsg");
                    String resultCode = response.getString("resultCode");
                    ToastUtils.show(MainActivity.this, resultMsg);
                    // Cycling resumes only on code 200. The lock layout is hidden and the return
                    // buttons come back, with the order status set before the layout changes.
                    if ("200".equals(resultCode)) {
                        BikeLockHelper.getInstance().onUnlocked();
                        AppConfig.orderStatus = "cycling";
                        showBikingUi();
                        ll_biking_lock.setVisibility(View.GONE);
                        mBikingReturn.setVisibility(View.VISIBLE);
                        AdManager.getInstance().trackTemporaryUnlock("Y");
                    } else if ("400".equals(resultCode)) {//该订单已经结束
                        AppConfig.orderStatus = "free";
                        AppConfig.billStatus = "free";
                        firstLocate = true;
                        showFreeUi();
                        recenterOnUser();
                        AdManager.getInstance().trackTemporaryUnlock("N");
                    } else {
                        AdManager.getInstance().trackTemporaryUnlock("N");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dismissLoading();
                    mReturn01.setEnabled(true);
                }
            }
        });
    }

    /**
     * 临时锁车
     */
    private void temporaryLockBike() {
        // Temporarily locks the bike during a ride. Code 200 switches to the lock layout, 400
        // resets to free and recentres, and any other code only shows the server message.
        // mReturn01 is enabled again after an error or any response.
        showLoading("临时锁车中....");
        List<String> path = new ArrayList<>();
        path.add("sn=" + AppConfig.orderSn);
        path.add("token=" + AppConfig.token);
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.TEMPORARY_LOCK, path, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ToastUtils.show(MainActivity.this, R.string.http_error);
                dismissLoading();
                mReturn01.setEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtils.d("临时锁车", response.toString());
                try {
                    String resultMsg = response.getString("resultMsg");
                    String resultCode = response.getString("resultCode");
                    if ("200".equals(resultCode)) {
                        BikeLockHelper.getInstance().onLocked();
                        AppConfig.orderStatus = "temporaryLock";
                        //显示骑行状态
                        showBikingUi();
                        ll_biking_lock.setVisibility(View.VISIBLE);
                        mBikingReturn.setVisibility(View.GONE);
                        ToastUtils.show(MainActivity.this, resultMsg);
                    } else if ("400".equals(resultCode)) {//该订单已经结束
                        AppConfig.orderStatus = "free";
                        AppConfig.billStatus = "free";
                        ToastUtils.show(MainActivity.this, "该订单已结束");
                        firstLocate = true;
                        showFreeUi();
                        recenterOnUser();
                    } else {
                        ToastUtils.show(MainActivity.this, resultMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dismissLoading();
                    mReturn01.setEnabled(true);
                }
            }
        });
    }

    /**
     * Posts the return with the latest user position, or 0,0 when none is known. The raw response
     * is stored in lastOrderJson before returnHelper.complete(), so the onDone handlers in
     * onCheckDoubleClick can parse it. A network error calls returnHelper.fail() and leaves
     * lastOrderJson unchanged.
     */
    private void requestReturnBike() {
        if (AppConfig.userLatLng != null) {
            userLockLat = AppConfig.userLatLng.latitude;
            userLockLng = AppConfig.userLatLng.longitude;
        } else {
            userLockLat = 0;
            userLockLng = 0;
        }
        List<String> path = new ArrayList<>();
        path.add("sn=" + AppConfig.orderSn);
        path.add("userLockLng=" + userLockLng);
        path.add("userLockLat=" + userLockLat);
        path.add("token=" + AppConfig.token);
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.RETURN_BIKE, path, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ToastUtils.show(MainActivity.this, R.string.http_error);
                AdManager.getInstance().trackReturnBike("N", "失败");
                returnHelper.fail();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtils.d("还车", "" + response.toString());
                lastOrderJson = response.toString();
                returnHelper.complete();
            }
        });
    }

    /**
     * Raw body of the last return response. It starts empty, and parsing an empty string throws
     * JSONException, which the onDone handlers catch.
     */
    private String lastOrderJson = "";

    /**
     * 回到我的位置
     */
    private void recenterOnUser() {
        // While idle, clears the panel, the route and the selection pins, then redraws the centre
        // pin. The camera moves to the last fix at zoom 17 over 1500 ms. pendingRecenter makes the
        // following settle reload the active tab. Before any fix, myLat/myLng are still 0.
        pendingRecenter = true;
        firstLocate = false;
        suppressCameraUpdate = false;
        if (!"cycling".equals(AppConfig.orderStatus) && !"temporaryLock".equals(AppConfig.orderStatus)
                && !"appointed".equals(AppConfig.orderStatus)) {
            setBikeDetailShown(false);
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
            if (targetMarker != null) {
                targetMarker.remove();
            }
            if (selectedBikeMarker != null) {
                selectedBikeMarker.remove();
            }
            updateCenterMarker();
        }

        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLat, myLng), 17),
                1500, new CameraCallback());
    }

    /**
     * Hides the panel and moves the camera to AppConfig.lastLatLng, which onLocationChanged sets
     * on every successful fix.
     */
    private void moveCameraToLastBike() {
        setBikeDetailShown(false);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AppConfig.lastLatLng, 17), 2000, new CameraCallback());
    }

    /**
     * Reloads around the last settled camera target, and returns at once if there has been no
     * settle yet. During a ride or temporary lock it reloads stations around the user instead.
     */
    private void refreshNearby() {
        firstLocate = false;
        suppressCameraUpdate = false;

        if (lastCameraPosition == null || lastCameraPosition.target == null) {
            return;
        }
        cameraLatLng = lastCameraPosition.target;
        targetLat = cameraLatLng.latitude;
        targetLng = cameraLatLng.longitude;
        setBikeDetailShown(false);
        startRefreshAnimation();

        if ("cycling".equals(AppConfig.orderStatus)
                || "temporaryLock".equals(AppConfig.orderStatus)) {
            queryReturnStations(AppConfig.myLatLng.latitude, AppConfig.myLatLng.longitude);
        } else {
            if (refreshAnimTimer != null) {
                // Calling onFinish directly makes the refresh icon visible right away instead of
                // waiting for the timer.
                refreshAnimTimer.onFinish();
            }
            updateCenterMarker();
            if (tabIndex == 0) {
                // A negative latitude or longitude skips the query; zero passes.
                if (targetLat >= 0.0D && targetLng >= 0.0D) {
                    queryNearbyBikes(targetLat, targetLng);
                }
            } else if (tabIndex == 1 && targetLat >= 0.0D && targetLng >= 0.0D) {
                queryReturnStations(targetLat, targetLng);
            }

            if (refreshAnimTimer == null) {
                refreshAnimTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        ivRefresh.setVisibility(View.VISIBLE);
                    }
                };
            }
            refreshAnimTimer.start();
        }
    }

    private Animation refreshAnimation;
    private CountDownTimer refreshAnimTimer;

    /**
     * Spins ivRefresh for 1000 ms, then fades it out over another 1000 ms and hides it.
     * refreshAnimTimer shows it again 5000 ms after the start, so the icon reappears about 3 s
     * after it disappears. The listener is replaced on every call.
     */
    private void startRefreshAnimation() {
        if (refreshAnimation == null) {
            refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            refreshAnimation.setDuration(1000);
            refreshAnimation.setFillAfter(true);
        }
        ivRefresh.startAnimation(refreshAnimation);
        refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(1000);
                ivRefresh.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ivRefresh.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (refreshAnimTimer == null) {
            refreshAnimTimer = new CountDownTimer((long) 5000, (long) 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    ivRefresh.setVisibility(View.VISIBLE);
                }
            };
        }
        refreshAnimTimer.start();
    }

    /**
     * 动态权限处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles three request codes. Code 1 warns when the permission is refused.
        // REQUEST_CODE_CAMERA opens the scanner when the permission is granted. 10011 shows a
        // toast in both outcomes, except when denied while a rationale should still be shown.
        // Other codes are ignored.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(this, "拒绝权限将无法更新");
                }
                break;
            }
            case REQUEST_CODE_CAMERA: {//扫码
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivity(intent);
                }
            }
            break;

            case 10011: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(this, "文件权限已申请");
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        ToastUtils.show(this, "文件权限已申请");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the cast: density 1.5 and 15 dp give 22.5 +
     * 0.5 = 23.
     */
    private static int dpToPx(@NonNull Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dp + 0.5f);
    }

    /**
     * 中心点标记跳动动画
     */
    public void openAppSettings() {
        // Bounces the centre pin. It projects the pin to the screen, takes the point 80 dp higher,
        // and animates the pin toward it over 500 ms. Nothing happens when there is no centre pin.
        LogUtils.d("我在跳动...");

        LatLng mMarkerLatlng = null;
        if (centerMarker != null) {
            mMarkerLatlng = centerMarker.getPosition();
            Point markerPoint = aMap.getProjection().toScreenLocation(mMarkerLatlng);
            // Screen y grows downward, so subtracting the pixel count moves the target up; 80 dp
            // is 160 px at density 2.0.
            markerPoint.y -= dpToPx(this, 80);
            LatLng target = aMap.getProjection().fromScreenLocation(markerPoint);
            com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // The curve climbs to 0.5 at mid-time and falls back to 0, so the pin lifts
                    // about half of the 80 dp and lands where it started. Input 0.25 gives 0.375,
                    // 0.5 gives 0.5, 0.75 about 0.067, and 1 gives 0.
                    if (input <= 0.5) {
                        return (float) (0.5 - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });

            animation.setDuration(500);
            centerMarker.setAnimation(animation);
            centerMarker.startAnimation();
        }
    }

    /**
     * Dispatches by view id for every view registered with clickHandler, including the three
     * clickable areas inside the constraint dialog.
     */
    @Override
    public void onCheckDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.bikingGoto:
                recenterOnUser();
                break;
            // A logged-in user gets a menu whose items 1, 2 and 3 open UserGuideActivity,
            // ProblemActivity and a Udesk chat filled with the user's id, nickname and phone.
            // Anyone else goes to the login prompt. The analytics event is sent in both cases.
            case R.id.bikingKefu:
            case R.id.ivKefu:
                if (AppConfig.isLogin) {
                    new ActionDialog(mContext, new ActionDialog.ActionDialogListener() {
                        @Override
                        public void onItemClick(int position) {
                            switch (position) {
                                case 1: {   //导航
                                    openActivity(MainActivity.this, UserGuideActivity.class);
                                }
                                break;
                                case 2: {   // 常见问题
                                    Intent intent = new Intent(MainActivity.this, ProblemActivity.class);
                                    startActivity(intent);
                                }
                                break;
                                case 3: {   //智能客服
                                    AdManager.getInstance().trackCustomerService();
                                    //设置用户信息
                                    String userToken = AppConfig.userId;
                                    Map<String, String> info = new HashMap<>();
                                    info.put("sdk_token", userToken);
                                    info.put("nick_name", AppConfig.nickName);
                                    info.put("cellphone", AppConfig.phone);
                                    UdeskSDKManager.getInstance().setUserInfo(mContext, userToken, info);
                                    UdeskSDKManager.getInstance().setCustomerUrl(AppConfig.customerUrl);
                                    UdeskSDKManager.getInstance().entryChat(mContext);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }).show();
                } else {
                    Intent intent = new Intent(this, PersonalNoLoginActivity.class);
                    startActivity(intent);
                }
                MobclickAgent.onEvent(this, "Main_Kefu");
                break;
            case R.id.biking_bt_return01:
                // Only a temporarily locked order unlocks here. mReturn01 stays disabled until the
                // request finishes.
                if ((AppConfig.orderStatus.equals("temporaryLock"))) {
                    temporaryUnlockBike();
                    mReturn01.setEnabled(false);
                    MobclickAgent.onEvent(this, "Main_TemporaryLock");
                }
                break;
            case R.id.biking_bt_return02://还车
                // Return flow. After confirmation a fresh RequestTask is started with 8000. Result
                // code "91" from it sends requestReturnBike, and onDone then parses lastOrderJson.
                // 100 opens the forced-return dialog, 200 opens the end-of-ride screen, 400 resets
                // to free, and 300 does nothing.
                dialogHelper.showReturnDialog(new ConnectionHelper.DialogCallback() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        if (returnHelper == null) {
                        }
                        AppConfig.lockReported = false;
                        returnHelper = new RequestTask(mContext);
                        returnHelper.setOnResultListener(new RequestTask.OnResultListener() {
                            @Override
                            public void onResult(String code) {
                                // Only code "91" sends the return request. Any other code leaves
                                // lastOrderJson as it was, so onDone parses the previous response
                                // or the empty string.
                                if ("91".equals(code)) {
                                    requestReturnBike();
                                }
                            }
                        });
                        returnHelper.setOnDoneListener(new RequestTask.OnDoneListener() {
                            @Override
                            public void onDone() {
                                try {
                                    JSONObject result = new JSONObject(lastOrderJson);
                                    String resultCode = result.getString("resultCode");
                                    String resultMsg = result.getString("resultMsg");
                                    ToastUtils.show(MainActivity.this, resultMsg);
                                    if ("100".equals(resultCode)) {
                                        showConstraintDialog(lastOrderJson);
                                    } else if ("200".equals(resultCode)) {
                                        AppConfig.billStatus = "free";
                                        AppConfig.inRide = false;
                                        BikeLockHelper.getInstance().onReturned();
                                        JSONObject resultcontent = result.getJSONObject("resultContent");
                                        String sn = resultcontent.getString("sn");
                                        double balance = resultcontent.getDouble("balance");
                                        double mileage = resultcontent.getDouble("distance");
                                        String minutes = resultcontent.getString("minutes");
                                        String couponCode = resultcontent.getString("couponCode");
                                        String couponName = resultcontent.getString("couponName");
                                        String couponAmount = resultcontent.getString("couponAmount");
                                        String bikeAmount = resultcontent.getString("bikeAmount");
                                        double memberBalance = resultcontent.getDouble("memberBalance");
                                        String mPayAmount = resultcontent.getString("payAmount");

                                        AppConfig.orderSn = sn;
                                        AppConfig.orderStatus = "free";

                                        AdManager.getInstance().trackReturnBike("Y", bikeAmount);

                                        Intent intent = new Intent(MainActivity.this, EndOfTheRideActivity.class);
                                        intent.putExtra("sn", sn);
                                        intent.putExtra("couponAmount", couponAmount);
                                        intent.putExtra("couponCode", couponCode);
                                        intent.putExtra("couponName", couponName);
                                        intent.putExtra("minutes", minutes);
                                        intent.putExtra("balance", balance);
                                        intent.putExtra("distance", mileage);
                                        intent.putExtra("bikeAmount", bikeAmount);
                                        intent.putExtra("memberBalance", memberBalance);
                                        intent.putExtra("payAmount", mPayAmount);
                                        startActivity(intent);
                                    } else if ("400".equals(resultCode)) {

                                        AdManager.getInstance().trackReturnBike("Y", "失败");
                                        AppConfig.orderStatus = "free";
                                        AppConfig.billStatus = "free";
                                        showFreeUi();
                                        firstLocate = true;
                                        if (orderCountDown != null) {
                                            orderCountDown.cancel();
                                        }
                                        AppConfig.orderStatus = "free";
                                        AppConfig.isAppointing = false;
                                        suppressCameraUpdate = false;
                                        setAppointmentView(false);
                                        selectedBikeId = "";
                                        setBikeDetailShown(false);
                                        if (targetMarker != null) {
                                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 17), 1000, new CameraCallback());
                                        }

                                        //刷新一次附近单车
                                        updateCenterMarker();
                                        queryNearbyBikes(targetLat, targetLng);
                                    } else if ("300".equals(resultCode)) {

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        returnHelper.start(8000);
                        MobclickAgent.onEvent(MainActivity.this, "Main_RepayCar");
                    }
                });
                break;
            // Needs a selected bike, then passes the login, verification, deposit and balance
            // checks in turn. In the bike tab it submits only when the bike is less than 8000 m in
            // a straight line from the user.
            case R.id.btAppointment:
                if (!"".equals(selectedBikeId)) {
                    if (AppConfig.isLogin) {
                        if (AppConfig.isVerified) {
                            if (AppConfig.hasDeposit) {
                                // Stricter than onScanCodeClicked: any negative balance, even
                                // -0.005, goes to the wallet screen.
                                if (AppConfig.balance < 0) {

                                    tabContainer.getChildAt(1).setClickable(true);
                                    Intent intent = new Intent(this, MyWalletActivity.class);
                                    startActivity(intent);

                                } else {
                                    if (!isStationMode) {
                                        AppConfig.bikeId = selectedBikeId;
                                        float distance = AMapUtils.calculateLineDistance(AppConfig.userLatLng, lastClickedLatLng);
                                        // Example: a bike 7500 m away is submitted, while one 8200
                                        // m away only shows the toast. The distance runs from
                                        // AppConfig.userLatLng to the tapped marker's position.
                                        if (distance < 8000) {
                                            submitAppointment();
                                        } else {
                                            ToastUtils.show(this,
                                                    "单车距离您太远，不能预约噢！");
                                        }
                                    }
                                }
                            } else {
                                Intent intent = new Intent(this, RechargeDepositActivity.class);
                                startActivity(intent);
                            }
                        } else { // 实名认证
                            Intent intent = new Intent(this, IdentityAuthenticationActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        tabContainer.getChildAt(1).setClickable(true);
                        ToastUtils.show(this,
                                "请先登录");
                        Intent intent2 = new Intent(this, PersonalNoLoginActivity.class);
                        startActivity(intent2);
                        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
                MobclickAgent.onEvent(this, "Main_Appointment");
                break;
            case R.id.btAppointmentCancel:
                ConfirmDialog2.show(this,
                        "每天可预约" + AppConfig.appointCount + "次,确定要取消吗？",
                        new ConfirmDialog2.ConfirmDialogListener() {

                            @Override
                            public void onConfirm() {
                                cancelAppointment();
                                MobclickAgent.onEvent(MainActivity.this, "Main_AppointmentCancel");
                            }
                        });
                break;
            case R.id.bt_Return01://临时锁车
                // lockkown makes the explanation dialog appear only before the first temporary
                // lock. Confirming stores the flag and locks, and the break skips the direct path
                // below.
                if (!(Boolean) SpUtils.get(this.mContext, "lockkown", false)) {  // 首次弹出提示框
                    dialogHelper.showTemporaryLockDialog(new ConnectionHelper.DialogCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            SpUtils.put(mContext, "lockkown", true);
                            if ((AppConfig.orderStatus.equals("cycling"))) {
                                temporaryLockBike();
                                mReturn01.setEnabled(false);
                                MobclickAgent.onEvent(MainActivity.this, "Main_TemporaryOpen");
                            }
                        }
                    });
                    break;
                }
                if ((AppConfig.orderStatus.equals("cycling"))) {
                    temporaryLockBike();
                    mReturn01.setEnabled(false);
                    MobclickAgent.onEvent(this, "Main_TemporaryOpen");
                }
                break;
            case R.id.bt_Return02://还车
                // Same return flow as biking_bt_return02, except that on 200 it also stops ride
                // polling and sets orderStatus and firstLocate before opening the end-of-ride
                // screen.
                dialogHelper.showReturnDialog(new ConnectionHelper.DialogCallback() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        AppConfig.lockReported = false;
                        returnHelper = new RequestTask(mContext);
                        returnHelper.setOnResultListener(new RequestTask.OnResultListener() {
                            @Override
                            public void onResult(String code) {
                                if ("91".equals(code)) {
                                    requestReturnBike();
                                }
                            }
                        });
                        returnHelper.setOnDoneListener(new RequestTask.OnDoneListener() {
                            @Override
                            public void onDone() {
                                try {
                                    JSONObject result = new JSONObject(lastOrderJson);
                                    String resultCode = result.getString("resultCode");
                                    String resultMsg = result.getString("resultMsg");
                                    ToastUtils.show(MainActivity.this, resultMsg);
                                    if ("100".equals(resultCode)) {
                                        showConstraintDialog(lastOrderJson);
                                    } else if ("200".equals(resultCode)) {
                                        // Polling is stopped and the timer dropped, so a late poll
                                        // cannot redraw ride figures after the order is closed.
                                        if (orderPollTimer != null) {
                                            orderPollTimer.cancel();
                                            orderPollTimer = null;
                                        }
                                        AppConfig.billStatus = "free";
                                        AppConfig.orderStatus = "free";
                                        AppConfig.inRide = false;
                                        firstLocate = true;
                                        BikeLockHelper.getInstance().onReturned();
                                        JSONObject resultcontent = result.getJSONObject("resultContent");
                                        String sn = resultcontent.getString("sn");
                                        double balance = resultcontent.getDouble("balance");
                                        double mileage = resultcontent.getDouble("distance");
                                        String minutes = resultcontent.getString("minutes");
                                        String couponCode = resultcontent.getString("couponCode");
                                        String couponName = resultcontent.getString("couponName");
                                        String couponAmount = resultcontent.getString("couponAmount");
                                        String bikeAmount = resultcontent.getString("bikeAmount");
                                        double memberBalance = resultcontent.getDouble("memberBalance");
                                        String mPayAmount = resultcontent.getString("payAmount");
                                        AppConfig.orderSn = sn;
                                        AdManager.getInstance().trackReturnBike("Y", bikeAmount);
                                        Intent intent = new Intent(MainActivity.this, EndOfTheRideActivity.class);
                                        intent.putExtra("sn", sn);
                                        intent.putExtra("couponAmount", couponAmount);
                                        intent.putExtra("couponCode", couponCode);
                                        intent.putExtra("couponName", couponName);
                                        intent.putExtra("minutes", minutes);
                                        intent.putExtra("balance", balance);
                                        intent.putExtra("distance", mileage);
                                        intent.putExtra("bikeAmount", bikeAmount);
                                        intent.putExtra("memberBalance", memberBalance);
                                        intent.putExtra("payAmount", mPayAmount);
                                        startActivity(intent);
                                    } else if ("400".equals(resultCode)) {
                                        AdManager.getInstance().trackReturnBike("Y", "失败");
                                        AppConfig.orderStatus = "free";
                                        AppConfig.billStatus = "free";
                                        showFreeUi();
                                        firstLocate = true;
                                        if (orderCountDown != null) {
                                            orderCountDown.cancel();
                                        }
                                        AppConfig.orderStatus = "free";
                                        AppConfig.isAppointing = false;
                                        suppressCameraUpdate = false;
                                        setAppointmentView(false);
                                        selectedBikeId = "";
                                        setBikeDetailShown(false);
                                        if (targetMarker != null) {
                                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 17), 1000, new CameraCallback());
                                        }

                                        //刷新一次附近单车
                                        updateCenterMarker();
                                        queryNearbyBikes(targetLat, targetLng);
                                    } else if ("300".equals(resultCode)) {
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        returnHelper.start(8000);
                        MobclickAgent.onEvent(MainActivity.this, "Main_RepayCar");
                    }
                });
                break;
            case R.id.bt_usecar:   // 扫码用车
                onScanCodeClicked();
                MobclickAgent.onEvent(this, "Main_ScanCode");
                break;
            case R.id.ivGoto:
                if ((ivRefresh.getVisibility()) == View.GONE) {
                    ivRefresh.setVisibility(View.VISIBLE);
                }
                recenterOnUser();
                break;
            case R.id.ivRefresh: //刷新
                // Ignored while an appointment is held, and before the first camera settle has set
                // cameraLatLng.
                if (!AppConfig.isAppointing && cameraLatLng != null) {
                    refreshNearby();
                }
                MobclickAgent.onEvent(this, "Main_Refresh");
                break;
            // ll_kefuNumber and tv_constraintCar live in the constraint dialog and close it first.
            // tv_searchstation closes it only once a route can be planned.
            case R.id.ll_kefuNumber:  //平台客服
                dismissConstraintDialog();
                dialogHelper.callService();
                break;
            case R.id.ll_usecar_scanCode:
                onScanCodeClicked();
                break;
            case R.id.operation:
                openActivity(mContext, UsePageActivity.class);
                break;
            case R.id.tv_constraintCar://强制还车
                dismissConstraintDialog();
                dialogHelper.showForceReturnDialog(new ConnectionHelper.DialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // The lock position falls back to 0,0 when no fix is known, the same as in
                        // requestReturnBike.
                        if (AppConfig.userLatLng != null) {
                            userLockLat = AppConfig.userLatLng.latitude;
                            userLockLng = AppConfig.userLatLng.longitude;
                        } else {
                            userLockLat = 0;
                            userLockLng = 0;
                        }
                        forceReturnBike(userLockLat, userLockLng);
                    }
                });
                break;
            case R.id.tv_searchstation: //查找最近还车点
                searchNearestStation();
                break;
            default:
                break;
        }
    }

    private void setBikeDetailShown(boolean shown) {
        // The flag keeps each slide from running twice; show and hide animate by the
        // current offset, so an extra call would move the panel again.
        if (shown && !bikeDetailShown) {
            show(layoutBikeDetail);
            bikeDetailShown = true;
        } else if (!shown && bikeDetailShown) {
            hide(layoutBikeDetail);
            bikeDetailShown = false;
        }
    }

    /**
     * Switches the detail panel between browsing (appointment button and distance row) and holding
     * (appointment layout and mDistanceTv).
     */
    private void setAppointmentView(boolean appointed) {
        if (appointed) {
            layoutDetailAppointment.setVisibility(View.VISIBLE);
            btAppointment.setVisibility(View.GONE);
            mDistanceTv.setVisibility(View.VISIBLE);
            mAppDistance.setVisibility(View.GONE);
        } else {
            layoutDetailAppointment.setVisibility(View.GONE);
            btAppointment.setVisibility(View.VISIBLE);
            mDistanceTv.setVisibility(View.GONE);
            mAppDistance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 预约中的单车marker
     */
    private void addSelectedBikeMarker(double lat, double lng) {
        // Replaces any earlier appointed-bike pin with a new unclickable one at the order's
        // coordinates.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike));
        markerOptions.setFlat(false);
        markerOptions.anchor(0.5f, 0.5f);
        if (selectedBikeMarker != null) {
            selectedBikeMarker.remove();
        }
        selectedBikeMarker = aMap.addMarker(markerOptions);
        selectedBikeMarker.setClickable(false);
    }

    private void addRangeCircle(LatLng center, double radius) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.strokeWidth(1.0f);
        circleOptions.fillColor(Color.argb(10, 0, 0, 180));
        circleOptions.strokeColor(Color.argb(180, 3, 145, 255));
        circleOptions.center(center);
        circleOptions.radius(radius);
        if (rangeCircle != null) {
            rangeCircle.remove();
        }
        rangeCircle = aMap.addCircle(circleOptions);
    }

    /**
     * 地图中心点标记
     */
    private void updateCenterMarker() {
        // While idle, replaces the centre pin with a new one placed by screen pixels at the
        // projection of the camera target. zIndex 200 keeps bike and station pins (5) below it. In
        // any order state it removes both the centre pin and the target pin instead.
        if (!"cycling".equals(AppConfig.orderStatus) && !"temporaryLock".equals(AppConfig.orderStatus)
                && !"appointed".equals(AppConfig.orderStatus)) {
            if (aMap.getCameraPosition().target != null) {
                centerLatLng = aMap.getCameraPosition().target;
                Point screenPosition = aMap.getProjection().toScreenLocation(centerLatLng);
                if (centerMarker != null) {
                    centerMarker.remove();
                }
                centerMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_mepin)));
                centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
                centerMarker.setClickable(false);
                centerMarker.setZIndex(200);
            }
        } else {
            if (centerMarker != null) {
                centerMarker.remove();
            }
            if (targetMarker != null) {
                targetMarker.remove();
            }
        }
    }

    /**
     * 规划完成之后显示起点marker
     */
    private void addTargetMarker() {
        // Pins the route start at cameraLatLng with zIndex 9999, above every other pin, and
        // removes any earlier target pin.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(cameraLatLng);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_mepin));
        markerOptions.setFlat(false);
        markerOptions.anchor(0.5f, 0.5f);
        if (targetMarker != null) {
            targetMarker.remove();
        }
        targetMarker = aMap.addMarker(markerOptions);
        targetMarker.setZIndex(9999);
        targetMarker.setClickable(false);
    }

    /**
     * Destroys every bike and station marker but leaves both lists holding them. The response
     * handlers clear the lists before refilling them.
     */
    private void destroyMarkers() {
        int j = 0;
        for (int i = 0; i < nearbyBikeMarkers.size(); i++) {
            nearbyBikeMarkers.get(i).destroy();
        }
        for (; j < stationMarkers.size(); j++) {
            stationMarkers.get(j).destroy();
        }
    }

    private void redrawBikeMarkers() {
        for (int i = 0; i < nearbyBikeMarkers.size(); i++) {
            nearbyBikeMarkers.get(i).remove();
            nearbyBikeMarkers.set(i, aMap.addMarker(nearbyBikeMarkers.get(i).getOptions()));
        }
    }

    /**
     * 主界面获取预约订单状态
     */
    private void fetchAppointmentOrder() {
        // Rebuilds an active appointment from the server. It fills the panel, resolves the bike's
        // address, moves the camera to the bike, restarts the countdown with the remaining free
        // time, and pins the bike. Code 500 only shows a toast.
        List<String> path = new ArrayList<>();
        path.add("sn=" + AppConfig.orderSn);
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.GET_ORDER_INFO, path, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.show(MainActivity.this, R.string.http_error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                LogUtils.d("主界面获取订单状态:", "" + response.toString());
                try {
                    String resultCode = response.getString("resultCode");
                    if ("500".equals(resultCode)) {
                        ToastUtils.show(MainActivity.this, "token失效");
                    } else if ("200".equals(resultCode)) {
                        JSONObject resultContent = response.getJSONObject("resultContent");
                        String bikeId = AppConfig.bikeId = resultContent.optString("bikeId");
                        double mileage = resultContent.optDouble("distance");
                        String price = resultContent.optString("price");
                        int electricity = resultContent.optInt("electricity");
                        double longitude = resultContent.optDouble("longitude");
                        double latitude = resultContent.optDouble("latitude");
                        if (targetMarker != null) {
                            targetMarker.remove();
                        }
                        if (centerMarker != null) {
                            centerMarker.remove();
                        }
                        tvDetail01.setText(price);
                        tvDetail02.setText("" + electricity);
                        // Mileage is halved below 20 and shown without decimals. Distance 9 with
                        // electricity 15 shows 4, since DecimalFormat rounds 4.5 half-even.
                        if (electricity < 20) {
                            tvDetail03.setText("" + new DecimalFormat("0").format(mileage / 2.0));
                        } else {
                            tvDetail03.setText("" + new DecimalFormat("0").format(mileage));
                        }
                        mcarNumber.setText(bikeId);
                        // When CoordinateHelper.isInvalid rejects the coordinates, no address,
                        // camera move or appointedBikeLatLng is set. The bike pin below is still
                        // placed at those coordinates.
                        if (!CoordinateHelper.isInvalid(latitude, longitude)) {
                            LatLonPoint point = new LatLonPoint(latitude, longitude);
                            reverseGeocode(point, new GeocodeCallback() {
                                @Override
                                public void onAddressResolved(@NonNull RegeocodeResult result) {
                                    String address = result.b().a();
                                    tvPosition.setText(SignUtils.formatAddress(address));
                                }
                            });
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLat, myLng), 17), 1000, new CameraCallback());
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17), 1200, new CameraCallback());
                            appointedBikeLatLng = new LatLng(latitude, longitude);
                        }
                        long getTime = resultContent.optLong("getTime");
                        long nowTime = resultContent.optLong("nowTime");
                        // Remaining time is freeAppointed minutes minus the time already held. 15
                        // minutes with getTime 300000 ms before nowTime leaves 900000 - 300000 =
                        // 600000 ms, a 10-minute countdown.
                        long remaining = resultContent.getJSONObject("payRule").optInt("freeAppointed") * 1000 * 60
                                - (nowTime - getTime);
                        if (orderCountDown != null) {
                            orderCountDown.cancel();
                        }
                        orderCountDown = new CountDownTimer(remaining, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                tvTime.setText(SignUtils.formatCountdown(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                                // Expiry resets to the free state on the device and reloads items.
                                // Unlike the timer in submitAppointment, it does not call
                                // cancelAppointment.
                                tabLinerlayout.setVisibility(View.VISIBLE);
                                LogUtils.d("计时结束");
                                AppConfig.orderStatus = "free";
                                AppConfig.isAppointing = false;
                                suppressCameraUpdate = false;
                                setAppointmentView(false);
                                selectedBikeId = "";
                                setBikeDetailShown(false);
                                if ("cycling".equals(AppConfig.orderStatus)) {
                                    queryReturnStations(AppConfig.myLatLng.latitude, AppConfig.myLatLng.longitude);
                                } else {
                                    updateCenterMarker();
                                    queryNearbyBikes(targetLat, targetLng);
                                }
                                ToastUtils.show(MainActivity.this, "预约时间已到");
                            }
                        };
                        orderCountDown.start();
                        if (routeOverlay != null) {
                            routeOverlay.removeFromMap();
                        }
                        if (selectedBikeMarker != null) {
                            selectedBikeMarker.remove();
                        }
                        // The bike pin is placed after the countdown starts and any route overlay
                        // is removed.
                        addSelectedBikeMarker(latitude, longitude);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询附近单车
     */
    private void queryNearbyBikes(double lat, double lng) {
        // Runs only while idle. It clears route and selection pins and old markers, cancels any
        // earlier AROUND_SITE request, then posts the signed coordinates. The response rebuilds
        // every bike marker. The bike closest to centerMarker gets the nearest snippet and zIndex
        // 5, and its bubble opens after its pop-in animation.
        if (!"cycling".equals(AppConfig.orderStatus) && !"temporaryLock".equals(AppConfig.orderStatus)
                && !"appointed".equals(AppConfig.orderStatus)) {
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
            if (targetMarker != null) {
                targetMarker.remove();
            }
            if (selectedBikeMarker != null) {
                selectedBikeMarker.remove();
            }
            destroyMarkers();
            OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
            List<String> params = new ArrayList<>();
            params.add("latitude=" + lat);
            params.add("longitude=" + lng);
            String sign;
            try {
                // If signing throws, an empty sign is still sent.
                sign = SignUtils.sign(params);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sign = "";
            }
            OkHttpUtils.post().url(ApiUrls.AROUND_SITE).tag("AROUND_SITE").addParams("latitude", "" + lat)
                    .addParams("longitude", "" + lng).addParams("sign", sign).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, @NonNull Exception e, int id) {
                    e.getMessage();
                    System.out.println(e);
                }

                @Override
                public void onResponse(String response, int id) {
                    // Both response handlers destroy and clear every list before drawing, so
                    // whichever response arrives last owns the map. Code 500 only sets
                    // AppConfig.tokenInvalid.
                    destroyMarkers();
                    LogUtils.d("附近车辆", "" + response);
                    stationMarkers.clear();
                    nearbyBikeMarkers.clear();
                    bikeMarkerData.clear();
                    try {
                        JSONObject result = new JSONObject(response);
                        String resultCode = result.getString("resultCode");
                        if ("500".equals(resultCode)) {
                            AppConfig.tokenInvalid = true;
                        } else if ("200".equals(resultCode)) {
                            JSONArray resultContent = result.getJSONArray("resultContent");
                            LatLng nearestLatLng = null;
                            // Starts at 500000 m, so a bike more than 500 km from the centre pin
                            // is never picked. With no centerMarker nothing is picked, and every
                            // pin is plain.
                            float nearestDistance = 500000.0f;
                            String nearestUid = "";
                            if (resultContent.length() == 0) {
                                ToastUtils.show(MainActivity.this, "附近没有可用车辆");
                            } else {
                                for (int i = 0; i < resultContent.length(); i++) {
                                    JSONObject jsonObject = resultContent.getJSONObject(i);
                                    String uid = jsonObject.getString("uid");
                                    double latitude = jsonObject.getDouble("latitude");
                                    double longitude = jsonObject.getDouble("longitude");
                                    LatLng latLng = new LatLng(latitude, longitude);
                                    if (centerMarker != null && nearestDistance
                                            > AMapUtils.calculateLineDistance(centerMarker.getPosition(), latLng)) {
                                        nearestDistance = AMapUtils.calculateLineDistance(centerMarker.getPosition(), latLng);
                                        nearestUid = uid;
                                        nearestLatLng = latLng;
                                    }
                                    bikeMarkerData.add(new BikeMarker(latLng, uid, "", ""));
                                }
                                for (BikeMarker item : bikeMarkerData) {
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.draggable(false);
                                    markerOptions.setFlat(false);
                                    markerOptions.anchor(0.5f, 0.5f);
                                    markerOptions.title(item.getUid());
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike));
                                    // The nearest branch needs both the same LatLng reference (==)
                                    // and an equal uid.
                                    if (item.getLatLng() == nearestLatLng && nearestUid.equals(item.getUid())) {
                                        markerOptions.position(nearestLatLng);
                                        markerOptions.snippet("距离最近");
                                        markerOptions.zIndex(5);
                                        nearestBikeMarker = aMap.addMarker(markerOptions);
                                        com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                        animation.setInterpolator(new LinearInterpolator());
                                        animation.setDuration(500);
                                        nearestBikeMarker.setAnimation(animation);
                                        nearestBikeMarker.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart() {
                                            }

                                            @Override
                                            public void onAnimationEnd() {
                                                nearestBikeMarker.showInfoWindow();
                                            }
                                        });
                                        nearestBikeMarker.startAnimation();
                                        nearbyBikeMarkers.add(nearestBikeMarker);
                                    } else {
                                        markerOptions.position(item.getLatLng());
                                        Marker marker = aMap.addMarker(markerOptions);
                                        com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                        animation.setInterpolator(new LinearInterpolator());
                                        animation.setDuration(500);
                                        marker.setAnimation(animation);
                                        marker.startAnimation();
                                        nearbyBikeMarkers.add(marker);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 查询附近还车点
     */
    private void queryReturnStations(double lat, double lng) {
        // Runs in any order state. It clears route and selection pins and markers, cancels pending
        // station and bike requests, and posts the signed coordinates. Every station is drawn,
        // with the nearest one labelled.
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        if (targetMarker != null) {
            targetMarker.remove();
        }
        if (selectedBikeMarker != null) {
            selectedBikeMarker.remove();
        }
        destroyMarkers();
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
        List<String> params = new ArrayList<>();
        params.add("longitude=" + lng);
        params.add("latitude=" + lat);
        String sign;
        try {
            sign = SignUtils.sign(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sign = "";
        }
        OkHttpUtils.post().url(ApiUrls.RETURN_STATION).tag("RETURN_STATION").addParams("longitude", "" + lng)
                .addParams("latitude", "" + lat).addParams("sign", sign).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                destroyMarkers();
                LogUtils.d("附近站点", "" + response);
                nearbyBikeMarkers.clear();
                stationMarkers.clear();
                bikeMarkerData.clear();
                try {
                    JSONObject result = new JSONObject(response);
                    String resultCode = result.getString("resultCode");
                    if ("500".equals(resultCode)) {
                        AppConfig.tokenInvalid = true;
                    } else if ("200".equals(resultCode)) {
                        JSONArray resultContent = result.getJSONArray("resultContent");
                        float nearestDistance = 500000.0f;
                        String nearestId = "";
                        LatLng nearestLatLng = null;
                        if (resultContent.length() == 0) {
                            ToastUtils.show(MainActivity.this, "附近没有可用站点");
                        } else {
                            for (int i = 0; i < resultContent.length(); i++) {
                                JSONObject jsonObject = resultContent.getJSONObject(i);
                                String stationId = jsonObject.getString("id");
                                double latitude = jsonObject.getDouble("latitude");
                                double longitude = jsonObject.getDouble("longitude");
                                String imagePath = jsonObject.getString("imagePath");
                                String name = jsonObject.getString("name");
                                LatLng latLng = new LatLng(latitude, longitude);
                                // In the station tab, nearest is measured from centerMarker.
                                // Otherwise, for example during a ride, it is measured from
                                // AppConfig.myLatLng.
                                if (tabIndex == 1) {
                                    if (centerMarker != null
                                            && AMapUtils.calculateLineDistance(centerMarker.getPosition(), latLng)
                                            < nearestDistance) {
                                        nearestDistance = AMapUtils.calculateLineDistance(centerMarker.getPosition(), latLng);
                                        nearestLatLng = latLng;
                                        nearestId = stationId;
                                    }
                                } else if (AMapUtils.calculateLineDistance(AppConfig.myLatLng, latLng) < nearestDistance) {
                                    nearestDistance = AMapUtils.calculateLineDistance(AppConfig.myLatLng, latLng);
                                    nearestLatLng = latLng;
                                    nearestId = stationId;
                                }
                                // Stations reuse BikeMarker with their id, image path and name, so
                                // onInfoWindowClick finds station data by marker title as well.
                                bikeMarkerData.add(new BikeMarker(latLng, stationId, imagePath, name));
                            }
                            for (BikeMarker item : bikeMarkerData) {
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_stopstartion));
                                markerOptions.setFlat(true);
                                markerOptions.draggable(false);
                                markerOptions.anchor(0.5f, 0.5f);
                                markerOptions.title(item.getUid());
                                markerOptions.zIndex(5);
                                // As with bikes, the nearest station is matched by LatLng
                                // reference and equal id, and its bubble opens after its 500 ms
                                // pop-in.
                                if (item.getLatLng() == nearestLatLng && nearestId.equals(item.getUid())) {
                                    markerOptions.position(nearestLatLng);
                                    markerOptions.snippet("最近还车点");
                                    nearestStationMarker = aMap.addMarker(markerOptions);
                                    com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                    animation.setInterpolator(new LinearInterpolator());
                                    animation.setDuration(500);
                                    nearestStationMarker.setAnimation(animation);
                                    nearestStationMarker.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart() {
                                        }

                                        @Override
                                        public void onAnimationEnd() {
                                            nearestStationMarker.showInfoWindow();
                                        }
                                    });
                                    nearestStationMarker.startAnimation();
                                    stationMarkers.add(nearestStationMarker);
                                } else {
                                    markerOptions.position(item.getLatLng());
                                    Marker marker = aMap.addMarker(markerOptions);
                                    com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                    animation.setInterpolator(new LinearInterpolator());
                                    animation.setDuration(500);
                                    marker.setAnimation(animation);
                                    marker.startAnimation();
                                    stationMarkers.add(marker);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取选中单车详情
     */
    public void fetchBikeDetail() {
        // Loads the selected bike's start price, electricity and mileage into the panel and stores
        // the bike as AppConfig.bikeId. Codes other than 200 leave the panel unchanged.
        List<String> path = new ArrayList<>();
        path.add("uid=" + selectedBikeId);
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.BIKE_DETAIL, path, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(MainActivity.this, R.string.http_error);
            }

            @Override
            public void onSuccess(@NonNull JSONObject response) {
                System.out.println(response);
                LogUtils.d("车辆详情", "" + response);
                try {
                    // Example: startPrice 1 shows 1.0, electricity 86.4 shows 86, and distance 30
                    // shows 30.0. A missing price or distance falls back to 0.0.
                    if ("200".equals(response.getString("resultCode"))) {
                        JSONObject resultContent = response.getJSONObject("resultContent");
                        double mileage = resultContent.optDouble("distance", 0.0);
                        double electricity = resultContent.optDouble("electricity");
                        resultContent.optString("amount");
                        double startPrice = resultContent.optDouble("startPrice", 0.0);
                        String priceText = new DecimalFormat("0.0").format(startPrice);
                        String mileageText = new DecimalFormat("0.0").format(mileage);
                        String electricityText = new DecimalFormat("0").format(electricity);
                        tvDetail01.setText(priceText);
                        tvDetail02.setText(electricityText);
                        tvDetail03.setText(mileageText);
                        mcarNumber.setText(selectedBikeId);
                        AppConfig.bikeId = selectedBikeId;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    /**
     * 预约单车
     */
    private void submitAppointment() {
        // Holds the selected bike. Code 200 switches to appointment mode, hides the other bike
        // pins and starts a local countdown. 300 reloads the map, 400 can send the user to the
        // deposit screen, and 500 opens the login screen.
        showLoading("正在预约");
        List<String> path = new ArrayList<>();
        path.add("uid=" + selectedBikeId);
        path.add("userId=" + AppConfig.userId);
        path.add("token=" + AppConfig.token);
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.APPOINTMENT, path, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.d("预约", "取消");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.show(MainActivity.this, R.string.http_error);
                dismissLoading();
                AdManager.getInstance().trackAppointment(selectedBikeId, "N", "");
            }

            @Override
            public void onSuccess(JSONObject response) {
                LogUtils.d("预约", "" + response.toString());
                try {
                    String resultMsg = response.getString("resultMsg");
                    String resultCode = response.getString("resultCode");
                    ToastUtils.show(MainActivity.this, resultMsg);
                    if ("500".equals(resultCode)) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if ("200".equals(resultCode)) {
                        tabLinerlayout.setVisibility(View.GONE);
                        // animateDetailAboveTab moves the panel up by the tab bar's height, right
                        // after the bar is hidden.
                        animateDetailAboveTab();
                        setAppointmentView(true);
                        JSONObject resultContent = response.getJSONObject("resultContent");
                        AppConfig.orderSn = resultContent.optString("sn");
                        AppConfig.appointCount = resultContent.optString("appointCount");
                        // payRule is read with optJSONObject and used without a check, so a
                        // response without it throws and lands in the catch.
                        JSONObject payRule = resultContent.optJSONObject("payRule");
                        JSONObject deviceType = payRule.optJSONObject("deviceType");
                        if (deviceType != null) {
                            deviceTypeName = deviceType.optString("name");
                        }
                        AppConfig.isAppointing = true;
                        AppConfig.orderStatus = "appointed";
                        int freeAppointed = payRule.optInt("freeAppointed");
                        if (orderCountDown != null) {
                            orderCountDown.cancel();
                        }
                        // Every other bike pin is hidden. The one kept is the pin whose position
                        // is the same reference as lastClickedLatLng.
                        for (Marker marker : nearbyBikeMarkers) {
                            if (marker != null && marker.getPosition() != lastClickedLatLng) {
                                marker.setVisible(false);
                            }
                        }
                        // The countdown runs the full freeAppointed minutes: 15 gives 900000 ms.
                        // On expiry it asks the server to cancel the appointment.
                        orderCountDown = new CountDownTimer(freeAppointed * 1000 * 60, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                tvTime.setText(SignUtils.formatCountdown(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                                ToastUtils.show(MainActivity.this, "预约时间已到");
                                cancelAppointment();
                            }
                        };
                        orderCountDown.start();
                        // The reminderAppionment flag shows the rules tip only after the first
                        // successful appointment.
                        if (!(Boolean) SpUtils.get(MainActivity.this, "reminderAppionment", false)) {
                            dialogHelper.showTip("在地图上点击您想要的单车即可预约，每天可免费预约"
                                    + AppConfig.appointCount
                                    + "次，预约车辆为您保留" + freeAppointed
                                    + "分钟，开锁后开始计费");
                            SpUtils.put(MainActivity.this, "reminderAppionment", true);
                        }
                        AdManager.getInstance().trackAppointment(selectedBikeId, deviceTypeName, "Y");
                    } else if ("300".equals(resultCode)) {
                        refreshNearby();
                    } else if ("400".equals(resultCode)) {
                        AdManager.getInstance().trackAppointment(selectedBikeId, deviceTypeName, "N");
                        if ("您还未交押金".equals(resultMsg)) {
                            Intent intent = new Intent(MainActivity.this, RechargeDepositActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * 取消预约
     */
    private void cancelAppointment() {
        // Codes 200 and 400 both count as cancelled. The countdown stops, the panel and flags
        // reset, pins and markers are cleared, and the active tab reloads around the last target.
        // Any other code only records the failure through AdManager.
        showLoading("正在取消预约");
        List<String> path = new ArrayList<>();
        path.add("sn=" + AppConfig.orderSn);
        HttpManager.Holder.INSTANCE.get().post(mContext, ApiUrls.CANCEL_APPOINTMENT, path, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.d("取消预约", "oncancel");
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(MainActivity.this, R.string.http_error);
                dismissLoading();
                AdManager.getInstance().trackCancelAppointment("N", deviceTypeName, selectedBikeId);
            }

            @Override
            public void onSuccess(JSONObject response) {
                LogUtils.d("取消预约", "" + response);
                try {
                    String resultMsg = response.getString("resultMsg");
                    String resultCode = response.getString("resultCode");
                    ToastUtils.show(MainActivity.this, resultMsg);
                    if (!"200".equals(resultCode) && !"400".equals(resultCode)) {
                        AdManager.getInstance().trackCancelAppointment("N", deviceTypeName, selectedBikeId);
                    } else {
                        if (tabLinerlayout.getVisibility() == View.GONE) {
                            tabLinerlayout.setVisibility(View.VISIBLE);
                        }
                        if (orderCountDown != null) {
                            orderCountDown.cancel();
                        }
                        setAppointmentView(false);
                        setBikeDetailShown(false);
                        AppConfig.orderStatus = "free";
                        AppConfig.isAppointing = false;
                        suppressCameraUpdate = false;
                        selectedBikeId = "";
                        if (routeOverlay != null) {
                            routeOverlay.removeFromMap();
                        }
                        if (targetMarker != null) {
                            targetMarker.remove();
                        }
                        if (selectedBikeMarker != null) {
                            selectedBikeMarker.remove();
                        }
                        destroyMarkers();
                        updateCenterMarker();
                        if (targetMarker != null) {
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 17), 1000, new CameraCallback());
                        }
                        if (!"cycling".equals(AppConfig.orderStatus)
                                && !"temporaryLock".equals(AppConfig.orderStatus)) {
                            if (tabIndex == 0) {
                                queryNearbyBikes(targetLat, targetLng);
                            } else if (tabIndex == 1) {
                                queryReturnStations(targetLat, targetLng);
                            }
                        } else {
                            queryReturnStations(AppConfig.myLatLng.latitude, AppConfig.myLatLng.longitude);
                        }
                        AdManager.getInstance().trackCancelAppointment("Y", deviceTypeName, selectedBikeId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Opens PersonalCenterActivity when logged in, and the login prompt otherwise. The intent is
     * kept in myClickIntent.
     */
    public void myClick(View view) {
        if (AppConfig.isLogin) {
            myClickIntent = new Intent(this, PersonalCenterActivity.class);
            AdManager.getInstance().trackPersonalCenter();
        } else {
            myClickIntent = new Intent(this, PersonalNoLoginActivity.class);
        }
        startActivity(myClickIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Blocked during a ride, an appointment or a temporary lock. Otherwise the address of the last
     * fix goes along with type "main".
     */
    public void search(View view) {
        if (!"cycling".equals(AppConfig.orderStatus) && !"appointed".equals(AppConfig.orderStatus)
                && !"temporaryLock".equals(AppConfig.orderStatus)) {
            AdManager.getInstance().trackSearch();
            Intent intent = new Intent(this, SerachActivity.class);
            intent.putExtra("addressName", addressName);
            intent.putExtra("type", "main");
            startActivity(intent);
        } else {
            ToastUtils.show(this, "在预约或者骑行过程不能进行此操作");
        }
    }

    /**
     * Clears messageOnce before opening, so onResume shows the plain message background from then
     * on.
     */
    public void message(View view) {
        SpUtils.put(mContext, "messageOnce", false);
        if (!AppConfig.isLogin) {
            messageIntent = new Intent(this, PersonalNoLoginActivity.class);
        } else {
            messageIntent = new Intent(this, MessageActivity.class);
        }
        startActivity(messageIntent);
    }

    /**
     * Slides the panel from its current offset plus the header and tab heights to its own height
     * plus both. Example: height 300, header 100, tab 120 and offset 0 animate 220 to 520 over 500
     * ms.
     */
    public void animateDetailShow() {
        float translationY = layoutBikeDetail.getTranslationY();
        int height = layoutBikeDetail.getHeight();
        int headHeight = mainhead_ll.getHeight();
        int tabHeight = tabLinerlayout.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY",
                translationY + (headHeight + tabHeight), height + (headHeight + tabHeight));
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Moves the panel up by the tab bar's height from wherever it is now. Used when the tab bar is
     * hidden for an appointment.
     */
    public void animateDetailAboveTab() {
        float translationY = layoutBikeDetail.getTranslationY();
        layoutBikeDetail.getHeight();
        mainhead_ll.getHeight();
        int tabHeight = tabLinerlayout.getHeight();
        System.out.println(translationY + "預約");
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY",
                translationY - tabHeight);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Sets bikeDetailShown directly, so a later setBikeDetailShown(false) slides the panel back.
     * It animates to the detail height plus the header height over 1000 ms.
     */
    public void slideDetailUp() {
        bikeDetailShown = true;
        float translationY = layoutBikeDetail.getTranslationY();
        int detailHeight = ViewHelper.getViewHeight(layoutBikeDetail);
        int headHeight = ViewHelper.getViewHeight(mainhead_ll);
        System.out.println(translationY + "預約");
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY",
                translationY, detailHeight + headHeight);
        animator.setDuration(1000);
        animator.start();
    }

    public void animateDetailReset() {
        float translationY = layoutBikeDetail.getTranslationY();
        layoutBikeDetail.getHeight();
        mainhead_ll.getHeight();
        tabLinerlayout.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY", -translationY);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Returns the panel to translation 0, where the negative top margin from initBikeDetailLayout
     * places it above its laid-out position.
     */
    public void animateDetailHide() {
        float translationY = layoutBikeDetail.getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY",
                translationY, 0.0f);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Ignores its argument and always animates layoutBikeDetail.
     */
    public void show(View view) {
        animateDetailShow();
    }

    /**
     * Ignores its argument and always animates layoutBikeDetail back to translation 0.
     */
    public void hide(View view) {
        animateDetailHide();
    }

    /**
     * 还车点外还车时弹出的强制还车对话框
     */
    public void showConstraintDialog(String json) {
        // Shown when a return answers 100. It is built once, with its three clickable areas
        // registered on clickHandler and stretched to the display width; later calls only show it
        // again. The amounts are parsed on every call. A parse error is swallowed and the old text
        // stays.
        if (constraintDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.constraintcarpopuwindow, null);
            kefuNumberLayout = (LinearLayout) view.findViewById(R.id.ll_kefuNumber);
            searchStationText = (TextView) view.findViewById(R.id.tv_searchstation);
            constraintCarText = (TextView) view.findViewById(R.id.tv_constraintCar);
            amountText = (CustomTextView) view.findViewById(R.id.ctv_amount);
            extraAmountText = (CustomTextView) view.findViewById(R.id.ctv_extraAmount);
            kefuNumberLayout.setOnClickListener(clickHandler);
            searchStationText.setOnClickListener(clickHandler);
            constraintCarText.setOnClickListener(clickHandler);
            constraintDialog = new AlertDialog.Builder(this, R.style.dateDialogTheme).create();
            Window window = constraintDialog.getWindow();
            window.setGravity(80);
            window.setWindowAnimations(R.style.anim_menu_bottombar);
            constraintDialog.setCanceledOnTouchOutside(true);
            constraintDialog.show();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            // The width is set after show(), then passed with the content view, so the dialog
            // spans the full display width.
            WindowManager.LayoutParams attributes = constraintDialog.getWindow().getAttributes();
            attributes.width = defaultDisplay.getWidth();
            constraintDialog.setContentView(view, attributes);
        } else {
            constraintDialog.show();
        }
        try {
            JSONObject resultContent = new JSONObject(json).getJSONObject("resultContent");
            Double amount = resultContent.getDouble("amount");
            Double extraAmount = resultContent.getDouble("extraAmount");
            // AppConfig.extraAmount keeps a whole number while the dialog shows one decimal place.
            // 3.7 becomes "4" and "3.7".
            AppConfig.extraAmount = "" + new DecimalFormat("0").format(extraAmount);
            amountText.setText("" + new DecimalFormat("0.0").format(amount));
            extraAmountText.setText("" + new DecimalFormat("0.0").format(extraAmount));
        } catch (Exception e) {
        }
    }

    /**
     * Points AMap at the style path from MapStyleHelper. initMap enables the custom style right
     * after this call.
     */
    private void applyMapStyle(Context context) {
        aMap.setCustomMapStylePath(MapStyleHelper.getStylePath(context));
    }

    /**
     * Receives whatever the regeocode listener in reverseGeocode gets, without a null check there.
     */
    interface GeocodeCallback {
        void onAddressResolved(RegeocodeResult result);
    }
}
