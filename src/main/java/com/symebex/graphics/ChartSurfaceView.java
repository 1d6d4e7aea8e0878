/*
 * Renders a chart onto a SurfaceView from its own render thread rather than in the normal View
 * draw pass. Callers supply a series with plotGrafico_filled and a container with setContainer.
 * Each measure pass clears the size flag and writes margins and sizes into the shared ChartConfig,
 * and the container's pre-draw listener sets the flag again. After surfaceCreated, a MyThread
 * keeps locking the canvas and calling doDraw, which draws only while the drawing and size flags
 * both hold. surfaceDestroyed stops and joins that thread, and freeze and resume pause and restart
 * it.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.symebex.utils.UtilsMeasures;

public class ChartSurfaceView extends AbsSurfaceView implements SurfaceHolder.Callback{

	/**
	 * Built on this view's config; doDraw gives it each frame's canvas before any plotting call.
	 */
	protected Plotter plotter;
	public ChartConfig config;
	/**
	 * Selects what doDraw plots; NONE leaves only background and ticks and also skips axis
	 * fitting.
	 */
	protected ChartView.ChartTypes chartType;
	public DrawingStyles styles;
	
	protected Bitmap bitmap;
	
	private ViewGroup container;
	public PlottableGrafico graficoToPlot;
	
	
	protected Bitmap mBitmap;
	protected Context context;
	
	/**
	 * Set when set_bitmap is called before any render thread exists; surfaceCreated applies it to
	 * the new thread and clears it.
	 */
	protected boolean pendingSetBitmap;
	protected boolean refreshing;
	
	
	/**
	 * Null until surfaceCreated; replaced on every surfaceCreated and by resume.
	 */
	protected ChartSurfaceView.MyThread thread;
	
	
	
	
	
	public ChartSurfaceView(Context context){
		super(context);
		init(context);
	}
	
	public ChartSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ChartSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	
	
	
	/**
	 * Shared by all three constructors; both draw flags start false, so nothing is drawn until a
	 * series and valid sizes arrive.
	 */
	private void init(Context ctx){
		context=ctx;
		drawingVarsAreValid = false;
		sizesAreValid=false;
		pendingSetBitmap=false;
		
		config = new ChartConfig(context);
		styles = new DrawingStyles();
		plotter = new Plotter(config);
		chartType = ChartView.ChartTypes.NONE; 
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the container's next pre-draw callback marks sizes valid again, so frames in
		// between are skipped.
		sizesAreValid=false;
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		setMeasuredDimension(w,h);
		if(config.automaticallyMakeSpaceForTicks){
			// Right margin is the width of the sample label "+44,444 " at tick text size, plus
			// tick length, plus 12 px; bottom margin is the height of "M", plus tick length, plus
			// 22 px. With this option off, margins set by the caller are kept.
			config.rightMarg_px = (int)(UtilsMeasures.getTextWidth("+44,444 ", config.tick_ts_px) + config.tick_len_px + 2 + 10);
			config.bottomMarg_px = (int)(UtilsMeasures.getTextHeight("M", config.tick_ts_px) + config.tick_len_px +2 + 20);
		}
		// A zero-size pass leaves the previous sizes in config.
		if(w>0 && h>0) config.set_sizes(w,h);
	}
	
	
	/**
	 * Needs container to be set, so it is called from setContainer; each call adds one more
	 * listener. The listener fires on every pre-draw of the container's tree and returns true so
	 * that pass goes on, which means onSizesReady must tolerate repeated calls.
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
	
	protected void onSizesReady(){}
	
	// OVERRIDE
	@Override
	protected void doDraw(Canvas canvas){
		// Called on the render thread with a locked canvas. The order matters: background, then
		// axis scales, then the series, then ticks, which read the fitted scales and are painted
		// over the data.
		if(drawingVarsAreValid && sizesAreValid){
			plotter.setCanvas(canvas);	
			plotBackground(canvas);
			
			// FIXED_LIMS rescales from the stored maxima even with no series; the fit modes read
			// graficoToPlot, so they run only when a chart type is set.
			if(Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode){
				config.axis.set_xscale_fromXmax(config.axis.xmax);
				config.axis.set_yscale_fromYmax(config.axis.ymax);
			}
			else if(ChartView.ChartTypes.NONE != chartType){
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
			
			if(ChartView.ChartTypes.PLOT_LINE == chartType){
				onDraw_plotLine();
			}
			else if(ChartView.ChartTypes.PLOT_FILLED == chartType){
				onDraw_plotFilled();
			}
			

			if(config.tickOn_x){
				if(config.useDateAsXLabels){
					// graficoToPlot must be a GraficoLS whenever useDateAsXLabels is on, or this
					// cast throws ClassCastException.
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
		// With false as the last argument, the middle arguments are stroke color and stroke size;
		// with true they are fill color and stroke color.
		plotter.plotGrafico(graficoToPlot, styles.line_stroke_color, styles.line_stroke_size, false);
	}
	private void onDraw_plotFilled(){
		plotter.plotGrafico(graficoToPlot, styles.line_fill_color, styles.line_stroke_color, true);
		// se ho + di 1 punto x per screen: disegno oltre alla riga di  riempimento anche la linea di fondo
		if(config.axis.xscale >1){
			plotter.plotGrafico(graficoToPlot, styles.line_stroke_color, styles.line_stroke_size, false);
		}
	}
	
	/**
	 * Three layers in a fixed order: whole view, paintable area, plottable area; each later layer
	 * covers the earlier ones.
	 */
	protected void plotBackground(Canvas canvas){
		plotter.plot_background();
		plotter.plot_backgroundPaintable();
		plotter.plot_backgroundPlottable();
	}
	
	
	
	private void updateBitmap(){
		int color_sfondo = config.color_bg_plottable; 
		
		Grafico screen = (Grafico)graficoToPlot;
		int z;
		int N = screen.size();
		for(int nn=0; nn<N-1; nn++){
			if(screen.vals[nn] != Float.POSITIVE_INFINITY){
				z=(int)(screen.vals[nn]); //questi sono piccoli x
				bitmap.setPixel((int)(screen.x[nn]), z, styles.line_stroke_color);
				bitmap.setPixel((int)(screen.x[nn])+1, z, color_sfondo);
			}
		}
		if(screen.vals[N-1] != Float.POSITIVE_INFINITY){
			z=(int)(screen.vals[N-1]);
			bitmap.setPixel((int)(screen.x[N-1]), z, styles.line_stroke_color);
		}
	}
	
	
	public void set_bitmap(){
		// Applies the bitmap at once if a render thread exists, otherwise defers it to
		// surfaceCreated.
		if(thread != null){
			thread.set_bitmap();
		}
		else{
			pendingSetBitmap=true;
		}
	}
    
	
	
	
	
	
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so each new surface gets a fresh one; the flag is set
		// before start so run enters its loop.
		thread = new ChartSurfaceView.MyThread(holder);
		thread.setRunning(true);
		if(pendingSetBitmap){
			thread.set_bitmap();
			pendingSetBitmap=false;
		}
		thread.start();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag lets run leave its loop after the current frame. join is retried until
		// it returns normally, so the thread has stopped drawing when this callback returns.
		thread.setRunning(false);
		{
			boolean retry = true;
			while(retry) {
				try {thread.join(); retry = false; }
				catch (Exception e) { }
			}
		}
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Render loop bound to one SurfaceHolder. Its refreshing field hides the outer field of the
	 * same name; only this one controls the loop, and resume reads it.
	 */
	public class MyThread extends Thread {
		Canvas mcanvas;
		boolean refreshing =false;
		SurfaceHolder holder;
		
		public MyThread(SurfaceHolder holder) {
			this.holder = holder;
		}
		
		void setRunning(boolean running){
			refreshing = running;
		}
		
		@Override
		public void run() {
			super.run();
			// Frames are drawn back to back with no delay; lockCanvas returns null while the
			// surface is unavailable, and that frame is skipped.
			while(refreshing) {
				mcanvas = holder.lockCanvas();
				if(mcanvas != null){
					doDraw(mcanvas);
					holder.unlockCanvasAndPost(mcanvas);
				}
			}
		}

		
		
		public void set_bitmap() {
			// Runs on the caller's thread, not on the render thread.
			mcanvas = holder.lockCanvas();
			if(mcanvas != null){
				mcanvas.setBitmap(bitmap);
				holder.unlockCanvasAndPost(mcanvas);
			}
		}		
	}
	
	
	

	
	
	
	
	@SuppressWarnings("unused")
	protected int convert_dp2px( float dp){
		// Example: on a screen with density 2.0, 10 dp gives 20 px; the cast truncates any
		// fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}
	
	
	
	
	
	/// interface
	
	public void setContainer(ViewGroup cont){
		// The pre-draw listener needs container, so sizes can become valid only after this call.
		container = cont;
		listenToSizeChanges();
	}
	
	
	
 
	/**
	 * NB: graph va scalato con i limiti adatti a enclosarlo tutto nella schermata
	 * @param graph
	 */
	public void plotGrafico_filled(PlottableGrafico graph){
		// An empty series is ignored and the previous chart stays. Otherwise the render loop picks
		// up the new series on its next frame, with no explicit redraw request.
		if(graph.size() > 0){
			drawingVarsAreValid = true;
			graficoToPlot = graph;
			chartType = ChartView.ChartTypes.PLOT_FILLED;
		}
	}
	/**
	 * Needs surfaceCreated to have run, because thread is dereferenced; the loop exits after its
	 * current frame.
	 */
	public void freeze(){thread.setRunning(false);}
	public void resume(){
		// A thread that is still running is left alone.
		if(thread.refreshing) return;
		// The frozen thread has left its loop, so a new one is started while the surface is valid.
		try{thread.join();}catch(InterruptedException e){return;}
		if(thread.holder.getSurface().isValid()){
			thread = new ChartSurfaceView.MyThread(thread.holder);
			thread.setRunning(true);
			thread.start();
		}
	}
	
	
	
	
	public void clear(){
		// graficoToPlot is kept, so later frames draw background and ticks only, and date tick
		// labels still read the old series.
		chartType = ChartView.ChartTypes.NONE;
	}
}
