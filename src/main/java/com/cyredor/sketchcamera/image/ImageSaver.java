package com.cyredor.sketchcamera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import filter.CameraSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs pictures through the CameraSource: live preview frames into the GL view, and taken photos
 * into JPEG files.
 */
@SuppressWarnings("deprecation")
public class ImageSaver {

    public interface SaveCallback {
        void onSaved(Uri uri);
    }

    /** The texture name of the preview target. The camera needs one, but nothing samples it. */
    private static final int PREVIEW_TEXTURE_NAME = 1;

    private final CameraSource cameraSource;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final SketchRenderer renderer;
    private SurfaceTexture previewTexture;

    public ImageSaver(Context context, CameraSource cameraSource) {
        this.cameraSource = cameraSource;
        this.renderer = new SketchRenderer(cameraSource);
    }

    /**
     * Makes the view draw the latest sketched preview frame, continuously.
     */
    public void attachView(GLSurfaceView view) {
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Takes over the opened camera's preview: each NV21 frame's luminance plane goes to the
     * renderer, which draws its sketch rotated by degrees and mirrored per the flags.
     */
    public void configure(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        renderer.setTransform(degrees, flipHorizontal, flipVertical);
        try {
            if (previewTexture == null) {
                previewTexture = new SurfaceTexture(PREVIEW_TEXTURE_NAME);
            }
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Log.e("ImageSaver", "No preview target", e);
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // NV21 starts with the full luminance plane; the sketch needs nothing else.
                renderer.setFrame(data, width, height);
            }
        });
        camera.startPreview();
    }

    /**
     * Off the UI thread, writes the bitmap's sketch as JPEG to Pictures/folderName/fileName, then
     * calls back on the UI thread.
     */
    public void save(final Bitmap bitmap, final String folderName, final String fileName,
                     final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), folderName);
                folder.mkdirs();
                File file = new File(folder, fileName);
                Bitmap sketch = sketch(bitmap);
                try (OutputStream out = new FileOutputStream(file)) {
                    sketch.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    Log.e("ImageSaver", "Could not write " + file, e);
                }
                sketch.recycle();
                final Uri uri = Uri.fromFile(file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSaved(uri);
                    }
                });
            }
        }, "ImageSaver").start();
    }

    /**
     * The sketch of a picture, as an opaque grey bitmap of the same size.
     */
    Bitmap sketch(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            luminance[i] = (byte) ((299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000);
        }
        byte[] grey = new byte[pixels.length];
        cameraSource.filter(luminance, width, height, grey);
        for (int i = 0; i < pixels.length; i++) {
            int v = grey[i] & 0xff;
            pixels[i] = 0xff000000 | (v << 16) | (v << 8) | v;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
