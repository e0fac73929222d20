// Stand-in for AMap's search SDK WalkRouteResult.
package com.amap.api.services.route;

public class WalkRouteResult {
}
