/*
 * Draws a semicircular gauge from several parts: colored wedges between successive spicchiLims
 * values, a background-colored half disc that covers their centers so only a ring shows, a label
 * at each limit, and a needle pointing at the smoothed input level. receives clamps each sample to
 * the axis range and averages it through buffer into gaugeLevel. It then brightens the wedge
 * holding that level and dims the one highlighted before. doDraw builds the paths, paints and
 * label boxes on its first call through createStaticDrawingVars, which needs onSizesReady to have
 * set radiusW and radiusH first. The arc stops START_ARC_DEG short of horizontal on each side, so
 * values run from upper left to upper right.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.symebex.utils.Align;
import com.symebex.utils.NumArray;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

public class DisplayGaugeCone extends DisplayGauge {

    // Cone drawing settings
    protected static float START_ARC_DEG, ARC_RADS, START_ARC_RADS;
    /**
     * focusedSpicchio is the index of the wedge holding gaugeLevel. focusedSpicchio_prec remembers
     * the wedge brightened on the previous sample so that receives can dim it again.
     */
    protected int focusedSpicchio_prec, focusedSpicchio;
    /**
     * Alpha, out of 255, given to wedges that do not hold the current level.
     */
    protected static int ALPHA_DIM;

    
    //-------------------------------------
    //  Construtors
    //-------------------------------------

    public DisplayGaugeCone(Context context) {
		super(context);
        init();
    }
		
	public DisplayGaugeCone(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}
	
	public DisplayGaugeCone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}

    private void init() {
        // Radii are fractions of radiusW and radiusH: the ring spans 0.6 to 0.8, and labels sit
        // just outside it at 0.85.
        SCALE_OUTER = 0.8f;
        SCALE_INNER = SCALE_OUTER - 0.2f;
        SCALE_TXT = SCALE_OUTER + 0.05f;

        // The static fields are shared by every gauge instance, and each constructor
        // rewrites them.
        ALPHA_DIM = 100;
        START_ARC_DEG = 40;
        // With START_ARC_DEG at 40 the usable arc is 100 degrees, about 1.745 rad, and it starts
        // 40 degrees, about 0.698 rad, above the horizontal; 3.14159f approximates pi.
        ARC_RADS = (180f-2*START_ARC_DEG)/180f*3.14159f;
        START_ARC_RADS = START_ARC_DEG/180f*3.14159f;
        // Index 0 is dimmed by the first receives call, before any other wedge has been
        // brightened.
        focusedSpicchio_prec = 0;
    }




    //----------------------------------
    //  STARTING DRAWING SPECIFICATION
    //----------------------------------

    protected void onSizesReady() {
        drawingVarsAreValid = true;

        int available_h = (config.height - config.bottomMarg_px);
        int available_w2 = config.width/2;

        // max value you can assign to radiusH without causing radiusW to overfull the horizontal space
        float tan_start = (float) Math.tan(START_ARC_RADS);
        // Horizontally the arc end lies radius*cos(START_ARC_RADS) from the center, so the radius
        // may grow to half the width divided by that cosine, and sqrt(1+tan^2) equals 1/cos.
        // Example: a width of 400 gives 200*1.305, about 261. With 300 px of height the radius
        // becomes 261, which puts the arc ends 200 px from the center.
        float one_max_val = (float)(available_w2 * Math.sqrt(1 + (tan_start * tan_start)));
        // One radius is used for both axes, so the arc stays circular.
        radiusW = radiusH =  Math.min( available_h, one_max_val );
    }


    //------------------------
    // DATA RECEPTION
    //------------------------

    public float[] receives(float[] values) {
        // Samples are ignored until onSizesReady has run.
        if(drawingVarsAreValid) {

            float val = values[inputChannel];

            // handle too large/small values
            if(val<config.axis.ymin)
                val = config.axis.ymin;
            else if (val>config.axis.ymax)
                val = config.axis.ymax;

            // filtering the incoming data
            buffer.write(val);  // push
            // gaugeLevel is the mean of what buffer.dump returns after the push, which smooths the
            // needle.
            gaugeLevel = Numpi.mean(buffer.dump());

            // what spicchio is in focus now? (linear scan over the limits)
            focusedSpicchio = 0;
            // The index advances while the level exceeds the upper limit of the current wedge, and
            // a level equal to a limit stays in the lower wedge. Reading spicchiLims[1] needs at
            // least two limits. Example with limits 0, 10, 20, 30: level 25 passes 10 and 20, then
            // the break stops at index 2, the last wedge.
            while(gaugeLevel>spicchiLims[focusedSpicchio+1] ) {
                focusedSpicchio = focusedSpicchio+1;

                // Caps the index at spicchiLims.length-2, the last wedge, so the next comparison
                // never reads past the array.
                if(focusedSpicchio+1>=(spicchiLims.length-1))
                    break;
            }

            // change spicchi colors (alpha only)
            if(spicchiPaints!=null) {
                // Dimming before brightening keeps the wedge bright when the focus has not moved.
                spicchiPaints[focusedSpicchio_prec].setAlpha(ALPHA_DIM);
                spicchiPaints[focusedSpicchio].setAlpha(255);
            }

            focusedSpicchio_prec = focusedSpicchio;
        }

        return null;
    }


    //------------------------
    // Plotting
    //------------------------


    protected void doDraw(Canvas canvas)	{
        if(drawingVarsAreValid && sizesAreValid) {
            plotter.setCanvas(canvas);
            plotter.plot_background();

            // With fixed limits, the scales are recomputed from xmax and ymax on every frame.
            if (Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode) {
                config.axis.set_xscale_fromXmax(config.axis.xmax);
                config.axis.set_yscale_fromYmax(config.axis.ymax);
            }

            if(spicchiPaths==null)  // needed to instantiate labels too!
                createStaticDrawingVars();

            // PRINT CONE
            for(int i = 0; i<spicchiPaths.length; i++) {
                // Wedges come first. The hole path, last in the array, is then filled with the
                // background color over their inner part, leaving a ring.
                canvas.drawPath(spicchiPaths[i], spicchiPaints[i]);
            }

            // PRINT LABELS
            for(int i = 0; i<labels.length; i++) {
                plotter.print_textAligned(labels[i], labelsPaint, labelsAlign[i], labelsLeft[i], labelsBottom[i], labelsCW[i], labelsCH[i]);
            }

            // PRINT NEEDLE
            float pos_rad1 = (1f - ((gaugeLevel - config.axis.ymin )  / (config.axis.ymax - config.axis.ymin)))*ARC_RADS+START_ARC_RADS;

            // pos_rad1 maps ymin to START_ARC_RADS plus ARC_RADS (140 degrees, upper left) and
            // ymax to START_ARC_RADS (40 degrees, upper right), so a mid-range value gives 90
            // degrees, straight up. The y offset is subtracted because screen y grows downward.
            int x0 = (int)(cx + radiusW * SCALE_OUTER * Math.cos(pos_rad1));
            int y0 = (int)(cy - radiusH * SCALE_OUTER * Math.sin(pos_rad1));

            agoPaint.setStrokeWidth(2f);
            agoPaint.setColor(styles.line_stroke_color);
            // The needle is drawn last so it lies over the ring and the labels.
            canvas.drawLine(cx, cy, x0, y0, agoPaint);
        }

    }	
	
	
	//---------------------------
	// PRECALC DRAWING VARS 
	// --------------------------

    protected void createStaticDrawingVars() {

        // The gauge center sits at the horizontal middle and at the bottom of the plottable area,
        // so the half circle opens upward.
        cx = config.width/2;
        cy = config.axis.innerPlottablePixel_bottom();

        if(spicchiLims!=null) {

            // N limits bound N-1 wedges; the extra slot in the path and paint arrays holds the
            // hole.
            int nSpicchi = spicchiLims.length - 1;

            int N = spicchiLims.length;
            spicchiPaths = new Path[nSpicchi+1]; // one more, this is where I plot the hole
            spicchiPaints = new Paint[nSpicchi+1];
            labels = new String[N];
            labelsAlign = new Align[N];
            labelsLeft = new int[N];
            labelsBottom = new int[N];
            labelsCW = new int[N];
            labelsCH = new int[N];

            //-------------------------
            // OUTER CONIC DRAWING
            //-------------------------

            int pos_px_y;
            int pos_px_x;
            float[] pos_deg;

            //---- First I calculate the limiting positions

            RectF oval = makeOval(SCALE_OUTER);


            // angles end positions vector
            float[] sweep_deg = new float[nSpicchi];
            // Maps each limit linearly to a canvas angle, measured clockwise from the positive x
            // axis: ymin goes to 180+40=220 degrees and ymax to 320. Example: limits 0, 50, 100 on
            // a 0..100 axis give 220, 270 and 320 degrees.
            NumArray tmp = new NumArray(spicchiLims);
            tmp = tmp.copy();
            tmp = tmp.sub(config.axis.ymin);
            tmp = tmp.div(config.axis.ymax - config.axis.ymin);
            tmp = tmp.mul(180f - 2 * START_ARC_DEG);
            tmp = tmp.add(180 + START_ARC_DEG);
            pos_deg = tmp.vals;
            // diff
            Numpi.diff(pos_deg, sweep_deg);

            // ----  DRAW

            // first n spicchi paints and parths
            for (int i = 0; i < nSpicchi; i++) {
                spicchiPaints[i] = new Paint();
                spicchiPaints[i].setAntiAlias(true);
                spicchiPaints[i].setStyle(Paint.Style.FILL);
                spicchiPaints[i].setColor(spicchiColors[i]);
                // Every wedge starts dimmed, and receives brightens the focused one.
                spicchiPaints[i].setAlpha(ALPHA_DIM);
                spicchiPaths[i] = new Path();
                // Starting at the center makes arcTo add a line from the center to the arc start,
                // and filling closes the shape back, giving a pie wedge.
                spicchiPaths[i].moveTo(cx, cy);
                spicchiPaths[i].arcTo(oval, pos_deg[i], sweep_deg[i]);
                spicchiPaths[i].moveTo(cx, cy);
            }

            // last one, hole
            int i = nSpicchi;  // array done with nSpicchi+1 elements, so this is the last one
            spicchiPaths[i] = new Path();
            spicchiPaths[i].moveTo(cx, cy);
            int startAngle = 180;
            int sweep = 180;
            RectF oval_inner = makeOval(SCALE_INNER);
            // A half disc from 180 to 360 degrees at the inner radius, filled with
            // config.color_bg, drawn after the wedges to cover them inside SCALE_INNER.
            spicchiPaths[i].arcTo(oval_inner, startAngle, sweep); // pie chart stuff
            spicchiPaths[i].moveTo(cx, cy);
            spicchiPaints[i] = new Paint();
            spicchiPaints[i].setStyle(Paint.Style.FILL);
            spicchiPaints[i].setColor(config.color_bg);
            spicchiPaints[i].setAntiAlias(true);

            //---- Labels
            labelsPaint = new Paint();
            labelsPaint.setColor(Color.WHITE);
            labelsPaint.setAntiAlias(true);

            // angles in radians
            float[] pos_deg_rad = new float[N];
            // 0.017453277 is pi/180 and converts the limit angles to radians.
            Numpi.mul(pos_deg, 0.017453277f, pos_deg_rad);

            for (i = 0; i < spicchiLims.length; i++) {
                pos_px_x = (int) (cx + radiusW * SCALE_TXT * Math.cos(pos_deg_rad[i]));
                // These are canvas angles, so sin is added: between 180 and 360 degrees it is
                // negative, which places labels above cy.
                pos_px_y = (int) (cy + radiusH * SCALE_TXT * Math.sin(pos_deg_rad[i]));

                // determine widths and alignment of each label
                if (pos_deg[i] < 270) {
                    // Left of the top, the label box runs from the inner left edge to the point
                    // and is right-aligned against it. Exactly at 270 it is centered across the
                    // whole width. Right of the top it runs from the point to the inner right
                    // edge, left-aligned.
                    labelsCW[i] = pos_px_x - config.axis.innerPlottablePixel_left();
                    labelsAlign[i] = Align.BOTTOM_RIGHT;
                    labelsLeft[i] = config.axis.innerPlottablePixel_left();
                } else if (pos_deg[i] == 270) {
                    labelsCW[i] = config.axis.horizontalInnerPlottablePixels(); // no matter, here deg is an exception
                    labelsAlign[i] = Align.BOTTOM_CENTER;
                    labelsLeft[i] = config.axis.innerPlottablePixel_left();
                } else {   // >270, and going up along the arcF.
                    labelsCW[i] = config.axis.innerPlottablePixel_right() - pos_px_x;
                    labelsAlign[i] = Align.BOTTOM_LEFT;
                    labelsLeft[i] = pos_px_x;
                }

                labelsBottom[i] = pos_px_y;
                // The box height reaches from the inner top edge down to the point, whose y is
                // also the text bottom.
                labelsCH[i] = pos_px_y - config.axis.innerPlottablePixel_top();

                labels[i] = formatter.format(spicchiLims[i]);

                // autofit, min 10dp max 14dp
                float ts = UtilsMeasures.autoFitTS_px_minmax_dp(labelsCW[i], labelsCH[i], 0,0,0,0, TS_MIN_DP, TS_MAX_DP, labels[i], context);

                // The size fitted to this label's box, between TS_MIN_DP and TS_MAX_DP, is stored
                // in the shared labelsPaint.
                labelsPaint.setTextSize(ts);
            }
        }
    }
}
