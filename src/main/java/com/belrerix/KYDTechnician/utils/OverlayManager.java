/*
 * Base for a set of map overlays. Subclasses list their options, and addToMap adds each one to the
 * map and keeps the overlay it returns. zoomToSpan fits the camera to the points of those kept
 * overlays, so it does nothing until addToMap has run.
 */
package com.belrerix.KYDTechnician.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 把一组覆盖物加到地图上, 并能把地图缩放到正好看见它们
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected BaiduMap mBaiduMap;
	private List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** 要加到地图上的覆盖物 */
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		for (OverlayOptions option : getOverlayOptions()) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	/**
	 * 缩放地图到能看见所有覆盖物: 中心放在它们的中点, 级别让最大跨度约占256像素(0级时256像素为全球360度)
	 */
	public void zoomToSpan() {
		if (mOverlayList.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (Overlay overlay : mOverlayList) {
			// A marker adds its single position; any other overlay is treated as a polyline and
			// adds all its points.
			List<LatLng> points = overlay instanceof Marker
					? Collections.singletonList(((Marker) overlay).getPosition())
					: ((Polyline) overlay).getPoints();
			for (LatLng p : points) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
		}
		// 跨度为0(起点终点重合)时级别很大, 由地图限制到它的最大级别
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
		// The zoom is log2 of 360 divided by the span: a span of 0.1 degrees gives log2 of 3600,
		// about 11.8.
		float zoom = (float) (Math.log(360 / span) / Math.log(2));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
	}

	/** 点中自己的标记时返回true(已处理) */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only markers added through this manager count as handled.
		return mOverlayList.contains(marker);
	}
}
