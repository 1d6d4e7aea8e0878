/*
 * Clamps a float into the range; if lowerBound exceeds upperBound, upperBound wins.
 */
package com.symebex.utils;

public class UtilsNum {
	public static float clip(float x, float lowerBound, float upperBound) {
		return Math.min(upperBound, Math.max(x, lowerBound));
	}
}
