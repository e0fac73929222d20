// Stand-in for the Baidu Map SDK's DrivingRouteResult (not served): the answer to a route search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
