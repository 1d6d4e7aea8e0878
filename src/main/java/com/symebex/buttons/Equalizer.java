/*
 * Derives text sizes from the screen height. activate reads the screen measures once and stores
 * baselines in static fields, which tsdp and tspx then scale by a factor. Until activate runs,
 * both baselines are 0 and every size returned is 0.
 */
package com.symebex.buttons;

import android.app.Activity;
import android.content.Context;

import com.symebex.utils.Retta;
import com.symebex.utils.UtilsMeasures;

public class Equalizer {

    private static final float TS_DP_BASELINE_AT_S4_MINI = 14.0f;
    private static final float SCREEN_HEIGHT_DP_S4_MINI = 640.0f;
    /**
     * Maps a screen height in dp to a baseline size in dp; rettaPx does the same in pixels.
     */
    private static final Retta retta = new Retta(0.0f, 0.0f, SCREEN_HEIGHT_DP_S4_MINI, TS_DP_BASELINE_AT_S4_MINI);
    private static final Retta rettaPx = new Retta(0.0f, 0.0f, 940, 21f);

    private static float tsdpBaseline;
    private static float tspxBaseline;

    private static final float SCALE_FACTOR_BIG = 2.00f;

    private static final float SCALE_FACTOR_MENU_MAX = 1.29f;
    private static final float SCALE_FACTOR_MENU_MIN = 1.00f;

    public static float TS_DP_MENU_MIN;
    public static float TS_DP_MENU_MAX;
    public static float TS_DP_BIG;

    public static float screenWidthPx;
    public static float screenHeightPx;
    public static float screenWidthDp;
    public static float screenHeightDp;

    public static void activate(Activity act) {
        screenHeightDp = UtilsMeasures.screenHeightDp(act);
        screenHeightPx = UtilsMeasures.screenHeightPx(act);
        screenWidthDp = UtilsMeasures.screenWidthDp(act);
        screenWidthPx = UtilsMeasures.screenWidthPx(act);

        tsdpBaseline = retta.calcYOfX(screenHeightDp);
        // With a baseline of 14, the menu range is 14 to 18.06 and the big size is 28.
        TS_DP_MENU_MIN = SCALE_FACTOR_MENU_MIN * tsdpBaseline;
        TS_DP_MENU_MAX = SCALE_FACTOR_MENU_MAX * tsdpBaseline;
        TS_DP_BIG = SCALE_FACTOR_BIG * tsdpBaseline;

        tspxBaseline = rettaPx.calcYOfX(screenHeightPx);
    }

    public static float tsdp(float k) {
        return k * tsdpBaseline;
    }
    /**
     * Converts the dp size to pixels, unlike tspx(k), which scales the pixel baseline directly.
     */
    public static float tspx(float k, Context ctx) {
        return UtilsMeasures.dp2px(tsdp(k), ctx);
    }
    public static float tspx(float k) {
        return k * tspxBaseline;
    }
}
