/*
 * Single-precision complex number plus static helpers. The static methods build new Complex or
 * ComplexSequence values, while the instance mul methods change this object and return it for
 * chaining.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

public class Complex
{
	public float real;
	public float imag;
	
	public Complex()
	{
	}
	
	public Complex(float r, float i)
	{
		real = r;
		imag = i;
	}
	
	public static Complex exp(float mod, float phase)
	{
		return new Complex((float) (mod*Math.cos(phase)), (float) (mod*Math.sin(phase)));
	}
	
	/**
	 * Builds one unit-modulus value per phase, with real parts from cos and imaginary parts from
	 * sin.
	 */
	public static ComplexSequence exp(float [] phases)
	{
		float [] real = new float[phases.length];
		float [] imag = new float[phases.length];
		
		return new ComplexSequence(Numpi.cos(phases,real), Numpi.sin(phases,imag));
	}
	
	public static ComplexSequence exp(float phase, int N)
	{
		float [] real = new float[N];
		float [] imag = new float[N];
		float [] phases = Numpi.range(0, N, phase);
		
		return new ComplexSequence(Numpi.cos(phases,real), Numpi.sin(phases,imag));
	}
	
	/**
	 * Product is (ar·br − ai·bi) + (ar·bi + ai·br)i, e.g. (1+2i)(3+4i) = −5+10i.
	 */
	public static Complex mul(Complex a, Complex b)
	{
		return new Complex(a.real*b.real-a.imag*b.imag, a.real*b.imag+a.imag*b.real);
	}
	
	public static Complex mul(Complex a, float b)
	{
		return new Complex(a.real*b, a.imag*b);
	}

	/**
	 * Output length follows a; b must have at least as many elements.
	 */
	public static ComplexSequence mul(ComplexSequence a, ComplexSequence b)
	{
		ComplexSequence out = new ComplexSequence(a.real.length);
		
		for (int nn = 0; nn < a.real.length; nn++)
			out.set(nn, Complex.mul(a.get(nn), b.get(nn)));
		
		return out;
	}
	
	public static ComplexSequence mul(ComplexSequence a, float [] b)
	{
		ComplexSequence out = new ComplexSequence(a.real.length);
		
		for (int nn = 0; nn < a.real.length; nn++)
		{
			out.real[nn] = a.real[nn]*b[nn];
			out.imag[nn] = a.imag[nn]*b[nn];
		}
		
		return out;
	}
	
	public static ComplexSequence mul(ComplexSequence a, float b)
	{
		ComplexSequence out = new ComplexSequence(a.real.length);
		
		for (int nn = 0; nn < a.real.length; nn++)
		{
			out.real[nn] = a.real[nn]*b;
			out.imag[nn] = a.imag[nn]*b;
		}
		
		return out;
	}

	
	// fine static
	
	// conjugate
	
	public Complex conj()
	{
		return new Complex(real, -imag);
	}
	
	public float squaredAbs()
	{
		return real * real + imag * imag;
	}
	
	/**
	 * e.g. 3+4i gives squaredAbs 25 and abs 5.
	 */
	public float abs()
	{
		return (float) Math.sqrt(squaredAbs());
	}
	
	public Complex mul(Complex b)
	{
		// The new real part is held aside so that the imaginary part is computed from the old real
		// part; writing real first would corrupt it.
		float newReal = real * b.real - imag * b.imag;
		imag = real * b.imag + imag * b.real;
		real = newReal;
		return this;
	}
	
	public Complex mul(float b)
	{
		real *= b;
		imag *= b;
		
		return this;
	}

}
