/*
 * Holds one note to schedule: start, stop = start + duration, pitch as spn, an error sum and
 * count, a play state starting at WILL_PLAY, and a grace span of duration times Globals.GRACE,
 * truncated to int.
 */
package com.symebex.audio;

public class Note {
    public enum ScheduleState {WILL_PLAY, PLAYING, PLAYED}

    public int stop;
    public int start;
    public int duration;
    public int spn;

    public float errorAcc;
    public int errorN;

    public ScheduleState state;

    public int grace;

    public Note(int start, int spn, int duration) {
        this.start = start;
        this.stop = start + duration;
        this.spn = spn;
        this.duration = duration;
        state = ScheduleState.WILL_PLAY;
        errorAcc = 0;
        errorN = 0; // n di errori (contatore)
        this.grace = (int)(this.duration * Globals.GRACE);
    }
}
