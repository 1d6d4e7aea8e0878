/*
 * Draws a chart onto an Android Canvas, with ChartConfig and its axis turning data values into
 * pixel positions. Call setCanvas before any drawing method, because the canvas field is only
 * assigned there. Backgrounds, borders, grid lines, data series, gauge needles and text all go
 * through one shared Paint, and each call overwrites its color, stroke width, text size or alpha.
 * determine_ticks_x and determine_ticks_y choose tick values, their pixel positions and labels,
 * and store them in fields. print_ticks_*, print_tick_labels_x and the determine_*RequiredSpace_*
 * methods then read those fields, so the determine methods (or set_ticks_*) must run first.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.symebex.utils.Align;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;
import com.symebex.utils.StandardDate;
import com.symebex.utils.UtilsConversions;
import com.symebex.utils.UtilsMeasures;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class Plotter {
	/**
	 * Number of fraction digits used by the centered grids when the major y step is below 0.01.
	 */
	private final static int nDecimalsDB = 4;

	public enum AutoFitMethod { AUTOFIT, AUTOFIT_MINMAX };
	/**
	 * Shared by most drawing methods and left in whatever state the last call set; anti-aliasing
	 * is switched on in the constructor and again in setCanvas.
	 */
	public Paint paint = new Paint();

	/**
	 * Only stores the config; no canvas exists yet, so every drawing method needs a later
	 * setCanvas call.
	 */
	public Plotter(ChartConfig config) {
		this.config = config;
		this.paint.setAntiAlias(true);
	}

	/**
	 * Anti-aliasing is set on the shared paint again here, so it is on for the new canvas whatever
	 * earlier callers did to the paint.
	 */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		this.paint.setAntiAlias(true);
	}

	/**
	 * Fills the whole chart rectangle, from pixel (0,0) to config width and height, with the base
	 * background color.
	 */
	public void plot_background() {
		this.paint.setColor(this.config.color_bg);
		this.canvas.drawRect(0, 0, this.config.width, this.config.height, this.paint);
	}

	/**
	 * The bottom edge gets one extra pixel so the fill reaches one row past the outer paintable
	 * bottom.
	 */
	public void plot_backgroundPaintable() {
		this.paint.setColor(this.config.color_bg_paintable);
		this.canvas.drawRect(	this.config.axis.outerPaintablePixel_left(), this.config.axis.outerPaintablePixel_top(),
								this.config.axis.outerPaintablePixel_right(), this.config.axis.outerPaintablePixel_bottom()+1, this.paint );
	}

	/**
	 * The fill is one pixel wider on each side and two pixels lower than the outer plottable box,
	 * so it also covers the rows and columns on which the border lines from
	 * plot_outerPlottableBorder are drawn.
	 */
	public void plot_backgroundPlottable() {
		this.paint.setColor(this.config.color_bg_plottable);
		this.canvas.drawRect(	this.config.axis.outerPlottablePixel_left()-1, this.config.axis.outerPlottablePixel_top(),
								this.config.axis.outerPlottablePixel_right()+1, this.config.axis.outerPlottablePixel_bottom()+2,
								this.paint );
	}

	/**
	 * Uses the exact inner paintable bounds, with no extra pixels on any side.
	 */
	public void plot_backgroundInnerPaintable() {
		this.paint.setColor(this.config.color_bg_paintable);
		this.canvas.drawRect(	this.config.axis.innerPaintablePixel_left(), this.config.axis.innerPaintablePixel_top(),
								this.config.axis.innerPaintablePixel_right(), this.config.axis.innerPaintablePixel_bottom(), this.paint );
	}

	/**
	 * Uses the exact inner plottable bounds, with no extra pixels on any side.
	 */
	public void plot_backgroundInnerPlottable() {
		this.paint.setColor(this.config.color_bg_plottable);
		this.canvas.drawRect(	this.config.axis.innerPlottablePixel_left(), this.config.axis.innerPlottablePixel_top(),
								this.config.axis.innerPlottablePixel_right(), this.config.axis.innerPlottablePixel_bottom(), this.paint );
	}

	/**
	 * Corners come in data units and are converted through the axis. The gradient runs vertically
	 * from the top edge to the bottom edge (x stays at l), and CLAMP holds the end colors beyond
	 * them. A local Paint is used, so the shared paint is left alone.
	 */
	public void plotRect(float left, float top, float right, float bottom, int fromColor, int toColor) {
		Paint paint = new Paint();

		int l = this.config.axis.intoCoord_x(left);
		int t = this.config.axis.intoCoord_y(top);
		int r = this.config.axis.intoCoord_x(right);
		int b = this.config.axis.intoCoord_y(bottom);

		paint.setShader(new LinearGradient(l, t, l, b, fromColor, toColor, Shader.TileMode.CLAMP));

		this.canvas.drawRect(l, t, r, b, paint);
	}

	/**
	 * Multi-stop version: LinearGradient pairs each colors entry with the positions entry at the
	 * same index, so both arrays must have the same length when positions is given.
	 */
	public void plotRect(float left, float top, float right, float bottom, int[] colors, float[] positions) {
		Paint paint = new Paint();

		int l = this.config.axis.intoCoord_x(left);
		int t = this.config.axis.intoCoord_y(top);
		int r = this.config.axis.intoCoord_x(right);
		int b = this.config.axis.intoCoord_y(bottom);

		paint.setShader(new LinearGradient(l, t, l, b, colors, positions, Shader.TileMode.CLAMP));

		this.canvas.drawRect(l, t, r, b, paint);
	}

	/**
	 * The y value is in data units; the line spans the outer plottable width.
	 */
	public void plot_horizontalLine(float ref, int color, int size) {
		int y = this.config.axis.intoCoord_y(ref);

		this.paint.setStrokeWidth(size);
		this.paint.setColor(color);
		this.canvas.drawLine(this.config.axis.outerPlottablePixel_left(), y, this.config.axis.outerPlottablePixel_right(), y, this.paint);
	}

	/**
	 * Same as plot_horizontalLine, but the line spans the wider outer paintable area.
	 */
	public void plot_horizontalLine_paintable(float ref, int color, int size) {
		int y = this.config.axis.intoCoord_y(ref);

		this.paint.setStrokeWidth(size);
		this.paint.setColor(color);
		this.canvas.drawLine(this.config.axis.outerPaintablePixel_left(), y, this.config.axis.outerPaintablePixel_right(), y, this.paint);
	}

	/**
	 * setColor sets the color's own alpha, then alpha 100 of 255 dims the line; alpha goes back to
	 * 255 afterwards so later users of the shared paint draw opaque.
	 */
	public void plot_horizontalLine_paintable_dim(float ref, int color, int size) {
		int y = this.config.axis.intoCoord_y(ref);

		this.paint.setStrokeWidth(size);
		this.paint.setColor(color);
		this.paint.setAlpha(100);
		this.canvas.drawLine(this.config.axis.outerPaintablePixel_left(), y, this.config.axis.outerPaintablePixel_right(), y, this.paint);
		this.paint.setAlpha(255);
	}

	/**
	 * The _c variants take a pixel coordinate as it is, with no axis conversion.
	 */
	public void plot_horizontalLine_c(int ref, int color, int size) {
		this.paint.setStrokeWidth(size);
		this.paint.setColor(color);
		this.canvas.drawLine(this.config.axis.outerPlottablePixel_left(), ref, this.config.axis.outerPlottablePixel_right(), ref, this.paint);
	}

	/**
	 * Pixel-coordinate, dimmed version: alpha 100 while drawing, restored to 255 afterwards.
	 */
	public void plot_horizontalLine_c_dim(int ref, int color, int size) {
		this.paint.setStrokeWidth(size);
		this.paint.setColor(color);
		this.paint.setAlpha(100);
		this.canvas.drawLine(this.config.axis.outerPlottablePixel_left(), ref, this.config.axis.outerPlottablePixel_right(), ref, this.paint);
		this.paint.setAlpha(255);
	}

	/**
	 * The x value is converted from data units; the line runs the full outer plottable height.
	 */
	public void plot_verticalLine(float ref, int color, int size) {
		int x = this.config.axis.intoCoord_x(ref);

		this.paint.setStrokeWidth(size);
		this.paint.setColor(color);
		this.canvas.drawLine(x, this.config.axis.outerPlottablePixel_bottom(), x, this.config.axis.outerPlottablePixel_top(), this.paint);
	}

	/**
	 * x is already in pixels.
	 */
	public void plot_verticalLine_c(int ref, int color, int size) {
		this.paint.setStrokeWidth(size);
		this.paint.setColor(color);
		this.canvas.drawLine(ref, this.config.axis.outerPlottablePixel_bottom(), ref, this.config.axis.outerPlottablePixel_top(), this.paint);
	}

	/**
	 * Dimmed pixel-coordinate vertical line; used as the grid line when gridOn is set.
	 */
	public void plot_verticalLine_c_dim(int ref, int color, int size) {
		this.paint.setStrokeWidth(size);
		this.paint.setColor(color);
		this.paint.setAlpha(100);
		this.canvas.drawLine(ref, this.config.axis.outerPlottablePixel_bottom(), ref, this.config.axis.outerPlottablePixel_top(), this.paint);
		this.paint.setAlpha(255);
	}

	/**
	 * Vertical line on the left edge of the outer plottable box.
	 */
	public void plot_leftOuterPlottableBorder(int color, int size) {
		this.paint.setColor(color);
		this.paint.setStrokeWidth(size);
		this.canvas.drawLine(this.config.axis.outerPlottablePixel_left(), this.config.axis.outerPlottablePixel_bottom(),
								this.config.axis.outerPlottablePixel_left(), this.config.axis.outerPlottablePixel_top(), this.paint);
	}

	/**
	 * Vertical line on the right edge of the outer plottable box.
	 */
	public void plot_rightOuterPlottableBorder(int color, int size) {
		this.paint.setColor(color);
		this.paint.setStrokeWidth(size);
		this.canvas.drawLine(this.config.axis.outerPlottablePixel_right(), this.config.axis.outerPlottablePixel_bottom(),
								this.config.axis.outerPlottablePixel_right(), this.config.axis.outerPlottablePixel_top(), this.paint);
	}

	/**
	 * Horizontal line on the top edge of the outer plottable box.
	 */
	public void plot_topOuterPlottableBorder(int color, int size) {
		this.paint.setColor(color);
		this.paint.setStrokeWidth(size);
		this.canvas.drawLine(this.config.axis.outerPlottablePixel_left(), this.config.axis.outerPlottablePixel_top(),
								this.config.axis.outerPlottablePixel_right(), this.config.axis.outerPlottablePixel_top(), this.paint);
	}

	/**
	 * Horizontal line on the bottom edge of the outer plottable box.
	 */
	public void plot_bottomOuterPlottableBorder(int color, int size) {
		this.paint.setColor(color);
		this.paint.setStrokeWidth(size);
		this.canvas.drawLine(this.config.axis.outerPlottablePixel_left(), this.config.axis.outerPlottablePixel_bottom(),
								this.config.axis.outerPlottablePixel_right(), this.config.axis.outerPlottablePixel_bottom(), this.paint);
	}

	/**
	 * Outlines the outer plottable box with four one-pixel lines in config.color_border.
	 */
	public void plot_outerPlottableBorder() {
		this.plot_leftOuterPlottableBorder(this.config.color_border, 1);
		this.plot_rightOuterPlottableBorder(this.config.color_border, 1);
		this.plot_topOuterPlottableBorder(this.config.color_border, 1);
		this.plot_bottomOuterPlottableBorder(this.config.color_border, 1);
	}

	/**
	 * Walks from axis.ymin upward in steps of tick_major_y while the value stays at or below
	 * calc_ymax. Each step draws a dimmed line across the paintable width and a label to its
	 * right. With ymin 0, step 0.5 and ymax 2 it draws 0, 0.5, 1, 1.5 and 2. tick_major_y must be
	 * positive, or cur never passes the limit.
	 */
	public void addGrid() {
		float ylim = this.config.axis.calc_ymax();
		// Only the y of the converted point is used, so this x only fills the Point passed to
		// intoCoord.
		int xlim = (int) this.config.axis.calc_xmax();

		float cur = this.config.axis.ymin;

		// NumberFormat.getInstance follows the default locale, so the decimal separator and
		// grouping in labels follow it too.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(this.config.tick_nDecimals_y);
		formatter.setMinimumFractionDigits(this.config.tick_nDecimals_y);

		this.paint.setColor(this.config.color_tickTxt);
		this.paint.setTextSize(this.config.tick_ts_px);
		// Half the height of a "9" glyph; drawText takes a baseline, so adding this to the line's
		// y roughly centers the digits on the line.
		int h = this.getTextHeight("9", this.paint) / 2;
		String label;
		int y;
		Point c;

		ArrayList<String> tick_labels_y_al = new ArrayList<String>();

		while (cur <= ylim) {
			this.plot_horizontalLine_paintable_dim(cur, this.config.color_grid, this.config.grid_wid_px);

			label = formatter.format(cur);
			c = this.config.axis.intoCoord(new Point(xlim, cur));
			y = (int) c.y;

			// The label starts right of the right margin, past the tick length plus a 2-pixel gap.
			this.canvas.drawText(label, this.config.width - this.config.rightMarg_px + this.config.tick_len_px + 2, y + h, this.paint);

			cur = cur + this.config.tick_major_y;
			tick_labels_y_al.add(label);
		}

		// Kept so determine_tickLabelsRequiredSpace_y can measure the labels just drawn.
		this.tick_labels_y = UtilsConversions.strings2strings(tick_labels_y_al);
	}

	/**
	 * Draws percentage gridlines outward from zero: 0, +step, +2·step up to ymax, then −step,
	 * −2·step down to ymin. The stored labels therefore list the non-negative values in ascending
	 * order, then the negative ones in descending order.
	 */
	public void addGridCentered() {
		float ymax = this.config.axis.calc_ymax();
		int xmax = (int) this.config.axis.calc_xmax();

		float cur = 0;

		NumberFormat formatter = NumberFormat.getInstance();
		int nDecimals;
		// Decimals follow the step: a step of 1 or more gives 0 digits, 0.01 up to 1 gives 2 (a
		// step of 0.25 gives "+0.25%"), and smaller steps give nDecimalsDB.
		if (this.config.tick_major_y >= 1) {
			nDecimals = 0;
		} else if (this.config.tick_major_y >= 0.01) {
			nDecimals = 2;
		} else {
			nDecimals = nDecimalsDB;
		}
		formatter.setMaximumFractionDigits(nDecimals);
		formatter.setMinimumFractionDigits(nDecimals);

		this.paint.setColor(this.config.color_tickTxt);
		this.paint.setTextSize(this.config.tick_ts_px);
		int h = this.getTextHeight("9", this.paint) / 2;
		String label;
		int y;
		Point c;

		ArrayList<String> tick_labels_y_al = new ArrayList<String>();

		while (cur <= ymax) {
			this.plot_horizontalLine_paintable(cur, this.config.color_tickLine, this.config.grid_wid_px);

			// Positive values get an explicit "+"; zero gets no sign, so it reads "0%" (or "0.00%"
			// with 2 digits).
			if (cur > 0) label = "+" + formatter.format(cur) + "%";
			else label = formatter.format(cur) + "%";
			c = this.config.axis.intoCoord(new Point(xmax, cur));
			y = (int) c.y;

			this.canvas.drawText(label, this.config.width - this.config.rightMarg_px + this.config.tick_len_px + 2, y + h, this.paint);

			cur = cur + this.config.tick_major_y;
			tick_labels_y_al.add(label);
		}

		// Starts one step below zero so the zero line from the first loop isn't drawn a second
		// time.
		cur = -this.config.tick_major_y;
		while (cur >= this.config.axis.ymin) {
			this.plot_horizontalLine_paintable(cur, this.config.color_tickLine, this.config.grid_wid_px);

			// In this loop cur is always negative, so the formatter's own minus sign is used.
			if (cur > 0) label = "+" + formatter.format(cur) + "%";
			else label = formatter.format(cur) + "%";
			c = this.config.axis.intoCoord(new Point(xmax, cur));
			y = (int) c.y;

			this.canvas.drawText(label, this.config.width - this.config.rightMarg_px + this.config.tick_len_px + 2, y + h, this.paint);

			cur = cur - this.config.tick_major_y;
			tick_labels_y_al.add(label);
		}

		this.tick_labels_y = UtilsConversions.strings2strings(tick_labels_y_al);
	}

	/**
	 * Same outward-from-zero layout as addGridCentered, but labels have no "%" suffix and lines
	 * use the grid color rather than the tick-line color.
	 */
	public void addGridCenteredAbs() {
		float ymax = this.config.axis.calc_ymax();
		int xmax = (int) this.config.axis.calc_xmax();

		float cur = 0;

		NumberFormat formatter = NumberFormat.getInstance();
		int nDecimals;
		// Same decimal rule as addGridCentered: 0, 2 or nDecimalsDB digits depending on the size
		// of the step.
		if (this.config.tick_major_y >= 1) {
			nDecimals = 0;
		} else if (this.config.tick_major_y >= 0.01) {
			nDecimals = 2;
		} else {
			nDecimals = nDecimalsDB;
		}
		formatter.setMaximumFractionDigits(nDecimals);
		formatter.setMinimumFractionDigits(nDecimals);

		this.paint.setColor(this.config.color_tickTxt);
		this.paint.setTextSize(this.config.tick_ts_px);
		int h = this.getTextHeight("9", this.paint) / 2;
		String label;
		int y;
		Point c;

		ArrayList<String> tick_labels_y_al = new ArrayList<String>();

		while (cur <= ymax) {
			this.plot_horizontalLine_paintable(cur, this.config.color_grid, this.config.grid_wid_px);

			// Zero stays unsigned and positive values get "+", so the labels read as signed
			// absolute values.
			if (cur > 0) label = "+" + formatter.format(cur);
			else label = formatter.format(cur);
			c = this.config.axis.intoCoord(new Point(xmax, cur));
			y = (int) c.y;

			this.canvas.drawText(label, this.config.width - this.config.rightMarg_px + this.config.tick_len_px + 2, y + h, this.paint);

			cur = cur + this.config.tick_major_y;
			tick_labels_y_al.add(label);
		}

		// Starts at −step so zero, already drawn, isn't repeated.
		cur = -this.config.tick_major_y;
		while (cur >= this.config.axis.ymin) {
			this.plot_horizontalLine_paintable(cur, this.config.color_grid, this.config.grid_wid_px);

			if (cur > 0) label = "+" + formatter.format(cur);
			else label = formatter.format(cur);
			c = this.config.axis.intoCoord(new Point(xmax, cur));
			y = (int) c.y;

			this.canvas.drawText(label, this.config.width - this.config.rightMarg_px + this.config.tick_len_px + 2, y + h, this.paint);

			cur = cur - this.config.tick_major_y;
			tick_labels_y_al.add(label);
		}

		this.tick_labels_y = UtilsConversions.strings2strings(tick_labels_y_al);
	}

	/**
	 * Each plotGrafico overload converts the series to pixel coordinates through the axis, then
	 * passes it to the matching private plotScreenGrafico.
	 */
	public void plotGrafico(PlottableGrafico plottable, int paintColor, int strokeWidth, boolean filled) {
		Grafico screen = plottable.toScreenCoordinates(this.config.axis);
		this.plotScreenGrafico(screen, paintColor, strokeWidth, filled);
	}

	public void plotGrafico(PlottableGrafico plottable, Paint paint) {
		Grafico screen = plottable.toScreenCoordinates(this.config.axis);
		this.plotScreenGrafico(screen, paint);
	}

	public void plotGrafico(PlottableGrafico plottable, int[] colors, int strokeWidth) {
		Grafico screen = plottable.toScreenCoordinates(this.config.axis);
		this.plotScreenGrafico(screen, colors, strokeWidth);
	}

	public void plotGrafico(PlottableGrafico plottable, Paint[] paints) {
		Grafico screen = plottable.toScreenCoordinates(this.config.axis);
		this.plotScreenGrafico(screen, paints);
	}

	/**
	 * Filled mode builds a closed path through every point, then down to the pixel row of ymin and
	 * back, so the area under the curve is filled. Unfilled mode draws a segment between each pair
	 * of neighboring points, so a series with N ≤ 1 draws nothing. Filled mode reads index 0, so
	 * the series must hold at least one point.
	 */
	private void plotScreenGrafico(Grafico screen, int paintColor, int strokeWidth, boolean filled) {
		Paint paint = new Paint();
		paint.setColor(paintColor);
		paint.setStrokeWidth(strokeWidth);

		int N = screen.size();

		if (filled) {
			paint.setStyle(Paint.Style.FILL);

			Path path = new Path();
			path.reset();

			// The start point is truncated to int, while the loop's first lineTo uses the exact
			// float coordinates of the same point.
			int firstx = (int) screen.x[0];
			int firsty = (int) screen.vals[0];

			path.moveTo(firstx, firsty);

			if (N>1) {
				for (int nn=0; nn<N; nn++) {
					path.lineTo(screen.x[nn], screen.vals[nn]);
				}

				// Pixel row of the bottom of the axis range; the path closes along it, so the fill
				// reaches the chart floor.
				int low = this.config.axis.intoCoord_y(this.config.axis.ymin);

				path.lineTo(screen.x[N-1],  low);
				path.lineTo(firstx,         low);
			}

			path.lineTo(firstx, firsty);

			this.canvas.drawPath(path, paint);

			Paint paint_dim = new Paint();
		} else {
			if (N>1) {
				for (int nn=0; nn<N-1; nn++) {
					this.canvas.drawLine(	screen.x[nn], screen.vals[nn],
											screen.x[nn+1], screen.vals[nn+1], paint );
				}
			}
		}
	}

	/**
	 * Fills only when the given paint's style is FILL; other styles draw a polyline. The fill
	 * closes along the horizontal row of the first point rather than ymin, so it covers the area
	 * between the curve and that row.
	 */
	private void plotScreenGrafico(Grafico screen, Paint paint) {
		int N = screen.size();

		if (paint.getStyle() == Paint.Style.FILL) {
			paint.setStyle(Paint.Style.FILL);

			Path path = new Path();
			path.reset();

			int firstx = (int) screen.x[0];
			int firsty = (int) screen.vals[0];

			path.moveTo(firstx, firsty);

			if (N>1) {
				for (int nn=0; nn<N; nn++) {
					path.lineTo(screen.x[nn], screen.vals[nn]);
				}

				path.lineTo(screen.x[N-1],  firsty);
				path.lineTo(firstx,         firsty);
			}

			path.lineTo(firstx, firsty);

			this.canvas.drawPath(path, paint);

			Paint paint_dim = new Paint();
		} else {
			if (N>1) {
				for (int nn=0; nn<N-1; nn++) {
					this.canvas.drawLine(	screen.x[nn], screen.vals[nn],
											screen.x[nn+1], screen.vals[nn+1], paint );
				}
			}
		}
	}

	/**
	 * Colors segment by segment: colors[nn] paints the segment from point nn to nn+1, so the array
	 * needs at least N−1 entries.
	 */
	private void plotScreenGrafico(Grafico screen, int[] colors, int strokeWidth) {
		Paint paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);

		int N = screen.size();

		if (N>1) {
			for (int nn=0; nn<N-1; nn++) {
				paint.setColor(colors[nn]);

				this.canvas.drawLine(	screen.x[nn], screen.vals[nn],
										screen.x[nn+1], screen.vals[nn+1], paint );
			}
		}
	}

	/**
	 * paints[nn] draws the segment from point nn to nn+1, so the array needs at least N−1 entries.
	 */
	private void plotScreenGrafico(Grafico screen, Paint[] paints) {
		int N = screen.size();

		if (N>1) {
			for (int nn=0; nn<N-1; nn++) {
				this.canvas.drawLine(	screen.x[nn], screen.vals[nn],
										screen.x[nn+1], screen.vals[nn+1], paints[nn] );
			}
		}
	}

	/**
	 * The needle starts at the bottom center of the inner plottable area. Its angle maps ymin to π
	 * (pointing left) and ymax to 0 (pointing right). With ymin 0, ymax 100 and value 25 the angle
	 * is 0.75π, so with scale 1, radiusW 100 and radiusH 80 the tip lands about 70.7 px left and
	 * 56.6 px above the center. If ymax equals ymin, the float division gives NaN or infinity
	 * instead of throwing.
	 */
	public void plotSimpleGauge(float value, int strokeWidth, int strokeColor, float scale) {
		// The ellipse is half the inner width across and the full inner height tall, so the needle
		// reaches both sides and the top of the area.
		float radiusW =  0.5F * this.config.axis.horizontalInnerPlottablePixels();
		float radiusH =  this.config.axis.verticalInnerPlottablePixels();
		float cx = this.config.axis.innerPlottablePixel_left() +  radiusW;
		float cy = this.config.axis.innerPlottablePixel_bottom();

		float angle = ( 1F - (value - this.config.axis.ymin)/(this.config.axis.ymax-this.config.axis.ymin) ) * 3.14159F;
		int stopX  = (int) (cx + scale*radiusW*Math.cos(angle));
		int stopY  = (int) (cy - scale*radiusH*Math.sin(angle));	// Y points downwards ... and angle starts from X axis, that's the reason why we have "-" instead of "+"

		Paint paint = new Paint();

		paint.setStrokeWidth(strokeWidth);
		paint.setColor(strokeColor);

		this.canvas.drawLine(cx, cy, stopX, stopY, paint);
	}

	/**
	 * Draws a filled needle with four corners: the base at the bottom center, two side points at
	 * factor 0.4 and angle ±delta, and the tip at factor 0.5. The factors multiply the base pixel
	 * coordinates themselves. With startX 200, startY 300 and a value halfway between ymin and
	 * ymax (angle π/2), the tip is at (200, 150).
	 */
	public void plotGauge(float value, int strokeWidth, int strokeColor) {
		int startX =  (int) (this.config.axis.innerPlottablePixel_left() + 0.5F*this.config.axis.horizontalInnerPlottablePixels());
		int startY =  this.config.axis.innerPlottablePixel_bottom();

		float angle = ( 1F - (value - this.config.axis.ymin)/(this.config.axis.ymax-this.config.axis.ymin) ) * 3.14159F;

		// Angular offset in radians of the two side points from the needle's axis, which gives the
		// needle its width.
		float delta = 0.07F;
		float angle_1 = angle + delta;
		float angle_2 = angle - delta;

		int stopX_1 = (int) (startX * (1+0.4*Math.cos(angle_1)));
		int stopY_1 = (int) (startY * (1-0.4*Math.sin(angle_1)));	// Y points downwards ... and angle starts from X axis, that's the reason why we have "-" instead of "+"

		int stopX_2 = (int) (startX * (1+0.4*Math.cos(angle_2)));
		int stopY_2 = (int) (startY * (1-0.4*Math.sin(angle_2)));	// Y points downwards ... and angle starts from X axis, that's the reason why we have "-" instead of "+"

		int stopX   = (int) (startX * (1+0.5*Math.cos(angle)));
		int stopY   = (int) (startY * (1-0.5*Math.sin(angle)));	// Y points downwards ... and angle starts from X axis, that's the reason why we have "-" instead of "+"

		Paint paint = new Paint();

		paint.setStrokeWidth(strokeWidth);
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.FILL);

		Path path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(stopX_1, stopY_1);
		path.lineTo(stopX, stopY);
		path.lineTo(stopX_2, stopY_2);
		path.lineTo(startX, startY);

		this.canvas.drawPath(path, paint);
	}

	/**
	 * The anchor point is converted from data units; the offset is then added in pixels. Uses the
	 * shared paint at the tick text size.
	 */
	public void print_text(String text, Point p, Point offset, int color) {
		Point c = new Point();
		c = this.config.axis.intoCoord(p);
		this.paint.setColor(color);
		this.paint.setTextSize(this.config.tick_ts_px);
		this.canvas.drawText(text, c.x + offset.x, c.y + offset.y, this.paint);
	}

	/**
	 * Same conversion as above, but the caller's paint sets color and size.
	 */
	public void print_text(String text, Point p, Point offset, Paint paint) {
		Point c = new Point();
		c = this.config.axis.intoCoord(p);
		this.canvas.drawText(text, c.x + offset.x, c.y + offset.y, paint);
	}

	/**
	 * The point is already in pixels and is used as the text baseline.
	 */
	public void print_text(String text, Point point, Paint paint) {
		this.canvas.drawText(text, point.x, point.y, paint);
	}

	/**
	 * pad_req is the fraction of the box kept empty on each side, so the size is fitted to
	 * cw·(1−2·pad_req). For example, cw 200 with pad_req 0.1 gives 160 px. The text is then
	 * aligned inside the full, unpadded cell.
	 */
	public void print_textAutoFit(	String txt, int left, int bottom, int cw, int ch, float pad_req,
									Align align, int color ) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		float ts_px = UtilsMeasures.autoFitTextSize_px((int) (cw*(1-2*pad_req)), (int) (ch*(1-2*pad_req)), paint, txt);

		paint.setColor(color);
		paint.setTextSize(ts_px);
		this.print_textAligned(txt, paint, align, left, bottom, cw, ch);
	}

	/**
	 * The fitted size is bounded by dp limits that need the Context to convert. Horizontal and
	 * vertical padding are given separately, each passed twice to the measuring helper.
	 */
	public void print_textAutoFit_minmax(	String txt, int left, int bottom, int cw, int ch, float pad_req_h, float pad_req_v,
											Align align, float ts_min_dp, float ts_max_dp, int color, Context context ) {

		float ts_px = UtilsMeasures.autoFitTS_px_minmax_dp(cw, ch, pad_req_h, pad_req_v, pad_req_h, pad_req_v, ts_min_dp, ts_max_dp, txt, context);

		Paint paint = new Paint();
		paint.setTextSize(ts_px);
		paint.setColor(color);

		this.print_textAligned(txt, paint, align, left, bottom, cw, ch);
	}

	/**
	 * Measures the text's bounding box, then calcTxtLeftBottom returns the drawing left as pos[0]
	 * and the baseline as pos[1] inside the cell anchored at left, bottom.
	 */
	public void print_textAligned(String txt, Paint paint, Align align, int left, int bottom, int cw, int ch) {
		int w = (int) UtilsMeasures.getTextWidth(txt, paint);
		int h = (int) UtilsMeasures.getTextHeight(txt, paint);

		int[] pos = UtilsMeasures.calcTxtLeftBottom(cw, ch, w, h, left, bottom, align, 0);

		text(txt, pos[0], pos[1], paint);
	}

	/**
	 * Same as print_textAligned, but the cell anchor is given in data units and converted through
	 * the axis.
	 */
	public void print_textAligned_ax(String txt, Paint paint, Align align, float leftAx, float bottomAx, int cw, int ch) {
		int w = (int) UtilsMeasures.getTextWidth(txt, paint);
		int h = (int) UtilsMeasures.getTextHeight(txt, paint);

		int[] pos = UtilsMeasures.calcTxtLeftBottom(	cw, ch, w, h,
													this.config.axis.intoCoord_x(leftAx), this.config.axis.intoCoord_y(bottomAx),
													align, 0 );
		text(txt, pos[0], pos[1], paint);
	}

	/**
	 * Like print_textAligned, but passes a padding value through to calcTxtLeftBottom instead of
	 * 0.
	 */
	public void print_textAligned(String txt, Paint paint, Align align, int left, int bottom, int cw, int ch, float padding) {
		int w = (int) UtilsMeasures.getTextWidth(txt, paint);
		int h = (int) UtilsMeasures.getTextHeight(txt, paint);

		int[] pos = UtilsMeasures.calcTxtLeftBottom(cw, ch, w, h, left, bottom, align, padding);

		text(txt, pos[0], pos[1], paint);
	}

	/**
	 * Position comes from ghostTxt's size rather than txt's, so different strings drawn with the
	 * same ghost text all land at the same spot.
	 */
	public void print_textAligned_basedOnGhostText(	String txt, String ghostTxt, Paint paint,
													Align align, int left, int bottom, int cw, int ch ) {
		int w = (int) UtilsMeasures.getTextWidth(ghostTxt, paint);
		int h = (int) UtilsMeasures.getTextHeight(ghostTxt, paint);

		int[] pos = UtilsMeasures.calcTxtLeftBottom(cw, ch, w, h, left, bottom, align, 0);

		text(txt, pos[0], pos[1], paint);
	}

	/**
	 * The y argument is a baseline, as for Canvas.drawText.
	 */
	public void text(String txt, int left, int baseline, Paint paint) {
		this.canvas.drawText(txt, left, baseline, paint);
	}

	/**
	 * Labels each tick in ticks_x, centered under its pixel position, with the baseline below the
	 * outer paintable bottom by glyph height, tick length and 2 px. With gridOn a dimmed
	 * full-height line is drawn; otherwise a short downward tick mark. Needs a non-empty ticks_x
	 * and stops at the first tick above xmax.
	 */
	public void print_ticks_x() {
		float xmax = this.config.axis.calc_xmax();

		float tick = this.ticks_x[0];
		this.paint.setTextSize(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_tickTxt);
		int h = this.getTextHeight("9", this.paint);
		int y1, y2;
		int x;
		int lablen;
		String label;
		int nn = 0;

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(this.config.tick_nDecimals_x);
		formatter.setMinimumFractionDigits(this.config.tick_nDecimals_x);

		y1 = this.config.axis.outerPaintablePixel_bottom();
		y2 = y1+h+this.config.tick_len_px+2;

		while (tick <= xmax) {
			this.paint.setColor(this.config.color_tickTxt);

			label = formatter.format(tick);

			lablen = this.getTextWidth(label, this.paint);
			x = this.config.axis.intoCoord_x(tick);
			this.canvas.drawText(label, x-lablen/2, y2, this.paint);

			if (this.config.gridOn) {
				this.plot_verticalLine_c_dim(x, this.config.color_grid, 1);
			} else {
				this.paint.setColor(this.config.color_grid);
				this.paint.setStrokeWidth(this.config.tick_len_px);
				this.canvas.drawLine(x, y1, x, y1+this.config.tick_len_px, this.paint);
			}

			// The while condition only checks the value, so this break keeps the index inside the
			// array after the last tick.
			if (nn==this.ticks_x.length-1) break;
			tick=this.ticks_x[++nn];
		}
	}

	/**
	 * Like print_ticks_x, but uses the pixel positions already stored in ticks_cx, which must line
	 * up index by index with ticks_x.
	 */
	public void print_ticks_cx() {
		float xmax = this.config.axis.calc_xmax();

		float tick = this.ticks_x[0];
		int x = this.ticks_cx[0];
		this.paint.setTextSize(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_tickTxt);
		int h = this.getTextHeight("9", this.paint);
		int y1, y2;
		int w_div2;
		String label;
		int nn = 0;

		int drawX;

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(this.config.tick_nDecimals_x);
		formatter.setMinimumFractionDigits(this.config.tick_nDecimals_x);

		y1 = this.config.axis.outerPaintablePixel_bottom();
		y2 = y1+h+this.config.tick_len_px+2;

		int last = this.ticks_x.length-1;

		while (tick <= xmax) {
			this.paint.setColor(this.config.color_tickTxt);

			label = formatter.format(tick);

			w_div2 = this.getTextWidth(label, this.paint)/2;
			// Keeps labels inside the plot. A label that would cross the left border starts at the
			// tick, one that would cross the right border ends at it, and others are centered. For
			// example, x=105, width 40 and left border 100 gives 85 < 100, so drawX is 105.
			if (x-w_div2<this.config.axis.outerPlottablePixel_left()) {
				drawX = x;
			} else if (x+w_div2>this.config.axis.outerPlottablePixel_right()) {
				drawX = x-w_div2*2;
			} else {
				drawX = x-w_div2;
			}
			this.canvas.drawText(label, drawX, y2, this.paint);

			if (this.config.gridOn) {
				this.plot_verticalLine_c_dim(x, this.config.color_grid, 1);
			} else {
				this.paint.setColor(this.config.color_grid);
				this.paint.setStrokeWidth(this.config.tick_len_px);
				this.canvas.drawLine(x, y1, x, y1+this.config.tick_len_px, this.paint);
			}

			if (nn==last) break;
			tick=this.ticks_x[++nn];
			x=this.ticks_cx[nn];
		}
	}

	/**
	 * Draws the stored tick_labels_x at the matching ticks_cx entries, with the same edge clamping
	 * as print_ticks_cx, so ticks_cx needs at least as many entries. Unlike print_ticks_x, it
	 * checks no xmax limit and measures from the outer plottable bottom.
	 */
	public void print_tick_labels_x(){
		this.paint.setTextSize(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_tickTxt);
		int h = this.getTextHeight("9", this.paint);
		int y1, y2;
		int x;
		int w_div2;
		String label;

		int drawX;

		y1 = this.config.axis.outerPlottablePixel_bottom();
		y2 = y1+h+this.config.tick_len_px+2;

		for (int nn=0; nn<this.tick_labels_x.length; nn++) {
			this.paint.setColor(this.config.color_tickTxt);

			label = this.tick_labels_x[nn];
			x = this.ticks_cx[nn];

			w_div2 = this.getTextWidth(label, this.paint)/2;
			if (x-w_div2<this.config.axis.outerPlottablePixel_left()) {
				drawX = x;
			} else if (x+w_div2>this.config.axis.outerPlottablePixel_right()) {
				drawX = x-w_div2*2;
			} else {
				drawX = x-w_div2;
			}
			this.canvas.drawText(label, drawX, y2, this.paint);

			if (this.config.gridOn) {
				this.plot_verticalLine_c_dim(x, this.config.color_grid, 1);
			} else {
				this.paint.setColor(this.config.color_grid);
				this.paint.setStrokeWidth(this.config.tick_len_px);
				this.canvas.drawLine(x, y1, x, y1+this.config.tick_len_px, this.paint);
			}
		}
	}

	/**
	 * Date labels for a series whose x axis is the point index. The first label is always drawn,
	 * kept from starting left of the inner plottable area. The last label is kept from ending past
	 * the right edge and is drawn only if it doesn't overlap. Each month start from
	 * find_beginOfMonths is then centered on its tick and drawn only if it overlaps no reserved
	 * segment.
	 */
	public void print_tick_labels_x_dates(GraficoLS graph) {
		Rect bounds = new Rect();

		String label;
		int ingombro_w, ingombro_h;
		int px;
		int left, right;
		int tick;
		float pad = 0.5F;
		int padint;

		// Tick marks start bottomPad_px below the pixel row of ymin.
		tick = this.config.axis.intoCoord_y(this.config.axis.ymin) + this.config.bottomPad_px;
		SegmentList segments = new SegmentList();

		label = make_printableDate(graph.x.get(0));

		this.paint.setTextSize(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_tickTxt);

		// The first label's height sets the baseline offset for every later label in this method.
		this.paint.getTextBounds(label, 0, label.length(), bounds);
		ingombro_w = bounds.width();
		ingombro_h = bounds.height();

		// first label: centered on its tick, but kept inside the plottable area
		px = this.config.axis.intoCoord_x(0);
		this.config.axis.intoCoord_x(graph.size()-1);
		left = px - (int) Math.floor(ingombro_w/2f);
		left = Math.max(left, this.config.axis.innerPlottablePixel_left());
		right = left + ingombro_w;

		this.canvas.drawText(label, left, tick + ingombro_h + this.config.tick_len_px + 2, this.paint);
		this.paint.setColor(this.config.color_tickLine);
		this.paint.setStrokeWidth(this.config.tick_wid_px);
		this.canvas.drawLine(px, tick, px, tick + this.config.tick_len_px, this.paint);
		// The padding comes from half the first label's width and is reused for every reserved
		// segment, so each later label must stay at least that far from the others.
		padint = (int) Math.ceil(ingombro_w*pad);
		segments.add(new Segment(left - padint, right + padint));

		// last label: centered on its tick, but kept inside the plottable area
		px = this.config.axis.intoCoord_x(graph.size()-1);
		label = make_printableDate(graph.x.get(graph.size()-1));
		this.paint.getTextBounds(label, 0, label.length(), bounds);
		ingombro_w = bounds.width();
		right = px + (int) Math.ceil(ingombro_w/2f);
		right = Math.min(right, this.config.axis.innerPlottablePixel_right());
		left = right - ingombro_w;
		// The last label is tested without padding but stored with it, like the month labels
		// below.
		Segment seg = new Segment(left, right);

		if (!segments.overlapswith(seg)) {
			this.canvas.drawText(label, left, tick + ingombro_h + this.config.tick_len_px + 2, this.paint);
			this.canvas.drawLine(px, tick, px, tick + this.config.tick_len_px, this.paint);
			segments.add(new Segment(left - padint, right + padint));
		}

		ArrayList<Integer> priority_ = graph.find_beginOfMonths();
		ArrayList<String> tick_labels_x_al = new ArrayList<String>();

		for (int nn=0; nn<priority_.size(); nn++) {
			px = this.config.axis.intoCoord_x(priority_.get(nn));

			label = make_printableDate(graph.x.get(priority_.get(nn)));

			this.paint.getTextBounds(label, 0, label.length(), bounds);
			ingombro_w = bounds.width();
			left = px - (int) Math.floor(ingombro_w/2f);
			right = px + (int) Math.ceil(ingombro_w/2f);

			if (!segments.overlapswith(new Segment(left, right))) {
				this.canvas.drawText(label, left, tick + ingombro_h + this.config.tick_len_px + 2, this.paint);
				this.canvas.drawLine(px, tick, px, tick + this.config.tick_len_px, this.paint);
				segments.add(new Segment(left - padint, right + padint));
				tick_labels_x_al.add(label);
			}
		}

		// Only the month labels that were drawn are stored; the first and last labels are not
		// included.
		this.tick_labels_x = UtilsConversions.strings2strings(tick_labels_x_al);
	}

	/**
	 * Labels each tick in ticks_y to the right of the outer paintable right edge, with three
	 * leading spaces as a gap. Adding h to y centers the digits on the tick. With gridOn a dimmed
	 * line is drawn across the plot; otherwise a short tick mark points right.
	 */
	public void print_ticks_y() {
		float ymax = this.config.axis.calc_ymax();

		float tick = this.ticks_y[0];
		this.paint.setTextSize(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_tickTxt);
		int h = this.getTextHeight("9", this.paint)/2;
		int y, x;
		String label;
		int nn = 0;

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(this.config.tick_nDecimals_y);
		formatter.setMinimumFractionDigits(this.config.tick_nDecimals_y);

		x = this.config.axis.outerPaintablePixel_right();

		while (tick<=ymax) {
			this.paint.setColor(this.config.color_tickTxt);

			label = "   "+formatter.format(tick);

			y = this.config.axis.intoCoord_y(tick);
			this.canvas.drawText(label, x, y+h, this.paint);

			if (this.config.gridOn) {
				this.plot_horizontalLine_c_dim(y, this.config.color_grid, 1);
			} else {
				this.paint.setColor(this.config.color_grid);
				this.paint.setStrokeWidth(this.config.tick_len_px);
				this.canvas.drawLine(x, y, x+this.config.tick_len_px, y, this.paint);
			}

			// Stops at the last array index, since the while condition only compares values.
			if (nn==this.ticks_y.length-1) break;
			tick=this.ticks_y[++nn];
		}
	}

	/**
	 * Same as print_ticks_y, but takes pixel rows from ticks_cy, which must line up with ticks_y.
	 */
	public void print_ticks_cy() {
		float ymax = this.config.axis.calc_ymax();

		float tick = this.ticks_y[0];
		int y = this.ticks_cy[0];
		this.paint.setTextSize(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_tickTxt);
		int h = this.getTextHeight("9", this.paint)/2;
		int x;
		String label;
		int nn = 0;

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(this.config.tick_nDecimals_y);
		formatter.setMinimumFractionDigits(this.config.tick_nDecimals_y);

		x = this.config.axis.outerPaintablePixel_right();

		while (tick<=ymax) {
			this.paint.setColor(this.config.color_tickTxt);

			label = "   "+formatter.format(tick);

			this.canvas.drawText(label, x, y+h, this.paint);

			if (this.config.gridOn) {
				this.plot_horizontalLine_c_dim(y, this.config.color_grid, 1);
			} else {
				this.paint.setColor(this.config.color_grid);
				this.paint.setStrokeWidth(this.config.tick_len_px);
				this.canvas.drawLine(x, y, x+this.config.tick_len_px, y, this.paint);
			}

			if (nn==this.ticks_y.length-1) break;
			tick=this.ticks_y[++nn];
			y=this.ticks_cy[nn];
		}
	}

	/**
	 * Centered horizontally over the outer plottable box, with the baseline one text height below
	 * the top. The text size isn't set here, so the last size set on the shared paint is used.
	 */
	public void print_title(String s) {
		this.paint.setStrokeWidth(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_labels);

		int x = (	this.config.axis.outerPlottablePixel_right() - this.config.axis.outerPlottablePixel_left() -
					this.getTextWidth(s, this.paint) )/2 + this.config.axis.outerPlottablePixel_left();
		int y = this.getTextHeight(s, this.paint);

		this.canvas.drawText(s, x, y, this.paint);
	}

	/**
	 * Centered horizontally under the plot, with the baseline three text heights below the outer
	 * plottable bottom.
	 */
	public void print_label_x() {
		this.paint.setStrokeWidth(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_labels);

		int x = (	this.config.axis.outerPlottablePixel_right() - this.config.axis.outerPlottablePixel_left() -
					this.getTextWidth(this.label_x, this.paint) )/2 + this.config.axis.outerPlottablePixel_left();
		int y = this.config.axis.outerPlottablePixel_bottom() + 3*this.getTextHeight(this.label_x, this.paint);

		this.canvas.drawText(this.label_x, x, y, this.paint);
	}

	/**
	 * Rotates the canvas −90° around a pivot 2 px inside the rightmost pixel, vertically centered
	 * on the plot, and shifts the text by half its size so it centers on that pivot. save and
	 * restore keep the rotation from affecting later drawing.
	 */
	public void print_label_y() {
		this.paint.setStrokeWidth(this.config.tick_ts_px);
		this.paint.setColor(this.config.color_labels);

		int pivot_x = this.config.axis.rightMostPixel() - 2;
		int pivot_y = (	(	this.config.axis.outerPlottablePixel_bottom() - this.config.axis.outerPlottablePixel_top() -
							this.getTextHeight(this.label_y, this.paint)) )/2 + this.config.axis.outerPlottablePixel_top();

		this.canvas.save();
		this.canvas.rotate(-90, pivot_x, pivot_y);
		this.canvas.drawText(	this.label_y,
								pivot_x - this.getTextWidth(this.label_y, this.paint)/2,
								pivot_y - this.getTextHeight(this.label_y, this.paint)/2, this.paint );
		this.canvas.restore();
	}

	/**
	 * Width needed for the y tick column: the widest label, formatted as print_ticks_y formats it,
	 * plus twice the y-label height when label_y is set, then 20% extra rounded up. A widest label
	 * of 40 and a label height of 12 give ceil(1.2·64) = 77.
	 */
	public int determine_ticksRequiredSpace_y() {
		int out = 0;

		if (this.config.tickOn_y) {
			int [] spaces;
			String label;

			spaces = new int[this.ticks_y.length];
			this.paint.setTextSize(this.config.tick_ts_px);

			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(this.config.tick_nDecimals_y);
			formatter.setMinimumFractionDigits(this.config.tick_nDecimals_y);

			for (int nn=0; nn<this.ticks_y.length; nn++) {
				label = "   "+formatter.format(this.ticks_y[nn]);

				spaces[nn] = this.getTextWidth(label, this.paint);
			}

			out = Numpi.max(spaces);
		}

		if (this.label_y != null) out += 2*this.getTextHeight(this.label_y, this.paint);

		return ( (int) Math.ceil(1.2*out) );
	}

	/**
	 * Same sizing rule, but measures the labels already stored in tick_labels_y (from
	 * make_labels_y or an addGrid method).
	 */
	public int determine_tickLabelsRequiredSpace_y() {
		int [] spaces;
		String label;

		spaces = new int[this.tick_labels_y.length];
		this.paint.setTextSize(this.config.tick_ts_px);

		for (int nn=0; nn<this.tick_labels_y.length; nn++) {
			label = this.tick_labels_y[nn];

			spaces[nn] = this.getTextWidth(label, this.paint);
		}

		int out = Numpi.max(spaces);
		if (this.label_y != null) out += 2*this.getTextHeight(this.label_y, this.paint);

		return ( (int) Math.ceil(1.2*out) );
	}

	/**
	 * Measures heights instead of widths, because x labels sit in a row under the axis and only
	 * their height takes vertical space.
	 */
	public int determine_tickLabelsRequiredSpace_x() {
		int [] spaces;
		String label;

		spaces = new int[this.tick_labels_x.length];
		this.paint.setTextSize(this.config.tick_ts_px);

		for (int nn=0; nn<this.tick_labels_x.length; nn++) {
			label = this.tick_labels_x[nn];

			spaces[nn] = this.getTextHeight(label, this.paint);
		}

		int out = Numpi.max(spaces);
		if (this.label_x != null) out += 2*this.getTextHeight(this.label_x, this.paint);

		return ( (int) Math.ceil(1.2*out) );
	}

	/**
	 * Labels are built with plain float-to-string joining, since only their height is measured
	 * here.
	 */
	public int determine_ticksRequiredSpace_x() {
		int out = 0;

		if (this.config.tickOn_x) {
			int [] spaces;
			String label;

			spaces = new int[this.ticks_x.length];
			this.paint.setTextSize(this.config.tick_ts_px);

			for (int nn=0; nn<this.ticks_x.length; nn++) {
				label = "   "+this.ticks_x[nn];

				spaces[nn] = this.getTextHeight(label, this.paint);
			}

			out = Numpi.max(spaces);
		}

		if (this.label_x != null) out += 2*this.getTextHeight(this.label_x, this.paint);

		return ( (int) Math.ceil(1.2*out) );
	}

	/**
	 * Picks x ticks greedily. It steps from xmin+offset by the major step and keeps a tick only if
	 * its label's footprint, plus tickSep_px, overlaps none already kept. Past xmax the step
	 * halves and the walk restarts at offset + new step, until the step drops below tick_minor_x.
	 * With step 10, xmax 40 and minor 2.5, passes try steps 10, 5 and 2.5. Both steps must be
	 * positive for the loop to end.
	 */
	public void determine_ticks_x() {
		ArrayList<Float> out = new ArrayList<Float>();
		String label;
		float tick;
		float major;
		float xmax;
		int x;
		int w_div2;
		int segStart;
		int segEnd;

		this.paint.setTextSize(this.config.tick_ts_px);
		SegmentList segments = new SegmentList();

		tick = this.config.axis.xmin + this.config.tick_offset_x;
		xmax = this.config.axis.calc_xmax();
		major = this.config.tick_major_x;

		// each pass halves the step, keeping only the ticks whose labels don't overlap
		while (true) {
			if (tick<=xmax) {
				x = this.config.axis.intoCoord_x(tick);
				label = this.make_label_x(tick);

				w_div2 = (int) Math.ceil(this.getTextWidth(label, this.paint))/2;
				// The footprint uses the same edge clamping as print_ticks_cx, so the reserved
				// space matches where the label will actually be drawn.
				if (x-w_div2<this.config.axis.outerPlottablePixel_left()) {
					segStart = x;
					segEnd = segStart+w_div2*2+this.config.tickSep_px;
				} else if (x+w_div2>this.config.axis.outerPlottablePixel_right()) {
					segEnd = x;
					segStart = segEnd-w_div2*2-this.config.tickSep_px;
				} else {
					segStart = x-w_div2-this.config.tickSep_px;
					segEnd = x+w_div2+this.config.tickSep_px;
				}

				Segment seg = new Segment(segStart, segEnd);

				if (!segments.overlapswith(seg)) {
					segments.add(seg);
					out.add(tick);
				}

				tick+=major;
			} else {
				major = major/2;
				if (major<this.config.tick_minor_x) break;
				tick=this.config.axis.xmin + this.config.tick_offset_x + major;
			}
		}

		// Later passes add ticks between earlier ones, so sorting restores ascending order before
		// pixel positions and labels are built.
		this.ticks_x = NumpiL.toArray(out);
		Arrays.sort(this.ticks_x);
		this.ticks_cx = this.config.axis.intoCoord_x(this.ticks_x);

		this.make_labels_x();
	}

	/**
	 * Same halving search as determine_ticks_x, but each footprint is the height of a "9" glyph
	 * centered on the tick's pixel row, widened by tickSep_px.
	 */
	public void determine_ticks_y() {
		ArrayList<Float> out = new ArrayList<Float>();
		float tick;
		float major;
		int y;

		this.paint.setTextSize(this.config.tick_ts_px);
		int h = this.getTextHeight("9", this.paint);
		int h_div2 = (int) Math.ceil(h/2);
		SegmentList segments = new SegmentList();

		major = this.config.tick_major_y;
		tick = this.config.axis.ymin + this.config.tick_offset_y;

		// each pass halves the step, keeping only the ticks whose labels don't overlap
		while (true) {
			if (tick<=this.config.axis.calc_ymax()) {
				y = this.config.axis.intoCoord_y(tick);

				Segment seg = new Segment(y-h_div2-this.config.tickSep_px, y+h_div2+this.config.tickSep_px);
				if (!segments.overlapswith(seg)) {
					segments.add(seg);
					out.add(tick);
				}

				tick+=major;
			} else {
				major=major/2;
				if (major<this.config.tick_minor_y) break;
				tick = this.config.axis.ymin + this.config.tick_offset_y + major;
			}
		}

		this.ticks_y = NumpiL.toArray(out);
		Arrays.sort(this.ticks_y);
		this.ticks_cy = this.config.axis.intoCoord_y(this.ticks_y);

		this.make_labels_y();
	}

	/**
	 * Uses the configured x formatter, so determine_ticks_x measures the same text that
	 * make_labels_x stores.
	 */
	private String make_label_x(float tick) {
		return this.config.tick_formatter_x.format(tick);
	}

	/**
	 * The three leading spaces match the gap print_ticks_y puts before its labels.
	 */
	private String make_label_y(float tick) {
		return "   " + this.config.tick_formatter_y.format(tick);
	}

	/**
	 * Rebuilds tick_labels_x index by index, in step with the sorted ticks_x.
	 */
	private void make_labels_x() {
		this.tick_labels_x = new String[this.ticks_x.length];

		for (int nn=0; nn<this.ticks_x.length; nn++) {
			this.tick_labels_x[nn] = this.make_label_x(this.ticks_x[nn]);
		}
	}

	private void make_labels_y() {
		this.tick_labels_y = new String[this.ticks_y.length];

		for (int nn=0; nn<this.ticks_y.length; nn++) {
			this.tick_labels_y[nn] = this.make_label_y(this.ticks_y[nn]);
		}
	}

	/**
	 * Joins the year, month name and day taken from the date string with hyphens.
	 */
	private String make_printableDate(String std) {
		String label;
		label = StandardDate.cutYear(std) + "-" + StandardDate.monthName(std);
		label = label + "-" + StandardDate.cutDay(std);

		return label;
	}

	/**
	 * Width of the glyph bounding box from getTextBounds.
	 */
	private int getTextWidth(String label, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(label, 0, label.length(), bounds);

		return bounds.width();
	}

	/**
	 * Height of the glyph bounding box from getTextBounds, used throughout as the text height.
	 */
	private int getTextHeight(String label, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(label, 0, label.length(), bounds);

		return bounds.height();
	}

	/**
	 * The two arrays must match index by index, because print_ticks_cx reads both together.
	 */
	public void set_ticks_x(float[] ticks, int[] ticksC) {
		this.ticks_x = ticks;
		this.ticks_cx = ticksC;
	}

	public void set_ticks_y(float[] ticks, int[] ticksC) {
		this.ticks_y = ticks;
		this.ticks_cy = ticksC;
	}

	/**
	 * Leaves ticks_cx untouched, so print_ticks_cx still reads the pixel positions set earlier.
	 */
	public void set_ticks_x(float[] ticks) {
		this.ticks_x = ticks;
	}

	/**
	 * Leaves ticks_cy untouched, so print_ticks_cy still reads the pixel positions set earlier.
	 */
	public void set_ticks_y(float[] ticks) {
		this.ticks_y = ticks;
	}

	/**
	 * Supplies the axis mapping, colors, margins and tick settings read by every method.
	 */
	protected ChartConfig config;

	protected Canvas canvas;

	/**
	 * Pixel positions of the ticks, at the same indices as ticks_y and ticks_x.
	 */
	private int[] ticks_cy = null;
	private int[] ticks_cx = null;
	/**
	 * Tick values in data units, sorted ascending by the determine methods.
	 */
	private float[] ticks_y = null;
	private float[] ticks_x = null;

	/**
	 * Axis titles; the required-space methods add room for them only when they are non-null.
	 */
	private String label_x;
	private String label_y;

	/**
	 * Written by make_labels_*, the addGrid methods and print_tick_labels_x_dates; read by
	 * print_tick_labels_x and the required-space methods.
	 */
	private String[] tick_labels_x;
	private String[] tick_labels_y;
}
