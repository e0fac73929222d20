// Stand-in for the Baidu Trace SDK's SupplementContent (not served): what a filled gap returns.
package com.baidu.trace.api.track;

public enum SupplementContent { distance_and_points }
