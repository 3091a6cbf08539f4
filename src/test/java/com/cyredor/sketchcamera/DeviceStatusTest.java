/*
 * Robolectric test that sensor readings reach the screen's DeviceStateMonitor and show up in the
 * status it logs. The fake sensors are added before launch so the screen registers on them; events
 * are then sent straight to the listeners. The test polls the log tag Game until a status line
 * reflects those events, then checks the monitor's fields and the line's text.
 */
package com.cyredor.sketchcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sensor events reach the HUD's monitor, which logs the device status once a second. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    @After
    public void tearDown() {
        CameraDevice.stopTicks();
    }

    @Test
    public void reportsTheDeviceStatus() throws Exception {
        CameraDevice.setUp(true);
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        int[] types = {Sensor.TYPE_LIGHT, Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER,
                Sensor.TYPE_MAGNETIC_FIELD};
        // Lying flat, with the magnetic field along the top edge and down.
        float[][] readings = {{100}, {350, 0, 0}, {0, 0, 9.81f}, {0, 30, -30}};
        // Each sensor is kept so its event can be sent from the same sensor; index i pairs
        // types[i] with readings[i]: 100 lux, azimuth 350, gravity along z, and a field along +y
        // and -z.
        Sensor[] registered = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) {
            registered[i] = ShadowSensor.newInstance(types[i]);
            sensors.addSensor(registered[i]);
        }
        ActivityCamera activity = CameraDevice.launch().get();

        for (int i = 0; i < types.length; i++) {
            sensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(registered[i], readings[i]).build(), registered[i]);
        }
        // The status is logged once a second: wait for the first one after the events.
        String status = "";
        // Up to 100 waits of 50 ms, 5 s in all. Only a line carrying the sent azimuth of 350
        // counts, so a status logged before the events can't pass.
        for (int i = 0; i < 100 && !status.contains("azimuth=350.0"); i++) {
            Thread.sleep(50);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Game");
            status = logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
        }
        assertTrue(status, status.contains("azimuth=350.0"));

        DeviceStateMonitor monitor = activity.deviceStateMonitor;
        // targetLux must equal the light reading exactly, while the Lux in the logged line is only
        // checked to be above 50.
        assertEquals(100f, monitor.targetLux, 0f);
        assertNotEquals(0f, monitor.inclination, 0f);
        // The heading the accelerometer and magnetometer give, not the pitch (0).
        assertEquals(90f, monitor.rotation, 1f);
        Matcher lux = Pattern.compile("Lux=([0-9.]+)").matcher(status);
        assertTrue(status, lux.find() && Float.parseFloat(lux.group(1)) > 50f);
        assertTrue(status, status.contains("Wifi ON"));
    }
}
