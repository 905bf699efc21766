/*
 * Drives the main map screen of a bike-rental client. It shows the rider's position and, around
 * the camera center, either nearby bikes or return stations, and it switches its panels between
 * the free, appointed, cycling and temporaryLock ride states held in GlobalState. Map callbacks
 * decide when to reload markers: finished camera moves, marker and map taps, and location fixes.
 * Bikes and stations load through MainPresenter, while order status, cancelling a reservation,
 * temporary lock and return are sent as signed POST requests from here. Flags such as
 * markerSelected, markerTapped, cameraFollowLocation and suppressCameraHide carry intent from one
 * callback to the next, so the order in which they are set and cleared matters.
 */
package com.allatia.shanqi.ui.mvp.main;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.allatia.shanqi.common.dialog.AppDialogs;
import com.allatia.shanqi.common.receiver.NetworkReceiver;
import com.allatia.shanqi.common.util.ActivityStateHolder;
import com.allatia.shanqi.common.util.AnimateCallback;
import com.allatia.shanqi.common.util.DensityUtils;
import com.allatia.shanqi.common.util.LoadingDialog;
import com.allatia.shanqi.common.util.LocationHelper;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.SharedPrefUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.ViewUtils2;
import com.allatia.shanqi.common.util.WalkRouteOverlay;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.common.widget.TabEntity;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.http.ApiRequester;
import com.allatia.shanqi.http.callback.CancelableCallback;
import com.allatia.shanqi.model.bean.AreaBean;
import com.allatia.shanqi.model.bean.BikeMarker;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.login.PersonalNoLoginActivity;
import com.allatia.shanqi.ui.message.MessageActivity;
import com.allatia.shanqi.ui.mvp.lookcarstation.LookCarStationActivity;
import com.allatia.shanqi.ui.permission.CheckPermissionsActivity;
import com.allatia.shanqi.ui.personcenter.PersonalCenterActivity;
import com.allatia.shanqi.ui.personcenter.wallet.MyWalletActivity;
import com.allatia.shanqi.ui.problem.ProblemActivity;
import com.allatia.shanqi.ui.register.IdentityAuthenticationActivity;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;
import com.allatia.shanqi.ui.serach.SerachActivity;
import com.allatia.shanqi.ui.state.EndOfTheRideActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 * <li>地图、菜单</li>
 */
public class MainTest1Activity extends CheckPermissionsActivity implements View.OnClickListener, AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, LocationSource, RouteSearch.OnRouteSearchListener, MainView {

    private static int guidePageIndex = 0;//引导页page索引

    /**
     * True once the detail panel has been slid into view. Besides setDetailPanelShown,
     * showAppointmentPanel sets it directly after running its own slide, so a later
     * setDetailPanelShown(false) still slides the panel back out.
     */
    private boolean detailPanelShown = false;


    /**
     * Uid of the bike whose marker was tapped last. It is sent as uid to the detail request and
     * copied into GlobalState.bikeId when a reservation starts. An empty string means nothing is
     * selected, and the reserve button then does nothing.
     */
    private String selectedBikeId = "";

    /**
     * Set by marker and info-window taps, and cleared by map taps, refreshes, moves to the rider
     * and resets. While it is true, onCameraChangeFinish skips hiding the info window, updating
     * the center and reloading, so camera moves that follow a tap do not throw away the selection.
     */
    private boolean markerSelected = false;//是否刚点击过Marker

    /**
     * One-shot request for the next successful fix to move the camera onto the rider at zoom 17.
     * onLocationChanged clears it before moving. Refresh, tab and target paths clear it so a fix
     * does not pull the view away, and onResume sets it again after a reset or during a ride.
     */
    public boolean cameraFollowLocation = true;//定位后镜头是否自动滑动到当前位置

    @NonNull
    private List<Marker> nearbyMarkers = new ArrayList<>();
    @NonNull
    private List<Marker> requestTemporaryLock = new ArrayList<>();

    /**
     * Parallel arrays indexed by tab position: index 0 is the bike tab and index 1 the
     * return-station tab, matching currentTab. bindMainViews combines them element by element into
     * tabEntities, so all three arrays must stay the same length.
     */
    @NonNull
    private String tabTitles[] = {"找单车", "找还车点"};
    @NonNull
    private int tabSelectedIcons[] = {R.mipmap.tab_contact_select, R.mipmap.tab_contact_select};
    @NonNull
    private int tabUnselectedIcons[] = {R.mipmap.tab_contact_select, R.mipmap.tab_contact_select};
    @NonNull
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    @Nullable
    private PowerManager powerManager = null;//电源管理
    public long buildId = 142826;

    @Nullable
    String phoneNumber = "";//电话号码

    @NonNull
    private List<DPoint> geoFencePoints = new ArrayList<>();//地理围栏点集合

    /**
     * Filled by the geofence callback with one AreaBean per created fence, built from the fence
     * center and custom id. updateCityArea compares each entry's getCity() with currentCity to
     * pick the operation or no-operation banner, and tapping the operation banner zooms to the
     * first matching center.
     */
    @NonNull
    private List<AreaBean> serviceAreas = new ArrayList<>(); // 服务区域实体列表

    /**
     * Counts successful fence-creation callbacks. Once it reaches 4, later callbacks add nothing,
     * so serviceAreas holds at most four batches of fences.
     */
    private int fenceLoadCount = 0;//已构建出地理围栏的次数
    private SharedPreferences.Editor prefsEditor;//偏好设置编辑器

    private int currentTab = 0;//当前选中的页签 0 找单车，1 找还车点
    /**
     * When true, the reserve button does nothing, so bikes can only be reserved from tab 0.
     */
    private boolean returnStationMode = false;//是否为找还车点模式

    /**
     * Set by onResume in the free state. Only the plain-update branch of onLocationChanged
     * consumes it, so a fix that takes the camera-follow or riding branch leaves it set for a
     * later fix.
     */
    boolean locationPending = false;//下次定位时更新所在城市

    @Nullable
    private PowerManager.WakeLock wakeLock = null;//唤醒锁
    @Nullable
    private NetworkReceiver networkReceiver = null;

    /**
     * Set by startStatusPolling and cleared by the first poll reply that reloads return stations.
     * Each start of polling therefore reloads stations once, not on every ten-second tick.
     */
    boolean refreshPending = false;//刷新待命

    private double unusedCost;
    /**
     * Time in ms of the previous back press. onBackPressed exits only when the next press comes
     * less than 2000 ms after it.
     */
    private long lastBackPressTime = 0;
    /**
     * Address built from the last successful fix. It is shown in the usage guide and passed to the
     * search screen, and it keeps its placeholder value until a fix with a city arrives.
     */
    @NonNull
    String currentAddress = "未知";

    /**
     * The progress dialog opened by showMessage. hideMessage dismisses whichever dialog was
     * created last.
     */
    @Nullable
    private Dialog loadingDialog = null;

    /**
     * Set when a marker is tapped and cleared by the next map tap. onMapClick resets the selection
     * and reloads only while it is set, so taps on an empty map with nothing selected change
     * nothing.
     */
    private boolean markerTapped = false;//是否点击过Marker

    private boolean unusedFlag = false;

    private int unusedState = 1;

    /**
     * Set by moveToMyLocation and consumed by the next camera finish. That finish then skips
     * hiding the info window once.
     */
    private boolean suppressCameraHide = false;

    /**
     * Request map reused by requestOrderStatus. Each call overwrites its sn and sign keys.
     */
    @NonNull
    private HashMap<String, String> paramsMap = new HashMap<>();

    @NonNull
    private ArrayList<BikeMarker> bikeMarkers = new ArrayList<>();

    private View guideOne;
    private View guideTwo;
    private View guideThree;
    private View guideFour;
    private View guideFive;
    private ActivityStateHolder activityStateHolder;
    private MainPresenter mainPresenter;
    /**
     * Last successful fix, written by onLocationChanged. Both values stay 0.0 until the first fix
     * arrives.
     */
    private double myLatitude;
    private double myLongitude;
    /**
     * Camera center from the last finished camera move or map tap. Bike and station reloads and
     * the route start use it as the query point.
     */
    private double centerLatitude;
    private double centerLongitude;
    /**
     * Pricing from the payRule object of a polling reply. Both are forwarded to the end-of-ride
     * screen, and they keep their previous values when a reply carries no payRule.
     */
    private double minUnit;
    private double costOfOneHour;
    /**
     * Server timestamps in ms from the last polling reply. Their difference gives the ride time
     * shown in minutes.
     */
    long appointmentStartTime;
    long serverNowTime;

    /**
     * The setup order matters. Views are bound first because the appointed branch hides the tab
     * bar and slides the detail panel. initMapView must run before requestOrderStatus, because its
     * reply moves the camera and adds markers. The dialog helper and the presenter are created
     * last; the reload requests that use the presenter come later through map and timer callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.app = (FlashBikeApplication) getApplicationContext();
        bindMainViews();
        checkGpsEnabled();
        bindDetailViews();
        bindBikingViews();
        bindBikingControls();
        loadPhoneNumber();
        initMapView(savedInstanceState);
        onMapSetup();
        activityStateHolder = new ActivityStateHolder();
        // Resumes an existing reservation: the tab bar is hidden, the panel slides down in its
        // reserved form, and the order is fetched to restore the bike's position and the
        // countdown.
        if ("appointed".equals(GlobalState.rideState)) {
            if (tabLayoutContainer.getVisibility() == View.VISIBLE) {
                tabLayoutContainer.setVisibility(View.GONE);
            }
            GlobalState.isAppointed = true;
            showAppointmentPanel();
            setAppointmentPanel(true);
            requestOrderStatus();
        }
        confirmDialogHelper = new AppDialogs(this);

        mainPresenter = new MainPresenter(this);
        mainPresenter.attachView(this);
    }

    /**
     * 获取手机号
     */
    private void loadPhoneNumber() {
        // Reads phoneNum from preferences, with "nologin" as the default when nothing is stored.
        this.phoneNumber = (String) SharedPrefUtils.get(this.context, "phoneNum", "nologin");

    }

