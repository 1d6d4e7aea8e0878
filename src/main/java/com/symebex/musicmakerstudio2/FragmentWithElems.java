/*
 * Holds row sizing shared by fragments that stack fixed-height elements; measure must run before
 * elemHeight, elemParams or tspx are read.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.widget.LinearLayout;

import com.symebex.buttons.HeightSolver;
import com.symebex.utils.UtilsMeasures;

public class FragmentWithElems extends FragmentSaving {

	protected static int elemHeight;
	protected static LinearLayout.LayoutParams elemParams;
	protected static float tspx;
	protected static void measure(Context ctx) {
		elemHeight = HeightSolver.solve_by_scale(1.0f, 0.4f, 0.4f, ctx);
		// Rows are never shorter than MIN_ELEMENT_HEIGHT_DP converted to pixels.
		elemHeight = (int) Math.max(UtilsMeasures.dp2px(Globals.MIN_ELEMENT_HEIGHT_DP, ctx),elemHeight);
		// Text is fitted so an "M" fills about a fifth of the row height.
		tspx = UtilsMeasures.autoFitTextSize_px(topWidthPx, (int)(elemHeight*0.19999999f), "M");
		elemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, elemHeight);
	}
	
	
}
