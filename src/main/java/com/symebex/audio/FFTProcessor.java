package com.symebex.audio;

import com.symebex.utils.Numpi;

/**
 * Sliding-window zoomed power spectrum: each call transforms the last noPoints samples once per
 * fine frequency offset.
 */
public class FFTProcessor extends ProcessorOfCircularBuffer {
	/*
	 * important: 	
	 * 
	 * *assumes* that fftPoints is power of 2
	 * 
	 * *assumes* that samples.length >= fftPoints
	 * 
	 */
	public enum FrequencyScale {
		FREQUENCY_SCALE_LINEAR,
		FREQUENCY_SCALE_LOG_OCTAVES,
		FREQUENCY_SCALE_LOG_DECADES,
	}	
	
	private int noPoints, denominator, noStages, noOutput, densityFactor, minFrequency, maxFrequency, sampleRate, minFFTindex, maxFFTindex;
	private float[] real, imag, windowed, rotated_real, rotated_imag, block, cos, sin, dense_cos, dense_sin, window, fftabs, fftVals, zFreqs;
	private FrequencyScale frequencyScale;
	
	public FFTProcessor(int np, int df, int minFrequency, int maxFrequency, int sampleRate, FrequencyScale frequencyScale) {	
		super(np);
		noPoints = np;
		noStages = (int) (Math.log(noPoints)/Math.log(2));
		densityFactor = df;
		this.minFrequency = minFrequency;
		this.maxFrequency = maxFrequency;
		this.sampleRate = sampleRate;
		this.frequencyScale = frequencyScale;
		create_denseTwiddles();
		real = new float[noPoints];
		imag = new float[noPoints];
		windowed = new float[noPoints];
		rotated_real = new float[noPoints];
		rotated_imag = new float[noPoints];
		block = new float[noPoints];
		// Windows exist only for sizes 32 to 2048; any other size leaves window null, and
		// process() then throws a NullPointerException.
		switch (noPoints) {
		case 32:
			window = Windows.tay_32;
			break;
		case 64:
			window = Windows.tay_64;
			break;
		case 128:
			window = Windows.tay_128;
			break;
		case 256:
			window = Windows.tay_256;
			break;
		case 512:
			window = Windows.tay_512;
			break;
		case 1024:
			window = Windows.tay_1024;
			break;
		case 2048:
			window = Windows.tay_2048;
			break;
		}		
		// Integer division truncates before floor and ceil run, so both indices round down. For
		// example, 1000*1024/22050 gives 46.
		minFFTindex = (int) Math.floor(minFrequency*noPoints/sampleRate);
		maxFFTindex = (int) Math.ceil(maxFrequency*noPoints/sampleRate);
		init_fftOut();
		create_zFreqs();
	}//public FFTProcessor(int np, int df, int minFrequency, int maxFrequency, int sampleRate, FrequencyScale frequencyScale) {	

	
	// entry method for processing the input buffer of samples
	// output consists of (maxFFTindex-minFFTindex+1)*densityFactor points
	// output is a power spectrum (squared magnitudes) over the bins of interest
	
	@Override
	protected float[] process() {
		// Removing the mean before windowing keeps DC leakage out of the low bins.
		block = in.readLastNewSamples(noPoints);					// the actual samples
		Numpi.sub(block,Numpi.mean(block),block); 		// remove DC offset
		for (int n = 0; n < noPoints; n++)
			windowed[n] = block[n]*window[n]; 					// windowed
		for (int m = 0; m < densityFactor; m++) {				// rotate by each fine frequency offset
			for (int n = 0; n < noPoints; n++) {
				// The index n*m is at most (N-1)*(D-1), always below the table size N*D. The
				// rotation angle is 2*pi*n*m/(N*D).
				rotated_real[n] = windowed[n]*dense_cos[n*m];
				rotated_imag[n] = windowed[n]*dense_sin[n*m];
			}
			fft(rotated_real,rotated_imag);									// DFT rotated samples
			ComplexSequence fftOut = new ComplexSequence(rotated_real,rotated_imag);
			fftabs = fftOut.squaresRange(minFFTindex, maxFFTindex);
			for (int kk=0; kk<fftabs.length;kk++)
				fftVals[densityFactor*kk+m] = fftabs[kk];
		}//	for (int m = 0; m < densityFactor; m++) {				
		return fftVals;
	}// 	protected float[] process() {
	
	
	// frequency axis values of the output
	public float[] zFreqs()
	{
		return zFreqs;
	}
	
