/*
 * Converts a component height given in one unit into pixels, clamped between a minimum and a
 * maximum given in another unit. The units are dp, a fraction of the screen or of a given pixel
 * span, a text size in dp or px, or a scale passed to Equalizer.tspx. Each solver uses the private
 * converters to bring the value and both bounds into one common unit, clamps with clip, and
 * truncates the result to an int pixel count.
 */
package com.symebex.buttons;

import android.content.Context;

import com.symebex.utils.UtilsMeasures;

/**
 * <p>Calculates component heights given in dp, percentages, text sizes
 * (dp or px) or scales, clipped by bounds of another kind.</p>
 * <p>The height for a text size is the height of the text "M", divided by
 * the fraction left after the top and bottom padding percentages.</p>
 */
public class HeightSolver {

    /**
     * Treats pc as a fraction, not a number out of 100: 0.25 with a screenHeightDp of 800 gives
     * 200 dp.
     */
    private static float pc_2_dp(float pc) {
        return pc * Equalizer.screenHeightDp;
    }

    /**
     * Uses the same fraction, but of the given pixel span converted to dp by UtilsMeasures.hpx2dp,
     * so the bound follows that span instead of the screen.
     */
    private static float pc_2_dp(float pc, float availPx, Context ctx) {
        float availDp = UtilsMeasures.hpx2dp(availPx, ctx);
        return pc * availDp;
    }
    
    /**
     * Measures "M" at the font size truncated to whole pixels, then enlarges that height so the
     * top and bottom paddings fit around it. With a measured height of 20 px and paddings of 0.1
     * and 0.1, 20 / 0.8 gives 25 px. The paddings must sum to less than 1; at exactly 1 the float
     * division gives Infinity.
     */
    public static float tspx_2_px(float tspx, float padTopPc, float padBottomPc) {
        int fontPx = (int)tspx;
        float textHeight = UtilsMeasures.getTextHeight("M", fontPx);
        return textHeight / (1f-padTopPc-padBottomPc);
    }

    /**
     * Gives the same height as tspx_2_px, converted to dp for callers that clamp in dp.
     */
    public static float tspx_2_dp(float tspx, float padTopPc, float padBottomPc, Context ctx) {
        float px = tspx_2_px(tspx, padTopPc, padBottomPc);
        return UtilsMeasures.px2dp(px, ctx);
    }

    
    /**
     * The dp text size is first turned into a pixel font size, because tspx_2_px measures text in
     * pixels.
     */
    private static float tsdp_2_px(float tsdp, float padTopPc, float padBottomPc, Context ctx) {
        float tspx = UtilsMeasures.dp2px(tsdp, ctx);
        return tspx_2_px(tspx, padTopPc, padBottomPc);
    }

    /**
     * Goes through pixels and back, so the result is in dp.
     */
    private static float tsdp_2_dp(float tsdp, float padTopPc, float padBottomPc, Context ctx) {
        float tspx = UtilsMeasures.dp2px(tsdp, ctx);
        return tspx_2_dp(tspx, padTopPc, padBottomPc, ctx);
    }

    /**
     * A scale is first mapped to a pixel font size by Equalizer.tspx, then sized like any other
     * text.
     */
    private static float scale_2_px(float scale, float padTopPc, float padBottomPc, Context ctx) {
        float tspx = Equalizer.tspx(scale, ctx);
        return tspx_2_px(tspx, padTopPc, padBottomPc);
    }
    
    private static float scale_2_dp(float scale, float padTopPc, float padBottomPc, Context ctx) {
        float tspx = Equalizer.tspx(scale, ctx);
        return tspx_2_dp(tspx, padTopPc, padBottomPc, ctx);
    }

    
    /**
     * Return the clipped x to the nearest extreme of the segment whose
     * end-points are given in bounds.
     */
    private static float clip(float x, float... bounds) {
        // bounds[0] is the lower limit and bounds[1] the upper: clip(30, 10, 20) is 20 and clip(5,
        // 10, 20) is 10. If the lower limit is above the upper, the upper one always wins.
        return Math.min(bounds[1], Math.max(x, bounds[0]));
    }

    

