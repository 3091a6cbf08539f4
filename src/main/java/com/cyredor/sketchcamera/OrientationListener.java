/*
 * Callbacks OrientationSensor uses to report angles, smoothed azimuth and light.
 */
package com.cyredor.sketchcamera;

public interface OrientationListener {
	void onOrientationChanged (double azimuth, double pitch, double roll);
	void onAzimuthChanged (float az);
	void onLightChanged (float lux);
}
