/*
 * Draws a vertical line that slides from the left to the right edge of the plot over a set time,
 * starting when the watched input channel first receives exactly 1. receives() only records the
 * start clock and enables drawing. On each frame, doDraw() turns the elapsed milliseconds into a
 * 0..1 fraction of time and places both points of the line at that x. The x and y limits are fixed
 * at 0..1, so the fraction maps directly onto the plot width.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.symebex.interfaces.ReceiverOfFloats;

public class DisplayTimedSlider extends ChartSurfaceView implements ReceiverOfFloats {

	/****************************************************************************************/
	/* PARAMETERS */
	/****************************************************************************************/

    private static final String LOG_ID = "DisplayTimedSlider";
    
    public long now, elapsed, clockAtStart;
	private float time,progress;
	private int inputChannel = 0;

	    
	/****************************************************************************************/
	/* CONSTRUCTORS */
	/****************************************************************************************/
	
    public DisplayTimedSlider(Context context) {
        super(context);
        init();
    }

    public DisplayTimedSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DisplayTimedSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        config.axis.set_xlims(0, 1);
        config.axis.set_ylims(0, 1);
    	config.axis.limsSettingMode = Axis.LimsSettingMode.FIXED_LIMS;
		// The two points have y 0 and 1, so the line spans the full height; their shared x is set
		// in doDraw().
		graficoToPlot = new Grafico(2);
    	((Grafico)graficoToPlot).vals[0] = 0F;
    	((Grafico)graficoToPlot).vals[1] = 1F;
    	// Default slide duration in milliseconds, used until setTime() changes it.
    	time = 10000F;
    }
    
    private enum DisplayMode {WRAP_AROUND, MOVING_CENTERED, MOVING_RIGHT  }
    
	/****************************************************************************************/
	/* DRAWING */
	/****************************************************************************************/

    /**
	 * Plot the background and the slider line at the position given by the elapsed time.
	 */
	@Override
	protected void doDraw(Canvas canvas) {

		if (drawingVarsAreValid && sizesAreValid) {

			plotter.setCanvas(canvas);
            plotter.plot_backgroundPaintable();
            plotter.plot_backgroundPlottable();
			
			if (Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode) {
				config.axis.set_xscale_fromXmax(config.axis.xmax);
				config.axis.set_yscale_fromYmax(config.axis.ymax);
			}
			
			// Calcolo posizione
			elapsed = System.currentTimeMillis()-clockAtStart;
			// For example, time 10000 and elapsed 2500 give 0.25, a quarter of the width. Once the
			// full time has passed, the clamp keeps the line at the right edge.
			progress = elapsed/time;
			if (progress>1) progress = 1;
			((Grafico)graficoToPlot).x[0] = ((Grafico)graficoToPlot).x[1] = progress;
			Log.d(LOG_ID, "time="+((Grafico)graficoToPlot).x[0]); // DEBUG
			
			plotter.plotGrafico(graficoToPlot, styles.line_stroke_color, styles.line_stroke_size, false);
		}
	}

	/** Starts the slide when the value at inputChannel is 1 and it is not started yet. */
	@Override
	public float[] receives(float[] x) {
		
		// drawingVarsAreValid doubles as the started flag: the first 1 starts the clock and later
		// ones are ignored, so receives() never restarts the slide.
		if (x[inputChannel]==1F && !drawingVarsAreValid) {
			drawingVarsAreValid = true;
			clockAtStart = System.currentTimeMillis();
		}
		
		return null;
	}
	
	@Override
	public void stop() {}
	
	/****************************************************************************************/
	/* CONFIG */
	/****************************************************************************************/

	/** set the element of the received array that this view listens to.
	 * @param n index in the received array. */
	public void setInputChannel(int n){
		inputChannel = n;
	}
	
	/**
	 * 
	 * @param msec Time to complete full slide, msec.
	 */
	public void setTime(float msec) {
		// time is read on every frame, so a change during a slide moves the line at once.
		time = msec;
	}
}
