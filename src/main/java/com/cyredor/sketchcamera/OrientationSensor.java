/*
 * Turns light, orientation, accelerometer and magnetometer events into OrientationListener
 * callbacks: lux, a smoothed azimuth, and heading, pitch and roll in degrees. The constructor
 * obtains the SensorManager and WifiManager. resume registers one shared SensorEventListener and
 * pause unregisters it, so no event arrives until resume is called. Accelerometer and magnetometer
 * readings are low-pass filtered into gravity and geomagnetic. Once both exist, every incoming
 * event recomputes the rotation matrix, remaps it for the display rotation and reports the angles.
 */
package com.cyredor.sketchcamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import java.util.List;

public class OrientationSensor {

	String luxText;
	float lux;
	double declination;

	float azimuth;
	float azimuthAverage;
	HeadingAverager azimuthFilter = new HeadingAverager (10);

	HeadingAverager angleXFilter = new HeadingAverager (20);
	HeadingAverager angleYFilter = new HeadingAverager (20);
	HeadingAverager angleZFilter = new HeadingAverager (20);

	private OrientationListener callback;	// A quien envio los eventos
	private Activity activity;
	/**
	 * Static, so the manager is shared by all instances and the most recently constructed one sets
	 * it.
	 */
	private static SensorManager sensorManager;
	private WifiManager wifiManager;
	private Sensor lightSensor, accelerometer, orientationSensor, magnetometer;
	private List<Sensor> sensorList;

	public OrientationSensor (Activity a, final OrientationListener listener) {
		activity = a;
		callback = listener;
		initSensors();
	}
	
	/**
	 * Configuración e inicialización de los sensores.
	 */
	void initSensors() {
		doSensorInit();
	}
	    
	    public boolean isWifiEnabled () {
	    		// Returns false when no WifiManager was obtained; otherwise true only for the
	    		// exact enabled state, so enabling counts as off.
	    		if (wifiManager != null)
	    			return (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
	    		return false;
	    }
	    
	    /**
	     * Configuración de sensores e inicialización de los objetos necesarios.
	     */
	    void doSensorInit() {
			
			// Configuro el administrador de sensores
			sensorManager = (SensorManager) activity.getSystemService( Context.SENSOR_SERVICE );
			wifiManager = (WifiManager) activity.getApplicationContext().getSystemService( Context.WIFI_SERVICE );

			// Verifico si el sensor de orientación esta disponible
			if ( (orientationSensor = sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION )) == null )
				Toast.makeText (activity.getApplicationContext(), "ORIENTATION Sensor not found", Toast.LENGTH_LONG).show();
	    }
	    
		/**
		 * Remove listeners when pausing activity
		 */
		void unregisterSensors() {
			if (OrientationSensor.sensorManager != null) {
				OrientationSensor.sensorManager.unregisterListener (listener, lightSensor);
				OrientationSensor.sensorManager.unregisterListener (listener, accelerometer);
				OrientationSensor.sensorManager.unregisterListener (listener, magnetometer);
				OrientationSensor.sensorManager.unregisterListener (listener, orientationSensor);
				// After the per-sensor removals, this drops the listener from any sensor still
				// attached, including the rotation vector sensor registered in registerSensors.
				OrientationSensor.sensorManager.unregisterListener( listener );
			}
		}
	     
		/**
		 * Exponential smoothing with factor 0.10: each call moves every output element a tenth of
		 * the way toward the input, so output 0 and input 10 gives 1.0. With no previous output,
		 * the input array itself is returned and becomes the state, so the first sample seeds the
		 * filter. Callers pass a clone so the event's own array is not kept.
		 */
		protected float[] lowPass( float[] input, float[] output ) {
			if ( output == null ) return input;
			int len = input.length;
			for ( int i=0; i<len; i++ ) 
			{
				output[i] = output[i] + 0.10f * (input[i] - output[i]);
			}
			return output;
		}

		/**
		 * gravity and geomagnetic stay null until the first accelerometer or magnetometer event;
		 * the orientation computation waits for both.
		 */
		protected float[] gravity;
		protected float[] geomagnetic;
		private float[] rotationMatrix = new float[9];
		private float[] remappedMatrix = new float[9];
		private float[] inclinationMatrix = new float[9];
		private float[] rawAccel = new float[3];
		private float[] rawMag = new float[3];
		private float[] orientation = new float[3];
		
		public void pause () {
			unregisterSensors();
		}
		
		public void resume () {
			registerSensors();
		}
		
