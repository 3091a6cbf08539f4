package com.cyredor.sketchcamera;

public class AngleUtil {
	
	// java.lang.Math.* only works with double, and we generally want to work with floats..
	
	public static float toRadians(float degrees) { return (float)((degrees / 180) * Math.PI); }
	public static float angleDifference(float a, float b) { return normalizeAngle(a - b); }
	
	/**
	 * % keeps the sign of the dividend, so negative results are shifted up. -30 gives 330 and 725
	 * gives 5.
	 */
	public static float normalizeAngle(float degrees) { 
		float d = degrees % 360.f;
		if (d < 0) d += 360;
		return d;
	}
	
   /**
    * The argument order is reversed: fraction 0 returns end and 1 returns start. lerp(0.1f,
    * target, x) moves x 10% toward target.
    */
   public static float lerp(float fraction, float start, float end) {
      return end + ((start - end) * fraction);
   }
	
}
