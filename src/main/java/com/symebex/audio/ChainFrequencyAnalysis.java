/*
 * Builds a pipeline that decimates each audio block by 2 zero, one or two times, through filters
 * using FilterCoeffs.low_pass_25_50_20db, and then feeds it to an FFT processor over the range 0
 * to 10000 on a linear scale. The constructor wires the stages with sendsTo, and process pushes
 * each block into the first stage. All settings and stages are static, so every instance shares
 * them, and constructing a new one replaces the previous chain.
 */
package com.symebex.audio;

public class ChainFrequencyAnalysis extends ProcessorOfBlock {

	private static final String LOG_ID = "ChainFrequencyAnalysis";
	private static int sampleRate;
	private static int densityFactor;
	private static int fftPoints;

	private static int sampleRateFFT;
	private static int maxFrequency_FFT;
	private static int minFrequency_FFT;
	private static int totDecFactor;

	private static DecimationFilters nFilters;
	private static FFTProcessor mFFT;
	private static Filter mFilter_1;
	private static Filter mFilter_2;
	public static float [] zFreqs;

	public enum DecimationFilters {
		ZERO_DECIMATION_FILTERS,
		ONE_DECIMATION_FILTER,
		TWO_DECIMATION_FILTERS
	}
	
	public ChainFrequencyAnalysis(FFTProfile profile, DecimationFilters nf) {
		
		
		sampleRate = profile.sampleRate;
		densityFactor = profile.densityFactor;
		fftPoints = profile.fftPoints;
		nFilters = nf;

		// The circular buffer must hold at least one FFT frame, so it takes the larger of this
		// delay length and fftPoints.
		int delayNumSamples = profile.resolution_time * sampleRate * 2;
        int circularBufferSize = Math.max(delayNumSamples, fftPoints);
      
		minFrequency_FFT = 0;
		maxFrequency_FFT = 10000;

		// scalatura
		FFTProcessor.FrequencyScale frequencyScale = FFTProcessor.FrequencyScale.FREQUENCY_SCALE_LINEAR;

		// create filters and FFT processor, chaining them together as specified
		// by nFilters

		if (nFilters == DecimationFilters.ONE_DECIMATION_FILTER) {
		    // 1 decimation filter - chain from input processor, through filter to FFT processor
			totDecFactor = 2;
			sampleRateFFT = sampleRate/totDecFactor;

			mFFT = new FFTProcessor(fftPoints, densityFactor, minFrequency_FFT, maxFrequency_FFT, sampleRateFFT, frequencyScale);

			mFilter_1 = new Filter(FilterCoeffs.low_pass_25_50_20db, circularBufferSize);
			mFilter_1.changeDecimationFactor(2);

			mFilter_1.sendsTo(mFFT);

	    } else if (nFilters == DecimationFilters.TWO_DECIMATION_FILTERS) {
	    
		// 2 decimation filters - chain from input processor, through a filter, through 
		// another filter, to FFT processor

			totDecFactor = 4;
			// Integer division, e.g. 44100 Hz input reaches the FFT at 11025 Hz here, or at 22050
			// Hz with one filter.
			sampleRateFFT = sampleRate/totDecFactor;

			mFFT = new FFTProcessor(fftPoints, densityFactor, minFrequency_FFT, maxFrequency_FFT, sampleRateFFT, frequencyScale);

			mFilter_1 = new Filter(FilterCoeffs.low_pass_25_50_20db, circularBufferSize);			
			mFilter_2 = new Filter(FilterCoeffs.low_pass_25_50_20db, circularBufferSize);	
			mFilter_1.sendsTo(mFilter_2);	
			mFilter_2.sendsTo(mFFT);

			mFilter_1.changeDecimationFactor(2);
			mFilter_2.changeDecimationFactor(2);
	    
		} else if (nFilters == DecimationFilters.ZERO_DECIMATION_FILTERS) {
			// no decimation filter - chain directly from input processor to FFT processor
			
			totDecFactor = 1;
			sampleRateFFT = sampleRate/totDecFactor;

			mFFT = new FFTProcessor(fftPoints, densityFactor, minFrequency_FFT, maxFrequency_FFT, sampleRateFFT, frequencyScale);		

		}
		
		// Published statically so that ChainPitchDetection can read it right after construction;
		// it always holds the values of the last chain built.
		zFreqs = mFFT.zFreqs();
	}
	
	@Override
	protected float[] process(float block[]) {
		// Without filters the block goes straight to the FFT; otherwise it enters mFilter_1, which
		// forwards it along the rest of the chain.
		if (nFilters == DecimationFilters.ZERO_DECIMATION_FILTERS)	
			return mFFT.receives(block);
	    else
	    	return mFilter_1.receives(block);
	}

}
