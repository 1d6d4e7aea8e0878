/*
 * Routes each block through a PitchDetector2, built from block length and sample rate, into a
 * NoteDetectorFreeSingingCands2; the static stages are shared across instances.
 */
package com.symebex.audio;

public class ChainNoteDetectionFreeCands2 extends ProcessorOfBlock {

	private static PitchDetector2 pitchDetector;
	private static NoteDetectorFreeSingingCands2 noteDetector;
	
	public ChainNoteDetectionFreeCands2(int blocklen, int sampleRate) {
		pitchDetector = new PitchDetector2(blocklen, sampleRate, true);
		noteDetector = new NoteDetectorFreeSingingCands2();
		pitchDetector.sendsTo(noteDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return pitchDetector.receives(block);
	}
}
