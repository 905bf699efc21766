/*
 * Runs the main map screen of a bike rental app: it shows the user's position, loads nearby bikes
 * or return stations around the map centre, and drives reserving, scan-to-unlock, the ride,
 * temporary locking and returning a bike. Map callbacks (location updates, camera stops, marker,
 * info window and map clicks) all feed a shared set of fields, and every request posts signed
 * key=value parameters whose responses redraw markers and panels. Cross-screen state lives in
 * SQConstants: orderStatus ("free", "appointed", "cycling", "temporaryLock"), paymentStatus,
 * login, balance and the order sn, and almost every branch checks orderStatus before touching the
 * map. Local flags (Chose, First, reposition, markerClick, carDetailexist, biking) record what the
 * user has selected and stop camera moves from reloading markers while a selection or order is
 * active. CountDownTimers run the reservation countdown, a repeating ride poll and the refresh
 * icon's hide and show cycle, and onDestroy cancels them.
 */
package com.allatia.shanqi.activity.main;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.allatia.bean.BikeMarker;
import com.allatia.contacts.FlashbikeUrl;
import com.allatia.contacts.SQConstants;
import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.TabEntity;
import com.allatia.shanqi.activity.business.PersonalCenterActivity;
import com.allatia.shanqi.activity.business.ProblemActivity;
import com.allatia.shanqi.activity.myself.MyWalletActivity;
import com.allatia.shanqi.activity.permission.CheckPermissionsActivity;
import com.allatia.shanqi.activity.register.RegisterActivity01;
import com.allatia.shanqi.activity.register.RegisterActivity02;
import com.allatia.shanqi.activity.register.RegisterActivity03;
import com.allatia.shanqi.activity.register.RegisterActivity04;
import com.allatia.shanqi.activity.state.PayActivity;
import com.allatia.shanqi.popup.KeFuPopupWindow;
import com.allatia.shanqi.service.DownloadService;
import com.allatia.shanqi.widget.CustomTextView;
import com.allatia.util.Cancel;
import com.allatia.util.DensityUtil;
import com.allatia.util.DialogUtils;
import com.allatia.util.MyLogUtil;
import com.allatia.util.SensorEventHelper;
import com.allatia.util.ShowDialogManager;
import com.allatia.util.StringUtil;
import com.allatia.util.ToastUtil;
import com.allatia.util.ViewFindUtils;
import com.allatia.util.WalkRouteOverlay;
import com.allatia.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the map's LocationSource this activity starts and stops its own location client in activate
 * and deactivate. Location results arrive in onLocationChanged, walking routes in
 * onWalkRouteSearched, and marker, info window, map and view taps in their own callbacks. All of
 * these handlers read and write the same fields and the order status held in SQConstants, so a
 * change to one of them can alter the others.
 */
