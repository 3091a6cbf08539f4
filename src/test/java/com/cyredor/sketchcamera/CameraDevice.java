package com.cyredor.sketchcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Robolectric device the tests run on: a back camera (id 0) and a front camera (id 1),
 * mounted storage, and CAMERA granted unless a test takes it back.
 */
final class CameraDevice {

    private static final List<ActivityCamera> LAUNCHED = new ArrayList<>();

    private CameraDevice() {
    }

    static void setUp(boolean cameraGranted) {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        ActivityCamera.readyToCapture = true;
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts ActivityCamera as the launcher does, through onCreate, onStart and onResume. */
    static ActivityController<ActivityCamera> launch() {
        ActivityController<ActivityCamera> controller =
                Robolectric.buildActivity(ActivityCamera.class).setup();
        ShadowLooper.idleMainLooper();
        LAUNCHED.add(controller.get());
        return controller;
    }

    /** Ends the tick threads of the screens a test left running. */
    static void stopTicks() {
        for (ActivityCamera activity : LAUNCHED) {
            activity.stopThread();
        }
        LAUNCHED.clear();
    }

    static void click(ActivityCamera activity, int id) {
        View button = activity.findViewById(id);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The camera that ActivityCamera holds open. */
    static Camera camera(ActivityCamera activity) {
        Object holder = ReflectionHelpers.getField(activity, "cameraHolder");
        return ReflectionHelpers.getField(holder, "camera");
    }

    static boolean played(ActivityCamera activity, int rawId) {
        return shadowOf(activity.soundPlayer.soundPool).wasResourcePlayed(rawId);
    }
}
