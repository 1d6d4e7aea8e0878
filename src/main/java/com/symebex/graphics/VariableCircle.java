/*
 * Shows a filled circle whose radius follows the newest value on one input channel. receives maps
 * that value through a Retta built from (volMin, radiusMin) and (volMax, radiusMax), blends it
 * with the previous radius by velocity and clamps it to the radius range, and doDraw paints the
 * background and then the circle. Radii are fractions of half the smaller view side, so input is
 * ignored until onSizesReady has run.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.utils.Retta;

/**
 * 
 * 
 * VariableCircle produces a filled circle, with variable radius. The input controls the radius. VariableCircle interpolates between a minimum and a maximum
 * radius adjustable via setSensitivity.
 * 
 */

public class VariableCircle extends ChartSurfaceView implements ReceiverOfFloats
{
	private int cx, cy, radius, radiusMax, radiusMin, maxRadius, radiusF, radiusC;
	private float velocity, velocityComp;
	private float value;
	private float radiusMin_pc, radiusMax_pc;
	protected int inputChannel;
	private int volMin, volMax;
	private int colorBg, colorFg;
	private Paint paintCircle;
	private Paint paintBg;

	public VariableCircle(Context context)
	{
		super(context);
		inputChannel = 0;
		init();
	}

	public VariableCircle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inputChannel = 0;
		init();
	}

	public VariableCircle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inputChannel = 0;
		init();
	}

	protected void init()
	{
		paintCircle = new Paint();
		paintCircle.setStyle(Paint.Style.FILL);

		paintBg = new Paint();
		paintBg.setStyle(Paint.Style.FILL);

		paintBg.setAntiAlias(true);
		paintCircle.setAntiAlias(true);

		velocity = 0.4f;
		velocityComp = 1.0f - velocity;

		radiusMin_pc = 0.25f;
		radiusMax_pc = 0.75f;

		volMin = 100;
		volMax = 300;

		colorBg = Color.DKGRAY;
		colorFg = Color.RED;
		sync_colors();
		setZOrderOnTop(true);
	}

	@Override
	protected void onSizesReady()
	{
		int w = this.getMeasuredWidth();
		int h = this.getMeasuredHeight();
		cx = w / 2;
		cy = h / 2;
		// For a 400 by 300 view maxRadius is 150, so the default fractions 0.25 and 0.75 give
		// radii 37 and 112.
		maxRadius = (int) ((Math.min(w, h)) / 2.0f);
		sync_retta();

		config.axis.set_xlims(0, w);
		config.axis.set_ylims(0, h);

		// This opens the gate checked by receives and doDraw.
		drawingVarsAreValid = true;
	}

	private void sync_retta()
	{
		// This is recomputed on every size or sensitivity change; before the sizes are known
		// maxRadius is 0, so both radii stay 0 until onSizesReady calls this again.
		radiusMin = (int) (radiusMin_pc * maxRadius);
		radiusMax = (int) (radiusMax_pc * maxRadius);
		retta = new Retta(volMin, radiusMin, volMax, radiusMax);
	}

	private void sync_colors()
	{
		paintBg.setColor(colorBg);
		paintCircle.setColor(colorFg);
	}

	private Retta retta;

	@Override
	public float[] receives(float[] floats)
	{
		if (drawingVarsAreValid)
		{
			// inputChannel must be a valid index into floats.
			value = floats[this.inputChannel];
			radius = (int) retta.calcYOfX(value);

			// Exponential smoothing: with velocity 0.4, a target of 100 and a previous 50 give 40
			// + 30 = 70; velocity 1 follows the input at once, and velocity 0 keeps the old value.
			radiusF = (int) (radius * velocity + radiusF * velocityComp);

			// Clamping after smoothing keeps the drawn radius within [radiusMin, radiusMax], even
			// when the input lies outside [volMin, volMax].
			radiusC = (radiusF < radiusMin ? radiusMin : radiusF);
			radiusC = (radiusC > radiusMax ? radiusMax : radiusC);
		}
		// Nothing is passed on; the result is always null.
		return null;
	}

	@Override
	public void stop()
	{

	}

	@Override
	protected void doDraw(Canvas canvas2)
	{
		if (drawingVarsAreValid && sizesAreValid)
		{
			canvas2.drawRect(0, 0, this.config.width, this.config.height, paintBg);
			canvas2.drawCircle(cx, cy, radiusC, paintCircle);
		}
	}

	/**
	 * Set the sensitivity of the input signal
	 * 
	 * @param minVol
	 * @param minRadiuspc
	 * @param maxVol
	 * @param maxRadiuspc
	 */
	public void setSensitivity(int minVol, float minRadiuspc, int maxVol, float maxRadiuspc)
	{
		volMin = minVol;
		volMax = maxVol;
		radiusMin_pc = minRadiuspc;
		radiusMax_pc = maxRadiuspc;
		sync_retta();
	}

	/**
	 * The channel to display
	 * 
	 * @param ch
	 */
	public void setInputChannel(int ch)
	{
		this.inputChannel = ch;
	}

	/**
	 * The colors
	 * @param fg foreground color
	 * @param bg  background color
	 */
	public void setColors(int fg, int bg)
	{
		this.colorBg = bg;
		this.colorFg = fg;
		sync_colors();
	}

	/**
	 * The velocity of the radius, 0.0 to 1.0
	 * 
	 * @param vel
	 */
	public void setVelocity(float vel)
	{
		this.velocity = vel;
		this.velocityComp = 1.0f - this.velocity;
	}
}
