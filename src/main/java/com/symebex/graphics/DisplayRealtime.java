package com.symebex.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

/** A chart that displays incoming samples in real time as a line.
 * New samples are passed via receives(); the DisplayMode decides how the line moves across the screen.
 */
public class DisplayRealtime extends ChartSurfaceView implements ReceiverOfFloats {

	/****************************************************************************************/
	/* PARAMETERS */
	/****************************************************************************************/
    private static final String LOG_ID = "DisplayRealtime";

	/** 
	 * Element of the received array that this view displays.
	 */
	protected int inputChannel = 0;

	/** Number of pixels the line advances per received sample. */
	public float speed; 

	/** 
	 * WRAP_AROUND: the whole buffer is shown as it is, new samples overwrite the oldest ones.
	 * MOVING_CENTERED: the latest samples are shown, filling only half of the width.
	 * MOVING_RIGHT: the latest samples are shown, scrolling over the whole width.
	 */
	public enum DisplayMode {
		WRAP_AROUND, MOVING_CENTERED, MOVING_RIGHT
	}	
	public DisplayMode displayMode;


	// Plot  */
	/** number of samples shown in the graph */
	protected int graphLen;
	/** total number of pixels for the x axis drawing */
	protected int horizontalPlottablePixels; 

	// Data acquired //
	
	/** buffer of the received samples */
	protected CircularBuffer buffer; 

	/****************************************************************************************/
	/* CONSTRUCTORS */
	/****************************************************************************************/

    public DisplayRealtime(Context context) {
        super(context);
        init();
    }

    public DisplayRealtime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DisplayRealtime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init();
    }

    protected void init(){
    	config.axis.limsSettingMode = Axis.LimsSettingMode.FIXED_LIMS;
    	speed = 1.0F;
    	displayMode = DisplayMode.MOVING_RIGHT;

    }
    
    /** Computes the graph length from the view size and speed, and resets buffer and graph. */
    @Override
    protected void onSizesReady(){
		
    	horizontalPlottablePixels = config.axis.horizontalInnerPlottablePixels();

    	// Samples that fit the width: 600 px at speed 2 gives 300. The x limits take the full
    	// count before MOVING_CENTERED halves it, so those samples fill only half the width.
    	graphLen = (int) ((float) horizontalPlottablePixels / speed);
    	config.axis.set_xlims(0, graphLen);
    	if (DisplayMode.MOVING_CENTERED == displayMode)
    		graphLen = (int) (graphLen * 0.5);
    		
		float[] x = Numpi.range(0f, graphLen, 1f);
		// The buffer starts filled with POSITIVE_INFINITY, the same marker later used for
		// out-of-range samples.
		float[] y = Numpi.posinfs(graphLen);
		buffer = new CircularBuffer(y);
		graficoToPlot = new Grafico(x, y);
		
		drawingVarsAreValid = true;
    }
    
    /** Stores the new sample (out-of-range values become POSITIVE_INFINITY) and updates the values to plot according to the DisplayMode. */
    @Override
    public float[] receives(float[] xyNewSamples) {

    	if (drawingVarsAreValid) {

	        float sample = xyNewSamples[inputChannel];
	        Log.d(LOG_ID, "receives() "+xyNewSamples[inputChannel]+", screen coord="+sample);

	        // ymin and ymax themselves count as out of range.
	        if (sample <= config.axis.ymin || sample >= config.axis.ymax) {
	        	sample = Float.POSITIVE_INFINITY;
	        	Log.d(LOG_ID, "Changed screen coord to POSITIVE INFINITY");
	        }
	        
	        buffer.write(sample);
	        
	        // WRAP_AROUND shows the whole buffer in storage order, so new samples overwrite in
	        // place instead of scrolling.
	        if (DisplayMode.MOVING_CENTERED == displayMode || DisplayMode.MOVING_RIGHT == displayMode)
	        	((Grafico)graficoToPlot).vals = buffer.readLastNewSamples(graphLen);
	        else
	        	if (DisplayMode.WRAP_AROUND == displayMode) {
	        		((Grafico)graficoToPlot).vals = buffer.dump();
	        	}
	        chartType = ChartView.ChartTypes.PLOT_LINE;
    	}
    	return null;
    }
    
    @Override
    public void stop() {};

    /** set the speed of the display over the screen.
     *  @param secsPerCm seconds per cm. 
     *  @param effectiveUpdatePeriod_msec effective update period in milliseconds.
     */
	public void setSpeed(float secsPerCm, float effectiveUpdatePeriod_msec){
		// 63 dp is about 1 cm at 160 dp per inch, so speed is in pixels per sample. For example,
		// 126 px per cm, a 50 ms period and 1 s/cm give 6.3. secsPerCm must be nonzero. The new
		// speed takes effect only when onSizesReady() runs again, e.g. via reset().
		speed = UtilsMeasures.dp2px(63f, context) * effectiveUpdatePeriod_msec / secsPerCm / 1000;
	}
	
	/** set the element of the received array that this view displays.
	 * @param n index in the received array. */
	public void setInputChannel(int n){
		inputChannel = n;
	}
	
	public void reset() {
		// Before the first size callback there is nothing to rebuild.
		if (drawingVarsAreValid)
			onSizesReady();
	}
}
