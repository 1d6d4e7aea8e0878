package com.symebex.audio;

import com.symebex.utils.Numpi;

// Input is stereo and output is stereo
public class SparseStereoFilter extends ProcessorOfCircularBuffer {

	/**
	 * coeffs[i] applies at delay delays[i]. The last delay is taken as the longest, so delays must
	 * be ascending.
	 */
	private float[] coeffs;
	private int[] delays;

	/**
	 * Constructor.
	 * 
	 * @param coeffs - Coefficients of the filter
	 * @param delays - Denotes the positions of the non zero coefficients
	 * e.g.
	 * delays = {	0,   10,   20,   30,   40}
	 * coeffs = {	1,    2,   -1,    5,    1}
	 * 
	 * filter = 1 + 0*z^(-1) + ... + 0*z^(-9) + 2*z^(-10) + 0*z^(-11) + ...+0*z^(-19) ...
	 *                                     -1*z^(-20) + 0*z(-21) + ... + 0*z^(-29) +
	 *                                                   5*z^(-30) + ... + 0*z^(-39) +
	 *                                                                    1*z(-40)
	 * @param inBlockSize
	 */
	public SparseStereoFilter(float[] coeffs, int[] delays, int inBlockSize) {

		// Call the superclass constructor
		super((delays[delays.length-1] - 1) * 2 + inBlockSize + 4);
		this.coeffs = coeffs;
		this.delays = delays;
	}
		
			
	@Override
	protected float[] process() {
		float[] stereo = in.readAllNewSamples();
		float[] left = Numpi.getLeftChannel(stereo);
		float[] right = Numpi.getRightChannel(stereo);
		float[] filteredLeft = Numpi.sparseConvolution(left, coeffs, delays);
		float[] filteredRight = Numpi.sparseConvolution(right, coeffs, delays);
		float[] result = null;
		// No output when there are too few samples yet; null is returned and nothing is consumed.
		if (filteredLeft != null && filteredRight != null) {
			int lengthLeft = filteredLeft.length;
			int lengthRight = filteredRight.length;
			int N = Math.min(lengthLeft, lengthRight);
			// Each filtered frame uses one left and one right sample, so N frames free N * 2
			// interleaved floats. The rest stay for the filter history.
			in.consume(N * 2);
			result = Numpi.interleave(filteredLeft, filteredRight);
		}
		return result;
	}


}
