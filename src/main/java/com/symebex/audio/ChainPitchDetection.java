/*
 * Runs the frequency-analysis chain and passes its output to a PitchDetector. The detector is
 * given ChainFrequencyAnalysis.zFreqs, which is filled only when that chain is constructed, so the
 * chain must be built first.
 */
package com.symebex.audio;

public class ChainPitchDetection extends ProcessorOfBlock {

	private static final String LOG_ID = "ChainPitchDetection";	
	private static ChainFrequencyAnalysis freqAnalysisChain;
	private static PitchDetector pitchDetector;

	public ChainPitchDetection(FFTProfile profile, ChainFrequencyAnalysis.DecimationFilters nf) {
		freqAnalysisChain = new ChainFrequencyAnalysis(profile, nf);
		pitchDetector = new PitchDetector(ChainFrequencyAnalysis.zFreqs);
		freqAnalysisChain.sendsTo(pitchDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return freqAnalysisChain.receives(block);
	}
}
