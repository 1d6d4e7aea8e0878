package com.symebex.audio;

import com.symebex.graphics.Grafico;
import com.symebex.utils.NumArray;
import com.symebex.utils.Numpi;

/**
Chirp-Z spectrum analyser.

	- Ricostruisce l'esponenziale necessaria per calcolare il chirp transform
	- La moltiplica in fase con l'input
	- Calcola la fft per mezzo di una convoluzione
	- Moltiplica con il coniugato e moltiplica per costante
	
Il vettore delle frequenze e' l'insieme di M frequenze linearmente spaziate di fineFreqStep partendo da f0

 */

public class ChirpCalc {
	/**
	 * Assigned in each constructor call: each ChirpCalc keeps its own N and
	 * divideOutputByN.
	 */
	private int N; 
	private boolean divideOutputByN; // configurabile a costruttore
	private Complex W, A; 
	private float fineFreqStep, fsamp, f0, f1; 
	private int M;
	private NumArray n2, m2; 
	private ComplexSequence b, chirp; 
	private int L;
	private FFTCalc fftCalc, ifftCalc; 
	private ComplexSequence B,y,a;
	
	/**
	 * f0, f1 : frequenze della prima e ultima finestra (se f0 = -1 si sostituiscono entrambe con 0, fsamp)
	 * fineFreqStep : (facoltativo) risoluzione in frequenza da raggiungere (se -1, calcolo in base a M)
	 * M : (facoltativo) numero di punti della chirp (se -1, calcolo in base a f0 f1)
	 */
	public ChirpCalc(float fsamp, int N, int M, float fineFreqStep, float f0, float f1, String winType, boolean divideOutputByN)
	{
		boolean endpoint = true;
		// f0 == -1 selects the full band 0..fsamp, with the upper end excluded.
		if (f0 == -1) // intero range frequenziale
		{
			f0 = 0;
			f1 = fsamp;
			endpoint = false; // f = linspace(0,fsamp,M,endpoint=False)
		}

		// strane leggi di conversione dei vari parametri
		if (M == -1)
		{
			// Example with the endpoint kept: f0 0, f1 100, step 10 gives M = ceil(11) = 11
			// points, 0..100.
			if (endpoint)
				M = (int) Math.ceil((f1-f0)/fineFreqStep + 1);	
			else
			{
				M = (int) Math.floor((f1-f0)/fineFreqStep) + 1;
				if ((M-1)*fineFreqStep+f0 > f1)
					M--;
			}
			
		}
		else
			if (fineFreqStep == -1) // cioe' M specificato, fineFreqStep--non esplicitato
			{
				// For the full band the step is fsamp/M, e.g. 8000 Hz over 1024 points gives
				// 7.8125 Hz.
				if (endpoint)
					fineFreqStep = (f1 - f0)/(M-1); 
				else
					fineFreqStep = (f1 - f0)/M; 
			}
		
		f1 = f0 + (M-1)*fineFreqStep; // ultima frequenza effettiva

		// W = e^(-j·2π·step/fs) steps along the frequencies, and A = e^(j·2π·f0/fs) sets the
		// start.
		float phaseW = (float) (-2*Math.PI * fineFreqStep / fsamp);
		float phaseA = (float) (2*Math.PI * f0 / fsamp);
		W = Complex.exp(1, phaseW);
		A = Complex.exp(1, phaseA);
		this.fineFreqStep = fineFreqStep;
		this.fsamp = fsamp;
		this.N = N;
		this.M = M;
		this.f0 = f0;
		this.f1 = f1;
		this.fineFreqStep = fineFreqStep;
		this.divideOutputByN = divideOutputByN;
	
		
		n2 = new NumArray(Numpi.range(0f, N, 1f)).square().mul(0.5f).mul(phaseW); // cioe' -np.arange(N)**2 * pi * fineFreqStep / fsamp
		m2 = new NumArray(Numpi.range(0f, M, 1f)).square().mul(-0.5f).mul(phaseW); // cioe' np.arange(M)**2 * pi * fineFreqStep / fsamp
		b = Complex.exp(m2.vals);
		
			ComplexSequence tmp = Complex.exp(n2.vals);
			// chirp[n] = A^-n · W^(n²/2), the premultiplier applied to each input sample.
			chirp = Complex.exp(new NumArray(Numpi.range(0f, N, -1f)).mul(phaseA).vals).mul(tmp);

		// A linear convolution of N inputs giving M outputs needs N+M-1 points. L is raised to a
		// power of two, e.g. N 1000 and M 512 give 1511, raised to 2048.
		L = N+M-1; 
		// cerco la potenza di 2 >= L
		float lg = (float) (Math.log(L)/Math.log(2));
		if (lg % 2 != 0)	
			L = (int) Math.pow(2, Math.ceil(lg));
		
		tmp = Complex.exp(n2.invertSign().vals);
		// tmp.reverse
		ComplexSequence reversed = new ComplexSequence(N-1);
		// OCCHIO CHE COMINCIO DALLA FINE
		int jj = N-1;
		for (int nn = 0; nn < N-1; nn++)
		{
			reversed.real[nn] = tmp.real[jj];
			reversed.imag[nn] = tmp.imag[jj--];
		}
		
		// Kernel layout over L entries: W^(-m²/2) for m < M, then Z zeros, then the N-1
		// negative-index terms reversed, so the circular convolution wraps them.
		int Z = L-N-M+1;
		if (Z > 0)
		{
			b.real = Numpi.zeroPad(b.real, Z);
			b.imag = Numpi.zeroPad(b.imag, Z);
		}
		
		b.real = Numpi.concat(b.real, reversed.real);
		b.imag = Numpi.concat(b.imag, reversed.imag);
		fftCalc = new FFTCalc(fsamp, L, 1, 0, fsamp, "rectangular", true);
		ifftCalc = new FFTCalc(fsamp, L, 1, 0, fsamp, "rectangular", true);
		
		// The kernel spectrum is computed once and kept as a copy, because fftCalc runs again for
		// every block.
		B = fftCalc.run(b).copy();
		
		y = new ComplexSequence(M);
		a = new ComplexSequence(L);
		float [] w = Windows.generate_window(N, winType);
		chirp.mul(w);
		
	}
	
