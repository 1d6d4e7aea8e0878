package com.symebex.utils;

/**
 * Fixed-size ring of floats. More than bufferSize unread writes overwrite the oldest unread
 * samples, and nNewSamples is not capped.
 */
public class CircularBuffer {
	
	final int bufferSize;
	final float[] buffer;
	int writeAt; // next data replaces the least recent data at index writeAt
	public int readFrom; // index of the next sample to read
	public int nNewSamples;
	
	public CircularBuffer(int n) {
		bufferSize = n;
		buffer = new float[bufferSize];
		writeAt = 0;
		readFrom = 0;
	}
	
	/**
	 * The signal is copied in and counted as new, so nNewSamples equals signal.length and writeAt
	 * wraps back to 0.
	 */
	public CircularBuffer(float[] signal) {
		bufferSize = signal.length;
		buffer = new float[bufferSize];
		writeAt = 0;
		readFrom = 0;
		nNewSamples = 0;
		write(signal);
	}
	
	//--- this is a "filled with +inf" CircularBuffer of N samples
	public static CircularBuffer inf(int N) {
		return new CircularBuffer(Numpi.posinfs(N));
	}
	
	/**
	 * Afterwards all bufferSize slots hold s and count as new samples.
	 */
	public void reset(float s) {
		writeAt = 0;
		readFrom = 0;
		nNewSamples = 0;
		write(Numpi.constants(s, bufferSize));
	}
	
	public void write(float in) {
		buffer[writeAt++] = in;
		if (writeAt == bufferSize) { writeAt = 0; }
		
		nNewSamples++;
	}
	
	public void write(float[] in) {
		for (int nn = 0; nn < in.length; nn++) {
			buffer[writeAt++] = in[nn];
			if (writeAt == bufferSize) { writeAt = 0; }
		}
		
		nNewSamples += in.length;
	}
	
	/**
	 * Returns the backing array itself, in storage order rather than oldest first; writes to it
	 * change the buffer.
	 */
	public float[] dump() {
		return buffer;
	}
	
	/**
	 * Neither readFrom nor nNewSamples changes; an n past bufferSize wraps around and repeats
	 * samples.
	 */
	public void pour (int n, float[] dst) {
		int ix = readFrom;
		for (int nn = 0; nn < n; nn++) {
			dst[nn] = buffer[ix++];
			if (ix == bufferSize) { ix = 0; }
		}
	}
	
	//--- as the previous buf.pour() but with strides:
	public void pour (int n, float[] dst, int offset, int step) {
		// The first index is not wrapped, so readFrom + offset must stay below bufferSize, and
		// step must not exceed bufferSize.
		int ix = readFrom + offset;
		
		for (int nn = 0; nn < n; nn++) {
			dst[nn] = buffer[ix];
			ix += step;
			if (ix >= bufferSize) { ix -= bufferSize; }
		}
	}
	
	
	/**
	 * Storage slots 0 to writeAt-1, i.e. what was written since the last wrap; this is empty right
	 * after a wrap.
	 */
	public float[] dumpLeft() {	
		float[] out = new float[writeAt];
		
		for(int nn = 0; nn < writeAt; nn++) 
			out[nn] = buffer[nn];
		
		return out;
	}
	
	//--- reads samples without updating the read pointer:
	// from least recent to most recent
	public float[] read(int n) {
		float[] out = new float[n];
		
		int ix = readFrom;
		for (int nn = 0; nn < n; nn++) {
			out[nn] = buffer[ix++];
			if (ix == bufferSize) { ix = 0; }
		}
		
		return out;
	}
	
	/**
	 * Slot writeAt is the next to be overwritten, so it holds the oldest sample once the buffer
	 * has wrapped.
	 */
	public float readLeastRecent() {
		return buffer[writeAt];
	}
	
	//--- reads all new samples without updating the read pointer:
	public float[] readAllNewSamples() {
		int news = nNewSamples();
		return read(news);
	}
	
	//--- reads last n samples written into the buffer
	public float[] readLastNewSamples(int n) {
		// Example: bufferSize 8, writeAt 2, n 3 starts at 7 and reads slots 7, 0, 1.
		float[] out = new float[n];
		
		int ix = writeAt - n;
		if (ix < 0) { ix += bufferSize; }
		
		for (int nn = 0; nn < n; nn++) {
			out[nn] = buffer[ix++];
			if (ix == bufferSize) { ix = 0; }
		}
		
		return out;
	}
	
	/**
	 * n = 1 is the most recent sample; n = 0 gives slot writeAt, the oldest.
	 */
	public float readNthBack(int n) {
		int ix = writeAt - n;
		if (ix < 0) { ix += bufferSize; }
		return buffer[ix];
	}
	
	//--- reads n samples and updates the read pointer:
	// from least recent to most recent
	public float[] readOnce(int n) {
		float[] out = new float[n];
		
		for (int nn = 0; nn < n; nn++) {
			out[nn] = buffer[readFrom++];
			if (readFrom == bufferSize) { readFrom = 0; }
		}
		
		// Nothing clamps this, so reading more than nNewSamples drives it negative.
		nNewSamples -= n;
		
		return out;
	}
	
	public float readOnce() {
		float out = buffer[readFrom++];
		if (readFrom == bufferSize) { readFrom = 0; }
		
		nNewSamples -= 1;
		
		return out;
	}
	
	/**
	 * The wrap is a single subtraction, so n must not exceed bufferSize.
	 */
	public void consume(int n) {
		readFrom += n;
		if (readFrom >= bufferSize) { readFrom -= bufferSize; }
		
		nNewSamples -= n;
	}
	
	//--- reads all new samples and updates the read pointer:
	public float[] readOnceAllNewSamples() {
		int news = nNewSamples();
		return readOnce(news);
	}
	
	//--- reads all new samples but n and updates the read pointer:
	public float[] readOnceAllNewSamplesButN(int n) {
		// Leaves the n newest samples unread, e.g. 10 new with n = 3 reads 7; this returns an
		// empty array when n or fewer are new.
		int news = nNewSamples();
		int toRead = news - n;
		return 	toRead > 0 ? readOnce(toRead) : new float[0];
	}
	
	public int nNewSamples() {
		return nNewSamples;
	}
}
