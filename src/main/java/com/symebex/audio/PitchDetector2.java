/*
 * Takes the newest bufferlen input samples, subtracts their mean to remove any constant offset,
 * and returns HarmonicAnalyzerB's fundamental estimate as a one-value frame.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.Numpi;

public class PitchDetector2 extends ProcessorOfCircularBuffer {

	private float[] block;

	public PitchDetector2(int _capacity, int _fsamp, boolean _inputIsReal) {
		super(_capacity);
		Log.d("Flow", "PitchDetector2()");
		// HarmonicAnalyzerB is configured statically, so the sample rate and size of the last
		// constructed detector apply to all of them.
		HarmonicAnalyzerB.set(_fsamp, _capacity, _inputIsReal);
	}


	@Override
	protected float[] process() {

		block = in. readLastNewSamples(bufferlen);

		// remove the mean
		Numpi.sub(block, Numpi.mean(block), block);

		return new float[]{HarmonicAnalyzerB.detectF0(block)}; 
	}
}
