/*
 * Handles broadcasts that start or stop the car-projection session, quit or start navigation, and
 * remove a card. Each recognized action is passed to other components. Null intents and
 * unrecognized actions are ignored.
 */
package com.baidu.navisdk.ui.hicar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.navisdk.comapi.tts.TTSPlayerControl;
import com.baidu.navisdk.ui.routeguide.b_2;
import com.baidu.navisdk.ui.util.g_2;

public class HiCarBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.huawei.hicar.ACTION_HICAR_STARTED".equals(action)) {
            a.a(context).a();
            b_2.O().e(true);
        } else if ("com.huawei.hicar.ACTION_HICAR_STOPPED".equals(action)) {
            a.a(context).e();
            a.a(context).f();
            b_2.O().e(false);
        } else if ("com.baidu.BaiduMap.QUIT_NAVI".equals(action)) {
            b_2.O().I();
        } else if ("com.baidu.BaiduMap.GO_NAVI".equals(action)) {
            // When g_2.a() is true, GO_NAVI is dropped before the statistic is recorded or
            // navigation starts.
            if (g_2.a()) {
                return;
            }
            com.baidu.navisdk.util.statistic.userop.a.s().b("3.x.4");
            com.baidu.navisdk.framework.b_2.e(1);
        } else if ("com.huawei.hicar.ACTION_CARD_REMOVE".equals(action)) {
            // A missing extra gives -1. Voice output and navigation are stopped only when the id
            // matches the one returned by a.a(context).b().
            int cardId = intent.getIntExtra("cardId", -1);
            if (a.a(context).b() == cardId) {
                TTSPlayerControl.setStopVoiceOutput(true);
                TTSPlayerControl.stopVoiceTTSOutput();
                b_2.O().I();
            }
        }
    }
}
