/*
 * Drives the compass tool end to end under Robolectric: it fakes an orientation sensor and a GPS
 * fix, and stores a height on the shared test server for the fixed point. Then it opens the tool
 * screen and reads what it shows. A sensor event sets the dial and the direction text, the fix
 * sets the degree-minute-second fields, and the server's answer sets the altitude. A second
 * location is posted on the EventBus for a place with no stored height, which brings up the
 * failure toast. Reopening the screen checks that the help tip appears only once.
 */
package com.dramenix.dragonmap.ui.discover.tool.compass;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import app.event.FinishLocationEvent;
import app.map.CoordinateConverter;
import geo.LocationInfo;
import location.LocationResult;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void headingFromTheSensorPlaceInDmsAndElevationFromTheServer() throws Exception {
        DragonServer server = ToolRun.serverAndClock();
        App app = App.getInstance();
        double lat = 29.5, lng = 106.25;
        // The height is stored under the GCJ-02 form of the point while the fix below reports
        // WGS-84, so the expected altitude needs the screen to convert the fix the same way; the
        // converter takes longitude first, and its result is read with latitude at index 1 and
        // longitude at index 0.
        double[] gcj = CoordinateConverter.wgs84ToGcj02(lng, lat);
        server.putElevation(gcj[1], gcj[0], 244.7);
        // The device: an orientation sensor and a GPS fix.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        // Fine-location permission, an enabled GPS provider and a simulated fix are all set up
        // before the screen is opened.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        FullScreenActivity screen = ToolRun.open(Tool.TOOL_ZNZ, FullScreenActivity.class);
        // The first opening shows the help tip.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_help_tip).getVisibility());

        // The first value of an orientation event is the azimuth; 44.6 is expected unchanged on
        // the dial, and in the text as the north-east sector rounded to 45.
        SensorEvent event = SensorEventBuilder.newBuilder(orientation, new float[]{44.6f, 0, 0}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        CompassView dial = screen.findViewById(R.id.compass_view);
        assertEquals(44.6f, dial.getCompassRotation(), 0.001f);
        assertEquals("东北 45°", ((TextView) screen.findViewById(R.id.text_address)).getText().toString());

        TextView latitude = screen.findViewById(R.id.txt_latitude);
        TextView altitude = screen.findViewById(R.id.txt_altitude);
        // The altitude comes from a server call, so it is polled for rather than read at once.
        // Latitude 29.5 reads as 29° and 0.5 × 60 = 30', and longitude 106.25 as 106° and 0.25 ×
        // 60 = 15'.
        ToolRun.waitFor(() -> altitude.getText().toString().equals("244.0米"));
        assertEquals("29°30'0.00\"", latitude.getText().toString());
        assertEquals("106°15'0.00\"", ((TextView) screen.findViewById(R.id.txt_longitude)).getText().toString());

        // A place the server knows no height of: the lookup fails and says so.
        Location sea = new Location(LocationManager.GPS_PROVIDER);
        sea.setLatitude(10);
        sea.setLongitude(150);
        LocationInfo info = new LocationInfo();
        info.update(new LocationResult(sea));
        // The screen also takes fixes from a FinishLocationEvent on the default EventBus; 10°N
        // 150°E has no stored height, so the failure toast is expected while the latitude field
        // still updates to 10°0'0.00".
        EventBus.getDefault().post(new FinishLocationEvent(info));
        ToolRun.waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10°0'0.00\"", latitude.getText().toString());

        // The tip is shown on the first opening only.
        screen.finish();
        // A fresh activity is built from the same intent, and the main looper is idled so that any
        // posted work that sets the tip's visibility has run before the tip is checked.
        FullScreenActivity again = org.robolectric.Robolectric.buildActivity(FullScreenActivity.class, screen.getIntent()).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.text_help_tip).getVisibility());
    }
}
