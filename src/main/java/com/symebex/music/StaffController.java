package com.symebex.music;

// Callback invoked when a chord on the staff is touched.
public interface StaffController
{
	/**
	 * Receives the index of the touched chord; no range is checked here.
	 */
	void onTouchedChord(int chordIndex);
}
