/*
 * Draws a horizontal scale band that scrolls so the smoothed input value stays under a fixed red
 * marker in the middle of the view. receives() reads one channel from each float array, averages
 * it with recent samples in a four-slot CircularBuffer and moves the x limits to a window three
 * units wide around that mean. doDraw() then maps tick positions through those limits.
 * onSizesReady() turns the relative layout constants into pixels, and doDraw() draws nothing until
 * sizes are ready and a first sample has arrived.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.utils.Align;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

public class DisplayWheel extends ChartSurfaceView implements ReceiverOfFloats
{

	// CONSTANTS
	private static final String LOG_ID = "DisplayTimedSlider";
	
	private static final int COLOR_REF = Color.RED;
	private static final int COLOR_WHEEL = Color.DKGRAY;
	private static final int TICK_COLOR = Color.WHITE;
	private static final int COLOR_WHEEL_BORDER = Color.BLACK;
	/**
	 * N_TICKS_MAJ is also the width of the visible window in x units; with tick_major_x at 1 that
	 * shows three major ticks, or four when both window ends land on integers.
	 */
	private static final int N_TICKS_MAJ = 3;
	private static final int N_TICKS_MIN = 10;
	
	// These are all relative to the view size
	private static final float TICK_HEIGHT_MIN = 0.050f;
	private static final float TICK_HEIGHT_MAJ = 0.150f;
	private static final float TXT_HEIGHT = 0.20000002f;
	private static final float TXT_PADDING = 0.2f;
	private static final float WHEEL_WIDTH = 0.600f;
	private static final float WHEEL_WIDTH_DIV2 = WHEEL_WIDTH/2.0f;
	private static final float WHEEL_TOP = 0.8f;
	private static final float TXT_TOP = 0.6f;
	private static final float WHEEL_BOTTOM = 0.19999999f;
	private static final float TXT_BOTTOM = 0.39999998f;

	/**
	 * These two half-widths go through the x axis instead, measured as the pixel distance from x
	 * 0.
	 */
	private static final float TICK_WIDTH_DIV2 = 0.0375f;
	private static final float REF_POINTER_WIDTH_DIV2 = 0.1f;
	
	/**
	 * REF is only the sample string used to size label text; every label uses the size
	 * autoFitTextSize_px returns for it in a txtCW by txtCH box.
	 */
	private static String REF = "B";
	
	// VARIABLES
	private static float value;
	
	/**
	 * These layout values and paints belong to each DisplayWheel instance and are set by its own
	 * init() and onSizesReady().
	 */
	private int tickHeightMin;
	private int tickHeightMaj;
	private int wheelTop;
	private int wheelBottom;
	private int tick2tick;
	private int txtCW;
	private int txtCH;
	private int txtTop;
	private int txtBottom;
	private int tickTop;
	private int tickBottom;
	private int tickWidthDiv2;
	private int centerX;
	private int refPointerWidthDiv2;
	
	private Paint txtPaint;
	private Paint tickPaint;
	private Paint wheelPaint; 
	private Paint refPaint; 
	/**
	 * Holds up to the last four samples; their mean centres the window, so averaging smooths how
	 * the window moves.
	 */
	private CircularBuffer buffer;
	private Align align;
	/**
	 * Index of the element that receives() reads from each incoming array; setInputChannel()
	 * changes it.
	 */
	private int inputChannel = 0;
	
	
	public DisplayWheel(Context context)
	{
		super(context);
		init();
	}
	
	public DisplayWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public DisplayWheel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		config.axis.set_xlims(0.0f, 1.0f);
		config.axis.set_ylims(0.0f, 1.0f);
		config.axis.limsSettingMode = Axis.LimsSettingMode.FIXED_LIMS;
		
		config.automaticallyMakeSpaceForTicks = false;
		// Minor ticks every 0.1 and labelled major ticks every 1.0 x units; doDraw() steps by
		// these across the current window.
		config.tick_major_x = 1.0f;
		config.tick_minor_x = 0.1f;
		
		config.color_bg = Color.LTGRAY;
		
		// I'm a sneaky dog and cheat a bit!
		graficoToPlot = new Grafico(2);
		((Grafico)graficoToPlot).vals[0] = 0.0f;
		((Grafico)graficoToPlot).vals[1] = 1.0f;
		
		txtPaint = new Paint();
		txtPaint.setColor(Color.GREEN);
		txtPaint.setAntiAlias(true);
		
		align = Align.CENTER_CENTER;
		
		tickPaint = new Paint();
		tickPaint.setColor(TICK_COLOR);
		tickPaint.setStyle(Paint.Style.FILL);
		
		wheelPaint = new Paint();
		wheelPaint.setColor(COLOR_WHEEL);
		
		refPaint = new Paint();
		refPaint.setColor(COLOR_REF);
		refPaint.setStyle(Paint.Style.FILL);
		
		buffer = new CircularBuffer(4);
	}
	
	@Override
	protected void doDraw(Canvas canvas)
	{
		// drawingVarsAreValid becomes true only in receives(), so nothing is drawn before the
		// first sample.
		if(drawingVarsAreValid == false || sizesAreValid == false) { return; };
		
		plotter.setCanvas(canvas);
		plotter.plot_background();
		
		// The band uses pixel rows already computed in onSizesReady(), so it does not depend on
		// the moving x window.
		canvas.drawRect(0, wheelTop, config.width, wheelBottom, wheelPaint);
		
		// Runs before any intoCoord_x call below, so ticks map through the limits receives() last
		// wrote.
		config.axis.set_xscale_fromXmax(config.axis.xmax);
		config.axis.set_yscale_fromYmax(config.axis.ymax);

		plotter.plot_horizontalLine(WHEEL_BOTTOM, COLOR_WHEEL_BORDER, 2);
		plotter.plot_horizontalLine(WHEEL_TOP, COLOR_WHEEL_BORDER, 2);
		
		
		float x;
		int cx, cy;

		
		// Plot the minor ticks (no text)
		x = (int)Math.ceil(config.axis.xmin/config.tick_minor_x)*config.tick_minor_x;
		while(x <= config.axis.xmax)
		{
			cx = config.axis.intoCoord_x(x);
			cy = wheelTop;
			// Each tick is drawn twice, inward from the top edge and from the bottom edge of the
			// band, treating wheelTop as the upper pixel row.
			canvas.drawLine(cx,cy,cx,cy+tickHeightMin,tickPaint);
			cy = wheelBottom;
			canvas.drawLine(cx,cy,cx,cy-tickHeightMin,tickPaint);
			x+=config.tick_minor_x;
		}
		
		// Plot the major ticks (with text)
		x = (int)Math.ceil(config.axis.xmin/config.tick_major_x)*config.tick_major_x;
		while(x <= config.axis.xmax)
		{
			cx = config.axis.intoCoord_x(x);
			
			cy = wheelTop;
			canvas.drawLine(cx,cy,cx,cy+tickHeightMaj,tickPaint);
			cy = wheelBottom;
			canvas.drawLine(cx,cy,cx,cy-tickHeightMaj,tickPaint);
			
			// The label box is txtCW wide and centred on the tick, its bottom at txtBottom; the
			// text is floor(x) as an integer.
			int startX = (int)((float)cx-(float)txtCW/2.0f);
			float cxf = ((float)startX)+0.5f;
			plotter.print_textAligned(Integer.toString((int)Math.floor(x)), txtPaint, align, startX, txtBottom, txtCW, txtCH);
			x+=config.tick_major_x;
		}
		
		// Plot the reference marks
		plotter.plot_verticalLine_c(centerX, Color.RED, 2);
		// Two filled triangles point at the band: this one from the top edge (y 0) down to
		// wheelTop, the next from config.height up to wheelBottom, each 2 × refPointerWidthDiv2
		// wide at its base.
		Path path = new Path();
		path.moveTo(centerX,wheelTop);	
		path.lineTo(centerX-refPointerWidthDiv2,0);
		path.lineTo(centerX+refPointerWidthDiv2,0);
		path.lineTo(centerX,wheelTop);
		canvas.drawPath(path, refPaint);

		path = new Path();
		path.moveTo(centerX,wheelBottom);
		path.lineTo(centerX-refPointerWidthDiv2,config.height);
		path.lineTo(centerX+refPointerWidthDiv2,config.height);
		path.lineTo(centerX,wheelBottom);		
		canvas.drawPath(path, refPaint);
	}
	
	@Override
	protected void onSizesReady()
	{
		// Label boxes are square: a 100 px tall view gives txtCH and txtCW of 20.
		txtCH = (int)(((float)config.height)*TXT_HEIGHT);
		txtCW = txtCH;
		float ts = UtilsMeasures.autoFitTextSize_px(txtCW, txtCH, REF);
		txtPaint.setTextSize(ts);
		
		txtBottom = config.axis.intoCoord_y(TXT_BOTTOM);
		txtTop = txtBottom + txtCH;
		
		tick2tick = (int)(((float)config.width)/N_TICKS_MAJ);
		// Height minus the pixel y of the fraction is a pixel length only if intoCoord_y maps 0 to
		// config.height; then a 100 px view gives 100 − 85 = 15 px for major ticks.
		tickHeightMaj = config.height-config.axis.intoCoord_y(TICK_HEIGHT_MAJ);
		tickHeightMin = config.height-config.axis.intoCoord_y(TICK_HEIGHT_MIN);
		// These use whatever x scale is in force when this runs, not the one doDraw() later sets
		// from the moving window.
		tickWidthDiv2 = config.axis.intoCoord_x(TICK_WIDTH_DIV2)-config.axis.intoCoord_x(0.0f);
		tickBottom = config.axis.intoCoord_y(0.65f); 
		wheelTop = config.axis.intoCoord_y(WHEEL_TOP);
		tickTop = config.axis.intoCoord_y(0.35f);
		wheelBottom = config.axis.intoCoord_y(WHEEL_BOTTOM);
		centerX = config.width/2;
		refPointerWidthDiv2 = config.axis.intoCoord_x(REF_POINTER_WIDTH_DIV2) - config.axis.intoCoord_x(0.0f);
	}
	
	@Override
	public float[] receives(float[] floats)
	{
		// floats must have more than inputChannel elements, or this throws
		// ArrayIndexOutOfBoundsException.
		value = floats[inputChannel];
		buffer.write(value);
		// Mean of the buffer's contents: samples 5.0, 5.1, 5.0 and 5.06 give 20.16 / 4 = 5.04.
		float mean = Numpi.mean(buffer.dump());
		config.axis.xmin = mean-(float)N_TICKS_MAJ/2.0f;
		config.axis.xmax = mean+(float)N_TICKS_MAJ/2.0f;
		// Nothing here requests a redraw; the new window appears on the next doDraw().
		drawingVarsAreValid = true;
		return null;
	}

	@Override
	public void stop()
	{
	}

	public void setInputChannel(int i)
	{
		inputChannel = i;
	}
}
