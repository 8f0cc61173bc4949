/*
 * Shows power stations as markers on a map, with status filter buttons, a name search box, city
 * switching and an app-update prompt. initView wires the views and starts the full station
 * request, and onActivityCreated gets the map, registers the location broadcast receiver and a
 * location-client listener, and installs the marker and map tap handlers. Network callbacks fill
 * datalist or searchdatalist and post codes to mhandler, which redraws markers through setMarker
 * or fills the search list, then chains into checkUpdate. markerCList pairs each drawn Marker with
 * its station map so a tap can find the data for its InfoWindow, and selectcityid ("-1" for all
 * cities) is shared by the filter buttons, the search and onResume.
 */
package com.cn.tallatec.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.selmero.mylibrary.pulltorefresh.Adapter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.PowerStationInfoActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.search.SearchActivity;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.UrlUtil;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.Constant;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.service.UpdateAppService;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.MyScrollView;
import com.cn.tallatec.view.OnClickAvoidForceListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters here: views are bound in initView, while mBaiduMap is only assigned in
 * onActivityCreated, so every path that draws markers (setMarker through mhandler or onResume)
 * depends on the map already being obtained.
 */
public class FragmentPowerStation extends BaseFragment {
    private Context mContext;
    private AlertDialog dialog;
    // 百度地图
    private MapView bmapView;
    private BaiduMap mBaiduMap;
    // 筛选中心筛选器
    private Button bt_normal, bt_error, bt_other, bt_all;
    private TextView tv_cityName;
    // 地图info
    private InfoWindow mInfoWindow;
    // 首次定位
    private boolean isFirstLoc = true;
    private int zIndex = 13;
    /**
     * A value of "-1" means no city filter. setMarker also treats a blank id as all cities, and
     * searchStationList sends "0" to the server in place of "-1".
     */
    private String selectcityid = "-1";//-1查询所有
    /**
     * Holds the full station list from stationList, replaced wholesale on each successful
     * response. setMarker reads each entry by the keys "coordinate" (text "longitude,latitude"),
     * "status" and "cityId".
     */
    private ArrayList<HashMap<String, Object>> datalist = new ArrayList<>();
    /**
     * Holds the results for the current search text. setSearchListView builds the adapter rows in
     * this same order, so a row position in list_search indexes straight back into this list on
     * item click.
     */
    private List<Map<String, Object>> searchdatalist = new ArrayList<Map<String, Object>>();
    private ListView list_search;
    private EditText et_seacher;
    private View linear_search;
    private View iv_search;
    private ImageButton ib_function_open;
    private RelativeLayout layout;
    /**
     * Shared by the filter buttons and the clear button. Each filter redraws markers for the
     * current selectcityid with status code 1 for normal, 2 for fault, 3 for standby and 0 for
     * all.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 清空搜索框
                case R.id.ib_delete:
                    // Setting empty text fires onTextChanged with length 0, which hides the result
                    // list without sending a request.
                    et_seacher.setText("");
                    break;
                case R.id.bt_normal: {
                    setMarker(1, selectcityid);
                    break;
                }
                case R.id.bt_error: {
                    setMarker(2, selectcityid);
                    break;
                }
                case R.id.bt_other: {
                    setMarker(3, selectcityid);
                    break;
                }
                case R.id.bt_all: {
                    setMarker(0, selectcityid);
                    break;
                }
            }
        }
    };
    /**
     * 基础属性
     */
    private int num = 0;
    /**
     * Reset to 0 whenever the search icon is tapped, together with the menu icon background.
     */
    private int mode = 0;
    private ImageView ib_menu;
    private MyScrollView linear_mune_content;
    private Animation rightout;
    private Animation rightin;
    // 百度地图定位
    private LocationChangeReceiver locationChangeReceiver;
    private IntentFilter intentFilter;
    // 经纬度
    private float latitude, longitude;
    /**
     * Pairs every marker added by setMarker with the station map it was drawn from. findMarkerC
     * searches it by object identity, so entries must hold the exact Marker instances the map
     * returned.
     */
    ArrayList<MarkerC> markerCList = new ArrayList<MarkerC>();
    private boolean firstOpen = true;
    /**
     * Saved from the live map in onPause and re-applied in onResume. It starts at 13.5, the same
     * zoom applied in onActivityCreated.
     */
    private double zoomLevel = 13.5;
    private int lastY;
    // 版本更新信息
    HashMap<String, Object> value = new HashMap<String, Object>();

