/*
 * Integer codes 0 to 4 for the states of note detection.
 */
package com.symebex.audio;

public class NoteDetectionStates {
    public final static int WAITING_FOR_THE_FIRST_PITCH = 0;
    public final static int DETECTING = 1;
    public final static int OFF = 2;
    public final static int DECIDED = 3;
    public final static int MEASURING = 4;
}