	    /**
	     * Configuración de los canales para sensores, y de los respectivos listenrers, o futuros eventos
	     */
		void registerSensors() {

            if (OrientationSensor.sensorManager != null) {
				// Sensors are looked up again on each resume, taking the first one of each type.
				sensorList = OrientationSensor.sensorManager.getSensorList (Sensor.TYPE_ACCELEROMETER);
				if (sensorList.size() > 0)
					accelerometer = sensorList.get (0);
				sensorList = OrientationSensor.sensorManager.getSensorList (Sensor.TYPE_MAGNETIC_FIELD);
				if (sensorList.size() > 0)
					magnetometer = sensorList.get (0);
				sensorList = OrientationSensor.sensorManager.getSensorList (Sensor.TYPE_LIGHT);
				if (sensorList.size() > 0)
					lightSensor = sensorList.get (0);

                OrientationSensor.sensorManager.registerListener (listener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                OrientationSensor.sensorManager.registerListener (listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                OrientationSensor.sensorManager.registerListener (listener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
                OrientationSensor.sensorManager.registerListener(listener, OrientationSensor.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
            }

			if ( orientationSensor != null )
			{
				// Obtengo acceso al canal del sensor de orientación
		     	// Relaciono el evento con la clase de callback
		        sensorManager.registerListener( listener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL );
			}

		}
		
	    /**
	     * Listener principad, para capturar eventos de los sensores, y convertirlos en sucesos interpretables
	     */
		private SensorEventListener listener = new SensorEventListener() {
			public void onAccuracyChanged(Sensor s, int accuracy) {}

			@Override
			public void onSensorChanged(SensorEvent e) {
			    // Light and orientation events are handled here; the accelerometer and
			    // magnetometer chain below is checked for every event.
			    if (e.sensor.getType () == Sensor.TYPE_LIGHT) {
			        lux = e.values[0];
			        luxText = "Lux=" + lux;
			        callback.onLightChanged (lux);
			    } else if (e.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			    	azimuth = e.values[0];
					azimuthFilter.add(azimuth);
					// Only the value averaged through azimuthFilter reaches the listener, not the
					// raw reading.
					azimuthAverage = azimuthFilter.average();
					Log.d("Sensores", "azimuth=" + azimuth + " , azimuthAverage=" + azimuthAverage);
					callback.onAzimuthChanged(azimuthAverage);
				}

				// Evento disparado por el cambio el acelerometro
				if(e.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				{
					gravity = lowPass( e.values.clone(), gravity );
					// rawAccel and rawMag keep the unfiltered readings next to the smoothed ones.
					rawAccel[0] = e.values[0];
					rawAccel[1] = e.values[1];
					rawAccel[2] = e.values[2];
				}
				else if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				{
					geomagnetic = lowPass( e.values.clone(), geomagnetic );					
					rawMag[0] = e.values[0];
					rawMag[1] = e.values[1];
					rawMag[2] = e.values[2];
				}

				// This block does not check the event type, so once both vectors are set, light
				// and orientation events also trigger a recomputation.
				if(gravity != null && geomagnetic != null)
				{
					SensorManager.getRotationMatrix (rotationMatrix, inclinationMatrix, gravity, geomagnetic);

						final int rotation = RotationReflector.getRotation(activity);
				        // In ROTATION_90 the X axis is kept and Z inverted; any other rotation
				        // uses Y with inverted Z, filling remappedMatrix for getOrientation.
				        if ( rotation == Surface.ROTATION_90 )
				            SensorManager.remapCoordinateSystem (rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, remappedMatrix);
				        else
				            SensorManager.remapCoordinateSystem (rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, remappedMatrix);
						
				        // Get the values for the current position (of the sensors)
				        SensorManager.getOrientation( remappedMatrix, orientation );

				        float magneticHeading = orientation[0];
						// Net pitch is the negated orientation pitch in degrees: for -π/4 radians,
						// -45 plus 90 gives 45, then -(45 - 90) gives 45.
						double pitchAngle = 180 * orientation[1]/Math.PI;
						pitchAngle = 90 + pitchAngle;
						double rollAngle = 180 * orientation[2]/Math.PI;
						pitchAngle = - ( (float) pitchAngle - 90 );
						pitchAngle = wrapAngle ( (float) pitchAngle );
						// Roll is shifted by -180 and wrapped once: 30 degrees gives -150, while
						// -60 gives -240, which wraps to 120.
						rollAngle = (float) rollAngle - 180;
						rollAngle = wrapAngle( (float) rollAngle );

						// Heading is converted from radians to degrees and offset by declination.
						callback.onOrientationChanged (180 * magneticHeading / Math.PI + declination, pitchAngle, rollAngle);
				}

			} //onSensorChanged

		};

	    /**
	     * Adds 360 only below -180; values above 180 are returned unchanged.
	     */
	    float wrapAngle (float angle) {
	        if ( angle < -180.0 )
	            angle += 360.0;
	        return angle;
	    }
}
