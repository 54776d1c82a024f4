// Stand-in for the Baidu map SDK's RoutePlanSearch (route search, not available here):
// bikingSearch answers later on the main looper, to the listener set by then, with one route
// going straight from the start to the end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: an answer still pending goes to no listener. */
	public void destroy() {
		listener = null;
	}

	public boolean bikingSearch(BikingRoutePlanOption option) {
		final BikingRouteResult result = new BikingRouteResult(
				new BikingRouteLine(Arrays.asList(option.from.location, option.to.location)));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onGetBikingRouteResult(result);
			}
		});
		return true;
	}
}
