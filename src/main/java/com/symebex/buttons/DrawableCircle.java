/*
 * Paints a circle inside the padded area left by DrawableBase: a filled disc, a one-pixel border
 * and a gradient shadow ring. setColors must run before the first draw, because paint uses the
 * Paint objects it creates.
 */
package com.symebex.buttons;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/** circular button */
public class DrawableCircle extends DrawableBase {

	private Paint paintBorder;
	private Paint paintFill;
	private Paint paintShadow;
	private int shadow;

	public DrawableCircle() {
	}

	public DrawableCircle setColors(int fill, int border, int shadow) {
		this.shadow = shadow;
		paintBorder = new Paint();
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setStrokeWidth(1f);
		paintBorder.setColor(border);

		paintFill = new Paint();
		paintFill.setAntiAlias(true);
		paintFill.setColor(fill);

		paintShadow = new Paint();
		paintShadow.setAntiAlias(true);
		return this;
	}
	
	@Override
	public void paint(Canvas canvas) {
		// Gradient fades from the shadow color at the top to transparent 0 at the inner height.
		paintShadow.setShader(new LinearGradient(0, 0, 0, height, shadow, 0, Shader.TileMode.MIRROR));
		
		// Radius fits the smaller inner side; an 80x30 area with 10px margins gives radius 15
		// centered at (50, 25).
		int radius = (int) Math.min(width * 0.5f, height * 0.5f);
		int centerX = (int) (leftMarg + width * 0.5f);
		int centerY = (int) (topMarg + height * 0.5f);
		
		canvas.drawCircle(centerX, centerY, radius, paintFill);
		canvas.drawCircle(centerX, centerY, radius - 2, paintBorder);
		canvas.drawCircle(centerX, centerY, radius - 6, paintShadow);
	}
}
