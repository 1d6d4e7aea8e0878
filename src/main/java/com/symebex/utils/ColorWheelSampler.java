/*
 * Hands out evenly spaced hues from static state shared by all callers; init must run first to set
 * the step and the fixed saturation and value.
 */
package com.symebex.utils;

import android.graphics.Color;

public class ColorWheelSampler {
	
	private static float[] hsv;
	private static float initHue;
	private static int currentIx;
	private static int N_HUES;
	private static float ANGLE;
	private static float offset;
	
	public static void init(float initHueDeg, int nHues, float sat, float val) {
		initHue = initHueDeg;
		N_HUES = nHues;
		ANGLE = 360.0F / N_HUES;
		
		hsv = new float[3];
		hsv[1] = sat;
		hsv[2] = val;
		
		reset();
	}
	
	public static void reset() { 
		currentIx = 0; 
		offset = 0.0F;
	}
	
	public static int nextColor() {
		if (currentIx == N_HUES) { // once going over N_HUES
			currentIx = 0; 		// loop back 

			// With 4 hues and a step of 90, the second lap shifts by 45 and the third by 22.5, so
			// later colors fall between earlier ones.
			if (offset == 0.0F)
				offset = ANGLE / 2 ; // here in order to go from 0.5A to 0.125A
			else
				offset /= 2;
		}
		
		hsv[0] = (initHue + offset + currentIx * ANGLE) % 360.0F;
		currentIx++;
		return Color.HSVToColor(hsv);
	}
}
