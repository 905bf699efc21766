/*
 * Drives the main map screen of a bike-rental client. It shows the user's position, nearby bikes
 * or return stations, a bike detail panel, an appointment countdown, and the in-ride controls for
 * temporary lock and return. AMap location fixes arrive through activate and onLocationChanged,
 * which move the camera, markers and accuracy circle and reverse-geocode the city; finished camera
 * moves then trigger reloads through BikeMarkerPresenter, which calls back through the MainView
 * methods at the end. The Baidu trace client records the ride and supplies service-area fences,
 * which are re-registered as AMap geofences to fill serviceAreas. The shared string
 * AppState.bikeState ("free", "appointed", "cycling", "temporaryLock") decides which panels, pins
 * and loads apply, and the signed server calls for order status, locking, returning and cancelling
 * move it between those values.
 */
package com.allatia.mvp.main;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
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
import android.widget.Toast;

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
import com.amap.api.maps.Projection;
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
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.FenceInfo;
import com.baidu.trace.api.fence.FenceListRequest;
import com.baidu.trace.api.fence.FenceListResponse;
import com.baidu.trace.api.fence.HistoryAlarmResponse;
import com.baidu.trace.api.fence.MonitoredStatusByLocationResponse;
import com.baidu.trace.api.fence.MonitoredStatusResponse;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.fence.PolygonFence;
import com.baidu.trace.api.fence.UpdateFenceResponse;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.allatia.bean.AreaBean;
import com.allatia.bean.BikeMarker;
import com.allatia.config.ApiUrls;
import com.allatia.config.AppState;
import com.allatia.http.HttpClient;
import com.allatia.http.callback.JsonCallback;
import com.allatia.util.CoordUtil;
import com.allatia.util.DialogFactory;
import com.allatia.util.EmptyCameraCallback;
import com.allatia.util.FenceDrawUtil;
import com.allatia.util.LoadingDialogUtil;
import com.allatia.util.LocationHelper;
import com.allatia.util.LogUtil;
import com.allatia.util.ProcessUtil;
import com.allatia.util.SignUtils;
import com.allatia.util.ToastUtil;
import com.allatia.util.ViewFinderUtil;
import com.allatia.util.ViewHeightUtil;
import com.allatia.util.WalkRouteOverlay;
import com.allatia.mvp.lookcarstation.LookCarStationActivity;
import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.TabEntity;
import com.allatia.shanqi.activity.main.MessageActivity;
import com.allatia.shanqi.activity.main.SerachActivity;
import com.allatia.shanqi.activity.permission.CheckPermissionsActivity;
import com.allatia.shanqi.activity.personcenter.MyWalletActivity;
import com.allatia.shanqi.activity.personcenter.PersonalCenterActivity;
import com.allatia.shanqi.activity.personcenter.ProblemActivity;
import com.allatia.shanqi.activity.personcenter.UserGuideActivity;
import com.allatia.shanqi.activity.register.IdentityAuthenticationActivity;
import com.allatia.shanqi.activity.register.PersonalNoLoginActivity;
import com.allatia.shanqi.activity.register.RechargeDepositActivity;
import com.allatia.shanqi.activity.state.EndOfTheRideActivity;
import com.allatia.shanqi.anim.Rotate3dAnimation;
import com.allatia.shanqi.application.FlashBikeApplication;
import com.allatia.shanqi.dialog.ConfirmDialogHelper;
import com.allatia.shanqi.receiver.TrackReceiver;
import com.allatia.shanqi.service.DownloadService;
import com.allatia.shanqi.widget.CustomTextView;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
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
 * The activity is its own AMap LocationSource, walk-route listener and marker, map and info-window
 * listener, and it implements MainView so the presenter can add and destroy markers, toggle the
 * loading dialog and read the last clicked position.
 */
