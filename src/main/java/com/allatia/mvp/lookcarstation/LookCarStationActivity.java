/*
 * Shows car stations on an AMap map around a pin held at the screen center, and lets the user plan
 * a walking route to a tapped station marker. Location fixes arrive in onLocationChanged, which
 * records the address and, on the first fix, centers the map and asks the presenter to load
 * stations; later camera stops reload stations once the map has moved more than 300 m. Tapping a
 * marker or its info window starts an asynchronous walk-route search whose result, in
 * onWalkRouteSearched, switches the screen into route mode (routeShown). Route mode suppresses
 * center-pin refreshes and reloads until a map tap or a camera reset ends it. The presenter drives
 * the station panel, scanner and dialogs back through the LookCarStationView methods.
 */
package com.allatia.mvp.lookcarstation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.allatia.global.AppState;
import com.allatia.utils.EmptyCameraCallback;
import com.allatia.utils.LoadingDialogUtil;
import com.allatia.utils.LocationHelper;
import com.allatia.utils.LogUtil;
import com.allatia.utils.MapStyleUtil;
import com.allatia.utils.ToastUtil;
import com.allatia.utils.WalkRouteOverlay;
import com.allatia.mvp.mvpbase.MvpBaseActivity;
import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.main.SerachActivity;
import com.allatia.shanqi.activity.personcenter.MyWalletActivity;
import com.allatia.zxing.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LookCarStationActivity extends MvpBaseActivity implements
        View.OnClickListener,
        AMapLocationListener,
        AMap.OnCameraChangeListener,
        AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,
        LocationSource, RouteSearch.OnRouteSearchListener, LookCarStationView {
    // 高德地图
    private AMap aMap;
    // 地图定位客户端
    LocationSource.OnLocationChangedListener locationListener;
    /**
     * Created in initPresenter and detached in onDestroy; station loads, scan checks and
     * route-clear notices go through it.
     */
    private LookCarStationPresenter presenter;
    /**
     * Created lazily in activate, then stopped, destroyed and nulled in deactivate, so at most one
     * client runs at a time.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;
    // 路线规划
    private RouteSearch routeSearch;
    // 起始、终点坐标
    private LatLonPoint startPoint, endPoint;
    /**
     * Inflated once by the info window adapter and reused for every info window after that.
     */
    private View infoWindowView;
    /**
     * Started in initView and onResume; onPause stops it and sets it to null, so onResume builds a
     * new one.
     */
    private LocationHelper locationHelper;
    /**
     * Coordinates of the latest successful fix, used for station loads around the user and to
     * center the accuracy circle.
     */
    private double latitude;
    private double longitude;
    @Bind(R.id.map)
    MapView mMap;
    @Bind(R.id.ll_back)
    LinearLayout mLlBack;
    @Bind(R.id.serach)
    LinearLayout mSerach;
    @Bind(R.id.scanCode)
    LinearLayout mScanCode;
    @Bind(R.id.stationcount)
    TextView mStationcount;
    @Bind(R.id.stationdec)
    TextView mStationdec;
    @Bind(R.id.nostation)
    TextView mNostation;
    @Bind(R.id.station)
    LinearLayout mStation;
    // 定位信息
    private AMapLocation lastLocation;
    // 我的位置标记
    private Marker myLocationMarker, centerMarker;
    // 我的位置精度圈
    private Circle accuracyCircle;
    // 地图中间点坐标、纬度、经度
    private LatLng centerLatLng;
    /**
     * Set from the camera target when a camera move ends or the map is tapped; route searches
     * start here and the target marker is placed here.
     */
    private double centerLatitude, centerLongitude;
    // 路径覆盖物
    private WalkRouteOverlay walkOverlay;
    // 目的地标记
    private Marker targetMarker, stationMarker;
    // 首次定位
    public boolean firstLocation = true;
    public boolean resumed = true;
    /**
     * Camera position at the previous stop. isMoveFarEnough measures from it, and it is replaced
     * after every stop, not only after a reload.
     */
    private CameraPosition lastCameraPosition;
    /**
     * Position of the marker whose route was last requested; a click on that same position object
     * starts no second search.
     */
    private LatLng lastClickedPosition;
    /**
     * Replaced by the address built from each successful fix and passed to the search screen as
     * addressName.
     */
    String addressName = "未知";
    // 是否已规划出路线
    private boolean routeShown = false;
    // 规划路线进度条
    private Dialog progressDialog = null;

    @Override
    protected int getLayoutId() {
     return R.layout.activity_look_car_station;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Location updates for the helper start here; onPause stops them and onResume restarts
        // them.
        locationHelper = new LocationHelper(this);
        locationHelper.start();
        // 创建地图
        mMap.onCreate(savedInstanceState);
        // MapView.onCreate has already run above, as the map view lifecycle needs before getMap;
        // the null check keeps a single AMap instance.
        if (aMap == null) {
            aMap = mMap.getMap();
        }
        // Registering this activity as location source and enabling the my-location layer makes
        // the map call activate, which starts the location client.
        aMap.setLocationSource(this);        //设置定位监听
        aMap.setMyLocationEnabled(true);     //显示定位层并可触发定位
        aMap.getUiSettings().setRotateGesturesEnabled(false);    //不允许地图手势旋转
        aMap.getUiSettings().setZoomControlsEnabled(false);   //禁用高德自带缩放按钮
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        // The custom style path is set before custom styles are switched on.
        applyMapStyle(this);
        aMap.setMapCustomEnable(true);
        //构造路径查询类
        routeSearch = new RouteSearch(this);
        //设置监听者
        routeSearch.setRouteSearchListener(this);
        // The adapter's view is inflated on first use and reused. Only snippets equal to the two
        // known strings change its text, so any other marker shows whatever text the view held
        // last.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            private TextView infoTextView;

            @Override
            public View getInfoWindow(Marker marker) {
                String title = marker.getSnippet();
                if (infoWindowView == null) {
                    infoWindowView = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.info_lately, null);
                    infoTextView = (TextView) infoWindowView.findViewById(R.id.tv);
                }

                if ("距离最近".equals(title)) {
                    infoTextView.setText("距离最近");
                } else if ("最近还车点".equals(title)) {
                    infoTextView.setText("最近还车点");
                }
                return infoWindowView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // After the map loads, the center pin is drawn at the screen center. Stations load here
        // only when a fix has already arrived, since latitude and longitude are still zero before
        // that.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                refreshCenterMarker();
                if (lastLocation != null) {
                    presenter.loadStations(latitude, longitude);
                }
            }
        });
    }

    @Override
    protected void initPresenter() {
        presenter = new LookCarStationPresenter(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in order: the presenter is detached, the location client is destroyed if
        // activate created one, then the map view is destroyed.
        super.onDestroy();
        presenter.detach();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        mMap.onDestroy();
    }

    //激活定位
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Saves the map's listener and builds the client only when none exists, so repeated
        // activate calls never start a second client; fixes then arrive in onLocationChanged.
        this.locationListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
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

    //取消定位
    @Override
    public void deactivate() {
        // Stops and destroys the client and nulls it so the next activate creates a fresh one.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    @OnClick({R.id.ll_back, R.id.serach, R.id.scanCode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
             finish();
                break;
            case R.id.serach:
                // The search screen receives the current address and the mode string useCarDialog.
                Intent mIntent = new Intent(this, SerachActivity.class);
                mIntent.putExtra("addressName", addressName);
                mIntent.putExtra("type", "useCarDialog");
                launchActivity(mIntent);
                // After search is launched, an analytics event is sent with user id, sex and city
                // from AppState; a JSON error only prints its stack trace and does not stop the
                // search.
                try {
                    JSONObject attributes = new JSONObject();
                    attributes.put("用户ID", AppState.userId);
                    attributes.put("用户性别", AppState.userSex);
                    attributes.put("所在城市", AppState.city);
                    com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "搜索目的地还车点", attributes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.scanCode:
                // Scanning always goes through the camera permission check first.
                checkCameraPermission();
                break;
        }
    }



    //高德定位回调
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are handled only while the map has activated this source and the fix is non-null.
        // Error code 0 means success; any other code is only logged.
        if (locationListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {

                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                // 定位成功回调信息，设置相关消息
                this.lastLocation = aMapLocation;
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // City and position are shared through AppState, which getUserLatLng and
                // getCurrentLatLng read.
                AppState.city = aMapLocation.getCity();
                AppState.userLatLng = latLng;

                // 根据取到的镇、街道，拼接详细地址
                if (aMapLocation.getStreet() != null && aMapLocation.getStreetNum() != null) {
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
                } else if (aMapLocation.getStreet() == null) {
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict();
                } else if (aMapLocation.getStreet() != null && aMapLocation.getStreetNum() == null) {
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet();
                }

                // Only the first fix moves the camera to the user at zoom 13 and creates the
                // my-location marker. It then animates over 2000 ms to AppState.defaultLatLng,
                // pins the center marker and loads stations around the fix.
                if (firstLocation) {
                    firstLocation = false;
                    // 将地图移动到我的位置
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 13, 0, 0)));
                    addMyLocationMarker(latLng);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AppState.defaultLatLng, 13), 2000, new EmptyCameraCallback());
                    locationHelper.setMarker(myLocationMarker);
                    refreshCenterMarker();
                    presenter.loadStations(latitude, longitude);
                }

                // Every fix, the first included, moves the marker and redraws the accuracy circle
                // using the fix's accuracy as radius.
                if (myLocationMarker != null) {
                    myLocationMarker.setPosition(latLng);
                    drawAccuracyCircle(new LatLng(latitude, longitude), lastLocation.getAccuracy());
                }
            } else {
                // 显示错误信息。
                LogUtil.log("定位失败", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    /** 添加我的位置标记 */
    private void addMyLocationMarker(LatLng Latlng) {
        // Creates the marker only once; it needs lastLocation set, which onLocationChanged does
        // before calling this.
        if (myLocationMarker == null) {
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_me_location));
            final MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(des);
            // Anchor 0.5, 0.5 centers the icon on the position.
            markerOption.anchor(0.5f, 0.5f);
            markerOption.position(Latlng);
            myLocationMarker = aMap.addMarker(markerOption);
            // Not clickable, so taps on it never reach onMarkerClick.
            myLocationMarker.setClickable(false);
            drawAccuracyCircle(new LatLng(latitude, longitude), lastLocation.getAccuracy());
        }
    }

    /** 绘制我的位置精度圈，具体大小根据具体数据定制 */
    private void drawAccuracyCircle(LatLng Latlng, double accuary) {
        // The radius is the fix accuracy in meters, and a fill alpha of 10 out of 255 keeps the
        // disc nearly transparent.
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f); // 设置圆形边框线宽度
        options.fillColor(Color.argb(10, 0, 0, 180));
        options.strokeColor(Color.argb(180, 3, 145, 255));
        options.center(Latlng);
        options.radius(accuary);
        // The previous circle is removed first so only one accuracy circle stays on the map.
        if (accuracyCircle != null) {
            accuracyCircle.remove();
        }
        accuracyCircle = aMap.addCircle(options);
    }

    /**
     * 在地图中间点重新绘制中心标记
     */
    private void refreshCenterMarker() {
        // 得到地图中间点在屏幕的位置
        LatLng center = aMap.getCameraPosition().target;
        // The camera target is turned into a screen pixel and the new marker is pinned by pixels,
        // so it stays at the screen center while the map pans instead of following a map
        // coordinate.
        Point point = aMap.getProjection().toScreenLocation(center);
        // The old marker is removed first so only one center pin exists.
        if (centerMarker != null) {
            centerMarker.remove();
        }
        centerMarker = aMap.addMarker(new com.amap.api.maps.model.MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.bg_mepin)));
        centerMarker.setPositionByPixels(point.x, point.y);
        centerMarker.setClickable(false);
        // A z-index of 1000000000 keeps the pin above the target marker, which uses 9999.
        centerMarker.setZIndex(1000000000);
    }

    /**
     * 添加目的地Marker覆盖物
     */
    private void addTargetMarker() {
        // Places a draggable marker with the center pin's icon at centerLatLng, which a camera
        // stop or map tap must already have set; an earlier target marker is removed first.
        MarkerOptions options = new MarkerOptions();
        options.position(centerLatLng);
        options.draggable(true);
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bg_mepin));
        options.setFlat(false);
        options.anchor(0.5f, 0.5f);
        if (targetMarker != null) {
            targetMarker.remove();
        }
        targetMarker = aMap.addMarker(options);
        // 9999 keeps it below the center pin's z-index.
        targetMarker.setZIndex(9999);
        targetMarker.setClickable(false);
    }

    /**
     * 清除规划路线
     */
    @Override
    public void clearRoute() {
        // 清除路线规划
        // 清除目标点
        if (walkOverlay != null) {
            // Removes the route overlay and both destination markers if they exist. The presenter
            // is told last, after every overlay is gone; routeShown is left unchanged here, and
            // onResume resets it itself.
            walkOverlay.removeFromMap();
        }
        if (targetMarker != null) {
            targetMarker.remove();
        }
        if (stationMarker != null) {
            stationMarker.remove();
        }
        presenter.onRouteCleared();
    }

    @Override
    public void showNoStation() {
        // With no station the panel shows the no-station text, and the scan button gets the
        // alternate background and is disabled, so scanning cannot start from here.
        mNostation.setVisibility(View.VISIBLE);
        mStation.setVisibility(View.GONE);
        mStationdec.setText("如果你需要骑到其他地方但最后在运营区域内还车，可以搜索运营区域内的目的地后扫码开锁。");
        mScanCode.setBackgroundResource(R.drawable.main_activity_qr_code02);
        mScanCode.setEnabled(false);
    }

    @Override
    public void showStationCount(int count) {
        // Shows the count and the return rule, restores the scan background and re-enables
        // scanning; any exception while updating the views is printed and swallowed.
        try {
            mNostation.setVisibility(View.GONE);
            mStation.setVisibility(View.VISIBLE);
            mStationcount.setText(count + "");
            mStationdec.setText("请在指定还车点还车，否则额外收取98元拖车费");
            mScanCode.setBackgroundResource(R.drawable.main_activity_qr_code01);
            mScanCode.setEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Marker getCenterMarker() {
        return centerMarker;
    }

    @Override
    public LatLng getCurrentLatLng() {
        // Falls back to the user's last fix when no center pin has been drawn yet, and is null if
        // neither exists.
        return centerMarker != null ? centerMarker.getPosition() : AppState.userLatLng;
    }

    @Override
    public LatLng getUserLatLng() {
        return AppState.userLatLng;
    }

    @Override
    public Marker addMarker(MarkerOptions options) {
        // Lets callers of the view interface add markers to this map.
        return aMap.addMarker(options);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this,msg);
    }

    @Override
    public void navigateTo(Class target) {
      openActivity(LookCarStationActivity.this,target);
    }

    @Override
    public void openScanner(int mSelectedType) {
        // Starts the capture screen for a result with request code 300.
        startActivityForResult(new Intent(this,CaptureActivity.class),300);
    }

    @Override
    public void showCreditDialog() {
        // Confirming opens the wallet screen; cancelling only closes the dialog.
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
                openActivity(LookCarStationActivity.this,MyWalletActivity.class);
            }
        });
        builder.create().show();
    }

    @Override
    public void checkCameraPermission() {
        // Both branches request the camera with code 10010, which onRequestPermissionsResult
        // checks; if the permission is already granted, the scan flow starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10010);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10010);
            }
        } else {
            // 打开二维码界面
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (10010 == requestCode) {
            // Starts the scan flow only when the camera permission was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind fills the @Bind fields and attaches the click listeners through
        // LookCarStationActivity$$ViewBinder.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is resumed along with the activity.
        mMap.onResume();
        // onPause nulls the helper, so after a pause a new helper is built, started and given the
        // existing my-location marker.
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
        // A pending camera reset clears the route and animates to AppState.defaultLatLng at zoom
        // 17 over 2000 ms. The flag itself is cleared in onCameraChangeFinish when that move ends.
        if (AppState.needCameraReset) {
            // 清除规划路线
            clearRoute();
            routeShown = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AppState.defaultLatLng, 17), 2000, new EmptyCameraCallback());
        }
        resumed = true;
        // The center pin is redrawn only outside route mode, because entering route mode removes
        // it.
        if (!routeShown) {
            refreshCenterMarker();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Stopping and dropping the helper here pairs with the rebuild in onResume.
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper.setMarker(null);
            locationHelper = null;
        }
        mMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its state into the same bundle that initView later hands to
        // mMap.onCreate.
        mMap.onSaveInstanceState(outState);
    }

    //实时监听地图的滑动
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The first camera stop after a reset clears the flag and re-pins the center marker.
        if (AppState.needCameraReset) {
            AppState.needCameraReset = false;
            refreshCenterMarker();
        }
        // Outside route mode each stop becomes the new center, and stations reload when
        // isMoveFarEnough agrees. lastCameraPosition is replaced on every stop, so distance is
        // measured from the previous stop.
        if (!routeShown) {
            centerLatLng = cameraPosition.target;
            centerLatitude = centerLatLng.latitude;
            centerLongitude = centerLatLng.longitude;
            if (isMoveFarEnough(cameraPosition)) {
                presenter.loadStations(centerLatitude, centerLongitude);
            }
        }
        lastCameraPosition = cameraPosition;
    }

    /**
     * 是否发生足够距离的地图滚动
     */
    private boolean isMoveFarEnough(CameraPosition cameraPosition) {
        // The default 10001 applies when there is no previous stop; it is below 300*300 = 90000,
        // so the first stop returns false.
        double moveDistance = 10001;
        if (lastCameraPosition != null) {
            double latDistance = cameraPosition.target.latitude - lastCameraPosition.target.latitude;
            double longitudeDistance = cameraPosition.target.longitude - lastCameraPosition.target.longitude;
            // Degrees become meters at 111 km per degree, with the longitude part scaled by the
            // cosine of the latitude difference; the sum of both squared distances is compared
            // with 300 m squared. Example: a latitude change of 0.003 and no longitude change
            // gives 333 m, and 110889 > 90000, so stations reload.
            double longitudeMeters = longitudeDistance * 111 * Math.cos(latDistance) * 1000;
            moveDistance = Math.cos(latDistance) * (longitudeDistance * 111) * 1000 * longitudeMeters + latDistance * 111 * 1000 * (latDistance * 111 * 1000);
        }
        return moveDistance > 300 * 300;
    }

    //点击Marker回调
    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker at a position other than the last clicked one starts a walk-route search from
        // the map center to that marker. Both branches return true, so the map treats the click as
        // handled.
        if (marker.getPosition() != lastClickedPosition) {
            // 执行第一次点击，绘制路线
            lastClickedPosition = marker.getPosition();
            LogUtil.log("marker点击事件", "" + marker.toString());
            // 将中心点Marker移动到地图中间点
            centerMarker.setPosition(centerLatLng);
            startPoint = new LatLonPoint(centerMarker.getPosition().latitude, centerMarker.getPosition().longitude);
            endPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
            showProgress("规划中...");
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // 初始化搜索对象
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            // The result arrives later in onWalkRouteSearched, which closes the progress dialog.
            routeSearch.calculateWalkRouteAsyn(query);// 异步调用路径规划路径
            return true;
        } else {
            // 拦截第二次点击，交给InfoWindow的响应函数处理事件
            return true;
        }
    }

    /**
     * 点击地图回调
     */
    @Override
    public void onMapClick(LatLng latLng) {
        LogUtil.log("地图单机事件", "" + latLng.toString());
        // The center is restored from the last camera stop, if any, so a later route search or
        // reload uses it.
        if (lastCameraPosition != null) {
            centerLatLng = lastCameraPosition.target;
            centerLatitude = centerLatLng.latitude;
            centerLongitude = centerLatLng.longitude;
        }
        // A tap while a route is shown leaves route mode. It zooms to the target marker at 15 over
        // 1000 ms, re-pins the center marker and reloads stations around the center.
        if (routeShown) {
            routeShown = false;
            if (targetMarker != null) {
                EmptyCameraCallback callback = new EmptyCameraCallback();
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 15f), 1000, callback);
            }
            refreshCenterMarker();
            presenter.loadStations(centerLatitude, centerLongitude);
        }
    }

    //点击infoWindow回调
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Same search as onMarkerClick, but it first removes any existing walk overlay and starts
        // from the stored center coordinates; a click on the last clicked position does nothing.
        if (marker.getPosition() != lastClickedPosition) {
            // 执行第二次点击，绘制路线
            lastClickedPosition = marker.getPosition();
            LogUtil.log("marker点击事件", "" + marker.toString());
            if (walkOverlay != null) {
                walkOverlay.removeFromMap();
            }
            centerMarker.setPosition(centerLatLng);
            startPoint = new LatLonPoint(centerLatitude, centerLongitude);
            endPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
            showProgress("规划中");
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // 初始化搜索对象
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            routeSearch.calculateWalkRouteAsyn(query);// 异步调用路径规划路径
        }
    }

    /**
     * The previous dialog is dismissed before its reference is dropped.
     */
    private void showProgress(String hint) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = LoadingDialogUtil.create(this, hint);
        progressDialog.show();
    }

    private void dismissProgress() {
        // Only dismisses; the reference is kept until the next showProgress replaces it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
        // The dialog closes before the result check, so it also closes when the search returns
        // nothing; an empty result returns without entering route mode.
        dismissProgress();
        if (walkRouteResult == null || walkRouteResult.a() == null || walkRouteResult.a().isEmpty()) {
            return;
        }
        // 路径规划结果
        routeShown = true;
        // Entering route mode removes the old overlay and the center pin, and the target marker
        // takes the pin's place at centerLatLng.
        if (walkOverlay != null) {
            walkOverlay.removeFromMap();
        }
        if (centerMarker != null) {
            centerMarker.remove();
        }
        addTargetMarker();
        // Only element 0 of the list from a() is drawn, cast to WalkPath.
        WalkPath walkPath = (WalkPath) walkRouteResult.a().get(0);
        walkOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.d(), walkRouteResult.e());
        walkOverlay.removeFromMap();
        walkOverlay.addToMap();
        walkOverlay.zoomToSpan();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    public void startScan() {
        // Any checks before the scanner opens are left to the presenter's checkBeforeScan.
        presenter.checkBeforeScan();
    }
    /**
     * 自定义高德地图样式
     */
    private void applyMapStyle(Context mContext) {
        // The style file path comes from MapStyleUtil; initView switches custom styles on after
        // this call.
        aMap.setCustomMapStylePath(MapStyleUtil.getStylePath(mContext));
    }
}
