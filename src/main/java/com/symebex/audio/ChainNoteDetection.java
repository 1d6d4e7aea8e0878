/*
 * Chains pitch detection, built from the FFT profile and filter count, into a NoteDetector;
 * process feeds each block in. Both stages are static and shared by all instances.
 */
package com.symebex.audio;

public class ChainNoteDetection extends ProcessorOfBlock {

	private static final String LOG_ID = "ChainNoteDetection";	
	private static ChainPitchDetection chain;
	private static NoteDetector noteDetector;
	
	public ChainNoteDetection(FFTProfile profile, ChainFrequencyAnalysis.DecimationFilters nf) {
		chain = new ChainPitchDetection(profile, nf);	
		noteDetector = new NoteDetector();
		chain.sendsTo(noteDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return chain.receives(block);
	}
}