	public void change_densityFactor(int df) {
		
		// Order matters: buffers are sized from the new density, and create_zFreqs reads the
		// noOutput that init_fftOut sets.
		densityFactor = df;
		// twiddles are re-created
		create_denseTwiddles();
		// fft output buffer allocated
		init_fftOut();
		// zFreqs, i.e. the x axis frequency values for fftOut
		create_zFreqs();		
		
	}//	public void change_densityFactor(int df) {
	
	
	private void create_denseTwiddles() {

		denominator = noPoints * densityFactor;
		cos = new float[noPoints/2];
		sin = new float[noPoints/2];
		dense_cos = new float[denominator];
		dense_sin = new float[denominator];
		
		for (int i = 0; i < noPoints/2; i++) {
			cos[i] = (float) Math.cos(i * -2 * Math.PI /noPoints);
			sin[i] = (float) Math.sin(i *-2 * Math.PI /noPoints);
		}
		
		for (int i = 0; i < denominator; i++) {
			dense_sin[i] = (float) (-Math.sin(i * 2*Math.PI / denominator));
			dense_cos[i] = (float) Math.cos(i * 2*Math.PI / denominator);		
		}
		
	}//		private void create_denseTwiddles() {

	private void init_fftOut() {
		
		noOutput = (maxFFTindex-minFFTindex+1)*densityFactor;
		fftabs = new float[maxFFTindex-minFFTindex+1];
		fftVals = new float[noOutput];
		
	}//	private void init_fftOut() {

	private void create_zFreqs() {
		
		// Example: 22050 Hz, 1024 points and density 4 give 5.38 Hz steps; a minFFTindex of 46
		// starts the axis at 990.5 Hz.
		float freqStep = ((float) sampleRate/(noPoints*densityFactor));
		float startFreq = ((float) sampleRate*minFFTindex/noPoints);
		zFreqs = Numpi.range(startFreq, noOutput, freqStep);
		if (frequencyScale == FrequencyScale.FREQUENCY_SCALE_LOG_OCTAVES)
			logOctaves_tx(zFreqs);
		else if  (frequencyScale == FrequencyScale.FREQUENCY_SCALE_LOG_DECADES)
			logDecades_tx(zFreqs);
		
	}//	private void create_zFreqs() {

	public static float logScale_10(float x)
	{
		float result;
		// Values below 10 clamp to log10(10) = 1.
		if (x < 10)
			result = 1;
		else
			result = (float) Math.log10(x);
		return result;
	}
	
	public static float logScale_2(float x)
	{
		
		// below 20 Hz clamp to log2(20)
		float result;
		if (x < 20)
			result = 4.321928f;
		else
			result = (float) (Math.log10(x)/Math.log10(2));
		return result;
	}
	
	public static void logOctaves_tx(float[] x)
	{
		int len = x.length;
		for (int n=0; n < len; n++)
			x[n] = logScale_2(x[n]);
	}
	
	public static void logDecades_tx(float[] x)
	{
		int len = x.length;
		for (int n=0; n < len; n++)
			x[n] = logScale_10(x[n]);
	}	
	
	protected void makeWindow()	{
		
		window = new float[noPoints];
		for (int i = 0; i < window.length; i++)
			window[i] = (float) (0.42f - 0.5 * Math.cos((2 * Math.PI * i)
					/ (noPoints - 1)) + 0.08f * Math.cos((4 * Math.PI * i)
					/ (noPoints - 1)));
	}//	protected void makeWindow()	{	

	public float[] getWindow() {
		return window;
	}

	
	/**
	 * The spectrum stays in the real and imag fields.
	 */
	public void fftreal(float[] fs)
	{
		for (int n=0; n < noPoints; n++) {
			real[n] = fs[n];
			imag[n] = 0;
		}
		fft(real,imag);
	}
	
	
	public void fft(float[] x, float[] y) {
		
		// Bit-reverse
		int i=0,n2,a,n1,j=0,k;
		float c,s,t1,t2;
		
		n2 = noPoints/2;
			
		for (i=1; i < noPoints - 1; i++) {
			n1 = n2;
			while (j >= n1) {
				j = j - n1;
				n1 /= 2;
			}
			j += n1;
			if (i < j) {
				
				t1 = x[i];
				x[i] = x[j];
				x[j] = t1;
				
				t1 = y[i];
				y[i] = y[j];
				y[j] = t1;
				
			}
		}
			
			// butterflies
			n2 = 1;

			for (i=0; i < noStages; i++) {
				n1 = n2;
				n2 += n2;
				a = 0;
				
				for (j=0; j < n1; j++) {
					
					c = cos[a];
					s = sin[a];
					
					a += 1 << (noStages-i-1);
										
					for (k=j; k < noPoints; k+=n2) {
						t1 = x[k+n1]*c - y[k+n1]*s;
						t2 = x[k+n1]*s + y[k+n1]*c;
						x[k+n1] = x[k] - t1;
						y[k+n1] = y[k] - t2;
						x[k] += t1;
						y[k] += t2;
					}
					
				}
				
			}
			 					
	}//	public void fft(float[] x, float[] y) {		
	
	
}//public class FFTProcessor {
