// Stand-in for the Baidu map SDK's MapStatusUpdate (map renderer, not available here): a change of
// centre and/or zoom, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** null: keep the centre */
	final LatLng target;
	/** NaN: change the zoom by zoomBy */
	final float zoom;
	final float zoomBy;

	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}
}