public class MainTest1Activity extends CheckPermissionsActivity implements View.OnClickListener,
		AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
		LocationSource, RouteSearch.OnRouteSearchListener, MainView {
	// 地图模块

	private OnTraceListener traceListener;
	// 创建OnFenceListener对象
	private OnFenceListener fenceListener;

	// ---------地址---------
	private AMapLocation myLocation;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged ignores every fix while it is
	 * null, so no marker moves once the map has deactivated the source.
	 */
	LocationSource.OnLocationChangedListener locationChangedListener;
	/**
	 * Created lazily on the first activate and released in deactivate and onDestroy; deactivate
	 * also nulls it so the next activate builds a fresh client.
	 */
	AMapLocationClient locationClient;
	private GeoFenceClient geoFenceClient;
	/**
	 * Null until queryFence runs; onLocationChanged queries again on each fix while this is null
	 * or serviceAreas is still empty, so a failed or empty fence load is retried on the next fix.
	 */
	private FenceListRequest fenceListRequest;
	/**
	 * Filled only by the AMap geofence create callback and cleared at the start of each Baidu
	 * fence-list reply; updateCityFromLocation and the operation click compare its city names with
	 * cityName.
	 */
	private List<AreaBean> serviceAreas = new ArrayList<>(); // 服务区域
	AMapLocationClientOption locationOption;
	private DPoint dPoint;
	/**
	 * Reused buffer of AMap points for one fence at a time; onFenceListCallback clears it before
	 * copying in each fence's vertices.
	 */
	private List<DPoint> fencePoints = new ArrayList<>();
	/**
	 * Taken from payRule in each riding poll of fetchBikeStatus and forwarded unchanged to the
	 * end-of-ride screen by both return paths; stays 0 until the first riding poll.
	 */
	private double minUnitPrice;
	private double costPerHour;
	/**
	 * Coordinates of the latest successful fix; moveCameraToMyLocation and the riding reloads use
	 * them, so they are 0 before the first fix.
	 */
	private double myLatitude;
	private double myLongitude;
	/**
	 * Map-center coordinates, refreshed when a camera move finishes while no marker is focused, on
	 * map clicks and in refreshBikes; bike and station reloads are made around them.
	 */
	private double centerLatitude;
	private double centerLongitude;
	private LatLng centerLatLng;
	/**
	 * Position sent with return and force-return requests; both paths send 0, 0 when
	 * AppState.userLatLng is null.
	 */
	private double userLockLatitude;
	private double userLockLongitude;

	/**
	 * Readable address of the latest fix, built from the city, the district and as much street
	 * detail as the fix has; shown in the first-use dialog and passed to the search screen.
	 */
	String currentAddress = "未知";
	private String cityName;
	/**
	 * Consumed by the first fix that sees it true, which also rebuilds the center pin and picks
	 * the riding or idle marker set; moveCameraToMyLocation and refreshBikes clear it so later
	 * fixes leave the camera alone.
	 */
	public boolean followLocation = true; // 下次定位时把地图移到当前位置
	/**
	 * 0 shows bikes and 1 shows return stations; it equals the tab position chosen in
	 * setSearchMode, and any other value makes the reload branches do nothing.
	 */
	private int searchMode = 0;
	/**
	 * True only in station mode; the appointment button acts only while it is false.
	 */
	private boolean stationMode = false;
	/**
	 * Camera state after the last finished move; isCameraMovedFar measures from it, and
	 * refreshBikes and onMapClick take the map center from it.
	 */
	private CameraPosition lastCameraPosition; // 上次地图状态

	// ---------Marker---------
	private Marker myLocationMarker;
	/**
	 * Rebuilt by refreshCenterPin at the screen pixel of the camera target, and removed but not
	 * nulled in the riding and appointed states.
	 */
	private Marker centerPinMarker; // 地图中心大头针
	/**
	 * Fixed pin placed at the map center once a walk route is drawn in the idle state; map clicks,
	 * cancellation and order-ended replies animate the camera back to it.
	 */
	private Marker returnPinMarker;
	/**
	 * Bike icon that follows the user's fixes while riding or temporarily locked; it is the start
	 * point of station routes in searchStationRoute and of marker routes during a ride.
	 */
	private Marker bikeMarker;
	/**
	 * End point of the route drawn by searchStationRoute; camera moves in station mode hide its
	 * info window.
	 */
	private Marker stationMarker;
	/**
	 * Replaced by each showBikeLatLngMarker call and removed by every bike or station reload.
	 */
	private Marker draggableBikeMarker; // 预约车辆的图标
	/**
	 * Camera moves in bike mode hide its info window unless ignoreCameraMove is set.
	 */
	private Marker nearestBikeMarker;
	/**
	 * Replaced on each idle-state fix, with a radius in metres equal to the fix accuracy; removed
	 * when a ride starts.
	 */
	private Circle accuracyCircle;
	private List<Marker> nearbyMarkers = new ArrayList<>(); // 附近的单车
	private List<Marker> stationMarkers = new ArrayList<>(); // 附近的网点
	/**
	 * Current walking route; every reload, every new marker click and each new route removes the
	 * previous overlay before another is drawn.
	 */
	private WalkRouteOverlay walkRouteOverlay;
	/**
	 * Position of the last clicked marker. Both click handlers compare it with != on the LatLng
	 * objects, which is a reference comparison, not a comparison of coordinates. The appointment
	 * distance check and the presenter also read it.
	 */
	private LatLng lastClickedPosition;
	/**
	 * Bike coordinates from the last appointed order-status reply; cancelAppointment passes them
	 * to showBikeMarkerAt.
	 */
	private LatLng bikeLatLng;
	/**
	 * Start and end of the walk-route query; fromPoint is the bike during a ride and the map
	 * center otherwise.
	 */
	private LatLonPoint fromPoint;
	private LatLonPoint toPoint;
	/**
	 * Tracks whether the detail panel is slid down; setDetailVisible animates only when the
	 * request differs from it, and showDetailPanel sets it directly.
	 */
	private boolean bottomPanelShown = false;
	// ---------Timer---------
	private CountDownTimer appointTimer;
	// 轮询车辆状态计时器
	private CountDownTimer pollTimer;
	//隐藏刷新按钮使用
	private CountDownTimer hideRefreshTimer;
	//刷新按钮重新激活
	private CountDownTimer refreshEnableTimer;

	// ------- 账户---------
	private HashMap<String, String> postParams = new HashMap<>();
	/**
	 * Used only by the guide to save its page number.
	 */
	private SharedPreferences.Editor prefsEditor;
	// ---------车辆详情---------
	private ArrayList<BikeMarker> bikeMarkerModels = new ArrayList<>();
	/**
	 * Title of the last clicked marker, used as the bike id for detail and appointment; "" means
	 * nothing is selected and makes the appointment button do nothing.
	 */
	private String selectedBikeId = "";
	/**
	 * While true, a finished camera move neither updates the map center nor reloads; marker clicks
	 * set it, while map clicks, resets and refreshes clear it.
	 */
	private boolean isMarkerFocused = false;
	/**
	 * Set by marker clicks; the next map click uses it to decide whether to close the selection
	 * and reload, then clears it.
	 */
	private boolean markerSelected = false; // 当前是否点击了单车图标
	/**
	 * One-shot flag set by moveCameraToMyLocation; the next finished camera move in the idle state
	 * skips hiding the nearest marker's info window and clears the flag.
	 */
	private boolean ignoreCameraMove = false;

	private TextView carNumberText;
	private CustomTextView detailDistanceView;
	private CustomTextView detailBatteryView;
	private CustomTextView detailPriceView;

	private TextView bikingSnText;

	/**
	 * Built anew by showConstraintDialog; dismissConstraintDialog and the force-return reply both
	 * use it, so they depend on that dialog having been shown at least once.
	 */
	private AlertDialog constraintCarDialog;
	private ConfirmDialogHelper confirmDialogHelper;
	private TextView appointHintView;
	private CustomTextView appointTimeText;
	private TextView positionText;
	private View guideOneView;
	private View guideTwoView;
	private View guideThreeView;
	private View guideFourView;
	private View guideFiveView;
	/**
	 * Static, so the guide page survives new activity instances within the process; loaded from
	 * the "Guidepages" preference in initGuide.
	 */
	private static int guidePage = 0;
	// -------UI组件------
	private AMap aMap;
	private MapView mapView;
	/**
	 * Registered in initMap and onResume; onPause and the start of a ride unregister it and set it
	 * to null, so each resume builds a new one.
	 */
	private LocationHelper markerHelper;
	private UiSettings uiSettings;
	private DownloadService.DownloadBinder downloadConnection;
	private Button appointButton;
	private Button appointCancelButton;
	private LinearLayout appDistanceLayout;
	private LinearLayout bikingLockLayout;
	private TextView myDistanceView;
	private LinearLayout kefuNumberLayout;
	private TextView searchStationText;
	private TextView constraintCarText;
	private CustomTextView amountText;
	private CustomTextView extraAmountText;
	private CustomTextView bikingTimeText;
	private CustomTextView bikingMileageText;
	private CustomTextView bikingMoneyText;
	private Button bikingReturnButton2;
	private Button bikingReturnButton1;

	private Button returnButton2;
	private Button returnButton1;
	private Button useCarButton;
	private ImageView gotoIcon;
	private ImageView refreshIcon;
	private ImageView kefuIcon;
	private ImageView bikingKefuIcon;
	private LinearLayout bikingKefuLayout;
	private ImageView bikingExplainIcon;
	private ImageView bikingGotoIcon;

	private RelativeLayout mainHeadLayout;
	private RelativeLayout placeholderLayout;

	private ImageView explainIcon;
	private LinearLayout noBikingGotoLayout;
	private LinearLayout kefuLayout;
	private LinearLayout operationLayout;
	private LinearLayout noOperationLayout;
	private LinearLayout bikingDetailLayout;
	private LinearLayout bikingReturnLayout;
	private LinearLayout bikeDetailLayout;
	private RelativeLayout appointDetailLayout;
	private LinearLayout tabLayoutContainer;
	private LinearLayout tabStripLayout;

	// ---应用状态
	private FlashBikeApplication app;
	private Rotate3dAnimation rotate3dAnimation;
	private DialogFactory mapHelper;
	//
	private PowerManager powerManager = null;
	/**
	 * Set by onResume in the idle branch; the next fix that does not recenter reverse-geocodes the
	 * city once and clears the flag.
	 */
	boolean needsAddressUpdate = false;
	/**
	 * Set each time polling starts; the first riding poll with a non-negative current position
	 * loads stations and clears the flag, so stations are not reloaded on every poll.
	 */
	boolean needsBikeRefresh = false;

	// 轨迹服务客户端
	public LBSTraceClient traceClient = null;

	// 轨迹服务
	public Trace trace = null;
	// 鹰眼服务ID，开发者创建的鹰眼服务对应的服务ID
	public long serviceId = 142826L;
	/**
	 * Entity name of the trace, read from the "phoneNum" preference, with "nologin" when the key
	 * is absent.
	 */
	String phoneNumber = "";
	/**
	 * Partial wake lock created once and handed to TrackReceiver.
	 */
	private PowerManager.WakeLock trackWakeLock = null;

	private TrackReceiver trackReceiver = null;
	private View infoWindowView;
	private Intent messageIntent;
	/**
	 * Time of the previous back press, used for the two-second exit check.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Only one loading dialog is kept at a time; showLoading dismisses the previous one first.
	 */
	private Dialog loadingDialog = null;
	private CommonTabLayout mainTabLayout;

	// Tab选项
	private String[] tabTitles = { "找电单车", "找还车点" };
	/**
	 * Paired index by index with tabTitles and tabUnselectedIcons: entry i forms tab i, and i is
	 * the position passed to setSearchMode, so 0 is bike search and 1 is return-station search.
	 */
	private int[] tabSelectedIcons = { R.mipmap.tab_contact_select,
			R.mipmap.tab_contact_select };
	private int[] tabUnselectedIcons = { R.mipmap.tab_contact_select,
			R.mipmap.tab_contact_select };
	private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
	private View decorView;
	private Intent detailIntent;

	private boolean pendingFlag = false;
	private int pendingCount = 1;
	/**
	 * Loaded once by startRefreshAnimation and reused for every spin.
	 */
	private Animation rotateAnimation;

	/**
	 * Server timestamps in milliseconds from the order status; their difference divided by 60000
	 * gives the ride minutes shown.
	 */
	long startTime;
	long nowTime;

	/**
	 * Vertices of one fence after CoordUtil conversion, cleared before each fence.
	 */
	private List<com.baidu.trace.model.LatLng> fenceVertices = new ArrayList<>();

	/**
	 * 高德路径规划
	 */
	private RouteSearch routeSearch;
	/**
	 * Loads bikes and stations and calls back through the MainView methods; created at the end of
	 * onCreate and destroyed in onDestroy.
	 */
	private BikeMarkerPresenter bikeMarkerPresenter;

	/**
	 * A new GeocodeSearch is created on each call, so each field holds only the search of the
	 * latest request.
	 */
	private GeocodeSearch addressSearch;
	private GeocodeSearch citySearch;

	/**
	 * Views are bound before initMap, whose listeners use refreshIcon, the tab container and the
	 * panels. When the stored state is "appointed", the screen reopens straight into the
	 * appointment: tabs hidden, panel slid down, appointment controls shown, and the order status
	 * fetched to restart the countdown. The presenter is attached last, after the asynchronous
	 * status request has been sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (FlashBikeApplication) getApplicationContext();
		initMainViews();
		checkGpsEnabled();
		initDetailViews();
		initBikingTextViews();
		initBikingViews();
		initTrace();
		initMap(savedInstanceState); // 地图绘制
		initPlaceholder();
		mapHelper = new DialogFactory();
		if ("appointed".equals(AppState.bikeState)) {
			if (tabLayoutContainer.getVisibility() == View.VISIBLE) {
				tabLayoutContainer.setVisibility(View.GONE);
			}
			AppState.isAppointed = true;
			showDetailPanel();
			setAppointMode(true);
			fetchOrderStatus();
		}
		confirmDialogHelper = new ConfirmDialogHelper(this);
		bikeMarkerPresenter = new BikeMarkerPresenter(this);
		bikeMarkerPresenter.attachView(this);
	}

	/**
	 * Creates the trace and its client once, reusing them if already set, and sets the gather and
	 * pack intervals. The listener mirrors each start or stop into the application flags and the
	 * preferences, so that startGatherIfTracing and stopTraceAndGather can check them. startTrace
	 * is skipped when this code runs in the "com.baidu.track:remote" process.
	 */
	private void initTrace() {

		phoneNumber = preferences.getString("phoneNum",
				"nologin");

		if (null == trace) {
			// 实例化轨迹服务
			trace = new Trace(serviceId, phoneNumber, false);
		}

		// 实例化轨迹服务客户端
		if (null == traceClient) {
			traceClient = new LBSTraceClient(getApplicationContext());
		}

		// 设置定位和打包周期
		traceClient.setInterval(5, 10);

		powerManager = (PowerManager) app
				.getSystemService(Context.POWER_SERVICE);

		// 实例化开启轨迹服务回调接口
		traceListener = new OnTraceListener() {

			// 绑定服务回调接口
			@Override
			public void onBindServiceCallback(int errorNo, String message) {

			}

			// 开启服务回调接口
			@Override
			public void onStartTraceCallback(int errorNo, String message) {
				LogUtil.log("errorNo", errorNo + "StartTrace");
				// Any errorNo of 0, or of 10003 and above, counts as started: 10003 or 10500 set
				// the flags and register the receiver, while 10002 leaves everything unchanged.
				if (errorNo == 0 || 10003 <= errorNo) {
					app.isTraceStarted = true;

					SharedPreferences.Editor editor = preferences
							.edit();
					editor.putBoolean(
							"is_trace_started", true);
					editor.apply();
					registerTrackReceiver();
				}
			}

			// 停止服务回调接口
			@Override
			public void onStopTraceCallback(int errorNo, String message) {
				LogUtil.log("errorNo", errorNo + "StopTrace");
				// Only 0 and 11004 count as stopped; the gather flag and its preference key are
				// cleared together with the trace ones.
				if (errorNo == 0 || 11004 == errorNo) {

					app.isTraceStarted = false;
					app.isGatherStarted = false;

					SharedPreferences.Editor editor = preferences
							.edit();
					editor.remove("is_trace_started");
					editor.remove("is_gather_started");
					editor.apply();
					unregisterTrackReceiver();

				}
			}

			// 开启采集回调接口
			@Override
			public void onStartGatherCallback(int errorNo, String message) {
				LogUtil.log("errorNo", errorNo + "StartGather");
				// 0 or 12003 marks gathering as started; the flag keeps startGatherIfTracing from
				// starting it twice.
				if (errorNo == 0 || 12003 == errorNo) {
					app.isGatherStarted = true;

					SharedPreferences.Editor editor = preferences
							.edit();
					editor.putBoolean(
							"is_gather_started", true);
					editor.apply();

				}
			}

			// 停止采集回调接口
			@Override
			public void onStopGatherCallback(int errorNo, String message) {
				LogUtil.log("errorNo", errorNo + "StopGather");
				// 0 or 13003 clears only the gather flag; the trace flag stays set.
				if (errorNo == 0 || 13003 == errorNo) {
					app.isGatherStarted = false;

					SharedPreferences.Editor editor = preferences
							.edit();
					editor.remove("is_gather_started");
					editor.apply();

				}
			}

			// 推送回调接口
			@Override
			public void onPushCallback(byte messageNo,
									   PushMessage message) {

			}
		};

		if (!"com.baidu.track:remote".equals(ProcessUtil.getProcessName(this))) {
			if (null != trace) {
				traceClient.startTrace(trace, traceListener);
			}
		}

	}

	/**
	 * Shows the first guide view only when the saved page is 0. Tapping it reveals the second
	 * view; tapping that hides it and saves the page, which is 2 after both taps, so the guide
	 * does not open again.
	 */
	private void initGuide() {
		guidePage = preferences.getInt("Guidepages", 0);
		guideOneView = findViewById(R.id.guide_one);
		guideTwoView = findViewById(R.id.guide_two);
		guideThreeView = findViewById(R.id.guide_three);
		guideFourView = findViewById(R.id.guide_four);
		guideFiveView = findViewById(R.id.guide_five);

		if (guidePage == 0) {
			guideOneView.setVisibility(View.VISIBLE);
			guideOneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					guideOneView.setVisibility(View.GONE);
					guideTwoView.setVisibility(View.VISIBLE);
					guidePage++;
				}
			});

			guideTwoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					guideTwoView.setVisibility(View.GONE);
					guidePage++;
					prefsEditor = preferences.edit();
					prefsEditor.putInt("Guidepages", guidePage);
					prefsEditor.commit();
				}
			});
		}
	}

	private void initPlaceholder() {
	}

	/**
	 * 初始化地图
	 */
	private void initMap(Bundle savedInstanceState) {
		markerHelper = new LocationHelper(this);
		markerHelper.register();

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		if (aMap == null) {
			aMap = mapView.getMap();
		}

		// 自定义系统定位小蓝点
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);

		// 部分UI设置
		uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);// 隐藏放大缩小按钮
		uiSettings.setScaleControlsEnabled(false);// 隐藏比例尺
		uiSettings.setGestureScaleByMapCenter(true);// 以中心缩放
		uiSettings.setTiltGesturesEnabled(false);// 隐藏手势下压上扬
		uiSettings.setCompassEnabled(false);// 隐藏指南针
		uiSettings.setRotateGesturesEnabled(false);// 隐藏手势旋转
		uiSettings.setLogoPosition(0); // 地图logo位置

		aMap.setMyLocationEnabled(true);
		aMap.setOnMapClickListener(this);// 地图点击
		aMap.setMapTextZIndex(0);
		// The style file is copied and its path set before custom styling is switched on.
		copyStyleFile(this);
		aMap.setMapCustomEnable(true);
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		aMap.setOnInfoWindowClickListener(this);

		// One inflated view is reused for every marker; only the two known snippets change its
		// text, so a marker with any other snippet shows whatever text was set last.
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			private TextView infoText;

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}

			// 根据marker的片段（snippet）设置信息窗口的文字
			@Override
			public View getInfoWindow(Marker marker) {
				String info = marker.getSnippet();
				if (infoWindowView == null) {
					infoWindowView = LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.info_lately, null);
					infoText = (TextView) infoWindowView.findViewById(R.id.tv);
				}
				if ("距离最近".equals(info)) {
					infoText.setText("距离最近");
				} else if ("最近还车点".equals(info)) {
					infoText.setText("最近还车点");
				}
				return infoWindowView;
			}

		});
		//地图相机位置变化过程
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				LogUtil.log("移动","我正在移动！！！！！！");
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// A restore request is handled once: the flag is cleared, and the center pin is
				// rebuilt at the new center and bounced.
				if (AppState.restoreCamera) {
					AppState.restoreCamera = false;
					refreshCenterPin();
					jumpCenterPin();
				}
				// While a marker is focused, the center is left unchanged and nothing reloads, so
				// the detail panel and route stay tied to the selected marker.
				if (!isMarkerFocused) {
					if (!"cycling".equals(AppState.bikeState) && !"temporaryLock".equals(AppState.bikeState) &&
							!"appointed".equals(AppState.bikeState)) {
						// The one-shot flag from moveCameraToMyLocation spares the info windows on
						// that single move.
						if (ignoreCameraMove) {
							ignoreCameraMove = false;
						} else {
							if (searchMode == 0) {
								if (nearestBikeMarker != null
										&& nearestBikeMarker.isInfoWindowShown()) {
									nearestBikeMarker.hideInfoWindow();
								}
							} else if (searchMode == 1) {
								if (stationMarker != null
										&& stationMarker.isInfoWindowShown()) {
									stationMarker.hideInfoWindow();
								}
							}
						}
					}

					// 获取地图中心位置经纬度
					centerLatLng = cameraPosition.target;
					centerLatitude = centerLatLng.latitude;
					centerLongitude = centerLatLng.longitude;

					if (!"cycling".equals(AppState.bikeState) && !"temporaryLock".equals(AppState.bikeState)
							&& !"appointed".equals(AppState.bikeState)) {
						updateCityFromLocation(new LatLonPoint(centerLatitude,
								centerLongitude));
						// Only a move of more than about 283 m from the last finished position
						// reloads; smaller pans just update the city. An active appointment also
						// blocks the reload.
						if (isCameraMovedFar(cameraPosition) && !AppState.isAppointed) {
							jumpCenterPin();
							refreshIcon.setVisibility(View.VISIBLE);
							startRefreshAnimation();
							if (searchMode == 0) {
								showBikesAt(centerLatitude, centerLongitude);
							} else if (searchMode == 1) {
								showStationsAt(centerLatitude, centerLongitude);
							}
							// The timer is created only once, so whichever site runs first fixes
							// its length: 5 s here, or 4 s from refreshBikes or showBikeMarkerAt.
							// Each start restarts it.
							if(refreshEnableTimer == null){
								refreshEnableTimer = new CountDownTimer(5000,1000) {
									@Override
									public void onTick(long millisUntilFinished) {

									}
									@Override
									public void onFinish() {
										refreshIcon.setVisibility(View.VISIBLE);
									}
								};
							}
							refreshEnableTimer.start();
						}
					}
				}
				// 记录本次移动后的地图状态
				lastCameraPosition = cameraPosition;
			}
		});
		geoFenceClient = new GeoFenceClient(getApplicationContext());
		geoFenceClient.setActivateAction(3);
		//加载服务区域
		geoFenceClient
				.setGeoFenceListener(new GeoFenceListener() {

					@Override
					public void onGeoFenceCreateFinished(
							List<GeoFence> geoFenceList, int errorCode) {

						// Each created fence is added to serviceAreas; a failed creation adds
						// nothing.
						if (errorCode == 0) {
							for (GeoFence fence : geoFenceList) {
								FenceDrawUtil.drawFence(aMap,  MainTest1Activity.this,  fence);
								AreaBean areaBean = new AreaBean(fence.getCenter(), fence.getCustomId());
								serviceAreas.add(areaBean);
							}
						}
					}
				});

		 //创建OnFenceListener对象
		fenceListener = new OnFenceListener() {

			// 创建围栏回调接口
			@Override
			public void onCreateFenceCallback(CreateFenceResponse response) {
			}

			// 更新围栏回调接口
			@Override
			public void onUpdateFenceCallback(UpdateFenceResponse response) {
			}

			// 删除围栏回调接口
			@Override
			public void onDeleteFenceCallback(DeleteFenceResponse response) {
			}

			// 查询围栏回调接口
			@Override
			public void onFenceListCallback(FenceListResponse response) {
				try {
					// 获取围栏列表中的围栏信息
					serviceAreas.clear();
					// Both buffers are cleared for each fence, so each AMap geofence receives only
					// its own vertices.
					for (FenceInfo fenceInfo : response.getFenceInfos()) {
						fencePoints.clear();
						fenceVertices.clear();
						PolygonFence polygonFence = fenceInfo.getPolygonFence();

						// 监控对象的坐标类型
						polygonFence.getCoordType();

						// 围栏的经纬度，按照顺序围成一个多边形围栏
						List<com.baidu.trace.model.LatLng> vertexes = polygonFence.getVertexes();

						// 获取围栏ID
						polygonFence.getFenceId();

						// 获取围栏名称
						String fenceName = polygonFence.getFenceName();

						// Vertices pass through CoordUtil first and are then copied into AMap
						// DPoint objects, one per vertex, in the same order.
						for (com.baidu.trace.model.LatLng latLng : vertexes) {
							fenceVertices.add(CoordUtil.convertCoord(latLng));
						}
						for (com.baidu.trace.model.LatLng latLng : fenceVertices) {
							double lat = latLng.getLatitude(); // 获取纬度
							double lng = latLng.getLongitude(); // 获取经度
							DPoint point = new DPoint();  //传入高德的坐标类型
							point.setLatitude(lat);
							point.setLongitude(lng);
							fencePoints.add(point);
						}

						// Each Baidu fence is re-registered as an AMap geofence, named by its
						// city. onGeoFenceCreateFinished then adds each to serviceAreas.
						geoFenceClient.addGeoFence(fencePoints, SignUtils.fenceNameToCity(fenceName));
					}
				} catch (Exception e) {
					// An exception ends the loop, so fences after the failing one are not
					// registered, while serviceAreas has already been cleared.
					e.printStackTrace();
				}
			}

			// 监控对象围栏状态回调接口
			@Override
			public void onMonitoredStatusCallback(MonitoredStatusResponse response) {
			}

			// 监控对象位置的围栏状态查询接口
			@Override
			public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse response) {
			}

			// 查询围栏报警记录接口
			@Override
			public void onHistoryAlarmCallback(HistoryAlarmResponse response) {
			}

		};

		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// The first pin waits for the map to load, when the projection can turn the camera
				// target into a screen pixel.
				LogUtil.print("onMapLoaded");
				//第一次进入事件
				refreshCenterPin();
			}
		});
		aMap.setOnMarkerClickListener(this);
	}

	/**
	 * Returns whether the camera target moved far enough from the last finished position to
	 * reload. With no previous position, the default 10001 is below 80000, so the first finished
	 * move never reloads. The squared threshold of 80000 is about 283 m; a pure latitude shift of
	 * 0.003 degrees gives 333 m, or 110889 square metres, and returns true.
	 */
	private boolean isCameraMovedFar(CameraPosition cameraPosition) {
		// 与上次地图中心距离的平方（米）
		double distance = 10001;
		if (lastCameraPosition != null) {
			double latDiff = cameraPosition.target.latitude
					- lastCameraPosition.target.latitude;
			double lonDiff = cameraPosition.target.longitude
					- lastCameraPosition.target.longitude;
			double latDistance = latDiff * 111 * 1000;
			double lonDistance = lonDiff * 111
					* Math.cos(latDiff) * 1000;
			distance = lonDistance * lonDistance + latDistance * latDistance;
		}
		return distance > 80000;
	}

	private void showMyLocationMarker(LatLng latlng) {
		// Created only once; later fixes move it with setPosition. It reads myLocation for the
		// accuracy radius, so it must run after onLocationChanged has stored the fix.
		if (myLocationMarker == null) {
			BitmapDescriptor markerDescriptor = BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.mipmap.icon_me_location));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.icon(markerDescriptor);
			markerOptions.anchor(0.5f, 0.5f);
			markerOptions.position(latlng);
			myLocationMarker = aMap.addMarker(markerOptions);
			myLocationMarker.setClickable(false);
			LatLng latlng1 = new LatLng(myLatitude, myLongitude);
			drawAccuracyCircle(latlng1, myLocation.getAccuracy());
		}
	}

	private void showBikeMarker(LatLng latlng) {
		// Created on the first riding fix and afterwards moved by onLocationChanged; it is made
		// unclickable.
		if (bikeMarker == null) {
			BitmapDescriptor markerDescriptor = BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.mipmap.icon_bike));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.icon(markerDescriptor);
			markerOptions.anchor(0.5f, 0.5f);
			markerOptions.position(latlng);
			bikeMarker = aMap.addMarker(markerOptions);
			bikeMarker.setClickable(false);
		}
	}

	/**
	 * Binds the idle-state controls, builds the two tabs and routes tab selection to
	 * setSearchMode. tabStripLayout is the tab layout's first child; its child 1 is the station
	 * tab, whose clickable state other handlers restore.
	 */
	private void initMainViews() {
		refreshIcon = (ImageView) findViewById(R.id.ivRefresh);
		gotoIcon = (ImageView) findViewById(R.id.ivGoto);
		kefuIcon = (ImageView) findViewById(R.id.ivKefu);
		explainIcon = (ImageView) findViewById(R.id.explain);
		kefuLayout = (LinearLayout) findViewById(R.id.ll_kefu);

		findViewById(R.id.ll_mainhead).setOnClickListener(this);
		noBikingGotoLayout = (LinearLayout) findViewById(R.id.ll_nobikinggoto);
		mainHeadLayout = (RelativeLayout) findViewById(R.id.ll_mainhead);
		operationLayout = (LinearLayout) findViewById(R.id.operation);
		noOperationLayout = (LinearLayout) findViewById(R.id.nooperation);
		useCarButton = (Button) findViewById(R.id.bt_usecar);
		decorView = getWindow().getDecorView();
		tabLayoutContainer = (LinearLayout) ViewFinderUtil.findView(decorView,
				R.id.tablayout);
		mainTabLayout = (CommonTabLayout) findViewById(R.id.cl_main);
		refreshIcon.setOnClickListener(this);
		kefuIcon.setOnClickListener(this);
		gotoIcon.setOnClickListener(this);
		explainIcon.setOnClickListener(this);
		useCarButton.setOnClickListener(this);
		operationLayout.setOnClickListener(this);

		for (int i = 0; i < tabTitles.length; i++) {
			tabEntities.add(new TabEntity(tabTitles[i], tabUnselectedIcons[i],
					tabSelectedIcons[i]));
		}

		mainTabLayout.setIndicatorAnimDuration(2000);
		mainTabLayout.setFocusableInTouchMode(true);
		mainTabLayout.setTabData(tabEntities);

		mainTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabReselect(int position) {

			}

			@Override
			public void onTabSelect(int position) {
				setSearchMode(position);
			}
		});
		mainTabLayout.setCurrentTab(0);
		tabStripLayout = (LinearLayout) mainTabLayout.getChildAt(0);
	}

	/**
	 * Cancels in-flight requests tagged "AROUND_SITE" and "RETURN_STATION" before switching, so
	 * their replies are dropped. Positions 0 and 1 set both mode fields and refresh around the
	 * last camera target; any other position changes nothing.
	 */
	private void setSearchMode(int position) {
		OkHttpUtils.getInstance().cancelTag("AROUND_SITE");
		OkHttpUtils.getInstance().cancelTag("RETURN_STATION");

		if (position == 0) {  // 搜车模式
			stationMode = false;
			searchMode = position;

			refreshBikes();
		} else if (position == 1) {  // 找还车点模式
			stationMode = true;
			searchMode = position;

			refreshBikes();
		}
	}

	private void initDetailViews() {
		bikeDetailLayout = (LinearLayout) findViewById(R.id.layoutBikeDetail);// 车辆详情
		// The panel is measured and given a negative top margin of its own height, so at
		// translationY 0 it sits above its normal place; the slide animations then move it down by
		// translation.
		int detailHeight = ViewHeightUtil.measureHeight(bikeDetailLayout);
		ViewHeightUtil.setTopMargin(bikeDetailLayout, -detailHeight);
		appointDetailLayout = (RelativeLayout) findViewById(R.id.carlayoutDetailAppointment);
		detailPriceView = (CustomTextView) findViewById(R.id.tvDetail01);
		detailBatteryView = (CustomTextView) findViewById(R.id.tvDetail02);
		detailDistanceView = (CustomTextView) findViewById(R.id.tvDetail03);
		appointTimeText = (CustomTextView) findViewById(R.id.tvTime);
		positionText = (TextView) findViewById(R.id.tvPosition);// 当前位置
		appointButton = (Button) findViewById(R.id.btAppointment);
		appointCancelButton = (Button) findViewById(R.id.btAppointmentCancel);
		appointHintView = (TextView) findViewById(R.id.textView4);
		appDistanceLayout = (LinearLayout) findViewById(R.id.app_distance);
		myDistanceView = (TextView) findViewById(R.id.my_distance);
		carNumberText = (TextView) findViewById(R.id.car_number);

		appointCancelButton.setOnClickListener(this);
		appointButton.setOnClickListener(this);
		bikeDetailLayout.setOnClickListener(this);
	}

	private void initBikingTextViews() {
		bikingSnText = (TextView) findViewById(R.id.tv_biking);// 车辆编号
		bikingTimeText = (CustomTextView) findViewById(R.id.tvBikingDetailTime);// 骑行时长（分钟）
		bikingMileageText = (CustomTextView) findViewById(R.id.tvBikingDetailMileage);// 里程
		bikingMoneyText = (CustomTextView) findViewById(R.id.tvBikingDetailMoney);// 金额

	}

	private void initBikingViews() {
		bikingDetailLayout = (LinearLayout) findViewById(R.id.ll_bikingDetail);
		bikingReturnLayout = (LinearLayout) findViewById(R.id.ll_bikingReturn);
		bikingKefuLayout = (LinearLayout) findViewById(R.id.ll_bikingkefu);
		bikingKefuIcon = (ImageView) findViewById(R.id.bikingKefu);
		bikingGotoIcon = (ImageView) findViewById(R.id.bikingGoto);
		bikingExplainIcon = (ImageView) findViewById(R.id.bikingexplain);
		returnButton1 = (Button) findViewById(R.id.bt_Return01);// 临时锁车
		returnButton2 = (Button) findViewById(R.id.bt_Return02);// 还车
		bikingReturnButton1 = (Button) findViewById(R.id.biking_bt_return01);// 解锁车
		bikingReturnButton2 = (Button) findViewById(R.id.biking_bt_return02);
		bikingLockLayout = (LinearLayout) findViewById(R.id.ll_biking_lock);
		bikingKefuIcon.setOnClickListener(this);
		bikingGotoIcon.setOnClickListener(this);
		returnButton1.setOnClickListener(this);
		returnButton2.setOnClickListener(this);
		bikingExplainIcon.setOnClickListener(this);
		bikingReturnButton1.setOnClickListener(this);
		bikingReturnButton2.setOnClickListener(this);
	}


	public void myClick(View v) {
		// Opens the personal center for logged-in users, logging a Zhuge event with the city, and
		// the login screen otherwise.
		if (AppState.isLogin) {
			detailIntent = new Intent(MainTest1Activity.this,
					PersonalCenterActivity.class);
			try {
				JSONObject properties = new JSONObject();
				properties.put("城市",AppState.city);
				ZhugeSDK.getInstance().track(getApplicationContext(),"查看个人中心",properties);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			detailIntent = new Intent(MainTest1Activity.this,
					PersonalNoLoginActivity.class);
		}
		startActivity(detailIntent);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * 处理租车
	 */
	private void handleUseCar() {
		// Checks run in a fixed order and the first failing one chooses the screen: login,
		// deposit, identity, balance, then order state. A balance of -0.005 passes the balance
		// check, while -0.02 shows the low-credit dialog. With order state "wait", the end-of-ride
		// screen opens and this activity finishes unless the wait was already handled, in which
		// case nothing happens. Otherwise the first use shows the intro dialog and later uses open
		// LookCarStationActivity.
		if (AppState.isLogin) {
			if (AppState.isDepositPaid) {
				if (AppState.isIdentified) {
					if (AppState.balance >= -0.01) {
						if (AppState.orderState.equals("wait")) {
							if (!AppState.isWaitHandled) {
								startActivity(new Intent(
										MainTest1Activity.this,
										EndOfTheRideActivity.class));
								AppState.isEndOfRideShown = true;
								finish();
							}
						} else if (!preferences.getBoolean(
								"carfrist", false)) {
							confirmDialogHelper.showFirstUseDialog(currentAddress);
						} else {
							Intent intent = new Intent(MainTest1Activity.this,
									LookCarStationActivity.class);
							startActivity(intent);
						}
					} else {

						AlertDialog.Builder ibuilder = new AlertDialog.Builder(
								MainTest1Activity.this);
						ibuilder.setTitle(R.string.confirm);
						ibuilder.setMessage(R.string.credit_is_running_low);
						ibuilder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {

									}
								});
						ibuilder.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										Intent walletIntent = new Intent(
												MainTest1Activity.this,
												MyWalletActivity.class);
										startActivity(walletIntent);
									}
								});
						ibuilder.create().show();
					}
				} else {
					Intent intent = new Intent(MainTest1Activity.this,
							IdentityAuthenticationActivity.class);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(MainTest1Activity.this,
						RechargeDepositActivity.class);
				startActivity(intent);
			}

		} else {
			Intent intent = new Intent(this, PersonalNoLoginActivity.class);
			startActivity(intent);
		}
	}


	/**
	 * Cancels all four timers after releasing the presenter, map, geofences and location client,
	 * so no countdown fires into the finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bikeMarkerPresenter.destroy();
		mapView.onDestroy();// 销毁地图，必须重写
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
		if (hideRefreshTimer != null) {
			hideRefreshTimer.cancel();
		}
		if(refreshEnableTimer != null){
			refreshEnableTimer.cancel();
		}
	}

	/**
	 * Restores the camera when requested and applies a pending reset, then rebuilds the screen for
	 * the stored bike state. A ride or temporary lock hides the tabs, shows the riding panel and
	 * starts status polling; a ride also starts gathering, sets followLocation and loads stations.
	 * Any other state builds a new LocationHelper, because onPause discards it, and asks the next
	 * fix to refresh the city. A logged-out user is forced back to the idle state when the use-car
	 * button is hidden, and any appointment panel left open is cleared locally.
	 */
	@Override
	protected void onResume() {
		refreshIcon.setVisibility(View.VISIBLE);
		super.onResume();
		LogUtil.print("onResume");
		mapView.onResume();

		// 恢复重新进入程序时的相机位置
		if (AppState.restoreCamera == true) {
			followLocation = false;
			isMarkerFocused = false;
			moveCameraToSavedPosition();
		}

		AppState.isEndOfRideShown = false;
		// A reset returns the panels and flags to the idle search view; the center pin is rebuilt
		// only when not riding or appointed.
		if(AppState.needsReset){
			setDetailVisible(false);
			setAppointMode(false);
			isMarkerFocused = false;
			followLocation = true;
			AppState.isAppointed = false;
			if (!"cycling".equals(AppState.bikeState) && !"appointed".equals(AppState.bikeState)) {
				refreshCenterPin();  //初始化中心图标
			}
			AppState.needsReset = false;
		}
		if ("cycling".equals(AppState.bikeState)) {
			if (tabLayoutContainer.getVisibility() == View.VISIBLE) {
				//回退到前台，tabLayout隐藏
				tabLayoutContainer.setVisibility(View.GONE);
			}
			startGatherIfTracing();
			followLocation = true;
			showStationsAt(myLatitude, myLongitude);
			if (centerPinMarker != null) {
				centerPinMarker.remove();
			}
			if(appointTimer != null){
				appointTimer.cancel();
			}
			String bikeId = AppState.bikeId;
			setDetailVisible(false);
			showRidingState();
			startBikeStatusPolling(bikeId);      //轮询车辆状态，判断车辆当前状态
		} else if ("temporaryLock".equals(AppState.bikeState)) {
			if (tabLayoutContainer.getVisibility() == View.VISIBLE) {
				tabLayoutContainer.setVisibility(View.GONE);
			}
			String bikeId = AppState.bikeId;
			showRidingState();
			startBikeStatusPolling(bikeId);
			if(AppState.bikeState.equals("temporaryLock")){
				bikingReturnLayout.setVisibility(View.GONE);
				bikingLockLayout.setVisibility(View.VISIBLE);
			}else{
				bikingReturnLayout.setVisibility(View.VISIBLE);
				bikingLockLayout.setVisibility(View.GONE);
			}
		}else {
			// markerHelper is null after every onPause, so a normal resume takes the second path
			// and reattaches the existing location marker to the new helper.
			if (markerHelper != null) {
				markerHelper.register();
			}else{
				markerHelper = new LocationHelper(this);
				if (markerHelper != null) {
					markerHelper.register();
					if(markerHelper.getMarker() == null && myLocationMarker != null){
						markerHelper.setMarker(myLocationMarker);
					}
				}
			}
			needsAddressUpdate = true;
		}
		if(AppState.isLogin){

		}
		if(AppState.isLogin && AppState.orderState.equals("free")){

		}else if(equals("wait")){
			if(AppState.isWaitHandled){

			}
		}else if(!AppState.isLogin){
			if(useCarButton.getVisibility() == View.VISIBLE){

			}else{
				// A logged-out user with the use-car button hidden is put back into the idle
				// search view with bikes reloaded around the center.
				AppState.bikeState = "free";
				showIdleState();
				refreshCenterPin();
				showBikesAt(centerLatitude,centerLongitude);
			}

			if (appointDetailLayout.getVisibility() == View.VISIBLE) {
				if(appointTimer != null){
					appointTimer.cancel();
				}
				AppState.bikeState = "free";
				AppState.isAppointed = false;
				isMarkerFocused = false;
				setAppointMode(false);
				selectedBikeId = "";
				setDetailVisible(false);
				if (returnPinMarker != null) {
					EmptyCameraCallback cancelableCallback = new EmptyCameraCallback();
					aMap.animateCamera(
							CameraUpdateFactory.newLatLngZoom(returnPinMarker.getPosition(), 17),
							1000, cancelableCallback);
				}
				showBikesAt(centerLatitude,centerLongitude);
			}

		}
	}

	//轨迹已开启时开始采集
	private void startGatherIfTracing() {
		LogUtil.log("mFlashbikeapp.isTraceStarted", app.isTraceStarted
				+ "");
		// Gathering begins only after the trace has started, and only once; if the trace is still
		// starting, nothing happens until a later resume in the cycling state.
		if (app.isTraceStarted && !app.isGatherStarted) {
			traceClient.startGather(traceListener);
		}
	}

	//停止采集和轨迹服务
	private void stopTraceAndGather() {
		LogUtil.log("mFlashbikeapp.isTraceStarted+stopTrace", app.isTraceStarted + "");
		// Stops both only when both flags are set; the gather flag is left for
		// onStopGatherCallback to clear.
		if (app.isTraceStarted && app.isGatherStarted) {
			traceClient.stopGather(traceListener);
			traceClient.stopTrace(trace, traceListener);

			app.isTraceStarted = false;
		}
	}

	//注册轨迹跟踪接收器
	private void registerTrackReceiver() {
		// The flag lives on the application object, so repeated calls register the receiver only
		// once; it listens for screen off, screen on, unlock and the trace GPS-status action.
		if (!app.isRegisterReceiver) {
			if (null == trackWakeLock) {
				trackWakeLock = powerManager.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "track upload");
			}

			if (null == trackReceiver) {
				trackReceiver = new TrackReceiver(trackWakeLock);
			}

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("com.baidu.trace.action.GPS_STATUS");

			app.registerReceiver(trackReceiver, filter);

			app.isRegisterReceiver = true;
		}
	}

	//注销轨迹跟踪接收器
	private void unregisterTrackReceiver() {
		// Clears the flag even when no receiver object exists, keeping it in step with
		// registerTrackReceiver.
		if (app.isRegisterReceiver) {
			if (null != trackReceiver) {
				app.unregisterReceiver(trackReceiver);
			}
			app.isRegisterReceiver = false;
		}
	}

	/**
	 * 展示主界面状态（GO、REFRESH、KEFU  都显示） (找电单车状态)
	 */
	private void showIdleState() {
		// Shows the idle controls and hides the riding views; showRidingState is its mirror image.
		noBikingGotoLayout.setVisibility(View.VISIBLE);
		gotoIcon.setVisibility(View.VISIBLE);
		kefuLayout.setVisibility(View.VISIBLE);
		refreshIcon.setVisibility(View.VISIBLE);
		useCarButton.setVisibility(View.VISIBLE);
		bikingDetailLayout.setVisibility(View.GONE);
		bikingReturnLayout.setVisibility(View.GONE);
		bikingKefuIcon.setVisibility(View.GONE);
		bikingKefuLayout.setVisibility(View.GONE);
	}

	/**
	 * 展示骑行中界面状态
	 */
	private void showRidingState() {
		noBikingGotoLayout.setVisibility(View.GONE);
		gotoIcon.setVisibility(View.GONE);
		kefuLayout.setVisibility(View.GONE);
		refreshIcon.setVisibility(View.GONE);
		useCarButton.setVisibility(View.GONE);
		bikingDetailLayout.setVisibility(View.VISIBLE);
		bikingReturnLayout.setVisibility(View.VISIBLE);
		bikingGotoIcon.setVisibility(View.VISIBLE);
		bikingKefuLayout.setVisibility(View.VISIBLE);
	}

	private void startBikeStatusPolling( final String bikeId) {
		needsBikeRefresh = true;
		if(pollTimer == null){
			// One timer of 60 s with 10 s ticks is created once and restarted by its own onFinish.
			// fetchBikeStatus therefore runs about every 10 s until it sees a free or abnormal
			// order, or until onDestroy cancels the timer.
			pollTimer = new CountDownTimer(60*1000, 10*1000) {
				@Override
				public void onTick(long l) {
					fetchBikeStatus();
				}
				@Override
				public void onFinish() {
					pollTimer.start();
				}

			};
		}
		pollTimer.start();
	}

	/**
	 * Polls the order status with a signed "sn" parameter. A free or abnormal status turns the
	 * screen back to idle search and stops polling; any other status fills the riding panel.
	 */
	private void fetchBikeStatus() {
		String sign = "";
		List<String> para = new ArrayList<>();
		para.add("sn="+AppState.sn);
		try {
			sign = SignUtils.sign(para);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("sn", AppState.sn);
		params.put("sign", sign);
		HttpClient.getInstance().request(this, ApiUrls.orderStatusUrl, params, new JsonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					final String resultCode = response.getString("resultCode");
					if ("200".equals(resultCode)) {
						JSONObject content = response.getJSONObject("resultContent");
						String status = content.getString("status");
						// "free" or "abnormal" ends the ride screen: the tabs return, polling
						// stops, and the appointment fields are cleared before bikes reload around
						// the center.
						if ("free".equals(status) || "abnormal".equals(status)) {
							tabLayoutContainer.setVisibility(View.VISIBLE);
							AppState.bikeState = "free";
							AppState.orderState = "free";
							showIdleState();
							pollTimer.cancel();
							AppState.bikeState = "free";
							AppState.isAppointed = false;
							isMarkerFocused = false;
							setAppointMode(false);
							selectedBikeId = "";
							setDetailVisible(false);
							refreshCenterPin();
							showBikesAt(centerLatitude,centerLongitude);
						} else {  //骑车中情况

							// Stations are loaded once per polling start, and only when both
							// coordinates are non-negative; needsBikeRefresh then blocks further
							// loads.
							if (needsBikeRefresh && AppState.currentLatLng != null) {
								if(AppState.currentLatLng.latitude>=0&&AppState.currentLatLng.longitude>=0){
									showStationsAt(AppState.currentLatLng.latitude, AppState.currentLatLng.longitude);
									needsBikeRefresh = false;
								}
							}
							startTime = content.getLong("getTime");
							nowTime = content.getLong("nowTime");
							// The bike id from the reply is stored in AppState as well as shown.
							String carNumber = AppState.bikeId = content.getString("bikeId");

							String distance = content.getString("distance");
							JSONObject pagRule = content.getJSONObject("payRule");
							minUnitPrice = pagRule.getDouble("minUnit");
							costPerHour = pagRule.getDouble("costOfOneHour");
							String electricity = content.getString("electricity");
							// At 20 or less electricity, the mileage shown is half the reported
							// distance: distance "10" with electricity "15" shows 5.0.
							// fetchOrderStatus halves only below 20, so exactly 20 is halved here
							// but not there.
							if(Double.parseDouble(electricity) <= 20 ){
								bikingMileageText.setText(""+(Double.parseDouble(distance)/2));
							}else{
								bikingMileageText.setText(distance);//路程
							}
							String amount = content.getString("amount");//金钱
							bikingMoneyText.setText(amount);
							bikingSnText.setText(carNumber);
							// The division is done on longs before widening, so only whole minutes
							// survive: 150000 ms gives 2, shown as "2".
							double time = (nowTime-startTime)/(1000*60);
							bikingTimeText.setText(""+new DecimalFormat("0").format(time));
							LogUtil.log("骑行中骑行时长",""+time);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
			}

		}, false);
		OkHttpUtils.post()
				.url(ApiUrls.orderStatusUrl)
				.addParams("sn", AppState.sn)
				.addParams("sign",sign)
				.build()
				.execute(new StringCallback(){
					@Override
					public void onError(Call call, Exception e, int id) {
					}
					@Override
					public void onResponse(String response, int id) {
					}
				});

	}

    @Override
    protected void onPause() {
        super.onPause();
		// The helper is dropped entirely; onResume builds a new one in its idle path.
		if (markerHelper != null) {
			markerHelper.unregister();
			markerHelper.setMarker(null);
			markerHelper = null;
		}
        mapView.onPause();
    }

    /**
     * save the map state to bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

	@Override
	public void onBackPressed() {
		boolean doubleBack;
		// The first press, or any press more than 2000 ms after the last, shows the exit hint and
		// returns. A press 1500 ms after the previous one exits, while one 2500 ms after shows the
		// hint again and restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime < 2000) {
			lastBackPressTime = System.currentTimeMillis();
			doubleBack = false;
		} else {
			doubleBack = true;
			lastBackPressTime = System.currentTimeMillis();

		}
		if (doubleBack) {
			Toast.makeText(this, "再按一次退出闪骑", Toast.LENGTH_SHORT).show();
			return;
		}
		super.onBackPressed();
        finish();
	}

	/**
	 * AMap calls this once my-location is enabled. The client is built only when none exists, uses
	 * high-accuracy mode and keeps delivering fixes to onLocationChanged until deactivate.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		locationChangedListener = onLocationChangedListener;
		//初始化定位
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			//初始化定位参数
			locationOption = new AMapLocationClientOption();
			//设置定位监听
			locationClient.setLocationListener(this);
			//设置定位模式为高精度模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			locationClient.setLocationOption(locationOption);
			// 开始定位
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are processed only while the source is active; a fix with a non-zero error code is
		// only logged.
		if (locationChangedListener != null && amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				myLatitude = amapLocation.getLatitude();
				myLongitude = amapLocation.getLongitude();
				myLocation = amapLocation;
				// 定位成功回调信息，设置相关消息
				LatLng currentLatLng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
				AppState.city = amapLocation.getCity();
				AppState.userLatLng = currentLatLng;
				// Street and number present gives city, district, street and number; no street
				// gives city and district; a street without a number gives city, district and
				// street.
				if (amapLocation.getStreet() != null && amapLocation.getStreetNum() != null) {
					currentAddress = amapLocation.getCity() + amapLocation.getDistrict()
							+ amapLocation.getStreet() + amapLocation.getStreetNum();
				} else if (amapLocation.getStreet() == null) {
					currentAddress = amapLocation.getCity() + amapLocation.getDistrict();
				} else if (amapLocation.getStreet() != null
						&& amapLocation.getStreetNum() == null) {
					currentAddress = amapLocation.getCity() + amapLocation.getDistrict()
							+ amapLocation.getStreet();
				}
				//查询围栏
				if(fenceListRequest == null || serviceAreas.size() == 0){
					// Fences are queried again on each fix until at least one service area exists.
					queryFence();
				}
				// The first fix after followLocation is set centers the camera at zoom 17 and
				// creates the markers for the current state; later fixes only move the existing
				// markers.
				if (followLocation) {
					followLocation = false;
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
							new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 17, 0, 0)));
					if(!"appointed".equals(AppState.bikeState)){
						refreshCenterPin();  //初始化中心图标
					}
					// During a ride, the helper, the circle and the location marker are dropped
					// and replaced by the bike marker, and stations are loaded around the user.
					if ("cycling".equals(AppState.bikeState) || "temporaryLock".equals(AppState.bikeState)) {
						if(markerHelper != null){
							markerHelper.unregister();
							markerHelper.setMarker(null);
							markerHelper = null;
						}
						if (accuracyCircle != null) {
							accuracyCircle.remove();
						}
						if(myLocationMarker != null){
							myLocationMarker.remove();
						}
						showBikeMarker(currentLatLng);
						showStationsAt(currentLatLng.latitude, currentLatLng.longitude);
					} else {
						if(bikeMarker != null){
							bikeMarker.remove();
						}
						showMyLocationMarker(currentLatLng);
						// markerHelper may be null here because onPause sets it to null, and so
						// does a ride. onResume attaches the marker when it rebuilds the helper.
						if (markerHelper != null) {
							markerHelper.setMarker(myLocationMarker);
						}
						showBikesAt(currentLatLng.latitude, currentLatLng.longitude);
						updateCityFromLocation(new LatLonPoint(currentLatLng.latitude,
								currentLatLng.longitude));
					}
				}else{
					if ("cycling".equals(AppState.bikeState) || "temporaryLock".equals(AppState.bikeState)) {
						if(bikeMarker != null){
							bikeMarker.setPosition(currentLatLng);
						}
						// AppState.currentLatLng still holds the previous fix here, so stations
						// reload only when two consecutive fixes are more than 500 m apart.
						float distance = AMapUtils.calculateLineDistance(AppState.currentLatLng,currentLatLng);
						if (distance > 500) {
							showStationsAt(currentLatLng.latitude, currentLatLng.longitude);
						}
					}else{
						if(myLocationMarker != null){
							myLocationMarker.setPosition(currentLatLng);
							drawAccuracyCircle(new LatLng(myLatitude, myLongitude), myLocation.getAccuracy());
						}
						if (needsAddressUpdate) {
							updateCityFromLocation(new LatLonPoint(currentLatLng.latitude,
									currentLatLng.longitude));
							needsAddressUpdate = false;
						}
					}
				}
				// All three shared positions take this fix; the ride distance check above depends
				// on currentLatLng being updated only at this point.
				AppState.currentLatLng = currentLatLng;
				AppState.lastLatLng = currentLatLng;
				AppState.savedLatLng = currentLatLng;
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				LogUtil.log("定位失败",errText);
			}
		}
	}

	/**
	 * 地图上的marker窗口点击事件
	 *
	 * @param marker
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Outside an appointment, the click selects the marker; in the idle state it also opens
		// and fills the detail panel. It then starts a walking route to the marker, from the bike
		// while riding or from the map center when idle.
		if(marker.getPosition() != lastClickedPosition){
			lastClickedPosition = marker.getPosition();
			LogUtil.log("marker点击事件",""+marker.toString());
			if(!AppState.isAppointed){
				if (walkRouteOverlay != null) {
					walkRouteOverlay.removeFromMap();
				}
				isMarkerFocused = true;
				selectedBikeId = marker.getTitle();
				if ("cycling".equals(AppState.bikeState) || "temporaryLock".equals(AppState.bikeState)) {
					if (bikeMarker != null) {
						fromPoint = new LatLonPoint(bikeMarker.getPosition().latitude,
								bikeMarker.getPosition().longitude);
					}
				} else {
					setDetailVisible(true);
					centerPinMarker.setPosition(centerLatLng);
					fromPoint = new LatLonPoint(centerLatitude, centerLongitude);
					updateAddressText(new LatLonPoint(marker.getPosition().latitude, marker
							.getPosition().longitude));
					queryBikeDetail();
				}
				toPoint = new LatLonPoint(marker.getPosition().latitude, marker
						.getPosition().longitude);
				showLoading("规划中");
				RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);
				RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
				routeSearch.calculateWalkRouteAsyn(query);
			}
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

	}

	//显示转圈圈
	@Override
	public void showLoading(String hint) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = LoadingDialogUtil.create(this, hint);
		loadingDialog.show();
	}

	//关闭转圈圈
	@Override
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	//显示步行路线
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		// The loading dialog closes on every result. In the idle state, the moving center pin is
		// swapped for a fixed return pin at the map center, which is the start of the route.
		dismissLoading();
		if(!AppState.isAppointed){
			if (walkRouteOverlay != null) {
				walkRouteOverlay.removeFromMap();
			}
			if (!"cycling".equals(AppState.bikeState) && !"temporaryLock".equals(AppState.bikeState)) {
				if (centerPinMarker != null) {
					centerPinMarker.remove();
				}
				showReturnPin();
			}
		}

		// Takes the first walk path of a successful search; a failed or empty one draws no route.
		if (errorCode != 1000 || result == null || result.a() == null || result.a().isEmpty()) {
			return;
		}
		WalkPath path = result.a().get(0);
		// The path value is truncated to an int for myDistanceView.
		myDistanceView.setText("" + (int) path.f());
		walkRouteOverlay = new WalkRouteOverlay(this, aMap, path, result.d(),
				result.e());
		walkRouteOverlay.removeFromMap();
		walkRouteOverlay.addToMap();
		walkRouteOverlay.zoomToSpan();
	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

	}

	// 图标点击事件
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Works like onInfoWindowClick, except that in station mode the panel stays closed and
		// only the route is drawn, and in bike mode the appointment controls are reset before the
		// panel opens.
		if(marker.getPosition() != lastClickedPosition){
			lastClickedPosition = marker.getPosition();
			LogUtil.log("marker点击事件",""+marker.toString());
			if(!AppState.isAppointed){
				isMarkerFocused = true;
				selectedBikeId = marker.getTitle();
				markerSelected = true;
				if ("cycling".equals(AppState.bikeState) || "temporaryLock".equals(AppState.bikeState) ) {
					if (bikeMarker != null) {
						fromPoint = new LatLonPoint(bikeMarker.getPosition().latitude,
								bikeMarker.getPosition().longitude);
					}
				} else {
					if (searchMode == 0) {
						setAppointMode(false);
						setDetailVisible(true);
						queryBikeDetail();
					} else if (searchMode == 1) {
					}
					// The route starts from the center pin after it is moved to centerLatLng,
					// which is the same point as the map center.
					centerPinMarker.setPosition(centerLatLng);
					fromPoint = new LatLonPoint(centerPinMarker.getPosition().latitude,
							centerPinMarker.getPosition().longitude);
					updateAddressText(new LatLonPoint(marker.getPosition().latitude, marker
							.getPosition().longitude));
				}
				toPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
				showLoading("规划中...");
				RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint,
						toPoint);
				RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo,
						0);
				routeSearch.calculateWalkRouteAsyn(query);
			}
		}
		// Returning true consumes every marker click, including the skipped repeats, so the map's
		// default marker handling never runs.
		return true;
	}

	// 地图点击事件
	@Override
	public void onMapClick(LatLng latLng) {
		// A map click first takes the center from the last finished camera state. While riding, it
		// only undoes a marker selection by flying back to the user and reloading stations. In the
		// idle search modes, it closes the selection, flies back to the return pin, rebuilds the
		// center pin and reloads around the center.
		LogUtil.log("地图单机事件",""+ latLng.toString());
		if(lastCameraPosition != null){
			centerLatLng = lastCameraPosition.target;
			centerLatitude = centerLatLng.latitude;
			centerLongitude = centerLatLng.longitude;
		}
		if ("cycling".equals(AppState.bikeState) || "temporaryLock".equals(AppState.bikeState) ) {
			if (markerSelected) {
				markerSelected = false;
				if (AppState.currentLatLng != null) {
					EmptyCameraCallback cancelableCallback = new EmptyCameraCallback();
					aMap.animateCamera(
							CameraUpdateFactory.newLatLngZoom(AppState.currentLatLng, 17),
							1000, cancelableCallback);
					showStationsAt(AppState.currentLatLng.latitude, AppState.currentLatLng.longitude);
				}
			}
		} else {
			if (!AppState.isAppointed) {
				if (searchMode == 0) {
					System.out.println(bikeDetailLayout.getHeight()+"mainactivity");
					// Re-enables the station tab; the appointment paths in onClick do the same.
					tabStripLayout.getChildAt(1).setClickable(true);
					if (markerSelected) {
						setDetailVisible(false);
						isMarkerFocused = false;
						markerSelected = false;
						if (returnPinMarker != null) {
							EmptyCameraCallback cancelableCallback = new EmptyCameraCallback();
							aMap.animateCamera(
									CameraUpdateFactory.newLatLngZoom(returnPinMarker.getPosition(), 17),
									1000, cancelableCallback);
						}
						refreshCenterPin();
						showBikesAt(centerLatitude,centerLongitude);
					}
				} else if (searchMode == 1) {
					if (markerSelected) {
						isMarkerFocused = false;
						markerSelected = false;
						if (returnPinMarker != null) {
							EmptyCameraCallback cancelableCallback = new EmptyCameraCallback();
							aMap.animateCamera(
									CameraUpdateFactory.newLatLngZoom(returnPinMarker.getPosition(), 17),
									1000, cancelableCallback);
						}
						refreshCenterPin();
						showStationsAt(centerLatitude, centerLongitude);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ivGoto:// GO
				moveCameraToMyLocation();
				if(refreshIcon.getVisibility() == View.GONE){
					refreshIcon.setVisibility(View.VISIBLE);
				}
				MobclickAgent.onEvent(this, "Main_Goto");
				break;

			case R.id.ivRefresh:// 刷新
				// Refresh is ignored during an appointment and before the first camera center is
				// known.
				if (!AppState.isAppointed && centerLatLng != null ) {
					refreshBikes();
				}
				MobclickAgent.onEvent(this, "Main_Refresh");
				break;
			case R.id.ivKefu:// 客服信息
				if (AppState.isLogin) {
					startActivity(new Intent(MainTest1Activity.this,ProblemActivity.class));
				} else {
					startActivity(new Intent(MainTest1Activity.this,PersonalNoLoginActivity.class));
				}
				MobclickAgent.onEvent(this, "Main_Kefu");
				break;
			case R.id.bt_usecar:
				handleUseCar();
				MobclickAgent.onEvent(this, "Main_ScanCode");
				break;
			case R.id.btAppointment:
				// An appointment needs a selected bike, a login and a non-negative balance; a
				// negative balance opens the wallet instead. It proceeds only in bike mode and
				// only for a bike less than 8000 m from the user: 7999 m proceeds, while 8000 m
				// shows the too-far toast.
				if (!"".equals(selectedBikeId)) {
					if (AppState.isLogin) {
						if (AppState.balance < 0.0) {
							tabStripLayout.getChildAt(1).setClickable(true);
							Intent walletIntent = new Intent(MainTest1Activity.this,
									MyWalletActivity.class);
							startActivity(walletIntent);
						} else {
							if (!stationMode) {  //  bike mode
								showLoading( "正在预约");
								AppState.bikeId = selectedBikeId;
								float distance = AMapUtils.calculateLineDistance(AppState.userLatLng,lastClickedPosition);
								if(distance < 8000){
									onAppointConfirmed();
								}else{
									ToastUtil.show(MainTest1Activity.this,"单车距离您太远，不能预约噢！");
								}
							}
						}
					} else {
						tabStripLayout.getChildAt(1).setClickable(true);
						Toast.makeText(MainTest1Activity.this, "请先登录",
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(MainTest1Activity.this,
								PersonalNoLoginActivity.class));
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				}
				MobclickAgent.onEvent(this, "Main_Appointment");
				break;
			case R.id.btAppointmentCancel:
				cancelAppointment();
				MobclickAgent.onEvent(this, "Main_AppointmentCancel");
				break;
			case R.id.bt_Return01:  //锁车
				// The first temporary lock shows an explanation dialog and saves "lockkown" on
				// confirm; later taps skip the dialog. Either way it acts only while cycling: it
				// shows the lock layout, calls requestTemporaryUnlock and disables the button
				// until that reply or error re-enables it.
				if (!preferences.getBoolean("lockkown", false)) {
					confirmDialogHelper.showTemporaryLockDialog(new ConfirmDialogHelper.ConfirmListener() {
						@Override
						public void onConfirm() {
							preferences.edit()
							.putBoolean("lockkown", true).commit();
							if (AppState.bikeState.equals("cycling")) {
								bikingLockLayout.setVisibility(View.VISIBLE);
								bikingReturnLayout.setVisibility(View.GONE);
								requestTemporaryUnlock();
								returnButton1.setEnabled(false);
								MobclickAgent.onEvent(MainTest1Activity.this,
										"Main_TemporaryOpen");
							}

						}

						@Override
						public void onCancel() {
						}
					});
				}else{
					if (AppState.bikeState.equals("cycling")) {
						bikingLockLayout.setVisibility(View.VISIBLE);
						bikingReturnLayout.setVisibility(View.GONE);
						requestTemporaryUnlock();
						returnButton1.setEnabled(false);
						MobclickAgent.onEvent(MainTest1Activity.this,
								"Main_TemporaryOpen");
					}
				}

				break;
			case R.id.bt_Return02:  //还车
				confirmDialogHelper.showReturnCarDialog(new ConfirmDialogHelper.ConfirmListener() {
					@Override
					public void onConfirm() {
						requestReturnCar();
						MobclickAgent.onEvent(MainTest1Activity.this,
								"Main_RepayCar");
					}

					@Override
					public void onCancel() {

					}
				});
				break;
			case R.id.biking_bt_return01:
				// Acts only in temporaryLock: it shows the return layout again and calls
				// requestTemporaryLock, which puts the state back to cycling on success.
				if (AppState.bikeState.equals("temporaryLock")) {
					bikingLockLayout.setVisibility(View.GONE);
					bikingReturnLayout.setVisibility(View.VISIBLE);
					requestTemporaryLock();
					returnButton1.setEnabled(false);
					MobclickAgent.onEvent(this, "Main_TemporaryLock");
				}
				break;
			case R.id.biking_bt_return02://还车
				confirmDialogHelper.showReturnCarDialog(new ConfirmDialogHelper.ConfirmListener() {
					@Override
					public void onConfirm() {
						requestReturnCar();
						MobclickAgent.onEvent(MainTest1Activity.this,
								"Main_RepayCar");
					}

					@Override
					public void onCancel() {

					}
				});
				break;
			case R.id.explain:  //用户指南
				MobclickAgent.onEvent(this, "PersonalCenter_Guide");
				try {
					JSONObject properties = new JSONObject();
					properties.put("城市",AppState.city);
					ZhugeSDK.getInstance().track(getApplicationContext(),"查看用户指南",properties);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (AppState.isLogin) {
					openActivity(this,UserGuideActivity.class);
				} else {
					Toast.makeText(MainTest1Activity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(MainTest1Activity.this,
							PersonalNoLoginActivity.class));
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
				break;
			case R.id.bikingexplain:  //用户指南
				MobclickAgent.onEvent(this, "PersonalCenter_Guide");
				try {
					JSONObject properties = new JSONObject();
					properties.put("城市",AppState.city);
					ZhugeSDK.getInstance().track(getApplicationContext(),"查看用户指南",properties);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (AppState.isLogin) {
					openActivity(this,UserGuideActivity.class);
				} else {
					Toast.makeText(MainTest1Activity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(MainTest1Activity.this,
							PersonalNoLoginActivity.class));
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
				break;
			case R.id.bikingKefu:
				startActivity(new Intent(MainTest1Activity.this, ProblemActivity.class));
				MobclickAgent.onEvent(this, "Main_BikingKefu");
				break;
			case R.id.bikingGoto:
				moveCameraToMyLocation();
				MobclickAgent.onEvent(this, "Main_BikingGoto");
				break;
			case R.id.operation:
				// Jumps at zoom 13 to the first service area whose city matches cityName, which
				// the reverse-geocode callback sets.
				if(!"appointed".equals(AppState.bikeState) ){
					if (null != serviceAreas && !serviceAreas.isEmpty()) {
						for (AreaBean areaBean : serviceAreas) {
							if (cityName.equals(areaBean.getCity())) {
								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
										areaBean.getCenter().getLatitude(), areaBean.getCenter()
												.getLongitude()), 13), 1500, new EmptyCameraCallback());
								break;
							}
						}
					}
				}
				break;
			case R.id.ll_kefuNumber:
				// This case and the two after it handle the buttons of the fee dialog built by
				// showConstraintDialog; each one dismisses that dialog first.
				dismissConstraintDialog();
				confirmDialogHelper.showServicePhoneDialog();
				break;
			case R.id.tv_constraintCar:
				dismissConstraintDialog();
				confirmDialogHelper.showForceReturnDialog(new ConfirmDialogHelper.ConfirmListener() {
					@Override
					public void onConfirm() {
						if(AppState.userLatLng != null){
							userLockLatitude = AppState.userLatLng.latitude;
							userLockLongitude = AppState.userLatLng.longitude;
						}else{
							userLockLatitude = 0;
							userLockLongitude = 0;
						}
						forceReturnCar(userLockLatitude, userLockLongitude);
					}

					@Override
					public void onCancel() {
					}
				});
				break;
			case R.id.tv_searchstation:
				searchStationRoute();
				break;
			default:
				break;
		}
	}

	private void queryFence() {
		// The request names the service id, an entity string and gcj02 coordinates; the reply goes
		// to fenceListener, which registers the areas.
		fenceListRequest = FenceListRequest.buildServerRequest(0,142826L,"10000000000",null,CoordType.gcj02);
		traceClient.queryFenceList(fenceListRequest,fenceListener);
	}


	/**
	 * 强制还车
	 * @param latitude
	 * @param longitude
	 */
	private void forceReturnCar(double latitude, double longitude ){
		// Signs sn, latitude and longitude in that order and posts them; requestReturnCar signs
		// longitude before latitude, so the two signed lists differ in order.
		String sign = "";
		List<String> para = new ArrayList<>();
		para.add("sn="+AppState.sn);
		para.add("userLockLat="+latitude);
		para.add("userLockLng="+longitude);
		try {
			sign = SignUtils.sign(para);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OkHttpUtils.post()
				.url(ApiUrls.forceReturnUrl)
				.addParams("sn",AppState.sn)
				.addParams("userLockLat",latitude+"")
				.addParams("userLockLng",longitude+"")
				.addParams("sign",sign)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(MainTest1Activity.this,R.string.http_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}


					private void handleResponse(String response, int id) {
						LogUtil.log("强制还车",""+response);
						try {
							JSONObject json = new JSONObject(response);
							final String resultMsg = json.getString("resultMsg");
							final String resultCode = json.getString("resultCode");
							// The fee dialog is closed first when it is still open, whatever the
							// result code.
							if (constraintCarDialog.isShowing()) {
								dismissConstraintDialog();
							}
							// 200 ends the ride: tracing stops, the order is marked free, and the
							// end-of-ride screen receives the server summary plus the minUnit and
							// costOfOneHour kept from polling before this activity finishes.
							if ("200".equals(resultCode)) {
								stopTraceAndGather();
								AppState.orderState = "free";
								AppState.isRiding = false;
								Toast.makeText(MainTest1Activity.this, resultMsg, Toast.LENGTH_SHORT).show();

								JSONObject map = json.getJSONObject("resultContent");
								String sn = map.getString("sn");
								double distance = map.getDouble("distance");
								String minutes = map.getString("minutes");
								String couponCode = map.getString("couponCode");
								String couponName = map.getString("couponName");
								String couponAmount = map.getString("couponAmount");
								String extraAmount = map.getString("extraAmount");
								String bikeAmount = map.getString("bikeAmount");
								double memberBalance = map.getDouble("memberBalance");
								String payAmount = map.getString("payAmount");
								AppState.sn = sn;
								AppState.bikeState = "free";
								Intent intent = new Intent(MainTest1Activity.this, EndOfTheRideActivity.class);
								intent.putExtra("sn", sn);
								intent.putExtra("couponAmount", couponAmount);
								intent.putExtra("couponCode", couponCode);
								intent.putExtra("couponName", couponName);
								intent.putExtra("minutes",minutes);
								intent.putExtra("distance",distance);
								intent.putExtra("minUnit", minUnitPrice);
								intent.putExtra("costOfOneHour",costPerHour);
								intent.putExtra("extraAmount",extraAmount);
								intent.putExtra("bikeAmount",bikeAmount);
								intent.putExtra("memberBalance",memberBalance);
								intent.putExtra("payAmount",payAmount);
								MainTest1Activity.this.startActivity(intent);
								MainTest1Activity.this.finish();

								try {
									JSONObject properties = new JSONObject();
									properties.put("用户ID", AppState.userId);
									properties.put("用户性别", AppState.gender);
									properties.put("还车成功","Y");
									properties.put("车辆类型","");
									properties.put("车辆编号",AppState.bikeId);
									properties.put("骑行费用",""+bikeAmount);
									properties.put("所在城市",AppState.city);
									ZhugeSDK.getInstance().track(getApplicationContext(), "还车", properties);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if("400".equals(resultCode)){
								// 400 means the order had already ended, so the local ride and
								// appointment state is reset and bikes are reloaded around the
								// center.
								AppState.bikeState = "free";
								AppState.orderState = "free";
								Toast.makeText(getApplicationContext(),
										"该订单已结束", Toast.LENGTH_SHORT).show();
								showIdleState();
								if (appointTimer != null) {
									appointTimer.cancel();
								}
								AppState.bikeState = "free";
								AppState.isAppointed = false;
								isMarkerFocused = false;
								setAppointMode(false);
								selectedBikeId = "";
								setDetailVisible(false);
								if (returnPinMarker != null) {
									EmptyCameraCallback cancelableCallback = new EmptyCameraCallback();
									aMap.animateCamera(
											CameraUpdateFactory.newLatLngZoom(returnPinMarker.getPosition(), 17),
											1000, cancelableCallback);
								}
								refreshCenterPin();
								showBikesAt(centerLatitude,centerLongitude);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	private void dismissConstraintDialog() {
		constraintCarDialog.dismiss();
	}

	private void searchStationRoute() {
		dismissConstraintDialog();
		// Routes from the riding bike to the station marker, and only when both markers exist.
		if(bikeMarker != null && stationMarker != null && stationMarker.getPosition()!= null){
			fromPoint = new LatLonPoint(bikeMarker.getPosition().latitude, bikeMarker.getPosition().longitude);
			toPoint = new LatLonPoint(stationMarker.getPosition().latitude, stationMarker.getPosition().longitude);
			showLoading("规划中...");
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint,toPoint);
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo,0);
			routeSearch.calculateWalkRouteAsyn(query);
		}
	}

	/**
	 * 检查GPS开启情况
	 */
	private void checkGpsEnabled() {
		// When the GPS provider is off, a non-cancelable dialog offers the location settings
		// screen or a dismiss; both choices are logged to Umeng.
		LocationManager locationManager = (LocationManager) getSystemService((Context.LOCATION_SERVICE));
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsEnabled == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提醒：");
			builder.setMessage("为了更好的为您服务，请您打开您的GPS!");
			builder.setCancelable(false);
			builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(i, 0);

					MobclickAgent.onEvent(MainTest1Activity.this, "Main_GpsOpen");
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					MobclickAgent.onEvent(MainTest1Activity.this, "Main_GpsCancel");
				}
			});
			builder.show();
		}
	}

	// ---------还车---------
	/**
	 * 通知服务器结束临时锁车，继续骑行
	 */
	private void requestTemporaryLock() {
		// Posts to ApiUrls.temporaryUnlockUrl. 200 puts the state back to cycling and relabels the
		// lock button; 400 means the order ended and returns to the idle view at the user's
		// position; other codes show the server message. Every path re-enables the lock button.
		String sign = "";
		List<String> para = new ArrayList<>();
		para.add("sn="+AppState.sn);
		try {
			sign = SignUtils.sign(para);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OkHttpUtils.post()
				.url(ApiUrls.temporaryUnlockUrl)
				.addParams("sn",AppState.sn)
				.addParams("sign",sign)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(MainTest1Activity.this,R.string.http_error, Toast.LENGTH_SHORT).show();
						returnButton1.setEnabled(true);
						try {
							JSONObject properties = new JSONObject();
							properties.put("用户ID", AppState.userId);
							properties.put("用户性别","");
							properties.put("临时锁车成功","N");
							properties.put("车辆类型","");
							properties.put("车辆编号",AppState.bikeId);
							properties.put("所在城市",AppState.city);
							ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", properties);
						} catch (JSONException f) {
							f.printStackTrace();
						}
					}

					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}


					private void handleResponse(String response, int id) {
						LogUtil.log("临时还车",""+response);
						try {
							JSONObject json = new JSONObject(response);
							final String resultMsg = json.getString("resultMsg");
							final String resultCode = json.getString("resultCode");
							if ("200".equals(resultCode)) {
								AppState.bikeState = "cycling";
								returnButton1.setText("临时锁车");
								Toast.makeText(MainTest1Activity.this, resultMsg,
										Toast.LENGTH_SHORT).show();

								try {
									JSONObject properties = new JSONObject();
									properties.put("用户ID", AppState.userId);
									properties.put("用户性别",AppState.gender);
									properties.put("临时锁车成功","Y");
									properties.put("车辆类型","");
									properties.put("车辆编号",AppState.bikeId);
									properties.put("所在城市",AppState.city);
									ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", properties);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}  else if("400".equals(resultCode)){
								AppState.bikeState = "free";
								AppState.orderState = "free";
								Toast.makeText(getApplicationContext(),
										"该订单已结束", Toast.LENGTH_SHORT).show();
								showIdleState();
								moveCameraToMyLocation();
							}else {
								Toast.makeText(MainTest1Activity.this, resultMsg,
										Toast.LENGTH_SHORT).show();

								try {
									JSONObject properties = new JSONObject();
									properties.put("用户ID", AppState.userId);
									properties.put("用户性别",AppState.gender);
									properties.put("临时锁车成功","N");
									properties.put("车辆类型","");
									properties.put("车辆编号",AppState.bikeId);
									properties.put("所在城市",AppState.city);
									ZhugeSDK.getInstance().track(getApplicationContext(), "临时锁车", properties);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							returnButton1.setEnabled(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}finally {
							returnButton1.setEnabled(true);
						}
					}
				});
	}

	/**
	 * 通知服务器临时锁车
	 *
	 */
	private void requestTemporaryUnlock() {
		// Posts to ApiUrls.temporaryLockUrl. 200 sets bikeState to temporaryLock and 400 means the
		// order ended; the lock button is re-enabled in finally or on a network error.
		String sign = "";
		List<String> para = new ArrayList<>();
		para.add("sn="+AppState.sn);
		try {
			sign = SignUtils.sign(para);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OkHttpUtils.post()
				.url(ApiUrls.temporaryLockUrl)
				.addParams("sn",AppState.sn)
				.addParams("sign",sign)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(MainTest1Activity.this,R.string.http_error, Toast.LENGTH_SHORT).show();
						returnButton1.setEnabled(true);
					}
					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}
					private void handleResponse(String response, int id) {
						LogUtil.log("临时锁车",""+response);
						try {
							JSONObject json = new JSONObject(response);
							final String resultMsg = json.getString("resultMsg");
							final String resultCode = json.getString("resultCode");
							if ("200".equals(resultCode)) {
								AppState.bikeState = "temporaryLock";
								Toast.makeText(MainTest1Activity.this, resultMsg,
										Toast.LENGTH_SHORT).show();
							} else if("400".equals(resultCode)){
								AppState.bikeState = "free";
								AppState.orderState = "free";
								Toast.makeText(getApplicationContext(),
										"该订单已结束", Toast.LENGTH_SHORT).show();
								showIdleState();
								moveCameraToMyLocation();
							}else {
								Toast.makeText(MainTest1Activity.this, resultMsg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally {
							returnButton1.setEnabled(true);
						}
					}
				});
	}

	/**
	 * 给服务器发送通知还车
	 */
	private void requestReturnCar() {
		// Sends the user's position, or 0, 0 when none is known, signed in the order sn,
		// longitude, latitude.
		if(AppState.userLatLng != null){
			userLockLatitude = AppState.userLatLng.latitude;
			userLockLongitude = AppState.userLatLng.longitude;
		}else{
			userLockLatitude = 0;
			userLockLongitude = 0;
		}
		String sign = "";
		List<String> para = new ArrayList<>();
		para.add("sn="+AppState.sn);
		para.add("userLockLng="+userLockLongitude);
		para.add("userLockLat="+userLockLatitude);
		try {
			sign = SignUtils.sign(para);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OkHttpUtils.post()
				.url(ApiUrls.returnCarUrl)
				.addParams("sn",AppState.sn)
				.addParams("userLockLng",""+userLockLongitude)
				.addParams("userLockLat", ""+userLockLatitude)
				.addParams("sign",sign)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						try {
							JSONObject properties = new JSONObject();
							properties.put("用户ID", AppState.userId);
							properties.put("用户性别",AppState.gender);
							properties.put("还车成功","N");
							properties.put("车辆类型","");
							properties.put("车辆编号",AppState.bikeId);
							properties.put("所在城市",AppState.city);
							ZhugeSDK.getInstance().track(getApplicationContext(), "还车", properties);
						} catch (JSONException f) {
							f.printStackTrace();
						}
					}
					@Override
					public void onResponse(String response, int id) {

						handleResponse(response, id);
					}
					private void handleResponse(String response, int id) {
						LogUtil.log("还车",""+response);
						try {
							JSONObject json = new JSONObject(response);
							final String resultCode = json.getString("resultCode");
							final String resultMsg = json.getString("resultMsg");

							System.out.println(json);
							// 100 asks the user to confirm charges. The fee dialog must be shown
							// before its amount views are set, because showConstraintDialog is
							// what binds them. Amounts use one decimal, so 3.26 shows as "3.3".
							if ("100".equals(resultCode)) {
								JSONObject map = json.getJSONObject("resultContent");
								Double amount = map.getDouble("amount");
								Double extraAmount = map.getDouble("extraAmount");
								showConstraintDialog();
								amountText.setText(""+new DecimalFormat("0.0").format(amount));
								extraAmountText.setText(""+new DecimalFormat("0.0").format(extraAmount));
							}else if ("200".equals(resultCode)) {
								stopTraceAndGather();
								AppState.orderState = "free";
								AppState.isRiding = false;
								Toast.makeText(MainTest1Activity.this, resultMsg, Toast.LENGTH_SHORT).show();

								JSONObject map = json.getJSONObject("resultContent");
								String sn = map.getString("sn");
								double balance = map.getDouble("balance");
								double distance = map.getDouble("distance");
								String minutes = map.getString("minutes");
								String couponCode = map.getString("couponCode");
								String couponName = map.getString("couponName");
								String couponAmount = map.getString("couponAmount");
								String bikeAmount = map.getString("bikeAmount");
								double memberBalance = map.getDouble("memberBalance");
								String payAmount = map.getString("payAmount");
								AppState.sn = sn;
								AppState.bikeState = "free";
								Intent intent = new Intent(MainTest1Activity.this, EndOfTheRideActivity.class);
								intent.putExtra("sn", sn);
								intent.putExtra("couponAmount", couponAmount);
								intent.putExtra("couponCode", couponCode);
								intent.putExtra("couponName", couponName);
								intent.putExtra("minutes",minutes);
								intent.putExtra("balance",balance);
								intent.putExtra("distance",distance);
								intent.putExtra("minUnit", minUnitPrice);
								intent.putExtra("costOfOneHour",costPerHour);
								intent.putExtra("bikeAmount",bikeAmount);
								intent.putExtra("memberBalance",memberBalance);
								intent.putExtra("payAmount",payAmount);
								MainTest1Activity.this.startActivity(intent);
								MainTest1Activity.this.finish();
								try {
									JSONObject properties = new JSONObject();
									properties.put("用户ID", AppState.userId);
									properties.put("用户性别",AppState.gender);
									properties.put("还车成功","Y");
									properties.put("车辆类型","");
									properties.put("车辆编号",AppState.bikeId);
									properties.put("骑行费用",""+balance);
									properties.put("所在城市",AppState.city);
									ZhugeSDK.getInstance().track(getApplicationContext(), "还车", properties);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if("400".equals(resultCode)){
								AppState.bikeState = "free";
								AppState.orderState = "free";
								Toast.makeText(getApplicationContext(),
										"该订单已结束", Toast.LENGTH_SHORT).show();
								showIdleState();
								if (appointTimer != null) {
									appointTimer.cancel();
								}
								AppState.bikeState = "free";
								AppState.isAppointed = false;
								isMarkerFocused = false;
								setAppointMode(false);
								selectedBikeId = "";
								setDetailVisible(false);
								if (returnPinMarker != null) {
									EmptyCameraCallback cancelableCallback = new EmptyCameraCallback();
									aMap.animateCamera(
											CameraUpdateFactory.newLatLngZoom(returnPinMarker.getPosition(), 17),
											1000, cancelableCallback);
								}
								refreshCenterPin();
								showBikesAt(centerLatitude,centerLongitude);
							}else if ("300".equals(resultCode)){
								// 300 only shows the server message and leaves the ride running.
								Toast.makeText(MainTest1Activity.this, resultMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void moveCameraToMyLocation() {
		// Flies to the user's last fix at zoom 17. The flags make the resulting camera move keep
		// the info windows and stop later fixes from moving the camera. In the idle state, the
		// panel closes and bikes or stations reload around the user rather than around the old
		// center.
		ignoreCameraMove = true;
		followLocation = false;
		isMarkerFocused = false;
		if (!"cycling".equals(AppState.bikeState) && !"temporaryLock".equals(AppState.bikeState)&&
				!"appointed".equals(AppState.bikeState)) {
			setDetailVisible(false);
			refreshCenterPin();
			if (searchMode == 0) {
				showBikesAt(myLatitude, myLongitude);
			} else if (searchMode == 1) {
				showStationsAt(myLatitude, myLongitude);
			}
		}
		aMap.animateCamera(
				CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude),17),
				1500, new EmptyCameraCallback());
	}

	private void moveCameraToSavedPosition() {
		// AppState.savedLatLng is set on every fix, so this returns to the last known user
		// position.
		LatLng target = AppState.savedLatLng;
		setDetailVisible(false);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 17), 2000, new EmptyCameraCallback());
	}

	/**
	 * 网络或地图移动等更新车辆信息
	 */
	public void refreshBikes() {
		// Reloads around the last finished camera target; nothing happens before the first camera
		// move. Calling refreshEnableTimer.onFinish directly shows the refresh icon at once, and
		// the timer is then restarted. While riding or temporarily locked, only stations reload,
		// around the user's current position.
		followLocation = false;
		isMarkerFocused = false;
		if(lastCameraPosition != null && lastCameraPosition.target != null){
			centerLatLng = lastCameraPosition.target;
			centerLatitude = centerLatLng.latitude;
			centerLongitude = centerLatLng.longitude;
			setDetailVisible(false);
			startRefreshAnimation();
			if (!"cycling".equals(AppState.bikeState) && !"temporaryLock".equals(AppState.bikeState)) {
				if(refreshEnableTimer != null){
					refreshEnableTimer.onFinish();
				}
				refreshCenterPin();
				if (searchMode == 0) {
					showBikesAt(centerLatitude, centerLongitude);
				} else if (searchMode == 1) {
					showStationsAt(centerLatitude, centerLongitude);
				}
				if(refreshEnableTimer == null){
					refreshEnableTimer = new CountDownTimer(4000,1000) {
						@Override
						public void onTick(long millisUntilFinished) {

						}
						@Override
						public void onFinish() {
							refreshIcon.setVisibility(View.VISIBLE);
						}
					};
				}
				refreshEnableTimer.start();
			} else {
				showStationsAt(AppState.currentLatLng.latitude, AppState.currentLatLng.longitude);
			}
		}
	}

	private void startRefreshAnimation() {
		// Spins the refresh icon, and a 1 s timer then hides it; the refresh-enable timer shows it
		// again after 4 or 5 s, so there is no icon to tap in between.
		if (rotateAnimation == null) {
			rotateAnimation = AnimationUtils.loadAnimation(this,
					R.anim.rotate);
		}
		refreshIcon.startAnimation(rotateAnimation);
		if (hideRefreshTimer == null) {
			hideRefreshTimer = new CountDownTimer(1000,1000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}
				@Override
				public void onFinish() {
					refreshIcon.setVisibility(View.GONE);
				}
			};
		}
		hideRefreshTimer.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 10011 shows its toast on a grant and on a permanent denial of READ_PHONE_STATE;
		// request 1 warns only when the first result is a denial.
		if (requestCode == 10011) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 申请成功
				Toast.makeText(this, "文件权限已申请", Toast.LENGTH_SHORT).show();
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_PHONE_STATE)) {
					Toast.makeText(this, "文件权限已申请", Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (requestCode == 1 && grantResults.length > 0
				&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "拒绝权限将无法更新", Toast.LENGTH_SHORT).show();
		}
	}

	private static int dpToPx(Context context, float dp) {
		float densityDpi = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 2.5 gives 7.5
		// + 0.5 = 8.
		int pxValue = (int) (dp * densityDpi + 0.5f);
		return pxValue;
	}

	// 中心大头针跳动动画
	public void jumpCenterPin() {
		LogUtil.print("我在跳动...");
		// Needs a live center pin; the hop is computed in screen pixels and turned back into a map
		// position.
		LatLng beforeLatLng = centerPinMarker.getPosition();
		Projection projection = aMap.getProjection();
		Point point = projection.toScreenLocation(beforeLatLng);
		point.y -= dpToPx(this, 80);
		LatLng target = projection.fromScreenLocation(point);
		com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(target);
		Interpolator interpolator = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				// The interpolation rises from 0 at the start to 0.5 in the middle and falls back
				// to 0 at the end, since input 1 gives 0.5 - sqrt(0.25) = 0. The pin therefore
				// rises half of the 80 dp, about 40 dp, and lands where it started.
				return input <= 0.5 ? (float) (0.5 - 2 * (0.5 - input) * (0.5 - input)) : (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
			}
		};
		animation.setInterpolator(interpolator);
		animation.setDuration(500);
		centerPinMarker.setAnimation(animation);
		centerPinMarker.startAnimation();
	}

	// ---------根据地图中心更新所在城市---------
	public void updateCityFromLocation(LatLonPoint latLonPoint) {
		// A new search object and listener are made per call; the reply sets cityName and toggles
		// the operating and non-operating views against serviceAreas.
		citySearch = new GeocodeSearch(this);
		citySearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				if (rCode != 1000 || result == null || result.b() == null) {
					return;
				}
				String city = result.b().c();
				if ("".equals(city)) {
					city = result.b().b();
				}
				cityName = SignUtils.formatCity(city);
				// Each non-matching area shows the non-operating view until a match shows the
				// operating view and stops. Areas [A, B] with city B end on operating, and with
				// city C on non-operating; with no areas, the views keep their previous state.
				for (AreaBean areaBean : serviceAreas) {
					if (areaBean.getCity().equals(cityName)) {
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
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

			}
		});
		// Searches within 200 m of the point, using AMap's own coordinate type.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		citySearch.getFromLocationAsyn(query);
	}

	// 根据坐标更新车辆位置地址
	public void updateAddressText(LatLonPoint latLonPoint) {
		// Same pattern as updateCityFromLocation, but the reply fills positionText with the
		// formatted address.
		addressSearch = new GeocodeSearch(this);
		addressSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
				if (rCode != 1000 || regeocodeResult == null || regeocodeResult.b() == null) {
					return;
				}
				String address = regeocodeResult.b().a();
				positionText.setText(SignUtils.formatAddress(address));
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

			}
		});
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		addressSearch.getFromLocationAsyn(query);
	}



	/**
	 * show and hide ignore their view argument and run slideDetailDown and expandDetailPanel.
	 */
	private void setDetailVisible(boolean visible) {
		// Show and hide run only when the panel state actually changes.
		if (visible && !bottomPanelShown) {
			show(bikeDetailLayout);
			bottomPanelShown = true;
		} else if (!visible && bottomPanelShown) {
			hide(bikeDetailLayout);
			bottomPanelShown = false;
		}
	}

	public void setAppointMode(boolean appointing) {
		// Switches between the appointment countdown layout and the appoint button with its
		// distance row.
		if (appointing) {
			appointDetailLayout.setVisibility(View.VISIBLE);
			appointButton.setVisibility(View.GONE);
			appointHintView.setVisibility(View.VISIBLE);
			appDistanceLayout.setVisibility(View.GONE);
		} else {
			appointDetailLayout.setVisibility(View.GONE);
			appointButton.setVisibility(View.VISIBLE);
			appointHintView.setVisibility(View.GONE);
			appDistanceLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showBikeLatLngMarker(double bikeLat, double bikeLng) {
		// Removes any earlier appointed-bike marker before adding the new one, so at most one
		// exists.
		MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(bikeLat, bikeLng));
		options.draggable(true);
		options.icon(BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_bike));
		options.setFlat(false);
		options.anchor(0.5f,0.5f);
		if (draggableBikeMarker != null) {
			draggableBikeMarker.remove();
		}
		draggableBikeMarker = aMap.addMarker(options);
		draggableBikeMarker.setClickable(false);
	}

	/**
	 * 绘制定位精度圆圈
	 *
	 * @param latLng
	 * @param radius
	 */
	private void drawAccuracyCircle(LatLng latLng, double radius) {
		// Replaces any earlier circle; the radius is the fix accuracy in metres.
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.strokeWidth(1);
		circleOptions.fillColor(Color.argb(10, 0, 0, 180));
		circleOptions.strokeColor(Color.argb(180, 3, 145, 255));
		circleOptions.center(latLng);
		circleOptions.radius(radius);
		if (accuracyCircle != null) {
			accuracyCircle.remove();
		}
		accuracyCircle = aMap.addCircle(circleOptions);

	}

	private void refreshCenterPin() {
		// In the riding and appointed states both pins are removed. Otherwise a fresh pin is
		// placed at the screen pixel of the camera target, with the highest z-index used here, so
		// it marks the map center above the other markers.
		if ("cycling".equals(AppState.bikeState)
				|| "temporaryLock".equals(AppState.bikeState)
				|| "appointed".equals(AppState.bikeState)) {
			if (centerPinMarker != null) {
				centerPinMarker.remove();
			}
			if (returnPinMarker != null) {
				returnPinMarker.remove();
			}
		} else {
			LatLng target = aMap.getCameraPosition().target;
			Projection projection = aMap.getProjection();
			Point centerPoint = projection.toScreenLocation(target);
			if (centerPinMarker != null) {
				centerPinMarker.remove();
			}
			centerPinMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.bg_mepin)));
			centerPinMarker.setPositionByPixels(centerPoint.x, centerPoint.y);
			centerPinMarker.setClickable(false);
			centerPinMarker.setZIndex(1.0E9F);
		}
	}

	//在地图中心位置显示固定大头针
	private void showReturnPin() {
		// Unlike the center pin, this pin holds a geographic position, centerLatLng, so it stays
		// on that spot when the map moves.
		MarkerOptions options = new MarkerOptions();
		options.position(centerLatLng);
		options.draggable(true);
		options.icon(BitmapDescriptorFactory
				.fromResource(R.mipmap.bg_mepin));
		options.setFlat(false);
		options.anchor(0.5f,0.5f);
		if (returnPinMarker != null) {
			returnPinMarker.remove();
		}
		returnPinMarker = aMap.addMarker(options);
		returnPinMarker.setZIndex(9999);
		returnPinMarker.setClickable(false);
	}

	private void destroyMarkerLists() {
		for (int i = 0; i < nearbyMarkers.size(); i++) {
			nearbyMarkers.get(i).destroy();
		}
		for (int i = 0; i < stationMarkers.size(); i++) {
			stationMarkers.get(i).destroy();
		}
	}

	private void refreshMarkerLists(){
		// Re-adds each nearby marker from its own options and stores the new marker at the same
		// index, so the list stays aligned with the map.
		for(int i = 0;i < nearbyMarkers.size();i++) {
			nearbyMarkers.get(i).remove();
			nearbyMarkers.set(i, aMap.addMarker(nearbyMarkers.get(i).getOptions()));
		}
	}

	private void fetchOrderStatus() {
		// Fetches the appointed order through the shared postParams map. 500 shows a token toast.
		// 200 fills the detail panel with the appointed bike, removes both pins, flies the camera,
		// restarts the countdown for the remaining free time and marks the bike.
		String sign = "";
		List<String> para = new ArrayList<>();
		para.add("sn="+AppState.sn);
		try {
			sign = SignUtils.sign(para);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postParams.put("sn", AppState.sn);
		postParams.put("sign",sign);
		OkHttpUtils
				.post()
				.url(ApiUrls.orderStatusUrl)
				.params(postParams)
				.build()
				.execute(new StringCallback(){
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(MainTest1Activity.this, R.string.http_error,
								Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}
					private void handleResponse(String response, int id) {
						LogUtil.log("主界面获取订单状态:",
								String.valueOf(response));
						try {

							JSONObject mainBikeInfo = new JSONObject(response);
							final String resultCode = mainBikeInfo
									.getString("resultCode");
							if ("500".equals(resultCode)) {
								Toast.makeText(MainTest1Activity.this, "token失效",
										Toast.LENGTH_SHORT).show();
							} else if ("200".equals(resultCode)) {
								JSONObject content = mainBikeInfo
										.getJSONObject("resultContent");
								String snString = AppState.bikeId = content
										.getString("bikeId");
								String distance = content
										.getString("distance");
								String price = content.getString("price");
								String electricity = content.getString("electricity");
								String longitudeString = content.getString("longitude");
								String latitudeString = content.getString("latitude");
								if (returnPinMarker != null) {
									returnPinMarker.remove();
								}
								if (centerPinMarker != null) {
									centerPinMarker.remove();
								}
								detailPriceView.setText(price);
								detailBatteryView.setText(electricity);
								// Below 20, the shown distance is halved; fetchBikeStatus also
								// halves at exactly 20.
								if(Double.parseDouble(electricity) < 20){
									detailDistanceView.setText("" + Double.parseDouble(distance) / 2);
								}else{
									detailDistanceView.setText(distance);
								}
								carNumberText.setText(snString);
								// These locals shadow the fields and hold the bike's coordinates;
								// the first camera call reads the user's fields through
								// MainTest1Activity.this.
								double myLongitude = Double.parseDouble(longitudeString);
								double myLatitude = Double.parseDouble(latitudeString);
								LatLonPoint latLonPoint = new LatLonPoint(myLatitude,myLongitude);
								updateAddressText(latLonPoint);

								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
										MainTest1Activity.this.myLatitude,MainTest1Activity.this.myLongitude), 17), 1000,
										new EmptyCameraCallback());
								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
										myLatitude,myLongitude), 17), 1200,
										new EmptyCameraCallback());
								bikeLatLng = new LatLng(myLatitude,myLongitude);
								long getTime = content.getLong("getTime");
								long nowTime = content.getLong("nowTime");
								JSONObject jsonObject = content.getJSONObject("payRule");
								int validMinutes = jsonObject.getInt("freeAppointed");
								// The remaining time is the free appointment minutes minus the
								// elapsed server time: 15 minutes with 240000 ms elapsed gives
								// 900000 - 240000 = 660000 ms, an 11-minute countdown.
								long appointMillis = validMinutes * 1000 * 60 - (nowTime - getTime);
								// Any previous countdown is cancelled, so only one runs.
								if (appointTimer != null) {
									appointTimer.cancel();
								}
								appointTimer = new CountDownTimer(appointMillis,
										1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										String timeFormat = SignUtils
												.formatTime(millisUntilFinished);
										appointTimeText.setText(timeFormat);
									}

									@Override
									public void onFinish() {
										// On expiry, the appointment ends locally: the tabs
										// return, the state becomes free and bikes reload around
										// the center.
										tabLayoutContainer.setVisibility(View.VISIBLE);
										LogUtil.print("计时结束");
										AppState.bikeState = "free";
										AppState.isAppointed = false;
										isMarkerFocused = false;
										setAppointMode(false);
										selectedBikeId = "";
										setDetailVisible(false);
										if ("cycling".equals(AppState.bikeState)) {
											showStationsAt(AppState.currentLatLng.latitude, AppState.currentLatLng.longitude);
										} else {
											refreshCenterPin();
											showBikesAt(centerLatitude,centerLongitude);
										}
										Toast.makeText(MainTest1Activity.this, "预约时间已到",
												Toast.LENGTH_SHORT).show();
									}
								};
								appointTimer.start();
								if (walkRouteOverlay != null) {
									walkRouteOverlay.removeFromMap();
								}
								if(draggableBikeMarker != null){
									draggableBikeMarker.remove();
								}
								showBikeLatLngMarker(myLatitude,myLongitude);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}

	private void showBikesAt(double latitude, double longitude) {
		// Acts only in the idle state: clears the route, the return pin and the appointed-bike
		// marker, then asks the presenter for bikes around the point. showStationsAt does the same
		// clearing in every state.
		if(!"cycling".equals(AppState.bikeState) &&
				!"temporaryLock".equals(AppState.bikeState) &&
				!"appointed".equals(AppState.bikeState)){
			if(walkRouteOverlay != null){
				walkRouteOverlay.removeFromMap();
			}
			if(returnPinMarker != null){
				returnPinMarker.remove();
			}
			if(draggableBikeMarker != null){
				draggableBikeMarker.remove();
			}
			bikeMarkerPresenter.loadBikes(latitude,longitude);
		}
	}

	private void showStationsAt(double latitude, double longitude){
		if(walkRouteOverlay != null){
			walkRouteOverlay.removeFromMap();
		}
		if(returnPinMarker != null){
			returnPinMarker.remove();
		}
		if(draggableBikeMarker != null){
			draggableBikeMarker.remove();
		}
		bikeMarkerPresenter.loadStations(latitude,longitude);
	}

	/**
	 * 查询选中车辆的详情
	 */
	public void queryBikeDetail() {
		// Signs the selected bike id as uid and fills the detail panel from the reply; on success
		// the id is also stored in AppState.bikeId.
		String sign = "";
		List<String> para = new ArrayList<>();
		para.add("uid="+selectedBikeId);
		try {
			sign = SignUtils.sign(para);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String,String> params = new HashMap<>();
		params.put("uid",selectedBikeId);
		params.put("sign",sign);
		HttpClient.getInstance().request(this, ApiUrls.bikeDetailUrl, params, new JsonCallback<JSONObject>() {
			@Override
			public void onCancel() {
				super.onCancel();
			}

			@Override
			public void onFailure(Throwable t) {
				Toast.makeText(MainTest1Activity.this, R.string.http_error,
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.println(response);
				LogUtil.log("车辆详情",""+response);
				try {
					final String resultCode = response.getString("resultCode");
					if ("200".equals(resultCode)) {
						JSONObject content = response.getJSONObject("resultContent");
						String distance = content.getString("distance");
						String electricity = content.getString("electricity");
						String amount = content.getString("amount");
						detailPriceView.setText(amount);
						detailBatteryView.setText(electricity);
						detailDistanceView.setText(distance);
						carNumberText.setText(selectedBikeId);
						AppState.bikeId = selectedBikeId;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},false);
	}

	private void onAppointConfirmed() {
	}

	private void cancelAppointment() {
		// Shows a loading dialog, posts the signed sn and closes the dialog on every outcome. The
		// server message is shown for each reply; 200 and 400 both end the appointment locally and
		// call showBikeMarkerAt with the bike position kept by fetchOrderStatus, while other codes
		// only log the failure to Zhuge.
		showLoading("正在取消预约");
		String sign = "";
		List<String> para = new ArrayList<>();
		para.add("sn="+AppState.sn);
		try {
			sign = SignUtils.sign(para);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OkHttpUtils.post()
				.url(ApiUrls.cancelAppointmentUrl)
				.addParams("sn", AppState.sn)
				.addParams("sign",sign)
				.build()
				.execute(new StringCallback() {
							 @Override
							 public void onError(Call call, Exception e, int id) {
								 Toast.makeText(MainTest1Activity.this,R.string.http_error, Toast.LENGTH_SHORT).show();
								 dismissLoading();
								 try {
									 JSONObject properties = new JSONObject();
									 properties.put("用户ID", AppState.userId);
									 properties.put("用户性别",AppState.gender);
									 properties.put("取消预约成功","N");
									 properties.put("车辆类型","");
									 properties.put("车辆编号",selectedBikeId);
									 properties.put("所在城市",AppState.city);
									 ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", properties);
								 } catch (JSONException f) {
									 f.printStackTrace();
								 }
							 }
							 @Override
							 public void onResponse(String response, int id) {
								 handleResponse(response, id);
							 }
							 private void handleResponse(String response, int id) {
								 LogUtil.log("取消预约",""+response);
								 try {
									 final JSONObject resp = new JSONObject(response);
									 final String resultMsg = resp.getString("resultMsg");
									 Toast.makeText(MainTest1Activity.this,resultMsg, Toast.LENGTH_SHORT).show();
									 final String resultCode = resp.getString("resultCode");
									 if ("200".equals(resultCode) || "400".equals(resultCode)) {
										 tabLayoutContainer.setVisibility(View.VISIBLE);
										 if(appointTimer != null){
											 appointTimer.cancel();
										 }
										 AppState.bikeState = "free";
										 AppState.isAppointed = false;
										 isMarkerFocused = false;
										 setAppointMode(false);
										 selectedBikeId = "";
										 setDetailVisible(false);
										 if (returnPinMarker != null) {
											 EmptyCameraCallback cancelableCallback = new EmptyCameraCallback();
											 aMap.animateCamera(
													 CameraUpdateFactory.newLatLngZoom(returnPinMarker.getPosition(), 17),
													 1000, cancelableCallback);
										 }
										 refreshCenterPin();
										 showBikeMarkerAt(bikeLatLng);

										 JSONObject properties = new JSONObject();
										 properties.put("用户ID", AppState.userId);
										 properties.put("用户性别",AppState.gender);
										 properties.put("取消预约成功","Y");
										 properties.put("车辆类型","");
										 properties.put("车辆编号",selectedBikeId);
										 properties.put("所在城市",AppState.city);
										 ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", properties);
									 } else{
										 JSONObject properties = new JSONObject();
										 properties.put("用户ID", AppState.userId);
										 properties.put("取消预约成功","N");
										 properties.put("车辆类型","");
										 properties.put("车辆编号",selectedBikeId);
										 properties.put("所在城市",AppState.city);
										 ZhugeSDK.getInstance().track(getApplicationContext(), "取消预约", properties);
									 }
								 } catch (JSONException e) {
									 e.printStackTrace();
								 } finally {
									 dismissLoading();
								 }
							 }
		});
	}

	private void showBikeMarkerAt(LatLng bikeLatLng) {
		followLocation = false;
		isMarkerFocused = false;
		setDetailVisible(false);
		startRefreshAnimation();
		// Needs myLocationMarker; when the bike is more than 10 km from it, the camera flies back
		// to the user first.
		float distance = AMapUtils.calculateLineDistance(bikeLatLng,myLocationMarker.getPosition());
		if (distance > 10000) {
			EmptyCameraCallback cancelableCallback = new EmptyCameraCallback();
			aMap.animateCamera(
					CameraUpdateFactory
							.newLatLngZoom(myLocationMarker.getPosition(), 17), 1000,
					cancelableCallback);
		}
		if (!"cycling".equals(AppState.bikeState) && !"temporaryLock".equals(AppState.bikeState)) {
			refreshCenterPin();
			if (searchMode == 0) {
				showBikesAt(centerLatitude,centerLongitude);
			} else if (searchMode == 1) {
				showStationsAt(centerLatitude,centerLongitude);
			}
			if(refreshEnableTimer == null){
				refreshEnableTimer = new CountDownTimer(4000,1000) {
					@Override
					public void onTick(long millisUntilFinished) {

					}
					@Override
					public void onFinish() {
						refreshIcon.setVisibility(View.VISIBLE);
					}
				};
			}
			refreshEnableTimer.start();
		} else {
			showStationsAt(AppState.currentLatLng.latitude, AppState.currentLatLng.longitude);
		}
	}

	public void serach(View view){
		// Search is refused while riding, appointed or temporarily locked; otherwise the current
		// address goes to SerachActivity with type "main".
		if ("cycling".equals(AppState.bikeState)
				|| "appointed".equals(AppState.bikeState)
				|| "temporaryLock".equals(AppState.bikeState)) {
			ToastUtil.show(this,"在预约或者骑行过程不能进行此操作");
		}else{
			Intent intent = new Intent(this, SerachActivity.class);
			intent.putExtra("addressName", currentAddress);
			intent.putExtra("type", "main");
			startActivity(intent);
		}
	}

	// 消息中心
	public void message(View v) {
		// Logged-out users get the login screen instead of the message center.
		if (!AppState.isLogin) {
			messageIntent = new Intent(this,
					PersonalNoLoginActivity.class);
		} else {
			messageIntent = new Intent(this,
					MessageActivity.class);
		}
		startActivity(messageIntent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// ---------属性动画---------
	public void slideDetailDown() {
		// With translation 0, a header of 100 px, a tab layout of 50 px and a panel of 300 px, it
		// animates from 150 to 450.
		float originY = bikeDetailLayout.getTranslationY();
		int detailHeight = bikeDetailLayout.getHeight();
		int headHeight = mainHeadLayout.getHeight();
		int tabLayoutHeight = tabLayoutContainer.getHeight();

		ObjectAnimator oa = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY",originY+ (headHeight+tabLayoutHeight), detailHeight+(headHeight+tabLayoutHeight));
		oa.setDuration(500);
		oa.start();
	}

	@Override
	public void slideDetailUp() {
		// Moves the panel up by the tab layout height from wherever it currently is.
		float originY = bikeDetailLayout.getTranslationY();
		bikeDetailLayout.getHeight();
		mainHeadLayout.getHeight();
		int tabLayoutHeight = tabLayoutContainer.getHeight();
		System.out.println(originY+"預約");

		ObjectAnimator oa = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY",originY-tabLayoutHeight);
		oa.setDuration(500);
		oa.start();
	}

	@Override
	public LatLng getLastClickedPosition() {
		return lastClickedPosition;
	}

	@Override
	public void setTimeText(String timeText){
		appointTimeText.setText(timeText);
	}

	public void showDetailPanel() {
		// Sets the shown flag directly rather than through setDetailVisible, then slides from the
		// current translation to the measured panel plus header height over 1 s.
		bottomPanelShown = true;
		float originY = bikeDetailLayout.getTranslationY();
		int detailHeight = ViewHeightUtil.measureHeight(bikeDetailLayout);
		int headHeight = ViewHeightUtil.measureHeight(mainHeadLayout);
		System.out.println(originY+"預約");
		ObjectAnimator oa = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY",originY,
				detailHeight+headHeight);
		oa.setDuration(1000);
		oa.start();
	}

	public void collapseDetailPanel() {
		// Animates to the negative of the current translation: from 450 it goes to -450.
		float originY = bikeDetailLayout.getTranslationY();
		bikeDetailLayout.getHeight();
		mainHeadLayout.getHeight();
		tabLayoutContainer.getHeight();

		ObjectAnimator oa = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY",
				-originY);
		oa.setDuration(500);
		oa.start();
	}

	public void expandDetailPanel() {
		// Returns to translationY 0, where the negative top margin from initDetailViews keeps the
		// panel hidden above.
		float originY = bikeDetailLayout.getTranslationY();
		ObjectAnimator oa = ObjectAnimator.ofFloat(bikeDetailLayout, "translationY",originY
				,0);
		oa.setDuration(500);
		oa.start();
	}

	public void show(View view) {  //显示
		slideDetailDown();
	}

	public void hide(View view) { //隐藏
		expandDetailPanel();
	}

	/**
	 * 显示还车费用弹窗
	 */
	public void showConstraintDialog() {
		// Builds a new bottom-anchored dialog on each call, sized to the full display width after
		// it is shown, and binds its views; the amount views stay null until this has run. The
		// three clickable views route into onClick.
		LayoutInflater inflater = LayoutInflater.from(this);
		View constraintCarContentView = inflater.inflate(R.layout.constraintcarpopuwindow, null);
		constraintCarDialog =  new AlertDialog.Builder(this,R.style.dateDialogTheme).create();
		Window window = constraintCarDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.anim_menu_bottombar);
		constraintCarDialog.setCanceledOnTouchOutside(true);
		constraintCarDialog.show();
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = constraintCarDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		constraintCarDialog.setContentView(constraintCarContentView,p);  //设置弹出框的大小
		kefuNumberLayout = (LinearLayout) constraintCarContentView.findViewById(R.id.ll_kefuNumber);
		searchStationText = (TextView) constraintCarContentView.findViewById(R.id.tv_searchstation);
		constraintCarText = (TextView) constraintCarContentView.findViewById(R.id.tv_constraintCar);
		amountText = (CustomTextView) constraintCarContentView.findViewById(R.id.ctv_amount);
		extraAmountText = (CustomTextView) constraintCarContentView.findViewById(R.id.ctv_extraAmount);

		kefuNumberLayout.setOnClickListener(this);
		searchStationText.setOnClickListener(this);
		constraintCarText.setOnClickListener(this);
	}


	/**
	 * 把assets中的地图样式文件复制到应用目录并设置为自定义地图样式
	 *
	 * @param context Context
	 */
	private void copyStyleFile(Context context) {
		// Copies the style asset into the files directory, replacing any earlier copy, then points
		// the map at that file.
		InputStream is = null;
		FileOutputStream os = null;
		String filePath = null;
		try {
			is = context.getAssets().open("style_json.data");
			// The whole asset goes into a buffer sized by available() and is filled with one read.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			filePath = context.getFilesDir().getAbsolutePath();
			File file = new File(filePath + "/style_json.data");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			os = new FileOutputStream(file);
			os.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		aMap.setCustomMapStylePath(filePath + "/style_json.data");
	}

	@Override
	public void showGotoHint() {
	}

	@Override
	public void destroyMarker(Marker marker) {
		// Lets the presenter release markers it no longer shows.
		marker.destroy();
	}

	@Override
	public void onPositionChanged(double latitude, double longitude) {

	}

	@Override
	public Marker addMarkerFromOptions(MarkerOptions markerOption) {
		// Lets the presenter put its bike and station markers on this activity's map.
		return aMap.addMarker(markerOption);
	}

	@Override
	public Marker getCenterPinMarker() {
		// Null before the first refreshCenterPin.
		return centerPinMarker == null ? null : centerPinMarker;
	}

	@Override
	public void hideTabLayout() {
		tabLayoutContainer.setVisibility(View.GONE);
	}

	@Override
	public void hideGotoHint() {
	}

	@Override
	public void showToast(String message) {
		ToastUtil.show(this,message);
	}

	@Override
	public void startActivityWithFade(Intent intent) {
		// Starts the screen through launchActivity and applies a fade transition.
		launchActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
