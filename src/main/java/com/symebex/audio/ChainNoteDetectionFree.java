/*
 * Same chain as ChainNoteDetection but ending in a NoteDetectorFreeSinging; the static stages are
 * replaced by each new instance.
 */
package com.symebex.audio;

public class ChainNoteDetectionFree extends ProcessorOfBlock {

	private static ChainPitchDetection chain;
	private static NoteDetectorFreeSinging noteDetector;
	
	public ChainNoteDetectionFree(FFTProfile profile, ChainFrequencyAnalysis.DecimationFilters nf) {
		chain = new ChainPitchDetection(profile, nf);	
		noteDetector = new NoteDetectorFreeSinging();
		chain.sendsTo(noteDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return chain.receives(block);
	}
}
