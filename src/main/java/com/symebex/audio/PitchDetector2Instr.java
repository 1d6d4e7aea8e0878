/*
 * Follows the same steps as PitchDetector2: the newest bufferlen input samples have their mean
 * removed and go to HarmonicAnalyzerB for a one-value fundamental estimate.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.Numpi;

public class PitchDetector2Instr extends ProcessorOfCircularBuffer {


	private float[] block;

	public PitchDetector2Instr(int _capacity, int _fsamp, boolean _inputIsReal) {
		super(_capacity); 
		Log.d("Flow", "PitchDetector2Instr()");
		// This configuration is static and shared with PitchDetector2, so whichever constructor
		// runs last sets the sample rate and size.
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
