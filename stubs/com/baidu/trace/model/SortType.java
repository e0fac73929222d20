// Stand-in for the Baidu Trace SDK's SortType (not served): order of a history query's points.
package com.baidu.trace.model;

public enum SortType { asc, desc }
