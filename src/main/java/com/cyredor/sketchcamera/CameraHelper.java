/*
 * Picks a camera backend once at construction, by API level, and routes camera count, info and
 * open calls through it. getDisplayOrientation combines the display's current rotation with the
 * backend's facing and mounting angle to get the clockwise preview rotation, so its result depends
 * on which backend was picked.
 */
package com.cyredor.sketchcamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

@SuppressWarnings("deprecation")
public class CameraHelper {
	
	public interface CameraApi {
		void fillCameraInfo(int id, CameraOrientation orientation);
		Camera openCamera(int id);
		int getCameraCount();
	}

	private final CameraApi impl;
	
	public static class CameraOrientation {
		public int facing;
		public int orientation;
	}
	
	public CameraHelper(Context context) {
		// At GINGERBREAD (API 9) or higher the per-id Camera API is used; below it LegacyCameraApi
		// answers with fixed values and ignores the id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			this.impl = new CameraApi2();
		} else {
			this.impl = new LegacyCameraApi(context);
		}
	}
	
	public void readCameraInfo(int cameraId, CameraOrientation outOrientation) {
		impl.fillCameraInfo(cameraId, outOrientation);
	}
	
	public int getCameraCount() {
		return impl.getCameraCount();
	}
	
	/**
     * Given the device orientation and Activity#getWindowManager(), determines
     * the destination video surface rotation.
     * 
     * @param activity
     * @param cameraId
     * @return The clockwise rotation angles to apply to the video surface to make it right side up.
     */
    public int getDisplayOrientation(Activity activity, int cameraId) {
    	int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
        	case Surface.ROTATION_0: degrees = 0; break;
        	case Surface.ROTATION_90: degrees = 90; break;
        	case Surface.ROTATION_180: degrees = 180; break;
        	case Surface.ROTATION_270: degrees = 270; break;
        }

        CameraHelper.CameraOrientation ci = new CameraHelper.CameraOrientation();
        readCameraInfo(cameraId, ci);
        
        int result;
        if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras add the display angle, e.g. sensor 270 with the display at 90 gives
            // (270+90)%360 = 0.
            result = (ci.orientation + degrees) % 360;
        } else {  // back-facing
            // Back cameras subtract it, and the +360 keeps the operand non-negative, e.g. sensor
            // 90 with the display at 270 gives (90-270+360)%360 = 180.
            result = (ci.orientation - degrees + 360) % 360;
        }

        return result;
    }
    
    public Camera openCamera(int id) {
    	return impl.openCamera(id);
    }
	
}
