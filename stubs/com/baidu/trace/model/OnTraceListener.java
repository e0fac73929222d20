// Stand-in for the Baidu Trace SDK's OnTraceListener (not served): answers of the trace service.
package com.baidu.trace.model;

public interface OnTraceListener {
    void onStartTraceCallback(int status, String message);

    void onStopTraceCallback(int status, String message);

    void onStartGatherCallback(int status, String message);

    void onStopGatherCallback(int status, String message);
}
