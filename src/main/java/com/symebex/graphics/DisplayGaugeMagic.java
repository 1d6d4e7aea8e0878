/*
 * Shows a half-circle gauge whose needle follows the latest sample and whose range switches among
 * ±10, ±25 and ±50. receives() buffers each sample and, from the buffer's max and min, only flags
 * a one-step zoom change. doDraw() carries that change out on the next frame through zoom(), which
 * resets the limits, portions and colors and rebuilds the drawing variables. That frame draws
 * nothing. The needle position is gaugeLevel, written by receives() and read by doDraw().
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.symebex.utils.Numpi;

public class DisplayGaugeMagic extends DisplayGauge {

	/****************************************************************************************/
	/* PARAMETERS AND CONSTANTS */
	/****************************************************************************************/

	private float[] zoomThresholds;
	/**
	 * zoomIx indexes zoomThresholds and starts at zoomN-1, the widest range, ±50.
	 */
	private int zoomN,zoomIx;
	private float[] dump;
	/**
	 * reqToZoom and newZoomIx carry a pending zoom from receives() to doDraw(); zoom() clears the
	 * flag once it has applied the change.
	 */
	private boolean reqToZoom;
	private int newZoomIx;
	
	
	/****************************************************************************************/
	/* CONSTRUCTORS */
	/****************************************************************************************/

    public DisplayGaugeMagic(Context context) {
        super(context);
        init();
    }

    public DisplayGaugeMagic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DisplayGaugeMagic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }
    
    private void init() {
    	zoomThresholds = new float[] {10, 25, 50};
    	zoomN = zoomThresholds.length;
    	zoomIx = zoomN-1;
    	reqToZoom = false;
    	
    }
    

    /****************************************************************************************/
	/* CALCULATIONS I/O  ************************************************************* */
	/****************************************************************************************/
	
	/**
	 * Stores the sample in the buffer, sets the clamped gauge level and checks whether a zoom change is needed.
	 *  
	 * @param xyNewSamples only the value at inputChannel is used.
	 * @return null so the receiver knows that it will NOT be used anymore  
	 */
	@Override
	public float[] receives(float[] xyNewSamples) {
	
		if (drawingVarsAreValid) {
			
			// copia nel buffer
	        gaugeLevel = xyNewSamples[inputChannel];
	        // The unclamped sample is buffered, so the zoom check below sees the real extremes;
	        // only the needle value is clamped to the current limits.
	        buffer.write(gaugeLevel);
			if (gaugeLevel < config.axis.ymin)
				gaugeLevel = config.axis.ymin;
			else if (gaugeLevel > config.axis.ymax)
				gaugeLevel = config.axis.ymax;
			
	        // Check se serve lo zoom
	        dump = buffer.dump();
	        float max, min;
	        max = Numpi.max(dump);
	        min = Numpi.min(dump);
	        // Zoom in one step when every buffered value fits inside the next smaller threshold.
	        // For example, with zoomIx 2, max 8 and min -3, 8<25 and -3>-25 hold, so newZoomIx
	        // becomes 1; after that zoom, the same test runs against 10.
	        if (zoomIx>0 && max<zoomThresholds[zoomIx-1] && min>-zoomThresholds[zoomIx-1]) {
	        	reqToZoom = true;
	        	newZoomIx = zoomIx-1;
	        }
	        // Zoom out one step when any buffered value leaves the current range. This test and
	        // the zoom-in test cannot both hold, because zoom-in needs the max below a smaller
	        // threshold.
	        if (zoomIx<zoomN-1 && (max>zoomThresholds[zoomIx] || min<-zoomThresholds[zoomIx])) {
	        	reqToZoom = true;
	        	newZoomIx = zoomIx+1;
	        }

		}
		return null;
	}

	/**
	 * Only indices 0, 1 and 2 have portion tables below, and each table has one more limit than
	 * colors.
	 */
	private void zoom(int z) {
		
		zoomIx = z;
		
		// Fisso limiti verticali
		config.axis.set_ylims(-zoomThresholds[z], zoomThresholds[z]);

		// Sistemo spicchi e colori
		if (z==2) {
			spicchiColors = new int[] {Color.RED, Color.YELLOW, Color.GREEN, Color.GREEN, Color.YELLOW, Color.RED};
			spicchiLims = new float[] {-50, -25, -10, 0, 10, 25, 50};
		}
		else if (z==1) {
			spicchiColors = new int[] {Color.YELLOW, Color.GREEN, Color.GREEN, Color.YELLOW};
			spicchiLims = new float[] {-25, -10, 0, 10, 25};		
		}
		else { // z=0;
			spicchiColors = new int[] {Color.GREEN, Color.GREEN};
			spicchiLims = new float[] {-10, 0, 10};	
		}
		
		// Ricalcolo angoli e quant'altro
		createStaticDrawingVars();
		
		reqToZoom = false;
		
	}
	
	/****************************************************************************************/
	/* DRAWING  ************************************************************* */
	/****************************************************************************************/

	@Override
	protected void doDraw(Canvas canvas) {
		
		// The else binds to the following if, so a frame that performs a zoom draws nothing, and
		// drawing resumes on the next call.
		if (reqToZoom)
			zoom(newZoomIx);
		else
		
		if (drawingVarsAreValid && sizesAreValid) {

			plotter.setCanvas(canvas);
			plotter.plot_background();

			if (Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode) {
				config.axis.set_xscale_fromXmax(config.axis.xmax);
				config.axis.set_yscale_fromYmax(config.axis.ymax);
			}
			
			if (spicchiPaths==null)
				createStaticDrawingVars();
			
			// Spicchi
			for (int spicchio=0; spicchio<spicchiPaths.length; spicchio++)
				canvas.drawPath(spicchiPaths[spicchio], spicchiPaints[spicchio]);
			
			// Numeri
			for (int nn=0; nn<labels.length; nn++) {
				plotter.print_textAligned(labels[nn], labelsPaint, labelsAlign[nn], labelsLeft[nn], labelsBottom[nn], labelsCW[nn], labelsCH[nn]);
			}
			
			// Freccia
			float theta = (1-(gaugeLevel-config.axis.ymin)/(config.axis.ymax-config.axis.ymin))*3.14159F;
			// theta maps ymin to pi (left) and ymax to 0 (right). With limits ±10 and level 5,
			// theta is (1-15/20)*pi, so the needle points 45 degrees up to the right. The y offset
			// is subtracted because screen y grows downward.
			int stopX = (int) (cx + radiusW*SCALE_OUTER*Math.cos(theta));
			int stopY = (int) (cy - radiusH*SCALE_OUTER*Math.sin(theta));
			agoPaint.setStrokeWidth(2F);
			agoPaint.setColor(styles.line_stroke_color);
			canvas.drawLine(cx, cy, stopX, stopY, agoPaint);		
		}
	}

}
