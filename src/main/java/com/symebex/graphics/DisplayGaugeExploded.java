package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.symebex.utils.Align;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.NumArray;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

import java.text.NumberFormat;

/**
 * Similar to a normal gauge, but the arc is divided in portions.
 */
public class DisplayGaugeExploded extends DisplayGauge {

	private float[] spicchiScales;
	
	/****************************************************************************************/
	/* CONSTRUTCTORS *********************************************************************/
	/****************************************************************************************/

    /**
     * Standard constructor.
     * @see DisplayGauge
     */
    public DisplayGaugeExploded(Context context) {
        super(context);
    }

    /**
     * Constructor generally called by the system when declared in the layout.xml file.  
     * @see DisplayGauge
     */
    public DisplayGaugeExploded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor generally called by the system when declared in the layout.xml File. 
     * @see DisplayGauge
     */
    public DisplayGaugeExploded(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    /****************************************************************************************/
	/* DRAWING  ************************************************************* */
	/****************************************************************************************/

	/**
	 * Plot the background axis and call createStaticDrawingVars() when it is not called yet.
	 */
	@Override
	protected void doDraw(Canvas canvas) {
		if (drawingVarsAreValid && sizesAreValid) {

			plotter.setCanvas(canvas);
			plotter.plot_background();

			if (Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode) {
				config.axis.set_xscale_fromXmax(config.axis.xmax);
				config.axis.set_yscale_fromYmax(config.axis.ymax);
			}
			
			// Paths are built on the first draw that finds them missing.
			if (spicchiPaths==null)
				createStaticDrawingVars();
			
			// Spicchi
			for (int spicchio=0; spicchio<spicchiPaths.length; spicchio++)
				canvas.drawPath(spicchiPaths[spicchio], spicchiPaints[spicchio]);
			
			// Numeri
			for (int nn=0; nn<labels.length; nn++)
				plotter.print_textAligned(labels[nn], labelsPaint, labelsAlign[nn], labelsLeft[nn], labelsBottom[nn], labelsCW[nn], labelsCH[nn]);
			
			// Freccia
			float theta = (1-(gaugeLevel-config.axis.ymin)/(config.axis.ymax-config.axis.ymin))*3.14159F;
			// theta is pi at ymin and 0 at ymax. y is subtracted because canvas y grows downwards.
			int stopX = (int) (cx + radiusW*SCALE_OUTER*Math.cos(theta));
			int stopY = (int) (cy - radiusH*SCALE_OUTER*Math.sin(theta));
			agoPaint.setStrokeWidth(2F);
			agoPaint.setColor(styles.line_stroke_color);
			canvas.drawLine(cx, cy, stopX, stopY, agoPaint);		
		}
	}
	
	/**
	 * Stores the clamped sample in the buffer and sets the gauge level to the buffer mean.
	 *  
	 * @param xyNewSamples only the value at inputChannel is used.
	 * @return null so the receiver knows that it will NOT be used anymore  
	 */
	@Override
	public float[] receives(float[] xyNewSamples) {

		if (drawingVarsAreValid) {
			
			// copia nel buffer
	        float sample = xyNewSamples[inputChannel];
	        // gestione valori fuori range
			if (sample < config.axis.ymin)
				sample = config.axis.ymin;
			else if (sample > config.axis.ymax)
				sample = config.axis.ymax;
			
	        // Clamping before writing keeps the mean, and so the needle, within ymin..ymax.
	        buffer.write(sample);
	        
	        // valore gauge è la media
	        gaugeLevel = Numpi.mean(buffer.dump());
		}
		return null;
	}
	
	
	/****************************************************************************************/
	/* CONFIGURATION */
	/****************************************************************************************/

	/**
	 * Precalculates all drawing variables that doDraw() will need later on: radius, paths etc.
	 */
	@Override
	protected void createStaticDrawingVars() {
		
		// Centro 
		cx = config.axis.innerPlottablePixel_left()+radiusW;	
		// The centre sits on the bottom edge, radiusW in from the left, so the half-gauge rests on
		// the baseline.
		cy = config.axis.innerPlottablePixel_bottom();
		
		if (spicchiLims!=null) {
			// Basta un array che dica da che angolo si inizia:
			int nSpicchi = spicchiLims.length-1;
			spicchiPaths = new Path[nSpicchi+1];
			spicchiPaints = new Paint[nSpicchi+1];

			// CALCOLO SCALE RAGGI SPICCHI:
			spicchiScales = new float[] {0.7F, 1F, 1.3F, 1.3F, 1F, 0.7F, SCALE_INNER};
			
			// CALCOLO ANGOLI
			float[] sweeps = new float[nSpicchi]; // nSpicchi gradi
			// Maps each limit to a canvas angle in degrees. ymin gives 180 (left) and ymax gives
			// 360 (right), sweeping over the top. With ymin -50 and ymax 50, the limit -10 gives
			// 40/100*180+180 = 252, and 0 gives 270.
			float[] angles = new NumArray(spicchiLims).copy().sub(config.axis.ymin).div(config.axis.ymax-config.axis.ymin).mul(180F).add(180F).vals;
			// N+1 limits give N sweeps. The limits must ascend for every sweep to be positive.
			Numpi.diff(angles, sweeps);
			
			// spicchiScales holds seven radius scales, and the label loop reads one per limit. So
			// spicchiLims may have at most seven entries, and spicchiColors needs one entry per
			// portion.
			for (int spicchio=0; spicchio<nSpicchi; spicchio++) {
				RectF oval = makeOval(spicchiScales[spicchio]);
	   		    // preparo i paint:
				spicchiPaints[spicchio] = new Paint();
				spicchiPaints[spicchio].setAntiAlias(true);
				spicchiPaints[spicchio].setStyle(Paint.Style.FILL);
				spicchiPaints[spicchio].setColor(spicchiColors[spicchio]);
				
				// preparo i paths:
				spicchiPaths[spicchio] = new Path();
				// Starting at the centre makes arcTo add a line to the arc start, so each filled
				// path is a wedge from the centre.
				spicchiPaths[spicchio].moveTo(cx, cy);
				spicchiPaths[spicchio].arcTo(oval, angles[spicchio], sweeps[spicchio]);
				spicchiPaths[spicchio].moveTo(cx, cy);
		
			}
			// Cerchietto interno:
			spicchiPaths[nSpicchi] = new Path();
			spicchiPaths[nSpicchi].moveTo(cx, cy);
			// Half-disc over the top, stored last so it is drawn last in the background colour.
			// The wedges then show as ring segments around an empty centre.
			spicchiPaths[nSpicchi].arcTo(makeOval(SCALE_INNER), 180F, 180F);
			spicchiPaths[nSpicchi].moveTo(cx, cy);
			
			spicchiPaints[nSpicchi] = new Paint();
			spicchiPaints[nSpicchi].setStyle(Paint.Style.FILL);
			spicchiPaints[nSpicchi].setColor(config.color_bg);
			spicchiPaints[nSpicchi].setAntiAlias(true);

			// Calcoli per i numeri
			labelsPaint = new Paint();
			labelsPaint.setColor(Color.WHITE);
			labelsPaint.setAntiAlias(true);
			labels = new String[spicchiLims.length];
			labelsAlign = new Align[labels.length];
			labelsLeft = new int[labels.length];
			labelsBottom = new int[labels.length];
			labelsCW = new int[labels.length];
			labelsCH = new int[labels.length];
			float[] angles_rads = new float[labels.length];
			// Degrees to radians, about pi/180.
			Numpi.mul(angles, 0.017453277F, angles_rads);
	        
			for (int nn=0; nn<spicchiLims.length; nn++) {
				// Labels sit 5% outside their radius. Angles lie in 180..360, so sin is negative
				// or zero and y ends at or above the centre.
				int x = (int) (cx + radiusW*(spicchiScales[nn]+0.05F)*Math.cos(angles_rads[nn]));
				int y = (int) (cy + radiusH*(spicchiScales[nn]+0.05F)*Math.sin(angles_rads[nn]));
				// Labels left of the top are right-aligned, ending at x. The label exactly at the
				// top is centred over the whole width, and the rest start at x.
				if (angles[nn]<270) {
					labelsCW[nn] = x-config.axis.innerPlottablePixel_left();
					labelsAlign[nn] = Align.BOTTOM_RIGHT;
					labelsLeft[nn] = config.axis.innerPlottablePixel_left();
				}
				else if (angles[nn]==270) {
					labelsCW[nn] = config.axis.horizontalInnerPlottablePixels();
					labelsAlign[nn] = Align.BOTTOM_CENTER;
					labelsLeft[nn] = config.axis.innerPlottablePixel_left();
				}
				else { // >270
					labelsCW[nn] = config.axis.innerPlottablePixel_right()-x;
					labelsAlign[nn] = Align.BOTTOM_LEFT;
					labelsLeft[nn] = x;
				}
				labelsBottom[nn] = y;
				labelsCH[nn] = y-config.axis.innerPlottablePixel_top();
				labels[nn] = formatter.format(spicchiLims[nn]);

				float ts = UtilsMeasures.autoFitTS_px_minmax_dp(labelsCW[nn], labelsCH[nn], 0F,0F,0F,0F, TS_MIN_DP, TS_MAX_DP, labels[nn], context);
				
				labelsPaint.setTextSize(ts);

			}			
		}
	}

	/**
	 * Set the parameter of this view and prepare drawing variables.
	 * 
	 * @param ymin graph surface's y min
	 * @param ymax graph surface's y max
	 * @param averageLen number of samples averaged to get the gauge level
	 * @param spicchiLims_t limits of the portions of the gauge (N portions, so N+1 limits).
	 * @param spicchiColors_t colors of the N portions
	 * @param nDecimals numero di cifre decimali da usare nel valore numerico letto
	 */
	@Override
	public void configure(float ymin, float ymax, int averageLen, float[] spicchiLims_t, int[] spicchiColors_t, int nDecimals) {
		// Set grafico:
		config.axis.set_ylims(ymin, ymax);
        bufferLen = averageLen;
        // Pre-filled with the range midpoint, so the level starts at the centre and the mean moves
        // over averageLen samples.
        buffer = new CircularBuffer(Numpi.constants(0.5F*(ymin+ymax), bufferLen));

        setToCenter();
        
        spicchiColors = spicchiColors_t;
        spicchiLims = spicchiLims_t;
        
        // formattatore
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(nDecimals);
        // Equal min and max fix the decimals: with nDecimals 2, 10 prints as 10.00 in the default
        // locale's format.
        formatter.setMinimumFractionDigits(nDecimals);
		
	}
}
