// Stand-in for the Baidu Map SDK's IBRouteGuidanceListener (not served): riding guidance events.
package com.baidu.mapapi.bikenavi.adapter;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.walknavi.model.RouteGuideKind;

/**
 * BikeNavigateHelper here only keeps this listener and never calls it, so no guidance event
 * arrives.
 */
public interface IBRouteGuidanceListener {
    void onRouteGuideIconUpdate(Drawable icon);

    void onRouteGuideKind(RouteGuideKind kind);

    void onRoadGuideTextUpdate(CharSequence text, CharSequence text2);

    void onRemainDistanceUpdate(CharSequence distance);

    void onRemainTimeUpdate(CharSequence time);

    void onGpsStatusChange(CharSequence status, Drawable drawable);

    void onRoutePlanYawing(CharSequence text, Drawable drawable);

    void onRouteFarAway(CharSequence text, Drawable drawable);

    void onReRouteComplete();

    void onArriveDest();

    void onVibrate();

    void onGetRouteDetailInfo(BikeRouteDetailInfo info);
}
