// Stand-in for the Baidu Map SDK's IWRouteGuidanceListener (not served): walking guidance events.
package com.baidu.mapapi.walknavi.adapter;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.baidu.mapapi.walknavi.model.RouteGuideKind;

public interface IWRouteGuidanceListener {
    void onRouteGuideIconUpdate(Drawable icon);

    void onRouteGuideKind(RouteGuideKind kind);

    void onRoadGuideTextUpdate(CharSequence text, CharSequence text2);

    void onRemainDistanceUpdate(CharSequence distance);

    void onRemainTimeUpdate(CharSequence time);

    void onGpsStatusChange(CharSequence status, Drawable drawable);

    void onRouteFarAway(CharSequence text, Drawable drawable);

    void onRoutePlanYawing(CharSequence text, Drawable drawable);

    void onReRouteComplete();

    void onArriveDest();

    void onIndoorEnd(Message message);

    void onFinalEnd(Message message);

    void onVibrate();
}
