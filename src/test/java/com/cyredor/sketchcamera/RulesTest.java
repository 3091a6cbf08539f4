/*
 * Checks the arithmetic that the camera activity and its helpers rely on, one rule per test:
 * threshold steps and their derived values, picture and sample sizes, tick counts, heading and
 * angle wrap-around, preview rotation, and ruler offsets. Each test calls the method directly and
 * compares it against worked numbers. Before each test a fresh ActivityCamera is launched through
 * the CameraDevice helper, and after it the ticks are stopped.
 */
package com.cyredor.sketchcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    private ActivityCamera activity;

    @Before
    public void setUp() {
        CameraDevice.setUp(true);
        activity = CameraDevice.launch().get();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so ticks started by one test do
        // not carry into the next.
        CameraDevice.stopTicks();
    }

    @Test
    public void thresholdStepsStayWithinTheScale() {
        // Stepping up from 87.5 by 12.5 lands exactly on 100, and stepping from 100 stays at 100,
        // so the scale is capped there.
        assertEquals(100f, activity.incrementThreshold(87.5f, 12.5f), 0f);
        assertEquals(100f, activity.incrementThreshold(100f, 12.5f), 0f);
        assertEquals(87.5f, activity.decrementThreshold(100f, 12.5f), 0f);
        // Stepping down 12.5 from 5 would reach -7.5, but the result is held at 0.
        assertEquals(0f, activity.decrementThreshold(5f, 12.5f), 0f);

        assertEquals(0.5f, activity.getValueThreshold2(true), 0f);
        assertEquals(5.0f, activity.getValueThreshold2(false), 0f);
        activity.threshold = 87.5f;
        // Changing the threshold field changes the value returned in the true case (87.5 gives
        // 1.0625, 0 gives 5.0), while the false case returned 5.0 before either change.
        assertEquals(1.0625f, activity.getValueThreshold2(true), 1e-6f);
        activity.threshold = 0f;
        assertEquals(5.0f, activity.getValueThreshold2(true), 0f);
    }

    @Test
    public void picturesAreSizedForTheScreen() {
        // No size fits the screen's area: the last one listed is taken.
        Camera.Parameters parameters = CameraDevice.camera(activity).getParameters();
        // The size list is set before the power and shutter clicks, so the size choice sees these
        // two entries.
        parameters.set("picture-size-values", "4000x3000,2000x1500");
        CameraDevice.click(activity, R.id.powerONButton);
        CameraDevice.click(activity, R.id.shutterButton);
        assertEquals(2000, parameters.getPictureSize().width);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // A 4000x3000 picture decoded for a 1080x1920 target is sampled by 2, and for a target of
        // its own size by 1.
        assertEquals(2, ActivityCamera.calculateInSampleSize(options, 1080, 1920));
        assertEquals(1, ActivityCamera.calculateInSampleSize(options, 4000, 3000));
    }

    /** The screen ticks every 20 ms: 250 ms is 12.5 ticks, counted as 13. */
    @Test
    public void tickCountsRoundUp() {
        assertEquals(13, TickThread.periodsFor(250));
        // 1000 ms is exactly 50 periods, so an exact multiple gains no extra tick.
        assertEquals(50, TickThread.periodsFor(1000));
    }

    @Test
    public void headingsAndAnglesWrapAround() {
        HeadingAverager averager = new HeadingAverager(10);
        averager.add(350);
        averager.add(10);
        // 350 and 10 average to 0 across the wrap, not the 180 that a plain mean would give.
        assertEquals(0f, averager.average(), 0f);

        assertEquals(330f, AngleUtil.normalizeAngle(-30), 0f);
        // 725 is two full turns plus 5.
        assertEquals(5f, AngleUtil.normalizeAngle(725), 0f);
        // The fraction comes first, and 0.1 between 100 and 0 gives 10.
        assertEquals(10f, AngleUtil.lerp(0.1f, 100f, 0f), 1e-5f);
    }

    @Test
    public void previewTurnsWithTheDisplay() {
        CameraHelper helper = new CameraHelper(activity);
        // With the display at its natural rotation, camera 0 turns the preview by 90 and camera 1
        // by 270.
        assertEquals(90, helper.getDisplayOrientation(activity, 0));
        assertEquals(270, helper.getDisplayOrientation(activity, 1));

        // The rotation is set on the shadow display, where the helper reads it.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, helper.getDisplayOrientation(activity, 0));
        assertEquals(0, helper.getDisplayOrientation(activity, 1));
    }

    @Test
    public void rulerPlacesPercentages() {
        activity.drawView.height = 1280;
        // layoutSizes is called after the height is set, so the offsets below are worked out from
        // 1280.
        activity.drawView.layoutSizes();
        assertEquals(160, activity.drawView.offsetForPercent(0));
        assertEquals(80, activity.drawView.offsetForPercent(25));
        // The three points lie on one line: 160 at 0 percent, falling 3.2 px per percent, so 25
        // gives 80 and 100 gives -160.
        assertEquals(-160, activity.drawView.offsetForPercent(100));
    }
}