    private MyScrollView.MenuState menuState;

    @Override
    public int layoutId() {
        return R.layout.fragment_power_station;
    }

    @Override
    public void initView() {
        // Reads the stored city id. A blank value becomes "-1", so the first marker drawing and
        // the first searches cover all cities.
        selectcityid = StringUtil.isBlank(DE.getCityId(getActivity())) ? "-1" : DE.getCityId(getActivity());
        mContext = getActivity();

        bt_normal = (Button) view.findViewById(R.id.bt_normal);
        bt_error = (Button) view.findViewById(R.id.bt_error);
        bt_other = (Button) view.findViewById(R.id.bt_other);
        bt_all = (Button) view.findViewById(R.id.bt_all);
        et_seacher = (EditText) view.findViewById(R.id.et_seacher);
        list_search = (ListView) view.findViewById(R.id.list_search);

        bt_normal.setOnClickListener(listener);
        bt_error.setOnClickListener(listener);
        bt_other.setOnClickListener(listener);
        bt_all.setOnClickListener(listener);
        view.findViewById(R.id.ib_delete).setOnClickListener(listener);

        bmapView = (MapView) view.findViewById(R.id.bmapView);
        tv_cityName =  (TextView) view.findViewById(R.id.tv_cityName);
        // 最外面一层菜单
        linear_mune_content = (MyScrollView) view.findViewById(R.id.linear_mune_content);
        iv_search = view.findViewById(R.id.iv_search);
        ib_menu = (ImageView) view.findViewById(R.id.ib_menu);
        ib_function_open = (ImageButton) view.findViewById(R.id.ib_function_open);
        // 透明底
        view.findViewById(R.id.linear_content).getBackground().setAlpha(210);
        // 查询界面
        linear_search = view.findViewById(R.id.linear_search);

        rightout = AnimationUtils.loadAnimation(getActivity(), R.anim.powerlist_left_to_right);
        rightin = AnimationUtils.loadAnimation(getActivity(), R.anim.powerlist_right_to_left);

        //替换地图自带的图标，隐藏缩放控件
        try {
            // Reaches into the MapView's second child. If it is an ImageView, its icon is swapped
            // and a tap recenters the map; if it is a ZoomControls, it is hidden. Any exception is
            // swallowed, which leaves the map's default controls in place.
            View child = bmapView.getChildAt(1);
            if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
                if (child instanceof ImageView) {
                    ImageView img = (ImageView) child;
                    img.setImageResource(R.drawable.icon_baidu_rightup_flag);
                    //回到原有位置;
                    img.setOnClickListener(new OnClickAvoidForceListener() {
                        @Override
                        public void onClickAvoidForce(View v) {
                            // latitude and longitude are the fields last written by location() or
                            // the location listener, so before any fix this recenters on 0,0.
                            LatLng points = new LatLng(latitude, longitude);
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                                    .newLatLng(points));
                        }
                    });
                } else {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
        tv_cityName.setText(DE.getCity(getActivity()));
        //点击切换城市
        tv_cityName.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        // 加载电站列表
        stationList();
        et_seacher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves non-empty text sends a new search request scoped to the
                // current city. Clearing the box only hides the list.
                if (s.toString().length() > 0) {
                    list_search.setVisibility(View.VISIBLE);
                    searchStationList(s.toString(), selectcityid);
                } else {
                    list_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The coordinate text is "longitude,latitude", so index 0 is longitude and index 1
                // is latitude. For example, "113.0,28.1" becomes LatLng(28.1, 113.0).
                String coordinate = StringUtil.Object2String(searchdatalist.get(position).get("coordinate"));
                double longitude = Double.valueOf(coordinate.split(",")[0]);
                double atitude = Double.valueOf(coordinate.split(",")[1]);
                LatLng points = new LatLng(atitude, longitude);
                final View views = getActivity().getWindow().peekDecorView();
                if (views != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Uses the tapped row's window token, the view parameter, to hide the
                    // keyboard. The decor view is only checked for null.
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                list_search.setVisibility(View.GONE);
                // 移动
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 打开关闭电站menu
        linear_mune_content.setScrollOnclick(ib_function_open);
        // 点击查询
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Acts as a toggle. When the search panel is visible, the keyboard is dismissed
                // and both the panel and the result list become INVISIBLE, so they keep their
                // layout space; otherwise both are shown.
                if (linear_search.getVisibility() == View.VISIBLE) {
                    final View views = getActivity().getWindow().peekDecorView();
                    if (views != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(views.getWindowToken(), 0);
                    }
                    linear_search.setVisibility(View.INVISIBLE);
                    list_search.setVisibility(View.INVISIBLE);
                } else {
                    // 弹出搜索框和列表
                    linear_search.setVisibility(View.VISIBLE);
                    list_search.setVisibility(View.VISIBLE);
                }
                ib_menu.setBackgroundResource(R.drawable.style_button_menu_more);
                mode = 0;
            }
        });
        mBaiduMap = bmapView.getMap();
        // Starts at zoom 13.5, matching the default zoomLevel that onResume falls back to.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13.5f));
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_GETLOCATION);
        locationChangeReceiver = new LocationChangeReceiver();
        // Registered on the host activity and unregistered in onDestroy. Each
        // Constant.ACTION_GETLOCATION broadcast runs location(), which reads the coordinates saved
        // in DE rather than the intent's contents.
        getActivity().registerReceiver(locationChangeReceiver, intentFilter);
        // 标注气泡插件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // 获取当前点击的value值
                HashMap<String, Object> value = findMarkerC(marker);
                try {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_markerinfo, null);
                    view.getBackground().setAlpha(180);
                    // Binds six text views, but only the first five are filled below.
                    TextView textView1 = (TextView) view.findViewById(R.id.textView1), textView2 = (TextView) view
                            .findViewById(R.id.textView2), textView3 = (TextView) view.findViewById(R.id.textView3),
                            textView4 = (TextView) view.findViewById(R.id.textView4), textView5 = (TextView) view
                                    .findViewById(R.id.textView5), textView6 = (TextView) view.findViewById(R.id.textView6);
                    textView1.append(StringUtil.Object2String(value.get("stationName")));
                    // Maps "1" to normal (正常), "2" to fault (故障) and "3" to standby (待机). Any
                    // other status keeps the default normal text.
                    String status = "正常";
                    if(StringUtil.Object2String(value.get("status")).equals("1")){status="正常";}
                    else if(StringUtil.Object2String(value.get("status")).equals("2")){status="故障";}
                    else if(StringUtil.Object2String(value.get("status")).equals("3")){status="待机";}
                    textView2.append(status);
                    // Capacity is shown as raw text, while generation and irradiation go through
                    // getKeyIntValue before the unit suffix is appended.
                    textView3.append(StringUtil.Object2String(value.get("capacity")) + "KW");
                    textView4.append(StringUtil.getKeyIntValue(value.get("lifetimeGeneration")) + "KW");
                    textView5.append(StringUtil.getKeyIntValue(value.get("irradiation")) + "W/㎡");
                    ImageButton bt_showDetail = (ImageButton) view.findViewById(R.id.bt_showDetail);
                    bt_showDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 查看电站详情
                            Intent intent = new Intent(mContext, PowerStationInfoActivity.class);
                            // Passes the station id under the MaintainDetail.STATIONID key, which
                            // the detail screen reads.
                            intent.putExtra(com.cn.tallatec.activity.MaintainDetail.STATIONID,
                                    StringUtil.Object2String(value.get("stationId")));
                            startActivity(intent);
                        }
                    });
                    LatLng ll = marker.getPosition();
                    // The InfoWindow is anchored at the marker with a y offset of -130, which
                    // shifts the bubble upward so it sits above the marker icon.
                    mInfoWindow = new InfoWindow(view, ll, -130);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                } catch (Exception e) {
                    // Any failure while building the bubble is shown as a toast with the exception
                    // text instead of crashing the tap handler.
                    Toast.makeText(getActivity(), "text-->" + e.toString(), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // Tapping empty map closes any open station bubble. POI taps are left unhandled.
                mBaiduMap.hideInfoWindow();
            }
        });
        // 定位: 首次定位的结果把地图移到当前位置
        LocationClient client = ((TCGJApplication) getActivity().getApplication()).mLocClient;
        client.registerLocationListener(new MyLocationListenner());
        client.start();
    }

    /**
     * 找到当前点击的mare对应的value值
     *
     * @param markerC
     * @return
     */
    private HashMap<String, Object> findMarkerC(Marker markerC) {
        // Starts as an empty map, so a miss returns an empty map rather than null, and callers can
        // call get on the result.
        HashMap<String, Object> value = new HashMap<String, Object>();
        // 未找到，返回空的map
        for (int i = 0; i < markerCList.size(); i++) {
            // Compares by reference, not by equals, because the map SDK hands back the same Marker
            // object that addOverlay returned.
            if (markerCList.get(i).getMarker() == markerC) {
                value = markerCList.get(i).getValue();
                break;
            }
        }
        return value;
    }

    /**
     * 返回指定状态正常1，故障2，待机3
     */
    private BitmapDescriptor getOverlayTag(int status) {
        BitmapDescriptor bd;
        // Status 1 uses the normal icon and 2 the error icon. Every other value, including 3 for
        // standby, uses the exception icon.
        if (status == 1) {
            bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_normal);
        } else if (status == 2) {
            bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_error);
        } else {
            bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_exception);
        }
        return bd;
    }

    // 百度地图定位
    private void location() {
        // Takes its coordinates from the user location stored in DE, so it shows whatever was
        // saved when the location broadcast arrived.
        LogUtil.d("LocationChangeReceiver",
                DE.getUserLatitude(getActivity()) + ":" + DE.getUserLongitude(getActivity()));
        latitude = DE.getUserLatitude(getActivity());
        longitude = DE.getUserLongitude(getActivity());
        // The heading is fixed at 100 and no accuracy radius is set, unlike the listener path,
        // which passes location.getRadius().
        MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(latitude).longitude(longitude)
                .build();
        mBaiduMap.setMyLocationData(locData);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_position);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmap);
        mBaiduMap.setMyLocationConfigeration(config);
        // Counts location updates, and is incremented the same way in every location path.
        num++;
        // 第一次定位时，将地图位置移动到当前位置
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng points = new LatLng(latitude, longitude);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));
        }
    }

    /**
     * Does the same as location(), but with fixed coordinates instead of the values stored in DE.
     */
    private void testLocation() {
        float latitude = 28.191818f;
        float longitude = 113.036110f;
        MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(latitude).longitude(longitude)
                .build();
        mBaiduMap.setMyLocationData(locData);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_position);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmap);
        mBaiduMap.setMyLocationConfigeration(config);
        num++;
        // 第一次定位时，将地图位置移动到当前位置
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng points = new LatLng(latitude, longitude);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));
        }
    }

    @Override
    public void onPause() {
        if (bmapView != null) {
            bmapView.onPause();
            // Reads the zoom before pausing so that onResume can restore the level the user left.
            zoomLevel = mBaiduMap.getMapStatus().zoom;
            LogUtil.d("zoomLevel", zoomLevel + "");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (bmapView != null) {
            bmapView.onResume();
            try{
                // Turns the double into text and then into a Float. If parsing fails, it falls
                // back to the default zoom of 13.5.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(Float.valueOf(zoomLevel + "")));
            }catch (Exception e){
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13.5f));
            }
        }
        if(list_search!=null) {
            // Hides any leftover search results when the fragment returns, for example from
            // SearchActivity.
            list_search.setVisibility(View.GONE);
        }
        String userSelectCity = DE.getCity(getActivity());
        // Detects a city chosen in SearchActivity by comparing the stored city name with the
        // label. Markers are only redrawn when the two differ and the stored name is not empty.
        if(!userSelectCity.isEmpty()&& tv_cityName !=null && !userSelectCity.equals(tv_cityName.getText().toString())) {
            tv_cityName.setText(userSelectCity);
            DE.setCity(getActivity(), userSelectCity);
            // 获取城市ID
            String cityid = DE.getCityId(getActivity());
            LogUtil.d("cityidss", cityid);
            if (!StringUtil.isBlank(cityid)) {
                // For "-1", markers are redrawn for all cities, and a new request is sent only if
                // datalist is still empty, for example after a failed first load. Any other id
                // filters the already loaded datalist locally, without a network call.
                if(cityid.equals("-1")){
                    selectcityid = "-1";
                    setMarker(0, selectcityid);
                    if(datalist.size()==0) {
                        stationList();
                    }
                }else{
                    selectcityid = cityid;
                    setMarker(0, cityid);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (bmapView != null) {
            bmapView.onDestroy();
        }
        if (locationChangeReceiver != null) {
            // Matches the registerReceiver call in onActivityCreated. The null check covers a
            // fragment that was destroyed before the receiver was created.
            getActivity().unregisterReceiver(locationChangeReceiver);
        }
        super.onDestroy();
    }

    /**
     * Holds the fragment through a WeakReference so that a queued message does not keep it
     * reachable. Codes: -3 means search results are ready, 1 shows progress, -1 is a list error, 0
     * means the list loaded, 34 means update info arrived.
     */
    private static class MyHander extends Handler {
        WeakReference<FragmentPowerStation> mActivity;

        public MyHander(FragmentPowerStation activity) {
            mActivity = new WeakReference<FragmentPowerStation>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FragmentPowerStation instance = mActivity.get();
            switch (msg.what) {
                case -3:
                    instance.setSearchListView();
                    break;
                case 1:
                    // Sent by stationList only when datalist is empty, so the loading dialog
                    // appears only for the first load.
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;
                case -1: {
                    instance.base.closeProgress();
                    if (msg.obj != null) {
                        // Error text containing "server conne" is replaced by the localized
                        // connection-failure string, and other messages are shown as they are. A
                        // null obj, as sent from the catch blocks, shows no toast.
                        if (msg.obj.toString().contains("server conne")) {
                            instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
                        } else {
                            instance.base.toastShow(msg.obj.toString());
                        }
                    }
                    // Both the failure path and the success path call checkUpdate, so the update
                    // check always follows a completed station-list request.
                    instance.checkUpdate();
                    break;
                }
                case 0:// 电站列表
                {
                    instance.base.closeProgress();
                    LogUtil.d("stationList", "success-->" + instance.datalist.size());
                    // An empty successful list leaves the markers already on the map untouched.
                    // Otherwise markerCList is emptied first, so it matches the redrawn markers.
                    if (instance.datalist.size() > 0) {
                        // 全部清空
                        instance.markerCList.clear();
                        Log.d("markerCList", "##"+instance.selectcityid);
                        instance.setMarker(0,instance.selectcityid);
                    }
                    instance.checkUpdate();
                    break;
                }
                case 34: {
                    // Compares needUpdate case-insensitively to "true". Any other value, including
                    // a missing key, shows no dialog.
                    if (StringUtil.getKeyValue(instance.value.get("needUpdate")).equalsIgnoreCase("true")) {
                        instance.showUpdateDialog(true, StringUtil.getKeyValue(instance.value.get("versionDesc")),
                                StringUtil.getKeyValue(instance.value.get("versionNum")),
                                StringUtil.getKeyValue(instance.value.get("verId")));
                    }
                }
                default:
                    break;
            }
        }
    }

    private void setSearchListView() {
            // Builds only the station names, in searchdatalist order, so each row position maps
            // back to the same entry.
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < searchdatalist.size(); i++) {
                list.add(StringUtil.getKeyValue(searchdatalist.get(i).get("stationName")));
            }
            final ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.textview_listitem,
                    list);
            list_search.setAdapter(adapter);
    }

    /**
     * @param status 0为全部
     */
    private void setMarker(int status, String cityid) {
        // Removes every overlay before redrawing, so the markers on the map always reflect the
        // latest filter.
        mBaiduMap.clear();
        for (int i = 0; i < datalist.size(); i++) {
            LogUtil.d("markerCList",cityid.toString());
            // A blank id or "-1" draws matching stations from every city. Any other id draws only
            // entries whose "cityId" text equals it exactly.
            if(StringUtil.isBlank(cityid)||cityid.equals("-1")) {// 无城市ID，全部城市
                LogUtil.d("markerCList", "start....");
                // The status filter compares text. For example, status 2 matches entries whose
                // "status" reads "2", and 0 matches all entries.
                if (status == 0 || StringUtil.Object2String(datalist.get(i).get("status")).equals(status + "")) {
                    String coordinate = StringUtil.Object2String(datalist.get(i).get("coordinate"));
                    double longitude = Double.valueOf(coordinate.split(",")[0]);
                    double atitude = Double.valueOf(coordinate.split(",")[1]);
                    LatLng ll = new LatLng(atitude, longitude);
                    // The status text is parsed with Integer.valueOf, so the icon choice follows
                    // getOverlayTag's 1, 2 and other mapping.
                    BitmapDescriptor bitmap = getOverlayTag(Integer.valueOf(StringUtil.Object2String(datalist.get(i)
                            .get("status"))));
                    // Every marker gets the same z-index of 9 and is draggable.
                    OverlayOptions ooA = new MarkerOptions().position(ll).icon(bitmap).zIndex(9).draggable(true);
                    Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
                    HashMap<String, Object> map = datalist.get(i);
                    // value保存
                    markerCList.add(new MarkerC(mMarker, map));
                }
            }else{
                if(cityid.equals(StringUtil.Object2String(datalist.get(i).get("cityId")))){
                    if (status == 0 || StringUtil.Object2String(datalist.get(i).get("status")).equals(status + "")) {
                        String coordinate = StringUtil.Object2String(datalist.get(i).get("coordinate"));
                        double longitude = Double.valueOf(coordinate.split(",")[0]);
                        double atitude = Double.valueOf(coordinate.split(",")[1]);
                        LatLng ll = new LatLng(atitude, longitude);
                        BitmapDescriptor bitmap = getOverlayTag(Integer.valueOf(StringUtil.Object2String(datalist.get(i)
                                .get("status"))));
                        OverlayOptions ooA = new MarkerOptions().position(ll).icon(bitmap).zIndex(9).draggable(true);
                        Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
                        HashMap<String, Object> map = datalist.get(i);
                        // value保存
                        markerCList.add(new MarkerC(mMarker, map));
                    }
                }
            }
        }
    }

    // ******************[网络请求]******************
    /**
     * 电站列表
     */
    private synchronized void stationList() {
        // When offline, it shows a toast and returns without a request, a progress dialog or a
        // later checkUpdate.
        if (!NetworkUtil.isOnline(getActivity())) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            if (datalist.size() == 0) {
                mhandler.sendEmptyMessage(1);
            }
            String stationName = "";
            // Requests page 1 with an empty name and city "0", which is the same value
            // searchStationList sends for all cities.
            STCJApi.stationList(getActivity(), 1, stationName, "0", new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json,
                                              Map<String, Object> request_params) {
                    LogUtil.d("stationList", code + "-" + desc + "-" + data);
                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            if (StringUtil.Object2String(map.get("resultStatus"))
                                    .equals(String.valueOf(1000))) {
                                datalist.clear();
                                // Replaces the list contents in place. The callback only posts
                                // code 0, and the marker drawing happens in mhandler.
                                datalist.addAll((List<HashMap<String, Object>>) map.get("listData"));
                                mhandler.sendEmptyMessage(0);
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                                msg.what = -1;
                                mhandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = getResources().getString(R.string.hint_fail);
                            msg.what = -1;
                            mhandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // A parse or cast failure posts -1 with no obj, so no toast appears, but
                        // checkUpdate still runs.
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 电站列表 按城市级别查询 默认查询所有
     */
    private synchronized void searchStationList(String stationName, final String cityId) {
        if (!NetworkUtil.isOnline(getActivity())) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            // Converts "-1" to the server's all-cities value "0". If cityId is null, equals
            // throws, the exception is caught, and "0" is kept.
            String cityid = "0";
            try {
                if(cityId.equals("-1")) {
                    cityid = "0";
                }else{
                    cityid = cityId;
                }
            }catch (Exception e){

            }

            STCJApi.stationList(getActivity(), 1, stationName, cityid, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json,
                                              Map<String, Object> request_params) {
                    LogUtil.d("stationList", code + "-" + desc + "-" + data);
                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            if (StringUtil.Object2String(map.get("resultStatus"))
                                    .equals(String.valueOf(1000))) {
                                searchdatalist.clear();
                                searchdatalist.addAll((List<Map<String, Object>>) map.get("listData"));
                                // Code -3 makes the handler rebuild list_search from the new
                                // searchdatalist.
                                mhandler.sendEmptyMessage(-3);
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                                // Non-success responses post code -2, which has no case in
                                // MyHander's switch, so the previously shown results stay in
                                // place.
                                mhandler.sendEmptyMessage(-2);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = getResources().getString(R.string.hint_fail);
                            mhandler.sendEmptyMessage(-2);
                        }
                    } catch (Exception e) {
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }

    // ******************[内部定位监听器]******************
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d("onReceiveLocation", location + "");
            // Ignores null fixes and fixes that arrive when bmapView is not set.
            if (location == null || bmapView == null)
                return;
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            // Stores the position narrowed to float. The recenter icon set up in initView reads
            // these fields.
            FragmentPowerStation.this.latitude = (float) latitude;
            FragmentPowerStation.this.longitude = (float) longitude;
            // Unlike location(), this path includes the fix's accuracy radius, while the heading
            // is still fixed at 100.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
                    .latitude(latitude).longitude(longitude).build();
            mBaiduMap.setMyLocationData(locData);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_position);
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmap);
            mBaiduMap.setMyLocationConfigeration(config);
            num++;
            // 第一次定位时，将地图位置移动到当前位置
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng points = new LatLng(latitude, longitude);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    class LocationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no data that is read here. It only triggers a refresh from the
            // coordinates stored in DE.
            location();
        }
    }

    /**
     * Created during field initialization. The no-argument Handler binds to the Looper of the
     * thread that constructs the fragment.
     */
    private MyHander mhandler = new MyHander(this);

    //判断是否更新
    private synchronized void checkUpdate() {
        // When offline, the update check is skipped silently.
        if (NetworkUtil.isOnline(getActivity())) {
            STCJApi.updateApk(getActivity(), new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("updateApk", code + "-" + desc + "-" + data);

                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
                                // Stores the server's "data" map in the value field before posting
                                // 34, so the handler reads the fresh info.
                                value = (HashMap<String, Object>) map.get("data");
                                mhandler.sendEmptyMessage(34);
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = getResources().getString(R.string.login_hint_fail);
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 更新新版本
     */
    private void showUpdateDialog(boolean ifneedUpdate, String content, final String versionNum, final String verId) {
        // When ifneedUpdate is true, the dialog shows the new version and a download button; when
        // it is false, it shows an already-latest notice with a confirm button.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog1);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_address_location, null);
        dialog.setContentView(view);
        TextView tv_uploadContent = (TextView) view.findViewById(R.id.tv_uploadContent);
        TextView tv_versionNum = (TextView) view.findViewById(R.id.tv_versionNum);
        Button bt_upload =(Button) view.findViewById(R.id.bt_upload);
        ImageButton ib_exit =(ImageButton) view.findViewById(R.id.ib_exit);
        //版本信息
        if (ifneedUpdate) {
            tv_versionNum.setText("新版本：" + versionNum);
            tv_uploadContent.setText(content);
            bt_upload.setText("下载");
        } else {
            tv_versionNum.setText("温馨提示");
            tv_uploadContent.setText("     当前已是最新版本");
            bt_upload.setText("确认");
        }
        bt_upload.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                dialog.dismiss();
                // Only in the update case does the button start UpdateAppService. Its download URL
                // is UrlUtil.DOWNVERSION with the verId query parameter appended.
                if (ifneedUpdate) {
                    // 下载更新
                    Intent updateIntent = new Intent(getActivity(), UpdateAppService.class);
                    updateIntent.putExtra("titleId", "搜屋顶");
                    updateIntent.putExtra("downUrl",
                            UrlUtil.DOWNVERSION + "?verId=" + verId);
                    getActivity().startService(updateIntent);
                    base.toastShow("开始下载...");
                }
            }
        });
        ib_exit.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    class ListDataAdapter extends Adapter<Map<String, Object>> {
        public ListDataAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a new row only when there is no recycled view, and stores a ViewHolder in
            // its tag. Recycled rows get their holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_powerstationlist, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        private class ViewHolder {

            ImageView iv_logo;
            TextView tv_title, tv_content, tv_date, tv_num;
        }
    }

    /**
     * Links a Marker drawn on the map to the station map it was drawn from. findMarkerC reads the
     * map back when the marker is tapped.
     */
    private class MarkerC {
        private Marker marker;
        private HashMap<String, Object> value;

        /**
         * @return the marker
         */
        public Marker getMarker() {
            return marker;
        }

        /**
         * @param marker the marker to set
         */
        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        /**
         * @return the value
         */
        public HashMap<String, Object> getValue() {
            return value;
        }

        /**
         * @param value the value to set
         */
        public void setValue(HashMap<String, Object> value) {
            this.value = value;
        }

        public MarkerC(Marker marker, HashMap<String, Object> value) {
            this.marker = marker;
            this.value = value;
        }
    }
}
