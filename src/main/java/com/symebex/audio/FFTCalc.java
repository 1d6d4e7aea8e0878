package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Grafico;
import com.symebex.utils.Numpi;

// NOTES
// fsamp must be provided



public class FFTCalc {
	private int  fftPoints;
	private boolean divideOutputByN;
	private float[] cos; 
	private float[] sin;
	private float[][] fineRotations_r;
	private float[][] fineRotations_i;
	private int nStages;
	private float[] rotated_r;
	private float[] rotated_i;
	private float rawFreqStep;
	private float fSamp;
	private float fineFreqStep;
	private float f0;
	private float f1;
	private int k0;
	private int k1;
	private int outLen;
	private int density;
	private int nRawBins;
	private float[] fftOut_r;
	private float[] fftOut_i;
	private ComplexSequence rotated;
	private ComplexSequence fineRotations;
	private ComplexSequence fftOut_cmplx;
	private float[] fftOut_abs;
	private float[] fftOut_squares;
	private float[] outFreqs;
	private float F0;

	/**
	 * Zoomed FFT: each raw bin is split into density fine bins by rotating the windowed signal
	 * before each FFT. fftPoints must be a power of two. Returned arrays are reused and
	 * overwritten by the next call.
	 */
	public FFTCalc(
			float fsamp, int fftPoints, int density,
			float f0, float f1, 
			String winType,
			boolean divideOutputByN) {
		
		Log.d( "Flow", "FFTCalc()" );


		this.fSamp = fsamp;
		this.fftPoints = fftPoints;
		this.density = density;

		// E.g. fsamp 16000, fftPoints 512 gives 31.25 Hz raw steps; density 4 gives 7.8125 Hz fine
		// steps.
		rawFreqStep = fsamp/fftPoints;
		fineFreqStep = rawFreqStep/density;

		// Frequencies f0 and f1 given in the function call are forced to be multiples of rawFreqStep:
		//
		if (f0==-1) {
			f0 = 0;
		}
		if (f1==-1) {
			f1 = fsamp;
		}
		// E.g. f0 = 100 with 31.25 Hz steps gives k0 = 3 and this.f0 = 93.75.
		k0 = (int) Math.floor(f0/rawFreqStep);
		k1 = (int) Math.floor(f1/rawFreqStep);
		this.f0 = k0*rawFreqStep;
		this.f1 = (k1+1)*rawFreqStep - fineFreqStep; // bins centered at rawFreqStep * knn
		
		// E.g. f1 = 1025: k1 = 32, whose last fine bin is 1023.4375, so k1 becomes 33 to cover f1.
		if ( this.f1 < f1 && f1<fsamp ) // the requested f1 lies beyond the last fine bin:
			// we must give enough bins in order to effectively cover f1
			k1++;
		
		// never go past the last FFT bin
		if (k1 >= fftPoints)
			k1 = fftPoints-1;
		
		this.f1 = (k1+1)*rawFreqStep - fineFreqStep;

		// log2 of fftPoints; the bit reversal and butterflies depend on this count.
		nStages = (int) (Math.log(fftPoints) / Math.log(2));

		// output frequency axis
		outFreqs = Numpi.range(this.f0, this.f1, fineFreqStep);
		this.divideOutputByN = divideOutputByN;

		createTwiddles();

		float[] w = Windows.generate_window( fftPoints, winType);

		fineRotations_r = new float[density][fftPoints];
		fineRotations_i = new float[density][fftPoints];

		// the window is combined with the fine frequency rotations
		for (int ll=0; ll<density; ll++) {
			for (int nn=0; nn<fftPoints; nn++) {
				// Row ll shifts the spectrum so raw bin k reads frequency (k + ll/density) *
				// rawFreqStep. Row 0 is the window alone.
				fineRotations_r[ll][nn] = (float) (w[nn] * Math.cos(ll*nn*2*Math.PI/(float)(fftPoints*density)));
				fineRotations_i[ll][nn] = (float) (-w[nn] * Math.sin(ll*nn*2*Math.PI/(float)(fftPoints*density)));
			}
		}

		nRawBins = k1-k0+1;
		// E.g. density 4 over 20 raw bins gives 80 output values.
		outLen = this.density * nRawBins;

		rotated_r = new float[this.fftPoints];
		rotated_i = new float[this.fftPoints];
		fftOut_r = new float[outLen];
		fftOut_i = new float[outLen];

		rotated = new ComplexSequence(fftPoints); // empty vector of correct size

		fineRotations = new ComplexSequence(fftPoints);
		// Wraps fftOut_r and fftOut_i, so every run and runIFFT returns this same object.
		fftOut_cmplx = new ComplexSequence(fftOut_r, fftOut_i);

		fftOut_abs = new float[outLen];
		fftOut_squares = new float[outLen];


	}

