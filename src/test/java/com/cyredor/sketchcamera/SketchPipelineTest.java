/*
 * Drives the camera activity end to end under Robolectric: a preview frame goes through the
 * threshold filter to the renderer, the shutter produces a saved sketch photo, a camera that will
 * not open leaves the shutter usable, and the plus and minus buttons change the filter's strength.
 * The JpegCamera shadow replaces Camera for every test here. It returns a JPEG the test builds in
 * place of a real capture, and can be made to fail on open. Each test launches a fresh activity,
 * and tearDown resets the static state shared between tests.
 */
package com.cyredor.sketchcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The live sketch preview, the sketch photo and the sketch strength. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SketchPipelineTest.JpegCamera.class)
public class SketchPipelineTest {

    @After
    public void tearDown() {
        CameraDevice.stopTicks();
        // busy is static, so it must be cleared here or the next test's camera would also fail to
        // open.
        JpegCamera.busy = false;
    }

    /** A camera whose takePicture hands over the JPEG that the test made; busy, it fails to open. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set by a test before the shutter is pressed; takePicture passes these bytes to the JPEG
         * callback as they are.
         */
        static byte[] jpeg;
        static boolean busy;
        /**
         * The Camera instance this shadow stands for, passed back in the callback just as a real
         * capture would pass it.
         */
        @RealObject
        Camera real;

