/*
 * Draws a camera overlay: a crosshair that appears briefly after a focus result, a percentage
 * ruler with a pitch marker, a gradient border when switched off, and a stretched visor bitmap on
 * top. onTick advances a two-value state machine and requests a redraw, and onDraw picks layers
 * from enabled, osdEnabled and state. Positions and the gradient come from layoutSizes, which
 * needs the width and height set in onMeasure.
 */
package com.cyredor.sketchcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import java.util.Calendar;

/**
 * This class draws the different layers of the UI
 */
public class DrawView extends SurfaceView implements TickListener {

	// System.currentTimeMillis
	long lastChangeTime;
	
	/**
	 * Current estado of the UI
	 * <br>0 -> Off
	 * <br>1 -> Compass
	 */
    int state = 0;
    /**
     * Value updateState computes for the next tick; onTick copies it into state and restarts the
     * timer whenever the two differ.
     */
    int visibleState = 1;
    
    int width;
    int height;
    int marginX;
    int marginY;

	boolean enabled = false;
	boolean osdEnabled = true;
	boolean focused = false;
	boolean focusPending = false;

	// Off
	Paint backgroundPaint;

	Paint maskPaint;
	Paint highlightPaint;
	Paint alertPaint;

	// OSD
	Paint textPaint;
	Paint tickPaint;
	Paint circlePaint;

	// Background
	Paint imagePaint;

	Shader gradient;

	int tickUnit = 0;
	int rulerX = 0;
	int rulerY = 0;
	int rulerLength = 0;
	int centerX;
	int centerY;
	Rect bounds;
	private Context context;

	static Typeface typeface;

	float density;
	String label;
	
    /**
     * Constructor
     * @param context
     */
    public DrawView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        // 1 -> Compass
        state = 0;

        // scaledDensity follows the user's font scale, so the text size and stroke widths below
        // grow with it.
        density = getResources().getDisplayMetrics().scaledDensity;
        
        maskPaint  = new Paint();
        maskPaint.setColor(Color.GRAY);
        maskPaint.setAlpha(200);
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setDither(false);

        imagePaint  = new Paint();
        imagePaint.setColor(Color.GRAY);
        imagePaint.setAntiAlias(true);
        imagePaint.setFilterBitmap(true);
        imagePaint.setDither(true);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(ACCENT_COLOR);
        textPaint.setTextSize(15 * density);
		textPaint.setTypeface(typeface);
		textPaint.setAlpha(180);
		
		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		tickPaint.setColor(ACCENT_COLOR);
		tickPaint.setStrokeWidth(2 * density);
		tickPaint.setAlpha(180);
		

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(ACCENT_COLOR);
		circlePaint.setStrokeWidth(2 * density);
		circlePaint.setAlpha(180);

		alertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		alertPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		alertPaint.setColor(Color.RED);
		alertPaint.setStrokeWidth(2 * density);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		backgroundPaint.setAlpha(200);

		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highlightPaint.setColor(HIGHLIGHT_COLOR);
		highlightPaint.setAlpha(80);

