/*
 * Draws a filled circle centred in the view over a background rectangle, with a radius that
 * follows one channel of the float arrays pushed into receives. Once onSizesReady has measured the
 * view, sync_retta turns the radius percentages into pixels and builds a Retta through the points
 * (volMin, radiusMin) and (volMax, radiusMax). Each sample is mapped through it, blended with the
 * previous radius, clamped to [radiusMin, radiusMax] and drawn by onDraw. Samples that arrive
 * before the sizes are ready are dropped.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.utils.Retta;

@SuppressWarnings("ALL")
public class VariableCircleView extends ChartView implements ReceiverOfFloats {
    private int volMin;
    private int volMax;
    private float radiusMin_pc;
    private float radiusMax_pc;
    private Retta retta;
    private int radiusMin;
    private int radiusMax;
    private Paint paintCircle;
    private int colorFg, colorBg;
    private Paint paintBg;

    /**
     * Raw radius from the latest sample, before smoothing and clamping.
     */
    private int radius; /* radius 'instant' value */

    /**
     * Weight of the new raw radius in the smoothing step; init and setVelocity both keep
     * velocityComp equal to 1 - velocity, so the two weights sum to one.
     */
    private float velocity;   /* velocity < 1 soglia velocità aggiornamento */
    private float velocityComp;

    /**
     * Smoothed radius carried between samples; it starts at 0, so the circle grows towards the
     * first readings instead of jumping to them.
     */
    private int radiusF; /* radius filtrato */

    private int radiusC; /* radius clipped (senza valori N minori di radiusMin e maggiori di radiusMax */

    private int cx, cy;
    private int maxRadius;

    private float value;

    protected int inputChannel = 0;

    public VariableCircleView(Context context) {
        super(context);
        init();
    }

    public VariableCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VariableCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        paintCircle = new Paint();
        paintCircle.setStyle(Paint.Style.FILL);

        paintBg = new Paint();
        paintBg.setStyle(Paint.Style.FILL);

        paintBg.setAntiAlias(true);
        paintCircle.setAntiAlias(true);

        // With 0.4, a steady raw radius of 100 gives filtered values 40, 64, 78 and so on from a
        // start of 0.
        velocity = 0.4f;
        velocityComp = 1.0f - velocity;

        radiusMin_pc = 0.25f;
        radiusMax_pc = 0.75f;
        volMin = 100;
        volMax = 300;
        colorBg = Color.DKGRAY;
        colorFg = Color.RED;
        sync_colors();
    }


    @Override
    protected void onSizesReady() {

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        cx = w / 2;
        cy = h / 2;
        // Half the shorter side, so the largest circle fits; a 400x300 view gives 150.
        maxRadius = (int) (Math.min(w, h) / 2f);

        sync_retta();

        config.axis.set_xlims(0f, w);
        config.axis.set_ylims(0f, h);
        drawingVarsAreValid = true;

    }

    private void sync_retta() {

        // The percentages are fractions of maxRadius: 0.25 and 0.75 of 150 give 37 and 112 after
        // truncation.
        radiusMin = (int) (radiusMin_pc * maxRadius);
        radiusMax = (int) (radiusMax_pc * maxRadius);
        retta = new Retta(volMin, radiusMin, volMax, radiusMax);
    }

    private void sync_colors() {
        paintBg.setColor(colorBg);
        paintCircle.setColor(colorFg);
    }

    @Override
    public float[] receives(float data[]) {
        // The flag is set in onSizesReady, so samples are ignored until the radius range is known
        // in pixels.
        if (drawingVarsAreValid) {
            // data must have more than inputChannel entries, or this indexing throws.
            value = data[inputChannel];
            radius = (int) retta.calcYOfX(value);
            // First-order smoothing: velocity * raw + (1 - velocity) * previous, truncated to int.
            radiusF = (int) (radius * velocity + radiusF * velocityComp);

            // Clamping comes after smoothing, so radiusF may leave the range while the drawn
            // radius does not.
            radiusC = radiusF < radiusMin ? radiusMin : radiusF;
            radiusC = radiusC > radiusMax ? radiusMax : radiusC;

            invalidate();
        }
        return null;
    }

    @Override
    public void stop() {

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (drawingVarsAreValid && sizesAreValid) {
            // Background first, then the circle on top, with the paints set by sync_colors.
            canvas.drawRect(0, 0, config.width, config.height, paintBg);
            canvas.drawCircle(cx, cy, radiusC, paintCircle);

        }
    }


    /* min  ->  volume sotto il quale rimane radius min
     * max  ->  volume sopra il quale rimane radius max
     * radiusMin_pc -> radius min in percentuale rispetto al raggio min/max -  range [0, 1]
     * radiusMax_pc -> radius max in percentuale rispetto al raggio min/max - range [0, 1]
     */

    public void setSensitivity(int min, float radiusMin_pc, int max, float radiusMax_pc) {

        this.volMin = min;
        this.volMax = max;
        this.radiusMin_pc = radiusMin_pc;
        this.radiusMax_pc = radiusMax_pc;

        // Rebuilds the mapping with the current maxRadius; before onSizesReady that is 0, but
        // onSizesReady rebuilds it once the view is measured.
        sync_retta();
    }


    public void setInputChannel(int inputChannel) {

        this.inputChannel = inputChannel;
    }

    public void setColors(int fg, int bg) {
        colorBg = bg;
        colorFg = fg;
        sync_colors();
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
        // Keeps the complementary weight in step: 1 turns smoothing off, 0 freezes the radius at
        // its current filtered value.
        velocityComp = 1f - velocity;
    }


}
