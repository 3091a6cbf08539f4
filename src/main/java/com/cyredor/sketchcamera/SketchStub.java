/*
 * Takes a CameraSource and a face id but does nothing with either.
 */
package com.cyredor.sketchcamera;

import filter.CameraSource;

public class SketchStub {
    public SketchStub(CameraSource cameraSource) {
    }

    public void handle(int faceId) {
    }
}
