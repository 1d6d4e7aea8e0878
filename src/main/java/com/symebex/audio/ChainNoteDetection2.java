/*
 * Feeds each block to a PitchDetector2 sized by block length and sample rate, which forwards to a
 * NoteDetector2, and logs a debug line on construction. Stages are static fields.
 */
package com.symebex.audio;

import android.util.Log;

public class ChainNoteDetection2 extends ProcessorOfBlock {

	private static PitchDetector2 pitchDetector;
	private static NoteDetector2 noteDetector;
	
	public ChainNoteDetection2(int blocklen, int sampleRate) {
	    Log.d("Flow", "ChainNoteDetection2()");
		pitchDetector = new PitchDetector2(blocklen, sampleRate, true);
		noteDetector = new NoteDetector2();
		pitchDetector.sendsTo(noteDetector);
	}
	
	@Override
	protected float[] process(float block[]) {
		return pitchDetector.receives(block);
	}
}
