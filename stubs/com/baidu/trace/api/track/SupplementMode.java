// Stand-in for the Baidu Trace SDK's SupplementMode (not served): how gaps of a track are filled.
package com.baidu.trace.api.track;

public enum SupplementMode { straight }
