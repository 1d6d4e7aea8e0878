package com.symebex.utils;

import android.content.Context;

public class Multiline {
    /**
     * Line height multiplier between lines; the last line adds only its plain height.
     */
    public static final float INTERLINE = 1.5f;
    public String[] lines;
    public float tspx;

    public Multiline(String[] lines, float tspx) {
        this.lines = lines;
        this.tspx = tspx;
    }

    public float[] calcBounds() {
        final int N = lines.length;
        float[] widths = new float[N];
        float height = 0;
        for (int nn=0;nn<N;nn++) {
            widths[nn] = UtilsMeasures.getTextWidth(lines[nn], (int) tspx);
            float h = UtilsMeasures.getTextHeight(lines[nn], (int) tspx);
            if (nn<N-1) height += h*INTERLINE;
            else height += h;
        }
        // Returns {width of the widest line, total height}.
        return new float[]{Numpi.max(widths), height};
    }

    /** Search for the max text size to fit into specified bounds.
     * It must not exceed specified dp bounds.
     * @param cwpx Client width in px.
     * @param chpx Client height in px.
     * @param padLeft_pc % margin left.
     * @param padTop_pc % margin top.
     * @param padRight_pc % margin right.
     * @param padBottom_pc % margin bottom.
     * @param ts_min_dp Min dp text size (fall back).
     * @param ts_max_dp Max dp text size.
     * @param ctx SDK context.
     * @return This Multiline, with tspx set. */
    public Multiline calcMaxTextSize(int cwpx, int chpx, float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc, float ts_min_dp, float ts_max_dp, Context ctx) {
        float ts_min_px = UtilsMeasures.dp2px(ts_min_dp, ctx);
        float ts_max_px = UtilsMeasures.dp2px(ts_max_dp, ctx);
        // Paddings are fractions of the client size, e.g. cwpx 200 with 0.1 left and right gives
        // 160 px.
        float innerWidthPx = cwpx*(1-padLeft_pc-padRight_pc);
        float innerHeightPx = chpx*(1-padTop_pc-padBottom_pc);
        // Steps down 1 px from the max, so the first fit is the largest; sizes are truncated to
        // int when measured. If none fits, tspx ends at ts_min_px - 1 and the next loop retries
        // against the full client size, without padding, down to 5 px.
        for (tspx=ts_max_px;tspx>=ts_min_px;tspx--) if (checkTextSize(innerWidthPx, innerHeightPx, tspx)) return this;
        // fall back to min in cw,ch
        while (!checkTextSize(cwpx, chpx, tspx) && tspx>5) tspx--; // fall back to min 5px
        return this;
    }

    /** Search for the max text size to fit into specified bounds.
     * @param cwpx Client width in px.
     * @param chpx Client height in px.
     * @param padLeft_pc % margin left.
     * @param padTop_pc % margin top.
     * @param padRight_pc % margin right.
     * @param padBottom_pc % margin bottom.
     * @return This Multiline, with tspx set. */
    public Multiline calcMaxTextSize(int cwpx, int chpx, float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc) {
        // Starts at 24 px and grows while the text still fits.
        tspx = 24.0f;
        float innerWidthPx = cwpx*(1-padLeft_pc-padRight_pc);
        float innerHeightPx = chpx*(1-padTop_pc-padBottom_pc);
        while (checkTextSize(innerWidthPx, innerHeightPx, tspx) && new Multiline(lines, tspx).calcBounds()[0] > 0) tspx++;
        // If tspx is still 24, then 24 itself did not fit, so search downward to 5 px. Otherwise
        // the grow loop stopped one step past the last fit, e.g. fitting up to 30 stops at 31 and
        // steps back to 30.
        if (tspx == 24f) {
            tspx--;
            do {
                if (checkTextSize(innerWidthPx, innerHeightPx, tspx)) return this;
                tspx--;
            } while (tspx>5); // fall back to min 5px
        } else tspx--;
        return this;
    }

    /**
     * Measures through a temporary Multiline, so probing never changes this object's tspx.
     */
    public boolean checkTextSize(float innerWidthPx, float innerHeightPx, float tspx) {
        Multiline ml = new Multiline(lines, tspx);
        float[] multiBounds = ml.calcBounds();
        float multiWidth = multiBounds[0];
        float multiHeight = multiBounds[1];
        return (multiWidth <= innerWidthPx && multiHeight <= innerHeightPx);
    }
}
