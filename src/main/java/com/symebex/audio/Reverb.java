/*
 * Mixes a wet and a dry signal: the wet block feeds the inherited convolver buffer, and once an
 * output exists the dry block is summed into it before forwarding.
 */
package com.symebex.audio;

import com.symebex.interfaces.ReceiverOfFloatsMI;

/**
 * Takes two interleaved stereo blocks: bufs[0] is convolved with the impulse responses and
 * bufs[1] is added dry, sample by sample.
 */
public class Reverb extends ConvolverByFFT implements ReceiverOfFloatsMI {

	public Reverb(float[] irL, float[] irR, int fftPoints, float fsamp, int bufferLen) {
		super(irL, irR, fftPoints, fsamp, bufferLen);
	}

	@Override
	public float[] receives(float[]... bufs) {
		in.write(bufs[0]);
		float[] out = process();
		if (out != null)
			for (int nn = 0; nn < out.length; nn++)
				out[nn] += bufs[1][nn];
		return nextBlocksProcessing(out);
	}
}
