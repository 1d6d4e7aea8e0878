/*
 * Chains FFT-based pitch detection, built from the profile and filter count, into a
 * NoteDetectorFreeSingingCands and feeds each block to its start. Because the stages are static, a
 * new instance replaces the previous one's.
 */
package com.symebex.audio;

public class ChainNoteDetectionFreeCands extends ProcessorOfBlock {

	private static final String LOG_ID = "ChainNoteDetectionFree";	
	private static ChainPitchDetection chain;
	private static NoteDetectorFreeSingingCands noteDetector;
	
	public ChainNoteDetectionFreeCands(FFTProfile profile, ChainFrequencyAnalysis.DecimationFilters nf) {
		chain = new ChainPitchDetection(profile, nf);	
		noteDetector = new NoteDetectorFreeSingingCands();
		chain.sendsTo(noteDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return chain.receives(block);
	}
}
