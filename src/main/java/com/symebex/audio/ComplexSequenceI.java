/*
 * Integer counterpart of the float complex sequence, with real and imag int arrays. The mul
 * methods change the arrays in place and return this, and squares and abs write per-sample
 * magnitudes into an output array sized by real.length.
 */
package com.symebex.audio;

import java.util.Arrays;

public class ComplexSequenceI {
	public int[] real;
	public int[] imag;

	public ComplexSequenceI() {
	}
	public ComplexSequenceI(int[] r, int[] i) {
		real=r;
		imag=i;
	}
	public ComplexSequenceI(int N) {
		real = new int[N];
		imag = new int[N];
	}
	public ComplexSequenceI copy() {
		int N = real.length;
		return new ComplexSequenceI(Arrays.copyOf(real, N), Arrays.copyOf(imag, N));
	}

	public Complex get(int n) {
		return new Complex(real[n], imag[n]);
	}

	public int[] squares() {
		int[] out = new int[real.length];
		return squares(out);
	}
	public int[] squares(int[] out) {
		// out = real^2 + imag^2   
		for (int nn=0; nn<real.length; nn++)
			out[nn] = real[nn]*real[nn]+imag[nn]*imag[nn];
		return out;
	}
	/**
	 * Limits are inclusive, so out has last-first+1 entries, and jj counts up from zero within it.
	 */
	public int[] squaresRange(int first, int last) {
		// calculates only the selected range of samples (including limits)
		int[] out = new int[last-first+1];
		int jj=0;
		for (int nn=first; nn<=last; nn++)
			out[jj++] = real[nn]*real[nn]+imag[nn]*imag[nn];
		return out;
	}
	public int[] abs(int[] out) {
		out = squares(out);
		// The cast truncates each root: real=1, imag=1 gives 2, then 1.414, stored as 1.
		for (int nn=0; nn<real.length; nn++)
			out[nn] = (int) Math.sqrt(out[nn]);
		return out;
	}
	public int[] abs() {
		return abs(squares());
	}

	public ComplexSequenceI mul (ComplexSequenceI b) {
		int p1, p2;
		for (int nn=0; nn<real.length; nn++) {
			p1 = real[nn]*b.real[nn] ;
			p2 = imag[nn]*b.imag[nn] ;
			// Same three-multiply form as the float version: (2+3i)(4+5i) gives p1=8, p2=15,
			// imag=5*9-8-15=22, real=-7.
			imag[nn] = (real[nn]+imag[nn]) * (b.real[nn]+b.imag[nn]) - p1 - p2;
			real[nn] = p1 - p2;
		}
		return this;
	}
	public ComplexSequenceI mul (int[] b) {		// scale each sample with an int (not complex)
		for (int nn=0; nn<real.length; nn++) {
			real[nn] *= b[nn] ;
			imag[nn] *= b[nn] ;
		}
		return this;
	}
	public ComplexSequenceI mul (int b) {			// scale all samples with an int (not complex)
		for (int nn=0; nn<real.length; nn++) {
			real[nn] *= b ;
			imag[nn] *= b ;
		}
		return this;
	}

}
