/*
 * Draws a string or a set of lines on a Canvas inside a box of given width and height, with
 * padding and alignment, choosing the text size in one of three modes. The constructors set up a
 * shared Paint, the padding and the colour, then call setTS, whose argument count picks the mode:
 * one value fixes a pixel size, two give a dp range for fitting, any other count fits freely. Each
 * print call works out the size for the box through UtilsMeasures, Multiline or MultilineWorker,
 * places the text block with UtilsMeasures.calcTxtLeftBottom and draws it. The static
 * calcMinTextSize methods find one size, the smallest fitted one, for several strings and boxes.
 */
package com.symebex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Printer {
    protected Context ctx;
    /**
     * Text size in pixels used for drawing and line spacing; set by setTextSize_px and by the
     * AUTOFIT branch of the single-line print.
     */
    public float tspx;
    protected Paint paint;
    /**
     * Sizing mode chosen by setTS; setTextSize_px forces GIVEN_TS_PX, so after a fit applied
     * through it, later print calls reuse that size instead of fitting again.
     */
    protected AutoFitMethod autoFitMethod;
    protected boolean allowMultiline;
    protected Align align;
    protected int padLeft, padTop, padRight, padBottom; // if they were assigned in px
    /**
     * Padding as fractions of the box side, e.g. 0.1 reserves 10% of the width on that side; used
     * as width * (1 - left - right).
     */
    protected float padLeft_pc, padTop_pc, padRight_pc, padBottom_pc; // if they were assigned in %
    /**
     * Set only by the pixel setPadding and never cleared here, so the single-line and lines print
     * calls keep replacing the fraction fields with values derived from the pixel fields.
     */
    protected boolean paddingGivenInPx;
    /**
     * Bounds in dp handed to the fitting helpers in AUTOFIT_MINMAX_DP mode.
     */
    protected float ts_min_dp, ts_max_dp;

    /**
     * setTS runs after setAlign and setPadding and decides the sizing mode from how many ts values
     * are given.
     */
    public Printer(Context ctx, Align align,
                   final float padLeft_pc, final float padTop_pc, final float padRight_pc, final float padBottom_pc,
                   final int color, final boolean allowMultiline, final float... ts)
    {
        this.ctx = ctx;
        this.allowMultiline = allowMultiline;
        paint = new Paint();
        paint.setAntiAlias(true);
        setAlign(align);
        setPadding(padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
        setTS(ts);
        setTextColor(color);
    }
    /**
     * The pixel setPadding marks paddingGivenInPx, so fractions are derived from the box size at
     * each single-line or lines print.
     */
    public Printer(Context ctx, Align align,
                   final int padLeft, final int padTop, final int padRight, final int padBottom,
                   final int color, final boolean allowMultiline, final float... ts)
    {
        this.ctx = ctx;
        this.allowMultiline = allowMultiline;
        paint = new Paint();
        paint.setAntiAlias(true);
        setAlign(align);
        setPadding(padLeft, padTop, padRight, padBottom);
        setTS(ts);
        setTextColor(color);
    }
    /**
     * setTextColor(dw, up) gives the paint the up colour.
     */
    public Printer(Context ctx, Align align,
                   final float padLeft_pc, final float padTop_pc, final float padRight_pc, final float padBottom_pc,
                   final int colorDw, final int colorUp, final boolean allowMultiline, final float... ts)
    {
        this.ctx = ctx;
        this.allowMultiline = allowMultiline;
        paint = new Paint();
        paint.setAntiAlias(true);
        setAlign(align);
        setPadding(padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
        setTS(ts);
        setTextColor(colorDw, colorUp);
    }

    // Create a Printer given its padding and a given Paint
    public Printer(Context ctx, Align align,
                   final float padLeft_pc, final float padTop_pc, final float padRight_pc, final float padBottom_pc,
                   final boolean allowMultiline, final Paint paint)
    {
        this.ctx = ctx;
        this.allowMultiline = allowMultiline;
        // The caller's Paint is kept by reference, so the anti-alias flag and every later text
        // size change also apply to the caller's Paint object.
        this.paint = paint;
        paint.setAntiAlias(true);
        setAlign(align);
        setPadding(padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
        // One value passed to setTS makes the paint's current size a fixed pixel size
        // (GIVEN_TS_PX).
        setTS(paint.getTextSize());
    }

    public void setPadding (float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc) {
        this.padLeft_pc   = padLeft_pc;
        this.padTop_pc    = padTop_pc;
        this.padRight_pc  = padRight_pc;
        this.padBottom_pc = padBottom_pc;
    }

    public void setPadding (int padLeft, int padTop, int padRight, int padBottom) {
        this.padLeft   = padLeft;
        this.padTop    = padTop;
        this.padRight  = padRight;
        this.padBottom = padBottom;
        paddingGivenInPx = true;
    }

    public void setAlign(Align a) {
        align = a;
    }

    public void setTextColor(final int c) {
        paint.setColor(c);
    }
    public void setTextColor(final int dw, final int up) {
        paint.setColor(up);
    }

    /**
     * With allowMultiline the text is wrapped by printMultilines; otherwise it is drawn as one
     * line at the size the current mode gives.
     */
    public void print(Canvas canvas, String txt, final int width, final int height) {
        if (allowMultiline) {
            printMultilines(canvas, txt, width, height);
        } else {
            // Converts pixel padding into fractions of this box each call, e.g. padLeft 20 in
            // width 200 gives 0.1.
            if (paddingGivenInPx) {
                padLeft_pc   = (float)padLeft   / width;
                padRight_pc  = (float)padRight  / width;
                padTop_pc    = (float)padTop    / height;
                padBottom_pc = (float)padBottom / height;
            }
            // Fits into the inner box, e.g. width 200 with 0.1 on each side gives 160 px; the mode
            // stays AUTOFIT, so this fit runs on every call.
            if (AutoFitMethod.AUTOFIT == autoFitMethod) {
                tspx = UtilsMeasures.autoFitTextSize_px(
                        (int)(width  * (1 - padLeft_pc - padRight_pc)),
                        (int)(height * (1 - padTop_pc  - padBottom_pc)),
                        paint, txt);
            } else
            if (AutoFitMethod.AUTOFIT_MINMAX_DP == autoFitMethod) {
                // specs holds the size in px at index 0 and the left, top, right and bottom
                // padding fractions at indices 1 to 4.
                float[] specs = UtilsMeasures.autoFitTextSize_px_minmax_dp(
                        width, height,
                        padLeft_pc, padTop_pc, padRight_pc, padBottom_pc,
                        ts_min_dp, ts_max_dp, txt, ctx);
                // Switches the mode to GIVEN_TS_PX, so the dp-bounded fit runs on the first call
                // only and later calls keep this size and padding.
                setTextSize_px(specs[0]);
                setPadding(specs[1], specs[2], specs[3], specs[4]);
            }
            // The text is measured with the paint, and calcTxtLeftBottom turns that size, the
            // alignment and the padding into the x and y given to drawText.
            float w = UtilsMeasures.getTextWidth (txt, paint);
            float h = UtilsMeasures.getTextHeight(txt, paint);
            int[] pos = UtilsMeasures.calcTxtLeftBottom(width, height, w, h, align,
                    padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
            int x = pos[0];
            int y = pos[1];
            canvas.drawText(txt, x, y, paint);
        }
    }

    /**
     * Draws lines already split by the caller, one per row, with one size for the whole block.
     */
    public void print(Canvas canvas, String[] lines, final int width, final int height) {
        if (paddingGivenInPx) {
            padLeft_pc   = (float)padLeft   / width;
            padRight_pc  = (float)padRight  / width;
            padTop_pc    = (float)padTop    / height;
            padBottom_pc = (float)padBottom / height;
        }
        if (AutoFitMethod.AUTOFIT == autoFitMethod) {
            // A Multiline of size 0 is only used to search the largest size at which the block
            // fits; setTextSize_px then fixes it and switches the mode to GIVEN_TS_PX.
            tspx = new Multiline(lines, 0f).calcMaxTextSize(width, height, padLeft_pc, padTop_pc, padRight_pc, padBottom_pc).tspx;
            setTextSize_px(tspx);
        } else
        if (AutoFitMethod.AUTOFIT_MINMAX_DP == autoFitMethod) {
            tspx = new Multiline(lines, 0f).calcMaxTextSize(
                    width, height, padLeft_pc, padTop_pc, padRight_pc, padBottom_pc,
                    ts_min_dp, ts_max_dp, ctx).tspx;
            setTextSize_px(tspx);
        }

        Multiline multi;
        // Rebuilt at the chosen size so calcBounds returns the block width and height in px.
        multi = new Multiline(lines, tspx);
        float[] bounds = multi.calcBounds();
        float w = bounds[0];
        float h = bounds[1];

        int[] pos = UtilsMeasures.calcTxtLeftBottom(width, height, w, h, align,
                padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
        int x = pos[0], y = pos[1];
        // Draw the lines bottom-up, starting from the box left bottom coords
        for (int nn=lines.length-1; nn>=0; --nn) {
            canvas.drawText(lines[nn], x, y, paint);
            // y is an int, so the compound subtraction truncates at each step; each row moves up
            // by its own line height times Multiline.INTERLINE.
            y -= UtilsMeasures.getTextHeight(lines[nn], (int)tspx)*Multiline.INTERLINE;
        }
    }

    public void printMultilines(Canvas canvas, String txt, final int width, final int height) {
        Multiline multi;
        if (AutoFitMethod.AUTOFIT == autoFitMethod) {
            multi = MultilineWorker.calcMultilineWithMaxTextSize(txt, width, height,
                    padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
            setTextSize_px(multi.tspx);
        } else if(AutoFitMethod.AUTOFIT_MINMAX_DP == autoFitMethod) {
            multi = MultilineWorker.calcMultilineWithMaxTextSize(txt, width, height,
                    padLeft_pc, padTop_pc, padRight_pc, padBottom_pc,
                    ts_min_dp, ts_max_dp, ctx);
            setTextSize_px(multi.tspx);
        } else {
            // Fixed-size mode: calcNarrowestMultiline gets the height, the vertical padding and
            // the current tspx, and its tspx is then applied to the paint.
            multi = MultilineWorker.calcNarrowestMultiline(txt, height, padTop_pc, padBottom_pc, tspx);
            setTextSize_px(multi.tspx);
        }

        float[] bounds = multi.calcBounds();
        float w = bounds[0];
        float h = bounds[1];

        int[] pos = UtilsMeasures.calcTxtLeftBottom(width, height, w, h, align,
                padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
        int x = pos[0], y = pos[1];
        String[] lines = multi.lines;
        // Draw the lines bottom-up, starting from the box left bottom coords
        for (int nn=lines.length-1; nn>=0; --nn) {
            canvas.drawText(lines[nn], x, y, paint);
            y -= UtilsMeasures.getTextHeight(lines[nn], (int)tspx)*Multiline.INTERLINE;
        }
    }

    /**
     * AUTOFIT is the default; e.g. (12f) gives GIVEN_TS_PX at 12 px and (10f, 30f) gives
     * AUTOFIT_MINMAX_DP with bounds 10 and 30 dp.
     */
    private void setTS(float... ts) {
        autoFitMethod = AutoFitMethod.AUTOFIT;
        int N = ts.length;
        if (N == 1) {
            setTextSize_px(ts[0]);
        } else
        if (N == 2) {
            setTextSize_min_max_dp(ts[0], ts[1]);
        }
    }

    /**
     * Keeps tspx and the paint size in step and marks the size as fixed.
     */
    private void setTextSize_px(float tspx) {
        this.tspx = tspx;
        paint.setTextSize(tspx);
        autoFitMethod = AutoFitMethod.GIVEN_TS_PX;
    }

    /**
     * Only stores the bounds; the size itself is found at print time.
     */
    private void setTextSize_min_max_dp(float ts_min_dp, float ts_max_dp) {
        autoFitMethod = AutoFitMethod.AUTOFIT_MINMAX_DP;
        this.ts_min_dp = ts_min_dp;
        this.ts_max_dp = ts_max_dp;
    }

    /*================
        Class methods
      ===============*/

	/*
		These methods are used in order to find out the same text-size
		for each given couple of box and string
	 */

    // Here the box dimensions are different for each string
    public static float calcMinTextSize(String[] txts, int[] width, int[] height, final float... padding) {
        // padding holds left, top, right, bottom fractions; width and height are parallel arrays
        // indexed like txts.
        float tspx;
        // The minimum starts at 200, so the result is at most 200 px, and an empty txts returns
        // 200.
        float smallest = 200;

        int nn = 0;
        for(String txt : txts) {
            // Each fit uses a fresh default Paint, not a printer's paint.
            tspx = UtilsMeasures.autoFitTextSize_px(
                    (int)(width [nn] * (1 - padding[0] - padding[2])),
                    (int)(height[nn] * (1 - padding[1] - padding[3])),
                    new Paint(), txt);
            if (tspx < smallest) smallest = tspx;
            nn++;
        }

        return smallest;
    }

    // Here the box dimensions are the same for all strings
    public static float calcMinTextSize(String[] txts, int width, int height, final float... padding) {
        // One box shared by all strings; the result is capped at 200 as above.
        float tspx;
        float smallest = 200;

        for(String txt : txts) {
            tspx = UtilsMeasures.autoFitTextSize_px(
                    (int)(width  * (1 - padding[0] - padding[2])),
                    (int)(height * (1 - padding[1] - padding[3])),
                    new Paint(), txt);
            if (tspx < smallest) smallest = tspx;
        }

        return smallest;
    }

    // Each string box has different dimensions, and the text size is bounded by min-max
    public static float calcMinTextSize(Context ctx, String[] txts, int[] width, int[] height,
        float ts_min_dp, float ts_max_dp, final float... padding) {
        float tspx;
        float smallest = 200;

        int nn = 0;
        for(String txt : txts) {
            // Each string gets its own box and the dp bounds, and the smallest fitted size is
            // kept.
            tspx = UtilsMeasures.autoFitTS_px_minmax_dp(width[nn], height[nn], padding[0],
                    padding[1], padding[2], padding[3], ts_min_dp, ts_max_dp, txt, ctx);
            if (tspx < smallest) smallest = tspx;
            nn++;
        }

        return smallest;
    }


    /*============================
        Methods for multi-lines
      ===========================*/

    public static float calcMinTextSize(String[][] txts, int[] width, int[] height, final float... padding) {
        // Each inner array is one block of lines; the result is the smallest of the largest sizes
        // at which each block fits its own box.
        Multiline multi;
        float tspx;
        float smallest = 200;

        int nn = 0;
        for (String[] lines : txts) {
            multi = new Multiline(lines, 0f);
            tspx = multi.calcMaxTextSize(
                    width[nn], height[nn],
                    padding[0], padding[1], padding[2], padding[3]).tspx;
            if (tspx < smallest) smallest = tspx;
            nn++;
        }

        return smallest;
    }

    /**
     * Like the static String[][] overload, but also passes the dp bounds and context to
     * calcMaxTextSize; no instance field is read.
     */
    public float calcMinTextSize(Context ctx, String[][] txts, int[] width, int[] height,
        float ts_min_dp, float ts_max_dp, final float... padding) {
        Multiline multi;
        float tspx;
        float smallest = 200;

        int nn = 0;
        for (String[] lines : txts) {
            multi = new Multiline(lines, 0f);
            tspx = multi.calcMaxTextSize(width[nn], height[nn], padding[0], padding[1], padding[2], padding[3],
                    ts_min_dp, ts_max_dp, ctx).tspx;
            if (tspx < smallest) smallest = tspx;
            nn++;
        }

        return smallest;
    }


    /**
     * Each string is wrapped by MultilineWorker in its own box, and the smallest of the sizes it
     * finds is returned.
     */
    public static float calcMinTextSize_multiline(String[] txts, int[] width, int[] height, final float... padding) {
        Multiline multi;
        float tspx;
        float smallest = 200;

        int nn = 0;
        for(String txt : txts) {
            multi = MultilineWorker.calcMultilineWithMaxTextSize(txt,
                    width[nn], height[nn],
                    padding[0], padding[1], padding[2], padding[3]);
            tspx = multi.tspx;
            if (tspx < smallest) smallest = tspx;
            nn++;
        }

        return smallest;
    }

    /**
     * Same as the overload above, with the dp bounds and context passed to MultilineWorker.
     */
    public static float calcMinTextSize_multiline(Context ctx, String[] txts, int[] width, int[] height,
        float ts_min_dp, float ts_max_dp, final float... padding) {

        Multiline multi;
        float tspx;
        float smallest = 200;

        int nn = 0;
        for(String txt : txts) {
            multi = MultilineWorker.calcMultilineWithMaxTextSize(txt,
                    width[nn], height[nn],
                    padding[0], padding[1], padding[2], padding[3], ts_min_dp, ts_max_dp, ctx);
            tspx = multi.tspx;
            if (tspx < smallest) smallest = tspx;
            nn++;
        }

        return smallest;
    }


    /*================================
        Other methods
      ===============================*/

    // Returns { left, bottom, width, height } of the text in the box
    public static int[] calcTxtLeftBottom(String txt, Paint paint, int cw, int ch, Align align,
                                          float padLeftPc, float padTopPc, float padRightPc, float padBottomPc)
    {
        // out holds left, bottom, width and height; width and height are truncated to int before
        // the position is computed from them.
        int[] out = new int[4];
        out[2] = (int) UtilsMeasures.getTextWidth (txt, paint);
        out[3] = (int) UtilsMeasures.getTextHeight(txt, paint);

        int[] pos = UtilsMeasures.calcTxtLeftBottom(cw, ch, out[2], out[3], align, padLeftPc, padTopPc, padRightPc, padBottomPc);
        out[0] = pos[0];
        out[1] = pos[1];
        return out;
    }
}
