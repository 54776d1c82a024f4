// Stand-in for the Baidu map SDK's Overlay (map renderer, not available here): something drawn on
// the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class Overlay {

	/** The points to draw, for MapView. */
	abstract List<LatLng> points();
}