		bounds = new Rect();
		// SurfaceView skips onDraw by default; clearing this flag lets the overlay layers be
		// drawn.
		setWillNotDraw(false);
    }
    
    final static int ACCENT_COLOR = Color.parseColor("#FF0F25D2");
    public final static int LIGHT_GRAY_COLOR = Color.parseColor("#FFCCCCCC");
    public final static int DARK_GRAY_COLOR = Color.parseColor("#FF222222");
    final static int HIGHLIGHT_COLOR = Color.parseColor("#FFEBF5A9");

    // TODO: Use getTextBounds to send back a closure that you can use to draw text without
    // wasting time allocating a new rectangle
    public static void drawCenteredText(Canvas canvas, Paint paint, String text, int x, int y) {
		// getTextBounds measures relative to the baseline, so shifting by half the width and half
		// the height centers the text only approximately on (x, y).
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		canvas.drawText(text, x - rect.width() / 2, y + rect.height() / 2, paint);
    }

    private void updateState() {
    	// Off state: the crosshair turns on only when a focus result is pending and it was a
    	// success; getInEnfoque clears both flags, so each setInEnfoque call is consumed at most
    	// once.
    	if(state==0) {
    		if(focusPending) {
    			if(getInEnfoque()) {
    				visibleState = 1;
    			}else {
    				// El foco está ausente
					visibleState=0;
    			}
    		}else {
    			visibleState=0;
    		}
    	}else if(state==1) {
    		// On state: stays visible until 500 ms have passed since the last state change, then
    		// switches off.
    		if(getDeltaTimeMsgESTADO()<500)
    			visibleState=1;
    		else
    			visibleState=0;
    	}
    }

    /**
     * Calcula posiciones de buena parte de los objetos.
     */
    void layoutSizes() {
    
    	// Everything scales with the view, e.g. for 1080x1920 marginX is 162, marginY 384,
    	// rulerLength 480 and centerX 540; the ruler sits at about 8/9 of the width, and both
    	// ruler and crosshair at about 47.7% of the height.
    	marginX = (int) (width*0.15f);
    	marginY = (int) (height*0.20f);

		// Diagonal dark-to-light gradient over the whole view, used as the border fill; rebuilt on
		// each measure so it tracks the size.
		gradient = new LinearGradient(0f, 0f, width, height, DARK_GRAY_COLOR,LIGHT_GRAY_COLOR, Shader.TileMode.CLAMP);
		backgroundPaint.setAlpha(255);
		backgroundPaint.setShader(gradient);

	    rulerLength = (int) (height*0.25f);
		
		tickUnit = (int) (width*0.0416666666f);

		 rulerX = (int) (width*0.8888888888f);
		 rulerY = (int) (height*0.476562501f);
		 centerX = (int) (width*0.5f);
		 centerY = (int) (height*0.476562501f);
		 bounds.set(0, 0, width, height);
    }

    /**
     * Dibuja inclinometro.
     * @param canvas
     * @param baseX Posicion en X
     * @param baseY Posicion en Y
     */
    void drawCompass(Canvas canvas, int baseX, int baseY) {
        // Radius is 4% of the width, e.g. 43 px for 1080 wide; the four marks run from one to two
        // radii out at 0, 90, 180 and 270 degrees.
        int radius = (int)(width*0.04f);

        // The layer confines the translate, so restore returns the canvas to its untranslated
        // state for the next layer.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.translate(baseX,baseY);

		// Dibuja el CENTRO
		canvas.drawCircle(0, 0, radius*0.1f, tickPaint);
		canvas.drawCircle(0, 0, radius, circlePaint);

		// Dibuja las marcas.
		for (int i = 0; i < 360; i += 90) {
			canvas.drawLine((int)(radius * Math.cos(AngleUtil.toRadians(i))), (int)(radius * Math.sin(AngleUtil.toRadians(i))),(int)(2 * radius * Math.cos(AngleUtil.toRadians(i))), (int)(2 * radius * Math.sin(AngleUtil.toRadians(i))), tickPaint);
		}	
		
		canvas.restore();
    }

    void drawImage(Canvas canvas) {
    	  bounds.set(0, 0, width, height);
			// The bitmap is stretched over the whole view; the loader returns its cached copy
			// unless none was loaded yet or it was recycled.
			if(BitmapLoader.getCachedVisor(context,width, height)!=null)
      		canvas.drawBitmap(BitmapLoader.getCachedVisor(context,width, height), null, bounds, imagePaint);	
    }

    @Override
 	public void onTick(long currentTime) {
 		updateState();
 		// A change of state restarts the timer read by getDeltaTimeMsgESTADO, which is what ends
 		// the 500 ms visible window.
 		if(state!=visibleState) {
 			lastChangeTime = System.currentTimeMillis();
 		}
 		state = visibleState;
 		Log.i("DrawView","q="+state);
 		angle += 5;
 		
    	postInvalidate();
	}

	
	/**
	 * Obtiene el tiempo que lleva sin haber un cambio de estado.
	 * @return
	 */
	long getDeltaTimeMsgESTADO() {
		return (System.currentTimeMillis()-lastChangeTime);
	}
	
	/**
	 * Obtiene el foco.
	 * 
	 * @return true si el foco ha sido confirmado
	 */
	public boolean getInEnfoque() {
		// Read-and-clear: returns the last focus result and resets both flags, so a second call
		// returns false until setInEnfoque runs again.
		boolean temp = focused;
		focused = false;
		focusPending=false;
		return temp;
	}


    void drawTick(Canvas canvas, int baseY, float value) {
		// Truncated to int, so the 12.5% steps become 0, 12, 25, 37, 50, 62, 75, 87 and 100; only
		// multiples of 25 get a long mark and a label.
		int p = (int) value;

		if ((p % 25) == 0) {
		   canvas.drawLine(0, baseY, (int) (0 - tickUnit * 0.6f), baseY, tickPaint);
		      int stringX = (int) (0 - tickUnit * 1.5f);
		      String s = String.valueOf(p) +"%";
		      drawCenteredText(canvas, textPaint, s, stringX, baseY);
		   }
		   else {
		      canvas.drawLine(0, baseY,(int) (0 - tickUnit * 0.3f),baseY  , tickPaint);
		}
	}
	
    /**
     * Transforma de porcentaje a píxeles según la posición del regla.
     * @param percent
     * @return Pitch rule position
     */
    int offsetForPercent(float percent) {
        // 0% maps to +rulerLength/2, below the ruler origin, and 100% to -rulerLength/2, above it;
        // with rulerLength 480, 0 gives 240, 50 gives 0 and 100 gives -240.
        return (int)((rulerLength / 2f) - (rulerLength * (percent / 100f)));
    }
    
    /**
     * Dibuja ruler inclinometer.
     * @param canvas
     */
    void drawRuler(Canvas canvas) {

       	canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
       	canvas.translate(rulerX,rulerY);

    	int h = rulerLength;

    	// Dibuja el "bastón" del regla
		canvas.drawLine(0, 0, 0, (int)(-0.5f * h), tickPaint);
		canvas.drawLine(0, 0, 0, (int)(+0.5f * h), tickPaint);

    	// Background chrome
		int offsetY = offsetForPercent(0);
		// Nine marks from 0 to 100 in 12.5 steps; offsetY is computed one step ahead, ready for
		// the next pass.
		for (float g = 0; g <= 100; g += 12.5f) {
			label = "g="+g+",offsetY="+offsetY;
			Log.i("DrawView",label);
			drawTick(canvas, offsetY, g);
			offsetY = offsetForPercent(g+12.5f);
		}
		// Draw Pitch
		
		offsetY = offsetForPercent(pitch);
		
		// These three lines form a triangle right of the ruler, its tip at 0.4 tick units pointing
		// at the pitch position and its base 0.8 units tall at 0.8 units out.
		canvas.drawLine ( 0+(int)(tickUnit*0.4f),offsetY, 0+(int)(tickUnit*0.4f)+(int)(tickUnit*0.4f),(int)(offsetY-tickUnit*0.4f),tickPaint);
		canvas.drawLine ( 0+(int)(tickUnit*0.4f),offsetY, 0+(int)(tickUnit*0.4f)+(int)(tickUnit*0.4f),(int)(offsetY+tickUnit*0.4f),tickPaint);
		canvas.drawLine ( 0+(int)(tickUnit*0.4f)+(int)(tickUnit*0.4f),(int)(offsetY-tickUnit*0.4f), 0+(int)(tickUnit*0.4f)+(int)(tickUnit*0.4f),(int)(offsetY+tickUnit*0.4f),tickPaint);

	    canvas.restore();
    }

    /**
     * Dibuja un borde.
     * @param canvas
     */
    void drawBorder(Canvas canvas) {
    	canvas.drawRect(0.01f*width, 0.01f*height, 0.99f*width, 0.99f*height, backgroundPaint);
	}

	@Override
    protected void onDraw(Canvas canvas) {

		// When enabled, the crosshair needs state 1 and the ruler needs OSD on; when disabled only
		// the gradient border is drawn.
		if (enabled) {
			// If is focus
			if (state == 1) {
				drawCompass(canvas, centerX, centerY);
			}

			// If OSD available
			if (osdEnabled) {
				drawRuler(canvas);
			}
		}
		
		if(!enabled) {
			drawBorder(canvas);
		}

		// Drawn last in every case, so the visor bitmap covers the earlier layers wherever it is
		// opaque.
		drawImage(canvas);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		
		layoutSizes();
	}

	public void setOsd(boolean active) {
		osdEnabled = active;
	}

	public void setEncendido(boolean active) {
		enabled = active;
	}
	 
	
	// ////////  IMPLEMENT LISTENERS GPS--LIGHT-ACELEROMETER
	public float angle = 0;
	public float pitch = 0;
	public void setAzimuthGeoNorth(float azimuth) {
	}
	
	public void setLux(float lux) {
	}

	public void setRotacionMovil(float rotacionMovil) {
	}

	public void setInclinacionMovil(float inclinacionMovil) {
	}

	public void setPosicionActual(Location location) {
	}

	public void setFechaActual(Calendar date) {
	}

	/**
	 * Records a focus result for the next updateState; while the state is off, the crosshair is
	 * shown only if b is true.
	 */
	public void setInEnfoque(boolean b) {
		Log.i("DrawView","setInEnfoque");
		focused = b;
		focusPending = true;
	}


}
