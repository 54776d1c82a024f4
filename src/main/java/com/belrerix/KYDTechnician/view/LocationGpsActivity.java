/*
 * Shows a map that follows the device location and draws a bicycle route from that location to a
 * destination kept in shared preferences. Each fix from the location client overwrites latitude
 * and longitude and starts a new route search. A successful result draws the route and schedules a
 * handler message that pans the map back to the current position every minute. The location client
 * runs between onStart and onStop, where pending recentre messages are also dropped. onDestroy
 * releases the map view, the last search and the SDK error receiver, while the zoom, recentre and
 * back buttons share one click handler.
 */
package com.belrerix.KYDTechnician.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.BikingRouteOverlay;
import com.belrerix.KYDTechnician.utils.SPUtils;

public class LocationGpsActivity extends Activity implements BaiduMap.OnMapClickListener, View.OnClickListener {

	private LinearLayout lin_backgps;
	// 定位相关
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	 private ImageButton imgbut_sx;
	 private ImageButton imgbut_fd;
	 private ImageButton imgbut_fw;
	/**
	 * The what code of the recentre message, used both to post it and to cancel it.
	 */
	private static int MSG_RECENTRE = 100;
	//地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyBroadcast myBroadcast;
	/**
	 * Written only by MyLocationListener and read by the route search, the recentre button and the
	 * periodic handler; both stay 0.0 until the first fix arrives.
	 */
	public double latitude;
	public double longitude;
	//路线相关
	public double getlat2;
	public double getlng2;
	com.belrerix.KYDTechnician.utils.OverlayManager routeOverlay = null;
	private RoutePlanSearch mSearch;





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSDK();
		setContentView(R.layout.activity_baidu_map_gps);
		// 位置定位
		mLocationClient = new LocationClient(getApplicationContext()); //声明locationClient类
		// The client is created and configured here but only started in onStart, so fixes arrive
		// only between onStart and onStop.
		mLocationClient.registerLocationListener(myListener);    //注册监听函数
		//初始化
		init();
		initLocation();
	}

	private void initSDK() {
		//注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		//广播接收SDK异常
		myBroadcast = new MyBroadcast();
		// Only these two actions reach MyBroadcast through this registration, and it stays
		// registered until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("network error");
		filter.addAction("permission check error");
		registerReceiver(myBroadcast, filter);
	}


	private void init() {
		mMapView = (MapView) findViewById(R.id.mapview);
		imgbut_sx = (ImageButton) findViewById(R.id.imgbut_sx);
		imgbut_fd = (ImageButton) findViewById(R.id.imgbut_fd);
		imgbut_fw = (ImageButton) findViewById(R.id.imgbut_fw);
		lin_backgps = (LinearLayout) findViewById(R.id.lin_backgps);
		lin_backgps.setOnClickListener(this);
		imgbut_fw.setOnClickListener(this);
		imgbut_fd.setOnClickListener(this);
		imgbut_sx.setOnClickListener(this);

		// 获取到BaiduMap 对象以便更好的管理地图
		mBaiduMap = mMapView.getMap();
		//放大地图
		MapStatusUpdate zoomStatusUpate = MapStatusUpdateFactory.zoomTo(19);
		mBaiduMap.setMapStatus(zoomStatusUpate);
		// 设置中心点
		MapStatusUpdate centerStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
		// No fix has arrived yet, so this centres on the default 0.0, 0.0 until a route result,
		// the recentre button or the periodic handler moves the map.
		mBaiduMap.setMapStatus(centerStatusUpdate);
		//去除自带的加号减号
		mMapView.showZoomControls(false);
	}

	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系

		option.setIsNeedAddress(true);//需要地址信息

		option.setOpenGps(true);//使用gps

		mLocationClient.setLocOption(option);
	}

	private void searchBikingRoute(){
		// 初始化搜索模块，注册事件监听；上一次的检索先释放
		if (mSearch != null) {
			mSearch.destroy();
		}
		mSearch = RoutePlanSearch.newInstance();
		BikingRoutePlanOption bikingoption = new BikingRoutePlanOption();
		// The coordinates are stored as strings, and both must be non-empty to replace the
		// destination; a non-numeric value makes parseDouble throw NumberFormatException.
		String getlat1 = (String) SPUtils.get(getApplicationContext(),"getlat1", "");
		String getlng1 = (String) SPUtils.get(getApplicationContext(),"getlng1", "");
		if (!TextUtils.isEmpty(getlat1) && !TextUtils.isEmpty(getlng1)) {
			getlat2 = Double.parseDouble(getlat1);
			getlng2 = Double.parseDouble(getlng1);
		}
		// The start point is the fix that triggered this search, in the bd09ll coordinates
		// requested in initLocation.
		LatLng slPostion = new LatLng(latitude, longitude);
		bikingoption.from(PlanNode.withLocation(slPostion));
		bikingoption.to(PlanNode.withLocation(new LatLng(getlat2,getlng2)));
		mSearch.bikingSearch(bikingoption);
		//注册监听
		mSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (myBroadcast != null) {
			unregisterReceiver(myBroadcast);
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		mBaiduMap.hideInfoWindow();  //点击地图时隐藏信息窗口
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_backgps:
				this.finish();
				break;
			case R.id.imgbut_fd:
				// Zooming in is allowed while the level is at most 20, so a step from 20 ends at
				// 21; above 20 only the toast is shown.
				if (mBaiduMap.getMapStatus().zoom <= 20) {
					MapStatusUpdateFactory.zoomIn();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
					imgbut_sx.setEnabled(true);
				} else {
					Toast.makeText(getApplicationContext(), "已经放至最大！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.imgbut_sx:
				// The zoom-out button is disabled at level 3 or lower; zooming in enables it again.
				if (mBaiduMap.getMapStatus().zoom > 3) {
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
					imgbut_sx.setEnabled(true);
				} else {
					imgbut_sx.setEnabled(false);
					Toast.makeText(getApplicationContext(), "已经缩至最小！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.imgbut_fw:
				// Animates back to the last fix while keeping the current zoom level.
				LatLng point1 = new LatLng(latitude, longitude);
				MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory.newLatLng(point1);
				mBaiduMap.animateMapStatus(mapStatusUpdate1);
				break;
			default:
				break;
		}
	}


	//进行相关监听及开启
	@Override
	protected void onStart() {
		super.onStart();
		//开启定位
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocationClient.stop();
		// Cancels pending recentre messages so the once-a-minute loop stops while the activity is
		// not visible. The loop starts again only after a later successful route result.
		handler.removeMessages(MSG_RECENTRE);
	}

	// 每分钟把地图移回当前位置
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Pans to the newest fix and posts the same message again, so a single message starts
			// a loop that repeats every 60,000 ms until onStop removes it.
			LatLng point = new LatLng(latitude, longitude);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
			handler.sendEmptyMessageDelayed(MSG_RECENTRE, 1000 * 60);
		};
	};

	// 接受sdk异常广播
	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if ("network error".equals(s)) {
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
			} else if ("permission check error".equals(s)) {
				Toast.makeText(getApplicationContext(), "key校验失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "成功显示", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 获取定位信息
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// 保存最新经纬度
			latitude = bdLocation.getLatitude();
			longitude = bdLocation.getLongitude();
			searchBikingRoute();
		}

	}

	class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
		}
		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
		}
		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {
			// Any missing or failed result shows the reload toast. A null result then stops here,
			// and only NO_ERROR draws a route.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(LocationGpsActivity.this, "初始化完毕,请再次加载", Toast.LENGTH_SHORT).show();
			}
			if (result == null) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				result.getSuggestAddrInfo();
			} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Draws only the first route line. The overlay also handles marker clicks on the
				// map, and zoomToSpan fits the view to the route before the first recentre one
				// minute later.
				BikingRouteOverlay overlay = new BikingRouteOverlay(mBaiduMap);
				routeOverlay = overlay;
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				handler.sendEmptyMessageDelayed(MSG_RECENTRE, 1000 * 60);
			}
		}
	}

}
