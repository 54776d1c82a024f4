// Stand-in for the Baidu map SDK's BikingRouteLine (route search, not available here): a route as
// the points it passes, start first and end last.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class BikingRouteLine {

	private final List<LatLng> wayPoints;

	BikingRouteLine(List<LatLng> wayPoints) {
		this.wayPoints = wayPoints;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
