/*
 * Holds a complex signal as parallel float arrays real and imag. squares and abs write per-sample
 * magnitudes into an output array, and the mul methods multiply in place and return this for
 * chaining. real.length sets every loop bound, so imag, operands and out arrays must be at least
 * that long.
 */
package com.symebex.audio;

import java.util.Arrays;

public class ComplexSequence {
	public float[] real;
	public float[] imag;
	
	
	public ComplexSequence() {
	}
	/**
	 * Keeps the given arrays rather than copies, so changes made outside show here; copy() makes
	 * independent ones.
	 */
	public ComplexSequence(float[] r, float[] i) {
		real=r;
		imag=i;
	}
	public ComplexSequence(int N) {
		real = new float[N];
		imag = new float[N];
	}
	public ComplexSequence copy() {
		int N = real.length;
		return new ComplexSequence(Arrays.copyOf(real, N), Arrays.copyOf(imag, N));
	}

	public Complex get(int n) {
		return new Complex(real[n], imag[n]);
	}

	public void set(int n, Complex c) {
		real[n]=c.real;
		imag[n]=c.imag;
	}

	public float[] squares() {
		float[] out = new float[real.length];
		return squares(out);
	}
	public float[] squares(float[] out) {
		// out = real^2 + imag^2   
		for (int nn=0; nn<real.length; nn++)
			out[nn] = real[nn]*real[nn]+imag[nn]*imag[nn];
		return out;
	}
	public float[] squaresRange(int first, int last) {
		// calculates only the selected range of samples (including limits)
		float[] out = new float[last-first+1];
		int jj=0;
		// Both limits are included: first=2, last=4 yields three values.
		for (int nn=first; nn<=last; nn++)
			out[jj++] = real[nn]*real[nn]+imag[nn]*imag[nn];
		return out;
	}

	public float[] abs(float[] out) {
		// out = sqrt(real^2 + imag^2)
		out = squares(out);
		// out already holds the squared magnitudes, so each root replaces its square in place.
		for (int nn=0; nn<real.length; nn++)
			out[nn] = (float) Math.sqrt(out[nn]);
		return out;
	}

	public float[] abs() {
		return abs(squares());
	}

	public ComplexSequence mul (Complex b) {
		float p1;
		for (int nn=0; nn<real.length; nn++) {
			// p1 holds the new real part because imag is computed next from the old real[nn].
			p1 = real[nn]*b.real - imag[nn]*b.imag;
			imag[nn] = real[nn]*b.imag + imag[nn]*b.real;
			real[nn] = p1;
		}
		return this;
	}
	public ComplexSequence mul (ComplexSequence b) {
		float p1, p2;
		for (int nn=0; nn<real.length; nn++) {
			p1 = real[nn]*b.real[nn] ;
			p2 = imag[nn]*b.imag[nn] ;
			// Three multiplies instead of four: the imag part of (a+bi)(c+di) is (a+b)(c+d)-ac-bd.
			// For (1+2i)(3+4i): p1=3, p2=8, imag=21-3-8=10, real=-5.
			imag[nn] = (real[nn]+imag[nn]) * (b.real[nn]+b.imag[nn]) - p1 - p2;
			real[nn] = p1 - p2;
		}
		return this;
	}
	public ComplexSequence mul (float[] b) {		// scale each sample with a float (not complex)
		for (int nn=0; nn<real.length; nn++) {
			real[nn] *= b[nn] ;
			imag[nn] *= b[nn] ;
		}
		return this;
	}
	public ComplexSequence mul (float b) {			// scale all samples with a float (not complex)
		for (int nn=0; nn<real.length; nn++) {
			real[nn] *= b ;
			imag[nn] *= b ;
		}
		return this;
	}

}
