/*
 * Routes each block through a PitchDetector2Instr, built from block length and sample rate, into a
 * NoteDetectorFreeInstr; the static stages are shared by all instances.
 */
package com.symebex.audio;

public class ChainNoteDetectionFree2Instr extends ProcessorOfBlock {

	private static PitchDetector2Instr pitchDetector;
	private static NoteDetectorFreeInstr noteDetector;
	
	public ChainNoteDetectionFree2Instr(int blocklen, int sampleRate) {
		pitchDetector = new PitchDetector2Instr(blocklen, sampleRate, true);
		noteDetector = new NoteDetectorFreeInstr();
		pitchDetector.sendsTo(noteDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return pitchDetector.receives(block);
	}
}
