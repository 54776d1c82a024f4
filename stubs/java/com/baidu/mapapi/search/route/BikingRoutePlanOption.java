// Stand-in for the Baidu map SDK's BikingRoutePlanOption (route search, not available here): the
// start and end of a cycling route search.
package com.baidu.mapapi.search.route;

public class BikingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public BikingRoutePlanOption from(PlanNode node) {
		from = node;
		return this;
	}

	public BikingRoutePlanOption to(PlanNode node) {
		to = node;
		return this;
	}
}
