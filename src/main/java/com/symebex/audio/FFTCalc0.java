package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Grafico;
import com.symebex.utils.Numpi;

/**
 * Zoomed FFT that keeps only raw bins k0..k1 and fills each bin with density sub-bin points by
 * re-running the FFT on frequency-shifted input.
 */
public class FFTCalc0 {

	private int nStages, density, k0, k1, fftPoints;
	private float fsamp, rawFreqStep, fineFreqStep, f0, f1;
	private float[] outFreqs, cos, sin, rotated_r, rotated_i, fftOut_r, fftOut_i, fftOut_abs, fftOut_squares;
	private int[] cos_i, sin_i, rotated_r_i, rotated_i_i, fftOut_r_i, fftOut_i_i;
	private int nRawBins;
	private float[][] fineRotations_r, fineRotations_i;
	private int[][] fineRotations_r_i, fineRotations_i_i;
	private int outLen;
	private ComplexSequence rotated, fineRotations, fftOut_cmplx;
	private boolean divideOutputByN;
	/**
	 * Fixed-point scale for the int path, 2^16.
	 */
	private final static int PRECISION = 65536;
	
	/*
	 * works by keeping only the relevant fft frequencies, enabling sub-sample frequency interpolation
	 * 
	 * most useful when the whole fft output is not needed to avoid aliasing effects (lowest and highest possible freqs of interest)
	 * and when sub-sample frequency resolution is needed.
	 */
	
	/**
	 * 
	 * @param fsamp the sampling frequency that the input signal is sampled with
	 * @param fftPoints the number of fft points
	 * @param density the number of frequency subsamples per fft subsample
	 * @param f0 lowest frequency of interest, frequencies below this are excluded from the fft calculation (-1 means "don't care/take all frequencies")
	 * @param f1 highest frequency of interest, frequencies above this are excluded from the fft calculation (-1 means "don't care/take all frequencies")
	 * 
	 */
	public FFTCalc0(float fsamp,
					int fftPoints,
					int density,
					float f0,
					float f1,
					String winType,
					boolean divideOutputByN) {
		
		Log.d("Flow","FFTCalc()");
		
		this.fsamp = fsamp;
		this.fftPoints = fftPoints;
		this.density = density;
		// Example: fsamp 22050 and 1024 points give 21.53 Hz per bin; density 16 gives 1.35 Hz per
		// output point.
		rawFreqStep = fsamp/fftPoints;
		fineFreqStep = rawFreqStep/density;
		// -1 widens the range to the full span 0..fsamp.
		if (f0==-1) f0 = 0;
		if (f1==-1) f1 = fsamp;
		// Example: f0 100 Hz with 21.53 Hz bins gives k0 4, so the grid starts at 86.1 Hz, below
		// the request.
		k0 = (int) Math.floor(f0/rawFreqStep);
		k1 = (int) Math.floor(f1/rawFreqStep);
		this.f0 = k0*rawFreqStep; // just for information purposes
		this.f1 = (k1+1)*rawFreqStep-fineFreqStep; // just for information purposes
		
		// If the last fine point of bin k1 still falls short of the requested f1, one more bin is
		// taken so f1 is covered, unless f1 already reaches fsamp.
		if ((this.f1 < f1) && (f1<fsamp)) k1 += 1;
		// Keeps k0+kr inside the fftPoints-long buffers read in core().
		if (k1 >= fftPoints) k1 = fftPoints-1;
		this.f1 = (k1+1)*rawFreqStep-fineFreqStep;
		
		// fftPoints must be a power of two; 1024 gives 10 stages.
		nStages = (int) (Math.log(fftPoints)/Math.log(2));
		outFreqs = Numpi.range(this.f0, this.f1, fineFreqStep); // frequency for each bin
		this.divideOutputByN = divideOutputByN;
		
		createTwiddles();
		float[] window = Windows.generate_window(fftPoints,winType);
		
		// Row i multiplies sample k by the window and by exp(-j*2*pi*i*k/(fftPoints*density)), so
		// FFT bin k then measures frequency (k + i/density)*rawFreqStep. Row 0 is the window
		// alone.
		fineRotations_r = new float[density][fftPoints]; // frequency rotations from the subsample frequency step offsets
		fineRotations_i = new float[density][fftPoints];
		for (int i=0; i < density; i++) {
			for (int k=0; k < fftPoints; k++) {
				fineRotations_r[i][k] = (float) (window[k]*Math.cos(i*k*2*Math.PI/(fftPoints*density)));
				fineRotations_i[i][k] = (float) (-window[k]*Math.sin(i*k*2*Math.PI/(fftPoints*density)));						
			}
		}
		
		nRawBins = (k1-k0) + 1;
		// Example: k0 4, k1 20 and density 16 give 17 bins and 272 output points.
		outLen = nRawBins*this.density; // assures that the output grid points contain the f0 and f1 we asked for
		rotated_r = new float[this.fftPoints];
		rotated_i = new float[this.fftPoints];
		fftOut_r = new float[outLen];
		fftOut_i = new float[outLen];		
		rotated = new ComplexSequence(fftPoints);
		fineRotations = new ComplexSequence(fftPoints);
		fftOut_cmplx = new ComplexSequence(fftOut_r,fftOut_i);
		fftOut_abs = new float[outLen];
		fftOut_squares = new float[outLen];
		
	}//	public FFTCalc0(float fsamp,