public class MainActivity extends CheckPermissionsActivity implements LocationSource,
        AMapLocationListener, AMap.OnInfoWindowClickListener,
        RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener,AMap.OnMapClickListener,View.OnClickListener {

    /*********************
     * 控件**************
     *******************/
    //控件属性
    private String mUid = "";

    //地图
    private AMap aMap;
    /**
     * Camera position at the end of the previous move. canGetNewMarkers measures each new move
     * from it, and refreshMarker and onMapClick read its target as the current map centre.
     */
    private CameraPosition LastCameraPosition;
    private MapView mMapView;
    private UiSettings mUiSettings;
    /**
     * Start of the next walking route query: the centre marker while browsing, or the blue
     * location dot during a ride or temporary lock.
     */
    private LatLonPoint mStartPoint;
    /**
     * End of the next walking route query: the clicked marker, or the nearest return station when
     * serachStation plans the route.
     */
    private LatLonPoint mEndPoint;
    /**
     * Loading dialog built once by showDialog with the first text passed in; later calls reuse it
     * unchanged, so a different text on a later call is not shown.
     */
    private Dialog mDialogOrder;
    private RouteSearch routeSearch;
    private GeocodeSearch geocoderSearch;
    /**
     * Info window view inflated once and shared by every marker; only its text is changed per
     * snippet in getInfoWindow.
     */
    private View mInflate;

    //控件
    private View mGuideone, mGuidetwo, mGuidethree, mGuidefour, mGuidefive;
    private ImageView ivRefresh;
    private TextView tvTop, mTv_biking;
    private ImageView ivKefu, mBikingKefu;
    private ImageView ivGoto, mBikingGoto;
    private Button mReturn01, mReturn02;

    private TextView tvPosition;
    private CustomTextView tvDetail01, tvBikingDetailMoney;
    private CustomTextView tvDetail02, tvBikingDetailMileage;
    private CustomTextView tvDetail03, tvBikingDetailTime;
    private CustomTextView tvTime,tv_constraintcaramount,tv_constraintcarextraAmount;
    private TextView tv_constraintCar;
    private CommonTabLayout mTabLayout;
    private RelativeLayout linearLayout,mgaryBackground;
    private LinearLayout mscanCode, mBikingDetail, mBikingReturn;
    private LinearLayout linearLayout2, linearLayout3, tabLinerlayout;
    private RelativeLayout layoutDetailAppointment;
    private LinearLayout layoutBikeDetail,mAppDistance;
    private Button btAppointment, btAppointmentCancel;
    private WalkRouteOverlay walkRouteOverlay;
    private TextView mDistanceTv,tv_searchStation;
    private TextView myDistance,mcarNumber;
    /**
     * Spinner shared by the reserve and cancel requests; each of them dismisses it on error or in
     * its finally block.
     */
    private ProgressDialog progDialog = null;
    private SensorEventHelper mSensorHelper;
    /**
     * True while the bike detail panel is slid into view. ShowCarDetail checks it so that repeated
     * show or hide calls do not stack translation animations.
     */
    private boolean carDetailexist = false;
    /**
     * Used by the forced-return dialog's customer service entry, which calls aboutUs on it.
     */
    private CommonDialog mCommonDialog;
    private ShowDialogManager mShowDialogManager1;
    private KeFuPopupWindow mPopWindow;
    private SharedPreferences.Editor mEdit;


    /*********************
     * 参数**************
     ********************/
    private String[] mTitles = {"闪骑电单车", "指定还车点"};
    /**
     * Both icon arrays are indexed with the same i as mTitles in initMainUI, so each must be at
     * least as long as mTitles.
     */
    private int[] mIconUnselectIds = {
            R.mipmap.tab_contact_select,
            R.mipmap.tab_contact_select};
    private int[] mIconSelectIds = {
            R.mipmap.tab_contact_select,
            R.mipmap.tab_contact_select};
    /**
     * Filled once in initMainUI from the three parallel arrays and handed to the tab layout.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    //经纬度
    private double currentLocationX;
    /**
     * currentLocationX holds latitude and currentLocationY longitude of the last successful
     * location update; the X-is-latitude naming is used the same way for screenMarkerX and
     * screenMarkerY.
     */
    private double currentLocationY;
    private double screenMarkerX;//屏幕中心标记的纬度
    private double screenMarkerY;//屏幕中心标记的经度
    /**
     * Last successful location result; its accuracy in metres becomes the radius of the blue
     * accuracy circle.
     */
    private AMapLocation currentLocation;
    /**
     * Map centre at the last camera stop or refresh; it is the route start while browsing and the
     * position where drawFixedMarker places its copy.
     */
    private LatLng screenMarkerLatLng;

    /**
     * Accuracy circle around the blue dot; addCircle removes the old one before adding the new, so
     * at most one is drawn.
     */
    private Circle mCircle;
    /**
     * Set by addReturnStation to the station nearest the reference point; serachStation routes to
     * it, so a station load must have finished before the forced-return dialog's route button is
     * used.
     */
    private Marker mStationMinMarker;//距离最近的还车点
    /**
     * Set by addNewMarker to the bike nearest the centre marker; its info window is hidden again
     * when the map moves on the bike tab.
     */
    private Marker mMinMarker1;//距离最近的车辆
    /**
     * screenMarker stays pinned to the screen centre while the map pans; fixedMarker is a copy
     * tied to a map coordinate, drawn when a route is shown so the start point stays put while the
     * camera zooms to the route.
     */
    private Marker screenMarker;
    private Marker fixedMarker;
    /**
     * Set by onMarkerClick while browsing; onMapClick resets the selection only when this is true.
     */
    private boolean markerClick = false;
    private boolean stationClick = false;
    /**
     * Blue dot at the device position, created on the first location result and moved on each
     * later one; routes during a ride start from it.
     */
    private Marker mLocMarker;
    /**
     * Marker for the reserved bike, drawn by drawABikeMarker and removed whenever bikes or
     * stations are reloaded.
     */
    private Marker aBikeMarker;

    //动画
    private Animation loadAnimation;


    //集合
    private List<Marker> mMarkerList;//附近车辆的标记
    /**
     * Parsed items of the last bike or station response, rebuilt on each response and used to find
     * the nearest item before markers are drawn.
     */
    private ArrayList<BikeMarker> markerCompare = new ArrayList<>();
    /**
     * Parameter map reused by getOrderDetails; its "sn" and "sign" entries are overwritten on each
     * call.
     */
    private HashMap<String, String> stringStringHashMap = new HashMap<>();

    //数字
    private static int guidepages = 0;
    /**
     * Selected tab: 0 loads bikes, 1 loads return stations. Camera stops, refresh, map clicks and
     * repositioning all branch on it.
     */
    private int switchState = 0;
    private double mLongitude, mLatitude;
    /**
     * Taken from the ride poll's payRule and passed to PayActivity when a return succeeds, so they
     * keep the values of the last successful poll.
     */
    private double mMinUnit;
    private double mCostOfOneHour; // 一小时的费用
    private double mCurrentQuitTime;
    private int costOfOneHour = 1;
    /**
     * Server timestamps in milliseconds from the ride poll; their difference is the ride time
     * shown.
     */
    long getTime;
    long nowTime;

    //Boolean
    boolean biking = false;
    /**
     * True while a marker is selected; onCameraChangeFinish then skips hiding info windows and
     * reloading, so the selection and its route stay on screen.
     */
    private boolean Chose = false;
    /**
     * True until the first location result moves the camera there. Searching and repositioning
     * clear it so a later location result does not pull the camera back.
     */
    public boolean First = true;
    /**
     * Set by reposition() so the next camera stop skips hiding the nearest marker's info window
     * once.
     */
    private boolean reposition = false;

    /**
     * Address text passed to the search screen; it keeps "未知" until a location result includes a
     * city.
     */
    String addressSearch = "未知";

    /*********************
     * obj**************
     ********************/
    //进定位
    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    /**
     * Position of the reserved bike, set by getOrderDetails; refreshMarker1 measures it against
     * the blue dot after a cancel.
     */
    private LatLng orderLatLng;
    //计时器
    private CountDownTimer timer, timer1, timer2;
    /**
     * Created once by whichever path runs first, with 5 s from a camera stop or 4 s from
     * refreshMarker or refreshMarker1; when it finishes it shows the refresh icon again.
     */
    private CountDownTimer refreshTimer;

    private Intent mIntent, mIntent1;
    private DownloadService.DownloadBinder downloadBinder;
    private View mDecorView;
    /**
     * Position of the last clicked marker. The click handlers compare it by reference, so a
     * repeated click on the same marker object is ignored; reserving checks its distance from the
     * user.
     */
    private LatLng mRecordPosition;
    /**
     * Forced-return dialog, created by MandatoryCarDialog. dismissConstrain and the forced-return
     * response call it directly, so it must have been created first.
     */
    private AlertDialog cardialog;
    private LinearLayout kefuNumber;

    /*********************
     * 生命周期**************
     *******************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound before initAmap so that the map callbacks registered there find
        // ivRefresh, tvPosition and the panels ready; initGuidePages runs afterwards and reads the
        // saved guide step.
        setContentView(R.layout.activity_main);

        /***********主界面UI************/
        initMainUI();

        //初始化单车详情
        initBikeDetail();

        //初始化行车中详情
        initBikingDetail();

        //初始化行车中详情常驻mainui
        initBikingDetailonMain();

        //初始化地图
        initAmap(savedInstanceState);

        // On API 24 and above this prompts the user to turn on GPS when that provider is off.
        checkApkVersion();

        initGuidePages();

        // The dialog manager is created after the map and guide pages are set up.
        mShowDialogManager1 = new ShowDialogManager();

        //加载预约中状态
        if ("appointed".equals(SQConstants.orderStatus)) {
            // Restoring a reservation made before this screen opened: hide the tabs, mark the
            // reservation, slide the panel in with showDetaiAnimation2, switch it to the reserved
            // layout, then fetch the order to draw the bike and restart the countdown from server
            // time.
            if (tabLinerlayout.getVisibility() == View.VISIBLE) {
                tabLinerlayout.setVisibility(View.GONE);
            }
            SQConstants.isAppointment = true;
            showDetaiAnimation2();
            Appointment(true);
            getOrderDetails();
        }
        // Created last; only the forced-return dialog's customer service entry uses it.
        mCommonDialog = new CommonDialog(this);

    }

    /**
     * The first-run guide appears only when the saved step is 0. Tapping page one shows page two
     * and moves the step to 1; tapping page two hides it, moves the step to 2 and commits it, so
     * the pages stop appearing on later launches and the ride guide in onResume becomes eligible.
     */
    private void initGuidePages() {
        guidepages = sp.getInt("Guidepages", 0);
        mGuideone = findViewById(R.id.guide_one);
        mGuidetwo = findViewById(R.id.guide_two);
        mGuidethree = findViewById(R.id.guide_three);
        mGuidefour = findViewById(R.id.guide_four);
        mGuidefive = findViewById(R.id.guide_five);
        if (guidepages == 0) {
            mGuideone.setVisibility(View.VISIBLE);
            mGuideone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGuideone.setVisibility(View.GONE);
                    mGuidetwo.setVisibility(View.VISIBLE);
                    guidepages++;
                }
            });
            mGuidetwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGuidetwo.setVisibility(View.GONE);
                    guidepages++;
                    mEdit = sp.edit();
                    mEdit.putInt("Guidepages", guidepages);
                    mEdit.commit();
                }
            });
        }
    }

    /**
     * GPS is only checked on API level N (24) and above; on older versions this does nothing.
     */
    private void checkApkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initGPS();
        }
    }

    private void initAmap(Bundle savedInstanceState) {

        // The list must exist before any bike or station load or camera callback runs, because
        // those callbacks iterate it.
        mMarkerList = new ArrayList<>();

        mSensorHelper = new SensorEventHelper(this);

        // Registered here and again in onResume; onPause unregisters it and drops the helper, and
        // onResume builds a new one.
        mSensorHelper.registerSensorListener();//开始传感器


        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs its onCreate with the saved state before getMap is called; the matching
        // onResume, onPause, onSaveInstanceState and onDestroy are forwarded from the lifecycle
        // methods below.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        //UI配置
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Zoom, scale, compass, tilt and rotation controls are all switched off below, and zooming
        // is centred on the map centre so the pinned centre marker stays over the same spot.
        mUiSettings = aMap.getUiSettings();

        mUiSettings.setZoomControlsEnabled(false);//设置缩放控件
        mUiSettings.setScaleControlsEnabled(false);//设置比例尺控件
        mUiSettings.setGestureScaleByMapCenter(true);//设置是否以地图中心点为中心缩放
        mUiSettings.setTiltGesturesEnabled(false);//设置倾斜手势
        mUiSettings.setCompassEnabled(false);//设置地图指南针
        mUiSettings.setRotateGesturesEnabled(false);//设置旋转手势
        //设置logo在左下角
        mUiSettings.setLogoPosition(0);


        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Map taps go to onMapClick, which clears a marker selection while browsing.
        aMap.setOnMapClickListener(this);
        aMap.setMapTextZIndex(0);
        //启用自定义风格
        aMap.setMapCustomEnable(true);

        //路径规划
        routeSearch = new RouteSearch(this);
        // Walking route results come back asynchronously in onWalkRouteSearched.
        routeSearch.setRouteSearchListener(this);
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器

        // The adapter returns the whole window view. Only markers carrying the "距离最近" or "最近还车点"
        // snippet get their text set; any other marker would show whatever text the shared view
        // held last.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            private TextView mTvMarker;

            @Override
            public View getInfoWindow(Marker marker) {
                String snippet = marker.getSnippet();

                // The view is inflated on the first call only; mTvMarker is looked up at the same
                // time, so both are set together.
                if (mInflate == null) {
                    mInflate = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.info_lately, null);
                    mTvMarker = (TextView) mInflate.findViewById(R.id.tv);
                }
                if ("距离最近".equals(snippet)) {
                    mTvMarker.setText("距离最近");
                } else if ("最近还车点".equals(snippet)) {
                    mTvMarker.setText("最近还车点");
                }
                return mInflate;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returning null here leaves the window entirely to getInfoWindow.
                return null;
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            /**
             * 移动中执行
             * @param cameraPosition
             */
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                MyLogUtil.i("移动", "我正在移动！！！！！！");
            }

            /**
             * 移动结束后执行
             * @param cameraPosition
             */
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {


                //从搜索返回后更新中心标记
                if (SQConstants.Serach) {
                    // The search flag is consumed here, after searchSkip's camera animation ends:
                    // the centre marker is pinned again and bounces once. onResume does not clear
                    // the flag; this is the only place that does.
                    SQConstants.Serach = false;
                    addMarkerInScreenCenter();
                    startJumpAnimation();
                }

                // Moves are only handled when no marker is selected, so a chosen bike and its
                // route survive the camera zooming to the route.
                if (!Chose) {
                    // 取消掉弹出在点击marker的info
                    if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus) || "appointed".equals(SQConstants.orderStatus)) {
                    } else {
                        // After reposition() the flag is cleared once without hiding anything;
                        // otherwise the info window of the nearest bike (tab 0) or nearest station
                        // (tab 1) is hidden when the map moves.
                        if (reposition) {
                            reposition = false;
                        } else if (switchState == 0) {
                            if (mMinMarker1 != null) {
                                boolean infoWindowShown = mMinMarker1.isInfoWindowShown();
                                if (infoWindowShown) {
                                    mMinMarker1.hideInfoWindow();
                                }
                            }
                        } else if (switchState == 1) {
                            if (mStationMinMarker != null) {
                                boolean infoWindowShown = mStationMinMarker.isInfoWindowShown();
                                if (infoWindowShown) {
                                    mStationMinMarker.hideInfoWindow();
                                }
                            }
                        }

                    }

                    //获取地图中心点的经纬度
                    screenMarkerLatLng = cameraPosition.target;
                    // The centre coordinates are saved on every stop, even when an order is
                    // active, so later loads use the latest centre.
                    screenMarkerX = screenMarkerLatLng.latitude;
                    screenMarkerY = screenMarkerLatLng.longitude;
                    // During a ride, temporary lock or reservation no markers are reloaded.
                    // Otherwise a reload needs a move past the canGetNewMarkers threshold and no
                    // local reservation flag.
                    if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus) || "appointed".equals(SQConstants.orderStatus)) {
                        //do nothing
                    } else if (canGetNewMarkers(cameraPosition) && !SQConstants.isAppointment) {

                        // The reload bounces the centre marker, spins the refresh icon and loads
                        // bikes or stations around the new centre, depending on the tab.
                        startJumpAnimation();

                        ivRefresh.setVisibility(View.VISIBLE);
                        refreshRotate();
                        if (switchState == 0) {
                            addNewMarker(screenMarkerX, screenMarkerY);

                        } else if (switchState == 1) {
                            addReturnStation(screenMarkerX, screenMarkerY);
                        }


                        // The timer is built only once, so its 5 s length applies only if this
                        // path creates it before refreshMarker or refreshMarker1 do; starting it
                        // again restarts the countdown.
                        if (refreshTimer == null) {
                            refreshTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    ivRefresh.setVisibility(View.VISIBLE);

                                }
                            };
                        }
                        refreshTimer.start();

                    }

                }

                // Updated after every stop, including when Chose is set, so the threshold check
                // always compares consecutive camera stops.
                LastCameraPosition = cameraPosition;
            }
        });

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            /**
             * 在地图加载完成后执行
             */
            @Override
            public void onMapLoaded() {
                // The centre marker is placed from the projection of the camera target, which is
                // only usable once the map has loaded.
                addMarkerInScreenCenter();
            }
        });

        // Marker taps go to onMarkerClick, which returns true and so consumes them.
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器


    }

    /**
     * 判断地图中心的位移是否大到需要重新加载标记
     *
     * @param cameraPosition
     * @return
     */
    private boolean canGetNewMarkers(CameraPosition cameraPosition) {
        // Squares the approximate metre offsets (111 km per degree of latitude, longitude scaled
        // by a cosine) and compares them to 80000 square metres, about 283 m. Example: a latitude
        // move of 0.003 degrees gives 333 m, squared 110889, which is above 80000, so markers
        // reload. With no earlier camera stop the default 10001 is below 80000, so the first stop
        // never reloads.
        double resultxy = 10001;
        if (LastCameraPosition != null) {
            double x = cameraPosition.target.latitude - LastCameraPosition.target.latitude;
            double y = cameraPosition.target.longitude - LastCameraPosition.target.longitude;
            resultxy = 111 * x * 1000 * (111 * x * 1000) + 111 * y * Math.cos(x) * 1000 * (111 * y * Math.cos(x) * 1000);
        }
        // Returns true only when the squared distance is strictly greater than 80000.
        return resultxy > 80000;
    }

    /**
     * Binds the browse-mode controls and builds the two tabs; every control's clicks route to
     * onClick.
     */
    private void initMainUI() {
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        ivGoto = (ImageView) findViewById(R.id.ivGoto);
        ivKefu = (ImageView) findViewById(R.id.ivKefu);

        tvTop = (TextView) findViewById(R.id.tvTop);
        // The listener makes the top layout clickable; onClick has no case for its id, so taps on
        // it are absorbed and do nothing.
        findViewById(R.id.linearLayout).setOnClickListener(this);
        linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);

        linearLayout = (RelativeLayout) findViewById(R.id.linearLayout);
        mscanCode = (LinearLayout) findViewById(R.id.scanCode);
        mDecorView = getWindow().getDecorView();
        // The tab container is looked up from the decor view; it is hidden during reservations and
        // rides and shown again when an order ends.
        tabLinerlayout = (LinearLayout) ViewFindUtils.find(mDecorView, R.id.tablayout);
        mTabLayout = (CommonTabLayout) findViewById(R.id.tl_8);


        ivRefresh.setOnClickListener(this);
        ivKefu.setOnClickListener(this);
        ivGoto.setOnClickListener(this);
        mscanCode.setOnClickListener(this);

        // One entry per title; the select and unselect icons are taken at the same index.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // The tab indicator slides over 2000 ms.
        mTabLayout.setIndicatorAnimDuration(2000);
        mTabLayout.setTabData(mTabEntities);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Switching tabs stores the new index and reloads around the current centre.
                switchBikeOrStation(position);

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Tab 0 (bikes) starts selected, which matches the initial switchState of 0.
        mTabLayout.setCurrentTab(0);


    }

    private void switchBikeOrStation(int position) {
        // The index must be stored before refreshMarker runs, because refreshMarker chooses
        // between bike and station loading by it.
        switchState = position;
        refreshMarker();
    }

    private void initBikeDetail() {
        // The detail panel sits off screen at first; showDetaiAnimation and hideDetailAnimation
        // later move it relative to this starting offset.
        layoutBikeDetail = (LinearLayout) findViewById(R.id.layoutBikeDetail);
        //先获取到高度，再放在屏幕外
        int height = DensityUtil.getHeight(layoutBikeDetail);
        DensityUtil.setLayoutY(layoutBikeDetail, -height);

        // Reserved layout with the countdown; Appointment() switches between it and the reserve
        // button.
        layoutDetailAppointment = (RelativeLayout) findViewById(R.id.carlayoutDetailAppointment);
        tvDetail01 = (CustomTextView) findViewById(R.id.tvDetail01);
        tvDetail02 = (CustomTextView) findViewById(R.id.tvDetail02);
        tvDetail03 = (CustomTextView) findViewById(R.id.tvDetail03);
        tvTime = (CustomTextView) findViewById(R.id.tvTime);

        tvPosition = (TextView) findViewById(R.id.tvPosition);
        btAppointment = (Button) findViewById(R.id.btAppointment);
        btAppointmentCancel = (Button) findViewById(R.id.btAppointmentCancel);
        // Shown only while a bike is reserved; Appointment() swaps it with the my_distance block
        // that shows the walking distance.
        mDistanceTv = (TextView) findViewById(R.id.textView4);
        mAppDistance = (LinearLayout) findViewById(R.id.app_distance);
        myDistance = (TextView) findViewById(R.id.my_distance);
        mcarNumber = (TextView) findViewById(R.id.car_number);
        // Cancel ends a reservation through cancelLation, and reserve starts one through
        // appointment(); both dispatch through onClick.
        btAppointmentCancel.setOnClickListener(this);
        btAppointment.setOnClickListener(this);
        // The listener makes the panel clickable, so taps on it do not fall through to the map;
        // onClick has no case for its id.
        layoutBikeDetail.setOnClickListener(this);

    }


    private void initBikingDetail() {
        // Ride statistics views, filled by each getBikingOrderDetails poll.
        mTv_biking = (TextView) findViewById(R.id.tv_biking);
        tvBikingDetailTime = (CustomTextView) findViewById(R.id.tvBikingDetailTime);
        tvBikingDetailMileage = (CustomTextView) findViewById(R.id.tvBikingDetailMileage);
        tvBikingDetailMoney = (CustomTextView) findViewById(R.id.tvBikingDetailMoney);
    }

    private void initBikingDetailonMain() {
        // Ride-mode controls that hiddenMain shows and hiddenBiking hides.
        mBikingDetail = (LinearLayout) findViewById(R.id.ll_bikingDetail);
        mBikingReturn = (LinearLayout) findViewById(R.id.ll_bikingReturn);
        mBikingKefu = (ImageView) findViewById(R.id.bikingKefu);
        mBikingGoto = (ImageView) findViewById(R.id.bikingGoto);
        mReturn01 = (Button) findViewById(R.id.bt_Return01);
        mReturn02 = (Button) findViewById(R.id.bt_Return02);
        // All four controls dispatch through onClick by view id.
        mBikingKefu.setOnClickListener(this);
        mBikingGoto.setOnClickListener(this);
        mReturn01.setOnClickListener(this);
        mReturn02.setOnClickListener(this);
    }

    /**
     * 跳转到个人中心
     *
     * @param view
     */
    public void myClick(View view) {
        // Logged-in users go to the personal centre and an analytics event records the city;
        // logged-out users go to the first registration screen.
        if (SQConstants.isLogin) {
            mIntent = new Intent(this, PersonalCenterActivity.class);
            try {
                JSONObject eventObject = new JSONObject();
                eventObject.put("城市", SQConstants.city);
                ZhugeSDK.getInstance().track(getApplicationContext(), "查看个人中心", eventObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mIntent = new Intent(this, RegisterActivity01.class);
        }
        startActivity(mIntent);
        // The slide transition applies to whichever screen was started.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * 跳转到扫码页
     */
    public void scanCode() {
        //首先进行权限的判断
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request with code 10010; toCamera runs only if the
            // camera permission is already held when the button is tapped.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 10010);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 10010);
            }
        } else {
            toCamera();
        }

    }

    private void toCamera() {
        // Checks run in order: login, then deposit, identity, balance and unpaid order, and each
        // failing check opens the screen that fixes it. A balance of -0.005 passes the -0.01
        // limit, while -0.02 opens the top-up dialog.
        if (SQConstants.isLogin) {
            if (SQConstants.isDeposit) {
                if (SQConstants.isIdentity) {
                    if (SQConstants.myMoney >= -0.01) {

                        // paymentStatus must not be null here, because equals is called on it.
                        // "wait" means an unpaid order, which has to be settled before scanning.
                        if (SQConstants.paymentStatus.equals("wait")) {
                            //有未支付订单
                            if (!SQConstants.isTokenLose) {
                                // 跳转到支付订单页面
                                Intent mIntent1 = new Intent(this, PayActivity.class);
                                // Unless the token is flagged as lost, the pay screen opens,
                                // isFromMain is set for it and this screen finishes. With a lost
                                // token nothing happens.
                                startActivity(mIntent1);
                                SQConstants.isFromMain = true;

                                finish();
                            }

                        } else {
                            Intent mIntent = new Intent(this, CaptureActivity.class);
                            // Request code 300 is matched in onActivityResult.
                            startActivityForResult(mIntent, 300);
                        }

                    } else {
                        // With too little balance, confirming opens the wallet; cancel only closes
                        // the dialog.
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
                                Intent mIntent = new Intent(MainActivity.this, MyWalletActivity.class);
                                startActivity(mIntent);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } else {
                    //no identify
                    Intent mIntent = new Intent(this, RegisterActivity04.class);
                    // The identity check failed, so the identity verification step opens.
                    startActivity(mIntent);
                }
            } else {
                //没有交押金
                Intent mIntent = new Intent(this, RegisterActivity03.class);
                // No deposit has been paid, so the deposit step opens.
                startActivity(mIntent);
            }
        } else {
            Intent mIntent = new Intent(this, RegisterActivity01.class);
            startActivity(mIntent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 300 (scanning) is handled; other codes, such as the GPS settings
        // request with code 0, pass through without action.
        switch (requestCode) {
            case 300:
                String result = null;
                // The scanned text comes back in the "result" extra and is logged as received.
                if (data != null) {
                    result = data.getStringExtra("result");
                    MyLogUtil.i("扫码结果", result + "");
                    if (result != null && !"result".equals("")) {
                        // StringUtil.parseUrlString extracts a value from the scanned text; an
                        // empty result is reported to the user as a wrong QR code.
                        String result2 = StringUtil.parseUrlString(result);
                        if ("".equals(result2)) {
                            Toast.makeText(this, "扫描的二维码错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView must get onDestroy to release its resources, and the location client is
        // destroyed if it still exists.
        mMapView.onDestroy();

        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        // Each CountDownTimer is cancelled so none of them calls back into views after the
        // activity is gone. timer1 restarts itself in onFinish, so cancelling is the only way to
        // stop the ride poll.
        if (timer != null) {
            timer.cancel();
        }
        if (timer1 != null) {
            timer1.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }


    }

    @Override
    protected void onResume() {
        // The refresh icon is shown again every time the screen resumes.
        ivRefresh.setVisibility(View.VISIBLE);

        super.onResume();
        MyLogUtil.i("onResume");
        // The map view must be resumed in step with the activity.
        mMapView.onResume();
        /*搜索后跳转*/
        if (SQConstants.Serach) {
            // Coming back from search: clearing First stops a later location result from pulling
            // the camera back, and searchSkip animates to the chosen place.
            First = false;
            Chose = false;
            searchSkip();
        }
        /*传感器*/
        if (mSensorHelper != null) {
            // onPause drops the helper, so a new one is usually built here, and the blue dot
            // marker is given to it again if it already exists.
            mSensorHelper.registerSensorListener();
        } else {
            mSensorHelper = new SensorEventHelper(this);
            if (mSensorHelper != null) {
                mSensorHelper.registerSensorListener();
                if (mSensorHelper.getCurrentMarker() == null && mLocMarker != null) {
                    mSensorHelper.setCurrentMarker(mLocMarker);
                }
            }
        }
        /*获取余额*/
        if (SQConstants.isLogin) {
            // The balance is refreshed on each resume so toCamera and the reserve button see the
            // current value.
            getMoney();
        }

        // Cleared here; toCamera and the unpaid-order notice set it just before opening the pay
        // screen and finishing.
        SQConstants.isFromMain = false;
        /*处理订单后返回*/
        if (SQConstants.isFromSetting) {
            // Coming back from order handling: close the panel, drop any reservation state, and
            // pin the centre marker again unless an order is active.
            ShowCarDetail(false);
            Appointment(false);
            Chose = false;
            First = true;

            SQConstants.isAppointment = false;
            if ("cycling".equals(SQConstants.orderStatus) || "appointed".equals(SQConstants.orderStatus)) {
            } else {
                addMarkerInScreenCenter();
            }

            SQConstants.isFromSetting = false;
        }
        /*骑行中*/
        if ("cycling".equals(SQConstants.orderStatus) && !SQConstants.isAppointment) {
            // The ride guide appears only at step 2, meaning the first-run pages are done. Tapping
            // goes three, then five, then four, raising the step to 5, and the last tap commits it
            // so the ride guide shows only once.
            if (guidepages == 2) {
                if (mGuidethree != null) {
                    mGuidethree.setVisibility(View.VISIBLE);
                    mGuidethree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mGuidethree.setVisibility(View.GONE);
                            mGuidefive.setVisibility(View.VISIBLE);
                            guidepages++;
                        }
                    });
                    mGuidefive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mGuidefive.setVisibility(View.GONE);
                            mGuidefour.setVisibility(View.VISIBLE);
                            guidepages++;
                        }
                    });
                    mGuidefour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mGuidefour.setVisibility(View.GONE);
                            guidepages++;
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putInt("Guidepages", guidepages);
                            edit.commit();
                        }
                    });
                }
            }

            // Ride mode: hide the tabs, load return stations around the last location result,
            // remove the centre marker, stop any reservation countdown, close the panel, switch to
            // the ride controls and start polling the order.
            tabLinerlayout.setVisibility(View.GONE);
            addReturnStation(currentLocationX, currentLocationY);
            if (screenMarker != null) {
                screenMarker.remove();
            }
            if (timer != null) {
                timer.cancel();
            }
            String bikeId = SQConstants.bikeId;
            ShowCarDetail(false);
            hiddenMain();
            openStationAndCar(bikeId);
        } else if ("temporaryLock".equals(SQConstants.orderStatus)) {
            // A temporary lock also switches to the ride controls and starts polling, but does not
            // reload stations or clear the centre marker.
            String bikeId = SQConstants.bikeId;
            hiddenMain();
            openStationAndCar(bikeId);
            if (SQConstants.orderStatus.equals("temporaryLock")) {
                // The label follows the status: "开锁" during a temporary lock, "临时锁车" while riding.
                // onClick chooses temporaryCar or temporaryLockCar by the same status.
                mReturn01.setText("开锁");
            } else {
                mReturn01.setText("临时锁车");
            }

        }

        if (SQConstants.isLogin) {
            // The notice bar is hidden for logged-in users; the checks below can show it again.
            linearLayout3.setVisibility(View.GONE);
        }

        /*判断有没有未支付订单*/
        if (SQConstants.isLogin && SQConstants.paymentStatus.equals("free")) {
            linearLayout3.setVisibility(View.GONE);
        } else if (SQConstants.isLogin && "wait".equals(SQConstants.paymentStatus)) {
            // An unpaid order shows the notice bar; unless the token is lost, tapping it opens the
            // pay screen and finishes this one.
            linearLayout3.setVisibility(View.VISIBLE);
            if (!SQConstants.isTokenLose) {
                tvTop.setText(R.string.You_have_an_order_not_paid);
                linearLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到支付订单页面
                        Intent mIntent = new Intent(MainActivity.this, PayActivity.class);

                        startActivity(mIntent);
                        SQConstants.isFromMain = true;
                        finish();
                    }
                });
            }

        } else if (!SQConstants.isLogin) {

            // Logged out while the scan button is hidden means ride controls are still showing, so
            // the status is reset to free, browse mode is restored and bikes are reloaded around
            // the centre.
            if (mscanCode.getVisibility() != View.VISIBLE) {
                SQConstants.orderStatus = "free";
                hiddenBiking();
                addMarkerInScreenCenter();
                addNewMarker(screenMarkerX, screenMarkerY);
            }

            // Logged out with the reserved layout still showing: stop the countdown, clear every
            // reservation flag and the selected bike, close the panel, return the camera to
            // fixedMarker and reload bikes.
            if (layoutDetailAppointment.getVisibility() == View.VISIBLE) {
                if (timer != null) {
                    timer.cancel();
                }
                SQConstants.orderStatus = "free";
                SQConstants.isAppointment = false;
                Chose = false;
                Appointment(false);
                mUid = "";
                ShowCarDetail(false);
                if (fixedMarker != null) {
                    Cancel cancel = new Cancel();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fixedMarker.getPosition(), 17), 1000, cancel);
                }
                addNewMarker(screenMarkerX, screenMarkerY);
            }
            // Logged-out users get the notice bar as an instructions link that records analytics
            // events and opens registration.
            linearLayout3.setVisibility(View.VISIBLE);

            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击电单车使用说明
                    try {
                        JSONObject eventObject = new JSONObject();
                        eventObject.put("城市", SQConstants.city);
                        ZhugeSDK.getInstance().track(getApplicationContext(), "点击电单车使用说明", eventObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent mIntent = new Intent(MainActivity.this, RegisterActivity01.class);
                    startActivity(mIntent);
                    MobclickAgent.onEvent(MainActivity.this, "Main_Instructions");
                }
            });
        }
    }

    /**
     * Returns to browse mode; it is the exact inverse of hiddenMain, and the two show and hide the
     * same nine views.
     */
    private void hiddenBiking() {
        linearLayout2.setVisibility(View.VISIBLE);
        ivGoto.setVisibility(View.VISIBLE);
        ivKefu.setVisibility(View.VISIBLE);
        ivRefresh.setVisibility(View.VISIBLE);
        mscanCode.setVisibility(View.VISIBLE);
        mBikingDetail.setVisibility(View.GONE);
        mBikingReturn.setVisibility(View.GONE);
        mBikingKefu.setVisibility(View.GONE);
        mBikingGoto.setVisibility(View.GONE);
    }

    /**
     * Switches to ride mode by hiding the browse controls and showing the ride details and ride
     * buttons.
     */
    private void hiddenMain() {
        linearLayout2.setVisibility(View.GONE);
        ivGoto.setVisibility(View.GONE);
        ivKefu.setVisibility(View.GONE);
        ivRefresh.setVisibility(View.GONE);
        mscanCode.setVisibility(View.GONE);
        mBikingDetail.setVisibility(View.VISIBLE);
        mBikingReturn.setVisibility(View.VISIBLE);
        mBikingKefu.setVisibility(View.VISIBLE);
        mBikingGoto.setVisibility(View.VISIBLE);
    }

    private void openStationAndCar(String bikeId) {
        // Setting biking lets the first successful poll reload stations once. timer1 is built only
        // once; it ticks every 10 s over 60 s and onFinish starts it again, so polling continues
        // until the ride ends or onDestroy cancels it.
        biking = true;
        if (timer1 == null) {
            //每10秒刷新一次骑行中订单信息，结束后重新开始
            timer1 = new CountDownTimer(60000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getBikingOrderDetails();
                }

                @Override
                public void onFinish() {
                    // Restarting from onFinish turns the 60 s countdown into an endless 10 s poll.
                    timer1.start();
                }
            };
        }
        timer1.start();
    }

    private void getBikingOrderDetails() {
        // The order sn is posted together with a signature built by StringUtil.sign from the same
        // "sn=..." pair.
        String sign = "";
        List<String> attributes = new ArrayList<String>();
        attributes.add("sn" + "=" + SQConstants.sn);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(FlashbikeUrl.GET_ORDER_INFO)
                .addParams("sn", SQConstants.sn)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MainActivity.this, "获取订单信息失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("获取订单状态:", response + "");
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultCode = result.getString("resultCode");
                            // Responses with any code other than "200" are logged and ignored.
                            if ("200".equals(resultCode)) {
                                JSONObject resultContent = result.getJSONObject("resultContent");

                                String status = resultContent.getString("status");

                                // "free" or "abnormal" means the server has ended the order: show
                                // the tabs, mark both statuses free, leave ride mode, stop
                                // polling, clear reservation state and reload bikes around the
                                // centre.
                                if ("free".equals(status) || "abnormal".equals(status)) {
                                    tabLinerlayout.setVisibility(View.VISIBLE);

                                    SQConstants.orderStatus = "free";
                                    SQConstants.paymentStatus = "free";
                                    hiddenBiking();
                                    // Cancelling here stops onFinish from restarting the poll.
                                    timer1.cancel();

                                    SQConstants.orderStatus = "free";
                                    SQConstants.isAppointment = false;
                                    Chose = false;
                                    Appointment(false);
                                    mUid = "";
                                    ShowCarDetail(false);
                                    addMarkerInScreenCenter();
                                    addNewMarker(screenMarkerX, screenMarkerY);
                                } else {
                                    // A valid location (both coordinates at least 0) is needed;
                                    // stations are reloaded only on the first such poll after
                                    // openStationAndCar, because biking is cleared right after.
                                    if (biking && SQConstants.mLocation != null && SQConstants.mLocation.latitude >= 0 && SQConstants.mLocation.longitude >= 0) {
                                        //在有经纬度的情况下，可以跳动点标记
                                        addReturnStation(SQConstants.mLocation.latitude, SQConstants.mLocation.longitude);
                                        biking = false;
                                    }
                                    getTime = resultContent.getLong("getTime");
                                    nowTime = resultContent.getLong("nowTime");    //当前系统时间
                                    String bikeId = resultContent.getString("bikeId");
                                    SQConstants.bikeId = bikeId;
                                    String distance = resultContent.getString("distance");
                                    JSONObject payRule = resultContent.getJSONObject("payRule");
                                    // The payment rule is kept so a later return can pass it to
                                    // the pay screen.
                                    mMinUnit = payRule.getDouble("minUnit");
                                    mCostOfOneHour = payRule.getDouble("costOfOneHour");
                                    double electricity = Double.parseDouble(resultContent.getString("electricity"));
                                    // At 20 or less the displayed range is half the reported
                                    // distance. Example: electricity "15" and distance "24" show
                                    // "12.0".
                                    if (electricity <= 20) {
                                        tvBikingDetailMileage.setText(Double.parseDouble(distance) / 2 + "");
                                    } else {
                                        tvBikingDetailMileage.setText(distance);
                                    }
                                    String amount = resultContent.getString("amount");
                                    tvBikingDetailMoney.setText(amount);

                                    mTv_biking.setText(bikeId);
                                    // The division is on longs, so whole minutes are truncated
                                    // before the conversion to double. Example: 150000 ms gives 2,
                                    // shown as "2".
                                    double mTime = ((nowTime - getTime) / (60 * 1000));
                                    tvBikingDetailTime.setText(new DecimalFormat("0") .format(mTime) + "");
                                    MyLogUtil.i("骑行中骑行时长", mTime + "");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The sensor is unregistered and detached from the blue dot, and the helper is dropped;
        // onResume builds a new one.
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }

        // The map view must be paused in step with the activity.
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle that is later given to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Time of the last back press; 0 makes the very first press count as a first press.
     */
    private long firstBackTime = 0;

    @Override
    public void onBackPressed() {
        boolean isFirstClickBack;
        // Two presses less than 2000 ms apart leave the app. Example: presses at t and t+1500
        // exit; presses at t and t+2500 show the hint again and restart the window from the second
        // press.
        long SecondBackTime = System.currentTimeMillis();
        if ((SecondBackTime - firstBackTime) < 2000) {
            isFirstClickBack = false;
            firstBackTime = System.currentTimeMillis();
        } else {
            isFirstClickBack = true;
            firstBackTime = System.currentTimeMillis();
        }

        if (isFirstClickBack) {
            Toast.makeText(this, "再按一次退出闪骑", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map's listener is stored on every call, but the client is created and started only
        // when none exists, using high-accuracy mode and this activity as its listener.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore results; the client is stopped,
        // destroyed and dropped, so the next activate builds a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // Error code 0 means success; any other code is only logged in the else branch.
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {

                currentLocationX = amapLocation.getLatitude();
                currentLocationY = amapLocation.getLongitude();
                currentLocation = amapLocation;
                LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // The city is shared through SQConstants for analytics events; uploadLoation is
                // the position sent when returning a bike and checked when reserving.
                SQConstants.city = amapLocation.getCity();
                SQConstants.uploadLoation = location;   // 地图上传使用的经纬度
                // Address text for search: with street and number, city+district+street+number;
                // with no street, city+district; with a street but no number,
                // city+district+street.
                if (amapLocation.getStreet() != null && amapLocation.getStreetNum() != null) {
                    addressSearch = amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum();
                } else if (amapLocation.getStreet() == null) {
                    addressSearch = amapLocation.getCity() + amapLocation.getDistrict();
                } else if (amapLocation.getStreet() != null && amapLocation.getStreetNum() == null) {
                    addressSearch = amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getStreet();
                }

                // 移动到当前位置
                if (First) {
                    // Only the first successful result moves the camera (zoom 17, no tilt, no
                    // bearing), pins the centre marker unless a reservation is active, adds the
                    // blue dot, and loads stations during a ride or temporary lock and bikes
                    // otherwise.
                    First = false;
                    //moveCamera没有动画了
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 17, 0, 0)));
                    // 在地图上添加marker
                    if ("appointed".equals(SQConstants.orderStatus)) {
                    } else {
                        addMarkerInScreenCenter();
                    }

                    //在定位位置添加一个蓝点标记
                    addCurrentPositionMarker(location);

                    //添加附近车点或者还车点
                    if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {
                        addReturnStation(location.latitude, location.longitude);
                    } else {

                        addNewMarker(location.latitude, location.longitude);
                    }
                    // The sensor helper turns the blue dot with the device heading.
                    mSensorHelper.setCurrentMarker(mLocMarker);//定位图标旋转
                }
                // Every later result moves the blue dot and redraws the accuracy circle.
                if (mLocMarker != null) {
                    mLocMarker.setPosition(location);
                    addCircle(new LatLng(currentLocationX, currentLocationY), currentLocation.getAccuracy());
                    // While riding, stations reload when the new position is more than 500 m from
                    // SQConstants.mLocation. That field is overwritten just below, so each result
                    // is compared with the previous one, not with the place of the last load.
                    if ("cycling".equals(SQConstants.orderStatus)) {
                        float calculateLineDistance = AMapUtils.calculateLineDistance(SQConstants.mLocation, location);
                        if (calculateLineDistance > 500) {
                            addReturnStation(location.latitude, location.longitude);
                        }
                    }

                }
                // Stored last so the ride comparison above still sees the previous position.
                SQConstants.mLocation = location;
                SQConstants.judgeLocation = location;
            } else {
                // Failures are only logged; the map keeps the last good position.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                MyLogUtil.i("定位失败", errText);
            }
        }
    }

    /**
     * 在自定义位置添加一个蓝点头像
     *
     * @param latlng 当前位置信息
     */
    private void addCurrentPositionMarker(LatLng latlng) {
        // The blue dot is created only once, centred on the position and not clickable, so tapping
        // it never reaches onMarkerClick. The circle needs currentLocation, which
        // onLocationChanged sets before calling this.
        if (mLocMarker == null) {
            Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.a2_myseat_no);
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            options.anchor((float) 0.5, (float) 0.5);
            options.position(latlng);
            mLocMarker = aMap.addMarker(options);
            mLocMarker.setClickable(false);

            addCircle(new LatLng(currentLocationX, currentLocationY), currentLocation.getAccuracy());

        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // A click on the marker whose position object was recorded last is ignored, so the same
        // marker is not selected and routed twice.
        if (marker.getPosition() == mRecordPosition) {
        } else {
            mRecordPosition = marker.getPosition();
            MyLogUtil.i("marker点击事件", marker.toString() + "");
            // While a reservation is active nothing is selected.
            if (SQConstants.isAppointment) {

            } else {
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }

                // Selecting freezes camera-driven reloads, and the marker title becomes the
                // selected bike id.
                Chose = true;
                mUid = marker.getTitle();
                if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {
                    // During a ride or temporary lock the route starts at the blue dot.
                    mStartPoint = new LatLonPoint(mLocMarker.getPosition().latitude, mLocMarker.getPosition().longitude);
                } else {
                    // While browsing: show the detail panel, keep the centre marker at the saved
                    // centre, start the route there, look up the bike's address and fetch its
                    // details.
                    ShowCarDetail(true);
                    screenMarker.setPosition(screenMarkerLatLng);
                    mStartPoint = new LatLonPoint(screenMarkerX, screenMarkerY);
                    getAddress(new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude));
                    getCarDetail();
                }

                mEndPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                // The loading dialog stays up until onWalkRouteSearched dismisses it.
                showDialog("规划中");
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
                // The query is asynchronous; its result arrives in onWalkRouteSearched.
                routeSearch.calculateWalkRouteAsyn(query);

            }
        }
    }

    /**
     * Bus, drive and ride route callbacks are required by the listener interface; only walking
     * routes are requested.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {


    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

    }

    private void showProgressDialog(String content) {
        // Built once and reused; each call sets the spinner style and message and shows it. The
        // user can also cancel it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage(content);
        progDialog.show();
    }

    private void dissmissProgressDialog() {
        // Safe to call before the dialog exists.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    private void showDialog(String content) {
        // The first caller's text is fixed into the dialog; later calls just show it again.
        if (mDialogOrder == null) {
            mDialogOrder = DialogUtils.createLoadingDialog(this, content);

        }
        mDialogOrder.show();
    }

    private void dismisDialog() {
        if (mDialogOrder != null) {
            mDialogOrder.dismiss();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
        // The loading dialog closes on every result, whether or not a route was found.
        dismisDialog();
        if (SQConstants.isAppointment) {

        } else {
            // Unless a reservation is active, the old route is removed, and while browsing the
            // screen-pinned centre marker is replaced with a fixed copy, so the start point stays
            // put when zoomToSpan moves the camera.
            if (walkRouteOverlay != null) {
                walkRouteOverlay.removeFromMap();
            }
            if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {

            } else {
                if (screenMarker != null) {
                    screenMarker.remove();
                }
                drawFixedMarker();
            }
        }

        // A failed search or an empty path list stops here, after the cleanup above.
        if (errorCode != AMapException.CODE_AMAP_SUCCESS || walkRouteResult == null
                || walkRouteResult.getPaths() == null || walkRouteResult.getPaths().isEmpty()) {
            return;
        }
        // Only the first path is drawn.
        WalkPath walkPath = walkRouteResult.getPaths()
                .get(0);
        // The distance is cut to whole metres. Example: 356.8 shows "356".
        myDistance.setText((int) walkPath.getDistance() + "");
        walkRouteOverlay = new WalkRouteOverlay(
                this, aMap, walkPath,
                walkRouteResult.getStartPos(),
                walkRouteResult.getTargetPos());
        // Removing first clears anything this overlay holds before it is added and the camera
        // zooms to fit the route.
        walkRouteOverlay.removeFromMap();
        walkRouteOverlay.addToMap();
        walkRouteOverlay.zoomToSpan();

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getPosition() == mRecordPosition) {
        } else {
            // Same repeat-click guard as onInfoWindowClick, comparing the position object by
            // reference.
            mRecordPosition = marker.getPosition();
            MyLogUtil.i("marker点击事件", marker.toString() + "");
            if (SQConstants.isAppointment) {

            } else {
                // Selecting freezes camera-driven reloads; the marker title becomes the selected
                // bike or station id.
                Chose = true;
                mUid = marker.getTitle();
                if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {
                    // During a ride the route starts at the blue dot, if it exists.
                    if (mLocMarker != null) {
                        mStartPoint = new LatLonPoint(mLocMarker.getPosition().latitude, mLocMarker.getPosition().longitude);
                    }
                } else {

                    // Marks a browse-mode selection for onMapClick. On the bike tab the panel
                    // switches to reserve mode and shows bike details; on the station tab only the
                    // route is planned.
                    markerClick = true;
                    if (switchState == 0) {
                        Appointment(false);
                        ShowCarDetail(true);
                        getCarDetail();
                    } else if (switchState == 1) {
                    }
                    // The centre marker is put back on the saved centre and the route starts
                    // there; the address shown is that of the clicked marker.
                    screenMarker.setPosition(screenMarkerLatLng);
                    mStartPoint = new LatLonPoint(screenMarker.getPosition().latitude, screenMarker.getPosition().longitude);
                    getAddress(new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude));
                }


                mEndPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                showDialog("规划中...");
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
                routeSearch.calculateWalkRouteAsyn(query);

            }
        }
        // Returning true consumes the click, so the map does not run its default marker behaviour.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        MyLogUtil.i("地图单机事件", latLng.toString() + "");
        // Reads the centre from the last camera stop before any reload below.
        if (LastCameraPosition != null) {
            screenMarkerLatLng = LastCameraPosition.target;
            screenMarkerX = screenMarkerLatLng.latitude;
            screenMarkerY = screenMarkerLatLng.longitude;
        }


        // Map taps do nothing during a ride, temporary lock or reservation.
        if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {
        } else if (SQConstants.isAppointment) {
        } else {
            if (switchState == 0) {
                System.out.println(layoutBikeDetail.getHeight() + "mainactivity");
                // Only a selection made by a marker click is cleared: close the panel (bike tab
                // only), return the camera to fixedMarker, pin the centre marker again and reload
                // bikes or stations.
                if (markerClick) {
                    ShowCarDetail(false);
                    Chose = false;
                    markerClick = false;
                    if (fixedMarker != null) {
                        Cancel cancel = new Cancel();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fixedMarker.getPosition(), 17), 1000, cancel);

                    }
                    addMarkerInScreenCenter();
                    addNewMarker(screenMarkerX, screenMarkerY);
                }
            } else if (switchState == 1) {
                if (markerClick) {
                    Chose = false;
                    markerClick = false;
                    if (fixedMarker != null) {
                        Cancel cancel = new Cancel();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fixedMarker.getPosition(), 17), 1000, cancel);

                    }
                    addMarkerInScreenCenter();
                    addReturnStation(screenMarkerX, screenMarkerY);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanCode://扫码
                //申请相机权限
                scanCode();
                MobclickAgent.onEvent(this, "Main_ScanCode");
                break;

            case R.id.ivRefresh: //刷新按钮
                // Refresh needs no reservation and a known centre.
                if (!SQConstants.isAppointment && screenMarkerLatLng != null) {
                    refreshMarker();
                }
                MobclickAgent.onEvent(this, "Main_Refresh");
                break;

            case R.id.ivGoto://定位
                // Recentres on the device; the refresh icon is shown again if the spin cycle hid
                // it.
                reposition();
                if (ivRefresh.getVisibility() == View.GONE) {
                    ivRefresh.setVisibility(View.VISIBLE);
                }
                MobclickAgent.onEvent(this, "Main_Goto");
                break;
            case R.id.bikingKefu:
                // During a ride the support button opens the problem screen directly.
                Intent mIntent1 = new Intent(this, ProblemActivity.class);
                startActivity(mIntent1);
                MobclickAgent.onEvent(this, "Main_BikingKefu");
                break;

            case R.id.bikingGoto:
                reposition();
                MobclickAgent.onEvent(this, "Main_BikingGoto");
                break;

            case R.id.bt_Return01:
                // Toggles between unlocking and temporary locking by status; the button stays
                // disabled until the request finishes, so it cannot be sent twice.
                if (SQConstants.orderStatus.equals("temporaryLock")) {
                    temporaryCar();
                    mReturn01.setEnabled(false);
                    MobclickAgent.onEvent(this, "Main_TemporaryLock");
                } else if (SQConstants.orderStatus.equals("cycling")) {
                    temporaryLockCar();
                    mReturn01.setEnabled(false);
                    MobclickAgent.onEvent(this, "Main_TemporaryOpen");
                }

                break;

            case R.id.bt_Return02:
                // Asks the server to end the ride at the current location; RepayCar handles every
                // outcome.
                RepayCar();
                MobclickAgent.onEvent(this, "Main_RepayCar");
                break;

            case R.id.ivKefu://客服

                // Logged-out users are sent to registration instead of support.
                if (SQConstants.isLogin) {
                    Intent mIntent = new Intent(this, ProblemActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(this, RegisterActivity01.class);
                    startActivity(mIntent);
                }
                MobclickAgent.onEvent(this, "Main_Kefu");
                break;

            case R.id.btAppointmentCancel://履约中取消预约
                // Cancelling goes through the server; cancelLation resets the local state when the
                // server agrees.
                cancelLation();
                MobclickAgent.onEvent(this, "Main_AppointmentCancel");
                break;

            case R.id.btAppointment://预约
                // Needs a selected bike, then a login, then a balance of at least 0, then a user
                // within 8000 m of the bike. Example: 7999 m reserves, 8000 m shows the too-far
                // message. uploadLoation and mRecordPosition must be set before this runs.
                if (!"".equals(mUid)) {
                    if (SQConstants.isLogin) {
                        if (SQConstants.myMoney < 0) {
                            Intent mIntent2 = new Intent(this, MyWalletActivity.class);
                            startActivity(mIntent2);
                        } else {
                            // The bike id is shared before the request, whatever its outcome.
                            SQConstants.bikeId = mUid;
                            if (AMapUtils.calculateLineDistance(SQConstants.uploadLoation, mRecordPosition) < 8000) {
                                appointment();
                            } else {
                                ToastUtil.showToast(this, "单车距离您太远，不能预约噢！");
                            }
                        }
                    } else {
                        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                        Intent mIntent2 = new Intent(this, RegisterActivity01.class);
                        startActivity(mIntent2);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }

                MobclickAgent.onEvent(this, "Main_Appointment");
                break;
            case R.id.ll_kefuNumber:
                // The forced-return dialog is closed before the support information is shown.
                dismissConstrain();
                mCommonDialog.aboutUs();
                break;
            case R.id.tv_searchStation:
                // Plans a walking route to the nearest return station.
                serachStation();
                break;
            case R.id.tv_constraintCar:
                //强制还车
                if(SQConstants.uploadLoation!=null){
                    mLatitude = SQConstants.uploadLoation.latitude;
                    mLongitude = SQConstants.uploadLoation.longitude;
                }else{
                    mLatitude = 0;
                    mLongitude = 0;
                }
                String sign = "";
                // The signature covers the same sn, latitude and longitude pairs that are posted.
                List<String> attributes = new ArrayList<String>();
                attributes.add("sn" + "=" + SQConstants.sn);
                attributes.add("userLockLat" + "=" + mLatitude);
                attributes.add("userLockLng" + "=" + mLongitude);
                try {
                    sign = StringUtil.sign(attributes);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                OkHttpUtils.post()
                        .url(FlashbikeUrl.FORCELOCK_LIST)
                        .addParams("sn", SQConstants.sn)
                        .addParams("userLockLat", mLatitude+"")
                        .addParams("userLockLng", mLongitude+"")
                        .addParams("sign", sign)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(MainActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                MyLogUtil.i("强制还车","" + response);
                                try {
                                    JSONObject result = new JSONObject(response);
                                    String resultMsg = result.getString("resultMsg");
                                    String resultCode = result.getString("resultCode");
                                    // The forced-return dialog closes once any parseable response
                                    // arrives.
                                    if(cardialog.isShowing()){
                                        dismissConstrain();
                                    }
                                    // Success: mark the order paid-free and not riding, then open
                                    // the pay screen with the server's totals and the stored pay
                                    // rule, finish this screen and log the return.
                                    if ("200".equals(resultCode)) {
                                        SQConstants.paymentStatus = "free";
                                        SQConstants.isBiking = false;

                                        Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                                        JSONObject resultContent = result.getJSONObject("resultContent");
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

                                        SQConstants.sn = sn;
                                        SQConstants.orderStatus = "free";
                                        Intent mIntent = new Intent(MainActivity.this, PayActivity.class);
                                        mIntent.putExtra("sn", sn);
                                        mIntent.putExtra("couponAmount", couponAmount);
                                        mIntent.putExtra("couponCode", couponCode);
                                        mIntent.putExtra("couponName", couponName);
                                        mIntent.putExtra("minutes", minutes);
                                        mIntent.putExtra("distance", distance);
                                        mIntent.putExtra("minUnit", mMinUnit);
                                        mIntent.putExtra("costOfOneHour", mCostOfOneHour);
                                        mIntent.putExtra("extraAmount", extraAmount);
                                        mIntent.putExtra("bikeAmount", bikeAmount);
                                        mIntent.putExtra("memberBalance", memberBalance);
                                        mIntent.putExtra("payAmount", payAmount);
                                        startActivity(mIntent);
                                        finish();
                                        try {
                                            JSONObject eventObject = new JSONObject();
                                            eventObject.put("用户ID", SQConstants.userId);
                                            eventObject.put("用户性别", SQConstants.sex);
                                            eventObject.put("还车成功", "Y");
                                            eventObject.put("车辆类型", "");
                                            eventObject.put("车辆编号", SQConstants.bikeId);
                                            eventObject.put("骑行费用", bikeAmount + "");
                                            eventObject.put("所在城市", SQConstants.city);
                                            ZhugeSDK.getInstance().track(getApplicationContext(), "还车", eventObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else if ("400".equals(resultCode)) {
                                        SQConstants.orderStatus = "free";
                                        SQConstants.paymentStatus = "free";
                                        Toast.makeText(getApplicationContext(), "该订单已结束", Toast.LENGTH_SHORT).show();
                                        hiddenBiking();
                                        if (timer != null) {
                                            timer.cancel();
                                        }

                                        SQConstants.orderStatus = "free";
                                        SQConstants.isAppointment = false;
                                        Chose = false;
                                        Appointment(false);
                                        mUid = "";
                                        ShowCarDetail(false);
                                        if (fixedMarker != null) {
                                            Cancel cancel = new Cancel();
                                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fixedMarker.getPosition(), 17), 1000, cancel);

                                        }
                                        addMarkerInScreenCenter();
                                        addNewMarker(screenMarkerX, screenMarkerY);
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

        }
    }



    private void dismissConstrain() {
        // cardialog must have been created by MandatoryCarDialog before this is called.
        cardialog.dismiss();
    }

    /**
     * 规划到最近还车点的路线
     */
    private void serachStation() {
        // The dialog closes first. The route then runs from the blue dot to the nearest station
        // found by the last station load, so mStationMinMarker must already be set.
        dismissConstrain();
        if (mLocMarker != null && mStationMinMarker.getPosition() != null) {
            mStartPoint = new LatLonPoint(mLocMarker.getPosition().latitude, mLocMarker.getPosition().longitude);
            mEndPoint = new LatLonPoint(mStationMinMarker.getPosition().latitude, mStationMinMarker.getPosition().longitude);
            showDialog("规划中...");
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }

    /**
     * 提供一个对话框用来调到设置界面打开GPS
     */
    private void initGPS() {
        // Only the GPS provider is checked. The dialog cannot be dismissed by tapping outside, and
        // its two buttons open location settings or close it.
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提醒：");
            dialog.setMessage("为了更好的为您服务，请您打开您的GPS!");
            dialog.setCancelable(false);
            dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 跳转到手机原生设置页面
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 0 is not handled in onActivityResult, so returning from
                    // settings triggers nothing here.
                    startActivityForResult(intent, 0);
                    MobclickAgent.onEvent(MainActivity.this, "Main_GpsOpen");
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    MobclickAgent.onEvent(MainActivity.this, "Main_GpsCancel");
                }
            });
            dialog.show();
        }
    }

    /**
     * Unlocks a temporarily locked bike. On "200" the status goes back to "cycling" and the button
     * label to temporary lock; on "400" the order is over and browse mode returns; any other code
     * shows the server message.
     */
    private void temporaryCar() {
        String sign = "";
        List<String> attributes = new ArrayList<>();
        attributes.add("sn" + "=" + SQConstants.sn);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(FlashbikeUrl.TEMPORARY_RETURN)
                .addParams("sn", SQConstants.sn)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MainActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                        // A network error re-enables the button so the user can retry, and logs a
                        // failed attempt.
                        mReturn01.setEnabled(true);
                        try {
                            JSONObject eventObject = new JSONObject();
                            eventObject.put("用户ID", SQConstants.userId);
                            eventObject.put("用户性别", "");
                            eventObject.put("临时锁车成功", "N");
                            eventObject.put("车辆类型", "");
                            eventObject.put("车辆编号", SQConstants.bikeId);
                            eventObject.put("所在城市", SQConstants.city);

                            ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", eventObject);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("临时还车", "" + response);
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultMsg = result.getString("resultMsg");
                            String resultCode = result.getString("resultCode");
                            if ("200".equals(resultCode)) {
                                // Back to riding; bt_Return01 will now offer the temporary lock.
                                SQConstants.orderStatus = "cycling";
                                mReturn01.setText("临时锁车");
                                Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();

                                //开锁成功
                                try {
                                    JSONObject eventObject = new JSONObject();
                                    eventObject.put("用户ID", SQConstants.userId);
                                    eventObject.put("用户性别", SQConstants.sex);
                                    eventObject.put("临时锁车成功", "Y");
                                    eventObject.put("车辆类型", "");
                                    eventObject.put("车辆编号", SQConstants.bikeId);
                                    eventObject.put("所在城市", SQConstants.city);
                                    ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", eventObject);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if ("400".equals(resultCode)) {
                                SQConstants.orderStatus = "free";
                                SQConstants.paymentStatus = "free";
                                Toast.makeText(getApplicationContext(), "该订单已结束", Toast.LENGTH_SHORT).show();
                                // Browse mode returns and the camera recentres on the device.
                                hiddenBiking();
                                reposition();
                            } else {
                                Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                                //开锁失败
                                try {
                                    JSONObject eventObject = new JSONObject();
                                    eventObject.put("用户ID", SQConstants.userId);
                                    eventObject.put("用户性别", SQConstants.sex);
                                    eventObject.put("临时锁车成功", "N");
                                    eventObject.put("车辆类型", "");
                                    eventObject.put("车辆编号", SQConstants.bikeId);
                                    eventObject.put("所在城市", SQConstants.city);
                                    ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", eventObject);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mReturn01.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block re-enables the button even when the response
                            // cannot be parsed.
                            mReturn01.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Temporarily locks the bike during a ride. On "200" the status becomes "temporaryLock" and
     * the button offers unlocking; "400" means the order is over.
     */
    private void temporaryLockCar() {
        String sign = "";
        List<String> attributes = new ArrayList<>();
        attributes.add("sn" + "=" + SQConstants.sn);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(FlashbikeUrl.TEMPORARY_LOCK)
                .addParams("sn", SQConstants.sn)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MainActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                        // Re-enabled on a network error so the user can retry.
                        mReturn01.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("临时锁车", "" + response);
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultMsg = result.getString("resultMsg");
                            String resultCode = result.getString("resultCode");
                            if ("200".equals(resultCode)) {
                                SQConstants.orderStatus = "temporaryLock";
                                mReturn01.setText("开锁");
                                Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            } else if ("400".equals(resultCode)) {
                                SQConstants.orderStatus = "free";
                                SQConstants.paymentStatus = "free";
                                Toast.makeText(getApplicationContext(), "该订单已结束", Toast.LENGTH_SHORT).show();
                                hiddenBiking();
                                reposition();
                            } else {
                                Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Re-enabled after any parsed or unparseable response.
                            mReturn01.setEnabled(true);
                        }
                    }
                });
    }

    private void RepayCar() {
        // Without a known location, 0 is sent for both coordinates.
        if(SQConstants.uploadLoation!=null){
            mLatitude = SQConstants.uploadLoation.latitude;
            mLongitude = SQConstants.uploadLoation.longitude;
        }else{
            mLatitude = 0;
            mLongitude = 0;
        }
        String sign = "";
        List<String> attributes = new ArrayList<String>();
        // Here the signed pairs are listed longitude before latitude, the reverse of the
        // forced-return request.
        attributes.add("sn" + "=" + SQConstants.sn);
        attributes.add("userLockLng" + "=" + mLongitude);
        attributes.add("userLockLat" + "=" + mLatitude);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post()
                .url(FlashbikeUrl.LOCK)
                .addParams("sn", SQConstants.sn)
                .addParams("userLockLng", mLongitude+"")
                .addParams("userLockLat", mLatitude+"")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            JSONObject eventObject = new JSONObject();
                            eventObject.put("用户ID", SQConstants.userId);
                            eventObject.put("用户性别", SQConstants.sex);
                            eventObject.put("还车成功", "N");
                            eventObject.put("车辆类型", "");
                            eventObject.put("车辆编号", SQConstants.bikeId);
                            eventObject.put("所在城市", SQConstants.city);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "还车", eventObject);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("还车", "" + response);
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultCode = result.getString("resultCode");
                            String resultMsg = result.getString("resultMsg");
                            System.out.println(result);
                            // "100" means the bike cannot be returned normally here: the
                            // forced-return dialog opens showing the amount and extra amount to
                            // one decimal. Example: 3.46 shows "3.5".
                            if("100".equals(resultCode)){
                                JSONObject resultContent = result.getJSONObject("resultContent");
                                Double amount = resultContent.getDouble("amount");
                                Double extraAmount = resultContent.getDouble("extraAmount");
                                MandatoryCarDialog();
                                tv_constraintcaramount.setText(new DecimalFormat("0.0").format(amount)+"");
                                tv_constraintcarextraAmount.setText(new DecimalFormat("0.0").format(extraAmount)+"");
                            } else if ("200".equals(resultCode)) {
                                SQConstants.paymentStatus = "free";
                                SQConstants.isBiking = false;

                                Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                                JSONObject resultContent = result.getJSONObject("resultContent");
                                String sn = resultContent.getString("sn");
                                double balance = resultContent.getDouble("balance");
                                double distance = resultContent.getDouble("distance");
                                String minutes = resultContent.getString("minutes");
                                String couponCode = resultContent.getString("couponCode");
                                String couponName = resultContent.getString("couponName");
                                String couponAmount = resultContent.getString("couponAmount");
                                String bikeAmount = resultContent.getString("bikeAmount");
                                double memberBalance = resultContent.getDouble("memberBalance");
                                String payAmount = resultContent.getString("payAmount");

                                SQConstants.sn = sn;
                                SQConstants.orderStatus = "free";

                                Intent mIntent = new Intent(MainActivity.this, PayActivity.class);
                                mIntent.putExtra("sn", sn);
                                mIntent.putExtra("couponAmount", couponAmount);
                                mIntent.putExtra("couponCode", couponCode);
                                mIntent.putExtra("couponName", couponName);
                                mIntent.putExtra("minutes", minutes);
                                mIntent.putExtra("balance", balance);
                                mIntent.putExtra("distance", distance);
                                mIntent.putExtra("minUnit", mMinUnit);
                                mIntent.putExtra("costOfOneHour", mCostOfOneHour);
                                mIntent.putExtra("bikeAmount", bikeAmount);
                                mIntent.putExtra("memberBalance", memberBalance);
                                mIntent.putExtra("payAmount", payAmount);

                                startActivity(mIntent);
                                finish();
                                try {
                                    JSONObject eventObject = new JSONObject();
                                    eventObject.put("用户ID", SQConstants.userId);
                                    eventObject.put("用户性别", SQConstants.sex);
                                    eventObject.put("还车成功", "Y");
                                    eventObject.put("车辆类型", "");
                                    eventObject.put("车辆编号", SQConstants.bikeId);
                                    eventObject.put("骑行费用", balance + "");
                                    eventObject.put("所在城市", SQConstants.city);
                                    ZhugeSDK.getInstance().track(getApplicationContext(), "还车", eventObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if ("400".equals(resultCode)) {
                                SQConstants.orderStatus = "free";
                                SQConstants.paymentStatus = "free";
                                Toast.makeText(getApplicationContext(), "该订单已结束", Toast.LENGTH_SHORT).show();
                                hiddenBiking();
                                if (timer != null) {
                                    timer.cancel();
                                }

                                SQConstants.orderStatus = "free";
                                SQConstants.isAppointment = false;
                                Chose = false;
                                Appointment(false);
                                mUid = "";
                                ShowCarDetail(false);
                                if (fixedMarker != null) {
                                    Cancel cancel = new Cancel();
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fixedMarker.getPosition(), 17), 1000, cancel);

                                }
                                addMarkerInScreenCenter();
                                addNewMarker(screenMarkerX, screenMarkerY);
                            }else if("300".equals(resultCode)){
                                Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void reposition() {
        // The flags make the next camera stop skip hiding the info window once, and make later
        // location results leave the camera alone.
        reposition = true;
        First = false;
        Chose = false;

        if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {
            // During a ride, stations reload around SQConstants.mLocation, which must already be
            // set by a location result.
            addReturnStation(SQConstants.mLocation.latitude, SQConstants.mLocation.longitude);
        } else if ("appointed".equals(SQConstants.orderStatus)) {

        } else {
            // While browsing: close the panel, pin the centre marker, and load bikes or stations
            // around the device position before the camera gets there. The camera move can load
            // again through onCameraChangeFinish if it passes the distance threshold.
            ShowCarDetail(false);
            addMarkerInScreenCenter();
            if (switchState == 0) {
                addNewMarker(currentLocationX, currentLocationY);
            } else if (switchState == 1) {
                addReturnStation(currentLocationX, currentLocationY);
            }

        }
        Cancel cancel = new Cancel();
        // The camera flies to the device at zoom 17 over 1500 ms in every status, including during
        // a reservation.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocationX, currentLocationY), 17), 1500, cancel);

    }
    private void searchSkip() {

        // SerachLating must be set by the search screen; onCameraChangeFinish clears the search
        // flag once this animation ends.
        LatLng serachLating = SQConstants.SerachLating;
        ShowCarDetail(false);
        Cancel cancel = new Cancel();
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(serachLating, 17), 2000, cancel);
    }

    private void refreshMarker() {
        // A manual refresh clears any selection and reads the centre from the last camera stop.
        First = false;
        Chose = false;
        if (LastCameraPosition != null) {
            screenMarkerLatLng = LastCameraPosition.target;
        }
        if (screenMarkerLatLng != null) {
            screenMarkerX = screenMarkerLatLng.latitude;
            screenMarkerY = screenMarkerLatLng.longitude;
            ShowCarDetail(false);
            // The icon spins; timer2 hides it after 1 s and refreshTimer shows it again when it
            // finishes.
            refreshRotate();
            if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {
                // During a ride the refresh reloads stations around the last location result, not
                // around the map centre.
                addReturnStation(SQConstants.mLocation.latitude, SQConstants.mLocation.longitude);
            } else {
                if (refreshTimer != null) {
                    // Calling onFinish directly shows the icon at once; it does not stop the
                    // timer.
                    refreshTimer.onFinish();
                }
                addMarkerInScreenCenter();
                if (switchState == 0) {
                    addNewMarker(screenMarkerX, screenMarkerY);

                } else if (switchState == 1) {
                    addReturnStation(screenMarkerX, screenMarkerY);
                }
                if (refreshTimer == null) {

                    // Built here only if no earlier path has built it, and then lasting 4 s.
                    refreshTimer = new CountDownTimer(4 * 1000, 1 * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            ivRefresh.setVisibility(View.VISIBLE);
                        }
                    };
                }
                refreshTimer.start();
            }
        }

    }

    private void refreshRotate() {
        // The animation is loaded once; the one-shot hide timer is also built once and restarted
        // on every spin.
        if (loadAnimation == null) {
            loadAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.rotate);
        }
        ivRefresh.startAnimation(loadAnimation);

        if (timer2 == null) {
            timer2 = new CountDownTimer(1000, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Hides the icon 1 s after the spin starts; refreshTimer or onResume show it
                    // again.
                    ivRefresh.setVisibility(View.GONE);
                }
            };
        }
        timer2.start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 10011 and 1 are handled here; the camera request's 10010 only reaches the parent
        // class.
        if (requestCode == 10011) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "文件权限已申请", Toast.LENGTH_SHORT).show();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
                } else {
                    Toast.makeText(this, "文件权限已申请", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (requestCode == 1
                && grantResults.length > 0) {
            // Code 1 with a denied result warns that updates will not work.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "拒绝权限将无法更新", Toast.LENGTH_SHORT).show();

            }
        }
    }


    private static int dip2px(Context context, float dpValue) {
        // Converts dp to pixels, rounding to the nearest pixel. Example: 80 dp at density 2.0
        // gives 160.5, cast to 160.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Bounces the centre marker: the target is 80 dp above it on screen, converted back to map
     * coordinates. screenMarker must exist before this is called.
     */
    public void startJumpAnimation() {
        MyLogUtil.i("我在跳动...");
        // 根据屏幕距离计算需要移动的目标点
        final LatLng latLng = screenMarker.getPosition();
        Point point = aMap.getProjection().toScreenLocation(latLng);
        point.y -= dip2px(this, 80);
        LatLng target = aMap.getProjection().fromScreenLocation(point);
        // 使用TranslateAnimation,填写一个需要移动的目标点
        com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(target);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // 模拟重加速度的interpolator
                if (input <= 0.5) {
                    // The curve rises to 0.5 at the midpoint and falls back to 0 at the end.
                    // Examples: input 0.25 gives 0.375, input 0.5 gives 0.5, input 1 gives 0. So
                    // the marker lifts about half of the 80 dp and lands where it started.
                    return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                } else {
                    return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                }
            }
        });
        // 整个移动所需要的时间
        animation.setDuration(500);
        //设置动画
        screenMarker.setAnimation(animation);
        //开始动画
        screenMarker.startAnimation();
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // A new geocoder is created for each lookup. The search uses a 200 m radius in the map's
        // own coordinate system, and the shortened address from StringUtil.getAddress lands in
        // tvPosition; failures leave the old text.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                        || regeocodeResult.getRegeocodeAddress() == null) {
                    return;
                }
                String result = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                tvPosition.setText(StringUtil.getAddress(result));
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

