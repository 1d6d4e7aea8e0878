/*
 * Maps world coordinates to pixel coordinates of a chart whose margins, paddings and size live in
 * the shared ChartConfig. xmin and ymin are the world values at the left and bottom plottable
 * edges, and xscale and yscale are pixels per world unit, derived from the outer plottable pixel
 * count. Pixel rectangles nest: paintable is inside the margins, plottable is also inside the
 * paddings, outer includes the edge pixel and inner drops one more pixel per side. Sizes and
 * margins must be set in the config before scales are derived, since every scale setter reads
 * them.
 */
package com.symebex.graphics;

import com.symebex.utils.NumArray;

public class Axis {
	
	public float xmin = 0, ymin = 0;// min world x and y in paintable
	public float xmax = 1, ymax = 1;// max world x and y
	public float xscale = 1, yscale = 1;// is 1 by default!
	
	public static enum LimsSettingMode {
		FIXED_LIMS, FIT_BOTH_LIMS, FIT_ONLY_X, FIT_ONLY_Y
	}
	public LimsSettingMode limsSettingMode = LimsSettingMode.FIT_BOTH_LIMS;
	
	
	public ChartConfig config;
	
	
	public Axis(ChartConfig c) {
		config = c;
	}
	
	
	public void set_containerSizes(int w, int h) {
		config.width = w;
		config.height = h;
	}
	
	public void set_xmin(float f) {
		xmin = f;
	}

	public void set_ymin(float f) {
		ymin = f;
	}
	
	
	public void set_xlims(float min, float max) {
		xmin = min;
		xmax = max;
	}

	public void set_ylims(float min, float max) {
		ymin = min;
		ymax = max;
	}
	
	

	public void set_yscale(float s) {
		yscale = s;
	}

	public void set_xscale(float s) {
		xscale = s;
	}
	
	
	public void set_xscale_fromNPoints(int N) {
		// N evenly spaced samples span N-1 steps, so e.g. 81 points over 80 pixels give 1 pixel
		// per step; N of 1 divides by zero and gives an infinite scale.
		xscale = (float)horizontalOuterPlottablePixels() / (N-1);
	}
	
	public void set_xscale_fromRange(float range) {
		xscale = (float)horizontalOuterPlottablePixels() / (range);
	}
	
	
	public void set_xscale_fromXmax(float maxVal) {
		// Example: plottable left 12, right 91 gives 80 pixels; with xmin 1 and maxVal 9 the scale
		// is 80/8 = 10 pixels per unit. xmin must be set first because the range is measured from
		// it.
		xscale = (float)horizontalOuterPlottablePixels() / (maxVal - xmin);
	}
	
	
	public void set_yscale_fromNPoints(int N) {
		yscale = (float)verticalOuterPlottablePixels() / (N-1);
	}
	
	public void set_yscale_fromYmax(float maxVal) {
		yscale = verticalOuterPlottablePixels() / (maxVal - ymin);
	}
	

	public void change_ylims(float min, float max) {
		set_ymin(min);
		set_yscale_fromYmax(max);
	}
	
	public void change_xlims(float min, float max) {
		set_xmin(min);
		set_xscale_fromXmax(max);
	}
	
	public float calc_ymax() {
		// Inverse of set_yscale_fromYmax: the world y that lands on the top plottable edge at the
		// current scale and ymin.
		return verticalOuterPlottablePixels()/yscale + ymin;
	}
	
	public float calc_xmax() {
		return horizontalOuterPlottablePixels()/xscale + xmin;
	}
	
	
	
	
	
	public void change_rightMargin(int m) {
		// The world xmax is read before the margin changes and the scale is then refitted to it,
		// so the visible x range stays the same while the plottable width shrinks or grows.
		float xmax = calc_xmax();
		config.rightMarg_px = m;
		set_xscale_fromXmax(xmax);
	}
	
	public void change_bottomMargin(int m) {
		float ymax = calc_ymax();
		config.bottomMarg_px = m;
		set_yscale_fromYmax(ymax);
	}
	
	public void change_topMargin(int m) {
		float ymax = calc_ymax();
		config.topMarg_px = m;
		set_yscale_fromYmax(ymax);
	}
	
	
	
	
	public int outerPaintablePixel_left() { 
		return config.leftMarg_px;
	}	
	
	public int outerPaintablePixel_right() { 
		return config.width - 1 - config.rightMarg_px;
	}
	
	public int outerPaintablePixel_top() { 
		return config.topMarg_px;
	}
	
	public int outerPaintablePixel_bottom() { 
		return config.height - 1 - config.bottomMarg_px;
	}
	
	
	public int innerPaintablePixel_left() { 
		return config.leftMarg_px + 1;
	}	
	
	public int innerPaintablePixel_right() { 
		return config.width - 2 - config.rightMarg_px;
	}
	
	public int innerPaintablePixel_top() { 
		return config.topMarg_px + 1;
	}
	
	public int innerPaintablePixel_bottom() { 
		return config.height - 2 - config.bottomMarg_px;
	}
	
	
	public int horizontalInnerPaintablePixels() { 
		return innerPaintablePixel_right() - innerPaintablePixel_left() + 1;
	}
	
	public int verticalInnerPaintablePixels() { 
		return innerPaintablePixel_bottom() - innerPaintablePixel_top() + 1;
	}
	