	/**
	 * Must run before core(int[]), run(int[]) or runIFFT(int[], int[]); until then their int
	 * buffers are null.
	 */
	public void prepareForInts() {
		
		rotated_r_i = new int[fftPoints];
		rotated_i_i = new int[fftPoints];
		fftOut_r_i = new int[outLen];
		fftOut_i_i = new int[outLen];
		fineRotations_r_i = new int[density][fftPoints]; // frequency rotations from the subsample frequency step offsets
		fineRotations_i_i = new int[density][fftPoints];
		
		for (int i=0; i < density; i++) {
			for (int k=0; k < fftPoints; k++) {
				// The cast truncates toward zero, so each value carries a 2^16 scale.
				fineRotations_r_i[i][k] = (int) (fineRotations_r[i][k]*PRECISION);
				fineRotations_i_i[i][k] = (int) (fineRotations_i[i][k]*PRECISION);						
			}
		}
		
		sin_i = new int[fftPoints/2];
		cos_i = new int[fftPoints/2];
		
		for (int i=0; i < fftPoints/2; i++) {
			cos_i[i] = (int) (cos[i]*PRECISION);
			sin_i[i] = (int) (sin[i]*PRECISION);
		}
		
	}//	public void prepareForInts() {

	
	/**
	 * fft core, filling in fftOut_r and fftOut_i
	 * 
	 * @param x
	 */
	public void core(float[] x) {

		for (int i=0; i < density; i++) {

			// The FFT works in place, so the rotated buffers are refilled from x on every pass.
			for (int k=0; k < fftPoints; k++) {
				rotated_r[k] = x[k]*fineRotations_r[i][k];
				rotated_i[k] = x[k]*fineRotations_i[i][k];						
			}

			fft(rotated_r,rotated_i);
			
			for (int kr=0; kr < nRawBins; kr++) {				
				// Output is interleaved by sub-bin: with density 4, raw bin kr 2 and offset i 1
				// land at index 9, so points run in ascending frequency.
				fftOut_r[i+kr*density] = rotated_r[k0+kr];
				fftOut_i[i+kr*density] = rotated_i[k0+kr];
			}
			
		}//	for (int i=0; i < density; i++) {		
		
	}//	public void core(float[] x) {
	
	
	/**
	 * fft core, filling in fftOut_r_i and fftOut_i_i
	 * 
	 * @param x
	 */
	public void core(int[] x) {

		for (int i=0; i < density; i++) {

			for (int k=0; k < fftPoints; k++) {
				rotated_r_i[k] = x[k]*fineRotations_r_i[i][k];
				rotated_i_i[k] = x[k]*fineRotations_i_i[i][k];						
			}

			fft(rotated_r_i,rotated_i_i);
			
			for (int kr=0; kr < nRawBins; kr++) {				
				fftOut_r_i[i+kr*density] = rotated_r_i[k0+kr];
				fftOut_i_i[i+kr*density] = rotated_i_i[k0+kr];
			}
			
		}//	for (int i=0; i < density; i++) {		
		
	}//	public void core(int[] x) {
	
	
	/**
	 * fft core, filling in fftOut_r and fftOut_i
	 * 
	 * @param c
	 */
	public void core(ComplexSequence c) {
		
		for (int i=0; i < density; i++) {
					
			// The shared fineRotations object is pointed at row i without copying the row.
			fineRotations.real = fineRotations_r[i];
			fineRotations.imag = fineRotations_i[i];
			rotated = Complex.mul(c, fineRotations);
			
			fft(rotated.real,rotated.imag);
			
			for (int kr=0; kr < nRawBins; kr++) {				
				fftOut_r[i+kr*density] = rotated.real[k0+kr];
				fftOut_i[i+kr*density] = rotated.imag[k0+kr];
			}

		}//	for (int i=0; i < density; i++) {		
		
	}//	public void core(ComplexSequence c) {
		
	
	/**
	 * pre-calculate twiddles
	 */
	private void createTwiddles() {
		
		// Only N/2 twiddles exp(-j*2*pi*i/N) are needed by the butterflies.
		cos = new float[fftPoints/2];
		sin = new float[fftPoints/2];

		for (int i=0; i < fftPoints/2; i++) {
			cos[i] = (float) Math.cos(i*-2*Math.PI/fftPoints);
			sin[i] = (float) Math.sin(i*-2*Math.PI/fftPoints);
		}
		
	}//	private void createTwiddles() {	

	
	public void fft(float[] x, float[] y) {
		
		// Bit-reverse
		int i=0,n2,a,n1,j=0,k;
		float ft1,t1,t2,c,s;
		n2 = fftPoints/2;
			// j tracks the bit-reversed value of i; swapping only when i < j moves each pair once.
			// Indices 0 and N-1 are their own reverses.
			for (i=1; i < fftPoints - 1; i++) {
				n1 = n2;
				while (j >= n1) {
					j = j - n1;
					n1 = n1/2;
				}
				j = j + n1;
				if (i < j) {
					ft1 = x[i];
					x[i] = x[j];
					x[j] = ft1;
					
					ft1 = y[i];
					y[i] = y[j];
					y[j] = ft1;
					
				}
			}
			
			// butterflies
			n2 = 1;

			for (i=0; i < nStages; i++) {
				n1 = n2;
				n2 *= 2;
				a = 0;
				
				for (j=0; j < n1; j++) {
					
					c = cos[a];
					s = sin[a];
					
					// Stage i reads every 2^(nStages-i-1)th twiddle: for 8 points, stage 0 steps
					// by 4 and stage 2 by 1.
					a += 1 << (nStages-i-1);
					
					// In-place butterfly: both outputs overwrite the two inputs, so x and y come
					// back holding the spectrum.
					for (k=j; k < fftPoints; k=k+n2) {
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
	
	
	
	public void fft(int[] x, int[] y) {
		
		// Bit-reverse
		int i=0,n2,a,n1,j=0,k,t1,t2;
		int ft1,c,s;
		n2 = fftPoints/2;
			for (i=1; i < fftPoints - 1; i++) {
				n1 = n2;
				while (j >= n1) {
					j = j - n1;
					n1 = n1/2;
				}
				j = j + n1;
				if (i < j) {
					ft1 = x[i];
					x[i] = x[j];
					x[j] = ft1;
					
					ft1 = y[i];
					y[i] = y[j];
					y[j] = ft1;
					
				}
			}
			
			// butterflies
			n2 = 1;

			for (i=0; i < nStages; i++) {
				n1 = n2;
				n2 *= 2;
				a = 0;
				
				for (j=0; j < n1; j++) {
					
					c = cos_i[a];
					s = sin_i[a];
					
					a += 1 << (nStages-i-1);
					
					for (k=j; k < fftPoints; k=k+n2) {
						t1 = (int) (((long) x[k+n1]*c - (long) y[k+n1]*s) / PRECISION);
						t2 = (int) (((long) x[k+n1]*s + (long) y[k+n1]*c) / PRECISION);
						x[k+n1] = x[k] - t1;
						y[k+n1] = y[k] - t2;
						x[k] += t1;
						y[k] += t2;
					}
					
				}
				
			}
			
	}//	public void fft(int[] x, int[] y) {			
	
	
	/**
	 * inverse just works by swapping buffers
	 */
	public void ifft(float[] x, float[] y) {
		
		// Swapping real and imaginary roles turns the forward transform into an inverse. The
		// result is not divided by N and is left in x and y.
		fft(y, x);
		
	}
	
	
	/**
	 * inverse just works by swapping buffers
	 */
	public void ifft(int[] x, int[] y) {
		
		fft(y, x);
		
	}
	
	
	private void tryDivideOutput_cmplx() {
		
		if (divideOutputByN) {
			float f = fftPoints;
			Numpi.div(fftOut_r,f,fftOut_r);
			Numpi.div(fftOut_i,f,fftOut_i);
		}	
		
	}//private void tryDivideOutput_cmplx() {
	

	/**
	 * Divides only when divideOutputByN is false, the reverse of the forward path.
	 */
	private void tryDivideOutput_cmplx_inv() {
		
		if (!divideOutputByN) {
			float f = fftPoints;
			Numpi.div(fftOut_r,f,fftOut_r);
			Numpi.div(fftOut_i,f,fftOut_i);
		}	
		
	}//private void tryDivideOutput_cmplx_inv() {
	
	
	private void tryDivideOutput_cmplx_int() {
		
		// Converts the int results into the float output buffers, also dividing by fftPoints when
		// divideOutputByN is set.
		float f = 4.2949673E9f; // 2^32
		if (divideOutputByN) f = f*fftPoints;
		Numpi.div(fftOut_r_i,f,fftOut_r);
		Numpi.div(fftOut_i_i,f,fftOut_i);			
		
	}//private void tryDivideOutput_cmplx_int() {
	
	
	private void tryDivideOutput_abs() {
		
		if (divideOutputByN) {
			float f = fftPoints;
			Numpi.div(fftOut_abs,f,fftOut_abs);
		}	
		
	}//	private void tryDivideOutput_abs() {

	
	private void tryDivideOutput_squares() {
		
		if (divideOutputByN) {
			// Squared magnitudes scale with N squared, so they are divided by N*N.
			float f = (float) fftPoints*fftPoints;
			Numpi.div(fftOut_squares,f,fftOut_squares);
		}	
		
	}//private void tryDivideOutput_squares() {	

	
	/**
	 * FFT and return fftOut ComplexSequence
	 * @param x
	 * @return
	 */
	public ComplexSequence run(float[] x) {
		
		core(x);
		tryDivideOutput_cmplx();
		
		return fftOut_cmplx;
		
	}
	
	/**
	 * FFT and return fftOut ComplexSequence
	 * @param x
	 * @return
	 */
	public ComplexSequence run(int[] x) {
		
		core(x);
		tryDivideOutput_cmplx_int();

		return fftOut_cmplx;
		
	}
	
	/**
	 * FFT and return fftOut ComplexSequence
	 * @param x
	 * @return
	 */
	public ComplexSequence run(ComplexSequence x) {
		
		core(x);
		tryDivideOutput_cmplx();
		
		return fftOut_cmplx;
		
	}
	
	public Grafico graficoAbs(float[] x) {

		core(x);
		fftOut_cmplx.abs(fftOut_abs);
		tryDivideOutput_abs();
		
		return new Grafico(Numpi.range(f0,outLen,fineFreqStep), fftOut_abs);
		
	}
	
	public Grafico graficoSquares(float[] x) {
		
		core(x);
		fftOut_cmplx.squares(fftOut_squares);
		tryDivideOutput_squares();
		
		return new Grafico(Numpi.range(f0,outLen,fineFreqStep), fftOut_squares);
		
	}
	
	
	public float[] abs(float[] x) {
		
		core(x);
		fftOut_cmplx.abs(fftOut_abs);
		tryDivideOutput_abs();
		
		return fftOut_abs;
		
	}	
	
	
	
	
	public float[] abs(ComplexSequence x) {
		
		core(x);
		fftOut_cmplx.abs(fftOut_abs);
		tryDivideOutput_abs();
		
		return fftOut_abs;
		
	}
	
	
	public float[] squares(float[] x) {
		
		core(x);
		fftOut_cmplx.squares(fftOut_squares);
		tryDivideOutput_squares();
		
		return fftOut_squares;
		
	}
	
	
	public float[] squares(ComplexSequence x) {
		
		core(x);
		fftOut_cmplx.squares(fftOut_squares);
		tryDivideOutput_squares();
		
		return fftOut_squares;
	}
	
	
	/**
	 * IFFT over a selection of output buffer frequency bins
	 * 
	 * @param c ComplexSequence provided by the user. must have fftPoints elements
	 * @return the ifft of the processed bins
	 */
	public ComplexSequence runIFFT(ComplexSequence c) {
		
		// Uses row 0 only, which is the window alone with no frequency shift.
		fineRotations.real = fineRotations_r[0];
		fineRotations.imag = fineRotations_i[0];
		rotated = Complex.mul(c, fineRotations);
		
		ifft(rotated.real,rotated.imag);
		
		// Output here is not interleaved: nRawBins values starting at bin k0.
		for (int k=0; k < nRawBins; k++) {				
			fftOut_r[k] = rotated.real[k0+k];
			fftOut_i[k] = rotated.imag[k0+k];
		}
			
		tryDivideOutput_cmplx_inv();
		
		return fftOut_cmplx;
		
	}//	public ComplexSequence runIFFT(ComplexSequence c) {

	
	/**
	 * IFFT over a selection of output buffer frequency bins
	 * 
	 * @param real int array provided by the user. must have fftPoints elements
	 * @param imag int array provided by the user. must have fftPoints elements
	 * @return the ifft of the processed bins
	 */
	public ComplexSequence runIFFT(int[] real, int[] imag) {
		
		ComplexSequenceI c = new ComplexSequenceI(real,imag);
		
		c.mul(new ComplexSequenceI(fineRotations_r_i[0],fineRotations_i_i[0]));
		
		ifft(c.real,c.imag);
		
		for (int k=0; k < nRawBins; k++) {				
			fftOut_r_i[k] = c.real[k0+k];
			fftOut_i_i[k] = c.imag[k0+k];
		}
			
		Numpi.div(fftOut_r_i,4.2949673E9f,fftOut_r);
		Numpi.div(fftOut_i_i,4.2949673E9f,fftOut_i);
		tryDivideOutput_cmplx_inv();
		
		return fftOut_cmplx;
		
	}//	public ComplexSequence runIFFT(int[] real, int[] imag) {
	
}//public class FFTCalc0 {
