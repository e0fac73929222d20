/*
 * Tests the flashlight tool on a faked camera "0" that reports a flash unit. The button toggles
 * the torch and swaps its icon. Back, and the first tap on close, put a lit torch out without
 * leaving the screen. Leaving the screen turns the torch off and coming back lights it again. A
 * phone without the flash feature gets a toast and a button with no click listener.
 */
package com.dramenix.dragonmap.ui.discover.tool.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void torchGoesOnAndOffAndCloseFirstSwitchesItOff() {
        // Both the system feature and a registered camera are set up before the screen opens,
        // because the flash support check happens when the screen starts.
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) App.getInstance().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        FlashlightActivity screen = ToolRun.open(Tool.TOOL_SDT, FlashlightActivity.class);
        ImageView button = screen.findViewById(R.id.button_flash);

        button.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_light_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_light_off, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Back while lit only puts the light out.
        button.performClick();
        // onKeyDown returning true means back was consumed, so the screen stays open and only the
        // torch goes off.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // So does the first tap on close; the second one leaves.
        button.performClick();
        screen.findViewById(R.id.ic_close).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // The first close tap is spent putting the light out, so the screen is not finishing yet.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.ic_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTorchGoesOutWhileTheScreenIsLeftAndComesBackOnReturn() {
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) App.getInstance().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        FlashlightActivity opened = ToolRun.open(Tool.TOOL_SDT, FlashlightActivity.class);
        // A second activity is built from the first one's intent so that its lifecycle can be
        // stepped through a controller, because ToolRun.open returns an activity and not a
        // controller.
        ActivityController<FlashlightActivity> screen = Robolectric.buildActivity(FlashlightActivity.class, opened.getIntent()).setup();
        ImageView button = screen.get().findViewById(R.id.button_flash);

        button.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // Pausing and stopping puts the torch out; restart, start and resume are expected to light
        // it again with the lit icon, so the screen keeps the fact that the torch was on.
        screen.pause().stop();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        screen.restart().start().resume();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_light_on, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPhoneWithoutFlashIsTold() {
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        FlashlightActivity screen = ToolRun.open(Tool.TOOL_SDT, FlashlightActivity.class);
        assertEquals("您的手机不支持此功能!", ShadowToast.getTextOfLatestToast());
        // Without a flash the button gets no click listener, so taps on it do nothing.
        assertFalse(screen.findViewById(R.id.button_flash).hasOnClickListeners());
    }
}
