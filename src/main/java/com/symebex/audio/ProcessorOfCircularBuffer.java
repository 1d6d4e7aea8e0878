/*
 * Buffers incoming samples before processing: receives() writes each block into the circular
 * buffer, then calls the subclass's argument-less process() and forwards its result through
 * nextBlocksProcessing, which passes nothing on for a null.
 */
package com.symebex.audio;

import com.symebex.utils.CircularBuffer;

/**
 * Chain block that gathers the received samples in a circular buffer of bufferlen samples;
 * process() works on the buffer and returns null while it has not enough data.
 */
public abstract class ProcessorOfCircularBuffer extends ProcessorOfBlock {
	protected CircularBuffer in;
	protected int bufferlen;

	public ProcessorOfCircularBuffer(int capacity) {
		bufferlen = capacity;
		in = new CircularBuffer(capacity);
	}

	protected abstract float[] process();

	//--- empties the buffer
	public void reset() {
		in = new CircularBuffer(bufferlen);
	}

	@Override
	public float[] receives(float[] s) {
		if (s == null)
			return null;
		in.write(s);
		return nextBlocksProcessing(process());
	}
}
