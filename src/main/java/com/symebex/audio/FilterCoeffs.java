package com.symebex.audio;

/**
 * Symmetric taps give linear phase with a delay of 3 samples.
 */
public class FilterCoeffs {

	// 7-tap symmetric low-pass FIR
	public static final float[] low_pass_25_50_20db = new float[] {-0.06603827f, 0.11655257f, 0.2991434f, 0.39211985f, 0.2991434f, 0.11655257f, -0.06603827f};
	
}//public class FilterCoeffs {
