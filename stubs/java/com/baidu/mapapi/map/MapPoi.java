// Stand-in for the Baidu map SDK's MapPoi (map renderer, not available here): a tapped point of
// interest; the stand-in has none.
package com.baidu.mapapi.map;

public class MapPoi {
}
