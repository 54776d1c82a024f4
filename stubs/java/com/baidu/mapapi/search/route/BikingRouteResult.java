// Stand-in for the Baidu map SDK's BikingRouteResult (route search, not available here): a found
// cycling route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class BikingRouteResult extends SearchResult {

	private final List<BikingRouteLine> routeLines;

	BikingRouteResult(BikingRouteLine line) {
		error = ERRORNO.NO_ERROR;
		routeLines = Collections.singletonList(line);
	}

	public List<BikingRouteLine> getRouteLines() {
		return routeLines;
	}

	/** The stand-in never reports an ambiguous address, so there is nothing to suggest. */
	public Object getSuggestAddrInfo() {
		return null;
	}
}
