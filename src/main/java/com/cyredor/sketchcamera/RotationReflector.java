/*
 * Reads the display rotation through reflection, with ROTATION_90 as the default. The
 * Display.getRotation lookup runs once at class load and only if Camera.Parameters has
 * getSupportedPreviewSizes. If either lookup fails the method stays null, invoke then throws, and
 * the catch keeps the default.
 */
package com.cyredor.sketchcamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class RotationReflector {

	private static Method getRotationMethod;
	
	static {
		initReflection();
	}
	
	private static void initReflection() {
		try {
			// Test for the existence of this method.
			Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
			getRotationMethod = Display.class.getMethod("getRotation");
		} catch (NoSuchMethodException e) {
			// Ignore.
		}
	}
	
	public static int getRotation(Activity activity) {
		int rotation = Surface.ROTATION_90;
		
		try {
			WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Object result = getRotationMethod.invoke(display);
			if (result != null) {
				rotation = ((Integer)result).intValue();
			}
		} catch (Exception e) {
			// Ignore - just leave us with the default
		}
		
		return rotation;
	}
	
}
