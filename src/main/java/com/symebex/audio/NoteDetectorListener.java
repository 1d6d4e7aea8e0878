package com.symebex.audio;

/**
 * The Cands detectors pass an index into their refs to onDecided; the others pass an spn.
 */
public interface NoteDetectorListener {
	
	/**
	 * @param spn  probably you have to convert to note having in mind your diatonic scale
	 */
	void onDecided(int spn);
	
	void onFirstPitchDetected();
	
	void onSingingCompleted();

}
