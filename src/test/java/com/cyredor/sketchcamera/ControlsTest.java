/*
 * Robolectric tests of the camera controls once the power is on: power, flash, camera switch, HUD
 * ruler and touch focus. setUp prepares the two-camera device, launches the screen and clicks
 * power, so each test begins with the controls shown, and the FlashCamera shadow makes the camera
 * report a flash. Checks read the open camera's parameters, the sounds played and private fields
 * reached by reflection; tearDown stops the tick threads the launches left running.
 */
package com.cyredor.sketchcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The camera controls, with the power on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControlsTest.FlashCamera.class)
public class ControlsTest {

    /** A camera with a flash: it supports the flash modes on and off. */
    @Implements(Camera.class)
    public static class FlashCamera extends ShadowCamera {
        /**
         * When the shadow's parameters carry no flash-mode-values, the key getSupportedFlashModes
         * reads, this adds on and off so the camera appears to have a flash. Values already there
         * are kept.
         */
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (parameters.get("flash-mode-values") == null) {
                parameters.set("flash-mode-values", "on,off");
            }
            return parameters;
        }
    }

    private ActivityCamera activity;

    @Before
    public void setUp() {
        CameraDevice.setUp(true);
        activity = CameraDevice.launch().get();
        CameraDevice.click(activity, R.id.powerONButton);
    }

    @After
    public void tearDown() {
        CameraDevice.stopTicks();
    }

    /**
     * The image buttons keep their on state in a private field named activated, read here by
     * reflection.
     */
    private boolean activated(int id) {
        return ReflectionHelpers.getField(activity.findViewById(id), "activated");
    }

    private String flashMode() {
        return CameraDevice.camera(activity).getParameters().getFlashMode();
    }

    /** Power on shows the controls and the ruler; off turns the flash off and hides them. */
    @Test
    public void powersTheControlsOnAndOff() {
        assertTrue(CameraDevice.played(activity, R.raw.poweron));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switchCameraButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.osdButton2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flashButton).getVisibility());
        assertTrue(activity.drawView.enabled);
        // The flash goes on first, so turning the power off can be seen to set it back to off.
        CameraDevice.click(activity, R.id.flashButton);

        CameraDevice.click(activity, R.id.powerONButton);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertTrue(CameraDevice.played(activity, R.raw.poweroff));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flashButton).getVisibility());
        assertFalse(activity.drawView.enabled);
        assertFalse(activated(R.id.powerONButton));
    }

    /** The flash button turns the flash on, then off. */
    @Test
    public void switchesTheFlash() {
        CameraDevice.click(activity, R.id.flashButton);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, flashMode());
        assertTrue(activated(R.id.flashButton));
        assertTrue(CameraDevice.played(activity, R.raw.buzz));

        CameraDevice.click(activity, R.id.flashButton);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(activated(R.id.flashButton));
    }

    /** The next camera, mirrored when in front, wrapping back to the flashed back camera. */
    @Test
    public void switchesTheCamera() {
        // The back camera's flash is turned on so that switching back can be seen to restore it.
        CameraDevice.click(activity, R.id.flashButton);
        CameraDevice.click(activity, R.id.switchCameraButton);
        // Camera ids come from CameraDevice.setUp: 0 faces back, 1 faces front.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activated(R.id.switchCameraButton));
        // The front camera is not left with the back camera's flash on.
        assertNotEquals(Camera.Parameters.FLASH_MODE_ON, flashMode());
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "imageSaver"), "renderer");
        // The front sensor at 270 degrees, mirrored.
        float[] texCoords = ReflectionHelpers.getField(renderer, "texCoords");
        // textureCoords(270, true, false) gives exactly this: with 3 turns and a left-right
        // mirror, strip corners 3, 2, 0, 1 become 2, 3, 1, 0 and pick picture corners 3, 0, 2, 1.
        assertArrayEquals(new float[] {0, 1, 0, 0, 1, 1, 1, 0}, texCoords, 0f);

        CameraDevice.click(activity, R.id.switchCameraButton);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activated(R.id.switchCameraButton));
        // A second switch wraps back to camera 0, and its flash comes back on.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, flashMode());
    }

    /** The OSD button toggles the HUD ruler. */
    @Test
    public void togglesTheRuler() {
        // The ruler is shown after power on, so one click hides it and the next shows it again.
        CameraDevice.click(activity, R.id.osdButton2);
        assertFalse(activity.drawView.osdEnabled);
        CameraDevice.click(activity, R.id.osdButton2);
        assertTrue(activity.drawView.osdEnabled);
    }

    /** A touch focuses; a focus shows the reticle for about 500 ms. */
    @Test
    public void focusesOnTouch() throws Exception {
        long now = SystemClock.uptimeMillis();
        // A single down event at (100, 100) on the activity is enough to ask the camera to focus.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        Camera camera = CameraDevice.camera(activity);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(CameraDevice.played(activity, R.raw.camerafocusing));

        // Reports a successful focus, as the camera's callback would.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(CameraDevice.played(activity, R.raw.focusbeep));
        long start = System.currentTimeMillis();
        // Waits in real time with sleeps rather than by idling the looper: up to 1 s for the
        // reticle state to become 1, then up to 2 s for it to leave 1.
        while (activity.drawView.state != 1 && System.currentTimeMillis() - start < 1000) {
            Thread.sleep(5);
        }
        assertEquals(1, activity.drawView.state);
        long shown = System.currentTimeMillis();
        while (activity.drawView.state == 1 && System.currentTimeMillis() - shown < 2000) {
            Thread.sleep(5);
        }
        long elapsed = System.currentTimeMillis() - shown;
        assertEquals(0, activity.drawView.state);
        // 400 to 1500 ms brackets the roughly 500 ms display with room for the 5 ms sleeps and
        // scheduling delays.
        assertTrue("reticle shown for " + elapsed + " ms", elapsed >= 400 && elapsed < 1500);
        // Runs whatever was posted to the main looper while the test slept.
        ShadowLooper.idleMainLooper();
    }
}
