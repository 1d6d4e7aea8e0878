/*
 * Holds a chart's layout and style settings (margins, paddings, size, colours, tick and grid
 * options) and owns the Axis that converts world values to pixels using them. Sizes given in dp
 * are turned into pixels once in the constructor from the display metrics. The fitAxis methods
 * read a graph's data range, choose tick spacing and limits, and hand the limits to the axis,
 * which derives its scales from the current sizes and margins, so set_sizes should come first.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import java.text.NumberFormat;

public class ChartConfig {
	

	/**
	 * Margins in pixels between the view edge and the paintable area; Axis subtracts them from
	 * width and height.
	 */
	public int 
	leftMarg_px = 0, 
	bottomMarg_px = 0, 
	topMarg_px = 0, 
	rightMarg_px = 0;
	
	
	/**
	 * Padding in pixels between the paintable and plottable areas, added on top of the margins.
	 */
	public int 
	leftPad_px = 0, 
	bottomPad_px = 0, 
	topPad_px = 0, 
	rightPad_px = 0;
	
	
	public int width = 0; 
	public int height = 0;
	
	
	public int 
	color_bg = Color.rgb(0, 0, 0), 
	color_bg_paintable = Color.rgb(0, 0, 0), 
	color_bg_plottable = Color.rgb(50, 50, 50), 
	color_border = Color.argb(255, 255, 255, 255), 
	color_grid = Color.rgb(255, 255, 255),
	color_tickTxt = Color.argb(255, 255, 255, 255),
	color_tickLine = Color.rgb(240, 240, 240),
	color_labels = Color.argb(255, 255, 255, 255);
	
	
	public int
	tick_ts_dp = 13,
	tick_ts_px,
	tick_len_dp = 4,
	tick_len_px,
	tick_wid_dp = 1,
	tick_wid_px,
	tickSep_dp = 1,
	tickSep_px;
	
	public int
	grid_wid_dp = 1,
	grid_wid_px;

	
	public boolean tickOn_x = false;
	public boolean tickOn_y = false;
	
	public boolean useDateAsXLabels = false;
	public int tag_ts_px;

	
	public short tick_baseOfLogScale_x = 10;
	public short tick_baseOfLogScale_y = 10;
	
	
	
	public boolean tick_txLabelsToDecimal_x = false;
	public boolean tick_txLabelsToDecimal_y = false;
		
	public boolean automaticallyMakeSpaceForTicks = true;
	
	
	
	public NumberFormat tick_formatter_x;
	public NumberFormat tick_formatter_y;
	
	public int tick_nDecimals_x = 0;
	public int tick_nDecimals_y = 0;
	
	public float tick_major_x = 1; 	
	public float tick_minor_x = 1; 	
	public float	tick_major_y = 1; 	
	public float	tick_minor_y = 1;		
	public float	tick_offset_x = 0;
	public float	tick_offset_y = 0;

	public int maxNoHorizontalGridLines = 6;

	public boolean gridOn = false;


	/**
	 * Created during field initialisation with this config, so the axis always reads the live
	 * margin and size fields, not copies.
	 */
	public Axis axis = new Axis(this);
	
	
	private Context context;
	
	
	public ChartConfig(Context context) {
		this.context = context;
		
		tick_len_px = dp2px(tick_len_dp);
		tick_wid_px = dp2px(tick_wid_dp);
		tick_ts_px = dp2px(tick_ts_dp);
		// Fixed at one pixel; grid_wid_dp is not converted.
		grid_wid_px = 1;
		
		tickSep_px = dp2px(tickSep_dp);
		syncFomatters();
	}
	
	
	
	public void fitAxis_y(PlottableGrafico g) {
		float ymin = g.min();
		float ymax = g.max();
		if (ymax == ymin) {
			// Widening a flat range by one unit keeps the range and the tick step above zero.
			ymax = ymin+1;
		}
		
		float yrange = ymax - ymin;
		
		// The step is the range split into maxNoHorizontalGridLines parts, then rounded up to the
		// first power-of-ten resolution it exceeds. Example: ymin 3, ymax 47 gives 44/6 = 7.33,
		// rounded up to 8 with resolution 1.
		tick_major_y = yrange / (float)maxNoHorizontalGridLines;
		float yres;
		if (tick_major_y > 10000 ) {
			tick_major_y = (float) (Math.ceil(tick_major_y / 10000 ) * 10000);
			yres = 10000;
		} else if (tick_major_y > 1000) {
			tick_major_y = (float) (Math.ceil(tick_major_y / 1000 ) * 1000);
			yres = 1000;
		} else if (tick_major_y > 100) {
			tick_major_y = (float) (Math.ceil(tick_major_y / 100 ) * 100);
			yres = 100;
		} else if (tick_major_y > 10) {
			tick_major_y = (float) (Math.ceil(tick_major_y / 10 ) * 10);
			yres = 10;
		} else if (tick_major_y > 1) {
			tick_major_y = (float) Math.ceil(tick_major_y);
			yres = 1;
		} else if (tick_major_y > 0.1) {
			tick_major_y = (float) (Math.ceil(tick_major_y * 10) * 0.1);
			yres = (float) 0.1;
		} else if (tick_major_y > 0.01) {
			tick_major_y = (float) (Math.ceil(tick_major_y * 100) * 0.01);
			yres = (float) 0.01;
		} else if (tick_major_y > 0.001) {
			tick_major_y = (float) (Math.ceil(tick_major_y * 1000) * 0.001);
			yres = (float) 0.001;
		} else {
			tick_major_y = (float) (Math.ceil(tick_major_y * 10000) * 0.0001);
			yres = (float) 0.0001;
		}
		tick_minor_y = tick_major_y;
		
		//adjust min to be a multiple of resolution:
		ymin = (float) (Math.floor(ymin / yres) * yres);
		//recalculate ymax to be a multiple of recalculated tick_major_y
		ymax = (float) (Math.ceil((ymax - ymin) / tick_major_y) * tick_major_y + ymin);
		
		axis.change_ylims(ymin, ymax);
	}
	
	
	
	
	public void fitAxis_x(PlottableGrafico g) {
		float xmin = g.min_x();
		float xmax = g.max_x();
		if (xmax == xmin) {
			// As with y, a single x value is widened to a one-unit range so the x scale has a
			// non-zero divisor.
			xmax = xmin+1;
		}
		
		float f = xmax - xmin; 
		axis.change_xlims(xmin, xmax);
	}

	
	
	public void fitAxis_both(PlottableGrafico g) {
		fitAxis_x(g);
		fitAxis_y(g);
	}
	
	
	
	
	
	public void change_xlims(float xmin, float xmax) {
		axis.change_xlims(xmin, xmax);
	}
	
	
	public void change_ylims(float ymin, float ymax) {
		axis.change_ylims(ymin, ymax);
	}



	public void set_sizes(int w, int h) {
		width = w;
		height = h;
	}
	
	/**
	 * Indicates if the width and the height are greater than zero.
	 * 
	 * @return True, if the width and the height are greater than zero, false otherwise.
	 */
	public boolean areSizesValid() {
		// The sizes start at zero, so this stays false until set_sizes or Axis.set_containerSizes
		// stores positive values.
		return width>0 && height>0;
	}
	
	
	
	public void set_tick_noDecimals_x(int n) {
		tick_nDecimals_x = n;
		// The formatters have to be rebuilt because they copy the decimal count when created.
		syncFomatters();
	}

	
	public void set_tick_noDecimals_y(int n) {
		tick_nDecimals_y = n;
		syncFomatters();
	}
	
	
	public void set_tick_divisions_x(float ma, float mi) {
		tick_major_x = ma;
		tick_minor_x = mi;
	}
	
	
	public void set_tick_divisions_y(float ma, float mi) {
		tick_major_y = ma;
		tick_minor_y = mi;
	}
	
	
	
	
	
	/**
	 * Formatters are set after changing the number of decimals displayed in the tick labels.
	 */
	private void syncFomatters() {
		// Minimum and maximum fraction digits are set equal, so labels always show exactly that
		// many decimals in the default locale, e.g. 2 gives 3.50.
		tick_formatter_x = NumberFormat.getInstance();
		tick_formatter_x.setMaximumFractionDigits(tick_nDecimals_x);
		tick_formatter_x.setMinimumFractionDigits(tick_nDecimals_x);
		
		tick_formatter_y = NumberFormat.getInstance();
		tick_formatter_y.setMaximumFractionDigits(tick_nDecimals_y);
		tick_formatter_y.setMinimumFractionDigits(tick_nDecimals_y);
	}
	

	
	
	
	/**
	 * Converts density pixel units into pixel units.
	 */
	private int dp2px(final int dp) {
		// The float result is truncated, not rounded; for example 13 dp at density 1.5 is 19.5 and
		// becomes 19.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						dp, context.getResources().getDisplayMetrics());
	}
	


	
}
