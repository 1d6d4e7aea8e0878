/*
 * Routes each block through a PitchDetector2, built from block length and sample rate, into a
 * NoteDetectorFreeSinging2; the static stages are shared by all instances.
 */
package com.symebex.audio;

public class ChainNoteDetectionFree2 extends ProcessorOfBlock {

	private static PitchDetector2 pitchDetector;
	private static NoteDetectorFreeSinging2 noteDetector;
	
	public ChainNoteDetectionFree2(int blocklen, int sampleRate) {
		pitchDetector = new PitchDetector2(blocklen, sampleRate, true);
		noteDetector = new NoteDetectorFreeSinging2();
		pitchDetector.sendsTo(noteDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return pitchDetector.receives(block);
	}
}
