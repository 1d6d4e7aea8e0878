/*
 * Draws a semicircular gauge on the ChartSurfaceView render loop: colored sectors between tick
 * values, a center disc, value labels and a needle. Readings enter through receives, are clamped
 * to the y limits and averaged in a circular buffer into gaugeLevel, which each frame turns into
 * the needle angle. Sector paths, paints and label geometry are built lazily by
 * createStaticDrawingVars and cached until configure, or a size change seen in onSizesReady,
 * discards them. Because onSizesReady sets the drawing flag, the gauge draws without any series
 * being supplied.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.utils.Align;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.NumArray;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

import java.text.NumberFormat;

public class DisplayGauge extends ChartSurfaceView implements ReceiverOfFloats {
	
	private static final String LOG_ID="DisplayGauge";
	
	/**
	 * Static, so shared by every gauge; each init assigns the same values. The scales are
	 * fractions of the radius: sectors reach 0.7, the center disc 0.5, labels sit at 0.75.
	 */
	protected static int AGO_STROKE_WIDTH;
	protected static float SCALE_OUTER,  SCALE_INNER, SCALE_TXT;
	private static final int COLOR_AGO_DEFAULT = Color.rgb(250, 212, 150);
	private static final int COLOR_TXT_DEFAULT = Color.WHITE;
	
	/**
	 * Text-size bounds in dp for fitting each label into its box.
	 */
	protected static final int TS_MIN_DP = 10; 
	protected static final int TS_MAX_DP = 14;
	
	/**
	 * Pivot of the needle and center of every arc, set in createStaticDrawingVars to the
	 * horizontal middle and the bottom of the inner plottable area.
	 */
	protected float cx, cy;
	protected float radiusW, radiusH;
	
	protected Paint agoPaint, labelsPaint;
	/**
	 * Always between ymin and ymax, since each reading is clamped before averaging; it starts at
	 * the midpoint.
	 */
	protected float gaugeLevel;
	
	
	/**
	 * One entry per sector plus a final one for the center disc, so the length equals the tick
	 * count; null means rebuild on the next frame.
	 */
	protected Path[] spicchiPaths;
	protected Paint[] spicchiPaints;
	protected int[] spicchiColors;
	/**
	 * n tick values bound n-1 sectors and give n labels, so colors needs at least n-1 entries.
	 */
	protected float[] spicchiLims;
	
	protected String[] labels;
	protected Align[] labelsAlign;
	/**
	 * Per-label box for print_textAligned: left edge, bottom y, width (CW) and height (CH).
	 */
	protected int[] labelsLeft;
	protected int[] labelsBottom;
	protected int[] labelsCH;
	protected int[] labelsCW;
	
	protected NumberFormat formatter;
	
	protected int bufferLen;
	protected CircularBuffer buffer;
	/**
	 * Index into the array passed to receives.
	 */
	protected int inputChannel = 0;
	
	
	public DisplayGauge(Context context){
		super(context);
		init();
	}
	
	public DisplayGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DisplayGauge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	
	
	/**
	 * Runs after ChartSurfaceView's init, so config already exists. configure runs before agoPaint
	 * is created, so only the six-argument form may be called here. Automatic margins are turned
	 * off so that onMeasure keeps the 10 px bottom margin.
	 */
	private void init() {
		SCALE_OUTER = 0.7f;
		SCALE_INNER = 0.5f;
		SCALE_TXT = SCALE_OUTER + 0.05f;
		AGO_STROKE_WIDTH = 3;
		
		spicchiLims = new float[] {-1.0f, 0f, +1.0f};
		spicchiColors = new int[] {Color.RED, Color.YELLOW, Color.GREEN};
		
		configure(0, 100.0f, 3, spicchiLims, spicchiColors, 0);
		config.automaticallyMakeSpaceForTicks = false;
		config.bottomMarg_px = 10;
		
		agoPaint = new Paint();
		agoPaint.setAntiAlias(true);
		agoPaint.setStrokeWidth(AGO_STROKE_WIDTH);
		agoPaint.setColor(COLOR_AGO_DEFAULT);
		
		labelsPaint = new Paint();
		labelsPaint.setColor(COLOR_TXT_DEFAULT);
		labelsPaint.setAntiAlias(true);
	}

	public void reset(){
		// Repeats the size step, which discards cached paths only when radius or center no longer
		// match.
		if(drawingVarsAreValid){
			onSizesReady();
		}
	}
	
	@Override
	protected void onSizesReady(){
		// Setting the flag here, not from a series, lets the gauge draw as soon as sizes are
		// known.
		drawingVarsAreValid = true;
		
		// Keeps the semicircle inside the view: no wider than half the width and no taller than
		// the height minus the bottom margin; for example 400 by 300 with a 10 px margin gives
		// min(200, 290) = 200.
		float radius = Math.min(config.width / 2 , (config.height - config.bottomMarg_px));
		// This runs before every frame, so the paths are rebuilt only when the geometry changed.
		if (radius != radiusW || cx != config.width/2) spicchiPaths = null;
		radiusW = radiusH = radius;
	}
	
	
	
	@Override
	protected void doDraw(Canvas canvas){
		// Replaces the whole chart drawing with background, sectors, labels and needle; no series
		// or ticks are drawn.
		if(drawingVarsAreValid && sizesAreValid){
			plotter.setCanvas(canvas);
			plotter.plot_background();
			if(Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode){
				config.axis.set_xscale_fromXmax(config.axis.xmax);
				config.axis.set_yscale_fromYmax(config.axis.ymax);
			}
			
			if(null == spicchiPaths) createStaticDrawingVars();
			// The last path is the center disc, drawn after the sectors so it covers their inner
			// part and leaves a ring between 0.5 and 0.7 of the radius.
			for(int spicchio =0; spicchio < spicchiPaths.length; spicchio++){
				canvas.drawPath(spicchiPaths[spicchio], spicchiPaints[spicchio]);
			}
			
			for(int nn=0; nn< labels.length; nn++){
				plotter.print_textAligned(
						labels[nn], labelsPaint, labelsAlign[nn], 
						labelsLeft[nn], labelsBottom[nn], labelsCW[nn], labelsCH[nn]);
			}
			
			// angolo dell'ago in radianti: ymin a sinistra, ymax a destra
			float angle = (1.0f - (gaugeLevel -config.axis.ymin)/(config.axis.ymax -config.axis.ymin)) * 3.14159f;
			int stopX = (int)(cx + radiusW*SCALE_OUTER*Math.cos(angle));
			// Screen y grows downward, so the sine is subtracted to put the needle above the
			// pivot.
			int stopY = (int)(cy - radiusH*SCALE_OUTER*Math.sin(angle));
			
			canvas.drawLine(cx, cy, stopX, stopY, agoPaint);
		}
	}	
	
	
	
	protected RectF makeOval(float scale){
		// Bounding box of the circle of scale times radius around (cx, cy), as arcTo expects.
		return new RectF(cx-radiusW*scale, cy-radiusH*scale, cx+radiusW*scale, cy+radiusH*scale);
	}
	
	@Override
	public float[] receives(float[] floats) {
		if(drawingVarsAreValid){
			// floats must hold at least inputChannel+1 values; readings are ignored until the
			// drawing flag is set.
			float y = floats[inputChannel];
			if(y < config.axis.ymin){y = config.axis.ymin;}
			else if(y > config.axis.ymax){y=config.axis.ymax;}
			buffer.write(y);
			// Example: averageLen 3 on 0..100 starts as 50, 50, 50; a reading of 120 is clamped to
			// 100, and the mean moves toward it over the next writes instead of jumping.
			gaugeLevel = Numpi.mean(buffer.dump());
		}
		return null;
	}
	@Override
	public void stop() {}
	
	
	
	
	protected void createStaticDrawingVars(){
		// Must run after onSizesReady has set the radius; cx and cy are set first because makeOval
		// reads them.
		cx = config.width/2;
		cy = config.axis.innerPlottablePixel_bottom();
		
		
		if(spicchiLims != null){
			//lunghezza degli archi
			int nSpicchi = spicchiLims.length-1;
			spicchiPaths = new Path[nSpicchi+1];
			spicchiPaints = new Paint[nSpicchi+1];
			
			RectF oval = makeOval(SCALE_OUTER);
			
			float[] sweeps = new float[nSpicchi];
			// Maps each tick to degrees across the upper half circle; ticks 0, 50 and 100 on a
			// 0..100 axis give 180, 270 and 360, measured clockwise from the right as arcTo
			// expects.
			float[] angles = (new NumArray(spicchiLims)).copy().sub(config.axis.ymin).div(config.axis.ymax-config.axis.ymin).mul(180f).add(180f).vals;
			
			// Each sector sweeps from its own start angle to the next one, so those ticks give two
			// sweeps of 90.
			Numpi.diff(angles, sweeps);
			
			for(int spicchio=0; spicchio < nSpicchi; spicchio++){
				spicchiPaints[spicchio] = new Paint();
				spicchiPaints[spicchio].setAntiAlias(true);
				spicchiPaints[spicchio].setStyle(Paint.Style.FILL);
				spicchiPaints[spicchio].setColor(spicchiColors[spicchio]);
				
				spicchiPaths[spicchio] = new Path();
				// Starting at the center makes arcTo add a line out to the arc, so the filled path
				// forms a wedge.
				spicchiPaths[spicchio].moveTo(cx, cy);
				spicchiPaths[spicchio].arcTo(oval, angles[spicchio], sweeps[spicchio]);
				spicchiPaths[spicchio].moveTo(cx, cy);
			}
			//center
			spicchiPaths[nSpicchi] = new Path();
			spicchiPaths[nSpicchi].moveTo(cx, cy);
			// A 180 degree sweep starting at 180 covers the upper half of the inner circle.
			spicchiPaths[nSpicchi].arcTo(makeOval(SCALE_INNER), 180f, 180);
			spicchiPaths[nSpicchi].moveTo(cx, cy);
			spicchiPaints[nSpicchi] = new Paint();
			spicchiPaints[nSpicchi].setStyle(Paint.Style.FILL);
			spicchiPaints[nSpicchi].setColor(config.color_bg);
			spicchiPaints[nSpicchi].setAntiAlias(true);

			
			//texts
			int N = spicchiLims.length;
			
			labels = new String[N];
			labelsAlign = new Align[N];
			labelsLeft = new int[N];
			labelsBottom = new int[N];
			labelsCW = new int[N];
			labelsCH = new int[N];
			float[] angles_rads = new float[N];
			// Degrees to radians for the cos and sin calls below.
			Numpi.mul(angles, 0.017453277f, angles_rads);
			
			for(int nn=0; nn<spicchiLims.length; nn++){
				int x = (int)(cx+radiusW*SCALE_TXT*Math.cos(angles_rads[nn]));
				// For angles between 180 and 360 the sine is negative, so y lands above cy.
				int y = (int)(cy+radiusH*SCALE_TXT*Math.sin(angles_rads[nn]));

				//di len devo decidere tra center, bottomleft, bottomright, questo permette di gestirlo dinamicamente
				if(angles[nn] <  270f){
					labelsCW[nn] = x - config.axis.innerPlottablePixel_left();
					labelsAlign[nn] = Align.BOTTOM_RIGHT;
					labelsLeft[nn] = config.axis.innerPlottablePixel_left();
				}
				else if(angles[nn] ==  270f){
					labelsCW[nn] = config.axis.horizontalInnerPlottablePixels();
					labelsAlign[nn] = Align.BOTTOM_CENTER;
					labelsLeft[nn] = config.axis.innerPlottablePixel_left();
				}
				else{
					labelsCW[nn] = config.axis.innerPlottablePixel_right() - x;
					labelsAlign[nn] = Align.BOTTOM_LEFT;
					labelsLeft[nn] = x;
				}
				labelsBottom[nn] = y;
				// The box height runs from the plot top down to the label point.
				labelsCH[nn] = y-config.axis.innerPlottablePixel_top();
				
				labels[nn] = formatter.format(spicchiLims[nn]);
				
				float ts = UtilsMeasures.autoFitTS_px_minmax_dp(
						labelsCW[nn], labelsCH[nn], 
						0, 0, 0, 0, 
						TS_MIN_DP, TS_MAX_DP, labels[nn], context);
				labelsPaint.setTextSize(ts);
			}
		}
	}
	
	
	
	
	
	
	public void configure(float ymin, float ymax, int averageLen, float[] ticks, int[] colors, int nDecimals){
		config.axis.set_ylims(ymin, ymax);
		
		
		bufferLen = averageLen;
		// Filling the buffer with the midpoint makes the mean start centered and move gradually as
		// readings arrive.
		buffer = new CircularBuffer(Numpi.constants(0.5f*(ymin+ymax), bufferLen));
		setToCenter();
		
		spicchiColors = colors;
		spicchiLims = ticks;
		// Forces the next frame to rebuild sectors and labels for the new ticks and colors.
		spicchiPaths = null;
		
		formatter = NumberFormat.getInstance();
		// Both bounds equal nDecimals, so with 1 the tick 50 prints with exactly one decimal in
		// the default locale's format.
		formatter.setMaximumFractionDigits(nDecimals);
		formatter.setMinimumFractionDigits(nDecimals);
	}
	
	
	public void configure(float ymin, float ymax, int averageLen, float[] ticks, int[] colors, int nDecimals, int agoColor, int txtColor){
		configure(ymin, ymax, averageLen, ticks, colors, nDecimals);
		agoPaint.setColor(agoColor);
		labelsPaint.setColor(txtColor);
	}
	public void setInputChannel(int n){
		inputChannel = n;
	}
	
	
	public void setToCenter(){
		// Moves only the needle; the buffer is untouched, so the next reading's mean pulls it back
		// toward the buffered values.
		gaugeLevel = 0.5f*(config.axis.ymin + config.axis.ymax);
	}

}
