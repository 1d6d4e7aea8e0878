/*
 * Filters interleaved stereo from the inherited circular buffer: it splits the samples into left
 * and right, convolves each with the same coefficients, and interleaves the two results.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

public class StereoFilter extends ProcessorOfCircularBuffer {

	private float[] coeffs;
	private int decimationFactor;

	public StereoFilter(float[] coeffs, int inBlockSize) {

		// Call the superclass constructor
		super((coeffs.length - 1) * 2 + inBlockSize + 2);		
		this.coeffs = coeffs;
		this.decimationFactor = 1;
	}
	
	public void changeDecimationFactor(int wletDepth) {
		this.decimationFactor = wletDepth;
	}
	
	@Override
	protected float[] process() {
		float[] stereo = in.readAllNewSamples();
		float[] left = Numpi.getLeftChannel(stereo);
		float[] right = Numpi.getRightChannel(stereo);
		float[] filteredLeft = Numpi.slidingConvolution(left, coeffs, decimationFactor);
		float[] filteredRight = Numpi.slidingConvolution(right, coeffs, decimationFactor);
		float[] result = null;
		if (filteredLeft != null && filteredRight != null) {
			int lengthLeft = filteredLeft.length;
			int lengthRight = filteredRight.length;
			int N = Math.min(lengthLeft, lengthRight);
			// Each output frame accounts for decimationFactor input frames of two floats each, so
			// N=100 with a factor of 2 consumes 400 floats.
			in.consume(N * 2 * decimationFactor);
			result = Numpi.interleave(filteredLeft, filteredRight);
		}
		return result;
	}

}
