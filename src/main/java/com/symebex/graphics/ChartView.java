/*
 * Draws a chart inside the ordinary View draw pass on the UI thread. setContainer installs a
 * pre-draw listener that marks sizes valid, and every onMeasure clears that mark.
 * plotGrafico_filled stores a series, sets the drawing flag and asks for a redraw through
 * protectedInvalidate. onDraw then fits the axes to the series, plots it and prints the ticks
 * through a Plotter that shares this view's ChartConfig.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.symebex.utils.UtilsMeasures;

public class ChartView extends View {

	protected Plotter plotter;
	public ChartConfig config;
	protected ChartTypes chartType;
	public DrawingStyles styles;
	
	private ViewGroup container;
	private PlottableGrafico graficoToPlot;
	
	
	protected Context context;
	
	
	/**
	 * Also used by ChartSurfaceView and DisplayGauge. onDraw here acts only on NONE, PLOT_LINE and
	 * PLOT_FILLED; any other value draws no series.
	 */
	public static enum ChartTypes { 
		NONE,
		PLOT_LINE,
		PLOT_FILLED,
		PLOT_LINE_BROKEN_AT_NANS,
		BAR,
		STACKED,
		DRAW_BITMAP,
		DRAW_BITMAP_UPDATE,
		PLOT_GAUGE;
	}
	
	/**
	 * Cleared by every onMeasure and set by the container's pre-draw listener; both onDraw and
	 * protectedInvalidate require it.
	 */
	protected boolean sizesAreValid;
	/**
	 * Set by a non-empty series or by allowDrawing, cleared by suspendDrawing.
	 */
	protected boolean drawingVarsAreValid;
	
	
	
	
	
	
	public ChartView(Context context){
		super(context);
		init(context);
	}
	
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	
	
	
	/**
	 * Protected so subclasses can extend it; every constructor calls it.
	 */
	protected void init(Context context){
		drawingVarsAreValid = false;
		sizesAreValid=false;
		config = new ChartConfig(context);
		styles = new DrawingStyles();
		plotter = new Plotter(config);
		chartType = ChartView.ChartTypes.NONE; 
		this.context = context;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		sizesAreValid=false;
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		setMeasuredDimension(w,h);
		
		// With this option off, margins set by the caller survive remeasuring.
		if(config.automaticallyMakeSpaceForTicks){
			config.rightMarg_px = (int)(UtilsMeasures.getTextWidth("+44,444 ", config.tick_ts_px) + config.tick_len_px + 2 + 10);
			config.bottomMarg_px = (int)(UtilsMeasures.getTextHeight("M", config.tick_ts_px) + config.tick_len_px +2 + 20);
		}
		// A zero-size pass leaves the previous sizes in config.
		if(w>0 && h>0) config.set_sizes(w, h);
	}
	
	/**
	 * Needs container to be set; each call adds another listener, and each one fires on every
	 * pre-draw of the container's tree.
	 */
	private void listenToSizeChanges(){
		ViewTreeObserver vto= container.getViewTreeObserver();
		if(vto.isAlive()){
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
				public boolean onPreDraw(){
					sizesAreValid=true;
					
					onSizesReady();
					return true;
				}
			});
		}
	}
	
	
	protected void onSizesReady(){
		
	}
	
	public void protectedInvalidate(){
		// A call made before layout or before a series arrives is dropped, not queued.
		if(sizesAreValid&&drawingVarsAreValid)invalidate();
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas){
		// Unlike the surface view, this paints only the paintable and plottable backgrounds, not
		// the full-view background.
		if(drawingVarsAreValid && sizesAreValid){
			plotter.setCanvas(canvas);
			
			plotter.plot_backgroundPaintable();
			plotter.plot_backgroundPlottable();
			
			if(Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode){
				config.axis.set_xscale_fromXmax(config.axis.xmax);
				config.axis.set_yscale_fromYmax(config.axis.ymax);
			}
			else if(ChartTypes.NONE != chartType){
				// gestisco i vari tipi di setting dei limiti degli assi
				if(Axis.LimsSettingMode.FIT_BOTH_LIMS == config.axis.limsSettingMode){
					config.fitAxis_both(graficoToPlot);
				}
				else if(Axis.LimsSettingMode.FIT_ONLY_X == config.axis.limsSettingMode){
					config.fitAxis_x(graficoToPlot);
					config.axis.set_yscale_fromYmax(config.axis.ymax);
				}
				else if(Axis.LimsSettingMode.FIT_ONLY_Y == config.axis.limsSettingMode){
					config.axis.set_xscale_fromXmax(config.axis.xmax);
					config.fitAxis_y(graficoToPlot);
				}
			}
			
			if(ChartTypes.PLOT_LINE == chartType){
				onDraw_plotLine();
			}
			else if(ChartTypes.PLOT_FILLED == chartType){
				onDraw_plotFilled();
			}
			
			if(config.tickOn_x){
				if(config.useDateAsXLabels){
					// This cast throws ClassCastException unless the series is a GraficoLS.
					plotter.print_tick_labels_x_dates((GraficoLS)graficoToPlot);
				}
				else{
					plotter.determine_ticks_x();
					plotter.print_ticks_x();
				}
			}
			if(config.tickOn_y){
				plotter.determine_ticks_y();
				plotter.print_ticks_y();
			}
		}
	}
	
	private void onDraw_plotLine(){
		plotter.plotGrafico(graficoToPlot, styles.line_stroke_color, styles.line_stroke_size, false);
	}
	private void onDraw_plotFilled(){
		// With true, the middle arguments are fill and stroke colors; the false call below passes
		// stroke color and stroke size.
		plotter.plotGrafico(graficoToPlot, styles.line_fill_color, styles.line_stroke_color, true);
		// se ho + di 1 punto x per screen: disegno oltre alla riga di  riempimento anche la linea di fondo
		if(config.axis.xscale >1){
			plotter.plotGrafico(graficoToPlot, styles.line_stroke_color, styles.line_stroke_size, false);
		}
	}
	
	
	
	
	
	
	/// interface
	
	public void setContainer(ViewGroup cont){
		container = cont;
		listenToSizeChanges();
	}
	
	
	
	
	/**
	 * NB: graph va scalato con i limiti adatti a enclosarlo tutto nella schermata
	 * @param graph
	 */
	public void plotGrafico_filled(PlottableGrafico graph){
		// An empty series is ignored, and the previous chart and flags stay as they were.
		if(graph.size() > 0){
			drawingVarsAreValid = true;
			graficoToPlot = graph;
			chartType = ChartView.ChartTypes.PLOT_FILLED;
			protectedInvalidate();
		}
	}
	public void allowDrawing(){
		// Enables drawing without a series; with chartType NONE the fit modes are skipped, and
		// only backgrounds and ticks are drawn. No redraw is requested here.
		drawingVarsAreValid = true;
	}
	public void suspendDrawing(){
		// Later onDraw calls paint nothing until a series or allowDrawing sets the flag again; no
		// redraw is requested here.
		drawingVarsAreValid = false;
	}

	
}
