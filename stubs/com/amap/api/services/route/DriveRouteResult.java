// Stand-in for AMap's search SDK DriveRouteResult.
package com.amap.api.services.route;

public class DriveRouteResult {
}
