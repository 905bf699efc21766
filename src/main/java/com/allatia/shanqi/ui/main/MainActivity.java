/*
 * Runs the map home screen of a bike-rental client. It tracks the user on an AMap map, loads
 * nearby bikes or return stations around the map center, and drives the reserve, ride,
 * temporary-lock and return flows against the server. The string GlobalState.orderStatus ("free",
 * "appointed", "cycling", "temporaryLock") picks nearly every branch: free shows a center pin with
 * bike or station markers, appointed shows a countdown panel, and the two ride states show ride
 * figures fed by a ten-second status poll. Location fixes reach onLocationChanged once the map has
 * called activate, camera settles in the listener from initMap trigger reloads, and a marker tap
 * starts an asynchronous walk-route search whose result in onWalkRouteSearched opens the detail
 * panel. Clicks reach onCheckDoubleClick through one shared DoubleClickListener, and every request
 * to ApiUrls signs its parameters with StrUtils.signParams before posting.
 */
package com.allatia.shanqi.ui.main;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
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
import com.allatia.zxing.CaptureActivity;
import com.allatia.shanqi.common.dialog.AppDialogs;
import com.allatia.shanqi.common.dialog.DialogUtils;
import com.allatia.shanqi.common.popup.KefuPopupWindow;
import com.allatia.shanqi.common.service.DownloadService;
import com.allatia.shanqi.common.util.AnalyticsTracker;
import com.allatia.shanqi.common.util.AnimateCallback;
import com.allatia.shanqi.common.util.DensityUtils;
import com.allatia.shanqi.common.util.DoubleClickListener;
import com.allatia.shanqi.common.util.DoubleClickListener2;
import com.allatia.shanqi.common.util.LocationHelper;
import com.allatia.shanqi.common.util.LocationUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.MapRegionDrawer;
import com.allatia.shanqi.common.util.MapStyleUtils;
import com.allatia.shanqi.common.util.SharedPrefUtils;
import com.allatia.shanqi.common.util.SoundPlayer;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ThreadUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.ViewUtils2;
import com.allatia.shanqi.common.util.WalkRouteOverlay;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.common.widget.TabEntity;
import com.allatia.bean.AreaBean;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.http.ApiRequester;
import com.allatia.shanqi.http.HttpClient;
import com.allatia.shanqi.http.callback.CancelableCallback;
import com.allatia.shanqi.model.bean.BikeMarker;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.EndOfTheRideActivity;
import com.allatia.shanqi.ui.login.LoginActivity;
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
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CheckPermissionsActivity implements View.OnClickListener, AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource, RouteSearch.OnRouteSearchListener, DoubleClickListener2 {
    private double lastDistance;
    /**
     * Set true when a bike or station marker is tapped, and cleared by map taps, panel resets and
     * reloads. While it is true the camera-settle listener neither records a new center nor
     * queries, so panning around a displayed route keeps the current selection and markers in
     * place.
     */
    private boolean isMarkerSelected = false;
    /**
     * One-shot recenter request. When true, the next successful fix in onLocationChanged moves the
     * camera to that fix at zoom 17, reloads markers and clears the flag. Code paths that end an
     * order set it back to true so the following fix snaps the map back to the user.
     */
    public boolean followLocation = true;
    /**
     * City name built from reverse geocoding as StrUtils.extractBeforeCity(city or province) plus
     * "市". It is compared with AreaBean.getCity() to choose between the operation and no-operation
     * layouts.
     */
    private String currentCity;
    /**
     * Replaced with a new GeocodeSearch on every reverseGeocode call, so each pending lookup keeps
     * its own listener and callback.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Title of the most recently tapped marker, which is a bike uid on the bike tab and a station
     * id on the station tab. The empty string means nothing is selected, and the appointment
     * button does nothing while it is empty.
     */
    private String selectedBikeId = "";

    /**
     * Markers drawn for the latest nearby-bike response, the nearest one included.
     * destroyBikeMarkers destroys them, and the response handlers clear the list before refilling
     * it. submitAppointment hides every entry except the reserved bike.
     */
    @NonNull
    private List<Marker> bikeMarkerList = new ArrayList<Marker>();
    /**
     * Markers drawn for the latest return-station response, the nearest station included. They are
     * handled in the same destroy-then-clear cycle as bikeMarkerList.
     */
    @NonNull
    private List<Marker> stationMarkerList = new ArrayList<Marker>();
    //标题
    @NonNull
    private String[] tabTitles = {"找单车", "去还车"};
    /**
     * The icon arrays are read by index together with tabTitles in initViews, so all three arrays
     * must keep the same length.
     */
    @NonNull
    private int[] tabSelectedIcons = {R.mipmap.tab_contact_select, R.mipmap.tab_contact_select};
    @NonNull
    private int[] tabUnselectedIcons = {R.mipmap.tab_contact_select, R.mipmap.tab_contact_select};
    //tab数据源
    @NonNull
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
    //guide页面步数
    private static int guideStep = 0;
    private int tabsStep = 0;
    @Nullable
    private PowerManager powerManager = null;
    //区域
    @NonNull
    private List<DPoint> dPointList = new ArrayList<>();
    //区域list
    @NonNull
    private List<AreaBean> serviceAreas = new ArrayList<>();
    /**
     * Guards loadServiceAreas so it runs once per activity instance from onCreate. Each run draws
     * the regions and registers geofences, so a second run would add every area again.
     */
    private boolean cityAreasLoaded = false;
    /**
     * Set by onResume. While location following is off, it makes the next free-state fix run one
     * reverse geocode to refresh the operation or no-operation layout, and is then cleared so
     * later fixes skip the lookup.
     */
    boolean pendingGeocode = false;
    /**
     * Server timestamps in milliseconds from the ride status reply. queryBikingStatus shows
     * (nowTime - getTime) as whole minutes ridden.
     */
    long getTime;
    long nowTime;
    /**
     * Counts down the free reservation time shown in timeText. It is rebuilt by submitAppointment
     * and queryAppointmentStatus, and cancelled on reservation cancel, order end and onDestroy.
     */
    private CountDownTimer appointTimer;
    /**
     * Ride status poller. It is created once, ticks every 10 s over a 60 s span, and restarts
     * itself in onFinish, so it keeps polling until cancelled by an abnormal status or onDestroy.
     */
    private CountDownTimer pollTimer;
    private CountDownTimer unusedTimer;
    /**
     * Makes the refresh icon visible again after the spin and fade. startRefreshAnimation creates
     * it with a 5 s span, and refreshNearbyBikes calls startRefreshAnimation before its own null
     * check. Each start restarts the span, so the icon reappears 5 s after the latest refresh.
     */
    private CountDownTimer refreshTimer;
    /**
     * Coordinates sent as userLockLat and userLockLng when returning a bike. They are copied from
     * GlobalState.nearestLatLng, the latest user fix, or set to 0,0 when no fix exists yet.
     */
    private double lockLatitude;
    private double lockLongitude;
    //双击退出
    private long lastBackPressTime = 0;
    /**
     * Set by moveToMyLocation. The next camera settle in the free state then queries around the
     * new center even if the move was short, and the flag is cleared there.
     */
    private boolean pendingInitialQuery = false;
    /**
     * 0 selects the nearby-bike tab and 1 the return-station tab. Camera settles, map taps,
     * refreshes and route results use it to pick queryNearbyBikes or queryReturnStations.
     */
    private int tabIndex = 0;
    /**
     * True while the station tab is selected. The appointment button does not reserve in this
     * mode.
     */
    private boolean isReturnMode = false;
    boolean orderPolling = false;
    /**
     * Street-level text built from each successful fix. search passes it to the search screen as
     * addressName, and it stays "未知" until the first fix.
     */
    @NonNull
    String currentAddress = "未知";
    /**
     * Whole metres of the last computed walk route, shown in the station dialog.
     */
    @NonNull
    private String walkDistance = "未知";
    /**
     * Address of the tapped station, with everything up to the city cut off by
     * StrUtils.extractAfterCity. It is filled asynchronously after a route result and shown in the
     * station dialog.
     */
    private String pickupAddress = "";
    /**
     * Image URL of the BikeMarker whose uid equals the tapped marker's title. Bike entries carry
     * an empty URL, and station entries carry imagePath from the station reply.
     */
    private String bikeImageUrl = "";
    /**
     * Device type name from payRule.deviceType in the reservation reply. It is only passed to
     * analytics calls and stays null if the reply lacks it.
     */
    private String bikeType;
    /**
     * Set by activate and cleared by deactivate. onLocationChanged ignores every fix while it is
     * null, so it works as the on/off gate for location handling.
     */
    @Nullable
    LocationSource.OnLocationChangedListener locationChangedListener;
    //声明AMapLocationClient类对象
    @Nullable
    AMapLocationClient locationClient;
    /**
     * Camera position from the last settle, or the initial one recorded in onMapLoaded.
     * isCameraMovedFar measures against it, and refreshes and map taps take the center from it. It
     * is updated on every settle, including while a marker is selected.
     */
    private CameraPosition lastCameraPosition;
    @Nullable
    private AMapLocation lastLocation;

    private AMap aMap;
    private MapView mapView;

    //声明mLocationOption对象
    AMapLocationClientOption locationOption;
    private UiSettings uiSettings;
    /**
     * Last marker tapped or whose info window was tapped. onWalkRouteSearched reverse-geocodes its
     * position after the route arrives.
     */
    @Nullable
    private Marker clickedMarker = null;
    //起点
    private LatLonPoint fromPoint;
    //终点
    private LatLonPoint toPoint;
    /**
     * Walk-route planner with this activity as listener, so every calculateWalkRouteAsyn result
     * arrives in onWalkRouteSearched.
     */
    private RouteSearch routeSearch;
    /**
     * Tracks whether the detail panel is slid in, so setBikeDetailVisible animates only on a real
     * change. slideInPanelLocked sets it directly because it slides the panel without going
     * through show.
     */
    private boolean bikeDetailShown = false;
    private ImageView refreshImage;
    private ImageView gotoImage;

    private Animation rotateAnimation;
    /**
     * Route currently drawn on the map. It is removed before a new route is drawn and before every
     * marker reload.
     */
    private WalkRouteOverlay walkRouteOverlay;
    /**
     * Drives the my-location marker while no ride is active. It is created in initMap and
     * onResume, and stopped, detached and set to null in onPause and when a fix arrives during a
     * ride.
     */
    @Nullable
    private LocationHelper locationHelper;
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Every clickable view on this screen gets this listener, and onCheckDoubleClick switches on
     * those same view ids.
     */
    private DoubleClickListener clickHandler;
    private AppDialogs dialogHelper;
    /**
     * Station dialog from the repeat info-window tap, kept so onPause can dismiss it.
     */
    private Dialog dialog;
    private GeoFenceClient geoFenceClient;
    private SharedPreferences.Editor editor;

    /**
     * Created on the first free-state fix and then moved by setPosition on later fixes. It is
     * handed to the LocationHelper, and it is not clickable so taps on it reach the map.
     */
    private Marker myLocationMarker;
    /**
     * Marker with the bike icon placed at the user's fix during a ride. Return-station routes
     * start from its position.
     */
    private Marker bikeMarker;
    /**
     * Bike marker tagged with the "距离最近" snippet. Its info window opens when its scale animation
     * ends and is hidden on later camera settles.
     */
    private Marker nearestBikeMarker;
    /**
     * Station marker tagged with the "最近还车点" snippet. searchNearestStation routes to it from the
     * ride marker.
     */
    private Marker nearestStationMarker;
    /**
     * Marker at the reserved bike's position, drawn by addTargetBikeMarker after the reservation
     * state is restored.
     */
    private Marker bikeStartMarker;
    private Circle rangeCircle;
    /**
     * Pin held at the screen center in the free state, with z-index 200 so it sits above the bike
     * markers. Nearest-bike and nearest-station distances on the station tab are measured from it.
     */
    private Marker centerMarker;
    /**
     * Pin left at centerPosition with z-index 9999 once a route is shown. Closing the route
     * animates the camera back to its position.
     */
    private Marker destinationMarker;

    private View infoWindowView;
    private TextView infoWindowText;
    private View guideOne;
    private View guideTwo;
    private View guideThree;
    private View guideFour;
    private View guideFive;

    private LinearLayout bikeDetailLayout;
    private RelativeLayout appointmentDetailLayout;
    private TextView tipText;
    private CustomTextView timeText;
    private TextView myDistanceText;
    private TextView positionText;
    private CustomTextView detailPriceText;
    private CustomTextView detailElectricityText;
    private CustomTextView detailDistanceText;
    private Button appointmentButton;
    private Button appointmentCancelButton;
    private ImageView kefuImage;
    private LinearLayout kefuLayout;
    private CustomTextView bikingTimeText;
    private CustomTextView bikingMileageText;
    private CustomTextView bikingMoneyText;
    private ImageView bikingGotoImage;
    private LinearLayout bikingReturnLayout;
    private LinearLayout noBikingGotoLayout;
    private LinearLayout operationLayout;
    private LinearLayout noOperationLayout;
    private View decorView;
    private LinearLayout bikingDetailLayout;
    private LinearLayout bikingKefuLayout;
    private ImageView bikingKefuImage;
    private Button useCarButton;
    private Button returnButton1;
    private Button returnButton2;
    private LinearLayout bikingLockLayout;
    private TextView bikingText;
    private Button bikingReturnButton1;
    private Button bikingReturnButton2;
    private TextView appointmentHint;
    private CommonTabLayout tabLayout;
    private LinearLayout tabLayoutContainer;
    private LinearLayout firstTabView;
    private LinearLayout appDistanceLayout;
    private RelativeLayout mainHeadLayout;
    private RelativeLayout rootLayout;
    private Intent personalIntent;
    private Intent messageIntent;
    private TextView carNumberText;
    private boolean unusedFlag = false;
    private ImageView lockHintImage;
    private SoundPool soundPool;
    private int unusedIndex = 1;
    private LinearLayout kefuNumberLayout;
    /**
     * Bottom dialog built by showConstraintDialog when a return is rejected for being outside a
     * parking area. Its buttons dismiss it before acting.
     */
    private AlertDialog constraintDialog;
    private TextView searchStationText;
    private TextView constraintCarText;
    private CustomTextView amountText;
    private CustomTextView extraAmountText;
    /**
     * Reused across queryAppointmentStatus calls. Each call overwrites its sn and sign entries
     * before posting.
     */
    @NonNull
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Parsed entries of the latest bike or station reply, position plus uid plus image URL.
     * onInfoWindowClick looks up the image URL here by marker title.
     */
    @NonNull
    private ArrayList<BikeMarker> bikeMarkers = new ArrayList<>();

    @BindView(R.id.ll_usecar_scanCode)
    LinearLayout mLlUsecarScanCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before initViews, which sets a listener on the bound
        // mLlUsecarScanCode. initViews must run before initBikeDetailViews and initBikingButtons,
        // because it creates clickHandler, which they would otherwise register as null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initViews();
        DialogUtils.showGpsDialog(this);
        initBikeDetailViews();
        initBikingViews();
        initBikingButtons();
        // initMap has to come before restoreAppointedState, whose status query animates the camera
        // and adds markers through aMap.
        initMap(savedInstanceState);
        setupExtras();
        restoreAppointedState();
        // loadServiceAreas draws the regions and creates the geofences whose callback fills
        // serviceAreas. The operation-layout checks have nothing to match until that callback
        // runs.
        if (!cityAreasLoaded) {
            cityAreasLoaded = true;
            loadServiceAreas();

        }
        FlashBikeApplication.getInstance().addActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("onResume");
        mapView.onResume();
        // This class never sets GlobalState.isBound to true. When it is set, onResume stops
        // location following and flies to GlobalState.destLatLng. The camera-settle listener later
        // clears the flag and restores and bounces the center pin.
        if (GlobalState.isBound) {
            followLocation = false;
            isMarkerSelected = false;

            animateToLockedBike();
        }
        // Cleared on every resume. onUseCarClicked sets it to true just before leaving for the
        // unpaid-order screen.
        GlobalState.isLocated = false;
        // 关闭订单详情界面
        if (GlobalState.isShowing) {
            setBikeDetailVisible(false);
            setAppointedLayout(false);

            isMarkerSelected = false;
            followLocation = true;
            GlobalState.isVip = false;
            if (!"cycling".equals(GlobalState.orderStatus) && !"appointed".equals(GlobalState.orderStatus)) {
                updateCenterMarker();
            }
            GlobalState.isShowing = false;
        }
        // Logged-in users split by order state. The free and appointed states restart location
        // tracking and show the map controls, while cycling and temporaryLock switch to the ride
        // panel and start status polling.
        if (GlobalState.isLogin) {
            if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)) {
                refreshImage.setVisibility(View.VISIBLE);
                if (locationHelper != null) {
                    locationHelper.start();
                } else {
                    // onPause sets the helper to null, so resume builds a new one and reattaches
                    // the existing my-location marker. If no fix has arrived yet, the marker is
                    // attached later in onLocationChanged.
                    locationHelper = new LocationHelper(this);
                    if (locationHelper != null) {
                        locationHelper.start();
                        if (locationHelper.getMarker() == null && myLocationMarker != null) {
                            locationHelper.setMarker(myLocationMarker);
                        }
                    }
                }
                pendingGeocode = true;

                // Skipped while a walk route is displayed, so the route's destination pin is not
                // covered by a fresh center pin.
                if (!isRouting) {
                    updateCenterMarker();
                }
                // The tab bar is hidden while a reservation is active and shown in the free state.
                // Checking visibility first avoids redundant layout changes.
                if (!"appointed".equals(GlobalState.orderStatus)) {
                    if (tabLayoutContainer.getVisibility() == View.GONE) {
                        tabLayoutContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tabLayoutContainer.getVisibility() == View.VISIBLE) {
                        tabLayoutContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                // Ride branch. Center-screen controls and the reservation countdown are removed,
                // and the ride figures come from the poller started below.
                if (tabLayoutContainer.getVisibility() == View.VISIBLE) {
                    tabLayoutContainer.setVisibility(View.GONE);
                }
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    operationLayout.setVisibility(View.GONE);
                }
                if (noOperationLayout.getVisibility() == View.VISIBLE) {
                    noOperationLayout.setVisibility(View.GONE);
                }
                followLocation = true;
                if (centerMarker != null){
                    centerMarker.remove();
                }
                if (appointTimer != null) {
                    appointTimer.cancel();
                }
                String cityCode = GlobalState.bikeId;
                setBikeDetailVisible(false);
                showBikingState();
                startOrderPolling(cityCode);
                // temporaryLock shows the resume layout (bikingLockLayout), and cycling shows the
                // return buttons. Both leave the rest of showBikingState in place.
                if (GlobalState.orderStatus.equals("temporaryLock")) {
                    bikingReturnLayout.setVisibility(View.GONE);
                    bikingLockLayout.setVisibility(View.VISIBLE);
                } else {
                    bikingReturnLayout.setVisibility(View.VISIBLE);
                    bikingLockLayout.setVisibility(View.GONE);

                }
            }

        }

        else {
            // Logged-out users are always treated as free. If a reservation panel is still
            // showing, it is torn down and the camera returns to the last destination pin.
            refreshImage.setVisibility(View.VISIBLE);
            if (locationHelper != null) {
                locationHelper.start();
            } else {
                locationHelper = new LocationHelper(this);
                if (locationHelper != null) {
                    locationHelper.start();
                    if (locationHelper.getMarker() == null && myLocationMarker != null) {
                        locationHelper.setMarker(myLocationMarker);
                    }
                }
            }
            pendingGeocode = true;
            GlobalState.orderStatus = "free";
            showFreeState();
            updateCenterMarker();
            if (appointmentDetailLayout.getVisibility() == View.VISIBLE) {
                if (appointTimer != null) {
                    appointTimer.cancel();
                }
                GlobalState.orderStatus = "free";
                GlobalState.isVip = false;
                isMarkerSelected = false;
                setAppointedLayout(false);
                selectedBikeId = "";
                setBikeDetailVisible(false);
                if (destinationMarker!=null){
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationMarker.getPosition(), 17.0F), 1000L, new AnimateCallback());

                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is stopped and dropped here so no location updates drive the marker while
        // paused. onResume always builds a fresh one.
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper.setMarker((Marker) null);
            locationHelper = null;
        }
        mapView.onPause();
        // The station dialog is dismissed on pause. The dialogs opened from other taps are not
        // kept in this field.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        mapView.onDestroy();
        // Tears down the geofences, the location client and all four countdown timers, so no
        // callback touches the views after destruction.
        geoFenceClient.removeGeoFence();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        if (appointTimer != null) {
            appointTimer.cancel();
        }
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (unusedTimer != null) {
            unusedTimer.cancel();
        }
        if (refreshTimer!=null){
            refreshTimer.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        boolean doubleClick = false;
        // Exit needs two presses less than 2000 ms apart. Example: a press at 10000 ms shows the
        // toast, a second at 11500 ms (1500 < 2000) exits, while one at 12500 ms would only toast
        // again and restart the window.
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastBackPressTime < 2000) {
            doubleClick = true;
            lastBackPressTime = currentTime;
        } else {
            lastBackPressTime = currentTime;
        }

        if (!doubleClick) {
            ToastUtils.showShort(this, "再按一次退出闪骑");
        } else {
            super.onBackPressed();
            finish();//退出
        }
    }

    private void initViews() {
        // Must be created before any setOnClickListener(clickHandler) below or in the other init
        // methods.
        clickHandler = new DoubleClickListener(this);
        // 对话弹出框
        dialogHelper = new AppDialogs(this);
        decorView = getWindow().getDecorView();
        tabLayoutContainer = ((LinearLayout) ViewUtils2.findView(decorView, R.id.tablayout));
        refreshImage = ((ImageView) ViewUtils2.findView(decorView, R.id.ivRefresh));
        gotoImage = ((ImageView) ViewUtils2.findView(decorView, R.id.ivGoto));
        kefuImage = ((ImageView) ViewUtils2.findView(decorView, R.id.ivKefu));
        kefuLayout = ((LinearLayout) ViewUtils2.findView(decorView, R.id.ll_kefu));
        findViewById(R.id.ll_mainhead).setOnClickListener(this);
        noBikingGotoLayout = ((LinearLayout) ViewUtils2.findView(decorView, R.id.ll_nobikinggoto));
        mainHeadLayout = ((RelativeLayout) ViewUtils2.findView(decorView, R.id.ll_mainhead));
        operationLayout = ((LinearLayout) ViewUtils2.findView(decorView, R.id.operation));
        noOperationLayout = ((LinearLayout) ViewUtils2.findView(decorView, R.id.nooperation));
        useCarButton = ((Button) ViewUtils2.findView(decorView, R.id.bt_usecar));
        tabLayout = ((CommonTabLayout) ViewUtils2.findView(decorView, R.id.cl_main));
        refreshImage.setOnClickListener(clickHandler);
        kefuImage.setOnClickListener(clickHandler);
        gotoImage.setOnClickListener(clickHandler);
        useCarButton.setOnClickListener(clickHandler);
        operationLayout.setOnClickListener(clickHandler);
        mLlUsecarScanCode.setOnClickListener(clickHandler);

        // Builds one TabEntity per title, pairing each with the icons at the same index.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], tabUnselectedIcons[i], tabSelectedIcons[i]));
        }
        tabLayout.setIndicatorAnimDuration(2000L);
        tabLayout.setFocusableInTouchMode(true);
        tabLayout.setTabData(tabEntities);
        // Only onTabSelect acts. Reselecting the current tab does not reload.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switchTab(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        tabLayout.setCurrentTab(0);
        // First child of the tab layout. Later code re-enables clicks on its child at index 1
        // after a route or appointment attempt.
        firstTabView = (LinearLayout) tabLayout.getChildAt(0);
        // Counter stored under "LookCarStation_frist" that onUseCarClicked increments. At 2 or
        // below the plain use-car button shows, because its first taps open the station guide.
        // Above 2 the scan-code layout replaces it. showFreeState repeats this check.
        if ((Integer) SharedPrefUtils.get(context, "LookCarStation_frist", Integer.valueOf(0)) <= 2) {
            useCarButton.setVisibility(View.VISIBLE);
            mLlUsecarScanCode.setVisibility(View.GONE);
        }else {
            mLlUsecarScanCode.setVisibility(View.VISIBLE);
            useCarButton.setVisibility(View.GONE);
        }
    }

    private void initGuide() {
        guideStep = (Integer) SharedPrefUtils.get(context, "Guidepages", Integer.valueOf(0));
        guideOne = findViewById(R.id.guide_one);
        guideTwo = findViewById(R.id.guide_two);
        guideThree = findViewById(R.id.guide_three);
        guideFour = findViewById(R.id.guide_four);
        guideFive = findViewById(R.id.guide_five);
        if (guideStep == 0) {
            guideOne.setVisibility(View.VISIBLE);
            guideOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideOne.setVisibility(View.GONE);
                    guideTwo.setVisibility(View.VISIBLE);
                    guideStep++;
                }
            });
            guideTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideTwo.setVisibility(View.GONE);
                    guideStep++;
                    SharedPrefUtils.put(context, "Guidepages", Integer.valueOf(guideStep));
                }
            });
        }
    }

    private void setupExtras() {
    }

    private void restoreAppointedState() {
        // Restores a reservation that was active when the activity was created. It hides the tab
        // bar, marks the reservation with isVip, slides the panel in and asks the server for the
        // bike position and remaining free time.
        if ("appointed".equals(GlobalState.orderStatus)) {
            if (tabLayoutContainer.getVisibility() == View.VISIBLE) {
                tabLayoutContainer.setVisibility(View.GONE);
            }
            // isVip is the reservation flag in this class. While true, it blocks marker taps,
            // map-tap resets, manual refresh and far-move reloads.
            GlobalState.isVip = true;
            slideInPanelLocked();
            setAppointedLayout(true);
            queryAppointmentStatus();
        }
    }

    private void initMap(Bundle savedInstanceState) {
        // Started before the map exists. The my-location marker is attached to it later, on the
        // first free-state fix.
        locationHelper = new LocationHelper(this);
        locationHelper.start();
        //找到地图控件
        mapView = ((MapView) findViewById(R.id.map));
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // Registering this activity as the location source makes the map call activate and
        // deactivate, and those calls own the AMapLocationClient.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        uiSettings = aMap.getUiSettings();

        // 无缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        // 比例尺不显示
        uiSettings.setScaleControlsEnabled(false);
        // 缩放时，以地图中心为准
        uiSettings.setGestureScaleByMapCenter(true);
        // 无倾斜角
        uiSettings.setTiltGesturesEnabled(false);
        //禁止显示指南针
        uiSettings.setCompassEnabled(false);
        //禁止地图旋转
        uiSettings.setRotateGesturesEnabled(false);
        // Sets the map logo position. The remaining settings keep the map flat, north-up and
        // zoomed around its center, which the screen-center pin relies on.
        uiSettings.setLogoPosition(0);

        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapClickListener(this);
        //设置地图文字z坐标，使Marker可以浮于文字之上
        aMap.setMapTextZIndex(0);
        // The custom style path is set first and then enabled on the next line.
        setMapStyle(this);
        aMap.setMapCustomEnable(true);
        //路线规划
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        //infowindows
        aMap.setOnInfoWindowClickListener(this);
        // One inflated view is reused for every info window, and its text is set from the marker
        // snippet. A snippet other than the three handled texts leaves the text from the previous
        // window.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            // 定制化Infowindow的样式
            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                String snippetMark = marker.getSnippet();
                if (infoWindowView == null) {
                    infoWindowView = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.info_lately, null);
                    infoWindowText = ((TextView) infoWindowView.findViewById(R.id.tv));
                }

                if ("距离最近".equals(snippetMark)) {
                    infoWindowText.setText("距离最近");
                } else if ("最近还车点".equals(snippetMark)) {
                    infoWindowText.setText("最近还车点");
                } else if ("查看详情".equals(snippetMark)) {
                    infoWindowText.setText("查看详情");
                }

                return infoWindowView;
            }

            // 定制化Infowindow的内容,返回null，采用默认内容
            @Nullable
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // 地图移动监听
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LogUtils.d("移动", "我正在移动！！！！！！");
            }

            @Override
            public void onCameraChangeFinish(@NonNull CameraPosition cameraPosition) {
                // Finishes the fly-to started for GlobalState.isBound in onResume by clearing the
                // flag and restoring and bouncing the center pin.
                if (GlobalState.isBound) {
                    GlobalState.isBound = false;
                    updateCenterMarker();
                    jumpCenterMarker();
                }
                // The center is recorded only when no marker is selected, so tapping a marker and
                // panning its route does not move the query center.
                if (!isMarkerSelected && cameraPosition != null) {
                    centerPosition = cameraPosition.target;
                    centerLatitude = centerPosition.latitude;
                    centerLongitude = centerPosition.longitude;

                    // Queries and service-area checks run only in the free state. Reserved and
                    // riding screens keep their own markers.
                    if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus) && !"appointed".equals(GlobalState.orderStatus)) {
                        // After moveToMyLocation, the first settle always reloads for the current
                        // tab regardless of distance, then clears the request.
                        if (pendingInitialQuery) {
                            if (tabIndex == 0) {
                                queryNearbyBikes(centerLatitude, centerLongitude);
                            } else if (tabIndex == 1) {
                                queryReturnStations(centerLatitude, centerLongitude);
                            }
                            pendingInitialQuery = false;
                        } else {
                            // On an ordinary settle the nearest marker's label is hidden, because
                            // it points at the nearest item relative to the old center.
                            if (tabIndex == 0) {
                                if (nearestBikeMarker != null) {
                                    if (nearestBikeMarker.isInfoWindowShown()) {
                                        nearestBikeMarker.hideInfoWindow();
                                    }
                                }
                            } else if (tabIndex == 1) {
                                if (nearestStationMarker != null) {
                                    if (nearestStationMarker.isInfoWindowShown()) {
                                        nearestStationMarker.hideInfoWindow();
                                    }
                                }
                            }
                        }

                        //判断是否再服务区
                        reverseGeocode(new LatLonPoint(centerLatitude, centerLongitude), new GeocodeCallback() {
                            @Override
                            public void onGeocoded(@NonNull RegeocodeResult regeocodeResult) {
                                // Cities that come back empty fall back to the province name.
                                // Either way the text is cut by extractBeforeCity and given the
                                // "市" suffix so it can be compared with the service area cities.
                                String formatAddress = regeocodeResult.getRegeocodeAddress().getCity();
                                if ("".equals(formatAddress)) {
                                    formatAddress = regeocodeResult.getRegeocodeAddress().getProvince();
                                    currentCity = StrUtils.extractBeforeCity(formatAddress) + "市";
                                } else {
                                    currentCity = StrUtils.extractBeforeCity(formatAddress) + "市";
                                }
                                // Each non-matching area sets the no-operation layout until a
                                // match sets the operation layout and breaks. The end state is
                                // therefore operation only if some area matches, and with no areas
                                // loaded neither layout changes.
                                for (@NonNull Iterator iterator = serviceAreas.iterator(); iterator.hasNext(); ) {
                                    AreaBean areaBean = (AreaBean) iterator.next();
                                    if (areaBean.getCity().equals(currentCity)) {
                                        operationLayout.setVisibility(View.VISIBLE);
                                        noOperationLayout.setVisibility(View.GONE);
                                        break;
                                    } else {
                                        noOperationLayout.setVisibility(View.VISIBLE);
                                        operationLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });

                        // Reloads only when the center moved about 283 m or more since the
                        // previous settle and no reservation is active. The pin bounces and the
                        // refresh icon spins as feedback.
                        if (isCameraMovedFar(cameraPosition) && !GlobalState.isVip) {
                            jumpCenterMarker();
                            refreshImage.setVisibility(View.VISIBLE);
                            startRefreshAnimation();
                            if (tabIndex == 0) {
                                queryNearbyBikes(centerLatitude, centerLongitude);
                            } else if (tabIndex == 1) {
                                queryReturnStations(centerLatitude, centerLongitude);
                            }
                        }

                    }
                }
                // Updated on every settle. Two 200 m pans therefore each compare against the
                // previous settle, and neither one triggers a reload.
                lastCameraPosition = cameraPosition;
            }
        });

        // 地理围栏基本设置
        geoFenceClient = new GeoFenceClient(getApplicationContext());
        geoFenceClient.setActivateAction(3);
        // 地理围栏监听
        geoFenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(@NonNull List<GeoFence> list, int i, String s) {
                if (i == 0){
                    for (int j=0;j<list.size();j++) {
                        serviceAreas.add(new AreaBean(list.get(j).getCenter(),list.get(j).getCustomId()));
                    }
                }
            }
        });

        // 地图加载监听
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                System.out.println(cityAreasLoaded);

                LogUtils.debug("onMapLoaded");
                // Records the starting camera as the baseline for isCameraMovedFar and places the
                // center pin, except during a ride.
                if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)) {

                    lastCameraPosition = aMap.getCameraPosition();
                    updateCenterMarker();
                }
            }
        });
        aMap.setOnMarkerClickListener(this);
    }

    private boolean isCameraMovedFar(@Nullable CameraPosition cameraPosition) {
        // Approximates the ground distance in metres between this settle and the previous one,
        // with 111 km per degree. dx scales the longitude difference by the cosine of the latitude
        // difference. It returns true when the squared distance exceeds 80000, about 283 m.
        // Example: a pure latitude shift of 0.003 gives dy = 333 and 110889 > 80000, so true,
        // while 0.002 gives 222 and 49284, so false. A null position on either side gives false.
        boolean movedFar = false;
        if (cameraPosition != null && lastCameraPosition != null) {
            //获取经纬度距离
            double latDiff = cameraPosition.target.latitude - lastCameraPosition.target.latitude;
            double lngDiff = cameraPosition.target.longitude - lastCameraPosition.target.longitude;
            //经度距离差 * 比例尺
            double dx = 111.0D * lngDiff * Math.cos(latDiff) * 1000.0D;
            double dy = 111.0D * latDiff * 1000.0D;
            double distanceSquared = dx * dx + dy * dy;
            if (distanceSquared > 80000.0D) {
                movedFar = true;
            }
        }

        return movedFar;
    }

    //添加marker
    private void addMyLocationMarker(LatLng latLng) {
        // Created once. Later fixes move it with setPosition, and it is not clickable, so taps
        // fall through to the map.
        if (myLocationMarker == null) {

            myLocationMarker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_me_location))//设置图标样式
                    .anchor(0.5F, 0.5F)//设置锚点
                    .position(latLng)
                    .zIndex(4.0F));
            myLocationMarker.setClickable(false);
        }

    }

    private void addBikeMarker(LatLng latLng) {
        // Added only when the field is null, placing the ride marker at the first position passed
        // in.
        if (bikeMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike));
            options.anchor(0.5F, 0.5F);
            options.position(latLng);
            bikeMarker = aMap.addMarker(options);
            bikeMarker.setClickable(false);
        }
    }

    private void switchTab(int i) {
        // Cancelling both tagged requests prevents a late reply from the previous tab drawing its
        // markers over the new tab.
        OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        //  是找单车
        if (i == 0) {
            isReturnMode = false;
            tabIndex = i;
            refreshNearbyBikes();
        }
        // 还车点
        else if (i == 1) {
            isReturnMode = true;
            tabIndex = i;
            refreshNearbyBikes();
            // Switching to the station tab also logs the currently selected bike id through the
            // analytics tracker.
            AnalyticsTracker.getInstance().trackFindBike(selectedBikeId);
        }

    }

    private void initBikeDetailViews() {
        // 单车显示详情的layout
        bikeDetailLayout = (LinearLayout) findViewById(R.id.layoutBikeDetail);
        //获取视图高度
        int i = DensityUtils.getViewHeight(bikeDetailLayout);
        // 设置y轴移距离
        DensityUtils.setViewTranslationY(bikeDetailLayout, -i);
        appointmentDetailLayout = ((RelativeLayout) findViewById(R.id.carlayoutDetailAppointment));
        detailPriceText = ((CustomTextView) findViewById(R.id.tvDetail01));
        detailElectricityText = ((CustomTextView) findViewById(R.id.tvDetail02));
        detailDistanceText = ((CustomTextView) findViewById(R.id.tvDetail03));
        timeText = ((CustomTextView) findViewById(R.id.tvTime));
        positionText = ((TextView) findViewById(R.id.tvPosition));
        appointmentButton = ((Button) findViewById(R.id.btAppointment));
        appointmentCancelButton = ((Button) findViewById(R.id.btAppointmentCancel));
        appointmentHint = ((TextView) findViewById(R.id.textView4));
        appDistanceLayout = ((LinearLayout) findViewById(R.id.app_distance));
        myDistanceText = ((TextView) findViewById(R.id.my_distance));
        carNumberText = ((TextView) findViewById(R.id.car_number));
        appointmentButton.setOnClickListener(clickHandler);
        appointmentCancelButton.setOnClickListener(clickHandler);
        bikeDetailLayout.setOnClickListener(clickHandler);
    }

    // 初始化正在骑行的下面控件
    private void initBikingViews() {

        bikingText = (TextView) findViewById(R.id.tv_biking);
        bikingTimeText = (CustomTextView) findViewById(R.id.tvBikingDetailTime);
        bikingMileageText = (CustomTextView) findViewById(R.id.tvBikingDetailMileage);
        bikingMoneyText = (CustomTextView) findViewById(R.id.tvBikingDetailMoney);

    }

    private void initBikingButtons() {
        bikingDetailLayout = (LinearLayout) findViewById(R.id.ll_bikingDetail);
        bikingReturnLayout = (LinearLayout) findViewById(R.id.ll_bikingReturn);
        bikingKefuLayout = (LinearLayout) findViewById(R.id.ll_bikingkefu);
        bikingKefuImage = ((ImageView) findViewById(R.id.bikingKefu));
        bikingGotoImage = ((ImageView) findViewById(R.id.bikingGoto));
        returnButton1 = ((Button) findViewById(R.id.bt_Return01));
        returnButton2 = ((Button) findViewById(R.id.bt_Return02));
        bikingReturnButton1 = ((Button) findViewById(R.id.biking_bt_return01));
        bikingReturnButton2 = ((Button) findViewById(R.id.biking_bt_return02));
        bikingLockLayout = (LinearLayout) findViewById(R.id.ll_biking_lock);
        bikingKefuImage.setOnClickListener(clickHandler);
        bikingGotoImage.setOnClickListener(clickHandler);
        returnButton1.setOnClickListener(clickHandler);
        returnButton2.setOnClickListener(clickHandler);
        bikingReturnButton1.setOnClickListener(clickHandler);
        bikingReturnButton2.setOnClickListener(clickHandler);
    }

    private void onUseCarClicked() {
        // 判断用户是否登录
        if(GlobalState.isLogin){
            if(GlobalState.isIdentity){
                if (GlobalState.isDeposit){
                    if (GlobalState.balance >= -0.01) {
                        // 判断用户订单支付状态
                        if (GlobalState.paymentStatus.equals("wait")) {
                            if (!GlobalState.isRefreshing) {
                                Intent intent = new Intent(MainActivity.this, EndOfTheRideActivity.class);
                                startActivity(intent);
                                GlobalState.isLocated = true;
                                MainActivity.this.finish();
                            }
                        } else {
                            // The first three scan attempts (stored 0, 1 and 2) open the station
                            // guide. Later ones go to the camera. Example: a stored 2 opens the
                            // guide and becomes 3, so the next tap reaches showPermissionDialog.
                            int updateInstallTime = (Integer) SharedPrefUtils.get(context, "LookCarStation_frist", Integer.valueOf(0));
                            if(updateInstallTime <=2){
                                updateInstallTime = updateInstallTime + 1;
                                SharedPrefUtils.put(context, "LookCarStation_frist", Integer.valueOf(updateInstallTime));
                                Intent intent = new Intent(this, LookCarStationActivity.class);
                                startActivity(intent);
                            }else {
                                updateInstallTime = updateInstallTime + 1;
                                SharedPrefUtils.put(context, "LookCarStation_frist", Integer.valueOf(updateInstallTime));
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
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, MyWalletActivity.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                }else {
                    startActivity(new Intent(this, RechargeDepositActivity.class));
                }
            }else {
                startActivity(new Intent(this, IdentityAuthenticationActivity.class));
            }
        }else {
            Intent intent = new Intent(this, PersonalNoLoginActivity.class);
            startActivity(intent);
        }
    }

    public void showPermissionDialog() {


        // Without the permission, request code 10010 is used, and onRequestPermissionsResult opens
        // the scanner for that code.
        if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.CAMERA")) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.CAMERA"},
                        10010);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.CAMERA"},
                        10010);
            }
        }else {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivity(intent);
            }

    }

    private void showFreeState() {

        // Free-state controls: map buttons and the use-car or scan entry, chosen by the same guide
        // counter as initViews, with the ride panels hidden. showBikingState sets the mirror
        // image.
        noBikingGotoLayout.setVisibility(View.VISIBLE);
        gotoImage.setVisibility(View.VISIBLE);
        kefuLayout.setVisibility(View.VISIBLE);
        refreshImage.setVisibility(View.VISIBLE);
        if ((Integer) SharedPrefUtils.get(context, "LookCarStation_frist", Integer.valueOf(0)) <= 2) {
            useCarButton.setVisibility(View.VISIBLE);
            mLlUsecarScanCode.setVisibility(View.GONE);
        }else {
            mLlUsecarScanCode.setVisibility(View.VISIBLE);
            useCarButton.setVisibility(View.GONE);
        }
        bikingDetailLayout.setVisibility(View.GONE);
        bikingReturnLayout.setVisibility(View.GONE);
        bikingGotoImage.setVisibility(View.GONE);
        bikingKefuLayout.setVisibility(View.GONE);
        if (tabLayoutContainer.getVisibility() == View.GONE) {
            tabLayoutContainer.setVisibility(View.VISIBLE);
        }

    }

    private void showBikingState() {

        noBikingGotoLayout.setVisibility(View.GONE);
        gotoImage.setVisibility(View.GONE);
        kefuLayout.setVisibility(View.GONE);
        refreshImage.setVisibility(View.GONE);
        mLlUsecarScanCode.setVisibility(View.GONE);
        useCarButton.setVisibility(View.GONE);
        bikingDetailLayout.setVisibility(View.VISIBLE);
        bikingReturnLayout.setVisibility(View.VISIBLE);
        bikingGotoImage.setVisibility(View.VISIBLE);
        bikingKefuLayout.setVisibility(View.VISIBLE);

    }

    private void startOrderPolling(String bindedBikeId) {
        //开启订单轮询的标记为true
        orderPolling = true;
        if (pollTimer == null) {
            pollTimer = new CountDownTimer(60000L, 10000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    queryBikingStatus();
                }

                @Override
                public void onFinish() {
                    pollTimer.start();
                }
            };
        }
        pollTimer.start();
    }

    private void queryBikingStatus() {
        // Only "sn=<order>" goes into the signature list. The sign sent with the request is
        // computed from it, and it stays empty if signing throws.
        String sign = "";
        List<String> list = new ArrayList<>();
        list.add("sn=" + GlobalState.orderSn);
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sn", GlobalState.orderSn);
        params.put("sign", sign);

        OkHttpUtils.post().url(ApiUrls.orderStatusUrl).params(params).addParams("sign", sign).build().execute(new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("resultCode");
                    if ("200".equals(resultCode)) {
                        JSONObject json = jsonObject.getJSONObject("resultContent");
                        String status = json.optString("status");
                        // An "abnormal" status ends the ride on this screen. Polling stops, every
                        // order flag returns to free and bikes are reloaded around the last
                        // recorded center.
                        if ("abnormal".equals(status)) {
                            pollTimer.cancel();
                            setAppointedLayout(false);
                            setBikeDetailVisible(false);
                            showFreeState();
                            GlobalState.paymentStatus = "free";
                            GlobalState.orderStatus = "free";
                            GlobalState.isVip = false;
                            followLocation = true;
                            isMarkerSelected = false;
                            selectedBikeId = "";
                            updateCenterMarker();
                            queryNearbyBikes(centerLatitude, centerLongitude);
                        } else {
                            getTime = json.optLong("getTime");
                            nowTime = json.optLong("nowTime");
                            String bikeId = json.optString("bikeId"); //车辆id
                            double distance = json.optDouble("distance"); //里程
                            int electricity = json.optInt("electricity"); //剩余电量
                            String amount = json.optString("amount");//金额

                            // The bike id from the response is stored in GlobalState.bikeId.
                            GlobalState.bikeId = bikeId;
                            // At 20% charge or less the mileage shown is halved. Example: distance
                            // 3.0 shows "3.0" at 50% and "1.5" at 15%.
                            if (electricity <= 20) {
                                DecimalFormat fnum = new DecimalFormat("0.0");
                                bikingMileageText.setText("" + fnum.format(distance / 2.0));
                            } else {
                                DecimalFormat fnum = new DecimalFormat("0.0");
                                bikingMileageText.setText("" + fnum.format(distance));
                            }
                            bikingMoneyText.setText(amount);
                            bikingText.setText(bikeId);

                            // The subtraction and division are done on longs, so minutes are
                            // truncated before conversion. Example: 150000 ms elapsed gives 2,
                            // shown as "2".
                            double diff = (nowTime - getTime) / (60 * 1000);
                            DecimalFormat fnum = new DecimalFormat("0");
                            bikingTimeText.setText("" + fnum.format(diff));

                            LogUtils.d("骑行中骑行时长", "" + diff);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The map calls this after setLocationSource. The client is created only once, in
        // high-accuracy mode, and deactivate destroys it and sets it to null so the next activate
        // builds a new one.
        locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            //初始化定位
            locationClient = new AMapLocationClient(this);
            //初始化定位参数
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }

    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore any fix that still arrives.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(@Nullable final AMapLocation aMapLocation) {
        // Only successful fixes (error code 0) are handled, and only while the map has activated
        // location.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                LogUtils.debug("onLocationChanged");
                // myLatitude and myLongitude are what moveToMyLocation flies to. They stay 0 until
                // the first successful fix.
                myLatitude = aMapLocation.getLatitude();
                myLongitude = aMapLocation.getLongitude();
                lastLocation = aMapLocation;

                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // GlobalState.nearestLatLng holds the user's latest fix. It supplies the lock
                // coordinates for returns and the 8000 m reservation distance check.
                GlobalState.city = aMapLocation.getCity();
                GlobalState.nearestLatLng = latLng;

                // Address text: city+district+street+number when both street parts exist,
                // city+district when the street is null, and city+district+street when only the
                // number is missing.
                if (aMapLocation.getStreet() != null && aMapLocation.getStreetNum() != null) {
                    currentAddress = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
                } else if (aMapLocation.getStreet() == null) {
                    currentAddress = aMapLocation.getCity() + aMapLocation.getDistrict();
                } else if (aMapLocation.getStreet() != null && aMapLocation.getStreetNum() == null) {
                    currentAddress = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet();
                }

                // First fix after a follow request. It recenters, redraws markers for the current
                // order state and then turns following off.
                if (followLocation) {


                    // This geocodes centerLatitude and centerLongitude as they stand before the
                    // camera move below, so it checks the service area of the previously settled
                    // center.
                    reverseGeocode(new LatLonPoint(centerLatitude, centerLongitude), new GeocodeCallback() {
                        @Override
                        public void onGeocoded(@Nullable RegeocodeResult regeocodeResult) {
                            if (regeocodeResult != null) {


                                String formatAddress = regeocodeResult.getRegeocodeAddress().getCity();
                                // An empty city name means the province is used before the "市"
                                // suffix is added.
                                if ("".equals(formatAddress) && formatAddress != null) {
                                    formatAddress = regeocodeResult.getRegeocodeAddress().getProvince();
                                    currentCity = StrUtils.extractBeforeCity(formatAddress) + "市";
                                } else {
                                    currentCity = StrUtils.extractBeforeCity(formatAddress) + "市";
                                }
                                for (@NonNull Iterator iterator = serviceAreas.iterator(); iterator.hasNext(); ) {
                                    AreaBean areaBean = (AreaBean) iterator.next();
                                    if (areaBean.getCity().equals(currentCity)) {
                                        operationLayout.setVisibility(View.VISIBLE);
                                        noOperationLayout.setVisibility(View.GONE);
                                        break;
                                    } else {
                                        noOperationLayout.setVisibility(View.VISIBLE);
                                        operationLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                    // Cleared before moving the camera, so the settle this move causes and later
                    // fixes do not recenter again.
                    followLocation = false;
                    // moveCamera jumps without animation to zoom 17, tilt 0 and bearing 0, and
                    // that settle runs the camera listener.
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMapLocation.getLatitude(),
                            aMapLocation.getLongitude()), 17.0F, 0.0F, 0.0F)));
                    // The center pin is re-added except while reserved, when updateCenterMarker
                    // would only remove it anyway.
                    if (!"appointed".equals(GlobalState.orderStatus)) {
                        updateCenterMarker();
                    }
                    // Free or reserved: the ride marker gives way to the my-location marker, which
                    // is handed to the helper. Bikes are queried around the fix, and the fix
                    // itself is geocoded for the service-area layout.
                    if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)) {
                        if (bikeMarker != null) {
                            bikeMarker.remove();
                        }
                        addMyLocationMarker(latLng);
                        // locationHelper may be null here. onPause sets it to null, and so does a
                        // ride. onResume attaches the marker when it recreates the helper.
                        if (locationHelper != null) {
                            locationHelper.setMarker(myLocationMarker);
                        }
                        queryNearbyBikes(myLatitude, myLongitude);

                       reverseGeocode(new LatLonPoint(latLng.latitude,latLng.longitude), new GeocodeCallback() {
                           @Override
                           public void onGeocoded(@NonNull RegeocodeResult regeocodeResult) {
                               // 获取当前位置所在的省市
                               String formatAddress = regeocodeResult.getRegeocodeAddress().getCity();
                               if ("".equals(formatAddress)){
                                   formatAddress = regeocodeResult.getRegeocodeAddress().getProvince();
                                   currentCity = StrUtils.extractBeforeCity(formatAddress)+"市";
                               }else {
                                   currentCity = StrUtils.extractBeforeCity(formatAddress)+"市";
                               }

                               for (@NonNull Iterator iterator = serviceAreas.iterator(); iterator.hasNext(); ) {
                                   AreaBean areaBean = (AreaBean) iterator.next();
                                   if (areaBean.getCity().equals(currentCity)) {
                                       operationLayout.setVisibility(View.VISIBLE);
                                       noOperationLayout.setVisibility(View.GONE);
                                       break;
                                   }else {
                                       noOperationLayout.setVisibility(View.VISIBLE);
                                       operationLayout.setVisibility(View.GONE);
                                   }
                               }
                           }
                       });
                    } else {
                        // During a ride the helper is stopped so it no longer drives the
                        // my-location marker. That marker is removed, the ride marker takes the
                        // fix, and return stations load around it.
                        if (locationHelper != null) {
                            locationHelper.stop();
                            locationHelper.setMarker((Marker) null);
                            locationHelper = null;
                        }
                        if (rangeCircle!=null){
                            rangeCircle.remove();
                        }
                        if (myLocationMarker!=null){
                            myLocationMarker.remove();
                        }
                        addBikeMarker(latLng);
                        queryReturnStations(myLatitude, myLongitude);
                    }
                } else {
                    // Following is off. In the free or reserved state the fix just moves the
                    // my-location marker, plus one geocode right after a resume.
                    if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)) {
                        if (myLocationMarker != null) {
                            myLocationMarker.setPosition(latLng);
                        }
                        if (pendingGeocode) {
                            reverseGeocode(new LatLonPoint(latLng.latitude,latLng.longitude), new GeocodeCallback() {
                                @Override
                                public void onGeocoded(@NonNull RegeocodeResult regeocodeResult) {
                                    // 获取当前位置所在的省市
                                    String formatAddress = regeocodeResult.getRegeocodeAddress().getCity();
                                    if ("".equals(formatAddress)){
                                        formatAddress = regeocodeResult.getRegeocodeAddress().getProvince();
                                        currentCity = StrUtils.extractBeforeCity(formatAddress)+"市";
                                    }else {
                                        currentCity = StrUtils.extractBeforeCity(formatAddress)+"市";
                                    }
                                    for (@NonNull Iterator iterator = serviceAreas.iterator(); iterator.hasNext(); ) {
                                        AreaBean areaBean = (AreaBean) iterator.next();
                                        if (areaBean.getCity().equals(currentCity)) {
                                            operationLayout.setVisibility(View.VISIBLE);
                                            noOperationLayout.setVisibility(View.GONE);
                                            break;
                                        }else{
                                            noOperationLayout.setVisibility(View.VISIBLE);
                                            operationLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });

                            pendingGeocode = false;
                        }
                    } else {
                        // During a ride the ride marker follows the fix, and stations reload only
                        // after moving more than 500 m from the previous fix. Example: 600 m
                        // reloads, 400 m does not.
                        if (bikeMarker != null) {
                            bikeMarker.setPosition(latLng);
                        }

                        if (AMapUtils.calculateLineDistance(GlobalState.currentLatLng, latLng) > 500.0F) {
                            queryReturnStations(latLng.latitude, latLng.longitude);
                        }
                    }
                }
                // Every successful fix overwrites the current, origin and destination positions
                // with the user location. That is why currentLatLng still holds the previous fix
                // during the 500 m check above.
                GlobalState.currentLatLng = latLng;
                GlobalState.originLatLng = latLng;
                GlobalState.destLatLng = latLng;
            } else {
                // Failed fixes are only logged with their error code and message. No state or
                // marker changes.
                LogUtils.d("定位失败", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onInfoWindowClick(@NonNull final Marker marker) {
        clickedMarker = marker;
        // Finds the image of the tapped item by matching its uid to the marker title. When nothing
        // matches, the previous image URL is kept.
        for (BikeMarker bikeMarker1 : bikeMarkers) {
            if (bikeMarker1.getUid().equals(marker.getTitle())) {
                bikeImageUrl = bikeMarker1.getImgUrl();
                break;
            }
        }
        if (marker != null) {
            // A tap on the info window of the marker recorded in lastClickedPosition (compared
            // with ==) opens the station dialog once its snippet reads "查看详情". Any other marker
            // becomes the new selection and starts route planning.
            if (marker.getPosition() == lastClickedPosition) {
                if ("查看详情".equals(marker.getSnippet())) {
                    dialog = dialogHelper.showStationDialog(walkDistance, pickupAddress, bikeImageUrl);
                }
            } else {
                lastClickedPosition = marker.getPosition();
                LogUtils.d("marker点击事件", "" + marker.toString());

                // Ignored while a reservation is active, so the reserved bike's screen cannot be
                // replaced by another route.
                if (!GlobalState.isVip) {
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.removeFromMap();
                    }
                    isMarkerSelected = true;
                    selectedBikeId = marker.getTitle();

                    // During a ride, routes start at the ride marker. The first tap turns the
                    // label into "查看详情", and a tap on that label opens the station dialog.
                    if ("cycling".equals(GlobalState.orderStatus) || "temporaryLock".equals(GlobalState.orderStatus)) {
                        if (bikeMarker != null) {
                            fromPoint = new LatLonPoint(bikeMarker.getPosition().latitude, bikeMarker.getPosition().longitude);
                        }
                        if ("查看详情".equals(marker.getSnippet())) {
                            dialogHelper.showStationDialog(walkDistance, pickupAddress, bikeImageUrl);
                        } else {
                            marker.setSnippet("查看详情");
                            marker.showInfoWindow();
                        }
                    } else {
                        // On the station tab the first tap relabels the station, and tapping the
                        // relabelled window shows the dialog and returns without planning again.
                        if (tabIndex == 1) {
                            if ("查看详情".equals(marker.getSnippet())) {
                                dialogHelper.showStationDialog(walkDistance, pickupAddress, bikeImageUrl);
                                return;
                            }
                            marker.setSnippet("查看详情");
                            marker.showInfoWindow();
                        }
                        // In the free state the route starts at the recorded map center, where the
                        // center pin is put back.
                        centerMarker.setPosition(centerPosition);
                        fromPoint = new LatLonPoint(centerLatitude, centerLongitude);
                    }
                    if (marker != null) {
                        toPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                    }

                    // isRouting tells map taps and onResume that a route is on screen. The loading
                    // text is hidden again in onWalkRouteSearched.
                    isRouting = true;
                    showLoading("规划中");
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);
                    RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                    routeSearch.calculateWalkRouteAsyn(query);

                }
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /// 路径规划的回调
    @Override
    public void onWalkRouteSearched(@NonNull WalkRouteResult walkRouteResult, int resultCode) {
        // The loading indicator is cleared before the failure check, so a failed or empty search
        // still removes it and leaves the previous markers as they were.
        hideLoading();
        if (resultCode != AMapException.CODE_AMAP_SUCCESS || walkRouteResult == null
                || walkRouteResult.getPaths() == null || walkRouteResult.getPaths().isEmpty()) {
            return;
        }
        // During a ride, only the station address for the dialog is fetched, through
        // ThreadUtils.runOnMainThread.
        if ("cycling".equals(GlobalState.orderStatus) || "temporaryLock".equals(GlobalState.orderStatus)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (clickedMarker != null) {
                        if (clickedMarker.getPosition() != null) {
                            reverseGeocode(new LatLonPoint(clickedMarker.getPosition().latitude, clickedMarker.getPosition().longitude), new GeocodeCallback() {

                                @Override
                                public void onGeocoded(@NonNull RegeocodeResult regeocodeResult) {
                                    String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                    pickupAddress = StrUtils.extractAfterCity(formatAddress);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // On the bike tab a route result opens the bike detail panel, loads the price, charge
            // and range, and writes the bike's street address into positionText.
            if (tabIndex == 0) {
                setAppointedLayout(false);
                setBikeDetailVisible(true);
                queryBikeDetail();
                if (clickedMarker != null) {
                    if (clickedMarker.getPosition() != null) {
                        reverseGeocode(new LatLonPoint(clickedMarker.getPosition().latitude, clickedMarker.getPosition().longitude), new GeocodeCallback() {

                            @Override
                            public void onGeocoded(@NonNull RegeocodeResult regeocodeResult) {
                                String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                positionText.setText(StrUtils.extractAfterCity(formatAddress));
                            }
                        });
                    }
                }
            } else if (tabIndex == 1) {
                // On the station tab only the station address is fetched, for the dialog shown on
                // the next tap.
                if (clickedMarker != null) {
                    if (clickedMarker.getPosition() != null) {
                        reverseGeocode(new LatLonPoint(clickedMarker.getPosition().latitude, clickedMarker.getPosition().longitude), new GeocodeCallback() {
                            @Override
                            public void onGeocoded(@NonNull RegeocodeResult regeocodeResult) {
                                String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                pickupAddress = StrUtils.extractAfterCity(formatAddress);
                            }
                        });
                    }
                }
            }

        }

        // Outside a reservation the old route is removed, and in the free state the center pin is
        // swapped for a fixed destination pin at the query center.
        if (!GlobalState.isVip) {

            if (walkRouteOverlay != null) {
                walkRouteOverlay.removeFromMap();
            }

            if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)) {
                if (centerMarker != null) {
                    centerMarker.remove();
                }
                updateDestinationMarker();
            }

        }

        // Only the first path is drawn and measured.
        WalkPath walkPath = walkRouteResult.getPaths().get(0);

        if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)) {
            // Distance is cast to whole metres, so 356.8 shows as "356". The panel text changes
            // only outside a ride, while walkDistance always updates.
            myDistanceText.setText("" + (int) walkPath.getDistance());

        }
        walkDistance = "" + (int) walkPath.getDistance();
        //绘制路线
        walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
        walkRouteOverlay.addToMap();
        walkRouteOverlay.zoomToSpan();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {

        clickedMarker = marker;
        // Only a marker different from the last recorded one starts planning. A repeated tap waits
        // for onMapClick to clear lastClickedPosition.
        if (marker.getPosition() != lastClickedPosition) {
            lastClickedPosition = marker.getPosition();
            LogUtils.d("marker点击事件", "" + marker.toString());
            if (!GlobalState.isVip) {
                isMarkerSelected = true;
                selectedBikeId = marker.getTitle();
                isRouting = true;
                // Riding: the station is relabelled and the route starts at the ride marker. Free:
                // stations are relabelled on the station tab only, and the route starts at the
                // center pin moved back to the recorded center.
                if ("cycling".equals(GlobalState.orderStatus) || "temporaryLock".equals(GlobalState.orderStatus)) {
                    marker.setSnippet("查看详情");
                    marker.showInfoWindow();
                    if (bikeMarker != null) {
                        fromPoint = new LatLonPoint(bikeMarker.getPosition().latitude, bikeMarker.getPosition().longitude);
                    }
                } else {
                    if (tabIndex == 1) {
                        marker.setSnippet("查看详情");
                        marker.showInfoWindow();
                    }
                    centerMarker.setPosition(centerPosition);
                    if (centerMarker != null) {
                        fromPoint = new LatLonPoint(centerMarker.getPosition().latitude, centerMarker.getPosition().longitude);
                    }
                }
                toPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                showLoading("规划中...");
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                //异步路径规划
                routeSearch.calculateWalkRouteAsyn(query);

            }
        }
        // Returning true marks the click as handled, so the map's own marker-click handling does
        // not run and info windows open only where showInfoWindow is called.
        return true;
    }

    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        // Clearing the last position lets the same marker start a new route after any map tap.
        lastClickedPosition = null;
        LogUtils.d("地图单机事件", "" + latLng.toString());
        // The query center resets to the last settled camera, so following reloads use the area on
        // screen.
        if (lastCameraPosition != null && lastCameraPosition.target != null) {
            centerPosition = lastCameraPosition.target;
            centerLatitude = centerPosition.latitude;
            centerLongitude = centerPosition.longitude;

        }
        // During a ride a map tap closes the route, flies back to the user at zoom 17 and reloads
        // stations there.
        if ("cycling".equals(GlobalState.orderStatus) || "temporaryLock".equals(GlobalState.orderStatus)) {
            if (isRouting) {
                isRouting = false;
                if (GlobalState.currentLatLng != null) {
                    AnimateCallback animateCallback = new AnimateCallback();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GlobalState.currentLatLng, 17.0F), 1000L, animateCallback);
                    queryReturnStations(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
                }
            }
        }
        else if (!GlobalState.isVip) {
            // Free state: a tap closes any open route, returns the camera to the destination pin,
            // restores the center pin and reloads the tab's items. queryNearbyBikes and
            // queryReturnStations remove the route overlay themselves.
            if (tabIndex == 0) {
                System.out.println(bikeDetailLayout.getHeight()+"mainactivity");
                firstTabView.getChildAt(1).setClickable(true);

                if (isRouting) {
                    setBikeDetailVisible(false);
                    isMarkerSelected = false;
                    isRouting = false;
                    if (destinationMarker != null) {
                        AnimateCallback animateCallback = new AnimateCallback();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationMarker.getPosition(), 17.0F), 1000L, animateCallback);
                    }
                    updateCenterMarker();
                    queryNearbyBikes(centerLatitude, centerLongitude);
                }


            } else if (tabIndex == 1) {
                if (isRouting) {
                    isMarkerSelected = false;
                    isRouting = false;
                    if (destinationMarker != null) {
                        AnimateCallback animateCallback = new AnimateCallback();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationMarker.getPosition(), 17.0F), 1000L, animateCallback);
                    }
                    updateCenterMarker();
                    queryReturnStations(centerLatitude, centerLongitude);
                }

            }

        }
    }

    private void loadServiceAreas() {
        // The request and its signature carry the fixed pair city1=123 for every call.
        List<String> list = new ArrayList<>();
        list.add("city1=" + "123");
        String sign = "";
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.cityAreasUrl)
                .addParams("city1",  "123")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println(e);
                    }

                    public void handleResponse(String response, int id) {
                        System.out.println(response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("resultContent");
                            // Each area's "vertexes" is "lat,lng;lat,lng;...". For example
                            // "30.1,120.2;30.2,120.3" yields two DPoints, which are drawn as a
                            // region and registered as a geofence whose custom id is the city.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                List<DPoint> areaPoints = new ArrayList<>();
                                JSONObject areaJson = jsonArray.getJSONObject(i);
                                String city=areaJson.optString("city");
                                // getString throws when "district" is missing. The single catch
                                // outside the loop then stops all remaining areas, while earlier
                                // ones stay drawn and registered.
                                areaJson.getString("district");
                                areaJson.optString("name");
                                String[] vertexes = areaJson.optString("vertexes").split(";");
                                for (int j = 0; j < vertexes.length; j++) {
                                    String[] strings = vertexes[j].split(",");
                                    double latitude = Double.parseDouble(strings[0]);
                                    double longitude = Double.parseDouble(strings[1]);
                                    areaPoints.add(new DPoint(latitude, longitude));
                                }
                                MapRegionDrawer.drawRegion(aMap, MainActivity.this, areaPoints);
                                geoFenceClient.addGeoFence(areaPoints, city);
                            }
                        } catch (Exception e) {

                        }

                    }
                });


    }

    @Override
    public void onClick(@NonNull View v) {
        v.getId();
    }

    private void forceReturnBike(double lat, double lon) {
        // Signature and request both carry the order number plus the user's lock latitude and
        // longitude.
        List<String> list = new ArrayList<String>();
        list.add("sn=" + GlobalState.orderSn);
        list.add("userLockLat=" + lat);
        list.add("userLockLng=" + lon);
        String sign = "";
        try {
            sign = StrUtils.signParams(list);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url(ApiUrls.forceReturnUrl)
                .addParams("sn", GlobalState.orderSn)
                .addParams("userLockLat", "" + lat)
                .addParams("userLockLng", "" + lon)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.d("强制还车", "" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String resultMsg = json.getString("resultMsg");
                            String resultCode = json.getString("resultCode");
                            // The constraint dialog is dismissed first, whatever the result code.
                            if (constraintDialog.isShowing()) {
                                dismissConstraintDialog();
                            }
                            // 正常还车
                            if ("200".equals(resultCode)) {
                                // Code 200: the return is accepted. Sound and toast come first,
                                // then every ride figure is read. A missing field throws into the
                                // catch before navigation, so the screen would stay.
                                SoundPlayer.getInstance().playReturnCar();
                                GlobalState.paymentStatus = "free";
                                GlobalState.isPaid = false;
                                ToastUtils.showShort(MainActivity.this, resultMsg);
                                JSONObject jsonObject = json.getJSONObject("resultContent");
                                String sn = jsonObject.getString("sn");
                                double distance = jsonObject.getDouble("distance");
                                String minutes = jsonObject.getString("minutes");
                                String couponCode = jsonObject.getString("couponCode");
                                String couponName = jsonObject.getString("couponName");
                                String couponAmount = jsonObject.getString("couponAmount");
                                String extraAmount = jsonObject.getString("extraAmount");
                                String bikeAmount = jsonObject.getString("bikeAmount");
                                double memberBalance = jsonObject.getDouble("memberBalance");
                                String payAmount = jsonObject.getString("payAmount");
                                //跳转到支付界面
                                GlobalState.orderSn = sn;
                                GlobalState.orderStatus = "free";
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
                                finish();
                                AnalyticsTracker.getInstance().trackReturnBike("Y", "" + bikeAmount);
                            }
                            // 没有正在进行的订单，调到首页
                            else if ("400".equals(resultCode)) {
                                // Code 400 means no order is open. The screen returns to the free
                                // state and reloads bikes around the center.
                                GlobalState.orderStatus = "free";
                                GlobalState.paymentStatus = "free";
                                ToastUtils.showShort(getApplicationContext(), "该订单已结束");
                                showFreeState();

                                if (appointTimer != null) {
                                    appointTimer.cancel();
                                }

                                GlobalState.isVip = false;
                                isMarkerSelected = false;
                                followLocation = true;
                                setAppointedLayout(false);
                                selectedBikeId = "";
                                setBikeDetailVisible(false);
                                if (destinationMarker != null) {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationMarker.getPosition(), 17.0F), 1000L, new AnimateCallback());
                                }

                                updateCenterMarker();
                                queryNearbyBikes(centerLatitude, centerLongitude);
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

    private void searchNearestStation() {

        // Needs both the ride marker and a nearest station from the last station reply. Otherwise
        // a toast explains the failure.
        if (bikeMarker != null && nearestStationMarker != null) {
            if (bikeMarker.getPosition() != null && nearestStationMarker.getPosition() != null) {
                dismissConstraintDialog();
                fromPoint = new LatLonPoint(bikeMarker.getPosition().latitude, bikeMarker.getPosition().longitude);
                toPoint = new LatLonPoint(nearestStationMarker.getPosition().latitude, nearestStationMarker.getPosition().longitude);
                // The route is planned straight from the ride marker to the nearest station, and
                // its label is switched to "查看详情" so the next window tap can open the dialog.
                lastClickedPosition = new LatLng(nearestStationMarker.getPosition().latitude, nearestStationMarker.getPosition().longitude);
                nearestStationMarker.setSnippet("查看详情");
                nearestStationMarker.showInfoWindow();

                showLoading("规划中...");
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                routeSearch.calculateWalkRouteAsyn(query);
            } else {
                ToastUtils.showShort(this, "路线规划失败，请稍后重试");
            }
        } else {
            ToastUtils.showShort(this, "附近无最近站点！");
        }
    }

    private void temporaryLock() {
        // Posts to temporaryLockUrl, and on success sets the order back to "cycling" with the
        // return buttons. onCheckDoubleClick calls it only from the resume button while the order
        // is in "temporaryLock".
        showLoading("临时开锁中....");
        List<String> list = new ArrayList<>();
        list.add("sn=" + GlobalState.orderSn);
        String sign = "";

        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url(ApiUrls.temporaryLockUrl)
                .addParams("sn", GlobalState.orderSn)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
                        hideLoading();
                        returnButton1.setEnabled(true);
                        AnalyticsTracker.getInstance().trackTempLock("N");
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.d("临时还车", "" + response);
                        try {

                            JSONObject json = new JSONObject(response);
                            String resultMsg = json.getString("resultMsg");
                            String resultCode = json.getString("resultCode");
                            ToastUtils.showShort(MainActivity.this, resultMsg);
                            // Code 200 resumes riding; 400 means the order already ended, so the
                            // screen resets to free and flies home. Every branch logs the outcome
                            // to analytics.
                            if ("200".equals(resultCode)) {
                                SoundPlayer.getInstance().playTempUnlock();
                                GlobalState.orderStatus = "cycling";
                                showBikingState();
                                bikingLockLayout.setVisibility(View.GONE);
                                bikingReturnLayout.setVisibility(View.VISIBLE);
                                AnalyticsTracker.getInstance().trackTempLock("Y");
                            } else if ("400".equals(resultCode)) {
                                GlobalState.orderStatus = "free";
                                GlobalState.paymentStatus = "free";
                                followLocation = true;

                                showFreeState();
                                moveToMyLocation();
                                AnalyticsTracker.getInstance().trackTempLock("N");
                            } else {
                                AnalyticsTracker.getInstance().trackTempLock("N");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block always clears loading and re-enables
                            // returnButton1, which the caller disabled to block repeated presses.
                            hideLoading();
                            returnButton1.setEnabled(true);
                        }
                    }
                });
    }

    private void temporaryOpen() {
        // Posts to temporaryOpenUrl, and on success moves the order to "temporaryLock", swapping
        // the return buttons for the resume layout. It is called from bt_Return01 while cycling.
        showLoading("临时锁车中....");
        List<String> list = new ArrayList<>();
        list.add("sn=" + GlobalState.orderSn);
        String sign = "";

        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url(ApiUrls.temporaryOpenUrl)
                .addParams("sn", GlobalState.orderSn)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
                        hideLoading();
                        returnButton1.setEnabled(true);
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.d("临时锁车", "" + response);
                        try {

                            JSONObject json = new JSONObject(response);
                            String resultMsg = json.getString("resultMsg");
                            String resultCode = json.getString("resultCode");
                            if ("200".equals(resultCode)) {
                                SoundPlayer.getInstance().playTempLock();
                                GlobalState.orderStatus = "temporaryLock";
                                showBikingState();
                                bikingLockLayout.setVisibility(View.VISIBLE);
                                bikingReturnLayout.setVisibility(View.GONE);
                                ToastUtils.showShort(MainActivity.this, resultMsg);
                            } else if ("400".equals(resultCode)) {
                                // Code 400 means the order ended on the server, so the screen
                                // returns to the free state and flies to the user.
                                GlobalState.orderStatus = "free";
                                GlobalState.paymentStatus = "free";
                                ToastUtils.showShort(MainActivity.this, "该订单已结束");
                                followLocation = true;
                                showFreeState();
                                moveToMyLocation();
                            } else {
                                ToastUtils.showShort(MainActivity.this, resultMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hideLoading();
                            returnButton1.setEnabled(true);
                        }
                    }
                });
    }

    private void returnBike() {
        showLoading("还车中...");
        // Uses the latest user fix as the lock point, or 0,0 when there is none.
        if (GlobalState.nearestLatLng != null) {
            lockLatitude = GlobalState.nearestLatLng.latitude;
            lockLongitude = GlobalState.nearestLatLng.longitude;
        } else {
            lockLatitude = 0D;
            lockLongitude = 0D;
        }
        List<String> list = new ArrayList<String>();
        // The signature list order is sn, longitude, latitude, and the same values go in as
        // request parameters.
        list.add("sn=" + GlobalState.orderSn);
        list.add("userLockLng=" + lockLongitude);
        list.add("userLockLat=" + lockLatitude);
        String sign = "";
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.returnBikeUrl)
                .addParams("sn", GlobalState.orderSn)
                .addParams("userLockLng", "" + lockLongitude)
                .addParams("userLockLat", "" + lockLatitude)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
                        AnalyticsTracker.getInstance().trackReturnBike("N", "失败");
                        hideLoading();
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.d("还车", "" + response);

                        try {
                            JSONObject json = new JSONObject(response);
                            String resultCode = json.getString("resultCode");
                            String resultMsg = json.getString("resultMsg");
                            ToastUtils.showShort(MainActivity.this, resultMsg);
                            //还在停车范围外
                            if ("100".equals(resultCode)) {

                                // Code 100 means the bike is outside a parking area. The dialog
                                // offers the nearest station, support or a forced return, and
                                // shows the amount and extra amount.
                                JSONObject jsonObject = json.getJSONObject("resultContent");
                                Double amount = jsonObject.getDouble("amount");
                                Double extraAmount = jsonObject.getDouble("extraAmount");
                                // The dialog must be built first, because it inflates and assigns
                                // amountText and extraAmountText. Formatting "0.0" shows 5 as
                                // "5.0" and 1.26 as "1.3".
                                showConstraintDialog();

                                amountText.setText("" + new DecimalFormat("0.0").format(amount));
                                extraAmountText.setText("" + new DecimalFormat("0.0").format(extraAmount));

                            }
                            // 在停车范围内还车
                            else if ("200".equals(resultCode)) {
                                // Code 200 means a normal return. The ride figures are forwarded
                                // to the payment screen, which replaces this one. Code 300 leaves
                                // everything unchanged.
                                GlobalState.paymentStatus = "free";
                                GlobalState.isPaid = false;
                                SoundPlayer.getInstance().playReturnCar();
                                JSONObject jsonObject = json.getJSONObject("resultContent");
                                String sn = jsonObject.getString("sn");
                                double banlance = jsonObject.getDouble("balance");
                                double distance = jsonObject.getDouble("distance");
                                String minutes = jsonObject.getString("minutes");
                                String couponCode = jsonObject.getString("couponCode");
                                String couponName = jsonObject.getString("couponName");
                                String couponAmount = jsonObject.getString("couponAmount");
                                String bikeAmount = jsonObject.getString("bikeAmount");
                                double memberBalance = jsonObject.getDouble("memberBalance");
                                String payAmount = jsonObject.getString("payAmount");


                                //跳转到支付界面
                                GlobalState.orderSn = sn;
                                GlobalState.orderStatus = "free";
                                AnalyticsTracker.getInstance().trackReturnBike("Y", bikeAmount);
                                Intent intent = new Intent(MainActivity.this, EndOfTheRideActivity.class);
                                intent.putExtra("sn", sn);
                                intent.putExtra("couponAmount", couponAmount);
                                intent.putExtra("couponCode", couponCode);
                                intent.putExtra("couponName", couponName);
                                intent.putExtra("minutes", minutes);
                                intent.putExtra("balance", banlance);
                                intent.putExtra("distance", distance);
                                intent.putExtra("bikeAmount", bikeAmount);
                                intent.putExtra("memberBalance", memberBalance);
                                intent.putExtra("payAmount", payAmount);
                                startActivity(intent);
                                finish();
                            }
                            // 没有正在进行中的订单，调到首页
                            else if ("400".equals(resultCode)) {
                                // Code 400 means no open order. The screen resets to free and
                                // reloads bikes around the current center.
                                AnalyticsTracker.getInstance().trackReturnBike("Y", "失败");
                                GlobalState.orderStatus = "free";
                                GlobalState.paymentStatus = "free";
                                showFreeState();
                                followLocation = true;
                                if (appointTimer != null) {
                                    appointTimer.cancel();
                                }
                                GlobalState.orderStatus = "free";
                                GlobalState.isVip = false;
                                isMarkerSelected = false;
                                setAppointedLayout(false);
                                selectedBikeId = "";
                                setBikeDetailVisible(false);
                                if (destinationMarker != null) {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationMarker.getPosition(), 17.0F), 1000L, new AnimateCallback());
                                }
                                updateCenterMarker();
                                queryNearbyBikes(centerLatitude, centerLongitude);
                            }
                            else if ("300".equals(resultCode)) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hideLoading();
                        }
                    }
                });
    }

    private void moveToMyLocation() {
        // The forced query makes the settle after this animation reload around the user even if
        // the camera moved only a short way.
        pendingInitialQuery = true;
        followLocation = false;
        isMarkerSelected = false;

        // In the free state any route, destination pin and reserved-bike marker are cleared and
        // the center pin is rebuilt before flying.
        if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus) && !"appointed".equals(GlobalState.orderStatus)) {
            setBikeDetailVisible(false);

            if (walkRouteOverlay != null) {
                walkRouteOverlay.removeFromMap();
            }

            if (destinationMarker != null) {
                destinationMarker.remove();
            }

            if (bikeStartMarker != null) {
                bikeStartMarker.remove();
            }

            updateCenterMarker();
        }

        // Flies to the last successful fix, or to 0,0 if none has arrived yet.
        LatLng latLng = new LatLng(myLatitude, myLongitude);
        AnimateCallback animateCallback = new AnimateCallback();
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F), 1500L, animateCallback);
    }

    private void animateToLockedBike() {

        // Closes the detail panel and flies to GlobalState.destLatLng, which onLocationChanged
        // sets to each successful fix.
        setBikeDetailVisible(false);

        AnimateCallback animateCallback = new AnimateCallback();
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GlobalState.destLatLng, 17.0F), 2000L, animateCallback);
    }

    /**
     * Map center used for queries, pin placement and route starts. It is updated on settles
     * without a selection, on map taps and on refreshes.
     */
    private LatLng centerPosition;     //地图中心点
    /**
     * Camera target read in updateCenterMarker when it places the pin.
     */
    private LatLng cameraCenter;//移动到的中心点
    private double centerLatitude;
    private double centerLongitude;
    private double myLatitude;
    private double myLongitude;
    @Nullable
    private DPoint lastDPoint;
    private KefuPopupWindow kefuPopupWindow;

    /**
     * True from a marker tap or route request until a map tap closes the route.
     */
    private boolean isRouting = false;
    private LatLng lastBikePosition;
    /**
     * Position of the last tapped marker, or null after a map tap. The appointment distance check
     * and the reservation marker filter also use it.
     */
    @Nullable
    private LatLng lastClickedPosition;

    private void refreshNearbyBikes() {

        followLocation = false;
        isMarkerSelected = false;
        // lastCameraPosition is set in onMapLoaded or on the first settle. Until then there is
        // no center to reload around.
        if (lastCameraPosition != null && lastCameraPosition.target != null) {
            centerPosition = lastCameraPosition.target;
            centerLatitude = centerPosition.latitude;
            centerLongitude = centerPosition.longitude;
            setBikeDetailVisible(false);
            startRefreshAnimation();

            // During a ride, refresh always loads stations around the user's current fix, not
            // around the map center.
            if ("cycling".equals(GlobalState.orderStatus) || "temporaryLock".equals(GlobalState.orderStatus)) {
                queryReturnStations(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
            } else {
                // Calling onFinish directly shows the refresh icon right away instead of waiting
                // for the timer.
                if (refreshTimer != null) {
                    refreshTimer.onFinish();
                }
                updateCenterMarker();
                if (tabIndex == 0) {
                    // Queries only when both center coordinates are non-negative. For example, a
                    // center at -33.8, 151.2 loads nothing.
                    if (centerLatitude >= 0 && centerLongitude >= 0) {
                        queryNearbyBikes(centerLatitude, centerLongitude);
                    }
                } else if (tabIndex == 1) {
                    if (centerLatitude >= 0 && centerLongitude >= 0) {
                        queryReturnStations(centerLatitude, centerLongitude);
                    }
                }

                if (refreshTimer == null) {
                    refreshTimer = new CountDownTimer(4000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            refreshImage.setVisibility(View.VISIBLE);
                        }
                    };
                }
                refreshTimer.start();
            }
        }

    }


    private void startRefreshAnimation() {
        if (rotateAnimation == null) {
            // Loaded once and reused. A 1 s rotate is followed by a 1 s fade, after which the icon
            // is hidden until refreshTimer shows it.
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setFillAfter(true);
        }
        refreshImage.startAnimation(rotateAnimation);

        // Replaces the previous listener on the shared animation. The trace from a tap at 0 s:
        // spin until 1 s, fade until 2 s, hidden at 2 s, visible again at 5 s.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(1000L);
                refreshImage.startAnimation(fadeOut);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        refreshImage.setVisibility(View.GONE);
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


        if (refreshTimer == null) {
            refreshTimer = new CountDownTimer(5000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    refreshImage.setVisibility(View.VISIBLE);
                }
            };
        }
        refreshTimer.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 only warns when the first permission was denied. An empty result array, which
            // means a cancelled request, passes silently.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort(MainActivity.this,"拒绝权限将无法更新");
                }
                return;
            // This case opens the scanner once the camera permission is granted.
            case 10010:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivity(intent);
                }
                return;
            // For code 10011 the toast appears on a grant, or on a denial for which
            // shouldShowRequestPermissionRationale returns false for READ_PHONE_STATE. Other
            // denials show nothing.
            case 10011:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort(MainActivity.this,"文件权限已申请");
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        "android.permission.READ_PHONE_STATE")) {
                    ToastUtils.showShort(MainActivity.this,"文件权限已申请");
                }
                break;
            default:
                break;
        }

    }

    private static int dpToPx(@NonNull Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. Example: 25 dp at density
        // 1.5 gives 37.5 + 0.5 = 38.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // 中心点标记跳动动画
    public void jumpCenterMarker() {
        // Bounces the center pin: the target is 80 dp above the pin on screen, converted back to
        // map coordinates for the translate animation.
        LogUtils.debug("我在跳动...");
        if (centerMarker != null) {

            LatLng latLng = centerMarker.getPosition();
            Point screenPos = aMap.getProjection().toScreenLocation(latLng);
            screenPos.y -= dpToPx(this, 80.0F);
            LatLng screen2MapLocation = aMap.getProjection().fromScreenLocation(screenPos);

            com.amap.api.maps.model.animation.Animation translateAnimation = new TranslateAnimation(screen2MapLocation);
            // Up-and-back curve: 0 at the start, 0.375 at 0.25, a peak of 0.5 (half of the 80 dp)
            // at the midpoint, then a drop to 0.067 at 0.75 and 0 at the end. The pin therefore
            // rises about 40 dp and settles back over 500 ms.
            Interpolator interpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    if (input <= 0.5) {
                        return (float) (0.5 - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }

            };

            translateAnimation.setInterpolator(interpolator);
            translateAnimation.setDuration(500L);
            centerMarker.setAnimation(translateAnimation);
            centerMarker.startAnimation();
        }

    }

    @Override
    public void onCheckDoubleClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // Sorts serviceAreas in place by straight-line distance from the center pin and flies
            // to the closest area at zoom 14. Without a pin every comparison returns 0, and the
            // stable sort keeps the existing order. This assumes the geofence callback has already
            // supplied at least one area.
            case R.id.operation:
                if (!"appointed".equals(GlobalState.orderStatus)) {
                    Collections.sort(serviceAreas, new Comparator() {
                        @Override
                        public int compare(@NonNull Object o1, @NonNull Object o2) {
                            AreaBean areaBean1 = (AreaBean) o1;
                            AreaBean areaBean2 = (AreaBean) o2;
                            float distance = 0;
                            try {
                                if (centerMarker != null) {
                                    distance = AMapUtils.calculateLineDistance(centerMarker.getPosition(), new LatLng(areaBean1.getCenter().getLatitude(), areaBean1.getCenter().getLongitude()))
                                            - AMapUtils.calculateLineDistance(centerMarker.getPosition(), new LatLng(areaBean2.getCenter().getLatitude(), areaBean2.getCenter().getLongitude()));
                                } else {
                                    distance = (float) 0.0;
                                }
                            } catch (Exception e) {

                            }
                            return distance > 0 ? 1 : distance < 0 ? -1 : 0;
                        }
                    });
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(serviceAreas.get(0).getCenter().getLatitude(), serviceAreas.get(0).getCenter().getLongitude()), 14.0F), 1500L, new AnimateCallback());
                }
                break;
            // Both entry points run the same gated use-car flow. Only this button also sends the
            // analytics event.
            case R.id.bt_usecar:
                onUseCarClicked();
                MobclickAgent.onEvent(this, "Main_ScanCode");
                break;
            case R.id.ll_usecar_scanCode:
                onUseCarClicked();
                break;
            case R.id.bikingGoto:
                moveToMyLocation();
                MobclickAgent.onEvent(this, "Main_BikingGoto");
                break;
            // The confirmation text includes the daily reservation count from the last reservation
            // reply before cancelAppointment runs.
            case R.id.btAppointmentCancel:
                DialogUtils.showCancelReservationDialog(this, "每天可预约" + GlobalState.appointCount + "次,确定要取消吗？",
                        new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                cancelAppointment();
                                MobclickAgent.onEvent(MainActivity.this, "Main_AppointmentCancel");
                            }
                        });
                break;
            case R.id.btAppointment:
                // Reserving requires a selected bike. Then come login, identity and deposit
                // checks. Any negative balance sends the user to the wallet, stricter than the
                // -0.01 allowance in onUseCarClicked.
                if (!"".equals(selectedBikeId)) {
                    if (GlobalState.isLogin) {
                        if (GlobalState.isIdentity) {
                            if (GlobalState.isDeposit) {
                                if (GlobalState.balance < 0.0) {
                                    firstTabView.getChildAt(1).setClickable(true);
                                    Intent intent = new Intent(this, MyWalletActivity.class);
                                    startActivity(intent);
                                } else if (!isReturnMode) {
                                    // The selected bike becomes GlobalState.bikeId, and the user
                                    // must be within 8000 m of the tapped position. Example: 7500
                                    // m submits, 9000 m shows a toast.
                                    GlobalState.bikeId = selectedBikeId;
                                    if (AMapUtils.calculateLineDistance(GlobalState.nearestLatLng, lastClickedPosition) < 8000f) {
                                        submitAppointment();
                                    } else {
                                        ToastUtils.showShort(MainActivity.this, "单车距离您太远，不能预约噢！");
                                    }

                                }
                            } else {
                                Intent intent = new Intent(this, RechargeDepositActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(this, IdentityAuthenticationActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        firstTabView.getChildAt(1).setClickable(true);
                        ToastUtils.showShort(MainActivity.this, "请先登录");
                        Intent intent = new Intent(this, PersonalNoLoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
                MobclickAgent.onEvent(this, "Main_Appointment");
                break;
            // These three ids live in the constraint dialog, so each handler closes it first.
            case R.id.ll_kefuNumber:
                dismissConstraintDialog();
                dialogHelper.showCallDialog();
                break;
            case R.id.tv_constraintCar:
                dismissConstraintDialog();
                dialogHelper.showRepayConfirmDialog(new AppDialogs.RepayCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // A forced return uses the latest user fix, or 0,0 without one, like
                        // returnBike.
                        if (GlobalState.nearestLatLng != null) {
                            lockLatitude = GlobalState.nearestLatLng.latitude;
                            lockLongitude = GlobalState.nearestLatLng.longitude;
                        } else {
                            lockLatitude = 0D;
                            lockLongitude = 0D;
                        }
                        forceReturnBike(lockLatitude, lockLongitude);
                    }
                });
                break;
            //  附近站点
            case R.id.tv_searchstation:
                // Routes to the nearest station from the constraint dialog. searchNearestStation
                // dismisses the dialog itself when it can plan.
                searchNearestStation();
                break;
            case R.id.ivKefu:
                if (GlobalState.isLogin) {
                    Intent intent = new Intent(this, ProblemActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PersonalNoLoginActivity.class);
                    startActivity(intent);
                }
                MobclickAgent.onEvent(this, "Main_Kefu");
                break;

            // Both return buttons ask for confirmation and then call returnBike. The result code
            // decides between the constraint dialog and the payment screen.
            case R.id.bt_Return02:
                dialogHelper.showRepayDialog(new AppDialogs.RepayCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        returnBike();
                        MobclickAgent.onEvent(MainActivity.this, "Main_RepayCar");
                    }
                });
                break;
            // Resume button: acts only while the order is in "temporaryLock", and calls
            // temporaryLock to go back to riding.
            case R.id.biking_bt_return01:
                if (GlobalState.orderStatus.equals("temporaryLock")) {
                    temporaryLock();
                    returnButton1.setEnabled(false);
                    MobclickAgent.onEvent(this, "Main_TemporaryLock");
                }
                break;
            case R.id.biking_bt_return02:
                dialogHelper.showRepayDialog(new AppDialogs.RepayCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        returnBike();
                        MobclickAgent.onEvent(MainActivity.this, "Main_RepayCar");
                    }
                });
                break;
            case R.id.bikingKefu:
                Intent intent = new Intent(this, ProblemActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(this, "Main_BikingKefu");
                break;
            // The first temporary lock shows a reminder whose confirmation stores "lockkown" as
            // true. After that the request is sent directly. Both paths act only while cycling and
            // disable the button until the reply.
            case R.id.bt_Return01:

                boolean isShow = (Boolean) SharedPrefUtils.get(context, "lockkown", Boolean.valueOf(false));
                if (!isShow) {
                    dialogHelper.showRepayReminderDialog(new AppDialogs.RepayCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            SharedPrefUtils.put(context, "lockkown", Boolean.valueOf(true));
                            if (GlobalState.orderStatus.equals("cycling")) {
                                temporaryOpen();
                                returnButton1.setEnabled(false);
                                MobclickAgent.onEvent(MainActivity.this, "Main_TemporaryOpen");
                            }
                        }
                    });
                } else {
                    if (GlobalState.orderStatus.equals("cycling")) {
                        temporaryOpen();
                        returnButton1.setEnabled(false);
                        MobclickAgent.onEvent(this, "Main_TemporaryOpen");
                    }
                }
                break;
            //  刷新
            case R.id.ivRefresh:
                // Refresh is ignored during a reservation and before any center has been recorded.
                if (!GlobalState.isVip) {
                    if (centerPosition != null) {
                        refreshNearbyBikes();
                    }
                }
                MobclickAgent.onEvent(this, "Main_Refresh");
                break;
            // Flies to the user and makes sure the refresh icon is visible afterwards.
            case R.id.ivGoto:
                moveToMyLocation();
                if (refreshImage.getVisibility() == View.GONE) {
                    refreshImage.setVisibility(View.VISIBLE);
                }
                MobclickAgent.onEvent(this, "Main_Goto");
                break;
            default:
                break;
        }
    }

    public void reverseGeocode(LatLonPoint latLonPoint, @NonNull final GeocodeCallback geocodeCallback) {
        try {
            // A new search object per call keeps overlapping lookups from sharing one listener.
            // Exceptions while starting the lookup are only printed.
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

                    // Only a successful result with an address is passed on.
                    if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                            || regeocodeResult.getRegeocodeAddress() == null) {
                        return;
                    }
                    geocodeCallback.onGeocoded(regeocodeResult);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                }


            });

            // 第一个参数表示一个Latlng，第二个参数表示范围多少米，第三个参数表示坐标系
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
            geocoderSearch.getFromLocationAsyn(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives only successful reverse-geocoding results with a non-null address. Failed lookups
     * never call it.
     */
    interface GeocodeCallback {
        void onGeocoded(RegeocodeResult regeocodeResult);
    }

    //显示隐藏bikedetail布局
    private void setBikeDetailVisible(boolean isVisible) {
        // This flag makes show and hide idempotent. A second call in the same direction
        // would otherwise move the panel twice.
        if (isVisible && !bikeDetailShown) {
            show(bikeDetailLayout);
            bikeDetailShown = true;
        } else if (!isVisible && bikeDetailShown) {
            hide(bikeDetailLayout);
            bikeDetailShown = false;
        }
    }

    private void setAppointedLayout(boolean isAppointed) {
        // Reserved state shows the countdown panel and hint and hides the appointment button and
        // distance. The free state shows the reverse.
        if (isAppointed) {
            appointmentDetailLayout.setVisibility(View.VISIBLE);
            appointmentButton.setVisibility(View.GONE);
            appointmentHint.setVisibility(View.VISIBLE);
            appDistanceLayout.setVisibility(View.GONE);
        } else {
            appointmentDetailLayout.setVisibility(View.GONE);
            appointmentButton.setVisibility(View.VISIBLE);
            appointmentHint.setVisibility(View.GONE);
            appDistanceLayout.setVisibility(View.VISIBLE);

        }
    }

    private void addTargetBikeMarker(double bikeLat, double bikeLon) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(bikeLat, bikeLon));
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike));
        options.setFlat(false);
        options.anchor(0.5f, 0.5f);
        // Only one reserved-bike marker exists at a time. The previous one is removed before a new
        // non-clickable one is added.
        if (bikeStartMarker != null) {
            bikeStartMarker.remove();
        }
        bikeStartMarker = aMap.addMarker(options);
        bikeStartMarker.setClickable(false);
    }

    // 绘制范围圆
    private void drawRangeCircle(LatLng latLng, double radius) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.strokeWidth(1F);
        // 设置周边圆形区域的填充颜色
        circleOptions.fillColor(Color.argb(10, 0, 0, 180));
        // 设置周边圆形的边框颜色
        circleOptions.strokeColor(Color.argb(180, 3, 145, 255));
        // 设置周边圆的中心点
        circleOptions.center(latLng);
        // 设置周边圆的半径
        circleOptions.radius(radius);
        if (rangeCircle != null) {
            rangeCircle.remove();
        }
        rangeCircle = aMap.addCircle(circleOptions);
    }

    private void updateCenterMarker() {
        // In the reserved and ride states both pins are removed. Otherwise a new pin is added at
        // the camera target's screen pixel, and setPositionByPixels keeps it fixed on screen while
        // the map pans beneath it.
        if ("cycling".equals(GlobalState.orderStatus) || "temporaryLock".equals(GlobalState.orderStatus) || "appointed".equals(GlobalState.orderStatus)) {
            if (centerMarker != null) {
                centerMarker.remove();
            }
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
        } else if (aMap.getCameraPosition().target != null) {
            cameraCenter = aMap.getCameraPosition().target;
            Point centerPoint = aMap.getProjection().toScreenLocation(cameraCenter);
            if (centerMarker != null) {
                centerMarker.remove();
            }
            centerMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_mepin)));
            centerMarker.setPositionByPixels(centerPoint.x, centerPoint.y);
            centerMarker.setClickable(false);
            centerMarker.setZIndex(200.0F);
        }
    }

    private void updateDestinationMarker() {

        MarkerOptions options = new MarkerOptions();
        // Pins the query center so the route start stays marked after the center pin is removed.
        // Its z-index of 9999 keeps it above every other marker.
        options.position(centerPosition);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_mepin));
        options.setFlat(false);
        options.anchor(0.5F, 0.5F);
        if (destinationMarker != null) {
            destinationMarker.remove();
        }
        destinationMarker = aMap.addMarker(options);
        destinationMarker.setZIndex(9999.0F);
        destinationMarker.setClickable(false);
    }

    private void destroyBikeMarkers() {
        int i;
        // Destroys the markers but leaves the stale references in both lists. The response
        // handlers and cancelAppointment's reload clear the lists before adding new markers.
        for (i = 0; i < bikeMarkerList.size(); ++i) {
            bikeMarkerList.get(i).destroy();
        }

        for (i = 0; i < stationMarkerList.size(); ++i) {
            stationMarkerList.get(i).destroy();

        }
    }

    private void refreshStationMarkers() {
        for (int i = 0; i < bikeMarkerList.size(); ++i) {
            bikeMarkerList.get(i).remove();
            bikeMarkerList.set(i, aMap.addMarker(bikeMarkerList.get(i).getOptions()));
        }
    }

    private void queryAppointmentStatus() {
        String sign = "";
        List<String> list = new ArrayList<>();
        // Signs only the order number. The shared requestParams map is then overwritten with sn
        // and sign for this request.
        list.add("sn=" + GlobalState.orderSn);
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestParams.put("sn", GlobalState.orderSn);
        requestParams.put("sign", sign);

        HttpClient.getInstance().post("", ApiUrls.orderStatusUrl, requestParams, new HttpClient.HttpCallback() {

            @Override
            public void onFailure() {
                ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d("主界面获取订单状态:", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("resultCode");
                    // Code 500 only shows a token toast and leaves the reserved screen as it is.
                    if ("500".equals(resultCode)) {
                        ToastUtils.showShort(MainActivity.this, "token失效");
                    } else if ("200".equals(resultCode)) {
                        JSONObject json = jsonObject.getJSONObject("resultContent");
                        String bikeId = json.optString("bikeId");
                        GlobalState.bikeId = bikeId;
                        double distance = json.optDouble("distance"); //里程
                        String price = json.optString("price");
                        int electricity = json.optInt("electricity"); //剩余电量
                        double longitude = json.optDouble("longitude");//预约车的坐标
                        double latitude = json.optDouble("latitude");//预约车的坐标

                        // Pins are removed because the reserved bike, not the map center, is the
                        // focus now.
                        if (destinationMarker != null) {
                            destinationMarker.remove();
                        }

                        if (centerMarker != null) {
                            centerMarker.remove();
                        }

                        detailPriceText.setText(price);
                        detailElectricityText.setText("" + electricity);
                        // Below 20% charge the shown range is halved and rounded with HALF_EVEN.
                        // Example: distance 9 at 10% gives 4.5, shown as "4", while at 20% it
                        // shows "9".
                        if (electricity < 20) {
                            DecimalFormat fnum = new DecimalFormat("0");
                            detailDistanceText.setText("" + fnum.format(distance / 2.0));
                        } else {
                            DecimalFormat fnum = new DecimalFormat("0");
                            detailDistanceText.setText("" + fnum.format(distance));
                        }

                        carNumberText.setText(bikeId);
                        // Coordinates rejected by LocationUtils.isInvalid skip the address lookup
                        // and the camera moves. The timer and marker below still run.
                        if (!LocationUtils.isInvalid(latitude, longitude)) {
                            LatLonPoint latLonPoint = new LatLonPoint(latitude,longitude);
                            MainActivity.this.reverseGeocode(latLonPoint, new GeocodeCallback() {

                                @Override
                                public void onGeocoded(@NonNull RegeocodeResult regeocodeResult) {
                                    String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                    positionText.setText(StrUtils.extractAfterCity(formatAddress));
                                }
                            });
                            // The second animation, toward the reserved bike, starts right after
                            // the first one toward the user.
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), 17.0F), 1000L, new AnimateCallback());
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17.0F), 1200L, new AnimateCallback());

                            lastBikePosition = new LatLng(latitude, longitude);

                        }
                        long getTime = json.optLong("getTime");
                        long nowTime = json.optLong("nowTime");
                        JSONObject rule = json.getJSONObject("payRule");
                        // Remaining free time is the allowed minutes in ms minus the time already
                        // elapsed. Example: 15 minutes with 300000 ms elapsed gives 900000 -
                        // 300000 = 600000 ms, ten minutes. A zero or negative result makes the
                        // timer finish at once.
                        long time = rule.optInt("freeAppointed") * 1000 * 60 - (nowTime - getTime);
                        if (appointTimer != null) {
                            appointTimer.cancel();
                        }
                        appointTimer = new CountDownTimer(time, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                timeText.setText(StrUtils.formatDuration(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                                // When the time runs out, the reservation is dropped locally
                                // without a cancel request. Because orderStatus has just been set
                                // to "free", the pin is re-added and bikes reload around the
                                // center.
                                tabLayoutContainer.setVisibility(View.VISIBLE);
                                LogUtils.debug("计时结束");
                                GlobalState.orderStatus = "free";
                                GlobalState.isVip = false;
                                isMarkerSelected = false;
                                setAppointedLayout(false);
                                selectedBikeId = "";
                                setBikeDetailVisible(false);
                                if ("cycling".equals(GlobalState.orderStatus)) {
                                    queryReturnStations(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
                                } else {
                                    updateCenterMarker();
                                    queryNearbyBikes(centerLatitude, centerLongitude);
                                }
                                ToastUtils.showShort(MainActivity.this, "预约时间已到");
                            }
                        };

                        appointTimer.start();
                        if (walkRouteOverlay != null) {
                            walkRouteOverlay.removeFromMap();
                        }
                        if (bikeStartMarker != null) {
                            bikeStartMarker.remove();
                        }
                        // The route and old reserved-bike marker are cleared, then the reserved
                        // bike is marked at the coordinates from the reply.
                        addTargetBikeMarker(latitude, longitude);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
    }

    //请求附近单车
    private void queryNearbyBikes(double latitude, double longitude) {
        // Bike queries run only in the free state. Routes, pins and old markers are cleared before
        // the request.
        if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus) && !"appointed".equals(GlobalState.orderStatus)) {
            if (walkRouteOverlay != null) {
                walkRouteOverlay.removeFromMap();
            }
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            if (bikeStartMarker != null) {
                bikeStartMarker.remove();
            }
            destroyBikeMarkers();
            // Cancelling the previous tagged request lets only the latest center's reply draw
            // markers.
            OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
            List<String> list = new ArrayList<>();
            list.add("latitude=" + latitude);
            list.add("longitude=" + longitude);
            String sign = "";

            try {
                sign = StrUtils.signParams(list);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            OkHttpUtils.post().url(ApiUrls.nearbyBikesUrl).tag("AROUND_SITE")
                    .addParams("latitude", "" + latitude)
                    .addParams("longitude", "" + longitude)
                    .addParams("sign", sign)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((String) response, id);
                        }

                        @Override
                        public void onError(Call call, @NonNull Exception e, int id) {
                            e.getMessage();
                            System.out.println(e);
                        }

                        public void handleResponse(String response, int id) {
                            // Markers are destroyed again on reply because another reply may have
                            // drawn since the request. All three lists are reset before parsing.
                            destroyBikeMarkers();
                            LatLng nearbyBikeLatLng = null;
                            float nearestBikeDistance = 500000.0F;
                            String nearestBikeId = "";
                            LogUtils.d("附近车辆", "" + response);
                            stationMarkerList.clear();
                            bikeMarkerList.clear();
                            bikeMarkers.clear();
                            try {
                                JSONObject json = new JSONObject(response);
                                String resultCode = json.getString("resultCode");
                                // Code 500 sets GlobalState.isRefreshing, which stops
                                // onUseCarClicked from opening the unpaid-order screen. An empty
                                // list only shows a toast.
                                if ("500".equals(resultCode)) {
                                    GlobalState.isRefreshing = true;
                                } else if ("200".equals(resultCode)) {
                                    JSONArray bikeList = json.getJSONArray("resultContent");
                                    if (bikeList.length() == 0) {
                                        ToastUtils.showShort(MainActivity.this, "附近没有可用车辆");
                                    } else {

                                        // 将存在的单车放入bikeMarkers中
                                        for (int i = 0; i < bikeList.length(); ++i) {
                                            // 每台车的详情信息
                                            JSONObject jsonObject = bikeList.getJSONObject(i);
                                            String uid = jsonObject.getString("uid");
                                            double latitude = jsonObject.getDouble("latitude");
                                            double longitude = jsonObject.getDouble("longitude");
                                            LatLng latLng = new LatLng(latitude, longitude);
                                            // Finds the bike closest to the center pin, starting
                                            // from 500000 m. Example: bikes at 120, 80 and 300 m
                                            // choose the second, and ties keep the earlier one.
                                            // Without a pin no bike is chosen.
                                            if (centerMarker != null && nearestBikeDistance > AMapUtils.calculateLineDistance(centerMarker.getPosition(), latLng)) {
                                                nearestBikeDistance = AMapUtils.calculateLineDistance(centerMarker.getPosition(), latLng);
                                                nearestBikeId = uid;
                                                nearbyBikeLatLng = latLng;
                                            }
                                            BikeMarker bikeMarker = new BikeMarker(latLng, uid, "");
                                            bikeMarkers.add(bikeMarker);

                                        }
                                        for (BikeMarker bikeMarker1 : bikeMarkers) {
                                            // 距离最近的单车单独标记
                                            if (bikeMarker1.getLatLng() == nearbyBikeLatLng && nearestBikeId.equals(bikeMarker1.getUid())) {
                                                // The entry holding the nearest bike's LatLng object
                                                // and uid gets the "距离最近" snippet and z-index 5, and
                                                // its label opens when its 500 ms scale-in ends.
                                                MarkerOptions options = new MarkerOptions();
                                                options.position(nearbyBikeLatLng);
                                                options.draggable(false);
                                                options.setFlat(false);
                                                options.anchor(0.5F, 0.5F);
                                                options.title(bikeMarker1.getUid());
                                                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike));
                                                options.snippet("距离最近");
                                                options.zIndex(5.0F);
                                                nearestBikeMarker = aMap.addMarker(options);
                                                com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
                                                animation.setInterpolator(new LinearInterpolator());
                                                animation.setDuration(500L);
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
                                                bikeMarkerList.add(nearestBikeMarker);
                                            } else {
                                                // Every other bike is drawn with the same icon and
                                                // scale-in but no snippet, so tapping it shows no
                                                // label until a route relabels it.
                                                MarkerOptions options = new MarkerOptions();
                                                options.position(bikeMarker1.getLatLng());
                                                options.draggable(false);
                                                options.setFlat(false);
                                                options.anchor(0.5F, 0.5F);
                                                options.title(bikeMarker1.getUid());
                                                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike));
                                                Marker marker = aMap.addMarker(options);

                                                com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
                                                animation.setInterpolator(new LinearInterpolator());
                                                animation.setDuration(500L);
                                                marker.setAnimation(animation);
                                                marker.startAnimation();
                                                bikeMarkerList.add(marker);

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

    private void queryReturnStations(double latitude, double longitude) {
        // Unlike the bike query, stations load in any order state. Routes, pins and markers are
        // cleared first.
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
        }
        if (destinationMarker != null) {
            destinationMarker.remove();
        }
        if (bikeStartMarker != null) {
            bikeStartMarker.remove();
        }

        destroyBikeMarkers();
        // Both tags are cancelled so neither a pending bike reply nor an older station reply can
        // draw over this one.
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
        List<String> list = new ArrayList<>();
        list.add("longitude=" + longitude);
        list.add("latitude=" + latitude);
        // Stations are requested within a 5000 m radius, and the radius is part of the signed
        // parameters.
        list.add("radius=5000");
        String sign = "";
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url(ApiUrls.returnStationsUrl).tag("RETURN_STATION")
                .addParams("longitude", "" + longitude)
                .addParams("latitude", "" + latitude)
                .addParams("radius", "5000")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    public void handleResponse(String response, int id) {
                        destroyBikeMarkers();
                        LatLng nearestLatLng = null;
                        String nearestStationId = "";
                        LogUtils.d("附近站点", "" + response);
                        bikeMarkerList.clear();
                        stationMarkerList.clear();
                        bikeMarkers.clear();
                        try {
                            JSONObject json = new JSONObject(response);
                            String resultCode = json.getString("resultCode");

                            if ("500".equals(resultCode)) {
                                GlobalState.isRefreshing = true;
                            } else if ("200".equals(resultCode)) {
                                JSONArray stationList = json.getJSONArray("resultContent");
                                float nearestStationDistance = 500000.0F;

                                if (stationList.length() == 0) {
                                    ToastUtils.showShort(MainActivity.this, "附近没有可用站点");
                                } else {
                                    for (int i = 0; i < stationList.length(); ++i) {
                                        JSONObject jsonObject = stationList.getJSONObject(i);
                                        String stationId = jsonObject.getString("id");
                                        double lat = jsonObject.getDouble("latitude");
                                        double lon = jsonObject.getDouble("longitude");
                                        String imgUrl = jsonObject.getString("imagePath");
                                        LatLng latLng = new LatLng(lat, lon);
                                        // On the station tab the nearest station is measured from
                                        // the center pin. Otherwise, which includes rides, it is
                                        // measured from the user's last fix in
                                        // GlobalState.currentLatLng.
                                        if (tabIndex == 1) {
                                            if (centerMarker != null && AMapUtils.calculateLineDistance(centerMarker.getPosition(), latLng) < nearestStationDistance) {
                                                nearestStationDistance = AMapUtils.calculateLineDistance(centerMarker.getPosition(), latLng);
                                                nearestLatLng = latLng;
                                                nearestStationId = stationId;
                                            }
                                        } else if (AMapUtils.calculateLineDistance(GlobalState.currentLatLng, latLng) < nearestStationDistance) {
                                            nearestStationDistance = AMapUtils.calculateLineDistance(GlobalState.currentLatLng, latLng);
                                            nearestLatLng = latLng;
                                            nearestStationId = stationId;
                                        }
                                        BikeMarker bikeMarker = new BikeMarker(latLng, stationId, imgUrl);
                                        bikeMarkers.add(bikeMarker);
                                    }

                                    for (@NonNull BikeMarker bikeMarker : bikeMarkers) {
                                        MarkerOptions options = new MarkerOptions();
                                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_stopstartion));
                                        // Stations are drawn flat at z-index 5, and the nearest
                                        // one gets the "最近还车点" snippet and opens its label after
                                        // the scale-in.
                                        options.setFlat(true);
                                        options.draggable(false);
                                        options.anchor(0.5f, 0.5f);
                                        options.title(bikeMarker.getUid());
                                        options.zIndex(5.0F);
                                        if (bikeMarker.getLatLng() == nearestLatLng && nearestStationId.equals(bikeMarker.getUid())) {
                                            options.position(nearestLatLng);
                                            options.snippet("最近还车点");
                                            nearestStationMarker = aMap.addMarker(options);
                                            com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
                                            animation.setInterpolator(new LinearInterpolator());
                                            animation.setDuration(500L);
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
                                            stationMarkerList.add(nearestStationMarker);
                                        } else {
                                            options.position(bikeMarker.getLatLng());
                                            Marker marker = aMap.addMarker(options);
                                            com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
                                            animation.setInterpolator(new LinearInterpolator());
                                            animation.setDuration(500L);
                                            marker.setAnimation(animation);
                                            marker.startAnimation();
                                            stationMarkerList.add(marker);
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

    public void queryBikeDetail() {
        String sign = "";
        List<String> list = new ArrayList<>();
        list.add("uid=" + selectedBikeId);
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", selectedBikeId);
        params.put("sign", sign);

        // Loads the selected bike's figures into the detail panel. Errors only show a toast and
        // leave the previous figures showing.
        ApiRequester.getInstance().requestWithCacheFlag(MainActivity.this, ApiUrls.bikeDetailUrl, params, new CancelableCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
            }

            @Override
            public void onSuccess(@NonNull JSONObject object) {
                System.out.println(object);

                LogUtils.d("车辆详情", "" + object);
                double distance;
                double electricity;
                double startPrice;
                try {
                    String resultCode = object.getString("resultCode");
                    if ("200".equals(resultCode)) {
                        JSONObject jsonObject1 = object.getJSONObject("resultContent");
                        // Missing distance or start price default to 0.0. Formats: start price 1
                        // shows "1.0", electricity 72.6 shows "73".
                        distance = jsonObject1.optDouble("distance", 0.0);
                        electricity = jsonObject1.optDouble("electricity");
                        jsonObject1.optString("amount");
                        startPrice = jsonObject1.optDouble("startPrice", 0.0);

                        String price = new DecimalFormat("0.0").format(startPrice);
                        String distances = new DecimalFormat("0.0").format(distance);
                        String electricitys = new DecimalFormat("0").format(electricity);


                        detailPriceText.setText(price);
                        detailElectricityText.setText(electricitys);
                        detailDistanceText.setText(distances);
                        carNumberText.setText(selectedBikeId);
                        // The bike whose details were loaded becomes GlobalState.bikeId.
                        GlobalState.bikeId = selectedBikeId;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    private void submitAppointment() {
        showLoading("正在预约");
        List<String> list = new ArrayList<>();
        // Signs the bike uid, user id and token, which are also sent as parameters.
        list.add("uid=" + selectedBikeId);
        list.add("userId=" + GlobalState.userId);
        list.add("token=" + GlobalState.token);
        String sign = "";
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only one reservation request is in flight at a time. A new tap cancels the previous one.
        OkHttpUtils.getInstance().cancelTag("APPOINTMENT");
        OkHttpUtils.post().url(ApiUrls.appointmentUrl).tag("APPOINTMENT")
                .addParams("uid", selectedBikeId)
                .addParams("userId", GlobalState.userId)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
                        hideLoading();
                        AnalyticsTracker.getInstance().trackReserve(selectedBikeId, "N", "");
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.d("预约", "" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String resultMsg = json.getString("resultMsg");
                            String resultCode = json.getString("resultCode");
                            ToastUtils.showShort(MainActivity.this, resultMsg);
                            //token 失效
                            if ("500".equals(resultCode)) {
                                // Code 500 means the token is no longer valid, so the login screen
                                // opens.
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } else if ("200".equals(resultCode)) {
                                // Code 200 enters the reserved state: tab bar hidden, panel slid
                                // up by the tab height, countdown shown, and the order number and
                                // daily count stored.
                                tabLayoutContainer.setVisibility(View.GONE);
                                slideInPanelAfterAppoint();
                                setAppointedLayout(true);
                                JSONObject jsonObject = json.getJSONObject("resultContent");
                                GlobalState.orderSn = jsonObject.optString("sn");
                                GlobalState.appointCount = jsonObject.optString("appointCount");
                                JSONObject jsonObject1 = jsonObject.optJSONObject("payRule");
                                JSONObject jsonObject2 = jsonObject1.optJSONObject("deviceType");
                                if (jsonObject2 != null) {

                                    bikeType = jsonObject2.optString("name");

                                }
                                // isVip and "appointed" block marker taps, reloads and searches
                                // until the reservation ends.
                                GlobalState.isVip = true;
                                GlobalState.orderStatus = "appointed";
                                int freeAppointed = jsonObject1.optInt("freeAppointed");
                                if (appointTimer != null) {
                                    appointTimer.cancel();
                                }
                                // Every bike marker except the one at the tapped position is
                                // hidden.
                                for (Marker marker : bikeMarkerList) {
                                    if (marker != null) {
                                        if (marker.getPosition() != lastClickedPosition) {
                                            marker.setVisible(false);
                                        }
                                    }
                                }
                                // freeAppointed minutes become the countdown. 15 gives 900000 ms.
                                // At zero the reservation is cancelled on the server.
                                appointTimer = new CountDownTimer(freeAppointed * 1000 * 60, 1000L) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        timeText.setText(StrUtils.formatDuration(millisUntilFinished));
                                    }

                                    @Override
                                    public void onFinish() {
                                        ToastUtils.showShort(MainActivity.this, "预约时间已到");
                                        cancelAppointment();
                                    }
                                };
                                appointTimer.start();
                                // The reservation rules reminder is shown once per install,
                                // tracked by "reminderAppionment".
                                boolean isShowed = (Boolean) SharedPrefUtils.get(MainActivity.this, "reminderAppionment", Boolean.valueOf(false));
                                if (!isShowed) {
                                    dialogHelper.showReminderDialog("在地图上点击您想要的单车即可预约，每天可免费预约" + GlobalState.appointCount + "次，预约车辆为您保留" + freeAppointed
                                            + "分钟，开锁后开始计费");
                                    SharedPrefUtils.put(MainActivity.this, "reminderAppionment", Boolean.valueOf(true));
                                }

                                AnalyticsTracker.getInstance().trackReserve(selectedBikeId, bikeType, "Y");
                            }
                            //预约失败刷新车辆
                            else if ("300".equals(resultCode)) {
                                // Code 300 reloads the bikes, and code 400 sends the user to the
                                // deposit screen when the message says no deposit was paid.
                                refreshNearbyBikes();
                            } else if ("400".equals(resultCode)) {
                                AnalyticsTracker.getInstance().trackReserve(selectedBikeId, bikeType, "N");
                                if ("您还未交押金".equals(resultMsg)) {
                                    Intent intent = new Intent(MainActivity.this, RechargeDepositActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hideLoading();
                        }
                    }
                });
    }

    private void cancelAppointment() {
        showLoading("正在取消预约");
        List<String> list = new ArrayList<>();
        list.add("sn=" + GlobalState.orderSn);
        String sign = "";

        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Drops any earlier cancel request still in flight.
        OkHttpUtils.getInstance().cancelTag("CANCELAPPOINTMENT");
        OkHttpUtils.post().url(ApiUrls.cancelAppointmentUrl).tag("CANCELAPPOINTMENT")
                .addParams("sn", GlobalState.orderSn)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(MainActivity.this, R.string.http_error);
                        hideLoading();
                        AnalyticsTracker.getInstance().trackCancelReserve("N", bikeType, selectedBikeId);
                    }

                    public void handleResponse(String response, int id) {
                        LogUtils.d("取消预约", "" + response);
                        try {

                            JSONObject json = new JSONObject(response);
                            String resultMsg = json.getString("resultMsg");
                            String resultCode = json.getString("resultCode");
                            ToastUtils.showShort(MainActivity.this, resultMsg);
                            // Codes 200 and 400 both end the reservation locally. Any other code
                            // keeps it and only logs a failed cancel.
                            if ("200".equals(resultCode) || "400".equals(resultCode)) {
                                if (tabLayoutContainer.getVisibility() == View.GONE) {
                                    tabLayoutContainer.setVisibility(View.VISIBLE);
                                }
                                if (appointTimer != null) {
                                    appointTimer.cancel();
                                }
                                setAppointedLayout(false);
                                setBikeDetailVisible(false);
                                GlobalState.orderStatus = "free";
                                GlobalState.isVip = false;
                                isMarkerSelected = false;
                                AnalyticsTracker.getInstance().trackCancelReserve("Y", bikeType, selectedBikeId);
                                selectedBikeId = "";

                                if (walkRouteOverlay != null) {
                                    walkRouteOverlay.removeFromMap();
                                }

                                if (destinationMarker != null) {
                                    destinationMarker.remove();
                                }

                                if (bikeStartMarker != null) {
                                    bikeStartMarker.remove();
                                }

                                // Markers are destroyed and the pin is rebuilt before the reload
                                // below.
                                destroyBikeMarkers();
                                updateCenterMarker();

                                // destinationMarker was removed above, but the field still holds
                                // it, so the camera animates to its last position.
                                if (destinationMarker != null) {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationMarker.getPosition(), 17.0F), 1000L, new AnimateCallback());
                                }

                                // orderStatus was set to "free" above, so the current tab decides
                                // whether bikes or stations reload around the center.
                                if (!"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)) {
                                    if (tabIndex == 0) {
                                        queryNearbyBikes(centerLatitude, centerLongitude);

                                    } else if (tabIndex == 1) {
                                        queryReturnStations(centerLatitude, centerLongitude);
                                    }
                                } else {
                                    queryReturnStations(GlobalState.currentLatLng.latitude, GlobalState.currentLatLng.longitude);
                                }
                            } else {
                                AnalyticsTracker.getInstance().trackCancelReserve("N", bikeType, selectedBikeId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hideLoading();
                        }
                    }
                });
    }

    public void myClick(View v) {
        // Opens the personal center when logged in and the not-logged-in screen otherwise, with a
        // slide transition.
        if (GlobalState.isLogin) {
            personalIntent = new Intent(this, PersonalCenterActivity.class);
            AnalyticsTracker.getInstance().trackViewProfile();
        } else {
            personalIntent = new Intent(this, PersonalNoLoginActivity.class);
        }
        startActivity(personalIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }

    public void search(View v) {
        // Search is blocked while reserved or riding. Otherwise the current address is passed to
        // the search screen.
        if ("cycling".equals(GlobalState.orderStatus) || "appointed".equals(GlobalState.orderStatus) || "temporaryLock".equals(GlobalState.orderStatus)) {
            ToastUtils.showShort(MainActivity.this, "在预约或者骑行过程不能进行此操作");
        } else {
            AnalyticsTracker.getInstance().trackSearchBike();
            Intent intent = new Intent(this, SerachActivity.class);
            intent.putExtra("addressName", currentAddress);
            intent.putExtra("type", "main");
            startActivity(intent);
        }
    }

    public void message(View v) {
        if (!GlobalState.isLogin) {
            messageIntent = new Intent(this, PersonalNoLoginActivity.class);
        } else {
            messageIntent = new Intent(this, MessageActivity.class);
        }
        startActivity(messageIntent);
    }

    //由隐藏到显示
    public void showDetailPanel() {

        // Animates from the current offset plus header and tab heights to panel height plus those
        // heights. Example: panel 200, header 60 and tabs 40 starting at -200 move from -100 to
        // 300.
        float translationY = bikeDetailLayout.getTranslationY();

        int bikeDetailHeight = bikeDetailLayout.getHeight();
        //mainhead
        int mainHeadHeight = mainHeadLayout.getHeight();
        //tabLayout的高度
        int tabHeight = tabLayoutContainer.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY", translationY + (mainHeadHeight + tabHeight), bikeDetailHeight + (mainHeadHeight + tabHeight));
        animator.setDuration(500L);
        animator.start();
    }

    // 预约后上移tab栏高度
    public void slideInPanelAfterAppoint() {
        // Moves the panel up by the tab bar height from wherever it is, for example 300 to 260
        // with a 40 px tab bar.
        float translationY = bikeDetailLayout.getTranslationY();
        int bikeDetailHeight = bikeDetailLayout.getHeight();
        int mainHeadHeight = mainHeadLayout.getHeight();
        //tabLayout的高度
        int tabHeight = tabLayoutContainer.getHeight();
        System.out.println(translationY + "預約");

        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY", translationY - tabHeight);
        animator.setDuration(500L);
        animator.start();
    }

    public void slideInPanelLocked() {
        //正在显示bikedetail时，悬停。
        bikeDetailShown = true;
        float translationY = bikeDetailLayout.getTranslationY();
        int bikeDetailHeight = DensityUtils.getViewHeight(bikeDetailLayout);
        int mainHeadHeight = DensityUtils.getViewHeight(mainHeadLayout);
        System.out.println(translationY + "預約");

        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY", translationY, bikeDetailHeight + mainHeadHeight);
        animator.setDuration(1000L);
        animator.start();
    }

    public void invertPanelTranslation() {
        float translationY = bikeDetailLayout.getTranslationY();
        int bikeDetailHeight = bikeDetailLayout.getHeight();
        int mainHeadHeight = mainHeadLayout.getHeight();
        //tabLayout的高度
        int tabHeight = tabLayoutContainer.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY", -translationY);
        animator.setDuration(500L);
        animator.start();
    }

    //由显示到隐藏
    public void hideDetailPanel() {
        // Animates to 0, not back to the negative offset set in initBikeDetailViews.
        float translationY = bikeDetailLayout.getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY", translationY, 0.0F);
        animator.setDuration(500L);
        animator.start();
    }

    public void show(View v) {
        // The view argument is not used. Both wrappers always animate bikeDetailLayout.
        showDetailPanel();
    }

    public void hide(View v) {
        hideDetailPanel();
    }

    public void showConstraintDialog() {
        View contentViewkefu;
        // A new dialog is built on every call, and the amount fields and button views are
        // reassigned from its layout.
        contentViewkefu = LayoutInflater.from(this).inflate(R.layout.constraintcarpopuwindow, null);
        constraintDialog = new AlertDialog.Builder(this, R.style.dateDialogTheme).create();
        Window window= constraintDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.anim_menu_bottombar);
        constraintDialog.setCanceledOnTouchOutside(true);
        // The content view is set after show, with the window stretched to the display width and
        // anchored to the bottom.
        constraintDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = constraintDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        constraintDialog.setContentView(contentViewkefu,lp);
        kefuNumberLayout = (LinearLayout) contentViewkefu.findViewById(R.id.ll_kefuNumber);
        searchStationText = ((TextView) contentViewkefu.findViewById(R.id.tv_searchstation)) ;
        constraintCarText = (TextView) contentViewkefu.findViewById(R.id.tv_constraintCar);
        amountText = (CustomTextView) contentViewkefu.findViewById(R.id.ctv_amount);
        extraAmountText = (CustomTextView) contentViewkefu.findViewById(R.id.ctv_extraAmount);
        // The dialog's buttons use the shared click handler, so their ids are handled in
        // onCheckDoubleClick.
        kefuNumberLayout.setOnClickListener(clickHandler);
        searchStationText.setOnClickListener(clickHandler);
        constraintCarText.setOnClickListener(clickHandler);
    }

    private void setMapStyle(Context context) {
        aMap.setCustomMapStylePath(MapStyleUtils.getMapStylePath(context));
    }
}