    // - solve by dp bound by pc ------------------------------------------------
    public static int solve_by_dp_bound_by_pc(float dp, float minPc, float maxPc, Context ctx) {
        // Clamps in dp and only then converts, so the truncating int cast applies once, to the
        // final pixel value.
        return (int)UtilsMeasures.dp2px(clip(dp, pc_2_dp(minPc), pc_2_dp(maxPc)), ctx);
    }
    
    // - solve by dp bound by pc ------------------------------------------------
    public static int solve_by_dp_bound_by_pc(float dp, float minPc, float maxPc, float availPx,
            Context ctx) {
        // Here the percentage bounds are fractions of availPx, not of the screen height.
        return (int)UtilsMeasures.dp2px(clip(dp, pc_2_dp(minPc, availPx, ctx), pc_2_dp(maxPc, availPx, ctx)),
                    ctx);
    }
    
    // - solve by dp bound by tsdp ---------------------------------------------
    public static int solve_by_dp_bound_by_tsdp(float dp, float minTsdp, float maxTsdp,
            float padTopPc, float padBottomPc, Context ctx) {
        // Text-size bounds become the dp heights of boxes that hold that text, so all three values
        // compare in the same unit.
        float minDp = tsdp_2_dp(minTsdp, padTopPc, padBottomPc, ctx);
        float maxDp = tsdp_2_dp(maxTsdp, padTopPc, padBottomPc, ctx);
        return (int)UtilsMeasures.dp2px(clip(dp, minDp, maxDp), ctx);
    }
    
    // - solve by dp bound by scale --------------------------------------------
    public static int solve_by_dp_bound_by_scale(int dp, float minScale, float maxScale, 
                float padTopPc, float padBottomPc, Context ctx) {
        // Everything is compared in pixels here: the scale bounds become box heights, and the dp
        // value is converted before clipping.
        float tspxMin = Equalizer.tspx(minScale, ctx);
        float tspxMax = Equalizer.tspx(maxScale, ctx);
        float pxMin = tspx_2_px(tspxMin, padTopPc, padBottomPc);
        float pxMax = tspx_2_px(tspxMax, padTopPc, padBottomPc);
        float pxDp = UtilsMeasures.dp2px(dp, ctx);
        return (int)clip(pxDp, pxMin, pxMax);
    }

    
    // - solve by pc bound by dp ------------------------------------------------
    public static int solve_by_pc_bound_by_dp(float pc, float minDp, float maxDp, Context ctx) {
        // Takes the fraction of the screen height and clips it in dp before converting; 0.1 of 800
        // dp is 80 dp, which bounds of 48 and 64 dp clip to 64 dp.
        float dp = pc * Equalizer.screenHeightDp;
        return (int)UtilsMeasures.dp2px(clip(dp, minDp, maxDp), ctx);
    }
    
    // - solve by pc bound by dp ------------------------------------------------
    public static int solve_by_pc_bound_by_dp(float pc, float minDp, float maxDp, 
            float availPx, Context ctx) {
        // The fraction of availPx is converted to dp so the dp bounds can clamp it, then converted
        // back to pixels.
        float availDp = UtilsMeasures.px2dp(pc * availPx, ctx);
        return (int)UtilsMeasures.dp2px(clip(availDp, minDp, maxDp), ctx);
    }

    // - solve by pc bound by tsdp ---------------------------------------------
    public static int solve_by_pc_bound_by_tsdp(float pc, float minTsdp, float maxTsdp,
            float padTopPc, float padBottomPc, Context ctx) {
        // Unlike the dp variants, the fraction applies to the screen height in pixels, and all
        // three values stay in pixels.
        float px = pc * Equalizer.screenHeightPx;
        float minPx = tsdp_2_px(minTsdp, padTopPc, padBottomPc, ctx);
        float maxPx = tsdp_2_px(maxTsdp, padTopPc, padBottomPc, ctx);
        return (int)clip(px, minPx, maxPx);
    }