    /**
     * 获取引导页数据
     */
    private void initGuidePages() {
        this.guidePageIndex = (int) SharedPrefUtils.get(this.context, "Guidepages", 0);
        this.guideOne = findViewById(R.id.guide_one);
        this.guideTwo = findViewById(R.id.guide_two);
        this.guideThree = findViewById(R.id.guide_three);
        this.guideFour = findViewById(R.id.guide_four);
        this.guideFive = findViewById(R.id.guide_five);
        if (this.guidePageIndex == 0) {//第一次登陆前台显示引导页
            this.guideOne.setVisibility(View.VISIBLE);
            this.guideOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideOne.setVisibility(View.GONE);
                    guideTwo.setVisibility(View.VISIBLE);
                    guidePageIndex++;
                }
            });
            this.guideTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideTwo.setVisibility(View.GONE);
                    guidePageIndex++;

                    prefsEditor = sharedPreferences.edit();
                    prefsEditor.putInt("Guidepages", guidePageIndex);
                    prefsEditor.commit();
                }
            });
        }
    }

    private void onMapSetup() {

    }

    /**
     * 地图控件相关
     *
     * @param savedInstanceState
     */
    private void initMapView(Bundle savedInstanceState) {
        // The helper is registered here and again in onResume. onPause unregisters and drops it,
        // so its lifetime follows the resumed state.
        this.markerHelper = new LocationHelper(this);
        this.markerHelper.registerListener();
        this.mapView = (MapView) findViewById(R.id.map);
        this.mapView.onCreate(savedInstanceState);
        // getMap is called only while no map is held yet.
        if (this.aMap == null) {
            this.aMap = this.mapView.getMap();
        }

        // Making the activity the map's location source routes fixes through activate and
        // onLocationChanged.
        this.aMap.setLocationSource(this);
        this.aMap.setMyLocationEnabled(true);
        this.uiSettings = this.aMap.getUiSettings();
        // Zoom and scale controls, tilt, rotation and the compass are turned off. Pinch zoom is
        // kept around the map center, so the screen-anchored center pin stays on the query point.
        this.uiSettings.setZoomControlsEnabled(false);
        this.uiSettings.setScaleControlsEnabled(false);
        this.uiSettings.setGestureScaleByMapCenter(true);
        this.uiSettings.setTiltGesturesEnabled(false);
        this.uiSettings.setCompassEnabled(false);
        this.uiSettings.setRotateGesturesEnabled(false);
        this.uiSettings.setLogoPosition(0);

        this.aMap.setMyLocationEnabled(true);
        this.aMap.setOnMapClickListener(this);
        this.aMap.setMapTextZIndex(0);
        // The style file is copied before custom styling is switched on, because copyMapStyleFile
        // also sets the style path the map will use.
        copyMapStyleFile(this);
        this.aMap.setMapCustomEnable(true);

        this.routeSearch = new RouteSearch(this);
        this.routeSearch.setRouteSearchListener(this);
        this.aMap.setOnInfoWindowClickListener(this);
        // One info view is inflated on first use and shared by every marker. Its text changes only
        // for the two snippet values checked below; any other snippet keeps whatever text the view
        // showed last.
        this.aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            private TextView infoTextView;

            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                String titleOfInfoWindow = marker.getSnippet();
                if (MainTest1Activity.this.infoWindowView == null) {
                    MainTest1Activity.this.infoWindowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.info_lately, null);
                    this.infoTextView = ((TextView) MainTest1Activity.this.infoWindowView.findViewById(R.id.tv));
                }
                if ("距离最近".equals(titleOfInfoWindow)) {

                    this.infoTextView.setText("距离最近");
                } else if ("最近还车点".equals(titleOfInfoWindow)) {

                    this.infoTextView.setText("最近还车点");
                }
                return MainTest1Activity.this.infoWindowView;
            }

            @Nullable
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        this.aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                LogUtils.log("移动", "我正在移动！！！！！！");
            }

            // Runs after every pan or zoom. A pending GlobalState.moveToTarget first redraws and
            // bounces the center pin. Unless a marker is selected, the handler then records the
            // new center, looks up the city and, in the free state, reloads around the center when
            // the move counts as far. lastCameraPosition is written at the end in every case, so
            // the next far check compares consecutive finishes.
            @Override
            public void onCameraChangeFinish(@NonNull CameraPosition position) {

                // One-shot flag from another screen. It is cleared here so only the first camera
                // finish after onResume's target move redraws and bounces the pin.
                if (GlobalState.moveToTarget) {
                    GlobalState.moveToTarget = false;
                    updateCenterMarker();
                    openAppSettings();
                }

                if (!markerSelected) {
                    if (!"cycling".equals(GlobalState.rideState) && !"temporaryLock".equals(GlobalState.rideState) && !"appointed".equals(GlobalState.rideState)) {
                        // The one-shot flag from moveToMyLocation keeps the info window for this
                        // move. Otherwise the info window of the shown tab is hidden.
                        if (suppressCameraHide) {
                            suppressCameraHide = false;
                        } else if (currentTab == 0) {
                            if (nearestInfoMarker != null && nearestInfoMarker.isInfoWindowShown()) {
                                nearestInfoMarker.hideInfoWindow();
                            }
                        } else if (currentTab == 1) {
                            if (stationMarker != null && stationMarker.isInfoWindowShown()) {
                                stationMarker.hideInfoWindow();
                            }
                        }
                    }

                    MainTest1Activity.this.mapCenter = position.target;
                    centerLatitude = mapCenter.latitude;
                    centerLongitude = mapCenter.longitude;
                    // The city banner and marker reloads only run in the free state; during a
                    // reservation or a ride the markers are managed by the order and location
                    // paths.
                    if (!"cycling".equals(GlobalState.rideState) && !"temporaryLock".equals(GlobalState.rideState) && !"appointed".equals(GlobalState.rideState)) {
                        updateCityArea(new LatLonPoint(centerLatitude, centerLongitude));
                        // A far move bounces the pin, shows and spins the refresh icon, reloads
                        // bikes on tab 0 or stations on tab 1, and restarts the timer that brings
                        // the icon back.
                        if (isCameraMovedFar(position) && !GlobalState.isAppointed) {
                            openAppSettings();
                            refreshIcon.setVisibility(View.VISIBLE);
                            startRefreshAnimation();
                            if (currentTab == 0) {
                                requestNearbyBikes(centerLatitude, centerLongitude);
                            } else if (currentTab == 1) {
                                requestStationBikes(centerLatitude, centerLongitude);
                            }

                            // The timer is built once and then reused. Whichever of this listener,
                            // showPermissionDialog or moveCameraAfterCancel builds it first fixes
                            // its length at 5 s or 4 s. Its onFinish only makes the refresh icon
                            // visible again.
                            if (mapRefreshTimer == null) {
                                mapRefreshTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        refreshIcon.setVisibility(View.VISIBLE);
                                    }
                                };
                            }
                            mapRefreshTimer.start();

                        }
                    }
                }
                MainTest1Activity.this.lastCameraPosition = position;
            }
        });

        this.geoFenceClient = new GeoFenceClient(getApplicationContext());
        this.geoFenceClient.setActivateAction(3);
        this.geoFenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(@NonNull List<GeoFence> geoFenceList, int errorCode, String customId) {
                // Only a successful callback, with error code 0, adds areas, and each fence in the
                // batch contributes its center and custom id.
                if (errorCode == 0) {
                    if (MainTest1Activity.this.fenceLoadCount != 4) {
                        for (int i = 0; i < geoFenceList.size(); i++) {
                            MainTest1Activity.this.serviceAreas.add(new AreaBean(geoFenceList.get(i).getCenter(), geoFenceList.get(i).getCustomId()));
                        }
                        ++MainTest1Activity.this.fenceLoadCount;
                    }

                }
            }
        });

        // The center pin is placed once the map has loaded, because updateCenterMarker converts
        // the camera target into screen pixels through the projection.
        this.aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                LogUtils.log("onMapLoaded");
                updateCenterMarker();
            }
        });

        this.aMap.setOnMarkerClickListener(this);

    }

    /**
     * With no previous camera position, distance keeps 10001, which is below 80000, so the first
     * finished move is never far. Otherwise the deltas are scaled by 111 and 1000 and combined
     * into one value compared with 80000. Example with no latitude change: a longitude step of
     * 0.001 gives 111 and then 111 × 111 = 12321, which is not far. A step of 0.003 gives 333 ×
     * 333 = 110889, which is far.
     */
    private boolean isCameraMovedFar(@NonNull CameraPosition position) {
        double deltaLat;
        double deltaLng;
        double distance = 10001;
        if (this.lastCameraPosition != null) {
            deltaLat = position.target.latitude - this.lastCameraPosition.target.latitude;
            deltaLng = position.target.longitude - this.lastCameraPosition.target.longitude;
            distance = deltaLng * 111 * Math.cos(deltaLat) * 1000;
            distance = Math.cos(deltaLat) * (deltaLng * 111) * 1000 * distance + deltaLat * 111 * 1000 * (deltaLat * 111 * 1000);
        }
        return distance > 80000;
    }

    /**
     * Adds the rider marker only once; later fixes move it in onLocationChanged. The accuracy
     * circle is drawn from lastLocation, so this must run after the fix has been stored.
     */
    private void showMyLocationMarker(LatLng myLatLng) {

        if (this.locateToMyLocation == null) {
            MarkerOptions myMarkerOptions = new MarkerOptions();
            myMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_me_location));
            myMarkerOptions.anchor(0.5F, 0.5F);
            myMarkerOptions.position(myLatLng);

            this.locateToMyLocation = this.aMap.addMarker(myMarkerOptions);
            this.locateToMyLocation.setClickable(false);
            drawAccuracyCircle(new LatLng(this.myLatitude, this.myLongitude), this.lastLocation.getAccuracy());
        }
    }

    /**
     * Used while riding. It draws the rider's position with the bike icon, only once, and later
     * fixes move it with setPosition. It is not clickable, so tapping it cannot start a marker
     * selection.
     */
    private void showBikeMarker(LatLng latLng) {
        if (this.nearestBikeMarker == null) {
            BitmapDescriptor bicycleBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_bike));
            MarkerOptions options = new MarkerOptions();
            options.icon(bicycleBitmapDescriptor);
            options.anchor(0.5F, 0.5F);
            options.position(latLng);
            this.nearestBikeMarker = this.aMap.addMarker(options);
            this.nearestBikeMarker.setClickable(false);
        }
    }

    private ImageView refreshIcon;
    private ImageView gotoIcon;
    private ImageView kefuIcon;
    private LinearLayout kefuLayout;
    private FlashBikeApplication app;
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private LinearLayout operationLayout;
    private LinearLayout noOperationLayout;
    private Button useCarButton;

    /**
     * <li>主界面控件初始化</li>
     */
    private void bindMainViews() {

        this.refreshIcon = (ImageView) findViewById(R.id.ivRefresh);
        this.gotoIcon = (ImageView) findViewById(R.id.ivGoto);
        this.kefuIcon = (ImageView) findViewById(R.id.ivKefu);
        this.kefuLayout = (LinearLayout) findViewById(R.id.ll_kefu);
        // The header is looked up twice: once to attach the click listener and once to keep it as
        // mainHeadLayout, whose height the panel animations add to their offsets.
        findViewById(R.id.ll_mainhead).setOnClickListener(this);
        this.noBikingGotoLayout = (LinearLayout) findViewById(R.id.ll_nobikinggoto);
        this.mainHeadLayout = (RelativeLayout) findViewById(R.id.ll_mainhead);
        this.operationLayout = (LinearLayout) findViewById(R.id.operation);
        this.noOperationLayout = (LinearLayout) findViewById(R.id.nooperation);
        this.useCarButton = (Button) findViewById(R.id.bt_usecar);
        decorView = getWindow().getDecorView();
        // The tab container is found through the decor view. Its height feeds the panel offsets,
        // and its visibility is toggled to hide the tabs during rides and reservations.
        this.tabLayoutContainer = (LinearLayout) ViewUtils2.findView(decorView, R.id.tablayout);
        this.tabLayout = (CommonTabLayout) findViewById(R.id.cl_main);

        this.refreshIcon.setOnClickListener(this);
        this.kefuIcon.setOnClickListener(this);
        this.gotoIcon.setOnClickListener(this);
        this.useCarButton.setOnClickListener(this);
        this.operationLayout.setOnClickListener(this);

        // 页签页面
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], tabUnselectedIcons[i], tabSelectedIcons[i]));
        }


        this.tabLayout.setIndicatorAnimDuration(2000);
        this.tabLayout.setFocusableInTouchMode(true);
        this.tabLayout.setTabData(tabEntities);
        // Tab selections go through onTabChanged, which switches the mode and refreshes around the
        // camera center.
        this.tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                onTabChanged(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        this.tabLayout.setCurrentTab(0);
        // The tab layout's first child holds one view per tab. Child 1, the return-station tab,
        // has its clickability restored on map taps and on reserve attempts that are sent
        // elsewhere.
        tabStrip = (LinearLayout) this.tabLayout.getChildAt(0);


    }


    /**
     * <li>单车模式切换</li>
     *
     * @param position
     */
    private void onTabChanged(int position) {
        // Requests tagged AROUND_SITE and RETURN_STATION are cancelled before the switch, so
        // in-flight loads under those tags do not complete after the mode has changed. Both valid
        // positions then refresh around the current camera center through showPermissionDialog;
        // any other position does nothing.
        OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        if (position == 0) {
            this.returnStationMode = false;
            currentTab = position;
            showPermissionDialog();

        } else if (position == 1) {
            this.returnStationMode = true;
            currentTab = position;
            showPermissionDialog();

        }
    }


    private LinearLayout bikeDetailLayout;
    private CustomTextView priceText;
    private CustomTextView electricityText;
    private CustomTextView mileageText;
    private TextView positionText;
    private Button appointmentButton;
    /**
     * Counts down the free reservation window set up by requestOrderStatus. It is replaced on each
     * order fetch, and cancelled on cancel, on expiry paths, on already-ended returns and in
     * onDestroy.
     */
    private CountDownTimer appointmentTimer;
    private TextView carNumberText;
    private TextView appointmentHint;//预约提示
    /**
     * Polls ride status every 10 s in 60 s cycles. It is created once, its onFinish restarts it,
     * and it stops only when cancel is called.
     */
    private CountDownTimer statusPollingTimer;

    /**
     * <li>车辆详情布局控件初始化</li>
     */
    private void bindDetailViews() {
        // The panel is measured and given a negative top margin equal to its height. It therefore
        // starts just above the visible area, and the translation animations slide it down into
        // view.
        this.bikeDetailLayout = (LinearLayout) findViewById(R.id.layoutBikeDetail);
        int height = DensityUtils.measureHeight(this.bikeDetailLayout);
        DensityUtils.setTopMargin(this.bikeDetailLayout, -height);
        this.appointmentLayout = (RelativeLayout) findViewById(R.id.carlayoutDetailAppointment);
        this.priceText = (CustomTextView) findViewById(R.id.tvDetail01);
        this.electricityText = (CustomTextView) findViewById(R.id.tvDetail02);
        this.mileageText = (CustomTextView) findViewById(R.id.tvDetail03);
        this.timeText = (CustomTextView) findViewById(R.id.tvTime);
        this.positionText = (TextView) findViewById(R.id.tvPosition);
        this.appointmentButton = (Button) findViewById(R.id.btAppointment);
        this.appointmentCancelButton = (Button) findViewById(R.id.btAppointmentCancel);
        this.appointmentHint = (TextView) findViewById(R.id.textView4);
        this.appDistanceLayout = (LinearLayout) findViewById(R.id.app_distance);
        this.myDistanceText = (TextView) findViewById(R.id.my_distance);
        this.carNumberText = (TextView) findViewById(R.id.car_number);

        this.appointmentCancelButton.setOnClickListener(this);
        this.appointmentButton.setOnClickListener(this);
        this.bikeDetailLayout.setOnClickListener(this);

    }


    private TextView bikingText;
    private CustomTextView bikingTimeText;
    private CustomTextView bikingMileageText;
    private CustomTextView bikingMoneyText;
    private LinearLayout bikingDetailLayout;
    private LinearLayout bikingReturnLayout;
    private ImageView bikingGotoIcon;
    private ImageView bikingKefuIcon;
    private LinearLayout bikingKefuLayout;
    private Button returnButton1;
    private Button returnButton2;
    private LinearLayout bikingLockLayout;
    private Button bikingReturnButton1;
    private Button bikingReturnButton2;
    /**
     * Position sent with a return. Both values fall back to 0 when GlobalState.myLocation is null.
     */
    private double lockLatitude;
    private double lockLongitude;
    private CountDownTimer hideIconTimer;
    private CountDownTimer mapRefreshTimer;

    /**
     * <li>骑行信息布局控制初始化</li>
     */
    private void bindBikingViews() {
        this.bikingText = (TextView) findViewById(R.id.tv_biking);
        this.bikingTimeText = (CustomTextView) findViewById(R.id.tvBikingDetailTime);
        this.bikingMileageText = (CustomTextView) findViewById(R.id.tvBikingDetailMileage);
        this.bikingMoneyText = (CustomTextView) findViewById(R.id.tvBikingDetailMoney);
    }

    /**
     * <li>骑行布局控制初始化</li>
     */
    private void bindBikingControls() {
        this.bikingDetailLayout = (LinearLayout) findViewById(R.id.ll_bikingDetail);
        this.bikingReturnLayout = (LinearLayout) findViewById(R.id.ll_bikingReturn);
        this.bikingKefuLayout = (LinearLayout) findViewById(R.id.ll_bikingkefu);
        this.bikingKefuIcon = (ImageView) findViewById(R.id.bikingKefu);
        this.bikingGotoIcon = (ImageView) findViewById(R.id.bikingGoto);
        this.returnButton1 = (Button) findViewById(R.id.bt_Return01);
        this.returnButton2 = (Button) findViewById(R.id.bt_Return02);
        this.bikingReturnButton1 = (Button) findViewById(R.id.biking_bt_return01);
        this.bikingReturnButton2 = (Button) findViewById(R.id.biking_bt_return02);
        this.bikingLockLayout = (LinearLayout) findViewById(R.id.ll_biking_lock);

        this.bikingKefuIcon.setOnClickListener(this);
        this.bikingGotoIcon.setOnClickListener(this);
        this.returnButton1.setOnClickListener(this);
        this.returnButton2.setOnClickListener(this);
        // bikingIcon is never assigned from the layout in the code shown, so the listener is only
        // set when it exists.
        if (this.bikingIcon != null) {
            this.bikingIcon.setOnClickListener(this);
        }
        this.bikingReturnButton1.setOnClickListener(this);
        this.bikingReturnButton2.setOnClickListener(this);

    }


    private Intent personalIntent;

    /**
     * Click handler wired from the layout for the profile entry. Logged-in users go to the
     * personal center, which also records an analytics event carrying the city; others go to the
     * login screen. Both get the same slide transition.
     */
    public void myClick(View view) {
        if (GlobalState.isLogin) {
            this.personalIntent = new Intent(this, PersonalCenterActivity.class);
            try {
                JSONObject result = new JSONObject();
                result.put("城市", GlobalState.city);
                com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "查看个人中心", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            this.personalIntent = new Intent(this, PersonalNoLoginActivity.class);
        }

        startActivity(this.personalIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    /**
     * Gates the use-car button in a fixed order: login, deposit, identity check, balance, then
     * order state. Each failed check opens the screen that resolves it. A waiting order whose
     * return was never pressed goes straight to the end-of-ride screen and closes this one; if the
     * return was already pressed, nothing happens.
     */
    private void useCar() {
        if (GlobalState.isLogin) {
            if (GlobalState.hasDeposit) {
                if (GlobalState.isCertified) {
                    // A small debt is tolerated: a balance of -0.005 passes, while -0.02 opens the
                    // low-credit dialog that offers the wallet.
                    if (GlobalState.balance >= -0.01) {
                        if (GlobalState.orderStatus.equals("wait")) {
                            if (!GlobalState.returnClicked) { //如果状态为等待，且从没点击过还车按钮，就跳到还车页面
                                startActivity(new Intent(this, EndOfTheRideActivity.class));
                                GlobalState.isEndingRide = true;
                                finish();

                            }
                        } else {
                            // The carfrist preference picks the usage guide before it is set and
                            // the car station screen afterwards. This method only reads the flag.
                            boolean firstlogin = (boolean) SharedPrefUtils.get(this.context, "carfrist", false);
                            if (!firstlogin) {
                                this.confirmDialogHelper.showUsageGuide(this.currentAddress);

                            } else {
                                Intent intent = new Intent(this, LookCarStationActivity.class);
                                startActivity(intent);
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
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainTest1Activity.this, MyWalletActivity.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } else {
                    Intent intent = new Intent(this, IdentityAuthenticationActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, RechargeDepositActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, PersonalNoLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The presenter is detached before the map view, the geofences, the location client and each
     * of the four timers are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mainPresenter.detachView();
        this.mapView.onDestroy();
        this.geoFenceClient.removeGeoFence();
        if (this.locationClient != null) {
            this.locationClient.onDestroy();
        }
        if (this.appointmentTimer != null) {
            this.appointmentTimer.cancel();
        }
        if (this.statusPollingTimer != null) {
            this.statusPollingTimer.cancel();
        }
        if (this.hideIconTimer != null) {
            this.hideIconTimer.cancel();
        }
        if (this.mapRefreshTimer != null) {
            this.mapRefreshTimer.cancel();
        }


    }

    /**
     * Rebuilds the screen from GlobalState each time the activity returns, because other screens
     * change the ride state. A pending target move or reset is applied first. Then the cycling,
     * temporaryLock or free branch sets up panels, polling and location tracking, and finally a
     * logged-out user is put back into the free view.
     */
    @Override
    protected void onResume() {
        this.refreshIcon.setVisibility(View.VISIBLE);
        super.onResume();

        LogUtils.log("onResume");
        this.mapView.onResume();// 重新绘制加载地图

        // Another screen asked for a move to GlobalState.targetLatLng. Following is turned off so
        // the next fix does not pull the camera back to the rider.
        if (GlobalState.moveToTarget) {
            this.cameraFollowLocation = false;
            this.markerSelected = false;
            restoreCameraToDest();
        }

        GlobalState.isEndingRide = false;

        // A reset request clears the panels and the selection, and turns following back on so the
        // next fix recenters on the rider.
        if (GlobalState.needReset) {
            setDetailPanelShown(false);
            setAppointmentPanel(false);
            this.markerSelected = false;
            this.cameraFollowLocation = true;
            GlobalState.isAppointed = false;

            if (!"cycling".equals(GlobalState.rideState) && !"appointed".equals(GlobalState.rideState)) {
                updateCenterMarker();//显示中心Marker
            }
            GlobalState.needReset = false;
        }


        // Cycling: the tabs are hidden, stations near the rider are reloaded, the center pin and
        // any reservation countdown are dropped, and ride polling starts.
        if ("cycling".equals(GlobalState.rideState)) {
            if (this.tabLayoutContainer.getVisibility() == View.VISIBLE) {
                this.tabLayoutContainer.setVisibility(View.GONE);
            }

            onCyclingStart();
            //骑行模式
            this.cameraFollowLocation = true;
            requestStationBikes(this.myLatitude, this.myLongitude);
            if (this.centerMarker != null) {
                this.centerMarker.remove();
            }

            if (this.appointmentTimer != null) {
                this.appointmentTimer.cancel();//取消预约倒计时
            }

            String bikeId = GlobalState.bikeId;
            setDetailPanelShown(false);//隐藏该底板
            showBikingViews();
            startStatusPolling(bikeId);


        } else if ("temporaryLock".equals(GlobalState.rideState)) {
            // Temporary lock reuses the riding panels but shows the lock row instead of the return
            // row.
            if (this.tabLayoutContainer.getVisibility() == View.VISIBLE) {
                this.tabLayoutContainer.setVisibility(View.GONE);
            }
            String bikeId = GlobalState.bikeId;
            showBikingViews();
            startStatusPolling(bikeId);
            if (GlobalState.rideState.equals("temporaryLock")) {
                this.bikingReturnLayout.setVisibility(View.GONE);
                this.bikingLockLayout.setVisibility(View.VISIBLE);
            } else {
                this.bikingReturnLayout.setVisibility(View.VISIBLE);
                this.bikingLockLayout.setVisibility(View.GONE);
            }
        } else {
            // Free state: the location helper is registered again, or rebuilt after onPause
            // dropped it, and the next plain fix is told to refresh the city banner.
            if (this.markerHelper != null) {
                this.markerHelper.registerListener();
            } else {
                this.markerHelper = new LocationHelper(this);
                if (this.markerHelper != null) {
                    this.markerHelper.registerListener();
                    // A rebuilt helper gets the existing rider marker back, because onPause
                    // cleared the helper's marker.
                    if (this.markerHelper.getCurrentMarker() == null && this.locateToMyLocation != null) {
                        this.markerHelper.setCurrentMarker(this.locateToMyLocation);
                    }

                }
            }
            this.locationPending = true;
        }

        if (GlobalState.isLogin) {
        }
        if (!GlobalState.isLogin || !GlobalState.orderStatus.equals("free")) {
            if (equals("wait")) {
                if (GlobalState.returnClicked) {
                }
            } else if (!GlobalState.isLogin) {
                // Logged out while the free controls are hidden: the state is forced to free, the
                // center pin is redrawn and bikes reload around the camera center.
                if (this.useCarButton.getVisibility() != View.VISIBLE) {
                    GlobalState.rideState = "free";
                    showFreeViews();
                    updateCenterMarker();//显示中心Marker
                    requestNearbyBikes(this.centerLatitude, this.centerLongitude);
                }
                // A reservation panel still on screen after logout is closed, its countdown is
                // cancelled and the selection is cleared.
                if (this.appointmentLayout.getVisibility() == View.VISIBLE) {
                    if (this.appointmentTimer != null) {
                        this.appointmentTimer.cancel();
                    }
                    GlobalState.rideState = "free";
                    GlobalState.isAppointed = false;
                    this.markerSelected = false;
                    setAppointmentPanel(false);
                    this.selectedBikeId = "";
                    setDetailPanelShown(false);
                    if (this.targetBikeMarker != null) {
                        this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this.targetBikeMarker.getPosition(), 17.0F), 1000L, new AnimateCallback());
                    }
                    requestNearbyBikes(this.centerLatitude, this.centerLongitude);
                }
            }
        }
    }

    private void onCyclingStart() {

    }

    private void onTemporaryLockStart() {

    }

    private void onFreeStart() {

    }

    /**
     * Switches to the free-state controls. It only changes visibility, so callers reset the
     * reservation and selection state themselves.
     */
    private void showFreeViews() {
        this.noBikingGotoLayout.setVisibility(View.VISIBLE);
        this.gotoIcon.setVisibility(View.VISIBLE);
        this.kefuLayout.setVisibility(View.VISIBLE);
        this.refreshIcon.setVisibility(View.VISIBLE);
        this.useCarButton.setVisibility(View.VISIBLE);
        this.bikingDetailLayout.setVisibility(View.GONE);
        this.bikingReturnLayout.setVisibility(View.GONE);
        this.bikingKefuIcon.setVisibility(View.GONE);
        this.bikingKefuLayout.setVisibility(View.GONE);

    }

    /**
     * Hides the free-state controls during a ride and shows the return row. onResume swaps in the
     * lock row when the state is temporaryLock.
     */
    private void showBikingViews() {
        this.noBikingGotoLayout.setVisibility(View.GONE);
        this.gotoIcon.setVisibility(View.GONE);
        this.kefuLayout.setVisibility(View.GONE);
        this.refreshIcon.setVisibility(View.GONE);
        this.useCarButton.setVisibility(View.GONE);
        this.bikingDetailLayout.setVisibility(View.VISIBLE);
        this.bikingReturnLayout.setVisibility(View.VISIBLE);
        this.bikingGotoIcon.setVisibility(View.VISIBLE);
        this.bikingKefuLayout.setVisibility(View.VISIBLE);
    }


    /**
     * <li>开启订单轮询，车辆状态轮询</li>
     */
    private void startStatusPolling(String hasDetail) {


        // refreshPending makes the first active poll also reload return stations.
        this.refreshPending = true;

        // The timer is built once; its onFinish restarts it, so ticks continue every 10 s until
        // cancel is called.
        if (this.statusPollingTimer == null) {
            // 每10秒查询一次，一分钟后重新开始
            this.statusPollingTimer = new CountDownTimer(60 * 1000, 10 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    requestBikeStatus();

                }

                @Override
                public void onFinish() {
                    MainTest1Activity.this.statusPollingTimer.start();
                }
            };
        }

        this.statusPollingTimer.start();

    }

    /**
     * <li>查询骑行中的订单状态</li>
     */
    private void requestBikeStatus() {
        // Signs the single sn parameter and posts it. If signing throws, the sign stays empty and
        // the request is still sent.
        List<String> params = new ArrayList<String>();
        params.add("sn=" + GlobalState.orderSn);
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sn", GlobalState.orderSn);
        paramsMap.put("sign", sign);

        ApiRequester.getInstance().post(this, ApiUrls.ORDER_STATUS, paramsMap, new CancelableCallback<JSONObject>() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                try {
                    // Only result code 200 is handled; any other code, or a JSON error, leaves the
                    // screen unchanged.
                    String cmdCode = response.getString("resultCode");
                    if ("200".equals(cmdCode)) {
                        JSONObject resultContent = response.getJSONObject("resultContent");
                        String transactionStatus = resultContent.getString("status");
                        // Any status other than free or abnormal counts as an active ride and
                        // refreshes the riding panel. Those two statuses stop polling and return
                        // the screen to the free state.
                        if (!"free".equals(transactionStatus) && !"abnormal".equals(transactionStatus)) {
                            // The first active poll after startStatusPolling reloads stations
                            // around the last fix, provided both of its coordinates are
                            // non-negative.
                            if (refreshPending && GlobalState.currentLatLng != null && (GlobalState.currentLatLng.latitude >= 0) && GlobalState.currentLatLng.longitude >= 0) {
                                requestStationBikes(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
                                refreshPending = false;
                            }
                            MainTest1Activity.this.appointmentStartTime = resultContent.optLong("getTime");
                            MainTest1Activity.this.serverNowTime = resultContent.optLong("nowTime");
                            GlobalState.bikeId = resultContent.optString("bikeId");
                            double mileage = resultContent.optDouble("distance");
                            int electricity = resultContent.optInt("electricity");
                            // Pricing is cached only when the reply carries payRule; it later goes
                            // to the end-of-ride screen.
                            JSONObject payRule = resultContent.optJSONObject("payRule");
                            if (null != payRule) {
                                minUnit = payRule.optDouble("minUnit");
                                costOfOneHour = payRule.optDouble("costOfOneHour");
                            }

                            // Low battery halves the range shown. Distance 30 with electricity 15
                            // shows 15.0, and with electricity 21 it shows 30.0; exactly 20 is
                            // halved here.
                            if (electricity <= 20) {
                                bikingMileageText.setText("" + mileage / 2);
                            } else {
                                bikingMileageText.setText("" + mileage);
                            }
                            String money = resultContent.optString("amount");
                            bikingMoneyText.setText(money);
                            bikingText.setText(GlobalState.bikeId);
                            // The subtraction and the division by 60000 happen on longs before
                            // widening to double, so the result is whole minutes: 150000 ms gives
                            // 2.
                            double betweenTime = (serverNowTime - appointmentStartTime) / 60000;
                            bikingTimeText.setText(new DecimalFormat("0").format(betweenTime) + "");
                            LogUtils.log("骑行中骑行时长", betweenTime + "");
                        } else {
                            // The order has ended: the tabs, free controls and center pin come
                            // back, polling stops, the selection is cleared and bikes reload
                            // around the camera center.
                            tabLayoutContainer.setVisibility(View.VISIBLE);
                            GlobalState.rideState = "free";
                            GlobalState.orderStatus = "free";
                            showFreeViews();

                            statusPollingTimer.cancel();
                            GlobalState.rideState = "free";
                            GlobalState.isAppointed = false;
                            markerSelected = false;
                            setAppointmentPanel(false);
                            selectedBikeId = "";
                            setDetailPanelShown(false);
                            updateCenterMarker();
                            requestNearbyBikes(centerLatitude, centerLongitude);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

            }
        }, false);

        OkHttpUtils.post().url(ApiUrls.ORDER_STATUS).addParams("sn", GlobalState.orderSn).addParams("sign", sign)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            public void handleResponse(String response, int id) {
            }
        });
    }

    /**
     * The helper is unregistered and dropped so it receives nothing while paused; onResume builds
     * a new one in the free state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.markerHelper != null) {
            this.markerHelper.unregisterListener();
            this.markerHelper.setCurrentMarker(null);
            this.markerHelper = null;
        }
        this.mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding the saved state lets mapView.onCreate restore it when the activity is
        // recreated.
        this.mapView.onSaveInstanceState(outState);
    }

    /**
     * 连续按下两次后退键退出应用
     */
    @Override
    public void onBackPressed() {
        // Exiting needs two presses less than 2000 ms apart: presses at 0 and 1500 ms exit, while
        // presses at 0 and 2500 ms only show the toast again. The time is stored on every press,
        // so each toast starts a new window.
        boolean toastOnly;
        if (System.currentTimeMillis() - this.lastBackPressTime < 2000) {
            toastOnly = false;
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            toastOnly = true;
            this.lastBackPressTime = System.currentTimeMillis();

        }
        if (toastOnly) {
            ToastUtils.showShort(this, "再按一次退出闪骑");
        } else {
            super.onBackPressed();
            finish();
        }

    }

    /**
     * Set by activate and cleared by deactivate. onLocationChanged ignores fixes while it is null,
     * so all location handling depends on the map's location layer being active.
     */
    @Nullable
    LocationSource.OnLocationChangedListener locationChangedListener;
    @Nullable
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;


    /**
     * Creates and starts a high-accuracy location client the first time the map activates this
     * source. A later activate while a client exists only replaces the stored listener.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        this.locationChangedListener = onLocationChangedListener;
        if (this.locationClient == null) {
            this.locationClient = new AMapLocationClient(this);
            this.locationOption = new AMapLocationClientOption();

            this.locationClient.setLocationListener(this);
            this.locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            this.locationClient.setLocationOption(this.locationOption);

            this.locationClient.startLocation();
        }
    }

    /**
     * Stops, destroys and drops the client, so the next activate builds a fresh one.
     */
    @Override
    public void deactivate() {
        this.locationChangedListener = null;
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
        }
        this.locationClient = null;
    }


    @Nullable
    private AMapLocation lastLocation;
    private LatLng mapCenter;
    private TextView myDistanceText;

    /**
     * Each successful fix updates the stored position, GlobalState and the address, then takes one
     * of three paths. A fix that finds cameraFollowLocation set recenters and builds the markers
     * for the current state. Later fixes while riding move the rider marker and reload stations
     * after a large jump. Later fixes otherwise move the rider marker and its accuracy circle.
     * Failed fixes are only logged.
     */
    @Override
    public void onLocationChanged(@Nullable AMapLocation amapLocation) {
        if (this.locationChangedListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                this.myLatitude = amapLocation.getLatitude();
                this.myLongitude = amapLocation.getLongitude();
                this.lastLocation = amapLocation;
                LatLng myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                GlobalState.city = amapLocation.getCity();
                GlobalState.myLocation = myLatLng;
                // Address parts are joined without separators, and a missing street or street
                // number is left out. With a null street number it is city, district and street;
                // with a null street it is city and district.
                if (amapLocation.getStreet() != null && amapLocation.getStreetNum() != null) {
                    this.currentAddress = amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum();
                } else if (amapLocation.getStreet() == null) {
                    this.currentAddress = amapLocation.getCity() + amapLocation.getDistrict();
                } else if (amapLocation.getStreet() != null && amapLocation.getStreetNum() == null) {
                    this.currentAddress = amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getStreet();
                }

                // Following is one-shot: the flag is cleared before the move, so this branch runs
                // once per request.
                if (this.cameraFollowLocation) {
                    this.cameraFollowLocation = false;

                    this.aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 17.0F, 0.0F, 0.0F)));// 移动到指定位置
                    if (!"appointed".equals(GlobalState.rideState)) {//没有预约单车时才显示中心Marker
                        updateCenterMarker();//显示中心Marker
                    }

                    // Outside a ride, the riding marker is removed and the rider marker, bike
                    // reload and city lookup set up the free view. While riding, the free-state
                    // helper, circle and rider marker are removed and stations near the rider are
                    // loaded.
                    if (!"cycling".equals(GlobalState.rideState) && !"temporaryLock".equals(GlobalState.rideState)) {//如果不是骑行状态

                        if (this.nearestBikeMarker != null) {
                            this.nearestBikeMarker.remove();
                        }
                        showMyLocationMarker(myLatLng);//显示当前自己位置的Marker
                        this.markerHelper.setCurrentMarker(this.locateToMyLocation);
                        requestNearbyBikes(myLatLng.latitude, myLatLng.longitude);

                        updateCityArea(new LatLonPoint(myLatLng.latitude, myLatLng.longitude));
                    } else {//骑行
                        // The helper is released while riding because the rider is drawn with the
                        // separate bike-icon marker.
                        if (this.markerHelper != null) {
                            this.markerHelper.unregisterListener();
                            this.markerHelper.setCurrentMarker(null);
                            this.markerHelper = null;
                        }
                        if (this.accuracyCircle != null) {
                            this.accuracyCircle.remove();
                        }
                        if (this.locateToMyLocation != null) {
                            this.locateToMyLocation.remove();
                        }

                        showBikeMarker(myLatLng);//绘制当前位置符号
                        requestStationBikes(myLatLng.latitude, myLatLng.longitude);
                    }

                } else if ("cycling".equals(GlobalState.rideState) || "temporaryLock".equals(GlobalState.rideState)) {
                    if (this.nearestBikeMarker != null) {
                        this.nearestBikeMarker.setPosition(myLatLng);
                    }

                    //当当前位置跟之前的位置超过500米时，要刷新屏幕
                    float cformer = AMapUtils.calculateLineDistance(GlobalState.currentLatLng, myLatLng);
                    // GlobalState.currentLatLng still holds the previous fix here, because it is
                    // updated only below. Stations therefore reload when two consecutive fixes are
                    // more than 500 m apart.
                    if (cformer > 500) {
                        requestStationBikes(myLatLng.latitude, myLatLng.longitude);
                    }
                } else {
                    if (this.locateToMyLocation != null) {
                        this.locateToMyLocation.setPosition(myLatLng);
                        drawAccuracyCircle(new LatLng(this.myLatitude, this.myLongitude), this.lastLocation.getAccuracy());
                    }

                    // The city banner refresh requested by onResume runs here, once.
                    if (this.locationPending) {
                        updateCityArea(new LatLonPoint(myLatLng.latitude, myLatLng.longitude));
                        this.locationPending = false;
                    }
                }
                // The current, last and target positions are all set to the new fix at the end,
                // after the comparison above has used the old value.
                GlobalState.currentLatLng = myLatLng;
                GlobalState.lastLatLng = myLatLng;
                GlobalState.targetLatLng = myLatLng;
            } else {
                LogUtils.log("定位失败", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            }
        }
    }


    /**
     * Position object of the last tapped marker. Tap handlers ignore a tap whose position is this
     * same object, and the reserve button measures the straight-line distance from the rider to
     * it.
     */
    private LatLng lastClickedPosition;
    private LatLonPoint startPoint;//起点
    private LatLonPoint endPoint;//终点
    /**
     * The route currently drawn. New searches, reloads and reservation fetches remove it first, so
     * only one route is on the map.
     */
    private WalkRouteOverlay walkRouteOverlay;
    private RouteSearch routeSearch;
    /**
     * Replaced on every redraw, so only one accuracy circle is shown.
     */
    private Circle accuracyCircle;
    /**
     * Reserved bike position from the last order fetch. moveCameraAfterCancel measures its
     * distance to the rider marker.
     */
    private LatLng reservedBikeLatLng;


    /**
     * <li>弹出框,点击弹出窗的事件</li>
     */
    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
        // Same flow as onMarkerClick, but started from the info window: in the free state it opens
        // the detail panel for the marker's bike without checking the tab, and while riding the
        // route starts from the rider's location marker. Taps during a reservation, or on the same
        // position object, are ignored.
        if (marker.getPosition() != this.lastClickedPosition) {
            this.lastClickedPosition = marker.getPosition();
            LogUtils.log("marker点击事件", marker.toString() + "");

            if (!GlobalState.isAppointed) {
                if (this.walkRouteOverlay != null) {
                    this.walkRouteOverlay.removeFromMap();// 每次点击检索之前，删除上一次的路线
                }
                this.markerSelected = true;

                this.selectedBikeId = marker.getTitle();
                if (!"cycling".equals(GlobalState.rideState)
                        && !"temporaryLock".equals(GlobalState.rideState)) {
                    setDetailPanelShown(true);//显示面板
                    // The pin is fixed at the camera center and becomes the route start.
                    this.centerMarker.setPosition(this.mapCenter);
                    this.startPoint = new LatLonPoint(this.centerLatitude, this.centerLongitude);

                    // The reverse geocode fills the panel's position text and requestBikeDetail
                    // fills price, battery and range; both arrive asynchronously.
                    reverseGeocodeAddress(new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude));//逆地址编码
                    requestBikeDetail();

                } else {//骑行|锁车
                    //从当前位置开始寻路
                    this.startPoint = new LatLonPoint(this.locateToMyLocation.getPosition().latitude, this.locateToMyLocation.getPosition().longitude);
                }
                this.endPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);//定义结束点

                showMessage("规划中");
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                // The answer arrives in onWalkRouteSearched, which closes the progress dialog
                // opened just before.
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                this.routeSearch.b(query);// 步行路径规划
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void showMessage(String msg) {
        if (this.loadingDialog != null) {
            this.loadingDialog = null;
        }
        this.loadingDialog = LoadingDialog.createLoadingDialog(this, msg);
        this.loadingDialog.show();
    }

    @Override
    public void hideMessage() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Draws the first walking path. In the free state without a reservation it also swaps the
     * center pin for a fixed start pin.
     */
    @Override
    public void onWalkRouteSearched(@NonNull WalkRouteResult walkRouteResult, int i) {
        hideMessage();

        if (!GlobalState.isAppointed) {//没有预约
            if (this.walkRouteOverlay != null) {
                this.walkRouteOverlay.removeFromMap();
            }

            if (!"cycling".equals(GlobalState.rideState)//不是骑行状态
                    && !"temporaryLock".equals(GlobalState.rideState)) {//不是临时锁车状态

                // The center pin is anchored to a screen pixel, whereas targetBikeMarker sits on
                // the mapCenter coordinate. The start pin therefore stays on the route start while
                // the camera moves.
                if (this.centerMarker != null) {
                    this.centerMarker.remove();
                }
                addTargetBikeMarker();
            }
        }
        // Takes the first walking path only. A failed or empty result leaves the map without a
        // route.
        if (walkRouteResult == null || walkRouteResult.a() == null || walkRouteResult.a().isEmpty()) {
            return;
        }
        WalkPath walkPath = walkRouteResult.a().get(0);
        // The first path's g() value is truncated to an int for myDistanceText.
        this.myDistanceText.setText("" + (int) walkPath.g());
        this.walkRouteOverlay = new WalkRouteOverlay(this, this.aMap, walkPath, walkRouteResult.d(), walkRouteResult.e());
        this.walkRouteOverlay.removeFromMap();
        // The new overlay is drawn and the camera is fitted to its span.
        this.walkRouteOverlay.addToMap();
        this.walkRouteOverlay.zoomToSpan();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }


    /**
     * Rider position while riding, drawn by showBikeMarker. Later fixes move it, and it is the
     * route start for station searches.
     */
    private Marker nearestBikeMarker;
    private Marker nearestInfoMarker;

    /**
     * A tap on a new marker selects it. On tab 0 in the free state, the reservation buttons are
     * reset and the detail panel opens and loads. On either tab, the center pin is fixed as the
     * route start and the marker's address is looked up; while riding, the route starts from the
     * rider marker instead. A walking route is then requested. Returning true consumes the tap, so
     * the map's default marker handling does not run.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        if (marker.getPosition() != this.lastClickedPosition) {//点击的不是同一个地方
            this.lastClickedPosition = marker.getPosition();
            LogUtils.log("marker点击事件", marker.toString() + "");
            if (!GlobalState.isAppointed) {

                this.markerSelected = true;
                this.selectedBikeId = marker.getTitle();
                this.markerTapped = true;
                if (!"cycling".equals(GlobalState.rideState) && !"temporaryLock".equals(GlobalState.rideState)) {
                    if (currentTab == 0) { //找单车才显示车辆详情
                        setAppointmentPanel(false);//还原立即预约或者取消预约按钮
                        setDetailPanelShown(true);//显示面板
                        requestBikeDetail();
                    } else if (currentTab == 1) {

                    }
                    this.centerMarker.setPosition(this.mapCenter);
                    this.startPoint = new LatLonPoint(this.centerMarker.getPosition().latitude, this.centerMarker.getPosition().longitude);
                    reverseGeocodeAddress(new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude));//逆地址编码
                } else {//骑行|锁车
                    //从当前位置开始寻路
                    if (this.nearestBikeMarker != null) {
                        this.startPoint = new LatLonPoint(this.nearestBikeMarker.getPosition().latitude, this.nearestBikeMarker.getPosition().longitude);
                    }
                }
                this.endPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);//定义结束点

                showMessage("规划中...");
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(this.startPoint, this.endPoint);
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                this.routeSearch.b(query);// 步行路径规划
            }
        }
        return true;
    }


    /**
     * A map tap is how a selection is dismissed. The camera center is refreshed first, then a
     * selection made by a marker tap is undone. While riding, the camera returns to the rider and
     * stations reload. In the free state, tab 0 also hides the panel, and both tabs return to the
     * start pin, redraw the center pin and reload their markers. Without a previous marker tap, or
     * during a reservation, nothing else changes.
     */
    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        LogUtils.log("地图单机事件", latLng.toString() + "");
        if (this.lastCameraPosition != null) {
            this.mapCenter = lastCameraPosition.target;
            centerLatitude = mapCenter.latitude;
            centerLongitude = mapCenter.longitude;
        }
        if ("cycling".equals(GlobalState.rideState) || "temporaryLock".equals(GlobalState.rideState)) {
            if (markerTapped) {
                markerTapped = false;
                //骑行中镜头回到自己的位置
                if (GlobalState.currentLatLng != null) {
                    AnimateCallback callback = new AnimateCallback();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GlobalState.currentLatLng, 17), 1000L, callback);
                    requestStationBikes(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
                }
            }
        } else if (!GlobalState.isAppointed) {//没有预约
            if (currentTab == 0) {
                System.out.println(bikeDetailLayout.getHeight() + "mainactivity");
                // Re-enables the return-station tab each time the map is tapped on the bike tab.
                tabStrip.getChildAt(1).setClickable(true);
                if (markerTapped) {
                    setDetailPanelShown(false);
                    markerSelected = false;
                    markerTapped = false;
                    if (this.targetBikeMarker != null) {
                        AnimateCallback callback = new AnimateCallback();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this.targetBikeMarker.getPosition(), 17.0F), 1000L, callback);
                    }
                    updateCenterMarker();
                    requestNearbyBikes(centerLatitude, centerLongitude);
                }
            } else if (currentTab == 1) {
                if (markerTapped) {
                    markerSelected = false;
                    markerTapped = false;
                    if (this.targetBikeMarker != null) {
                        AnimateCallback callback = new AnimateCallback();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this.targetBikeMarker.getPosition(), 17.0F), 1000L, callback);
                    }

                    updateCenterMarker();
                    requestStationBikes(centerLatitude, centerLongitude);
                }
            }
        }
    }

    /**
     * Single dispatcher for the activity's own views and for the views of the return dialog bound
     * in showConstraintDialog. Most cases also record an analytics event.
     */
    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.operation:
                // Outside a reservation, zooms out to level 13 on the first service area whose
                // city equals currentCity; the camera does not move when none matches.
                if (!"appointed".equals(GlobalState.rideState)) {
                    for (AreaBean area : serviceAreas) {
                        if (currentCity.equals(area.getCity())) {
                            this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(area.getCenter().getLatitude(), area.getCenter().getLongitude()), 13F), 1500, new AnimateCallback());
                            break;
                        }
                    }
                }
                break;
            case R.id.bt_usecar://用车
                this.useCar();
                MobclickAgent.onEvent(MainTest1Activity.this, "Main_ScanCode");
                break;
            case R.id.bikingGoto://定位到个人位置
                moveToMyLocation();
                MobclickAgent.onEvent(MainTest1Activity.this, "Main_BikingGoto");
                break;
            case R.id.btAppointmentCancel://取消预约
                cancelAppointment();

                MobclickAgent.onEvent(MainTest1Activity.this, "Main_AppointmentCancel");
                break;
            case R.id.btAppointment://立即预约
                // Reserving needs a selected bike, a login and a non-negative balance, and it
                // works only outside return-station mode. A negative balance opens the wallet and
                // a logout opens the login screen.
                if (!"".equals(this.selectedBikeId)) {

                    if (GlobalState.isLogin) {
                        if (GlobalState.balance < 0) {
                            tabStrip.getChildAt(1).setClickable(true);
                            startActivity(new Intent(MainTest1Activity.this, MyWalletActivity.class));
                        } else {
                            if (!returnStationMode) {
                                showMessage("正在预约");
                                GlobalState.bikeId = this.selectedBikeId;
                                // The bike must be under 8000 m in a straight line from the rider:
                                // 7999 m proceeds to onAppointmentStart, while 8000 m shows the
                                // too-far toast.
                                if (AMapUtils.calculateLineDistance(GlobalState.myLocation, this.lastClickedPosition) < 8000) {
                                    onAppointmentStart();
                                } else {
                                    ToastUtils.showShort(this, "单车距离您太远，不能预约噢！");
                                }
                            }
                        }

                    } else {
                        tabStrip.getChildAt(1).setClickable(true);
                        ToastUtils.showShort(this, "请先登录");
                        startActivity(new Intent(MainTest1Activity.this, PersonalNoLoginActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }

                MobclickAgent.onEvent(MainTest1Activity.this, "Main_Appointment");
                break;
            case R.id.ll_kefuNumber:
                dismissConstraintDialog();
                confirmDialogHelper.showServicePhone();
                break;
            case R.id.tv_constraintCar:
                dismissConstraintDialog();
                // A forced return uses the last known position, or 0, 0 when there is none, and
                // submits it through submitReturnLocation.
                confirmDialogHelper.showForceReturnDialog(new AppDialogs.RepayCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        if (GlobalState.myLocation != null) {
                            lockLatitude = GlobalState.myLocation.latitude;
                            lockLongitude = GlobalState.myLocation.longitude;
                        } else {
                            lockLatitude = 0;
                            lockLongitude = 0;
                        }
                        submitReturnLocation(lockLatitude, lockLongitude);
                    }
                });
                break;
            case R.id.tv_searchstation:
                searchStation();
                break;
            case R.id.ivKefu://客服
                if (GlobalState.isLogin) {
                    startActivity(new Intent(MainTest1Activity.this, ProblemActivity.class));
                } else {
                    this.startActivity(new Intent(MainTest1Activity.this, PersonalNoLoginActivity.class));
                }
                MobclickAgent.onEvent(MainTest1Activity.this, "Main_Kefu");
                break;
            case R.id.bt_Return02://还车
                confirmDialogHelper.showReturnDialog(new AppDialogs.RepayCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        returnBike();
                        MobclickAgent.onEvent(MainTest1Activity.this, "Main_RepayCar");
                    }
                });
                break;

            case R.id.biking_bt_return01://开锁
                // Only in temporaryLock: the return row comes back, the lock button is disabled
                // and the resume request is sent. The button is enabled again by that request's
                // handlers.
                if (GlobalState.rideState.equals("temporaryLock")) {
                    this.bikingLockLayout.setVisibility(View.GONE);
                    this.bikingReturnLayout.setVisibility(View.VISIBLE);
                    lockBikeTemporarily();
                    this.returnButton1.setEnabled(false);
                    MobclickAgent.onEvent(MainTest1Activity.this, "Main_TemporaryLock");
                }
                break;
            case R.id.biking_bt_return02://还车
                confirmDialogHelper.showReturnDialog(new AppDialogs.RepayCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        returnBike();
                        MobclickAgent.onEvent(MainTest1Activity.this, "Main_RepayCar");
                    }
                });
                break;

            case R.id.bikingKefu:
                startActivity(new Intent(MainTest1Activity.this, ProblemActivity.class));
                MobclickAgent.onEvent(MainTest1Activity.this, "Main_BikingKefu");
                break;
            case R.id.bt_Return01: //锁车

                // The first lock shows a tip that must be confirmed, and confirming stores
                // lockkown as true so later locks skip the tip. Either way, locking acts only
                // while cycling: it swaps to the lock row, disables the button and sends the lock
                // request.
                boolean isfirsttime = (boolean) SharedPrefUtils.get(this.context, "lockkown", false);
                if (!isfirsttime) {
                    this.confirmDialogHelper.showLockTipDialog(new AppDialogs.RepayCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            MainTest1Activity.this.sharedPreferences.edit().putBoolean("lockkown", true).commit();
                            if (GlobalState.rideState.equals("cycling")) {
                                MainTest1Activity.this.bikingLockLayout.setVisibility(View.VISIBLE);
                                MainTest1Activity.this.bikingReturnLayout.setVisibility(View.GONE);
                                unlockBikeTemporarily();
                                MainTest1Activity.this.returnButton1.setEnabled(false);
                                MobclickAgent.onEvent(MainTest1Activity.this, "Main_TemporaryOpen");
                            }
                        }
                    });
                } else {
                    if (GlobalState.rideState.equals("cycling")) {
                        this.bikingLockLayout.setVisibility(View.VISIBLE);
                        this.bikingReturnLayout.setVisibility(View.GONE);
                        unlockBikeTemporarily();
                        this.returnButton1.setEnabled(false);
                        MobclickAgent.onEvent(MainTest1Activity.this, "Main_TemporaryOpen");
                    }
                }
                break;
            case R.id.ivRefresh://刷新
                // A manual refresh is ignored during a reservation and before the camera has
                // reported a center.
                if (!GlobalState.isAppointed && this.mapCenter != null) {
                    showPermissionDialog();
                }

                MobclickAgent.onEvent(MainTest1Activity.this, "Main_Refresh");
                break;
            case R.id.ivGoto://定位到用户当前位置
                moveToMyLocation();

                // After recentering, the refresh icon is shown again if the hide timer had removed
                // it.
                if (this.refreshIcon.getVisibility() == View.GONE) {
                    this.refreshIcon.setVisibility(View.VISIBLE);
                }
                MobclickAgent.onEvent(MainTest1Activity.this, "Main_Goto");
                break;
            default:
                break;
        }
    }

    private void clearBikingSelection() {
    }


    /**
     * Posts a forced return with the order sn and the given position, all covered by the sign.
     * Code 200 ends the order locally and opens the end-of-ride screen with the fee details,
     * closing this one. Code 400 means the order had already ended, and the map is reset to the
     * free state. Network errors show a toast.
     */
    private void submitReturnLocation(final double lockLatitude, final double lockLongitude) {
        List<String> params = new ArrayList<String>();
        params.add("sn=" + GlobalState.orderSn);
        params.add("userLockLat=" + lockLatitude);
        params.add("userLockLng=" + lockLongitude);
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.FORCE_RETURN)
                .addParams("sn", GlobalState.orderSn)
                .addParams("userLockLat", lockLatitude + "")
                .addParams("userLockLng", lockLongitude + "")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainTest1Activity.this, R.string.http_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.log("强制还车", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("resultMsg");
                            String ret = jsonObject.getString("resultCode");

                            // The return dialog is closed for every parsed reply, before the code
                            // is checked.
                            if (constraintDialog.isShowing()) {
                                dismissConstraintDialog();
                            }
                            // The end-of-ride screen gets the server figures together with the
                            // pricing cached from polling. finish() removes this screen so
                            // returning does not show a stale ride.
                            if ("200".equals(ret)) {
                                GlobalState.orderStatus = "free";
                                GlobalState.hasActiveOrder = false;
                                ToastUtils.showShort(MainTest1Activity.this, msg);
                                JSONObject content = jsonObject.getJSONObject("resultContent");
                                String sn = content.getString("sn");
                                double distance = content.getDouble("distance");
                                String minutes = content.getString("minutes");
                                String couponCode = content.getString("couponCode");
                                String couponName = content.getString("couponName");
                                String couponAmount = content.getString("couponAmount");
                                String extraAmount = content.getString("extraAmount");
                                String bikeAmount = content.getString("bikeAmount");
                                double memberBalance = content.getDouble("memberBalance");
                                String payAmount = content.getString("payAmount");
                                GlobalState.orderSn = sn;
                                GlobalState.rideState = "free";

                                Intent toEndIntent = new Intent(MainTest1Activity.this, EndOfTheRideActivity.class);
                                toEndIntent.putExtra("sn", sn);
                                toEndIntent.putExtra("couponAmount", couponAmount);
                                toEndIntent.putExtra("couponCode", couponCode);
                                toEndIntent.putExtra("couponName", couponName);
                                toEndIntent.putExtra("minutes", minutes);
                                toEndIntent.putExtra("distance", distance);
                                toEndIntent.putExtra("minUnit", minUnit);
                                toEndIntent.putExtra("costOfOneHour", costOfOneHour);
                                toEndIntent.putExtra("extraAmount", extraAmount);
                                toEndIntent.putExtra("bikeAmount", bikeAmount);
                                toEndIntent.putExtra("memberBalance", memberBalance);
                                toEndIntent.putExtra("payAmount", payAmount);
                                startActivity(toEndIntent);
                                finish();

                                try {
                                    JSONObject result = new JSONObject();
                                    result.put("用户ID", GlobalState.userId);
                                    result.put("用户性别", GlobalState.gender);
                                    result.put("还车成功", "Y");
                                    result.put("车辆类型", "");
                                    result.put("车辆编号", GlobalState.bikeId);
                                    result.put("骑行费用", bikeAmount + "");
                                    result.put("所在城市", GlobalState.city);
                                    com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "还车", result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if ("400".equals(ret)) {
                                // The order had already ended: the reservation, selection and
                                // panels are cleared, the center pin is redrawn and bikes reload
                                // around the camera center.
                                GlobalState.rideState = "free";
                                GlobalState.orderStatus = "free";
                                ToastUtils.showShort(getApplicationContext(), "该订单已结束");
                                showFreeViews();
                                if (appointmentTimer != null) {
                                    appointmentTimer.cancel();
                                }
                                GlobalState.rideState = "free";
                                GlobalState.isAppointed = false;
                                markerSelected = false;
                                setAppointmentPanel(false);
                                selectedBikeId = "";
                                setDetailPanelShown(false);
                                if (targetBikeMarker != null) {
                                    AnimateCallback callback = new AnimateCallback();
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetBikeMarker.getPosition(), 17F), 1000L, callback);
                                }
                                updateCenterMarker();
                                requestNearbyBikes(centerLatitude, centerLongitude);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * <li>关闭还车提示的dialog</li>
     */
    private void dismissConstraintDialog() {
        this.constraintDialog.dismiss();
    }

    /**
     * <li>规划到还车点的路径</li>
     */
    private void searchStation() {
        // Both the start and end points come from markers placed elsewhere. The route is only
        // requested when the rider marker and the station marker exist.
        dismissConstraintDialog();
        if (this.nearestBikeMarker != null && this.stationMarker != null && this.stationMarker.getPosition() != null) {
            this.startPoint = new LatLonPoint(this.nearestBikeMarker.getPosition().latitude, this.nearestBikeMarker.getPosition().longitude);
            this.endPoint = new LatLonPoint(this.stationMarker.getPosition().latitude, this.stationMarker.getPosition().longitude);//定义结束点

            showMessage("规划中...");
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(this.startPoint, this.endPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            this.routeSearch.b(query);// 步行路径规划
        }
    }

    /**
     * <li>检测系统GPS是否打开</li>
     */
    private void checkGpsEnabled() {
        // Only the GPS provider is checked. When it is off, a dialog that cannot be cancelled
        // offers the system location settings or a dismissal, and each choice records its own
        // event. The check does not run again when the user comes back from settings.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提醒：");
            builder.setMessage("为了更好的为您服务，请您打开您的GPS!");
            builder.setCancelable(false);
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);

                    MobclickAgent.onEvent(MainTest1Activity.this, "Main_GpsOpen");
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int id) {
                    dialog.dismiss();
                    MobclickAgent.onEvent(MainTest1Activity.this, "Main_GpsCancel");
                }
            });
            builder.show();
        }
    }

    /**
     * <li>结束临时锁车，恢复骑行</li>
     */
    private void lockBikeTemporarily() {
        // Posts TEMPORARY_UNLOCK for the current order. Code 200 sets the state back to cycling
        // and restores the lock button text. Code 400 means the order has ended, so the view
        // returns to free mode at the rider. Any other code shows the server message. The lock
        // button is enabled again on network errors and, through finally, after every reply.
        List<String> params = new ArrayList<String>();
        params.add("sn=" + GlobalState.orderSn);
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        OkHttpUtils.post()
                .url(ApiUrls.TEMPORARY_UNLOCK)
                .addParams("sn", GlobalState.orderSn)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortRes(MainTest1Activity.this, R.string.http_error);
                returnButton1.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("用户ID", GlobalState.userId);
                    jsonObject.put("用户性别", "");
                    jsonObject.put("临时锁车成功", "N");
                    jsonObject.put("车辆类型", "");
                    jsonObject.put("车辆编号", GlobalState.bikeId);
                    jsonObject.put("所在城市", GlobalState.city);
                    com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", jsonObject);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);

            }

            public void handleResponse(String response, int id) {
                LogUtils.log("临时还车", response + "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("resultMsg");
                    String ret = jsonObject.getString("resultCode");
                    if ("200".equals(ret)) {
                        GlobalState.rideState = "cycling";
                        MainTest1Activity.this.returnButton1.setText("临时锁车");
                        ToastUtils.showShort(MainTest1Activity.this, msg);
                        try {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("用户ID", GlobalState.userId);
                            jsonObject1.put("用户性别", GlobalState.gender);
                            jsonObject1.put("临时锁车成功", "Y");
                            jsonObject1.put("车辆类型", "");
                            jsonObject1.put("车辆编号", GlobalState.bikeId);
                            jsonObject1.put("所在城市", GlobalState.city);
                            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", jsonObject1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if ("400".equals(ret)) {
                        GlobalState.rideState = "free";
                        GlobalState.orderStatus = "free";
                        ToastUtils.showShort(getApplicationContext(), "该订单已结束");
                        showFreeViews();
                        moveToMyLocation();
                    } else {
                        ToastUtils.showShort(MainTest1Activity.this, msg);
                        try {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("用户ID", GlobalState.userId);
                            jsonObject1.put("用户性别", GlobalState.gender);
                            jsonObject1.put("临时锁车成功", "N");
                            jsonObject1.put("车辆类型", "");
                            jsonObject1.put("车辆编号", GlobalState.bikeId);
                            jsonObject1.put("所在城市", GlobalState.city);
                            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", jsonObject1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    returnButton1.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    returnButton1.setEnabled(true);
                }
            }
        });
    }

    /**
     * <li>临时锁车</li>
     */
    private void unlockBikeTemporarily() {
        // Posts TEMPORARY_LOCK for the current order. Code 200 moves the state to temporaryLock,
        // code 400 returns to the free view at the rider, and other codes show the server message.
        // The finally block enables the lock button again whatever the reply.
        List<String> params = new ArrayList<String>();
        params.add("sn=" + GlobalState.orderSn);
        String sign = "";

        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        OkHttpUtils.post()
                .url(ApiUrls.TEMPORARY_LOCK)
                .addParams("sn", GlobalState.orderSn)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortRes(MainTest1Activity.this, R.string.http_error);
                returnButton1.setEnabled(true);
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);

            }

            public void handleResponse(String response, int id) {
                LogUtils.log("临时锁车", response + "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("resultMsg");
                    String ret = jsonObject.getString("resultCode");
                    if ("200".equals(ret)) {
                        GlobalState.rideState = "temporaryLock";
                        ToastUtils.showShort(MainTest1Activity.this, msg);
                    } else if ("400".equals(ret)) {
                        GlobalState.rideState = "free";
                        GlobalState.orderStatus = "free";
                        ToastUtils.showShort(getApplicationContext(), "该订单已结束");
                        showFreeViews();
                        moveToMyLocation();
                    } else {
                        ToastUtils.showShort(MainTest1Activity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    returnButton1.setEnabled(true);
                }
            }
        });
    }

    /**
     * <li>还车</li>
     */
    private void returnBike() {

        // The return position falls back to 0, 0 when no location is known. Network errors are
        // only tracked as a failed return.
        if (GlobalState.myLocation != null) {
            lockLatitude = GlobalState.myLocation.latitude;
            lockLongitude = GlobalState.myLocation.longitude;
        } else {
            lockLatitude = 0;
            lockLongitude = 0;
        }

        List<String> params = new ArrayList<String>();
        params.add("sn=" + GlobalState.orderSn);
        params.add("userLockLng=" + lockLongitude);
        params.add("userLockLat=" + lockLatitude);
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.RETURN_BIKE)
                .addParams("sn", GlobalState.orderSn)
                .addParams("userLockLng", lockLongitude + "")
                .addParams("userLockLat", lockLatitude + "")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("用户ID", GlobalState.userId);
                            jsonObject.put("用户性别", GlobalState.gender);
                            jsonObject.put("还车成功", "N");
                            jsonObject.put("车辆类型", "");
                            jsonObject.put("车辆编号", GlobalState.bikeId);
                            jsonObject.put("所在城市", GlobalState.city);
                            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "还车", jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.log("还车", response + "");

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String ret = jsonObject.getString("resultCode");
                            String msg = jsonObject.getString("resultMsg");
                            System.out.println(jsonObject);
                            // Code 100 means extra fees apply. The return dialog is opened first
                            // because showConstraintDialog is what binds amountText and
                            // extraAmountText. Both amounts are then shown with one decimal, so
                            // 2.46 becomes 2.5.
                            if ("100".equals(ret)) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("resultContent");
                                Double amount = jsonObject1.getDouble("amount");
                                Double extraAmount = jsonObject1.getDouble("extraAmount");
                                showConstraintDialog();
                                amountText.setText(new DecimalFormat("0.0").format(amount) + "");
                                extraAmountText.setText(new DecimalFormat("0.0").format(extraAmount) + "");
                            } else if ("200".equals(ret)) {
                                onTemporaryLockStart();
                                GlobalState.orderStatus = "free";
                                GlobalState.hasActiveOrder = false;
                                ToastUtils.showShort(MainTest1Activity.this, msg);
                                JSONObject content = jsonObject.getJSONObject("resultContent");
                                String sn = content.getString("sn");
                                double balance = content.getDouble("balance");
                                double distance = content.getDouble("distance");
                                String minutes = content.getString("minutes");
                                String couponCode = content.getString("couponCode");
                                String couponName = content.getString("couponName");
                                String couponAmount = content.getString("couponAmount");
                                String bikeAmount = content.getString("bikeAmount");
                                double memberBalance = content.getDouble("memberBalance");
                                String payAmount = content.getString("payAmount");
                                GlobalState.orderSn = sn;
                                GlobalState.rideState = "free";

                                Intent toEndIntent = new Intent(MainTest1Activity.this, EndOfTheRideActivity.class);
                                toEndIntent.putExtra("sn", sn);
                                toEndIntent.putExtra("couponAmount", couponAmount);
                                toEndIntent.putExtra("couponCode", couponCode);
                                toEndIntent.putExtra("couponName", couponName);
                                toEndIntent.putExtra("minutes", minutes);
                                toEndIntent.putExtra("balance", balance);
                                toEndIntent.putExtra("distance", distance);
                                toEndIntent.putExtra("minUnit", minUnit);
                                toEndIntent.putExtra("costOfOneHour", costOfOneHour);
                                toEndIntent.putExtra("bikeAmount", bikeAmount);
                                toEndIntent.putExtra("memberBalance", memberBalance);
                                toEndIntent.putExtra("payAmount", payAmount);
                                startActivity(toEndIntent);
                                finish();
                                try {
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("用户ID", GlobalState.userId);
                                    jsonObject1.put("用户性别", GlobalState.gender);
                                    jsonObject1.put("还车成功", "Y");
                                    jsonObject1.put("车辆类型", "");
                                    jsonObject1.put("车辆编号", GlobalState.bikeId);
                                    jsonObject1.put("骑行费用", balance + "");
                                    jsonObject1.put("所在城市", GlobalState.city);
                                    com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "还车", jsonObject1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if ("400".equals(ret)) {
                                // Code 400: the order had already ended, so the reservation and
                                // selection state are cleared and bikes reload around the camera
                                // center.
                                GlobalState.rideState = "free";
                                GlobalState.orderStatus = "free";
                                ToastUtils.showShort(getApplicationContext(), "该订单已结束");
                                showFreeViews();
                                if (appointmentTimer != null) {
                                    appointmentTimer.cancel();
                                }
                                GlobalState.rideState = "free";
                                GlobalState.isAppointed = false;
                                markerSelected = false;
                                setAppointmentPanel(false);
                                selectedBikeId = "";
                                setDetailPanelShown(false);
                                if (targetBikeMarker != null) {
                                    AnimateCallback callback = new AnimateCallback();
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetBikeMarker.getPosition(), 17F), 1000L, callback);
                                }
                                updateCenterMarker();
                                requestNearbyBikes(centerLatitude, centerLongitude);
                            } else if ("300".equals(ret)) {
                                ToastUtils.showShort(MainTest1Activity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * <li>移动到自己位置上</li>
     */
    private void moveToMyLocation() {
        // The flags are set before the camera move, so the resulting camera finish keeps the info
        // window once, is not treated as a selection, and is not overridden by following. In the
        // free state the panel closes and the current tab reloads around the rider; then the
        // camera animates to the rider at zoom 17 over 1500 ms.
        this.suppressCameraHide = true;
        this.cameraFollowLocation = false;
        this.markerSelected = false;
        if (!"cycling".equals(GlobalState.rideState) && !"temporaryLock".equals(GlobalState.rideState) && !"appointed".equals(GlobalState.rideState)) {
            setDetailPanelShown(false);
            updateCenterMarker();//显示中心Marker
            if (currentTab == 0) {
                requestNearbyBikes(this.myLatitude, this.myLongitude);
            } else if (currentTab == 1) {
                requestStationBikes(this.myLatitude, this.myLongitude);
            }
        }

        this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.myLatitude, this.myLongitude), 17.0F), 1500L, new AnimateCallback());
    }

    /**
     * <li>移动到目标位置</li>
     */
    private void restoreCameraToDest() {
        // GlobalState.targetLatLng is also overwritten by every fix in onLocationChanged, so
        // unless another screen sets it after the last fix, the target is that fix.
        LatLng dest = GlobalState.targetLatLng;
        setDetailPanelShown(false);
        this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(dest, 17.0F), 2000, new AnimateCallback());
    }


    /**
     * Refreshes around the current camera center. It clears following and selection, closes the
     * panel and spins the refresh icon. While riding it reloads stations near the rider; otherwise
     * it redraws the pin and reloads the current tab around the center.
     */
    public void showPermissionDialog() {
        this.cameraFollowLocation = false;
        this.markerSelected = false;
        // lastCameraPosition is set only after the first finished camera move. Until then there is
        // no center to reload around.
        if (this.lastCameraPosition != null && this.lastCameraPosition.target != null) {
            this.mapCenter = lastCameraPosition.target;//刷新时使用当前镜头中心
            centerLatitude = mapCenter.latitude;
            centerLongitude = mapCenter.longitude;
            setDetailPanelShown(false);
            startRefreshAnimation();
            if ("cycling".equals(GlobalState.rideState) || "temporaryLock".equals(GlobalState.rideState)) {
                requestStationBikes(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
            } else {
                // Calling onFinish directly shows the refresh icon at once, before the timer is
                // restarted below.
                if (mapRefreshTimer != null) {
                    mapRefreshTimer.onFinish();
                }
                updateCenterMarker();//显示中心Marker
                if (currentTab == 0) {

                    requestNearbyBikes(centerLatitude, centerLongitude);
                } else if (currentTab == 1) {
                    requestStationBikes(centerLatitude, centerLongitude);
                }
                if (mapRefreshTimer == null) {
                    mapRefreshTimer = new CountDownTimer(4 * 1000, 1 * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            refreshIcon.setVisibility(View.VISIBLE);
                        }
                    };
                }
                mapRefreshTimer.start();
            }

        }
    }

    private Animation rotateAnimation;

    /**
     * Spins the refresh icon and hides it after 1 s. The animation and the timer are created once
     * and restarted on each call.
     */
    private void startRefreshAnimation() {
        if (this.rotateAnimation == null) {
            this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        }
        this.refreshIcon.startAnimation(this.rotateAnimation);
        if (this.hideIconTimer == null) {
            this.hideIconTimer = new CountDownTimer(1 * 1000, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    MainTest1Activity.this.refreshIcon.setVisibility(View.GONE);
                }
            };
        }
        this.hideIconTimer.start();
    }

    /**
     * For request code 1, a refusal of the first permission shows a warning toast. For request
     * code 10011, a toast is shown on a grant, and on a refusal when the rationale is not to be
     * shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10011 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort(this, "文件权限已申请");
            } else {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                    ToastUtils.showShort(this, "文件权限已申请");
                }
            }
        }

        if (grantResults.length > 0) {
            if (requestCode == 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort(this, "拒绝权限将无法更新");

                }
            }
        }
    }

    /**
     * Adds 0.5 before truncating, so 80 dp at density 2.0 gives 160.5, which becomes 160.
     */
    private static int dpToPx(@NonNull Context context, float dp) {
        float r = context.getResources().getDisplayMetrics().density;
        return (int) (dp * r + 0.5F);
    }


    /**
     * Bounces the center pin. The target is the pin's screen point lifted by 80 dp and converted
     * back to a map coordinate, and the animation lasts 500 ms. centerMarker must exist before
     * this is called.
     */
    public void openAppSettings() {

        LogUtils.log("我在跳动...");
        LatLng oldLocation = this.centerMarker.getPosition();
        Point centerMarkerPoint = this.aMap.getProjection().toScreenLocation(oldLocation);
        centerMarkerPoint.y -= dpToPx(this, 80.0f);
        LatLng newLocation = this.aMap.getProjection().fromScreenLocation(centerMarkerPoint);
        TranslateAnimation translateAnimation = new TranslateAnimation(newLocation);
        com.amap.api.maps.model.animation.Animation animation = translateAnimation;
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // The curve rises from 0 to 0.5 at mid-time and falls back to 0, so the pin
                // travels half the lift and lands where it started. Samples: 0.25 gives 0.375, 0.5
                // gives 0.5, 0.75 gives about 0.067, and 1 gives 0.
                return (input <= 0.5) ? (float) (0.5 - 2 * (0.5 - input) * (0.5 - input)) : (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
            }
        });
        animation.setDuration(500);
        this.centerMarker.setAnimation(animation);
        this.centerMarker.startAnimation();
    }

    private GeocodeSearch addressGeocoder;

    /**
     * Each call builds a new searcher and listener. The address from the result is cut by
     * StrUtils.extractAfterCity and shown in the panel's position text, and a null result is
     * ignored.
     */
    public void reverseGeocodeAddress(LatLonPoint latLonPoint) {

        this.addressGeocoder = new GeocodeSearch(this);
        this.addressGeocoder.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(@NonNull RegeocodeResult result, int rCode) {
                if (result == null || result.b() == null) {
                    return;
                }
                String address = result.b().a();
                MainTest1Activity.this.positionText.setText(StrUtils.extractAfterCity(address));
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Queries with a 200 m radius in the map's own coordinate type; the reply arrives in the
        // listener above.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        this.addressGeocoder.b(query);
    }

    //根据经纬度获取所在城市
    private GeocodeSearch cityGeocoder;
    private String currentCity;
    private LinearLayout appDistanceLayout;

    /**
     * Looks up the city at a point and stores it, trimmed by StrUtils.extractBeforeCity, in
     * currentCity. The operation banner is shown when any service area's city matches, and the
     * no-operation banner otherwise.
     */
    public void updateCityArea(LatLonPoint latLonPoint) {

        this.cityGeocoder = new GeocodeSearch(this);
        this.cityGeocoder.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(@NonNull RegeocodeResult result, int rCode) {
                if (result == null || result.b() == null) {
                    return;
                }
                String city = result.b().c();
                // An empty first field falls back to the second field of the same result.
                if ("".equals(city)) {
                    city = result.b().b();
                }
                currentCity = StrUtils.extractBeforeCity(city);
                // The loop stops at the first match, so a match anywhere wins over earlier
                // mismatches. With no areas loaded, neither banner changes.
                for (AreaBean area : serviceAreas) {
                    if (area.getCity().equals(currentCity)) {
                        operationLayout.setVisibility(View.VISIBLE);
                        noOperationLayout.setVisibility(View.GONE);
                        break;
                    } else {
                        noOperationLayout.setVisibility(View.VISIBLE);
                        operationLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        this.cityGeocoder.b(query);
    }

    private void setDetailPanelShown(boolean shouldShow) {
        // The flag makes show and hide idempotent, so a repeated call does not animate the
        // panel twice.
        if (shouldShow && !detailPanelShown) {
            show(bikeDetailLayout);
            detailPanelShown = true;
        } else if (!shouldShow && detailPanelShown) {
            hide(bikeDetailLayout);
            detailPanelShown = false;
        }
    }

    /**
     * Switches the same detail panel between its reserved form (cancel row and hint, no reserve
     * button or distance) and its browse form. It does not move the panel.
     */
    public void setAppointmentPanel(boolean shouldShow) {
        if (shouldShow) {
            this.appointmentLayout.setVisibility(View.VISIBLE);
            this.appointmentButton.setVisibility(View.GONE);
            this.appointmentHint.setVisibility(View.VISIBLE);
            this.appDistanceLayout.setVisibility(View.GONE);

        } else {
            this.appointmentLayout.setVisibility(View.GONE);
            this.appointmentButton.setVisibility(View.VISIBLE);
            this.appointmentHint.setVisibility(View.GONE);
            this.appDistanceLayout.setVisibility(View.VISIBLE);
        }
    }

    private Marker bikeMarker;

    /**
     * Marks the reserved bike. Any earlier marker is removed first so only one exists, and it is
     * not clickable, so tapping it cannot start a new selection.
     */
    private void addBikeMarker(double lat, double lng) {

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(lat, lng));
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike));
        options.setFlat(false);
        options.anchor(0.5F, 0.5F);
        if (this.bikeMarker != null) {
            this.bikeMarker.remove();
        }
        this.bikeMarker = this.aMap.addMarker(options);
        this.bikeMarker.setClickable(false);
    }


    /**
     * The radius is the fix accuracy in meters, drawn as a faint fill with a thin outline. The old
     * circle is removed first.
     */
    private void drawAccuracyCircle(LatLng l, double accuracy) {

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.strokeWidth(1);
        circleOptions.fillColor(Color.argb(10, 0, 0, 180));
        circleOptions.strokeColor(Color.argb(180, 3, 145, 255));
        circleOptions.center(l);
        circleOptions.radius(accuracy);
        if (this.accuracyCircle != null) {
            this.accuracyCircle.remove();
        }
        this.accuracyCircle = this.aMap.addCircle(circleOptions);
    }


    /**
     * Shared info-window view, inflated once by the adapter in initMapView.
     */
    private View infoWindowView;

    /**
     * Pin at the screen center in the free state. It marks the point that bike and station reloads
     * query around, and it is removed during rides and reservations.
     */
    private Marker centerMarker;

    /**
     * Written at the end of every camera finish and null until the first one. The refresh path and
     * the far-move check treat null as having no center yet.
     */
    private CameraPosition lastCameraPosition;

    /**
     * Recreates the pin instead of moving it, anchoring it to the screen pixel of the camera
     * target so it stays centered while the map pans. In any ride or reservation state, both the
     * pin and the start pin are removed instead.
     */
    private void updateCenterMarker() {
        if (!"cycling".equals(GlobalState.rideState) && !"temporaryLock".equals(GlobalState.rideState) && !"appointed".equals(GlobalState.rideState)) {
            LatLng target = this.aMap.getCameraPosition().target;
            Point screenPosition = this.aMap.getProjection().toScreenLocation(target);
            if (this.centerMarker != null) {
                this.centerMarker.remove();
            }
            this.centerMarker = this.aMap.addMarker(new MarkerOptions().anchor(0.5F, 0.5F)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_mepin)));
            // Positioned by pixels rather than by coordinate, with a z-index of 1E9 that keeps it
            // above the bike markers.
            this.centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
            this.centerMarker.setClickable(false);
            this.centerMarker.setZIndex(1E9F);//图层显示优先级

        } else {
            if (this.centerMarker != null) {
                this.centerMarker.remove();
            }
            if (this.targetBikeMarker != null) {
                this.targetBikeMarker.remove();
            }
        }
    }

    private Marker targetBikeMarker;//查看车辆详情时的Marker

    /**
     * Drops a fixed pin at mapCenter with z-index 9999, below the center pin's 1E9. Later reset
     * paths animate the camera back to it.
     */
    private void addTargetBikeMarker() {
        MarkerOptions options = new MarkerOptions();
        options.position(this.mapCenter);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_mepin));
        options.setFlat(false);
        options.anchor(0.5F, 0.5F);

        if (this.targetBikeMarker != null) {
            this.targetBikeMarker.remove();
        }
        this.targetBikeMarker = this.aMap.addMarker(options);
        this.targetBikeMarker.setZIndex(9999);
        this.targetBikeMarker.setClickable(false);
    }

    private void destroyMarkers() {
        int i = 0;
        for (int j = 0; j < this.nearbyMarkers.size(); j++) {
            this.nearbyMarkers.get(j).destroy();
        }
        for (; i < this.requestTemporaryLock.size(); i++) {
            this.requestTemporaryLock.get(i).destroy();
        }
    }

    private void refreshMarkers() {
        for (int i = 0; i < this.nearbyMarkers.size(); i++) {
            this.nearbyMarkers.get(i).remove();
            this.nearbyMarkers.set(i, this.aMap.addMarker(this.nearbyMarkers.get(i).getOptions()));
        }
    }

    /**
     * <li>查询预约订单状态</li>
     */
    private void requestOrderStatus() {
        // Restores a reservation from the server. Code 500 shows a token toast. Code 200 fills the
        // detail panel, geocodes the bike, moves the camera, starts the countdown and draws the
        // reserved bike. Other codes change nothing, and network errors only show a toast.
        String sign = "";
        List<String> params = new ArrayList<String>();
        params.add("sn=" + GlobalState.orderSn);
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        this.paramsMap.put("sn", GlobalState.orderSn);
        this.paramsMap.put("sign", sign);

        ((PostFormBuilder) OkHttpUtils.post()
                .url(ApiUrls.ORDER_STATUS))
                .params(this.paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainTest1Activity.this, R.string.http_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.log("主界面获取订单状态:", response + "");

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.getString("resultCode");
                            // The reserved bike replaces both pins, so the free-state center pin
                            // and start pin are removed before the panel is filled.
                            if ("500".equals(resultCode)) {
                                ToastUtils.showShort(MainTest1Activity.this, "token失效");
                            } else if ("200".equals(resultCode)) {
                                JSONObject resultContent = jsonObject.getJSONObject("resultContent");
                                GlobalState.bikeId = resultContent.optString("bikeId");
                                double mileage = resultContent.optDouble("distance");

                                String price = resultContent.optString("price");

                                int electricity = resultContent.optInt("electricity");

                                String longitude = resultContent.getString("longitude");
                                String latitude = resultContent.getString("latitude");
                                if (targetBikeMarker != null) {
                                    targetBikeMarker.remove();
                                }
                                if (centerMarker != null) {
                                    centerMarker.remove();
                                }
                                priceText.setText(price);
                                electricityText.setText(String.valueOf(electricity));

                                // Here only electricity below 20 halves the range: electricity 19
                                // with distance 30 shows 15.0, while electricity 20 shows 30.0.
                                if (electricity < 20)
                                    mileageText.setText("" + mileage / 2);
                                else {
                                    mileageText.setText("" + mileage);
                                }
                                carNumberText.setText(GlobalState.bikeId);
                                double carLongitude = Double.parseDouble(longitude);
                                double carLatitude = Double.parseDouble(latitude);
                                LatLonPoint latLonPoint = new LatLonPoint(carLatitude, carLongitude);
                                reverseGeocodeAddress(latLonPoint);

                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), 17.0f), 1000, new AnimateCallback());
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(carLatitude, carLongitude), 17.0f), 1200, new AnimateCallback());
                                reservedBikeLatLng = new LatLng(carLatitude, carLongitude);
                                long startTime = resultContent.getLong("getTime");
                                long nowTime = resultContent.getLong("nowTime");
                                JSONObject payRule = resultContent.getJSONObject("payRule");
                                int freeAppointed = payRule.getInt("freeAppointed");
                                // Remaining free time is the freeAppointed minutes minus the time
                                // already elapsed on the server. 15 minutes with 120000 ms elapsed
                                // gives 900000 − 120000 = 780000 ms, which StrUtils.formatDuration
                                // shows each second.
                                long countdown = freeAppointed * 1000 * 60 - (nowTime - startTime);

                                if (appointmentTimer != null) {
                                    appointmentTimer.cancel();

                                }
                                // When the window runs out, the reservation is dropped locally:
                                // the tabs return, the flags and panels are reset, the pin is
                                // redrawn and bikes reload around the camera center.
                                appointmentTimer = new CountDownTimer(countdown, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        timeText.setText(StrUtils.formatDuration(millisUntilFinished));
                                    }

                                    @Override
                                    public void onFinish() {
                                        tabLayoutContainer.setVisibility(View.VISIBLE);
                                        LogUtils.log("计时结束");
                                        GlobalState.rideState = "free";
                                        GlobalState.isAppointed = false;
                                        markerSelected = false;
                                        setAppointmentPanel(false);
                                        selectedBikeId = "";
                                        setDetailPanelShown(false);
                                        if ("cycling".equals(GlobalState.rideState)) {
                                            requestStationBikes(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
                                        } else {
                                            updateCenterMarker();//显示中心Marker
                                            requestNearbyBikes(centerLatitude, centerLongitude);
                                        }
                                        ToastUtils.showShort(MainTest1Activity.this, "预约时间已到");
                                    }
                                };
                                appointmentTimer.start();
                                if (walkRouteOverlay != null) {
                                    walkRouteOverlay.removeFromMap();
                                }
                                if (bikeMarker != null) {
                                    bikeMarker.remove();
                                }
                                addBikeMarker(carLatitude, carLongitude);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * The bike reload is skipped in every ride and reservation state. Before handing off to the
     * presenter, it clears the route, the start pin and the reserved bike marker so only the new
     * set remains.
     */
    private void requestNearbyBikes(double lat, double lng) {
        if (!"cycling".equals(GlobalState.rideState) && !"temporaryLock".equals(GlobalState.rideState) && !"appointed".equals(GlobalState.rideState)) {
            if (this.walkRouteOverlay != null) {
                this.walkRouteOverlay.removeFromMap();
            }

            if (this.targetBikeMarker != null) {
                this.targetBikeMarker.remove();
            }

            if (this.bikeMarker != null) {
                this.bikeMarker.remove();
            }

            this.mainPresenter.loadNearbyBikes(lat, lng);
        }
    }

    /**
     * Runs in every state, because riders look for return stations too. It clears the same
     * overlays before asking the presenter for stations around the point.
     */
    private void requestStationBikes(double locationX, double locationY) {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
        }
        if (this.targetBikeMarker != null) {
            this.targetBikeMarker.remove();
        }
        if (this.bikeMarker != null) {
            this.bikeMarker.remove();
        }
        mainPresenter.loadReturnStations(locationX, locationY);

    }


    /**
     * <li>获取车辆状态</li>
     */
    public void requestBikeDetail() {

        // Posts the selected bike's uid with its signature. A 200 reply fills price, battery and
        // range in the panel and makes this bike GlobalState.bikeId; network errors show a toast
        // and other codes are ignored.
        String sign = "";
        List<String> params = new ArrayList<String>();
        params.add("uid=" + this.selectedBikeId);
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", this.selectedBikeId);
        paramsMap.put("sign", sign);
        ApiRequester.getInstance().post(this, ApiUrls.BIKE_DETAIL, paramsMap, new CancelableCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showShortRes(MainTest1Activity.this, R.string.http_error);
            }

            @Override
            public void onSuccess(@NonNull JSONObject response) {
                System.out.println(response);
                LogUtils.log("车辆详情", response + "");
                try {
                    String cmdCode = response.getString("resultCode");
                    if ("200".equals(cmdCode)) {
                        JSONObject resultContent = response.getJSONObject("resultContent");
                        String mileage = resultContent.getString("distance");
                        String electricity = resultContent.getString("electricity");
                        String price = resultContent.getString("amount");


                        priceText.setText(price);
                        electricityText.setText(electricity);
                        mileageText.setText(mileage);
                        carNumberText.setText(selectedBikeId);
                        GlobalState.bikeId = selectedBikeId;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, false);
    }


    private void onAppointmentStart() {
    }


    private Button appointmentCancelButton;


    /**
     * <li>取消预约</li>
     */
    private void cancelAppointment() {
        // Opens a progress dialog, then posts the cancel for the current order. Codes 200 and 400
        // both mean the reservation is gone, and the screen resets to the free state. The server
        // message is shown for every parsed reply, and the dialog is closed on error and after
        // every reply.
        showMessage("正在取消预约");
        List<String> params = new ArrayList<String>();
        params.add("sn=" + GlobalState.orderSn);
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        OkHttpUtils.post()
                .url(ApiUrls.CANCEL_APPOINTMENT)
                .addParams("sn", GlobalState.orderSn)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainTest1Activity.this, R.string.http_error);
                        hideMessage();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("用户ID", GlobalState.userId);
                            jsonObject.put("用户性别", GlobalState.gender);
                            jsonObject.put("取消预约成功", "N");
                            jsonObject.put("车辆类型", "");
                            jsonObject.put("车辆编号", selectedBikeId);
                            jsonObject.put("所在城市", GlobalState.city);
                            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.log("取消预约", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("resultMsg");
                            ToastUtils.showShort(MainTest1Activity.this, msg);
                            String cmdCode = jsonObject.getString("resultCode");
                            if ("200".equals(cmdCode) || "400".equals(cmdCode)) {
                                tabLayoutContainer.setVisibility(View.VISIBLE);
                                if (appointmentTimer != null) {
                                    appointmentTimer.cancel();
                                }
                                GlobalState.rideState = "free";
                                GlobalState.isAppointed = false;
                                markerSelected = false;
                                setAppointmentPanel(false);
                                selectedBikeId = "";
                                setDetailPanelShown(false);


                                if (targetBikeMarker != null) {
                                    AnimateCallback callback = new AnimateCallback();
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetBikeMarker.getPosition(), 17F), 1000L, callback);
                                }
                                // The pin is redrawn, then moveCameraAfterCancel decides whether
                                // the camera returns to the rider, and it reloads markers.
                                updateCenterMarker();
                                moveCameraAfterCancel(reservedBikeLatLng);

                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("用户ID", GlobalState.userId);
                                jsonObject1.put("用户性别", GlobalState.gender);
                                jsonObject1.put("取消预约成功", "Y");
                                jsonObject1.put("车辆类型", "");
                                jsonObject1.put("车辆编号", selectedBikeId);
                                jsonObject1.put("所在城市", GlobalState.city);
                                com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", jsonObject1);

                            } else {
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("用户ID", GlobalState.userId);
                                jsonObject2.put("取消预约成功", "N");
                                jsonObject2.put("车辆类型", "");
                                jsonObject2.put("车辆编号", selectedBikeId);
                                jsonObject2.put("所在城市", GlobalState.city);
                                com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", jsonObject2);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hideMessage();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }


                });

    }

    /**
     * <li>取消预约后设定的镜头状态</li>
     */
    private void moveCameraAfterCancel(LatLng l) {

        // The camera returns to the rider only when the reserved bike was more than 10000 m from
        // the rider marker; closer reservations keep the current view. The reload then follows the
        // same rules as showPermissionDialog around the camera center.
        this.cameraFollowLocation = false;
        this.markerSelected = false;
        setDetailPanelShown(false);
        startRefreshAnimation();
        if (AMapUtils.calculateLineDistance(l, this.locateToMyLocation.getPosition()) > 10000)//预约车辆距当前位置超过10公里时回到当前位置
        {
            this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this.locateToMyLocation.getPosition(), 17.0F), 1000L, new AnimateCallback());
        }

        if ("cycling".equals(GlobalState.rideState) || "temporaryLock".equals(GlobalState.rideState)) {
            requestStationBikes(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
        } else {
            updateCenterMarker();//显示中心Marker
            if (this.currentTab == 0) {
                requestNearbyBikes(this.centerLatitude, this.centerLongitude);
            } else if (currentTab == 1) {
                requestStationBikes(this.centerLatitude, centerLongitude);
            }

            if (mapRefreshTimer == null) {
                mapRefreshTimer = new CountDownTimer(4 * 1000, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        refreshIcon.setVisibility(View.VISIBLE);
                    }
                };
            }
            mapRefreshTimer.start();
        }
    }

    /**
     * <li>搜索框</li>
     *
     * @param v
     */
    public void serach(View v) {
        // Search is blocked in every ride and reservation state. Otherwise the search screen opens
        // with the current address and the main type.
        if ("cycling".equals(GlobalState.rideState) || "appointed".equals(GlobalState.rideState) || "temporaryLock".equals(GlobalState.rideState)) {
            ToastUtils.showShort(this, "在预约或者骑行过程不能进行此操作");
        } else {
            Intent intent = new Intent(MainTest1Activity.this, SerachActivity.class);
            intent.putExtra("addressName", this.currentAddress);
            intent.putExtra("type", "main");
            startActivity(intent);
        }
    }

    private Intent messageIntent;

    public void message(View view) {
        // Logged-out users are sent to the login screen instead of the messages screen.
        if (!GlobalState.isLogin) {
            this.messageIntent = new Intent(this, PersonalNoLoginActivity.class);
        } else {
            this.messageIntent = new Intent(this, MessageActivity.class);
        }
        startActivity(this.messageIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private LinearLayout noBikingGotoLayout;
    private CommonTabLayout tabLayout;
    private RelativeLayout mainHeadLayout;

    /**
     * Slides the panel down from its current offset plus the header and tab heights to its own
     * height plus those heights, so its top lands just under the tabs. With a 300 px panel, a 120
     * px header, 100 px tabs and offset 0, it animates from 220 to 520, and the -300 top margin
     * puts its top at 220.
     */
    public void animateDetailPanelIn() {
        float bikedetailPos = bikeDetailLayout.getTranslationY();
        int mainHeadHeight = this.bikeDetailLayout.getHeight();
        int mainHeadHeight1 = this.mainHeadLayout.getHeight();
        int mybiketabHeight = this.tabLayoutContainer.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY", bikedetailPos + (mainHeadHeight1 + mybiketabHeight), mainHeadHeight + (mainHeadHeight1 + mybiketabHeight));

        animator.setDuration(500);
        animator.start();
    }

    /**
     * Lifts the panel by the tab bar's height from where it is; with 100 px tabs it goes from 520
     * to 420.
     */
    @Override
    public void raiseDetailPanel() {
        float bikedetailPos1 = this.bikeDetailLayout.getTranslationY();
        int mainHeadHeight1111 = this.bikeDetailLayout.getHeight();
        int mainHeadHeight2222 = this.mainHeadLayout.getHeight();
        int mybiketabHeight3333 = this.tabLayoutContainer.getHeight();
        System.out.println(bikedetailPos1 + "預約");
        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY", bikedetailPos1 - mybiketabHeight3333);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public LatLng getLastClickedPosition() {
        return this.lastClickedPosition;
    }

    @Override
    public void setCountdownText(String countdown) {
        this.timeText.setText(countdown);
    }

    /**
     * Slides the panel in for a reservation, where the tab bar is hidden, so the target leaves out
     * the tab height. A 300 px panel under a 120 px header ends at 420, with its top at 120. The
     * heights are measured rather than read, because this runs from onCreate.
     */
    public void showAppointmentPanel() {
        detailPanelShown = true;
        float bikedetailPos11 = this.bikeDetailLayout.getTranslationY();
        int mainHeadHeight1134 = DensityUtils.measureHeight(this.bikeDetailLayout);
        int mainHeadHeight2233 = DensityUtils.measureHeight(this.mainHeadLayout);
        System.out.println(bikedetailPos11 + "預約");
        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY", bikedetailPos11, mainHeadHeight1134 + mainHeadHeight2233);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Animates to the negated current offset, for example from 520 to -520.
     */
    public void reverseDetailPanel() {
        float bikedetailPos11 = this.bikeDetailLayout.getTranslationY();
        int mainHeadHeight1134 = this.bikeDetailLayout.getHeight();
        int mainHeadHeight2233 = this.mainHeadLayout.getHeight();
        int mybiketabHeight3344 = this.tabLayoutContainer.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.bikeDetailLayout, "translationY", -bikedetailPos11);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Returns the panel to offset 0, where the negative top margin from bindDetailViews places it
     * out of view.
     */
    public void animateDetailPanelOut() {
        float bikedetailPos = bikeDetailLayout.getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.bikeDetailLayout, "translationY", bikedetailPos, 0f);
        animator.setDuration(500);
        animator.start();


    }

    public void show(View v) {
        animateDetailPanelIn();

    }

    public void hide(View v) {
        animateDetailPanelOut();

    }

    private LinearLayout kefuNumberLayout;//客服电话布局
    private TextView searchStationText;//搜索附近还车点textview
    private TextView constraintCarText;//强制还车textview
    private AlertDialog constraintDialog;
    private CustomTextView amountText;//按规定收费额度
    private CustomTextView extraAmountText;//超时额度
    private ImageView bikingIcon;
    private View decorView;
    private LinearLayout tabStrip;
    private LinearLayout tabLayoutContainer;


    /**
     * Builds a full-width bottom sheet for returns that need extra payment. The content view is
     * set after show() with the display width. The child views are bound only then, so amountText
     * and extraAmountText stay null until this first runs. The sheet's buttons go through onClick.
     */
    public void showConstraintDialog() {
        View alertWindowLayout = LayoutInflater.from(this).inflate(R.layout.constraintcarpopuwindow, null);
        this.constraintDialog = new AlertDialog.Builder(this, R.style.dateDialogTheme).create();
        Window dialogWindow = this.constraintDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.anim_menu_bottombar); //添加动画
        this.constraintDialog.setCanceledOnTouchOutside(true); //外部点击取消
        this.constraintDialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.constraintDialog.getWindow().getAttributes();
        lp.width = (display.getWidth()); //设置宽度

        this.constraintDialog.setContentView(alertWindowLayout, lp);

        this.kefuNumberLayout = (LinearLayout) alertWindowLayout.findViewById(R.id.ll_kefuNumber);
        this.searchStationText = (TextView) alertWindowLayout.findViewById(R.id.tv_searchstation);
        this.constraintCarText = (TextView) alertWindowLayout.findViewById(R.id.tv_constraintCar);
        this.amountText = (CustomTextView) alertWindowLayout.findViewById(R.id.ctv_amount);
        this.extraAmountText = (CustomTextView) alertWindowLayout.findViewById(R.id.ctv_extraAmount);

        this.kefuNumberLayout.setOnClickListener(this);
        this.searchStationText.setOnClickListener(this);
        this.constraintCarText.setOnClickListener(this);

    }

    /**
     * 把assets里的个性化地图样式文件复制到应用文件目录，并设置为地图样式
     *
     * @param context
     */
    private void copyMapStyleFile(@NonNull Context context) {
        // Copies the asset into app file storage with a single read sized by available(),
        // replacing any older copy, then points the map at the copied path. IO errors are printed
        // and the path is still passed to the map.
        String fileCachePath = null;
        FileOutputStream styleOutputStream = null;
        InputStream assetsStyleInputStream = null;
        try {
            assetsStyleInputStream = context.getAssets().open("style_json.data");
            int styleLength = assetsStyleInputStream.available();
            byte[] byteArray = new byte[styleLength];
            assetsStyleInputStream.read(byteArray);

            fileCachePath = context.getFilesDir().getAbsolutePath();
            File customMapFile = new File(fileCachePath + "/style_json.data");
            if (customMapFile.exists()) {
                customMapFile.delete();
            }

            customMapFile.createNewFile();

            styleOutputStream = new FileOutputStream(customMapFile);
            styleOutputStream.write(byteArray);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (assetsStyleInputStream != null) {
                    assetsStyleInputStream.close();
                }
                if (styleOutputStream != null) {
                    styleOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.aMap.setCustomMapStylePath(fileCachePath + "/style_json.data");
    }


    @Override
    public void onRequestStart() {

    }

    @Override
    public void destroyMarker(@NonNull Marker marker) {
        marker.destroy();
    }

    @Override
    public void onCenterChanged(double x, double y) {
    }

    @Override
    public Marker addMarker(MarkerOptions options) {
        return this.aMap.addMarker(options);
    }

    @Nullable
    @Override
    public Marker getCenterMarker() {
        return (this.centerMarker == null) ? null : this.centerMarker;
    }

    @Override
    public void hideTabLayout() {
        tabLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    public void onRequestEnd() {
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(this, msg);
    }

    /**
     * Launches the intent and replaces the transition with a fade in and fade out.
     */
    @Override
    public void startActivityWithFade(Intent intent) {
        launchActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private DPoint fenceOrigin;//地理围栏原点
    private GeoFenceClient geoFenceClient;
    /**
     * Rider marker in the free state. It is created on the first followed fix, removed when a ride
     * starts, and its position is read by moveCameraAfterCancel.
     */
    private Marker locateToMyLocation;
    private Marker stationMarker;
    /**
     * Null while paused or riding; onResume builds it again in the free state.
     */
    @Nullable
    private LocationHelper markerHelper;
    private RelativeLayout appointmentLayout;
    private CustomTextView timeText;
    /**
     * Dialog helper created in onCreate. The click handlers use it for the usage guide, return,
     * forced-return, lock-tip and service-phone dialogs.
     */
    private AppDialogs confirmDialogHelper;


}
