package com.symebex.audio;

import com.symebex.utils.Numpi;

public class VolumeDetector extends ProcessorOfBlock {
	
	/**
	 * Input is a block of floats. Output is an array consisting of 
	 * a single float, the max of the input array.
	 */
	@Override
	protected float[] process(float[] buffer) {
		// The output is a single element holding the block maximum.
		return new float[] {Numpi.max(buffer)};
	}
	

}