    // - solve by pc bound by tsdp ---------------------------------------------
    public static int solve_by_pc_bound_by_tsdp(float pc, float minTsdp, float maxTsdp,
            float padTopPc, float padBottomPc, float availPx, Context ctx) {
        // Works as above, but the fraction applies to availPx.
        float px = pc * availPx;
        float minPx = tsdp_2_px(minTsdp, padTopPc, padBottomPc, ctx);
        float maxPx = tsdp_2_px(maxTsdp, padTopPc, padBottomPc, ctx);
        return (int)clip(px, minPx, maxPx);
    }

    // - solve by pc bound by scale --------------------------------------------
    public static int solve_by_pc_bound_by_scale(float pc, float minScale, float maxScale,
            float padTopPc, float padBottomPc, float availPx, Context ctx) {
        float minPx = scale_2_px(minScale, padTopPc, padBottomPc, ctx);
        float maxPx = scale_2_px(maxScale, padTopPc, padBottomPc, ctx);
        float px = pc * availPx;
        return (int)clip(px, minPx, maxPx);
    }

    
    // - solve by scale --------------------------------------------------------
    public static int solve_by_scale(float scale, float padTopPc, float padBottomPc, Context ctx) {
        // Without bounds, the scale's text size gives the box height directly, truncated to whole
        // pixels.
        return (int)scale_2_px(scale, padTopPc, padBottomPc, ctx);
    }

    
    // - solve by scale bound by dp --------------------------------------------
    public static int solve_by_scale_bound_by_dp(float scale, float minDp, float maxDp,
            float padTopPc, float padBottomPc, Context ctx) {
        // Computed in dp to match the dp bounds, then converted back to pixels after clipping.
        float calcDp = scale_2_dp(scale, padTopPc, padBottomPc, ctx);
        return (int)UtilsMeasures.dp2px(clip(calcDp, minDp, maxDp), ctx);
    }

    // - solve by scale bound by tsdp ------------------------------------------
    public static int solve_by_scale_bound_by_tsdp(float scale, float minTsdp, float maxTsdp,
            float padTopPc, float padBottomPc, Context ctx) {
        float calcPx = scale_2_px(scale, padTopPc, padBottomPc, ctx);
        float minPx = tsdp_2_px(minTsdp, padTopPc, padBottomPc, ctx);
        float maxPx = tsdp_2_px(maxTsdp, padTopPc, padBottomPc, ctx);
        return (int)clip(calcPx, minPx, maxPx);
    }

    // - solve by scale bound by pc --------------------------------------------
    public static int solve_by_scale_bound_by_pc(float scale, float minPc, float maxPc,
            float padTopPc, float padBottomPc, Context ctx) {
        float calcPx = scale_2_px(scale, padTopPc, padBottomPc, ctx);
        // The percentage bounds are fractions of the screen height in pixels.
        float minPx = minPc * Equalizer.screenHeightPx;
        float maxPx = maxPc * Equalizer.screenHeightPx;
        return (int)clip(calcPx, minPx, maxPx);
    }

    // - solve by scale bound by pc --------------------------------------------
    public static int solve_by_scale_bound_by_pc(float scale, float minPc, float maxPc,
            float padTopPc, float padBottomPc, float availPx, Context ctx) {
        float calcPx = scale_2_px(scale, padTopPc, padBottomPc, ctx);
        // Here the bounds are fractions of availPx.
        float minPx = minPc * availPx;
        float maxPx = maxPc * availPx;
        return (int)clip(calcPx, minPx, maxPx);
    }

    
    // - solve by tsdp bound by dp ---------------------------------------------
    public static int solve_by_tsdp_bound_by_dp(float tsdp, float minDp, float maxDp,
            float padTopPc, float padBottomPc, Context ctx) {
        // The dp text size is converted to a pixel font size and handed to the tspx solver, which
        // holds the clamping logic.
        float tsPx = UtilsMeasures.dp2px(tsdp, ctx);
        return solve_by_tspx_bound_by_dp(tsPx, minDp, maxDp, padTopPc, padBottomPc, ctx);
    }