//////////////////////////////////附近车辆信息//////////////////////////////////

    /**
     * 显示车辆详情
     *
     * @param isShowCarDetail
     */
    private void ShowCarDetail(boolean isShowCarDetail) {
        // The flag makes the call do nothing when the panel is already in the requested state, so
        // translation animations are never stacked.
        if (isShowCarDetail && !carDetailexist) {
            show(layoutBikeDetail);
            carDetailexist = true;
        } else if (!isShowCarDetail && carDetailexist) {
            hide(layoutBikeDetail);
            carDetailexist = false;
        }
    }

    /**
     * @param isAppointment 是否已经预约
     */
    private void Appointment(boolean isAppointment) {
        // Reserved mode shows the countdown layout and the other distance text; unreserved mode
        // shows the reserve button and the walking distance block.
        if (isAppointment) {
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
     * 添加已预约车辆的点标记
     *
     * @param latitude
     * @param longitude
     */
    private void drawABikeMarker(double latitude, double longitude) {

        // Any previous reserved-bike marker is removed first, so there is only ever one, and it
        // ignores taps.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(latitude, longitude));
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bike1));
        markerOption.setFlat(false);
        markerOption.anchor((float) 0.5, (float) 0.5);
        if (aBikeMarker != null) {
            aBikeMarker.remove();
        }
        aBikeMarker = aMap.addMarker(markerOption);
        aBikeMarker.setClickable(false);
    }

    /**
     * 往地图上添加圆圈
     *
     * @param latlng
     * @param radius
     */
    private void addCircle(LatLng latlng, double radius) {
        // Thin blue outline with a nearly clear fill (alpha 10). The old circle is removed first
        // so only one shows.
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(Color.argb(10, 0, 0, 180));
        options.strokeColor(Color.argb(180, 3, 145, 255));
        options.center(latlng);
        options.radius(radius);

        if (mCircle != null) {
            mCircle.remove();
        }
        mCircle = aMap.addCircle(options);
    }


    /**
     * @describe 将标记放于地图中心
     */
    private void addMarkerInScreenCenter() {
        //已经开始行程不让添加图标
        if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus) || "appointed".equals(SQConstants.orderStatus)) {
            // While an order is active, both centre markers are removed and none is added.
            if (screenMarker != null) {
                screenMarker.remove();
            }
            if (fixedMarker != null) {
                fixedMarker.remove();
            }
        } else {
            // Otherwise a new marker is placed at the screen pixel of the camera target, after
            // removing the old one.
            LatLng latLng = aMap.getCameraPosition().target;
            Point screenPosition = aMap.getProjection().toScreenLocation(latLng);

            if (screenMarker != null) {
                screenMarker.remove();
            }
            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.a2_me)));
            // Pinning by pixels keeps the marker at the screen centre while the map pans
            // underneath it.
            screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
            screenMarker.setClickable(false);
            // The very high z-index keeps it above bike and station markers.
            screenMarker.setZIndex(1000000000);
        }
    }

    private void drawFixedMarker() {
        // screenMarkerLatLng must be set before this runs. The fixed copy replaces any earlier
        // one, sits below the pinned marker's z-index and ignores taps.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(screenMarkerLatLng);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.a2_me));
        markerOption.setFlat(false);
        markerOption.anchor((float) 0.5, (float) 0.5);
        if (fixedMarker != null) {
            fixedMarker.remove();
        }
        fixedMarker = aMap.addMarker(markerOption);
        fixedMarker.setZIndex(9999.f);
        fixedMarker.setClickable(false);

    }

    private void removeAllBikeMarker() {
        // Markers are taken off the map but stay in the list; the response callbacks clear the
        // list.
        for (int i = 0; i < mMarkerList.size(); i++) {
            mMarkerList.get(i).remove();
        }
    }

    private void reDrawAllBikeMarker() {
        // Each marker is replaced in place with a new one built from its own options, so the list
        // keeps its size and order.
        for (int i = 0; i < mMarkerList.size(); i++) {
            mMarkerList.get(i).remove();
            mMarkerList.set(i, aMap.addMarker(mMarkerList.get(i).getOptions()));
        }
    }

    /**
     * 取消预约后刷新地图标记
     */
    private void refreshMarker1(LatLng orderLatLng) {
        // Used after a reservation ends: clear the selection, spin the icon, and fly back to the
        // blue dot if the reserved bike was more than 10000 m from it. orderLatLng and mLocMarker
        // must both be set before this runs.
        First = false;
        Chose = false;
        ShowCarDetail(false);
        refreshRotate();
        if (AMapUtils.calculateLineDistance(orderLatLng, mLocMarker.getPosition()) > 10000) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocMarker.getPosition(), 17), 1000, new Cancel());
        }
        // During a ride stations reload; otherwise the centre marker is pinned again, bikes or
        // stations reload around the saved centre and the refresh timer restarts.
        if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {
            addReturnStation(SQConstants.mLocation.latitude, SQConstants.mLocation.longitude);
        } else {
            addMarkerInScreenCenter();
            if (switchState == 0) {
                addNewMarker(screenMarkerX, screenMarkerY);
            } else if (switchState == 1) {
                addReturnStation(screenMarkerX, screenMarkerY);
            }
            if (refreshTimer == null) {
                refreshTimer = new CountDownTimer(4 * 1000, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        ivRefresh.setVisibility(View.VISIBLE);
                    }
                };
            }
            refreshTimer.start();
        }
    }

    /**
     * 进入页面获取订单详情
     */
    private void getOrderDetails() {
        // Restores a reservation made before this screen opened: post the signed sn, then on "200"
        // fill the panel, draw the reserved bike and restart the countdown from the server's
        // clock.
        String sign = "";
        List<String> attributes = new ArrayList<String>();
        attributes.add("sn" + "=" + SQConstants.sn);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        stringStringHashMap.put("sn", SQConstants.sn);
        stringStringHashMap.put("sign", sign);

        OkHttpUtils.post()
                .url(FlashbikeUrl.GET_ORDER_INFO)
                .params(stringStringHashMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MainActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("主界面获取订单状态:", response + "");
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultCode = result.getString("resultCode");
                            // "500" only shows a token message.
                            if ("500".equals(resultCode)) {
                                Toast.makeText(MainActivity.this, "token失效", Toast.LENGTH_SHORT).show();
                            } else if ("200".equals(resultCode)) {
                                JSONObject resultContent = result.getJSONObject("resultContent");
                                String bikeId = resultContent.getString("bikeId");
                                SQConstants.bikeId = bikeId;
                                String distance = resultContent.getString("distance");
                                String price = resultContent.getString("price");
                                String electricity = resultContent.getString("electricity");
                                double longitude = resultContent.getDouble("longitude");
                                double latitude = resultContent.getDouble("latitude");

                                LatLonPoint orderLatpoint = new LatLonPoint(latitude, longitude);
                                getAddress(orderLatpoint);

                                // Both centre markers are removed because a reservation shows only
                                // the reserved bike.
                                if (fixedMarker != null) {
                                    fixedMarker.remove();
                                }
                                if (screenMarker != null) {
                                    screenMarker.remove();
                                }
                                tvDetail01.setText(price);
                                tvDetail02.setText(electricity);
                                // Below 20 the range is halved. This threshold is strict, while
                                // the ride poll halves at 20 or less, so at exactly 20 the two
                                // views differ.
                                if (Double.parseDouble(electricity) < 20) {
                                    tvDetail03.setText(Double.parseDouble(distance) / 2 + "");
                                } else {
                                    tvDetail03.setText(distance);
                                }
                                mcarNumber.setText(bikeId);

                                // Two camera animations are started one after the other, first to
                                // the device and then to the reserved bike.
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocationX, currentLocationY), 17), 1000, new Cancel());
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17), 1200, new Cancel());

                                orderLatLng = new LatLng(latitude, longitude);

                                //计算倒计时剩余时间
                                long getTime = resultContent.getLong("getTime"); // 预约时时间
                                long nowTime = resultContent.getLong("nowTime"); // 当前时间
                                JSONObject payRule = resultContent.getJSONObject("payRule");
                                int freeAppointed = payRule.getInt("freeAppointed");
                                // Remaining time is the free window minus the time already spent.
                                // Example: freeAppointed 15 and 5 minutes gone give 900000 -
                                // 300000 = 600000 ms, ten minutes. A non-positive value makes
                                // CountDownTimer finish as soon as it starts.
                                long time = nowTime - getTime;
                                long lTime = freeAppointed * 1000 * 60 - time;
                                // 倒计时
                                if (timer != null) {
                                    // Cancelled first so two countdowns never run at once.
                                    timer.cancel(); // 里面有timer对象，所以先取消
                                }
                                timer = new CountDownTimer(lTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        tvTime.setText(StringUtil.getCountdownTime(millisUntilFinished));
                                    }

                                    @Override
                                    public void onFinish() {
                                        // When time runs out: show the tabs, clear every
                                        // reservation flag and the selection, close the panel,
                                        // reload around the centre and tell the user.
                                        tabLinerlayout.setVisibility(View.VISIBLE);
                                        MyLogUtil.i("计时结束");
                                        SQConstants.orderStatus = "free";
                                        SQConstants.isAppointment = false;
                                        Chose = false;
                                        Appointment(false);
                                        mUid = "";
                                        ShowCarDetail(false);
                                        if ("cycling".equals(SQConstants.orderStatus)) {
                                            addReturnStation(SQConstants.mLocation.latitude, SQConstants.mLocation.longitude);
                                        } else {
                                            addMarkerInScreenCenter();
                                            addNewMarker(screenMarkerX, screenMarkerY);
                                        }
                                        Toast.makeText(MainActivity.this, "预约时间已到", Toast.LENGTH_SHORT).show();
                                    }
                                };
                                timer.start();

                                //删除路径规划标记
                                if (walkRouteOverlay != null) {
                                    walkRouteOverlay.removeFromMap();
                                }
                                if (aBikeMarker != null) {
                                    aBikeMarker.remove();
                                }

                                // The reserved bike is drawn after the old route and bike markers
                                // are removed.
                                drawABikeMarker(latitude, longitude);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取附近车辆
     */
    private void addNewMarker(double screenMarkerX, double screenMarkerY) {
        // Bikes are loaded only while browsing; during a ride, temporary lock or reservation the
        // call does nothing.
        if ("cycling".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus) || "appointed".equals(SQConstants.orderStatus)) {
        } else {
            if (walkRouteOverlay != null) {
                walkRouteOverlay.removeFromMap();
            }
            if (fixedMarker != null) {
                fixedMarker.remove();
            }
            if (aBikeMarker != null) {
                aBikeMarker.remove();
            }

            // Old route, fixed marker, reserved bike and all listed markers are removed before the
            // request.
            removeAllBikeMarker();
            // Cancelling the tagged request means only the latest centre's response draws markers
            // when the map is moved quickly.
            OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
            String sign = "";
            List<String> attributes = new ArrayList<String>();
            attributes.add("latitude" + "=" + screenMarkerX);
            attributes.add("longitude" + "=" + screenMarkerY);
            try {
                sign = StringUtil.sign(attributes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            OkHttpUtils.post()
                    .url(FlashbikeUrl.AROUND_SITE)
                    .tag("AROUND_SITE")
                    .addParams("latitude", screenMarkerX + "")
                    .addParams("longitude", screenMarkerY + "")
                    .addParams("sign", sign)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            Toast.makeText(MainActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            MyLogUtil.i("附近车辆", response + "");

                            // The list is cleared at response time; its markers were already taken
                            // off the map before the request.
                            mMarkerList.clear();//清空原有数据

                            markerCompare.clear();//清空比较

                            try {
                                JSONObject result = new JSONObject(response);
                                String resultCode = result.getString("resultCode");
                                // "500" only sets the lost-token flag that toCamera and onResume
                                // check.
                                if ("500".equals(resultCode)) {
                                    SQConstants.isTokenLose = true;
                                } else if ("200".equals(resultCode)) {

                                    JSONArray resultContent = result.getJSONArray("resultContent");
                                    LatLng min = null;
                                    String minUid = "";
                                    // Starting at 500000 m means only a bike nearer than 500 km
                                    // can become the nearest one.
                                    float minLating = 500000;
                                    for (int i = 0; i < resultContent.length(); i++) {
                                        JSONObject jsonObject = resultContent.getJSONObject(i);
                                        String uid = jsonObject.getString("uid");
                                        double x = jsonObject.getDouble("latitude");
                                        double y = jsonObject.getDouble("longitude");
                                        LatLng latLng = new LatLng(x, y);
                                        // Distance is measured from the pinned centre marker,
                                        // which must exist when the response arrives.
                                        if (minLating > AMapUtils.calculateLineDistance(screenMarker.getPosition(), latLng)) {
                                            minLating = AMapUtils.calculateLineDistance(screenMarker.getPosition(), latLng);
                                            min = latLng;
                                            minUid = uid;
                                        }

                                        BikeMarker bikeMarker = new BikeMarker(latLng, uid);
                                        markerCompare.add(bikeMarker);

                                    }

                                    for (BikeMarker latLng : markerCompare) {
                                        // The nearest bike matches both by position reference and
                                        // by uid. It gets the "距离最近" snippet, and its info window
                                        // opens when its grow animation ends.
                                        if (latLng.getLatLng() == min && minUid.equals(latLng.getUid())) {
                                            MarkerOptions markerOption1 = new MarkerOptions();
                                            markerOption1.position(min);
                                            markerOption1.draggable(true);
                                            markerOption1.setFlat(false);
                                            markerOption1.anchor((float) 0.5, (float) 0.5);
                                            markerOption1.snippet("距离最近");
                                            markerOption1.title(latLng.getUid());
                                            markerOption1.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bike1));
                                            mMinMarker1 = aMap.addMarker(markerOption1);

                                            //缩放动画
                                            com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                            animation.setInterpolator(new LinearInterpolator());
                                            //整个动画所需要的时间
                                            animation.setDuration(500);
                                            //设置动画
                                            mMinMarker1.setAnimation(animation);
                                            mMinMarker1.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart() {

                                                }

                                                @Override
                                                public void onAnimationEnd() {
                                                    mMinMarker1.showInfoWindow();
                                                }
                                            });
                                            //开始动画
                                            mMinMarker1.startAnimation();

                                            mMarkerList.add(mMinMarker1);
                                        } else {
                                            MarkerOptions markerOption = new MarkerOptions();
                                            markerOption.position(latLng.getLatLng());
                                            markerOption.draggable(true);
                                            markerOption.setFlat(false);
                                            markerOption.anchor((float) 0.5, (float) 0.5);
                                            markerOption.title(latLng.getUid());
                                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bike1));

                                            Marker marker = aMap.addMarker(markerOption);

                                            //缩放动画
                                            com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                            animation.setInterpolator(new LinearInterpolator());
                                            //整个动画所需要的时间
                                            animation.setDuration(500);
                                            //设置动画
                                            marker.setAnimation(animation);
                                            //开始动画
                                            marker.startAnimation();

                                            mMarkerList.add(marker);
                                        }
                                    }

                                    // An empty list draws nothing and tells the user there are no
                                    // bikes nearby.
                                    if (resultContent.length() == 0) {
                                        Toast.makeText(MainActivity.this, "附近没有可用车辆", Toast.LENGTH_SHORT).show();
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
     * 添加还车标志
     */
    private void addReturnStation(double screenMarkerX, double screenMarkerY) {
        // Stations load in every status. The old route, fixed marker, reserved bike and listed
        // markers are removed first.
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
        }
        if (fixedMarker != null) {
            fixedMarker.remove();
        }
        if (aBikeMarker != null) {
            aBikeMarker.remove();
        }
        removeAllBikeMarker();
        // Stations use their own tag, so a bike load and a station load do not cancel each other.
        OkHttpUtils.getInstance().cancelTag("RETURN_STATION");
        String sign = "";
        List<String> attributes = new ArrayList<String>();
        attributes.add("longitude" + "=" + screenMarkerY);
        attributes.add("latitude" + "=" + screenMarkerX);
        // The same fixed radius is signed and posted.
        attributes.add("radius" + "=" + "100000000");
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(FlashbikeUrl.RETURN_STATION)
                .tag("RETURN_STATION")
                .addParams("longitude", screenMarkerY + "")
                .addParams("latitude", screenMarkerX + "")
                .addParams("radius", "100000000")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Clears whatever mMarkerList holds at response time, including markers
                        // drawn by a bike load that finished in between.
                        removeAllBikeMarker();
                        MyLogUtil.i("附近站点", response + "");
                        mMarkerList.clear();
                        markerCompare.clear();
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultCode = result.getString("resultCode");
                            if ("500".equals(resultCode)) {
                                SQConstants.isTokenLose = true;
                            } else if ("200".equals(resultCode)) {


                                JSONArray resultContent = result.getJSONArray("resultContent");
                                float stationlating = 500000;
                                LatLng stationMinMarker = null;
                                String stationMinMarkerID = "";

                                for (int i = 0; i < resultContent.length(); i++) {
                                    JSONObject jsonObject = resultContent.getJSONObject(i);
                                    String stationId = jsonObject.getString("id");
                                    double x = jsonObject.getDouble("latitude");
                                    double y = jsonObject.getDouble("longitude");
                                    LatLng latLng = new LatLng(x, y);
                                    // On the station tab the nearest station is measured from the
                                    // centre marker; otherwise (during a ride) from
                                    // SQConstants.mLocation, which must be set.
                                    if (switchState == 1) {
                                        if (AMapUtils.calculateLineDistance(screenMarker.getPosition(), latLng) < stationlating) {
                                            stationlating = AMapUtils.calculateLineDistance(screenMarker.getPosition(), latLng);
                                            stationMinMarker = latLng;
                                            stationMinMarkerID = stationId;
                                        }
                                    } else {
                                        if (AMapUtils.calculateLineDistance(SQConstants.mLocation, latLng) < stationlating) {
                                            stationlating = AMapUtils.calculateLineDistance(SQConstants.mLocation, latLng);
                                            stationMinMarker = latLng;
                                            stationMinMarkerID = stationId;
                                        }
                                    }
                                    BikeMarker bikeMarker = new BikeMarker(latLng, stationId);
                                    markerCompare.add(bikeMarker);
                                }
                                for (BikeMarker bikeMarker : markerCompare) {

                                    // The nearest station gets the "最近还车点" snippet, and its info
                                    // window opens after its grow animation.
                                    if (bikeMarker.getLatLng() == stationMinMarker && stationMinMarkerID.equals(bikeMarker.getUid())) {
                                        MarkerOptions markerOption1 = new MarkerOptions();
                                        markerOption1.position(stationMinMarker);
                                        markerOption1.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_stop_nor1));
                                        markerOption1.setFlat(true);
                                        markerOption1.draggable(true);
                                        markerOption1.anchor((float) 0.5, (float) 0.5);
                                        markerOption1.snippet("最近还车点");
                                        markerOption1.title(bikeMarker.getUid());
                                        mStationMinMarker = aMap.addMarker(markerOption1);

                                        //缩放动画
                                        com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                        animation.setInterpolator(new LinearInterpolator());
                                        //整个动画所需要的时间
                                        animation.setDuration(500);
                                        //设置动画
                                        mStationMinMarker.setAnimation(animation);
                                        mStationMinMarker.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart() {

                                            }

                                            @Override
                                            public void onAnimationEnd() {
                                                mStationMinMarker.showInfoWindow();
                                            }
                                        });
                                        //开始动画
                                        mStationMinMarker.startAnimation();

                                        mMarkerList.add(mStationMinMarker);
                                    } else {
                                        MarkerOptions markerOption = new MarkerOptions();
                                        markerOption.position(bikeMarker.getLatLng());
                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_stop_nor1));
                                        markerOption.setFlat(true);
                                        markerOption.draggable(true);
                                        markerOption.anchor((float) 0.5, (float) 0.5);
                                        markerOption.title(bikeMarker.getUid());
                                        Marker marker = aMap.addMarker(markerOption);

                                        //缩放动画
                                        com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
                                        animation.setInterpolator(new LinearInterpolator());
                                        //整个动画所需要的时间
                                        animation.setDuration(500);
                                        //设置动画
                                        marker.setAnimation(animation);
                                        //开始动画
                                        marker.startAnimation();

                                        mMarkerList.add(marker);
                                    }

                                }
                                // An empty list tells the user there are no stations nearby.
                                if (resultContent.length() == 0) {
                                    Toast.makeText(MainActivity.this, "附近没有可用站点", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void getCarDetail() {
        // Uses mUid as it is at call time. On "200" the panel shows price, charge and range, and
        // SQConstants.bikeId takes the selected id.
        String sign = "";
        List<String> attributes = new ArrayList<String>();
        attributes.add("uid" + "=" + mUid);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(FlashbikeUrl.GET_BIKE_INFO)
                .addParams("uid", mUid)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Toast.makeText(MainActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("车辆详情", response + "");
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultCode = result.getString("resultCode");
                            if ("200".equals(resultCode)) {
                                JSONObject resultContent = result.getJSONObject("resultContent");
                                String distance = resultContent.getString("distance");  //续航公里数
                                String electricity = resultContent.getString("electricity"); //电量
                                String amount = resultContent.getString("amount");// 单价
                                tvDetail01.setText(amount);
                                tvDetail02.setText(electricity);
                                tvDetail03.setText(distance);
                                mcarNumber.setText(mUid);
                                SQConstants.bikeId = mUid;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private void appointment() {
        // The spinner shows until the finally block or the error handler dismisses it.
        showProgressDialog("正在预约");
        String sign = "";
        List<String> attributes = new ArrayList<String>();
        attributes.add("uid" + "=" + mUid);
        // The signature covers uid, userId and token, the same pairs that are posted.
        attributes.add("userId" + "=" + SQConstants.userId);
        attributes.add("token" + "=" + SQConstants.myToken);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(FlashbikeUrl.APPOINTMENT)
                .addParams("uid", mUid)
                .addParams("userId", SQConstants.userId)
                .addParams("token", SQConstants.myToken)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MainActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                        dissmissProgressDialog();


                        try {
                            JSONObject eventObject = new JSONObject();
                            eventObject.put("用户ID", SQConstants.userId);
                            eventObject.put("用户性别", SQConstants.sex);
                            eventObject.put("预约成功", "N");
                            eventObject.put("车辆类型", "");
                            eventObject.put("车辆编号", mUid);
                            eventObject.put("所在城市", SQConstants.city);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "预约用车", eventObject);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("预约", response + "");
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultMsg = result.getString("resultMsg");
                            final String resultCode = result.getString("resultCode");
                            // The server message is shown for every parsed response.
                            Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            // "500" sends the user back to the second registration step.
                            if ("500".equals(resultCode)) {
                                Intent mIntent = new Intent(MainActivity.this, RegisterActivity02.class);
                                startActivity(mIntent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } else if ("200".equals(resultCode)) {
                                // "200": hide the tabs, slide the panel up by the tab height, and
                                // switch to the reserved layout.
                                tabLinerlayout.setVisibility(View.GONE);
                                showDetaiAnimation1();
                                JSONObject resultContent = result.getJSONObject("resultContent");
                                //单车详情页面
                                Appointment(true);

                                // The order sn is kept for cancelling, polling and returning.
                                SQConstants.sn = resultContent.getString("sn");
                                JSONObject payRule = resultContent.getJSONObject("payRule");
                                JSONObject deviceType = payRule.getJSONObject("deviceType");
                                String name = deviceType.getString("name");
                                JSONObject eventObject = new JSONObject();
                                eventObject.put("用户ID", SQConstants.userId);
                                eventObject.put("用户性别", SQConstants.sex);
                                eventObject.put("预约成功", "Y");
                                eventObject.put("车辆类型", name);
                                eventObject.put("车辆编号", mUid);
                                eventObject.put("所在城市", SQConstants.city);
                                ZhugeSDK.getInstance().track(getApplicationContext(), "预约用车", eventObject);
                                // Set only after the analytics event is built; a JSON error before
                                // this point leaves the reservation flags unset.
                                SQConstants.isAppointment = true;
                                SQConstants.orderStatus = "appointed";

                                int allowTime = payRule.getInt("freeAppointed");

                                // 倒计时
                                if (timer != null) {
                                    timer.cancel(); // 里面有timer对象，所以先取消
                                }
                                // Every other bike marker is hidden, comparing positions by
                                // reference with the recorded click.
                                for (Marker marker : mMarkerList) {
                                    LatLng position = marker.getPosition();
                                    if (position != mRecordPosition) {
                                        marker.setVisible(false);
                                    }
                                }
                                // Example: freeAppointed 15 gives 15 * 1000 * 60 = 900000 ms. When
                                // it finishes, the reservation is cancelled on the server through
                                // cancelLation.
                                timer = new CountDownTimer(allowTime * 1000 * 60, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        tvTime.setText(StringUtil.getCountdownTime(millisUntilFinished));
                                    }

                                    @Override
                                    public void onFinish() {
                                        Toast.makeText(MainActivity.this, "预约时间已到", Toast.LENGTH_SHORT).show();
                                        cancelLation();
                                    }
                                };
                                timer.start();
                            } else if ("300".equals(resultCode)) {


                                // "300" reloads markers around the centre and logs a failed
                                // reservation.
                                refreshMarker();
                                JSONObject eventObject = new JSONObject();
                                eventObject.put("用户ID", SQConstants.userId);
                                eventObject.put("用户性别", SQConstants.sex);
                                eventObject.put("预约成功", "N");
                                eventObject.put("车辆类型", "");
                                eventObject.put("车辆编号", mUid);
                                eventObject.put("所在城市", SQConstants.city);
                                ZhugeSDK.getInstance().track(getApplicationContext(), "预约用车", eventObject);
                            } else if ("400".equals(resultCode)) {
                                //预约失败
                                JSONObject eventObject = new JSONObject();
                                eventObject.put("用户ID", SQConstants.userId);
                                eventObject.put("用户性别", SQConstants.sex);
                                eventObject.put("预约成功", "N");
                                eventObject.put("车辆类型", "");
                                eventObject.put("车辆编号", mUid);
                                eventObject.put("所在城市", SQConstants.city);
                                ZhugeSDK.getInstance().track(getApplicationContext(), "预约用车", eventObject);

                                // A "400" with the no-deposit message opens the deposit step.
                                if ("您还未交押金".equals(resultMsg)) {
                                    Intent mIntent = new Intent(MainActivity.this, RegisterActivity03.class);
                                    startActivity(mIntent);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {

                            dissmissProgressDialog();
                        }
                    }
                });
    }

    private void cancelLation() {
        // The spinner stays up until the finally block or the error handler.
        showProgressDialog("正在取消预约");
        String sign = "";
        List<String> attributes = new ArrayList<String>();
        attributes.add("sn" + "=" + SQConstants.sn);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(FlashbikeUrl.CANCEL_LATION)
                .addParams("sn", SQConstants.sn)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MainActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                        dissmissProgressDialog();

                        try {
                            JSONObject eventObject = new JSONObject();
                            eventObject.put("用户ID", SQConstants.userId);
                            eventObject.put("用户性别", SQConstants.sex);
                            eventObject.put("取消预约成功", "N");
                            eventObject.put("车辆类型", "");
                            eventObject.put("车辆编号", mUid);
                            eventObject.put("所在城市", SQConstants.city);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", eventObject);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("取消预约", response + "");
                        try {
                            JSONObject result = new JSONObject(response);
                            String resultMsg = result.getString("resultMsg");
                            Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            String resultCode = result.getString("resultCode");

                            // Both "200" and "400" reset to free: show the tabs, stop the
                            // countdown, clear flags and selection, close the panel, recentre on
                            // fixedMarker, then refreshMarker1 flies back if the reserved bike was
                            // far away and reloads.
                            if ("200".equals(resultCode) || "400".equals(resultCode)) {
                                tabLinerlayout.setVisibility(View.VISIBLE);
                                if (timer != null) {
                                    timer.cancel(); // 里面有timer对象，所以先取消
                                }
                                /***********标志变回正常************/
                                SQConstants.orderStatus = "free";
                                SQConstants.isAppointment = false;
                                Chose = false;
                                Appointment(false);
                                mUid = "";
                                ShowCarDetail(false);
                                if (fixedMarker != null) {
                                    Cancel cancel = new Cancel();
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fixedMarker.getPosition(), 17), 1000, cancel);

                                }
                                // orderLatLng is set by getOrderDetails and must be set here.
                                refreshMarker1(orderLatLng);

                                JSONObject eventObject = new JSONObject();
                                eventObject.put("用户ID", SQConstants.userId);
                                eventObject.put("用户性别", SQConstants.sex);
                                eventObject.put("取消预约成功", "Y");
                                eventObject.put("车辆类型", "");
                                eventObject.put("车辆编号", mUid);
                                eventObject.put("所在城市", SQConstants.city);
                                ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", eventObject);
                            } else {
                                JSONObject eventObject = new JSONObject();
                                eventObject.put("用户ID", SQConstants.userId);
                                eventObject.put("取消预约成功", "N");
                                eventObject.put("车辆类型", "");
                                eventObject.put("车辆编号", mUid);
                                eventObject.put("所在城市", SQConstants.city);
                                ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", eventObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {

                            dissmissProgressDialog();
                        }
                    }
                });
    }

    // 获取余额
    public void getMoney() {
        // On "200" the shared balance is updated; toCamera and the reserve button read it. Errors
        // leave the old value.
        String sign = "";
        List<String> attributes = new ArrayList<String>();
        attributes.add("userId" + "=" + SQConstants.userId);
        attributes.add("token" + "=" + SQConstants.myToken);
        try {
            sign = StringUtil.sign(attributes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(FlashbikeUrl.GET_BALANCE)
                .addParams("userId", SQConstants.userId)
                .addParams("token", SQConstants.myToken)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MyLogUtil.i("获取余额:", response + "");
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getString("resultCode").equals("200")) {
                                JSONObject resultContent = result.getJSONObject("resultContent");
                                double balance = resultContent.getDouble("balance");
                                SQConstants.myMoney = balance;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /*****************************************************************/
/**
 * 搜索
 */

    public void serach(View view) {

        // Search is refused while an order is active; otherwise the current address is passed to
        // the search screen.
        if ("cycling".equals(SQConstants.orderStatus) || "appointed".equals(SQConstants.orderStatus) || "temporaryLock".equals(SQConstants.orderStatus)) {
            ToastUtil.showToast(this, "在预约或者骑行过程不能进行此操作");
        } else {
            Intent mIntent = new Intent(this, SerachActivity.class);
            mIntent.putExtra("addressName", addressSearch);
            startActivity(mIntent);
        }
    }

    /**
     * 在tab栏下方弹出popWindow
     */
    private void startTranslationAnimtorUp() {
        // Shows the car_detail layout in a focusable full-width popup below the tab bar.
        View music_popunwindwow = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_detail, null);
        final PopupWindow popupWindow = new PopupWindow(music_popunwindwow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(findViewById(R.id.tablayout));

    }

    public void message(View view) {

        // Logged-out users are sent to registration instead of messages.
        if (!SQConstants.isLogin) {
            mIntent1 = new Intent(this, RegisterActivity01.class);
        } else {
            mIntent1 = new Intent(this, MessageActivity.class);
        }
        startActivity(mIntent1);
    }

    @Override
    public void onStart() {
        // Only forwards to the parent; the map view needs no start or stop calls here.
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * 弹出车辆详情布局的动画
     */
    public void showDetaiAnimation() {
        // Animates from currentY plus the top bar and tab heights to those heights plus the panel
        // height. Example: currentY 0, top bar 100, tabs 50, panel 300 runs 150 to 450.
        float currentY = layoutBikeDetail.getTranslationY();
        int height = layoutBikeDetail.getHeight();
        int height1 = linearLayout.getHeight();
        int height2 = tabLinerlayout.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY", currentY + height1 + height2, height1 + height2 + height);
        animator.setDuration(500);
        animator.start();
    }

    public void showDetaiAnimation1() {//预约成功后上移
        // Moves the panel up by the tab bar height from where it is, because the tabs are hidden
        // when a reservation starts.
        float currentY = layoutBikeDetail.getTranslationY();
        int height = layoutBikeDetail.getHeight();
        int height1 = linearLayout.getHeight();
        int height2 = tabLinerlayout.getHeight();
        System.out.println(currentY + "預約");
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY", currentY - height2);
        animator.setDuration(500);
        animator.start();
    }
    public void showDetaiAnimation2() {//进入页面时已在预约中
        // Marks the panel as shown so later hide calls work, and uses DensityUtil measurements
        // because getHeight is still 0 before the first layout pass during onCreate.
        carDetailexist=true;
        float currentY = layoutBikeDetail.getTranslationY();
        int height = DensityUtil.getHeight(layoutBikeDetail);
        int height1 = DensityUtil.getHeight(linearLayout);
        System.out.println(currentY + "預約");
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY", currentY , height+height1);
        animator.setDuration(1000);
        animator.start();
    }
    public void hideDetailAnimation1() {
        // Animates from the current value to the negative of currentY.
        float currentY = layoutBikeDetail.getTranslationY();
        int height = layoutBikeDetail.getHeight();
        int height1 = linearLayout.getHeight();
        int height2 = tabLinerlayout.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY", -currentY);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * 将车辆详情布局收回的动画
     */
    public void hideDetailAnimation() {
        // Returns the panel from its current offset to a translation of 0.
        float currentY = layoutBikeDetail.getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBikeDetail, "translationY", currentY, 0);
        animator.setDuration(500);
        animator.start();

    }

    /**
     * 显示车辆详情布局
     *
     * @param view
     */
    public void show(View view) {
        // The argument is ignored; the detail panel is always the one animated.
        showDetaiAnimation();
    }

    public void hide(View view) {
        hideDetailAnimation();
    }

    /**
     * Builds a new bottom dialog on each call and replaces cardialog. It is shown before its
     * content is set and then sized to the full display width. Its three entries route to onClick:
     * support, route to the nearest station, and forced return.
     */
    public void  MandatoryCarDialog() {

        View carPopupWindow = LayoutInflater.from(this).inflate(R.layout.constraintcarpopuwindow, null);
        cardialog=new AlertDialog.Builder(this,R.style.dateDialogTheme).create();
        Window window = cardialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.anim_menu_bottombar);
        cardialog.setCanceledOnTouchOutside(true);
        cardialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = cardialog.getWindow().getAttributes();
        // The width is taken from the default display's full width.
        lp.width = display.getWidth(); //设置宽度
        cardialog.setContentView(carPopupWindow,lp);
        kefuNumber = (LinearLayout) carPopupWindow.findViewById(R.id.ll_kefuNumber);
        tv_searchStation = (TextView) carPopupWindow.findViewById(R.id.tv_searchStation);
        tv_constraintCar = (TextView) carPopupWindow.findViewById(R.id.tv_constraintCar);
        tv_constraintcaramount = (CustomTextView) carPopupWindow.findViewById(R.id.ctv_amount);
        tv_constraintcarextraAmount = (CustomTextView) carPopupWindow.findViewById(R.id.ctv_extraAmount);
        // Forced return, station route and support all dispatch through onClick by view id.
        kefuNumber.setOnClickListener(this);
        tv_searchStation.setOnClickListener(this);
        tv_constraintCar.setOnClickListener(this);
    }
}