	/**
	 * x must hold at least fftPoints samples; rotated_r and rotated_i are overwritten.
	 */
	public void core(float[] x)  {
		// x is the real signal, with same length as fftPoints.
		// For each fine frequency offset, the signal is rotated (and windowed) before the FFT,
		// and the selected raw bins are interleaved into the output.

		int knn, nn;

		for (knn=0; knn<density; knn++) {
			for (nn=0; nn<fftPoints; nn++) {
				rotated_r[nn] = x[nn] * fineRotations_r[knn][nn];
				rotated_i[nn] = x[nn] * fineRotations_i[knn][nn];
			}	

			fft(rotated_r, rotated_i);

			for (int k = 0; k < nRawBins; k++) {
				// Fine bin knn of raw bin k goes to k*density+knn, so the output rises in
				// frequency.
				fftOut_r[k*density+knn] = rotated_r[k0+k];
				fftOut_i[k*density+knn] = rotated_i[k0+k];
			}
		} // end for knn (if density==1, this for only operates once)
	}


	public void core(ComplexSequence c)  {
		int knn;
		for (knn=0; knn<density; knn++) {
			// Rows are aliased, not copied.
			fineRotations.real = fineRotations_r[knn];
			fineRotations.imag = fineRotations_i[knn];
			rotated = Complex.mul(c, fineRotations);
			fft(rotated.real, rotated.imag);

			for (int k = 0; k < nRawBins; k++) {
				fftOut_r[k*density+knn] = rotated.real[k0+k];
				fftOut_i[k*density+knn] = rotated.imag[k0+k];
			}
		} // end for knn (if density==1, this for only operates once)
	}

	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////


	private void createTwiddles(){
		// twiddle factors: cos/sin(-2*PI*i/N), i = 0 ... N/2-1
		cos = new float[fftPoints/2];
		sin = new float[fftPoints/2];

		for (int i = 0; i < fftPoints/2; i++) {
			cos[i] = (float) Math.cos(i * -2 * Math.PI / fftPoints);
			sin[i] = (float) Math.sin(i * -2 * Math.PI / fftPoints);
		}
	}

	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public void fft(float[] x, float[] y) {
		// in-place FFT
		// x = real[]
		// y = imag[]

		int i, j, c, c1, Ic;
		float t1, t2, aux_r, aux_i;

		// Radix-2 decimation-in-time; x and y must both have fftPoints elements.
		c = fftPoints;
		c >>= 1;

		// bit-reversal reordering of the indices
		j = 0;
		// j tracks the bit-reversed i. Swapping only when i < j moves each pair once; the first
		// and last indices map to themselves.
		for (i = 1; i < (fftPoints - 1); i++) {
			c1 = c;
			while (j >= c) {
				j -= c;
				c >>= 1;
			}
			j += c;
			if (i < j) {
				t1 = x[i];
				x[i] = x[j];
				x[j] = t1;
				t1 = y[i];
				y[i] = y[j];
				y[j] = t1;
			}
			// c is restored because the while loop halves it.
			c = c1;
		}

		// butterfly stages
		int i2=1;
		for (i = 0; i < nStages; i++) {
			c1 = i2;
			i2 <<= 1;
			c = 0;

			for (j = 0; j < c1; j++) {
				aux_r = cos[c];
				aux_i = sin[c];
				// Twiddle stride is fftPoints/i2, which keeps c below fftPoints/2, the twiddle
				// table length. E.g. fftPoints 8: stage 0 uses only c = 0, and the last stage uses
				// c = 0 to 3.
				c += (1 << (nStages - i - 1));

				for (Ic = j; Ic < fftPoints; Ic += i2) {
					t1 = x[Ic + c1] * aux_r - y[Ic + c1] * aux_i;
					t2 = x[Ic + c1] * aux_i + y[Ic + c1] * aux_r;

					x[Ic + c1] = x[Ic] - t1;
					y[Ic + c1] = y[Ic] - t2;
					x[Ic] += t1;
					y[Ic] += t2;
				}
			}
		}

	}

