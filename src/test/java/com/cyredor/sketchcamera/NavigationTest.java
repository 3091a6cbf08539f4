/*
 * Robolectric tests of leaving the camera screen: the gallery button, the gallery grid of saved
 * sketches, back with its interstitial, and the rating prompt. Every test prepares the device with
 * camera access and mounted storage, and native graphics make Bitmap compression and decoding
 * real, so the JPEGs written here can be decoded for the grid. Started activities are read from
 * the shadows' started intents, and tearDown ends the tick threads of any camera screens launched.
 */
package com.cyredor.sketchcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.example.splashscreen.InterstitialAdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The gallery, back and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {

    @After
    public void tearDown() {
        CameraDevice.stopTicks();
    }

    @Before
    public void setUp() {
        CameraDevice.setUp(true);
    }

    /** The gallery button shows the interstitial, then asks to view images. */
    @Test
    public void opensTheGallery() {
        ActivityCamera activity = CameraDevice.launch().get();
        CameraDevice.click(activity, R.id.galleryButton);

        assertTrue(CameraDevice.played(activity, R.raw.clickbutton));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(GalleryActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /** The grid shows each saved sketch with its name; a tap views that file. */
    @Test
    public void browsesSavedSketches() throws Exception {
        // Two blank 300 x 200 JPEGs go into Pictures/Sketch_Camera, the folder the gallery is
        // expected to list.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Sketch_Camera");
        folder.mkdirs();
        for (String name : new String[] {"20260101120000.jpg", "20260101120001.jpg"}) {
            try (OutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setType("image/*");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();

        GridView grid = gallery.findViewById(R.id.gridView);
        // One grid cell per file. The test fixes no order, so the cell's name only has to match
        // one of the two file names.
        assertEquals(2, grid.getChildCount());
        String name = ((TextView) grid.getChildAt(1).findViewById(R.id.text)).getText().toString();
        assertTrue(name.matches("2026010112000[01]\\.jpg"));
        ImageView image = grid.getChildAt(1).findViewById(R.id.image);
        assertNotNull(image.getDrawable());

        // Tapping cell 1 must open that cell's file by its file URI.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("image/*", opened.getType());
        assertEquals(Uri.fromFile(new File(folder, name)), opened.getData());

        // Without storage the grid opens empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        gallery = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        // A gallery built after storage is unmounted lists no files.
        assertEquals(0, ((GridView) gallery.findViewById(R.id.gridView)).getCount());
    }

    /** Back shows the interstitial, and the screen closes when it closes. */
    @Test
    public void leavesWithBack() {
        ActivityCamera activity = CameraDevice.launch().get();
        // The ad stays open until the test closes it.
        ActivityCamera.adManager.setListener(new InterstitialAdManager.AdListener() {
            @Override public void onGalleryOrExit() {
            }

            @Override public void onAdOpened() {
            }
        });
        // With the no-op listener in place, back only marks exitOnClose and leaves the screen
        // open.
        activity.onBackPressed();
        assertTrue(activity.exitOnClose);
        assertFalse(activity.isFinishing());

        // Stands in for the ad closing; with exitOnClose set, the screen finishes.
        activity.onGalleryOrExit();
        assertTrue(activity.isFinishing());
    }

    /** Every third run, not yet rated, asks for a rating; Yes opens the store page. */
    @Test
    public void promptsForARatingOnTheThirdRun() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // The count starts at 1 and unrated, so the next launch is run 2 and the one after it run
        // 3.
        preferences.edit().putInt("numejecuciones", 1).putBoolean("evaluada", false).commit();
        // Run 2 ends with no dialog.
        CameraDevice.launch().pause();
        assertNull(ShadowAlertDialog.getLatestDialog());

        ActivityController<ActivityCamera> controller = CameraDevice.launch();
        // Run 3 shows the rating dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(controller.get()).getNextStartedActivity();
        // Yes opens the store page for this package through a market URI.
        assertEquals(Uri.parse("market://details?id=com.cyredor.sketchcamera"), market.getData());
        controller.pause();
        assertTrue(preferences.getBoolean("evaluada", false));
        // After run 3 is paused, evaluada is true and the stored run count is 3.
        assertEquals(3, preferences.getInt("numejecuciones", 0));
    }
}
