/*
 * Receives playback steps: section changes, bars, quavers, and the final stop.
 */
package com.symebex.mms;

public interface BeaterClient {
	public void onSection (int sectionPos);
	public void onLast ();
	public void onBar (int barPos, int quaverInChord);
	public void onQuaver (int quaverPos, int quaverInChord);
}
