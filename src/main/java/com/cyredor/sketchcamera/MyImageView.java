/*
 * An ImageView that swaps between two drawable resources according to an activated flag:
 * setActivado stores the flag and requests a redraw, and onDraw sets the matching resource before
 * the normal ImageView drawing.
 */
package com.cyredor.sketchcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	Paint paint;

	int defaultImageRes;
	int activatedImageRes;
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context,attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(HIGHLIGHT_COLOR);
		paint.setStrokeWidth(1);
		paint.setAlpha(70);
		
	}
	
    public final static int HIGHLIGHT_COLOR = Color.parseColor("#FFF7EF05");

	private boolean activated = false;
	/**
	 * Scr1 is the resource shown when not activated and Scr2 the one shown when activated; 0 means
	 * leave the image as it is.
	 */
	public int getScr1() {
		return defaultImageRes;
	}


	public int getScr2() {
		return activatedImageRes;
	}


	public void setScr1(int value) {
		defaultImageRes = value;
	}


	public void setScr2(int value) {
		activatedImageRes = value;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// When not activated it shows defaultImageRes (Scr1); when activated it shows
		// activatedImageRes (Scr2). An id of 0 leaves the current image unchanged.
		if(!activated) { 
			if(defaultImageRes!=0)
				setImageResource(defaultImageRes);
		}else {
			if(activatedImageRes!=0)
				setImageResource(activatedImageRes);
		}
		super.onDraw(canvas);
		
	}

	
	/**
	 * postInvalidate lets this be called from a non-UI thread; the image changes on the next
	 * onDraw.
	 */
	public void setActivado(boolean active) {
		this.activated = active;
		postInvalidate();
	}

}
