/*
 * Collects readings pushed in through the orientation and light callbacks, then on each tick
 * smooths the light value, refreshes the date and feeds the latest values into the attached
 * DrawView. The callbacks only write fields and onTick is the one place that reads them and passes
 * them on. The DrawView is updated only on ticks that are multiples of TickThread.periodsFor(250),
 * and the calendar and debug text only on multiples of TickThread.periodsFor(1000). The text is
 * built on the ticking thread and shown on the UI thread.
 */
package com.cyredor.sketchcamera;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Gestiona la ACTIVIDAD
 */
public class DeviceStateMonitor implements TickListener,OrientationListener {

	Calendar date;

	long tick = 0;

	/**
	 * Last visible state of  the UI
	 */
    int lastState = 0;

    /**
	 * Current estado of  the UI
	 */
    int state = 1;

    float lux = 0;
    float azimuth = 0;
    float heading = 0;
	
	OrientationSensor wifiStatus;
	Location currentLocation;
	Location coarseLocation;
	Location fineLocation;
	
	/**
	 * Reference to the main drawing surface
	 */
	DrawView drawView;
	float inclination;
	float rotation;
	float targetLux;
	private Activity activity;

    public DeviceStateMonitor(Activity activity) {
		this.activity=activity;
	}

	// Workflow control

	private void resetState() {
		if (lastState == 1) state = 1;
	}

	// ///////////////////////////////////////////////////////////
	// Update information display

	String infoText;
	TextView infoView;
	String stateDescription;
	
	private void updateInfoText() {
		// Same schedule as updateCalendar in onTick; tick is incremented only after this call, so
		// both see the same tick value.
		if (tick % TickThread.periodsFor(1000) != 0) return;

				infoText = stateDescription + "  -> Lux=" + lux + "\nazimuth="+ azimuth + "\ninclinacionMovil="+ inclination + "\nrotacionMovil="+ rotation;
		
		if (coarseLocation != null)
			infoText = infoText + "\ncoarseLocation="+ coarseLocation.getLatitude() + "\u00baN , " + coarseLocation.getLongitude() + "\u00baE";
		else
			infoText = infoText + "\ncoarseLocation= - ";
		
		if (fineLocation != null)
			infoText = infoText + "\nfineLocation="+ fineLocation.getLatitude() + "\u00baN , " + fineLocation.getLongitude()+"\u00baE";
		else
			infoText = infoText + "\nfineLocation= - ";
		
		infoText = infoText + "\nheading=" + heading;

		if (wifiStatus != null) {
			if (wifiStatus.isWifiEnabled())
				infoText = infoText + "\nWifi ON";
			else
				infoText = infoText + "\nWifi OFF";
		}
		
		infoText = infoText +"\n****  MAQUINA ESTADOS  ****\n"+ stateDescription;
		Log.d("Game",infoText);

		// TextView changes must happen on the UI thread, so the update is posted; the runnable
		// reads the infoText field when it runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (infoView != null) infoView.setText(infoText);
			}
		});

	}

	Calendar now;

	
	// ///////////////////////////////////////////////////////////
	// TickListener
	
	@Override
	public void onTick(long elapsedTime) {
		
		resetState();
		
		lastState = state;

		// Moves lux 10% of the way toward the latest sensor reading each tick, e.g. lux 0 and
		// targetLux 100 give 10, then 19, then 27.1.
		lux = AngleUtil.lerp(0.1f, targetLux, lux);

		if ((tick % TickThread.periodsFor(1000)) == 0) {			
			updateCalendar();
		}
		
		// Ajuste del ángulo
		if ((tick % TickThread.periodsFor(250)) == 0) {
			if (drawView != null) {
				drawView.setPosicionActual(currentLocation);
				// The difference is normalized into [0, 360): azimuth 10 and heading 350 give
				// -340, which becomes 20.
				drawView.setAzimuthGeoNorth(AngleUtil.angleDifference(azimuth, heading));
				drawView.setInclinacionMovil(inclination);
				drawView.setRotacionMovil(rotation);
				drawView.setFechaActual(date);
				drawView.setLux(lux);
				drawView.onTick(elapsedTime);
			}
		}

		updateInfoText();
		tick++;
	}

	
	public void updateCalendar() {
		final Calendar calendar = Calendar.getInstance();
		refreshNow();
	    calendar.setTimeInMillis(now.getTimeInMillis());
		date = calendar;
	}


	@Override
	public void onOrientationChanged(double azimuth, double pitch, double roll) {
		// Roll goes to inclination and the azimuth argument to rotation; pitch is not stored.
		inclination = (float) roll;
		rotation = (float) azimuth;
	}

	@Override
	public void onAzimuthChanged(float azimuth) {
		this.azimuth = azimuth;
	}

	public void setDrawView(DrawView drawView) {
		this.drawView = drawView;
		
	}

	@Override
	public void onLightChanged(float lux) {
		this.targetLux = lux;
	}
	
	public void refreshNow() {
		now  = Calendar.getInstance();
	}

	public void setSettingsListener(SoundPlayer soundPlayer) {
	}

	public void setWifiStatus(OrientationSensor wifiStatus) {
		this.wifiStatus = wifiStatus;
	}
	
}
