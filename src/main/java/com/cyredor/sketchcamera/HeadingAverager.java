package com.cyredor.sketchcamera;

/**
 * Necesario para el promedio de ángulos 
 */

public class HeadingAverager {
	

	// OptionA: average with a buffer that continually gets filled;
	// every time you add a new value you have to recompile the average of [size]
	// values.
	// This reduces noise *and* the MEASURED noise - since the data appears less
	// noisy
	// the average can appear more deceptively stable.
	private int size;
	/**
	 * These are circular buffers of size slots. Unit vectors are averaged instead of raw angles,
	 * so 350 and 10 average to 0 rather than 180.
	 */
	private float[] cosBuffer;
	private float[] sinBuffer;
	private float[] headings;
	private int count;
	private int index;

	public static float toDegrees(float rads) {
		return (float) (((rads / Math.PI) * 180));
	}

	public static float toRadians(float degrees) {
		return (float) (((degrees / 180) * Math.PI));
	}

	public static float cosDegrees(float degrees) {
		return (float) (1 * Math.cos(toRadians(degrees)));
	}

	public static float sinDegrees(float degrees) {
		return (float) (1 * Math.sin(toRadians(degrees)));
	}

	private void advanceIndex() {
		index++;
		if (index > (cosBuffer.length - 1))
			index = 0; // (with size=3, indexes are 0..2
						// by adding 1 index below '2... go back to 0'

	}

	/**
	 * size must be at least 1. With 0, the first add indexes an empty array.
	 */
	public HeadingAverager(int size) {
		this.size = size;
		cosBuffer = new float[size];
		sinBuffer = new float[size];
		headings = new float[size];
		index = count = 0;

	}

	/**
	 * Compass heading
	 * 
	 * @param compassHeading
	 */
	public void add(float compassHeading) {
		// convert the incoming compass heading to a math angle
		cosBuffer[index] = cosDegrees(mathFromCompass(compassHeading));
		// mathFromCompass turns a clockwise-from-north heading into counterclockwise-from-east: 0
		// becomes 90 and 90 becomes 0.
		sinBuffer[index] = sinDegrees(mathFromCompass(compassHeading));
		headings[index] = compassHeading;

		// count will never exceed size
		if (count < size)
			count++;
		// index will always vary 0..size-1
		advanceIndex();
	}

	public float average() {
		// With no samples, the average is 0.
		if (count == 0)
			return 0;

		float xTotal = 0;
		float yTotal = 0;
		// Until the buffer fills, only the first count slots hold data. After that, all slots are
		// used and the oldest is overwritten.
		for (int i = 0; i < count; i++) {
			yTotal += sinBuffer[i];
			xTotal += cosBuffer[i];
		}
		// atan2 gives -180 to 180, so the compass value falls between -90 and 270, and negatives
		// are shifted by 360. Example: a heading of 300 gives a math angle of 150, which becomes
		// -60 and then 300. The result is rounded to 0.1 degree.
		float mathH = compassFromMath(toDegrees((float) Math.atan2(yTotal,xTotal)));
		if (mathH < 0)
			return Math.round((mathH + 360) * 10) / 10f;
		else
			return Math.round(mathH * 10) / 10f;
	}

	public static float mathFromCompass(float compassHeadingDeg) {
		return -compassHeadingDeg + 90;
	}

	public static float compassFromMath(float mathHeadingDeg) {
		return -mathHeadingDeg + 90;
	}

}