    // - solve by tsdp bound by scale ------------------------------------------
    public static int solve_by_tsdp_bound_by_scale(float tsdp, float minScale, float maxScale,
            float padTopPc, float padBottomPc, Context ctx) {
        float tsPx = UtilsMeasures.dp2px(tsdp, ctx);
        return solve_by_tspx_bound_by_scale(tsPx, minScale, maxScale, padTopPc, padBottomPc, ctx);
    }

    // - solve by tsdp bound by pc ---------------------------------------------
    public static int solve_by_tsdp_bound_by_pc(float tsdp, float minPc, float maxPc,
            float padTopPc, float padBottomPc, Context ctx) {
        float tsPx = UtilsMeasures.dp2px(tsdp, ctx);
        return solve_by_tspx_bound_by_pc(tsPx, minPc, maxPc, padTopPc, padBottomPc, ctx);
    }

    // - solve by tsdp bound by pc ---------------------------------------------
    public static int solve_by_tsdp_bound_by_pc(float tsdp, float minPc, float maxPc,
            float padTopPc, float padBottomPc, float availPx, Context ctx) {
        float tsPx = UtilsMeasures.dp2px(tsdp, ctx);
        return solve_by_tspx_bound_by_pc(tsPx, minPc, maxPc, padTopPc, padBottomPc, availPx, ctx);
    }

    
    // - solve by tspx bound by dp ---------------------------------------------
    public static int solve_by_tspx_bound_by_dp(float tspx, float minDp, float maxDp,
            float padTopPc, float padBottomPc, Context ctx) {
        // The text's box height is clamped by the dp bounds after they are converted to pixels.
        float calcPx = tspx_2_px(tspx, padTopPc, padBottomPc);
        float minPx = UtilsMeasures.dp2px(minDp, ctx);
        float maxPx = UtilsMeasures.dp2px(maxDp, ctx);
        return (int)clip(calcPx, minPx, maxPx);
    }
    
    // - solve by tspx bound by scale ------------------------------------------
    public static int solve_by_tspx_bound_by_scale(float tspx, float minScale, float maxScale,
            float padTopPc, float padBottomPc, Context ctx) {
        // The bounds use the same paddings as the value, so all three are box heights, not bare
        // font sizes.
        float calcPx = tspx_2_px(tspx, padTopPc, padBottomPc);
        float minPx = scale_2_px(minScale, padTopPc, padBottomPc, ctx);
        float maxPx = scale_2_px(maxScale, padTopPc, padBottomPc, ctx);
        return (int)clip(calcPx, minPx, maxPx);
    }

    // - solve by tspx bound by pc ---------------------------------------------
    public static int solve_by_tspx_bound_by_pc(float tspx, float minPc, float maxPc,
            float padTopPc, float padBottomPc, Context ctx) {
        float calcPx = tspx_2_px(tspx, padTopPc, padBottomPc);
        // The bounds are fractions of the screen height in pixels; the availPx overload below uses
        // the given span instead.
        float minPx = minPc * Equalizer.screenHeightPx;
        float maxPx = maxPc * Equalizer.screenHeightPx;
        return (int)clip(calcPx, minPx, maxPx);
    }

    // - solve by tspx bound by pc ---------------------------------------------
    public static int solve_by_tspx_bound_by_pc(float tspx, float minPc, float maxPc,
            float padTopPc, float padBottomPc, float availPx, Context ctx) {
        float calcPx = tspx_2_px(tspx, padTopPc, padBottomPc);
        float minPx = minPc * availPx;
        float maxPx = maxPc * availPx;
        return (int)clip(calcPx, minPx, maxPx);
    }

}
