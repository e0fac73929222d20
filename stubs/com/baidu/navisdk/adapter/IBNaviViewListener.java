// Stand-in for the Baidu Navi SDK's IBNaviViewListener (not served): taps on the guide view.
package com.baidu.navisdk.adapter;

public interface IBNaviViewListener {
    enum Action {ContinueNavi, OpenSetting, Exit}

    void onMainInfoPanCLick();

    void onNaviTurnClick();

    void onFullViewButtonClick(boolean isFullView);

    void onFullViewWindowClick(boolean isFullView);

    void onNaviBackClick();

    void onBottomBarClick(Action action);

    void onNaviSettingClick();

    void onRefreshBtnClick();

    void onZoomLevelChange(int level);

    void onMapClicked(double x, double y);

    void onMapMoved();

    void onFloatViewClicked();
}
