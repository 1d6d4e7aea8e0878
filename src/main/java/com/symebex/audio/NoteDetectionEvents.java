/*
 * Integer codes 0 to 6 for the events a note detector reports, with 0 meaning no event.
 */
package com.symebex.audio;

public class NoteDetectionEvents {
    public final static int NONE = 0;
    public final static int DETECTED = 1;
    public final static int PAUSE_START = 2;
    public final static int PAUSE_END = 3;
    public final static int DETECTING_START = 4;
    public final static int WEAK = 5;
    public final static int PITCH_CHANGED = 6;
}
