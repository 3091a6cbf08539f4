package com.cyredor.sketchcamera;

/**
 * Interfaz para una clase que quiere reestar a los eventos tick
 */
public interface TickListener {
		/**
		 * ms is measured from the end of the previous onTick, so the first call receives about 0.
		 */
		public void onTick (long ms);
}
