/*
 * Robolectric tests of the compass camera tool. The first test registers a shadow orientation
 * sensor before the screen opens so the activity's listener can attach to it. It then pushes
 * headings and checks the readout and the dial rotation, swaps the dial image through the chooser
 * and an EventBus post, and moves the alpha and scale sliders before resetting them. The second
 * test makes the preview surface available to trigger the camera permission request, then denies
 * it and expects a toast.
 */
package com.dramenix.dragonmap.ui.discover.tool.lpxj;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.gossip.GossipImage;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;
import com.dramenix.dragonmap.ui.home.source.tool.gossip.GossipSwitchActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.event.GossipImageHolder;
import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LpxjTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void dialTurnsWithTheSensorAndFollowsTheChosenImageAndSliders() {
        SensorManager sensors = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The sensor is added before the screen opens; otherwise the screen would find no
        // orientation sensor to listen to.
        shadowOf(sensors).addSensor(orientation);
        LpxjActivity screen = ToolRun.open(Tool.TOOL_LPXJ, LpxjActivity.class);
        CompassOverlayView overlay = screen.findViewById(R.id.cl_overlay);
        ImageView dial = overlay.getImageView();
        // The dial starts with the first gossip image.
        assertEquals(R.drawable.ic_gossip_1, shadowOf(dial.getDrawable()).getCreatedFromResId());

        TextView heading = screen.findViewById(R.id.tv_orientation);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{30f, 0, 0}).build());
        // A heading of 30° gives a facing of 30° and a sitting of 30 + 180 = 210°; the dial turns
        // the opposite way, to 360 - 30 = 330°.
        assertEquals("坐度: 210°  立向: 30°", heading.getText().toString());
        assertEquals(330f, dial.getRotation(), 0.001f);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{359.6f, 0, 0}).build());
        // 359.6° rounds to 360, which wraps to 0, so the sitting reads 180.
        assertEquals("坐度: 180°  立向: 0°", heading.getText().toString());

        // Another dial chosen in the gossip chooser (opened by the switch button).
        screen.findViewById(R.id.iv_switch).performClick();
        assertEquals(GossipSwitchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The chooser reports its pick as a GossipImageHolder event, and the screen applies that
        // image to the dial.
        EventBus.getDefault().post(new GossipImageHolder(new GossipImage(R.drawable.ic_gossip_2)));
        assertEquals(R.drawable.ic_gossip_2, shadowOf(dial.getDrawable()).getCreatedFromResId());

        ((SeekBar) screen.findViewById(R.id.sb_alpha)).setProgress(40);
        ((SeekBar) screen.findViewById(R.id.sb_scale)).setProgress(150);
        // Alpha progress 40 gives 0.4 and scale progress 150 gives 1.5 on the whole overlay, so
        // progress counts hundredths.
        assertEquals(0.4f, dial.getAlpha(), 0.001f);
        assertEquals(1.5f, overlay.getScaleX(), 0.001f);
        // Reset returns both the overlay scale and the dial alpha to 1.
        screen.findViewById(R.id.iv_reset).performClick();
        assertEquals(1f, overlay.getScaleX(), 0.001f);
        assertEquals(1f, dial.getAlpha(), 0.001f);
    }

    @Test
    public void refusedCameraSaysTheToolCannotRun() {
        LpxjActivity screen = ToolRun.open(Tool.TOOL_LPXJ, LpxjActivity.class);
        TextureView preview = screen.findViewById(R.id.textureView);
        // A 720×1280 surface becoming available is what triggers the camera permission request.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered with request code 4097 and a single denied camera grant.
        screen.onRequestPermissionsResult(4097, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未授予相机权限，无法使用罗盘相机", ShadowToast.getTextOfLatestToast());
    }
}
