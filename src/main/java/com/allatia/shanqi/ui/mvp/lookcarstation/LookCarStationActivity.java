/*
 * Shows a map for finding stations to return a vehicle at. AMap location fixes place a user marker
 * and accuracy circle, a pin marks the screen centre, and a large enough camera move outside route
 * mode asks StationPresenterImpl for nearby stations, which it reports back through the
 * StationView callbacks. Tapping a station marker or its info window starts an asynchronous
 * walking-route search from the centre target to that marker, and a successful result switches
 * into route mode (routeShown), which stops station queries until a map tap or a resume with
 * GlobalState.isBound set clears it. On map load, fence polygons are fetched over HTTP, drawn and
 * registered with a GeoFenceClient. Lifecycle methods forward to the MapView, and the location
 * client and LocationHelper follow activate/deactivate and onResume/onPause.
 */
package com.allatia.shanqi.ui.mvp.lookcarstation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.allatia.bean.AreaBean;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.AnimateCallback;
import com.allatia.shanqi.common.util.LocationHelper;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.MapRegionDrawer;
import com.allatia.shanqi.common.util.MapStyleUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.WalkRouteOverlay;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.base.BaseMvpActivity;
import com.allatia.shanqi.ui.mvp.mvpbase.MvpPresenter;
import com.allatia.shanqi.ui.personcenter.wallet.MyWalletActivity;
import com.allatia.shanqi.ui.serach.SerachActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.allatia.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's own location source and receives the raw location fixes, map gesture and
 * marker callbacks and walking-route results; it implements StationView so the presenter can drive
 * the station panel and markers.
 */
