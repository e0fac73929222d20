// Stand-in for SmartRefreshLayout 1.x's RefreshLayout (com.scwang.smartrefresh is not on Maven
// Central). Only the members the project calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout finishRefresh(boolean success);
}
