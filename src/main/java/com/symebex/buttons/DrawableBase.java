/*
 * Base drawable that resolves four-sided padding against its current bounds on each draw, then
 * hands the shrunken inner area to paint. Subclasses override paint and read width, height,
 * leftMarg and topMarg, which hold the inner box computed just before the call.
 */
package com.symebex.buttons;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Draw nothing in {@link #paint(Canvas)} */
public class DrawableBase extends Drawable {

	protected float[] padding_pc;
	protected int[] padding;
	protected boolean paddingSpecByPixels;

	protected Paint paintTxt;

	// calculated
	protected int width, height;
	protected int leftMarg, topMarg;

	public DrawableBase() {
		setPadding(new int[] { 0, 0, 0, 0 });
	}

	/**
	 * Takes fractions of the bounds in left, top, right, bottom order, and switches draw to the
	 * fractional branch.
	 */
	public void setPadding(float... padding) {
		this.padding_pc = padding;
		paddingSpecByPixels = false;
	}

	public void setPadding(int... padding) {
		this.padding = padding;
		paddingSpecByPixels = true;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		width = r.width();
		height = r.height();
		final int rightMarg, bottomMarg;

		if (paddingSpecByPixels) {
			leftMarg = padding[0];
			topMarg = padding[1];
			rightMarg = padding[2];
			bottomMarg = padding[3];
		} else {
			leftMarg = (int) (padding_pc[0] * width);
			topMarg = (int) (padding_pc[1] * height);
			rightMarg = (int) (padding_pc[2] * width);
			bottomMarg = (int) (padding_pc[3] * height);
		}
		// Width and height now describe the inner box; e.g. bounds 100x50 with fractions {0.1,
		// 0.2, 0.1, 0.2} give margins 10 on every side and an 80x30 area.
		width -= leftMarg + rightMarg;
		height -= topMarg + bottomMarg;
		paint(canvas);
	}
	
	protected void paint(Canvas canvas) {
		// do nothing
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
