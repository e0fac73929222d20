/*
 * Robolectric tests of the trace map screen, where places chosen on a map are played back while
 * the screen is recorded. pick() simulates a map tap and confirms it. The tests cover the
 * two-place minimum, the screen-capture request and the places surviving into a new activity. They
 * also cover recording started by a RecordScreenEvent and ending after three seconds with a save
 * dialog, cancelling with Back, and closing the screen when the recorder fails to start.
 */
package com.dramenix.dragonmap.ui.discover.trace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.data.event.RecordScreenEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraceMapTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /**
     * Calls the map's click listener with the point, as a tap on the map would, then confirms the
     * choice with the confirm button.
     */
    private static void pick(TraceMapActivity activity, double lat, double lng) {
        BaiduMap map = ((MapView) activity.findViewById(R.id.trace_map)).getMap();
        map.getOnMapClickListener().onMapClick(new LatLng(lat, lng));
        activity.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void recordingNeedsTwoPlacesThenAsksForTheScreen() {
        ActivityController<TraceMapActivity> controller = Robolectric.buildActivity(TraceMapActivity.class).setup();
        TraceMapActivity activity = controller.get();
        pick(activity, 39.90, 116.40);
        activity.findViewById(R.id.trace_record_button).performClick();
        // A single place is not enough to record.
        assertEquals("请至少选择两个地点", ShadowToast.getTextOfLatestToast());

        pick(activity, 31.23, 121.47);
        assertEquals("已选2个地点", ((TextView) activity.findViewById(R.id.trace_count)).getText().toString());
        activity.findViewById(R.id.trace_record_button).performClick();
        // With two places, recording starts an activity for a result with request code 1221.
        assertEquals(1221, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Answering that request as cancelled gives the refusal toast.
        activity.onActivityResult(1221, Activity.RESULT_CANCELED, null);
        assertEquals("您拒绝了权限，无法录制视频", ShadowToast.getTextOfLatestToast());
        // The controller is taken through pause, stop and destroy so the first screen is gone
        // before a new one opens.
        controller.pause().stop().destroy();

        // The places stay for the next visit.
        TraceMapActivity again = Robolectric.buildActivity(TraceMapActivity.class).setup().get();
        // The new activity shows the same count, so chosen places outlive the activity.
        assertEquals("已选2个地点", ((TextView) again.findViewById(R.id.trace_count)).getText().toString());
    }

    @Test
    public void recordedPlaybackEndsWithTheSaveDialogAndBackCancelsIt() {
        ActivityController<TraceMapActivity> controller = Robolectric.buildActivity(TraceMapActivity.class).setup();
        TraceMapActivity activity = controller.get();
        // Places kept by an earlier test are cleared first so the count starts from zero.
        activity.findViewById(R.id.trace_clear_button).performClick();
        pick(activity, 39.90, 116.40);
        pick(activity, 31.23, 121.47);

        // A successful recorder event starts playback and hides the controls.
        EventBus.getDefault().post(new RecordScreenEvent(true));
        assertTrue(activity.isRecording());
        assertFalse(activity.findViewById(R.id.trace_controls).isShown());
        // Three seconds of main-looper time are enough for playback to end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isRecording());
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        assertTrue(save.findViewById(R.id.btn_cancel).isShown());

        // A second start event begins a new run; pressing Back during it cancels recording and
        // brings the controls back.
        EventBus.getDefault().post(new RecordScreenEvent(true));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("您取消了录制视频", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.trace_controls).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void recorderThatFailsToStartClosesTheScreen() {
        ActivityController<TraceMapActivity> controller = Robolectric.buildActivity(TraceMapActivity.class, new Intent()).setup();
        // A failed start event closes the screen and shows a toast asking the user to restart the
        // app.
        EventBus.getDefault().post(new RecordScreenEvent(false));
        assertTrue(controller.get().isFinishing());
        assertEquals("录屏模块初始化失败，请重启App后再试", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
