/*
 * Draws the same semicircular gauge as its parent, with the colored ring narrowed so that white
 * tick marks at each limit stick out past both of its edges. Construction runs the parent's setup
 * first and then derives the narrowed radii from SCALE_OUTER and SCALE_INNER, so that order is
 * required. receives only clamps and averages samples into gaugeLevel; it does not highlight any
 * wedge, so each keeps the alpha of its own color. doDraw builds wedges, ticks and labels on its
 * first call and paints them in that order. It then adds a needle from the center plus a black
 * segment across the ring.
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

public class DisplayGaugeConeTicked extends DisplayGaugeCone {

    /**
     * One straight stroke per limit, built by createStaticDrawingVars.
     */
    protected Path[] tickPaths;
    protected Paint tickPaint;
    /**
     * Paint for the needle's black segment over the ring, with width AGO_STROKE_WIDTH.
     */
    protected Paint agoPaint2;
    protected Path agoPath2;



    //----------------------
    // SPECIFIC VARS
    //---------------------

    protected static float TICK_LEN;
    /**
     * Radii of the narrowed ring: 0.76 and 0.64 with the parent's 0.8 and 0.6, which leaves 0.04
     * of each tick showing on either side.
     */
    protected static float SCALE_OUTER_SPICCHIO, SCALE_INNER_SPICCHIO;

    //-------------------------------------
    //  Construtors
    //-------------------------------------

    public DisplayGaugeConeTicked(Context context) {
        // The parent constructor runs its own private init first, which sets the SCALE_OUTER and
        // SCALE_INNER values this class's init reads.
        super(context);
        init();
    }

    public DisplayGaugeConeTicked(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DisplayGaugeConeTicked(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        tickPaint = new Paint();
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        // Stroke style is used because each tick path is a single line, which would show nothing
        // if filled.
        tickPaint.setStrokeWidth(6f);
        tickPaint.setAntiAlias(true);

        // extra agoPainter for ago tick
        agoPaint2 = new Paint();
        agoPath2= new Path();
        agoPaint2.setColor(Color.BLACK);
        agoPaint2.setStrokeWidth(AGO_STROKE_WIDTH);
        agoPaint2.setAntiAlias(true);


        TICK_LEN = 0.04f;
        // Example: 0.8 - 0.04 gives 0.76 and 0.6 + 0.04 gives 0.64.
        SCALE_OUTER_SPICCHIO = SCALE_OUTER - TICK_LEN;
        SCALE_INNER_SPICCHIO = SCALE_INNER + TICK_LEN;

    }

    //------------------------
    // DATA RECEPTION
    //------------------------

    public float[] receives(float[] values) {
        // Unlike the parent, no wedge is brightened or dimmed here, so focusedSpicchio is never
        // updated.
        if(drawingVarsAreValid) {

            float val = values[inputChannel];

            // handle too large/small values
            if(val<config.axis.ymin)
                val = config.axis.ymin;
            else if (val>config.axis.ymax)
                val = config.axis.ymax;

            // filtering the incoming data
            buffer.write(val);  // push
            // gaugeLevel is the mean of the buffered samples after the push.
            gaugeLevel = Numpi.mean(buffer.dump());
        }

        return null;
    }


    //------------------------
    // Plotting
    //------------------------


    protected void doDraw(Canvas canvas) {
        if(drawingVarsAreValid && sizesAreValid) {

            plotter.setCanvas(canvas);
            plotter.plot_background();

            if (Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode) {
                config.axis.set_xscale_fromXmax(config.axis.xmax);
                config.axis.set_yscale_fromYmax(config.axis.ymax);
            }

            if(spicchiPaths == null)  // needed to instantiate labels too!
                createStaticDrawingVars(); //spicchi, ticks and labels

            // PRINT CONE
            for(int i = 0; i<spicchiPaths.length; i++) {
                // Wedges are drawn at the narrowed outer radius and the hole at the narrowed inner
                // radius, leaving a ring from 0.64 to 0.76.
                canvas.drawPath(spicchiPaths[i], spicchiPaints[i]);
            }

            // PRINT TICKS
            for(int i = 0; i<tickPaths.length; i++) {
                // Ticks come after the ring so they are drawn over it.
                canvas.drawPath(tickPaths[i], tickPaint);
            }

            // PRINT LABELS
            for(int i = 0; i<labels.length; i++) {
                plotter.print_textAligned(labels[i], labelsPaint, labelsAlign[i], labelsLeft[i], labelsBottom[i], labelsCW[i], labelsCH[i]);
            }

            // PRINT NEEDLE
            float pos_rad2 = (1f - ((gaugeLevel - config.axis.ymin )  / (config.axis.ymax - config.axis.ymin)))*ARC_RADS+START_ARC_RADS;

            // Uses the same angle mapping as the parent's needle, ymin at 140 degrees and ymax at
            // 40.
            int xb0 = (int)(cx + radiusW*SCALE_OUTER*Math.cos(pos_rad2));
            int yb0 = (int)(cy - radiusH*SCALE_OUTER*Math.sin(pos_rad2));

            // The second segment spans only the ring, from SCALE_INNER_SPICCHIO to
            // SCALE_OUTER_SPICCHIO along the needle's direction.
            int xb1 = (int)(cx + radiusW*SCALE_INNER_SPICCHIO *Math.cos(pos_rad2));
            int yb1 = (int)(cy - radiusH*SCALE_INNER_SPICCHIO *Math.sin(pos_rad2));

            int xb2 = (int)(cx + radiusW*SCALE_OUTER_SPICCHIO *Math.cos(pos_rad2));
            int yb2 = (int)(cy - radiusH*SCALE_OUTER_SPICCHIO *Math.sin(pos_rad2));

            agoPaint.setStrokeWidth(2f);
            agoPaint.setColor(styles.line_stroke_color);
            canvas.drawLine(cx, cy, xb0, yb0, agoPaint);
            // Drawn after the main line so the black part shows over it inside the ring.
            canvas.drawLine(xb1, yb1, xb2, yb2, agoPaint2);
        }
    }

    //---------------------------
    // PRECALC DRAWING VARS
    // --------------------------

    protected void createStaticDrawingVars() {

        cx = config.width/2;
        cy = config.axis.innerPlottablePixel_bottom();

        if(spicchiLims!=null) {

            int nSpicchi = spicchiLims.length - 1;
            int N = spicchiLims.length;

            spicchiPaths = new Path[nSpicchi+1]; // one more, this is where I plot the hole
            spicchiPaints = new Paint[nSpicchi+1];

            // Limits and ticks both number N, so tickPaths has nSpicchi+1 entries, the same as the
            // path array.
            tickPaths = new Path[nSpicchi+1]; // one tick per limit


            //-------------------------
            // OUTER CONIC DRAWING
            //-------------------------

            int pos_px_y;
            int pos_px_x;
            float[] pos_deg;

            //---- First I calculate the limiting positions

            RectF oval = makeOval(SCALE_OUTER_SPICCHIO);


            // angles end positions vector
            float[] sweep_deg = new float[nSpicchi];
            // Uses the same linear map of limits to canvas angles as the parent: 220 to 320
            // degrees with START_ARC_DEG at 40.
            NumArray tmp = new NumArray(spicchiLims);
            tmp = tmp.copy();
            tmp = tmp.sub(config.axis.ymin);
            tmp = tmp.div(config.axis.ymax - config.axis.ymin);
            tmp = tmp.mul(180f - 2 * START_ARC_DEG);
            tmp = tmp.add(180 + START_ARC_DEG);
            pos_deg = tmp.vals;
            // diff
            Numpi.diff(pos_deg, sweep_deg);

            // ticks of classes spicchio
            float[] pos_deg_rad = new float[N];
            // 0.01745328 is pi/180; these radians serve both the ticks and the labels.
            Numpi.mul(pos_deg, 0.01745328f, pos_deg_rad);

            // ----  DRAW

            // first n spicchi paints and paths
            int i;
            for (i = 0; i < nSpicchi; i++) {
                spicchiPaints[i] = new Paint();
                spicchiPaints[i].setAntiAlias(true);
                spicchiPaints[i].setStyle(Paint.Style.FILL);
                // No alpha is set, and receives never changes it, so each wedge keeps its own
                // color's alpha.
                spicchiPaints[i].setColor(spicchiColors[i]);

                spicchiPaths[i] = new Path();
                spicchiPaths[i].moveTo(cx, cy);  // pie chart stuff
                spicchiPaths[i].arcTo(oval, pos_deg[i], sweep_deg[i]);
                spicchiPaths[i].moveTo(cx, cy);
            }

            // last one, hole


            spicchiPaths[nSpicchi] = new Path();
            spicchiPaths[nSpicchi].moveTo(cx, cy);  // pie chart stuff
            int startAngle = 180;
            int sweep = 180;
            // The hole uses the narrowed inner radius, so the visible ring starts at 0.64 rather
            // than 0.6.
            RectF oval_inner = makeOval(SCALE_INNER_SPICCHIO);
            spicchiPaths[nSpicchi].arcTo(oval_inner, startAngle, sweep); // pie chart stuff
            spicchiPaths[nSpicchi].moveTo(cx, cy);
            spicchiPaints[nSpicchi] = new Paint();
            spicchiPaints[nSpicchi].setStyle(Paint.Style.FILL);
            spicchiPaints[nSpicchi].setColor(config.color_bg);
            spicchiPaints[nSpicchi].setAntiAlias(true);


            // PREPARING THE TICKS

            for(i = 0; i<N; i++) {
                tickPaths[i] = new Path();
                // Each tick runs along its limit's angle from SCALE_INNER to SCALE_OUTER, reaching
                // 0.04 beyond each edge of the ring, and sin is added because these are canvas
                // angles. Example: a limit at 270 degrees gives a vertical tick from
                // cy-0.6*radiusH up to cy-0.8*radiusH.
                int cx_ir = (int) (cx + radiusW * SCALE_INNER * (float)Math.cos(pos_deg_rad[i]));
                int cy_ir = (int) (cy + radiusH * SCALE_INNER * (float)Math.sin(pos_deg_rad[i]));
                int cx_or = (int) (cx + radiusW * SCALE_OUTER * (float)Math.cos(pos_deg_rad[i]));
                int cy_or = (int) (cy + radiusH * SCALE_OUTER * (float)Math.sin(pos_deg_rad[i]));

                tickPaths[i].moveTo(cx_ir, cy_ir);
                tickPaths[i].lineTo(cx_or, cy_or);
            }

            //---- Labels
            labelsPaint = new Paint();
            labelsPaint.setColor(Color.WHITE);
            labelsPaint.setAntiAlias(true);


            labels = new String[N];
            labelsAlign = new Align[N];
            labelsLeft = new int[N];
            labelsBottom = new int[N];
            labelsCW = new int[N];
            labelsCH = new int[N];

            for (i = 0; i < spicchiLims.length; i++) {
                pos_px_x = (int) (cx + radiusW * SCALE_TXT * Math.cos(pos_deg_rad[i]));
                pos_px_y = (int) (cy + radiusH * SCALE_TXT * Math.sin(pos_deg_rad[i]));

                // determine widths and alignment of each label
                if (pos_deg[i] < 270) {
                    // Left of the top, the label box is right-aligned and runs from the inner left
                    // edge to the point. Exactly at 270 it is centered across the width. On the
                    // right side it is left-aligned and runs from the point to the inner right
                    // edge.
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
                // The height runs from the inner top edge down to the label point, which is also
                // the text bottom.
                labelsCH[i] = pos_px_y - config.axis.innerPlottablePixel_top();
                labels[i] = formatter.format(spicchiLims[i]);

                // autofit, min 10dp max 14dp
                float ts = UtilsMeasures.autoFitTS_px_minmax_dp(labelsCW[i], labelsCH[i], 0,0,0,0, TS_MIN_DP, TS_MAX_DP, labels[i], context);
                // The size fitted for this label is written into the shared labelsPaint.
                labelsPaint.setTextSize(ts);
            }

        }
    }
}
