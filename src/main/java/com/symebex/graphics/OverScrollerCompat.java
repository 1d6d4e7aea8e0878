/*
 * Reads an OverScroller's current velocity, returning 0 on API levels below Ice Cream Sandwich,
 * where that call is unavailable.
 */
package com.symebex.graphics;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.OverScroller;

public class OverScrollerCompat {
	private OverScrollerCompat() {}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static float getCurrVelocity (OverScroller overScroller) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return overScroller.getCurrVelocity();
		}
		return 0;
	}

}