public class LookCarStationActivity extends BaseMvpActivity
        implements View.OnClickListener,
        AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        LocationSource, RouteSearch.OnRouteSearchListener, StationView {
    /**
     * True until the first successful fix; that fix alone centres the camera, creates the user
     * marker and runs the first station search.
     */
    public boolean firstLocate = true;
    public boolean needRefresh = true;
    @Nullable
    @BindView(R.id.map)
    MapView mMap;
    /**
     * Human-readable address from the latest successful fix, passed to the search screen; it keeps
     * its default text until a fix arrives.
     */
    @NonNull
    String addressName = "未知";
    @Nullable
    @BindView(R.id.ll_back)
    LinearLayout mLlBack;
    @Nullable
    @BindView(R.id.serach)
    LinearLayout mSerach;
    @Nullable
    @BindView(R.id.scanCode)
    LinearLayout mScanCode;
    @Nullable
    @BindView(R.id.stationcount)
    TextView mStationcount;
    @Nullable
    @BindView(R.id.stationdec)
    TextView mStationdec;
    @Nullable
    @BindView(R.id.nostation)
    TextView mNostation;
    @Nullable
    @BindView(R.id.station)
    LinearLayout mStation;
    /**
     * Taken from the MapView once in onCreate; every drawing and camera call goes through it, so
     * nothing may use it before onCreate.
     */
    private AMap aMap;
    private StationPresenterImpl stationPresenter;

    /**
     * The base class receives the same instance that is kept in stationPresenter, so both refer to
     * one presenter.
     */
    @Override
    protected MvpPresenter createPresenter() {
        return createPresenter2();
    }

    /**
     * Each call builds a new presenter and overwrites the field.
     */
    protected StationPresenterImpl createPresenter2() {
        stationPresenter = new StationPresenterImpl();
        return stationPresenter;
    }

    //声明AMapLocationClient类对象，定位发起端
    @Nullable
    AMapLocationClient locationClient;
    //声明mLocationOption对象，定位参数
    AMapLocationClientOption locationOption;
    /**
     * Camera position at the end of the previous camera move; null until the first move ends, and
     * the reference point for isMovedFarEnough.
     */
    private CameraPosition lastCameraPosition;

    @Override
    protected void onDestroy() {
        // The location client is destroyed only if activate created it and deactivate has not
        // already set it to null.
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        mMap.onDestroy();
        // Drops the fences registered by loadFenceAreas.
        geoFenceClient.removeGeoFence();
    }

    /**
     * Callback the map handed in through activate; only while it is non-null does
     * onLocationChanged process fixes.
     */
    @Nullable
    LocationSource.OnLocationChangedListener locationChangedListener;

    /**
     * Called by the map because this activity is its location source and my-location is enabled.
     * The client is built only when none exists, so repeated activation keeps the running client,
     * while a call after deactivate builds a new one in high-accuracy mode.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        this.locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置定位模式为高精度
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            //启动定位
            locationClient.startLocation();
        }
    }

    /**
     * Clearing the listener makes onLocationChanged ignore any late fixes; the client is stopped,
     * destroyed and nulled so the next activate starts fresh.
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * Single info window view shared by all markers, inflated on first use in the adapter set in
     * onCreate.
     */
    private View infoWindowView;

    /**
     * The search report puts GlobalState.memberId, sex and city under the user ID, gender and city
     * keys; onLocationChanged stores the city.
     */
    @Override
    @OnClick({R.id.ll_back, R.id.serach, R.id.scanCode})
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.serach:
                // The search screen gets the current address text and a fixed type value.
                Intent intent = new Intent(this, SerachActivity.class);
                intent.putExtra("addressName", addressName);
                intent.putExtra("type", "useCarDialog");
                launch(intent);
                // The tracking event is sent after the search screen is launched; a JSON failure
                // only prints its stack trace and does not undo the launch.
                try {
                    // 用户使用搜索功能时上报统计事件
                    JSONObject properties = new JSONObject();
                    properties.put("用户ID", GlobalState.memberId);
                    properties.put("用户性别", GlobalState.sex);
                    properties.put("所在城市", GlobalState.city);
                    com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(getApplicationContext(), "搜索目的地还车点", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.scanCode:
                // Scanning goes through the permission check rather than opening the scanner
                // directly.
                checkCameraPermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(@Nullable AMapLocation aMapLocation) {
        // Fixes are ignored while the map has not activated this source or after deactivate, and a
        // null fix is skipped.
        if (locationChangedListener != null && aMapLocation != null) {
            // Error code 0 means success; any other code goes to the else branch and is only
            // logged.
            if (aMapLocation.getErrorCode() == 0) {

                latitude = aMapLocation.getLatitude();//获取纬度
                longitude = aMapLocation.getLongitude();//获取经度
                lastLocation = aMapLocation;
                LatLng location = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The city and the fix are published through GlobalState; getTargetLocation and
                // the search-event report read them.
                GlobalState.city = aMapLocation.getCity();
                GlobalState.nearestLatLng = location;
                // Address by case: with street and number, city, district, street and number are
                // joined without separators; with no street, only city and district; with a street
                // but no number, city, district and street. A null street with a null number takes
                // the second branch.
                if (aMapLocation.getStreet() != null && aMapLocation.getStreetNum() != null) {  //判断地址是否为空 避免空指针异常
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
                } else if (aMapLocation.getStreet() == null) {
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict();
                } else if (aMapLocation.getStreet() != null && aMapLocation.getStreetNum() == null) {
                    addressName = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet();
                }
                // 第一次定位
                if (firstLocate) {
                    // Cleared first so this block runs once per activity instance.
                    firstLocate = false;
                    // 更新中心位置
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMapLocation.getLatitude(),
                            aMapLocation.getLongitude()), 13, 0, 0)));

                    // The marker is added after lastLocation is set above, since addMeMarker reads
                    // its accuracy; the camera then animates from the user's position to
                    // GlobalState.destLatLng at zoom 13 over 2000 ms, so stations are shown around
                    // the destination.
                    addMeMarker(location);
                    //在以目的地为中心，显示还车点
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GlobalState.destLatLng, 13), 2000, new AnimateCallback());
                    // The helper is null here if onPause has run; otherwise it receives the user
                    // marker.
                    if (locationHelper != null) {
                        locationHelper.setMarker(myLocationMarker);
                    }

                    // Replaces any pin drawn on map load with one at the current camera target.
                    drawCameraPin();

                    // The first station search uses the user's fix, not the destination the camera
                    // is moving to; later searches come from onCameraChangeFinish.
                    stationPresenter.searchNearbyStations(latitude, longitude);

                }

                // On every successful fix, the first included, the marker follows the user and the
                // circle is redrawn with the fix's accuracy in metres as radius.
                if (myLocationMarker != null) {
                    myLocationMarker.setPosition(location);
                    //地图移动加上误差范围

                    drawAccuracyCircle(new LatLng(latitude, longitude), lastLocation.getAccuracy());
                }
            } else {
                // A failed fix leaves the marker, circle and GlobalState unchanged.
                LogUtils.log("定位失败", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Creates the user marker only once; it is centred on the point and not clickable, so tapping
     * it never starts a route search.
     */
    private void addMeMarker(LatLng mainLocation) {
        if (myLocationMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_me_location));
            options.anchor(0.5f, 0.5f);
            options.position(mainLocation);
            myLocationMarker = aMap.addMarker(options);
            myLocationMarker.setClickable(false);

            // Reads latitude, longitude and lastLocation, which onLocationChanged sets before
            // calling here; lastLocation must be non-null.
            drawAccuracyCircle(new LatLng(latitude, longitude), lastLocation.getAccuracy());
        }
    }

    /**
     * Last successful fix, kept for the first station search and the accuracy circle.
     */
    private double latitude;
    private double longitude;
    @Nullable
    private AMapLocation lastLocation;

    /**
     * Each call removes the previous circle before adding the new one, so at most one accuracy
     * circle is on the map.
     */
    private void drawAccuracyCircle(LatLng position, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        // Fill alpha 10 of 255 keeps the area nearly transparent; the stroke uses alpha 180.
        options.fillColor(Color.argb(10, 0, 0, 180));
        options.strokeColor(Color.argb(180, 3, 145, 255));
        options.center(position);
        options.radius(radius);
        if (accuracyCircle != null) {
            accuracyCircle.remove();
        }
        accuracyCircle = aMap.addCircle(options);
    }

    /**
     * Pin marking where the map is pointing; its position becomes the start point of marker-tap
     * route searches.
     */
    private Marker cameraPinMarker;
    /**
     * Map centre from the last finished camera move or map tap, used as the route start and the
     * station search point.
     */
    private double targetLatitude;
    private double targetLongitude;
    private LatLng targetLatLng;

    /**
     * Converts the camera target to screen pixels and places the marker by pixels, so the pin is
     * tied to that screen point rather than to a map coordinate; the old pin is removed first so
     * only one exists.
     */
    private void drawCameraPin() {
        // Needs a loaded map projection, which is why onCreate first calls this from the
        // map-loaded listener.
        LatLng cameraPos = aMap.getCameraPosition().target;
        Point centerPoint = aMap.getProjection().toScreenLocation(cameraPos);
        if (cameraPinMarker != null) {
            cameraPinMarker.remove();
        }
        cameraPinMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_mepin)));
        cameraPinMarker.setPositionByPixels(centerPoint.x, centerPoint.y);
        cameraPinMarker.setClickable(false);
        // The very high z-index keeps the pin above station markers and route lines.
        cameraPinMarker.setZIndex(1000000000);//使其添加点击不被覆盖或遮挡
    }


    /**
     * Static version of the centre pin, placed at targetLatLng in route mode so it stays at the
     * route start while the camera zooms to the route; replaces any previous one.
     */
    private void drawCenterMarker() {
        MarkerOptions options = new MarkerOptions();
        options.position(targetLatLng);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_mepin));
        options.setFlat(false);
        options.anchor(0.5f, 0.5f);
        if (targetMarker != null) {
            targetMarker.remove();
        }
        targetMarker = aMap.addMarker(options);
        targetMarker.setZIndex(9999f);//使其添加点击不被覆盖或遮挡
        targetMarker.setClickable(false);//点击空
    }

    /**
     * User marker; null until the first successful fix.
     */
    private Marker myLocationMarker;
    private Circle accuracyCircle;
    /**
     * Static pin present only after a route result.
     */
    private Marker targetMarker;
    private Marker routeMarker;
    /**
     * Clears the map: route overlay, target pin, route marker and station markers.
     */
    @Override
    public void clearMap() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
        }
        if (targetMarker != null) {
            targetMarker.remove();
        }
        if (routeMarker != null) {
            routeMarker.remove();
        }
        stationPresenter.clearMarkers();
    }

    /**
     * Shown when the presenter finds no station: the count panel is hidden, a hint is shown, and
     * the scan button gets another background and is disabled.
     */
    @Override
    public void clearStations() {
        mNostation.setVisibility(View.VISIBLE);
        mStation.setVisibility(View.GONE);
        mStationdec.setText("如果你需要骑到其他地方但最后在运营区域内还车，可以搜索运营区域内的目的地后扫码开锁。");
        mScanCode.setBackgroundResource(R.drawable.main_activity_qr_code02);
        mScanCode.setEnabled(false);
    }

    /**
     * Reverse of clearStations: shows the count n, a towing-fee notice, and enables scanning
     * again. Any exception from the views is printed and swallowed.
     */
    @Override
    public void showStationCount(int n) {
        try {
            mNostation.setVisibility(View.GONE);
            mStation.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the int into text; setText(int) would treat
            // n as a resource id.
            mStationcount.setText("" + n);
            mStationdec.setText("请在指定还车点还车，否则额外收取98元拖车费");
            mScanCode.setBackgroundResource(R.drawable.qr_code_selector);
            mScanCode.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null before the first drawCameraPin.
     */
    @Override
    public Marker getCurrentMarker() {
        return cameraPinMarker;
    }

    /**
     * Falls back to the user's last fix in GlobalState before any pin exists.
     */
    @Override
    public LatLng getCurrentLocation() {
        if (cameraPinMarker != null) {
            return cameraPinMarker.getPosition();
        }
        return GlobalState.nearestLatLng;
    }

    /**
     * Returns the user's last fix stored by onLocationChanged, not the camera target.
     */
    @Override
    public LatLng getTargetLocation() {
        return GlobalState.nearestLatLng;
    }

    /**
     * Lets the presenter put station markers on this activity's map.
     */
    @Override
    public Marker addMarker(MarkerOptions markerOptions) {
        return aMap.addMarker(markerOptions);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(this, msg);
    }

    @Override
    public void navigateTo(Class activityClass) {
        launchActivity(this, activityClass);
    }

    /**
     * Opens the scanner for a result with request code 300.
     */
    @Override
    public void showRadius(int radius) {
        startActivityForResult(new Intent(this, CaptureActivity.class), 300);
    }


    /**
     * Cancel only dismisses the dialog; confirm opens the wallet screen.
     */
    @Override
    public void showInsufficientBalance() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.credit_is_running_low);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                launchActivity(LookCarStationActivity.this, MyWalletActivity.class);
            }
        });
        builder.create().show();
    }

    /**
     * Both branches request the camera permission with code 10010, the code
     * onRequestPermissionsResult checks; with permission already held, the presenter is asked
     * right away.
     */
    @Override
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10010);
            } else {
                //如果用户第一次拒绝，或者并选中Never ask again的时候，执行该方法
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10010);
            }
        } else {
            onCameraPermitted();
        }

    }

    /**
     * For code 10010 the presenter decides where to go next, once the camera permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (10010 == requestCode) {
            // Only the first result is checked, since only the camera permission is requested; a
            // denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCameraPermitted();
            }
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before the MapView is used below.
        ButterKnife.bind(this);
        locationHelper = new LocationHelper(this);
        locationHelper.start();

        // The MapView needs onCreate with the saved state before getMap returns a usable map.
        mMap.onCreate(savedInstanceState); // 此方法必须重写
        if (aMap == null) {
            aMap = mMap.getMap();
        }
        // With this activity as location source and my-location enabled, the map calls activate,
        // which starts the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置是否可触发定位并显示定位层
        UiSettings settings = aMap.getUiSettings();
        settings.setRotateGesturesEnabled(false);//禁止旋转
        settings.setZoomControlsEnabled(false);//是否显示放大缩小控件
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnInfoWindowClickListener(this);//设置点击监听
        setMapStyle(this);// 设置自定义样式
        aMap.setMapCustomEnable(true);
        // Route results arrive through onWalkRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);


        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Nullable
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            private TextView infoTextView;

            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                String text = marker.getSnippet();
                // The view is inflated once and reused for every marker.
                if (infoWindowView == null) {
                    infoWindowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.info_lately, null);
                    infoTextView = (TextView) infoWindowView.findViewById(R.id.tv);
                }
                // Only these two snippet values set the text; any other snippet shows whatever
                // text the shared view last had.
                if ("距离最近".equals(text)) {
                    infoTextView.setText("距离最近");
                } else if ("最近还车点".equals(text)) {
                    infoTextView.setText("最近还车点");
                }
                return infoWindowView;
            }
        });

        //1.创建客户端
        geoFenceClient = new GeoFenceClient(getApplicationContext());
        // 2.设置电子围栏触发动作和监听
        geoFenceClient.setActivateAction(3);
        // Fence creation results fill areaList with each fence's centre and custom id, which is
        // the city passed to addGeoFence.
        geoFenceClient.setGeoFenceListener(new GeoFenceListener() {

            @Override
            public void onGeoFenceCreateFinished(@NonNull List<GeoFence> fenceList, int errorCode, String customId) {
                // Stops after four successful callbacks; fenceCount counts callbacks, not fences,
                // so one callback may add several areas. Failed creations are skipped without
                // counting.
                if (errorCode != 0 || fenceCount == 4) {//只添加4个
                    return;
                }
                for (int i = 0; i < fenceList.size(); i++) {
                    areaList.add(new AreaBean(fenceList.get(i).getCenter(), fenceList.get(i).getCustomId()));
                }
                fenceCount++;
            }
        });

        // Both calls wait for the map to load: the pin needs the projection, and the fence
        // polygons are drawn on the loaded map.
        aMap.setOnMapLoadedListener(() -> {
            drawCameraPin();
            loadFenceAreas();
        });
    }

    private GeoFenceClient geoFenceClient;
    /**
     * Number of successful fence-creation callbacks handled, capped at 4 by the listener.
     */
    private int fenceCount = 0;
    /**
     * Fence centres and ids; entries are only ever added here.
     */
    @NonNull
    private List<AreaBean> areaList = new ArrayList<>();

    /**
     * Fetches the fence polygons. Each "vertexes" value is "lat,lng;lat,lng;..."; the first number
     * of each pair is passed to DPoint as its latitude. Each polygon is drawn and registered
     * as a fence under its city. Any parse error silently ends the loop, and areas added before it
     * stay.
     */
    private void loadFenceAreas() {
        // The signed parameters match what is posted: the same city1=123 pair is signed here and
        // sent below together with the signature.
        List<String> params = new ArrayList<>();
        params.add("city1" + "=" + 123);
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request is asynchronous, so fences appear some time after the map loads; a network
        // error is only printed.
        OkHttpUtils.post()
                .url(ApiUrls.FENCE_AREA_URL)
                .addParams("city1", "123")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println(e);
                    }

                    @Override
                    public void onResponse(String response, int requestCode) {
                        System.out.println(response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray array = jsonObj.getJSONArray("resultContent");
                            // Each array element is one area; its city text becomes the fence's
                            // custom id.
                            for (int i = 0; i < array.length(); i++) {
                                List<DPoint> points = new ArrayList<DPoint>();
                                JSONObject object = array.getJSONObject(i);
                                String city = object.optString("city");
                                object.optString("district");
                                object.optString("name");
                                String vertexes = object.optString("vertexes");
                                // For "30.1,120.2;30.3,120.4" this gives two vertices,
                                // DPoint(30.1, 120.2) and DPoint(30.3, 120.4).
                                String[] vertex = vertexes.split(";");
                                for (int j = 0; j < vertex.length; j++) {
                                    String[] vertexArr = vertex[j].split(",");
                                    DPoint point = new DPoint(Double.parseDouble(vertexArr[0]), Double.parseDouble(vertexArr[1]));
                                    points.add(point);
                                }
                                // Drawing comes before registration, so an area is drawn even if
                                // its fence creation later fails.
                                MapRegionDrawer.drawRegion(aMap, LookCarStationActivity.this, points);//画出区域范围
                                geoFenceClient.addGeoFence(points, city);
                            }
                        } catch (Exception e) {
                        }


                    }
                });

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_look_car_station;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
        // onPause nulls the helper, so after a pause this takes the else branch and builds a new
        // one.
        if (locationHelper != null) {
            locationHelper.start();
        } else {
            locationHelper = new LocationHelper(this);
            if (locationHelper != null) {
                locationHelper.start();
                // The new helper gets back the user marker that onPause detached.
                if (locationHelper.getMarker() == null && myLocationMarker != null) {
                    locationHelper.setMarker(myLocationMarker);
                }
            }
        }

        // With isBound set, route mode ends: the map is cleared and the camera animates to the
        // destination at zoom 17; onCameraChangeFinish then resets the flag and redraws the pin.
        if (GlobalState.isBound) {
            clearMap();
            routeShown = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GlobalState.destLatLng, 17), 2000, new AnimateCallback());
        }
        needRefresh = true;
        // The pin is redrawn only outside route mode, so a shown route keeps its static pin.
        if (!routeShown) {
            drawCameraPin();
        }
    }

    @Nullable
    private LocationHelper locationHelper;

    @Override
    protected void onPause() {
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stop();
            // The marker is detached and the helper dropped; onResume builds a new one.
            locationHelper.setMarker(null);
            locationHelper = null;
        }
        mMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(@NonNull CameraPosition cameraPosition) {
        // The first finished camera move after isBound was set resets it and redraws the pin.
        if (GlobalState.isBound) {
            GlobalState.isBound = false;
            drawCameraPin();
        }
        // In route mode the centre target is frozen, so the route start does not move and no
        // station query runs.
        if (!routeShown) {
            targetLatLng = cameraPosition.target;
            targetLatitude = targetLatLng.latitude;
            targetLongitude = targetLatLng.longitude;
            // 移动超过有效距离之后才重新查询还车点
            if (isMovedFarEnough(cameraPosition)) {
                stationPresenter.searchNearbyStations(targetLatitude, targetLongitude);
            }
        }
        // Stored on every finish, route mode included, so the next distance check compares against
        // the latest position.
        lastCameraPosition = cameraPosition;
    }

    /**
     * Approximates the squared distance in metres between this and the previous camera target,
     * taking 111 km per degree with the longitude term scaled by Math.cos(dx); comparing with
     * 90000 means a move of more than 300 m. A latitude change of 0.003 alone gives 333 squared,
     * 110889, so true; 0.002 gives 222 squared, 49284, so false.
     */
    private boolean isMovedFarEnough(@NonNull CameraPosition pos) {
        // With no previous position the distance stays 10001, below 90000, so the first finished
        // camera move never triggers a search.
        double distance = 10001;
        if (lastCameraPosition != null) {
            double dx = pos.target.latitude - lastCameraPosition.target.latitude;
            double dy = pos.target.longitude - lastCameraPosition.target.longitude;
            distance = 111 * dy * Math.cos(dx) * 1000 * 111 * dy * Math.cos(dx) * 1000 + 111 * dx * 1000 * 111 * dx * 1000;//距离的平方
        }
        // 平方之后相比较，提高效率
        return distance > 90000;
    }

    private RouteSearch routeSearch;
    private LatLonPoint startPoint, endPoint;
    /**
     * Position object of the last tapped marker or info window; compared by reference to skip
     * handling the same tap twice.
     */
    private LatLng lastMarkerLatLng;

    /**
     * Taps on station markers start a walking-route search; returning true reports the tap as
     * handled.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        if (marker.getPosition() != lastMarkerLatLng) {
            lastMarkerLatLng = marker.getPosition();
            LogUtils.log("marker点击事件", "" + marker.toString());
            // The pin is moved to the last recorded centre target before its position becomes the
            // route start; targetLatLng and cameraPinMarker must both be set by then.
            cameraPinMarker.setPosition(targetLatLng);
            startPoint = new LatLonPoint(cameraPinMarker.getPosition().latitude, cameraPinMarker.getPosition().longitude);
            endPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
            showProgressDialog("规划中...");
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            // The result arrives in onWalkRouteSearched, which closes the progress dialog.
            routeSearch.calculateWalkRouteAsyn(query);
        }
        return true;
    }

    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        LogUtils.log("地图单机事件", "" + latLng.toString());
        // The centre target is refreshed from the last camera move on every tap.
        if (lastCameraPosition != null) {
            targetLatLng = lastCameraPosition.target;//获取地图中心点坐标位置
            targetLatitude = targetLatLng.latitude;
            targetLongitude = targetLatLng.longitude;
        }
        // Outside route mode a tap does nothing more; inside, it ends route mode, zooms to the
        // static pin at 15, redraws the centre pin and searches again around the centre.
        if (routeShown) {
            routeShown = false;
            if (targetMarker != null) {
                AnimateCallback callback = new AnimateCallback();
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetMarker.getPosition(), 15), 1000, callback);
            }
            drawCameraPin();
            stationPresenter.searchNearbyStations(targetLatitude, targetLongitude);
        }
    }

    /**
     * Works like onMarkerClick, except that the old route is removed first and the start point
     * comes straight from targetLatitude and targetLongitude.
     */
    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
        if (marker.getPosition() != lastMarkerLatLng) {
            lastMarkerLatLng = marker.getPosition();
            LogUtils.log("marker点击事件", "" + marker.toString());
            if (walkRouteOverlay != null) {
                walkRouteOverlay.removeFromMap();
            }
            cameraPinMarker.setPosition(targetLatLng);
            startPoint = new LatLonPoint(targetLatitude, targetLongitude);
            endPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
            showProgressDialog("规划中");
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }

    /**
     * Only walking queries are issued here, so the bus, drive and ride callbacks are left empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * Current route drawing; replaced on each successful search and removed by clearMap.
     */
    private WalkRouteOverlay walkRouteOverlay;


    /**
     * Route mode: the screen-fixed pin is swapped for a static pin, and only the first path is
     * drawn. A failed search or an empty path list leaves the map as it was.
     */
    @Override
    public void onWalkRouteSearched(@NonNull WalkRouteResult walkRouteResult, int i) {
        dismissProgressDialog();
        if (i != AMapException.CODE_AMAP_SUCCESS || walkRouteResult == null
                || walkRouteResult.getPaths() == null || walkRouteResult.getPaths().isEmpty()) {
            return;
        }
        // Until a map tap or an isBound resume clears it, camera moves no longer change the target
        // or search stations.
        routeShown = true;
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
        }
        if (cameraPinMarker != null) {
            cameraPinMarker.remove();
        }
        drawCenterMarker();
        WalkPath walkPath = walkRouteResult.getPaths().get(0);
        // The overlay is built from the result's own start and target points, then fitted into
        // view by zoomToSpan.
        walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
        walkRouteOverlay.removeFromMap();
        walkRouteOverlay.drawRoute();
        walkRouteOverlay.zoomToSpan();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * True while a walking route is drawn.
     */
    private boolean routeShown = false;

    //在相机授权后要执行的操作 主要是跳转页面
    public void onCameraPermitted() {
        // Reached from checkCameraPermission when permission is already held, and from
        // onRequestPermissionsResult after a grant.
        stationPresenter.checkAndNavigate();
    }

    /**
     * 设置自定义的地图样式
     */
    private void setMapStyle(Context context) {
        // The style file path comes from MapStyleUtils; onCreate enables the custom style right
        // after this call.
        aMap.setCustomMapStylePath(MapStyleUtils.getMapStylePath(context));
    }

}
