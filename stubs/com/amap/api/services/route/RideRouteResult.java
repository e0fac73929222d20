// Stand-in for AMap's search SDK RideRouteResult.
package com.amap.api.services.route;

public class RideRouteResult {
}
