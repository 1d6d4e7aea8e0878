package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.Numpi;

// Overlap-add convolution of an interleaved stereo stream with a kernel per channel,
// computed through the FFT.
public class ConvolverByFFT extends ProcessorOfCircularBuffer{
	private int fftPoints;		// usually a power of 2
	private int K;				// kernel size
	private int N;
	private float[] outL;	
	private float[] outR;	
	private ComplexSequence kernelFFT_L;
	private ComplexSequence kernelFFT_R;
	private float[] overlapL;
	private float[] overlapR;
	private FFTCalc fftCalcL;
	private FFTCalc fftCalcR;
	private int Nx2;

	public ConvolverByFFT(float[] kernelL, float[] kernelR, int fftPoints, float fsamp, int bufferLen) {
		super(bufferLen);
		this.fftPoints = fftPoints;
		K = kernelL.length;
		// N new frames per block, chosen so N + K - 1 = fftPoints and the linear convolution fits
		// without circular wrap; e.g. fftPoints 1024, K 257 gives N 768. K must not exceed
		// fftPoints.
		N = fftPoints - K + 1;
		Nx2=N*2;

		// Each channel has its own calculator because results come back in the calculator's reused
		// buffer, so outL would be overwritten if the right channel shared it.
		fftCalcL=new FFTCalc( fsamp,  fftPoints,  1, 0,  fsamp,  "rect", true);
		fftCalcR=new FFTCalc( fsamp,  fftPoints,  1, 0,  fsamp,  "rect", true);

		// calculate FFT of each kernel only once, when instantiating the convolver
		float[] zeroPadded = new float[fftPoints]; 
		for (int nn=0; nn<K; nn++)
			zeroPadded[nn]=kernelL[nn];
		// copy() is needed because run() returns the calculator's shared output buffer, which the
		// next run overwrites.
		kernelFFT_L = fftCalcL.run(zeroPadded).copy();
		zeroPadded = new float[fftPoints]; 
		for (int nn=0; nn<K; nn++)
			zeroPadded[nn]=kernelR[nn];
		kernelFFT_R = fftCalcL.run(zeroPadded).copy();


		overlapL = new float[K-1];
		overlapR = new float[K-1];
	}

	@Override
	protected float[] process() {
		int nSamples = in.nNewSamples();
		Log.d("chain", " 2 - ConvolverByFFT.process(): input samples = "+nSamples);

		// The input is interleaved stereo, so N frames per channel means Nx2 samples.
		if (nSamples<Nx2)
			return(null);		// still not enough new data

		float[] block = new float[fftPoints];

		// - Convolution: 
		//			Y[k] = F-1[ X[k] * KERNEL[k] ];
		//
		// where F-1 will actually be an inverse-fft

		// left channel of new data
		in.pour(N, block, 0, 2);
		outL = processChannel(block, fftCalcL, kernelFFT_L);
		addOverlapL();
		
		// right channel of new data
		block = new float[fftPoints];
		in.pour(N, block, 1, 2);
		outR = processChannel(block, fftCalcR, kernelFFT_R);
		addOverlapR();

		in.consume(Nx2);
		return Numpi.interleave(outL, outR, N);
	}

	private float[] processChannel(float[] channel, FFTCalc fftCalc, ComplexSequence kernelFFT){
		ComplexSequence blockFFT = fftCalc.run(channel);
		ComplexSequence conv = blockFFT.mul(kernelFFT);
		conv =  fftCalc.runIFFT(conv);
		return conv.real;
	}

	/**
	 * Overlap-add: the saved tail is added to the first K-1 outputs, then the last K-1 of
	 * fftPoints outputs become the next tail. The read index jj is always ahead of nn, so it reads
	 * values not yet changed.
	 */
	private void addOverlapL() {
		int jj = fftPoints-(K-1);
		for (int nn = 0; nn < K-1; nn++) {
			outL[nn] += overlapL[nn];
			overlapL[nn] = outL[jj++];
		}		
	}
	
	private void addOverlapR() {
		int jj = fftPoints-(K-1);
		for (int nn = 0; nn < K-1; nn++) {
			outR[nn] += overlapR[nn];
			overlapR[nn] = outR[jj++];
		}
	}

	@Override
	public void reset() {
		super.reset();
		overlapL = new float[K-1];
		overlapR = new float[K-1];
	}

}
