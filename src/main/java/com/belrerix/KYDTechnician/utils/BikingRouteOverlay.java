/*
 * Supplies the overlays for one riding route: the route's way points as a line, plus markers on
 * the first and last point. Nothing is drawn until setData gives a route.
 */
package com.belrerix.KYDTechnician.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行路线: 一条路线加起点和终点两个标记
 */
public class BikingRouteOverlay extends OverlayManager {

	private BikingRouteLine mRouteLine;

	public BikingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(BikingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return options;
		}
		List<LatLng> points = mRouteLine.getWayPoints();
		options.add(new PolylineOptions().points(points));
		// With one way point, both markers sit on the same spot; an empty list makes get(0) throw.
		options.add(new MarkerOptions().position(points.get(0)));// 起点
		options.add(new MarkerOptions().position(points.get(points.size() - 1)));// 终点
		return options;
	}
}
