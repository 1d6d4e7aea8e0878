package com.symebex.audio;

import com.symebex.utils.Numpi;

/*
 * FIR filter with just b coeffs, equivalent to filter(b,[1],x),
 * optionally decimating the output.
 */

public class Filter extends ProcessorOfCircularBuffer {

	private float[] coeffs;
	private int decimationFactor;
	
	public Filter(float[] b, int inBlockSize) {

		// Capacity holds taps-1 samples of history, one input block and 2 spare. For example, 7
		// taps and a 256-sample block give 264.
		super(b.length-1 + inBlockSize + 2);
		coeffs = b;
		decimationFactor = 1;
		
	}
	
	public void changeDecimationFactor(int i) {
		decimationFactor = i;
	}

	@Override
	protected float[] process() {
		
		float[] lastInput = in.readAllNewSamples();
		float[] out = Numpi.slidingConvolution(lastInput,coeffs,decimationFactor);
		// Only the samples behind the produced outputs are consumed. The rest stay in the buffer
		// and are read again on the next call.
		in.consume(out.length*decimationFactor);
		
		return out;
	}
	
}//public class Filter extends ProcessorOfCircularBuffer {
