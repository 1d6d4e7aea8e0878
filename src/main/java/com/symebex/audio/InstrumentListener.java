/*
 * Receives progress callbacks from an Instrument while it plays a schedule.
 */
package com.symebex.audio;

public interface InstrumentListener {

	public void onNoteCompleted(int neumeix);
    public void onScheduleCompleted();
	
}
