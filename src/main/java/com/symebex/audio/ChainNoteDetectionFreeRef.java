/*
 * Routes each block through a PitchDetector2, built from block length and sample rate, into a
 * NoteDetectorFreeSingingRef; the static stages are shared across instances.
 */
package com.symebex.audio;

public class ChainNoteDetectionFreeRef extends ProcessorOfBlock {

	private static PitchDetector2 pitchDetector;
	private static NoteDetectorFreeSingingRef noteDetector;
	
	public ChainNoteDetectionFreeRef(int blocklen, int sampleRate) {
		pitchDetector = new PitchDetector2(blocklen, sampleRate, true);
		noteDetector = new NoteDetectorFreeSingingRef();
		pitchDetector.sendsTo(noteDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return pitchDetector.receives(block);
	}
}
