/*
 * Serves CameraHelper's queries below API 9. Every id is reported as a back camera mounted at 90
 * degrees, and opening ignores the id and uses the default camera. The count is 1 or 0 depending
 * on whether the device declares a camera feature.
 */
package com.cyredor.sketchcamera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class LegacyCameraApi implements CameraHelper.CameraApi {
	
	private final Context context;
	
	public LegacyCameraApi(Context context) {
		this.context = context;
	}

	private boolean hasCameraFeature() {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	@Override
	public void fillCameraInfo(int id, CameraHelper.CameraOrientation orientation) {
		orientation.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		orientation.orientation = 90;
	}

	@Override
	public Camera openCamera(int id) {		
		return Camera.open();
	}

	@Override
	public int getCameraCount() {
		if (hasCameraFeature()) {
			return 1;
		} else {
			return 0;
		}
	}

}
