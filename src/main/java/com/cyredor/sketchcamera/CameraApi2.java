/*
 * Answers CameraHelper's camera queries straight from the android.hardware.Camera static API,
 * copying facing and mounting orientation out of Camera.CameraInfo and opening cameras by index.
 */
package com.cyredor.sketchcamera;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(9)
@SuppressWarnings("deprecation")
public class CameraApi2 implements CameraHelper.CameraApi {

	@Override
	public void fillCameraInfo(int id, CameraHelper.CameraOrientation orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		orientation.facing = info.facing;
		orientation.orientation = info.orientation;
	}
	
	@Override
	public Camera openCamera(int id) {
		return Camera.open(id);
	}
	
	@Override
	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

}