	/**
	 * Moltiplica l'input per la chirp e calcola la convoluzione
	 * @param x -- buffer input
	 * @return Complex -- il risultato della core fft
	 */
	private ComplexSequence core(float [] x)
	{
		
		// Only x[0..N-1] is used, so x needs at least N samples. This class writes only entries
		// 0..N-1 of a.
		for (int nn=0; nn < N; nn++)
		{
			Complex c = Complex.mul(chirp.get(nn), x[nn]);
			a.set(nn, c);
		}
		
		return convolution();
	}
	
	
	private ComplexSequence core(ComplexSequence x)
	{
	
		for (int nn=0; nn < N; nn++)
		{
			Complex c = Complex.mul(chirp.get(nn), x.get(nn));
			a.set(nn, c);
		}
		
		return convolution();
	}
	
	private ComplexSequence convolution()
	{
		ComplexSequence A = fftCalc.run(a);
		Numpi.max(A.abs()); // dummy :-(
		A = Complex.mul(A, B);
		ComplexSequence conv = ifftCalc.runIFFT(A);
		// Only the first M outputs are kept, each postmultiplied by conj(b[k]) = W^(k²/2).
		for (int k=0; k < M; k++)
			y.set(k, b.get(k).conj().mul(conv.get(k)));
			
		
		Numpi.max(B.abs()); // dummy :-(
		new NumArray(conv.abs()).max(); // dummy :-(
		
		// y is reused, so each call overwrites the previously returned sequence.
		return y;
	}
	
	private ComplexSequence tryMultiplyOutput(ComplexSequence y)
	{
		float fact = 2;
		if (! divideOutputByN)
			fact *= N;
		
		y.mul(fact);
		return y;
	}
	
	private float [] tryMultiplyOutput(float [] y)
	{
		float fact = 2;
		if (! divideOutputByN)
			fact *= N;
		
		Numpi.mul(y, fact, y);
		return y;
	}

	private float [] tryMultiplySquares(float [] y)
	{
		// This is the square of the amplitude scale: 4, or 4·N². N*N is int arithmetic and stays
		// exact only up to N = 46340.
		float fact = 4;
		if (! divideOutputByN)
			fact *= N*N;
	
		Numpi.mul(y, fact, y);
		return y;
	
	}
	
	public ComplexSequence run(float [] x)
	{
		return tryMultiplyOutput(core(x));
	}
	
	/**
	 * Results are multiplied by 2, and also by N unless divideOutputByN is set
	 */
	public ComplexSequence run(ComplexSequence x)
	{
		return tryMultiplyOutput(core(x));
	}
	
	/**
	 * 
	 * @param x
	 * @return grafico del modulo dello spettro chirp corrente
	 */
	public Grafico grafico(float [] x)
	{
		return new Grafico(Numpi.range(f0, M, fineFreqStep), tryMultiplyOutput(core(x).abs()));
	}
	
	public float [] abs(float [] x)
	{
		return tryMultiplyOutput(core(x).abs());
	}
	
	public float [] abs(ComplexSequence x)
	{
		return tryMultiplyOutput(core(x).abs());
	}
	
	public float [] squares(float [] x)
	{
		return tryMultiplySquares(core(x).squares());
	}
	
	public float [] squares(ComplexSequence x)
	{
		return tryMultiplySquares(core(x).squares());
	}

	
}
