// Stand-in for the Baidu map SDK's Marker (map renderer, not available here): a marked point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Marker extends Overlay {

	private final LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	@Override
	List<LatLng> points() {
		return Collections.singletonList(position);
	}
}