        @Implementation
        protected static Camera open(int cameraId) {
            // With busy set, open throws instead of returning a camera, so the launched activity
            // ends up holding none.
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            // Only the JPEG callback is called, at once on the calling thread; the shutter and raw
            // callbacks are ignored.
            jpegCallback.onPictureTaken(jpeg, real);
        }
    }

    private ActivityCamera activity;

    @Before
    public void setUp() {
        CameraDevice.setUp(true);
        activity = CameraDevice.launch().get();
    }

    /** A preview frame becomes the sketch that the renderer draws next, turned by 90. */
    @Test
    public void previewFramesBecomeTheDrawnSketch() {
        // A 640x480 frame in the YUV 4:2:0 layout: 640*480 luma bytes followed by half as many
        // chroma bytes, all zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            // Only luma is written: the right half of every row becomes 255 and the left half
            // stays 0, giving one vertical edge at x 320.
            for (int x = 320; x < 640; x++) {
                frame[y * 640 + x] = (byte) 255;
            }
        }
        shadowOf(CameraDevice.camera(activity)).invokePreviewCallback(frame);

        // The renderer sits inside the activity's imageSaver and is private, so it is reached by
        // reflection.
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "imageSaver"), "renderer");
        byte[] drawn = ReflectionHelpers.callInstanceMethod(renderer, "nextSketch");
        byte[] expected = new byte[640 * 480];
        // The expected sketch is produced by the same filter on the same frame, with one output
        // byte per pixel and no chroma.
        activity.thresholdModel.filter(frame, 640, 480, expected);
        assertArrayEquals(expected, drawn);
        // The pixel on the edge comes out black (0), while a flat pixel far from it comes out
        // white (255).
        assertEquals(0, drawn[240 * 640 + 320] & 0xff);
        assertEquals(255, drawn[240 * 640 + 100] & 0xff);
        // The back camera's sensor sits at 90 degrees: the picture's bottom left shows top left.
        float[] texCoords = ReflectionHelpers.getField(renderer, "texCoords");
        assertArrayEquals(new float[] {1, 1, 1, 0, 0, 1, 0, 0}, texCoords, 0f);
    }

    /** The shutter saves the photo's sketch as Pictures/Sketch_Camera/<14 digits>.jpg. */
    @Test
    public void takesASketchPhoto() throws Exception {
        // A white 200x100 picture with a 40x40 black square spanning x 80 to 120 and y 30 to 70,
        // saved as a quality-100 JPEG.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(picture).drawRect(80, 30, 120, 70, black);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();
        Camera.Parameters parameters = CameraDevice.camera(activity).getParameters();
        // 320x470 and 470x320 both have an area of 150400, and the order of the list decides which
        // of them is taken.
        parameters.set("picture-size-values", "4000x3000,320x470,470x320,200x100");

        CameraDevice.click(activity, R.id.powerONButton);
        CameraDevice.click(activity, R.id.shutterButton);
        // Polls for up to 250 rounds of 20 ms (5 s), idling the main looper each round so posted
        // work can run, and stops as soon as capture is ready again.
        for (int i = 0; i < 250 && !ActivityCamera.readyToCapture; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // The largest size within the screen's area (320x470), the first of equal areas.
        assertEquals(320, parameters.getPictureSize().width);
        assertEquals(470, parameters.getPictureSize().height);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Sketch_Camera").listFiles();
        // Exactly one photo was written.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{14}\\.jpg"));
        // Turned by 90 degrees: 100 wide, 200 high, the square's sides at x 30 and 70.
        Bitmap sketch = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(100, sketch.getWidth());
        // A pixel on the square's side is dark, while one inside the square and one in the
        // background are both light: the sketch keeps edges, not filled areas.
        assertTrue(Color.red(sketch.getPixel(30, 100)) < 60);
        assertTrue(Color.red(sketch.getPixel(50, 100)) > 200);
        assertTrue(Color.red(sketch.getPixel(10, 20)) > 200);
        assertTrue(CameraDevice.played(activity, R.raw.camera_shutter));
        // Once the photo is saved, the shutter is ready for another capture.
        assertTrue(ActivityCamera.readyToCapture);
    }

    /** A camera that another app holds shows no preview, and the shutter stays ready. */
    @Test
    public void aBusyCameraLeavesTheShutterReady() {
        // The flag is set before launch, so the activity's own attempt to open the camera throws.
        JpegCamera.busy = true;
        ActivityCamera busy = CameraDevice.launch().get();
        assertNull(CameraDevice.camera(busy));

        CameraDevice.click(busy, R.id.powerONButton);
        CameraDevice.click(busy, R.id.shutterButton);
        // Pressing power and shutter with no camera must not leave capture blocked.
        assertTrue(ActivityCamera.readyToCapture);
    }

    /** Plus makes the sketch darker; minus at the start only clicks. */
    @Test
    public void plusAndMinusSetTheSketchStrength() {
        // A 3x3 image in which columns 0 and 1 hold 100 and column 2 holds 140, a weak edge whose
        // darkness depends on the strength.
        byte[] softEdge = new byte[9];
        for (int i = 0; i < 9; i++) {
            softEdge[i] = (byte) (i % 3 == 2 ? 140 : 100);
        }
        byte[] before = new byte[9];
        // The baseline output at the starting strength, taken before any button press.
        activity.thresholdModel.filter(softEdge, 3, 3, before);
        CameraDevice.click(activity, R.id.powerONButton);

        CameraDevice.click(activity, R.id.minusButton);
        assertTrue(CameraDevice.played(activity, R.raw.clickbutton));
        // Pitch stays at 0 and the filter output is unchanged, so minus at the lowest strength
        // only plays the click.
        assertEquals(0f, activity.drawView.pitch, 0f);
        byte[] unchanged = new byte[9];
        activity.thresholdModel.filter(softEdge, 3, 3, unchanged);
        assertArrayEquals(before, unchanged);

        CameraDevice.click(activity, R.id.plusButton);
        // One plus press raises the pitch by one 12.5 step and darkens the centre pixel next to
        // the edge.
        assertEquals(12.5f, activity.drawView.pitch, 0f);
        byte[] after = new byte[9];
        activity.thresholdModel.filter(softEdge, 3, 3, after);
        assertTrue((after[4] & 0xff) < (before[4] & 0xff));
        assertTrue(CameraDevice.played(activity, R.raw.up));
    }
}
