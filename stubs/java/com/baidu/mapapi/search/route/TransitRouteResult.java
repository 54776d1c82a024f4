// Stand-in for the Baidu map SDK's TransitRouteResult (route search, not available here): only
// named by the listener interface; never produced.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