	public int horizontalOuterPaintablePixels() { 
		return outerPaintablePixel_right() - outerPaintablePixel_left() + 1;
	}
	
	
	public int verticalOuterPaintablePixels() { 
		return outerPaintablePixel_bottom() - outerPaintablePixel_top() + 1;
	}
	
	
	
	
	
	
	
	public int width() { 
		// Equals horizontalOuterPlottablePixels, since the outer right edge's minus 1 cancels the
		// plus 1 of the inclusive count.
		return config.width - config.leftMarg_px - config.rightMarg_px - config.leftPad_px - config.rightPad_px;
	}
	
	
	public int height() { 
		return config.height - config.topMarg_px - config.bottomMarg_px - config.topPad_px - config.bottomPad_px;
	}
	
	
	public int outerPlottablePixel_left() { 
		return config.leftMarg_px + config.leftPad_px;
	}
	
	
	public int outerPlottablePixel_right() { 
		return config.width - 1 - config.rightMarg_px - config.rightPad_px;
	}
	
	
	public int outerPlottablePixel_top() { 
		return config.topMarg_px + config.topPad_px;
	}
	
	
	public int outerPlottablePixel_bottom() { 
		return config.height - 1 - config.bottomMarg_px - config.bottomPad_px;
	}
	
	
	public int innerPlottablePixel_left() { 
		return config.leftMarg_px + config.leftPad_px + 1;
	}
	
	
	public int innerPlottablePixel_right() { 
		return config.width - 2 - config.rightMarg_px - config.rightPad_px;
	}
	
	
	public int innerPlottablePixel_top() { 
		return config.topMarg_px + config.topPad_px + 1;
	}
	
	
	public int innerPlottablePixel_bottom() { 
		return config.height - 2 - config.bottomMarg_px - config.bottomPad_px;
	}
	
	
	public int horizontalInnerPlottablePixels() { 
		return innerPlottablePixel_right() - innerPlottablePixel_left() + 1;
	}
	
	public int verticalInnerPlottablePixels() { 
		return innerPlottablePixel_bottom() - innerPlottablePixel_top() + 1;
	}
	
	
	public int horizontalOuterPlottablePixels() { 
		return outerPlottablePixel_right() - outerPlottablePixel_left() + 1;
	}
	
	
	public int verticalOuterPlottablePixels() { 
		return outerPlottablePixel_bottom() - outerPlottablePixel_top() + 1;
	}
	
	
	public int rightMostPixel() {
		return config.width - 1;
	}
	
	public int bottomMostPixel() {
		return config.height - 1;
	}
	
	
	
	
	public Grafico makeScreenGrafico(NumArray x, NumArray y) {
		float j = config.leftMarg_px + config.leftPad_px;
		// The y axis is flipped: world ymin maps near the bottom offset k and larger values move
		// up. The 0.5 offsets y only; x gets no rounding term here.
		float k = (float)(0.5 + config.height - config.bottomMarg_px - config.bottomPad_px);
		x.sub(xmin).mul(xscale).add(j);
		y.invertSign().add(ymin).mul(yscale).add(k);
		return new Grafico(x.vals, y.vals);
	}
	
	
	
	public Point intoCoord(Point p) {
		float xp = p.x;
		float yp = p.y;
				
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values.
		// Example: xmin 1, xscale 10, left margin 10, pad 2, world x 5 gives (int)(40 + 0.5 + 12)
		// = 52.
		int x = (int)( (xp - xmin)*xscale + 0.5 + config.leftMarg_px + config.leftPad_px);
		// Screen y grows downward, so the world offset from ymin is subtracted from the bottom of
		// the plottable area.
		int y = (int)(config.height + 0.5 - (yp - ymin)*yscale - config.bottomMarg_px - config.bottomPad_px);
		
		return new Point(x, y);	
	}
	
	public int intoCoord_x(float f) {
		return (int)( 0.5 + (f - xmin)*xscale + config.leftMarg_px + config.leftPad_px);
	}

	
	public int[] intoCoord_x(float[] f) {
		int N = f.length;
		int[] out = new int[N];
		// The constant offset and rounding term are added up once outside the loop; the result
		// matches the single-value intoCoord_x.
		float term = (float)(0.5 + config.leftMarg_px + config.leftPad_px);
		for (int nn = 0; nn < N; nn++) {
			out[nn] = (int) ( (f[nn] - xmin) * xscale + term);
		}
		return out;
	}
	
	
	public int intoCoord_y(float f) {
		return (int)(0.5 + config.height - (f - ymin)*yscale - config.bottomMarg_px - config.bottomPad_px);
	}
	
	
	public int[] intoCoord_y(float[] f) {
		int N = f.length;
		int[] out = new int[N];
		for (int nn = 0; nn < N; nn++) {
			out[nn] = intoCoord_y(f[nn]);
		}
		return out;
	}
	
	
	void fitToGrafico(Grafico g) {
		// The x fit assumes the samples span size()-1 world units starting at the first x value,
		// and the y fit stretches from the data's min to its max.
		set_ymin(g.min());
		set_xmin(g.x[0]);
		set_xscale_fromNPoints(g.size());
		set_yscale_fromYmax(g.max());
	}
	
	
}
