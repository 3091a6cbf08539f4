/*
 * Robolectric tests of the camera screen's start-up and pause, and of its camera permission
 * prompt. Each test prepares the fake device with CameraDevice.setUp, launches ActivityCamera
 * through CameraDevice.launch, and then checks views, shadows and the activity's fields. tearDown
 * stops the tick threads of every screen launch recorded, so none outlives its test.
 */
package com.cyredor.sketchcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityCameraTest {

    @After
    public void tearDown() {
        CameraDevice.stopTicks();
    }

    /**
     * The screen's image buttons; every one of them is expected to be a MyImageView.
     */
    private static final int[] BUTTONS = {R.id.powerONButton, R.id.galleryButton, R.id.shutterButton,
            R.id.minusButton, R.id.plusButton, R.id.switchCameraButton, R.id.osdButton2, R.id.wbButton2,
            R.id.flashButton};

    /** The camera screen opens, runs and pauses. */
    @Test
    public void opensTheCameraScreen() {
        CameraDevice.setUp(true);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        // Added before launch, so the screen has an accelerometer to register on; the test then
        // watches that listener appear and go away.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<ActivityCamera> controller = CameraDevice.launch();
        ActivityCamera activity = controller.get();

        for (int id : BUTTONS) {
            assertTrue(activity.findViewById(id) instanceof MyImageView);
        }
        // Before power on, the switch, flash and OSD buttons are hidden, and the white-balance
        // button takes no space at all.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.switchCameraButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flashButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.osdButton2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wbButton2).getVisibility());
        // With CAMERA granted, launching alone opens a camera.
        assertNotNull(CameraDevice.camera(activity));
        assertTrue(activity.tickThread.isAlive());
        FrameLayout ads = activity.findViewById(R.id.ad_view_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        assertFalse(sensors.getListeners().isEmpty());
        // Pausing must unregister the sensor listeners, end the tick thread and let the camera go.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        assertFalse(activity.tickThread.isAlive());
        assertNull(CameraDevice.camera(activity));
        // A single launch and pause counts as one run in the stored preferences.
        assertEquals(1, activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .getInt("numejecuciones", 0));
    }

    /** Without CAMERA, the rationale dialog's Yes asks for it with code 2. */
    @Test
    public void asksForTheCameraPermission() {
        // CAMERA denied: the screen opens no camera and shows a rationale dialog.
        CameraDevice.setUp(false);
        ActivityCamera activity = CameraDevice.launch().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(CameraDevice.camera(activity));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the Yes click posted, so the permission request is made before the shadow is
        // read.
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }
}