	public void ifft(float[] x, float[] y) {
		// x = real[]
		// y = imag[]
		// swapping real and imaginary parts turns the forward transform into the (unscaled) inverse
		fft(y, x);
	}


	private void tryDivideOutput_cmplx () {
		if(divideOutputByN) {
			float s = (float) fftPoints;
			Numpi.div(fftOut_r, s, fftOut_r);
			Numpi.div(fftOut_i, s, fftOut_i);
		}

	}

	private void tryDivideOutput_abs () {
		if(divideOutputByN) {
			float s = (float) fftPoints;
			Numpi.div(fftOut_abs, s, fftOut_abs);
		}
	}

	private void tryDivideOutput_squares () {
		if(divideOutputByN) {
			// Squared magnitudes scale with fftPoints squared.
			float s = (float)fftPoints*fftPoints;
			Numpi.div(fftOut_squares, s, fftOut_squares);
		}
	}

	private void tryDivideOutput_cmplx_i () {
		if(!divideOutputByN) {
			float s = (float) fftPoints;
			Numpi.div(fftOut_r, s, fftOut_r);
			Numpi.div(fftOut_i, s, fftOut_i);
		}
	}

	public ComplexSequence run(float[] x)  {
		// x is the real signal, with same length as fftPoints.
		// return complex frequency vector of correct size.		
		core(x);
		tryDivideOutput_cmplx();
		return fftOut_cmplx;
	}

	public ComplexSequence run(ComplexSequence x)  {
		core(x);
		tryDivideOutput_cmplx();
		return fftOut_cmplx;
	}

	public Grafico graficoAbs(float[] x) {
		core(x);
		fftOut_cmplx.abs(fftOut_abs);
		tryDivideOutput_abs();
		return new Grafico(Numpi.range(f0, outLen, fineFreqStep), fftOut_abs);
	}

	public Grafico graficoSquares(float[] x) {
		core(x);
		fftOut_cmplx.squares(fftOut_squares);
		tryDivideOutput_squares();
		return new Grafico(Numpi.range(f0, outLen, fineFreqStep), fftOut_squares);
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
	 * Row 0 is the window only, so a rect window leaves c unchanged. Only bins k0..k1 are kept,
	 * written from index 0.
	 */
	public ComplexSequence runIFFT(ComplexSequence c) {
		// inverse transform, using only the first (unshifted) rotation
		fineRotations.real = fineRotations_r[0];
		fineRotations.imag = fineRotations_i[0];
		rotated = Complex.mul(c, fineRotations);
		ifft(rotated.real, rotated.imag);

		for (int k = 0; k < nRawBins; k++) {
			fftOut_r[k] = rotated.real[k0+k];
			fftOut_i[k] = rotated.imag[k0+k];
		}
		tryDivideOutput_cmplx_i();
		return fftOut_cmplx;
	}
}
