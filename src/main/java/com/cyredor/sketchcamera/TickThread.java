package com.cyredor.sketchcamera;

import android.content.Context;
import android.util.Log;

/**
 * Clase que implementa un hilo en un bucle constante, y envi ando un evento tick con el tiempo transcurrido desde el anterior tick
 */
public class TickThread extends Thread {
	/**
	 * Calls the listener in a loop, spacing successive ticks at least period ms apart until
	 * setRunning(false).
	 */
	TickListener listener;
	long lastTime, currentTime;
	String status;
	private volatile boolean running = false;
	/**
	 * Static, so the last TickThread constructed sets the period for all instances and for
	 * periodsFor.
	 */
	private static int period;
	
	public TickThread (TickListener listener, int period, Context context) {
		this.listener = listener;
		TickThread.period = period;
		running = true;
	}
	
	/**
	 * Needs a TickThread to have been built with a nonzero period. Rounds up: 1000 ms at period 40
	 * gives 25, and 250 ms gives 7.
	 */
	public static int periodsFor(int timeMs) {
		return (int) Math.ceil((double) timeMs / period);
	}
	
	public void setRunning(boolean r) {
		running = r;
	}
	
	@Override
	public void run ()
	{
		lastTime = currentTime = System.currentTimeMillis();
		while (running) {
			currentTime = System.currentTimeMillis();
			listener.onTick (currentTime - lastTime);
			lastTime = System.currentTimeMillis();
			// Sleeps only for what is left of the period. For example, with period 40 and onTick
			// taking 15 ms, it sleeps 25.
			if (lastTime - currentTime < period)
	            try {
	            	Thread.sleep(period - (lastTime - currentTime));
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
        }
		status = "Hilo finalizado!";
		Log.d("HiloCLK", status);
	}
}
